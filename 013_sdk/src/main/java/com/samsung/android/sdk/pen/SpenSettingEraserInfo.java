/*
 * A mutable holder whose public fields start at 0 until a panel or canvas sets them.
 */
package com.samsung.android.sdk.pen;

/**
 * Settings of the eraser.
 */
public class SpenSettingEraserInfo {
    public float size;
    public int type;
}
