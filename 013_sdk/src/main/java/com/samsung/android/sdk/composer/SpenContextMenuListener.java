/*
 * Lets the host add items to the context menu and the floating action mode, which arrives typed as
 * Object, and react to item clicks.
 */
package com.samsung.android.sdk.composer;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Host callbacks for the composer view's context menu and its floating action mode.
 */
public interface SpenContextMenuListener {
    void onCreateContextMenu(ContextMenu menu);

    boolean onCreateActionMode(Object mode, Menu menu);

    boolean onActionItemClicked(Object mode, MenuItem item);
}
