/*
 * Stand-in for the device platform's com.samsung.android.graphics.SemMathUtils (framework.jar),
 * which this machine lacks; only the members the 002 filters call.
 */
package com.samsung.android.graphics;

public final class SemMathUtils {
    private static final float EPSILON = 1e-5f;

    private SemMathUtils() {
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Whether two floats are equal within a small tolerance. */
    public static boolean compare(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
