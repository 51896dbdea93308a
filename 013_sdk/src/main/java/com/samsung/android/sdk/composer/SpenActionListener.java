package com.samsung.android.sdk.composer;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.samsung.android.sdk.composer.document.SpenContentHandWriting;

/**
 * Base class for editor callbacks. Every method is a no-op, and the boolean ones return false, so
 * a subclass overrides only the callbacks it needs.
 */
public abstract class SpenActionListener {

    /**
     * @hide
     */
    public SpenActionListener() {
    }

    /**
     * Called upon zoom in.
     *
     * @param pagePath The path of the current page.
     */
    public void zoomIn(String pagePath) {

    }

    /**
     * Called upon zoom out.
     */
    public void zoomOut() {

    }


    /**
     * Called when closed and setting mode changed
     *
     * @param settingMode Setting mode
     */
    public void onModeChanged(int settingMode) {

    }

    /**
     * Called when text is changed.
     */
    public void onTextChanged() {

    }

    /**
     * This listener is called when image sheet is visible or not.
     */
    public boolean onVisibleImageSheet(boolean bVisible) {
        return false;
    }

    /**
     * Called when context menu action item is selected.
     */
    public boolean onPerformContextMenuAction(int id) {
        return false;
    }

    /**
     * Content committed through the input method is ignored unless a subclass overrides this.
     */
    public void onCommitContent(InputContentInfoCompat inputContentInfo) {

    }
    /**
     * Called when Writing text recognition is called.
     */
    public void onTextRecognition(SpenContentHandWriting contentHandWriting) {
    }
}
