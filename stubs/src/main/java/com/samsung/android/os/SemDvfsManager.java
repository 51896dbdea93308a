package com.samsung.android.os;

import android.content.Context;

/**
 * Stand-in for the device platform's CPU frequency floor (DVFS) manager. This machine has no
 * frequency control: the manager keeps the floor it is given and whether it is held, and the
 * frequencies it offers are the ones asked for.
 */
public class SemDvfsManager {
    private final int mType;
    private int mValue;
    private boolean mHeld;

    private SemDvfsManager(int type) {
        mType = type;
    }

    public static SemDvfsManager createInstance(Context context, int type) {
        return new SemDvfsManager(type);
    }

    public int getApproximateFrequency(int frequency) {
        return frequency;
    }

    public void setDvfsValue(int value) {
        mValue = value;
    }

    public void acquire() {
        mHeld = true;
    }

    public void acquire(int timeout) {
        mHeld = true;
    }

    public void release() {
        mHeld = false;
    }
}
