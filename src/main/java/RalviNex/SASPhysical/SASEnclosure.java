/*
 * Models one enclosure attached to a SAS adapter. The constructor and each later refresh ask the
 * parent adapter for its enclosure list and pick the entry matching this device id. The status is
 * then built in one of two ways: for device type 0x1f it is copied from that list entry, and for
 * any other type it is parsed from the reply to a command sent to the controller. The result is
 * held in enclInfo and tempenclInfo and read back through getStatusInformation. handleAEN
 * refreshes and then notifies observers with an event code derived from the event.
 */
package RalviNex.SASPhysical;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.AENHandlerInterface;
import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_LIST;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_EX_T;
import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;

public class SASEnclosure extends SASPhysicalDevice implements ISASObject,
		AENHandlerInterface {

	/**
	 * Status built by the most recent successful refresh; a refresh that throws leaves it
	 * unchanged.
	 */
	private SL_ENCL_STATUS_T enclInfo;
	/**
	 * Set to the same object as enclInfo at the end of refresh; getStatusInformation returns this
	 * field.
	 */
	private SL_ENCL_STATUS_T tempenclInfo;

	public SASEnclosure(short id, short seqNum, ISASObject sasAdapter,
						MR_PD_ADDRESS pdAddress)
			throws VKNotRespondingException, VKOperationFailedException {
		super(id, seqNum, (SASAdapter) sasAdapter, pdAddress);
		// Because the constructor refreshes, a failed controller query makes construction itself
		// throw.
		refresh();
	}

	public short getID() {
		return super.getID();
	}

	public short getSeqNum() {
		return super.getInformation().getref().getseqNum();
	}

	public ISASObject next() {
		return super.next();
	}

	public ISASObject previous() {
		return super.previous();
	}

	public ISASObject parent() {
		return super.parent();
	}

	public boolean refresh() throws VKNotRespondingException,
			VKOperationFailedException {
		// The base refresh runs first, before getInformation() is read for the device type below.
		super.refresh();
		try {
			// fetch the enclosure list from the controller and pick this enclosure
			OperationDetails opDetails = new OperationDetails(5, null);

			((SASAdapter) parent()).fireOperation(opDetails);
			// The adapter returns its result through the same OperationDetails, and the cast
			// expects an enclosure list there.
			MR_ENCL_LIST enclList = (MR_ENCL_LIST) opDetails.getParam();
			MR_ENCL_INFO enclosureInfo = enclList.getEnclosure(getDeviceId());

			if (getInformation().getscsiDevType() != '\u001f') {

				// Request payload of 8 bytes with this device id written as a short at offset 0.
				byte[] targetData = new byte[8];
				NetworkToJavaConverter.shortTobyteArray(getDeviceId(),
						targetData, 0);

				SimpleCommandPacket simpleCmdPkt = new SimpleCommandPacket(
						(byte) 8, (byte) 1, ((SASAdapter) parent()).getCtrlID(),
						targetData, 1028);
				NetworkDataPacket networkPacket = new NetworkDataPacket(
						simpleCmdPkt.getByteArray());
				// After processCommand, the packet's data buffer holds the controller's reply.
				processCommand(networkPacket);

				byte[] responseData = networkPacket.getDataBuffer();
				// The first int of the reply is a status code; a nonzero code is thrown with that
				// value before either status field is replaced.
				int status = NetworkToJavaConverter
						.byteArrayToInt(responseData);
				if (status != 0) {
					throw new VKOperationFailedException(status);
				}

				// Status fields are parsed from the reply starting at offset 44 and combined with
				// the enclosure list entry.
				enclInfo = new SL_ENCL_STATUS_T(responseData, 44, enclosureInfo);
			}
			else {
				// device type 0x1f: build the status from the enclosure list entry
				enclInfo = new SL_ENCL_STATUS_T(new byte[76], 0, enclosureInfo);
				populateSL_ENCL_STATUS_TfromMR_ENCL_INFO(enclInfo, enclosureInfo);
			}

			tempenclInfo = enclInfo;
		} catch (IOException iOException) {
			// IO, protocol and invalid-operation errors all become failure code 4096, and the
			// caught exception is not kept.
			throw new VKOperationFailedException(4096);
		} catch (VivaldiFrameworkProtocolErrorException vivaldiFrameworkProtocolErrorException) {
			throw new VKOperationFailedException(4096);
		} catch (VKInvalidOperationException vkinvalidOpException) {
			throw new VKOperationFailedException(4096);
		}

		// Returns false after every refresh that completes; failures show up only as exceptions.
		return false;
	}

	/**
	 * Returns null for device type 0x1f, for a nonzero reply status or a zero size, and when an
	 * exception is caught before enclStat is assigned. Unlike refresh, it reports failure through
	 * null rather than by throwing.
	 */
	public SL_ENCL_STATUS_EX_T getEnclosureStatusExT() {
		SL_ENCL_STATUS_EX_T enclStat = null;
		try {
			if (getInformation().getscsiDevType() != '\u001f') {

				byte[] targetData = new byte[8];
				NetworkToJavaConverter.shortTobyteArray(getDeviceId(),
						targetData, 0);

				SimpleCommandPacket simpleCmdPkt = new SimpleCommandPacket(
						(byte) 8, (byte) 5, ((SASAdapter) parent()).getCtrlID(),
						targetData, 2052);
				NetworkDataPacket networkPacket = new NetworkDataPacket(
						simpleCmdPkt.getByteArray());
				processCommand(networkPacket);

				byte[] responseData = networkPacket.getDataBuffer();
				int status = NetworkToJavaConverter
						.byteArrayToInt(responseData);
				if (status != 0) {
					return null;
				}
				enclStat = new SL_ENCL_STATUS_EX_T(responseData, 44);
				if (enclStat.getSize() == 0) {
					return null;
				}
			}
		} catch (Exception e) {
		}
		return enclStat;
	}

	/**
	 * These interface methods return fixed values (0 or false) or do nothing, without contacting
	 * the controller.
	 */
	public long getSize() {
		return 0;
	}

	public short getState() {
		return 0;
	}

	public boolean isOperationAllowed(byte operation)
			throws IllegalArgumentException {
		return false;
	}

	public void notifyMethod(Object event) {

	}

	public int fireOperation(OperationDetails details)
			throws VKOperationFailedException, VKInvalidOperationException,
			VKNotRespondingException {
		return 0;
	}

	public SL_ENCL_STATUS_T getStatusInformation() {
		return tempenclInfo;
	}

	public boolean handleAEN(Object eventDetail) {

		MR_EVT_DETAIL eventDetailObj = (MR_EVT_DETAIL) eventDetail;
		int eventId = eventDetailObj.getargType();
		// Event code is 0x102000 ORed with argType; for example, argType 5 gives 0x102005.
		NotifyObject notifyObject = new NotifyObject((0x102000 | eventId), eventDetailObj);
		try {
			// The refresh happens before notification, so observers can read the new status. A
			// refresh failure is only printed, and observers are still notified and true is
			// returned.
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setChanged();
		notifyObservers(notifyObject);
		return true;
	}

	/**
	 * Copies six component counts (alarm, fan, power supply, SIM, slot, temperature sensor) from
	 * the list entry into the status.
	 */
	public void populateSL_ENCL_STATUS_TfromMR_ENCL_INFO(
			SL_ENCL_STATUS_T encStatusT, MR_ENCL_INFO enclInfo) {
		encStatusT.setalarmCount(enclInfo.getalarmCount());
		encStatusT.setfanCount(enclInfo.getfanCount());
		encStatusT.setpsCount(enclInfo.getpsCount());
		encStatusT.setsimCount(enclInfo.getSIMCount());
		encStatusT.setslotCount(enclInfo.getslotCount());
		encStatusT.settsCount(enclInfo.gettempSensorCount());
	}
}
