/*
 * Connects an Android View to a native pen canvas that renders through the hardware UI path. Every
 * operation uses the handle from Native_init, along with a functor and a SpenHwuiHandler, and
 * almost every public method returns at once when that handle is 0. Touch and hover events enter
 * through onTouchEvent and onHoverEvent. They are shifted by the frame origin, run through the
 * gesture detectors, the open control and the listeners, and then go to native code.
 * Native_construct receives this object, and private callbacks such as onZoom, onSelectObject and
 * onColorPickerChanged keep the mirrored pan, zoom, frame and selection fields current for the
 * scroll bar, zoom pad, page-drag handler and controls. Pages are set, swapped during drags and
 * captured here, and close plus window detachment, in either order, free the native objects.
 */
package com.samsung.android.sdk.pen.engine;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;
import java.util.ArrayList;
import java.util.Timer;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenTextureInfo;
import java.lang.ref.WeakReference;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.KeyEvent;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.view.MotionEvent;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import android.os.SystemClock;
import java.util.TimerTask;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import java.util.List;
import android.content.IntentFilter;
import java.util.Iterator;
import android.view.SurfaceView;
import android.os.Trace;

class SpenHwuiInView
  implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks
{
  /**
   * True only when Build.TYPE equals "eng". onTouchEvent then writes each event's current and
   * historical positions into systrace sections through printTrace before native code sees the
   * event.
   */
  private static final boolean DBG = "eng".equals(Build.TYPE);
  private static final String TAG = "SpenHwuiInView";
  /**
   * Read once when the class loads. printTrace checks it again, so the Trace calls run only on API
   * 18 or later even though the method carries a TargetApi annotation.
   */
  private static final int SDK_VERSION = Build.VERSION.SDK_INT;
  /**
   * Handle to the native canvas, returned by Native_init. Zero means it was never created or has
   * been finalized. The guards throughout the class test it, so once finalizeOnHwuiThread zeroes
   * it, almost every method returns immediately without touching native code.
   */
  private long nativeCanvas;
  /**
   * Handle from Native_createHwuiFunctor. construct passes it to SpenHwuiHandler before
   * Native_construct runs. finalizeOnHwuiThread releases it together with nativeCanvas and zeroes
   * both, so the two handles are always valid or cleared as a pair.
   */
  private long mNativeHwuiFunctor = 0L;
  private SpenHwuiHandler mHwuiHandler = null;
  private Activity mActivity = null;
  /**
   * Set by onTrimMemory once native GL resources are dropped at TRIM_MEMORY_COMPLETE.
   * onActivityResumed restores them only while this is true, then clears it, so each trim is
   * followed by one restore.
   */
  private boolean mIsMemoryTrimed = false;
  private ContextMenu mContextMenu = null;
  /**
   * Page size in pixels. createBitmap copies it from the page document, and the drag onFinish
   * callback copies it again after pages rotate. Zoom limits, capture bitmap sizes, zoom-pad
   * layers and stretch ratios all derive from these two values.
   */
  private int mBitmapWidth = 0;
  private int mBitmapHeight = 0;
  /**
   * View size recorded by onLayout. A layout with zero size or the same size is ignored, so these
   * change only on a real resize.
   */
  private int mScreenWidth = 0;
  private int mScreenHeight = 0;
  /**
   * Top-left corner of the visible page frame inside the view; it centres the scaled page when the
   * page is smaller than the screen. The zoom pad moves mScreenStartY on its own through
   * onMoveCanvas and onSizeChanged.
   */
  private int mScreenStartX = 0;
  private int mScreenStartY = 0;
  /**
   * Page size multiplied by the zoom ratio, and also by the stretch ratio while stretching;
   * getVariableForOnUpdateCanvas recomputes it.
   */
  private int mRatioBitmapWidth = 0;
  private int mRatioBitmapHeight = 0;
  /**
   * For each axis, the smaller of the scaled page size and the screen size, which is the part of
   * the view the page actually covers. Controls, captures, the scroll bar, haptics and the drag
   * handler all use it as the canvas frame.
   */
  private int mRtoBmpItstScrWidth = 0;
  private int mRtoBmpItstScrHeight = 0;
  private Context mContext = null;
  private Resources mSdkResources = null;
  /**
   * Current page. createBitmap compares the incoming page's layer count with this field, so both
   * setPageDoc variants assign the new page only after createBitmap has run.
   */
  private SpenPageDoc mPageDoc = null;
  /**
   * Neighbouring pages cached for page dragging. OnPageDragListener.onFinish rotates them with
   * mPageDoc when a drag completes, and both setPageDocDrag methods replace them.
   */
  private SpenPageDoc mPrevPageDoc = null;
  private SpenPageDoc mNextPageDoc = null;
  /**
   * One full-page bitmap per layer, handed to the zoom pad. startZoomPad fills the list, and
   * startZoomPad and stopZoomPad recycle and clear every entry, so this class owns the bitmaps.
   */
  private ArrayList<Bitmap> mZoomPadLayer = null;
  /**
   * Last background state sent to mBackgroundColorChangeListener; the listener hears only when the
   * newly computed state differs. Because it starts at true, a first page with an opaque colour or
   * a background image produces no notification.
   */
  private boolean mMagicPenEnabled = true;
  private SpenControlListener mControlListener = null;
  private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
  private SpenEraserChangeListener mEraserChangeListener = null;
  private SpenRemoverChangeListener mRemoverChangeListener = null;
  private SpenColorPickerListener mColorPickerListener = null;
  private SpenDrawListener mPreDrawListener = null;
  private SpenDrawListener mPostDrawListener = null;
  private SpenFlickListener mFlickListener = null;
  private SpenHoverListener mHoverListener = null;
  private SpenPageEffectListener mPageEffectListener = null;
  private SpenHyperTextListener mHyperTextListener = null;
  private SpenLongPressListener mLongPressListener = null;
  private SpenPenChangeListener mPenChangeListener = null;
  private SpenReplayListener mReplayListener = null;
  private SpenLayeredReplayListener mLayeredReplayListener = null;
  private SpenPenDetachmentListener mPenDetachmentListener = null;
  private SpenTextChangeListener mTextChangeListener = null;
  private SpenSelectionChangeListener mSelectionChangeListener = null;
  private SpenShapeChangeListener mShapeChangeListener = null;
  /**
   * Internal listener passed to SpenStrokeFrame. It updates the page and the container's
   * visibility, then forwards the event to mUpdateStrokeFrameListener, which holds the listener
   * the caller supplied.
   */
  private SpenStrokeFrameListener mThisStrokeFrameListener = null;
  private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
  private SpenTouchListener mTouchListener = null;
  private SpenTouchListener mPreTouchListener = null;
  private SpenZoomListener mZoomListener = null;
  private SpenZoomPadListener mZoomPadListener = null;
  private SpenPageDragListener mPageDragListener = null;
  private SpenImageAnimationListener mImageAnimationListener = null;
  private SpenZoomAnimationListener mZoomAnimationListener = null;
  private OrientationEventListener mOrientationListener = null;
  private SpenSetPageDocListener mSpenSetPageDocListener = null;
  private SpenSettingTextInfo mTextSettingInfo = null;
  /**
   * Highlights last passed to setHighlight. updateHighlight projects their page rectangles onto
   * the view again on every zoom, and clearHighlight drops them.
   */
  private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
  private SpenControlBase mControl;
  /**
   * Objects of the current selection. onSelectObject replaces it and close clears it; it has
   * package access rather than private.
   */
  ArrayList<SpenObjectBase> mSelectObjectList = null;
  private DetachReceiver mDetachReceiver = null;
  private GestureDetector mGestureDetector = null;
  private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
  private SpenScrollBar mScroll = null;
  private SpenGLPageDragHandler mPageDragHandler = null;
  private SpenHoverPointerIconWrapper mHoverPointer = null;
  private SpenToolTip mToolTip = null;
  private boolean mIsToolTip = false;
  private final int HOVER_INTERVAL = 300;
  /**
   * Time in milliseconds at which the pen first hovered over link text; -1 means no timer is
   * running. onHoverHyperText shows the preview on a later move once more than 300 ms (the
   * HOVER_INTERVAL value) have passed.
   */
  private long mHoverEnterTime = -1L;
  private int mScreenOrientation;
  private SpenHyperTextSpan mHoverSpan = null;
  private SpenTextMeasure mTextMeasure = null;
  /**
   * When true, touch and hover events stop after text-cue and control handling and never reach
   * native code. It is decided on each down and hover-enter event, forced true during native
   * temporary drawing, and cleared when a page drag finishes.
   */
  private boolean mIsSkipTouch = true;
  private boolean mIsLongPressEnable = true;
  /**
   * Duration of the last full onTouchEvent pass, reset to 0 on each down. onHoverEvent skips a
   * hover-enter event that arrives more than this value plus 100 ms after its event time.
   */
  private long mTouchProcessingTime = 0L;
  /**
   * Pan offset (the page coordinate at the frame origin) and zoom ratio, as last reported to
   * onZoom. getVariableForOnUpdateCanvas clamps the pan to mMaxDeltaX and mMaxDeltaY.
   */
  private float mDeltaX = 0.0F;
  private float mDeltaY = 0.0F;
  private float mRatio = 1.0F;
  private float mMaxDeltaX = 0.0F;
  private float mMaxDeltaY = 0.0F;
  private Paint mBlackPaint = null;
  private boolean mDottedLineEnable = false;
  private boolean mDoubleTapZoomable = true;
  private boolean mIsHyperText = false;
  private boolean mIsControlSelect = false;
  private SpenNotePad mNotePad;
  /**
   * Id of the thread that ran construct. onUpdateCanvas calls View.invalidate on that thread and
   * postInvalidate from any other thread.
   */
  private long mThreadId = 0L;
  private View mView = null;
  private ViewGroup mParentLayout = null;
  private static final String STROKE_FRAME_KEY = "STROKE_FRAME";
  private static final int STROKE_FRAME_TAKE = 1;
  private static final int STROKE_FRAME_RETAKE = 2;
  private SpenStrokeFrame mStrokeFrame;
  /**
   * Index of the child container shown last, 0 or 1. The stroke-frame onCompleted callback updates
   * it, and each new take or retake receives it.
   */
  private int mStrokeFrameType = 1;
  private Toast mRemoverToastMessage = null;
  private boolean mIsStretch = false;
  private int mStretchWidth = 0;
  private int mStretchHeight = 0;
  /**
   * Stretch target size divided by page size, or 1 when stretching is off. A 1500-pixel stretch
   * width on a 1000-pixel page gives 1.5. Eraser and remover hover images are scaled by these
   * ratios.
   */
  private float mStretchXRatio = 1.0F;
  private float mStretchYRatio = 1.0F;
  private static final int NATIVE_COMMAND_STRETCH = 1;
  private static final int NATIVE_COMMAND_CROP = 2;
  private static final int NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO = 3;
  private static final int NATIVE_COMMAND_PENBUTTON_SELECTION_ENABLE = 5;
  private static final int NATIVE_COMMAND_CAPTUREPAGE_TRANSPARENT = 6;
  private static final int NATIVE_COMMAND_SET_LOCALE = 8;
  private static final int NATIVE_COMMAND_CAPTUREPAGE = 9;
  private static final int NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2 = 10;
  private static final int NATIVE_COMMAND_CAPTUREPAGE_WITH_BLANK_COLOR = 11;
  private static final int NATIVE_COMMAND_SET_DRAG_SHADOW = 12;
  private static final int NATIVE_COMMAND_CROP_RECT = 13;
  /**
   * True until the page-turn shadow drawable has been rendered and passed to native code once by
   * createShadowDragBitmap.
   */
  private boolean mInitDragShadowBitmap = true;
  /**
   * Display width, height and density taken from DisplayMetrics during construction. They size the
   * text-cue touch area and clip link-preview rectangles to the display.
   */
  private DisplayInfo mDisplayInfo = null;
  /**
   * Set on a down event whose tool action is 2 or 8 (stroke flag) or 3 or 4 (eraser flag). Cleared
   * on up, cancel, pen-specific actions or a long press. While a flag is set, pen or eraser
   * settings are not applied and tool changes are limited.
   */
  private boolean mIsStrokeDrawing = false;
  private boolean mIsEraserDrawing = false;
  /**
   * Path of the current stroke or eraser drag. onLongPress measures its length to tell a long
   * press apart from a short drawn line.
   */
  private Path mTouchPath;
  private PathMeasure mTouchMeasure;
  /**
   * Starts at 15 and is multiplied by display density in construct, giving 45 pixels at density 3.
   * A drag path longer than this cancels the long press.
   */
  private float MIN_STROKE_LENGTH = 15.0F;
  /**
   * Read from a CSC feature flag in the constructor, defaulting to true when the wrapper cannot be
   * created. setControl passes it to every text box and shape control.
   */
  private boolean mDisableDoubleTapTextSelection = true;
  /**
   * Set for a touch whose tool action is 7. Text and shape controls created during that touch
   * receive it as their show-soft-input flag.
   */
  private boolean mIsTouchPre = false;
  private SpenHapticSound mSpenHapticSound;
  /**
   * Lets setPageDoc register the pen sound solution again; only enableHapticSound changes it.
   */
  private boolean mEnableHapticSound = true;
  /**
   * True between startTemporaryStroke and stopTemporaryStroke. Page changes, drags and the zoom
   * pad stop a running temporary stroke before they proceed.
   */
  private boolean mIsTemporaryStroking = false;
  public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;
  public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;
  private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.0F;
  /**
   * Equals the 600 ms delay that onTouchRecognition uses between touch-up and the morphing handler
   * message.
   */
  private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
  /**
   * Timer whose task sends the temporary strokes to the morphing handler. The next down with
   * action 8 cancels and drops it, and so does setPageDoc(pageDoc, update).
   */
  private Timer mShapeRecognitionTimer = null;
  private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
  /**
   * Set by setAutoRecognition. onTouchAutoRecognition feeds events to mAutoRecognizer only while
   * this is true and the tool action is 2.
   */
  private boolean mbAutoRecogniztion = false;
  private SpenAutoRecognizer mAutoRecognizer = null;
  /**
   * True from the recognizer's onStartAnimation until its onFinish. Touch downs are skipped during
   * that span, and stopAnimation stops the recognizer only while it is true.
   */
  private boolean mIsMorphing = false;
  private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
  private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
  /**
   * False while neighbour pages are being cached for a drag. onTouchPageDrag and
   * setPageDocDrag(pageDoc, direction) do nothing until it becomes true again.
   */
  private boolean mIsDrawingCachePageDocCompleted = false;
  /**
   * Created during field initialisation on the constructing thread, so the delayed text visibility
   * updates run on that thread's looper.
   */
  private final Handler mTextUpdateHandler = new Handler();
  /**
   * Reusable runnables posted 20 ms after a control's visibility changes. Posting one removes the
   * pending opposite one.
   */
  private UpdateRunnable mTextInvisibleUpdateRunnable;
  private UpdateRunnable mTextVisibleUpdateRunnable;
  private SpenGLImageAnimation mImageAnimation;
  private SpenZoomAnimation mSpenZoomAnimation;
  private SpenSettingPenInfo mPenInfo;
  public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
  public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
  public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
  public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
  public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;
  public static final int REPLAY_STATE_STOPPED = 0;
  public static final int REPLAY_STATE_PLAYING = 1;
  public static final int REPLAY_STATE_PAUSED = 2;
  /**
   * Bit flags for capturePage(ratio, renderType): stroke 1, text box 16 (0x10), image 256 (0x100),
   * background image 0x1000000 and background colour 0x10000000.
   */
  public static final int CAPTURE_NONE = 0;
  public static final int CAPTURE_STROKE = 1;
  public static final int CAPTURE_TEXTBOX = 16;
  public static final int CAPTURE_IMAGE = 256;
  public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
  public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
  /**
   * 1 + 16 + 256 = 273, the three foreground flags; capturePage(ratio) uses this value.
   */
  public static final int CAPTURE_FOREGROUND_ALL = 273;
  /**
   * 273 + 16777216 + 268435456 = 285212945, every flag together. capturePage(ratio, renderType)
   * substitutes it when renderType is 0.
   */
  public static final int CAPTURE_ALL = 285212945;

  /**
   * Reads the double-tap text selection flag first, then creates the native canvas, and leaves the
   * rest of the wiring to construct. construct raises an unchecked error if Native_init returned 0
   * or if native construction fails.
   */
  public SpenHwuiInView(Context context, View view)
  {
    this.mContext = context;
    try
    {
      CscFeatureWrapper cscFeature = CscFeatureWrapper.create(context);
      this.mDisableDoubleTapTextSelection = cscFeature.getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
    }
    catch (PlatformException e)
    {
      // Any platform failure while reading the feature disables double-tap text selection, the
      // same value used when the flag cannot be read.
      this.mDisableDoubleTapTextSelection = true;
      e.printStackTrace();
    }
    this.nativeCanvas = Native_init();
    construct(view);
  }

  /**
   * Wires the native canvas to the view. The order matters: the functor must exist before
   * SpenHwuiHandler is built with it, and the handler must exist before Native_construct receives
   * it along with this object. Detectors, helpers and listeners follow, and the lifecycle
   * callbacks are registered last.
   */
  private void construct(View view)
  {
    Log.d(TAG, "nativeCanvas = " + this.nativeCanvas);
    // A zero handle means Native_init failed; error code 8 is raised before any helper is built.
    if (this.nativeCanvas == 0L)
    {
      SpenError.ThrowUncheckedException(8, " : nativeCanvas must not be null");
      return;
    }
    if (this.mContext == null)
    {
      SpenError.ThrowUncheckedException(8, " : context must not be null");
      return;
    }
    try
    {
      // Resources of the pen SDK package, used for toast strings and the page-turn shadow
      // drawable. If the package cannot be found this stays null, and getResourceString and
      // getResourceDrawable then return null.
      PackageManager packageManager = this.mContext.getPackageManager();
      this.mSdkResources = packageManager.getResourcesForApplication(Spen.getSpenPackageName());
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    this.mPenInfo = new SpenSettingPenInfo();
    this.mView = view;
    // The Activity is found by unwrapping ContextWrapper layers. When none exists the field stays
    // null, no component or lifecycle callbacks are registered, and trim and resume handling never
    // run.
    this.mActivity = getActivity();
    // Recorded so onUpdateCanvas can tell whether it is running on the constructing thread.
    this.mThreadId = Thread.currentThread().getId();
    this.mNativeHwuiFunctor = Native_createHwuiFunctor(this.nativeCanvas);
    this.mHwuiHandler = new SpenHwuiHandler();
    this.mHwuiHandler.construct(this.mView, this.mNativeHwuiFunctor);
    // Native setup receives the application context, this object and the handler. A false result
    // raises whatever error SpenError currently reports.
    if (!Native_construct(this.nativeCanvas, this.mContext.getApplicationContext(), this, this.mHwuiHandler))
      SpenError.ThrowUncheckedException(SpenError.getError());
    // Both gesture listeners are attached to one detector, which onTouchEvent feeds with
    // frame-relative coordinates.
    this.mGestureDetector = new GestureDetector(this.mContext, new OnGestureListener());
    this.mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());
    DisplayMetrics displayMetrics = this.mContext.getResources().getDisplayMetrics();
    if (displayMetrics != null)
    {
      if (this.mDisplayInfo == null)
        this.mDisplayInfo = new DisplayInfo();
      // Scales the 15-pixel minimum stroke length by density; 15 at density 2.75 gives 41.25.
      this.MIN_STROKE_LENGTH *= displayMetrics.density;
      this.mDisplayInfo.width = displayMetrics.widthPixels;
      this.mDisplayInfo.height = displayMetrics.heightPixels;
      this.mDisplayInfo.density = displayMetrics.density;
      // The native canvas gets the same density used for MIN_STROKE_LENGTH.
      Native_setDensity(this.nativeCanvas, displayMetrics.density);
      // hand the display info to the native text box
      ArrayList displayInfoList = new ArrayList();
      displayInfoList.add(this.mDisplayInfo);
      // Command 10 equals NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2, and the list holds the
      // single DisplayInfo that was just filled.
      Native_command(this.nativeCanvas, 10, displayInfoList, 0);
      // The smart-scale detector is created only when display metrics are available; every later
      // use checks it for null.
      this.mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(this.mContext, displayMetrics.densityDpi);
      this.mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
    }
    this.mScroll = new SpenScrollBar(this.mContext);
    // The hover pointer wrapper is built around the scroll bar view.
    this.mHoverPointer = new SpenHoverPointerIconWrapper(this.mContext, this.mScroll);
    this.mBlackPaint = new Paint();
    this.mBlackPaint.setStyle(Paint.Style.FILL);
    // mBlackPaint fills the blank area during page drags. setBlankColor replaces its colour and
    // getBlankColor reads it back.
    this.mBlackPaint.setColor(-15910321);
    this.mPageDragHandler = new SpenGLPageDragHandler(new OnPageDragListener());
    this.mPageDragHandler.setPaint(this.mBlackPaint);
    this.mZoomPadLayer = new ArrayList();
    this.mToolTip = new SpenToolTip(this.mContext);
    this.mSelectObjectList = new ArrayList();
    // The zoom pad reports pan, touch, size, move and crop requests back through
    // OnNotePadActionListener.
    this.mNotePad = new SpenNotePad(this.mContext, true);
    this.mNotePad.setActionListener(new OnNotePadActionListener());
    this.mRemoverToastMessage = new Toast(this.mContext);
    this.mSpenHapticSound = new SpenHapticSound(this.mContext);
    this.mThisStrokeFrameListener = new SpenStrokeFrameListener()
    {
      public void onCompleted(int frameType, SpenObjectContainer container)
      {
        // The frame has finished, so the active SpenStrokeFrame is dropped first;
        // cancelStrokeFrame and setPageDoc both test this field.
        SpenHwuiInView.this.mStrokeFrame = null;
        // a newly taken frame is added to the page; afterwards it counts as a retake
        if (container.getExtraDataInt("STROKE_FRAME") == 1)
          SpenHwuiInView.this.mPageDoc.appendObject(container);
        // The container becomes visible and is marked 2, the STROKE_FRAME_RETAKE value, so later
        // cancels treat it as already on the page.
        container.setVisibility(true);
        container.setExtraDataInt("STROKE_FRAME", 2);
        // frameType selects the visible child. 0 shows child 0, the container of original strokes
        // built by takeStrokeFrame; 1 shows child 1, the image container. The choice is stored for
        // the next take.
        if (frameType == 0)
        {
          container.getObject(0).setVisibility(true);
          container.getObject(1).setVisibility(false);
          SpenHwuiInView.this.mStrokeFrameType = frameType;
        }
        else if (frameType == 1)
        {
          container.getObject(1).setVisibility(true);
          container.getObject(0).setVisibility(false);
          SpenHwuiInView.this.mStrokeFrameType = frameType;
        }
        // Redraws the page with the new container before the caller's listener is told.
        SpenHwuiInView.this.update();
        if (SpenHwuiInView.this.mUpdateStrokeFrameListener != null)
          SpenHwuiInView.this.mUpdateStrokeFrameListener.onCompleted(frameType, container);
      }

      public void onCanceled(int state, SpenObjectContainer container)
      {
        // The frame reference is cleared first. If bit 0 of state is clear and a container came
        // back, the container is shown again and the canvas redrawn. State 33 is binary 100001, so
        // bit 0 is set and nothing is restored.
        SpenHwuiInView.this.mStrokeFrame = null;
        if (((state & 0x1) == 0) && (container != null))
        {
          container.setVisibility(true);
          SpenHwuiInView.this.update();
        }
        if (SpenHwuiInView.this.mUpdateStrokeFrameListener != null)
          SpenHwuiInView.this.mUpdateStrokeFrameListener.onCanceled(state, container);
      }
    };
    this.mTouchPath = new Path();
    this.mTouchMeasure = new PathMeasure();
    this.mImageAnimation = new SpenGLImageAnimation(new OnImageAnimationListener());
    this.mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
    // Listener for the auto recognizer. It drives a temporary stroke session and the morphing
    // flag, and passes the recognition count to an external listener.
    this.mAutoRecognizerListenr = new SpenAutoRecognizer.Listener()
    {
      // Redraws, opens a temporary stroke session, then sets mIsMorphing so touch downs are
      // skipped during the animation.
      public void onStartAnimation()
      {
        SpenHwuiInView.this.update();
        SpenHwuiInView.this.startTemporaryStroke();
        SpenHwuiInView.this.mIsMorphing = true;
      }

      public void onUpdate(ArrayList<SpenObjectBase> recognizedObjects)
      {
        // Recognized objects are drawn fully opaque (alpha 255), with an empty list of
        // unrecognized objects.
        SpenHwuiInView.this.drawTemporaryObject(recognizedObjects, new ArrayList(), 255);
      }

      public void onFinish()
      {
        // Redraws, ends the temporary session, and cancels the pending native stroke before
        // mIsMorphing is cleared and touches are accepted again.
        SpenHwuiInView.this.update();
        SpenHwuiInView.this.stopTemporaryStroke();
        SpenHwuiInView.this.cancelStroke();
        SpenHwuiInView.this.mIsMorphing = false;
      }

      // With an external AutoRecognitionListener, the count goes to it and false is returned;
      // without one, true is returned.
      public boolean onRecognized(int count)
      {
        if (SpenHwuiInView.this.mAutoReconitionListener != null)
        {
          SpenHwuiInView.this.mAutoReconitionListener.onRecognized(count);
          return false;
        }
        return true;
      }
    };
    // Registered only when an Activity was found; close unregisters the same two callbacks under
    // the same condition.
    if (this.mActivity != null)
    {
      this.mActivity.registerComponentCallbacks(this);
      this.mActivity.getApplication().registerActivityLifecycleCallbacks(this);
    }
  }

