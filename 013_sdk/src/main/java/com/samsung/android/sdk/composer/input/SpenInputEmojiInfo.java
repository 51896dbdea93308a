/*
 * Immutable holder of one code string such as "0x1F300", created by SpenInputEmojiList.
 */
package com.samsung.android.sdk.composer.input;

/**
 * One emoji of SpenInputEmojiList, by its code written as "0x" and hex digits.
 */
class SpenInputEmojiInfo {
    private final String mEmoticonCode;

    SpenInputEmojiInfo(String emoticonCode) {
        mEmoticonCode = emoticonCode;
    }

    String getEmoticonCode() {
        return mEmoticonCode;
    }
}
