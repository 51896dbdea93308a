/*
 * Holds Android API level numbers as int constants, for comparing against a device's API level.
 * The private constructor blocks instantiation and outside subclassing.
 */
package com.samsung.android.ppksig.internal.util;

/**
 * Android SDK version constants.
 *
 * <strong>Internal use only.</strong>
 */
public abstract class AndroidSdkVersion {

    private AndroidSdkVersion() {}

    /** Android 2.3. */
    public static final int GINGERBREAD = 9;
    /** Android 4.3. */
    public static final int JELLY_BEAN_MR2 = 18;
    /** Android 5.0. */
    public static final int LOLLIPOP = 21;
    /** Android 7.0. */
    public static final int N = 24;
    /** Android 8.0. */
    public static final int O = 26;
}
