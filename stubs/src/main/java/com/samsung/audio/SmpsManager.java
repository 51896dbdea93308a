package com.samsung.audio;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the device's pen sound library (SmpsManager on pen devices). It has one voice per
 * pen type (1 pencil, 2 marker, 3 brush, 4 eraser) and keeps the active voice and thickness that
 * the pen sound code sets; each generated sound is counted instead of played. The getters are
 * read by the tests.
 */
public class SmpsManager {
    public static boolean isSupport = true;

    private int mActivePen = -1;
    private float mThickness = 0f;
    private int mSoundCount = 0;
    private boolean mDestroyed = false;

    public SmpsManager(Context context) {
    }

    /**
     * Voice index of a pen type; -1 for a type without a voice.
     */
    public int getPenIndex(int penType) {
        return (penType >= 1 && penType <= 4) ? penType - 1 : -1;
    }

    public void setActivePen(int index) {
        mActivePen = index;
    }

    public void setThickness(float thickness) {
        mThickness = thickness;
    }

    public void generateSound(MotionEvent event) {
        if (!mDestroyed && mActivePen != -1) {
            mSoundCount++;
        }
    }

    public void onDestroy() {
        mDestroyed = true;
    }

    public int getActivePen() {
        return mActivePen;
    }

    public float getThickness() {
        return mThickness;
    }

    public int getSoundCount() {
        return mSoundCount;
    }
}
