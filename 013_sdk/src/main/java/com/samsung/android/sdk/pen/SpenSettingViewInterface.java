/*
 * Implemented by a canvas: a panel reads or changes the action bound to each tool type, reads the
 * canvas size and can close an open control.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas that the setting panels configure: actions per tool type and its size.
 */
public interface SpenSettingViewInterface {
    void setToolTypeAction(int toolType, int action);

    int getToolTypeAction(int toolType);

    int getCanvasWidth();

    int getCanvasHeight();

    void closeControl();
}
