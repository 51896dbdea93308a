/*
 * Holds the hit-test option values. NONE is zero, and EVENT, SELECT and FORCE are each read once
 * from native code when the class is first initialized, so the native library has to be loaded
 * before the first use.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

public final class RMHitTestFlags
{
    public static int NONE;
    public static int EVENT;
    public static int SELECT;
    public static int FORCE;

    static
    {
        NONE = 0;
        EVENT = initializeEvent();
        SELECT = initializeSelect();
        FORCE = initializeForce();
    }

    protected static final int initializeEvent()
    {
        return initializeEventNative();
    }

    protected static final int initializeSelect()
    {
        return initializeSelectNative();
    }

    protected static final int initializeForce()
    {
        return initializeForceNative();
    }

    private native static int initializeEventNative();
    private native static int initializeSelectNative();
    private native static int initializeForceNative();
}
