/*
 * Hosts a native composer canvas, referenced by the handle nativeCanvas, that displays a document
 * and accepts text and handwriting input. init creates the handle and close releases it; nearly
 * every public method and framework override first checks the handle for zero and then forwards to
 * a Native_ call. Framework input (touch, hover, keys, mouse wheel, IME) passes through the
 * floating voice view, the writing manager and a gesture detector before it reaches the canvas.
 * The private on* handlers pass canvas events such as clicks, cursor moves, scrolling, menu show
 * and hide, hover icons and links to the input manager, scroll bar, floating views and host
 * listeners. The scroll bar, floating voice view and floating text, button and GIF views are
 * sibling views added to this view's parent, so they depend on the current parent ViewGroup.
 */
package com.samsung.android.sdk.composer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.composer.SpenBitmapLoader;
import com.samsung.android.sdk.composer.composer.SpenComposerContextMenu;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.composer.SpenDrawLoop;
import com.samsung.android.sdk.composer.composer.SpenFloatingImageButton;
import com.samsung.android.sdk.composer.composer.SpenFloatingTextView;
import com.samsung.android.sdk.composer.composer.SpenGifManager;
import com.samsung.android.sdk.composer.composer.SpenGifManagerListener;
import com.samsung.android.sdk.composer.composer.SpenResources;
import com.samsung.android.sdk.composer.composer.SpenScrollBar;
import com.samsung.android.sdk.composer.composer.SpenScrollBarEdgeEffectListener;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentImage;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.document.SpenContentWeb;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.document.util.SpenSDocUtil;
import com.samsung.android.sdk.composer.input.SpenInputManager;
import com.samsung.android.sdk.composer.util.ComposerUtil;
import com.samsung.android.sdk.composer.util.CustomLinkify;
import com.samsung.android.sdk.composer.util.DateTimeLinkify;
import android.util.Patterns;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.sdk.composer.util.SpenDvfsManager;
import com.samsung.android.sdk.composer.voice.FloatingVoiceView;
import com.samsung.android.sdk.composer.voice.MediaKeyEventManager;
import com.samsung.android.sdk.composer.voice.SpenFloatingVoiceViewListener;
import com.samsung.android.sdk.composer.voice.VoiceManager;
import com.samsung.android.sdk.composer.writing.WritingManager;
import com.samsung.android.sdk.pen.recognition.SPenRecognitionWorker;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.spen.R;
import com.samsung.android.hidden.HiddenApi;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides methods to display a document and user can input a text or hand writing.
 */
public class SpenComposerView extends View {
    private static final String TAG = "SpenComposerView";

    // Item type
    private static final int ITEM_TYPE_NONE = 0;            // not used
    /**
     * Item type codes received by onItemClicked; a category click plays no click sound and sends a
     * null content to onCategoryClicked.
     */
    private static final int ITEM_TYPE_CATEGORY = 1;
    private static final int ITEM_TYPE_TITLE = 2;
    /**
     * A holder click plays the click sound unless the clicked content is a voice item, and passes
     * the content to onClicked.
     */
    private static final int ITEM_TYPE_HOLDER = 3;
    /**
     * Reported to the item click listener as a click on an empty area.
     */
    private static final int ITEM_TYPE_CURSOR = 4;
    /**
     * Has no case in the onItemClicked switch, so a click of this type only plays the click sound
     * and reaches no listener.
     */
    private static final int ITEM_TYPE_LAST_MODIFIED_TIME = 5;

    // Alert Dialog id
    private static final int ALERT_NONE = 0;                    // not used
    /**
     * Dialog ids handled by onShowAlertDialog; each id maps to one request on the dialog action
     * listener, and any other id is ignored.
     */
    private static final int ALERT_REMOVE_RECORDING_VOICE = 1;
    private static final int ALERT_REMOVE_DELKEY_CONTENT = 2;
    private static final int ALERT_REMOVE_DELKEY_RECORDING_VOICE = 3;

    // Item index
    /**
     * Defines the index of the title.
     *
     * <p>This values are used in some methods to represent title.</p>
     *
     * @see #setFocus(SpenContentBase)
     *
     */
    public static final int TITLE_HOLDER_INDEX = -1;

    /**
     * Defines the index of the category.
     *
     * <p>This values are used in some methods to represent category.</p>
     *
     * @see #setFocus(SpenContentBase)
     *
     */
    public static final int CATEGORY_HOLDER_INDEX = -2;


    /**
     * Defines the index of the last modified time.
     *
     * <p>This values are used in some methods to represent last modified time.</p>
     *
     * @see #setFocus(SpenContentBase)
     *
     */
    public static final int LAST_MODIFIED_TIME_INDEX = -3;

    /**
     * Defines the index of the no holder.
     *
     * <p>This values are used in some methods to represent no holder.</p>
     *
     * @see #setFocus(SpenContentBase)
     *
     */
    public static final int NO_HOLDER_INDEX = -4;

    /**
     * Defines the first holder index.
     *
     * <p>This values are used in some methods to represent holder.</p>
     *
     * @see #setFocus(SpenContentBase)
     *
     */
    public static final int FIRST_HOLDER_INDEX = 0;

    // Type of mode
    /**
     * View mode.
     *
     * @see #getMode()
     * @see #setMode(int)
     */
    public static final int MODE_VIEW = 1;

    /**
     * Edit Mode.
     * <p>In this mode, input manager is avaliable and
     * text_box can be used to modify data.
    *<p>If you want to disable edit mode, call {@link #setMode(int)}
    *
    * @see #getMode()
    * @see #setMode(int)
    */
    public static final int MODE_EDIT = 2;

    /**
     * Recycle Bin Mode.
     * <p>In this mode, input manager is not available.</p>
     *
     * @see #getMode()
     * @see #setMode(int)
     */
    public static final int MODE_RECYCLEBIN = 3;

    /**
     * Not Specified.
     * <p>Default layout.</p>
     *
     * @see #setBackgroundPattern(int)
     */
    public static final int BACKGROUND_PATTERN_NONE = 0;

    /**
     * Simple lines pattern (space 1).
     * <pre>
     *    _______
     *    _______
     *    _______
     *    _______
     * </pre>
     * @see #setBackgroundPattern(int)
     */
    public static final int BACKGROUND_PATTERN_LINE_SPACING_1 = 1;

    /**
     * Simple lines pattern (space 2).
     * <pre>
     *    _______
     *
     *    _______
     *
     *    _______
     *
     *    _______
     * </pre>
     * @see #setBackgroundPattern(int)
     */
    public static final int BACKGROUND_PATTERN_LINE_SPACING_2 = 2;

    /**
     * Simple lines pattern (space 3).
     * <pre>
     *    _______
     *
     *
     *    _______
     *
     *
     *    _______
     *
     *
     *    _______
     * </pre>
     * @see #setBackgroundPattern(int)
     */
    public static final int BACKGROUND_PATTERN_LINE_SPACING_3 = 3;

    /**
     * Simple lines pattern (space 4).
     * <pre>
     *    _______
     *
     *
     *
     *    _______
     *
     *
     *
     *    _______
     *
     *
     *
     *    _______
     * </pre>
     * @see #setBackgroundPattern(int)
     */
    public static final int BACKGROUND_PATTERN_LINE_SPACING_4 = 4;

    /**
     * Check List pattern (space 1).
     *
     * @see #setBackgroundPattern(int)
     */
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_1 = 11;
    /**
     * Check List pattern (space 2).
     *
     * @see #setBackgroundPattern(int)
     */
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_2 = 12;
    /**
     * Check List pattern (space 3).
     *
     * @see #setBackgroundPattern(int)
     */
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_3 = 13;
    /**
     * Check List pattern (space 4).
     *
     * @see #setBackgroundPattern(int)
     */
    public static final int BACKGROUND_PATTERN_CHECK_DENSITY_4 = 14;

    // Soft input flag requesting the handwriting input
    private static final int SHOW_HWR = 0x0010;

    /**
     * Handle returned by Native_init; zero means init failed or close has already finalized it,
     * and most methods check it before any Native_ call so that they become no-ops.
     */
    private long nativeCanvas = 0;
    /**
     * Context shared with the native canvas through Native_construct; it holds the mode, window
     * focus, screen size, background pattern and feature flags this view reads and writes.
     */
    private SpenContext mSpenContext = null;
    /**
     * Draws each frame in onDraw; close always closes it, but it is dropped there only when the
     * view is detached, otherwise onDetachedFromWindow drops it once it sees the zero handle.
     */
    private SpenDrawLoop mSpenDrawLoop = null;

    /**
     * Receives every touch event in onTouchEvent; its callbacks forward taps, long presses, double
     * taps, flings and scrolls to the native canvas.
     */
    private GestureDetector mGestureDetector = null;
    /**
     * Activity found by unwrapping the view context in getActivity; it may be null, and then no
     * lifecycle or component callbacks are registered.
     */
    private Activity mActivity = null;
    /**
     * Registered with the activity and its application in init and unregistered in close, which
     * then sets it to null so that onConfigurationChanged skips it.
     */
    private LifecycleCallback mLifecycleCallback = new LifecycleCallback();
    /**
     * Optional host listeners; each call site in this class checks its listener for null before
     * calling it.
     */
    private SpenContextMenuListener mSpenContextMenuListener = null;
    private SpenScrollListener mSpenScrollListener = null;
    private SpenItemClickListener mSpenItemClickListener = null;
    private SpenSoftInputListener mSpenSoftInputListener = null;
    private SpenCursorChangedListener mSpenCursorChangedListener = null;
    private SpenActionListener mSpenActionListener = null;
    private SpenImageResizeListener mSpenImageResizeListener = null;
    private SpenItemLongPressListener mSpenItemLongPressListener = null;
    private SpenDialogActionListener mSpenDialogActionListener = null;
    /**
     * Bridges the IME and the document text; onCursorChanged binds it to the text content that
     * holds a collapsed cursor, or unbinds it for other content.
     */
    private SpenInputManager mInputManager = null;
    /**
     * Set by setDocument and cleared first in close; many methods return early while it is null.
     */
    private SpenSDoc mDocument = null;

    /**
     * Pixels scrolled per mouse-wheel unit, 10 times the display density: at density 2.75 this is
     * 27.5, so a wheel value of -1 gives a delta of -27.5. Recomputed on configuration change.
     */
    private float mScrollFactor;
    /**
     * Last scroll offset received in onScrollChanged; it is added to the native context menu rect
     * so the menu lines up with the scrolled content.
     */
    private float mDeltaY = 0.f;
    /**
     * Size from the last layout pass with non-zero width and height; it is pushed to the context,
     * the scroll bar and the writing manager, and used for the scroll range.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Tool type of the last hover event; onSetHoverIcon uses it to choose between the mouse and
     * the stylus pointer icon.
     */
    private int mPrevToolType;
    /**
     * Last hover icon type and argument applied; onSetHoverIcon skips a call that repeats both.
     * With the starting values 0 and -1, a first call with type 0 and argument 0 still applies,
     * because 0 differs from -1.
     */
    private int mPrevHoverType = 0;
    private int mPrevHoverArg1 = -1;
    /**
     * Position of a secondary-button press in desktop mode, recorded in dispatchTouchEvent and
     * handed to the writing manager when it builds the context menu.
     */
    private PointF mDexPopupPos = new PointF();

    /**
     * Handles handwriting items: pen sound registration, touches on handwriting content, setting
     * panels, pointer icons, and state save and restore.
     */
    private WritingManager mWritingManager = null;

    /**
     * Separate view added to the parent on attach; it is also the view on which onSetHoverIcon
     * sets pointer icons.
     */
    private SpenScrollBar mScrollBar = null;
    /**
     * Created lazily by getWritingControl around the writing manager, and closed by close.
     */
    private SpenWritingControl mSpenWritingControl = null;

