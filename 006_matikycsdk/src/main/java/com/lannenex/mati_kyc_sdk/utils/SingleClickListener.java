/*
 * Debounces clicks per listener instance, then hands the accepted ones to onSingleClick.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a repeated click on the same listener within MIN_CLICK_INTERVAL
 * milliseconds, so a double tap does not start an action twice.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    /**
     * -1 means no click yet, so the first always passes. The window counts from the last accepted
     * click: clicks at 1000, 1400 and 1700 ms run the first and the third.
     */
    private long mLastClickTime = -1;

    @Override
    public final void onClick(View pView) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime >= 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(pView);
    }

    public abstract void onSingleClick(View pView);
}
