/*
 * Stand-in for the device platform's com.android.internal.app.AppLockPolicy (framework.jar),
 * which this machine lacks; only the member the parts call. This machine has no app lock.
 */
package com.android.internal.app;

public class AppLockPolicy {
    public static boolean isSupportAppLock() {
        return false;
    }
}
