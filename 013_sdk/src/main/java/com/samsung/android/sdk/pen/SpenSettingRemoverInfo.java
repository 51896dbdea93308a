/*
 * A mutable holder; type and size start at 0 until the remover is configured.
 */
package com.samsung.android.sdk.pen;

/**
 * Settings of the stroke remover.
 */
public class SpenSettingRemoverInfo {
    public int type;
    public float size;
}
