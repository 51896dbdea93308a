/*
 * One callback for both cases: show is true when shown and false when hidden.
 */
package com.samsung.android.sdk.composer;

/**
 * Told when the composer view shows or hides the soft input.
 */
public interface SpenSoftInputListener {
    void onShowInput(boolean show);
}
