/*
 * Holds shared timeout values, an unset marker and four string constants. A static block fills the
 * string constants by passing literals through decode, which XORs each character with a key that
 * repeats every five positions.
 */
package net.jalvovia;

final class HttpConstants {
    protected final static String firstValue;

    static {
        // The static block runs once at class load, before any of these fields can be read, so
        // each final field is assigned exactly once here.
        firstValue = decode("");
        secondValue = decode("");
        defaultValue = decode("");
        thirdValue = decode("");
    }

    private HttpConstants() {
    }

    protected static final int unset = -1;
    protected static final String defaultValue;
    protected static final String secondValue;
    protected static final String thirdValue;
    /**
     * Both timeouts are 60000 ms, which is one minute each.
     */
    protected static final int readTimeoutMs = 60000;
    protected static final int connectTimeoutMs = 60000;

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by i % 5, so index 7 uses the case 2 key and the key sequence
            // repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
