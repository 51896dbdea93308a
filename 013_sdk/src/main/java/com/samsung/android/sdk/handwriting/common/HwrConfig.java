package com.samsung.android.sdk.handwriting.common;

/**
 * Settings shared by the recognizers.
 */
public class HwrConfig {
    /** Separator of asset paths, e.g. "hwrdb_document/model.bin". */
    public static final String FILE_SEPARATOR = "/";
}
