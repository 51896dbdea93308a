/*
 * Paired accessors for a canvas's shape outline and fill settings.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas that takes shape settings.
 */
public interface SpenSettingViewShapeInterface {
    void setShapeSettingInfo(SpenSettingShapeInfo info);

    SpenSettingShapeInfo getShapeSettingInfo();
}
