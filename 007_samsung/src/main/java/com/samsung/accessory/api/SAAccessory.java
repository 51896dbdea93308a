/*
 * Describes one accessory as the framework reports it: id, name, address, supported services,
 * role, transport bits, connection state, vendor and product ids, plus SSDU and APDU sizes.
 * Instances travel between processes as a Parcelable, and the parcel constructor must read fields
 * in exactly the order writeToParcel writes them. The two sizes are not part of that parcel
 * layout, so every constructor resets them to the defaults and SAAccessoryV2 carries them
 * separately. Package-private getters are reached from outside the package through
 * SAAccessoryAccessorImpl, which is installed when this class is initialized.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.samsung.android.sdk.accessory.SAAccessoryAccessor;

import java.util.ArrayList;
import java.util.List;

public class SAAccessory implements Parcelable {

    public static final String ACTION_ACCESSORY_ATTACHED = "android.accessory.device.action.ATTACHED";
    public static final String ACTION_ACCESSORY_DETACHED = "android.accessory.device.action.DETACHED";

    static final String EXTRA_PRIMARY_SERVICE_KEY = "android.accessory.device.extra.PrimaryServiceKey";

	public static final String ACTION_CONSUMER_AVAILABLE = "android.accessory.service.consumer.AVAILABLE";

	/**
	 * Fallback sizes: every constructor starts with these, and the size setters return to them
	 * when given zero or a negative value.
	 */
	public static final int DEFAULT_SSDU_SIZE = 65529;
	public static final int DEFAULT_APDU_SIZE = 1048576;

    public static final String EXTRA_DEVICE = "android.accessory.device.extra.Accessory";

    public static final String EXTRA_SSDU_SIZE = "android.accessory.device.extra.SsduSize";
    public static final String EXTRA_APDU_SIZE = "android.accessory.device.extra.ApduSize";

    enum SAAccessoryRole {
        ACC_UNKNOWN, // Invalid Value, Unknown.
        ACC_SERVER, // Device being in Accessory Server Role, to which clients will attach.
        ACC_CLIENT, // Device being in Android Client role, and attaches to a Accessory Server Device.
    };

    enum SAAccessoryState {
        ACC_STATE_UNKNOWN,
        ACC_STATE_CONNECTING,
        ACC_STATE_CONNECTED,
        ACC_STATE_DISCONNECTED,
        ACC_STATE_INITIALIZED,
        ACC_STATE_DISCONNECTING,
        ACC_STATE_INVALID,
    }

    /**
     * Transport codes are distinct powers of two, so each occupies its own bit; TRANSPORT_ALL sets
     * the low eight bits, which include all four, and TRANSPORT_NONE sets none.
     */
    static final int TRANSPORT_WIFI = 1;
 	static final int TRANSPORT_BT = 2;
 	static final int TRANSPORT_BLE = 4;
 	static final int TRANSPORT_USB = 8;
 	static final int TRANSPORT_ALL = 0xff;
 	static final int TRANSPORT_NONE = 0;

	private int mType;
 	
    int getTransportType() {
        return mType;
    }

	long getId() {
        return mId;
    }

	SAAccessoryRole getRole() {
        return mRole;
    }

    SAAccessoryState getState() {
        return mState;
    }

    String getName() {
        return mName;
    }

    void setName(String name) {
        this.mName = name;
    }

    String getAddress() {
        return mAddress;
    }

	List<SAServiceDescription> getService() {
        return mListServices;
    }
    private long mId; // Unique id for the accessory.
    private String mName; // Name of the accessory.
    private String mAddress; // Address of the accessory.
    private List<SAServiceDescription> mListServices = new ArrayList<SAServiceDescription>(); // List Of Services Supported by this accessory.
    private SAAccessoryRole mRole; // Role of the accessory - server or client for the connection.
    private SAAccessoryState mState; // Current State Of Accessory.
    private String mVendorId;
    private String mProductId;
    private int mAPDUSize;
    private int mSSDUSize;

    final boolean mbIsAuthenticated=true;
    private SAAdapter mAdapter;

    static {
        // Runs once when the class is initialized, publishing the accessor that forwards
        // SAAccessoryAccessor calls to this class's package-private members.
        SAAccessoryAccessor.DEFAULT = new SAAccessoryAccessorImpl();
    }

	/**
	 * Copies through the eight-argument constructor. The copy's role is therefore ACC_UNKNOWN
	 * whatever the source's role was, its SSDU and APDU sizes are back at the defaults, and it
	 * shares the source's service list object rather than copying it.
	 */
	SAAccessory(SAAccessory acc) {
		this(acc.getId(), acc.getName(), acc.getAddress(), acc.getService(), acc.getTransportType(), acc.getState(), acc.getVendorId(), acc.getProductId());
    }

	SAAccessory(long id, String name, String address,
			List<SAServiceDescription> serviceDescList, SAAccessoryRole role,
			int type, SAAccessoryState state, String VendorId, String productId) {
		mId = id;
        mName = name;
        mAddress = address;
        // A null list becomes an empty one, so mListServices is non-null after this constructor.
        if (serviceDescList == null) {
            serviceDescList = new ArrayList<SAServiceDescription>();
        }
        mListServices = serviceDescList;
        mRole = role;
        mType = type;
        mState = state;
        mVendorId = VendorId;
        mProductId = productId;
        mSSDUSize = DEFAULT_SSDU_SIZE;
        mAPDUSize = DEFAULT_APDU_SIZE;
	}
	
	/**
	 * Same as the constructor above, with the role fixed to ACC_UNKNOWN.
	 */
	SAAccessory(long id, String name, String address,
			List<SAServiceDescription> serviceDescList, int type,
			SAAccessoryState state, String vendorId, String productId) {
		this(id, name, address, serviceDescList, SAAccessoryRole.ACC_UNKNOWN, type, state, vendorId, productId);
	}

	// Constructor for parcelable
    SAAccessory(Parcel in) {
        // Reads in the same order writeToParcel writes: id, name, address, service list, role,
        // transport type, state, vendor id, product id. Changing either side alone shifts every
        // later field.
        mId = in.readLong();
        mName = in.readString();
        mAddress = in.readString();

        /* read List services*/
        in.readList(mListServices, SAServiceDescription.class.getClassLoader());
       {
            int roleInt = in.readInt();
            // Ordinals above ACC_CLIENT (2) fall back to ACC_UNKNOWN; for example a value of 5 is
            // mapped to 0, ACC_UNKNOWN, rather than indexing past the three-element values()
            // array.
            if (roleInt > SAAccessoryRole.ACC_CLIENT.ordinal())
                roleInt = SAAccessoryRole.ACC_UNKNOWN.ordinal();
            this.mRole = SAAccessoryRole.values()[roleInt];
        }

        mType = in.readInt();
        
        {
            int stateInt = in.readInt();
            // Likewise, state ordinals above ACC_STATE_INVALID (6) are read as ACC_STATE_UNKNOWN.
            if (stateInt > SAAccessoryState.ACC_STATE_INVALID.ordinal())
                stateInt = SAAccessoryState.ACC_STATE_UNKNOWN.ordinal();
            this.mState = SAAccessoryState.values()[stateInt];
        }
        mVendorId = in.readString();
        mProductId = in.readString();
        // The sizes are not in this parcel layout, so readers that need them, such as
        // SAAccessoryV2, set them afterwards.
        mSSDUSize = DEFAULT_SSDU_SIZE;
        mAPDUSize = DEFAULT_APDU_SIZE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {

        // The field order here defines the parcel layout that SAAccessory(Parcel) reads back; the
        // SSDU and APDU sizes are left out.
        out.writeLong(mId);
        out.writeString(mName);
        out.writeString(mAddress);

        /* write List */
        out.writeList(mListServices);
        // Role and state go out as enum ordinals, so reordering either enum changes what a reader
        // decodes.
        out.writeInt(mRole.ordinal());
        out.writeInt(mType);
        out.writeInt(mState.ordinal());
        out.writeString(mVendorId);
        out.writeString(mProductId);
    }

    @Override
    public String toString(){
        StringBuilder str = new StringBuilder();
        str.append("ID ");
        str.append(mId);
        str.append("Name ");
        str.append(mName);
        str.append("Address ");
        str.append(mAddress);
        str.append("List");
        str.append(mListServices.toString());
        str.append("Role ");
        str.append(mRole);
        str.append("Type ");
        str.append(mType);
        str.append("State ");
        str.append(mState);
        str.append(" Vendor :");
        str.append(mVendorId);
        str.append(" Product :");
        str.append(mProductId);
        str.append(" SSDU Sizs :");
        str.append(mSSDUSize);
        str.append(" SPDU Size :");
        str.append(mAPDUSize);
        return str.toString();
    }

    public static final Parcelable.Creator<SAAccessory> CREATOR
            = new Parcelable.Creator<SAAccessory>() {
        @Override
        public SAAccessory createFromParcel(Parcel in) {
            return new SAAccessory(in);
        }

        @Override
        public SAAccessory[] newArray(int size) {
            return new SAAccessory[size];
        }
    };

    String getVendorId() {
        return mVendorId;
    }

    void setVendorId(String mVendorId) {
        this.mVendorId = mVendorId;
    }

    String getProductId() {
        return mProductId;
    }

    void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }
    
    int getApduSize() {
    	return mAPDUSize;
    }
    
    void setApduSize(int size) {
    	// Non-positive sizes fall back to the default: setApduSize(0) stores 1048576, while
    	// setApduSize(4096) stores 4096.
    	if(size <= 0)
    		this.mAPDUSize = DEFAULT_APDU_SIZE;
    	else
    		this.mAPDUSize = size;
    }
    
    int getSsduSize() {
    	return mSSDUSize;
    }
    
    void setSsduSize(int size) {
    	// Same rule as setApduSize, using the SSDU default: setSsduSize(-1) stores 65529.
    	if(size <= 0)
    		this.mSSDUSize = DEFAULT_SSDU_SIZE;
    	else
    		this.mSSDUSize = size;
    }
    
    /**
     * Returns the stored list when it is non-null. Otherwise it asks the framework through the
     * adapter's connection proxy, passing the proxy's client id and this accessory's id. It
     * returns null when there is no proxy or when the remote call throws RemoteException, which is
     * only printed.
     */
    List<SAServiceDescription> getServicesSupported() {
    	List<SAServiceDescription> listServices = null;

        if(mListServices != null)
            return mListServices;

        // Otherwise query the framework for this accessory's services.
        try{
            if(mAdapter.getConnectionProxy() == null)
                return listServices;

            listServices = mAdapter.getConnectionProxy().getService().getServicesSupported(mAdapter.getConnectionProxy().getClientId(), mId);
        }
        catch(RemoteException ex){
            ex.printStackTrace();
        }

        return listServices;
    }
}
