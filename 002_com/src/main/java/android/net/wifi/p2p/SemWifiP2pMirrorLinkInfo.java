/*
 * Pairs a UPnP device description with an internet-access description for a Wi-Fi Direct
 * MirrorLink connection and carries both across a Parcel. writeToParcel flattens the two parts
 * into one sequence of nine values, five UPnP fields followed by four internet fields. CREATOR
 * reads them back in the same order and rebuilds each part through its newInstance factory. The
 * two part classes' own Parcelable code is not used on this path.
 */
package android.net.wifi.p2p;

import android.os.Parcel;
import android.os.Parcelable;

/**
* A class representing MirrorLink Information for WiFi Direct connection.
*/
public class SemWifiP2pMirrorLinkInfo implements Parcelable {


    private static final String TAG = "SemWifiP2pMirrorLinkInfo";

    /**
     * Null until the two-argument constructor sets it; the no-argument constructor leaves both
     * parts null.
     */
    private SemWifiP2pMirrorLinkUpnpDeviceInfo mUpnpInfo = null;

    private SemWifiP2pMirrorLinkInternetInfo mInternetInfo = null;

    public SemWifiP2pMirrorLinkInfo() {
    }

    public SemWifiP2pMirrorLinkInfo(SemWifiP2pMirrorLinkUpnpDeviceInfo devInfo, SemWifiP2pMirrorLinkInternetInfo internetInfo) {
        mUpnpInfo = devInfo;
        mInternetInfo = internetInfo;
    }

    /**
     * Returns the field in either branch, so null comes back when the part was never set.
     */
    public SemWifiP2pMirrorLinkUpnpDeviceInfo getUpnpInfo() {
        if (mUpnpInfo != null) {
            return mUpnpInfo;
        }
        return null;
    }

    public SemWifiP2pMirrorLinkInternetInfo getInternetInfo() {
        if (mInternetInfo != null) {
            return mInternetInfo;

        }
        return null;
    }

    /**
     * Implement the Parcelable interface.
     * @hide
     */
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }


    /**
        * Implement the Parcelable interface.
        * @hide
        */
    public void writeToParcel(Parcel dest, int flags) {
        // Both parts are dereferenced, so an object built with the no-argument constructor cannot
        // be written. Each boolean goes out as one byte, 1 or 0.
        dest.writeInt(mUpnpInfo.getUpnpDeviceType());
        dest.writeByte(mUpnpInfo.isTerminalModeAppServerSupported() ? (byte)1 : 0);
        dest.writeByte(mUpnpInfo.isTerminalModeClientProfileSupported() ? (byte)1 : 0);
        dest.writeByte(mUpnpInfo.isTerminalModeNotificationServerSupported() ? (byte)1 : 0);
        dest.writeInt(mUpnpInfo.getPortNumber());
        dest.writeInt(mInternetInfo.getMirrorLinkType());
        dest.writeByte(mInternetInfo.isInternetAccessSupported() ? (byte)1 : 0);
        dest.writeByte(mInternetInfo.isInternetAccessRequired() ? (byte)1 : 0);
        dest.writeInt(mInternetInfo.getMirrorLinkClientPreference());
    }

    /**
        * Implement the Parcelable interface.
        * @hide
        */
    public static final Creator<SemWifiP2pMirrorLinkInfo> CREATOR =
        new Creator<SemWifiP2pMirrorLinkInfo>() {
            public SemWifiP2pMirrorLinkInfo createFromParcel(Parcel in) {
                // Reads must follow the write order exactly; swapping any two reads would shift
                // every later field.
                int upnpDevType = in.readInt();
                boolean tmAppServerSupported = in.readByte() != 0;
                boolean tmClientProfileSupported = in.readByte() != 0;
                boolean tmNotificationServerSupported = in.readByte() != 0;
                int portNum = in.readInt();

                int mlType = in.readInt();
                boolean haveInternetAccess = in.readByte() != 0;
                boolean internetAccessRequired = in.readByte() != 0;
                int mlCliPreference = in.readInt();

                SemWifiP2pMirrorLinkUpnpDeviceInfo upnpInfo =
                    SemWifiP2pMirrorLinkUpnpDeviceInfo.newInstance(upnpDevType, tmAppServerSupported,
                    tmClientProfileSupported, tmNotificationServerSupported, portNum);


                SemWifiP2pMirrorLinkInternetInfo internetInfo =
                    SemWifiP2pMirrorLinkInternetInfo.newInstance(mlType, haveInternetAccess,
                                            internetAccessRequired, mlCliPreference);

                    return new SemWifiP2pMirrorLinkInfo(upnpInfo, internetInfo);
               }

               // Required by Creator for typed arrays; every slot starts null.
               public SemWifiP2pMirrorLinkInfo[] newArray(int size) {
                   return new SemWifiP2pMirrorLinkInfo[size];
               }
        };

}
