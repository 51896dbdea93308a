/*
 * Lets a panel read and replace the remover info a canvas applies.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas that takes remover settings.
 */
public interface SpenSettingViewRemoverInterface {
    void setRemoverSettingInfo(SpenSettingRemoverInfo info);

    SpenSettingRemoverInfo getRemoverSettingInfo();
}
