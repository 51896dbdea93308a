package com.samsung.app.video.editor.external;

/**
 * Export mode codes. The values are not in declaration order and never equal ordinal(). For
 * example, HDR10 is 11 while HDR10_PLUS is 10. Always pass getValue(), never ordinal().
 */
public enum ExportRecordingMode {

    /**
     * Export mode is unsupport type.
     */
    UNSUPPORT(-1),

    /**
     * Export mode is normal type.
     */
    NORMAL(0),

    /**
     * Export mode is HDR10 type.
     */
    HDR10(11),

    /**
     * Export mode is HDR10_PLUS type.
     */
    HDR10_PLUS(10),

    /**
     * Export mode is SLOW_NORMAL type.
     */
    SLOW_NORMAL(101),

    /**
     * Export mode is SUPERSLOW_NORMAL type.
     */
    SUPERSLOW_NORMAL(111),

    /**
     * Export mode is HYPERLAPSE_NORMAL type.
     */
    HYPERLAPSE_NORMAL(122),

    /**
     * Export mode is SUPERSLOW_MULTI_NORMAL type.
     */
    SUPERSLOW_MULTI_NORMAL(112),

    /**
     * Export mode is FAST_NORMAL type.
     */
    FAST_NORMAL(121);

    private final int value;


    ExportRecordingMode(int value) {
        this.value = value;
    }


    /**
     * Each constant has a distinct code, so a code maps back to at most one mode.
     */
    public int getValue() {
        return value;
    }
}
