/*
 * Turns an invisible Android View into the keyboard and input-method target for editing the text
 * of a SpenObjectShape, keeping a local Editable and the shape's text in step. setObjectText loads
 * the shape's text and cursor into the Editable, picks a key listener, binds a SpenInputConnection
 * and attaches a ChangeWatcher span. From then on, key events and input-method edits change the
 * Editable, and ChangeWatcher replays each text change, cursor move and composing or background
 * span onto the shape. Formatting requests become spans or paragraph records appended to the shape
 * over the selection, and getSettingInfo reads them back for the TextBoxActionListener. A native
 * peer handle is created in init, refreshed through Native_update after changes and released in
 * close; every native call is guarded by a non-zero handle check.
 */
package com.samsung.android.sdk.composer.writing;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.text.style.BackgroundColorSpan;
import android.text.style.SuggestionSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.samsung.android.sdk.composer.SpenWritingControl;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.input.SpenInputConnection;
import com.samsung.android.sdk.composer.input.SpenInputFilter;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenBackgroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBoldSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBulletParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenComposingSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontNameSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenItalicSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenLineSpacingParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.document.textspan.SpenUnderlineSpan;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.ArrayList;

/**
 * The view's alpha is set to 0 in init, so it is laid out and can take focus but draws nothing
 * itself. All visible feedback is requested through the native peer or through
 * TextBoxActionListener callbacks.
 */
public class WritingTextBox extends View {
    private static final String TAG = "WritingTextBox";
    /**
     * Read once in init from a system property through reflection. printLog writes only when it is
     * above 0, and it also enables the span dump in onDeleteSurroundingText.
     */
    private Integer mDebugLevel = 0;
    /**
     * True only on builds whose Build.TYPE is "eng". It gates a few Log.d calls and is independent
     * of mDebugLevel.
     */
    private final static boolean DBG = "eng".equals(Build.TYPE);
    /**
     * Passed to the single SpenInputFilter that initEditable installs on the Editable.
     */
    private final static int TEXT_INPUT_LIMITED = 5000; // Max 5000 Chars
    /**
     * onTextChanged compares this ID with the secure default-input-method setting to decide
     * whether to show or hide the delete popup.
     */
    private static final String VOICE_INPUT_METHOD_ID = "com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService";

    /**
     * The shape whose text is edited. It is null until setObjectText, and every Editable change is
     * replayed onto it by ChangeWatcher.
     */
    private SpenObjectShape mObjectText = null;
    /**
     * Filled by onDeleteSurroundingText with the spans that begin where a deletion ended.
     * onTextChanged re-appends them after insertTextAtCursor and then clears and nulls the list.
     */
    private ArrayList<SpenTextSpanBase> mBackupSpanList = null;
    /**
     * Handle returned by Native_init. Zero means there is no native peer, so getSelectionStart and
     * getSelectionEnd return -1 and native updates are skipped; close resets it to zero.
     */
    private long mNativeTextView = 0;
    /**
     * Set only around the Editable reload in onTextChanged. The nested onTextChanged fired by that
     * replace then skips replaying onto the shape, which already holds the text.
     */
    private boolean isRemoveOnlyBullet = false;

    /**
     * Created only on the first initEditable call and reused after that. It carries the selection
     * spans, the ChangeWatcher, the key listener span and the length filter.
     */
    private Editable mEditable = null;
    private SpenInputConnection mInputConnection;
    private ChangeWatcher mChangeWatcher = null;
    private KeyListener mKeyListener = null;
    /**
     * Debounce handler. Each beforeTextChanged restarts its timer, so a burst of edits produces
     * one onUpdateSettingInfo call after typing pauses.
     */
    private Typing mTyping;
    private WritingTextBoxDeletePopup mDeleteTextPopup = null;
    private AccessibilityManager mAccessibilityManager = null;

