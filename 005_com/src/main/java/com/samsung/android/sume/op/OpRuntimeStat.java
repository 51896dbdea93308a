/*
 * Counts how many runtimes of each OpRuntime kind are in use, in an int array indexed by ordinal.
 * The array crosses a Parcel as a single int array and is printed as a labelled list of name and
 * count pairs.
 */
package com.samsung.android.sume.op;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sume.Utils;

/**
 * The NN service's runtime pool: how many runtimes of each kind are in use.
 */
public final class OpRuntimeStat implements Parcelable {
    /**
     * One slot per OpRuntime constant, all zero at first. Adding a constant changes the length, so
     * both ends of a parcel must use the same enum.
     */
    private final int[] inUse = new int[OpRuntime.values().length];

    public static final Parcelable.Creator<OpRuntimeStat> CREATOR = new Parcelable.Creator<>() {
        @Override
        public OpRuntimeStat createFromParcel(Parcel in) {
            OpRuntimeStat stat = new OpRuntimeStat();
            // readIntArray fills the existing array and needs the parcelled length to match it
            // exactly, so a sender with a different number of constants fails here.
            in.readIntArray(stat.inUse);
            return stat;
        }

        @Override
        public OpRuntimeStat[] newArray(int size) {
            return new OpRuntimeStat[size];
        }
    };

    public void setInUse(OpRuntime runtime, int count) {
        // The count is not range-checked. A later call for the same runtime overwrites the earlier
        // count.
        inUse[runtime.ordinal()] = count;
    }

    public String toString(String label) {
        StringBuilder builder = new StringBuilder(Utils.fmtStr("[%s]", label));
        for (OpRuntime runtime : OpRuntime.values()) {
            // Prints one entry per constant in declaration order, so the output always lists every
            // runtime, including the zero ones.
            builder.append(Utils.fmtStr(" %s=%d", runtime.name(), inUse[runtime.ordinal()]));
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(inUse);
    }
}
