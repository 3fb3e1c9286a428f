/*
 * Checked exception with only a message; the cause is given in the text, not as a code.
 */
package KernelExceptions;

/**
 * Thrown when the controller cannot be reached: the back end does not answer, or it has no
 * storage plugin to pass the command to.
 */
public class VKNotRespondingException extends Exception {

	public VKNotRespondingException(String message) {
		super(message);
	}
}
