package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

/**
 * Inner Listener that needs to be implemented for TextBox. 
 */
public interface SpenTextChangeListener {
    /**
     * Selected.
     */
    public static final int CONTROL_STATE_SELECTED = 0;
    
    /**
     * Unselected.
     */
    public static final int CONTROL_STATE_UNSELECTED = 1;
    
    /**
     * Not Changed.
     */
    public static final int CONTROL_STATE_NOT_CHANGED = 2;

    /**
     * When the view selection changes.
     * 
     * @param textInfo
     *            The text's setting info.
     * @param state
     *            The text's state.
     */
    public void onChanged(SpenSettingTextInfo textInfo, int state);

    /**
     * When the cursor position changed.
     * 
     * @param selectionStart
     *            The start position of selection.
     * @param selectionEnd
     *            The end position of selection.
     * @return {@code true} When the listener notified is not needed.
     *         {@code false} When the listener is notified as usual.
     */
    public boolean onSelectionChanged(int selectionStart, int selectionEnd);

    /**
     * When more button(means right button) is touched.
     * 
     * @param textBox
     *            The event source view.
     */
    public void onMoreButtonDown(SpenObjectTextBox textBox);
    
    /**
     * When the textbox is focused.
     *
     * @param focus
     *            The focus. (If {@code true}, focus is set in the textbox, if {@code false}, focus is released)
     */
    public void onFocusChanged(boolean focus);
}
