/*
 * Connects an Android View's hardware keys and soft keyboard to one text content object of an S
 * Pen document, keeping an Editable copy of that content's text as the buffer the IME edits. A
 * ChangeWatcher span on the Editable turns each text edit, selection move and composing or
 * background span into calls on the content object and on the document cursor. Document change
 * events flow the other way: they rebuild the Editable through initEditable whenever the content's
 * text no longer matches it. Length filters cap input and post a toast at the limit. setDocument
 * has to precede setContent for the filters to be installed, and close releases the listeners,
 * handlers and the connection.
 */
package com.samsung.android.sdk.composer.input;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.text.style.BackgroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.SuggestionSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.spen.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One instance serves one view; every field below is read and written on the thread that delivers
 * key, IME and span callbacks, and the two Handler subclasses post back to it.
 */
public class SpenInputManager {

    private static final String TAG = "SpenInputManager";
    /**
     * True only on builds whose Build.TYPE is "eng"; it gates the per-key logging in the key
     * handlers.
     */
    private final static boolean DBG = "eng".equals(Build.TYPE);
    /**
     * Filled from a system property in the constructor; any value above zero turns on printLog
     * output and the span dumps in onDeleteSurroundingText.
     */
    private Integer mDebugLevel = 0;
    private Context mContext;
    private View mView;
    private boolean mIsTitle;

    private SpenSDoc mSdoc = null;
    /**
     * Spans captured by onDeleteSurroundingText and re-applied, with a widened end, by the
     * insertion branch of onTextChanged, which then clears and nulls the list.
     */
    private ArrayList<SpenTextSpan> mBackupSpanList = null;
    /**
     * The content being edited; null means no content is bound and the Editable is left empty with
     * no watcher or filters.
     */
    private SpenContentText mObjectText = null;
    /**
     * Created once by initEditable and afterwards cleared and refilled in place on every content
     * switch; only close sets it back to null.
     */
    private Editable mEditable = null;
    private KeyListener mKeyListener = null;
    /**
     * Reports a delete key that was pressed or released within the last 200 ms; setContent checks
     * it so that switching content while delete repeats does not restart the IME.
     */
    private KeyLongPressDetector mDelKeyLongPressDetector;
    private SpenInputConnection mInputConnection;

    private AccessibilityManager mAccessibilityManager = null;
    /**
     * While true, selection changes in the Editable are not pushed to the document;
     * blockUpdateSelection sets it and BlockHandler clears it 1500 ms later.
     */
    private boolean mIsBlockSelection = false;
    private BlockHandler mBlockHandler;
    /**
     * A single Toast is reused so repeated limit hits replace its text instead of queuing new
     * toasts.
     */
    private Toast mToastMessage;
    private TextBoxActionListener mTextBoxActionListener = null;

    /**
     * Budget shared by all non-title text of the document; each body content may grow only by what
     * the other contents leave unused.
     */
    private final static int TEXT_INPUT_LIMITED = 30000;
    /**
     * Absolute cap on the length of a title content, independent of the document's total text
     * length.
     */
    private final static int TITLE_INPUT_LIMITED = 50;
    /**
     * Used by the length filter to tell whether an incoming chunk contains a space when deciding
     * to show the limit toast.
     */
    private final static Pattern PATTERN_FIND_SPACE = Pattern.compile(" ");

    /**
     * TextBoxActionListener is the callback interface used by the TextBox when its action is occur.
     */
    public interface TextBoxActionListener {
        public void onComposingText();

        public void onCommitText();

        public boolean onPerformContextMenuAction(int id);

        public void onContentRemoved();
    }

