/*
 * Immutable pair passed as the argument of Observer.update; KernelExample's observer casts it back
 * and prints the code.
 */
package KernelServices;

/**
 * What a kernel object hands its observers: a notification code and the detail it is about.
 */
public class NotifyObject {

	private final int notifyCode;
	private final Object detail;

	public NotifyObject(int notifyCode, Object detail) {
		this.notifyCode = notifyCode;
		this.detail = detail;
	}

	public int getNotifyCode() {
		return notifyCode;
	}

	public Object getDetail() {
		return detail;
	}
}
