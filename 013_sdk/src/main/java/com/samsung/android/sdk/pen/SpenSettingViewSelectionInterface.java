/*
 * Lets a panel read and replace the selection info a canvas uses.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas that takes selection settings.
 */
public interface SpenSettingViewSelectionInterface {
    void setSelectionSettingInfo(SpenSettingSelectionInfo info);

    SpenSettingSelectionInfo getSelectionSettingInfo();
}
