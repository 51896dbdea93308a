/*
 * Holds the search option values. NONE is zero, and MATCH_CASE, BACK, WHOLE_WORD, WRAP and
 * IGNORE_ACCENTS are each read once from native code in the static initializer. The native library
 * must be loaded before the first use, and the fields are public and non-final, so outside code
 * can overwrite them.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

public final class RMSearchFlags
{
    public static int NONE;
    public static int MATCH_CASE;
    public static int BACK;
    public static int WHOLE_WORD;
    public static int WRAP;
    public static int IGNORE_ACCENTS;

    /**
     * Runs once, on the first use of the class. If one native lookup fails, the whole class
     * becomes unusable for this process.
     */
    static
    {
        // Only NONE is set in Java; the rest depend on native code.
        NONE = 0;
        MATCH_CASE = initializeMatchCase();
        BACK = initializeBack();
        WHOLE_WORD = initializeWholeWord();
        WRAP =  initializeWrap();
        IGNORE_ACCENTS =  initializeIgnoreAccents();
    }

    protected static final int initializeMatchCase()
    {
        return initializeMatchCaseNative();
    }

    protected static final int initializeBack()
    {
        return initializeBackNative();
    }

    protected static final int initializeWholeWord()
    {
        return initializeWholeWordNative();
    }

    protected static final int initializeWrap()
    {
        return initializeWrapNative();
    }

    protected static final int initializeIgnoreAccents()
    {
        return initializeIgnoreAccentsNative();
    }

    // native code stuff
    private native static int initializeMatchCaseNative();
    private native static int initializeBackNative();
    private native static int initializeWholeWordNative();
    private native static int initializeWrapNative();
    private native static int initializeIgnoreAccentsNative();
}
