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

class SpenHwuiInView
  implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks
{
  /**
   * True only on "eng" builds.
   */
  private static final boolean DBG = "eng".equals(Build.TYPE);
  private static final String TAG = "SpenHwuiInView";
  private static final int SDK_VERSION = Build.VERSION.SDK_INT;
  private long nativeCanvas;
  private long mNativeHwuiFunctor = 0L;
  private SpenHwuiHandler mHwuiHandler = null;
  private Activity mActivity = null;
  private boolean mIsMemoryTrimed = false;
  private ContextMenu mContextMenu = null;
  private int mBitmapWidth = 0;
  private int mBitmapHeight = 0;
  private int mScreenWidth = 0;
  private int mScreenHeight = 0;
  private int mScreenStartX = 0;
  private int mScreenStartY = 0;
  private int mRatioBitmapWidth = 0;
  private int mRatioBitmapHeight = 0;
  private int mRtoBmpItstScrWidth = 0;
  private int mRtoBmpItstScrHeight = 0;
  private Context mContext = null;
  private Resources mSdkResources = null;
  private SpenPageDoc mPageDoc = null;
  private SpenPageDoc mPrevPageDoc = null;
  private SpenPageDoc mNextPageDoc = null;
  private ArrayList<Bitmap> mZoomPadLayer = null;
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
  private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
  private SpenControlBase mControl;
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
  private long mHoverEnterTime = -1L;
  private int mScreenOrientation;
  private SpenHyperTextSpan mHoverSpan = null;
  private SpenTextMeasure mTextMeasure = null;
  private boolean mIsSkipTouch = true;
  private boolean mIsLongPressEnable = true;
  private long mTouchProcessingTime = 0L;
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
  private long mThreadId = 0L;
  private View mView = null;
  private ViewGroup mParentLayout = null;
  /**
   * Used as the extra-data key on frame containers. The listener below spells the same literal.
   */
  private static final String STROKE_FRAME_KEY = "STROKE_FRAME";
  /**
   * TAKE marks a container not yet on the page, and RETAKE one already appended.
   */
  private static final int STROKE_FRAME_TAKE = 1;
  private static final int STROKE_FRAME_RETAKE = 2;
  private SpenStrokeFrame mStrokeFrame;
  /**
   * Starts at 1, matching the frame type the completion listener stores.
   */
  private int mStrokeFrameType = 1;
  private Toast mRemoverToastMessage = null;
  private boolean mIsStretch = false;
  private int mStretchWidth = 0;
  private int mStretchHeight = 0;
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
  private boolean mInitDragShadowBitmap = true;
  private DisplayInfo mDisplayInfo = null;
  private boolean mIsStrokeDrawing = false;
  private boolean mIsEraserDrawing = false;
  private Path mTouchPath;
  private PathMeasure mTouchMeasure;
  private float MIN_STROKE_LENGTH = 15.0F;
  private boolean mDisableDoubleTapTextSelection = true;
  private boolean mIsTouchPre = false;
  private SpenHapticSound mSpenHapticSound;
  private boolean mEnableHapticSound = true;
  private boolean mIsTemporaryStroking = false;
  public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;
  public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;
  private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.0F;
  private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
  private Timer mShapeRecognitionTimer = null;
  private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
  private boolean mbAutoRecogniztion = false;
  private SpenAutoRecognizer mAutoRecognizer = null;
  private boolean mIsMorphing = false;
  private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
  private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
  private boolean mIsDrawingCachePageDocCompleted = false;
  private final Handler mTextUpdateHandler = new Handler();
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
  public static final int CAPTURE_NONE = 0;
  public static final int CAPTURE_STROKE = 1;
  public static final int CAPTURE_TEXTBOX = 16;
  public static final int CAPTURE_IMAGE = 256;
  public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
  public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
  public static final int CAPTURE_FOREGROUND_ALL = 273;
  /**
   * Each CAPTURE_ value is one bit, and the combined values are ORs of them. 273 is 1 | 16 | 256.
   * 285212945 is 273 | 16777216 | 268435456.
   */
  public static final int CAPTURE_ALL = 285212945;

