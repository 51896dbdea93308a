/*
 * Gets scrollY alone; horizontal scrolling is not reported here.
 */
package com.samsung.android.sdk.composer;

/**
 * Told the new vertical scroll position of the composer view.
 */
public interface SpenScrollListener {
    void onScrollChanged(int scrollY);
}
