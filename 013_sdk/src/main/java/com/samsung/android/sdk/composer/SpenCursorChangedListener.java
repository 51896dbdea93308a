/*
 * Carries no position, only the fact that the cursor moved.
 */
package com.samsung.android.sdk.composer;

/**
 * Told when the cursor of the composer view moves.
 */
public interface SpenCursorChangedListener {
    void onChanged();
}