  /**
   * A feature-read failure leaves double-tap text selection disabled. A missing key reads as
   * false.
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
      this.mDisableDoubleTapTextSelection = true;
      e.printStackTrace();
    }
    // The native handle is made before construct, which refuses a zero handle.
    this.nativeCanvas = Native_init();
    construct(view);
  }

  /**
   * Builds all helpers around the native canvas. It scales MIN_STROKE_LENGTH in place, so it must
   * run only once per instance.
   */
  private void construct(View view)
  {
    Log.d(TAG, "nativeCanvas = " + this.nativeCanvas);
    // A zero handle is fatal here and no helper is created.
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
      PackageManager packageManager = this.mContext.getPackageManager();
      this.mSdkResources = packageManager.getResourcesForApplication(Spen.getSpenPackageName());
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    this.mPenInfo = new SpenSettingPenInfo();
    this.mView = view;
    this.mActivity = getActivity();
    // Records the creating thread.
    this.mThreadId = Thread.currentThread().getId();
    // The functor must exist before the handler is built around it. The handler must be built
    // before Native_construct, which receives it.
    this.mNativeHwuiFunctor = Native_createHwuiFunctor(this.nativeCanvas);
    this.mHwuiHandler = new SpenHwuiHandler();
    this.mHwuiHandler.construct(this.mView, this.mNativeHwuiFunctor);
    // A false result is reported with the error code the native side left.
    if (!Native_construct(this.nativeCanvas, this.mContext.getApplicationContext(), this, this.mHwuiHandler))
      SpenError.ThrowUncheckedException(SpenError.getError());
    this.mGestureDetector = new GestureDetector(this.mContext, new OnGestureListener());
    this.mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());
    DisplayMetrics displayMetrics = this.mContext.getResources().getDisplayMetrics();
    // With no metrics, mDisplayInfo and mSmartScaleGestureDetector stay null and no density
    // reaches native code.
    if (displayMetrics != null)
    {
      // An existing DisplayInfo is reused and overwritten.
      if (this.mDisplayInfo == null)
        this.mDisplayInfo = new DisplayInfo();
      // Scaled once here, so the threshold is in pixels. For example, 15 at density 2.0 gives 30.
      // It stays at 15 when no display metrics are available.
      this.MIN_STROKE_LENGTH *= displayMetrics.density;
      this.mDisplayInfo.width = displayMetrics.widthPixels;
      this.mDisplayInfo.height = displayMetrics.heightPixels;
      this.mDisplayInfo.density = displayMetrics.density;
      Native_setDensity(this.nativeCanvas, displayMetrics.density);
      // hand the display info to the native text box
      ArrayList displayInfoList = new ArrayList();
      displayInfoList.add(this.mDisplayInfo);
      // Command 10 is NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2. The list carries exactly one
      // DisplayInfo.
      Native_command(this.nativeCanvas, 10, displayInfoList, 0);
      this.mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(this.mContext, displayMetrics.densityDpi);
      this.mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
    }
    this.mScroll = new SpenScrollBar(this.mContext);
    this.mHoverPointer = new SpenHoverPointerIconWrapper(this.mContext, this.mScroll);
    this.mBlackPaint = new Paint();
    this.mBlackPaint.setStyle(Paint.Style.FILL);
    this.mBlackPaint.setColor(-15910321);
    this.mPageDragHandler = new SpenGLPageDragHandler(new OnPageDragListener());
    this.mPageDragHandler.setPaint(this.mBlackPaint);
    this.mZoomPadLayer = new ArrayList();
    this.mToolTip = new SpenToolTip(this.mContext);
    this.mSelectObjectList = new ArrayList();
    this.mNotePad = new SpenNotePad(this.mContext, true);
    this.mNotePad.setActionListener(new OnNotePadActionListener());
    this.mRemoverToastMessage = new Toast(this.mContext);
    this.mSpenHapticSound = new SpenHapticSound(this.mContext);
    this.mThisStrokeFrameListener = new SpenStrokeFrameListener()
    {
      public void onCompleted(int frameType, SpenObjectContainer container)
      {
        // The frame is cleared before the callbacks run, so a listener can start a new frame.
        SpenHwuiInView.this.mStrokeFrame = null;
        // a newly taken frame is added to the page; afterwards it counts as a retake
        if (container.getExtraDataInt("STROKE_FRAME") == 1)
          SpenHwuiInView.this.mPageDoc.appendObject(container);
        container.setVisibility(true);
        // The value 2 is STROKE_FRAME_RETAKE. Later completions of the same container skip the
        // append above, so it is added to the page only once.
        container.setExtraDataInt("STROKE_FRAME", 2);
        // Frame type 0 shows child 0 and type 1 shows child 1, hiding the other. This needs a
        // container with at least two children. Any other type leaves the children and
        // mStrokeFrameType unchanged.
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
        SpenHwuiInView.this.update();
        // The outside frame listener, if any, is told after this view has updated itself.
        if (SpenHwuiInView.this.mUpdateStrokeFrameListener != null)
          SpenHwuiInView.this.mUpdateStrokeFrameListener.onCompleted(frameType, container);
      }

      public void onCanceled(int state, SpenObjectContainer container)
      {
        SpenHwuiInView.this.mStrokeFrame = null;
        // When bit 0 of state is set, or there is no container, the container's visibility is left
        // untouched and no redraw is requested.
        if (((state & 0x1) == 0) && (container != null))
        {
          container.setVisibility(true);
          SpenHwuiInView.this.update();
        }
        // The outside listener hears every cancel, including ones with no container.
        if (SpenHwuiInView.this.mUpdateStrokeFrameListener != null)
          SpenHwuiInView.this.mUpdateStrokeFrameListener.onCanceled(state, container);
      }
    };
    this.mTouchPath = new Path();
    this.mTouchMeasure = new PathMeasure();
    this.mImageAnimation = new SpenGLImageAnimation(new OnImageAnimationListener());
    this.mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
    this.mAutoRecognizerListenr = new SpenAutoRecognizer.Listener()
    {
      public void onStartAnimation()
      {
        SpenHwuiInView.this.update();
        // The temporary stroke starts before mIsMorphing is raised, so the flag is only true while
        // the temporary stroke is live.
        SpenHwuiInView.this.startTemporaryStroke();
        SpenHwuiInView.this.mIsMorphing = true;
      }

      public void onUpdate(ArrayList<SpenObjectBase> recognizedObjects)
      {
        SpenHwuiInView.this.drawTemporaryObject(recognizedObjects, new ArrayList(), 255);
      }

      public void onFinish()
      {
        // Order matters here. Redraw, end the temporary stroke and drop the pending stroke, and
        // only then clear mIsMorphing.
        SpenHwuiInView.this.update();
        SpenHwuiInView.this.stopTemporaryStroke();
        SpenHwuiInView.this.cancelStroke();
        SpenHwuiInView.this.mIsMorphing = false;
      }

      // Returns false when an outside recognition listener took the count, and true otherwise.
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
    // Trim and lifecycle callbacks reach this object only when getActivity found a hosting
    // Activity.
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
   * Display size in pixels and density factor, handed to native code through command 10.
   */
  public static class DisplayInfo
  {
    public int width;
    public int height;
    public float density;
  }

  /**
   * Forwards pen detach broadcasts to the optional detachment listener.
   */
  private class DetachReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      // A missing extra reads as false.
      boolean penInsert = intent.getBooleanExtra("penInsert", false);
      Log.d(SpenHwuiInView.TAG, "intent=" + intent.getAction() + " penInsert=" + penInsert);
      if (SpenHwuiInView.this.mPenDetachmentListener != null)
        SpenHwuiInView.this.mPenDetachmentListener.onDetached(penInsert);
    }
  }

  /**
   * Drives zoom steps from the animation into this view.
   */
  private class OnZoomAnimationListener
    implements SpenZoomAnimation.Listener
  {
    public void onChangeScale(float centerX, float centerY, float ratio)
    {
      // Every animation frame applies its centre and ratio through the regular zoom path.
      SpenHwuiInView.this.setZoom(centerX, centerY, ratio);
    }

    public void onCompleted()
    {
      // Zoom-size bookkeeping is finished before the outside listener hears of completion.
      SpenHwuiInView.this.deltaZoomSizeChanged();
      if (SpenHwuiInView.this.mZoomAnimationListener != null)
        SpenHwuiInView.this.mZoomAnimationListener.onCompleleZoomAnimation();
    }
  }
}
