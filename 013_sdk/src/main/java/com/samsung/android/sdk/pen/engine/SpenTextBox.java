/*
 * Edits a shape object's text in a view added to the parent given at construction. Every change
 * goes through replace, which clamps the range, applies the text limit, shifts span positions,
 * writes the text and cursor back to the object and lays the text out again. measureText builds a
 * StaticLayout in unzoomed object units. fit pulls pan, zoom and frame from the listener to place
 * and size the view, and onDraw scales the layout by that zoom. setObjectText must come before
 * editing; after close, calls that edit or lay out the object return early.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenBoldSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBulletParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenFontNameSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenItalicSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenLineSpacingParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.document.textspan.SpenUnderlineSpan;

/**
 * The in-place editor of a shape's or text box's text, laid over the object in the canvas's
 * parent. Typing (from the soft keyboard or the control's calls) edits the object's text at the
 * cursor or selection; styles and paragraphs apply to the selection. The text is laid out to the
 * object's width at the canvas zoom, and the object grows to hold it.
 */
class SpenTextBox extends View {
    /**
     * Static, so the value is shared by every text box.
     */
    static boolean mHoverCursorEnable = true;

    interface TextBoxActionListener {
        void onUndo();

        void onUpdateCursorRect(RectF rect);

        void onVisibleUpdated(SpenObjectShape textBox, boolean updateLayout, boolean invalidate);

        void onSettingTextInfoChanged(SpenSettingTextInfo textInfo, boolean endEditText);

        boolean onSelectionChanged(int start, int end);

        void onExceedLimit();

        void onObjectChanged(SpenObjectShape objText);

        void onMoreButtonDown(SpenObjectShape objText);

        void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info);

        void onRequestScroll(float x, float y);

