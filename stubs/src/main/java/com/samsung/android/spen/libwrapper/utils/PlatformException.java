package com.samsung.android.spen.libwrapper.utils;

/**
 * Stand-in for the device platform wrapper library's exception: a platform call that this
 * device cannot serve.
 */
public class PlatformException extends Exception {
    public PlatformException(String message) {
        super(message);
    }
}
