/*
 * Turns one integer of operation-allowed bits for a physical drive into named flags and answers
 * whether a given operation code may run. The constructor decodes the bits once.
 * isOperationAllowed maps each operation code to one of those flags or to a fixed answer, and some
 * codes also check the owning adapter and the drive's live state. Operation codes not listed are
 * allowed.
 */
package RalviNex.SASPhysical;

import RalviNex.SASAdapter.SASAdapter;

import Services.KernelConstants;
import Services.NetworkToJavaConverter;

public class SASPhysicalDriveOperationsAllowed {
	/**
	 * Every flag starts true. The constructor overwrites each one from the mask, except
	 * foreignImportNotAllowed, which is only overwritten for foreign drives.
	 */
	private boolean makeOnline = true;
	private boolean makeOffline = true;
	private boolean makeFailed = true;
	private boolean makeBad = true;
	private boolean makeUncofigured = true;
	private boolean makeSpare = true;
	private boolean removeSpare = true;
	private boolean replaceMissing = true;
	private boolean markMissing = true;
	private boolean startRebuild = true;
	private boolean stopRebuild = true;
	private boolean startLocate = true;
	private boolean foreignImportNotAllowed = true;
	private boolean startCopyBack = true;
	private boolean stopCopyBack = true;
	private boolean fwDownloadNotAllowed = true;
	private boolean reprovision = true;
	private boolean makeSystem = true;
	private SASPhysicalDrive sasPd = null;

	public SASPhysicalDriveOperationsAllowed(int operationsAllowed, SASPhysicalDrive sasPd) {
		// Each flag is true when KernelConstants.getBitValue returns nonzero for its index:
		// indexes 0 to 11 and 13 to 18, in field order. Index 12 is never read.
		this.makeOnline = KernelConstants.getBitValue(operationsAllowed,
				0) != 0 ? true : false;
		this.makeOffline = KernelConstants.getBitValue(operationsAllowed,
				1) != 0 ? true : false;
		this.makeFailed = KernelConstants.getBitValue(operationsAllowed,
				2) != 0 ? true : false;
		this.makeBad = KernelConstants.getBitValue(operationsAllowed,
				3) != 0 ? true : false;
		this.makeUncofigured = KernelConstants.getBitValue(operationsAllowed,
				4) != 0 ? true
				: false;
		this.makeSpare = KernelConstants.getBitValue(operationsAllowed,
				5) != 0 ? true : false;
		this.removeSpare = KernelConstants.getBitValue(operationsAllowed,
				6) != 0 ? true : false;
		this.replaceMissing = KernelConstants.getBitValue(operationsAllowed,
				7) != 0 ? true : false;
		this.markMissing = KernelConstants.getBitValue(operationsAllowed,
				8) != 0 ? true : false;
		this.startRebuild = KernelConstants.getBitValue(operationsAllowed,
				9) != 0 ? true : false;
		this.stopRebuild = KernelConstants.getBitValue(operationsAllowed,
				10) != 0 ? true : false;
		this.startLocate = KernelConstants.getBitValue(operationsAllowed,
				11) != 0 ? true : false;
		// Reads the sasPd parameter because the field is only assigned at the end; a null drive
		// fails here. For a non-foreign drive, foreignImportNotAllowed keeps its default of true.
		if (sasPd.pdInfo.getstate_MR_PD_INFO1().getpdType_MR_PD_INFO1()
				.getisForeign() == 1) {
			this.foreignImportNotAllowed = KernelConstants.getBitValue(
					operationsAllowed,
					13) != 0 ? true
					: false;
		}
		this.startCopyBack = KernelConstants.getBitValue(operationsAllowed,
				14) != 0 ? true
				: false;
		this.stopCopyBack = KernelConstants.getBitValue(operationsAllowed,
				15) != 0 ? true
				: false;
		this.fwDownloadNotAllowed = KernelConstants.getBitValue(
				operationsAllowed, 16) != 0 ? true
				: false;
		this.reprovision = KernelConstants.getBitValue(operationsAllowed,
				17) != 0 ? true : false;
		this.makeSystem = KernelConstants.getBitValue(operationsAllowed,
				18) != 0 ? true : false;

		// Kept for isBad and for the adapter and enclosure checks made for codes 14 and 15.
		this.sasPd = sasPd;
	}

