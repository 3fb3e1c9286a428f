/*
 * Checked, so callers of sendRequest must handle it; it carries only the message built there.
 */
package Framework.Network;

/**
 * Thrown on the client side when the back end answers a request with a protocol error, such as a
 * request for a plugin that is not loaded.
 */
public class VivaldiFrameworkProtocolErrorException extends Exception {

	public VivaldiFrameworkProtocolErrorException(String message) {
		super(message);
	}
}
