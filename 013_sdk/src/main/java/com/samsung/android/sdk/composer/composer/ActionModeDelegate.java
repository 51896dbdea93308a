/*
 * Wraps an ActionMode that may be null, so callers can finish, invalidate, reposition or hide it
 * without their own checks. Each call does nothing when no mode is set or the device runs below
 * API level 23.
 */
package com.samsung.android.sdk.composer.composer;

import android.os.Build;
import android.view.ActionMode;

class ActionModeDelegate {

    ActionMode mActionMode;

    void finish() {
        if (mActionMode == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            mActionMode.finish();
        }
    }

    void invalidate() {
        if (mActionMode == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            mActionMode.invalidate();
        }
    }

    void invalidateContentRect() {
        if (mActionMode == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            mActionMode.invalidateContentRect();
        }
    }

    /**
     * duration is passed straight to ActionMode.hide.
     */
    void hide(int duration) {
        if (mActionMode == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            mActionMode.hide(duration);
        }
    }
}
