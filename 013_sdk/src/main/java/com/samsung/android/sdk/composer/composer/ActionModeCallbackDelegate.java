/*
 * Wraps a SpenContextMenuInterface in an ActionMode.Callback2, built once in the constructor, so
 * the framework's floating action mode can drive the composer's menu. Each callback is handed on
 * unchanged, with the ActionMode passed where the interface takes an Object.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Hands the callbacks of a floating ActionMode (API 23+) to a context menu.
 */
class ActionModeCallbackDelegate {
    final ActionMode.Callback2 mCallbackV23;

    ActionModeCallbackDelegate(final SpenContextMenuInterface menu) {
        mCallbackV23 = new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu m) {
                // Return values come back from the menu as they are, so the menu decides whether
                // the mode is created.
                return menu.onCreateActionMode(mode, m);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu m) {
                return menu.onPrepareActionMode(mode, m);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return menu.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                menu.onDestroyActionMode(mode);
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                // The menu fills outRect, and the framework places the floating toolbar from that
                // rectangle.
                menu.onGetContentRect(mode, view, outRect);
            }
        };
    }
}
