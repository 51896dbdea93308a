/*
 * Holds the UPnP side of a Wi-Fi Direct MirrorLink peer: device type, three terminal-mode
 * capability flags and a port number. Values are fixed at creation through newInstance or CREATOR
 * and read back through getters. getSupplicantData packs them into four bytes shown as eight hex
 * digits. writeToParcel and CREATOR move the five fields in one matching order.
 */
package android.net.wifi.p2p;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A class represents WiFi Direct MirrorLink UPNP Device Information
 */
public class SemWifiP2pMirrorLinkUpnpDeviceInfo implements Parcelable {

    private static final String TAG = "SemWifiP2pMirrorLinkUpnpDeviceInfo";

    /** WFD UPNP Device Type */
    private int mUpnpDevType = 0;

    /** Port Number */
    private int mPortNum = 0;

    private boolean mTmAppServerSupported = false;

    private boolean mTmClientProfileSupported = false;

    private boolean mTmNotificationServerSupported = false;


    /**
     * Leaves type and port at 0 and every capability flag false.
     */
    public SemWifiP2pMirrorLinkUpnpDeviceInfo() {
    }

    public int getUpnpDeviceType() {
        return mUpnpDevType;
    }

    public boolean isTerminalModeAppServerSupported() {
        return mTmAppServerSupported;
    }

    public boolean isTerminalModeClientProfileSupported() {
        return mTmClientProfileSupported;
    }

    public boolean isTerminalModeNotificationServerSupported() {
        return mTmNotificationServerSupported;

    }

    public int getPortNumber() {
        return mPortNum;
    }

    private SemWifiP2pMirrorLinkUpnpDeviceInfo(int upnpDevtype,
                                            boolean tmAppServerSupported, boolean tmClientProfileSupported,
                                            boolean tmNotificationServerSupported, int portNum) {

        mUpnpDevType = upnpDevtype;
        mTmAppServerSupported = tmAppServerSupported;
        mTmClientProfileSupported = tmClientProfileSupported;
        mTmNotificationServerSupported = tmNotificationServerSupported;
        mPortNum = portNum;
    }



    /** @hide */
    public static SemWifiP2pMirrorLinkUpnpDeviceInfo newInstance(
                                                    int upnpDevType, boolean tmAppServerSupported,
                                                    boolean tmClientProfileSupported,
                                                    boolean tmNotificationServerSupported, int portNum) {
        // The only way to set values from outside this class, since the full constructor is
        // private; values are stored unchecked.
        return new SemWifiP2pMirrorLinkUpnpDeviceInfo(upnpDevType,
                tmAppServerSupported, tmClientProfileSupported, tmNotificationServerSupported, portNum);
    }

    /** @hide */
    public String getSupplicantData() {
        /*
         * Byte 0: bit 0 device type 1, bit 3 TmApplicationServer,
         *         bit 4 TmClientProfile, bit 5 TmNotificationServer.
         * Byte 1: reserved.
         * Bytes 2-3: port number.
         * Read back little-endian and printed as hex.
         */
        int info = 0;

        // Four bytes, the size of an int, so getInt below reads back exactly the packed flags,
        // reserved byte and port.
        ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.clear();
        byte upnpInfo = 0;
        // Only type 1 sets bit 0; every other type leaves it clear. Bits 1 and 2 are never set.
        if (1 == mUpnpDevType) {
            upnpInfo |= 0x01;
        }

        if (mTmAppServerSupported) {
            upnpInfo |= 0x08;
        }
        if (mTmClientProfileSupported) {
            upnpInfo |= 0x10;
        }
        if (mTmNotificationServerSupported) {
            upnpInfo |= 0x20;
        }
        bb.put(0, upnpInfo);

        byte reserved = 0x00;
        bb.put(1, reserved);
        // The cast keeps the low 16 bits of the port, so larger values wrap. With little-endian
        // order the low port byte lands in byte 2 and the high one in byte 3.
        bb.putShort(2, (short)mPortNum);

        // Example: type 1, application server and notification server supported, client profile
        // not, port 8080 (0x1F90) gives bytes 29 00 90 1F. Read little-endian this is 0x1F900029
        // and prints as 1f900029. A port of 0x8000 or more makes the int negative, and %08x still
        // prints eight hex digits.
        info = bb.getInt(0);
        return String.format("%08x", info);
    }

    @Override
    public String toString() {
        // Multi-line dump for logs, one field per line, in the same order as the constructor
        // arguments.
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("\n P2P-CCC-UPNP Device Information");
        sbuf.append("\n UPNP DEV Type: ").append(mUpnpDevType);
        sbuf.append("\n TmApplicationServer supported = ").append(mTmAppServerSupported);
        sbuf.append("\n TmClientProfile supported = ").append(mTmClientProfileSupported);
        sbuf.append("\n TmNotificationServer supported = ").append(mTmNotificationServerSupported);
        sbuf.append("\n Port Number: ").append(mPortNum);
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
        // Order must match createFromParcel: type, three flag bytes as 1 or 0, port.
        dest.writeInt(mUpnpDevType);
        dest.writeByte(mTmAppServerSupported ? (byte)1 : 0);
        dest.writeByte(mTmClientProfileSupported ? (byte)1 : 0);
        dest.writeByte(mTmNotificationServerSupported ? (byte)1 : 0);
        dest.writeInt(mPortNum);
    }

    /**
     * Implement the Parcelable interface.
     * @hide
     */
    public static final Creator<SemWifiP2pMirrorLinkUpnpDeviceInfo> CREATOR =
        new Creator<SemWifiP2pMirrorLinkUpnpDeviceInfo>() {
            public SemWifiP2pMirrorLinkUpnpDeviceInfo createFromParcel(Parcel in) {

                // Reads follow the write order; any byte other than 0 counts as true.
                int upnpDevType = in.readInt();
                boolean tmAppServerSupported = in.readByte() != 0;
                boolean tmClientProfileSupported = in.readByte() != 0;
                boolean tmNotificationServerSupported = in.readByte() != 0;
                int portNum = in.readInt();

                return new SemWifiP2pMirrorLinkUpnpDeviceInfo(upnpDevType, tmAppServerSupported,
                        tmClientProfileSupported, tmNotificationServerSupported, portNum);
               }

               public SemWifiP2pMirrorLinkUpnpDeviceInfo[] newArray(int size) {
                   return new SemWifiP2pMirrorLinkUpnpDeviceInfo[size];
               }
        };

}
