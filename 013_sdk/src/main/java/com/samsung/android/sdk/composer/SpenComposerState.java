/*
 * Carries writing state (an integer list, a float list, a center index and two vertical ratios)
 * through a Parcel. writeToParcel writes each list as a size prefix plus the list, or only 0 when
 * it is null or empty. The Parcel constructor reads the fields back in the same order, leaving a
 * list null when its prefix is 0, and CREATOR hands that constructor to Android.
 */
package com.samsung.android.sdk.composer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable composer state.
 *
 */
public class SpenComposerState implements Parcelable {
    private static final String TAG = "SpenComposerState";

    public ArrayList<Integer> mWritingState = null;
    public ArrayList<Float> mWritingFloatState = null;
    public int mCenterIndex;
    public float mCenterVerticalRatio;
    public float mCenterVerticalUnderLineRatio;

    public SpenComposerState() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // An empty list is written the same way as null, so it comes back null rather than empty.
        if (mWritingState != null && !mWritingState.isEmpty()) {
            out.writeInt(mWritingState.size());
            out.writeList(mWritingState);
        } else {
            out.writeInt(0);
        }

        if (mWritingFloatState != null && !mWritingFloatState.isEmpty()) {
            out.writeInt(mWritingFloatState.size());
            out.writeList(mWritingFloatState);
        } else {
            out.writeInt(0);
        }

        // These three writes must stay in the same order as the reads in the Parcel constructor.
        out.writeInt(mCenterIndex);
        out.writeFloat(mCenterVerticalRatio);
        out.writeFloat(mCenterVerticalUnderLineRatio);
    }

    protected SpenComposerState(Parcel in) {
        int length = in.readInt();
        // The prefix only gates the read, because readArrayList gets the element count from the
        // list data itself.
        if (length != 0) {
            mWritingState = in.readArrayList(Integer.class.getClassLoader());
        }

        length = in.readInt();
        if (length != 0) {
            mWritingFloatState = in.readArrayList(Float.class.getClassLoader());
        }

        mCenterIndex = in.readInt();
        mCenterVerticalRatio = in.readFloat();
        mCenterVerticalUnderLineRatio = in.readFloat();
    }

    public static final Creator<SpenComposerState> CREATOR = new Creator<SpenComposerState>() {
        @Override
        public SpenComposerState createFromParcel(Parcel in) {
            return new SpenComposerState(in);
        }

        @Override
        public SpenComposerState[] newArray(int size) {
            return new SpenComposerState[size];
        }
    };
}
