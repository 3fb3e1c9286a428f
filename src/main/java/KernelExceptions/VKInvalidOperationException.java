/*
 * Checked exception with only a message, so callers must declare or catch it.
 */
package KernelExceptions;

/**
 * Thrown when a kernel object is asked for an operation it does not know.
 */
public class VKInvalidOperationException extends Exception {

	public VKInvalidOperationException(String message) {
		super(message);
	}
}
