/*
 * Chooses the RAID levels a logical drive may be reconstructed to. getAllowedRaidLevels first
 * adjusts the current drive count by the drive's state. It then works out how many drives the
 * target count adds or removes and picks a fixed list by current RAID level and mode. canAddPRL11
 * gates some RAID 1 offers on a controller flag, and OEM_DELL changes several lists. A final pass
 * drops RAID 6 when the controller info reports it unsupported, and a null result means no level
 * is offered.
 */
package RalviNex.ConfigurationHelpers;

import RalviNex.SASAdapter.SASAdapter;
import RalviNex.RalviNex;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASPhysicalDrive;

import Services.CommonConstants;

import java.util.ArrayList;

/**
 *     Works out which RAID levels a logical drive can be reconstructed to,
 *     depending on its current RAID level, its drive count and the
 *     reconstruction mode.
 */

public class ReconstructionEngine {


	/**
	 * Mode codes matched against reconMode; any other value matches no case, so the result stays
	 * null.
	 */
	private static final byte RECON_INSE_MODE = 0x01;
	private static final byte RECON_DELE_MODE = 0x02;
	private static final byte RECON_NOCH_MODE = 0x03;

	
	/**
	 * Returns a new array of RAID level numbers, or null when the level, mode and counts match no
	 * rule. physicalDrives is a raw list whose first element is cast to SASPhysicalDrive, and it
	 * is read only for a level 6 drive in state 1 under RECON_DELE_MODE.
	 */
	public static byte[] getAllowedRaidLevels(byte currentRaidLvl,
											  short currentDriveCount,
											  short targetCount,
											  ArrayList physicalDrives,
											  byte reconMode,
											  SASLogicalDrive drive
											  ){
		//only certain raid levels can be reconstructed to depending on
		// raid level and current drive count.
		byte[] allowedRaidLevels = null;
		// After the adjustment below at most one of these is non-zero, except that the state 1
		// path can set raidDrivesRemoved to 1 while the counts are equal.
		int raidDrivesAdded = 0;
		int raidDrivesRemoved = 0;
		
		// One drive comes off the count. If that makes it equal to targetCount, the request still
		// counts as one removal: count 4, target 3 gives 3 == 3 and raidDrivesRemoved 1, which the
		// comparison below leaves alone.
		if(drive.getState() == 1) {
			currentDriveCount--;
			if(currentDriveCount == targetCount) {
						           
				raidDrivesRemoved = 1;	
			}	

		}
		// State 2 takes one drive off the count, or two for RAID 6, so a six-drive RAID 6 is
		// treated as four.
		if(drive.getState() == 2) {						
            if(currentRaidLvl == 6) 
            	currentDriveCount--;
			currentDriveCount--;

		}	
		// Example: count 3, target 5 gives raidDrivesAdded 2; count 5, target 3 gives
		// raidDrivesRemoved 2; equal counts change neither.
		if(targetCount > currentDriveCount ) {
			
			raidDrivesAdded = targetCount - currentDriveCount;			
		} else if(targetCount < currentDriveCount) {
			raidDrivesRemoved = currentDriveCount - targetCount;	
		}
		
		// Levels other than 0, 1, 5, 6 and 17 have no case and return null.
		switch(currentRaidLvl) {
			case 0:
				switch(reconMode) {
					case RECON_INSE_MODE:
						{					
							
							// A raidDrivesAdded of 0 fails both branches and leaves the result
							// null, while a target below 2 with one added drive offers RAID 0
							// only.
							if(raidDrivesAdded == 1) {
								if( targetCount == 2){
									allowedRaidLevels = new byte[2];
									allowedRaidLevels[0] = 0;
									allowedRaidLevels[1] = 1;	
								} else
								if( targetCount >= 3){
									allowedRaidLevels = new byte[2];
									allowedRaidLevels[0] = 0;
									allowedRaidLevels[1] = 5;
									
								}else {
									allowedRaidLevels = new byte[1];
									allowedRaidLevels[0] = 0;
								}
							} else {
								//multiple added drives.
								// to Raid 5 and raid 6 and if drive count is even 1+1 raid 1e.
								if(raidDrivesAdded > 1){
									
									// When getOemType() returns OEM_DELL, RAID 1 is left out here and
									// RAID 6 needs a target of at least four drives.
									if(RalviNex.getOemType() == CommonConstants.OEM_DELL){
										
										if(targetCount >= 4) {
											allowedRaidLevels = new byte[3];
											allowedRaidLevels[0] = 0;
											allowedRaidLevels[1] = 5;
											allowedRaidLevels[2] = 6;
										} else {
											allowedRaidLevels = new byte[2];
											allowedRaidLevels[0] = 0;
											allowedRaidLevels[1] = 5;
										}
									} else if((targetCount   % 2) == 0 && canAddPRL11(drive)){
										allowedRaidLevels = new byte[4];
										allowedRaidLevels[0] = 0;
										allowedRaidLevels[1] = 1;
										allowedRaidLevels[2] = 5;
										allowedRaidLevels[3] = 6;		
									}else {
										allowedRaidLevels = new byte[3];
										allowedRaidLevels[0] = 0;
										allowedRaidLevels[1] = 5;
										allowedRaidLevels[2] = 6;
									}
								} 
							}
							
						}
					break;
					case RECON_NOCH_MODE:		
							allowedRaidLevels = new byte[1];
							allowedRaidLevels[0] = 0;
					break;
					// Removing drives from RAID 0 offers nothing; the result stays null.
					case RECON_DELE_MODE:
					break;		
					}					
				break;
			case 1:
				switch(reconMode){
					case RECON_INSE_MODE:
						{
							if(RalviNex.getOemType() == CommonConstants.OEM_DELL){
								
								// The same OEM_DELL rule: RAID 6 needs at least two added drives, and
								// RAID 1 is not offered.
								if(raidDrivesAdded >= 2 ) {
									allowedRaidLevels = new byte[3];
									allowedRaidLevels[0] = 0;
									allowedRaidLevels[1] = 5;
									allowedRaidLevels[2] = 6;
								} else {
									allowedRaidLevels = new byte[2];
									allowedRaidLevels[0] = 0;
									allowedRaidLevels[1] = 5;
								}
								
							}else 
							if(raidDrivesAdded >= 2 && raidDrivesAdded % 2 == 0 && canAddPRL11(drive)){
									
									
									allowedRaidLevels = new byte[4];
									allowedRaidLevels[0] = 0;
									allowedRaidLevels[1] = 1;
									allowedRaidLevels[2] = 5;
									allowedRaidLevels[3] = 6;
																			
							} else {
		
									allowedRaidLevels = new byte[3];
									allowedRaidLevels[0] = 0;
									allowedRaidLevels[1] = 5;
									allowedRaidLevels[2] = 6;
							} 
						}
						break;
					case RECON_DELE_MODE:
						{
							// Only a single-drive removal is accepted; removing more leaves null.
							if(raidDrivesRemoved == 1) {
								//this can change from RAID1 to RAID0
								allowedRaidLevels = new byte[1];
								allowedRaidLevels[0] = 0;
							}
							
						}
						break;
					case RECON_NOCH_MODE:
						{
							allowedRaidLevels = new byte[1];
							allowedRaidLevels[0] = 0;
					
						}
						break;
									
				}
				break;
			case 5:
			switch(reconMode){
				case RECON_INSE_MODE:
					{
						// RAID 1 needs half the target to reach the current count less one, an
						// even target, a non-OEM_DELL OEM and canAddPRL11: count 3 to target 4
						// gives 2 >= 2 and qualifies, count 4 to target 5 is odd and does not.
						int preconCount =  currentDriveCount - 1;
						int cPRL = targetCount / 2;
						if(cPRL >= preconCount && ((targetCount   % 2) == 0 ) &&

								RalviNex.getOemType() != CommonConstants.OEM_DELL
								&& canAddPRL11(drive)
								){
								allowedRaidLevels = new byte[4];
								allowedRaidLevels[0] = 0;
								allowedRaidLevels[1] = 1;
								allowedRaidLevels[2] = 5;
								allowedRaidLevels[3] = 6;
							} else {
								allowedRaidLevels = new byte[3];
								allowedRaidLevels[0] = 0;
								allowedRaidLevels[1] = 5;
								allowedRaidLevels[2] = 6;
							}
						}
					break;
					case RECON_DELE_MODE:
							if(raidDrivesRemoved == 1) {
							//this can only change from RAID5 to RAID0
								allowedRaidLevels = new byte[1];
								allowedRaidLevels[0] = 0;
							}
					break;
					case RECON_NOCH_MODE:
						allowedRaidLevels = new byte[1];
						allowedRaidLevels[0] = 0;
					break;
				}
				break;
			case 6:
				switch(reconMode){
					case RECON_INSE_MODE:
						{
							// Same test as RAID 5 but with two drives subtracted: count 5 to
							// target 6 gives cPRL 3 >= 3.
							int preconCount =  currentDriveCount - 2;
							int cPRL = targetCount / 2;
							if(cPRL >= preconCount && ((targetCount   % 2) == 0 ) &&
									
									RalviNex.getOemType() != CommonConstants.OEM_DELL
									&& canAddPRL11(drive)
									){
									allowedRaidLevels = new byte[4];
									allowedRaidLevels[0] = 0;
									allowedRaidLevels[1] = 1;
									allowedRaidLevels[2] = 5;
									allowedRaidLevels[3] = 6;
								} else {
									allowedRaidLevels = new byte[3];
									allowedRaidLevels[0] = 0;
									allowedRaidLevels[1] = 5;
									allowedRaidLevels[2] = 6;
								
							}
						}
						break;
					case RECON_DELE_MODE:
						{
							//one drive removed allows RAID1 (two drives left) or RAID5,
							// two drives removed allow only RAID0.
							
							int isSpecialState = 0;
							// The && stops physicalDrives being read unless the drive is in state
							// 1; when the first physical drive is also in state 24, RAID 0 is
							// dropped from the single-removal choices.
							if(drive.getState() == 1 &&
									((SASPhysicalDrive)physicalDrives.get(0)).getState() == 24 ){
								isSpecialState = 1;
							}
							if(raidDrivesRemoved == 1) {
								
								if(targetCount == 2) {
									if(isSpecialState != 0) {
										allowedRaidLevels = new byte[1];
										allowedRaidLevels[0] = 1;
									} else {
										allowedRaidLevels = new byte[2];
										allowedRaidLevels[0] = 0;
										allowedRaidLevels[1] = 1;
									}
								} else {
									if(isSpecialState != 0) {
										allowedRaidLevels = new byte[1];
										
										allowedRaidLevels[0] = 5;
									} else {
										
										allowedRaidLevels = new byte[2];
										allowedRaidLevels[0] = 0;
										allowedRaidLevels[1] = 5;
									}
								}
							} else if(raidDrivesRemoved == 2) {
								allowedRaidLevels = new byte[1];
								allowedRaidLevels[0] = 0;
							}
							
						}
						break;
					case RECON_NOCH_MODE:
						{
							//RAID1 is only offered for an even drive count of at least four
							if((targetCount  >= 4) && ((targetCount    % 2) == 0) &&
									RalviNex.getOemType() != CommonConstants.OEM_DELL
									&& canAddPRL11(drive)
										){
								// This mode never offers RAID 6 for a RAID 6 drive.
								allowedRaidLevels = new byte[3];
								allowedRaidLevels[0] = 0;
								allowedRaidLevels[1] = 1;
								allowedRaidLevels[2] = 5;		
							}else{					
									allowedRaidLevels = new byte[2];
									allowedRaidLevels[0] = 0;
									allowedRaidLevels[1] = 5;	
							}
						}
						break;
					}
				break;		
			case 17:
				switch(reconMode){
					case RECON_INSE_MODE:
						 //RAID1 is only offered when an even number of drives is added.
							if(raidDrivesAdded % 2 == 0 && canAddPRL11(drive)) {
								allowedRaidLevels = new byte[4];
								allowedRaidLevels[0] = 0;
								allowedRaidLevels[1] = 1;
								allowedRaidLevels[2] = 5;
								allowedRaidLevels[3] = 6;
							} else {
								allowedRaidLevels = new byte[3];
								allowedRaidLevels[0] = 0;
								allowedRaidLevels[1] = 5;
								allowedRaidLevels[2] = 6;
							}
					break;
					case RECON_DELE_MODE:
						{
								// dpg is half the current count. With 8 drives: target 6 gives
								// premdpg 5 and premdpg2 4, both >= 4, so 0, 5, 6; target 5 gives
								// 0, 5; target 4 gives 0 only; target 3 removes 5 > 4 and leaves
								// null.
								int dpg = currentDriveCount / 2;
								int premdpg = targetCount - 1;
								int premdpg2 = targetCount - 2;



								if(raidDrivesRemoved <= dpg) {
									if(premdpg >= dpg) {
										if(premdpg2 >= dpg) {
											allowedRaidLevels = new byte[3];
											                      allowedRaidLevels[0] = 0;
											allowedRaidLevels[1] = 5;
											allowedRaidLevels[2] = 6;
										} else {
											allowedRaidLevels = new byte[2];
											allowedRaidLevels[0] = 0;
											allowedRaidLevels[1] = 5;

										}
									} else {

										allowedRaidLevels = new byte[1];
										allowedRaidLevels[0] = 0;
									}
								}




						}
						break;
					case RECON_NOCH_MODE:{

						allowedRaidLevels = new byte[3];
						allowedRaidLevels[0] = 0;
						allowedRaidLevels[1] = 5;
						allowedRaidLevels[2] = 6;
					}


					break;

				// Other mode values leave the result null.
				default:
						break;
				}


		}
		// The copy keeps the first length - 1 entries rather than removing index i, and returns at
		// the first 6 found.
		if(allowedRaidLevels != null && (((SASAdapter)drive.parent()).getInformation().getraidLevels_MR_CTRL_INFO().getraidLevel_6() == 0)){
			//the controller doesn't support RAID6, drop it (always the last entry)
			for(int i = 0 ; i < allowedRaidLevels.length ; i++){
				if(allowedRaidLevels[i]== 6){
					byte[] temp = allowedRaidLevels.clone();
					allowedRaidLevels = new byte[temp.length - 1];
					for(int j = 0 ; j < temp.length - 1 ; j++){
						allowedRaidLevels[j] = temp[j];
					}
					return allowedRaidLevels;
				}				
			}
		}
		return allowedRaidLevels;
	}
	
	/**
	 * True when the parent adapter's RAID-level info has a non-zero getRaidLevel_1E_RLQ0 flag. It
	 * gates RAID 1 in the multi-drive insert and RAID 6 no-change cases. drive.parent() must be a
	 * SASAdapter or the cast throws.
	 */
	public static boolean canAddPRL11(SASLogicalDrive drive){
		return ((SASAdapter)drive.parent()).getInformation().getraidLevels_MR_CTRL_INFO().getRaidLevel_1E_RLQ0() != 0;		
	}
	
}
