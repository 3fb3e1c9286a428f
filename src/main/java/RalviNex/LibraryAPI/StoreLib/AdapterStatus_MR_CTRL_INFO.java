/*
 * Unpacks one adapter status word into six flags. The constructor reads an int from b at index and
 * feeds bits 0 to 5, in order, to the setters. The is methods turn each stored value into a
 * boolean.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.KernelConstants;
import Services.NetworkToJavaConverter;

public class AdapterStatus_MR_CTRL_INFO {
			
	private int   supportPdFwDownload = 0;
		   
			 
	private int  lockKeyAssigned = 0; 
				
					  
	private int  lockKeyFailed = 0; 
	   
	  
	private int lockKeyNotBackedup= 0;	
	 
		 
	private int biosNotDetected =0;
		   
			   
	private int  cacheIsPinned = 0;
	/**
	 * The bit counter advances once per call, so the setter order fixes the layout: bit 0 is
	 * firmware download support through bit 5 cache pinned. Reordering these lines would remap the
	 * flags, and bits above 5 are ignored.
	 */
	public AdapterStatus_MR_CTRL_INFO(byte[] b,int index){		
		int adapterStatus = NetworkToJavaConverter.byteArrayToInt(b,index);		
		int bit = 0;		
		
		setSupportPDFWDownload(KernelConstants.getBitValue(adapterStatus , bit++ ));
		setLockKeyAssigned(KernelConstants.getBitValue(adapterStatus , bit++ ));	
		setLockKeyFailed(KernelConstants.getBitValue(adapterStatus , bit++ ));
		setLockKeyNotBackedUp(KernelConstants.getBitValue(adapterStatus , bit++ ));			
		setBiosNotDetected(KernelConstants.getBitValue(adapterStatus , bit++ ));
		setCacheIsPinned(KernelConstants.getBitValue(adapterStatus , bit++ ));	
		

		
	}
	
	public boolean isSupportPDFwDownload(){
		return(supportPdFwDownload!=0);
	}
	
public boolean isLockKeyAssigned(){
		return(lockKeyAssigned!=0);
	}
		
public boolean isLockKeyFailed(){
	return(lockKeyFailed!=0);
}

public boolean isLockKeyNotBackedUp(){
	return(lockKeyNotBackedup!=0);
}
public boolean isBiosNotDetected(){
	return(biosNotDetected!=0);
}

/**
 * Unlike the is methods, this returns the stored value rather than a boolean.
 */
public int cacheIsPinned(){
	return(cacheIsPinned);
}

public void setSupportPDFWDownload(int supportPdFwDownload){
	this.supportPdFwDownload = supportPdFwDownload;
	
}

public void setLockKeyAssigned(int lockKeyAssigned){
	this.lockKeyAssigned = lockKeyAssigned;
	
}
public void setLockKeyFailed(int lockKeyFailed){
	this.lockKeyFailed = lockKeyFailed;
	
}
public void setLockKeyNotBackedUp(int lockKeyNotBackedup){
	this.lockKeyNotBackedup = lockKeyNotBackedup;
	
}

public void setBiosNotDetected(int biosNotDetected){
	this.biosNotDetected = biosNotDetected;			
}
public void setCacheIsPinned(int cacheIsPinned){
	this.cacheIsPinned = cacheIsPinned;				
}
			
}
