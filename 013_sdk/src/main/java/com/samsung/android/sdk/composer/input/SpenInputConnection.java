/*
 * Connects a soft keyboard to an editable that lives outside the view, so text committed, composed
 * or deleted by the keyboard lands in that editable and the owner hears about it through
 * TextComposingListener. Because getEditable is overridden, the inherited commitText,
 * setComposingText, finishComposingText and setSelection all act on the editable given to
 * setEditable. Each edit runs between flags that isTextChanged reports while the edit is in
 * progress, and batch edits are counted. A lone line feed, or a backspace at position zero, is
 * sent as a synthetic key press instead. close drops the view, listener and key listener; after
 * that, callbacks are skipped and getExtractedText returns null.
 */
package com.samsung.android.sdk.composer.input;

import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import java.lang.reflect.Method;

public class SpenInputConnection extends BaseInputConnection {
    private static final String TAG = "SpenInputConnection";

    /**
     * Target view for key-listener calls and extracted text; close sets it to null.
     */
    private View mTextView;
    /**
     * When true, commitText, setComposingText and deleteSurroundingText refuse input and return
     * false.
     */
    private boolean mDisallowInputText;
    /**
     * Buffer that all edits go to; setEditable only replaces it with a non-null value.
     */
    private Editable mEditable;

    private KeyListener mKeyListener;
    /**
     * Batch-edit depth, read and written under this object's monitor.
     */
    private int mBatchEditNesting = 0;

    private TextComposingListener mListener = null;
    /**
     * Each of these three flags is true only between its matching begin and end helper, and
     * isTextChanged ORs them together.
     */
    private boolean mIsCommitText = false;
    private boolean mIsDeletedText = false;
    private boolean mIsComposingText = false;
    /**
     * Only set by the owner through its setter; this class itself touches it only to reset it in
     * initialize.
     */
    private int mSurroundingTextLength = 0;
    /**
     * Characters removed before the cursor by the last deleteSurroundingText call with
     * beforeLength above zero; initialize resets it.
     */
    private int mDeletedSurroundingTextLength = 0;
    /**
     * Read once in the constructor; printLog writes debug lines only when this is above 0.
     */
    private Integer mDebugLevel = 0;

    /**
     * Callbacks to the owner of the editable; each one is skipped while no listener is set.
     */
    public interface TextComposingListener {
        abstract void onCommitText();
        abstract void onComposingText();
        abstract void onDeleteSurroundingText(int start, int end);
        abstract void onUpdateSelection();
        abstract boolean onPerformContextMenuAction(int id);
    }

