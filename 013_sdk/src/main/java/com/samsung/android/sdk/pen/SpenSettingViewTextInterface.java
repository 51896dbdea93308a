/*
 * Paired accessors through which a panel reads and sets a canvas's text settings.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas that takes text settings.
 */
public interface SpenSettingViewTextInterface {
    void setTextSettingInfo(SpenSettingTextInfo info);

    SpenSettingTextInfo getTextSettingInfo();
}
