package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;

/**
 * Package-private contract for the text box implementations in this package.
 */
interface SpenTextBoxInterface {
    /**
     * Negative, so it never equals a real count.
     */
    public static final int TEXT_INPUT_UNLIMITED = -1;
    public static final int DEFAULT_BORDER_LEFT_MARGIN = 3;

    /**
     * Callbacks from a text box. onMoreButtonDown here takes a SpenObjectShape, while the one in
     * SpenTextChangeListener takes a SpenObjectTextBox.
     */
    interface ActionListener {
        public void onFocusChanged(boolean focus);

        /**
         * This is the only callback that returns a result; the others return nothing.
         */
        public boolean onSelectionChanged(int start, int end);
        public void onMoreButtonDown(SpenObjectShape spenObjectShape);
        public void onUpdateCursorRect(RectF spenCursorRect);
        public void onSettingTextInfoChanged(SpenSettingTextInfo settingTextInfo);
    }

    // set editable.
    public void setEditable(boolean isEditable);

    public boolean isEditable();

    // show soft input method.
    public void showSoftInput();

    // hide soft input method.
    public void hideSoftInput();

    // fit view size, resize object size.
    public void fit(boolean resetSize);

    // append text.
    public void appendText(String text);

    // remove text.
    public void removeText();

    // set the margin.
    public void setMargin(int left, int top, int right, int bottom);

    // set text.
    public void setText(String text);

    // get text.
    public String getText(boolean spanned);

    // set position of cursor.
    public void setTextCursorPosition(int position);

    // get position of cursor.
    public int getTextCursorPosition();

    // get cursor rect.
    public RectF getCursorRect();

    // set limit of text.
    public void setTextLimit(int limit);

    // get limit of text.
    public int getTextLimit();

    // set selection of text.
    public void setSelection(int startIndex, int endIndex);

    // select text from start to end.
    public void selectAllText();

    // set context menu.
    public void setTextSelectionContextMenu(SpenContextMenu spenContextMenu);

    // set text settingInfo.
    public void setTextSettingInfo(SpenSettingTextInfo info);

    // get text settingInfo.
    public SpenSettingTextInfo getTextSettingInfo();

    // whether text is selected by key.
    public boolean isSelectByKey();
}
