/*
 * Checked exception that keeps its int status: status 4096 gives the message "operation failed
 * with status 4096", and getStatus returns 4096.
 */
package KernelExceptions;

/**
 * Thrown when the controller answers a command with a nonzero status, or when an operation fails
 * for a reason given as a code (4096 for a failed exchange with the back end).
 */
public class VKOperationFailedException extends Exception {

	private final int status;

	public VKOperationFailedException(int status) {
		super("operation failed with status " + status);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
