package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAccessory;

/**
 * SAPeerAccessory object represents an accessory.
 *
 */
public class SAPeerAccessory {
	 /**
     * Transport Type: Wi-Fi.
     */
    public static final int   TRANSPORT_WIFI = 0x1;
    
    /**
     * Transport Type: Bluetooth.
     */
    public static final int   TRANSPORT_BT = 0x2;
    
    /**
     * Transport Type: Bluetooth Low Energy.
     */
    public static final int   TRANSPORT_BLE = 0x3;
    
    /**
     * Transport Type: USB.
     */
    public static final int   TRANSPORT_USB = 0x4;
    
    /**
     * Every public getter delegates to this object through SAAccessoryAccessor and caches nothing.
     * The transport values above are not bit flags like SAManagerAgent's: BLE is 0x3, equal to
     * WIFI|BT, so they must be compared, not masked.
     */
    private  SAAccessory mAccessory;

    /**
     * Stores the reference as given, with no null check; only code in this package can construct
     * one.
     */
    SAPeerAccessory(SAAccessory mAccessory) {
		this.mAccessory = mAccessory;
	}
    
    /**
     * Returns the Address of Peer using the transport type.
     *  
     * @return string The address of the accessory.
     * 
     */
    public String getAddress(){
    	return SAAccessoryAccessor.getDefault().getAddress(mAccessory);
    }
    
    /**
     * Returns the accessory ID.
     *
     * @return long The accessory ID.
     *
     */
    
    public long getId(){
    	return SAAccessoryAccessor.getDefault().getAccessoryId(mAccessory);
    }
    
    /**
     * Returns the accessory Name.
     *
     * @return String The accessory name.
     *
     */
    public String getName(){
    	return SAAccessoryAccessor.getDefault().getAccessoryName(mAccessory);
    }
    
	/**
     * Returns the connected Product ID.
     *
     * @return String The product ID.
     *
     */
    public String getProductId(){
    	return SAAccessoryAccessor.getDefault().getProductId(mAccessory);
    }

	/**
     * Returns the connected transport type.
     *
     * @return int The transport type.
     *
     */
    public int getTransportType(){
    	return SAAccessoryAccessor.getDefault().getTransportType(mAccessory);
    }
    
	/**
     * Returns the connected Vendor ID.
     *
     * @return String The vendor ID.
     *
     */
    public String getVendorId(){
    	return SAAccessoryAccessor.getDefault().getVendorId(mAccessory);
    }
    
    /**
     * Returns the SAAccessory object.
     *
     * @return SAAccessory The associated SAAccessory object.
     *
     */
    SAAccessory getLocalAccessory() {
		// Returns the same instance passed to the constructor, not a copy.
		return mAccessory;
	}
}