  public boolean surfaceCreated(Surface surface)
  {
    if (this.nativeCanvas == 0L)
      return false;
    return false;
  }

  public void surfaceDestroyed()
  {
    if (this.nativeCanvas == 0L)
      return;
  }

  public boolean surfaceChanged(Surface surface, int width, int height)
  {
    if (this.nativeCanvas == 0L)
      return false;
    return false;
  }

  /**
   * Plain holder that is passed to native code through command 10 and read by the text-cue and
   * link-preview geometry.
   */
  public static class DisplayInfo
  {
    public int width;
    public int height;
    public float density;
  }

  /**
   * Receives the pen insert broadcast that setPenDetachmentListener registers. The listener is
   * told "detached" when the "penInsert" extra is false or missing.
   */
  private class DetachReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      boolean penInsert = intent.getBooleanExtra("penInsert", false);
      Log.d(SpenHwuiInView.TAG, "intent=" + intent.getAction() + " penInsert=" + penInsert);
      if (SpenHwuiInView.this.mPenDetachmentListener != null)
        SpenHwuiInView.this.mPenDetachmentListener.onDetached(!penInsert);
    }
  }

  /**
   * Each zoom animation step goes through setZoom, the same path as the public call. When the
   * animation ends, the frame layout is recomputed before the client's listener is told.
   */
  private class OnZoomAnimationListener
    implements SpenZoomAnimation.Listener
  {
    public void onChangeScale(float centerX, float centerY, float ratio)
    {
      SpenHwuiInView.this.setZoom(centerX, centerY, ratio);
    }

    public void onCompleted()
    {
      SpenHwuiInView.this.deltaZoomSizeChanged();
      if (SpenHwuiInView.this.mZoomAnimationListener != null)
        SpenHwuiInView.this.mZoomAnimationListener.onCompleleZoomAnimation();
    }
  }

    /**
     * Created during field initialisation on the constructing thread. The setPageDoc methods send
     * it message 0 to redraw and refresh the zoom pad after a page change that needs an immediate
     * update.
     */
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);

    @Override
    public boolean isActionLinkEnabled() {
        return false;
    }

    @Override
    public boolean setActionLinkEnabled(boolean enable) {
        return false;
    }

    @Override
    public void setActionLinkListener(SpenActionLinkListener listener) {
    }

    /**
     * Sent as the single list element of command 1 (NATIVE_COMMAND_STRETCH).
     */
    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    /**
     * Releases Java-side helpers and listeners in a fixed order. Receivers and lifecycle callbacks
     * go first, then the control, replay, handlers, UI helpers and animations, and the context is
     * cleared, which makes a second close return at once. The native canvas is freed here only if
     * the view is already detached; otherwise mView is set to null and onDetachedFromWindow frees
     * it later.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void close() {
        Log.d("SpenHwuiInView", " close()");

        if (mContext == null) {
            return;
        }

        // The detach receiver exists only after setPenDetachmentListener registered it with this
        // context.
        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }
        if (mActivity != null) {
            mActivity.unregisterComponentCallbacks(this);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        // The control is closed while the page document and parent layout are still set, so its
        // close path can still use them.
        closeControl();

        // getReplayState returns 0 once nativeCanvas is 0, so replay is stopped only while the
        // canvas is still alive.
        if (nativeCanvas != 0 && getReplayState() != 0) {
            stopReplay();
        }

        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(null);
            mUpdateHandler = null;
        }

        if (mSelectObjectList != null) {
            if (!mSelectObjectList.isEmpty()) {
                mSelectObjectList.clear();
            }
            mSelectObjectList = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }
        // The scroll bar is removed only when it is attached and the parent is known; setParent is
        // what attaches it.
        if (mScroll != null) {
            if (mScroll.getParent() != null && mParentLayout != null) {
                mParentLayout.removeView(mScroll);
            }
            mScroll.close();
            mScroll = null;
        }

        mHoverPointer = null;

        if (mPageDragHandler != null) {
            mPageDragHandler.close();
            mPageDragHandler = null;
        }

        if (mGestureDetector != null) {
            mGestureDetector.setOnDoubleTapListener(null);
            mGestureDetector = null;
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.close();
            mSmartScaleGestureDetector = null;
        }

        if (mRemoverToastMessage != null) {
            mRemoverToastMessage.cancel();
            mRemoverToastMessage = null;
        }

        if (mImageAnimation != null) {
            mImageAnimation.close();
            mImageAnimation = null;
        }

        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.close();
            mSpenZoomAnimation = null;
        }

        if (mMorphingAnimationHandler != null) {
            mMorphingAnimationHandler.close();
            mMorphingAnimationHandler = null;
        }

        mPenInfo = null;
        mBlackPaint = null;
        mTextSettingInfo = null;
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
        }

        mControlListener = null;
        mEraserChangeListener = null;
        mRemoverChangeListener = null;
        mColorPickerListener = null;
        mPreDrawListener = null;
        mPostDrawListener = null;
        mFlickListener = null;
        mHoverListener = null;
        mPageEffectListener = null;
        mHyperTextListener = null;
        mLongPressListener = null;
        mPenChangeListener = null;
        mReplayListener = null;
        mLayeredReplayListener = null;
        mPenDetachmentListener = null;
        mTextChangeListener = null;
        mSelectionChangeListener = null;
        mShapeChangeListener = null;
        mThisStrokeFrameListener = null;
        mUpdateStrokeFrameListener = null;
        mTouchListener = null;
        mPreTouchListener = null;
        mZoomListener = null;
        mZoomPadListener = null;
        mImageAnimationListener = null;
        mZoomAnimationListener = null;
        mBackgroundColorChangeListener = null;
        if (mSetPageDocHandler != null) {
            mSetPageDocHandler.removeCallbacks(null);
            mSetPageDocHandler = null;
        }
        // stopZoomPad recycles the layer bitmaps before the pad itself is closed.
        if (mNotePad != null) {
            stopZoomPad();
            mNotePad.close();
            mNotePad = null;
        }

        // With mContext null, the guard at the start of close makes any further close call return
        // immediately.
        mContext = null;
        mSdkResources = null;
        mControl = null;
        mContextMenu = null;
        mPageDoc = null;
        mPrevPageDoc = null;
        mNextPageDoc = null;
        mParentLayout = null;
        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }
        mHoverSpan = null;

        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
            mAutoRecognizer = null;
        }

        // Finalization runs exactly once across close and detach. If the view is already detached,
        // onDetachedFromWindow saw a non-null mView and skipped finalizing, so it runs here. If
        // the view is still attached, it runs when onDetachedFromWindow later finds mView null.
        if (mView != null) {
            if (!mView.isAttachedToWindow()) {
                // onDetachFromWindow() has not been called.
                finalizeOnHwuiThread();
            }
            mView = null;
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
    }

    @Override
    public int getMaxHeight() {
        return 0;
    }

    /**
     * Frees the native canvas and functor together, then zeroes both handles, so a second call
     * does nothing and every guarded method becomes a no-op.
     */
    private void finalizeOnHwuiThread() {
        Log.d("SpenHwuiInView", "finalizeOnHwuiThread() - Start");

        if (nativeCanvas == 0 || mNativeHwuiFunctor == 0) {
            return;
        }
        Native_finalizeOnHwuiThread(nativeCanvas, mNativeHwuiFunctor);
        nativeCanvas = 0;
        mNativeHwuiFunctor = 0;
    }

    /**
     * Pen sound registration follows window focus: it is registered when focus is gained and
     * unregistered when it is lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("SpenHwuiInView", "onWindowFocusChanged() - Start");

        if (hasWindowFocus) {
            Log.d("SpenHwuiInView", "onWindowFocusChanged() - hasWindowFocus : true");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.registerPensoundSolution();
            }
        } else {
            Log.d("SpenHwuiInView", "onWindowFocusChanged() - hasWindowFocus : false");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }

        Log.d("SpenHwuiInView", "onWindowFocusChanged() - End");
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @SuppressLint("DrawAllocation")
    @Override
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nativeCanvas == 0) {
            return;
        }

        int width = right - left;
        int height = bottom - top;

        if ((width == 0) || (height == 0)) {
            return;
        }

        if ((width == mScreenWidth) && (height == mScreenHeight)) {
            return;
        }

        Log.d("SpenHwuiInView", "onLayout(" + changed + ", " + left + ", " + top
                + ", " + right + ", " + bottom + ")");

        mScreenWidth = width;
        mScreenHeight = height;

        if (mContext != null) {
            // The orientation decides later whether the display width and height are swapped when
            // clipping a link preview.
            mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);
        }

        if (mScroll != null) {
            mScroll.setScreenSize(width, height);
        }

        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
            mPageDragHandler.finish(true);
        }

        // Only the view size is sent to native code here; the frame layout itself is recomputed in
        // deltaZoomSizeChanged.
        Native_setScreenSize(nativeCanvas, width, height);
    }

    /**
     * Makes the native layer bitmaps match the page. When the size, the layer-changed flag and the
     * layer count all match, nothing is rebuilt. Otherwise all layer bitmaps are removed, one is
     * created per layer id, and the layout is recomputed. A zero width or height raises error code
     * 6.
     */
    private void createBitmap(SpenPageDoc pageDoc) {
        if (nativeCanvas == 0 || pageDoc == null || pageDoc.isValid() == false) {
            return;
        }

        int previousWidth = mBitmapWidth;
        int previousHeight = mBitmapHeight;

        mBitmapWidth = pageDoc.getWidth();
        mBitmapHeight = pageDoc.getHeight();

        if (mBitmapWidth == 0) {
            SpenError.ThrowUncheckedException(6, "The width of pageDoc is 0");
            return;
        }
        if (mBitmapHeight == 0) {
            SpenError.ThrowUncheckedException(6, "The height of pageDoc is 0");
            return;
        }

        // The layer count is compared with mPageDoc, the page that is still current, which is why
        // setPageDoc calls this before assigning the new page. A 1000 x 2000 page replacing
        // another 1000 x 2000 page with the same three layers causes no rebuild.
        if ((previousWidth == mBitmapWidth && previousHeight == mBitmapHeight)
                && pageDoc.isLayerChanged() == false
                && mPageDoc != null && (mPageDoc.getLayerCount() == pageDoc.getLayerCount())) {
            return;
        }
        Log.d("SpenHwuiInView", "createBitmap Width=" + mBitmapWidth
                + " Height=" + mBitmapHeight
                + " IsLayerChanged=" + pageDoc.isLayerChanged());

        Native_setBitmapSize(nativeCanvas, mBitmapWidth, mBitmapHeight);

        Log.d("SpenHwuiInView", "Added Layer Count=" + pageDoc.getLayerCount());

        // Old bitmaps are removed before the loop so layers of the previous page do not remain
        // next to the new ones.
        Native_removeCanvasBitmap(nativeCanvas);
        for (int i = 0; i < pageDoc.getLayerCount(); i++) {
            int layerId = pageDoc.getLayerIdByIndex(i);
            Native_setCanvasBitmap(nativeCanvas, layerId, mBitmapWidth, mBitmapHeight);
        }

        // Page size affects max pan and frame size, so the layout is recomputed after every
        // rebuild.
        deltaZoomSizeChanged();

    }

    /**
     * Builds native bitmaps for the neighbouring pages used in page drags. Each side is rebuilt
     * only when there was no cached page, or when its width, height or layer count differs. A null
     * argument leaves that side unchanged.
     */
    private void createBitmap(SpenPageDoc prevPageDoc,
                              SpenPageDoc nextPageDoc) {
        if (nativeCanvas == 0) {
            return;
        }

        int count = 0;
        int width = 0;
        int height = 0;

        if (prevPageDoc != null) {
            width = prevPageDoc.getWidth();
            height = prevPageDoc.getHeight();
            count = prevPageDoc.getLayerCount();

            if (mPrevPageDoc == null
                    || mPrevPageDoc.getWidth() != width
                    || mPrevPageDoc.getHeight() != height
                    || mPrevPageDoc.getLayerCount() != count) {
                Native_removePrevCanvasBitmap(nativeCanvas);
                for (int i = 0; i < count; i++) {
                    int layerId = prevPageDoc.getLayerIdByIndex(i);
                    Native_setPrevCanvasBitmap(nativeCanvas, layerId, width, height);
                }
            }
        }

        if (nextPageDoc != null) {
            width = nextPageDoc.getWidth();
            height = nextPageDoc.getHeight();
            count = nextPageDoc.getLayerCount();

            if (mNextPageDoc == null
                    || mNextPageDoc.getWidth() != width
                    || mNextPageDoc.getHeight() != height
                    || mNextPageDoc.getLayerCount() != count) {
                Native_removeNextCanvasBitmap(nativeCanvas);
                for (int i = 0; i < count; i++) {
                    int layerId = nextPageDoc.getLayerIdByIndex(i);
                    Native_setNextCanvasBitmap(nativeCanvas, layerId, width, height);
                }
            }
        }

    }

    /**
     * onZoom calls this on every zoom change, but the dotted line is sent again only when it is
     * enabled.
     */
    private void updateDottedLine() {
        if (mDottedLineEnable == false || nativeCanvas == 0) {
            return;
        }

        Native_updateDottedLine(nativeCanvas);
    }

    /**
     * Maps each highlight's page rectangle to view pixels: subtract the pan, multiply by the zoom,
     * clip to the covered frame, shift by the frame origin, then clip to the view. The index i
     * matches the list order that setHighlight used when adding the highlights natively.
     */
    private void updateHighlight() {
        if (mHighlightInfoList == null || nativeCanvas == 0) {
            return;
        }

        int count = mHighlightInfoList.size();
        RectF rect = new RectF();

        for (int i = 0; i < count; i++) {
            SpenHighlightInfo highlightInfo = mHighlightInfoList.get(i);
            // With rect.left 100, mDeltaX 50 and mRatio 2, the frame-relative left edge is (100 -
            // 50) * 2 = 100.
            rect.left = (highlightInfo.rect.left - mDeltaX) * mRatio;
            rect.top = (highlightInfo.rect.top - mDeltaY) * mRatio;
            rect.right = (highlightInfo.rect.right - mDeltaX) * mRatio;
            rect.bottom = (highlightInfo.rect.bottom - mDeltaY) * mRatio;
            // Snap to canvas size
            rect.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
            // The clip to the covered frame is done in frame coordinates, before this shift into
            // view coordinates.
            rect.offset(mScreenStartX, mScreenStartY);
            rect.intersect(0, 0, mScreenWidth, mScreenHeight);
            Native_updateHighLight(nativeCanvas, i,
                    rect, highlightInfo.size, highlightInfo.color);
        }
    }



    /**
     * Any message triggers a redraw through onUpdateCanvas; onPageAnimationEnd also posts its
     * runnable here.
     */
    private Handler mUpdateHandler = new UpdateHandler(this);

    /**
     * Holds the view through a weak reference so a queued message cannot keep a closed view alive;
     * a cleared reference makes the message do nothing.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenHwuiInView> mSpenView;

        UpdateHandler(SpenHwuiInView spenView) {
            mSpenView = new WeakReference<SpenHwuiInView>(spenView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenHwuiInView spenView = mSpenView.get();
            if (spenView == null) {
                return;
            }

            spenView.onUpdateCanvas(null, false);
        }
    }

    /**
     * Walks the base contexts of ContextWrapper layers until it finds an Activity. A context that
     * is not a ContextWrapper ends the walk with null, so a context that wraps no Activity yields
     * null.
     */
    private Activity getActivity() {
        Activity activity = null;
        Context activityContext = mContext;
        while (true) {
            if (activityContext instanceof ContextWrapper) {
                if (activityContext instanceof Activity) {
                    activity = (Activity) activityContext;
                    Log.d("SpenHwuiInView", "getActivity - Activity found");
                    break;
                }
                activityContext = ((ContextWrapper) activityContext).getBaseContext();
            } else {
                Log.d("SpenHwuiInView", "getActivity - Activity NOT found");
                break;
            }
        }
        return activity;
    }

    @Override
    public void onAttachedToWindow() {
        Log.d("SpenHwuiInView", " onAttachedToWindow() nativeCanvas=" + nativeCanvas);
    }

    /**
     * Frees the native objects only after close has set mView to null. A detach that happens
     * before close leaves them, and close then frees them because the view is no longer attached.
     */
    @Override
    public void onDetachedFromWindow() {
        Log.d("SpenHwuiInView", " onDetachedFromWindow() nativeCanvas=" + nativeCanvas);

        if (mView == null) {
            finalizeOnHwuiThread();
        }
    }

    /**
     * The finishing work is posted to mUpdateHandler so it runs on the constructing thread.
     * nativeCanvas is checked again inside the runnable because close may have run in between. The
     * page-effect listener hears first; then the native animation state stops, the zoom pad
     * refreshes and the screen updates.
     */
    private void onPageAnimationEnd() {
        if (nativeCanvas == 0) {
            return;
        }

        if (mView != null && mUpdateHandler != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (nativeCanvas == 0) {
                        Log.w("SpenHwuiInView", "in animation mUpdateHandler.post() nativeCanvas == 0");
                        return;
                    }
                    if (mPageEffectListener != null) {
                        mPageEffectListener.onFinish();
                    }
                    Native_onPageAnimationStop(nativeCanvas);
                    updateNotepad();
                    Native_updateScreen(nativeCanvas);
                    Log.i("SpenHwuiInView", "animation onFinish page turn call");
                }
            };
            mUpdateHandler.post(runnable);
        }
    }

    /**
     * Decides what to draw. While a native page animation runs nothing is drawn, but the view is
     * still invalidated. A non-tap page drag draws its own frame. An image animation draws and
     * returns without invalidating. Otherwise the screen updates and a visible scroll bar
     * refreshes. Without a page the screen is simply updated.
     */
    private void onUpdateCanvas(RectF rect, boolean isUpdateCall) {
        if (nativeCanvas == 0 || mView == null) {
            return;
        }

        if (mPageDoc != null) {
            if (Native_isWorkingAnimation(nativeCanvas)) {
                Log.i("SpenHwuiInView", "thread animation running...");
            } else {
                if (mPageDragHandler != null && mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
                    mPageDragHandler.drawAnimation(null);
                } else if (mImageAnimation != null && mImageAnimation.isWorking()) {
                    mImageAnimation.drawAnimation();
                    return;
                } else {
                    Native_updateScreen(nativeCanvas);
                    if (mScroll != null && mScroll.isScroll()) {
                        mScroll.invalidate();
                    }
                }
            }
        } else {
            Native_updateScreen(nativeCanvas);
        }

        // Same thread as construct means a direct invalidate; any other thread must use
        // postInvalidate.
        if (mThreadId == Thread.currentThread().getId()) {
            mView.invalidate();
        } else {
            mView.postInvalidate();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Counts only the owning Activity's resume, and only after a complete trim; Native_onResume
     * rebuilds what Native_onTrimMemory dropped.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity && mIsMemoryTrimed == true && nativeCanvas != 0) {
            Log.d("SpenHwuiInView", "onResume. Restore GL resources");
            Native_onResume(nativeCanvas);
            mIsMemoryTrimed = false;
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

    /**
     * Only TRIM_MEMORY_COMPLETE frees the native GL resources; every lower level leaves them in
     * place.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE && nativeCanvas != 0) {
            Log.d("SpenHwuiInView", "onTrimMemory. Force to clear gl resourced");
            Native_onTrimMemory(nativeCanvas);
            mIsMemoryTrimed = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public SpenTextureInfo[] getCurrentTexture(int textureType) {
        return new SpenTextureInfo[0];
    }

    @Override
    public boolean setExternalTexture(int textureType, SpenTextureInfo[] textureArray) {
        return false;
    }

    @Override
    public void resetExternalTexture(int textureType) {
    }

    @Override
    public String getCanvasCacheFilePath(int type) {
        return null;
    }

    /**
     * Stores the stretch mode and target size, derives the ratios, sends them as command 1
     * (NATIVE_COMMAND_STRETCH), and recomputes the layout. The ratios stay at 1 when stretching is
     * off or the page size is 0; a 1500-wide stretch of a 1000-wide page gives mStretchXRatio 1.5.
     */
    @Override
    public boolean setForceStretchView(boolean isStretch, int width, int height) {
        if (nativeCanvas == 0) {
            return false;
        }
        StretchInfo info = new StretchInfo();

        mIsStretch = isStretch;
        info.isStretch = isStretch;
        mStretchWidth = width;
        info.stretchWidth = width;
        mStretchHeight = height;
        info.stretchHeight = height;

        mStretchYRatio = 1;
        mStretchXRatio = 1;
        if (mIsStretch) {
            if (mBitmapWidth > 0) {
                mStretchXRatio = (float) mStretchWidth / (float) mBitmapWidth;
            }
            if (mBitmapHeight > 0) {
                mStretchYRatio = (float) mStretchHeight / (float) mBitmapHeight;
            }
        }

        ArrayList<Object> temp_objList = new ArrayList<Object>();
        temp_objList.add(info);
        Native_command(nativeCanvas, 1,
                temp_objList, temp_objList.size());

        deltaZoomSizeChanged();

        info = null;
        return true;
    }

    /**
     * Recomputes the frame layout from page size, screen size, zoom and stretch. Max pan is the
     * page size minus the screen size in page units, floored at 0, and the pan is clamped to it.
     * For a 1000 x 2000 page on a 1080 x 1920 view at ratio 1.08: mMaxDeltaX = 1000 - 1000 = 0,
     * mMaxDeltaY = 2000 - 1777.8 = 222.2, scaled page 1080 x 2160, covered frame 1080 x 1920,
     * start (0, 0).
     */
    private void getVariableForOnUpdateCanvas() {
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsStretch) {
            // In stretch mode the max pan is computed on the stretched size and then divided by
            // the stretch ratio. Stretch width 2000, screen 1080, zoom 1 and mStretchXRatio 2 give
            // (2000 - 1080) / 2 = 460.
            mMaxDeltaX = (mStretchWidth - mScreenWidth / mRatio) / mStretchXRatio;
        } else {
            mMaxDeltaX = mBitmapWidth - mScreenWidth / mRatio;
        }
        // A page narrower than the screen gives a negative value; flooring it at 0 means no
        // horizontal pan is possible.
        if (mMaxDeltaX < 0) {
            mMaxDeltaX = 0;
        }

        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX;
        }

        if (mIsStretch) {
            mMaxDeltaY = (mStretchHeight - mScreenHeight / mRatio) / mStretchYRatio;
        } else {
            mMaxDeltaY = (mBitmapHeight - mScreenHeight / mRatio);
        }
        if (mMaxDeltaY < 0) {
            mMaxDeltaY = 0;
        }

        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY;
        }

        if (mIsStretch) {
            mRatioBitmapWidth  = (int) (mBitmapWidth * mRatio * mStretchXRatio);
            mRatioBitmapHeight = (int) (mBitmapHeight * mRatio * mStretchYRatio);
        } else {
            mRatioBitmapWidth  = (int) (mBitmapWidth * mRatio);
            mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);
        }

        mRtoBmpItstScrWidth  = (mRatioBitmapWidth < mScreenWidth)
                        ? mRatioBitmapWidth  : mScreenWidth;
        mRtoBmpItstScrHeight = (mRatioBitmapHeight < mScreenHeight)
                        ? mRatioBitmapHeight : mScreenHeight;

        // The frame is centred. At ratio 0.5 the same page scales to 500 x 1000 and starts at
        // ((1080 - 500) / 2, (1920 - 1000) / 2) = (290, 460).
        mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2.0F);
        // mScreenStartY is left unchanged while the zoom pad reports itself enabled, because the
        // pad moves it through onMoveCanvas and onSizeChanged.
        if (mNotePad != null && !mNotePad.isEnabled()) {
            mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0F);
        }
    }

    /**
     * Recomputes the layout, then pushes the pan, the limits and the frame to the smart-scale
     * detector, the scroll bar and the haptic helper, so all of them map positions the same way
     * the canvas does.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
        }
        if (mScroll != null) {
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY,
                    mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight,
                    mScreenStartX, mScreenStartY);
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight,
                    mScreenStartX, mScreenStartY);
        }


        Log.d("SpenHwuiInView", "onZoom." + " dx : " + mDeltaX + ", dy : "
                + mDeltaY + ", r : " + mRatio + ", MaxDx : " + mMaxDeltaX
                + ", MaxDy : " + mMaxDeltaY);
    }
    /**
     * Handles a pan or zoom change: stores the values, re-projects dotted lines and highlights,
     * recomputes the layout, informs the drag handler, the image animation and the client, and
     * refits the control. The client receives the raw arguments, while the stored pan may be
     * clamped by the layout step.
     */
    private void onZoom(float deltaX, float deltaY, float ratio) {
        if (nativeCanvas == 0) {
            return;
        }

        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mRatio = ratio;

        updateDottedLine();
        updateHighlight();
        deltaZoomSizeChanged();

        if (mPageDragHandler != null) {
            mPageDragHandler.setPanY(mDeltaY);
        }

        if (mImageAnimation != null) {
            mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
        }

        if (mZoomListener != null) {
            mZoomListener.onZoom(deltaX, deltaY, ratio);
        }

        // Text box and shape controls are refitted with fitInternal(false) before the generic
        // onZoom, so their geometry follows the new zoom.
        if (mControl != null) {
            if (mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox) mControl).fitInternal(false);
            } else if (mControl instanceof SpenControlShape) {
                ((SpenControlShape) mControl).fitInternal(false);
            }

            mControl.onZoom();
        }
    }

    /**
     * Reports a picked colour. When a text control is open, that control's pixel at the same point
     * (in view coordinates, hence the frame offset) is blended over the canvas colour using the
     * control pixel's alpha.
     */
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d("SpenHwuiInView", "onColorPickerChanged color" + color);
        if (mColorPickerListener != null) {
            if (mControl != null && (mControl instanceof SpenTextBoxInterface)) {
                int pixelColor = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);

                // Blend the control's pixel over the picked canvas color.
                if (pixelColor != 0) {
                    // An alpha of 128 gives a0 of about 0.502. A control red of 255 over a canvas
                    // red of 0 yields (int) 128.0 = 128, and the blended result is always fully
                    // opaque.
                    float a0 = Color.alpha(pixelColor) / 255f;
                    float a1 = 1f - a0;
                    color = Color.argb(
                            255,
                            (int)(Color.red(pixelColor) * a0 + Color.red(color) * a1),
                            (int)(Color.green(pixelColor) * a0 + Color.green(color) * a1),
                            (int)(Color.blue(pixelColor) * a0 + Color.blue(color) * a1));
                }
            }

            mColorPickerListener.onChanged(color, x, y);
        }
    }

    private void onProgressChanged(int progress, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }
    }

    /**
     * The layered variant reaches both listeners, so a plain replay listener also sees layered
     * progress, only without the layer id.
     */
    private void onProgressChanged(int progress, int layerId, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }

        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onProgressChanged(progress, layerId, id);
        }
    }

    private void onCompleted() {
        Log.d("SpenHwuiInView", "Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }

        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }

    /**
     * Turns a selection into an on-screen control. It returns false without changes for a repeated
     * press of type 0 on the list already shown, or when the current control refuses touch.
     * Otherwise it closes the old control, stores the list, collects each object's rectangle in
     * view coordinates, and builds a list control for several objects or a type-specific control
     * for one. If mControlListener.onCreated returns false, true is returned and no control is
     * created.
     */
    private boolean onSelectObject(
            ArrayList<SpenObjectBase> objectList,
            int toolType, int pressType, float x, float y, int userdata) {

        // ArrayList.equals compares element by element, so the same objects in the same order
        // count as the same selection.
        if (mControl != null && pressType == 0 && objectList != null && objectList.equals(mSelectObjectList)) {
            return false;
        }

        if (mControl != null) {
            if (!mControl.isTouchEnabled()) {
                return false;
            }
            closeControl();
        }

        if (mSelectObjectList != null && !mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
            mSelectObjectList = new ArrayList<SpenObjectBase>();
        }
        mSelectObjectList = objectList;

        // A null or empty list is stored as the selection and then rejected with false.
        if (objectList == null) {
            Log.d("SpenHwuiInView", "onSelectObject ObjectList is nulll");
            return false;
        } else if (objectList.size() == 0) {
            Log.d("SpenHwuiInView", "onSelectObject : selected list size is zero.");
            return false;
        }

        final ArrayList<Rect> relativeObjectRectList = new ArrayList<Rect>();
        final ArrayList<SpenContextMenuItemInfo> menuList = new ArrayList<SpenContextMenuItemInfo>();
        final ArrayList<Integer> styleList = new ArrayList<Integer>();
        PointF point = new PointF(x, y);
        RectF tempRelativeRectF = new RectF();
        SpenObjectBase tempObject = null;
        Rect boundaryRect = new Rect(0, 0, 0, 0);

        Log.d("SpenHwuiInView", "onSelectObject : objectList.size() ="
                + objectList.size());

        // A null entry rejects the whole selection. Each rectangle is converted from page to view
        // coordinates with the current pan and zoom, then rounded, and boundaryRect collects their
        // union.
        for (int i = 0; i < objectList.size(); i++) {
            tempObject = objectList.get(i);
            if (tempObject == null) {
                Log.d("SpenHwuiInView", "onSelectObject : object is null.");
                return false;
            }
            Rect relativeRect = new Rect();
            SpenEngineUtil.relativeCoordinate(tempRelativeRectF,
                    tempObject.getRect(), mDeltaX, mDeltaY, mRatio);
            tempRelativeRectF.round(relativeRect);
            relativeObjectRectList.add(relativeRect);
            boundaryRect.union(relativeRect);
        }
        Log.d("SpenHwuiInView", "onSelectObject : boundaryRect finished");
        // The style defaults to 0. onCreated may overwrite this first entry and add menu items,
        // and both then become the control's style and context menu.
        styleList.add(0);

        if (objectList.size() > 1) {
            if (mControlListener != null) {
                boolean continueProcess = mControlListener.onCreated(objectList,
                        relativeObjectRectList, menuList, styleList, pressType, point);
                if (!continueProcess) {
                    return true;
                }
            }

            // The page's selection is set only when nothing is selected yet. An object outside the
            // current layer, or a page that is not loaded, rejects the selection with false.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(objectList);
                } catch (IllegalArgumentException e) {
                    Log.e("SpenHwuiInView", "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e("SpenHwuiInView", "selectObject : pageDoc is not loaded");
                    return false;
                }
            }

            // With several objects the listener has already run, so the list control is always
            // installed at this point.
            SpenControlList control = new SpenControlList(mContext, mPageDoc);

            control.setStyle(styleList.get(0));
            control.setContextMenu(menuList);
            control.setObject(objectList);
            setControl(control);
            return true;
        } else {
            SpenObjectBase object = objectList.get(0);

            SpenControlBase control;
            control = null;
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(object);
                } catch (IllegalArgumentException e) {
                    Log.e("SpenHwuiInView", "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e("SpenHwuiInView", "selectObject : pageDoc is not loaded");
                    return false;
                }
            }
            boolean isEditable = true;

            // Object types map to controls: 1 stroke, 2 text box, 3 image, 4 container, 7 shape, 8
            // line. Any other type leaves control null, and after the listener runs the method
            // returns false.
            switch (object.getType()) {
                case 1:
                    Log.d("SpenHwuiInView", "TYPE_STROKE");
                    SpenControlStroke controlStroke;
                    controlStroke = new SpenControlStroke(mContext, mPageDoc);
                    controlStroke.setObject((SpenObjectStroke) object);
                    control = controlStroke;

                    break;
                case 2:
                    Log.d("SpenHwuiInView", "TYPE_TEXT_BOX");
                    SpenObjectTextBox textObject = null;

                    // Not editable while any tool is in hypertext mode (6) or on hover press.
                    if (getToolTypeAction(1) == 6
                            || getToolTypeAction(2) == 6
                            || getToolTypeAction(3) == 6
                            || getToolTypeAction(4) == 6
                            || pressType == 2) {
                        // A hover press (type 2) or any tool set to action 6 opens the text box
                        // read-only.
                        isEditable = false;
                    }
                    if (mTextSettingInfo == null) {
                        mTextSettingInfo = new SpenSettingTextInfo();
                    }
                    // The stored text setting is created with defaults when missing and applied to
                    // the object before the control reads it.
                    SpenEngineUtil.applyTextSetting((SpenObjectShape)object, mTextSettingInfo);
                    textObject = (SpenObjectTextBox) object;
                    SpenControlTextBox controlTextbox = new SpenControlTextBox(mContext, mPageDoc);
                    controlTextbox.setObject(textObject);
                    // Soft input is requested only for a direct press (type 0) on an editable box,
                    // using the flag that onTouchControl set from tool action 7.
                    if (pressType == 0) {
                        if (isEditable) {
                            controlTextbox.setShowSoftInputEnable(mIsTouchPre);
                        }
                    }
                    controlTextbox.setEditable(isEditable);
                    control = controlTextbox;
                    break;

                case 3:
                    Log.d("SpenHwuiInView", "TYPE_IMAGE");
                    SpenControlImage controlImage;
                    controlImage = new SpenControlImage(mContext, mPageDoc);
                    controlImage.setObject((SpenObjectImage) object);
                    control = controlImage;
                    break;
                case 4:
                    Log.d("SpenHwuiInView", "TYPE_CONTAINER");
                    SpenControlContainer controlContainer;
                    controlContainer = new SpenControlContainer(mContext, mPageDoc);
                    controlContainer.setObject((SpenObjectContainer) object);
                    control = controlContainer;
                    break;
                case 7:
                    Log.d("SpenHwuiInView", "TYPE_SHAPE");
                    boolean isEditableShape = false;
                    // Editable only when a tool is in shape mode (7) and the press type is 1.
                    if ((getToolTypeAction(1) == 7
                            || getToolTypeAction(2) == 7
                            || getToolTypeAction(3) == 7)
                            && pressType == 1) {
                        // A shape becomes editable only for press type 1 while one of tool types 1
                        // to 3 has action 7.
                        isEditableShape = true;
                    }
                    if (mTextSettingInfo == null) {
                        mTextSettingInfo = new SpenSettingTextInfo();
                    }
                    SpenEngineUtil.applyTextSetting((SpenObjectShape)object, mTextSettingInfo);
                    SpenControlShape controlShape = new SpenControlShape(mContext, mPageDoc);
                    controlShape.setObject((SpenObjectShape) object);
                    if (isEditableShape) {
                        controlShape.setShowSoftInputEnable(mIsTouchPre);
                    }
                    controlShape.setEditable(isEditableShape);
                    control = controlShape;
                    break;
                case 8:
                    Log.d("SpenHwuiInView", "TYPE_LINE");
                    SpenControlLine controlLine;
                    controlLine = new SpenControlLine(mContext, mPageDoc);
                    controlLine.setObject((SpenObjectLine) object);
                    control = controlLine;
                    break;

                default:
                    break;
            }

            // For a single object the listener runs after the control is built, while in the list
            // case it runs before; in both, false from onCreated stops the install.
            if (mControlListener != null) {
                boolean continueProcess = mControlListener.onCreated(objectList,
                        relativeObjectRectList, menuList, styleList, pressType, point);
                if (!continueProcess) {
                    return true;
                }
            }

            if (control != null) {
                control.setStyle(styleList.get(0));
                control.setContextMenu(menuList);

                // The control takes focus; setNextFocusDownId sets the view id that downward focus
                // moves to.
                control.setFocusable(true);
                control.requestFocus();
                control.setNextFocusDownId(240784);

                // Whenever the control gains focus it receives a synthetic DPAD_RIGHT key-down.
                control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && (mControl != null)) {
                            mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                        }

                    }
                });

                setControl(control);
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the object from its runtime handle. Text boxes are passed as they are. Shapes (type
     * 7) are copied into a temporary SpenObjectTextBox that holds their text, spans and
     * paragraphs, so the listener always receives a text box. Other types produce no callback.
     */
    private void onHyperText(String text, int setting, int handle) {
        if (mHyperTextListener != null && mPageDoc != null) {
            SpenObjectBase textBox = mPageDoc.getObjectByRuntimeHandle(handle);
            if (textBox.getType() == 2) {
                mHyperTextListener.onSelected(text, setting, (SpenObjectTextBox) textBox);
            } else if (textBox.getType() == 7) {
                SpenObjectTextBox temp = new SpenObjectTextBox(false);
                temp.setText(((SpenObjectShape) textBox).getText());
                temp.setTextSpan(((SpenObjectShape) textBox).getTextSpan());
                temp.setTextParagraph(((SpenObjectShape) textBox).getTextParagraph());
                mHyperTextListener.onSelected(text, setting, temp);
            }
        }
    }

    /**
     * Dismisses any shown preview, stops the hover timer and restores the normal hover icon.
     */
    private void resetVariableForHoverHyperText() {
        if (mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(mContext);
            mHoverSpan = null;
        }
        mHoverEnterTime = -1;
        if (mHoverPointer != null) {
            mHoverPointer.setSpenIconMore(false);
        }
    }

    /**
     * Shows a link preview while the pen hovers over a type-3 hyper-text span in a selectable,
     * visible text box that is not open for editing. The first qualifying move starts the timer
     * and sets the "more" icon; a later move after 300 ms shows the preview at the span's screen
     * rectangle. Every failed check resets the state and returns false.
     */
    private boolean onHoverHyperText(android.view.MotionEvent event) {
        // Checking object
        if(event == null || nativeCanvas == 0 || mPageDoc == null
                || !mPageDoc.isValid() || mView == null
                || mHoverPointer == null || mParentLayout == null) {
            return false;
        }

        final int action = event.getActionMasked();
        if (action == android.view.MotionEvent.ACTION_HOVER_EXIT) {
            resetVariableForHoverHyperText();
            return  false;
        }

        if (!SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0))) {
            return false;
        }

        // Checking gesture
        if (action == android.view.MotionEvent.ACTION_HOVER_MOVE) {

            // Find object
            event.offsetLocation(-mScreenStartX, -mScreenStartY);

            // Hit-testing runs in page coordinates. The event was shifted to frame coordinates,
            // and absoluteCoordinate then applies the pan and zoom; the RectF only carries the
            // point in its right and bottom fields.
            android.graphics.RectF tempRect = new android.graphics.RectF(0, 0, event.getX(), event.getY());
            SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);
            android.graphics.PointF point = new android.graphics.PointF(tempRect.right, tempRect.bottom);

            SpenObjectTextBox objectText = null;
            if(mPageDoc != null) {
                objectText = (SpenObjectTextBox) mPageDoc.findTopObjectAtPosition(2, point.x, point.y);
            }

            if (objectText == null || !objectText.isSelectable() || !objectText.isVisible()) {
                resetVariableForHoverHyperText();
                return  false;
            }

            // Text already being edited in the open control is left to that control.
            if (mControl != null && mControl instanceof SpenTextBoxInterface &&
                    mControl.getObjectBase().equals(objectText) &&
                    ((SpenTextBoxInterface)mControl).isEditable()) {
                resetVariableForHoverHyperText();
                return  false;
            }

            if (objectText.getText() == null){
                resetVariableForHoverHyperText();
                return  false;
            }

            final int textLength = objectText.getText().length();
            if (textLength <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }
            
            PointF inPoint = new PointF(point.x, point.y);
            float rotate = objectText.getRotation();
            RectF drawRect = objectText.getDrawnRect();
            RectF objectRect = objectText.getRect();

            //Rotate
            if (rotate != 0) {
                // For a rotated box the point is turned by 360 - rotation degrees around the drawn
                // rectangle's centre, which undoes the box's rotation. A box rotated 90 degrees
                // turns its point by 270 degrees, the same as -90.
                double rad = (((float)(360) - rotate) / 180.0) *  Math.PI;
                double cosq = Math.cos(rad);
                double sinq = Math.sin(rad);
                double sx = inPoint.x - drawRect.centerX();
                double sy = inPoint.y - drawRect.centerY();
                inPoint.x = (float) (sx * cosq - sy * sinq) + drawRect.centerX();
                inPoint.y = (float) (sx * sinq + sy * cosq) + drawRect.centerY();
            }

            // Character rectangles from SpenTextMeasure are relative to the object's rectangle, so
            // the point is made local as well.
            inPoint.offset(-objectRect.left, -objectRect.top);

            int hoverIndex = -1;
            if (mTextMeasure == null) {
                mTextMeasure = new SpenTextMeasure();
            }

            mTextMeasure.setObjectText(objectText);
            // Linear search for the first character whose rectangle contains the point; characters
            // without a rectangle are skipped.
            for (int i = 0; i < textLength; i++) {
                RectF textRect = mTextMeasure.getTextRect(i);
                if (textRect == null) {
                    continue;
                }

                if (textRect.contains(inPoint.x, inPoint.y)) {
                    hoverIndex = i;
                    break;
                }
            }

            if (hoverIndex < 0 || hoverIndex >= textLength) {
                resetVariableForHoverHyperText();
                return  false;
            }

            ArrayList<SpenTextSpanBase> spans = objectText.findTextSpan(hoverIndex, hoverIndex);
            if (spans == null){
                resetVariableForHoverHyperText();
                return  false;
            }

            SpenHyperTextSpan span = null;
            for (int i = 0; i < spans.size(); i++) {
                SpenTextSpanBase tmpSpan = spans.get(i);
                if (tmpSpan == null) {
                    continue;
                }

                if (tmpSpan instanceof  SpenHyperTextSpan) {
                    if (((SpenHyperTextSpan)tmpSpan).getHyperTextType() == 3) {
                        span = (SpenHyperTextSpan)tmpSpan;
                        break;
                    }
                }
            }

            if (span == null) {
                resetVariableForHoverHyperText();
                return  false;
            }

            // Span bounds are clamped to the text before substring, so a span ending at 120 in a
            // 100-character text stops at 100.
            int startPos = span.getStart();
            startPos = (startPos> 0)? startPos: 0;

            int endPos = span.getEnd();
            endPos = (endPos> textLength)? textLength: endPos;

            String url = objectText.getText().substring(startPos, endPos);
            if (url == null || url.length() <= 0) {
                resetVariableForHoverHyperText();
                return  false;
            }

            // If is same span, do not run hoving.
            if (mHoverSpan != null &&
                    startPos == mHoverSpan.getStart() &&
                    endPos == mHoverSpan.getEnd()) {
                // The preview for this span is already shown, so nothing changes and the timer
                // stays stopped.
                return false;
            }


            // Only later moves reach this branch. After 300 ms the preview for this span replaces
            // any previous one and the timer is cleared, so moving to another span restarts the
            // wait.
            if(mHoverEnterTime > 0) {
                long elipse = System.currentTimeMillis() - mHoverEnterTime;
                if(elipse > 300) {
                    if (mHoverSpan != null) {
                        SpenEngineUtil.dismissHermes(mContext);
                    }

                    mHoverEnterTime = -1;
                    mHoverSpan = span;

                    RectF urlRect = mTextMeasure.getTextRect(hoverIndex);
                    if (urlRect == null) {
                        resetVariableForHoverHyperText();
                        return  false;
                    }

                    // The character rectangle is taken back to page coordinates and then to view
                    // coordinates, the same as the object's rectangle, so both can be offset by
                    // the frame origin.
                    urlRect.offset(objectRect.left, objectRect.top);

                    SpenEngineUtil.relativeCoordinate(urlRect, urlRect, mDeltaX, mDeltaY, mRatio);
                    SpenEngineUtil.relativeCoordinate(objectRect, objectRect, mDeltaX, mDeltaY, mRatio);

                    urlRect.offset(mScreenStartX, mScreenStartY);
                    objectRect.offset(mScreenStartX, mScreenStartY);

                    // If text is rotated, rotate text region rect.
                    if (rotate != 0) {
                        // The character rectangle is rotated around the object's centre by the
                        // text's rotation, giving its screen bounding box.
                        Matrix m = new Matrix();
                        m.reset();
                        m.setRotate(rotate, objectRect.centerX(), objectRect.centerY());
                        m.mapRect(urlRect);
                    }

                    Rect boundsRect = new Rect();
                    mView.getGlobalVisibleRect(boundsRect);
                    // The global visible rectangle moves the result from view coordinates to
                    // screen coordinates.
                    urlRect.offset(boundsRect.left, boundsRect.top);
                    RectF screenRect = new RectF(0, 0, mDisplayInfo.width, mDisplayInfo.height);
                    // Display width and height were read during construction, so in landscape they
                    // are swapped before clipping.
                    if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                            mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        screenRect = new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);
                    }
                    urlRect.intersect(screenRect);
                    // The horizontal extent is replaced by a 1-pixel band at the pen's raw X, so
                    // the preview is anchored at the pen rather than at the character's edge.
                    urlRect.left= (int)event.getRawX();
                    urlRect.right= urlRect.left + 1;

                    Rect rawRect = new Rect((int)urlRect.left, (int)urlRect.top,
                            (int)urlRect.right, (int)urlRect.bottom);
                    SpenEngineUtil.showHermes(mContext, url,rawRect);
                }
            } else {
                mHoverEnterTime = System.currentTimeMillis();
                if (mHoverPointer != null) {
                    mHoverPointer.setSpenIconMore(true);
                }
            }
            return true;
        }
        return false;
    }

    //if there is any change about pagedoc after delete, we have to fit the control
    //or make closecontrol otherwise.
    private void fitControlToObject() {
        // Only the control's first object is checked for membership in the page.
        if (mControl != null) {
            if (mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }

        }
    }

    /**
     * Syncs the zoom pad with the current pan, zoom and frame origin and redraws it; nothing
     * happens while the pad is off.
     */
    private void updateNotepad() {
        if (mNotePad != null && mNotePad.isEnabled()) {
            mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            mNotePad.checkBox();
            mNotePad.updateLayout();
            mNotePad.updatePad();
        }
    }

    /**
     * Only what == 1 starts the image animation over the given rectangle. Other values do nothing,
     * and exceptions are logged rather than thrown.
     */
    private void onNotifyImageAnimation(int what, int l, int t, int r, int b) {
        Log.d("SpenHwuiInView", "onNotifyImageAnimation=" + what + " left=" + l + " top=" + t + " right=" + r + " bottom=" + b);
        Rect rect = new Rect(l,t,r,b);
        try {
            switch(what) {
                case 1:
                    mImageAnimation.startAnimation(rect);
                    break;
            }
        } catch (Exception e) {
            Log.d("SpenHwuiInView", "onNotifyImageAnimation=" + e.getMessage());
        }
    }

    @Override
    public synchronized void update() {
        if (nativeCanvas == 0) {
            return;
        }

        createBitmap(mPageDoc);

        Native_update(nativeCanvas);

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            // The background counts as set when the colour's alpha is 0xFF or a background image
            // exists. 0x80FFFFFF has alpha 128, so without an image the result is false. The
            // non-short-circuit | always queries the image.
            boolean enable = ((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255 |
                    mPageDoc.hasBackgroundImage();
            if (enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                mMagicPenEnabled = enable;
            }
        }

        updateNotepad();
    }

    @Override
    public synchronized void updateWithAnimation() {
        if (nativeCanvas == 0) {
            return;
        }

        // Unlike update, this leaves the layer bitmaps and the zoom pad untouched.
        Native_updateWithAnimation(nativeCanvas);

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean enable = ((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255 |
                    mPageDoc.hasBackgroundImage();
            if (enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                mMagicPenEnabled = enable;
            }
        }
    }

    @Override
    public void updateScreen() {
        if (nativeCanvas == 0) {
            return;
        }
        // While replay state is non-zero this does nothing.
        if (getReplayState() != 0) {
            return;
        }
        Log.d("SpenHwuiInView", "updateScreen");
        Native_updateScreen(nativeCanvas);
    }

    /**
     * A null or empty list only logs. A running stroke frame is cancelled and the bitmaps resized
     * before native undo. A native failure raises SpenError's current error. Afterwards the
     * control is refitted, or closed if its object is gone, and the zoom pad refreshes.
     */
    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) {
            return;
        }
        if (userDataList == null || userDataList.length == 0) {
            android.util.Log.e("SpenHwuiInView",
                    "The parameter 'userDataList' cannot be null.");
            return;
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }
        createBitmap(mPageDoc);
        if (!Native_updateUndo(
                nativeCanvas, userDataList,
                userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();
    }

    /**
     * Same steps as updateUndo, except that an open stroke frame keeps running.
     */
    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) {
            return;
        }
        if (userDataList == null || userDataList.length == 0) {
            android.util.Log.e("SpenHwuiInView",
                    "The parameter 'userDataList' cannot be null.");
            return;
        }
        createBitmap(mPageDoc);
        if (!Native_updateRedo(
                nativeCanvas, userDataList,
                userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();

    }

    /**
     * Touch pipeline. A running zoom animation or an enabled zoom pad takes the event. Otherwise a
     * down decides skipping, then text-cue buttons and the open control may consume the event. An
     * event that is not skipped updates the long-press path and page drag, goes through smart
     * scale, scroll bar, gesture detector and pre-touch listener in frame coordinates, through
     * haptics in view coordinates, then through recognition and native code in frame coordinates,
     * ending with the post-touch listener. Always returns true.
     */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        int action;
        long eventTime = 0;
        long downTime = 0;
        long systemTime = 0;
        long diffTime = 0;

        if (event == null || nativeCanvas == 0 || mContext == null) {
            return true;
        }

        // While the zoom animation runs, only the gesture detector sees the event, in frame
        // coordinates.
        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            return true;
        }
        int penButton;
        // Below API 23 the pen side button reports BUTTON_SECONDARY; later versions use
        // BUTTON_STYLUS_PRIMARY.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            penButton = MotionEvent.BUTTON_SECONDARY;
        } else  {
            penButton = MotionEvent.BUTTON_STYLUS_PRIMARY;
        }

        action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            diffTime = android.os.SystemClock.uptimeMillis() - event.getDownTime();
            mIsSkipTouch = diffTime > (600 + mTouchProcessingTime);
            // A down is skipped while a native page animation, an image animation, a forced page
            // drag or morphing is running; the timing values are only logged for skipped downs.
            if (Native_isWorkingAnimation(nativeCanvas)
                    || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isForceWorking())
                    || (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning())
                    || mIsMorphing) {
                mIsSkipTouch = true;
            } else {
                mIsSkipTouch = false;
            }
            if (mIsSkipTouch) {
                eventTime = event.getEventTime();
                downTime = event.getDownTime();
                systemTime = android.os.SystemClock.uptimeMillis();
                android.util.Log.v("SpenHwuiInView", "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = "+ systemTime+" diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime);
            }
            // Each down restarts the processing-time measurement.
            mTouchProcessingTime = 0;
        } else if (event.getButtonState() == penButton){
            mIsSkipTouch = false;
        }

        int toolTypeAction = Native_getToolTypeAction(nativeCanvas, event.getToolType(0));

        // textcue Button down event
        if(onTextCueButtonDown(event, toolTypeAction)) {
            // Text-cue and control handling run before the skip check, so they see events even
            // while the canvas skips them.
            return true;
        }

        if(onTouchControl(event, toolTypeAction)) {
            return true;
        }

        if (mIsSkipTouch) {
            return true;
        }

        // These helpers' return values are ignored; they only record drag and page-drag state.
        onTouchLongPressSkip(event, toolTypeAction);

        onTouchPageDrag(event, toolTypeAction);

        // Coordinates move from view space to frame space here. The offset is undone for haptics,
        // which received the frame origin through setScreenInfo, and then applied again for
        // recognition and native code.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onTouchEvent(event);
        }

        if (mScroll != null) {
            mScroll.onTouch(event);
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        long starttime= android.os.SystemClock.uptimeMillis();
        long posttouch= starttime;
        long engine= starttime;
        long pretouch= starttime;
        android.util.Log.v("SpenHwuiInView", "Performance touch process start");
        // A pre-touch listener that returns true consumes the event before haptics and native
        // code.
        if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event) ) {
            android.util.Log.v("SpenHwuiInView", "Performance pretouch listener has consumed action = " + action);
            return true;
        } else {
            pretouch= android.os.SystemClock.uptimeMillis();
        }
        event.offsetLocation(mScreenStartX, mScreenStartY);

        if(mSpenHapticSound != null &&
                mSpenHapticSound.onTouchHaptic(event, toolTypeAction)) {
            return true;
        }

        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        // Clear the tooltip hover pointer when drawing starts
        if(action == MotionEvent.ACTION_DOWN && mIsToolTip &&
                (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ||
                        event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
            // Only actions 2 and 8 clear the tooltip pointer image at the start of a drawing
            // touch.
            if(toolTypeAction == 2 ||
                    toolTypeAction == 8) {
                mHoverPointer.setPointerDrawable(null);
                android.util.Log.d("SpenHwuiInView", "onTouchEvent - tooltip hoverPointer null");
            }
        }

        onTouchRecognition(event, toolTypeAction);

        // Native code sees every event except the up that ends an active page drag.
        if (!mPageDragHandler.isWorking() || action != MotionEvent.ACTION_UP) {
            if (DBG) {
                printTrace(event);
            }

            Native_onTouch(nativeCanvas, event, event.getToolType(0));
        }

        onTouchAutoRecognition(event, toolTypeAction);

        engine= android.os.SystemClock.uptimeMillis();
        // mTouchProcessingTime receives the whole pass duration whether or not the post-touch
        // listener consumes the event.
        if (mTouchListener != null && mTouchListener.onTouch(mView, event)) {
            posttouch= android.os.SystemClock.uptimeMillis();
            mTouchProcessingTime = android.os.SystemClock.uptimeMillis() - starttime;
            android.util.Log.v("SpenHwuiInView", "Performance touch process end total = " +  (android.os.SystemClock.uptimeMillis()-starttime) + " ms pretouch = " + (pretouch-starttime) + " ms spenview = " + (engine-pretouch) + " ms posttouch = " + (posttouch-engine) + " ms action = " + action);
            return true;
        } else {
            posttouch= android.os.SystemClock.uptimeMillis();
            mTouchProcessingTime = android.os.SystemClock.uptimeMillis() - starttime;
            android.util.Log.v("SpenHwuiInView", "Performance touch process end total = " +  (android.os.SystemClock.uptimeMillis()-starttime) + " ms pretouch = " + (pretouch-starttime) + " ms spenview = " + (engine-pretouch) + " ms posttouch = " + (posttouch-engine) + " ms action = " + action);
        }
        return true;
    }

    /**
     * On a down with tool action 7, finds the top text box or shape (filter 66) under the point in
     * page coordinates and tests the bottom-right "more" area of its text region. The area counts
     * only when the measured minimum text height exceeds the region height. A hit notifies the
     * text or shape listener and returns true; an object open for editing is ignored.
     */
    private boolean onTextCueButtonDown(MotionEvent event, int toolTypeAction) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        if (toolTypeAction != 7) {
            return false;
        }

        android.graphics.RectF tempRect = new android.graphics.RectF(
                0, 0, event.getX() - mScreenStartX, event.getY() - mScreenStartY);
        SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);

        android.graphics.PointF point = new android.graphics.PointF(tempRect.right, tempRect.bottom);
        SpenObjectShape objectText = null;

        if (mPageDoc != null) {
            objectText = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(
                    66, point.x, point.y);
        }

        if (objectText == null){
            return false;
        }

        if (mControl != null && mControl instanceof SpenTextBoxInterface &&
                mControl.getObjectBase().equals(objectText) &&
                ((SpenTextBoxInterface)mControl).isEditable()) {
            return false;
        }

        PointF inPoint = new PointF(point.x, point.y);
        float rotate = objectText.getRotation();
        RectF objectRect = new RectF();
        SpenEngineUtil.getTextRegionRect(objectText, objectRect);

        //Rotate
        if (rotate != 0) {
            // A rotated region has the point turned back by 360 - rotation degrees around the
            // region's centre, then made local to the region.
            inPoint = SpenControlUtil.getRotatePoint((int)inPoint.x, (int)inPoint.y,
                                    objectRect.centerX(), objectRect.centerY(), (float)360 - objectText.getRotation());
        }

        inPoint.offset(-objectRect.left, -objectRect.top);

        if (mTextMeasure == null) {
            mTextMeasure = new SpenTextMeasure();
        }

        mTextMeasure.setObjectText(objectText);
        float height = mTextMeasure.getMinHeight();

        // The hit square is 5 dp plus 54 pixels scaled by the display's shorter side over 1280.
        // With a 1080-pixel short side at density 3 that is 15 + 45.56 = 60.56 pixels in from the
        // right and bottom edges.
        int baseRate = (mDisplayInfo.width < mDisplayInfo.height) ? mDisplayInfo.width : mDisplayInfo.height;

        boolean isTouchCue = false;
        // check touch on the text more button
        if ( height > objectRect.height() &&
                inPoint.x > objectRect.width()  - 5 * mDisplayInfo.density - 54 * baseRate / 1280f && inPoint.x <= objectRect.width() &&
                inPoint.y > objectRect.height() - 5 * mDisplayInfo.density - 54 * baseRate / 1280f && inPoint.y <= objectRect.height()) {

            if (objectText.getType() == 2) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectText);
                    isTouchCue = true;
                }
            } else if (objectText.getType() == 7) {
                if (mShapeChangeListener != null) {
                    mShapeChangeListener.onTextMoreButtonDown(objectText);
                    isTouchCue = true;
                }
            }
        }
        try {
            // The measure object is finalized and dropped after each check, so the next hover or
            // cue test creates a fresh one.
            mTextMeasure.finalize();
        } catch (Throwable e) {
            android.util.Log.d("SpenHwuiInView", "text measure finalize fail");
        }
        mTextMeasure = null;

        return isTouchCue;
    }

    @Override
    public void setAutoRecognition(boolean isSet) {
        mbAutoRecogniztion = isSet;
    }

    @Override
    public void stopAnimation() {
        if (mAutoRecognizer != null && mIsMorphing ) {
            mAutoRecognizer.stop();
        }
    }

    @Override
    public void doAutoRecognition() {
        if (mAutoRecognizer != null) {
            mAutoRecognizer.doRecognition();
        }
    }

    /**
     * Argument for crop commands 2 and 13: the target bitmap, the rectangle to draw and the scale
     * ratios.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    /**
     * Routes events to the open control. Events after setControl, until an up or the next down, go
     * to the control and are then rewritten as moves. Without that flag, an up closes the control.
     * While a touch-enabled control of a style other than 3 is open, the gesture detector gets the
     * event in frame coordinates and true stops all further handling.
     */
    private boolean onTouchControl(MotionEvent event,
                                   int toolTypeAction) {
        int action = event.getActionMasked();
        mIsTouchPre = false;
        if (toolTypeAction == 7) {
            mIsTouchPre = true;
        }
        if (action == MotionEvent.ACTION_DOWN
            || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            mIsControlSelect = false;
        }
        if (mControl != null
            && mControl.isTouchEnabled()
            && mControl.getStyle() != 3) {
            if (mIsControlSelect) {
                if (action == MotionEvent.ACTION_UP) {
                    mIsControlSelect = false;
                }
                mControl.onTouchEvent(event);
                event.setAction(MotionEvent.ACTION_MOVE);
            } else if (action == MotionEvent.ACTION_UP
                || action == SpenEngineUtil.ACTION_PEN_UP) {
                closeControl();
                mIsTouchPre = false;
            }
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }

        return false;
    }

    /**
     * Records the path of a stroke or eraser drag so onLongPress can measure it. Always returns
     * false.
     */
    private boolean onTouchLongPressSkip(MotionEvent event,
                                         int toolTypeAction) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (toolTypeAction == 2
                || toolTypeAction == 8) {
                mIsStrokeDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            } else if (toolTypeAction == 3
                || toolTypeAction == 4) {
                mIsEraserDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            }
        } else if (mIsStrokeDrawing || mIsEraserDrawing) {
            if (action == MotionEvent.ACTION_MOVE) {
                mTouchPath.lineTo(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_DOWN
                || action == SpenEngineUtil.ACTION_PEN_DOWN
                || action == SpenEngineUtil.ACTION_PEN_UP
                || action == SpenEngineUtil.ACTION_PEN_MOVE) {
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
            }
        }
        return false;
    }

    /**
     * For tool action 8, a down cancels any pending recognition and opens a temporary stroke. An
     * up schedules a task 600 ms later on the Timer's thread that sends the temporary strokes to
     * the morphing handler. Always returns false.
     */
    private boolean onTouchRecognition(MotionEvent event,
                                       int toolTypeAction) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN
            && toolTypeAction == 8) {
            if (mShapeRecognitionTimer != null) {
                mShapeRecognitionTimer.cancel();
                mShapeRecognitionTimer = null;
            }
            startTemporaryStroke();
        } else if (action == MotionEvent.ACTION_UP
            && toolTypeAction == 8) {
            TimerTask shapeRecognitionTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Recognition time is 600ms
                    if (mMorphingAnimationHandler != null) {
                        // Runs on the Timer's thread, so getZoomRatio and getTemporaryStroke query
                        // native code from that thread.
                        mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
                        mMorphingAnimationHandler.setPageDoc(mPageDoc);
                        ArrayList<SpenObjectStroke> temporaryStroke = getTemporaryStroke();
                        Message msg = new Message();
                        msg.obj = temporaryStroke;
                        mMorphingAnimationHandler.sendMessage(msg);
                    }
                }
            };
            if (mShapeRecognitionTimer == null) {
                mShapeRecognitionTimer = new Timer();
            }
            Log.d("SpenHwuiInView", "Recognition Start Timer!!");
            mShapeRecognitionTimer.schedule(shapeRecognitionTimerTask, 600);
        }
        return false;
    }

    /**
     * Page dragging works only with tool action 1, a scaled page no wider than the screen, and
     * finished neighbour caching. A down refreshes the handler's geometry and pages; each event
     * then goes to the handler with the vertical pan, provided a neighbour exists. Always returns
     * false.
     */
    private boolean onTouchPageDrag(MotionEvent event,
                                    int toolTypeAction) {
        if ((toolTypeAction == 1)
            && (mRatioBitmapWidth <= mScreenWidth)
            && (mIsDrawingCachePageDocCompleted)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mPageDragHandler != null) {
                    mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                    mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY,
                            mRtoBmpItstScrWidth,mRtoBmpItstScrHeight);
                    mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                }
            }
            if ((mPrevPageDoc != null || mNextPageDoc != null)
                && (mPageDragHandler != null)) {
                PointF pointF = getPan();
                if (pointF != null) {
                    mPageDragHandler.onTouch(event, pointF.y);
                }
            }
        }
        return false;
    }

    /**
     * Button state of the previous hover event; the pointer image is recomputed only when it
     * changes.
     */
    private int mPrevHoverButtonState = 0;

    /**
     * Hover pipeline. Finishes a page drag unless tool type 2 has action 1, swaps the pointer
     * image when the pen button changes, feeds the tooltip pointer, and decides skipping on hover
     * enter. It then passes the event to native code, to the smart-scale detector when no control
     * is open, and to the hover listener. Always returns true.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event == null || nativeCanvas == 0) {
            return true;
        }

        if (mPageDragHandler != null) {
            if (mPageDragHandler.isWorking()) {
                int type = Native_getToolTypeAction(nativeCanvas, 2);
                if (type != 1) {
                    mPageDragHandler.finish(true);
                }
            }
        }

        MotionEvent tmpEvent = MotionEvent.obtain(event);

        if (tmpEvent != null) {
            if (mTextMeasure != null) {
                try {
                    mTextMeasure.finalize();
                } catch (Throwable e) {
                    Log.d("SpenHwuiInView", "text measure finalize fail");
                    e.printStackTrace();
                }
                mTextMeasure = null;
            }
            tmpEvent.recycle();
        }

        int penButton = MotionEvent.BUTTON_STYLUS_PRIMARY;
        if (Build.VERSION.SDK_INT < 23) {
            penButton = MotionEvent.BUTTON_SECONDARY;
        }
        int curButtonState = event.getButtonState();
        if (curButtonState != mPrevHoverButtonState) {
            // With the pen button held, the pointer shows the image for tool type 6's action;
            // otherwise the one for tool type 2's action.
            if (curButtonState == penButton) {
                setHoverPointer(getToolTypeAction(6));
            } else {
                setHoverPointer(getToolTypeAction(2));
            }
        }
        mPrevHoverButtonState = curButtonState;

        if (mIsToolTip && mHoverPointer != null) {
            mHoverPointer.onHoverEvent(event);
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                if (mControl != null
                    && mControl.getObjectList() != null
                    && mPageDoc != null) {
                    // A hover enter reaches the control only if its first object is still on the
                    // page.
                    if (mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
                        mControl.onCanvasHoverEnter();
                    }
                }
            }
        }
        //skip touch
        int action = event.getAction();
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            long diffTime = SystemClock.uptimeMillis() - event.getEventTime();
            // A hover enter that arrives more than the last touch duration plus 100 ms after its
            // event time is skipped, along with the rest of that hover. With 20 ms processing the
            // limit is 120 ms.
            mIsSkipTouch = (diffTime > (mTouchProcessingTime + 100));

            if (mIsSkipTouch) {
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long systemTime = SystemClock.uptimeMillis();
                Log.d("SpenHwuiInView", "skiptouch hover action = " + action + " eventTime = " + eventTime
                           + " downTime = " + downTime + " systemTime = " + systemTime
                           + " diffTime = " + diffTime);
            }
        }
        if (mIsSkipTouch) {
            return true;
        }

        Native_onHover(nativeCanvas, event, event.getToolType(0));

        if (mControl == null) {
            if (mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onHoverEvent(event);
            }
        }

        if (mHoverListener != null) {
            boolean ret = mHoverListener.onHover(mView, event);
            if (ret) {
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean isLongPressEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mIsLongPressEnable;
    }

    @Override
    public boolean setLongPressEnabled(final boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }
        mIsLongPressEnable = enable;
        return true;
    }

    @Override
    public boolean isTextCursorEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        // The cursor flag is a static field of SpenTextBox, so every view in the process shares
        // it.
        return SpenTextBox.mHoverCursorEnable;
    }

    @Override
    public boolean setTextCursorEnabled(final boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }
        SpenTextBox.mHoverCursorEnable = enable;
        return true;
    }


    /**
     * Draws the current screen into a new ARGB bitmap. Without the background it has the covered
     * frame size and is filled by command 2 (NATIVE_COMMAND_CROP) with a BitmapInfo covering the
     * whole bitmap at scale 1. With the background it has the full view size and is filled by
     * command 11 (NATIVE_COMMAND_CAPTUREPAGE_WITH_BLANK_COLOR). Zero screen size raises error 4
     * and a failed allocation raises error 2.
     */
    @Override
    public Bitmap captureCurrentView(final boolean useBackground) {
        Bitmap bitmap = null;

        if (nativeCanvas == 0) {
            return null;
        }

        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e("SpenHwuiInView", "Not yet to create view");
            SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }

        // The screen is refreshed before capture, so the bitmap reflects the latest native state.
        Native_updateScreen(nativeCanvas);

        try {
            if (! useBackground) {
                bitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            }
        } catch (Throwable throwable) {
            Log.e("SpenHwuiInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        if (! useBackground) {
            BitmapInfo info = new BitmapInfo();
            info.bitmap = bitmap;
            info.rect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
            info.ratioX = 1.0f;
            info.ratioY = 1.0f;
            ArrayList<Object> list = new ArrayList<>();
            list.add(info);
            Native_command(nativeCanvas, 2, list, list.size());
        } else {
            ArrayList<Object> list = new ArrayList<>();
            list.add(bitmap);
            Native_command(nativeCanvas, 11, list, list.size());
        }
        return bitmap;
    }


    @Override
    public boolean setTransparentBackgroundImage(final Bitmap resource, final int alphaType,
                                                 final int offsetX, final int offsetY, final boolean scalable) {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setTransparentBackgroundImage(nativeCanvas, resource, alphaType, offsetX, offsetY, scalable);
    }


    @Override
    public boolean setTransparentBackgroundColor(final boolean pref, final int color) {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setTransparentBackgroundColor(nativeCanvas, pref, color);
    }

    /**
     * Renders the whole page at full size with flags 273 through command 9
     * (NATIVE_COMMAND_CAPTUREPAGE), scales it by ratio with filtering, and recycles the full-size
     * bitmap. A 1000 x 2000 page at 0.5 returns 500 x 1000.
     */
    @Override
    public Bitmap capturePage(final float ratio) {
        if (nativeCanvas == 0) {
            return null;
        }

        int bmpRatio = CAPTURE_FOREGROUND_ALL;

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenHwuiInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        ArrayList<Object> list = new ArrayList<>();
        list.add(bitmap);
        list.add(bmpRatio);
        Native_command(nativeCanvas, 9, list, list.size());

        Bitmap zoomBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mBitmapWidth * ratio),
                                                      (int) (mBitmapHeight * ratio), true);
        bitmap.recycle();

        return zoomBitmap;
    }

    @Override
    public Bitmap capturePage(final float ratio, final boolean captureBackground) {
        if (nativeCanvas == 0) {
            return null;
        }

        // Without the background this is identical to capturePage(ratio); with it, command 6
        // (NATIVE_COMMAND_CAPTUREPAGE_TRANSPARENT) fills the page bitmap.
        if (captureBackground == false) {
            return capturePage(ratio);
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenHwuiInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }

        if (bitmap != null) {
            ArrayList<Object> list = new ArrayList<>();
            list.add(bitmap);
            Native_command(nativeCanvas, 6, list, list.size());
            Bitmap zoomBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mBitmapWidth * ratio),
                                                          (int) (mBitmapHeight * ratio), true);
            bitmap.recycle();
            return zoomBitmap;
        }
        return null;
    }

    @Override
    public Bitmap capturePage(final float ratio, int renderType) {
        if (nativeCanvas == 0) {
            return null;
        }

        // A render type of 0 means every flag, CAPTURE_ALL.
        if (renderType == 0) {
            renderType = 285212945;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenHwuiInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }

        if (bitmap != null) {
            ArrayList<Object> list = new ArrayList<>();
            list.add(bitmap);
            list.add(renderType);
            Native_command(nativeCanvas, 9, list, list.size());
            Bitmap zoomBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mBitmapWidth * ratio),
                                                          (int) (mBitmapHeight * ratio), true);
            bitmap.recycle();
            return zoomBitmap;
        }
        return null;
    }


    @Override
    public Bitmap captureOnBackground() {
        return null;
    }

    /**
     * Returns early during an eraser drag and cancels a stroke drag. For any tool type other than
     * 5, action 5 disables touch on the open control and every other action enables it. The scroll
     * bar, hover pointer (tool type 2 with tooltips on) and zoom pad are updated before native
     * code receives the change.
     */
    @Override
    public void setToolTypeAction(final int toolType, final int toolTypeAction) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsEraserDrawing) {
            return;
        }
        if (mIsStrokeDrawing) {
            Log.d("SpenHwuiInView", "setToolTypeAction : now stroke drawing");
            cancelStroke();
        }

        if (mControl != null) {
            if (toolType != 5) {
                if (toolTypeAction == 5) {
                    mControl.setTouchEnabled(false);
                } else {
                    mControl.setTouchEnabled(true);
                }
            }
        }

        if (mScroll != null) {
            mScroll.setToolTypeAction(toolType, toolTypeAction);
        }

        if (toolType == 2 && mIsToolTip) {
            if (mHoverPointer != null && mToolTip != null) {
                setHoverPointer(toolTypeAction);
            }
        }

        if (mNotePad != null) {
            mNotePad.setToolTypeAction(toolType, toolTypeAction);
            if (mHoverPointer != null) {
                if (mHoverPointer.getPointerDrawable() != null) {
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }
        }
        Native_setToolTypeAction(nativeCanvas, toolType, toolTypeAction);
    }

    /**
     * Chooses the hover image for an action. 2 or 8 use the tooltip image for the native pen
     * style, colour and size, plus a pen hover point. 3 uses an eraser image at the native eraser
     * size. 4 uses a remover image of size 20 or 40 depending on the remover type. 5 uses the
     * hover image and 6 the selection image for the native selection type. Anything else clears
     * the image. Eraser and remover images follow the stretch ratios.
     */
    private void setHoverPointer(final int toolTypeAction) {
        if (toolTypeAction == 2
            || toolTypeAction == 8) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas),
                Native_getPenColor(nativeCanvas),
                Native_getPenSize(nativeCanvas)));
            mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
        } else if (toolTypeAction == 3 && mToolTip != null) {
            if (mIsStretch) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas),
                        mStretchXRatio, mStretchYRatio));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                        Native_getEraserSize(nativeCanvas)));
            }
            mHoverPointer.setPenHoverPoint(null);
        } else if (toolTypeAction == 4) {
            int currentRemoverType = Native_getRemoverType(nativeCanvas);
            if (currentRemoverType == 0) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio,
                            mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                }
            } else if (currentRemoverType == 1) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio,
                            mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
            mHoverPointer.setPenHoverPoint(null);
        } else if (toolTypeAction == 5) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);
        } else if (toolTypeAction == 6) {
            mHoverPointer.setPointerDrawable(
                mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeCanvas)));
            mHoverPointer.setPenHoverPoint(null);
        } else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    @Override
    public int getToolTypeAction(final int toolType) {
        if (nativeCanvas == 0) {
            return 0;
        }
        return Native_getToolTypeAction(nativeCanvas, toolType);
    }

    @Override
    public void setZoomable(boolean zoomable) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_enableZoom(nativeCanvas, zoomable);
    }

    @Override
    public boolean isZoomable() {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_isZoomable(nativeCanvas);
    }

    @Override
    public void setZoom(float centerX, float centerY, float ratio) {
        if (nativeCanvas == 0) {
            return;
        }
        // Native code applies the zoom; the zoom pad is then refreshed from the stored pan and
        // ratio fields.
        Native_setZoom(nativeCanvas, centerX, centerY, ratio);
        updateNotepad();
    }

    @Override
    public float getZoomRatio() {
        if (nativeCanvas == 0) {
            return 0.0f;
        }
        return Native_getZoomRatio(nativeCanvas);
    }

    @Override
    public PointF getFrameStartPosition() {
        if (nativeCanvas == 0) {
            return null;
        }
        // Frame origin in view coordinates, as last computed by the layout step.
        return new PointF(mScreenStartX, mScreenStartY);
    }

    @Override
    public boolean setMaxZoomRatio(float ratio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setMaxZoomRatio(nativeCanvas, ratio);
    }

    @Override
    public float getMaxZoomRatio() {
        if (nativeCanvas == 0) {
            return 0.0f;
        }

        return Native_getMaxZoomRatio(nativeCanvas);
    }

    @Override
    public boolean setMinZoomRatio(float ratio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setMinZoomRatio(nativeCanvas, ratio);
    }

    @Override
    public float getMinZoomRatio() {
        if (nativeCanvas == 0) {
            return 0.0f;
        }

        return Native_getMinZoomRatio(nativeCanvas);
    }

    @Override
    public void setPan(PointF pt) {
        if (nativeCanvas == 0) {
            return;
        }

        // A positive target on either axis turns off the text controls' cursor check on scroll
        // before native panning.
        if (pt.x > 0 || pt.y > 0) {
            if (mControl != null) {
                if (mControl instanceof SpenTextBoxInterface) {
                    if (mControl instanceof SpenControlTextBox) {
                        ((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
                    } else if (mControl instanceof SpenControlShape) {
                        ((SpenControlShape) mControl).setCheckCursorOnScroll(false);
                    }
                }
            }
        }

        Native_setPan(nativeCanvas, pt.x, pt.y, true);
    }

    @Override
    public PointF getPan() {
        if (nativeCanvas == 0) {
            return null;
        }

        PointF pt = new PointF();
        Native_getPan(nativeCanvas, pt);
        return pt;
    }

    @Override
    public void setBlankColor(int color) {
        if (nativeCanvas == 0) {
            return;
        }
        // The drag handler's paint is replaced as well, so blank areas shown during page turns use
        // the new colour.
        mBlackPaint.setColor(color);
        Native_setBlankColor(nativeCanvas, color);
        if (mPageDragHandler != null) {
            mPageDragHandler.setPaint(mBlackPaint);
        }
    }

    @Override
    public int getBlankColor() {
        if (nativeCanvas == 0) {
            return 0;
        }
        return mBlackPaint.getColor();
    }

	/** @hide */
	@Override
	public int getCanvasWidth() {
		if (nativeCanvas == 0)
			return 0;
		// With no page the canvas size is 0, which also makes the default text sizes below 0.
		return (mPageDoc != null) ? mPageDoc.getWidth() : 0;
	}

	/** @hide */
	@Override
	public int getCanvasHeight() {
		if (nativeCanvas == 0)
			return 0;
		return (mPageDoc != null) ? mPageDoc.getHeight() : 0;
	}

	/** @hide */
	@Override
	public void setBackgroundColorChangeListener(Object Key, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener backgroundColorChangeListener) {
		// A null key ignores the call. Registering a listener reports the current page's
		// background state at once when it differs from the last value reported.
		if (Key == null) {
			return;
		}

		Log.d("SpenHwuiInView", "setBackgroundColorListener");
		mBackgroundColorChangeListener = backgroundColorChangeListener;
		if (mPageDoc != null && mPageDoc.isValid()) {
			if (mBackgroundColorChangeListener != null) {
				boolean backgroundEnable = (((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF)
						| mPageDoc.hasBackgroundImage();
				if (backgroundEnable != mMagicPenEnabled) {
					mBackgroundColorChangeListener.onChanged(backgroundEnable);
					mMagicPenEnabled = backgroundEnable;
				}
			}
		}
	}

	/** @hide */
	@Override
	public void setTextSettingInfo(SpenSettingTextInfo textSettingInfo) {
		// With a control open, the setting goes to a text control, and the listener for the
		// object's type hears code 2. Without a control it becomes the default for new text: a
		// negative size becomes 10 * canvas width / 200 (50 for a 1000-pixel page), a negative
		// style becomes 0, and both text and shape listeners hear code 1.
		if (nativeCanvas == 0
				|| textSettingInfo == null) {
			return;
		}

		Log.d("SpenHwuiInView", "setTextSettingInfo()\n"+
				"font size = " + textSettingInfo.size);

		if (mControl != null) {
			if (mControl instanceof SpenTextBoxInterface)
				((SpenTextBoxInterface) mControl).setTextSettingInfo(textSettingInfo);

			SpenObjectBase objectBaseSetting = mControl.getObjectBase();
			if (objectBaseSetting != null) {
				// 2 is a text box object, 7 a shape object
				if(objectBaseSetting.getType() == 2) {
					if(mTextChangeListener != null) {
						mTextChangeListener.onChanged(textSettingInfo, 2);
					}
				} else if (objectBaseSetting.getType() == 7) {
					if(mShapeChangeListener != null) {
						mShapeChangeListener.onTextChanged(textSettingInfo, 2);
					}
				}
			}
		} else {
			mTextSettingInfo = textSettingInfo;

			// The pointer image is cleared unless one of tool types 1 to 4 has action 5.
			if (mIsToolTip
					&& mHoverPointer != null
					&& getToolTypeAction(1) != 5
					&& getToolTypeAction(2) != 5
					&& getToolTypeAction(4) != 5
					&& getToolTypeAction(3) != 5) {
				mHoverPointer.setPointerDrawable(null);
			}

			if (mTextSettingInfo != null) {
				if (mTextSettingInfo.size < 0) {
					mTextSettingInfo.size = 10.0f * (float) (getCanvasWidth() / 200.0);
				}

				if (mTextSettingInfo.style < 0) {
					mTextSettingInfo.style = 0;
				}
			}

			if(mTextChangeListener != null) {
				mTextChangeListener.onChanged(mTextSettingInfo, 1);
			}

			if(mShapeChangeListener != null) {
				mShapeChangeListener.onTextChanged(mTextSettingInfo, 1);
			}
		}
	}

	/** @hide */
	@Override
	public SpenSettingTextInfo getTextSettingInfo() {
		// An open text control answers for itself. Otherwise a default object's size is scaled by
		// canvas width / 200, and every field is then overwritten from the stored setting if one
		// exists, so the scaling survives only when nothing was stored.
		if (nativeCanvas == 0)
			return null;

		if (mControl != null) {
			if (mControl instanceof SpenTextBoxInterface)
				return ((SpenTextBoxInterface) mControl).getTextSettingInfo();
		}

		SpenSettingTextInfo textSettingInfo = new SpenSettingTextInfo();
		textSettingInfo.size *= (float) (getCanvasWidth() / 200.0);

		if (mTextSettingInfo != null) {
			textSettingInfo.style = mTextSettingInfo.style;
			textSettingInfo.color = mTextSettingInfo.color;
			textSettingInfo.size = mTextSettingInfo.size;
			textSettingInfo.font = mTextSettingInfo.font;
			textSettingInfo.align = mTextSettingInfo.align;
			textSettingInfo.lineIndent = mTextSettingInfo.lineIndent;
			textSettingInfo.lineSpacing = mTextSettingInfo.lineSpacing;
			textSettingInfo.lineSpacingType = mTextSettingInfo.lineSpacingType;
			textSettingInfo.bulletType = mTextSettingInfo.bulletType;
			textSettingInfo.isRTLmode = mTextSettingInfo.isRTLmode;
		}

		return textSettingInfo;
	}

	/** @hide */
	@Override
	public void setPenSettingInfo(SpenSettingPenInfo penSettingInfo) {
		// Ignored during a stroke. A non-zero sizeLevel is converted to a pixel size and written
		// back into the caller's object. The values are mirrored in mPenInfo, shown in the hover
		// pointer, sent to native code, copied to the zoom pad and haptics, and announced to the
		// pen listener.
		if (nativeCanvas == 0
				|| mIsStrokeDrawing
				|| penSettingInfo == null) {
			return;
		}

		Log.i("SpenHwuiInView", "<<=== setPenSettingInfo =====");
		Log.i("SpenHwuiInView", "setPenSettingInfo name=" + penSettingInfo.name);
		Log.i("SpenHwuiInView", "setPenSettingInfo size=" + penSettingInfo.size);
		Log.i("SpenHwuiInView", "setPenSettingInfo sizeLevel=" + penSettingInfo.sizeLevel);
		Log.i("SpenHwuiInView", "setPenSettingInfo color=" + penSettingInfo.color);

		if (penSettingInfo.sizeLevel != 0) {
			penSettingInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, penSettingInfo.name, penSettingInfo.sizeLevel);
			Log.i("SpenHwuiInView", "setPenSettingInfo size2=" + penSettingInfo.size);
		}

		Log.i("SpenHwuiInView", "===== setPenSettingInfo ===>>");

		mPenInfo.name = penSettingInfo.name;
		mPenInfo.size = penSettingInfo.size;
		mPenInfo.sizeLevel = penSettingInfo.sizeLevel;
		mPenInfo.color = penSettingInfo.color;
		mPenInfo.isCurvable = penSettingInfo.isCurvable;
		mPenInfo.isEraserEnabled = penSettingInfo.isEraserEnabled;
		mPenInfo.advancedSetting = penSettingInfo.advancedSetting;

		if (mIsToolTip
				&& mHoverPointer != null
				&& mToolTip != null
				&& getToolTypeAction(1) != 5
				&& getToolTypeAction(2) != 5
				&& getToolTypeAction(4) != 5
				&& getToolTypeAction(3) != 5) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(penSettingInfo.name, penSettingInfo.color, penSettingInfo.size));
			if (getToolTypeAction(2) == 2
					|| getToolTypeAction(2) == 8) {
				mHoverPointer.setPenHoverPoint(penSettingInfo.name);
			}
		}

		Native_setPenStyle(nativeCanvas, penSettingInfo.name);
		Native_setPenColor(nativeCanvas, penSettingInfo.color);
		Native_setPenSize(nativeCanvas, penSettingInfo.size);
		Native_enablePenCurve(nativeCanvas, penSettingInfo.isCurvable);
		Native_setAdvancedSetting(nativeCanvas, penSettingInfo.advancedSetting);

		if (mNotePad != null) {
			mNotePad.setPenSettingInfo(penSettingInfo);
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null)
				mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
		}

		if(mSpenHapticSound != null) {
			// Haptics receive the size read back from native code, which may differ from the
			// requested one.
			mSpenHapticSound.setPenSize(penSettingInfo.name, Native_getPenSize(nativeCanvas));
		}

		if (mPenChangeListener != null) {
			mPenChangeListener.onChanged(penSettingInfo);
		}
	}

	/** @hide */
	@Override
	public SpenSettingPenInfo getPenSettingInfo() {
		// Refreshes mPenInfo from native code and returns a copy. sizeLevel and isEraserEnabled
		// keep the values from the last set call.
		if (nativeCanvas == 0)
			return null;

			mPenInfo.name = Native_getPenStyle(nativeCanvas);
			mPenInfo.size = Native_getPenSize(nativeCanvas);
			mPenInfo.color = Native_getPenColor(nativeCanvas);
			mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
			mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);

			return new SpenSettingPenInfo(mPenInfo);
	}

	/** @hide */
	@Override
	public void setEraserSettingInfo(SpenSettingEraserInfo eraserSettingInfo) {
		// Ignored during an eraser drag. The pointer image, native eraser, haptics, zoom pad and
		// listener are updated in that order.
		if (nativeCanvas == 0
				|| mIsEraserDrawing
				|| eraserSettingInfo == null) {
			return;
		}

		if (mIsToolTip
				&& mHoverPointer != null
				&& mToolTip != null
				&& getToolTypeAction(1) != 5
				&& getToolTypeAction(2) != 5
				&& getToolTypeAction(4) != 5
				&& getToolTypeAction(3) != 5) {
			if (mIsStretch) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserSettingInfo.size, mStretchXRatio, mStretchYRatio));
			} else {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserSettingInfo.size));
			}
		}

		Native_setEraserType(nativeCanvas, eraserSettingInfo.type);
		Native_setEraserSize(nativeCanvas, eraserSettingInfo.size);

		if (mSpenHapticSound != null) {
			mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
		}

		if (mNotePad != null) {
			mNotePad.setEraserSettingInfo(eraserSettingInfo);
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
				mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
			}
		}

		if (mEraserChangeListener != null) {
			mEraserChangeListener.onChanged(eraserSettingInfo);
		}
	}

	/** @hide */
	@Override
	public SpenSettingEraserInfo getEraserSettingInfo() {
		if (nativeCanvas == 0)
			return null;

		SpenSettingEraserInfo eraserSettingInfo = new SpenSettingEraserInfo();

		eraserSettingInfo.size = Native_getEraserSize(nativeCanvas);
		eraserSettingInfo.type = Native_getEraserType(nativeCanvas);

		return eraserSettingInfo;
	}

	/** @hide */
	@Override
	public void setRemoverSettingInfo(SpenSettingRemoverInfo removerSettingInfo) {
		// A null info raises error 7. Remover types 0 and 1 map to pointer sizes 20 and 40; other
		// types leave the pointer unchanged.
		if (nativeCanvas == 0)
			return;

		if (removerSettingInfo == null) {
			SpenError.ThrowUncheckedException(7, " info instance must not be null");
		}

		if (mIsToolTip
				&& mHoverPointer != null
				&& mToolTip != null
				&& getToolTypeAction(1) != 5
				&& getToolTypeAction(2) != 5
				&& getToolTypeAction(4) != 5
				&& getToolTypeAction(3) != 5) {
			if (removerSettingInfo.type == 0) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20f, mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
				}
			} else if (removerSettingInfo.type == 1) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40f, mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
				}
			}
		}

		Native_setRemoverType(nativeCanvas, removerSettingInfo.type);
		Native_setRemoverSize(nativeCanvas, removerSettingInfo.size);

		if (mSpenHapticSound != null) {
			mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
		}

		if (mNotePad != null) {
			mNotePad.setRemoverSettingInfo(removerSettingInfo);
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
				mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
			}
		}

		if (mRemoverChangeListener != null) {
			mRemoverChangeListener.onChanged(removerSettingInfo);
		}
	}

	/** @hide */
	@Override
	public SpenSettingRemoverInfo getRemoverSettingInfo() {
		if (nativeCanvas == 0)
			return null;

		SpenSettingRemoverInfo removerSettingInfo = new SpenSettingRemoverInfo();

		removerSettingInfo.type = Native_getRemoverType(nativeCanvas);
		removerSettingInfo.size = Native_getRemoverSize(nativeCanvas);

		return removerSettingInfo;
	}

	/** @hide */
	@Override
	public void setSelectionSettingInfo(SpenSettingSelectionInfo selectionSettingInfo) {
		// A null info raises error 7. The type goes to the pointer image, native code and the
		// listener.
		if (nativeCanvas == 0)
			return;

		if (selectionSettingInfo == null) {
			SpenError.ThrowUncheckedException(7, " info instance must not be null");
		}

		if (mIsToolTip
				&& mHoverPointer != null
				&& mToolTip != null
				&& getToolTypeAction(1) != 5
				&& getToolTypeAction(2) != 5
				&& getToolTypeAction(4) != 5
				&& getToolTypeAction(3) != 5) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(selectionSettingInfo.type));
		}

		Native_setSelectionType(nativeCanvas, selectionSettingInfo.type);

		if (mSelectionChangeListener != null) {
			mSelectionChangeListener.onChanged(selectionSettingInfo);
		}
	}

	/** @hide */
	@Override
	public SpenSettingSelectionInfo getSelectionSettingInfo() {
		if (nativeCanvas == 0)
			return null;

		SpenSettingSelectionInfo selectionSettingInfo = new SpenSettingSelectionInfo();

		selectionSettingInfo.type = Native_getSelectionType(nativeCanvas);

		return selectionSettingInfo;
	}

	/** @hide */
	@Override
	public void setShapeSettingInfo(SpenSettingShapeInfo shapeSettingInfo) {
		// Shape settings clear the pointer image, except when one of tool types 1 to 4 has action
		// 5, and then go to native code line first, fill second.
		if (nativeCanvas == 0
				|| shapeSettingInfo == null) {
			return;
		}

		if (mIsToolTip
				&& mHoverPointer != null
				&& getToolTypeAction(1) != 5
				&& getToolTypeAction(2) != 5
				&& getToolTypeAction(4) != 5
				&& getToolTypeAction(3) != 5) {
			mHoverPointer.setPointerDrawable(null);
		}

		Native_setShapeLineSize(nativeCanvas, shapeSettingInfo.lineSize);
		Native_setShapeLineColor(nativeCanvas, shapeSettingInfo.lineColor);
		Native_enableShapeLineStroke(nativeCanvas, shapeSettingInfo.isStroke);

		Native_setShapeFillColor(nativeCanvas, shapeSettingInfo.fillColor);
		Native_enableShapeFill(nativeCanvas, shapeSettingInfo.isFillEnabled);

		if (mShapeChangeListener != null) {
			mShapeChangeListener.onChanged(shapeSettingInfo);
		}
	}

	/** @hide */
	@Override
	public SpenSettingShapeInfo getShapeSettingInfo() {
		if (nativeCanvas == 0)
			return null;

		SpenSettingShapeInfo shapeSettingInfo = new SpenSettingShapeInfo();

		shapeSettingInfo.lineSize = Native_getShapeLineSize(nativeCanvas);
		shapeSettingInfo.lineColor = Native_getShapeLineColor(nativeCanvas);

		shapeSettingInfo.fillColor = Native_getShapeFillColor(nativeCanvas);
		shapeSettingInfo.isFillEnabled = Native_isShapeFillEnabled(nativeCanvas);

		shapeSettingInfo.isStroke = Native_isShapeLineStroke(nativeCanvas);

		return shapeSettingInfo;
	}

	/** @hide */
	@Override
	public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean update) {
		if (nativeCanvas == 0) {
			return false;
		}

		if(pageDoc == null) {
			Log.e("SpenHwuiInView", "setPageDoc is closed");
			Native_setPageDoc(nativeCanvas, null, update);
			mPageDoc = null;
			return false;
		}

		if(pageDoc.equals(mPageDoc)) {
			Log.e("SpenHwuiInView", "setPageDoc is same");
			return true;
		}

		if(!pageDoc.isValid()) {
			Log.e("SpenHwuiInView", "setPageDoc is closed");
			return false;
		}

		if (Native_isWorkingAnimation(nativeCanvas)) {
			return false;
		}

		if (mImageAnimation != null && mImageAnimation.isWorking()) {
			return false;
		}

		if (mSpenHapticSound != null && mEnableHapticSound) {
			mSpenHapticSound.registerPensoundSolution();
		}

		if(mShapeRecognitionTimer != null) {
			mShapeRecognitionTimer.cancel();
			mShapeRecognitionTimer = null;
		}

		if (mIsTemporaryStroking == true) {
			stopTemporaryStroke();
		}
		
		if(mStrokeFrame != null) {
			cancelStrokeFrame();
		}
		
		if(mNotePad != null && mNotePad.isEnabled()) {
			stopZoomPad();
		}
		
		if(mAutoRecognizer != null) {
			mAutoRecognizer.close();
		}
		
		closeControl();

		createBitmap(pageDoc);

		mPageDoc = pageDoc;
		
		if(mPageDoc != null && mPageDoc.isValid()) {
			if (mBackgroundColorChangeListener != null) {
				boolean backgroundEnable = (((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF)
						| mPageDoc.hasBackgroundImage();
				if (backgroundEnable != mMagicPenEnabled) {
					mBackgroundColorChangeListener.onChanged(backgroundEnable);
					mMagicPenEnabled = backgroundEnable;
				}
			}
		}

		if (Native_setPageDoc(nativeCanvas, mPageDoc, update)) {
			if (update) {
				// Redraw and zoom-pad refresh happen on the handler's thread after the page is
				// set.
				mSetPageDocHandler.sendEmptyMessage(0);
			}
		} else {
			mPageDoc = null;
		}
		
		return true;
	}

	/** @hide */
	@Override
	public boolean setPageDoc(SpenPageDoc pageDoc, int direction, int type, float centerY) {
		if (nativeCanvas == 0) {
			return false;
		}

		if (pageDoc == null) {
			Log.e("SpenHwuiInView", "setPageDoc is closed");
			Native_setPageDoc(nativeCanvas, pageDoc, false);
			mPageDoc = null;
			return false;
		}

		if (pageDoc.equals(mPageDoc)) {
			Log.e("SpenHwuiInView", "setPageDoc is same");
			return true;
		}

		if (!pageDoc.isValid()) {
			Log.e("SpenHwuiInView", "setPageDoc is closed");
			return false;
		}

		if (Native_isWorkingAnimation(nativeCanvas)) {
			return false;
		}

		if (mImageAnimation != null && mImageAnimation.isWorking()) {
			return false;
		}

		if (mSpenHapticSound != null && mEnableHapticSound) {
			mSpenHapticSound.registerPensoundSolution();
		}

		if (mIsTemporaryStroking == true) {
			stopTemporaryStroke();
		}

		if (mStrokeFrame != null) {
			cancelStrokeFrame();
		}

		if (mNotePad != null && mNotePad.isEnabled()) {
			stopZoomPad();
		}

		Log.d("SpenHwuiInView", "setPageDoc, direction=" + direction);

		Native_setAnimationType(nativeCanvas, type);
		boolean memoryCheck = true;
		if(!Native_saveScreenshotForAnimation(nativeCanvas, true)) {
			Log.e("SpenHwuiInView", "setPageDoc. No enough memory1. "
				+ "Change to PAGE_TRANSITION_EFFECT_NONE");
			memoryCheck = false;
		}

		closeControl();

		createBitmap(pageDoc);

		mPageDoc = pageDoc;
		
		Native_setPan(nativeCanvas, 0, centerY, false);

		if (mPageDoc != null && mPageDoc.isValid()) {
			if (mBackgroundColorChangeListener != null) {
				boolean backgroundEnable = (((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF)
						| mPageDoc.hasBackgroundImage();
				if (backgroundEnable != mMagicPenEnabled) {
					mBackgroundColorChangeListener.onChanged(backgroundEnable);
					mMagicPenEnabled = backgroundEnable;
				}
			}
		}
		
		if(memoryCheck){
			// The page is set without update here because the second screenshot and the animation
			// draw it next.
			Native_setPageDoc(nativeCanvas, mPageDoc, false);
			if(!Native_saveScreenshotForAnimation(nativeCanvas, false)) {
				Log.e("SpenHwuiInView", "setPageDoc. No enough memory2. "
					+ "Change to PAGE_TRANSITION_EFFECT_NONE");
				mSetPageDocHandler.sendEmptyMessage(0);
			} else {
				Native_startAnimation(nativeCanvas, direction);
			}
		} else {
			if (Native_setPageDoc(nativeCanvas, mPageDoc, true)) {
				mSetPageDocHandler.sendEmptyMessage(0);
			} else {
				mPageDoc = null;
			}
		}

		return true;
	}

    @Override
    public boolean setPageDocDrag(SpenPageDoc prevPageDoc, SpenPageDoc pageDoc, SpenPageDoc nextPageDoc, boolean onMultiThread) {
        Log.w("SpenHwuiInView", "page drag : onMultiThread = " + onMultiThread);
        if (getReplayState() != 0) { stopReplay(); }

        if (!setPageDoc(pageDoc, true)) { return false; }

        if (mPageDragListener == null) {
            Log.e("SpenHwuiInView", "page drag: mPageDragListener is null");
            return false;
        }
        createBitmap(prevPageDoc, nextPageDoc);
        mPrevPageDoc = prevPageDoc;
        mNextPageDoc = nextPageDoc;
        /** Stop all the other effects */
        if (mIsTemporaryStroking) { stopTemporaryStroke(); }
        if(mStrokeFrame != null) { cancelStrokeFrame(); }
        if(mNotePad != null && mNotePad.isEnabled()) { stopZoomPad(); }
        /** Start PageDoc drag */
        if (prevPageDoc == null && nextPageDoc == null) {
            mIsDrawingCachePageDocCompleted = true;
        } else {
            mIsDrawingCachePageDocCompleted = false;
            if (onMultiThread) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                        } catch (Exception e) {
                            Log.e("SpenHwuiInView", "page drag: Native_setPageDocDrag failed", e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mIsDrawingCachePageDocCompleted = true;
                    }
                }.execute();
            } else {
                Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                mIsDrawingCachePageDocCompleted = true;
            }
        }
        return true;
    }

    /**
     * Renders the shadow drawable at its intrinsic size and hands it to native code once through
     * command 12 (NATIVE_COMMAND_SET_DRAG_SHADOW), recycling the bitmap right afterwards. A
     * missing drawable or an allocation failure leaves the flag set, so the next drag frame tries
     * again.
     */
    private void createShadowDragBitmap() {
        if(nativeCanvas != 0 && mInitDragShadowBitmap) {
            final Drawable d = getResourceDrawable("snote_pageturn_shadow");
            if(d == null) { return; }
            final int width = d.getIntrinsicWidth();
            final int height = d.getIntrinsicHeight();
            Bitmap shadowBitmap;
            try {
                shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenHwuiInView", "Out of memory error");
                return;
            }
            final Canvas c = new Canvas(shadowBitmap);
            d.setBounds(0, 0, width, height);
            d.draw(c);
            final ArrayList<Object> params = new ArrayList<Object>();
            params.add(shadowBitmap);
            Native_command(nativeCanvas, 12, params, params.size());
            shadowBitmap.recycle();
            shadowBitmap = null;
            mInitDragShadowBitmap = false;
        }
    }

    @Override
    public boolean setPageDocDrag(SpenPageDoc pageDoc, final int direction) {
        if(nativeCanvas == 0) { return false; }

        if (mPageDoc == null) {
            Log.e("SpenHwuiInView", "page drag: mPageDoc is null");
            return false;
        }
        if (mPageDragListener == null) {
            Log.e("SpenHwuiInView", "page drag: mPageDragListener is null");
            return false;
        }
        if(!mIsDrawingCachePageDocCompleted) {
            Log.i("SpenHwuiInView", "page drag: drawing cache pagedoc is not completed");
            return false;
        }
        if (mPageDragHandler == null) { return false; }
        if(mPageDragHandler.isForceWorking()){
            Log.i("SpenHwuiInView", "page drag: previous animation is not completed");
            return false;
        }
        if (mIsTemporaryStroking) { stopTemporaryStroke(); }
        if(mStrokeFrame != null) { cancelStrokeFrame(); }
        if (mNotePad != null && mNotePad.isEnabled()) { stopZoomPad(); }
        if (getReplayState() != 0) { stopReplay(); }

        if (pageDoc == null) {

            Log.d("SpenHwuiInView", "page drag: move page by button "
                    + "direction = " + ((direction == 0) ? "left" : (direction == 1) ? "right" : "none")
                    + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));

            if (mRatioBitmapWidth <= mScreenWidth) {
                /** Set entire canvas */
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                if(direction == 1 && mNextPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                } else if(direction == 0 && mPrevPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                } else {
                    return false;
                }
            } else {
                if (direction == 1 && mNextPageDoc != null) {
                    // Turning right makes the next page current, the old page its previous one,
                    // and leaves no next page.
                    setPageDocDrag(mPageDoc, mNextPageDoc, null, true);
                    Log.d("SpenHwuiInView", "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else if (direction == 0 && mPrevPageDoc != null){
                    // Turning left makes the previous page current, the old page its next one, and
                    // leaves no previous page.
                    setPageDocDrag(null, mPrevPageDoc, mPageDoc, true);
                    Log.d("SpenHwuiInView", "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else {
                    return false;
                }
            }
            return true;
        } else {

            Log.d("SpenHwuiInView", "page drag: add page by button "
                    + "direction = " + ((direction == 0) ? "left" : (direction == 1) ? "right" : "none")
                    + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));

            if(direction == 2) {
                return false;
            }

            if (mRatioBitmapWidth <= mScreenWidth) {
                /** next page doc setting */
                if (direction == 1) {
                    mNextPageDoc = pageDoc;
                } else if (direction == 0){
                    mPrevPageDoc = pageDoc;
                }
                createBitmap(mPrevPageDoc, mNextPageDoc);
                // The new neighbour is cached synchronously before the animation starts.
                Native_setPageDocDrag(nativeCanvas, mPrevPageDoc, mNextPageDoc);
                /** Set entire canvas */
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                mPageDragHandler.startAnimator(direction);
            } else {
                if (direction == 1) {
                    // The given page becomes current; the old page becomes previous and the old
                    // next page stays next.
                    setPageDocDrag(mPageDoc, pageDoc, mNextPageDoc, true);
                    Log.d("SpenHwuiInView", "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                } else if (direction == 0 && mPrevPageDoc != null){
                    setPageDocDrag(mPrevPageDoc, pageDoc, mPageDoc, true);
                    Log.d("SpenHwuiInView", "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
            }
            return true;
        }
    }

    @Override
    public boolean cancelPageDrag() {
        // Returns true only when a drag was running and has now been finished.
        if (mPageDragHandler != null) {
            if (mPageDragHandler.isWorking() == true) {
                /** Canceled */
                Log.d("SpenHwuiInView", "page drag: cancelPageDrag");
                mPageDragHandler.finish(true);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Cancel stroke frame mode.
     */
    @Override
    public void cancelStrokeFrame() {
        // Cancels the active frame. A container marked 2, which an earlier frame already placed on
        // the page, is shown again and the page redrawn.
        if(mStrokeFrame != null) {
            final SpenObjectContainer oc = mStrokeFrame.cancel();

            if(oc != null) {
                if(oc.getExtraDataInt("STROKE_FRAME") == 2) {
                    oc.setVisibility(true);
                    update();
                }
            }
            mStrokeFrame = null;
        }
    }

    @Override
    public void takeStrokeFrame(Activity activity, ViewGroup viewGroup, List<SpenObjectStroke> strokes, final SpenStrokeFrameListener listener) {
        if(mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (activity == null || viewGroup == null || strokes == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + viewGroup + " stroke = " + strokes + " listener = " + listener);
        }

        if(!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(33, new SpenObjectContainer());
            return;
        }

        if (SpenEngineUtil.isCameraInUse() == true) {
            listener.onCanceled(33, null);
            return;
        }

        if(mNotePad != null && mNotePad.isEnabled()){ return; }

        final SpenObjectContainer originalContainer = new SpenObjectContainer();
        originalContainer.appendObject(new SpenObjectImage());

        for (SpenObjectStroke strokeObject : strokes) {
            mPageDoc.removeObject(strokeObject);
            originalContainer.appendObject(strokeObject);
        }
        update();
        final SpenObjectContainer bgImageContainer = new SpenObjectContainer();
        bgImageContainer.appendObject(new SpenObjectImage());

        final SpenObjectContainer oc = new SpenObjectContainer();
        oc.setRotatable(false);
        oc.setVisibility(false);
        oc.appendObject(originalContainer);
        oc.appendObject(bgImageContainer);
        oc.setExtraDataInt("STROKE_FRAME", 1);
        mUpdateStrokeFrameListener = listener;
        Bitmap bMagicPen = null;

        // Only the first stroke's pen name decides whether a page-size background bitmap is
        // captured. If that allocation fails, the strokes return to the page and the listener is
        // told the frame was cancelled.
        if(strokes.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                bMagicPen = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenHwuiInView", "Out of memory error");
                for (SpenObjectStroke strokeObject : strokes) {
                    originalContainer.removeObject(strokeObject);
                    mPageDoc.appendObject(strokeObject);
                }
                update();
                listener.onCanceled(SpenStrokeFrame.CANCEL_BY_CAMERA, oc);
                return;
            }
            if(bMagicPen != null) { Native_getBackgroundBitmap(nativeCanvas, bMagicPen); }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.take(activity, captureCurrentView(true), bMagicPen, mPageDoc.getWidth(), mPageDoc.getHeight(),
                mStrokeFrameType, oc, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
    }

    @Override
    public void retakeStrokeFrame(Activity activity, ViewGroup viewGroup, SpenObjectContainer strokeFrameContainer,
                                  final SpenStrokeFrameListener listener) {
        if(mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if (activity == null || viewGroup == null || strokeFrameContainer == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + viewGroup + " stroke = " + strokeFrameContainer + " listener = " + listener);
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(34, strokeFrameContainer);
            return;
        }

        if (SpenEngineUtil.isCameraInUse() == true) {
            listener.onCanceled(34, strokeFrameContainer);
            return;
        }

        if(mNotePad != null && mNotePad.isEnabled()){ return; }

        strokeFrameContainer.setVisibility(false);
        update();
        if(mControl != null) { mControl.setTouchEnabled(false); }
        Bitmap bMagicPen = null;
        final SpenObjectContainer originalContainer = (SpenObjectContainer) strokeFrameContainer.getObject(0);

        // Only the first stroke decides whether the background bitmap is needed
        for (SpenObjectBase object : originalContainer.getObjectList()) {
            if(object.getType() == 1) {
                if(((SpenObjectStroke)object).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        bMagicPen = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        Log.e("SpenHwuiInView", "Out of memory error");
                        strokeFrameContainer.setVisibility(true);
                        update();
                        if(mControl != null) { mControl.setTouchEnabled(true); }
                        return;
                    }
                    if(bMagicPen != null) { Native_getBackgroundBitmap(nativeCanvas, bMagicPen); }
                }
                break;
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(activity, captureCurrentView(true), bMagicPen, mPageDoc.getWidth(), mPageDoc.getHeight(),
                mStrokeFrameType, strokeFrameContainer, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
        // The Handler is bound to the calling thread, so touch is re-enabled there after the
        // delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mControl != null) { mControl.setTouchEnabled(true); }
            }
        }, 30);
    }

    @Override
    public void changeStrokeFrame(SpenObjectContainer oc) {
        if(mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }

        if(oc == null) { throw new IllegalArgumentException("container is null"); }
        // Toggles which of the two children is visible, then redraws.
        if(oc.getObject(0).isVisible()) {
            oc.getObject(0).setVisibility(false);
            oc.getObject(1).setVisibility(true);
        } else {
            oc.getObject(1).setVisibility(false);
            oc.getObject(0).setVisibility(true);
        }
        update();
    }

    @Override
    public void setSmartScaleEnabled(boolean enable, Rect ignoreArea, int gestureType, int responseTimeInMilliSecond, float speedThreshold) {
        if(nativeCanvas == 0) { return; }
        // A null ignore area raises error 7 before the detector sees the request.
        if(ignoreArea == null) {
            SpenError.ThrowUncheckedException(7, " region instance must not be null");
        }
        if(mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(enable, ignoreArea, gestureType, responseTimeInMilliSecond, speedThreshold);
        }
    }

    @Override
    public boolean isSmartScaleEnabled() {
        if(nativeCanvas == 0) { return false; }
        if(mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        }
        return false;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect ignoreAreaLeft, Rect ignoreAreaRight, int triggerDirection, int responseTimeInMilliSecond) {
        if(nativeCanvas == 0) { return; }
        if(mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, ignoreAreaLeft, ignoreAreaRight, triggerDirection, responseTimeInMilliSecond);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if(nativeCanvas == 0) { return false; }
        if(mSmartScaleGestureDetector != null){
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect ignoreAreaTop, Rect ignoreAreaBottom, int triggerDirection, int responseTimeInMilliSecond) {
        if(nativeCanvas == 0) { return; }
        if(mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, ignoreAreaTop, ignoreAreaBottom, triggerDirection, responseTimeInMilliSecond);
        }
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if(nativeCanvas == 0) { return false; }
        if(mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setHyperTextViewEnabled(boolean enable) {
        if(nativeCanvas == 0) { return; }
        mIsHyperText = enable;
        Native_setHyperTextViewEnabled(nativeCanvas, mIsHyperText);
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenHwuiInView", "setToolTipEnabled=" + enable);
        mIsToolTip = enable;
        if(mNotePad != null) {
            mNotePad.setToolTipEnabled(enable);
        }
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    /**
     * Replaces the view; teardown depends on it, since onDetachedFromWindow frees native objects
     * only once this is null.
     */
    @Override
    public void setView(View view) {
        mView = view;
    }

    @Override
    public void setParent(ViewGroup layout) {
        // The scroll bar is added only to a layout when it has no parent yet. Controls, the zoom
        // pad and close later use the stored layout.
        if(mScroll != null) {
            if(mScroll.getParent() == null && layout != null){
                layout.addView(mScroll);
            }
        }
        mParentLayout = layout;
    }

    /**
     * Installs a control. Null raises error 7; the previous control is closed and dropped and the
     * zoom pad stopped. mIsControlSelect is set so the rest of the current gesture goes to the new
     * control. Listeners are attached, the control is fitted and then added to the parent layout.
     */
    @Override
    public void setControl(SpenControlBase control) {
        if(nativeCanvas == 0) { return; }
        if(control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }
        if(mControl != null){
            mControl.close();
            mControl = null;
        }

        Log.d("SpenHwuiInView", "setControl");

        if(mNotePad != null && mNotePad.isEnabled()) { stopZoomPad(); }

        mIsControlSelect = true;
        mControl = control;
        mControl.setListener(new BaseControlListener());
        mControl.fit();
        if(control instanceof SpenControlTextBox){
            ((SpenControlTextBox)control).setActionListener(new OnTextActionListener());
            ((SpenControlTextBox)control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        } else if(control instanceof SpenControlShape) {
            ((SpenControlShape)control).setActionListener(new OnTextActionListener());
            ((SpenControlShape)control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        }

        if(mParentLayout != null) {mParentLayout.addView(mControl);}
    }

    @Override
    public SpenControlBase getControl() {
        if(nativeCanvas == 0) { return null; }
        return mControl;
    }

    @Override
    public synchronized void closeControl() {
        if(nativeCanvas == 0) { return; }
        if(mControl != null){
            try {
                mControl.close();
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startReplay() {
        // The control is closed before the native check, so it closes even with no canvas.
        closeControl();
        if(nativeCanvas == 0) { return; }
        if(!Native_startReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void stopReplay() {
        if(nativeCanvas == 0) { return; }
        if(!Native_stopReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void pauseReplay() {
        if(nativeCanvas == 0) { return; }
        if(!Native_pauseReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void resumeReplay() {
        if(nativeCanvas == 0) { return; }
        if(!Native_resumeReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override
    public int getReplayState() {
        if(nativeCanvas == 0) { return 0; }
        return Native_getReplayState(nativeCanvas);
    }
    
    @Override
    public void setReplaySpeed(final int speed) {
    	if (nativeCanvas == 0)
    		return;
    	
    	if(!Native_setReplaySpeed(nativeCanvas, speed))
            SpenError.ThrowUncheckedException(SpenError.getError());
    }

    @Override
    public void setReplayPosition(final int index) {
    	if (nativeCanvas == 0)
    		return;
    	
    	if(!Native_setReplayPosition(nativeCanvas, index))
            SpenError.ThrowUncheckedException(SpenError.getError());
    }
    
    @Override
    public void setDottedLineEnabled(boolean enable, int intervalHeight, int color, int thickness, float[] pathIntervals, float phase) {
        if(nativeCanvas == 0)
            return;
        
        // pathIntervals must not be null, because its length is passed along.
        Native_setDottedLineEnabled(nativeCanvas, enable, intervalHeight, color, thickness, pathIntervals, pathIntervals.length, phase);
        mDottedLineEnable = enable;
    }
    
    @Override
    public boolean isDottedLineEnabled() {
    	if (nativeCanvas == 0)
    		return false;

    	return mDottedLineEnable;
    }
    
    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> highlightInfo) {
    	if (nativeCanvas == 0)
    		return;
    	
    	// All highlights are replaced: the old native ones are cleared, then each new one is added
    	// in list order. A null list only clears.
    	clearHighlight();
    	mHighlightInfoList = highlightInfo;
		if (mHighlightInfoList != null)
		{
			int count = mHighlightInfoList.size();
			for (int pos = 0; pos < count; pos++) {
				SpenHighlightInfo info = mHighlightInfoList.get(pos);
				Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
			}
		}
    }
    
    @Override
    public void clearHighlight() {
    	if (nativeCanvas == 0)
    		return;
    	
    	if (mHighlightInfoList != null) {
			mHighlightInfoList = null;
			Native_clearHighLight(nativeCanvas);
		}
    }
    
    @Override
    public void startTemporaryStroke()
    {
    	if (nativeCanvas == 0)
    		return;
    	
    	// A temporary stroke session stops the zoom pad first.
    	if (mNotePad != null) {
            if (mNotePad.isEnabled()) {
                stopZoomPad();
            }
        }
    	mIsTemporaryStroking = true;
    	Native_startTemporaryStroke(nativeCanvas);
    }

    @Override
    public void stopTemporaryStroke()
    {
    	if (nativeCanvas == 0)
    		return;
    	
    	mIsTemporaryStroking = false;
    	Native_stopTemporaryStroke(nativeCanvas);
    	updateNotepad();
    }
    
    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke()
    {
    	if (nativeCanvas == 0)
    		return null;
    	
    	ArrayList<SpenObjectStroke> temp = new ArrayList<SpenObjectStroke>();
    	// Native code fills a fresh list on every call.
    	Native_getTemporaryStroke(nativeCanvas, temp);
    	return temp;
    }
    
    @Override
    public void setScrollBarEnabled(boolean enable) {
    	if (nativeCanvas == 0)
    		return;
    	
    	if (mScroll != null)
    		mScroll.enableScroll(enable);
    }
    
    @Override
    public boolean isScrollBarEnabled() {
    	if (nativeCanvas == 0)
    		return false;
    	
    	boolean ret = false;
    	if (mScroll != null)
    		ret = mScroll.isScroll();
    	return ret;
    }
    
    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
    	if (nativeCanvas == 0)
    		return;
    	
    	if (mScroll != null)
    		mScroll.enableHorizontalScroll(enable);
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
    	if (nativeCanvas == 0)
    		return false;
    	
    	boolean ret = false;
    	if (mScroll != null)
    		ret = mScroll.isHorizontalScroll();
    	return ret;
    }
    
    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
    	if (nativeCanvas == 0)
    		return;
    	
    	if (mScroll != null)
    		mScroll.enableVerticalScroll(enable);
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
    	if (nativeCanvas == 0)
    		return false;
    	
    	boolean ret = false;
    	if (mScroll != null)
    		ret = mScroll.isVerticalScroll();
    	return ret;
    }
    
    @Override
    public boolean isEditableTextBox() {
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            if (((SpenTextBoxInterface) mControl).isEditable())
                return true;
        }
        return false;
    }
    
    @Override
    public RectF getZoomPadBoxRect() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return null;
    	
    	return mNotePad.getStrokeBoxRectF(); 
    }
    

    @Override
    public RectF getZoomPadRect() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return null;
    	
        Log.d("ZoomPad", "getZoomPadRect [" + 
                mNotePad.getPadRectF().left + ", " + 
                mNotePad.getPadRectF().top + "]"    );
    	
    	return mNotePad.getPadRectF(); 
    }

    @Override
    public boolean isZoomPadDrawing() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return false;
    	
    	return mNotePad.isStroking(); 
    }
    
    @Override
    public void setZoomPadBoxHeight(float height) {
    	if(nativeCanvas == 0 || mNotePad == null)
            return;
        Log.d("ZoomPad", "setZoomPadBoxHeight [" + height + "]" );
    	mNotePad.setBoxHeight(height);
    }
    
    @Override
    public float getZoomPadBoxHeight() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return 0;
    	return mNotePad.getBoxHeight(); 
    }
    
    @Override
    public void setZoomPadBoxPosition(PointF pos) {
    	if(nativeCanvas == 0 || mNotePad == null || pos == null)
            return;
        Log.d("ZoomPad", "setZoomPadBoxPosition [" + pos.x + ", " + pos.y + "]" );
    	mNotePad.setBoxPosition(pos.x, pos.y);
    }

    @Override
    public PointF getZoomPadBoxPosition() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return null;
        PointF pos = new PointF(0,0);
        // The box position is the left and top of the stroke box rectangle.
        pos.x = mNotePad.getStrokeBoxRectF().left;
        pos.y = mNotePad.getStrokeBoxRectF().top;
    	Log.d("ZoomPad", "getZoomPadBoxPosition [" + pos.x + ", " + pos.y + "]" );
    	return pos; 
    }

    @Override
    public void setZoomPadPosition(PointF pos) {
    	if(nativeCanvas == 0 || mNotePad == null || pos == null)
            return;
        Log.d("ZoomPad", "setZoomPadPosition [" + pos.x + ", " + pos.y + "]" );
    	mNotePad.setPadPosition(pos.x, pos.y);
    }
    
    @Override
    public PointF getZoomPadPosition() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return null;
        PointF pos = new PointF(0,0);
        pos.x = mNotePad.getPadRectF().left;
        pos.y = mNotePad.getPadRectF().top;
    	Log.d("ZoomPad", "getZoomPadPosition [" + pos.x + ", " + pos.y + "]" );
    	return pos; 
    }
    
    /**
     * Clears only the eraser flag; the stroke flag is cleared by cancelStroke.
     */
    private void resetEraserInfo()
    {
    	if(mIsEraserDrawing)
    	{
    		mIsEraserDrawing = false;
    	}
    }
    
    @Override
    public void startZoomPad()
    {
       
        // Starts the zoom pad. It needs the canvas, pad, parent layout and page, a pad that is
        // off, and no active stroke frame; the control is closed before the stroke-frame check.
        // Erasing, temporary strokes and the pending stroke are stopped, and the pad view is
        // added. A background bitmap and one page-size bitmap per layer are created, and only
        // layer 0 is drawn, through command 13 (NATIVE_COMMAND_CROP_RECT).
        Log.d("SpenHwuiInView", "startZoomPad() called");
    	if(nativeCanvas == 0 || mNotePad == null || mParentLayout == null || mPageDoc == null)
            return;
    	
    	if (mNotePad.isEnabled())
   		 	return;
    	
        closeControl();
               
        if (mStrokeFrame != null) {
            return;
        }
    	resetEraserInfo();
		if (mIsTemporaryStroking) {
			stopTemporaryStroke();
		}
		cancelStroke();
        mParentLayout.addView(mNotePad);
        
        Bitmap bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Native_getBackgroundBitmap(nativeCanvas, bitmap);
        
        // Bitmaps left from a previous pad session are recycled before new ones are created.
        if (!mZoomPadLayer.isEmpty()) {
        	Iterator<Bitmap> iterator = mZoomPadLayer.iterator();
            while (iterator.hasNext()) {
                Bitmap rec = iterator.next();
                if(rec != null && !rec.isRecycled())
                    rec.recycle();
            }
            mZoomPadLayer.clear();
        }
        
        int num_layer = mPageDoc.getLayerCount();
        for (int i = 0; i < num_layer; i++) {
			Bitmap img = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
			mZoomPadLayer.add(img);
		}
        drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
        
        // Frame, pan, zoom and layers go to the pad before start, and the reference bitmap after
        // it; native code is told last.
        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
    	mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
    	mNotePad.setLayer(mZoomPadLayer);
    	mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);
    	mNotePad.setReference(bitmap); 
    	
    	Native_setNotePadState(nativeCanvas, true);
    }
    
    @Override
    public void stopZoomPad() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return;
    	
    	// Stopping the pad recycles and clears the layer bitmaps that startZoomPad created.
    	mNotePad.stop();
    	
    	if (!mZoomPadLayer.isEmpty()) {
    		Iterator<Bitmap> iterator = mZoomPadLayer.iterator();
          	while(iterator.hasNext()) {
           		Bitmap rec = iterator.next();
                if(rec != null && !rec.isRecycled())
                    rec.recycle();
           	}
          	mZoomPadLayer.clear();
       	}
    }
    
    @Override
    public boolean isZoomPadEnabled() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return false;
    	return mNotePad.isEnabled();
    }
    
    @Override
    public void setZoomPadBoxHeightEnabled(boolean enable) {
    	if(nativeCanvas == 0 || mNotePad == null)
            return;
    	mNotePad.setBoxHeightEnabled(enable);
    }
    
    @Override
    public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
    	if(nativeCanvas == 0 || mNotePad == null)
            return;
    	mNotePad.setButtonEnabled(left, right, enter, up, down);
    }
    
   
    
    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
    	return drawObjectList(objectList, 0);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int bgColor) {
    	// Renders the objects into a bitmap as large as the union of their drawn rectangles,
    	// truncated to whole pixels. A native failure returns null. A non-transparent bgColor is
    	// painted underneath on a second bitmap and the first is recycled. Any exception raises an
    	// out-of-memory error and returns null.
    	if(objectList == null || objectList.size() == 0)
            return null;
        RectF drawnRect = new RectF();
        Bitmap retBitmap = null;
    	Iterator<SpenObjectBase> iterator = objectList.iterator();
      	while(iterator.hasNext()) {
      		SpenObjectBase temp = iterator.next();
      		RectF temp_rect = temp.getDrawnRect();
      		SpenEngineUtil.joinRect(drawnRect, temp_rect);
      	}
      	try {
        	retBitmap = Bitmap.createBitmap((int)drawnRect.width(), (int)drawnRect.height(), Bitmap.Config.ARGB_8888);
        	 
        	 if(!Native_drawObjectList(nativeCanvas, retBitmap, objectList, objectList.size()))
                 return null;

            if(bgColor == Color.TRANSPARENT) {
                return retBitmap;
            } else {
                Bitmap retBgBitmap = Bitmap.createBitmap((int)drawnRect.width(), (int)drawnRect.height(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(retBgBitmap);
                c.drawColor(bgColor);
                c.drawBitmap(retBitmap, 0, 0, new Paint());    
                retBitmap.recycle();
                return retBgBitmap;
            }
      	} catch (Exception e) {
      		Log.e("SpenHwuiInView", "Failed to create bitmap");
      		SpenError.ThrowUncheckedException(SpenError.E_OUT_OF_MEMORY);
      		return null;
      	}
    }
 
    @Override
    public void cancelStroke() {
    	
    	// Clears the stroke flag and the haptic stroke before native code drops the stroke.
    	if(nativeCanvas == 0)
            return;
    	
    	mIsStrokeDrawing = false;
    	if (mSpenHapticSound != null) {
    		mSpenHapticSound.cancelStroke();
    	}
    	
    	Native_cancelStroke(nativeCanvas);
    }
    
    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mPreTouchListener = listener;
    }
    
    @Override
    public void setTouchListener(SpenTouchListener listener) {
    	if(nativeCanvas == 0)
            return;
        
    	mTouchListener = listener;
    }

    @Override
    public void setHoverListener(SpenHoverListener listener) {
    	if(nativeCanvas == 0)
            return;
        
        mHoverListener = listener;
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mLongPressListener = listener;              
    }

    @Override
    public void setReplayListener(SpenReplayListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mReplayListener = listener;
    }
    
    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
        if(nativeCanvas == 0)
            return;
        
        mLayeredReplayListener = listener;
    }
    
    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
    	if(nativeCanvas == 0)
            return;
        mColorPickerListener = listener;
    }
    
    @Override
    public void setZoomListener(SpenZoomListener listener) {
    	if(nativeCanvas == 0)
            return;
        mZoomListener = listener;
    }
    
    @Override
    public void setPageEffectListener(SpenPageEffectListener listener) {
        mPageEffectListener = listener;
    }

    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
    	// The broadcast receiver is registered once, on the first non-null listener, and close
    	// unregisters it; setting a null listener keeps it registered, and it then ignores
    	// broadcasts.
    	if(nativeCanvas == 0)
            return;
    	
        mPenDetachmentListener = listener;
        if(mPenDetachmentListener != null && mContext != null) {
            if(mDetachReceiver == null) {
                IntentFilter filter = new IntentFilter("com.samsung.pen.INSERT");
                filter.addAction("com.samsung.pen.INSERT");
                mDetachReceiver = new DetachReceiver();
                mContext.registerReceiver(mDetachReceiver, filter);
            }
        }
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mPenChangeListener = listener;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
    	if(nativeCanvas == 0)
            return;
        mEraserChangeListener = listener;
    }
    
    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mRemoverChangeListener = listener;
    }

    @Override
    public void setTextChangeListener(SpenTextChangeListener listener) {
    	if(nativeCanvas == 0)
            return;
        mTextChangeListener = listener;
    }
    @Override
    public void setTextScrollListener(SpenTextScrollListener listener) {
    }
    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mSelectionChangeListener = listener;
    }
    
    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
    	if(nativeCanvas == 0)
            return;

    	mShapeChangeListener = listener;
    }
    
    @Override
    public void setControlListener(SpenControlListener listener) {
    	if(nativeCanvas == 0)
            return;

    	mControlListener = listener;
    }
    
    @Override
    public void setFlickListener(SpenFlickListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mFlickListener = listener;
    }

    
    @Override
    public void setPreDrawListener(SpenDrawListener listener) {
        if(nativeCanvas == 0)
            return; 
        Log.d("SpenHwuiInView", "Register setPreDrawListener");
        mPreDrawListener = listener;
   }
    
    @Override
    public void setPostDrawListener(SpenDrawListener listener) {
        if(nativeCanvas == 0)
            return; 
        Log.d("SpenHwuiInView", "Register setPostDrawListener");
        mPostDrawListener = listener;
    }
 
    @Override
    public void setHyperTextListener(SpenHyperTextListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mHyperTextListener = listener;
    }
    
    @Override
    public void setZoomPadListener(SpenZoomPadListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mZoomPadListener = listener;
    }
    
    @Override
    public void setPageDragListener(SpenPageDragListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mPageDragListener = listener;
    }

    @Override
    public void setImageAnimationListener(
    		SpenImageAnimationListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mImageAnimationListener = listener;
    }
    
    @Override
    public void setZoomAnimationListener(
    		SpenZoomAnimationListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mZoomAnimationListener = listener;
    }

    @Override
    public void setDoubleTapZoomable(boolean enable) {
    	if(nativeCanvas == 0)
            return;
    	mDoubleTapZoomable = enable;
    }

    @Override
    public void setPenTooltipImage(String penName, Drawable image) {
        if (mToolTip == null) {
            return;
        }
        mToolTip.setPenTooltipImage(penName, image);
    }

    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(int typeFilter, RectF rectf, boolean allAreas) {
        // Converts a view rectangle to page coordinates in place, then searches the page. The
        // matrix subtracts the frame start, scales by 1 / zoom, then adds the pan. With start (0,
        // 100), zoom 2 and pan (50, 0), view point (200, 300) maps to (200, 200), then (100, 100),
        // then (150, 100). The caller's RectF is modified.
        if(mPageDoc != null) {
        	Log.d("SpenHwuiInView", "findObjectInRect " + rectf.toString());
        	// map the screen rect into page coordinates
        	float ratio = 1/getZoomRatio();
            PointF pan = getPan();
            PointF start = getFrameStartPosition();
            if(pan != null && start != null) {
                Matrix trf = new Matrix();
                trf.setScale(ratio, ratio);
                trf.postTranslate(pan.x, pan.y);
                trf.preTranslate(-start.x, -start.y);
                trf.mapRect(rectf);
            }
        	return mPageDoc.findObjectInRect(typeFilter, rectf, allAreas);
        }
        return null;
    }
    
	@Override
	public boolean GetPageEffectWorking() {
		if (nativeCanvas == 0)
			return false;
		return Native_isWorkingAnimation(nativeCanvas);
	}

    @Override
    public int GetScreenStartX() {
        return mScreenStartX;
    }

    @Override
    public int GetScreenStartY() {
        return mScreenStartY;
    }

    @Override
    public int GetScreenWidth() {
        return mScreenWidth;
    }

    @Override
    public int GetScreenHeight() {
        return mScreenHeight;
    }

    @Override
    public int GetRtoBmpItstScrWidth() {
        return mRtoBmpItstScrWidth;
    }

    @Override
    public int GetRtoBmpItstScrHeight() {
        return mRtoBmpItstScrHeight;
    }

    /**
     * Gesture callbacks from mGestureDetector, which receives events in frame coordinates.
     */
    private class OnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown( MotionEvent e ) {
            return false;
        }

        @Override
        public void onShowPress( MotionEvent e ) {

        }

        @Override
        public boolean onSingleTapUp( MotionEvent e ) {
            if (nativeCanvas == 0) {
                return false;
            }

            // Taps go to native code, and false is returned so the detector's handling continues.
            Native_onSingleTapUp(nativeCanvas, e, e.getToolType(0));
            return false;
        }

        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
            return false;
        }

        /**
         * Skipped while touches are skipped or long press is off. During a stroke or eraser drag,
         * a path longer than MIN_STROKE_LENGTH counts as drawing and drops the long press; a
         * shorter one counts as a press. The listener hears it, the drawing flags and haptic
         * stroke are cleared, and native code handles the press.
         */
        @Override
        public void onLongPress( MotionEvent e ) {
            Log.d( "SpenHwuiInView", "onLongPress" );
            if (nativeCanvas == 0) {
                return;
            }

            if (mIsSkipTouch) {
                return;
            }

            if (!mIsLongPressEnable) {
                return;
            }
            if (mIsStrokeDrawing || mIsEraserDrawing) {
                mTouchMeasure.setPath(mTouchPath, false);
                if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                    return;
                } else {
                    resetEraserInfo();
                }
            }

            if (mLongPressListener != null) {
                Log.d( "SpenHwuiInView", "mLongPressListener.onLongPressed" );
                mLongPressListener.onLongPressed( e );
            }
            mIsEraserDrawing = false;
            mIsStrokeDrawing = false;
            if (mSpenHapticSound != null) {
                mSpenHapticSound.cancelStroke();
            }
            Native_onLongPress(nativeCanvas, e, e.getToolType(0));
        }

        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
            if (e1 == null) {
                return false;
            }

            // Only tool action 1 turns a fling into a smart-scale fling.
            if (getToolTypeAction(e1.getToolType(0)) == 1) {
                if (mSmartScaleGestureDetector != null) {
                    mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Double tap zooms for tool actions other than 0, 2, 3, 4, 5 and 8, provided the pad is off,
     * double-tap zoom is on, no control is open and no replay is running.
     */
    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mNotePad != null && mNotePad.isEnabled()) {
                return false;
            }

            if (!mDoubleTapZoomable) {
                return false;
            }

            // Double-tap zoom is skipped for these tool actions
            if (getToolTypeAction(e.getToolType(0)) == 2
                    || getToolTypeAction(e.getToolType(0)) == 3
                    || getToolTypeAction(e.getToolType(0)) == 4
                    || getToolTypeAction(e.getToolType(0)) == 5
                    || getToolTypeAction(e.getToolType(0)) == 8
                    || getToolTypeAction(e.getToolType(0)) == 0) {
                return false;
            }

            if (mControl != null) {
                return false;
            }
            
            if (getReplayState() != 0) {
                return false;
            }

            Log.d("SpenHwuiInView", "one finger double tab");
            if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                mPageDragHandler.finish(false);
            }

            // A page exactly filling the width zooms to 1.5 times fit-width; any other zoom
            // returns to fit-width. With a 1080-pixel view and a 1000-pixel page, ratio 1.08 goes
            // to 1.62, and any other ratio goes back to 1.08.
            float ratio = 0;
            if (mRatioBitmapWidth == mScreenWidth) {
                ratio = mScreenWidth * 1.5f / mBitmapWidth;
            } else {
                ratio = (float) mScreenWidth / mBitmapWidth;
            }
            if (mSpenZoomAnimation != null) {
                mSpenZoomAnimation.startAnimation(e.getX(), e.getY(), mRatio, ratio);
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    /**
     * Bridges the drag handler back to this view: redraws, drag progress, page rotation on finish
     * and native drag rectangles.
     */
    private class OnPageDragListener implements SpenGLPageDragHandler.Listener {

        @Override
        public void onUpdate() {
            if (nativeCanvas == 0) {
                return;
            }

            onUpdateCanvas(null, false);
        }

        @Override
        public void onDrag() {
            if (mPageDragListener != null) {
                mPageDragListener.onDrag();
            }
        }

        @Override
        public void onRelease(int direction) {
            if (mPageDragListener != null) {
                Log.v( "SpenHwuiInView", "page drag: onRelease " + (direction == 0
                        ? "left"
                        : (direction == 1 ? "right" : "none")) );
                mPageDragListener.onRelease(direction);
            }
        }

        /**
         * On finish the three pages rotate. Left makes the previous page current, the current page
         * next, and the old next page previous; right mirrors this. Native code swaps its caches
         * to match, the page size updates and the layout is recomputed. The listener hears 0, 1 or
         * 2, the canvas redraws, and touches are accepted again.
         */
        @Override
        public void onFinish(int direction, float panY) {
            if (nativeCanvas == 0) {
                return;
            }

            // direction: 0 = left, 1 = right, otherwise none
            if (direction == 0) {
                if (mPrevPageDoc != null) {
                    SpenPageDoc tempPageDoc = mNextPageDoc;
                    mNextPageDoc = mPageDoc;
                    mPageDoc = mPrevPageDoc;
                    mPrevPageDoc = tempPageDoc;
                    Native_loadCachePageDoc(nativeCanvas, 0);

                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }
                deltaZoomSizeChanged();
                if (mPageDragListener != null) {
                    Log.v( "SpenHwuiInView", "page drag: onFinish left" );
                    mPageDragListener.onFinish(0);
                }
            }
            else if (direction == 1) {
                if (mNextPageDoc != null) {
                    SpenPageDoc tempPageDoc = mPrevPageDoc;
                    mPrevPageDoc = mPageDoc;
                    mPageDoc = mNextPageDoc;
                    mNextPageDoc = tempPageDoc;
                    Native_loadCachePageDoc(nativeCanvas, 1);

                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }
                deltaZoomSizeChanged();
                if (mPageDragListener != null) {
                    Log.v( "SpenHwuiInView", "page drag: onFinish right" );
                    mPageDragListener.onFinish(1);
                }
            }
            else {
                Log.v( "SpenHwuiInView", "page drag: onFinish none" );
                if (mPageDragListener != null) {
                    mPageDragListener.onFinish(2);
                }
            }
            onUpdateCanvas(null, false);
            mIsSkipTouch = false;
        }

        /**
         * Each drag frame makes sure the shadow exists, sets the drag direction and passes the
         * five rectangles; the screen is updated here only when isDragging is false.
         */
        @Override
        public void onDrawAnimation(Rect leftSrc, Rect leftDst, Rect rightSrc,
                Rect rightDst, Rect blankRect, int pageDragDir,
                boolean isDragging) {
            if (nativeCanvas == 0) {
                return;
            }

            createShadowDragBitmap();
            Native_setDragState(nativeCanvas, pageDragDir);
            Native_updateDragRects(nativeCanvas, new RectF(leftSrc),
                    new RectF(leftDst), new RectF(rightSrc),
                    new RectF(rightDst), new RectF(blankRect));
            if (!isDragging) {
                Native_updateScreen(nativeCanvas);
            }
        }

        @Override
        public void onFinished() {
            if (nativeCanvas == 0) {
                return;
            }
            Log.d( "SpenHwuiInView", "page drag: onFinished()" );

            // State 0 returns native drawing to the normal page view.
            Native_setDragState(nativeCanvas, 0);
        }
    };

    /**
     * Receives control events, keeps page selection and mControl in step, and forwards them to
     * mControlListener.
     */
    private class BaseControlListener implements SpenControlBase.ActionListener {

        /**
         * Cleanup after a control closes: its view is removed from the layout, the page selection
         * cleared, mControl nulled and the client told. The page is redrawn if it holds any
         * object.
         */
        @Override
        public void onClosed( ArrayList<SpenObjectBase> objectList ) {
            Log.d( "SpenHwuiInView", "BaseControlListener onClosed" );
            if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView( mControl );
            }
            if ( mPageDoc != null && mPageDoc.isValid() ) {
                try {
                    mPageDoc.selectObject( (SpenObjectBase) null );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mControl = null;

            if (mControlListener != null) {
                mControlListener.onClosed( objectList );
            }
            if ( mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount( true ) > 0 ) {
                update();
            }
        }

        @Override
        public void onObjectChanged( ArrayList<SpenObjectBase> objectBase ) {
            Log.d( "SpenHwuiInView", "onObjectChanged" );             
            if (nativeCanvas == 0) {
                return;
            }
            // Changes reported after the control is gone are ignored; otherwise the client hears
            // first and the page is redrawn.
            if ( mControl == null ) {
                 return;
            }

            if (mControlListener != null) {
                mControlListener.onObjectChanged( objectBase );
            }
            update();
        }

        /**
         * Shows or hides the control's object on the canvas. An immediate request calls native
         * code with the control object's handle; a deferred one reuses a runnable posted 20 ms
         * later with the list's first object. Each direction first removes the other's pending
         * runnable, so a quick hide followed by a show ends with the object shown.
         */
        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectBase, boolean visible, boolean drawImmediately) {
            Log.d( "SpenHwuiInView", "onVisibleUpdated : visible = " + ((visible) ? "true" : "false") + ", drawImmediately = " + ((drawImmediately) ? "true" : "false"));
            if ( objectBase == null ) {
                 Log.d( "SpenHwuiInView", "onVisibleUpdated : objectList is null." );
                 return;
            }
            if (objectBase.size() == 0 || objectBase.get(0) == null) {
                 Log.d( "SpenHwuiInView", "onVisibleUpdated : the size of list is zero." );
                 return;
            }

            if ( visible == false ) {
                 if ( mTextVisibleUpdateRunnable != null ) {
                   mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                 }

                 if ( drawImmediately ) {
                     Log.d( "SpenHwuiInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle() );
                     Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);
                 } else {
                     if (mTextInvisibleUpdateRunnable == null) {
                         mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectBase.get(0), false);
                     } else {
                         mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                         mTextInvisibleUpdateRunnable.setObject(objectBase.get(0));
                     }
                     mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                 }
            }
            else if ( visible == true ) {
                 if ( mTextInvisibleUpdateRunnable != null ) {
                     mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                 }

                 if ( drawImmediately ) {
                     Log.d( "SpenHwuiInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle() );
                     Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), true, true);
                 } else {
                     if (mTextVisibleUpdateRunnable == null) {
                         mTextVisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectBase.get(0), true);
                     } else {
                         mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
                         mTextVisibleUpdateRunnable.setObject(objectBase.get(0));
                     }
                     mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
                 }
            }
        }

        @Override
        public void onRectChanged(RectF rect, SpenObjectBase objectBase) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(rect, objectBase);
            }
        }

        @Override
        public void onRotationChanged( float degree, SpenObjectBase objectBase ) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged( degree, objectBase );
            }
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectBase, int selectedItemId) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectBase, selectedItemId);
            }
        }

        @Override
        public void onRequestCoordinateInfo( SpenControlBase.CoordinateInfo coordinateInfo ) {
            // The frame is the covered part of the view, in view coordinates.
            coordinateInfo.frameRect.set(mScreenStartX, mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth, mScreenStartY + mRtoBmpItstScrHeight);
            coordinateInfo.pan = getPan();
            coordinateInfo.zoomRatio = getZoomRatio();
        }

        @Override
        public void onRequestScroll(float x, float y) {
            if (nativeCanvas == 0) {
                return;
            }

            // Scroll requests are added to the native pan and applied with true as the last
            // argument, the same as setPan.
            PointF panPointer = new PointF();
            Native_getPan(nativeCanvas, panPointer);
            panPointer.x += x;
            panPointer.y += y;
            Native_setPan(nativeCanvas, panPointer.x, panPointer.y, true);
            
            panPointer = null;
        }

        @Override
        public Bitmap onRequestBackground() {
            // Only a SurfaceView host gets a background capture; any other view gets null.
            if (mView instanceof SurfaceView) {
                return captureCurrentView(true);
            }

            return null;
        }

        @Override
        public Drawable onRequestHoveringImage() {
            if (mHoverPointer == null) {
                return null;
            }
            return mHoverPointer.getPointerDrawable();
        }        

        @Override
        public int onRequestPixel( int x, int y ) {
            if (nativeCanvas == 0) {
                Log.e("SpenHwuiInView", "onRequestPixel : nativeCanvas is not created");
                return 0;
            }

            // Reads a pixel from the native canvas, or 0 when the canvas is gone.
            return Native_getCanvasPixel(nativeCanvas, x, y);
        }
    }
    /**
     * Deferred visibility update. The instance is reused, so its page and object can be replaced
     * before it runs; it checks the canvas, the page's validity and the object again at run time.
     */
    private class UpdateRunnable implements Runnable {
        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;

        UpdateRunnable( SpenPageDoc doc, SpenObjectBase obj, boolean isVisible) {
            this.doc = doc;
            this.obj = obj;
            this.isVisible = isVisible;
        }

        public void setPageDoc(SpenPageDoc doc) {
            this.doc = doc;
        }

        public void setObject(SpenObjectBase obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            if ( nativeCanvas == 0 || doc == null || !(doc.isValid()) || obj == null ) {
               Log.d( "SpenHwuiInView", "onVisibleUpdated : UpdateRunnable.. invalid state" );
               return;
            }

            Log.d( "SpenHwuiInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + ((isVisible) ? "true" : "false"));
            if (isVisible) {
                Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
            }
            else {
                Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
            }
        }
    }


    /**
     * Draws the given rectangle of the native page into a bitmap through command 13
     * (NATIVE_COMMAND_CROP_RECT).
     */
    private void drawPartOfNativeLayer(Bitmap bitmapLayer, RectF dirtyRect) {
        if (nativeCanvas == 0) {
            return;
        }
        BitmapInfo bitmapInfo = new BitmapInfo();
        bitmapInfo.bitmap = bitmapLayer;
        bitmapInfo.rect = dirtyRect;
        ArrayList<Object> ArraylistInfo = new ArrayList<Object>();
        ArraylistInfo.add(bitmapInfo);
        Native_command(nativeCanvas, 13, ArraylistInfo, ArraylistInfo.size());
    }


    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        @Override
        public void onUpdate() {

        }

        @Override
        public void onUpdateScreenFrameBuffer() {

        }

        @Override
        public void onChangeScale(float x, float y, float scale) {
            // Any control other than a box is closed before zooming
            if (mControl != null) {
                if (mControl.getStyle() != 3) {
                    closeControl();
                }
            }

            // Zoom goes through setZoom, so the zoom pad follows the change too.
            setZoom(x, y, scale);
        }

        @Override
        public void onChangePan(float x, float y) {
            if (nativeCanvas == 0) {
                return;
            }
            // Any control other than a box is closed before panning
            if (mControl != null) {
                if (mControl.getStyle() != 3) {
                    closeControl();
                }
            }
            // Pan goes through setPan, so text controls get the same cursor-on-scroll handling.
            setPan(new PointF(x, y));
        }

        @Override
        public boolean onFlick(int Direction) {
            if (nativeCanvas == 0) {
                return false;
            }
            Log.d("SpenHwuiInView", "onFlick direction = " + Direction);

            // During page, image or drag animations the flick is reported as handled (true) and
            // never reaches the client.
            if (Native_isWorkingAnimation(nativeCanvas) || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isWorking())) {
                return true;
            }

            if (mFlickListener != null) {
                return mFlickListener.onFlick(Direction);
            }
            return false;
        }
    }

    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {
        @Override
        public void onUpdate(RectF rect, float alpha) {
            if (nativeCanvas == 0) {
                return;
            }
            Native_setImgAniState(nativeCanvas, 1);
            // Alpha arrives on a 0 to 255 scale and is divided by 255: 255 becomes 1.0 and 128
            // becomes about 0.5.
            Native_updateImgAniParams(nativeCanvas, rect, alpha / 255.0f);
            Native_updateScreen(nativeCanvas);
        }

        @Override
        public void onFinish() {
            if (nativeCanvas == 0) {
                return;
            }
            Native_setImgAniState(nativeCanvas, 0);
            Native_updateScreen(nativeCanvas);

            Log.d("SpenHwuiInView", "onCompleleImageAnimation()");
            if (mImageAnimationListener != null) {
                mImageAnimationListener.onCompleleImageAnimation();
            }
        }

    }

    /**
     * Each update draws with alpha 200, 150, 100, 50, then stays at 50. Finish redraws, ends the
     * temporary stroke, cancels the native stroke and resets alpha to 200.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> addObjs, ArrayList<SpenObjectBase> delObjs) {
            drawTemporaryObject(addObjs, delObjs, mAlpha);
            mAlpha -= 50;
            if (mAlpha < 50) {
                mAlpha = 50;
            }
        }

        @Override
        public void onFinish() {
            update();
            stopTemporaryStroke();
            cancelStroke();
            mAlpha = 200;
        }
    }

    /**
     * Routes text control events by object type: text boxes (2) go to the text listener, shapes
     * (7) to the shape listener. Setting changes are reported with code 0.
     */
    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {
        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo setTextInfo) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if (object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onChanged(setTextInfo, 0);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextChanged(setTextInfo, 0);
                        }
                    }
                }
            }
        }

        /**
         * Only the text listener's answer is returned; for a shape, or with no listener, the
         * result is true.
         */
        @Override
        public boolean onSelectionChanged(int start, int end) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if (object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            return mTextChangeListener.onSelectionChanged(start, end);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextSelectionChanged(start, end);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public void onMoreButtonDown(SpenObjectShape objectBase) {
            if (objectBase.getType() == 2) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectBase);
                }
            } else if (objectBase.getType() == 7) {
                if (mShapeChangeListener != null) {
                    mShapeChangeListener.onTextMoreButtonDown(objectBase);
                }
            }
        }

        @Override
        public void onFocusChanged(boolean get) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if (object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onFocusChanged(get);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextFocusChanged(get);
                        }
                    }
                }
            }
        }

        @Override
        public void onUpdateCursorRect(RectF rect) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if (object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                        }
                    }
                }
            }
        }
    }

    private class OnNotePadActionListener implements SpenNotePad.ActionListener {
        /**
         * Pad pan is applied with false as the last argument, unlike setPan's true. The screen is
         * redrawn, and the pad then receives the stored values.
         */
        @Override
        public void onChangePan(float delta_x, float delta_y) {
            if (nativeCanvas == 0) {
                return;
            }
            Log.i("SpenHwuiInView", " onChangePan() ");
            Native_setPan(nativeCanvas, delta_x, delta_y, false);
            updateScreen();

            if (mNotePad != null && mNotePad.isEnabled()) {
                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            }
        }

        @Override
        public void onUpdate(MotionEvent event) {
            if (nativeCanvas == 0) {
                return;
            }
            // Pad touches reach native code only while a page is set.
            if (mPageDoc != null && event != null) {
                Native_onTouch(nativeCanvas, event, event.getToolType(0));
            }
        }

        @Override
        public void onStop() {
            // Tells native code the pad is off, removes its view, recomputes the layout, pushes
            // the start Y to native code, redraws, refits the control and tells the client.
            Log.d("SpenHwuiInView", " onStop() called");
            if (nativeCanvas == 0) {
                return;
            }
            Native_setNotePadState(nativeCanvas, false);

            if (mParentLayout != null) {
                mParentLayout.removeView(mNotePad);
            }
            getVariableForOnUpdateCanvas();
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            updateScreen();

            if (mControl != null) {
                mControl.fit();
            }

            if (mZoomPadListener != null) {
                mZoomPadListener.onStop();
            }
        }

        @Override
        public void onViewTouchEvent(MotionEvent event, float left, float top, float rateWidth, float rateHeight) {
            if (nativeCanvas == 0 || mNotePad == null) {
                return;
            }
            // Rebuilds a single-pointer event in frame coordinates from the pad's view event;
            // every other pointer is dropped.
            float eventX = event.getX();
            float eventY = event.getY();
            int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
            long downTime = event.getDownTime();
            long eventTime = event.getEventTime();
            int metaState = event.getMetaState();
            int buttonState = event.getButtonState();
            float xPrecision = event.getXPrecision();
            float yPrecision = event.getYPrecision();
            int deviceId = event.getDeviceId();
            int edgeFlags = event.getEdgeFlags();
            int source = event.getSource();
            int flags = event.getFlags();


            MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
            pointerProperties[0] = new MotionEvent.PointerProperties();
            pointerProperties[0].toolType = event.getToolType(0);

            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[1];
            coords[0] = new MotionEvent.PointerCoords();

            // x = eventX * rateWidth + left - mScreenStartX; with eventX 10, rateWidth 2, left 100
            // and a start of 40 that gives 80.
            pointerProperties[0].id = 0;
            // Map the pad's view coordinates onto the canvas screen
            coords[0].x = (eventX * rateWidth) + left - mScreenStartX;
            coords[0].y = (eventY * rateHeight) + top - mScreenStartY;

            MotionEvent tmpEvent =
                    MotionEvent.obtain(downTime, eventTime, eventAction, 1, pointerProperties, coords, metaState,
                            buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
            Native_onTouch(nativeCanvas, tmpEvent, tmpEvent.getToolType(0));
            // The synthetic event is recycled once native code has handled it.
            tmpEvent.recycle();
        }


        @Override
        public boolean onPreTouch(MotionEvent event) {
            if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {

                /* consumed */
                Log.v("SpenHwuiInView", "Performance pretouch listener has consumed action = " + event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public boolean onPostTouch(MotionEvent event) {
            if (mTouchListener != null && mTouchListener.onTouch(mView, event)) {

                /* consumed */
                Log.v("SpenHwuiInView", "Performance posttouch listener has consumed action = " + event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public void onSizeChanged() {
            Log.i("SpenHwuiInView", " onSizeChanged() ");
            if (mNotePad != null) {
                // The frame is centred vertically again, and native code and the pad get the new
                // start.
                mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
                Native_setScreenStartPointY(nativeCanvas, mScreenStartY);

                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            }

        }

        @Override
        public boolean onMoveCanvas(float deltaY) {
            if (nativeCanvas == 0) {
                return false;
            }

            Log.i("SpenHwuiInView", "onMoveCanvas() " + mScreenStartY);
            // The int compound assignment truncates: a start of 460 plus 12.7 becomes 472.
            mScreenStartY += deltaY;
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);

            Native_updateScreen(nativeCanvas);

            if (mControl != null) {
                mControl.fit();
            }

            return true;
        }

        @Override
        public void onCancelStroke() {
            Log.i("SpenHwuiInView", "onCancelStroke() ");
            cancelStroke();
        }

        @Override
        public boolean onCropBitmap(Bitmap bitmap, RectF dirtyRect, boolean fullUpdate) {
            if (nativeCanvas == 0) {
                return false;
            }

            Log.i("SpenHwuiInView", " onCropBitmap() " + fullUpdate);

            // A full update redraws the pad's layer 0 and returns false. A partial one converts
            // the dirty rectangle from view to page coordinates, grows it to whole pixels, draws
            // that part into the given bitmap and returns true.
            if (fullUpdate) {
                Log.d("SpenHwuiInView", " crop FULL update floating pad");
                drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
                return false;
            } else {
                Log.d("SpenHwuiInView", " crop partial update floating pad");


                SpenEngineUtil.absoluteCoordinate(dirtyRect, dirtyRect, mDeltaX, mDeltaY, mRatio);

                Rect clipRect = new Rect();
                SpenEngineUtil.ExtendRectFromRectF(clipRect, dirtyRect);
                dirtyRect.set(clipRect);

                drawPartOfNativeLayer(bitmap, dirtyRect);
            }
            return true;
        }
    }

    private String getResourceString(String resourceStr) {
        String strRes = null;

        // Without SDK resources, or when the name is missing from the pen package, the result is
        // null.
        if (mSdkResources != null) {
            int resId = mSdkResources.getIdentifier(resourceStr, "string", Spen.getSpenPackageName());
            if (resId == 0) {
                return null;
            }
            strRes = mSdkResources.getString(resId);
        }

        return strRes;
    }

    private Drawable getResourceDrawable(String resourceStr) {
        Drawable drawable = null;
        if (mSdkResources != null) {
            int resId = mSdkResources.getIdentifier(resourceStr, "drawable", Spen.getSpenPackageName());
            if (resId == 0) {
                return null;
            }
            drawable = mSdkResources.getDrawable(resId);
        }
        return drawable;
    }

    /**
     * @hide
     */
    private void onShowRemoverMessage() {
        Log.d("SpenHwuiInView", "onShowRemoverMessage");

        // The previous toast is cancelled so repeated messages do not queue up.
        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText(mContext,
                getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    /**
     * @hide
     */
    @Override
    public void setZoomDistance(int distance) {

        Native_setZoomDistance(nativeCanvas, distance);
    }

    /**
     * @hide
     */
    @Override
    public boolean getPageDocTransparency() {
        return false;
    }

    /**
     * @hide
     */
    @Override
    public void UpdateCanvas(Canvas canvas, RectF dirtyRect, boolean fullUpdate) {
        if (nativeCanvas == 0) {
            return;
        }
        Log.d("SpenHwuiInView", "UpdateCanvas() called");
        // The functor handler gets the draw canvas on every call. The post-draw listener then runs
        // with the pan, zoom and frame origin only when no page animation, page drag, tap or image
        // animation is active.
        mHwuiHandler.setGLDrawCallback(canvas);

        if (!Native_isWorkingAnimation(nativeCanvas)
                && mPageDragHandler != null && !mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
            if (mImageAnimation != null && !mImageAnimation.isWorking()) {
                if (mPostDrawListener != null) {
                    mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, dirtyRect);
                }
            }
        }
    }

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    /*
     * @brief Checks whether Hardware Acceleration is supported or not..
     *
     * @return {@code true} : Hardware Acceleration is supported, {@code false}
     *         : Hardware Acceleration is not supported.
     */
    public static boolean isSupported() {
        // Both the handler's hardware UI check and the native check must pass.
        return SpenHwuiHandler.isHWUISupported() && Native_isSupported();
    }

    /**
     * Holds the view through a weak reference; each message redraws and refreshes the zoom pad.
     */
    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenHwuiInView> mSpenView;

        SetPageDocHandler(SpenHwuiInView hwuiView) {
            mSpenView = new WeakReference<>(hwuiView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenHwuiInView hwuiView = mSpenView.get();
            if (hwuiView == null) {
                return;
            }
            Log.d("SpenHwuiInView", "SetPageDocHandler");
            hwuiView.onUpdateCanvas(null, false);
            hwuiView.updateNotepad();
        }
    }


    private void onPageDocCompleted(int option) {
        Log.d("SpenHwuiInView", "onPageDocCompleted");

        // The listener receives the current page, which a failed native set may have left null.
        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    private void drawTemporaryObject(ArrayList<SpenObjectBase> recognizedObj, ArrayList<SpenObjectBase> unrecognizedObj,
            int alpha) {
        if (recognizedObj == null && unrecognizedObj == null) {
            return;
        }
        // Returns when both lists are null or both are empty. Touches are skipped while native
        // code draws the temporary objects synchronously.
        if (recognizedObj != null && recognizedObj.size() == 0 && unrecognizedObj != null && unrecognizedObj.size() == 0) {
            return;
        }
        // Touch input is ignored while the native side draws the temporary objects
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, recognizedObj, unrecognizedObj, alpha);
        mIsSkipTouch = false;
    }

    private boolean onTouchAutoRecognition(MotionEvent event, int toolTypeAction) {
        // Only tool action 2 with auto recognition on feeds the recognizer, which receives the
        // current zoom first. Always returns false.
        if (mAutoRecognizer != null && toolTypeAction == 2 && mbAutoRecogniztion) {
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, toolTypeAction);
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener l) {
        mAutoReconitionListener = l;
    }

    @Override
    public void setUnderline(boolean enable) {
        if (this.nativeCanvas == 0L) {
            return;
        }

        Native_setUnderline(this.nativeCanvas, enable);
    }

    @Override
    public void stopTouch(boolean cancelStroke) {
        if (this.nativeCanvas == 0L) {
            return;
        }

        Native_stopTouch(this.nativeCanvas, cancelStroke);
    }

    @Override
    public void enableHapticSound(boolean enable) {
        mEnableHapticSound = enable;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void printTrace(final MotionEvent event) {
        // Writes one empty systrace section per historical and current position, naming the
        // coordinates.
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            for (int i = 0, N = event.getHistorySize(); i < N; i++) {
                Trace.beginSection("SPenSDK InputPosition historicalX : "
                        + event.getHistoricalX(i) + " , historicalY : "
                        + event.getHistoricalY(i));
                Trace.endSection();
            }
            Trace.beginSection("SPenSDK InputPosition X : " + event.getX() + " , Y : " + event.getY());
            Trace.endSection();
            Trace.beginSection("SPenSDK InputPosition rawX : " + event.getRawX() + " , rawY : " + event.getRawY());
            Trace.endSection();
        }
    }

    public void invokeUiThread() {
        Log.d("SpenHwuiInView", "InvokeUiThread");
        // The Handler is bound to the calling thread's looper, so the native progress call runs
        // later on that thread, and only if the canvas still exists then.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (nativeCanvas != 0) {
                    Native_progressUiThread(nativeCanvas);
                }
            }
        });
    }

    /**
     * Native entry points. Every one except Native_init and Native_isSupported takes the handle
     * from Native_init as its first argument.
     */
    private static native long Native_init();
    private static native void Native_finalizeOnHwuiThread(long nativeObj, long nativeHwuiFunctor);
    private static native boolean Native_construct(long nativeObj, Context context, SpenHwuiInView hwui, SpenHwuiHandler uihandler);
    private static native long Native_createHwuiFunctor(long nativeObj);
    private static native void Native_setScreenSize(long nativeObj, int width, int height);
    private static native void Native_setScreenFrameBuffer(long nativeObj, Bitmap bitmap);
    private static native void Native_setBitmapSize(long nativeObj, int width, int height);
    private static native void Native_getBackgroundBitmap(long nativeObj, Bitmap bitmap);
    private static native void Native_setCanvasBitmap(long nativeObj, int bitmapID, int width, int height);
    private static native void Native_setPrevCanvasBitmap(long nativeObj, int bitmapID, int width, int height);
    private static native void Native_setNextCanvasBitmap(long nativeObj, int bitmapID, int width, int height);
    private static native void Native_removeCanvasBitmap(long nativeObj);
    private static native void Native_removePrevCanvasBitmap(long nativeObj);
    private static native void Native_removeNextCanvasBitmap(long nativeObj);
    private static native void Native_update(long nativeObj);
    private static native void Native_updateScreen(long nativeObj);
    private static native void Native_inVisibleUpdate(long nativeObj, int width, boolean enableFading, boolean clearBackground);
    private static native boolean Native_setPageDoc(long nativeObj, SpenPageDoc page, boolean keepselect);
    private static native void Native_setPageDocDrag(long nativeObj, SpenPageDoc currentPage, SpenPageDoc scrollPage);
    private static native void Native_loadCachePageDoc(long nativeObj, int direction);
    private static native void Native_setToolTypeAction(long nativeObj, int toolType, int action);
    private static native int Native_getToolTypeAction(long nativeObj, int toolType);
    private static native void Native_enableZoom(long nativeObj, boolean zoom);
    private static native boolean Native_isZoomable(long nativeObj);
    private static native void Native_setZoom(long nativeObj, float zoom, float x, float y);
    private static native float Native_getZoomRatio(long nativeObj);
    private static native boolean Native_setMaxZoomRatio(long nativeObj, float ratio);
    private static native float Native_getMaxZoomRatio(long nativeObj);
    private static native boolean Native_setMinZoomRatio(long nativeObj, float ratio);
    private static native float Native_getMinZoomRatio(long nativeObj);
    private static native void Native_setPan(long nativeObj, float x, float y, boolean deferred);
    private static native void Native_getPan(long nativeObj, PointF point);
    private static native boolean Native_onTouch(long nativeObj, MotionEvent event, int toolType);
    private static native boolean Native_onHover(long nativeObj, MotionEvent event, int toolType);
    private static native boolean Native_onSingleTapUp(long nativeObj, MotionEvent event, int toolType);
    private static native boolean Native_onLongPress(long nativeObj, MotionEvent event, int toolType);
    private static native boolean Native_setPenStyle(long nativeObj, String styleName);
    private static native String Native_getPenStyle(long nativeObj);
    private static native void Native_setPenColor(long nativeObj, int color);
    private static native int Native_getPenColor(long nativeObj);
    private static native void Native_setPenSize(long nativeObj, float width);
    private static native float Native_getPenSize(long nativeObj);
    private static native void Native_enablePenCurve(long nativeObj, boolean enable);
    private static native boolean Native_isPenCurve(long nativeObj);
    private static native void Native_setEraserSize(long nativeObj, float width);
    private static native float Native_getEraserSize(long nativeObj);
    private static native void Native_setAdvancedSetting(long nativeObj, String setting);
    private static native String Native_getAdvancedSetting(long nativeObj);
    private static native boolean Native_updateUndo(long nativeObj, SpenPageDoc.HistoryUpdateInfo[] historyInfo, int infoLength);
    private static native boolean Native_updateRedo(long nativeObj, SpenPageDoc.HistoryUpdateInfo[] historyInfo, int infoLength);
    private static native boolean Native_startReplay(long nativeObj);
    private static native boolean Native_stopReplay(long nativeObj);
    private static native boolean Native_pauseReplay(long nativeObj);
    private static native boolean Native_resumeReplay(long nativeObj);
    private static native int Native_getReplayState(long nativeObj);
    private static native boolean Native_setReplaySpeed(long nativeObj, int speed);
    private static native boolean Native_setReplayPosition(long nativeObj, int percent);
    private static native void Native_startTemporaryStroke(long nativeObj);
    private static native void Native_stopTemporaryStroke(long nativeObj);
    private static native void Native_getTemporaryStroke(long nativeObj, ArrayList<SpenObjectStroke> objectList);
    private static native void Native_setSelectionType(long nativeObj, int type);
    private static native void Native_setEraserType(long nativeObj, int type);
    private static native void Native_cancelStroke(long nativeObj);
    private static native void Native_setHyperTextViewEnabled(long nativeObj, boolean enable);
    private static native boolean Native_drawObjectList(long nativeObj, Bitmap bitmap, ArrayList<SpenObjectBase> objectList, int pageIndex);
    private static native void Native_setRemoverType(long nativeObj, int type);
    private static native void Native_setRemoverSize(long nativeObj, float size);
    private static native ArrayList<Object> Native_command(long nativeObj, int id, ArrayList<Object> parameter, int getReturnObject);
    private static native void Native_setBlankColor(long nativeObj, int color);
    private static native void Native_drawObjectPreview(long nativeObj, SpenObjectBase objectParam);
    private static native void Native_setShapeLineSize(long nativeObj, float size);
    private static native float Native_getShapeLineSize(long nativeObj);
    private static native void Native_setShapeLineColor(long nativeObj, int color);
    private static native int Native_getShapeLineColor(long nativeObj);
    private static native void Native_setShapeLineAlpha(long nativeObj, int alpha);
    private static native int Native_getShapeLineAlpha(long nativeObj);
    private static native void Native_enableShapeLineStroke(long nativeObj, boolean enable);
    private static native boolean Native_isShapeLineStroke(long nativeObj);
    private static native void Native_setShapeFillColor(long nativeObj, int color);
    private static native int Native_getShapeFillColor(long nativeObj);
    private static native void Native_setShapeFillAlpha(long nativeObj, int alpha);
    private static native int Native_getShapeFillAlpha(long nativeObj);
    private static native void Native_enableShapeFill(long nativeObj, boolean fill);
    private static native boolean Native_isShapeFillEnabled(long nativeObj);
    private static native void Native_updateWithAnimation(long nativeObj);
    private static native int Native_getSelectionType(long nativeObj);
    private static native int Native_getEraserType(long nativeObj);
    private static native int Native_getRemoverType(long nativeObj);
    private static native float Native_getRemoverSize(long nativeObj);
    private static native int Native_getCanvasPixel(long nativeObj, int layer, int pixel);
    private static native void Native_drawTemporaryObject(long nativeObj, ArrayList<SpenObjectBase> objectList, ArrayList<SpenObjectBase> objectList2, int pageIndex);
    private static native void Native_setDottedLineEnabled(long nativeObj, boolean enable, int type, int width, int color, float[] radius, int radiusLength, float airSize);
    private static native void Native_updateDottedLine(long nativeObj);
    private static native void Native_setHighLight(long nativeObj, RectF object, float radiusX, int radiusY);
    private static native void Native_updateHighLight(long nativeObj, int page, RectF animationType, float animationParam, int positionParam);
    private static native void Native_clearHighLight(long nativeObj);
    private static native void Native_enablePreDraw(long nativeObj, boolean enable);
    private static native void Native_enablePostDraw(long nativeObj, boolean enable);
    private static native void Native_setAnimationType(long nativeObj, int type);
    private static native boolean Native_saveScreenshotForAnimation(long nativeObj, boolean isScrollAnimation);
    private static native void Native_startAnimation(long nativeObj, int x);
    private static native boolean Native_isWorkingAnimation(long nativeObj);
    private static native void Native_onPageAnimationStop(long nativeObj);
    private static native void Native_setScreenOrientation(long nativeObj, int bitmap_orientation);
    private static native void Native_updateDragRects(long nativeObj, RectF bmpRect, RectF patchRect, RectF destRect, RectF rectPrev, RectF rectNext);
    private static native void Native_setDragState(long nativeObj, int state);
    private static native void Native_setImgAniState(long nativeObj, int state);
    private static native void Native_updateImgAniParams(long nativeObj, RectF rect, float zoomRatio);
    private static native void Native_setZoomDistance(long nativeObj, int distance);
    private static native void Native_setNotePadState(long nativeObj, boolean isNotePad);
    private static native void Native_setScreenStartPointY(long nativeObj, int y);
    private static native boolean Native_setTransparentBackgroundImage(long nativeObj, Bitmap bitmap, int x, int y, int radiusX, boolean applyDrawed);
    private static native boolean Native_setTransparentBackgroundColor(long nativeObj, boolean option, int radiusY);
    private static native boolean Native_isSupported();
    private static native void Native_onResume(long nativeObj);
    private static native void Native_onTrimMemory(long nativeObj);
    private static native void Native_setUnderline(long nativeObj, boolean underline);
    private static native void Native_stopTouch(long nativeObj, boolean cancelStroke);
    private static native void Native_setDensity(long nativeObj, float density);
    private static native void Native_progressUiThread(long nativeObj);
}
