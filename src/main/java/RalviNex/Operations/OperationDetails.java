/*
 * Carries an operation code and a mutable parameter between a caller and a kernel object's
 * fireOperation.
 */
package RalviNex.Operations;

/**
 * One operation asked of a kernel object: its code, and a parameter that carries the input in
 * and the result out (fireOperation replaces it).
 */
public class OperationDetails {

	private final int operation;
	/**
	 * The parameter is not final because the handler writes its result here. The caller must read
	 * getParam after the call rather than keep the object it passed in.
	 */
	private Object param;

	public OperationDetails(int operation, Object param) {
		this.operation = operation;
		this.param = param;
	}

	public int getOperation() {
		return operation;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}
}
