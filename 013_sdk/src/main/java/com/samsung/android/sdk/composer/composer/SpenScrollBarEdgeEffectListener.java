package com.samsung.android.sdk.composer.composer;

/**
 * Told when the scroll bar starts its bottom edge effect.
 */
public interface SpenScrollBarEdgeEffectListener {
    void onBottomEdgeEffectStarted();
}
