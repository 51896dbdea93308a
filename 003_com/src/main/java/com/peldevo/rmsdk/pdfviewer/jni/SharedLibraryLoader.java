/*
 * Forwards the name to System.loadLibrary, which throws UnsatisfiedLinkError when no such library
 * can be loaded; the context goes unused.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

import android.content.Context;

/**
 * Loads a native library of the app. The context is not needed by System.loadLibrary; it may be
 * null, as on RMSDK_JNI's first, static load.
 */
public final class SharedLibraryLoader
{
    private SharedLibraryLoader() {}

    public static void loadLibrary(String name, Context context)
    {
        System.loadLibrary(name);
    }
}
