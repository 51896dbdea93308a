/*
 * Two separate callbacks, one for each place a long press lands.
 */
package com.samsung.android.sdk.composer;

/**
 * Told of long presses on an empty text area and on a selection.
 */
public interface SpenItemLongPressListener {
    void onEmptyTextAreaLongPressed();

    void onSelectionAreaLongPressed();
}
