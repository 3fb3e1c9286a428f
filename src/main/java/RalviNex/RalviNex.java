/*
 * Keeps one process-wide OEM type in a static field.
 */
package RalviNex;

/**
 * Kernel-wide facts about the controllers. The OEM type is the OEM id of the controller info
 * loaded last (every SASAdapter sets it when it loads its MR_CTRL_INFO); 0 before any loads.
 */
public class RalviNex {

	/**
	 * All adapters share this field, so with several adapters open it reflects only the one built
	 * last.
	 */
	private static int oemType = 0;

	public static int getOemType() {
		return oemType;
	}

	public static void setOemType(int oemType) {
		RalviNex.oemType = oemType;
	}
}