    /**
     * Added to the parent on attach; updateVoiceMenu shows it while a voice item that is playing
     * or recording is off screen.
     */
    private FloatingVoiceView mFloatingVoiceView = null;
    /**
     * Voice content currently active in VoiceManager, kept up to date by mVoiceListener; it
     * becomes null once playback or recording stops, completes, is cancelled or fails.
     */
    private SpenContentVoice mContentVoice = null;

    /**
     * Recreated by createContextMenu each time setDocument receives a non-null document.
     */
    private SpenComposerContextMenu mContextMenu = null;
    /**
     * Queues show and hide messages so that showing can be delayed by calcDelayTime and cancelled
     * by a later hide.
     */
    private ContextMenuHandler mContextMenuHandler = null;
    /**
     * Animates GIF images; each frame it produces is pushed into a native image holder through
     * Native_setNextFrameInImageHolder.
     */
    private SpenGifManager mGifManager = null;

    /**
     * True between onImageResize and onImageResizeFinish, so that onKeyPreIme can use Back to hide
     * the resize handle first.
     */
    private boolean mIsResizeHandleShowing = false;
    /**
     * Set by onFlingStart and cleared by onFlingFinish; while it is true, every touch event sets
     * the DVFS value to 2 and acquires it again.
     */
    private boolean mIsFling = false;
    private SpenDvfsManager mDvfsManager = null;
    /**
     * Set when a hover-enter accessibility event is initialized, so the next accessibility-focused
     * event skips building the whole-document text once.
     */
    private boolean mSkipAccessibilityByHover = false;
    /**
     * Cached copy returned by getBackgroundPattern; it is kept even when there is no context to
     * forward the pattern to.
     */
    private int mBackgroundPattern;
    /**
     * Last value passed to setRichCanvasEnabled, kept whether or not a writing manager exists.
     */
    private boolean mIsRichCanvasEnabled = false;

    /**
     * Constructor of the class.
     *
     * @param context A context
     */
    public SpenComposerView(Context context) {
        super(context);
        // Each constructor runs init, which creates and constructs the native canvas and all
        // helper objects and reports a failure through SpenError.
        init(context);
    }

    /**
     * Constructor of the class.
     *
     * @param context A context
     * @param attrs An attribute set
     */
    public SpenComposerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor of the class.
     *
     * @param context A context
     * @param attrs An attribute set
     * @param defStyleAttr An style resource id attached to the view
     */
    public SpenComposerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument View constructor exists only from API 21, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    /**
     * Constructor of the class.
     *
     * @param context A context
     * @param attrs An attribute set
     * @param defStyleAttr An style resource id attached to theview
     * @param defStyleRes An style resource id in the theme.
     */
    public SpenComposerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * @hide
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow :" + nativeCanvas);

        if (mSpenContext != null) {
            // Copies the window focus state into the context each time the view is attached.
            mSpenContext.setWindowFocus(hasWindowFocus());
        }

        if (mWritingManager != null) {
            // Runs on every attach, so moving the view to a new parent also updates the layout the
            // writing manager uses.
            mWritingManager.setCanvasLayout((ViewGroup) getParent());
        }

