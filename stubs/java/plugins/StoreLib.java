/*
 * STAND-IN for the storage plugin (1,2) and its controllers: see StoreLibStandIn. Its settings
 * file is named by the system property StoreLib.settings.
 */
package plugins;

public class StoreLib extends StoreLibStandIn {

	public StoreLib() {
		super(MINOR_NUMBER_STORELIB, "StoreLib.settings");
	}
}
