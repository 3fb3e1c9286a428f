/*
 * STAND-IN for the storage plugin (1,3) and its controllers: see StoreLibStandIn. Its settings
 * file is named by the system property StoreLibIR.settings.
 */
package plugins;

public class StoreLibIR extends StoreLibStandIn {

	public StoreLibIR() {
		super(MINOR_NUMBER_STORELIBIR, "StoreLibIR.settings");
	}
}