        void onFocusChanged(boolean focus);
    }

    private final ViewGroup mParent;
    private SpenObjectShape mObjectText = null;
    private TextBoxActionListener mListener = null;
    /**
     * Filled by the listener in fit; its zoom, pan and frame map between screen and layout units
     * for hit tests, the caret and drawing.
     */
    private final SpenControlBase.CoordinateInfo mCoordinateInfo = new SpenControlBase.CoordinateInfo();
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout mLayout = null;
    /**
     * Selection bounds in the object's text, kept as 0 <= start <= end <= length by setSelection
     * and replace; equal values mean a bare cursor.
     */
    private int mSelectionStart = 0;
    private int mSelectionEnd = 0;
    /**
     * Any negative limit turns off the length check in replace.
     */
    private int mTextLimit = SpenTextBoxInterface.TEXT_INPUT_UNLIMITED;
    private int mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;
    private boolean mTextInputEnabled = false;
    private boolean mTouchEnabled = true;
    private boolean mViewMode = false;
    private boolean mShowSoftInputEnable = true;
    private boolean mCheckCursorOnScroll = true;
    private boolean mDisableDoubleTapTextSelection = false;
    private boolean mHoverEnabled = true;
    private boolean mSelectByKey = false;
    private SpenContextMenu mContextMenu = null;
    private boolean mContextMenuVisible = true;

    SpenTextBox(Context context, ViewGroup parent, int width, int height) {
        super(context);
        mParent = parent;
        // Default size and colour; spans covering the whole text override them in measureText.
        mPaint.setTextSize(36);
        mPaint.setColor(0xff000000);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The view attaches itself to the parent at once; close removes it.
        parent.addView(this, new ViewGroup.LayoutParams(width, height));
    }

    void setTextBoxListener(TextBoxActionListener listener) {
        mListener = listener;
    }

    void setObjectText(SpenObjectShape objectText) {
        mObjectText = objectText;
        int length = getText(false) == null ? 0 : getText(false).length();
        // The stored cursor is capped at the text length, and both selection ends start there, so
        // nothing is selected.
        mSelectionStart = mSelectionEnd = Math.min(objectText.getCursorPosition(), length);
        measureText();
    }

    SpenObjectShape getObjectText() {
        return mObjectText;
    }

    String getText(boolean allText) {
        return mObjectText == null ? null : mObjectText.getText();
    }

    private String text() {
        // Never null, so the editing code can take lengths without checks.
        String text = getText(true);
        return text == null ? "" : text;
    }

    /*
     * Editing
     */
    void setText(String text) {
        // Goes through replace, so the limit and the span shifting apply to a full replacement
        // too.
        replace(0, text().length(), text == null ? "" : text);
    }

    /**
     * Types text over the selection, or at the cursor; what passes the text limit is cut off.
     */
    void appendText(String text) {
        replace(mSelectionStart, mSelectionEnd, text);
    }

    /**
     * Deletes the selection, or the character before the cursor.
     */
    void removeText() {
        if (mSelectionStart != mSelectionEnd) {
            replace(mSelectionStart, mSelectionEnd, "");
        } else if (mSelectionStart > 0) {
            replace(mSelectionStart - 1, mSelectionStart, "");
        }
    }

    private void replace(int start, int end, String insert) {
        if (mObjectText == null) {
            return;
        }
        String text = text();
        // Out-of-range bounds are clamped, and end is kept at or after start.
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        // Example: with limit 10, a text of 8 and selection 2..4 replaced by six letters, the
        // result would be 12, so only 10 - 6 = 4 letters are kept and onExceedLimit fires. If the
        // text is already past the limit, nothing is inserted.
        if (mTextLimit >= 0 && text.length() - (end - start) + insert.length() > mTextLimit) {
            insert = insert.substring(0, Math.max(0, mTextLimit - (text.length() - (end - start))));
            if (mListener != null) {
                mListener.onExceedLimit();
            }
        }
        int delta = insert.length() - (end - start);
        // Spans move before the text changes, using the old bounds; each end is raised to at least
        // the new start, so no span gets a negative length.
        for (SpenTextSpanBase span : mObjectText.getTextSpan()) {
            span.setPosition(shift(span.getStart(), start, end, delta), Math.max(shift(span.getStart(), start, end, delta),
                    shift(span.getEnd(), start, end, delta)));
        }
        mObjectText.setText(text.substring(0, start) + insert + text.substring(end));
        // The cursor lands after the inserted text and is written to the object before the
        // relayout and the change report.
        mSelectionStart = mSelectionEnd = start + insert.length();
        mObjectText.setCursorPosition(mSelectionStart);
        measureText();
        if (mListener != null) {
            mListener.onObjectChanged(mObjectText);
        }
    }

    /**
     * Positions at or before start stay, positions at or after end move by delta, and positions
     * inside the replaced range collapse to start. For a span 3..6, typing two letters at 3 makes
     * it 3..8, while typing at 6 leaves it 3..6, so text typed at a span's start joins it and text
     * typed at its end does not.
     */
    private static int shift(int pos, int start, int end, int delta) {
        if (pos <= start) {
            return pos;
        }
        return pos >= end ? pos + delta : start;
    }

    void setTextLimit(int limit) {
        mTextLimit = limit;
    }

    int getTextLimit() {
        return mTextLimit;
    }

    /*
     * Cursor and selection
     */
    void setCursorPos(int position) {
        setSelection(position, true);
    }

    void setCursorPos(float x, float y) {
        // Maps a point in the view to a text offset first; see getOffset.
        setSelection(getOffset(x, y), true);
    }

    int getCursorPos() {
        // The cursor is the selection end, which is also what the object stores.
        return mSelectionEnd;
    }

    void setSelection(int position, boolean notify) {
        setSelection(position, position, notify, false);
    }

    void setSelection(int start, int end, boolean notify, boolean showMenu) {
        int length = text().length();
        // An end before start collapses onto start: 5 and 2 give an empty selection at 5.
        mSelectionStart = Math.max(0, Math.min(start, length));
        mSelectionEnd = Math.max(mSelectionStart, Math.min(end, length));
        if (mObjectText != null) {
            mObjectText.setCursorPosition(mSelectionEnd);
        }
        // Only with notify does the listener hear the selection and get a new caret rectangle; the
        // view is redrawn either way.
        if (notify && mListener != null) {
            mListener.onSelectionChanged(mSelectionStart, mSelectionEnd);
            mListener.onUpdateCursorRect(getRelativeCursorRect());
        }
        invalidate();
    }

    /**
     * Selects the word at (x, y) of the text box.
     */
    void setSelection(float x, float y) {
        String text = text();
        int offset = getOffset(x, y);
        int start = offset, end = offset;
        // Grows outward over letters and digits; on a space or symbol both loops stop at once,
        // leaving an empty selection at the tap. In "ab cd", offset 4 selects 3..5.
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
            end++;
        }
        setSelection(start, end, true, true);
    }

    void setSelectionAll() {
        setSelection(0, text().length(), true, true);
    }

    void longPress(float x, float y) {
        setSelection(x, y);
    }

    void selectionChange() {
        // Resends the current bounds without a caret rectangle.
        if (mListener != null) {
            mListener.onSelectionChanged(mSelectionStart, mSelectionEnd);
        }
    }

    boolean isSelectByKey() {
        return mSelectByKey;
    }

    private int getOffset(float x, float y) {
        // With no layout yet, the offset is the text end.
        if (mLayout == null) {
            return text().length();
        }
        float zoom = mCoordinateInfo.zoomRatio;
        // Removes the margins and divides out the zoom to reach layout units: margin 10, zoom 2
        // and x 50 give 20.
        int line = mLayout.getLineForVertical((int) ((y - mMarginTop) / zoom));
        return mLayout.getOffsetForHorizontal(line, (x - mMarginLeft) / zoom);
    }

    /**
     * The cursor on screen, relative to the text box.
     */
    RectF getRelativeCursorRect() {
        if (mLayout == null) {
            return new RectF();
        }
        float zoom = mCoordinateInfo.zoomRatio;
        int line = mLayout.getLineForOffset(mSelectionEnd);
        // The inverse of getOffset: layout units times zoom plus margins, giving a caret 2 pixels
        // wide that runs from the top to the bottom of the cursor's line.
        float x = mLayout.getPrimaryHorizontal(mSelectionEnd) * zoom + mMarginLeft;
        return new RectF(x, mLayout.getLineTop(line) * zoom + mMarginTop, x + 2,
                mLayout.getLineBottom(line) * zoom + mMarginTop);
    }

    /*
     * Style of the selection
     */
    void setTextStyle(int style, boolean enable) {
        // 1 is bold, 2 is italic, and any other value is underline.
        SpenTextSpanBase span = style == 1 ? new SpenBoldSpan() : style == 2 ? new SpenItalicSpan() : new SpenUnderlineSpan();
        if (enable) {
            addSpan(span);
        } else if (mObjectText != null) {
            java.util.ArrayList<SpenTextSpanBase> spans = mObjectText.getTextSpan();
            // Disabling removes each whole span of the same class that findTextSpan reports for
            // the selection; spans are not split, and the edited list is written back with
            // setTextSpan.
            for (SpenTextSpanBase s : mObjectText.findTextSpan(mSelectionStart, mSelectionEnd)) {
                if (s.getClass() == span.getClass()) {
                    spans.remove(s);
                }
            }
            mObjectText.setTextSpan(spans);
            measureText();
        }
    }

    void setTextFont(SpenFontNameSpan span) {
        addSpan(span);
    }

    void setTextFont(SpenFontSizeSpan span) {
        addSpan(span);
    }

    void setTextFont(SpenForegroundColorSpan span) {
        addSpan(span);
    }

    private void addSpan(SpenTextSpanBase span) {
        if (mObjectText == null) {
            return;
        }
        // The span covers exactly the selection, so with only a cursor it has zero length; it is
        // appended, not merged with other spans.
        span.setPosition(mSelectionStart, mSelectionEnd);
        mObjectText.appendTextSpan(span);
        measureText();
        if (mListener != null) {
            mListener.onObjectChanged(mObjectText);
        }
    }

    void setParagraph(SpenAlignmentParagraph paragraph) {
        addParagraph(paragraph);
    }

    void setParagraph(SpenLineSpacingParagraph paragraph) {
        addParagraph(paragraph);
    }

    void setParagraph(SpenBulletParagraph paragraph) {
        addParagraph(paragraph);
    }

    private void addParagraph(SpenTextParagraphBase paragraph) {
        if (mObjectText == null) {
            return;
        }
        String text = text();
        // Widens the selection to whole lines: start after the last newline before it, end at the
        // next newline at or after its end, or at the text end. In "ab\ncd\nef" with the cursor at
        // 4, the paragraph covers 3..5.
        int start = text.lastIndexOf('\n', Math.max(0, mSelectionStart - 1)) + 1;
        int end = text.indexOf('\n', mSelectionEnd);
        paragraph.setPosition(start, end < 0 ? text.length() : end);
        mObjectText.appendTextParagraph(paragraph);
        measureText();
    }

    /*
     * Layout
     */
    void measureText() {
        measureText(0);
    }

    /**
     * Lays the text out to the object's width, with the font size, colour and style of the spans
     * that cover the whole text.
     */
    void measureText(int start) {
        if (mObjectText == null) {
            return;
        }
        TextPaint paint = new TextPaint(mPaint);
        int style = Typeface.NORMAL;
        int length = text().length();
        for (SpenTextSpanBase span : mObjectText.getTextSpan()) {
            // Only spans running from 0 to the text end affect the layout; a span over part of the
            // text is skipped here.
            if (span.getStart() > 0 || span.getEnd() < length) {
                continue;
            }
            if (span instanceof SpenFontSizeSpan) {
                paint.setTextSize(((SpenFontSizeSpan) span).getSize());
            } else if (span instanceof SpenForegroundColorSpan) {
                paint.setColor(((SpenForegroundColorSpan) span).getColor());
            } else if (span instanceof SpenBoldSpan) {
                // The bold and italic bits combine, so both together give BOLD_ITALIC.
                style |= Typeface.BOLD;
            } else if (span instanceof SpenItalicSpan) {
                style |= Typeface.ITALIC;
            } else if (span instanceof SpenUnderlineSpan) {
                paint.setUnderlineText(true);
            }
        }
        paint.setTypeface(Typeface.defaultFromStyle(style));
        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        // The last alignment paragraph in the list wins, whatever range it covers; right maps to
        // ALIGN_OPPOSITE.
        for (SpenTextParagraphBase paragraph : mObjectText.getTextParagraph()) {
            if (paragraph instanceof SpenAlignmentParagraph) {
                int a = ((SpenAlignmentParagraph) paragraph).getAlignment();
                align = a == SpenAlignmentParagraph.ALIGN_CENTER ? Layout.Alignment.ALIGN_CENTER
                        : a == SpenAlignmentParagraph.ALIGN_RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
            }
        }
        // The layout width is the object's unzoomed width, at least 1 so that a zero-width object
        // still lays out.
        int width = Math.max(1, (int) mObjectText.getRect().width());
        mLayout = StaticLayout.Builder.obtain(text(), 0, length, paint, width).setAlignment(align).build();
        invalidate();
    }

    /**
     * Places the text box over the object on screen; with resize the object's height follows the
     * text.
     */
    void fit(boolean checkCursorPos, boolean resize) {
        if (mObjectText == null) {
            return;
        }
        if (mListener != null) {
            mListener.onRequestCoordinateInfo(mCoordinateInfo);
        }
        // A zero zoom would collapse the view and make getOffset divide by zero, so it is read as
        // 1.
        if (mCoordinateInfo.zoomRatio == 0) {
            mCoordinateInfo.zoomRatio = 1;
        }
        RectF rect = mObjectText.getRect();
        // The object only grows here: when the laid-out text is taller than the rect, the bottom
        // moves down and the change is reported.
        if (resize && mLayout != null && mLayout.getHeight() > rect.height()) {
            rect.bottom = rect.top + mLayout.getHeight();
            mObjectText.setRect(rect, true);
            if (mListener != null) {
                mListener.onObjectChanged(mObjectText);
            }
        }
        float zoom = mCoordinateInfo.zoomRatio;
        // Screen position is (page - pan) x zoom + frame origin: left 100, pan 40, zoom 1.5 and
        // frame left 20 give 110.
        setX((rect.left - mCoordinateInfo.pan.x) * zoom + mCoordinateInfo.frameRect.left);
        setY((rect.top - mCoordinateInfo.pan.y) * zoom + mCoordinateInfo.frameRect.top);
        setRotation(mObjectText.getRotation());
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // The view is the object's zoomed size plus the margins, so the margin area surrounds
            // the laid-out text.
            params.width = (int) (rect.width() * zoom) + mMarginLeft + mMarginRight;
            params.height = (int) (rect.height() * zoom) + mMarginTop + mMarginBottom;
            setLayoutParams(params);
        }
        if (checkCursorPos && mCheckCursorOnScroll && mListener != null) {
            mListener.onUpdateCursorRect(getRelativeCursorRect());
        }
    }

    void setMargin(int left, int top, int right, int bottom) {
        mMarginLeft = left;
        mMarginTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLayout == null) {
            return;
        }
        float zoom = mCoordinateInfo.zoomRatio;
        canvas.save();
        // The highlight and the text are drawn in layout units under the margin offset and the
        // zoom scale.
        canvas.translate(mMarginLeft, mMarginTop);
        canvas.scale(zoom, zoom);
        if (mSelectionStart != mSelectionEnd) {
            android.graphics.Path path = new android.graphics.Path();
            mLayout.getSelectionPath(mSelectionStart, mSelectionEnd, path);
            Paint highlight = new Paint();
            highlight.setColor(0x553f8fd9);
            canvas.drawPath(path, highlight);
        }
        mLayout.draw(canvas);
        canvas.restore();
        // Drawn after restore because getRelativeCursorRect already includes zoom and margins;
        // shown only while editing with no selection and outside view mode.
        if (mTextInputEnabled && !mViewMode && mSelectionStart == mSelectionEnd) {
            Paint cursor = new Paint();
            cursor.setColor(0xff2d8dd9);
            canvas.drawRect(getRelativeCursorRect(), cursor);
        }
    }

    /**
     * The colour of the text box's own drawing at (x, y).
     */
    int getPixel(int x, int y) {
        // Outside the view, or before the view has a size, the result is 0.
        if (getWidth() <= 0 || getHeight() <= 0 || x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return 0;
        }
        // Every call renders the whole view into a new bitmap and reads one pixel from it.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(x, y);
        bitmap.recycle();
        return pixel;
    }

    /*
     * Input
     */
    void enableTextInput(boolean enable) {
        mTextInputEnabled = enable;
        // Focusability follows input; on enabling, the view takes focus before the keyboard is
        // asked for, and the listener hears the new focus state either way.
        setFocusable(enable);
        if (enable) {
            requestFocus();
            if (mShowSoftInputEnable) {
                showSoftInput();
            }
        }
        if (mListener != null) {
            mListener.onFocusChanged(enable);
        }
    }

    void enableTouch(boolean enable) {
        mTouchEnabled = enable;
    }

    void setViewModeEnabled(boolean enable) {
        mViewMode = enable;
        invalidate();
    }

    void setShowSoftInputEnable(boolean enable) {
        mShowSoftInputEnable = enable;
    }

    boolean needSoftInputShow() {
        // Showing the keyboard is a side effect of a true result.
        if (mTextInputEnabled && mShowSoftInputEnable) {
            showSoftInput();
            return true;
        }
        return false;
    }

    void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }

    void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    void hideTextBox() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Tells the input method framework that this view edits text only while input is enabled.
        return mTextInputEnabled;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Committed text goes through appendText, so it replaces the selection and the
                // limit applies.
                appendText(text.toString());
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Each removeText deletes the selection first if there is one, then one character
                // before the cursor per step.
                for (int i = 0; i < beforeLength; i++) {
                    removeText();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // When touch is disabled the base handler is not called at all, and the event is not
        // consumed.
        return mTouchEnabled && super.onTouchEvent(event);
    }

    void setCheckCursorOnScroll(boolean check) {
        mCheckCursorOnScroll = check;
    }

    void setDisableDoubleTapTextSelection(boolean disable) {
        mDisableDoubleTapTextSelection = disable;
    }

    void setHoverEnabled(boolean enabled) {
        mHoverEnabled = enabled;
    }

    /*
     * Text selection menu
     */
    void setContextMenu(SpenContextMenu menu) {
        mContextMenu = menu;
    }

    void setContextMenuVisible(boolean visible) {
        mContextMenuVisible = visible;
    }

    boolean isContextMenuVisible() {
        return mContextMenuVisible;
    }

    boolean isContextMenuShowing() {
        return mContextMenu != null && mContextMenu.isShowing();
    }

    /**
     * Shows the selection menu above the selection, or hides it.
     */
    void updateContextMenuLocation(boolean show) {
        if (mContextMenu == null) {
            return;
        }
        // Hidden when asked to hide or when the menu is set invisible.
        if (!show || !mContextMenuVisible) {
            mContextMenu.hide();
            return;
        }
        RectF cursor = getRelativeCursorRect();
        // The caret position, relative to the view, is offset by the view's own position to place
        // an anchor 1 pixel wide and as tall as the caret.
        int x = (int) (getX() + cursor.left), y = (int) (getY() + cursor.top);
        mContextMenu.setRect(new android.graphics.Rect(x, y, x + 1, y + (int) cursor.height()));
        mContextMenu.show();
    }

    void close() {
        // The keyboard and menu are hidden before the view leaves its parent; dropping the object
        // makes later edits return early.
        hideSoftInput();
        if (mContextMenu != null) {
            mContextMenu.hide();
        }
        mParent.removeView(this);
        mObjectText = null;
    }
}
