/*
 * One callback, given the new eraser settings whenever a canvas changes them.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;

/**
 * Hears the eraser settings of a canvas after they change.
 */
public interface SpenEraserChangeListener {
    void onChanged(SpenSettingEraserInfo info);
}