    /**
     * No listener setter exists, so a null listener here means this connection never fires
     * callbacks.
     */
    public SpenInputConnection(View v, TextComposingListener listener) {
        // Passing true as fullEditor makes the inherited methods edit the editable directly
        // instead of turning text into key events.
        super(v, true);

        mTextView = v;
        if (listener != null) {
            mListener = listener;
        }
        mDisallowInputText = false;

        // Reads the debug level from the platform's hidden SystemProperties class by reflection.
        // If the class, the method or the call fails, the stack trace is printed and the level
        // stays 0.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getInt", new Class[] { String.class, int.class});
            mDebugLevel = (Integer) method.invoke(clazz, new Object[] {"persist.sys.composer.debug", 0});
        } catch (Exception e) {
            e.printStackTrace();
            mDebugLevel = 0;
        }
    }

    /**
     * The editable is kept; only the view, listener and key listener are dropped.
     */
    public void close() {
        mTextView = null;
        mListener = null;
        mKeyListener = null;
    }

    public void requestDisallowInputText(boolean disallow) {
        // Composing is finished only on the change from blocked to allowed, which removes any
        // composing span before input resumes. finishComposingText does not check the flag, so it
        // runs even though the flag is still true at that point.
        if (disallow == false && mDisallowInputText == true) {
            finishComposingText();
        }
        mDisallowInputText = disallow;
    }

    public boolean canInputText() {
        return !mDisallowInputText;
    }

    public void setEditable(Editable editable) {
        if (editable != null) {
            mEditable = editable;
        }
    }

    /**
     * Overrides BaseInputConnection.getEditable, so every inherited edit method works on the
     * editable stored here; the value is null until setEditable is called.
     */
    public Editable getEditable() {
        return mEditable;
    }

    public void setKeyListener(KeyListener listener) {
        if (listener != null) {
            mKeyListener = listener;
        }
    }

    public int getBatchEditNesting() {
        synchronized (this) {
            return mBatchEditNesting;
        }
    }

    /**
     * The depth only grows while the count is zero or more; otherwise false is returned and
     * nothing changes.
     */
    public boolean beginBatchEdit() {
        Log.i(TAG, "beginBatchEdit() mBatchEditNesting : " + mBatchEditNesting);

        synchronized (this) {
            if (mBatchEditNesting >= 0) {
                mBatchEditNesting++;
                return true;
            }
        }
        return false;
    }

    public boolean endBatchEdit() {
        Log.i(TAG, "endBatchEdit() mBatchEditNesting : " + mBatchEditNesting);

        synchronized (this) {
            if (mBatchEditNesting >= 0) {
                mBatchEditNesting--;
                // onUpdateSelection fires only when the outermost batch closes: begin, begin, end,
                // end fires it once, on the second end. An end with no matching begin takes the
                // count to -1. After that, begin and end both return false until clearBatchEdit is
                // called.
                if (mBatchEditNesting == 0 && mListener != null) {
                    mListener.onUpdateSelection();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the depth to zero without firing onUpdateSelection.
     */
    public void clearBatchEdit() {
        Log.i(TAG, "clearBatchEdit() mBatchEditNesting : " + mBatchEditNesting);

        synchronized (this) {
            mBatchEditNesting = 0;
        }
    }

    /**
     * Returns false only when there is no editable. It returns true even when the key listener or
     * view is missing, or when the listener throws AbstractMethodError, which is only printed.
     */
    public boolean clearMetaKeyStates(int states) {
        Log.i(TAG, "clearMetaKeyStates()");

        Editable content = getEditable();
        if (content == null) {
            return false;
        }
        if (mKeyListener != null && mTextView != null) {
            try {
                mKeyListener.clearMetaKeyState(mTextView, content, states);
            } catch (AbstractMethodError e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Log.i(TAG, "deleteSurroundingText() beforeLength : " + beforeLength + ", afterLength : " + afterLength);

        if (mDisallowInputText) {
            return false;
        }

        Editable content = getEditable();
        if (content == null) {
            return false;
        }

        int a = Selection.getSelectionStart(content);
        int b = Selection.getSelectionEnd(content);

        // If the selection is missing (a negative offset), the request is refused and nothing is
        // edited.
        if (a < 0 || b < 0) {
            Log.e(TAG, "deleteSurroundingText() invalid cursor position. start : " + a + ", end : " + b);
            return false;
        }

        // Puts the ends in order, so a backward selection is handled like a forward one.
        if (a > b) {
            int temp = a;
            a = b;
            b = temp;
        }
        Log.d(TAG, "deleteSurroundingText() a : " +a +", b : " +b);

        if (beforeLength+afterLength>0) {
            // With the selection starting at 0 and more asked before than after, the request
            // becomes a DEL key press and release sent to the view instead of an edit. The after
            // part is then not deleted.
            if (a == 0 && beforeLength > afterLength) {
                Log.d(TAG, "deleteSurroundingText() call sendKeyEvent(KeyEvent.KEYCODE_DEL)!!");
                sendKeyEvent(KeyEvent.KEYCODE_DEL);
                return true;
            } else {
                // Marks a delete as in progress so isTextChanged is true while the content
                // changes; endDelete clears it at the end. When both lengths are zero the flag is
                // not set and nothing is deleted, but the batch edit below still runs.
                beginDelete();
            }
        }

        // These return -1 when there is no composing span. When one exists, [a, b] grows to cover
        // it, so the composing text is deleted along with the selection.
        int st = getComposingSpanStart(content);
        int en = getComposingSpanEnd(content);
        if (en < st) {
            int temp = st;
            st = en;
            en = temp;
        }
        if (st != -1 && en != -1) {
            if (st < a) {
                a = st;
            }
            if (en > b) {
                b = en;
            }
        }

        beginBatchEdit();
        int deletedLength = 0;
        // The start is clamped at 0, so asking for 5 characters with the cursor at 3 removes and
        // records only 3. The listener is told the range before the text goes.
        if (beforeLength > 0) {
            int startPosition = a - beforeLength;
            if (startPosition < 0) {
                startPosition = 0;
            }
            deletedLength = a - startPosition;
            mDeletedSurroundingTextLength = deletedLength;
            if (mListener != null) {
                mListener.onDeleteSurroundingText(startPosition, a);
            }
            printLog(TAG, "deleteSurroundingText() " + startPosition + " ~ " + a);
            content.delete(startPosition, a);
        }
        if (afterLength > 0) {
            // Removing the before part shifted later text left by deletedLength, so b -
            // deletedLength is b's new index. Example: "hello world" with the cursor at 5, before
            // 2 and after 3. First [3,5) is removed, giving "hel world", then [3,6) is removed,
            // giving "helrld". The end is clamped to the current length.
            int endPosition = b - deletedLength + afterLength;
            if (endPosition > content.length()) {
                endPosition = content.length();
            }
            printLog(TAG, "deleteSurroundingText() " + (b-deletedLength) + " ~ " + endPosition);
            content.delete(b - deletedLength, endPosition);
        }
        // Closing the batch fires onUpdateSelection when this was the outermost batch.
        endBatchEdit();
        endDelete();
        return true;
    }

    /**
     * Unlike the other edit methods, this runs even while input is disallowed, and
     * requestDisallowInputText depends on that.
     */
    public boolean finishComposingText() {
        Log.i(TAG, "finishComposingText()");
        return super.finishComposingText();
    }

    public boolean commitText(CharSequence text, int newCursorPosition) {
        printLog(TAG, "commitText() : " + text + ", newCursorPosition : " + newCursorPosition);

        if (mDisallowInputText) {
            return false;
        }

        // Only text that is exactly "\n" becomes an ENTER key press and release; "a\n" or "\n\n"
        // is committed as ordinary text.
        if (hasLineFeed(text)) {
            sendKeyEvent(KeyEvent.KEYCODE_ENTER);
            return true;                    
        }

        // The listener hears onCommitText before the text lands. True is returned whatever
        // super.commitText reports.
        beginCommit();
        super.commitText(text, newCursorPosition);
        endCommit();
        return true;
    }

    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        printLog(TAG, "setComposingText() : " + text + ", newCursorPosition : " + newCursorPosition);

        if (mDisallowInputText) {
            return false;
        }

        // Same bracket as commitText: onComposingText fires first, and the composing flag is set
        // only around the inherited replace.
        beginComposing();
        super.setComposingText(text, newCursorPosition);
        endComposing();
        return true;
    }

    public boolean setSelection(int start, int end) {
        Log.i(TAG, "setSelection() start : " + start + ", end : " + end);
        return super.setSelection(start, end);
    }

    /**
     * Ignores request and flags and always returns the whole text, with startOffset 0 and partial
     * offsets of -1, which mark a full snapshot. Returns null once close has cleared the view, or
     * when no editable is set.
     */
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        ExtractedText et = null;

        if (mTextView != null) {
            et = new ExtractedText();

            et.flags = 0;
            et.partialStartOffset = -1;
            et.partialEndOffset = -1;
            et.startOffset = 0;
            et.text = "";
            et.selectionStart = 0;
            et.selectionEnd = 0;

            Editable content = getEditable();
            if (content == null) {
                return null;
            }

            String str = content.toString();

            // An empty editable leaves text as "" with selection 0..0, without reading the
            // selection.
            if (str.length() != 0) {
                et.text = str;
                et.selectionStart = Selection.getSelectionStart(content);
                et.selectionEnd = Selection.getSelectionEnd(content);
            }
        }
        return et;
    }

    /**
     * The listener runs first and its boolean result is ignored; the inherited handler's result is
     * returned.
     */
    public boolean performContextMenuAction(int id) {
        if (mListener != null) {
            mListener.onPerformContextMenuAction(id);
        }
        return super.performContextMenuAction(id);
    }

    /**
     * Clears every change flag and both length counters; the batch depth is left as it is.
     */
    public void initialize() {
        Log.i(TAG, "initialize()");
        mIsCommitText = false;
        mIsDeletedText = false;
        mIsComposingText = false;
        mSurroundingTextLength = 0;
        mDeletedSurroundingTextLength = 0;
    }

    /**
     * Non-short-circuit OR of booleans. It is true only while a commit, compose or delete is
     * inside its begin/end bracket.
     */
    public boolean isTextChanged() {
        return mIsCommitText | mIsComposingText | mIsDeletedText;
    }

    private void beginCommit() {
        if (mListener != null) {
            mListener.onCommitText();
        }
        // A commit that starts while a delete is marked leaves only the commit flag set.
        mIsDeletedText = false;
        mIsCommitText = true;
    }

    private void endCommit() {
        mIsCommitText = false;
    }

    private void beginComposing() {
        if (mListener != null) {
            mListener.onComposingText();
        }
        mIsDeletedText = false;
        mIsComposingText = true;
    }

    private void endComposing() {
        mIsComposingText = false;
    }

    /**
     * Public so the owner can bracket its own deletions; deleteSurroundingText pairs these around
     * its edits.
     */
    public void beginDelete() {
        mIsDeletedText = true;
    }

    public void endDelete() {
        mIsDeletedText = false;
    }

    public int getSurroundingTextLength() {
        return mSurroundingTextLength;
    }

    public void setSurroundingTextLength(int length) {
        mSurroundingTextLength = length;
    }

    public int getDeletedSurroundingTextLength() {
        return mDeletedSurroundingTextLength;
    }

    public void setDeletedSurroundingTextLength(int length) {
        mDeletedSurroundingTextLength = length;
    }

    private boolean hasLineFeed(CharSequence text) {
        if (text == null) {
            return false;
        }

        if (text.toString().compareTo("\n") == 0) {
            return true;
        }
        return false;
    }

    /**
     * Sends a matched down/up pair through BaseInputConnection.sendKeyEvent. Both events share
     * eventTime as their down time, so the up event reads as the end of the same press; the flags
     * mark them as coming from a soft keyboard on the virtual keyboard device.
     */
    private void sendKeyEvent(int keyCode) {
        long eventTime = SystemClock.uptimeMillis();
        sendKeyEvent(new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_DOWN, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));

        // The up event takes a fresh event time, so it is never earlier than the down event.
        sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime,
                KeyEvent.ACTION_UP, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
    }

    /**
     * Debug details such as committed text are logged only when the debug level is above 0.
     */
    private void printLog(String tag, String msg) {
        if (mDebugLevel > 0) {
            Log.d(tag, msg);
        }
    }
}
