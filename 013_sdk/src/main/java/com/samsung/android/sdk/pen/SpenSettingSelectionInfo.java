/*
 * One public field, 0 until set, exchanged through SpenSettingViewSelectionInterface.
 */
package com.samsung.android.sdk.pen;

/**
 * Settings of object selection.
 */
public class SpenSettingSelectionInfo {
    public int type;
}