    /**
     * The view must be non-null with a context. The debug level is read through reflection on the
     * hidden android.os.SystemProperties class; any failure, such as a missing class or denied
     * access, is printed and leaves the level at 0.
     */
    public SpenInputManager(View view) {
        Log.i(TAG, "SpenInputManager()");

        mView = view;
        mContext = mView.getContext();
        mBlockHandler = new BlockHandler(this);
        mDelKeyLongPressDetector = new KeyLongPressDetector(this);
        mAccessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);

        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getInt = systemPropertiesClass.getMethod("getInt", String.class, int.class);
            mDebugLevel = (Integer) getInt.invoke(systemPropertiesClass, "persist.sys.composer.debug", 0);
        } catch (Exception e) {
            e.printStackTrace();
            mDebugLevel = 0;
        }
    }

    /**
     * Teardown order matters: the document listener is dropped first so no content callbacks
     * arrive mid-teardown, and the ChangeWatcher is removed before the Editable is cleared so the
     * clear is not mirrored as a removeText on the content object. Pending handler messages are
     * cancelled, and the composing text is finished before the connection is closed.
     */
    public void close() {
        Log.i(TAG, "close()");

        if (mSdoc != null) {
            // Registration is keyed by this object's hashCode, so the same key is used to
            // unregister here and in setDocument.
            mSdoc.unregistContentListener(this.hashCode());
        }

        if (mEditable != null) {
            removeChangeWatcher();
            // Filters are dropped first so the following clear is not run through the length and
            // emoji filters.
            mEditable.setFilters(new InputFilter[0]);
            mEditable.clear();
            mEditable = null;
        }

        if (mBlockHandler != null) {
            mBlockHandler.stopBlock();
            mBlockHandler = null;
        }

        if (mDelKeyLongPressDetector != null) {
            mDelKeyLongPressDetector.close();
            mDelKeyLongPressDetector = null;
        }

        mView = null;
        mContext = null;
        mKeyListener = null;
        mTextBoxActionListener = null;

        if (mInputConnection != null) {
            mInputConnection.finishComposingText();
            mInputConnection.close();
            mInputConnection = null;
        }
    }

    /**
     * Set document to which this text box is applied.
     */
    public void setDocument(SpenSDoc doc) {
        // Any previous document is unregistered before the new one is stored; passing null only
        // detaches. The content listener forwards removals to the action listener and resyncs the
        // Editable when the bound content's text changes. The text-limit listener routes both
        // title and body overflow to checkInputFilter, and a false exceed flag is ignored.
        Log.i(TAG, "setDocument()");

        if (mSdoc != null) {
            mSdoc.unregistContentListener(this.hashCode());
        }

        mSdoc = doc;
        if (mSdoc != null) {
            mSdoc.registContentListener(this.hashCode(), new SpenSDoc.ContentEventListener() {
                @Override
                public void onContentRemoved(SpenSDoc sdoc, ArrayList<SpenContentBase> removedObjectList,
                        ArrayList<Integer> removedTypeList) {

                    Log.i(TAG, "onContentRemoved()");

                    if (mTextBoxActionListener != null) {
                        mTextBoxActionListener.onContentRemoved();
                    }
                }

                @Override
                public void onContentChanged(SpenSDoc sdoc, ArrayList<SpenContentBase> changedObjectList,
                        ArrayList<Integer> indexList, ArrayList<Integer> changedTypeList,
                        ArrayList<Integer> historyPosList) {

                    if (changedObjectList == null) {
                        return;
                    }

                    // changedTypeList is read with the same index as changedObjectList, so the two
                    // lists are expected to be parallel and of equal length.
                    for (int i = 0; i < changedObjectList.size(); i++) {
                        SpenContentBase content = changedObjectList.get(i);
                        // text content whose text was modified
                        if (content.getType() == 1
                                && changedTypeList.get(i) == 2) {
                            Log.i(TAG, "onSDocTextChanged()");

                            if (sdoc == null) {
                                Log.e(TAG, "onTextChanged() invalid argument");
                                return;
                            }

                            // The rebuild runs only when the content's text differs from the
                            // Editable. Edits typed here are written into the content by
                            // onTextChanged, so the Editable already matches and no rebuild loop
                            // follows; mEditable is non-null here because binding mObjectText
                            // always runs initEditable.
                            if (mObjectText != null && content.equals(mObjectText)) {
                                String str = mObjectText.getText();
                                if (str != null && (mEditable.toString().compareTo(str) != 0)) {
                                    initEditable();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onThumbnailAddable(SpenSDoc sdoc, boolean addable) {

                }

                @Override
                public void onContentAdded(SpenSDoc sdoc, ArrayList<SpenContentBase> addedObjectList,
                        ArrayList<Integer> addedTypelist) {
                    Log.i(TAG, "onContentAdded()");
                }
            });

            mSdoc.setContentTextChangedListener(new SpenSDoc.ContentTextChangedListener() {
                @Override
                public void onExceedSDocTitleLimit(SpenSDoc sdoc, SpenContentText textObj, boolean exceed) {
                    Log.i(TAG, "onExceedSDocTitleLimit() isExceed : " + exceed);

                    if (exceed) {
                        checkInputFilter(sdoc, textObj);
                    }
                }

                @Override
                public void onExceedSDocTextLimit(SpenSDoc sdoc, SpenContentText textObj, boolean exceed) {
                    Log.i(TAG, "onExceedSDocTextLimit() isExceed : " + exceed);

                    if (exceed) {
                        checkInputFilter(sdoc, textObj);
                    }
                }
            });
        }
    }

    /**
     * Set {@link TextBoxActionListener} used by the text box when its action is occur.
     */
    public void setActionListener(TextBoxActionListener listener) {
        Log.i(TAG, "setActionListener()");

        mTextBoxActionListener = listener;
    }

    public SpenContentText getContent() {
        return mObjectText;
    }

    /**
     * Set content object to which this text box is applied.
     */
    public void setContent(final SpenContentText textObject, boolean isTitle) {
        Log.i(TAG, "setContent() isTitle = " + isTitle);

        boolean restartInput = false;
        boolean isTitleChanged = (mIsTitle != isTitle) ? true : false;
        Log.d(TAG, "setContent() isTitleChanged = " + isTitleChanged);
        mIsTitle = isTitle;

        if (textObject == null) {
            Log.d(TAG, "setContent() invalid argument");

            if (mObjectText != null) {
                removeComposingSpans();
                removeBackgroundSpans();
            }
            mObjectText = null;

            initEditable();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.restartInput(mView);

        } else {
            // On the first call mObjectText is null, and equals(null) is false, so
            // isContentChanged is true.
            boolean isContentChanged = !textObject.equals(mObjectText);
            Log.d(TAG, "setContent() isContentChanged = " + isContentChanged);

            if (isContentChanged) {
                removeComposingSpans();
                removeBackgroundSpans();
            }


            // When isContentChanged is false, mObjectText equals the non-null textObject, so the
            // getText call after the short-circuit cannot hit a null object.
            if (isContentChanged || (mObjectText.getText() != null  && mEditable != null && mEditable.toString().compareTo(mObjectText.getText()) != 0)) {

                // A null mObjectText here means this is the first binding, which does not restart
                // the IME; the long-press check keeps a repeating delete key from resetting the
                // keyboard session.
                if (mObjectText != null && isContentChanged
                        && (mDelKeyLongPressDetector == null || !mDelKeyLongPressDetector.isLongPress())) {
                    restartInput = true;
                }

                // Assigned before initEditable because that method reads mObjectText to fill the
                // Editable.
                mObjectText = textObject;
                initEditable();

                if (restartInput) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.restartInput(mView);
                }
            }
        }
    }

    public Editable getEditable() {
        return mEditable;
    }

    /**
     * Negative indices or no bound content do nothing. The content's cursor is moved to end
     * whenever end fits the content, even if the Editable bounds check below then rejects the
     * call. Example: content and Editable both of length 5 with setSelection(2, 7): the cursor is
     * untouched, the bounds check fails, and the method returns.
     */
    public void setSelection(int start, int end) {
        Log.i(TAG, "setSelection() start : " + start + ", end : " + end);

        if (start < 0 || end < 0) {
            return;
        }

        if (mEditable == null || mObjectText == null) {
            return;
        }

        if (mObjectText.getLength() >= end) {
            mObjectText.setCursorPosition(end);
        }

        int length = mEditable.length();
        if (length < start || length < end) {
            Log.e(TAG, "setSelection() index out of bounds..length = " + length
                    + ", start = " + start + ", end = " + end);
            return;
        }

        // Setting the selection fires ChangeWatcher.onSpanChanged, which may move the document
        // cursor; updateSelection then reports the new range to the IME.
        Selection.setSelection(mEditable, start, end);
        updateSelection();
    }

    public void requestDisallowInputText(boolean disallow) {
        if (mInputConnection != null) {
            mInputConnection.requestDisallowInputText(disallow);
        }
    }

    /**
     * Without an input connection the answer is false, so onKeyDown goes on to the key listener in
     * that case.
     */
    public boolean canInputText() {
        if (mInputConnection != null) {
            return mInputConnection.canInputText();
        }
        return false;
    }

    /**
     * Removes every span of the composing type from the bound content and leaves all other spans;
     * with no content bound it does nothing.
     */
    public void removeComposingSpans() {
        Log.i(TAG, "removeComposingSpans()");

        if (mObjectText == null) {
            return;
        }

        ArrayList<SpenTextSpan> spanList = mObjectText.getSpan();
        if (spanList != null && spanList.size() > 0) {
            for (SpenTextSpan textSpan : spanList) {
                // composing span
                if (textSpan.getType() == 18) {
                    Log.d(TAG, "start : " + textSpan.getStart() + ", end : " + textSpan.getEnd());
                    mObjectText.removeSpan(textSpan);
                }
            }
        }
    }

    /**
     * Same sweep as removeComposingSpans, but for the background-color span type.
     */
    public void removeBackgroundSpans() {
        Log.i(TAG, "removeBackgroundSpans()");

        if (mObjectText == null) {
            return;
        }

        ArrayList<SpenTextSpan> spanList = mObjectText.getSpan();
        if (spanList != null && spanList.size() > 0) {
            for (SpenTextSpan textSpan : spanList) {
                // background color span
                if (textSpan.getType() == 17) {
                    Log.d(TAG, "start : " + textSpan.getStart() + ", end : " + textSpan.getEnd());
                    mObjectText.removeSpan(textSpan);
                }
            }
        }
    }

    /**
     * A delete press restarts the 200 ms long-press window; the method always returns true
     * whatever the key.
     */
    public boolean onPreKeyDown(int keyCode, KeyEvent event) {
        if (DBG) {
            Log.i(TAG, "onPreKeyDown() keyCode : " + keyCode + ", action : " + event.getAction());
        }

        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (mDelKeyLongPressDetector != null) {
                    mDelKeyLongPressDetector.onKeyEvent();
                }
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * Returns false at once when the connection refuses input. Navigation, back, unknown, system
     * and modifier keys are vetoed, which only suppresses the onComposingText notification: they
     * still reach the key listener. Tab is declined before any editing. Delete keys are bracketed
     * by beginDelete and endDelete, and the key listener runs inside a batch edit so
     * updateSelection stays silent until the batch closes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DBG) {
            Log.i(TAG, "onKeyDown() " + keyCode);
        }

        if (mInputConnection != null && !mInputConnection.canInputText()) {
            return false;
        }

        boolean veto = false;
        switch (keyCode) {
            // Back also refreshes the long-press window, so setContent treats the next 200 ms as a
            // held key.
            case KeyEvent.KEYCODE_BACK:
                veto = true;
                if (mDelKeyLongPressDetector != null) {
                    mDelKeyLongPressDetector.onKeyEvent();
                }
                break;
            case KeyEvent.KEYCODE_TAB:
                return false;

            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_FORWARD_DEL:
                if (mInputConnection != null) {
                    mInputConnection.beginDelete();
                }
                break;
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_NUMPAD_DOT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                veto = true;
                break;
            case KeyEvent.KEYCODE_UNKNOWN:
                veto = true;
                break;
        }

        if (event.isSystem() || KeyEvent.isModifierKey(keyCode)) {
            veto = true;
        }

        if (mKeyListener != null && mEditable != null && mView != null) {
            boolean doDown = false;
            if (mInputConnection != null) {
                mInputConnection.beginBatchEdit();
            }

            // The composing notification fires only for keys pressed without Ctrl, Shift or Alt
            // and not vetoed above.
            if (!event.isCtrlPressed() && !event.isShiftPressed() && !event.isAltPressed()) {
                if (!veto) {
                    if (mTextBoxActionListener != null) {
                        mTextBoxActionListener.onComposingText();
                    }
                }
            }

            doDown = mKeyListener.onKeyDown(mView, mEditable, keyCode, event);
            if (mInputConnection != null) {
                mInputConnection.endBatchEdit();
            }

            // endDelete runs after every key that reaches the listener, not only after the delete
            // keys that called beginDelete.
            if (mInputConnection != null) {
                mInputConnection.endDelete();
            }

            if (doDown) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mirror of onPreKeyDown for key release: a delete release refreshes the long-press window,
     * and the method always returns true.
     */
    public boolean onPreKeyUp(int keyCode, KeyEvent event) {
        if (DBG) {
            Log.i(TAG, "onPreKeyUp() keyCode : " + keyCode + ", action : " + event.getAction());
        }

        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (mDelKeyLongPressDetector != null) {
                    mDelKeyLongPressDetector.onKeyEvent();
                }
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * Delete and Tab releases are consumed here. Because the delete release also restarts the
     * timer, the long-press flag stays true for 200 ms after the last delete event.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (DBG) {
            Log.i(TAG, "onKeyUp() " + keyCode);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (mDelKeyLongPressDetector != null) {
                    mDelKeyLongPressDetector.onKeyEvent();
                }
                return true;

            case KeyEvent.KEYCODE_TAB:
                return true;
        }

        if (mKeyListener != null && mView != null) {
            if (mKeyListener.onKeyUp(mView, mEditable, keyCode, event)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A title gets IME_ACTION_NEXT, while a body has no editor action. Extract UI is disabled and
     * sentence capitalisation is requested. One connection is kept across sessions; on reuse its
     * batch-edit state is cleared so a stale nesting count cannot keep updateSelection silent. The
     * initial selection comes from the Editable.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.i(TAG, "onCreateInputConnection()");

        outAttrs.actionLabel = null;
        outAttrs.label = "SPenSDK";

        int imeOptions = EditorInfo.IME_ACTION_NONE;
        Log.d(TAG, "onCreateInputConnection() isTitle = " + mIsTitle);

        if (mIsTitle) {
            imeOptions = EditorInfo.IME_ACTION_NEXT;
        }
        // OR-ed into the existing value so option bits the caller already set are kept.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI | imeOptions;

        int inputType = InputType.TYPE_CLASS_TEXT;
        outAttrs.inputType = inputType | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

        if (mInputConnection == null) {
            mInputConnection = new SpenInputConnection(mView, mTextComposingListener);
        } else {
            mInputConnection.clearBatchEdit();
        }

        outAttrs.initialSelStart = Selection.getSelectionStart(mEditable);
        outAttrs.initialSelEnd = Selection.getSelectionEnd(mEditable);
        Log.d(TAG, "onCreateInputConnection() initialSelStart = " + outAttrs.initialSelStart + ", initialSelEnd = "
                + outAttrs.initialSelEnd);

        return mInputConnection;
    }

    /**
     * On reuse, the watcher is removed before anything else so clearing the old text is not
     * written into any content; the selection is reset to 0 and reported first. With no content,
     * only a sentence-capitalizing key listener is set and the Editable stays empty without
     * watcher or filters. Otherwise the Editable is refilled and the cursor restored before the
     * watcher and filters are attached, so the refill is neither echoed into the content nor
     * truncated.
     */
    private void initEditable() {
        Log.i(TAG, "initEditable()");

        if (mEditable == null) {
            mEditable = Editable.Factory.getInstance().newEditable("");
        } else {
            removeChangeWatcher();
            Selection.setSelection(mEditable, 0);
            updateSelection();
            mEditable.setFilters(new InputFilter[0]);
            mEditable.clear();
        }

        if (mObjectText == null || mEditable == null) {
            Log.e(TAG, "mObjectText/mEditable can not be null.");
            mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
            return;
        }

        if (mInputConnection != null) {
            mInputConnection.initialize();
            mInputConnection.finishComposingText();
        }

        String strBefore = null;
        strBefore = mObjectText.getText();

        // Resets the key listener's meta and shift state kept as spans on the Editable, so a
        // pending modifier from the previous content does not carry over.
        TextKeyListener.clear(mEditable);


        // Capitalisation follows the last character: "Hello" gives Capitalize.NONE, while
        // "Hello\n" or empty text gives SENTENCES.
        if (strBefore != null && strBefore.length() > 0) {
            if (strBefore.charAt(strBefore.length() - 1) != '\n') {
                mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE);
            } else {
                mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
            }
        } else {
            mKeyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES);
        }

        String str = mObjectText.getText();
        String strBeforeCursor = null;
        String strAfterCursor = null;

        // split the text at the cursor position
        if (str != null) {
            // A stored cursor beyond the text is clamped and written back: text "abc" with cursor
            // 7 becomes cursor 3.
            int pos = mObjectText.getCursorPosition();
            if (pos > str.length()) {
                pos = str.length();
                mObjectText.setCursorPosition(pos);
            }

            // The two halves rejoin to the full text, and their split point becomes the Editable
            // cursor: "hello" with cursor 2 gives "he" and "llo", then the selection is placed at
            // 2.
            strBeforeCursor = str.substring(0, pos);
            strAfterCursor = str.substring(pos, str.length());
        }

        String strEditable = "";

        if (strBeforeCursor != null && strBeforeCursor.length() > 0) {
            strEditable = strBeforeCursor;
        }

        if (strAfterCursor != null && strAfterCursor.length() > 0) {
            strEditable = strEditable + strAfterCursor;
        }

        if (strEditable.length() > 0) {
            // Runs while no watcher or filter is attached, so this bulk fill does not reach the
            // content object and is not cut by the length limit.
            mEditable.replace(0, mEditable.length(), strEditable);

            if (strBeforeCursor != null && mEditable.length() >= strBeforeCursor.length()) {
                Selection.setSelection(mEditable, strBeforeCursor.length());
            }

        } else {
            mEditable.clear();
            Selection.setSelection(mEditable, 0);
        }

        if (mView != null) {
            mView.setFocusableInTouchMode(true);
        }

        // The connection must hold the current Editable and key listener; the watcher is then set
        // over the full text, and filters come last so they apply only to later edits.
        initInputConnection();
        setChangeWatcher();
        setInputFilter();
    }

    private void initInputConnection() {
        Log.i(TAG, "initInputConnection()");

        if (mInputConnection == null) {
            mInputConnection = new SpenInputConnection(mView, mTextComposingListener);
        }

        mInputConnection.setEditable(mEditable);
        mInputConnection.setKeyListener(mKeyListener);
    }

    /**
     * -1 when there is no Editable, and also when BaseInputConnection finds no composing region in
     * it.
     */
    private int getComposingSpanStart() {
        return (mEditable != null) ? BaseInputConnection.getComposingSpanStart(mEditable) : -1;
    }

    private int getComposingSpanEnd() {
        return (mEditable != null) ? BaseInputConnection.getComposingSpanEnd(mEditable) : -1;
    }

    /**
     * Any existing watcher is removed first so exactly one is attached. The priority bits make the
     * watcher sort ahead of lower-priority spans, and INCLUSIVE_INCLUSIVE lets the span grow over
     * text inserted at either end, including on an empty Editable. The key listener is also
     * attached as a span so it sees the Editable's span changes.
     */
    private void setChangeWatcher() {
        Log.i(TAG, "setChangeWatcher()");

        if (mEditable == null) {
            return;
        }

        final int PRIORITY = 100;
        int textLength = mEditable.length();

        removeChangeWatcher();

        Spannable sp = mEditable;
        ChangeWatcher changeWatcher = new ChangeWatcher();
        sp.setSpan(changeWatcher, 0, textLength,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE | (PRIORITY << Spanned.SPAN_PRIORITY_SHIFT));

        if (mKeyListener != null) {
            sp.setSpan(mKeyListener, 0, textLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Removes every ChangeWatcher on the Editable and leaves other spans, including the key
     * listener span, in place.
     */
    private void removeChangeWatcher() {
        if (mEditable != null) {
            Spannable sp = mEditable;

            ChangeWatcher[] watchers = sp.getSpans(0, sp.length(), ChangeWatcher.class);
            for (ChangeWatcher watcher : watchers) {
                sp.removeSpan(watcher);
            }
        }
    }

    /**
     * With no document no filters are installed, which is why setDocument must come before
     * setContent. A body's cap is the shared budget minus the document total plus this content's
     * own length: document 29990 and content 100 gives 30000 - 29990 + 100 = 110, leaving 10 free
     * characters. A title's cap is 50.
     */
    private void setInputFilter() {
        Log.i(TAG, "setInputFilter()");

        if (mSdoc == null) {
            return;
        }

        int contentLength = 0;
        if (mObjectText != null) {
            contentLength = mObjectText.getLength();
        }

        // Fixed when the filter is built and unchanged until the next initEditable, while the
        // emoji filter below recomputes its limit on every edit.
        int maxLength = (mIsTitle) ? TITLE_INPUT_LIMITED : TEXT_INPUT_LIMITED - mSdoc.getTextLength() + contentLength;
        Log.d(TAG, "setInputFilter() maxLength : " + maxLength + ", sdocLength : " + mSdoc.getTextLength()
                + ", contentLength : " + contentLength);

        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                    int dend) {
                // The base LengthFilter returns null to accept the input as is, or a truncated or
                // empty sequence to cut it.
                CharSequence rst = super.filter(source, start, end, dest, dstart, dend);

                // A toast is posted when the input was cut, and also when the source's end index
                // equals the cap and the source has no space. Example: a 50-character title chunk
                // with no space is accepted whole yet still shows the toast.
                if ((rst != null)
                        || (end == getMax() && !PATTERN_FIND_SPACE.matcher(source).find())
                        ) {
                    // Posted to the main looper so the toast shows after filtering returns; the
                    // mContext check skips it if close ran in between.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }

                            showToast((mIsTitle) ? TITLE_INPUT_LIMITED : TEXT_INPUT_LIMITED);
                        }
                    });

                }

                return rst;
            }
        };

        // Runs before the length filter, since setFilters applies filters in array order and
        // passes each result on to the next. It returns null, meaning no change, when the document
        // is missing or closed or no content is bound.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if ((mSdoc == null) || (mSdoc != null && mSdoc.isClosed()) || (mObjectText == null)) {
                    Log.e(TAG, "inputFilter() invalid argument");
                    return null;
                }

                int contentLength = mObjectText.getLength();
                int maxLength = (mIsTitle) ? TITLE_INPUT_LIMITED : TEXT_INPUT_LIMITED - mSdoc.getTextLength()
                        + contentLength;

                // A non-null result from checkEmoji replaces the incoming text and also triggers
                // the limit toast.
                CharSequence re = SpenInputEmojiUtil.checkEmoji(maxLength, source, start, end, dest, dstart, dend);
                if (re != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }

                            showToast((mIsTitle) ? TITLE_INPUT_LIMITED : TEXT_INPUT_LIMITED);
                        }
                    });
                }
                return re;
            }
        };

        mEditable.setFilters(new InputFilter[] {inputFilter, lengthFilter});
    }

    /**
     * Each call restarts the 1500 ms timer, so repeated calls extend the period during which
     * selection is not synced to the document.
     */
    private void blockUpdateSelection() {
        Log.i(TAG, "blockUpdateSelection()");
        mIsBlockSelection = true;

        if (mBlockHandler != null) {
            mBlockHandler.startBlock();
        }
    }

    /**
     * Reports selection and composing range to the IME only when it is active for this view and no
     * batch edit is open. The composing range stays -1 for an empty Editable. Nothing is reported
     * without a connection.
     */
    private void updateSelection() {
        Log.i(TAG, "updateSelection()");

        if (mView == null || mContext == null || mEditable == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if (imm == null || !imm.isActive(mView)) {
            return;
        }

        if (mInputConnection != null && mInputConnection.getBatchEditNesting() <= 0) {
            int selStart = Selection.getSelectionStart(mEditable);
            int selEnd = Selection.getSelectionEnd(mEditable);
            int candStart = -1;
            int candEnd = -1;

            if (mEditable.length() > 0) {
                candStart = SpenInputConnection.getComposingSpanStart(mEditable);
                candEnd = SpenInputConnection.getComposingSpanEnd(mEditable);
            }

            Log.d(TAG, "updateSelection() selStart : " + selStart + ", selEnd : " + selEnd + ", candStart : "
                    + candStart + ", candEnd : " + candEnd);

            imm.updateSelection(mView, selStart, selEnd, candStart, candEnd);
        }
    }

    /**
     * Content that the document cannot find by index (-1) is treated as a title, which sets the
     * limit shown in the toast. If it is the bound content, the Editable selection is reset to the
     * content's cursor so the view matches the content after rejected input.
     */
    private void checkInputFilter(SpenSDoc sdoc, SpenContentText textObj) {
        Log.i(TAG, "checkInputFilter()");

        if (sdoc == null || textObj == null) {
            Log.e(TAG, "checkInputFilter() invalid argument");
            return;
        }

        final int maxLimit = (sdoc.getContentIndex(textObj) == -1) ? TITLE_INPUT_LIMITED : TEXT_INPUT_LIMITED;
        if (textObj.equals(mObjectText)) {
            int cursorPos = textObj.getCursorPosition();
            setSelection(cursorPos, cursorPos);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }

                showToast(maxLimit);
            }
        });
    }

    /**
     * Receives events from SpenInputConnection. Composing and commit are forwarded to the action
     * listener; surrounding-text deletes stash spans for onTextChanged; selection updates go to
     * updateSelection.
     */
    private SpenInputConnection.TextComposingListener mTextComposingListener =
            new SpenInputConnection.TextComposingListener() {
        @Override
        public void onComposingText() {
            Log.i(TAG, "onComposingText()");

            if (mTextBoxActionListener != null) {
                mTextBoxActionListener.onComposingText();
            }

            // Only logs the background-color spans currently on the Editable; nothing is changed.
            if (mEditable != null) {
                BackgroundColorSpan[] spans =
                        mEditable.getSpans(0, mEditable.length(), BackgroundColorSpan.class);
                for (BackgroundColorSpan span : spans) {
                    final int start = mEditable.getSpanStart(span);
                    final int end = mEditable.getSpanEnd(span);
                    Log.i(TAG, "BG Span start : " + start + ", end : " + end + " color : "
                            + span.getBackgroundColor());
                }
            }
        }

        @Override
        public void onCommitText() {
            Log.i(TAG, "onCommitText()");

            if (mTextBoxActionListener != null) {
                mTextBoxActionListener.onCommitText();
            }
        }

        // Before the IME deletes, spans found for the before/after range are stashed. When after
        // exceeds before, spans ending past after are clipped: before=2, after=5 with a span 1..8
        // gives num 3 and the span becomes 1..5.
        @Override
        public void onDeleteSurroundingText(int before, int after) {
            Log.d(TAG, "onDeleteSurroundingText(" + before + ", " + after + ")");

            if (mObjectText != null) {
                mBackupSpanList = mObjectText.findSpan(before, after);
            } else {
                mBackupSpanList = null;
            }

            int num = after - before;
            if (num > 0 && mBackupSpanList != null) {
                for (SpenTextSpan span : mBackupSpanList) {
                    if (span != null && span.getEnd() > after) {
                        span.setPosition(span.getStart(), after);
                    }
                }

                Log.d(TAG, "onDeleteSurroundingText() backupSpanList size = " + mBackupSpanList.size());

                if (mDebugLevel > 0) {
                    for (SpenTextSpan span : mBackupSpanList) {
                        if (span != null) {
                            Log.d(TAG, "onDeleteSurroundingText() backupSpanList start = " + span.getStart() +
                                    ", end = " + span.getEnd() + ", spanType = " + span.getType());
                        }
                    }
                }
            }
        }

        @Override
        public void onUpdateSelection() {
            updateSelection();
        }

        @Override
        public boolean onPerformContextMenuAction(int id) {
            Log.i(TAG, "onPerformContextMenuAction() : " + id);

            if (mTextBoxActionListener != null) {
                mTextBoxActionListener.onPerformContextMenuAction(id);
            }

            // The listener's own result is not used; the connection always receives false.
            return false;
        }
    };

    /**
     * Attached as a span over the whole Editable by setChangeWatcher. Its text callbacks mirror
     * edits into the content object, and its span callbacks mirror composing and background spans
     * and push cursor moves to the document.
     */
    private class ChangeWatcher implements TextWatcher, SpanWatcher {
        /**
         * Filled only while accessibility is enabled, and reset after the matching text-changed
         * event is sent.
         */
        private CharSequence mBeforeText;

        /**
         * Removing any underline or suggestion span clears all composing spans on the content, and
         * removing a background span clears all background spans, not just the matching one.
         */
        @Override
        public void onSpanRemoved(Spannable buf, Object what, int start, int end) {
            Log.i(TAG, "onSpanRemoved() start : " + start + ", end : " + end);

            if (what != null) {
                Log.d(TAG, "onSpanRemoved() " + what.getClass().getSimpleName());

                if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
                    removeComposingSpans();
                } else if (what instanceof BackgroundColorSpan) {
                    removeBackgroundSpans();
                }
            }
        }

        /**
         * For composing spans, the stored range comes from the Editable's composing markers rather
         * than from the added span's own start and end; nothing is appended when no composing
         * region exists. Background spans keep their own range and color.
         */
        @Override
        public void onSpanAdded(Spannable buf, Object what, int start, int end) {
            Log.i(TAG, "onSpanAdded() start : " + start + ", end : " + end);

            if (what != null) {
                Log.d(TAG, "onSpanAdded() " + what.getClass().getSimpleName());

                if (what instanceof UnderlineSpan || what instanceof SuggestionSpan) {
                    int spanStart = getComposingSpanStart();
                    int spanEnd = getComposingSpanEnd();

                    if (spanStart == -1 && spanEnd == -1) {
                        return;
                    }

                    // composing span
                    SpenTextSpan textSpan = new SpenTextSpan(18, spanStart, spanEnd, 3);
                    textSpan.setProrpertyEnabled(true);
                    mObjectText.appendSpan(textSpan);

                } else if (what instanceof BackgroundColorSpan) {
                    // background color span
                    SpenTextSpan textSpan = new SpenTextSpan(17, start, end, 3);
                    textSpan.setProrpertyEnabled(true);
                    textSpan.setBackgroundColor(((BackgroundColorSpan) what).getBackgroundColor());
                    mObjectText.appendSpan(textSpan);
                }
            }
        }

        /**
         * Only the selection start and end spans are handled. Intermediate changes are skipped so
         * only the final step of a multi-step update syncs. Only a collapsed selection that
         * differs from the content's cursor is pushed: a selection of 4,4 with content cursor 2
         * moves the document cursor to position 4, while a range of 1..4 is not pushed.
         */
        @Override
        public void onSpanChanged(Spannable buf, Object what, int oldStart, int oldEnd, int newStart, int newEnd) {
            Log.i(TAG, "onSpanChanged() oldStart : " + oldStart + ", oldEnd : " + oldEnd + ", newStart : "
                    + newStart + ", newEnd : " + newEnd);

            boolean selChanged = false;
            int newSelStart = -1;
            int newSelEnd = -1;


            if (what == Selection.SELECTION_END) {
                Log.d(TAG, "onSpanChanged() Selection.SELECTION_END");
                selChanged = true;
                newSelEnd = newStart;
            }

            if (what == Selection.SELECTION_START) {
                Log.d(TAG, "onSpanChanged() Selection.SELECTION_START");
                selChanged = true;
                newSelStart = newStart;
            }

            if (selChanged) {
                if ((buf.getSpanFlags(what) & Spannable.SPAN_INTERMEDIATE) != 0) {
                    return;
                }

                // When only one end changed in this callback, the other end is read from the
                // buffer's current selection.
                if (newSelStart < 0) {
                    newSelStart = Selection.getSelectionStart(buf);
                }

                if (newSelEnd < 0) {
                    newSelEnd = Selection.getSelectionEnd(buf);
                }

                if (mIsBlockSelection) {
                    Log.d(TAG, "onSpanChanged() Disable sync selection.");
                    return;
                }

                if ((mSdoc == null) || (mSdoc != null && mSdoc.isClosed()) || (mObjectText == null)) {
                    return;
                }

                SpenSDoc.CursorInfo cursor = new SpenSDoc.CursorInfo();
                // getContentIndex gives -1 for a title content, and that value is passed to the
                // document as is.
                cursor.index = mSdoc.getContentIndex(mObjectText);
                cursor.pos = mObjectText.getCursorPosition();

                Log.d(TAG, "onSpanChanged() newSelStart : " + newSelStart + ", newSelEnd : "
                        + newSelEnd + ", cursorPos : " + cursor.pos);

                if (newSelStart == newSelEnd && newSelStart != cursor.pos) {
                    cursor.pos = newSelStart;
                    mSdoc.setCursorPosition(cursor);
                }
            }
        }

        /**
         * The whole text before the change is kept only for the accessibility event sent from
         * onTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mAccessibilityManager.isEnabled()) {
                mBeforeText = s.toString();
            }
        }

        /**
         * Mirrors each Editable change into the content. A nonzero surrounding-text length from
         * the connection means the IME is replacing surrounding text, and that length is used in
         * place of before. Pure deletions are applied only when the connection flags a text
         * change. Insertions restore stashed spans after an IME surrounding delete. Any insertion
         * also moves the document cursor.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {

                if (mAccessibilityManager.isEnabled()) {
                    sendAccessibilityEventTypeViewTextChanged(mBeforeText, start, before, count);
                    mBeforeText = null;
                }

                if (mObjectText == null || mInputConnection == null) {
                    return;
                }

                // Set by the connection while it replaces surrounding text; the branches below
                // consume it and reset it to 0 after use.
                int len = mInputConnection.getSurroundingTextLength();
                String str = s.subSequence(start, start + count).toString();
                printLog(TAG, "onTextChanged surroundingTextLength : " + len + ", str : " + str);

                if (before != 0) {
                    String objectString = mObjectText.getText();

                    if (objectString == null) {
                        return;
                    }

                    // Nothing was inserted, so this is a pure deletion.
                    if (str.length() < 1) {
                        if (mInputConnection.isTextChanged()) {
                            int strLength = mObjectText.getLength();

                            Log.d(TAG, "onTextChanged strLength: " + strLength + ", removeText(" + start + ", "
                                    + before + ")");

                            // Removal is clamped to the content: length 10, start 8, before 5
                            // gives 10 < 13, so removeText(8, 2).
                            if ((strLength) < start + before) {
                                Log.d(TAG, "onTextChanged strLength: " + strLength + ", removeText(" + start
                                        + ", " + before + ")");
                                mObjectText.removeText(start, (strLength) - start);
                            } else {
                                Log.d(TAG, "onTextChanged strLength: " + strLength + ", removeText(" + start
                                        + ", " + before + ")");
                                mObjectText.removeText(start, before);
                            }
                        } else {
                            // An unflagged deletion is not applied to the content; it is added to
                            // the pending surrounding length, so the next insertion replaces that
                            // many characters. Example: 3 deleted, then "ab" typed, gives
                            // replaceText("ab", start, 3) and the length resets to 0.
                            mInputConnection.setSurroundingTextLength(len + before);
                        }
                    } else {
                        // A replacement uses before as its length unless a pending surrounding
                        // length overrides it.
                        if (len == 0) {
                            printLog(TAG, "onTextChanged replaceText(" + start + ", " + before + "), str : "
                                    + str);
                            mObjectText.replaceText(str, start, before);
                        } else {
                            printLog(TAG, "onTextChanged replaceText(" + start + ", " + len + "), str : "
                                    + str);
                            mObjectText.replaceText(str, start, len);
                            mInputConnection.setSurroundingTextLength(0);
                        }
                    }
                } else {
                    // Pure insertion. The deleted-surrounding length comes from the connection's
                    // last surrounding delete.
                    int deletedSurroundingLength = mInputConnection.getDeletedSurroundingTextLength();

                    printLog(TAG, "onTextChanged surroundingTextLength : " + len
                            + ", deletedSurroundingLength : " + deletedSurroundingLength
                            + ", str.length() : " + str.length());

                    if (mInputConnection.getSurroundingTextLength() == 0) {
                        // Taken when the IME deleted 1 to str.length() characters and now
                        // reinserts: the text goes in at the content cursor, not at start.
                        if (deletedSurroundingLength > 0 && deletedSurroundingLength <= str.length()) {
                            printLog(TAG, "onTextChanged insertTextAtCursor(), cursor : "
                                    + mObjectText.getCursorPosition() + ",str : "
                                    + str.substring(0, deletedSurroundingLength));

                            mObjectText.insertTextAtCursor(str);

                            // Stashed spans are widened by the net growth: 3 deleted and "hello"
                            // inserted gives an end shift of 5 - 3 = 2. The spans are then
                            // re-appended and the stash is discarded.
                            if (mBackupSpanList != null && mBackupSpanList.isEmpty() == false) {
                                int spanEnd = str.length() - deletedSurroundingLength;
                                for (SpenTextSpan span : mBackupSpanList) {
                                    span.setPosition(span.getStart(), span.getEnd() + spanEnd);
                                    mObjectText.appendSpan(span);
                                    printLog(TAG, "onTextChanged backup span. type : " + span.getType()
                                            + ", start : " + span.getStart() + ", end : " + span.getEnd());
                                }
                                mBackupSpanList.clear();
                                mBackupSpanList = null;
                            }

                            mInputConnection.setDeletedSurroundingTextLength(0);

                        } else {
                            // Plain typing with no pending surrounding operation inserts at the
                            // Editable index.
                            printLog(TAG, "onTextChanged insertText at (" + start + "), str : " + str);
                            mObjectText.insertText(str, start);
                        }
                    } else {
                        // A pending surrounding length turns this insertion into a replacement of
                        // that many characters, after which the length resets.
                        printLog(TAG, "onTextChanged replaceText(" + start + ", " + len + "), str = " + str);

                        mObjectText.replaceText(str, start, len);

                        mInputConnection.setSurroundingTextLength(0);
                    }
                }

                // Runs whenever characters were inserted; it reports selection to the IME and
                // moves the document cursor to the content's cursor.
                if (count != 0) {
                    updateSelection();
                    SpenSDoc.CursorInfo cursor = new SpenSDoc.CursorInfo(mSdoc.getContentIndex(mObjectText),
                            mObjectText.getCursorPosition());
                    mSdoc.setCursorPosition(cursor);
                }

                printLog(TAG, "onTextChanged editable : " + mEditable.toString() + ", object : "
                        + mObjectText.getText());

            } catch (IllegalStateException ex) {
                // On IllegalStateException, if the content is at or beyond its limit (title
                // length, or document total for body text), checkInputFilter realigns the
                // selection and shows the toast. Title content is recognised by index -1.
                if (mSdoc != null && mObjectText != null) {
                    Log.d(TAG, "onTextChanged IllegalStateException!!");
                    if (mSdoc.getContentIndex(mObjectText) == -1) {
                        Log.d(TAG, "onTextChanged content type = title, total text length = "
                                + mObjectText.getLength());
                        if (mObjectText.getLength() >= TITLE_INPUT_LIMITED) {
                            checkInputFilter(mSdoc, mObjectText);
                        }
                    } else {
                        Log.d(TAG, "onTextChanged content type = normal text, total text length = "
                                + mSdoc.getTextLength());
                        if (mSdoc.getTextLength() >= TEXT_INPUT_LIMITED) {
                            checkInputFilter(mSdoc, mObjectText);
                        }
                    }
                }

                ex.printStackTrace();
            } catch (Exception ex) {
                // Any other exception is only printed, so the keyboard session continues.
                ex.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Formats the localised limit message with maxLimit and wraps it in a default-typeface span.
     * It reuses the one Toast and places it at the bottom, raised by 150 pixels. It does nothing
     * after close.
     */
    private void showToast(int maxLimit) {
        Log.i(TAG, "showToast() " + maxLimit);

        if (mContext == null) {
            return;
        }

        String msg = mContext.getResources().getString(R.string.pen_string_reached_maximum_input);
        msg = String.format(msg, maxLimit);
        Log.d(TAG, "showToast() : " + msg);
        Spannable spannable = new SpannableString(msg);

        spannable.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT), 0, spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (mToastMessage == null) {
            mToastMessage = Toast.makeText(mContext, spannable, Toast.LENGTH_SHORT);
        } else {
            mToastMessage.setText(spannable);
            mToastMessage.setDuration(Toast.LENGTH_SHORT);
        }

        mToastMessage.setGravity(Gravity.BOTTOM, 0, 150);
        mToastMessage.show();
    }

    /**
     * Callers check that accessibility is enabled; the unchecked send dispatches the event from
     * the view without repeating that check.
     */
    private void sendAccessibilityEventTypeViewTextChanged(CharSequence beforeText,
            int fromIndex, int removedCount, int addedCount) {

        AccessibilityEvent event = AccessibilityEvent.obtain(
                AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setFromIndex(fromIndex);
        event.setRemovedCount(removedCount);
        event.setAddedCount(addedCount);
        event.setBeforeText(beforeText);

        mView.sendAccessibilityEventUnchecked(event);
    }

    /**
     * Logs at debug level only when the debug property read in the constructor is above zero.
     */
    private void printLog(String tag, String msg) {
        if (mDebugLevel > 0) {
            Log.d(tag, msg);
        }
    }

    /**
     * Timer for the selection block. It holds the manager through a weak reference so a pending
     * message does not keep a closed manager alive.
     */
    private static class BlockHandler extends Handler {

        private static final int BLOCK_TIMEOUT = 1;
        private static final int BLOCK_DURATION = 1500;

        private final WeakReference<SpenInputManager> mManager;

        BlockHandler(SpenInputManager textBox) {
            mManager = new WeakReference<SpenInputManager>(textBox);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenInputManager manager = mManager.get();
            if (manager == null) {
                return;
            }

            switch (msg.what) {
                case BLOCK_TIMEOUT:
                    manager.mIsBlockSelection = false;

                    // With a document selection inside one content, the Editable gets that range;
                    // across contents it is collapsed at the end position. Example: begin (2,3)
                    // and end (4,1) give setSelection(1, 1). Without a selection the document
                    // cursor is used.
                    if (manager.mSdoc.isSelected()) {
                        SpenSDoc.CursorInfo begin = manager.mSdoc.getSelectedRegionBegin();
                        SpenSDoc.CursorInfo end = manager.mSdoc.getSelectedRegionEnd();

                        Log.d(TAG, "BLOCK_TIMEOUT() begin(" + begin.index
                                + ", " + begin.pos + "), end(" + end.index
                                + ", " + end.pos + ")");

                        if (begin.index == end.index) {
                            manager.setSelection(begin.pos, end.pos);
                        } else {
                            manager.setSelection(end.pos, end.pos);
                        }

                    } else {
                        SpenSDoc.CursorInfo cursor = manager.mSdoc.getCursorPosition();
                        Log.d(TAG, "BLOCK_TIMEOUT() cursor pos = " + cursor.pos);
                        manager.setSelection(cursor.pos, cursor.pos);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Removing the pending message first makes each call restart the full 1500 ms delay.
         */
        void startBlock() {
            Log.i(TAG, "startBlock()");
            removeMessages(BLOCK_TIMEOUT);
            sendEmptyMessageDelayed(BLOCK_TIMEOUT, BLOCK_DURATION);
        }

        void stopBlock() {
            Log.i(TAG, "stopBlock()");
            removeMessages(BLOCK_TIMEOUT);
        }
    }

    /**
     * Treats delete as held while key events keep arriving less than 200 ms apart. Each event sets
     * the flag and restarts the timer, and the timeout clears it. Events every 50 ms keep it true;
     * it turns false 200 ms after the last one.
     */
    private static class KeyLongPressDetector extends Handler {

        private static final int LONGPRESS_TIMEOUT = 1;
        private static final int LONGPRESS_DURATION = 200;

        private final WeakReference<SpenInputManager> mManager;

        private boolean mIsLongPress = false;

        KeyLongPressDetector(SpenInputManager textBox) {
            mManager = new WeakReference<SpenInputManager>(textBox);
        }

        /**
         * Cancels the pending timeout so no message reaches the handler after the manager is
         * closed; the flag keeps its last value.
         */
        public void close() {
            removeMessages(LONGPRESS_TIMEOUT);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenInputManager manager = mManager.get();
            if (manager == null) {
                return;
            }

            switch (msg.what) {
                case LONGPRESS_TIMEOUT:
                    mIsLongPress = false;
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

        void onKeyEvent() {
            Log.i(TAG, "onKeyEvent()");

            // Set before the timer is rescheduled, so isLongPress is true straight after any
            // delete or back event.
            mIsLongPress = true;

            removeMessages(LONGPRESS_TIMEOUT);
            sendEmptyMessageDelayed(LONGPRESS_TIMEOUT, LONGPRESS_DURATION);
        }

        boolean isLongPress() {
            Log.i(TAG, "DelKey LongPress : " + mIsLongPress);
            return mIsLongPress;
        }
    }

    /**
     * Applies one typeface with subpixel positioning in both measuring and drawing, so the toast's
     * message is laid out and rendered in the same face.
     */
    private static class CustomTypefaceSpan extends MetricAffectingSpan {
        private Typeface mTypeface;

        CustomTypefaceSpan(Typeface tf) {
            mTypeface = tf;
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);
            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

}
