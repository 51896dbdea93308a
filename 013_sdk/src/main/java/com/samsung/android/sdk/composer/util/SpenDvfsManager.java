/*
 * Wraps SemDvfsManager so drawing code can request and drop a processor frequency boost by mode.
 * Where isSemDevice is false, no manager is created and every method except close returns without
 * doing anything. The constructor creates the manager and presets the writing frequency. acquire
 * records the mode and ignores repeat requests for the mode already held, and release acts only
 * while a mode other than DVFS_NONE is recorded.
 */
package com.samsung.android.sdk.composer.util;

import android.content.Context;
import android.util.Log;

import com.samsung.android.os.SemDvfsManager;

public class SpenDvfsManager {
    private static final String TAG = "SpenDvfsManager";

    public static final int DVFS_NONE = 0;

    public static final int DVFS_WRITING = 1;
    public static final int DVFS_FLING = 2;

    private static final int DVFS_WRITING_FREQ = 1500000;
    private static final int DVFS_FLING_FREQ = 1170000;

    private SemDvfsManager mDvfsManager = null;
    private boolean mIsSemDevice = false;
    /**
     * Holds the last acquired mode; DVFS_NONE means no boost is held, which makes release return
     * early.
     */
    private int mMode = DVFS_NONE;

    public SpenDvfsManager(Context context) {
        mIsSemDevice = ComposerUtil.isSemDevice();
        if (mIsSemDevice) {
            mDvfsManager = SemDvfsManager.createInstance(context, 12);
            setDvfsValue(DVFS_WRITING);
        }
    }

    public void acquire(int mode) {
        if (!mIsSemDevice) {
            return;
        }
        if (mMode == mode) {
            return;
        }
        mMode = mode;
        Log.d(TAG, "SpenDvfsManager acquire " + Integer.toString(mMode));
        mDvfsManager.acquire();
    }

    public void release() {
        if (!mIsSemDevice) {
            return;
        }
        if (mMode == DVFS_NONE) {
            return;
        }
        Log.d(TAG, "SpenDvfsManager release");
        mMode = DVFS_NONE;
        mDvfsManager.release();
    }

    public void setDvfsValue(int mode) {
        if (!mIsSemDevice) {
            return;
        }
        if (mode == DVFS_WRITING) {
            // The manager receives whatever getApproximateFrequency returns for the target, not
            // the target itself; modes other than writing and fling leave the value unchanged.
            mDvfsManager.setDvfsValue(mDvfsManager.getApproximateFrequency(DVFS_WRITING_FREQ));
        } else if (mode == DVFS_FLING) {
            mDvfsManager.setDvfsValue(mDvfsManager.getApproximateFrequency(DVFS_FLING_FREQ));
        }
    }

    /**
     * Same early exits as acquire(int), but the request is made through the manager's timed
     * acquire.
     */
    public void acquire(int mode, int timeout) {
        if (!mIsSemDevice) {
            return;
        }
        if (mMode == mode) {
            return;
        }
        mMode = DVFS_NONE;
        Log.d(TAG, "SpenDvfsManager acquire " + Integer.toString(mMode));
        mDvfsManager.acquire(timeout);
    }

    public void close() {
        mDvfsManager = null;
    }
}
