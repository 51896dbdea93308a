package com.samsung.app.video.editor.external;

/**
 * Recording mode codes. The range has gaps (3, 4, 6, 10, 11, 14, 16 and 17 are unused), and
 * ordinal() never equals getValue(). Pass getValue() wherever a numeric mode is expected.
 */
public enum RecordingMode {

    /**
     * Recording mode is Unsupport type.
     */
    UNSUPPORT(-1),

    /**
     * Recording mode is Normal type.
     */
    NORMAL(0),

    /**
     * Recording mode is Slow motion type.
     */
    SLOW(1),

    /**
     * Recording mode is Fast motion type.
     */
    FAST(2),

    /**
     * Recording mode is Hyper lapse motion type.
     */
    HYPERLAPSE(5),

    /**
     * Recording mode is Super slow single chip motion (960) type.
     */
    SUPERSLOW_SINGLE_960(7),

    /**
     * Recording mode is Super slow multi chip motion type.
     */
    SUPERSLOW_MULTI(8),

    /**
     * Recording mode is Super slow single chip motion FRC deflicker type.
     */
    SUPERSLOW_SINGLE_FRC_DEFLICKER(9),

    /**
     * Recording mode is SLOW_MOTION_VIDEO_V2 motion type.
     */
    SLOW_V2(12),

    /**
     * Recording mode is SLOW_MOTION_VIDEO_V2 (120) motion type.
     */
    SLOW_V2_120(13),

    /**
     * Recording mode is SLOW_MOTION_VIDEO_V2 (120) non svc motion type.
     */
    SLOW_V2_120_NONE_SVC(15),

    /**
     * Recording mode is Superslow non svc motion type.
     */
    SUPERSLOW_NONE_SVC(18),

    /**
     * Recording mode is slow_motion_video_v2 (240) motion type.
     */
    SLOW_V2_240_NONE_SVC(19);

    private final int value;


    RecordingMode(int value) {
        this.value = value;
    }


    /**
     * Codes are unique across constants, so a reverse lookup from a code finds at most one mode.
     */
    public int getValue() {
        return value;
    }

}
