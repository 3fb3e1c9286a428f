/*
 * Starts one StoreLib plugin behind a NetworkManager for the whole class, configured from a
 * properties file in a temporary directory. Every test opens adapters through adapter(), which
 * keeps them in a static list that stop() closes. Tests share that list and RalviNex's OEM type,
 * so the adapter opened last sets the OEM type that the kernel classes read.
 */
package RalviNex;

import static org.junit.jupiter.api.Assertions.*;

import Framework.Network.NetworkManager;
import Framework.PluginManagers.PluginManager;
import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKOperationFailedException;
import KernelServices.NotifyObject;
import RalviNex.ConfigurationHelpers.ReconstructionEngine;
import RalviNex.LibraryAPI.StoreLib.AdapterStatus_MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_T;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASEnclosure;
import RalviNex.SASPhysical.SASPhysicalDrive;
import RalviNex.SASPhysical.SASPhysicalDriveOperationsAllowed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class StorageKernelTest {

	static NetworkManager network;
	static int port;
	/**
	 * This static list is shared across tests in run order, so adapters.get(0) is whichever
	 * adapter the run opened first.
	 */
	static ArrayList<SASAdapter> adapters = new ArrayList<SASAdapter>();

	// controller 0: RAID 6 and 1E, adapter type 1; 1: OEM 2561, type 0; 2: neither RAID 6 nor 1E
	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// The file sets up three controllers. Controller 0 has logical drives in states 3, 1 and
		// 2, physical drives 0, 1 and 2, and enclosures 8, 9 and 10, listed among its pds with
		// scsiDevType 13 or 31.
		Path settings = dir.resolve("storelib.properties");
		Files.writeString(settings, String.join("\n", "controllers=3",
				"controller.0.ldStates=3,1,2", "controller.0.adapterType=1", "controller.0.adapterStatus=0x6A",
				"controller.0.raidLevel6=1", "controller.0.raid1E=1", "controller.0.pds=0,1,2,8,9,10",
				"controller.0.pd.0.state=24", "controller.0.pd.0.foreign=1", "controller.0.pd.0.enclDeviceId=8",
				"controller.0.pd.1.state=1", "controller.0.pd.1.enclDeviceId=8",
				"controller.0.pd.8.scsiDevType=13", "controller.0.pd.9.scsiDevType=31",
				"controller.0.pd.10.scsiDevType=13", "controller.0.enclosures=8,9,10",
				"controller.0.encl.8.fanCount=4/3", "controller.0.encl.8.slotCount=12",
				"controller.0.encl.9.psCount=2", "controller.0.encl.10.status=0/7",
				"controller.1.ldStates=3", "controller.1.oemId=2561", "controller.1.raidLevel6=1",
				"controller.1.raid1E=1", "controller.1.pds=0", "controller.1.pd.0.enclDeviceId=8",
				"controller.2.ldStates=3"));
		// The file path is handed over through this system property, which is set before the
		// plugin is loaded.
		System.setProperty("StoreLib.settings", settings.toString());
		network = new NetworkManager(0);
		port = NetworkManager.getPort();
		// A null return fails the setup here, before any test tries to connect.
		assertNotNull(PluginManager.loadPlugin("StoreLib", port, network));
		network.start();
	}

	@AfterAll
	static void stop() throws Exception {
		for (SASAdapter adapter : adapters) {
			adapter.close();
		}
		PluginManager.shutdownAll();
		network.close();
	}

	/** Opens the controller; this sets RalviNex's OEM type from its info. */
	static SASAdapter adapter(int ctrl) throws Exception {
		// Each call opens a new connection, even for a controller that is already open.
		SASAdapter adapter = new SASAdapter("127.0.0.1", port, ctrl);
		adapters.add(adapter);
		return adapter;
	}

	static SASPhysicalDrive drive(SASAdapter adapter, int id) throws Exception {
		// The device id equals the drive id, and the sequence number is 0.
		return new SASPhysicalDrive((short) id, (short) 0, adapter, new MR_PD_ADDRESS((short) id));
	}

	@Test
	void adapterStatusFlagsAndOperations() throws Exception {
		SASAdapter adapter = adapter(0);
		AdapterStatus_MR_CTRL_INFO status = adapter.getInformation().getadapterStatus_MR_CTRL_INFO();
		// 0x6A: bits 1, 3, 5 and 6 (ignored)
		assertArrayEquals(new boolean[] {false, true, false, true, false, true},
				new boolean[] {status.isSupportPDFwDownload(), status.isLockKeyAssigned(), status.isLockKeyFailed(),
						status.isLockKeyNotBackedUp(), status.isBiosNotDetected(), status.cacheIsPinned() == 1});
		// Only operation 5 is supported, so operation 4 must be refused.
		assertThrows(VKInvalidOperationException.class, () -> adapter.fireOperation(new OperationDetails(4, null)));
	}

	@ParameterizedTest
	@CsvSource({
			// controller, logical drive (state 3, 1, 2), RAID level, drives, target, mode (1 insert,
			// 2 delete, 3 no change), expected
			"0,0,0,1,2,1,0 1", "0,0,0,2,3,1,0 5", "0,0,0,0,1,1,0", "1,0,0,2,4,1,0 5 6", "1,0,0,1,3,1,0 5",
			"0,0,0,2,4,1,0 1 5 6", "0,0,0,2,5,1,0 5 6", "0,0,0,3,3,1,", "0,0,0,3,3,3,0", "0,0,0,3,2,2,",
			"1,0,1,2,4,1,0 5 6", "1,0,1,2,3,1,0 5", "0,0,1,2,4,1,0 1 5 6", "0,0,1,2,3,1,0 5 6",
			"0,0,1,3,2,2,0", "0,0,1,4,2,2,", "0,0,1,2,2,3,0",
			"0,0,5,3,4,1,0 1 5 6", "0,0,5,3,5,1,0 5 6", "1,0,5,3,4,1,0 5 6", "0,0,5,4,3,2,0", "0,0,5,4,2,2,",
			"0,0,5,3,3,3,0",
			"0,0,6,4,4,1,0 1 5 6", "0,0,6,4,5,1,0 5 6", "0,0,6,3,2,2,0 1", "0,1,6,4,2,2,1", "0,0,6,4,3,2,0 5",
			"0,1,6,4,3,2,5", "0,0,6,4,2,2,0", "0,0,6,4,4,3,0 1 5", "0,0,6,4,5,3,0 5",
			"0,0,17,4,6,1,0 1 5 6", "0,0,17,4,5,1,0 5 6", "0,0,17,6,5,2,0 5 6", "0,0,17,6,4,2,0 5",
			"0,0,17,6,3,2,0", "0,0,17,6,2,2,", "0,0,17,4,4,3,0 5 6", "0,0,10,2,2,3,",
			// state 1 counts one drive fewer (and that drive as removed); state 2 one, two for RAID 6
			"0,1,0,3,3,1,0 5", "0,1,5,3,2,2,0", "0,2,5,4,2,2,0", "0,2,6,5,2,2,0 1",
			// no RAID 1E: no RAID 1; no RAID 6: dropped
			"2,0,5,3,4,1,0 5"})
	void allowedRaidLevels(int ctrl, int ld, int raid, int drives, int target, int mode, String expected)
			throws Exception {
		SASAdapter adapter = adapter(ctrl);
		SASLogicalDrive drive = new SASLogicalDrive((short) ld, adapter);
		ArrayList<SASPhysicalDrive> physicalDrives = new ArrayList<SASPhysicalDrive>();
		// The single drive is built on adapters.get(0), not on the adapter under test.
		physicalDrives.add(drive(adapters.get(0), 0)); // state 24
		byte[] levels = ReconstructionEngine.getAllowedRaidLevels((byte) raid, (short) drives, (short) target,
				physicalDrives, (byte) mode, drive);
		// Arrays.toString gives "[0, 1]", and dropping the brackets and commas leaves "0 1". An
		// empty CSV column arrives as null, which matches a null result. In the row "0,0,0,1,2,1,0
		// 1", controller 0, logical drive 0, RAID 0 with 1 drive and a target of 2 in insert mode
		// expect levels {0, 1}.
		assertEquals(expected, levels == null ? null : Arrays.toString(levels).replaceAll("[\\[\\],]", ""));
	}

	// code, the mask bit it reads (-1 always allowed, -2 never)
	@ParameterizedTest
	@CsvSource({"1,0", "2,1", "3,7", "4,8", "5,9", "6,10", "8,11", "9,11", "10,5", "11,5", "20,5", "21,5", "13,6",
			"34275584,14", "34275840,15", "33751296,18", "7,-1", "12,-1", "19,-2"})
	void operationCodeBits(int code, int bit) throws Exception {
		SASPhysicalDrive pd = drive(adapter(0), 1);
		// A code mapped to bit b must be allowed by a mask with only bit b set and refused by a
		// mask with every other bit set. For code 4 and bit 8, mask 256 allows it and ~256 refuses
		// it. Bit -1 expects allowed under both mask -1 and mask 0, and bit -2 expects refused
		// under both.
		assertEquals(bit != -2, new SASPhysicalDriveOperationsAllowed(bit < 0 ? -1 : 1 << bit, pd).isOperationAllowed(code));
		assertEquals(bit == -1, new SASPhysicalDriveOperationsAllowed(bit < 0 ? 0 : ~(1 << bit), pd)
				.isOperationAllowed(code));
	}

	@ParameterizedTest
	@CsvSource({
			// controller, drive (0 foreign online in enclosure 8, 1 bad in 8, 2 in no enclosure), mask,
			// code (-1: foreignImportNotAllowed), expected
			"0,0,0x2000,-1,true", "0,0,0,-1,false", "0,1,0,-1,true",
			"0,0,0,14,true", "0,0,1,15,false", "0,1,0,15,false", "0,2,0,14,false", "1,0,0,14,false"})
	void foreignAndCopyBackRules(int ctrl, int pd, String mask, int code, boolean expected) throws Exception {
		// Integer.decode accepts both "0x2000" and "0", so the masks can be written in hex.
		SASPhysicalDriveOperationsAllowed ops = new SASPhysicalDriveOperationsAllowed(Integer.decode(mask),
				drive(adapter(ctrl), pd));
		// Code -1 tests the foreign-import flag instead of an operation code.
		assertEquals(expected, code < 0 ? ops.isforeignImportNotAllowed() : ops.isOperationAllowed(code));
	}

	@Test
	void enclosureStatusAndEvent() throws Exception {
		SASAdapter adapter = adapter(0);
		SASEnclosure enclosure = new SASEnclosure((short) 8, (short) 0, adapter, new MR_PD_ADDRESS((short) 8));
		ArrayList<Integer> notified = new ArrayList<Integer>();
		// The observer records every notify code the enclosure sends, so the test can check
		// exactly what one event produces.
		enclosure.addObserver((source, note) -> notified.add(((NotifyObject) note).getNotifyCode()));
		// Before the event, the enclosure reports 4 fans.
		assertEquals(4, enclosure.getStatusInformation().getfanCount());
		assertEquals(16, enclosure.getEnclosureStatusExT().getSize());
		// After the event, the fan count must read 3, the slot count must stay 12, and exactly one
		// notification must have been sent.
		assertTrue(enclosure.handleAEN(new MR_EVT_DETAIL(new byte[] {3}, 0)));
		assertEquals(3, enclosure.getStatusInformation().getfanCount());
		assertEquals(12, enclosure.getStatusInformation().getslotCount());
		assertEquals(Arrays.asList(0x102003), notified);

		// device type 0x1f: the status is the list entry, and there is no extended status
		SASEnclosure listed = new SASEnclosure((short) 9, (short) 0, adapter, new MR_PD_ADDRESS((short) 9));
		assertEquals(2, listed.getStatusInformation().getpsCount());
		assertNull(listed.getEnclosureStatusExT());

		// Building enclosure 10 succeeds, but its refresh must fail with status 7.
		SASEnclosure failing = new SASEnclosure((short) 10, (short) 0, adapter, new MR_PD_ADDRESS((short) 10));
		SL_ENCL_STATUS_T before = failing.getStatusInformation();
		assertEquals(7, assertThrows(VKOperationFailedException.class, failing::refresh).getStatus());
		// The failed refresh must leave the previously loaded status object in place.
		assertSame(before, failing.getStatusInformation());
	}
}
