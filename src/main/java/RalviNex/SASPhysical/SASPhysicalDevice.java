/*
 * Models a device on a controller. The constructor loads its info and then registers the device in
 * the adapter's shared list, and that list's order defines next() and previous(). All traffic uses
 * the adapter's sendCommand or processCommand, so devices never own a connection.
 */
package RalviNex.SASPhysical;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.LibraryAPI.StoreLib.MR_PD_INFO;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;

/**
 * A physical device on a controller. Its MR_PD_INFO is loaded when it is built and on refresh();
 * once built it joins its adapter's devices, which next() and previous() walk. seqNum is the
 * sequence number the caller knew; the controller's current one is in getInformation().
 */
public class SASPhysicalDevice extends Observable implements ISASObject {

	private final short id;
	private final SASAdapter sasAdapter;
	private final MR_PD_ADDRESS pdAddress;
	/**
	 * This field is package-private so that SASPhysicalDrive can read the last loaded info
	 * directly.
	 */
	MR_PD_INFO pdInfo;

	public SASPhysicalDevice(short id, short seqNum, SASAdapter sasAdapter,
			MR_PD_ADDRESS pdAddress) throws VKNotRespondingException,
			VKOperationFailedException {
		this.id = id;
		this.sasAdapter = sasAdapter;
		this.pdAddress = pdAddress;
		// Info is loaded before registration, so a device whose info fails to load is never added
		// to the adapter's list.
		loadInformation();
		sasAdapter.getPhysicalDevices().add(this);
	}

	public short getID() {
		return id;
	}

	/**
	 * The command target comes from the device id of the address, not from the id passed to the
	 * constructor.
	 */
	public short getDeviceId() {
		return pdAddress.getdeviceId();
	}

	public MR_PD_INFO getInformation() {
		return pdInfo;
	}

	public ISASObject next() {
		ArrayList<ISASObject> devices = sasAdapter.getPhysicalDevices();
		// indexOf compares by identity here, because neither this class nor Observable overrides
		// equals. For devices [a, b, c], b.next() finds index 2 and returns c, and c.next() gets
		// index 3, which is not below 3, so it returns null.
		int index = devices.indexOf(this) + 1;
		return index < devices.size() ? devices.get(index) : null;
	}

	public ISASObject previous() {
		ArrayList<ISASObject> devices = sasAdapter.getPhysicalDevices();
		// In the same list, a.previous() computes -1 and returns null.
		int index = devices.indexOf(this) - 1;
		return index >= 0 ? devices.get(index) : null;
	}

	public ISASObject parent() {
		return sasAdapter;
	}

	/**
	 * Reloads the MR_PD_INFO. Always returns false, as SASEnclosure.refresh does.
	 */
	public boolean refresh() throws VKNotRespondingException,
			VKOperationFailedException {
		loadInformation();
		return false;
	}

	/**
	 * Passes a command buffer for this device through its adapter's connection.
	 */
	public void processCommand(NetworkDataPacket packet) throws IOException,
			VivaldiFrameworkProtocolErrorException {
		// The request goes through the adapter's synchronized method, so it is serialized with
		// every other command on that controller.
		sasAdapter.processCommand(packet);
	}

	private void loadInformation() throws VKNotRespondingException,
			VKOperationFailedException {
		byte[] targetData = new byte[2];
		NetworkToJavaConverter.shortTobyteArray(getDeviceId(), targetData, 0);
		byte[] reply = sasAdapter.sendCommand(MR_PD_INFO.CMD_TYPE, MR_PD_INFO.CMD, targetData,
				MR_PD_INFO.SIZE);
		// A failed load throws before this assignment, so pdInfo keeps its earlier value.
		pdInfo = new MR_PD_INFO(reply, SimpleCommandPacket.RESULT_OFFSET);
	}
}
