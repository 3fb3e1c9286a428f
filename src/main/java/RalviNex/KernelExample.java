/*
 * Runs read-only queries through one SASAdapter and the kernel objects built on it, then feeds one
 * hand-made event to an enclosure. Each step prints what it got. The adapter is closed in a
 * finally block, so it is closed even when a query throws.
 */
package RalviNex;

import KernelServices.NotifyObject;

import RalviNex.ConfigurationHelpers.ReconstructionEngine;
import RalviNex.LibraryAPI.StoreLib.AdapterStatus_MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_EX_T;
import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_T;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASEnclosure;
import RalviNex.SASPhysical.SASPhysicalDrive;
import RalviNex.SASPhysical.SASPhysicalDriveOperationsAllowed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Uses the storage kernel against a running back end that serves the storage plugin (1,2):
 *   java -cp target/classes RalviNex.KernelExample [host [port]]   (default 127.0.0.1 3070)
 * On controller 0 it prints the adapter-status flags, the RAID levels logical drive 0 can be
 * reconstructed to (RAID 5, three drives to four, insert mode), the operations physical drive 0
 * allows, and enclosure 8's status before and after an event handed to handleAEN.
 */
public class KernelExample {

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 3070;
		// The third argument is the controller number; every drive and enclosure below is built on
		// this one adapter.
		SASAdapter adapter = new SASAdapter(host, port, 0);
		try {
			MR_CTRL_INFO info = adapter.getInformation();
			AdapterStatus_MR_CTRL_INFO status = info.getadapterStatus_MR_CTRL_INFO();
			// Both RAID flags print as 1 or 0, as RaidLevels_MR_CTRL_INFO decodes them.
			System.out.println("Controller 0: OEM type " + RalviNex.getOemType() + ", adapter type "
					+ adapter.getAdapterType() + ", RAID 6 " + info.getraidLevels_MR_CTRL_INFO().getraidLevel_6()
					+ ", RAID 1E " + info.getraidLevels_MR_CTRL_INFO().getRaidLevel_1E_RLQ0());
			System.out.println("Adapter status: PD firmware download " + status.isSupportPDFwDownload()
					+ ", lock key assigned " + status.isLockKeyAssigned() + ", lock key failed "
					+ status.isLockKeyFailed() + ", lock key not backed up " + status.isLockKeyNotBackedUp()
					+ ", BIOS not detected " + status.isBiosNotDetected() + ", cache pinned " + status.cacheIsPinned());

			// Logical drive 0 is the target whose reconstruction options are asked for below.
			SASLogicalDrive ld = new SASLogicalDrive((short) 0, adapter);
			// Physical drive 0 is addressed by device id 0, and the list below holds only this
			// drive.
			SASPhysicalDrive pd = new SASPhysicalDrive((short) 0, (short) 0, adapter, new MR_PD_ADDRESS((short) 0));
			ArrayList<SASPhysicalDrive> drives = new ArrayList<SASPhysicalDrive>();
			drives.add(pd);
			byte[] levels = ReconstructionEngine.getAllowedRaidLevels((byte) 5, (short) 3, (short) 4, drives,
					(byte) 1, ld);
			System.out.println("Logical drive 0 (state " + ld.getState()
					+ "), RAID 5, 3 drives to 4, insert mode: allowed RAID levels " + Arrays.toString(levels));

			// The mask is also printed in hex, so each flag can be checked against its bit;
			// operation 14 is asked for by number through isOperationAllowed.
			SASPhysicalDriveOperationsAllowed ops = new SASPhysicalDriveOperationsAllowed(
					pd.getInformation().getallowedOps(), pd);
			System.out.println("Physical drive 0 (state " + pd.getState() + ", mask 0x"
					+ Integer.toHexString(pd.getInformation().getallowedOps()) + "): make online "
					+ ops.isMakeOnline() + ", make offline " + ops.isMakeOffline() + ", make spare "
					+ ops.isMakeSpare() + ", remove spare " + ops.isRemoveSpare() + ", start rebuild "
					+ ops.isStartRebuild() + ", stop rebuild " + ops.isStopRebuild() + ", locate "
					+ ops.isStartLocate() + ", foreign import not allowed " + ops.isforeignImportNotAllowed()
					+ ", start copyback " + ops.isStartCopyBack() + ", operation 14 "
					+ ops.isOperationAllowed(14));

			SASEnclosure enclosure = new SASEnclosure((short) 8, (short) 0, adapter, new MR_PD_ADDRESS((short) 8));
			// The observer casts what it gets to NotifyObject and prints the code in hex. So a
			// notification sent while handleAEN runs prints between the two status lines.
			enclosure.addObserver(new Observer() {
				public void update(Observable source, Object notification) {
					System.out.println("Observer notified: 0x"
							+ Integer.toHexString(((NotifyObject) notification).getNotifyCode()));
				}
			});
			printStatus("Enclosure 8 before the event", enclosure);
			// The event detail is all zero bytes except the argument type, and it is read from
			// offset 0.
			byte[] event = new byte[MR_EVT_DETAIL.SIZE];
			event[MR_EVT_DETAIL.ARG_TYPE_OFFSET] = 3;
			enclosure.handleAEN(new MR_EVT_DETAIL(event, 0));
			printStatus("Enclosure 8 after the event", enclosure);
		} finally {
			adapter.close();
		}
	}

	/**
	 * Reads the basic and extended status once each. A null extended status prints as none;
	 * otherwise its element-byte count is printed.
	 */
	private static void printStatus(String title, SASEnclosure enclosure) {
		SL_ENCL_STATUS_T status = enclosure.getStatusInformation();
		SL_ENCL_STATUS_EX_T extended = enclosure.getEnclosureStatusExT();
		System.out.println(title + ": alarms " + status.getalarmCount() + ", fans " + status.getfanCount()
				+ ", power supplies " + status.getpsCount() + ", SIMs " + status.getsimCount() + ", slots "
				+ status.getslotCount() + ", temperature sensors " + status.gettsCount()
				+ "; extended status " + (extended == null ? "none" : extended.getSize() + " element bytes"));
	}
}
