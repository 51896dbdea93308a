/*
 * Contract for a composer context menu: show, hide and reposition it by content rectangle. It also
 * takes the action mode callbacks that ActionModeCallbackDelegate forwards, with the ActionMode
 * typed as Object.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A context menu of the composer: shown at a content rectangle, and the callbacks of the action
 * mode that shows it.
 */
public interface SpenContextMenuInterface {
    void showContextMenu(RectF contentRect);

    void hideContextMenu();

    void hideContextMenu(boolean withNative);

    boolean isShowing();

    void setContentRect(RectF contentRect);

    boolean onCreateActionMode(Object mode, Menu menu);

    boolean onPrepareActionMode(Object mode, Menu menu);

    boolean onActionItemClicked(Object mode, MenuItem item);

    void onDestroyActionMode(Object mode);

    /**
     * The implementation writes into outRect; the delegate hands it the framework's rectangle.
     */
    void onGetContentRect(Object mode, View view, Rect outRect);
}