    private TextBoxActionListener mTextBoxActionListener = null;
    /**
     * Removed again in close. It reacts only when the right or bottom edge differs; a change
     * confined to left or top does not call update.
     */
    private OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // For example, a move of the whole view also shifts right and bottom, so it triggers
            // update too.
            if (right != oldRight || bottom != oldBottom) {
                update();
            }
        }

    };

    /**
     * Every constructor ends in init, which creates the native peer. Editing works only after
     * setObjectText supplies a shape.
     */
    public WritingTextBox(Context context) {
        super(context);
        init();
    }

    public WritingTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WritingTextBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Four-argument View constructor, available only from Lollipop on as the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WritingTextBox(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        init();
    }

    /**
     * @internal
     */
    public void close() {
        // Teardown runs in a set order: the layout listener first, then transient spans are
        // stripped from the shape, then the view is detached, the Editable is unhooked, the input
        // connection and typing timer are stopped, and last the native peer is freed. After this,
        // getSelectionStart and getSelectionEnd return -1.
        Log.i(TAG, "close()");
        removeOnLayoutChangeListener(mLayoutChangeListener);
        // Background and composing spans come from onSpanAdded mirroring platform spans. Removing
        // them here keeps them from staying in the shape once editing ends.
        removeBackgroundSpans();
        removeComposingSpans();

        ViewGroup layout = (ViewGroup) getParent();
        if (layout != null) {
            layout.removeView(this);
        }

        // Removing the ChangeWatcher spans means later changes to the Editable no longer reach the
        // shape.
        if (mEditable != null) {
            Spannable sp = mEditable;
            Object watchers[] = sp.getSpans(0, sp.length(), ChangeWatcher.class);
            for (Object watcher : watchers) {
                sp.removeSpan(watcher);
            }
            // initEditable installs exactly one filter, a SpenInputFilter, at index 0.
            InputFilter[] filters = mEditable.getFilters();
            if (filters != null) {
                ((SpenInputFilter) filters[0]).close();
            }
        }
        mKeyListener = null;
        mTextBoxActionListener = null;

        // Any composing region is ended before the connection is closed and dropped.
        if (mInputConnection != null) {
            mInputConnection.finishComposingText();
            mInputConnection.close();
            mInputConnection = null;
        }

        if (mTyping != null) {
            mTyping.stopInput();
            mTyping = null;
        }

        // The handle is freed last and then zeroed, so the guarded native calls in other methods
        // become no-ops.
        if (mNativeTextView != 0x00000000) {
            Native_finalize(mNativeTextView);
            mNativeTextView = 0x00000000;
        }
    }

    /**
     * @internal
     */
    public void setActionListener(TextBoxActionListener listener) {
        Log.i(TAG, "setActionListener()");
        mTextBoxActionListener = listener;
    }

    /**
     * @internal
     */
    public void setObjectText(SpenObjectShape textObj) {
        // A null shape is rejected and the previous shape stays bound. Otherwise initEditable
        // reloads the Editable from the new shape.
        Log.i(TAG, "setObjectText()");
        if (textObj == null) {
            Log.e(TAG, "textObj can not be null.");
            return;
        }
        mObjectText = textObj;
        initEditable();
    }

    /**
     * @internal
     */
    public void showSoftInput() {
        // Only forwards to the listener; this view does not call InputMethodManager itself.
        Log.i(TAG, "showSoftInput()");
        if (mTextBoxActionListener != null) {
            mTextBoxActionListener.onShowSoftInput(true);
        }
    }

    /**
     * @internal
     */
    public void hideSoftInput() {
        Log.i(TAG, "hideSoftInput()");
        if (mTextBoxActionListener != null) {
            mTextBoxActionListener.onShowSoftInput(false);
        }
    }

    /**
     * @internal
     */
    public void onUpdateSettingInfo() {
        // Reads the formatting at the current selection and pushes it to the listener.
        // getSettingInfo returns null when no shape is bound, and the listener then receives that
        // null.
        Log.i(TAG, "onUpdateSettingInfo()");
        SpenSettingTextInfo settingInfo = getSettingInfo(getSelectionStart(), getSelectionEnd());
        if (mTextBoxActionListener != null) {
            mTextBoxActionListener.onUpdateSettingInfo(settingInfo);
        }
    }

    /**
     * Called from the layout listener, cursor sync in onSpanChanged and span mirroring. It
     * re-renders through the native peer and then republishes the formatting state.
     */
    public void update() {
        if (mNativeTextView != 0x00000000) {
            Native_update(mNativeTextView);
        }
        onUpdateSettingInfo();
    }

    /**
     * @internal
     */
    public void appendText(String str) {
        // Replaces the current selection with str. The bounds are normalised first because the
        // selection may be anchored at either end, for example start 5 and end 2 become 2 to 5.
        Log.i(TAG, "appendText()");
        int start = Selection.getSelectionStart(mEditable);
        int end = Selection.getSelectionEnd(mEditable);
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        // This replace fires ChangeWatcher.onTextChanged, which copies the change into the shape.
        mEditable.replace(start, end, str);
        // The selection end is read again after the replace because the replace itself moves the
        // selection spans. Both ends are then collapsed onto that position.
        end = Selection.getSelectionEnd(mEditable);
        setSelection(end, end);
        update();
    }

    /**
     * @internal
     */
    public void removeText() {
        // Works like backspace. A ranged selection is deleted and the cursor goes to its lower
        // bound; a caret deletes one code unit before it, or two when they form a surrogate pair.
        // A caret at 0 deletes nothing.
        Log.i(TAG, "removeText()");
        int start = Selection.getSelectionStart(mEditable);
        int end = Selection.getSelectionEnd(mEditable);

        // The beginDelete and endDelete calls bracket the edit so the input connection knows a
        // deletion is in progress while ChangeWatcher replays it.
        if (mInputConnection != null) {
            mInputConnection.beginDelete();
        }

        if (start != end) {
            if (start < end) {
                mEditable.delete(start, end);
                setSelection(start, start);
            } else {
                mEditable.delete(end, start);
                setSelection(end, end);
            }
        } else if (start > 0) {
            int d = 1;

            // The check reads the shape's text, not the Editable, so it relies on the two being in
            // sync. For example, in "a" followed by an emoji, a cursor at 3 finds a high surrogate
            // at index 1 and deletes the range 1 to 3.
            if (start > 1) {
                int codePoint = mObjectText.getText().charAt(start - 2);

                if (isHighSurrogateByte(codePoint)) {
                    d = 2;
                }
            }
            mEditable.delete(start - d, start);
        }

        if (mInputConnection != null) {
            mInputConnection.endDelete();
        }
    }

    /**
     * @internal
     */
    public String getText(boolean selectedText) {
        // With selectedText, min and max make a reversed selection work, for example anchors 7 and
        // 3 return characters 3 to 6. The method returns null when no Editable exists yet.
        if (mEditable != null) {
            if (selectedText) {
                int start = Selection.getSelectionStart(mEditable);
                int end = Selection.getSelectionEnd(mEditable);
                String str = mEditable.toString();
                return str.substring(Math.min(start, end), Math.max(start, end));
            } else {
                return mEditable.toString();
            }
        }
        return null;
    }

    /**
     * @internal
     */
    public int getSelectionStart() {
        // -1 marks an unusable state: no Editable yet or no native peer. onUpdateSettingInfo
        // passes these values on as they are.
        if (mEditable == null || mNativeTextView == 0x00000000) {
            Log.e(TAG, "invalid state");
            return -1;
        }
        return Selection.getSelectionStart(mEditable);
    }

    /**
     * @internal
     */
    public int getSelectionEnd() {
        if (mEditable == null || mNativeTextView == 0x00000000) {
            Log.e(TAG, "invalid state");
            return -1;
        }
        return Selection.getSelectionEnd(mEditable);
    }

    /**
     * @internal
     */
    public int getComposingSpanStart() {
        // Returns -1 when there is no connection or Editable. onSpanAdded treats -1 for both start
        // and end as meaning there is no composing region.
        int start = -1;

        if (mInputConnection != null && mEditable != null) {
            start = SpenInputConnection.getComposingSpanStart(mEditable);
        }

        return start;
    }

    /**
     * @internal
     */
    public int getComposingSpanEnd() {
        int end = -1;

        if (mInputConnection != null && mEditable != null) {
            end = SpenInputConnection.getComposingSpanEnd(mEditable);
        }

        return end;
    }

    /**
     * @internal
     */
    public int[] getWord(int offset) {
        // Returns the bounds of the word-break segment that contains offset as out[0] and out[1].
        // When there is no text, or offset equals the text length, it returns the empty range at
        // offset.
        int[] out = new int[2];

        if (mEditable == null || mObjectText == null) {
            out[0] = offset;
            out[1] = offset;
            return out;
        }
        String str = mObjectText.getText();
        if (str == null || str.length() == offset) {
            out[0] = offset;
            out[1] = offset;
            return out;
        }

        // The segment can be whitespace or punctuation, not only a word. For "hello world", offset
        // 2 gives following 5, previous 0, next 5, previous 0, next 5, so the result is 0 to 5.
        // Offset 5 gives the single space, 5 to 6.
        BreakIterator wordInstance = BreakIterator.getWordInstance();
        wordInstance.setText(mObjectText.getText());
        wordInstance.following(offset);
        wordInstance.previous();
        wordInstance.next();
        out[0] = wordInstance.previous();
        out[1] = wordInstance.next();

        return out;
    }

    /**
     * @internal
     */
    public void setSelection(int start, int end) {
        // Negative indexes, or indexes past the Editable length, are ignored. For example, with
        // length 4, setSelection(2, 6) logs and changes nothing.
        Log.i(TAG, "setSelection(" + start + ", " + end + ")");

        if (start < 0 || end < 0) {
            return;
        }
        if (mEditable == null || mObjectText == null) {
            return;
        }

        int length = mEditable.length();
        if (length < start || length < end) {
            Log.e(TAG, "setSelection() index out of bounds.." +
                    "editable length = " + length +
                    ", start = " + start + ", end = " + end);
            return;
        }

        if (mEditable != null) {
            // Setting the Selection spans fires ChangeWatcher.onSpanChanged, which moves the
            // shape's cursor when the selection is collapsed.
            Selection.setSelection(mEditable, start, end);
        }
        // Reports the new selection and composing range to the input method.
        updateSelection();

        // The shape's cursor is set to end only when end also fits in the shape's own text length.
        String str = mObjectText.getText();
        if (str != null) {
            length = str.length();
            if (length < start || length < end) {
                Log.e(TAG, "setSelection() index out of bounds.." +
                        "object length = " + length +
                        ", start = " + start + ", end = " + end);
                return;
            }
        }

        mObjectText.setCursorPosition(end);
    }

    /**
     * @internal
     */
    public void setTextSettingInfo(SpenSettingTextInfo info, SpenWritingControl.TextSpanType type) {
        // Dispatches one formatting change. Font colour, size and name go through setTextFont over
        // the selection; the style types use the bit 1, 2 or 4 of info.style to switch bold,
        // italic or underline on or off; paragraph types go through setParagraph.
        Log.i(TAG, "setTextSettingInfo() type : " + type);

        if (type == SpenWritingControl.TextSpanType.TYPE_FONT_COLOR) {
            SpenForegroundColorSpan txtSpan = new SpenForegroundColorSpan();

            txtSpan.setColor(info.color);
            setTextFont(txtSpan);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_SIZE) {
            SpenFontSizeSpan txtSpan = new SpenFontSizeSpan();

            txtSpan.setSize(info.size);
            setTextFont(txtSpan);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_NAME) {
            SpenFontNameSpan txtSpan = new SpenFontNameSpan();

            txtSpan.setName(info.font);
            setTextFont(txtSpan);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_STYLE_BOLD) {
            // The bit decides on or off. For example, style 5 with TYPE_FONT_STYLE_ITALIC gives (5
            // & 2) == 2 as false, so italic is switched off.
            setTextStyle(1, (info.style & 1) == 1);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_STYLE_ITALIC) {
            setTextStyle(2, (info.style & 2) == 2);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_FONT_STYLE_UNDERLINE) {
            setTextStyle(4, (info.style & 4) == 4);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_PARAGRAPH_ALIGN) {
            SpenAlignmentParagraph alignInfo = new SpenAlignmentParagraph();

            alignInfo.setAlignment((char) info.align);
            setParagraph(alignInfo);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_PARAGRAPH_LINE_SPACING) {
            SpenLineSpacingParagraph spacingInfo = new SpenLineSpacingParagraph();

            spacingInfo.setLineSpacingType(info.lineSpacingType);
            spacingInfo.setLineSpacing(info.lineSpacing);
            setParagraph(spacingInfo);
        } else if (type == SpenWritingControl.TextSpanType.TYPE_PARAGRAPH_BULLET) {
            SpenBulletParagraph bullet = new SpenBulletParagraph();

            bullet.setBulletType(info.bulletType);
            setParagraph(bullet);
        }

        // Only the native view is refreshed here; the listener is not sent new setting info.
        if (mNativeTextView != 0x00000000) {
            Native_update(mNativeTextView);
        }
    }

    /**
     * @internal
     */
    public void selectAll() {
        // An empty text leaves the selection unchanged. The context menu is still requested
        // whenever the native peer reports a non-empty selected rectangle.
        Log.i(TAG, "selectAll()");
        if (mEditable == null) {
            Log.e(TAG, "mEditable can not be null.");
            return;
        }
        int length = mEditable.length();
        if (length != 0) {
            setSelection(0, length);
        }

        if (mNativeTextView != 0x00000000) {
            RectF rect = new RectF();
            if (Native_getRelativeSelectedRect(mNativeTextView, rect)) {
                if (!rect.isEmpty()) {
                    requestShowContextMenu(true, rect);
                }
            }
        }
    }

    /**
     * @internal
     */
    public boolean canSelectAllText() {
        // Returns false with no Editable or empty text, and false when start is exactly 0 and end
        // is exactly the length. Any other selection, including a caret, returns true.
        if (mEditable != null) {
            int textLength = mEditable.length();
            if (textLength == 0) {
                return false;
            }

            int start = Selection.getSelectionStart(mEditable);
            int end = Selection.getSelectionEnd(mEditable);

            if (start == 0 && end == textLength) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * @internal
     */
    public RectF getSelectedRect() {
        // Returns null when there is no native peer, the native call fails, or the rectangle is
        // empty, so callers can treat null as having nothing to anchor a menu to.
        if (mNativeTextView != 0x00000000) {
            RectF rect = new RectF();
            if (Native_getRelativeSelectedRect(mNativeTextView, rect)) {
                if (!rect.isEmpty()) {
                    return rect;
                }
            }
        }
        return null;
    }

    /**
     * @internal
     */
    public void requestShowContextMenu(boolean visible, RectF selectedRect) {
        // Both show and hide requests go to the listener. selectedRect is only logged when visible
        // is true.
        Log.i(TAG, "requestShowContextMenu() visible : " + visible);
        if (visible) {
            Log.d(TAG, "requestShowContextMenu() rect : " + selectedRect);
        }
        if (mTextBoxActionListener != null) {
            mTextBoxActionListener.onRequestShowContextMenu(visible, selectedRect);
        }
    }

    /**
     * @internal
     */
    public boolean isContextMenuShowing() {
        // Returns false when no listener is set.
        Log.i(TAG, "isContextMenuShowing()");
        if (mTextBoxActionListener != null) {
            return mTextBoxActionListener.isContextMenuShowing();
        }
        return false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // A Back key press first collapses a ranged selection onto its upper end and hides the
        // menu, consuming the key. With a caret and no visible soft keyboard, it asks the host to
        // close the control. Otherwise the default handling runs, which lets the input method hide
        // first.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            int start = getSelectionStart();
            int end = getSelectionEnd();
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }

            if (start != end) {
                setSelection(end, end);
                if (mTextBoxActionListener != null) {
                    mTextBoxActionListener.onRequestShowContextMenu(false, null);
                }
                return true;
            } else {
                // A height of 0 or below means the input method window is not showing.
                int sipHeight = ComposerUtil.getInputMethodWindowVisibleHeight(getContext());
                if (sipHeight <= 0) {
                    if (mTextBoxActionListener != null) {
                        mTextBoxActionListener.onCloseControl();
                        return true;
                    }
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Paragraph records store line indexes, not character offsets. The line break count before
     * index gives the paragraph number n, and a bullet record with a non-zero type matches when
     * start <= n < end.
     */
    private boolean isBullet(int index) {
        if (mObjectText == null) {
            return false;
        }

        ArrayList<SpenTextParagraphBase> pInfo = mObjectText.getTextParagraph();
        if (pInfo != null) {
            int curEnterCount = getEnterCount(index, true);
            for (SpenTextParagraphBase info : pInfo) {
                if (info != null
                        && info instanceof SpenBulletParagraph
                        && ((SpenBulletParagraph) info).getBulletType() != 0
                        && (info.getStart() <= curEnterCount)
                        && (curEnterCount < info.getEnd())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Order of handling: special keys first, then the TextKeyListener on the Editable, then the
     * native peer, and finally View's default handling. The first handler that reports the key as
     * handled ends the chain.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        printLog(TAG, "onKeyDown() " + keyCode);

        switch (keyCode) {
        case 1009: // clipboard key
            if (mTextBoxActionListener != null) {
                mTextBoxActionListener.onShowClipboard(true);
            }
            break;

        // The matching endDelete for this beginDelete is sent after the key listener has run
        // below.
        case KeyEvent.KEYCODE_DEL:
        case KeyEvent.KEYCODE_FORWARD_DEL:
            if (mInputConnection != null) {
                mInputConnection.beginDelete();
            }
            boolean isFirstLineVirtualBullet = false;
            // With the caret at offset 0 in a bulleted first paragraph, a delete key removes the
            // bullet by writing a type-0 bullet over paragraph range 0 to 1. The key still goes on
            // to the key listener afterwards.
            if (mEditable == null) {
                isFirstLineVirtualBullet = true;
            } else {
                int start = Selection.getSelectionStart(mEditable);
                int end = Selection.getSelectionEnd(mEditable);
                if (start == 0 && end == 0) {
                    if (isBullet(0)) {
                        isFirstLineVirtualBullet = true;
                    }
                }
            }

            if (isFirstLineVirtualBullet) {
                setParagraphBullet(0, 0, 1);
                onUpdateSettingInfo();

                if (mNativeTextView != 0x00000000) {
                    Native_update(mNativeTextView);
                }
            }
            break;

        default:
            break;
        }

        // The key listener runs inside a batch edit. updateSelection skips input-method updates
        // while the batch nesting is above 0, so the input method is not sent intermediate states.
        if (mKeyListener != null && mEditable != null) {
            if (mInputConnection != null) {
                mInputConnection.beginBatchEdit();
            }

            boolean handled = mKeyListener.onKeyDown(this,
                    mEditable, keyCode, event);

            if (mInputConnection != null) {
                mInputConnection.endBatchEdit();
            }

            if (mInputConnection != null) {
                mInputConnection.endDelete();
            }

            if (handled) {
                return true;
            }
        }

        // Keys the listener leaves unhandled go to the native peer as the raw event fields.
        if (mNativeTextView != 0x00000000) {
            if (Native_onKeyEvent(mNativeTextView,
                    event.getAction(),
                    keyCode,
                    event.getDownTime(),
                    event.getEventTime(),
                    event.getRepeatCount(),
                    event.getMetaState(),
                    event.getFlags())) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up follows the same chain as onKeyDown, but without a batch edit or delete
        // bracketing.
        if (DBG) {
            Log.d(TAG, "onKeyUp() " + keyCode);
        }

        if (mKeyListener != null
                && mKeyListener.onKeyUp(this, mEditable, keyCode, event)) {
            return true;
        }

        if (mNativeTextView != 0x00000000) {
            if (Native_onKeyEvent(mNativeTextView,
                    event.getAction(),
                    keyCode,
                    event.getDownTime(),
                    event.getEventTime(),
                    event.getRepeatCount(),
                    event.getMetaState(),
                    event.getFlags())) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // The listener is notified, but its return value is ignored, and the result always comes
        // from View's default handling.
        if (mTextBoxActionListener != null) {
            mTextBoxActionListener.onKeyShortcut(keyCode, event);
        }
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.i(TAG, "onCreateInputConnection()");

        // This requires a bound shape. The object's codes are mapped through the switches below,
        // and any unknown code falls back to IME_ACTION_NONE or TYPE_CLASS_TEXT.
        int imeOption = mObjectText.getIMEActionType();
        int inputType = mObjectText.getTextInputType();

        // map the object's IME action type to the EditorInfo action
        switch (imeOption) {
        case 0:
            imeOption = EditorInfo.IME_ACTION_UNSPECIFIED;
            break;

        case 1:
            imeOption = EditorInfo.IME_ACTION_NONE;
            break;

        case 2:
            imeOption = EditorInfo.IME_ACTION_GO;
            break;

        case 3:
            imeOption = EditorInfo.IME_ACTION_SEARCH;
            break;

        case 4:
            imeOption = EditorInfo.IME_ACTION_DONE;
            break;

        case 5:
            imeOption = EditorInfo.IME_ACTION_SEND;
            break;

        case 6:
            imeOption = EditorInfo.IME_ACTION_NEXT;
            break;

        default:
            imeOption = EditorInfo.IME_ACTION_NONE;
            break;
        }

        // map the object's text input type to the EditorInfo input class
        switch (inputType) {
        case 0:
            inputType = EditorInfo.TYPE_NULL;
            break;

        case 1:
            inputType = EditorInfo.TYPE_CLASS_TEXT;
            break;

        case 2:
            inputType = EditorInfo.TYPE_CLASS_NUMBER;
            break;

        case 3:
            inputType = EditorInfo.TYPE_CLASS_PHONE;
            break;

        case 4:
            inputType = EditorInfo.TYPE_CLASS_DATETIME;
            break;

        default:
            inputType = EditorInfo.TYPE_CLASS_TEXT;
            break;
        }

        // imeOptions is OR-ed into, so flags already in outAttrs are kept. IME_FLAG_NO_EXTRACT_UI
        // turns off the full-screen extract editor, and sentence capitalisation is added to every
        // input class, numbers included.
        outAttrs.actionLabel = null;
        outAttrs.label = "SPenSDK";
        outAttrs.imeOptions |= imeOption | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        outAttrs.inputType = inputType | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES;
        outAttrs.privateImeOptions = "disableLiveMessage=true";
        if (mInputConnection == null) {
            Log.e(TAG, "mInputConnection can not be null.");
        }

        // The initial selection comes from the Editable so the input method starts in step with
        // the cursor. The returned connection is the shared mInputConnection, which is only logged
        // when it is null.
        outAttrs.initialSelStart = Selection.getSelectionStart(mEditable);
        outAttrs.initialSelEnd = Selection.getSelectionEnd(mEditable);

        Log.d(TAG, "onCreateInputConnection() initialSelStart = " + outAttrs.initialSelStart
                + ", initialSelEnd = " + outAttrs.initialSelEnd);

        return mInputConnection;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        Log.i(TAG, "onPopulateAccessibilityEvent()");
        // Adds the whole Editable content as the event text.
        super.onPopulateAccessibilityEvent(event);
        event.getText().add(mEditable);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        Log.i(TAG, "onCreateContextMenu()");
        super.onCreateContextMenu(menu);

        if (mTextBoxActionListener != null) {
            mTextBoxActionListener.onRequestShowContextMenu(menu);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // The default hover handling still runs, but the event is never reported as consumed.
        super.onHoverEvent(event);
        return false;
    }

    /**
     * Last right-click position in desktop mode, in view coordinates. getDexPopupPos returns this
     * same object, so later clicks change what callers already hold.
     */
    private PointF mDexPopupPos = new PointF();

    /**
     * @internal
     */
    public PointF getDexPopupPos() {
        return mDexPopupPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed. The only case that returns true is a mouse with exactly the
        // secondary button pressed in desktop mode, and that case records the click position.
        super.onTouchEvent(event);

        if (SpenContext.isDesktopMode() && event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
            if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                mDexPopupPos.x = event.getX();
                mDexPopupPos.y = event.getY();
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The delete popup needs the parent ViewGroup, so it is created on attach;
        // initDeleteTextPopup does nothing when there is no parent.
        initDeleteTextPopup();
        onUpdateSettingInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.i(TAG, "onDetachedFromWindow()");
        // Cancels any pending debounced setting update before the view leaves the window.
        mTyping.stopInput();
        super.onDetachedFromWindow();
    }

    private void init() {
        Log.i(TAG, "init()");
        // android.os.SystemProperties is reached through reflection. Any failure, including a
        // missing class or method, leaves the debug level at 0.
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("getInt", String.class, int.class);
            mDebugLevel = (Integer) method.invoke(cls, "persist.sys.composer.debug", 0);
        } catch (Exception e) {
            e.printStackTrace();
            mDebugLevel = 0;
        }
        // Native_construct runs only when Native_init returned a non-zero handle.
        mNativeTextView = Native_init();
        if (mNativeTextView != 0x00000000) {
            Native_construct(mNativeTextView, getContext(), this);
        }

        // Handler() takes the looper of the thread that constructs the view, so the debounced
        // message runs on that thread.
        mTyping = new Typing(this);
        mAccessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Fully transparent, but still laid out and focusable.
        setAlpha(0.0f);
        addOnLayoutChangeListener(mLayoutChangeListener);
    }

    private void initEditable() {
        Log.i(TAG, "initEditable()");
        // A new ChangeWatcher is created on each call. setChangeWatcher later removes any older
        // ChangeWatcher span by class before attaching this one.
        mChangeWatcher = new ChangeWatcher();
        // Only the first call creates the Editable, with the cursor at 0 and the length-limiting
        // filter.
        if (mEditable == null) {
            mEditable = Editable.Factory.getInstance().newEditable("");
            Selection.setSelection(mEditable, 0);
            InputFilter[] filters = new InputFilter[] { new SpenInputFilter(getContext(), TEXT_INPUT_LIMITED) };
            mEditable.setFilters(filters);
        }
        if (mObjectText == null || mEditable == null) {
            Log.e(TAG, "mObjectText/mEditable can not be null.");
            return;
        }
        // An existing connection is reset and its composing region ended before the text is
        // reloaded.
        if (mInputConnection != null) {
            mInputConnection.initialize();
            mInputConnection.finishComposingText();
        }
        String strBefore = mObjectText.getText();
        // Clears the key listener's meta state stored on the Editable.
        TextKeyListener.clear(mEditable);

        // Sentence capitalisation is chosen when the shape's text is empty or ends with a newline.
        // For example, "Hello" selects NONE so the next letter is not capitalised, while "Hello\n"
        // selects SENTENCES.
        if (strBefore == null || strBefore.length() <= 0) {
            mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
        } else {
            if (strBefore.charAt(strBefore.length() - 1) != '\n') {
                mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE);
            } else {
                mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
            }
        }
        String str = mObjectText.getText();
        String strAfter = null;

        if (str != null) {
            // The stored cursor is clamped to the text length and written back. For example, text
            // "abc" with cursor 7 becomes cursor 3.
            int pos = mObjectText.getCursorPosition();
            int length = str.length();
            if (pos > length) {
                pos = length;
                mObjectText.setCursorPosition(pos);
            }
            // The split at the cursor is joined again, so strContent is the whole text.
            // strBefore's length then places the caret at the shape's cursor.
            strBefore = str.substring(0, pos);
            strAfter = str.substring(pos, length);
        }
        String strContent = "";
        if (strBefore != null && strBefore.length() > 0) {
            strContent = strBefore;
        }
        if (strAfter != null && strAfter.length() > 0) {
            strContent += strAfter;
        }
        if (strContent.length() > 0) {
            mEditable.replace(0, mEditable.length(), strContent);
            if (strBefore != null && mEditable.length() >= strBefore.length()) {
                Selection.setSelection(mEditable, strBefore.length());
            }
        } else {
            // An empty shape text gives an empty Editable with the caret at 0.
            mEditable.clear();
            Selection.setSelection(mEditable, 0);
        }
        // Lets the view take focus from touch so it can receive input-method input.
        setFocusableInTouchMode(true);

        // The connection is bound to the Editable and key listener before the watcher is attached.
        initInputConnection();
        setChangeWatcher();
    }

    /**
     * The connection is created only once; later calls only rebind it to the current Editable and
     * key listener.
     */
    private void initInputConnection() {
        Log.i(TAG, "initInputConnection()");
        if (mInputConnection == null) {
            mInputConnection = new SpenInputConnection(this, mTextComposingListener);
        }
        mInputConnection.setEditable(mEditable);
        mInputConnection.setKeyListener(mKeyListener);
    }

    /**
     * The popup listener deletes the reported range inside beginDelete and endDelete, so
     * ChangeWatcher replays the deletion into the shape. It then places the caret at start.
     */
    private void initDeleteTextPopup() {
        if (getParent() == null) {
            return;
        }

        mDeleteTextPopup = new WritingTextBoxDeletePopup(getContext(), (ViewGroup) getParent());
        mDeleteTextPopup.setListener(new WritingTextBoxDeletePopup.DeletePopupListener() {

            @Override
            public void onDeleteLastSpeechInput(int start, int end) {

                if (mInputConnection != null) {
                    mInputConnection.beginDelete();
                }
                mEditable.delete(start, end);
                if (mInputConnection != null) {
                    mInputConnection.endDelete();
                }

                setSelection(start, start);
            }
        });
    }

    /**
     * Any existing ChangeWatcher spans are removed first, so one watcher stays attached.
     * INCLUSIVE_INCLUSIVE keeps the span covering text inserted at either edge, so it keeps seeing
     * every change as the text grows.
     */
    private void setChangeWatcher() {
        Log.i(TAG, "setChangeWatcher()");
        if (mEditable == null) {
            return;
        }

        final int PRIORITY = 100;
        int textLength = mEditable.length();

        // remove existing change watchers
        Spannable sp = mEditable;
        Object watchers[] = sp.getSpans(0, sp.length(), ChangeWatcher.class);
        for (Object watcher : watchers) {
            sp.removeSpan(watcher);
        }

        if (mChangeWatcher == null) {
            mChangeWatcher = new ChangeWatcher();
        }
        // Priority 100, shifted into the priority bits, puts this watcher ahead of
        // default-priority spans in getSpans order, which is the order watchers are notified in.
        sp.setSpan(mChangeWatcher, 0, textLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                | (PRIORITY << Spannable.SPAN_PRIORITY_SHIFT));
        if (mKeyListener != null) {
            // TextKeyListener is a SpanWatcher, so attaching it as a span lets it follow the
            // Editable.
            sp.setSpan(mKeyListener, 0, textLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Does nothing unless the input method is active for this view and no batch edit is open. The
     * composing range is queried only for non-empty text; otherwise -1 is sent for both bounds.
     */
    private void updateSelection() {
        Log.i(TAG, "updateSelection()");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this)) {
            if (mInputConnection != null &&
                    mInputConnection.getBatchEditNesting() <= 0) {
                int selStart = Selection.getSelectionStart(mEditable);
                int selEnd = Selection.getSelectionEnd(mEditable);
                int candStart = -1;
                int candEnd = -1;

                if (mEditable.length() > 0) {
                    candStart = SpenInputConnection.getComposingSpanStart(mEditable);
                    candEnd = SpenInputConnection.getComposingSpanEnd(mEditable);
                }
                Log.d(TAG, "updateSelection() selStart : " + selStart
                        + ", selEnd : " + selEnd
                        + ", candStart : " + candStart
                        + ", candEnd : " + candEnd);

                imm.updateSelection(this, selStart, selEnd, candStart, candEnd);
            }
        }
    }

    /**
     * Hooks that SpenInputConnection calls. Only deletion, selection updates and context-menu
     * actions do anything; composing and commit notifications are ignored.
     */
    private SpenInputConnection.TextComposingListener mTextComposingListener
            = new SpenInputConnection.TextComposingListener() {

        @Override
        public void onComposingText() {
        }

        @Override
        public void onCommitText() {
        }

        @Override
        public void onDeleteSurroundingText(int start, int end) {
            // Runs before the deletion reaches onTextChanged. It snapshots the shape's spans so
            // that formatting starting right after the deleted text can be restored when the input
            // method re-inserts text there.
            if (mObjectText != null) {
                mBackupSpanList = mObjectText.getTextSpan();
            } else {
                mBackupSpanList = null;
            }

            if ((end - start) > 0 && mBackupSpanList != null) {
                // keep only the spans that start at the end of the deleted range
                ArrayList<SpenTextSpanBase> removeList = new ArrayList<SpenTextSpanBase>();

                for (SpenTextSpanBase span : mBackupSpanList) {
                    if (span == null) {
                        continue;
                    }

                    // For example, deleting 3 to 5 keeps only the spans whose start is 5.
                    if (span.getStart() != end) {
                        removeList.add(span);
                    }
                }
                mBackupSpanList.removeAll(removeList);

                if (mDebugLevel > 0) {
                    Log.d(TAG, "deleteSurroundingText() backupSpanList size = "
                            + mBackupSpanList.size());
                    for (SpenTextSpanBase span : mBackupSpanList) {
                        if (span == null) {
                            continue;
                        }
                        Log.d(TAG, "deleteSurroundingText() "
                                + "backupSpanList start = " + span.getStart()
                                + ", end = " + span.getEnd()
                                + ", spanType = " + span.getType());
                    }
                }
                // Only the helper list is cleared; mBackupSpanList keeps the survivors for
                // onTextChanged.
                removeList.clear();
            }
        }

        @Override
        public void onUpdateSelection() {
            // Lets the connection trigger the same guarded input-method update that the view uses.
            updateSelection();
        }

        @Override
        public boolean onPerformContextMenuAction(int id) {
            // Returns false when no listener is set.
            Log.i(TAG, "onPerformContextMenuAction() : " + id);
            if (mTextBoxActionListener != null) {
                return mTextBoxActionListener.onPerformContextMenuAction(id);
            }
            return false;
        }
    };

    /**
     * @internal
     */
    public interface TextBoxActionListener {
        /**
         * Host-side callbacks. This view reports formatting, menu, keyboard, clipboard and
         * shortcut events through them and asks the host to close the control on Back.
         */
        public void onUpdateSettingInfo(SpenSettingTextInfo info);

        public void onUpdateCanvas();

        public void onRequestShowContextMenu(ContextMenu menu);

        public void onRequestShowContextMenu(boolean showing, RectF rect);

        public boolean isContextMenuShowing();

        public boolean onShowSoftInput(boolean visible);

        public boolean onShowClipboard(boolean visible);

        public boolean onKeyShortcut(int keyCode, KeyEvent event);

        public boolean onPerformContextMenuAction(int id);

        public void onCloseControl();
    }

    /**
     * Sends a text-changed accessibility event carrying the text captured in beforeTextChanged,
     * the change start, and the removed and added counts.
     */
    private void sendAccessibilityEventTypeViewTextChanged(
            CharSequence beforeText, int fromIndex, int removedCount, int addedCount) {
        AccessibilityEvent event =
                AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setFromIndex(fromIndex);
        event.setRemovedCount(removedCount);
        event.setAddedCount(addedCount);
        event.setBeforeText(beforeText);
        sendAccessibilityEventUnchecked(event);
    }

    /**
     * Watches the Editable for text and span changes and mirrors each one onto the shape. It holds
     * the pre-change text between beforeTextChanged and onTextChanged for accessibility.
     */
    private class ChangeWatcher implements TextWatcher, SpanWatcher {
        private CharSequence mBeforeText;

        /**
         * @internal
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Every text change restarts the debounce, so setting info is republished only after
            // edits pause.
            if (mTyping != null) {
                mTyping.startInput();
            }

            // The text is copied only when accessibility is on, because only then is the event
            // sent.
            if (mAccessibilityManager.isEnabled()) {
                mBeforeText = s.toString();
            }
        }

        /**
         * @internal
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Because && binds tighter than ||, the event is sent when the view is focused, or
            // when it is both selected and shown.
            try {
                if (mAccessibilityManager.isEnabled()
                        && (isFocused() || isSelected() && isShown())) {
                    sendAccessibilityEventTypeViewTextChanged(mBeforeText, start, before, count);
                    mBeforeText = null;
                }
                // Replay is skipped when there is no shape or connection, and during the guarded
                // reload, where the shape already matches.
                if ((mObjectText != null) && (mInputConnection != null) &&
                        !isRemoveOnlyBullet) {
                    // A pending length recorded by the connection or by earlier deletions. When it
                    // is non-zero, it replaces before as the number of shape characters the new
                    // text overwrites.
                    int surroundingTextLength = mInputConnection.getSurroundingTextLength();
                    String str = s.subSequence(start, start+count).toString();

                    printLog(TAG, "onTextChanged surroundingTextLength : " +
                            surroundingTextLength + "str : " + str);

                    // before == 0 means a pure insertion.
                    if (before == 0) {
                        int deletedSurroundingLength = mInputConnection.getDeletedSurroundingTextLength();
                        printLog(TAG, "onTextChanged surroundingTextLength : " + surroundingTextLength +
                                ", deletedSurroundingLength : " + deletedSurroundingLength +
                                ", str.length() : " + str.length());
                        if (mInputConnection.getSurroundingTextLength() == 0) {
                            // An insertion of at least as many characters as the input method just
                            // deleted counts as a rewrite at the cursor. For example, deleting 2
                            // characters and inserting "abc" calls insertTextAtCursor, then
                            // stretches each backed-up span's end by 3 - 2 = 1 and re-appends it.
                            if ((deletedSurroundingLength > 0) &&
                                    (deletedSurroundingLength <= str.length())) {
                                printLog(TAG, "onTextChanged insertTextAtCursor(), " +
                                        "cursor : " + mObjectText.getCursorPosition() +
                                        ",str : " + str.substring(0, deletedSurroundingLength));
                                mObjectText.insertTextAtCursor(str);
                                if (mBackupSpanList != null && !mBackupSpanList.isEmpty()) {
                                    int spanEnd = str.length() - deletedSurroundingLength;
                                    for (SpenTextSpanBase span : mBackupSpanList) {
                                        span.setPosition(span.getStart(), span.getEnd() + spanEnd);
                                        mObjectText.appendTextSpan(span);
                                        printLog(TAG, "onTextChanged backup span. type : " +
                                                span.getType() + ", start : " + span.getStart() +
                                                ", end : " + span.getEnd());
                                    }
                                    mBackupSpanList.clear();
                                    mBackupSpanList = null;
                                }
                                mInputConnection.setDeletedSurroundingTextLength(0);

                            } else {
                                // Otherwise the text is inserted at the Editable's own offset.
                                printLog(TAG, "onTextChanged insertText at (" + start + "), str : " + str);
                                mObjectText.insertText(str, start);
                            }
                        } else {
                            printLog(TAG, "onTextChanged replaceText(" + start + ", " +
                                    surroundingTextLength + "), str = " + str);
                            // A pending surrounding length turns the insertion into a replacement
                            // of that many characters, after which the counter is reset.
                            mObjectText.replaceText(str, start, surroundingTextLength);
                            mInputConnection.setSurroundingTextLength(0);
                        }
                    } else {
                        String objectString =  mObjectText.getText();
                        if (objectString == null) {
                            return;
                        }
                        // An empty str means pure removal.
                        if (str.length() < 1) {
                            // When the connection reports a real change, the text is removed from
                            // the shape directly.
                            if (mInputConnection.isTextChanged()) {
                                printLog(TAG, "onTextChanged removeText(" + start + ", " +
                                        before + ")");

                                int preCursor = mObjectText.getCursorPosition();
                                mObjectText.removeText(start, before);

                                // original text is removed but nothing is appended actually
                                // so editable should be updated by object
                                if (preCursor == mObjectText.getCursorPosition()) {
                                    isRemoveOnlyBullet = true;
                                    mEditable.replace(0, mEditable.length(), mObjectText.getText());
                                    isRemoveOnlyBullet = false;
                                    setSelection(preCursor, preCursor);
                                }
                            } else {
                                // Otherwise the shape is left untouched and the removed count is
                                // added to the pending length. For example, 0 plus 2 deleted
                                // becomes 2, so the next insertion "xy" replaces 2 shape
                                // characters.
                                mInputConnection.setSurroundingTextLength(surroundingTextLength + before);
                            }
                        } else {
                            // A replacement writes over before characters, or over the pending
                            // length when one is recorded, and then clears that length.
                            if (surroundingTextLength == 0) {
                                printLog(TAG, "onTextChanged replaceText(" + start + ", " +
                                        before + "), str : " + str);
                                mObjectText.replaceText(str, start, before);
                            } else {
                                printLog(TAG, "onTextChanged replaceText(" + start + ", " +
                                        surroundingTextLength + "), str : " + str);
                                mObjectText.replaceText(str, start, surroundingTextLength);
                                mInputConnection.setSurroundingTextLength(0);
                            }
                        }
                    }

                    // The input method is told about the selection only when characters were
                    // inserted.
                    if (count != 0) {
                        updateSelection();
                    }

                    if (mNativeTextView != 0x00000000) {
                        Native_update(mNativeTextView);
                    }

                    printLog(TAG, "onTextChanged editable : " + mEditable.toString() +
                            ", object : " + mObjectText.getText());
                } else {
                    // Returning here also skips the voice-input popup handling below.
                    return;
                }
            } catch (SpenAlreadyClosedException e) {
                e.printStackTrace();
            }

            String inputMethodId = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            // The popup is shown only when the default input method matches VOICE_INPUT_METHOD_ID
            // and the native peer exists. It records the inserted range [start, start + count) so
            // onDeleteLastSpeechInput can remove it, and any other input method hides it.
            if (mNativeTextView != 0x00000000 && VOICE_INPUT_METHOD_ID.equals(inputMethodId)) {
                if (mDeleteTextPopup != null) {
                    mDeleteTextPopup.setStartIndexInput(start);
                    mDeleteTextPopup.setEndIndexInput(start + count);

                    if (mNativeTextView != 0x00000000) {
                        RectF rect = new RectF();

                        if (Native_getRelativeCursorRect(mNativeTextView, rect)) {
                            if (!rect.isEmpty()) {
                                Log.d(TAG, "start = " + start + "  after = " + count
                                        + "   rect = " + rect);
                                mDeleteTextPopup.show(rect);
                            }
                        }
                    }
                }
            } else {
                if (mDeleteTextPopup != null) {
                    mDeleteTextPopup.hide();
                }
            }
        }

        /**
         * @internal
         */
        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * @internal
         */
        @Override
        public void onSpanChanged(Spannable buf, Object what, int ostart,
                int oend, int nstart, int nend) {
            // Only selection spans matter here. A collapsed selection whose final position differs
            // from the shape's cursor moves that cursor and refreshes; ranged selections do not
            // move it here.
            Log.i(TAG, "onSpanChanged() oldStart : " +
                    ostart + ", oldEnd : " + oend + ", newStart : " + nstart +
                    ", newEnd : " + nend);

            boolean selChanged = false;
            int newSelStart = -1;
            int newSelEnd = -1;
            if (what == Selection.SELECTION_END) {
                Log.d(TAG, "onSpanChanged() Selection.SELECTION_END");
                selChanged = true;
                newSelEnd = nstart;
            }

            if (what == Selection.SELECTION_START) {
                Log.d(TAG, "onSpanChanged() Selection.SELECTION_START");
                selChanged = true;
                newSelStart = nstart;
            }

            // SPAN_INTERMEDIATE marks a step inside a multi-part update, so only the final change
            // is acted on. A missing start or end is then read from the buffer.
            if (selChanged &&
                    (buf.getSpanFlags(what) & Spannable.SPAN_INTERMEDIATE) == 0) {
                if (newSelStart < 0) {
                    newSelStart = Selection.getSelectionStart(buf);
                }
                if (newSelEnd < 0) {
                    newSelEnd = Selection.getSelectionEnd(buf);
                }

                if (mObjectText == null) {
                    return;
                }
                int cursorPos = mObjectText.getCursorPosition();
                Log.d(TAG, "onSpanChanged() newSelStart : " + newSelStart +
                        ", newSelEnd : " + newSelEnd +
                        ", cursorPos : " + cursorPos);
                if (newSelStart == newSelEnd) {
                    if (newSelStart != cursorPos) {
                        mObjectText.setCursorPosition(newSelStart);
                        update();
                    }
                }
            }
        }

        /**
         * @internal
         */
        @Override
        public void onSpanAdded(Spannable buf, Object what,
                int start, int end) {
            // Mirrors input-method spans into the shape. An underline or suggestion span becomes a
            // composing span over the connection's composing range, and a BackgroundColorSpan
            // becomes a shape background span with the same colour and range.
            Log.i(TAG, "onSpanAdded() start : " + start + ", end : " + end);
            if (what != null) {
                Log.i(TAG, "onSpanAdded() " + what.getClass().getSimpleName());

                if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
                    int composingStart = getComposingSpanStart();
                    int composingEnd = getComposingSpanEnd();
                    if (composingStart == -1 && composingEnd == -1) {
                        return;
                    }

                    SpenComposingSpan span = new SpenComposingSpan();
                    span.setPosition(composingStart, composingEnd);
                    span.setExpansion(3);
                    span.setComposingStyleEnabled(true);
                    mObjectText.appendTextSpan(span);
                    update();
                } else if (what instanceof BackgroundColorSpan) {
                    SpenBackgroundColorSpan span = new SpenBackgroundColorSpan();
                    span.setColor(((BackgroundColorSpan) what).getBackgroundColor());
                    span.setPosition(start, end);
                    mObjectText.appendTextSpan(span);
                    update();
                }
            }
        }

        /**
         * @internal
         */
        @Override
        public void onSpanRemoved(Spannable buf, Object what,
                int start, int end) {
            // Removes only shape spans of the matching type whose start and end equal the removed
            // platform span's. update runs even when nothing matched, but other span classes
            // return early.
            Log.i(TAG, "onSpanRemoved() start : " + start + ", end : " + end);
            if (what != null) {
                Log.d(TAG, "onSpanRemoved() " + what.getClass().getSimpleName());
                int removedSpan = 0x00;
                if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
                    removedSpan = 16; // composing span
                } else if(what instanceof BackgroundColorSpan) {
                    removedSpan = 15; // background color span
                }

                if (removedSpan == 0x00) {
                    return;
                }
                ArrayList<SpenTextSpanBase> spans = mObjectText.findTextSpan(start, end);
                if (spans != null && spans.size() > 0) {
                    for (SpenTextSpanBase span : spans) {
                        int type = span.getType();
                        if (removedSpan == type) {
                            if (span.getStart() == start && span.getEnd() == end) {
                                Log.d(TAG, "onSpanRemoved() find!!");
                                mObjectText.removeTextSpan(span);
                            }
                        }
                    }
                }
                update();
            }
        }
    }

    /**
     * Masking with 0xfc00 keeps the top six bits, which equal 0xd800 only for high surrogates
     * U+D800 to U+DBFF. For example, 0xD83D gives 0xD800 and returns true, while the low surrogate
     * 0xDE00 gives 0xDC00 and returns false.
     */
    private boolean isHighSurrogateByte(int c) {
        if (DBG) {
            Log.d(TAG, "isHighSurrogateByte()");
        }
        return ((c & 0xfc00) == 0xd800) ? true : false;
    }

    /**
     * Builds the formatting state for the range start to end. Size defaults to 36 and align to -1
     * when no span or paragraph matches.
     */
    private SpenSettingTextInfo getSettingInfo(int start, int end) {
        Log.i(TAG, "getSettingInfo(" + start + ", " + end + ")");
        if (mObjectText == null) {
            return null;
        }

        SpenSettingTextInfo textInfo = new SpenSettingTextInfo();
        textInfo.size = 36;
        textInfo.align = -1;

        int sLength = 0, cLength = 0, fLength = 0;
        boolean sMatch = false, cMatch = false, fMatch = false;

        ArrayList<SpenTextSpanBase> sInfo = mObjectText.findTextSpan(start, end);
        if (sInfo != null) {
            // Spans are scanned from last to first, so the most recently appended span is seen
            // first. For size, colour and font, a match flag stops further spans of that kind once
            // a span fully covers the range.
            for (int i = sInfo.size() - 1; i >= 0; i--) { // descending
                SpenTextSpanBase info = sInfo.get(i);
                printLog(TAG, "span type = " + info.getType()
                        + ", start = " + info.getStart()
                        + ", end = " + info.getEnd());
                if (info instanceof SpenFontSizeSpan && !sMatch) {
                    // For a caret, a zero-width span sitting at the caret is a pending format and
                    // wins at once. A span that starts exactly at a non-zero caret belongs to the
                    // text after it and is skipped. Any other span sets the value but keeps
                    // scanning, so earlier-listed spans can overwrite it.
                    if (start == end) {
                        if (info.getStart() == info.getEnd()) {
                            textInfo.size = ((SpenFontSizeSpan) info).getSize();
                            sMatch = true;
                        } else if (info.getStart() == end && end != 0) {
                            // cursor position is on tail
                        } else {
                            textInfo.size = ((SpenFontSizeSpan) info).getSize();
                            sLength++;
                        }
                    } else {
                        // For a range, the first partial span sets the value. A later partial span
                        // with a different value sets the result to the mixed marker, 0 for size
                        // and colour or an empty name for font. For example, sizes 20 and 30 over
                        // halves of the selection give 0.
                        if (info.getStart() <= start && info.getEnd() >= end) {
                            textInfo.size = ((SpenFontSizeSpan) info).getSize();
                            sMatch = true;
                        } else {
                            if (sLength == 0) {
                                textInfo.size = ((SpenFontSizeSpan) info).getSize();
                                sLength++;
                            } else {
                                if (textInfo.size != ((SpenFontSizeSpan) info).getSize()) {
                                    textInfo.size = 0;
                                }
                            }
                        }
                    }
                } else if (info instanceof SpenForegroundColorSpan && !cMatch) {
                    if (start == end) {
                        if (info.getStart() == info.getEnd()) {
                            textInfo.color = ((SpenForegroundColorSpan) info).getColor();
                            cMatch = true;
                        } else if (info.getStart() == end && end != 0) {
                            // cursor position is on tail
                        } else {
                            textInfo.color = ((SpenForegroundColorSpan) info).getColor();
                            cLength++;
                        }
                    } else {
                        if (info.getStart() <= start && info.getEnd() >= end) {
                            textInfo.color = ((SpenForegroundColorSpan) info).getColor();
                            cMatch = true;
                        } else {
                            if (cLength == 0) {
                                textInfo.color = ((SpenForegroundColorSpan) info).getColor();
                                cLength++;
                            } else {
                                if (textInfo.color != ((SpenForegroundColorSpan) info).getColor()) {
                                    textInfo.color = 0;
                                }
                            }
                        }
                    }
                } else if (info instanceof SpenFontNameSpan && !fMatch) {
                    if (start == end) {
                        if (info.getStart() == info.getEnd()) {
                            textInfo.font = ((SpenFontNameSpan) info).getName();
                            fMatch = true;
                        } else if (info.getStart() == end && end != 0) {
                            // cursor position is on tail
                        } else {
                            textInfo.font = ((SpenFontNameSpan) info).getName();
                            fLength++;
                        }
                    } else {
                        if (info.getStart() <= start && info.getEnd() >= end) {
                            textInfo.font = ((SpenFontNameSpan) info).getName();
                            fMatch = true;
                        } else {
                            if (fLength == 0) {
                                textInfo.font = ((SpenFontNameSpan) info).getName();
                                fLength++;
                            } else {
                                if (textInfo.font.compareTo(((SpenFontNameSpan) info).getName()) != 0) {
                                    textInfo.font = "";
                                }
                            }
                        }
                    }
                } else if (info instanceof SpenBoldSpan) {
                    // Style bits are only ever OR-ed in, and only by an enabled span that covers
                    // the whole range. The same tail rule skips a non-empty span starting at a
                    // non-zero end.
                    if (info.getStart() == end && info.getEnd() != info.getStart() && end != 0) {
                        // cursor position is on tail
                    } else {
                        if (((SpenBoldSpan) info).isBoldStyleEnabled()) {
                            if (start >= info.getStart() && end <= info.getEnd()) {
                                textInfo.style |= 1;
                            }
                        }
                    }
                } else if (info instanceof SpenItalicSpan) {
                    if (info.getStart() == end && info.getEnd() != info.getStart() && end != 0) {
                        // cursor position is on tail
                    } else {
                        if (((SpenItalicSpan) info).isItalicStyleEnabled()) {
                            if (start >= info.getStart() && end <= info.getEnd()) {
                                textInfo.style |= 2;
                            }
                        }
                    }
                } else if (info instanceof SpenUnderlineSpan) {
                    if (info.getStart() == end && info.getEnd() != info.getStart() && end != 0) {
                        // cursor position is on tail
                    } else {
                        if (((SpenUnderlineSpan) info).isUnderlineStyleEnabled()) {
                            if (start >= info.getStart() && end <= info.getEnd()) {
                                textInfo.style |= 4;
                            }
                        }
                    }
                }
            }
        }

        // Paragraph records are matched by line index. A record applies when the start line is at
        // or after its start and the end line is before its end, and later records in the list
        // overwrite earlier ones.
        int startEnterCount = getEnterCount(start, true);
        int endEnterCount = getEnterCount(end, true);

        ArrayList<SpenTextParagraphBase> pInfo = mObjectText.getTextParagraph();
        if (pInfo != null) {
            for (SpenTextParagraphBase info : pInfo) {
                if (info.getType() == 3) { // alignment
                    printLog(TAG, "align type = " + ((SpenAlignmentParagraph) info).getAlignment()
                            + ", start = " + info.getStart()
                            + ", end = " + info.getEnd());
                    if ((startEnterCount >= info.getStart())
                            && (endEnterCount < info.getEnd())) {
                        textInfo.align = ((SpenAlignmentParagraph) info).getAlignment();
                    }
                } else if (info.getType() == 4) { // line spacing
                    printLog(TAG, "linespacing type = "
                            + ((SpenLineSpacingParagraph) info).getLineSpacingType()
                            + ", start = " + info.getStart()
                            + ", end = " + info.getEnd());
                    if ((startEnterCount >= info.getStart())
                            && (endEnterCount < info.getEnd())) {
                        textInfo.lineSpacingType = ((SpenLineSpacingParagraph) info).getLineSpacingType();
                        textInfo.lineSpacing = ((SpenLineSpacingParagraph) info).getLineSpacing();
                    }
                } else if (info instanceof SpenBulletParagraph) {
                    printLog(TAG, "bullet type = "
                            + ((SpenBulletParagraph) info).getBulletType()
                            + ", start = " + info.getStart()
                            + ", end = " + info.getEnd());
                    if ((startEnterCount >= info.getStart())
                            && (endEnterCount < info.getEnd())) {
                        textInfo.bulletType = ((SpenBulletParagraph) info).getBulletType();
                    }
                }
            }
        }

        printLog(TAG, "getSettingInfo() color : " + textInfo.color +
                ", style : " + textInfo.style +
                ", size : " + textInfo.size +
                ", align : " + textInfo.align +
                ", bulletType : " + textInfo.bulletType);
        return textInfo;
    }

    /**
     * With checkBefore, returns the number of '\n' or '\r' characters before pos, which is pos's
     * line index. For example, "ab\ncd\nef" with pos 4 gives 1. A "\r\n" pair counts as two, and a
     * pos at or beyond the length counts the whole text.
     */
    private int getEnterCount(int pos, boolean checkBefore) {
        String text = mObjectText.getText();
        if (text == null) {
            return 0;
        }

        int end = text.length();
        int count = 0;

        if (!checkBefore) {
            for (int i = pos; i < end; i++) {
                char c = text.charAt(i);
                if (c == '\n' || c == '\r') {
                    count++;
                    break; // count only the first line break
                }
            }
            return count;
        } else {
            if (pos < end) {
                end = pos;
            } else {
                Log.d(TAG, "getEnterCount() invalid pos : " + pos);
            }

            for (int i = 0; i < end; i++) {
                char c = text.charAt(i);
                if (c == '\n' || c == '\r') {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Unlike setTextStyle, the range stays the selection even when the view is not focused. A
     * caret gives a zero-width span, which getSettingInfo treats as the pending format at that
     * caret.
     */
    private void setTextFont(SpenTextSpanBase textSpan) {
        Log.i(TAG, "setTextFont()");

        int start = Selection.getSelectionStart(mEditable);
        int end = Selection.getSelectionEnd(mEditable);

        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        if (textSpan instanceof SpenForegroundColorSpan) {
            setTextFontColor(((SpenForegroundColorSpan) textSpan).getColor(), start, end);
        } else if (textSpan instanceof SpenFontSizeSpan) {
            setTextFontSize(((SpenFontSizeSpan) textSpan).getSize(), start, end);
        } else if (textSpan instanceof SpenFontNameSpan) {
            setTextFontName(((SpenFontNameSpan) textSpan).getName(), start, end);
        }
    }

    /**
     * When the view is unfocused, the style applies to the whole shape text instead of the
     * selection. The type codes 1, 2 and 4 match the info.style bits.
     */
    private void setTextStyle(int type, boolean enabled) {
        if (DBG) {
            Log.d(TAG, "setTextStyle()");
        }
        int start = Selection.getSelectionStart(mEditable);
        int end = Selection.getSelectionEnd(mEditable);

        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        if (!isFocused()) {
            start = 0;
            end = 0;
            String str = mObjectText.getText();
            if (str != null) {
                end = str.length();
            }
        }

        if (type == 1) {
            setTextBold(enabled, start, end);
        } else if (type == 2) {
            setTextItalic(enabled, start, end);
        } else if (type == 4) {
            setTextUnderline(enabled, start, end);
        }
    }

    /**
     * New spans are appended on top of existing ones and do not replace them; getSettingInfo
     * resolves overlaps by scanning from the last span. Like the setters below, this does nothing
     * when no shape is bound.
     */
    private void setTextFontSize(float size, int start, int end) {
        Log.i(TAG, "setTextFontSize( " + start + ", " + end + " )" +
                " size = " + size);
        if (mObjectText == null) {
            return;
        }
        SpenFontSizeSpan span = new SpenFontSizeSpan();
        span.setPosition(start, end);
        span.setExpansion(3);
        span.setSize(size);
        mObjectText.appendTextSpan(span);
    }

    /**
     * Appends a colour span over the given range.
     */
    private void setTextFontColor(int color, int start, int end) {
        Log.i(TAG, "setTextFontColor( " + start + ", " + end + " )" +
                " color = " + color);
        if (mObjectText == null) {
            return;
        }
        SpenForegroundColorSpan span = new SpenForegroundColorSpan();
        span.setPosition(start, end);
        span.setExpansion(3);
        span.setColor(color);
        mObjectText.appendTextSpan(span);
    }

    /**
     * Appends a font-name span over the given range.
     */
    private void setTextFontName(String font, int start, int end) {
        Log.i(TAG, "setTextFontName( " + start + ", " + end + " )" +
                " font = " + font);
        if (mObjectText == null) {
            return;
        }
        SpenFontNameSpan span = new SpenFontNameSpan();
        span.setPosition(start, end);
        span.setExpansion(3);
        span.setName(font);
        mObjectText.appendTextSpan(span);
    }

    /**
     * An off span is still appended, and getSettingInfo sets the bold bit only for enabled spans.
     */
    private void setTextBold(boolean enabled, int start, int end) {
        Log.i(TAG, "setTextBold( " + start + ", " + end + " )" +
                " " + (enabled ? "on" : "off"));
        if (mObjectText == null) {
            return;
        }
        SpenBoldSpan span = new SpenBoldSpan();
        span.setPosition(start, end);
        span.setExpansion(3);
        span.setBoldStyleEnabled(enabled);
        mObjectText.appendTextSpan(span);
    }

    /**
     * Appends an italic on or off span over the given range.
     */
    private void setTextItalic(boolean enabled, int start, int end) {
        Log.i(TAG, "setTextItalic( " + start + ", " + end + " )" +
                " " + (enabled ? "on" : "off"));
        if (mObjectText == null) {
            return;
        }
        SpenItalicSpan span = new SpenItalicSpan();
        span.setPosition(start, end);
        span.setExpansion(3);
        span.setItalicStyleEnabled(enabled);
        mObjectText.appendTextSpan(span);
    }

    /**
     * Appends an underline on or off span over the given range.
     */
    private void setTextUnderline(boolean enabled, int start, int end) {
        Log.i(TAG, "setTextUnderline( " + start + ", " + end + " )" +
                " " + (enabled ? "on" : "off"));
        if (mObjectText == null) {
            return;
        }
        SpenUnderlineSpan span = new SpenUnderlineSpan();
        span.setPosition(start, end);
        span.setExpansion(3);
        span.setUnderlineStyleEnabled(enabled);
        mObjectText.appendTextSpan(span);
    }

    /**
     * Converts the character selection into a paragraph range from the start line to one past the
     * end line. For example, "ab\ncd\nef" with selection 1 to 4 gives 0 to 2, and a caret at 7
     * gives 2 to 3. An unfocused view uses the whole text.
     */
    private void setParagraph(SpenTextParagraphBase paragraphInfo) {
        Log.i(TAG, "setParagraph()");
        if (paragraphInfo == null) {
            return;
        }

        int start = Selection.getSelectionStart(mEditable);
        int end = Selection.getSelectionEnd(mEditable);

        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        if (!isFocused()) {
            start = 0;
            end = 0;

            String str = mObjectText.getText();
            if (str != null) {
                end = str.length();
            }
        }

        if (start == end) {
            start = getEnterCount(start, true);
            end = start + 1;
        } else {
            start = getEnterCount(start, true);
            end = getEnterCount(end, true) + 1;
        }

        if (paragraphInfo instanceof SpenAlignmentParagraph) {
            setParagraphAlign(((SpenAlignmentParagraph) paragraphInfo).getAlignment(),
                    start, end);
        } else if (paragraphInfo instanceof SpenLineSpacingParagraph) {
            setParagraphSpacing(((SpenLineSpacingParagraph) paragraphInfo).getLineSpacingType(),
                    start, end, ((SpenLineSpacingParagraph) paragraphInfo).getLineSpacing());
        } else if (paragraphInfo instanceof SpenBulletParagraph) {
            setParagraphBullet(((SpenBulletParagraph) paragraphInfo).getBulletType(),
                    start, end);
        }
    }

    /**
     * Appends an alignment record over the line range; earlier records stay in place.
     */
    private void setParagraphAlign(int align, int start, int end) {
        if (DBG) {
            Log.d(TAG, "setParagraphAlign()\n" +
                    "align = " + align +
                    ", start = " + start + ", end = " + end);
        }

        if (mObjectText == null) {
            return;
        }

        SpenAlignmentParagraph para = new SpenAlignmentParagraph();
        para.setPosition(start, end);
        para.setAlignment(align);
        mObjectText.appendTextParagraph(para);
    }

    /**
     * Appends a line-spacing record carrying both the spacing type and the amount.
     */
    private void setParagraphSpacing(int type, int start, int end, float spacing) {
        if (DBG) {
            Log.d(TAG, "setParagraphSpacing()\n" +
                    " type = " + type + ", start = " + start +
                    ", end = " + end + ", spacing = " + spacing);
        }
        if (mObjectText == null) {
            return;
        }
        SpenLineSpacingParagraph span = new SpenLineSpacingParagraph();
        span.setPosition(start, end);
        span.setLineSpacingType(type);
        span.setLineSpacing(spacing);
        mObjectText.appendTextParagraph(span);
    }

    /**
     * onKeyDown also calls this with type 0 over 0 to 1 to clear the bullet on the first
     * paragraph.
     */
    private void setParagraphBullet(int type, int start, int end) {
        if (DBG) {
            Log.d(TAG, "setParagraphBullet()\n" +
                    "type = " + type + ", start = " + start + ", end = " + end);
        }
        if (mObjectText == null) {
            return;
        }

        SpenBulletParagraph span = new SpenBulletParagraph();
        span.setPosition(start, end);
        span.setBulletType(type);
        mObjectText.appendTextParagraph(span);
    }

    /**
     * Called from close to drop the composing spans that onSpanAdded created.
     */
    private void removeComposingSpans() {
        Log.i(TAG, "removeComposingSpans()");
        if (mObjectText != null) {
            ArrayList<SpenTextSpanBase> spans = mObjectText.getTextSpan();

            if (spans != null && spans.size() > 0) {
                for (SpenTextSpanBase span : spans) {
                    if (span.getType() == 16) { // composing span
                        mObjectText.removeTextSpan(span);
                    }
                }
            }
        }
    }

    /**
     * Called from close to drop the background spans mirrored from the Editable.
     */
    private void removeBackgroundSpans() {
        Log.i(TAG, "removeBackgroundSpans()");

        if(mObjectText != null) {
            ArrayList<SpenTextSpanBase> spans = mObjectText.getTextSpan();

            if (spans != null && spans.size() > 0) {
                for (SpenTextSpanBase span : spans) {
                    if (span.getType() == 15) { // background color span
                        mObjectText.removeTextSpan(span);
                    }
                }
            }
        }
    }

    /**
     * Debounce timer for setting updates. It holds the view only weakly, so a pending message does
     * not keep a discarded view alive.
     */
    private static class Typing extends Handler {
        public static final int INPUT_END_MESSAGE = 1;
        private final static int INPUT_DELAY = 500;
        private final WeakReference<WritingTextBox> mTextBox;

        Typing(WritingTextBox textBox) {
            mTextBox = new WeakReference<WritingTextBox>(textBox);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mTextBox == null) {
                return;
            }

            // A view that has already been garbage-collected simply drops the message.
            WritingTextBox textBox = mTextBox.get();
            if (textBox == null) {
                return;
            }

            switch (msg.what) {
            case INPUT_END_MESSAGE:
                textBox.onUpdateSettingInfo();
                break;

            default:
                break;
            }

            super.handleMessage(msg);
        }

        /**
         * Replaces any pending message, so onUpdateSettingInfo runs 500 ms after the last call in
         * a burst of calls.
         */
        public void startInput() {
            removeMessages(INPUT_END_MESSAGE);
            sendEmptyMessageDelayed(INPUT_END_MESSAGE, INPUT_DELAY);
        }

        public void stopInput() {
            removeMessages(INPUT_END_MESSAGE);
        }
    }

    /**
     * Logs only when the debug level read in init is above 0.
     */
    private void printLog(String tag, String string) {
        if (mDebugLevel > 0) {
            Log.d(tag, string);
        }
    }

    /**
     * Returns the native peer handle, with 0 meaning none. The other natives take that handle, and
     * this class calls them only while it is non-zero; the rectangle getters fill rect and report
     * success.
     */
    private static native long Native_init();

    private static native void Native_finalize(long nativeTextView);

    private static native boolean Native_construct(long nativeTextView,
            Context context, WritingTextBox textView);

    private static native void Native_update(long nativeTextView);

    private static native boolean Native_onKeyEvent(long nativeTextView, int action,
            int keyCode, long downTime, long eventTime, int repeatCount,
            int metaState, int flags);

    private static native boolean Native_getRelativeCursorRect(long nativeTextView,
            RectF rect);

    private static native boolean Native_getRelativeSelectedRect(long nativeTextView,
            RectF rect);
}
