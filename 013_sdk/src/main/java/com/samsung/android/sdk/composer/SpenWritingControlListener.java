package com.samsung.android.sdk.composer;

import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;

/**
 * Callback base attached through SpenWritingControl.setWritingControlListener. Every method is a
 * no-op by default, so a subclass overrides only what it needs.
 */
public abstract class SpenWritingControlListener {

    /**
     * Constructor
     */
    public SpenWritingControlListener() {
    }

    /**
     * Called when the context menu is created.
     */
    public void onCreateContextMenu(ContextMenu contextMenu) {
    }

    /** @hide */
    public boolean onPreCreateActionMode() {

        // The boolean callbacks in this class return false unless a subclass overrides them.
        return false;
    }

    /**
     * Called when the action mode is created.
     */
    public boolean onCreateActionMode(Object actionMode, Menu menu) {

        return false;
    }

    /**
     * Called when an action item has been clicked.
     */
    public boolean onActionItemClicked(Object actionMode, MenuItem item) {

        return false;
    }

    /**
     * Called when the soft input is shown or hidden.
     */
    public boolean onShowSoftInput(boolean result) {

        return false;
    }

    /**
     * Called when the clipboard is shown or hidden.
     */
    public boolean onShowClipboard(boolean show) {

        return false;
    }

    /**
     * This listener is called KeyEvent.
     */
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {

        return false;
    }

    /**
     * This listener is called Control Focus is changed.
     */
    public void onControlFocusChanged(boolean hasFocus) {
    }

    /**
     * This listener is called Textbox Focus is changed.
     */
    public void onTextBoxFocusChanged(boolean hasFocus) {

    }

    /**
     * This listener is called if span is changed
     */
    public void onTextSpanChanged(SpenSettingTextInfo spenSettingTextInfo) {

    }

    /** @hide */
    public boolean onPerformContextMenuAction(int id) {
        return false;
    }

    /**
     * This listener is called when the calculation popup is to be shown.
     */
    public void onShowCalculationPopup(int linkType, String expression) {
    }

    /**
     * This listener is called when Drawing actions are performed.
     */
    public void onDrawing(int action) {
    }
}
