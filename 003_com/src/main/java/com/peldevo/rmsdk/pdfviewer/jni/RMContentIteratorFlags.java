/*
 * Holds the option values passed to content-iterator calls. NONE is fixed at zero, and each other
 * value is read once from native code in the static initializer on the class's first use. The
 * native library must therefore already be loaded by then, or the native lookups fail.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

public final class RMContentIteratorFlags
{
    public static int NONE;
    public static int JOIN_ALPHA;
    public static int JOIN_NUMERIC;
    public static int IGNORE_TRAILING_SPACE;
    public static int IGNORE_TRAILING_PUNCTUATION;
    public static int IGNORE_SOFT_HYPHEN;

    /**
     * If any native lookup throws here, class initialization fails and the class cannot be used
     * afterwards in this process.
     */
    static
    {
        // NONE is set in Java rather than fetched, and it is the value the content iterator's
        // NChars helpers pass to next and previous.
        NONE = 0;
        JOIN_ALPHA = initializeJoinAlpha();
        JOIN_NUMERIC = initializeJoinNumeric();
        IGNORE_TRAILING_SPACE = initializeIgnoreTrailingSpace();
        IGNORE_TRAILING_PUNCTUATION = initializeIgnoreTrailingPunctuation();
        IGNORE_SOFT_HYPHEN =initializeIgnoreSoftHyphen();
    }

    /**
     * Each protected helper just returns its native value and is called only from the static block
     * above.
     */
    protected static final int initializeJoinAlpha()
    {
        return initializeJoinAlphaNative();
    }

    protected static final int initializeJoinNumeric()
    {
        return initializeJoinNumericNative();
    }

    protected static final int initializeIgnoreTrailingSpace()
    {
        return initializeIgnoreTrailingSpaceNative();
    }

    protected static final int initializeIgnoreTrailingPunctuation()
    {
        return initializeIgnoreTrailingPunctuationNative();
    }

    protected static final int initializeIgnoreSoftHyphen()
    {
        return initializeIgnoreSoftHyphenNative();
    }

    // native code stuff
    private native static int initializeJoinAlphaNative();
    private native static int initializeJoinNumericNative();
    private native static int initializeIgnoreTrailingSpaceNative();
    private native static int initializeIgnoreTrailingPunctuationNative();
    private native static int initializeIgnoreSoftHyphenNative();

}
