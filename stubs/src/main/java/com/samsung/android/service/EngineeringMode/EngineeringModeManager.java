/*
 * Stand-in for the device platform's EngineeringModeManager (the client of the engineering-mode
 * token service), which this machine lacks; only the members 005 calls. This machine has no
 * engineering-mode service, so it never connects and permits no mode.
 */
package com.samsung.android.service.EngineeringMode;

import android.content.Context;

public class EngineeringModeManager {
    public EngineeringModeManager(Context context) {
    }

    public boolean isConnected() {
        return false;
    }

    public int getStatus(int mode) {
        return 0;
    }
}
