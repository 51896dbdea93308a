/*
 * Describes one audio or MIDI port by its full name, signal type and direction, and can be passed
 * between processes as a Parcelable. The public constructor checks both type codes and derives the
 * display name from the full name. The Parcel constructor restores all four fields as written,
 * with no checks. Equality uses the full name and both type codes.
 */
package com.samsung.android.sdk.professionalaudio;

import android.os.Parcel;
import android.os.Parcelable;

public final class SapaPort implements Parcelable
{
    public final static int API_LEVEL = 1;
    /**
     * Signal Types
     */
    public final static int SIGNAL_TYPE_AUDIO = 1;
    public final static int SIGNAL_TYPE_MIDI = 2;

    /**
     * IN OUT Types
     */

    public final static int INOUT_TYPE_IN = 2;
    /**
     * The direction codes are IN = 2 and OUT = 1.
     */
    public final static int INOUT_TYPE_OUT = 1;

    private String fullName;
    private String name;
    private int signalType;
    private int inOutType;
    /**
     * Package-visible accessor that returns the same derived name as getName.
     */
    String getShortName()
    {
        return name;
    }

    public String getFullName()
    {
        return fullName;
    }
    /**
     * Gets the display name of Audio and Midi ports.
     * Serves to provide a readable port name to the applications user.
     * @return display name of a port.
     */
    public String getName()
    {
        return name;
    }
    /**
     * Gets the signal type (1:"Audio type", 2:"MIDI type").
     * @return SignalType of the port.
     */
    public int getSignalType()
    {
        return signalType;
    }
    /**
     * Gets the in/out type for "1:Out", "2:In" port.
     * @return in/out type
     */
    public int getInOutType()
    {
        return inOutType;
    }

    public SapaPort(String fullName, int SignalType, int inOutType) throws IllegalArgumentException
    {
        // Only the constants above are accepted; any other code throws before any field is set.
        if(SignalType!= SIGNAL_TYPE_AUDIO && SignalType!= SIGNAL_TYPE_MIDI) {
            throw new IllegalArgumentException("The signalType parameter is invalid");
        }
        if(inOutType != INOUT_TYPE_IN && inOutType != INOUT_TYPE_OUT) {
            throw new IllegalArgumentException("The inOutType parameter is invalid");
        }
        this.fullName = fullName;
        this.signalType = SignalType;
        this.inOutType = inOutType;
        try{
            // The display name is the text after the last colon: "system:capture_1" gives
            // "capture_1", and a name without a colon comes back whole because lastIndexOf returns
            // -1. A null full name is turned into an IllegalArgumentException.
            this.name = this.fullName.substring(this.fullName.lastIndexOf(":") + 1);

        } catch (NullPointerException e) {
            throw new IllegalArgumentException("the fullName parameter is null");

        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("the fullName parameter is invalid");
        }
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (obj == null || obj.getClass() != this.getClass())
        {
            return false;
        }

        if (!(obj instanceof SapaPort))
        {
            return false;
        }

        final SapaPort other = (SapaPort) obj;

        // name is not compared because it is derived from fullName; two null full names count as
        // equal.
        return (fullName == other.fullName || (fullName != null
                && fullName.equals(other.fullName)))
            && (signalType == other.signalType)
            && (inOutType == other.inOutType);
    }

    @Override
    public int hashCode()
    {
        // Every port hashes to the same constant, so equal ports always share a hash code; with
        // assertions enabled the call fails instead.
        assert false : "hashCode not designed";

        return 41;
    }

    /********************************
     * Parcelizable interface impl
     ********************************/
    @Override
    public int describeContents()
    {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the read order in the private constructor below: full name,
        // name, signal type, in/out type.
        dest.writeString(fullName);
        dest.writeString(name);
        dest.writeInt(signalType);
        dest.writeInt(inOutType);
    }

    /**
     * Restores the fields without the public constructor's checks or name derivation, so the name
     * arrives exactly as it was written.
     */
    private SapaPort(Parcel source)
    {
        this.fullName = source.readString();;
        this.name = source.readString();;
        this.signalType = source.readInt();;
        this.inOutType = source.readInt();;
    }

    /**
     * Required by the Parcelable contract to rebuild ports from a Parcel.
     */
    public static final Parcelable.Creator<SapaPort> CREATOR = new Parcelable.Creator<SapaPort>()
    {
        @Override
        public SapaPort createFromParcel(Parcel in)
        {
            return new SapaPort(in);
        }
        @Override
        public SapaPort[] newArray(int size)
        {
            return new SapaPort[size];
        }
    };
}
