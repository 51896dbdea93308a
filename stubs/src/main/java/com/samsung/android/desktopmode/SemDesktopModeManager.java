package com.samsung.android.desktopmode;

/**
 * Stand-in for the device platform's desktop mode manager: this device has no desktop mode.
 */
public class SemDesktopModeManager {
    private SemDesktopModeManager() {
    }

    public static boolean isDesktopMode() {
        return false;
    }
}
