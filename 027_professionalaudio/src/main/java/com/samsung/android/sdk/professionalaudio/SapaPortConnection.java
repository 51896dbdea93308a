/*
 * Pairs a source port with a destination port and can be passed through a Parcel. Ports are either
 * built from full names or taken as given SapaPort objects, and the name getters return null when
 * a port is null. Equality compares only the two ports' full names.
 */
package com.samsung.android.sdk.professionalaudio;

import android.os.Parcel;
import android.os.Parcelable;

public final class SapaPortConnection implements Parcelable
{

    public final static int API_LEVEL = 2;
    private SapaPort sourcePort;
    private SapaPort destinationPort;

    public SapaPortConnection(String sp, String dp) {
        // Each name goes through SapaPort's checks, so a null name throws IllegalArgumentException
        // here.
        this.sourcePort = new SapaPort(sp, 2, 1);
        this.destinationPort = new SapaPort(dp, 1, 1);
    }

    /**
     * The ports are stored as given, and null is accepted; the name getters and equals handle a
     * null port.
     */
    public SapaPortConnection(SapaPort sp, SapaPort dp) {
        this.sourcePort = sp;
        this.destinationPort = dp;
    }
    /**
     * Gets source port full name.
     * @return source port full name
     */
    public String getSourcePortName()
    {
        if(this.sourcePort == null)
            return null;
        return this.sourcePort.getFullName();
    }
    /**
     * Gets source port
     * @return source port
     */
    public SapaPort getSourcePort()
    {
        return this.sourcePort;
    }

    /**
     * Gets destination port full name.
     * @return destination port name
     */
    public String getDestinationPortName()
    {
        if(this.destinationPort == null)
            return null;
        return this.destinationPort.getFullName();
    }
    /**
     * Gets destination port
     * @return destination port
     */
    public SapaPort getDestinationPort()
    {
        return this.destinationPort;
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

        if (!(obj instanceof SapaPortConnection))
        {
            return false;
        }

        final SapaPortConnection other = (SapaPortConnection) obj;

        // Signal and in/out types are ignored: connections "a:out" to "b:in" with different port
        // types are equal. A null port or full name on this side always gives false, even when the
        // other side has the same nulls.
        return (sourcePort != null && sourcePort.getFullName() != null && sourcePort.getFullName().equals(other.getSourcePortName()))&&
                (destinationPort != null && destinationPort.getFullName() != null && destinationPort.getFullName().equals(other.getDestinationPortName()));
    }

    @Override
    public int hashCode()
    {
        // Every connection hashes to the same constant, so equal connections always share a hash
        // code; with assertions enabled the call fails instead.
        assert false : "hashCode not designed";

        return 42;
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
        // Each port is written as a nested Parcelable, so the reader below must read them in the
        // same order, source first.
        dest.writeParcelable(sourcePort, 0);
        dest.writeParcelable(destinationPort, 0);
    }

    private SapaPortConnection(Parcel source)
    {
        // SapaPort's class loader is passed so the nested ports can be rebuilt; a null port
        // written above reads back as null.
        final ClassLoader classLoader = SapaPort.class.getClassLoader();
        this.sourcePort = source.readParcelable(classLoader);
        this.destinationPort = source.readParcelable(classLoader);
    }

    public static final Parcelable.Creator<SapaPortConnection> CREATOR =
        new Parcelable.Creator<SapaPortConnection>()
        {
            @Override
            public SapaPortConnection createFromParcel(Parcel in)
            {
                return new SapaPortConnection(in);
            }

            @Override
            public SapaPortConnection[] newArray(int size)
            {
                return new SapaPortConnection[size];
            }
        };
}
