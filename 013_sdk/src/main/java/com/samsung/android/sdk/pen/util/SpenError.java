/*
 * Maps native error codes to names and Java exceptions. A native failure leaves a code that
 * getError reads. A caller that chooses to fail hard passes that code to ThrowUncheckedException.
 * That method always throws, picking the exception type by code and labelling it with the name
 * from getName.
 */
package com.samsung.android.sdk.pen.util;

/**
 * Error codes of the native side. A native call that fails returns false (or null, or -1) and
 * leaves its code here; getError reads the code of the last failure on this thread.
 */
public class SpenError {
    public static final int E_NONE = 0;
    public static final int E_OUT_OF_MEMORY = 2;
    public static final int E_INVALID_VALUE = 4;
    public static final int E_ALREADY = 5;
    public static final int E_OUT_OF_RANGE = 6;
    public static final int E_INVALID_ARG = 7;
    public static final int E_INVALID_STATE = 8;
    public static final int E_FAILED_TO_CREATE = 9;
    public static final int E_IO = 11;
    public static final int E_UNSUPPORTED_VERSION = 12;
    public static final int E_UNSUPPORTED_TYPE = 13;
    public static final int E_ALREADY_CLOSED = 19;

    private SpenError() {
    }

    /**
     * Calling this before the native library is loaded throws UnsatisfiedLinkError.
     */
    public static native int getError();

    public static void ThrowUncheckedException(int errno) {
        ThrowUncheckedException(errno, "");
    }

    /**
     * Never returns normally. Only the out-of-memory, invalid-argument and unsupported-type codes
     * get their own exception type. Every other code, E_NONE and unknown ones included, becomes
     * IllegalStateException. A null message counts as empty, and a given message follows the name
     * directly with no separator.
     */
    public static void ThrowUncheckedException(int errno, String message) {
        String text = getName(errno) + (message == null ? "" : message);
        switch (errno) {
            case E_OUT_OF_MEMORY:
                throw new OutOfMemoryError(text);
            case E_INVALID_ARG:
                throw new IllegalArgumentException(text);
            case E_UNSUPPORTED_TYPE:
                throw new UnsupportedOperationException(text);
            default:
                throw new IllegalStateException(text);
        }
    }

    /**
     * Unknown codes keep their number, so 3 gives E_ERROR(3). E_NONE has no case of its own, so 0
     * also gives E_ERROR(0).
     */
    private static String getName(int errno) {
        switch (errno) {
            case E_OUT_OF_MEMORY: return "E_OUT_OF_MEMORY";
            case E_INVALID_VALUE: return "E_INVALID_VALUE";
            case E_ALREADY: return "E_ALREADY";
            case E_OUT_OF_RANGE: return "E_OUT_OF_RANGE";
            case E_INVALID_ARG: return "E_INVALID_ARG";
            case E_INVALID_STATE: return "E_INVALID_STATE";
            case E_FAILED_TO_CREATE: return "E_FAILED_TO_CREATE";
            case E_IO: return "E_IO";
            case E_UNSUPPORTED_VERSION: return "E_UNSUPPORTED_VERSION";
            case E_UNSUPPORTED_TYPE: return "E_UNSUPPORTED_TYPE";
            case E_ALREADY_CLOSED: return "E_ALREADY_CLOSED";
            default: return "E_ERROR(" + errno + ")";
        }
    }
}
