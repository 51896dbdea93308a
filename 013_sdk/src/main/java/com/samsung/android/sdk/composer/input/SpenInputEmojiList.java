/*
 * Builds the emoji table lazily on the first request and then returns the same shared array.
 */
package com.samsung.android.sdk.composer.input;

import java.util.ArrayList;

/**
 * The emoji that the input code recognizes: the pictographs, emoticons, transport and map
 * symbols (U+1F300 to U+1F6FF) and the supplemental symbols and pictographs (U+1F900 to U+1F9FF).
 */
class SpenInputEmojiList {
    /**
     * Both bounds are inclusive: 0x1F300..0x1F6FF gives 1024 codes and 0x1F900..0x1F9FF gives 256,
     * 1280 entries in all.
     */
    private static final int[][] RANGES = {{0x1F300, 0x1F6FF}, {0x1F900, 0x1F9FF}};
    private static SpenInputEmojiInfo[] sEmoticonMap = null;

    /**
     * Synchronized so two first callers cannot build the table twice; every caller gets the cached
     * array itself, so a write to it is seen by all.
     */
    static synchronized SpenInputEmojiInfo[] getEmoticonMap() {
        if (sEmoticonMap == null) {
            ArrayList<SpenInputEmojiInfo> list = new ArrayList<>();
            for (int[] range : RANGES) {
                for (int code = range[0]; code <= range[1]; code++) {
                    // Upper-case hex with a 0x prefix, so 0x1f300 becomes "0x1F300".
                    list.add(new SpenInputEmojiInfo("0x" + Integer.toHexString(code).toUpperCase()));
                }
            }
            sEmoticonMap = list.toArray(new SpenInputEmojiInfo[0]);
        }
        return sEmoticonMap;
    }
}