	/**
	 * Returns true for any code without a case, so a new operation code is allowed until a case is
	 * added for it.
	 */
	public boolean isOperationAllowed(int operation) {
		boolean value = true;
		switch (operation) {
			case 1:
				value = isMakeOnline();
				break;

			case 2:
				value = isMakeOffline();
				break;

			case 3:
				value = isReplaceMissing();
				break;

			case 4:
				value = isMarkMissing();
				break;

			case 5:
				value = isStartRebuild();
				break;

			case 6:
				value = isStopRebuild();
				break;

			case 7:
				// Code 7 is always allowed, whatever the mask says.
				value = true;
				break;

			// Codes 8 and 9 share the locate flag.
			case 8:
			case 9:
				value = isStartLocate();
				break;

			// Codes 10, 11, 20 and 21 all depend on the single spare flag.
			case 10:
			case 11:
			case 20:
			case 21:
				value = isMakeSpare();
				break;

			case 13:
				value = isRemoveSpare();
				break;

			case 14:
			case 15:
				// only on adapter type 1, for drives inside an enclosure that are otherwise idle
				if (((SASAdapter) sasPd.parent()).getAdapterType() != 1) {
					value = false;
				} else if (NetworkToJavaConverter.unsignedIntToLong(sasPd
						.getInformation().getenclDeviceId()) == 65535L) {
					// The enclosure device id is read as unsigned; a value of 65535 refuses the
					// operation.
					value = false;
				} else {
					// All five conditions must hold. For example, a drive whose make-online bit is
					// set, or whose state is 0x01, gets false.
					value = !isMakeOnline() && !isMakeOffline()
							&& !isStopRebuild() && !isRemoveSpare() && !isBad();
				}
				break;

			case 19:
				// Code 19 is always refused.
				value = false;
				break;

			// These three large codes are matched as exact int values, not tested as bit masks.
			case 34275584:
				value = isStartCopyBack();
				break;

			case 34275840:
				value = isStopCopyBack();
				break;

			case 33751296:
				value = isMakeSystemSupported();
				break;

			default:
				value = true;
				break;
		}

		return value;
	}

	public boolean isMakeOnline() {
		return this.makeOnline;
	}

	public boolean isMakeOffline() {
		return this.makeOffline;
	}

	public boolean isMakeFailed() {
		return this.makeFailed;
	}

	public boolean isMakeBad() {
		return this.makeBad;
	}

	public boolean isMakeUncofigured() {
		return this.makeUncofigured;
	}

	public boolean isMakeSpare() {
		return this.makeSpare;
	}

	public boolean isRemoveSpare() {
		return this.removeSpare;
	}

	public boolean isReplaceMissing() {
		return this.replaceMissing;
	}

	public boolean isMarkMissing() {
		return this.markMissing;
	}

	public boolean isStartRebuild() {
		return this.startRebuild;
	}

	public boolean isStopRebuild() {
		return this.stopRebuild;
	}

	public boolean isStartLocate() {
		return this.startLocate;
	}

	/**
	 * Reads the drive's current state on every call instead of using the decoded mask; state 0x01
	 * counts as bad.
	 */
	public boolean isBad() {
		return sasPd.getState() == 0x01;
	}

	/**
	 * Stays true for drives that are not foreign, because the bit is only decoded for foreign
	 * ones.
	 */
	public boolean isforeignImportNotAllowed() {
		return this.foreignImportNotAllowed;
	}

	public boolean isStartCopyBack() {
		return this.startCopyBack;
	}

	public boolean isStopCopyBack() {
		return this.stopCopyBack;
	}

	public boolean isFwDownloadNotAllowed() {
		return this.fwDownloadNotAllowed;
	}

	public boolean isReprovisionAllowed() {
		return this.reprovision;
	}

	public boolean isMakeSystemSupported() {
		return this.makeSystem;
	}

}
