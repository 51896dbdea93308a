/*
 * Carries one process's memory and CPU figures across a Parcel, plus an optional block of six
 * process and slot counters. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order. The int flag written first tells the reader whether the extra block
 * follows, and CREATOR rebuilds instances through that constructor.
 */
package com.android.internal.app;

import android.os.Parcel;
import android.os.Parcelable;

public class MemDumpInfo implements Parcelable {
    /**
     * When false, the six fields from hasDexRunning through emptySlotCount are neither written nor
     * read, so on the receiving side they keep their Java default of 0.
     */
    public boolean hasExtra = false;
    public String label = "";
    public String procName = "";
    public int uid = 0;
    public long pss = 0;
    public long swap_out = 0;
    public long memtrack = 0;
    public long cpuTime = 0;
    public int hasDexRunning;
    public int procNum;
    public long cachedProcessCount;
    public long emptyProcessCount;
    public long cachedSlotCount;
    public long emptySlotCount;

    public int describeContents() {
        return 0;
    }

    public MemDumpInfo() {
    }

    public MemDumpInfo(Parcel in) {
        // Any nonzero leading int counts as true, so a writer that sent 2 would still be read as
        // having the extra block.
        boolean extra = true;
        if (in.readInt() == 0) {
            extra = false;
        }
        this.hasExtra = extra;
        this.label = in.readString();
        this.procName = in.readString();
        this.uid = in.readInt();
        this.pss = in.readLong();
        this.swap_out = in.readLong();
        this.memtrack = in.readLong();
        this.cpuTime = in.readLong();
        // The extra block is read only when its flag was set, mirroring the writer; reading it
        // unconditionally would run past the data or consume bytes that belong to whatever follows
        // in the parcel.
        if (this.hasExtra) {
            this.hasDexRunning = in.readInt();
            this.procNum = in.readInt();
            this.cachedProcessCount = in.readLong();
            this.emptyProcessCount = in.readLong();
            this.cachedSlotCount = in.readLong();
            this.emptySlotCount = in.readLong();
        }
    }

    /**
     * The flags argument is ignored; the layout is always flag, label, procName, uid, four longs,
     * then the optional block.
     */
    public void writeToParcel(Parcel dest, int flags) {
        int extraFlag;
        if (this.hasExtra) {
            extraFlag = 1;
        } else {
            extraFlag = 0;
        }
        dest.writeInt(extraFlag);
        dest.writeString(this.label);
        dest.writeString(this.procName);
        dest.writeInt(this.uid);
        dest.writeLong(this.pss);
        dest.writeLong(this.swap_out);
        dest.writeLong(this.memtrack);
        dest.writeLong(this.cpuTime);
        if (this.hasExtra) {
            dest.writeInt(this.hasDexRunning);
            dest.writeInt(this.procNum);
            dest.writeLong(this.cachedProcessCount);
            dest.writeLong(this.emptyProcessCount);
            dest.writeLong(this.cachedSlotCount);
            dest.writeLong(this.emptySlotCount);
        }
    }

    public static final Creator<MemDumpInfo> CREATOR = new Creator<MemDumpInfo>() {
        public MemDumpInfo createFromParcel(Parcel source) {
            return new MemDumpInfo(source);
        }

        public MemDumpInfo[] newArray(int size) {
            return new MemDumpInfo[size];
        }
    };
}
