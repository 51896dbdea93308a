/*
 * Holds the MirrorLink internet-access settings of a Wi-Fi Direct peer: link type, client
 * preference, and whether internet access is available and required. Values are fixed at creation
 * through newInstance or CREATOR and read back through getters. getSupplicantData packs them into
 * two bytes shown as four hex digits. writeToParcel and CREATOR carry the same four fields in one
 * matching order.
 */
package android.net.wifi.p2p;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A class representing WiFi Direct MirrorLink Internet Information
 */
public class SemWifiP2pMirrorLinkInternetInfo implements Parcelable {

    private static final String TAG = "SemWifiP2pMirrorLinkInternetInfo";

    /** Mirror Link Type
     *  0 = unknown, 1 = ML Client, 3 = Hybrid
     */
    private int mMLType = 0;

    /** Mirror Link Client Preference */
    private int mMLCliPreference = 0;

    private boolean mHaveInternetAccess = false;

    private boolean mInternetAccessRequired = false;


    /**
     * Leaves every field at its default: type 0, preference 0, both flags false.
     */
    public SemWifiP2pMirrorLinkInternetInfo() {

    }

    public int getMirrorLinkType() {
        return mMLType;
    }

    public boolean isInternetAccessSupported() {
        return mHaveInternetAccess;
    }

    public boolean isInternetAccessRequired() {
        return mInternetAccessRequired;
    }

    public int getMirrorLinkClientPreference() {
        return mMLCliPreference;
    }

    private SemWifiP2pMirrorLinkInternetInfo(int mlType,
                                             boolean haveInternetAccess, boolean internetAccessRequired, int mlCliPreference) {
        mMLType = mlType;
        mHaveInternetAccess = haveInternetAccess;
        mInternetAccessRequired = internetAccessRequired;
        mMLCliPreference = mlCliPreference;
    }

    /** @hide */
    public static SemWifiP2pMirrorLinkInternetInfo newInstance(int mlType,
                                                            boolean haveInternetAccess, boolean internetAccessRequired, int mlCliPreference) {
        // Public route to the private constructor; values are stored as given, with no range
        // check.
        return new SemWifiP2pMirrorLinkInternetInfo(mlType, haveInternetAccess, internetAccessRequired, mlCliPreference);
    }


    /** @hide */
    public String getSupplicantData() {
        /*
         * Byte 0: bits 0-1 ML type (ML Client = 0x01, Hybrid = 0x03),
         *         bit 2 have internet access, bit 3 internet access required.
         * Byte 1: client preference (1 -> 0x01, 2 -> 0x02).
         * Both bytes are read back little-endian and printed as hex.
         */
        int info = 0;

        // Two bytes, the size of a short, so getShort below reads back exactly the packed data.
        ByteBuffer bb = ByteBuffer.allocate(Short.SIZE/Byte.SIZE);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.clear();
        byte mlInfo_1 = 0;
        // Type 1 sets bit 0 and type 3 sets bits 0 and 1; any other type, including 0 or 2, leaves
        // both bits clear.
        if (1 == mMLType) {
            mlInfo_1 |= 0x01;
        } else if(3 == mMLType) {
            mlInfo_1 |= 0x01;
            mlInfo_1 |= 0x02;
        }
        if (mHaveInternetAccess) {
            mlInfo_1 |= 0x04;
        }
        if (mInternetAccessRequired) {
            mlInfo_1 |= 0x08;
        }
        bb.put(0, mlInfo_1);

        byte mlInfo_2 = 0;
        // Only preferences 1 and 2 set a bit; any other value leaves byte 1 at zero.
        if (1 == mMLCliPreference) {
            mlInfo_2 |= 0x01;
        } if (2 == mMLCliPreference) {
            mlInfo_2 |= 0x02;
        }
        bb.put(1, mlInfo_2);

        // Example: type 3, access available, not required, preference 2 gives byte 0 = 0x07 and
        // byte 1 = 0x02. Read little-endian this is 0x0207 and prints as 0207. Byte 0 never
        // exceeds 0x0F and byte 1 never exceeds 0x02, so the short is never negative.
        info = bb.getShort(0);
        return String.format("%04x", info);
    }

    @Override
    public String toString() {
        // Multi-line dump for logs, one field per line.
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("\n P2P-CCC-Internet Accessibility Info");
        sbuf.append("\n MirrorLink Type: ").append(mMLType);
        sbuf.append("\n Have internet Access = ").append(mHaveInternetAccess);
        sbuf.append("\n Internet Access required = ").append(mInternetAccessRequired);
        sbuf.append("\n MirrorLink Client Preference Number: ").append(mMLCliPreference);
        return sbuf.toString();
    }

    /**
     * Implement the Parcelable interface.
     * @hide
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Implement the Parcelable interface.
     * @hide
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match createFromParcel below: type, two flag bytes, preference.
        dest.writeInt(mMLType);
        dest.writeByte(mHaveInternetAccess ? (byte)1 : 0);
        dest.writeByte(mInternetAccessRequired ? (byte)1 : 0);        
        dest.writeInt(mMLCliPreference);
    }

    /**
     * Implement the Parcelable interface.
     * @hide
     */
    public static final Creator<SemWifiP2pMirrorLinkInternetInfo> CREATOR =
        new Creator<SemWifiP2pMirrorLinkInternetInfo>() {
            public SemWifiP2pMirrorLinkInternetInfo createFromParcel(Parcel in) {
                int mlType = in.readInt();
                boolean haveInternetAccess = in.readByte() != 0;
                boolean internetAccessRequired = in.readByte() != 0;
                int mlCliPreference = in.readInt();
                return new SemWifiP2pMirrorLinkInternetInfo(mlType, haveInternetAccess, internetAccessRequired, mlCliPreference);
            }

            public SemWifiP2pMirrorLinkInternetInfo[] newArray(int size) {
                return new SemWifiP2pMirrorLinkInternetInfo[size];
            }
        };

}
