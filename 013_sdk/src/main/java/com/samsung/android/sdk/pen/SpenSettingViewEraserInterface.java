/*
 * A paired setter and getter through which a panel reads the canvas's eraser info and writes it
 * back.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas that takes eraser settings.
 */
public interface SpenSettingViewEraserInterface {
    void setEraserSettingInfo(SpenSettingEraserInfo info);

    SpenSettingEraserInfo getEraserSettingInfo();
}