        // The sibling views are added only when they have no parent yet, so attaching again to the
        // same parent does not add them twice; close removes them again.
        if ((mScrollBar != null) && (mScrollBar.getParent() == null)) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.addView(mScrollBar);
            }
        }

        if ((mFloatingVoiceView != null) && (mFloatingVoiceView.getParent() == null)) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.addView(mFloatingVoiceView);
            }
        }
    }

    /**
     * @hide
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow :" + nativeCanvas);
        // A detach releases the draw loop only after close has zeroed the handle; while the
        // composer is open the draw loop survives detach and a later attach.
        if (mSpenDrawLoop != null && nativeCanvas == 0) {
            mSpenDrawLoop.onViewDetachedFromWindow();
            mSpenDrawLoop = null;
        }
    }

    /**
     * @hide
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn before init succeeds or after close.
        if (nativeCanvas == 0) {
            return;
        }

        if (mSpenDrawLoop != null) {
            mSpenDrawLoop.onDraw(canvas);
        }

        // Checked on every frame, so the floating voice view appears and disappears as the active
        // voice item scrolls out of the screen and back in.
        updateVoiceMenu();

        super.onDraw(canvas);

        // At debug level 2 the document's thumbnail count is drawn in red, size 30 text, at (40,
        // 40) on top of the content.
        if (mSpenContext != null && SpenContext.getDebugLevel() == 2
                && mDocument != null) {
            int count = mDocument.getThumbnailCount();
            String str = String.valueOf(count);
            Paint mPaint = new Paint();
            mPaint.setColor(Color.RED);
            mPaint.setTextSize(30);
            canvas.drawText(str, 40, 40, mPaint);
        }
    }

    /**
     * @hide
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {

        super.onCreateContextMenu(menu);

        // A focused writing area takes over the context menu and receives the desktop popup
        // position recorded in dispatchTouchEvent; otherwise the host listener fills the menu.
        if (mWritingManager != null && mWritingManager.isFocused()) {
            mWritingManager.setContextMenuPos(mDexPopupPos);
            SpenWritingControlListener actionListener = mWritingManager.getActionListener();
            if (actionListener != null) {
                actionListener.onCreateContextMenu(menu);
            }
            return;
        }
        if (mSpenContextMenuListener != null) {
            mSpenContextMenuListener.onCreateContextMenu(menu);
        }

    }

    /**
     * @hide
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout() - changed : " + changed + "(" + left + ", " + top + ", " + right
                + ", " + bottom + ")");
        super.onLayout(changed, left, top, right, bottom);
        if (nativeCanvas == 0) {
            return;
        }

        int width = right - left;
        int height = bottom - top;
        // Layout passes with zero width or height are ignored, so an empty size never reaches the
        // context, the scroll bar or the writing manager.
        if (width == 0 || height == 0) {
            return;
        }

        mScreenWidth = width;
        mScreenHeight = height;

        if (mSpenContext != null) {
            mSpenContext.setScreenSize(mScreenWidth, mScreenHeight);
        }

        if (mScrollBar != null) {
            mScrollBar.setScreenSize(mScreenWidth, mScreenHeight);
        }

        if (mWritingManager != null) {
            mWritingManager.setScreenSize(mScreenWidth, mScreenHeight);
        }

        // A context menu that is showing gets a new content rect from the native canvas, shifted
        // down by the scroll offset mDeltaY.
        if (mContextMenu != null && mContextMenu.isShowing()) {
            if (nativeCanvas == 0) {
                return;
            }

            RectF rect = Native_getContextMenuRect(nativeCanvas);
            rect.offset(0, mDeltaY);
            mContextMenu.setContentRect(rect);
        }
    }

    /**
     * @hide
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Log.d(TAG, "onFocusChanged gain:" + gainFocus + " direction:" + direction + " rect:"
                + previouslyFocusedRect);
        if (nativeCanvas != 0) {
            // The last argument is true when no previously focused rect was given or that rect is
            // empty.
            Native_onViewFocusChanged(nativeCanvas, gainFocus, (previouslyFocusedRect == null) ||
                    previouslyFocusedRect.isEmpty());
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * @hide
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (nativeCanvas == 0) {
            return;
        }
        // The context needs no null check here: init creates it whenever the handle is non-zero,
        // and close zeroes the handle before it clears the context.
        mSpenContext.setWindowFocus(hasWindowFocus);
        if (mWritingManager != null) {
            // Pen sound stays registered only while the focused item is handwriting and the window
            // has focus; every other combination unregisters it.
            SpenContentBase focusItem = getFocusItem();
            // 3 : handwriting content
            if (focusItem != null && focusItem.getType() == SpenContentBase.TYPE_HANDWRITING) {
                if (hasWindowFocus) {
                    Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
                    mWritingManager.registerPensoundSolution();
                } else {
                    Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
                    mWritingManager.unregisterPensoundSolution();
                }
            } else {
                mWritingManager.unregisterPensoundSolution();
            }
        }
    }

    /**
     * @hide
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "PenLatency::onTouchEvent action:" + MotionEvent.actionToString(event.getAction()));
        // Start time for the latency log written just before returning.
        long touchTime = SystemClock.uptimeMillis();

        if (nativeCanvas == 0) {
            return super.onTouchEvent(event);
        }

        // The floating voice view gets the event first; if it consumes it, nothing else sees the
        // event.
        if (mFloatingVoiceView != null && mFloatingVoiceView.onTouch(event)) {
            return true;
        }

        // The focused item is read once, so both the pre- and post-touch handwriting hooks use the
        // item that had focus when the event arrived.
        SpenContentBase focusItem = getFocusItem();
        if ((focusItem != null)
                && (focusItem.getType() == SpenContentBase.TYPE_HANDWRITING)) {
            mWritingManager.onPreTouchEvent(event);
        }

        // Gesture callbacks triggered by this event, such as a single tap on ACTION_UP, reach the
        // native canvas before Native_onTouch receives the raw event.
        mGestureDetector.onTouchEvent(event);
        //pass touch event to composer native
        boolean ret = Native_onTouch(nativeCanvas, event, event.getToolType(0));

        if ((focusItem != null)
                && (focusItem.getType() == SpenContentBase.TYPE_HANDWRITING)) {
            mWritingManager.onTouchEvent(event);
        }

        // The scroll bar handles touches only while the writing manager reports that the edge
        // effect is in use.
        if (mWritingManager.isUseEdgeEffect()) {
            mScrollBar.onTouch(event);
        }

        // The framework's own touch handling is skipped while a writing text box has focus, though
        // the method still returns the native result.
        if (!mWritingManager.isWritingTextBoxFocused()) {
            //pass touch event to android framework
            super.onTouchEvent(event);
        }

        // During a fling every touch sets the DVFS value back to 2 and acquires it, until
        // onFlingFinish releases it and restores the value 1.
        if (mIsFling && mDvfsManager != null) {
            mDvfsManager.setDvfsValue(2);
            mDvfsManager.acquire(2);
        }

        Log.d(TAG, "PenLatency::onTouchEvent time:" + (SystemClock.uptimeMillis() - touchTime));
        // The native canvas result decides whether the event counts as handled, whatever the
        // framework returned.
        return ret;
    }


    /**
     * @hide
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (nativeCanvas != 0) {
            // Wheel scrolling multiplies the vertical axis by mScrollFactor: one notch of -1 at
            // density 3 gives a delta of -30 at the pointer position. The event is still passed to
            // the framework.
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                final float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                float delta = vscroll * mScrollFactor;
                Native_onMouseWheel(nativeCanvas, event.getX(), event.getY(), delta);
            }
        }

        return super.onGenericMotionEvent(event);
    }

    /**
     * @hide
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {

        if (nativeCanvas == 0) {
            return super.onHoverEvent(event);
        }

        // When hover enters the view, accessibility focus held by other views is cleared, but only
        // while TalkBack is enabled.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            ClearAllAccessiblityFocus();
        }

        // Recorded for onSetHoverIcon, which picks the mouse or the stylus pointer icon from it.
        mPrevToolType = event.getToolType(0);
        Native_onHover(nativeCanvas, event, event.getToolType(0));

        // On enter and on exit the pointer icon is reset to type 0 with argument 0.
        if ((event.getAction() == MotionEvent.ACTION_HOVER_ENTER)
                || (event.getAction() == MotionEvent.ACTION_HOVER_EXIT)) {
            onSetHoverIcon(0, 0);
        }

        mScrollBar.onHover(event);
        return super.onHoverEvent(event);
    }

    /**
     * @hide
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The input manager sees every key-down first, even when the native canvas is already
        // gone.
        if (mInputManager != null) {
            mInputManager.onPreKeyDown(keyCode, event);
        }

        if (nativeCanvas == 0) {
            return super.onKeyDown(keyCode, event);
        }

        // The native canvas gets the key first in any mode; the input manager handles only keys
        // that native leaves, and only in edit mode.
        if (Native_onKeyEvent(nativeCanvas, event.getAction(), keyCode, event.getDownTime(),
                event.getEventTime(), event.getRepeatCount(), event.getMetaState(),
                event.getFlags())) {
            return true;
        }

        if ((mSpenContext != null) && (mSpenContext.getMode() == MODE_EDIT)) {
            if ((mInputManager != null) && (mInputManager.onKeyDown(keyCode, event))) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * @hide
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mInputManager != null) {
            mInputManager.onPreKeyUp(keyCode, event);
        }

        if (nativeCanvas == 0) {
            return super.onKeyUp(keyCode, event);
        }

        // Unlike key-down, key-up reaches the native canvas and the input manager only in edit
        // mode; in any other mode it goes straight to the framework.
        if ((mSpenContext != null) && (mSpenContext.getMode() == MODE_EDIT)) {
            if (Native_onKeyEvent(nativeCanvas, event.getAction(), keyCode, event.getDownTime(),
                    event.getEventTime(), event.getRepeatCount(), event.getMetaState(),
                    event.getFlags())) {
                return true;
            }

            if (mInputManager != null) {
                if (mInputManager.onKeyUp(keyCode, event)) {
                    return true;
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * @hide
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With no document the method returns false without asking the framework.
        if (mDocument == null) {
            return false;
        }

        // Back is consumed by the first of these that applies: hide the image resize handle, end
        // an active selection, close the writing control, close a writing setting panel. Only if
        // none applies does it reach the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsResizeHandleShowing) {
                setResizeHandleVisible(false);
                return true;
            }
            if (mContextMenu != null && mDocument.isSelected()) {
                stopActionMode();
                return true;
            }
            if (mWritingManager != null) {
                if (mWritingManager.isControlShown()) {
                    mWritingManager.closeControl();
                    return true;
                } else if (mWritingManager.closeSetting()) {
                    return true;
                }
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * @hide
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // A composer connection is built only when the view is enabled, an input manager exists
        // and the mode is edit; otherwise the framework default is returned.
        if (isEnabled() && mInputManager != null && getMode() == MODE_EDIT) {
            InputConnection ic = mInputManager.onCreateInputConnection(outAttrs);
            // Declares that image content can be committed, so keyboards may insert images; the
            // callback below passes them to the action listener.
            EditorInfoCompat.setContentMimeTypes(outAttrs, new String[] {"image/*"});
            InputConnectionCompat.OnCommitContentListener callback =
                    new InputConnectionCompat.OnCommitContentListener() {
                        public boolean onCommitContent(InputContentInfoCompat inputContentInfo,
                                int flags, Bundle opts) {

                            Log.d(TAG, "onCommitContent() flags = " + flags);
                            // If the read-URI-permission flag is set, the content goes to the
                            // listener and the commit is accepted; otherwise the listener receives
                            // null and the commit is rejected.
                            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                                if (mSpenActionListener != null) {
                                    mSpenActionListener.onCommitContent(inputContentInfo);
                                }
                                return true;
                            }

                            if (mSpenActionListener != null) {
                                mSpenActionListener.onCommitContent(null);
                            }
                            return false;
                        }
                    };

            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean isCurrentInputMethodAsSamsungKeyboard = false;
            // The keyboard check is looked up by name through reflection on InputMethodManager; if
            // the lookup or the call throws, the flag stays false and only an error is logged.
            try {
                Method method = InputMethodManager.class
                        .getMethod("isCurrentInputMethodAsSamsungKeyboard");
                isCurrentInputMethodAsSamsungKeyboard = (Boolean) method.invoke(imm);
            } catch (Exception e) {
                Log.e(TAG,
                        "isCurrentInputMethodAsSamsungKeyboard method not found", e);
            }

            // Direct pen input on the native canvas follows the result of that check, so it is off
            // whenever the lookup failed.
            if(nativeCanvas != 0)
                Native_setDirectPenInputEnabled(nativeCanvas, isCurrentInputMethodAsSamsungKeyboard);

            // The compat wrapper sends commitContent calls from the keyboard to the callback above
            // and everything else to the input manager's connection.
            return InputConnectionCompat.createWrapper(ic, outAttrs, callback);
        }
        return super.onCreateInputConnection(outAttrs);
    }

    /**
     * @hide
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards to the lifecycle callback, which is null after close, so configuration changes
        // are then ignored.
        if (mLifecycleCallback != null) {
            mLifecycleCallback.onConfigurationChanged(newConfig);
        }
    }

    /**
     * @hide
     */
    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // The current editable text is added only while the input manager is bound to a text
        // content.
        if ((mInputManager != null) && (mInputManager.getContent() != null)) {
            List<CharSequence> textList = event.getText();
            textList.add(mInputManager.getEditable());
        }
    }

    /**
     * @hide
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // The item count is set to 10 before the framework fills in the rest of the event.
        event.setItemCount(10);
        super.onInitializeAccessibilityEvent(event);

        // Event types are bit flags, so a hover-enter event arms the skip flag for the next
        // focused event.
        if ((event.getEventType() & AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) > 0) {
            mSkipAccessibilityByHover = true;
        }
        if ((event.getEventType() & AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) > 0) {
            // The first focused event after a hover enter only clears the flag; any other focused
            // event carries the text of the whole document.
            if (mSkipAccessibilityByHover) {
                mSkipAccessibilityByHover = false;
            } else if (mDocument != null) {
                List<CharSequence> textList = event.getText();
                String strText = "";

                // One line per item: the title, then each content as its text, a web item's URI,
                // or a localized label for image, handwriting, drawing and map items; null entries
                // are skipped. A title "Trip" followed by one image gives "Trip\n" plus the image
                // label and a newline.
                if (mDocument.getTitle().getText() != null) {
                    strText += mDocument.getTitle().getText() + "\n";
                }

                for (int i = 0; i < mDocument.getContentCount(); i++) {
                    SpenContentBase content = mDocument.getContent(i);
                    String result;
                    if (content.getType() == SpenContentBase.TYPE_IMAGE) {
                        result = getResources().getString(R.string.composer_image);
                    } else if (content.getType() == SpenContentBase.TYPE_HANDWRITING) {
                        result = getResources().getString(R.string.handwriting);
                    } else if (content.getType() == SpenContentBase.TYPE_DRAWING) {
                        result = getResources().getString(R.string.composer_title_drawing);
                    } else if (content.getType() == SpenContentBase.TYPE_MAP) {
                        result = getResources().getString(R.string.voice_assistant_map);
                    } else if (content.getType() == SpenContentBase.TYPE_WEB) {
                        SpenContentWeb web = (SpenContentWeb) content;
                        result = web.getUri();
                    } else {
                        result = content.getText();
                    }

                    if (result != null) {
                        strText += result + "\n";
                    }
                }
                textList.add(strText);
            }
        }
    }

    /**
     * @hide
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A secondary-button press in desktop mode records its position, which onCreateContextMenu
        // later gives to a focused writing area.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ev.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                if (SpenContext.isDesktopMode()) {
                    mDexPopupPos.x = ev.getX();
                    mDexPopupPos.y = ev.getY();
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets the listener for Context Menu events.
     * @param listener The listener
     */
    public void setContextMenuListener(SpenContextMenuListener listener) {
        mSpenContextMenuListener = listener;
    }

    /**
     * Sets the listener for Scroll Change events.
     * @param listener The listener
     */
    public void setScrollListener(SpenScrollListener listener) {
        mSpenScrollListener = listener;
    }

    /**
     * Sets the listener for Logging events.
     * @param listener The listener
     */
    public void setLoggingListener(SpenAnalyticsListener listener) {
        // Stored in the shared analytics singleton rather than on this view; close sets it back to
        // null.
        SpenAnalyticsUtil.getInstance().setListener(listener);
    }

    /**
     * Sets the listener for Item Click events.
     * @param listener The listener
     */
    public void setItemClickListener(SpenItemClickListener listener) {
        mSpenItemClickListener = listener;
    }

    /**
     * Sets the listener for Long Press events.
     * @param listener The listener
     */
    public void setItemLongPressListener(SpenItemLongPressListener listener) {
        mSpenItemLongPressListener = listener;
    }

    /**
     * Sets the listener for Soft Input events.
     * @param listener The listener
     */
    public void setSoftInputListener(SpenSoftInputListener listener) {
        mSpenSoftInputListener = listener;
    }

    /**
     * Sets the listener for Cursor Changed events.
     * @param listener The listener
     */
    public void setCursorChangedListener(SpenCursorChangedListener listener) {
        mSpenCursorChangedListener = listener;
    }

    /**
     * Sets the listener for Action events.
     * @param listener The listener
     */
    public void setActionListner(SpenActionListener listener) {
        mSpenActionListener = listener;
        // Also hands the listener to the writing manager so that handwriting actions reach the
        // same listener; the view must not be closed yet, since the manager is used directly.
        mWritingManager.setComposerActionListener(mSpenActionListener);
    }

    /**
     * Sets the listener for Image Resize events.
     * @param listener The listener
     */
    public void setImageResizeListener(SpenImageResizeListener listener) {
        mSpenImageResizeListener = listener;
    }

    /**
     * Sets the listener for Dialog Action events.
     * @param listener The listener
     */
    public void setDialogActionListener(SpenDialogActionListener listener) {
        mSpenDialogActionListener = listener;
    }

    /**
     * Sets the listener for the scroll bar edge effect.
     * @param listener The listener
     */
    public void setEdgeEffectListener(SpenScrollBarEdgeEffectListener listener) {
        if (mScrollBar != null) {
            mScrollBar.setEdgeEffectListener(listener);
        }
    }

    /**
     * Saves the current object status.
     * @return A SpenComposerState object containing the current status
     */
    public SpenComposerState saveState() {
        // Captures the writing state and floating writing state when a writing manager exists,
        // plus the native center item index and two vertical ratios; restoreState feeds these back
        // to center the same holder again.
        SpenComposerState state = new SpenComposerState();
        if (mWritingManager != null) {
            state.mWritingState = mWritingManager.saveState();
            state.mWritingFloatState = mWritingManager.saveFloatState();
        }
        state.mCenterIndex = Native_getCenterIndex(nativeCanvas);
        state.mCenterVerticalRatio = Native_getCenterVerticalRatio(nativeCanvas);
        state.mCenterVerticalUnderLineRatio = Native_getCenterVerticalUnderLineRatio(nativeCanvas);
        return state;
    }

    /**
     * Restores the object status.
     * @param state A SpenComposerState object with the object status to be restored
     */
    public void restoreState(SpenComposerState state) {

        // A null state is ignored.
        if (state == null) {
            return;
        }
        if (mWritingManager != null) {
            mWritingManager.restoreState(state.mWritingState, state.mWritingFloatState);
        }

        Native_setCenterHolder(nativeCanvas, state.mCenterIndex, state.mCenterVerticalRatio,
                state.mCenterVerticalUnderLineRatio);
    }

    /**
     * Sets the S Pen-only mode.
     * @param isSpenOnly Whether to set the S Pen-only mode
     * @see #isSpenOnlyMode()
     */
    public void setSpenOnlyMode(boolean isSpenOnly) {
        if (mWritingManager != null) {
            mWritingManager.setSpenOnlyMode(isSpenOnly);
        }
    }

    /**
     * Checks whether the S Pen-only mode is set.
     *
     * @return Whether the S Pen-only mode is set
     * @see #setSpenOnlyMode(boolean isSpenOnly)
     */
    public boolean isSpenOnlyMode() {
        return (mWritingManager == null ? false : mWritingManager.isSpenOnlyMode());
    }

    /**
     * Closes the composer view.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void close() {
        Log.d(TAG, "close start");
        // Only the reference is dropped; the document itself is not closed here.
        mDocument = null;

        if (mDvfsManager != null) {
            mDvfsManager.release();
            mDvfsManager.close();
            mDvfsManager = null;
        }

        SpenResources.clearResources();

        // The handler is closed before the menu, which removes its pending show and hide messages.
        if (mContextMenuHandler != null) {
            mContextMenuHandler.close();
            mContextMenuHandler = null;
        }

        if (mContextMenu != null) {
            mContextMenu.close();
            mContextMenu = null;
        }

        if (mInputManager != null) {
            mInputManager.close();
            mInputManager = null;
        }

        if (mFloatingVoiceView != null) {
            // The listener is cleared first so that no dialog request arrives after close; the
            // view is then removed from the parent it was added to on attach.
            mFloatingVoiceView.setListener(null);
            if (mFloatingVoiceView.getParent() != null) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(mFloatingVoiceView);
                }
            }
            mFloatingVoiceView = null;
        }

        if (mGifManager != null) {
            mGifManager.close();
            mGifManager = null;
        }

        if (mScrollBar != null) {
            if (mScrollBar.getParent() != null) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(mScrollBar);
                }
            }
            // Removed from the parent before it is closed and its edge-effect listener cleared.
            mScrollBar.close();
            mScrollBar.setEdgeEffectListener(null);
            mScrollBar = null;
        }

        if (mSpenWritingControl != null) {
            mSpenWritingControl.close();
            mSpenWritingControl = null;
        }

        if (mWritingManager != null) {
            mWritingManager.close();
            mWritingManager = null;
        }

        // Finalized only after the helpers above are closed; zeroing the handle turns later public
        // calls into no-ops.
        if (nativeCanvas != 0) {
            Native_finalize(nativeCanvas);
            nativeCanvas = 0;
        }

        if (mSpenDrawLoop != null) {
            mSpenDrawLoop.close();
            // If the view is still attached, the draw loop is kept so that onDetachedFromWindow
            // can drop it, which it does now that the handle is zero.
            if (!isAttachedToWindow()) {
                mSpenDrawLoop = null;
            }
        }

        if (mSpenContext != null) {
            mSpenContext.close();
            mSpenContext = null;
        }

        if (mActivity != null) {
            // Undoes both registrations made in init for the same activity.
            mActivity.unregisterComponentCallbacks(mLifecycleCallback);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallback);
            mActivity = null;
        }
        mGestureDetector = null;
        // Removes the voice state listener that init registered under the same observer type.
        VoiceManager.removeStateListener(VoiceManager.ObserverType.SDK_Composer);
        mLifecycleCallback = null;
        SpenAnalyticsUtil.getInstance().setListener(null);
        Log.d(TAG, "close end");
    }

    /**
     * Sets the mode that the composer view is in.
     * @param mode One of {@link #MODE_VIEW}, {@link #MODE_EDIT} and {@link #MODE_RECYCLEBIN}
     * @see #getMode()
     */
    public void setMode(int mode) {
        // Ignored when there is no context, as after close.
        if (mSpenContext != null) {
            mSpenContext.setMode(mode);
        }
    }

    /**
     * Gets the mode that the composer view is in.
     *
     * @return One of {@link #MODE_VIEW}, {@link #MODE_EDIT} and {@link #MODE_RECYCLEBIN} .
     * @see #setMode(int)
     */
    public int getMode() {
        if (mSpenContext != null) {
            return mSpenContext.getMode();
        }

        // 0 matches no mode constant, so callers that compare the result with MODE_EDIT get false
        // after close.
        return 0;
    }

    /**
     * Sets the category name to be shown in the composer view.
     * @param text The category name
     * @return Whether the operation is successful
     */
    public boolean setCategoryName(String text) {
        // Null text is rejected before the handle check.
        if (text == null) {
            return false;
        }
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setCategoryName(nativeCanvas, text);
    }

    /**
     * Sets the last modification time to be shown in the composer view.
     * @param time The last modification time
     * @return Whether the operation is successful
     */
    public boolean setLastModifiedTime(String time) {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setLastModifiedTime(nativeCanvas, time);
    }

    /**
     * Sets the hint message to be shown in the composer view when a content is empty.
     * <p>Example : 'Tap to write here'</p>
     * @param contentHintText The hint message
     * @return Whether the operation is successful
     */
    public boolean setContentHintText(String contentHintText) {
        if (contentHintText == null) {
            return false;
        }
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setContentHintTextString(nativeCanvas, contentHintText);
    }

    /**
     * Sets the document to be shown in the composer view.
     * @param doc The SpenSDoc object of the document
     * @return Whether the operation is successful
     */
    public boolean setDocument(SpenSDoc doc) {
        Log.d(TAG, "setDocument : " + doc);
        if (nativeCanvas == 0) {
            return false;
        }

        // Passing the current document again returns false and does not reload the native canvas.
        if (doc == mDocument) {
            Log.d(TAG, "same document");
            return false;
        }

        // Only logs; switching to null still goes ahead.
        if (doc == null && !mDocument.isClosed()) {
            Log.d(TAG, "prev document is not closed.");
        }

        mDocument = doc;

        if (mInputManager != null) {
            // The input manager, the context menu and the native canvas are updated in that order;
            // createContextMenu returns at once for a null document and leaves any earlier menu in
            // place.
            mInputManager.setDocument(doc);
        }
        createContextMenu();

        return Native_setDocument(nativeCanvas, doc);
    }

    /**
     * Sets the view group that holds the writing setting views.
     * @param container The container view group
     *
     */
    public void setSettingContainer(ViewGroup container) {
        if (mWritingManager != null) {
            mWritingManager.setSettingContainer(container);
        }
    }

    /**
     * Starts the action mode.
     */
    public void startActionMode() {
        Log.d(TAG, "startActionMode");
        if (mDocument == null) {
            return;
        }

        if (mContextMenu != null) {
            // Hides the menu, passing false where stopActionMode passes true, then tells the
            // native canvas that the context menu was created.
            mContextMenu.hideContextMenu(false);
        }

        if (nativeCanvas != 0) {
            Native_onContextMenuCreated(nativeCanvas);
        }
    }

    /**
     * Stops the action mode.
     */
    public void stopActionMode() {
        Log.d(TAG, "stopActionMode");
        // Nothing happens without a document or once the document is closed.
        if (mDocument == null || mDocument.isClosed()) {
            return;
        }

        // must clear cursorInfo, selectionInfo
        if (mDocument.isSelected()) {
            // In view mode the cursor and the selection are both cleared and the view redrawn; in
            // other modes the selection collapses to a cursor at its end, so a selection from
            // position 3 to 8 leaves the cursor at 8.
            if (mSpenContext.getMode() == MODE_VIEW) {
                mDocument.clearCursorPosition();
                mDocument.clearSelection();
                invalidate();
            } else {
                SpenSDoc.CursorInfo cursor = mDocument.getSelectedRegionEnd();
                mDocument.setCursorPosition(cursor);
            }
        }

        if (mContextMenu != null && mContextMenu.isShowing()) {
            mContextMenu.hideContextMenu(true);
        }
    }

    /**
     * Gets the SpenWritingControl object.
     * @return The SpenWritingControl object associated with this object
     */
    public SpenWritingControl getWritingControl() {
        // Wraps the writing manager once; later calls return the same object until close.
        if (mSpenWritingControl == null) {
            mSpenWritingControl = new SpenWritingControl(mWritingManager);
        }
        return mSpenWritingControl;
    }

    /**
     * Changes the focus on a specified item of the document.
     * @param content The SpenContentBase object of the item to focus on
     */
    public void setFocus(SpenContentBase content) {
        if (nativeCanvas == 0) {
            return;
        }

        // Handwriting content first initializes the recognition engine with mActivity, which may
        // be null.
        if (content != null && content.getType() == SpenContentBase.TYPE_HANDWRITING) {
            // initialize the recognition engine for the handwriting content
            SPenRecognitionWorker.initializeSelf(mActivity);
        }
        Native_setFocus(nativeCanvas, content);
    }

    /**
     * Clears the focused item.
     */
    public void clearFocus() {

        if (nativeCanvas == 0) {
            return;
        }

        Native_clearFocus(nativeCanvas);
    }

    /**
     * @hide
     */
    public void requestReadyForSave(boolean isFinal) {
        if (nativeCanvas == 0) {
            return;
        }

        // Before native prepares for saving, the text content bound to the input manager is split
        // at newlines, with its index passed as both the start and the end of the range.
        SpenContentText contentText = mInputManager.getContent();
        if (contentText != null) {
            int index = mDocument.getContentIndex(contentText);

            SpenSDocUtil sdocUtil = new SpenSDocUtil();
            sdocUtil.setDocument(mDocument);
            sdocUtil.divideTextContentByEnter(index, index);
        }

        Native_requestReadyForSave(nativeCanvas, isFinal);
    }

    /**
     * Gets the item where the input is focused on.
     * @return The SpenContentBase object of the item
     */
    public SpenContentBase getFocusItem() {
        if (nativeCanvas == 0) {
            return null;
        }
        return Native_getFocusItem(nativeCanvas);
    }

    /**
     * Scrolls the view so that the input cursor can be seen.
     */
    public void scrollToCursor() {
        if (nativeCanvas == 0) {
            return;
        }

        Native_scrollToCursor(nativeCanvas);
    }

    /**
     * Scrolls the view vertically to a specified position.
     * @param deltaY The vertical position to move to (in pixel unit)
     * @return Whether the specified position was valid
     */
    public boolean setPan(float deltaY) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setPan(nativeCanvas, deltaY);
    }

    /**
     * Gets the vertical position of the view.
     * @return The vertical position of the view (in pixel unit)
     * @see #setPan(float)
     */
    public float getPan() {
        // Returns 0 when there is no native canvas.
        if (nativeCanvas == 0) {
            return 0;
        }

        return Native_getPan(nativeCanvas);
    }

    /**
     * Controls the highlighted section of the document.
     *
     * <p>If you did not want to use highlighted text region, you can reset using <code>null</code> as argument.</p>
     *
     * @param text The string you want to use
     */
    public void setHighlightText(String text) {
        if (mSpenContext != null) {
            mSpenContext.setHighlightText(text);
        }
    }

    /**
     * Controls visibility of the resize control for images.
     *
     * @param visible Whether to display the control
     */
    public void setResizeHandleVisible(boolean visible) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_setResizeHandleVisible(nativeCanvas, visible);
    }

    /**
     * Checks the visibility of the resize control for images.
     *
     * @return Whether the control is visible
     */
    public boolean isResizeHandleVisible() {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_isResizeHandleVisible(nativeCanvas);
    }

    /**
     * Gets the default size of an image in the composer view.
     *
     * @param originWidth The width of the original image (in pixel unit)
     * @param originHeight The height of the original image (in pixel unit)
     * @return The ratio of the default size of the image based on the screen size
     */
    public float getDefaultImageRatioInScreen(int originWidth, int originHeight) {
        if (nativeCanvas != 0) {
            return Native_getDefaultImageRatioInScreen(nativeCanvas, originWidth, originHeight);
        } else {
            // Without a native canvas the ratio is 1, meaning the image keeps its original size.
            return 1f;
        }
    }

    /**
     * Enables instant-editing features for the handwriting area.
     *
     * @param enabled Whether to enable the rich canvas editing feature
     */
    public void setRichCanvasEnabled(boolean enabled) {
        if (mWritingManager != null) {
            mWritingManager.setRichCanvasEnabled(enabled);
        }
        // Stored even without a writing manager, so isRichCanvasEnabled reports the last value
        // requested.
        mIsRichCanvasEnabled = enabled;
    }

    /**
     * Checks whether the rich canvas editing feature is enabled.
     *
     * @return Whether the rich canvas editing feature is enabled
     */
    public boolean isRichCanvasEnabled() {
        return mIsRichCanvasEnabled;
    }

    /**
     * Sets search data in the document.
     *
     * @param dataList An ArrayList of SpenSDoc.SearchData object
     * @see SpenSDoc.SearchData
     */
    public void setSearchData(ArrayList<SpenSDoc.SearchData> dataList) {
        if (nativeCanvas == 0) {
            return;
        }

        Native_setSearchData(nativeCanvas, dataList);
    }

    /**
     * Sets the document background pattern.
     *
     * Set line or check density when edit a document.
     * @see #BACKGROUND_PATTERN_NONE
     * @see #BACKGROUND_PATTERN_LINE_SPACING_1
     * @see #BACKGROUND_PATTERN_LINE_SPACING_2
     * @see #BACKGROUND_PATTERN_LINE_SPACING_3
     * @see #BACKGROUND_PATTERN_LINE_SPACING_4
     * @see #BACKGROUND_PATTERN_CHECK_DENSITY_1
     * @see #BACKGROUND_PATTERN_CHECK_DENSITY_2
     * @see #BACKGROUND_PATTERN_CHECK_DENSITY_3
     * @see #BACKGROUND_PATTERN_CHECK_DENSITY_4
     * @param pattern The line or density to be displayed
     */
    public void setBackgroundPattern(int pattern) {
        // Accepts values from 0 through 14 and silently ignores anything else; 5 to 10 pass this
        // range check although no constant defines them.
        if (pattern < BACKGROUND_PATTERN_NONE ||
                pattern > BACKGROUND_PATTERN_CHECK_DENSITY_4)
            return;

        if (mSpenContext != null) {
            mSpenContext.setBackgroundPattern(pattern);
        }
        // Cached after forwarding, so getBackgroundPattern still works when there is no context.
        mBackgroundPattern = pattern;
    }

    /**
     * Gets the background pattern of the document.
     * @return The background pattern of the document
     */
    public int getBackgroundPattern() {
        return mBackgroundPattern;
    }

    /**
     * Enables the action link feature.
     * @param enable Whether to enable the feature
     */
    public void setActionLinkEnabled(boolean enable) {
        if (mWritingManager != null) {
            mWritingManager.setActionLinkEnabled(enable);
        }
    }

    /**
     * Checks whether the action link is set.
     * @return Whether the action link is set
     * @see #setActionLinkEnabled(boolean enable)
     */
    public boolean isActionLinkEnabled() {
        return mWritingManager != null && mWritingManager.isActionLinkEnabled();
    }

    /**
     * Enables the easy writing pad feature.
     * @param enable Whether to enable the feature
     */
    public void setEasyWritingPadEnabled(boolean enable) {
        if (mWritingManager != null) {
            mWritingManager.setEasyWritingPadEnabled(enable);
        }
    }

    /**
     * Checks whether the easy writing pad is set.
     * @return Whether the easy writing pad is set
     * @see #setEasyWritingPadEnabled(boolean enable)
     */
    public boolean isEasyWritingPadEnabled() {
        return mWritingManager != null && mWritingManager.isEasyWritingPadEnabled();
    }

    /**
     * @hide
     */
    public void setAGifEnabled(boolean enable) {
        if (mSpenContext != null) {
            mSpenContext.setAGifEnabled(enable);
        }
    }

    /**
     * @hide
     */
    public boolean isAGifEnabled() {
        if (mSpenContext != null) {
            return mSpenContext.isAGifEnabled();
        }
        return false;
    }

    /**
     * @hide
     */
    public boolean isCategoryFocused() {
        if (nativeCanvas != 0) {
            return Native_isCategoryFocused(nativeCanvas);
        } else {
            return false;
        }
    }

    /**
     * @hide
     */
    private void setPdfViewingEnabled(boolean enable) {
        // Private; init calls it with true as its last step.
        if (mSpenContext != null) {
            mSpenContext.setPdfViewingEnabled(enable);
        }
    }

    /**
     * @hide
     */
    private boolean isPdfViewingEnabled() {
        if (mSpenContext != null) {
            return mSpenContext.isPdfViewingEnabled();
        }
        return false;
    }

    /**
     * @hide
     */
    private void init(Context context) {
        // Set native resource
        nativeCanvas = Native_init();
        // On failure the error goes to SpenError and init stops, leaving the handle at zero and
        // every helper null.
        if (nativeCanvas == 0) {
            SpenError.ThrowUncheckedException(8,
                    "failed native_init");
            return;
        }

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        mScrollFactor = 10f * metrics.density;

        // The context is built with the activity found by unwrapping the view context, and that
        // activity may be null.
        mActivity = getActivity();
        mSpenContext = new SpenContext(this, mActivity);

        // Double-tap selection is on unless a platform feature flag disables it or the device is a
        // shop demo unit, and desktop mode always turns it on; if the feature lookup throws, it is
        // off.
        try {
            CscFeatureWrapper cscFeatureWrapper = CscFeatureWrapper.create(context);
            boolean isAvailableDoubleTapTextSelection = !cscFeatureWrapper
                    .getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false)
                    && !ComposerUtil.isShopDemoDevice(context);
            mSpenContext.setDoubleTapSelectionEnabled(isAvailableDoubleTapTextSelection
                    || SpenContext.isDesktopMode());
        } catch (PlatformException e) {
            mSpenContext.setDoubleTapSelectionEnabled(false);
            e.printStackTrace();
        }

        // The draw loop and the resources must exist before Native_construct, which receives this
        // view, the context and the draw loop.
        mSpenDrawLoop = new SpenDrawLoop(0, this);
        SpenResources.setResources(resources);

        if (!Native_construct(nativeCanvas, this, mSpenContext, mSpenDrawLoop)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        SpenHwuiHandler.isHWUISupported();

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                // Taps, long presses and double taps reach the native canvas only while the view
                // is clickable; flings and scrolls reach it whenever the handle is non-zero.
                if (nativeCanvas != 0 && isClickable()) {
                    Native_onSingleTapUp(nativeCanvas, e, e.getToolType(0));
                }
                // In recycle-bin mode every single tap also asks the host to show the
                // device-not-supported dialog, whether or not the view is clickable.
                if (mSpenDialogActionListener != null && getMode() == MODE_RECYCLEBIN) {
                    Log.d(TAG, "onRequestShowDeviceNotSupportedDialog()");
                    mSpenDialogActionListener.onRequestShowDeviceNotSupportedDialog();
                }

                return true;
            }

            @Override
            public void onLongPress(final MotionEvent e) {

                if (nativeCanvas != 0 && isClickable()) {
                    // A long press is dropped when the writing manager says long presses should be
                    // skipped.
                    if (!mWritingManager.isSkippedLongpress()) {
                        Native_onLongPress(nativeCanvas, e, e.getToolType(0));
                    }
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                if (nativeCanvas != 0) {
                    Native_onFling(nativeCanvas, e1, e1.getToolType(0), e2, e2.getToolType(0),
                            velocityX, velocityY);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                if (nativeCanvas != 0 && isClickable()) {
                    Native_onDoubleTap(nativeCanvas, e, e.getToolType(0));
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (nativeCanvas != 0) {
                    Native_onScroll(nativeCanvas, e1, e1.getToolType(0), e2, e2.getToolType(0), distanceX,
                            distanceY);
                    return true;
                }
                // After close, scrolls return false so the detector treats them as unhandled.
                return false;
            }
        });

        if (mActivity != null) {
            // Registered only when an activity was found; close unregisters from that same
            // activity.
            mActivity.registerComponentCallbacks(mLifecycleCallback);
            mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallback);
        }

        mInputManager = new SpenInputManager(this);
        mInputManager.setActionListener(new SpenInputManager.TextBoxActionListener() {
            @Override
            public void onComposingText() {
                // Composing text and committed text are handled the same way: the native canvas is
                // told about the change, then the action listener gets onTextChanged.
                if (nativeCanvas != 0) {
                    Native_onComposingText(nativeCanvas);
                }

                if (mSpenActionListener != null) {
                    mSpenActionListener.onTextChanged();
                }
            }

            @Override
            public void onCommitText() {
                if (nativeCanvas != 0) {
                    Native_onComposingText(nativeCanvas);
                }

                if (mSpenActionListener != null) {
                    mSpenActionListener.onTextChanged();
                }
            }

            @Override
            public void onContentRemoved() {
                // A null description makes removeFloatingImageButton close every floating image
                // button.
                removeFloatingImageButton(null);
            }

            @Override
            public boolean onPerformContextMenuAction(int id) {
                if (mSpenActionListener != null) {
                    return mSpenActionListener.onPerformContextMenuAction(id);
                }

                return false;
            }
        });

        mScrollBar = new SpenScrollBar(context);
        mDvfsManager = new SpenDvfsManager(context);
        // The writing manager is built on the context's writing object and shares the DVFS manager
        // that also handles the fling boost.
        mWritingManager = new WritingManager(mSpenContext.getWriting(), context, this);
        mWritingManager.setDvfsManager(mDvfsManager);
        mFloatingVoiceView = new FloatingVoiceView(context);
        mFloatingVoiceView.setListener(new SpenFloatingVoiceViewListener() {
            @Override
            public void showRemoveRecordingDialog() {
                if (mSpenDialogActionListener != null) {
                    mSpenDialogActionListener.onRequestShowRemoveRecordingVoiceDialog();
                }
            }
        });

        // Starts from the voice content VoiceManager reports now, so playback or recording that is
        // already active can drive the floating voice view.
        mContentVoice = VoiceManager.getContentVoice();
        // Registered under the SDK_Composer observer type; close removes it by the same type.
        VoiceManager.setStateListener(mVoiceListener, VoiceManager.ObserverType.SDK_Composer);
        mGifManager = new SpenGifManager(context);
        mGifManager.setListener(new SpenGifManagerListener() {
            @Override
            public void onRequestSetNextFrameInImageHolder(long holder, Bitmap frame) {
                // Each new GIF frame is pushed into the native image holder identified by holder.
                Native_setNextFrameInImageHolder(nativeCanvas, holder, frame);
            }
        });

        SpenAnalyticsUtil.getInstance().init();

        setPdfViewingEnabled(true);
    }

    /**
     * @hide
     */
    private Activity getActivity() {
        Context context = getContext();
        // Walks the ContextWrapper chain through getBaseContext until an Activity appears;
        // reaching a context that is not a wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Log.d(TAG, "getActivity - Activity found");
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        Log.d(TAG, "getActivity - Activity NOT found");
        return null;
    }

    /**
     * @hide
     */
    private void createContextMenu() {
        if (mDocument == null) {
            return;
        }

        // One new menu per document; its callbacks pass action mode creation and item clicks to
        // the host listener and report menu deletion to the native canvas.
        mContextMenu = new SpenComposerContextMenu(this,
                new SpenComposerContextMenu.ComposerContextMenuListener() {

                    @Override
                    public boolean onCreateActionMode(Object mode, Menu menu) {
                        if (mSpenContextMenuListener != null) {
                            mSpenContextMenuListener.onCreateActionMode(mode, menu);
                        }
                        // Creating the action mode always succeeds, with or without a host
                        // listener.
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(Object mode, MenuItem item) {
                        if (mSpenContextMenuListener != null) {
                            return mSpenContextMenuListener.onActionItemClicked(mode, item);
                        }
                        return false;
                    }

                    @Override
                    public void onContextMenuDeleted() {
                        if (nativeCanvas != 0) {
                            Native_onContextMenuDeleted(nativeCanvas);
                        }
                    }
                });

        // Any earlier handler is closed so its pending messages are dropped, and the new handler
        // holds this view only weakly.
        if (mContextMenuHandler != null) {
            mContextMenuHandler.close();
            mContextMenuHandler = null;
        }

        mContextMenuHandler = new ContextMenuHandler(this);
    }

    /**
     * Keeps mContentVoice and the media session in step with VoiceManager: prepare, start, pause,
     * resume and seek store the voice and create a media session, while stop, completion, cancel
     * and errors hide the floating view, clear the voice and release the session.
     */
    private VoiceManager.OnStateChanged mVoiceListener = new VoiceManager.OnStateChanged() {

        @Override
        public void Play_onError(SpenContentVoice Voice, int errorCode) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }

            mContentVoice = null;

            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Play_onPrepared(SpenContentVoice Voice, int duration) {
            mContentVoice = Voice;

            MediaKeyEventManager.getInstance().createMediaSession(getContext().getApplicationContext());
        }

        @Override
        public void Play_onStarted(SpenContentVoice Voice) {
            mContentVoice = Voice;

            MediaKeyEventManager.getInstance().createMediaSession(getContext().getApplicationContext());
        }

        @Override
        public void Play_onPaused(SpenContentVoice Voice) {
            mContentVoice = Voice;

            MediaKeyEventManager.getInstance().createMediaSession(getContext().getApplicationContext());
        }

        @Override
        public void Play_onResumed(SpenContentVoice Voice) {
            mContentVoice = Voice;

            MediaKeyEventManager.getInstance().createMediaSession(getContext().getApplicationContext());
        }

        @Override
        public void Play_onStopped(SpenContentVoice Voice) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }

            mContentVoice = null;

            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Play_onSeekComplete(SpenContentVoice Voice, int msec) {
            mContentVoice = Voice;

            MediaKeyEventManager.getInstance().createMediaSession(getContext().getApplicationContext());
        }

        @Override
        public void Play_onComplete(SpenContentVoice Voice) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }

            mContentVoice = null;

            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Record_onStarted(SpenContentVoice Voice, String filePath) {
            mContentVoice = Voice;

            MediaKeyEventManager.getInstance().createMediaSession(getContext().getApplicationContext());
        }

        @Override
        public void Record_onStopped(SpenContentVoice Voice) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }

            mContentVoice = null;

            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Record_onCancelled(SpenContentVoice Voice) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }

            mContentVoice = null;

            MediaKeyEventManager.getInstance().releaseMediaSession();
        }

        @Override
        public void Record_onPaused(SpenContentVoice Voice) {
            mContentVoice = Voice;

            MediaKeyEventManager.getInstance().createMediaSession(getContext().getApplicationContext());
        }

        @Override
        public void Record_onResumed(SpenContentVoice Voice) {
            mContentVoice = Voice;

            MediaKeyEventManager.getInstance().createMediaSession(getContext().getApplicationContext());
        }

        @Override
        public void OnInfo(SpenContentVoice Voice, int what) {
        }

        @Override
        public void Record_onError(SpenContentVoice Voice, int errorCode) {
            if (mFloatingVoiceView != null) {
                mFloatingVoiceView.hide();
            }

            mContentVoice = null;

            // The storage-space case adds a dialog request after the usual error cleanup.
            MediaKeyEventManager.getInstance().releaseMediaSession();

            // 5008 : not enough storage space
            if (errorCode == 5008) {
                if (mSpenDialogActionListener != null) {
                    mSpenDialogActionListener.onRequestShowNotEnoughSpaceDialog();
                }
            }
        }

        @Override
        public void Record_onUpdateTime(SpenContentVoice Voice, int time) {
            // Time updates only track the voice and make no media session call.
            mContentVoice = Voice;
        }
    };

    /**
     * Only resume, trim-memory and configuration-change callbacks do any work; the other callbacks
     * are empty.
     */
    private class LifecycleCallback implements ComponentCallbacks2,
            Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only the activity that hosts this view restores the native canvas, the floating
            // voice view state and the recognition engine, and only while the canvas exists.
            if (activity == mActivity && nativeCanvas != 0) {
                Log.d(TAG, "onResume. Restore GL resources");
                mSpenContext.onActivityResumed(activity);
                Native_onResume(nativeCanvas);
                mFloatingVoiceView.Resumed();
                SPenRecognitionWorker.initializeSelf(getContext());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onTrimMemory(int level) {
            // Only the most severe trim level releases resources; the native canvas stays paused
            // until the host activity resumes and Native_onResume runs.
            if (level == TRIM_MEMORY_COMPLETE && nativeCanvas != 0) {
                // It is currently in the background and as a high likelihood of being destroyed. Force to
                // clear all related GL resources.

                Log.d(TAG, "onTrimMemory. Force to clear gl resourced");
                SpenResources.clearResources();
                Native_onPause(nativeCanvas);
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Resources and the wheel scroll factor are reloaded, since a new configuration can
            // change the display density.
            SpenResources.setResources(getResources());
            if (mSpenContext != null) {
                mSpenContext.onConfigurationChanged(newConfig);
            }
            mScrollFactor = 10f * getResources().getDisplayMetrics().density;
        }

        @Override
        public void onLowMemory() {

        }
    }

    /**
     * Static, with a weak reference to the view, so pending messages do not keep the view alive;
     * close clears the reference and removes both kinds of message.
     */
    private static class ContextMenuHandler extends Handler {

        public static final int SHOW_MESSAGE = 1;
        public static final int HIDE_MESSAGE = 2;

        private WeakReference<SpenComposerView> mComposerView;

        ContextMenuHandler(SpenComposerView composerView) {
            mComposerView = new WeakReference<SpenComposerView>(composerView);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after close, or after the view has been collected, are ignored.
            if (mComposerView == null) {
                return;
            }
            SpenComposerView composerView = mComposerView.get();
            if (composerView == null) {
                return;
            }

            if (composerView.mContextMenu == null) {
                return;
            }

            switch (msg.what) {
                case SHOW_MESSAGE: {
                    Log.d(TAG, "ContextMenuHandler::SHOW_MESSAGE");
                    // Focus is cleared through setFocus(null) before the menu is shown at the
                    // native menu rect, shifted down by the current scroll offset.
                    composerView.setFocus(null);
                    if (composerView.nativeCanvas == 0) {
                        return;
                    }

                    RectF rect = Native_getContextMenuRect(composerView.nativeCanvas);
                    rect.offset(0, composerView.mDeltaY);
                    composerView.mContextMenu.showContextMenu(rect);
                    break;
                }

                case HIDE_MESSAGE:
                    Log.d(TAG, "ContextMenuHandler::HIDE_MESSAGE");
                    if (composerView.mContextMenu != null) {
                        composerView.mContextMenu.hideContextMenu(false);
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

        public void showContextMenu(int delay) {
            Log.d(TAG, "ContextMenuHandler::showContextMenu(" + delay + ")");
            // A show cancels any pending hide and is posted after delay ms; a hide cancels pending
            // shows and is posted at once, so the most recent request wins.
            removeMessages(HIDE_MESSAGE);
            sendEmptyMessageDelayed(SHOW_MESSAGE, delay);
        }

        public void hideContextMenu() {
            Log.d(TAG, "ContextMenuHandler::hideContextMenu()");
            removeMessages(SHOW_MESSAGE);
            sendEmptyMessage(HIDE_MESSAGE);
        }

        public void close() {
            Log.d(TAG, "ContextMenuHandler::close()");
            removeMessages(SHOW_MESSAGE);
            removeMessages(HIDE_MESSAGE);
            mComposerView = null;
        }
    }

    private void onShowMenu(boolean visible) {
        Log.d(TAG, "onShowMenu " + visible);
        if (mContextMenu == null || mContextMenuHandler == null) {
            Log.e(TAG, "onShowMenu() ContextMenu is invalid.");
            return;
        }

        if (visible) {
            // Showing waits for calcDelayTime: 200 or 400 ms in edit mode with the keyboard hidden
            // and a selection inside one item, and 0 otherwise.
            mContextMenuHandler.showContextMenu(calcDelayTime());
        } else {
            mContextMenuHandler.hideContextMenu();
        }
    }

    /**
     * @hide
     */
    private void onModeChanged(int mode) {
        if (mSpenActionListener != null) {
            mSpenActionListener.onModeChanged(mode);
        }
        if (mInputManager != null) {
            // Text input is disallowed in every mode except edit.
            mInputManager.requestDisallowInputText(mode != MODE_EDIT);
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // An active IME connection is restarted so onCreateInputConnection runs again and returns
        // the connection that fits the new mode.
        if (imm != null && imm.isActive(this)) {
            imm.restartInput(this);
        }
    }

    private void onItemClicked(int type, SpenContentBase data) {
        Log.d(TAG, "onItemClicked : " + type + ", base = " + data);

        // Sound rule: category clicks are silent, holder clicks sound unless the content is a
        // voice item, and every other type sounds. A click on a voice holder reaches onClicked
        // without a sound.
        if (type != ITEM_TYPE_CATEGORY) {
            if ((type == ITEM_TYPE_HOLDER) && (data != null)) {
                if (data.getType() != SpenContentBase.TYPE_VOICE) {
                    playClickSound();
                }
            } else {
                playClickSound();
            }
        }

        switch (type) {
            case ITEM_TYPE_CATEGORY:
                if (mSpenItemClickListener != null) {
                    mSpenItemClickListener.onCategoryClicked(null);
                }
                break;
            case ITEM_TYPE_TITLE:
                // A title click needs non-null data, which is cast to text content.
                if (mSpenItemClickListener != null && data != null) {
                    mSpenItemClickListener.onTitleClicked((SpenContentText) data);
                }
                break;
            case ITEM_TYPE_HOLDER:
                if (mSpenItemClickListener != null) {
                    mSpenItemClickListener.onClicked(data);
                }
                break;
            case ITEM_TYPE_CURSOR:
                if (mSpenItemClickListener != null) {
                    mSpenItemClickListener.onEmptyAreaClicked();
                }
                break;
        }
    }

    private void onItemLongPressed() {
        Log.d(TAG, "onItemLongPressed.onEmptyTextAreaLongPressed");
        if (mSpenItemLongPressListener != null) {
            mSpenItemLongPressListener.onEmptyTextAreaLongPressed();
        }
    }

    private void onSelectionAreaLongPressed() {
        Log.d(TAG, "onItemLongPressed.onSelectionAreaLongPressed");
        if (mSpenItemLongPressListener != null) {
            mSpenItemLongPressListener.onSelectionAreaLongPressed();
        }
    }

    private void onShowInput(boolean show) {
        Log.d(TAG, "onShowInput " + show);
        if (mSpenSoftInputListener != null) {
            mSpenSoftInputListener.onShowInput(show);
        }
    }

    private void onFocusChanged(SpenContentBase unfocus, SpenContentBase focus) {
        Log.d(TAG, "onFocusChanged unfocus : " + unfocus + ", focus : " + focus);
        if (mWritingManager != null) {
            // The newly focused handwriting item is registered before the previously focused one
            // is unregistered.
            if (focus != null && focus.getType() == SpenContentBase.TYPE_HANDWRITING) {
                mWritingManager.registerPensoundSolution();
                mWritingManager.setFocus(true);
            }
            if (unfocus != null && unfocus.getType() == SpenContentBase.TYPE_HANDWRITING) {
                mWritingManager.unregisterPensoundSolution();
                mWritingManager.setFocus(false);
            }
        }
    }

    private void onCursorChanged(int beginCursorIndex, int beginCursorPos, int endCursorIndex,
            int endCursorPos) {
        Log.d(TAG, "onCursorChanged beginIndex : " + beginCursorIndex + ", beginPos : " + beginCursorPos
                + ", endIndex : " + endCursorIndex + ", endPos : " + endCursorPos);
        // Only a cursor whose begin and end lie in the same item updates the input manager; a
        // selection spanning items goes straight to the listener.
        if ((mInputManager != null) && (beginCursorIndex == endCursorIndex)) {

            // Index -1 is the title and 0 upward are contents; anything below -1 returns before
            // even the cursor listener is notified.
            if (beginCursorIndex < -1) {
                return;
            }

            SpenContentBase content = null;
            boolean isTitle = (beginCursorIndex == -1);
            if (isTitle) {
                content = mDocument.getTitle();
            } else {
                content = mDocument.getContent(beginCursorIndex);
            }

            SpenContentText tempText = mInputManager.getContent();
            // When the cursor leaves the text content bound to the input manager, that content's
            // composing and background spans are removed and it is split at newlines before a new
            // content is bound.
            if (tempText != null && !tempText.equals(content)) {
                // prevent invalid span data.
                mInputManager.removeComposingSpans();
                mInputManager.removeBackgroundSpans();
                int index = mDocument.getContentIndex(tempText);

                SpenSDocUtil sdocUtil = new SpenSDocUtil();
                sdocUtil.setDocument(mDocument);
                sdocUtil.divideTextContentByEnter(index, index);
            }

            // 1 : text content
            if (content.getType() == SpenContentBase.TYPE_TEXT) {
                // Text content is bound with both cursor positions as its selection; any other
                // content type unbinds the input manager while keeping the title flag.
                mInputManager.setContent((SpenContentText) content, isTitle);
                mInputManager.setSelection(beginCursorPos, endCursorPos);
            } else {
                mInputManager.setContent(null, isTitle);
            }
        }
        if (mSpenCursorChangedListener != null) {
            mSpenCursorChangedListener.onChanged();
        }
    }

    private void onScrollChanged(int scrollY, int viewHeight) {
        Log.d(TAG, "onScrollChanged y : " + scrollY + ", pageheight : " + viewHeight);
        // The offset is kept for menu placement; the scroll bar gets -scrollY as its delta and
        // viewHeight minus the screen height as its range, so a 5000 px document on a 2000 px
        // screen scrolled to 1200 gives -1200 over a range of 3000.
        mDeltaY = scrollY;
        if (mSpenScrollListener != null) {
            mSpenScrollListener.onScrollChanged(scrollY);
        }

        if (mScrollBar != null) {
            mScrollBar.setScreenInfo(mScreenWidth, mScreenHeight, 0, 0);
            mScrollBar.setDeltaValue(0f, -mDeltaY, 0f, viewHeight - mScreenHeight, 0, 0);
        }
    }

    private void updateVoiceMenu() {
        // Hides the floating voice view when no voice is active, or when the active voice is not
        // part of the current document.
        if (mContentVoice == null) {
            mFloatingVoiceView.hide();
            return;
        }
        if (mDocument != null) {
            if (mDocument.getContentIndex(mContentVoice) < 0) {
                mFloatingVoiceView.hide();
                return;
            }
        }

        if (mFloatingVoiceView != null) {
            // Changes only on a transition: a shown view hides once the voice item is back on
            // screen, and a hidden view appears when the item is off screen while playing or
            // recording is active.
            if (mFloatingVoiceView.isShow()) {
                if (Native_isInScreen(nativeCanvas, mContentVoice)) {
                    mFloatingVoiceView.hide();
                }
            } else {
                if (!Native_isInScreen(nativeCanvas, mContentVoice)) {
                    if (VoiceManager.isPlayingActivated() ||
                            VoiceManager.isRecordingActivated()) {
                        mFloatingVoiceView.show();
                    }
                }
            }
        }
    }

    private void onFlingFinish() {
        Log.d(TAG, "onFlingFinish");
        mIsFling = false;
        // Releases the boost and restores DVFS value 1, ending the acquire(2) done on each touch
        // during the fling.
        if (mDvfsManager != null) {
            mDvfsManager.release();
            mDvfsManager.setDvfsValue(1);
        }
    }

    private void onFlingStart() {
        Log.d(TAG, "onFlingStart");
        mIsFling = true;
    }

    private int calcDelayTime() {
        //check if input method is shown
        int inputMethodWindowVisibleHeight = ComposerUtil.getInputMethodWindowVisibleHeight(getContext());
        Log.d(TAG, "calcDelayTime sipHeight = " + inputMethodWindowVisibleHeight);
        // The delay is non-zero only in edit mode with no visible keyboard and a selection whose
        // begin and end are in the same item: 200 ms for text, 400 ms for other content.
        if ((inputMethodWindowVisibleHeight <= 0) && (mSpenContext.getMode() == MODE_EDIT)) {
            //check if textbox only selected
            if (mDocument.isSelected() == true) {

                SpenSDoc.CursorInfo start = mDocument.getSelectedRegionBegin();
                SpenSDoc.CursorInfo end = mDocument.getSelectedRegionEnd();

                if (start.index == end.index) {
                    SpenContentBase content = mDocument.getContent(start.index);
                    //set delay 0.2 sec for text, 0.4 sec for other contents
                    if (content.getType() == SpenContentBase.TYPE_TEXT) {
                        Log.d(TAG, "calcDelayTime = 200");
                        return 200;
                    } else {
                        Log.d(TAG, "calcDelayTime = 400");
                        return 400;
                    }
                }
            }
        }
        Log.d(TAG, "calcDelayTime = 0");
        return 0;
    }

    private boolean releaseAccessibility(ViewGroup group) {
        // Depth-first search that clears accessibility focus on the first focused descendant,
        // stops there, and returns whether one was found.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = group.getChildAt(i);
            if (v.isAccessibilityFocused()) {
                v.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS,
                        null);
                return true;
            }
            if ((v instanceof ViewGroup) && releaseAccessibility((ViewGroup) v)) {
                return true;
            }
        }
        return false;
    }

    private void ClearAllAccessiblityFocus() {
        // Does nothing unless TalkBack is enabled.
        if (!mSpenContext.isTalkBackEnabled()) {
            return;
        }

        // This view sends its focused event before the focus flag held elsewhere in the view tree
        // is cleared.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

        // clear other view's accessibility focus flag. (flag is used on View)
        View v = getRootView();
        if (v != null) {
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                releaseAccessibility(group);
            }
        }
    }

    private void playClickSound() {
        // Silent while recording is active.
        if (VoiceManager.isRecordingActivated()) {
            return;
        }

        playSoundEffect(SoundEffectConstants.CLICK);
    }

    // Native method
    private static native long Native_init();

    /**
     * Every native call takes the handle from Native_init as its first argument; finalize releases
     * it and is called only from close.
     */
    private static native void Native_finalize(long canvas);

    private static native boolean Native_construct(long canvas, SpenComposerView view,
            SpenContext context, SpenDrawLoop loop);

    private static native boolean Native_onTouch(long canvas, MotionEvent event, int toolType);

    private static native boolean Native_onHover(long canvas, MotionEvent event, int toolType);

    private static native boolean Native_onSingleTapUp(long canvas, MotionEvent event, int toolType);

    private static native boolean Native_onLongPress(long canvas, MotionEvent event, int toolType);

    private static native boolean Native_onDoubleTap(long canvas, MotionEvent event, int toolType);

    private static native boolean Native_onFling(long canvas, MotionEvent e1, int e1ToolType, MotionEvent e2, int e2ToolType,
            float velocityX, float velocityY);

    private static native void Native_onResume(long canvas);

    private static native void Native_onPause(long canvas);

    private static native void Native_onViewFocusChanged(long canvas, boolean gainFocus, boolean isRTFocus);

    private static native boolean Native_setCategoryName(long canvas, String text);

    private static native boolean Native_setLastModifiedTime(long canvas, String time);

    private static native boolean Native_setDocument(long canvas, SpenSDoc doc);

    private static native boolean Native_setContentHintTextString(long canvas, String contentHintText);

    private static native void Native_setFocus(long canvas, SpenContentBase content);

    private static native void Native_clearFocus(long canvas);

    private static native void Native_requestReadyForSave(long canvas, boolean isFinal);

    private static native SpenContentBase Native_getFocusItem(long canvas);

    private static native boolean Native_onKeyEvent(long canvas, int action, int keyCode, long downTime,
            long eventTime, int repeatCount, int metaState, int flags);

    private static native void Native_scrollToCursor(long canvas);

    private static native boolean Native_setPan(long canvas, float deltaY);

    private static native float Native_getPan(long canvas);

    private static native void Native_onMouseWheel(long canvas, float x, float y, float delta);

    private static native RectF Native_getContextMenuRect(long canvas);

    private static native RectF Native_getSelectedRect(long canvas);

    private static native boolean Native_isSelected(long canvas);

    private static native boolean Native_onComposingText(long canvas);

    private static native void Native_setResizeHandleVisible(long canvas, boolean isVisible);

    private static native boolean Native_isResizeHandleVisible(long canvas);

    private static native boolean Native_isInScreen(long canvas, SpenContentBase content);

    private static native boolean Native_onContextMenuDeleted(long canvas);

    private static native boolean Native_onContextMenuCreated(long canvas);

    private static native int Native_getCenterIndex(long canvas);

    private static native float Native_getCenterVerticalRatio(long canvas);

    private static native float Native_getCenterVerticalUnderLineRatio(long canvas);

    private static native void Native_setCenterHolder(long canvas, int centerIndex, float centerVerticalRatio,
            float centerVerticalUnderLineRatio);

    private static native boolean Native_onScroll(long canvas, MotionEvent e1, int e1ToolType, MotionEvent e2, int e2ToolType, float distanceX,
            float distanceY);

    private static native float Native_getDefaultImageRatioInScreen(long canvas, int originWidth,
            int originHeight);

    private static native void Native_setSearchData(long canvas, ArrayList<SpenSDoc.SearchData> data);

    private static native void Native_setDirectPenInputEnabled(long canvas, boolean enabled);

    private static native void Native_setNextFrameInImageHolder(long canvas, long imageHolder, Bitmap frame);

    private static native boolean Native_isCategoryFocused(long canvas);

    static {
        // Starts the bitmap loader on the shared AsyncTask thread pool once, when the class is
        // first loaded.
        SpenBitmapLoader loader = new SpenBitmapLoader();
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onAddFloatingTextView(RectF rect, String des, float fontSize) {
        Log.d(TAG, "onAddFloatingTextView - rect : " + rect + ", des : " + des + ", fontSize : " + fontSize);

        // The hover icon is reset to type 0 before the view tree changes.
        onSetHoverIcon(0, 0);

        // removeFloatingTextView closes floating text views whose text differs and returns true
        // when it finds one equal to des, in which case no duplicate is added.
        if (removeFloatingTextView(des)) {
            return;
        }

        ViewGroup parentLayout = (ViewGroup) getParent();
        if (parentLayout != null) {
            SpenFloatingTextView floatingTextView = new SpenFloatingTextView(getContext());

            // Sized to the rect and placed by margins inside the parent; with left 100 and width
            // 300 in a 1080 px parent the right margin is 680. The left edge is truncated and the
            // top rounded up.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.
                    LayoutParams((int) rect.width(), (int) rect.height());
            layoutParams.leftMargin = (int) rect.left;
            layoutParams.topMargin = (int) Math.ceil(rect.top);
            layoutParams.rightMargin = (int) (parentLayout.getWidth() - (rect.left + rect.width()));

            floatingTextView.setLayoutParams(layoutParams);
            floatingTextView.setTextSize(fontSize);
            floatingTextView.setText(des);
            floatingTextView.setSingleLine();
            // Fully transparent: it takes part in the layout without being visible.
            floatingTextView.setAlpha(0.f);
            parentLayout.addView(floatingTextView);
        }
    }

    private void onAddFloatingImageButton(RectF rect, String des) {
        Log.d(TAG, "onAddFloatingImageButton - rect : " + rect + ", des : " + des);

        onSetHoverIcon(0, 0);

        if (removeFloatingImageButton(des)) {
            return;
        }

        ViewGroup parentLayout = (ViewGroup) getParent();
        if (parentLayout != null) {
            SpenFloatingImageButton floatingImageButton = new SpenFloatingImageButton(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.
                    LayoutParams((int) rect.width(), (int) rect.height());
            layoutParams.leftMargin = (int) rect.left;
            layoutParams.topMargin = (int) Math.ceil(rect.top);
            layoutParams.rightMargin = (int) (parentLayout.getWidth() - (rect.left + rect.width()));

            floatingImageButton.setLayoutParams(layoutParams);
            // The description is also the key that removeFloatingImageButton compares against.
            floatingImageButton.setContentDescription(des);
            floatingImageButton.setAlpha(0.f);
            parentLayout.addView(floatingImageButton);
        }
    }

    void onAddFloatingImageView(long[] holderList, ArrayList<RectF> rectList,
            ArrayList<SpenContentBase> contentList) {
        Log.d(TAG, "onAddFloatingImageView()");
        ArrayList<String> fileList = new ArrayList<>();
        // Every content must be an image whose thumbnail path ends in .gif; the first one that
        // fails aborts without adding anything, otherwise holders, rects and paths go to the GIF
        // manager in matching order.
        for (int i = 0; i < contentList.size(); i++) {
            // 2 : image content
            if (contentList.get(i).getType() != SpenContentBase.TYPE_IMAGE) {
                Log.e(TAG, "Fail to addFloatingImageView ! The type of content is not image.");
                return;
            }

            SpenContentImage content = (SpenContentImage) contentList.get(i);
            if (content == null) {
                Log.e(TAG, "Fail to addFloatingImageView ! The type of content is not image.");
                return;
            }

            String filePath = content.getThumbnailPath();
            if (!filePath.endsWith(".gif")) {
                Log.e(TAG, "Fail to addFloatingImageView ! It is not gif image.");
                return;
            }
            fileList.add(content.getThumbnailPath());
        }
        if (mGifManager != null) {
            mGifManager.addFloatingImageView((ViewGroup)getParent(), holderList, rectList, fileList);
        }
    }

    /**
     * @hide
     */
    void onRequestAllFloatingImageViewHidden() {

        if (mGifManager != null) {
            mGifManager.stopAll();
        }
    }

    private void onSetHoverIcon(int type, int arg1) {
        // Pointer icons change only on devices that report support, and only when air view is
        // enabled or the device is in desktop mode.
        if (!(ComposerUtil.isSemDevice())) {
            return;
        }

        if (!mSpenContext.isAirViewEnabled() && !SpenContext.isDesktopMode()) {
            return;
        }

        // Type 6 falls back to type 0 when the writing manager reports a touch after the pen
        // setting.
        if (type == 6) {
            if (mWritingManager.isTouchedAfterPenSetting()) {
                type = 0;
            }
        }

        // A repeated type and argument pair is skipped, so the icon is set once per change.
        if (type != mPrevHoverType || arg1 != mPrevHoverArg1) {
            Log.d(TAG, "onSetHoverIcon type=" + type + " arg1=" + arg1);
            mPrevHoverType = type;
            mPrevHoverArg1 = arg1;

            PointerIcon pointerIcon = null;

            // Each case sets the icon by invoking a hidden method by name on the scroll bar view,
            // for the mouse or the stylus according to the last hover tool type; types with no
            // case change nothing but are still recorded.
            switch (type) {
                case 0:
                    if (mPrevToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_MOUSE, PointerIcon.
                                getSystemIcon(mActivity, PointerIcon.TYPE_ARROW));
                    } else {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_STYLUS, PointerIcon.
                                getSystemIcon(mActivity, 20001));
                    }
                    break;
                case 1:
                    if (mPrevToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_MOUSE, PointerIcon.
                                getSystemIcon(mActivity, 20011));
                    } else {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_STYLUS, PointerIcon.
                                getSystemIcon(mActivity, 20011));
                    }
                    break;
                case 2:
                    if (mPrevToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_MOUSE, PointerIcon.
                                getSystemIcon(mActivity, 20015));
                    } else {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_STYLUS, PointerIcon.
                                getSystemIcon(mActivity, 20015));
                    }
                    break;
                case 3:
                case 10:
                    if (mPrevToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_MOUSE, PointerIcon.
                                getSystemIcon(mActivity, PointerIcon.TYPE_TEXT));
                    } else {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_STYLUS, PointerIcon.
                                getSystemIcon(mActivity, ComposerUtil.getTextIconType()));
                    }
                    break;
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    // These types take their icon from the writing manager, and a null icon leaves
                    // the current one in place.
                    pointerIcon = mWritingManager.getPointerIcon(type);
                    if (pointerIcon != null) {
                        if (mPrevToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                            HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_MOUSE, pointerIcon);
                        } else {
                            HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_STYLUS, pointerIcon);
                        }
                    }
                    break;
                // In desktop mode types 6 to 8 leave the icon unchanged, although the new type is
                // already recorded.
                case 6:
                case 7:
                case 8:
                    if (SpenContext.isDesktopMode()) {
                        return;
                    }
                    pointerIcon = mWritingManager.getPointerIcon(type);
                    if (pointerIcon != null) {
                        if (mPrevToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                            HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_MOUSE, pointerIcon);
                        } else {
                            HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_STYLUS, pointerIcon);
                        }
                    }
                    break;
                case 17:
                    if (mPrevToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_MOUSE, PointerIcon.
                                getSystemIcon(mActivity, PointerIcon.TYPE_HAND));
                    } else {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_STYLUS, PointerIcon.
                                getSystemIcon(mActivity, PointerIcon.TYPE_HAND));
                    }
                    break;
                case 18:
                    if (mPrevToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_MOUSE, PointerIcon.
                                getSystemIcon(mActivity, PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW));
                    } else {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_STYLUS, PointerIcon.
                                getSystemIcon(mActivity, PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW));
                    }
                    break;
                case 19:
                    if (mPrevToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_MOUSE, PointerIcon.
                                getSystemIcon(mActivity, PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW));
                    } else {
                        HiddenApi.get(mScrollBar, "semSetPointerIcon", null, MotionEvent.TOOL_TYPE_STYLUS, PointerIcon.
                                getSystemIcon(mActivity, PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW));
                    }
                    break;
            }
        }
    }

    private ArrayList<SpenTextSpan> onFindHyperText(String src) {
        // Null or empty text yields null rather than an empty list.
        if (src == null || src.length() <= 0) {
            return null;
        }

        SpannableStringBuilder sp = new SpannableStringBuilder(src);
        ArrayList<SpenTextSpan> spanList = new ArrayList<>();

        // Custom links are collected into spanList first; their URL spans are then removed so that
        // the spans found after the phone pass below come from that pass alone.
        CustomLinkify.addLinks(sp, 11, spanList);

        // remove the URL spans left in the text
        URLSpan[] oldUrls = sp.getSpans(0, sp.length(), URLSpan.class);
        for (int i = oldUrls.length - 1; i >= 0; i--) {
            sp.removeSpan(oldUrls[i]);
        }

        // For the phone number
        Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
            @Override
            public boolean acceptMatch(CharSequence s, int start, int end) {
                // A phone match must be longer than 6 characters: 7 characters pass, 6 are
                // dropped.
                return end > start + 6;
            }
        };

        Linkify.addLinks(sp, Patterns.PHONE, "tel:", matchFilter, null);

        // Add the new link spans not covered by the existing spans.
        int oldLen = spanList.size();

        URLSpan[] spans = sp.getSpans(0, sp.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = sp.getSpanStart(span);
            int end = sp.getSpanEnd(span);

            boolean skip = false;
            for (int i = oldLen - 1; i >= 0; i--) {
                int startindex = spanList.get(i).getStart();
                int endindex = spanList.get(i).getEnd();
                if (startindex <= start && end <= endindex) {
                    skip = true;
                    break;
                }
            }
            if (!skip) {
                SpenTextSpan spenTextSpan = new SpenTextSpan(
                        16,
                        start,
                        end,
                        2);
                spenTextSpan.setHypertextType(3);
                spanList.add(spenTextSpan);
            }
        }
        // Date and time links are appended last, after the custom and phone spans.
        DateTimeLinkify.addLinks(sp, 16, mActivity, spanList);

        return spanList;
    }

    private void onHypertextClicked(String content, int type, int datetimeType, boolean isActionLink) {
        Log.d(TAG, "onHypertextClicked content : " + content + ", type:" + type
                + ", datetime:" + datetimeType);

        // Action links and plain hypertext go to different listener methods, and only plain
        // hypertext also receives the date-time type.
        if (mSpenItemClickListener != null) {
            if (isActionLink) {
                mSpenItemClickListener.onHyperActionLinkClicked(content, type);
            } else {
                mSpenItemClickListener.onHyperTextClicked(content, type, datetimeType);
            }
        }
    }

    private void onShowAlertDialog(int id, SpenContentBase content) {
        Log.d(TAG, "onShowAlertDialog id=" + id);

        switch (id) {
            case ALERT_REMOVE_RECORDING_VOICE:
                if (mSpenDialogActionListener != null) {
                    mSpenDialogActionListener.onRequestShowRemoveRecordingVoiceDialog();
                }
                break;

            case ALERT_REMOVE_DELKEY_CONTENT:
                if (mSpenDialogActionListener != null) {
                    mSpenDialogActionListener.onRequestShowConfirmRemoveDialog(content);
                }
                break;

            case ALERT_REMOVE_DELKEY_RECORDING_VOICE:
                if (mSpenDialogActionListener != null) {
                    mSpenDialogActionListener.onRequestShowCancelVoiceDialog();
                }
                break;
        }
    }

    private synchronized void onZoomInOut(boolean isZoomIn) {

    }

    private void onImageResize() {
        // Paired with onImageResizeFinish; the flag lets onKeyPreIme consume Back to hide the
        // resize handle.
        mIsResizeHandleShowing = true;
        if (mSpenImageResizeListener != null) {
            mSpenImageResizeListener.start();
        }
    }

    private void onImageResizeFinish() {
        mIsResizeHandleShowing = false;
        if (mSpenImageResizeListener != null) {
            mSpenImageResizeListener.finish();
        }
    }

    private void onDirectPenInputClicked() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Shows the soft input with the flag that requests handwriting input.
        imm.showSoftInput(this, SHOW_HWR);

    }

    private void onImageButtonClicked() {
        playClickSound();
    }

    /**
     * With a null des every floating text view is closed and false is returned; otherwise views
     * are closed until one whose text equals des is found, which is kept and makes the result
     * true.
     */
    private boolean removeFloatingTextView(String des) {
        boolean result = false;
        boolean removeAll = false;

        if (des == null) {
            removeAll = true;
        }

        ViewGroup parentLayout = (ViewGroup) getParent();
        if (parentLayout != null) {
            int count = parentLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = parentLayout.getChildAt(i);
                if (v != null && v instanceof SpenFloatingTextView) {
                    if (removeAll) {
                        ((SpenFloatingTextView) v).close();
                    } else {
                        CharSequence description = ((SpenFloatingTextView) v).getText();
                        if (description != null && (description.toString()).compareTo(des) == 0) {
                            Log.d(TAG, "FloatingTextView already exists");
                            result = true;
                            break;
                        }
                        ((SpenFloatingTextView) v).close();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same search as removeFloatingTextView, but it matches the content description of floating
     * image buttons instead of their text.
     */
    private boolean removeFloatingImageButton(String des) {
        boolean result = false;
        boolean removeAll = false;
        if (des == null) {
            removeAll = true;
        }

        ViewGroup parentLayout = (ViewGroup) getParent();
        if (parentLayout != null) {
            int count = parentLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = parentLayout.getChildAt(i);

                if (v != null && v instanceof SpenFloatingImageButton) {
                    if (removeAll) {
                        ((SpenFloatingImageButton) v).close();
                    } else {
                        CharSequence description = v.getContentDescription();
                        if (description != null &&
                                (description.toString()).compareTo(des) == 0) {
                            Log.d(TAG, "FloatingImageButton already exists");
                            result = true;
                            break;
                        }
                        ((SpenFloatingImageButton) v).close();
                    }
                }
            }
        }

        return result;
    }

}
