/*
 * Finds emoji sequences in text and trims text at surrogate-pair and length boundaries. getPattern
 * turns every code from SpenInputEmojiList into a UTF-16 string with unicodeToUTF16 and compiles
 * them all into one regex alternation. The search methods cache that pattern in EMOJI_PATTERN on
 * first use, and return -1 or false when nothing matches or the matcher throws
 * IllegalStateException. The other helpers test code points against fixed Unicode ranges, strip
 * dangling surrogates and cut filter input to a length limit.
 */
package com.samsung.android.sdk.composer.input;

import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SpenInputEmojiUtil {

    /**
     * Built on the first search and reused afterwards; getPattern itself builds a new pattern on
     * every call.
     */
    private static Pattern EMOJI_PATTERN = null;

    /**
     * True when any emoji code occurs anywhere in chars.
     */
    public static boolean hasEmojiString(CharSequence chars) {
        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if (EMOJI_PATTERN == null) {
                return false;
            }

            Matcher match = EMOJI_PATTERN.matcher(chars);

            return match.find();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Returns the start of the first match at or after index start. start must lie in
     * 0..chars.length(), because find(int) throws IndexOutOfBoundsException otherwise and only
     * IllegalStateException is caught.
     */
    public static int startEmojiString(CharSequence chars, int start) {
        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if (EMOJI_PATTERN == null) {
                return -1;
            }
            Matcher match = EMOJI_PATTERN.matcher(chars);

            if (match.find(start)) {
                return match.start();
            }

            return -1;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * Searches from index end onward, as the two-argument startEmojiString does, but returns the
     * exclusive end of that first match.
     */
    public static int endEmojiString(CharSequence chars, int end) {
        try {

            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if (EMOJI_PATTERN == null) {
                return -1;
            }
            Matcher match = EMOJI_PATTERN.matcher(chars);

            if (match.find(end)) {
                return match.end();
            }

            return -1;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * Start of the first match in the whole sequence, or -1 when there is none.
     */
    public static int startEmojiString(CharSequence chars) {
        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if (EMOJI_PATTERN == null) {
                return -1;
            }
            Matcher match = EMOJI_PATTERN.matcher(chars);

            if (match.find()) {
                return match.start();
            }

            return -1;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    public static int endEmojiString(CharSequence chars) {
        try {

            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if (EMOJI_PATTERN == null) {
                return -1;
            }
            Matcher match = EMOJI_PATTERN.matcher(chars);

            if (match.find()) {
                return match.end();
            }

            return -1;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * Builds "(c1|c2|...)" from the list codes, each quoted so regex metacharacters match
     * literally. At any position the alternatives are tried in list order, so when one code is a
     * prefix of another, the earlier one in the list wins.
     */
    public static Pattern getPattern (){
        Pattern EMJPattern = null;
        final StringBuilder emojiPattern = new StringBuilder(SpenInputEmojiList.getEmoticonMap().length * 2);

        emojiPattern.append('(');

        SpenInputEmojiInfo[] list = SpenInputEmojiList.getEmoticonMap();
        for (int i = 0; i < list.length; i++) {
            String str = list[i].getEmoticonCode();
            emojiPattern.append(Pattern.quote(unicodeToUTF16(str)));
            emojiPattern.append('|');
        }

        // Replaces the trailing '|' with the closing parenthesis.
        emojiPattern.replace(emojiPattern.length() - 1, emojiPattern.length(), ")");

        EMJPattern = Pattern.compile(emojiPattern.toString());
        return EMJPattern;
    }


    /**
     * Turns a numeric code string, parsed by Integer.decode, into a single char or a surrogate
     * pair.
     */
    public static String unicodeToUTF16(String unicode){
        String convertedUTF16Str ="";
        int unicodeInteger = Integer.decode(unicode);


        // The length test assumes a two-character prefix such as "0x". More than four digits after
        // it takes the surrogate path, so "0x263A" becomes a single char.
        if(unicode.length()-2 > 4){

            int rear2byte = 0;

            // The plane bits minus one go into the upper bits of the high surrogate.
            int thirdByte= (unicodeInteger & 0x1F0000)>>16;

            int plane = thirdByte - 1;
            int rear2byteFixed = '\uDC00';
            rear2byte = unicodeInteger & 0x3FF;
            rear2byte = rear2byte | rear2byteFixed;
            String rear2byteString = "0x" + Integer.toHexString(rear2byte);

            int former2byte = 0;
            int former2byteFixed = '\uD800';
            former2byte = (unicodeInteger & 0xFC00)>>10;
            former2byte =  former2byte | former2byteFixed;
            former2byte = former2byte | (plane<<6);
            String former2byteString ="0x" + Integer.toHexString(former2byte);

            // Converting to a hex string and decoding it again gives back the same ints.
            int rear2byteInt = Integer.decode(rear2byteString);
            int former2byteInt = Integer.decode(former2byteString);
            convertedUTF16Str = "" + (char)former2byteInt + (char)rear2byteInt;

        }else {
            convertedUTF16Str = "" + (char)unicodeInteger;
        }

        return convertedUTF16Str;
    }

    /**
     * Removes an invalid emoji char in a string
     */
    public static String removeBrokenEmojiChar(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        int length = string.length();

        char ch = string.charAt(length - 1);
        if (Character.isHighSurrogate(ch)) {
            string = string.substring(0, length - 1);
        }

        // Removing the trailing char may leave nothing, so emptiness is checked again before
        // charAt(0).
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        ch = string.charAt(0);
        if (Character.isLowSurrogate(ch)) {
            string = string.substring(1);
        }

        return string;
    }

    /**
     * Inclusive code-point ranges used by the two range tests below.
     */
    private static final int alphanumSupStartCodePoint = 0x1f100; // [U+1F100]
    private static final int alphanumSupEndCodePoint = 0x1f2ff; // [U+1F2FF]
    private static final int emojiStartCodePoint = 0x1f300; // [U+1F300]
    private static final int emojiEndCodePoint = 0x1f6ff; // [U+1F6FF]
    public static boolean isEnclosedAlphanumSuppplement(int a) {
        if (alphanumSupStartCodePoint <= a && a <= alphanumSupEndCodePoint) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isEmoji(int a) {
        if (emojiStartCodePoint <= a && a <= emojiEndCodePoint) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Takes the same arguments as InputFilter.filter plus a max length. It returns null when the
     * input fits and should be kept as is; otherwise it returns a trimmed slice of source or "".
     */
    public static CharSequence checkEmoji(int max, CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        // keep is the room left once the replaced span is removed. Example: max 10, dest length 8
        // and two chars replaced give 10 - 6 = 4, so a five-char source is cut to its first four.
        int keep = max - (dest.length() - (dend - dstart));
        if (keep < (end - start)) {
            try {
                int endPosition = (start + keep);
                // If the last kept char is the high half of a surrogate pair, the cut steps
                // back one so the pair is not split.
                if (Character.isHighSurrogate(source.toString().charAt(endPosition - 1))) {
                    endPosition = endPosition - 1;
                }
                // The scan covers all of source, not only start..end, and reads a code point at
                // every index. Any char in the enclosed alphanumeric supplement range rejects the
                // whole input.
                for (int i = 0; i < source.length(); i++) {
                    if (isEnclosedAlphanumSuppplement(source.toString().codePointAt(i))) {
                        return "";
                    }
                }
                return source.subSequence(start, endPosition);
            } catch (IndexOutOfBoundsException e) {
                // Reached when keep is zero or negative and the cut falls before start or before
                // index 0; the result is empty, the same as when subSequence gets an empty range.
                return "";
            }
        } else {
            return null;
        }
    }

}
