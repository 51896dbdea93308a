/*
 * Connects a host View to a native pen-drawing engine whose output is drawn through a draw functor
 * held by a SpenHwuiHandler. The host forwards layout, draw, touch and hover calls here. Touch
 * events pass through the selection control, the cursor logic, the gesture and smart-scale
 * detectors, the scroll bar and the haptic helper before they reach the native engine, and their
 * coordinates are shifted between view space and page-frame space on the way. Page size, zoom
 * ratio, pan and the centred frame offset are shared state, recomputed in
 * getVariableForOnUpdateCanvas and read by capture, selection and hover-link code. Pages can be
 * set with or without a page-turn animation, and a selected object gets a control overlay in the
 * parent layout. Native memory is released once close() has run and the view is detached, and GL
 * resources are dropped on a complete memory trim and restored when the owning activity resumes.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as ComponentCallbacks2 and as an activity lifecycle callback so that
 * onTrimMemory and onActivityResumed can drop and restore native GL resources for the activity
 * found in the constructor.
 */
public class SpenHwuiInDirectView implements SpenInDirectViewInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    private final static String TAG = "SpenHwuiInDirectView" ;
    /**
     * Handle returned by Native_createHwuiFunctor and given to mHwuiHandler. It is reset to zero
     * together with nativeDirect in finalizeOnHwuiThread, and that zero is what stops a second
     * finalize.
     */
    private long                mNativeHwuiFunctor = 0;
    private SpenHwuiHandler     mHwuiHandler = null;

    private Context             mContext ;
    private SpenPageDoc         mPageDoc ;

    /**
     * Page size in page units, taken from the page in setPageDoc; multiplied by mRatio it gives
     * the on-screen page size.
     */
    private int                 mBitmapWidth = 0;
    private int                 mBitmapHeight = 0;
    /**
     * View size in pixels, set by onLayout; zero until the first non-empty layout, which
     * captureCurrentView treats as an error.
     */
    private int                 mScreenWidth = 0;
    private int                 mScreenHeight = 0;
    /**
     * Left and top offset of the page frame inside the view, non-zero only when the scaled page is
     * smaller than the view. Touch and hover events are shifted by minus these values before the
     * detectors see them.
     */
    private int                 mScreenStartX ;
    private int                 mScreenStartY ;

    /**
     * Page size times mRatio, truncated to whole pixels.
     */
    private int                 mRatioBitmapWidth = 0;
    private int                 mRatioBitmapHeight = 0;

    /**
     * Size of the area where the scaled page and the view overlap, i.e. the smaller of the scaled
     * page size and the view size on each axis.
     */
    private int                 mRtoBmpItstScrWidth;
    private int                 mRtoBmpItstScrHeight;
    /**
     * Last isCache flag passed to onUpdateCanvas; nothing else in this class reads it.
     */
    private boolean             mIsScreenFramebuffer;
    /**
     * Starts true, so events are ignored until a down or hover-enter event decides otherwise.
     * stopTouch and a cancelled event set it back to true for the rest of the gesture.
     */
    private boolean 			mIsSkipTouch = true;
    /**
     * Time the last fully handled touch event took, in milliseconds. The hover skip test adds it
     * to its threshold, and each down event resets it to zero.
     */
    private long                mTouchProcessingTime = 0;
    private long                mThreadId = 0l;             // Id of the thread that constructed this view

    /**
     * Pan offset in page units. getVariableForOnUpdateCanvas caps it at mMaxDeltaX and mMaxDeltaY.
     */
    private float               mDeltaX = 0.0f ;
    private float               mDeltaY = 0.0f ;

    /**
     * Zoom ratio in screen pixels per page unit, received through onZoom.
     */
    private float               mRatio = 1.0f ;
    /**
     * Largest pan offset that still keeps the view inside the page, floored at zero when the whole
     * page fits.
     */
    private float               mMaxDeltaX = 0.0f ;
    private float               mMaxDeltaY = 0.0f ;

    private Paint               mBlackPaint = null;
    private Paint               mDebugPaint = null;
    private Paint               mAntiAliasPaint = null;

    private GestureDetector     mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;

    /**
     * Last value reported to mBackgroundColorChangeListener. The listener is called only when a
     * newly computed value differs from this one.
     */
    private boolean             mMagicPenEnabled = true;

    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenFlickListener           mFlickListener = null;
    private SpenColorPickerListener     mColorPickerListener = null ;
    private SpenEraserChangeListener    mEraserChangeListener = null ;
    private SpenRemoverChangeListener   mRemoverChangeListener = null ;
    private SpenHoverListener			mHoverListener = null ;
    private SpenHyperTextListener       mHyperTextListener = null ;
    private SpenLongPressListener		mLongPressListener = null ;
    private SpenPenChangeListener       mPenChangeListener = null ;
    private SpenTextChangeListener		mTextChangeListener = null;
    private SpenTextScrollListener      mTextScrollListener = null;
    private SpenShapeChangeListener     mShapeChangeListener = null;
    private SpenTouchListener           mTouchListener = null ;
    private SpenTouchListener           mPreTouchListener = null ;
    private SpenZoomListener            mZoomListener = null ;
    private SpenPageEffectListener      mPageEffectListener = null ;
    private SpenControlListener         mControlListener = null ;
    private SpenStrokeFrameListener     mThisStrokeFrameListener = null ;
    private SpenStrokeFrameListener     mUpdateStrokeFrameListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenPenDetachmentListener   mPenDetachmentListener = null;
    private SpenZoomAnimationListener   mZoomAnimationListener = null;
    private SpenSetPageDocListener      mSpenSetPageDocListener = null;
    private SpenAutoRecognizer.Listener     mAutoRecognizerListenr = null;

    private Paint               mCirclePaint = null;
    /**
     * Starts at (-100, -100), outside the view, and is reset there when the eraser or remover
     * circle is hidden.
     */
    private PointF              mCirclePoint = new PointF( -100, -100);
    /**
     * Radius of the eraser circle in screen pixels; -100 means hidden.
     */
    private float               mCircleRadius = 0.0f ;
    /**
     * Radius of the remover circle in screen pixels; -100 means hidden.
     */
    private float               mRemoverRadius = 0.0f ;

    private SpenSettingTextInfo mTextSettingInfo = null;
    private static final float TEXT_OBJECT_DEFAULT_SIZE_FONT = 36;

    private SpenHoverPointerIconWrapper   mHoverPointer = null;
    private SpenToolTip         mToolTip = null;
    private boolean             mIsToolTip = false;
    private boolean             mIsDoubleTap = false;
    private SpenHapticSound     mSpenHapticSound ;

    private Resources           mSdkResources = null;

    private Toast               mRemoverToastMessage = null;

    private SpenControlBase		      mControl;
    private final boolean             mSmartGuideEnabled = true;
    /**
     * True while the current touch's tool type maps to action 7. Text and shape controls created
     * during that touch use it to decide whether to show the soft keyboard.
     */
    private boolean 					mIsTouchPre = false;
    /**
     * True from setControl until the up event of the gesture that created the control; meanwhile
     * onTouchControl feeds that gesture to the control.
     */
    private boolean 					mIsControlSelect = false;

    /**
     * Guards closeControl against being re-entered while mControl.close() is still running.
     */
    private  boolean mTransactionClosingControl = false;

    private SpenScrollBar             mScroll = null;
    private ViewGroup                 mParentLayout = null;

    private DetachReceiver            mDetachReceiver = null;

    private SpenStrokeFrame           mStrokeFrame ;
    /**
     * Which of the two children of a stroke frame container was last left visible. It is passed to
     * the next take or retake and updated by onCompleted.
     */
    private int                       mStrokeFrameType = 1;
    private boolean                   mIsStrokeDrawing = false;
    private boolean                   mIsEraserDrawing = false;
    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this object, so
     * the visibility updates posted through it run on that thread.
     */
    private final Handler             mTextUpdateHandler = new Handler();
    private UpdateRunnable            mTextInvisibleUpdateRunnable;
    private UpdateRunnable            mTextVisibleUpdateRunnable;

    private DisplayInfo               mDisplayInfo = null;
    private final int                 HOVER_INTERVAL = 300;
    /**
     * Wall-clock time when the pointer first hovered over a link span, or -1 when no hover is
     * being timed.
     */
    private long                      mHoverEnterTime = -1;
    private int                       mScreenOrientation;

    private SpenHyperTextSpan         mHoverSpan = null;
    private SpenTextMeasure           mTextMeasure = null;

    /**
     * Delay before shape recognition starts after an up event; 600 ms.
     */
    private final int                 RECOGNITION_TOUCH_UP_INTERVAL_MS = 600 ;

    private Timer                     mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private SpenZoomAnimation         mSpenZoomAnimation;
    private boolean                   mShowThumbnail = false;
    private boolean 					 mbAutoRecogniztion = false;
    private SpenAutoRecognizer		 mAutoRecognizer = null;
    private boolean                   mIsMorphing = false;
    private SpenDirectView.AutoRecognitionListener mAutoReconitionListener = null;

    private boolean                   mIsAbleUnderline = false;
    private boolean                   mIsDrawUnderline = false;
    private Paint                     mUnderlinePaint = null;
    private float                     mUnderlineSpace = 0;
    private float                     mUnderlineMargin = 0;
    private float                     mUnderlineWidth = 0;

    private Path mTouchPath;
    private PathMeasure mTouchMeasure;
    /**
     * Length in dp. Multiplied by the display density it gives mMinStrokeLength, the longest
     * finger path that still counts as a long press.
     */
    private final static float MIN_STROKE_LENGTH = 15f;
    private float mMinStrokeLength;
    private SpenSettingPenInfo mPenInfo;
    /**
     * Serializes touch, hover, layout, page, zoom, capture and drawing calls that reach the native
     * engine, across threads.
     */
    private Object mLock = new Object();

    /**
     * Specifies that the screen should draw a left curl animation.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;

    /**
     * Specifies that the screen should draw a right curl animation.
     */
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;

    /**
     * Specifies that the screen should not draw a curl animation.
     */
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

    /**
     * Specifies that the screen should draw a shadow effect animation when it slides horizontally.
     */
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;

    /**
     * Specifies that the screen should draw a slide effect animation when it slides horizontally.
     */
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

    /**
     * A name of the extended data that indicates the status of a stroke frame object.
     */
    public static final String STROKE_FRAME_KEY     = "STROKE_FRAME";
    /**
     * Indicates that a stroke frame object is captured with the stroke frame taken by SDK.
     */
    public static final int    STROKE_FRAME_TAKE    = 1;
    /**
     * Indicates that a stroke frame object is captured with the stroke frame retaken by camera.
     */
    public static final int    STROKE_FRAME_RETAKE  = 2;


    private View mView = null;
    private Activity mActivity = null;
    /**
     * Native engine handle from Native_init. Zero means it was never created or has already been
     * finalized, and most public methods return early on zero.
     */
    private long nativeDirect;
    /**
     * Set when a complete memory trim released GL resources, so that the next resume of mActivity
     * restores them exactly once.
     */
    private boolean mIsMemoryTrimed = false;

    /**
     * getActivity needs mContext, so the context is stored first; the activity must be known
     * before construct() registers the callbacks with it.
     */
    public SpenHwuiInDirectView(Context context, View view){
        mContext = context;
        mView = view;
        mActivity = getActivity();
        nativeDirect = Native_init();
        construct();
    }

    private void construct() {
        // Native_init may return zero; construct then throws before any other setup runs.
        Log.e(TAG, "nativeDirect = " +nativeDirect);
        if(nativeDirect == 0) {
            SpenError.ThrowUncheckedException(8, " : nativeDirect must not be null");
            return;
        }
        if (mContext == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
            return;
        }
        // SDK resources are looked up by package name. If the package is missing, mSdkResources
        // stays null and getResourceString returns null.
        try {
            PackageManager pm = mContext.getPackageManager();
            mSdkResources = pm.getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mPenInfo = new SpenSettingPenInfo();
        // The functor must exist before mHwuiHandler.construct, which receives it together with
        // the host view.
        mNativeHwuiFunctor = Native_createHwuiFunctor(nativeDirect);
        mHwuiHandler = new SpenHwuiHandler();
        mHwuiHandler.construct(mView, mNativeHwuiFunctor);

        RectF rect = new RectF();
        // The native side receives this object, the context and the handler. A false return throws
        // with the code reported by SpenError.getError().
        if (!Native_construct(this.nativeDirect, mContext, this, rect, mHwuiHandler)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        mBlackPaint = new Paint();
        mBlackPaint.setStyle(Paint.Style.FILL);
        mBlackPaint.setColor(0xFF0D3A4F);

        mDebugPaint = new Paint();
        mDebugPaint.setStyle(Paint.Style.STROKE);
        mDebugPaint.setColor(0xFFFFFFFF);

        mAntiAliasPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mAntiAliasPaint.setAntiAlias(true);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true) ;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.BLACK);

        mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

        // Screen resolution and density are pushed to the native engine and kept in mDisplayInfo
        // for placing link previews.
        DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        Native_setResolution(this.nativeDirect, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        if (mDisplayInfo == null)
            mDisplayInfo = new DisplayInfo();

        // Example: with density 2.0 the path limit is 15 × 2 = 30 px; a finger that drifted
        // farther than that before onLongPress fires does not produce a long press.
        mMinStrokeLength = MIN_STROKE_LENGTH * mDisplayMetrics.density;
        mDisplayInfo.width = mDisplayMetrics.widthPixels;
        mDisplayInfo.height = mDisplayMetrics.heightPixels;
        mDisplayInfo.density = mDisplayMetrics.density;
        Native_setDensity(this.nativeDirect, mDisplayMetrics.density);
        mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, mDisplayMetrics.densityDpi);
        mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
        mToolTip = new SpenToolTip(mContext);
        // onUpdateCanvas compares the calling thread with this id to pick invalidate() or
        // postInvalidate().
        mThreadId = Thread.currentThread().getId();
        mSpenHapticSound = new SpenHapticSound(mContext);
        if(mSpenHapticSound != null)
            mSpenHapticSound.registerPensoundSolution();
        mRemoverToastMessage = new Toast(mContext);
        mScroll = new SpenScrollBar(mContext);
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mScroll);
        // Internal listener handed to every SpenStrokeFrame. It finishes the page-side bookkeeping
        // and then forwards the result to the caller's listener stored in
        // mUpdateStrokeFrameListener.
        mThisStrokeFrameListener = new SpenStrokeFrameListener(){
            @Override
            public void onCompleted(int state, SpenObjectContainer target) {
                mStrokeFrame = null;

                // A first take has not been added to the page yet, so it is appended here. The key
                // is then switched to RETAKE so that later passes do not append it again.
                if (target.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_TAKE) {
                    mPageDoc.appendObject(target);
                }
                target.setVisibility(true);
                target.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_RETAKE);
                // State 0 shows the first child and hides the second, state 1 does the opposite,
                // and the state is kept for the next capture. Any other state leaves both children
                // as they are.
                if (state == 0) {
                    target.getObject(0).setVisibility(true);
                    target.getObject(1).setVisibility(false);
                    mStrokeFrameType = state;
                } else if (state == 1) {
                    target.getObject(1).setVisibility(true);
                    target.getObject(0).setVisibility(false);
                    mStrokeFrameType = state;
                }
                update();
                if (mUpdateStrokeFrameListener != null) {
                    mUpdateStrokeFrameListener.onCompleted(state, target);
                }
            }

            @Override
            public void onCanceled(int state, SpenObjectContainer target) {
                mStrokeFrame = null;
                // When bit 0 of the cancel state is clear, the hidden target is shown again. Take
                // can hand over a null target (camera in use), hence the null check.
                if ((state & 1) == 0) {
                    if (target != null) {
                        target.setVisibility(true);
                        update();
                    }
                }
                if (mUpdateStrokeFrameListener != null) {
                    mUpdateStrokeFrameListener.onCanceled(state, target);
                }
            }
        };
        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
        // Callbacks from SpenAutoRecognizer during morphing. Start and finish toggle native
        // morphing mode, and onTouchEvent skips new down events while mIsMorphing is set.
        mAutoRecognizerListenr = new SpenAutoRecognizer.Listener(){
            @Override
            public void onStartAnimation() {
                update();
                Native_stopTemporaryStroke(nativeDirect);
                Native_setFloatingBitmapSize(nativeDirect, mBitmapWidth, mBitmapHeight);
                mIsMorphing = true;
                Native_setMorphing(nativeDirect, mIsMorphing);
            }

            @Override
            public void onUpdate(ArrayList<SpenObjectBase> recognizedObject) {
                // Each update draws the recognized objects as temporary objects at full opacity
                // (255) with an empty rest list.
                Native_drawTemporaryObject(nativeDirect,
                        recognizedObject, new ArrayList<SpenObjectBase>(), 255);
            }

            @Override
            public void onFinish() {
                update();
                Native_stopTemporaryStroke(nativeDirect);
                mIsMorphing = false;
                Native_setMorphing(nativeDirect, mIsMorphing);
            }

            // If an app listener is set, it is notified and false is returned; with no listener,
            // true is returned.
            @Override
            public boolean onRecognized(int objectType) {
                if (mAutoReconitionListener != null) {
                    mAutoReconitionListener.onRecognized(objectType);
                    return false;
                } else {
                    return true;
                }
            }
        };
        mTouchPath = new Path();
        mTouchMeasure = new PathMeasure();
        // Callbacks are only registered when the context chain contains an Activity; close()
        // unregisters them the same way.
        if (mActivity != null) {
            mActivity.registerComponentCallbacks(this);
            mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Releases listeners, helpers and UI pieces. The native engine is finalized here only if the
     * view is already detached; otherwise onDetachedFromWindow does it later, because mView is
     * null by then.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void close(){
        Log.d(TAG, " close()") ;
        // The detach receiver exists only if setPenDetachmentListener registered it, and it must
        // be unregistered from the same context.
        if (mContext != null && mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }
        if (mActivity != null) {
            mActivity.unregisterComponentCallbacks(this);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            mActivity = null;
        }
        // closeControl returns early once nativeDirect is zero, so it runs before any finalization
        // below.
        closeControl();
        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }
        if (mRemoverToastMessage != null) {
            mRemoverToastMessage.cancel();
            mRemoverToastMessage = null;
        }
        // The scroll bar was added to the parent in onAttachedToWindow and is removed from it
        // before being closed.
        if (mScroll != null) {
            if (mScroll.getParent() != null && mParentLayout != null) {
                mParentLayout.removeView(mScroll);
            }
            mScroll.close();
            mScroll = null;
        }
        mPenInfo = null;
        mBlackPaint = null ;
        mDebugPaint = null ;
        mAntiAliasPaint = null ;
        mCirclePaint = null ;
        mCirclePoint = null ;
        mHoverPointer = null;
        mGestureDetector = null;
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.close();
            mSmartScaleGestureDetector = null;
        }
        mBackgroundColorChangeListener = null ;
        mFlickListener = null ;
        mLongPressListener = null ;
        mColorPickerListener = null ;
        mEraserChangeListener = null ;
        mHoverListener = null ;
        mPenChangeListener = null ;
        mTouchListener = null ;
        mPreTouchListener = null ;
        mZoomListener = null ;
        mPageEffectListener = null ;
        mControlListener = null ;
        mContext = null ;
        mPageDoc = null ;
        if (mSpenHapticSound != null) {
            mSpenHapticSound.close() ;
            mSpenHapticSound = null ;
        }

        if (mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if (mMorphingAnimationHandler != null) {
            mMorphingAnimationHandler.close();
            mMorphingAnimationHandler = null;
        }

        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.close();
            mSpenZoomAnimation = null;
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
            mAutoRecognizer = null;
        }

        mSdkResources = null;
        mParentLayout = null;
        // Finalizing here while still attached would release the native engine under a draw
        // functor that may still be in use; when still attached, onDetachedFromWindow does the
        // work once mView is null.
        if (mView != null && !mView.isAttachedToWindow()) {
            finalizeOnHwuiThread();
        }
        mView = null;
        // The handler is closed after the native engine may have been finalized above, and then
        // dropped.
        if (mHwuiHandler != null) {
            mHwuiHandler.close();
        }
        mHwuiHandler = null;
        mTextChangeListener = null;
        mTextScrollListener = null;
        mSpenSetPageDocListener = null;
        mAutoReconitionListener = null;
        mAutoRecognizerListenr = null;
        mShapeChangeListener = null;
    }

    /**
     * Releases the native engine and functor together and zeroes both handles, so a second call
     * does nothing.
     */
    private void finalizeOnHwuiThread() {
        if (nativeDirect != 0 && mNativeHwuiFunctor != 0) {
            Native_finalizeOnHwuiThread(nativeDirect, mNativeHwuiFunctor);
            nativeDirect = 0;
            mNativeHwuiFunctor = 0;
        }
    }

    /**
     * The region rectangle is not used. invalidate() is allowed only on the constructing thread,
     * so any other thread posts the invalidation instead.
     */
    private void onUpdateCanvas(RectF regionRect, boolean isCache) {
        mIsScreenFramebuffer = isCache;
        if(mThreadId == Thread.currentThread().getId())
            mView.invalidate();
        else
            mView.postInvalidate();
    }

    /**
     * Recomputes the derived geometry from page size, view size, mRatio and the pan. Example: page
     * 1000×2000, view 800×1200, ratio 0.5 gives mMaxDeltaX = 1000 − 1600 → 0, mMaxDeltaY = 2000 −
     * 2400 → 0, scaled page 500×1000, overlap 500×1000, frame start (150, 100).
     */
    private void getVariableForOnUpdateCanvas(){
        mMaxDeltaX = mBitmapWidth - (mScreenWidth / mRatio);
        if (mMaxDeltaX < 0) {
            mMaxDeltaX = 0.0f ;
        }
        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX ;
        }
        mMaxDeltaY = mBitmapHeight - (mScreenHeight / mRatio);
        if (mMaxDeltaY < 0) {
            mMaxDeltaY = 0.0f ;
        }
        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY ;
        }
        // Casting truncates: a 1001-unit page at ratio 0.5 becomes 500 px, not 501.
        mRatioBitmapWidth = (int)(mBitmapWidth*mRatio);
        mRatioBitmapHeight = (int)(mBitmapHeight*mRatio);

        mRtoBmpItstScrWidth = (mRatioBitmapWidth < mScreenWidth) ? mRatioBitmapWidth: mScreenWidth;
        mRtoBmpItstScrHeight = (mRatioBitmapHeight < mScreenHeight) ? mRatioBitmapHeight: mScreenHeight;

        // Centres the overlap inside the view; when the scaled page is larger than the view the
        // overlap equals the view and the offset is 0.
        mScreenStartX = (int)((mScreenWidth-mRtoBmpItstScrWidth)/2.0f);
        mScreenStartY = (int)((mScreenHeight-mRtoBmpItstScrHeight)/2.0f);
    }

    /**
     * Pushes the new geometry to the smart-scale detector, the scroll bar and the haptic helper;
     * setPageDoc and zoom-animation completion call it as well as onZoom.
     */
    private void deltaZoomSizeChanged(){
        getVariableForOnUpdateCanvas();
        if( mSmartScaleGestureDetector != null ){
            mSmartScaleGestureDetector.onZoom( mDeltaX, mDeltaY, mRatio);
            mSmartScaleGestureDetector.setLimitHeight( mMaxDeltaX, mMaxDeltaY );
        }
        // The scroll bar is not updated while the smart-scale detector is in a zoomed, zooming-in
        // or zooming-out state.
        if (mScroll != null && mSmartScaleGestureDetector != null &&
                mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMED_STATE &&
                mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMIN_STATE &&
                mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMOUT_STATE) {
            mScroll.setDeltaValue(mDeltaX, mDeltaY,
                    mMaxDeltaX, mMaxDeltaY,
                    mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight,
                    mScreenStartX, mScreenStartY);
        }
        if(mSpenHapticSound != null)
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);

        Log.d( TAG,  "onZoom. dx : " + mDeltaX
                + ", dy : " + mDeltaY
                + ", r : " + mRatio
                + ", MaxDx : " + mMaxDeltaX
                + ", MaxDy : " + mMaxDeltaY
        );
    }

    /**
     * Stores the pan and ratio, recomputes geometry, tells the app listener, then asks a text-box
     * or shape control to refit without scrolling (fitInternal(false)) before the generic onZoom.
     */
    private void onZoom( float dx, float dy, float r){
        mDeltaX = dx;
        mDeltaY = dy;
        mRatio = r;
        deltaZoomSizeChanged();
        if (mZoomListener != null) {
            mZoomListener.onZoom(dx, dy, r) ;
        }
        if( mControl != null ){
            if (mControl instanceof SpenControlTextBox)
                ((SpenControlTextBox) mControl).fitInternal(false);
            else if (mControl instanceof SpenControlShape)
                ((SpenControlShape) mControl).fitInternal(false);
            mControl.onZoom();
        }
    }

    /**
     * When a text-box control is showing, the control's pixel at the same view position (frame
     * offset added back) is alpha-blended over the picked colour. Example: control pixel red 200
     * with alpha 64 (0.25) over picked red 100 gives 200 × 0.25 + 100 × 0.75 = 125, fully opaque.
     */
    private void onColorPickerChanged( int x, int y, int color){
        Log.d( TAG, "onColorPickerChanged color" + color ) ;
        if (mColorPickerListener != null) {
            int blendColor = 0;
            if( mControl != null && mControl instanceof SpenTextBoxInterface ){
                blendColor = mControl.getPixel( mScreenStartX + x, mScreenStartY + y );
                // A control pixel value of 0 (transparent black) counts as no overlay, and the
                // picked colour is reported unchanged.
                if( blendColor != 0 ){
                    float alpha = Color.alpha(blendColor) / 255f ;
                    float alpha1 = 1.0f - alpha;
                    blendColor = Color.argb(255,
                            (int) (Color.red(blendColor) * alpha + Color.red(color) * alpha1),
                            (int) (Color.green(blendColor) * alpha + Color.green(color) * alpha1),
                            (int) (Color.blue(blendColor) * alpha + Color.blue(color) * alpha1));
                    color = blendColor;
                }
            }
            mColorPickerListener.onChanged( color, x, y ) ;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onAttachedToWindow() {
        Log.d(TAG, " onAttachedToWindow()") ;
        // The scroll bar is added to the same parent as the host view, once; mParentLayout is
        // later the container for control overlays.
        ViewParent parent = mView.getParent();
        if( parent != null && mScroll != null ){
            if( mScroll.getParent() == null ){
                ((ViewGroup) parent).addView( mScroll );
            }
        }
        mParentLayout = (ViewGroup) parent;
    }

    /**
     * {@inheritDoc}
     */
    public void onDetachedFromWindow(){
        // Controls can no longer be added to or removed from the parent once the view is detached.
        mParentLayout = null;
        Log.d(TAG, " onDetachedFromWindow() nativeDirect=" + nativeDirect ) ;
        // mView is null only after close(); in that case the native engine can now be released,
        // which close() deferred while the view was attached.
        if (mView == null) {
            finalizeOnHwuiThread();
        }
    }

    /**
     * Both the hardware UI path and the native library must report support.
     */
    public static boolean isSupported() {
        return SpenHwuiHandler.isHWUISupported() && Native_isSupported();
    }

    /**
     * Uptime of the previous doDraw, used only for the frame-interval log.
     */
    long mLastDrawTime = 0;
    public void doDraw(Canvas canvas) {
        if ( nativeDirect == 0 || mHwuiHandler == null) {
            return;
        }
        // Drawing itself happens through the functor: the canvas is handed to the handler, and
        // nothing is drawn here in Java.
        mHwuiHandler.setGLDrawCallback(canvas);
        long now = SystemClock.uptimeMillis();
        Log.d(TAG, "frame rate " + (now-mLastDrawTime) + "ms");
        mLastDrawTime = now;

    }

    /**
     * {@inheritDoc}
     */
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom){
        // The view size is guarded by mLock because touch handling reads it under the same lock.
        synchronized (mLock) {
            int w = right - left;
            int h = bottom - top;
            // Empty layouts are ignored, so mScreenWidth and mScreenHeight keep their last
            // non-zero values.
            if (w == 0 || h == 0 ) {
                return;
            }
            // A layout with an unchanged size does nothing, which avoids resending the same size
            // to the native engine and the scroll bar.
            if ( w == mScreenWidth && h == mScreenHeight )
                return;
            Log.d(TAG, "onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ")");
            mScreenWidth = w ;
            mScreenHeight = h ;
            if( mScroll != null ){
                mScroll.setScreenSize( w, h );
            }
            if (nativeDirect != 0) {
                Native_setScreenSize(this.nativeDirect, w, h) ;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        // Pen sound is registered while the window has focus and unregistered when it loses focus.
        Log.d(TAG, "onWindowFocusChanged() - Start");
        if(mSpenHapticSound != null){
            // The lock is taken on the helper itself, which is also locked in setPenSettingInfo
            // and the animated setPageDoc.
            synchronized (mSpenHapticSound) {
                if(mSpenHapticSound != null){
                    if(hasWindowFocus){
                        Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
                        mSpenHapticSound.registerPensoundSolution();
                    }
                    else{
                        Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
                        mSpenHapticSound.unregisterPensoundSolution();
                    }
                }
            }
        }
        Log.d(TAG, "onWindowFocusChanged() - End");
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent( MotionEvent event ){
        // Always returns true, so the host view keeps receiving the rest of each gesture even when
        // an event is ignored here.
        synchronized (mLock) {
            if (event == null || nativeDirect == 0) {
                return true;
            }
            // During a zoom animation, events only reach the gesture detector, in frame
            // coordinates; drawing and control handling are suspended.
            if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
                event.offsetLocation(-mScreenStartX, -mScreenStartY);
                if (mGestureDetector != null) {
                    mGestureDetector.onTouchEvent(event);
                }
                return true;
            }
            // Records the path of every event so that onLongPress can reject long presses after
            // the finger has moved.
            onTouchLongPressSkip(event);
            // Button state that identifies the pen side button: BUTTON_STYLUS_PRIMARY from API 23,
            // BUTTON_SECONDARY before.
            int TOOL_TYPE_MANAGEMENT = MotionEvent.BUTTON_STYLUS_PRIMARY;
            if (Build.VERSION.SDK_INT < 23)
                TOOL_TYPE_MANAGEMENT = MotionEvent.BUTTON_SECONDARY;
            int action = (event.getAction() & MotionEvent.ACTION_MASK);
            if (action == MotionEvent.ACTION_DOWN) {
                long diffTime = SystemClock.uptimeMillis() - event.getDownTime();
                mIsSkipTouch = diffTime > (RECOGNITION_TOUCH_UP_INTERVAL_MS + mTouchProcessingTime) ? true : false;
                // Whatever the timing test gave, a down event ends up skipped exactly when a page
                // animation, the morphing handler or auto-recognition morphing is running.
                if (Native_isWorkingAnimation(nativeDirect) || (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning()) || mIsMorphing) {
                    mIsSkipTouch = true;
                    Log.d(TAG, "onTouchEvent skip touch");
                } else {
                    mIsSkipTouch = false;
                }
                if (mIsSkipTouch) {
                    long eventTime = event.getEventTime();
                    long downTime = event.getDownTime();
                    long systemTime = SystemClock.uptimeMillis();
                    Log.v(TAG, "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = " + systemTime + " diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime);
                }
                // Resets the timing for the new gesture; it is refilled at the end of a fully
                // handled event.
                mTouchProcessingTime = 0;
            } else if (event.getButtonState() == TOOL_TYPE_MANAGEMENT) {
                mIsSkipTouch = false;
            }

            // The native engine maps the Android tool type of the first pointer to the action that
            // tool performs, such as drawing or erasing.
            int toolTypeAction = this.Native_getToolTypeAction(nativeDirect, event.getToolType(0));

            // An active control consumes the event completely; cursor, detectors and native
            // drawing do not see it.
            if (this.onTouchControl(event, toolTypeAction) == true) {
                return true;
            }


            // Points far outside the view are turned into a cancel. Example: in a 1080 px wide
            // view, x below −1080 or above 4320 (1080 << 2) cancels the gesture.
            if (event.getX() < -mScreenWidth || event.getX() > (mScreenWidth << 2)) {
                Log.e(TAG, "onTouchEvent " + event.getX() + "," + event.getY());
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (event.getY() < -mScreenHeight || event.getY() > (mScreenHeight << 2)) {
                Log.e(TAG, "onTouchEvent " + event.getX() + "," + event.getY());
                event.setAction(MotionEvent.ACTION_CANCEL);
            }

            // Skipped events still reach the final cancel check below, but nothing between here
            // and there.
            if (!mIsSkipTouch) {
                this.onTouchCursor(event, toolTypeAction);

                long time = SystemClock.uptimeMillis();
                // A pre-touch listener returning true stops processing before haptics, detectors
                // and native drawing.
                if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event) == true) {
                    return true;
                }
                Log.v(TAG, "Performance mPreTouchListener.onTouch end " + (SystemClock.uptimeMillis() - time) + " ms");
                if (mSpenHapticSound != null) {
                    // The haptic helper may consume single-pointer events.
                    if (((event.getPointerCount() == 1) && (mSpenHapticSound.onTouchHaptic(event, toolTypeAction))))
                        return true;
                }
                // Detectors, scroll bar and shape recognition work in frame coordinates, so the
                // event is shifted by minus the frame offset and shifted back before the native
                // call.
                event.offsetLocation(-mScreenStartX, -mScreenStartY);
                mSmartScaleGestureDetector.onTouchEvent(event);
                mScroll.onTouch(event);
                mGestureDetector.onTouchEvent(event);

                this.onTouchRecognition(event, toolTypeAction);
                event.offsetLocation(mScreenStartX, mScreenStartY);
                // If the native engine cannot read the MotionEvent directly, a SpenPenEvent copy
                // is sent instead.
                if (!this.Native_onTouch(nativeDirect, event, event.getToolType(0))) {
                    Log.e(TAG, "Cannot access private variable in MotionEvent.");
                    SpenPenEvent penEvent = new SpenPenEvent(event);
                    this.Native_transmitMotionEvent(nativeDirect, penEvent);
                }
                // Auto recognition also works in frame coordinates, and the event is shifted back
                // before the app listener sees it.
                event.offsetLocation(-mScreenStartX, -mScreenStartY);
                this.onTouchAutoRecognition(event, toolTypeAction);
                event.offsetLocation(mScreenStartX, mScreenStartY);
                Log.v(TAG, "Performance Native_onTouch end " + (SystemClock.uptimeMillis() - time) + " ms");
                // When the app touch listener consumes the event, mTouchProcessingTime is not
                // updated.
                if (mTouchListener != null && mTouchListener.onTouch(mView, event) == true) {
                    Log.v(TAG, "Performance mTouchListener.onTouch end " + (SystemClock.uptimeMillis() - time) + " ms" + " action = " + action);
                    return true;
                }
                mTouchProcessingTime = SystemClock.uptimeMillis() - time;

                Log.v(TAG, "Performance mTouchListener.onTouch end " + (SystemClock.uptimeMillis() - time) + " ms" + " action = " + action);

            }
            // A cancel, including one forced by the bounds check above, skips the rest of the
            // gesture until the next down.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsSkipTouch = true;
            }
        }
        return true ;
    }

    /**
     * Starts a new path on each down and extends it with every other event. Always returns false.
     */
    private boolean onTouchLongPressSkip(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchPath.reset();
            mTouchPath.moveTo(event.getX(), event.getY());
        } else {
            mTouchPath.lineTo(event.getX(), event.getY());
        }
        return false;
    }

    /**
     * Ends the current native stroke once, and marks the remaining events of the gesture as
     * skipped. Nothing is sent when the touch is already skipped and no eraser circle is in
     * progress.
     */
    public void stopTouch(boolean isCancel) {
        if (!mIsSkipTouch || mIsEraserDrawing) {
            mIsSkipTouch = true;
            mIsEraserDrawing = false;
            synchronized (mLock) {
                this.Native_stopTouch(nativeDirect, isCancel);
            }
        }
    }

    /**
     * The flag only gates onTouchAutoRecognition; it does not create mAutoRecognizer.
     */
    public void setAutoRecognition(boolean enable) {
        mbAutoRecogniztion = enable;
    }

    public void doAutoRecognition(){
        if(mAutoRecognizer != null ){
            mAutoRecognizer.doRecognition();
        }
    }

    public void setAutoReconitionListener(SpenDirectView.AutoRecognitionListener l) {
        mAutoReconitionListener = l;
    }

    /**
     * Returns true when an active control takes the event. In that case the event also goes to the
     * gesture detector in frame coordinates, and onTouchEvent does no further work on it.
     */
    private boolean onTouchControl( MotionEvent event, int toolTypeAction ){
        int action = event.getActionMasked();

        // mIsTouchPre is recomputed for every event from the mapped tool action.
        mIsTouchPre = false;

        if (toolTypeAction == 7){
            mIsTouchPre = true;
        }

        // A new finger or pen down ends any hand-over from the gesture that created the control.
        if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            mIsControlSelect = false;
        }
        // Style 3 controls, disabled controls and a missing control let the event continue to
        // normal drawing.
        if( mControl == null || !mControl.isTouchEnabled() || mControl.getStyle() == 3){
            return false;
        }
        // The gesture that created the control keeps feeding it until its up event. The event is
        // relabelled as a move, so the gesture detector that runs next gets a move, not its
        // original action.
        if( mIsControlSelect ){
            if( action == MotionEvent.ACTION_UP) {
                mIsControlSelect = false;
            }
            mControl.onTouchEvent(event);
            event.setAction(MotionEvent.ACTION_MOVE);
        }else if( action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
            this.closeControl();
            mIsTouchPre = false;
        }
        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Positions the circle cursor for the actions whose radius comes from the eraser size (3) or
     * the remover type (4). The same applies when the side-button mapping (getToolTypeAction(6))
     * is 3 or 4 during pen events. Always returns false.
     */
    private boolean onTouchCursor(MotionEvent event, int toolTypeAction){
        int action = event.getActionMasked();
        int removerType = Native_getRemoverType(nativeDirect);
        if( action == MotionEvent.ACTION_DOWN ){
            if (mIsToolTip && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
                    || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE))
            {
                if (toolTypeAction == 2
                        || toolTypeAction == 8){
                    mHoverPointer.setPointerDrawable(null);
                }

            }
        }

        int toolPenButtonAction = this.getToolTypeAction(6);
        boolean isEraserPenButton = (action == SpenEngineUtil.ACTION_PEN_DOWN
                || action == SpenEngineUtil.ACTION_PEN_MOVE
                || action == SpenEngineUtil.ACTION_PEN_UP
                || action == SpenEngineUtil.ACTION_PEN_CANCEL)
                && (toolPenButtonAction == 3
                || toolPenButtonAction == 4);
        if ((toolTypeAction == 3) || (toolTypeAction == 4) || isEraserPenButton) {
            // Lifting, cancelling or a second pointer hides the circle by moving it to −100.
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == SpenEngineUtil.ACTION_PEN_UP
                    || action == SpenEngineUtil.ACTION_PEN_CANCEL) {
                mIsEraserDrawing = false;
                mCircleRadius = -100;
                mRemoverRadius = -100;
                mCirclePoint.x = -100;
                mCirclePoint.y = -100;
            } else if ((action == SpenEngineUtil.ACTION_PEN_DOWN || action == SpenEngineUtil.ACTION_PEN_MOVE) && (!isEraserPenButton)) {
                return false;
            } else {
                if (action == MotionEvent.ACTION_DOWN) {
                    mIsEraserDrawing = true;
                }
                // Radius in screen pixels. Example: eraser size 40 at ratio 1.5 gives 30; remover
                // type 0 gives 20 × 1.5 / 2 = 15 and type 1 gives 40 × 1.5 / 2 = 30.
                if ((toolTypeAction == 3) || (toolPenButtonAction == 3)) {
                    mCircleRadius = Native_getEraserSize(nativeDirect) * mRatio / 2.f;
                } else if ((toolTypeAction == 4) || (toolPenButtonAction == 4)) {
                    if (removerType == 0) {
                        mRemoverRadius =  20f * mRatio / 2.f;
                    } else if (removerType == 1) {
                        mRemoverRadius =  40f * mRatio / 2.f;
                    }
                }

                // Event coordinates here are still in view space; the frame offset is not
                // subtracted before this call.
                mCirclePoint.x = event.getX();
                mCirclePoint.y = event.getY();
                // The outline width grows with zoom: 2 px at ratio 1, 3 px at ratio 1.5.
                mCirclePaint.setStrokeWidth(2f * mRatio);
                return false;
            }
        }
        return false;
    }

    /**
     * Runs only for tool action 8. A down cancels any pending recognition, and an up schedules one
     * 600 ms later, so a quick second stroke delays recognition until it is lifted.
     */
    private boolean onTouchRecognition(MotionEvent event, int action){
        if (action != 8) {
            return false;
        }

        int eventAction = event.getActionMasked();
        if (eventAction == MotionEvent.ACTION_DOWN){
            if (mShapeRecognitionTimer != null) {
                mShapeRecognitionTimer.cancel();
                mShapeRecognitionTimer = null;
            }
        }else if (eventAction == MotionEvent.ACTION_UP){
            // java.util.Timer runs the task on its own thread, not the UI thread; the strokes
            // collected there reach the morphing handler through a Message.
            TimerTask shapeRecognitionTimerTask = new TimerTask() {
                public void run() {
                    if (mMorphingAnimationHandler != null) {

                        mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
                        mMorphingAnimationHandler.setPageDoc(mPageDoc);

                        ArrayList<SpenObjectStroke> temporaryStroke = new ArrayList<SpenObjectStroke>();
                        Native_getTemporaryStroke(nativeDirect, temporaryStroke);
                        Message msg = new Message();
                        msg.obj = temporaryStroke;
                        mMorphingAnimationHandler.sendMessage(msg);
                    }
                }
            };
            // The same Timer is reused for later strokes until a down cancels it.
            if (mShapeRecognitionTimer == null) {
                mShapeRecognitionTimer = new Timer();
            }
            Log.d(TAG, "Recognition Start Timer!!");
            mShapeRecognitionTimer.schedule(shapeRecognitionTimerTask, RECOGNITION_TOUCH_UP_INTERVAL_MS);
        }
        return false;
    }
    /**
     * Feeds only events whose mapped action is 2, and only when auto recognition is switched on
     * and a recognizer exists.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int action){
        if( mAutoRecognizer != null && action == 2 && mbAutoRecogniztion ){
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, action);
        }
        return false;
    }

    /**
     * Hover pointer state: mIsHoverPointer tells whether the custom pointer is shown; the two
     * previous values detect changes in button state and tool type between hover events.
     */
    private boolean mIsHoverPointer = false;
    private int mPrevHoverButtonState = 0;
    private int mPrevHoverToolType = 0;

    public boolean onHoverEvent(MotionEvent event) {
        synchronized (mLock) {
            if (event == null || nativeDirect == 0) {
                return true;
            }

            MotionEvent tmpEvent = MotionEvent.obtain(event);
            if (tmpEvent != null) {
                if (mTextMeasure != null) {
                    try {
                        mTextMeasure.finalize();
                    } catch (Throwable throwable) {
                        Log.d(TAG, "text measure finalize fail");
                        throwable.printStackTrace();
                    }
                    mTextMeasure = null;
                }
                tmpEvent.recycle();
            }

            // On hover enter, the control is told only if its first object is still on the page.
            if (mIsToolTip && mHoverPointer != null && event.getAction() == MotionEvent.ACTION_HOVER_ENTER && mControl != null && mControl.getObjectList() != null && mPageDoc != null) {
                if (mPageDoc.isObjectContained(mControl.getObjectList().get(0)))
                    mControl.onCanvasHoverEnter();
            }

            int action = event.getAction();

            // Hover enter is skipped when the event is already stale. Example: an event 150 ms old
            // with 20 ms of processing time is skipped, since 150 > 100 + 20.
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                long diffTime = SystemClock.uptimeMillis() - event.getEventTime();
                mIsSkipTouch = diffTime > (100 + mTouchProcessingTime) ? true : false;

                if (mIsSkipTouch) {
                    long eventTime = event.getEventTime();
                    long downTime = event.getDownTime();
                    long systemTime = SystemClock.uptimeMillis();
                    Log.d(TAG, "skiptouch hover action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = " + systemTime + " diffTime = " + diffTime);
                }
            }
            // A skipped hover enter keeps the following hover events ignored, until a later down
            // or hover enter clears the flag.
            if (mIsSkipTouch) {
                return true;
            }

            // The smart-scale detector sees hover events only while no control is shown.
            if (mControl == null && mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onHoverEvent(event);
            }

            // The pointer image is recomputed only when the tool type changes: the eraser tool
            // (TOOL_TYPE_ERASER, 4) uses the mapping of tool type 4, all others the mapping of the
            // stylus (2).
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                int toolType = event.getToolType(0);
                if (mPrevHoverToolType != toolType) {
                    mPrevHoverToolType = toolType;

                    if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
                        setHoverPointer(this.getToolTypeAction(4));
                    } else {
                        setHoverPointer(this.getToolTypeAction(2));
                    }
                }
            }

            int TOOL_TYPE_MANAGEMENT = MotionEvent.BUTTON_STYLUS_PRIMARY;
            if (Build.VERSION.SDK_INT < 23)
                TOOL_TYPE_MANAGEMENT = MotionEvent.BUTTON_SECONDARY;
            int changeActionState = event.getButtonState();
            Log.d(TAG, "onHoverEvent buttonState : " + changeActionState);
            // Pressing the side button switches the pointer to the mapping for tool type 6, and
            // releasing it switches back to the stylus mapping; repeated events with the same
            // state change nothing.
            if (changeActionState != mPrevHoverButtonState) {
                if (changeActionState == TOOL_TYPE_MANAGEMENT) {
                    setHoverPointer(this.getToolTypeAction(6));
                } else {
                    setHoverPointer(this.getToolTypeAction(2));
                }
            }
            mPrevHoverButtonState = changeActionState;
            // While the pointer is over a smart-scale hover point, the custom pointer is left
            // alone. When it leaves that point, the next move is replayed as a hover enter so that
            // the pointer is shown again.
            if (mSmartScaleGestureDetector != null) {
                boolean checkPoint = mSmartScaleGestureDetector.isHoverPoint((int) event.getX(), (int) event.getY());
                if (mIsToolTip && mHoverPointer != null) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        mIsHoverPointer = false;
                        mHoverPointer.onHoverEvent(event);
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && !checkPoint) {
                        mIsHoverPointer = true;
                        mHoverPointer.onHoverEvent(event);
                    } else if (checkPoint) {
                        if (mIsHoverPointer) {
                            mIsHoverPointer = false;
                        }
                    } else {
                        if (!mIsHoverPointer && !checkPoint) {
                            mIsHoverPointer = true;
                            event.setAction(MotionEvent.ACTION_HOVER_ENTER);
                            mHoverPointer.onHoverEvent(event);
                        } else {
                            mHoverPointer.onHoverEvent(event);
                        }
                    }
                }
            } else {
                if (mIsToolTip && mHoverPointer != null) {
                    mHoverPointer.onHoverEvent(event);
                }
            }
            return true;
        }
    }

    /**
     * With a text control showing, the info goes to that control and listeners get code 2.
     * Otherwise the info is stored for later text boxes after negative fields are filled in, and
     * listeners get code 1.
     */
    public void setTextSettingInfo(SpenSettingTextInfo info){
        if (this.nativeDirect == 0 ||info == null) {
            return;
        }
        Log.d(TAG, "setTextSettingInfo()\nfont size = " + info.size);
        if( mControl != null ){
            if( mControl instanceof SpenTextBoxInterface )
                ( (SpenTextBoxInterface)mControl ).setTextSettingInfo( info );
            if(mTextChangeListener != null)
                mTextChangeListener.onChanged(info, 2);
        }
        else {
            mTextSettingInfo = info;
            // The pointer image is cleared only when none of tool types 1–4 maps to action 5, the
            // action whose pointer is the hover image in setHoverPointer.
            if (mIsToolTip && getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5){
                mHoverPointer.setPointerDrawable(null);
            }
            if (mTextSettingInfo != null) {
                // A negative size becomes 10 × canvas width / 200. Example: a 1000-unit wide page
                // gives 10 × 5 = 50.
                if (mTextSettingInfo.size < 0) {
                    mTextSettingInfo.size = 10.0f * (float)(getCanvasWidth() / 200.0);
                }
                if (mTextSettingInfo.style < 0) {
                    mTextSettingInfo.style = 0;
                }
            }
            if (mTextChangeListener != null) {
                Log.d(TAG, "setTextSettingInfo() - onChanged() - unselected");
                mTextChangeListener.onChanged(mTextSettingInfo, 1);
            }
        }
    }

    /**
     * Returns the showing text control's settings, or a new info whose default size is scaled by
     * canvas width / 200; every field is then replaced by the stored values when there are any.
     */
    public SpenSettingTextInfo getTextSettingInfo(){
        if (this.nativeDirect == 0) {
            return null;
        }
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            return ((SpenTextBoxInterface) mControl).getTextSettingInfo();
        } else {
            SpenSettingTextInfo info = new SpenSettingTextInfo();
            info.size *= (float)(getCanvasWidth() / 200.0);
            if (mTextSettingInfo != null) {
                info.style = mTextSettingInfo.style;
                info.color = mTextSettingInfo.color;
                info.size = mTextSettingInfo.size;
                info.font = mTextSettingInfo.font;
                info.align = mTextSettingInfo.align;
                info.lineIndent = mTextSettingInfo.lineIndent;
                info.lineSpacing = mTextSettingInfo.lineSpacing;
                info.lineSpacingType = mTextSettingInfo.lineSpacingType;
                info.bulletType = mTextSettingInfo.bulletType;
                info.isRTLmode = mTextSettingInfo.isRTLmode;
            }
            return info;
        }
    }

    /**
     * A non-zero size level overrides the given size, and the info object passed in is modified.
     * The settings are kept in mPenInfo, sent to the native engine, reflected in the hover pointer
     * and haptic helper, and then reported.
     */
    public void setPenSettingInfo( SpenSettingPenInfo info ){
        if (this.nativeDirect == 0 || info == null) {
            return;
        }
        Log.i("SpenHwuiInDirectView", "<<=== setPenSettingInfo =====");
        Log.i("SpenHwuiInDirectView", "setPenSettingInfo name=" + info.name);
        Log.i("SpenHwuiInDirectView", "setPenSettingInfo size=" + info.size);
        Log.i("SpenHwuiInDirectView", "setPenSettingInfo sizeLevel=" + info.sizeLevel);
        Log.i("SpenHwuiInDirectView", "setPenSettingInfo color=" + info.color);
        if (info.sizeLevel != 0) {
            info.size = SpenEngineUtil.convertSizeLevelToSize(mContext, info.name, info.sizeLevel);
            Log.i("SpenHwuiInDirectView", "setPenSettingInfo size2=" + info.size);
        }
        Log.i("SpenHwuiInDirectView", "===== setPenSettingInfo ===>>");
        mPenInfo.name = info.name;
        mPenInfo.size = info.size;
        mPenInfo.sizeLevel = info.sizeLevel;
        mPenInfo.color = info.color;
        mPenInfo.isCurvable = info.isCurvable;
        mPenInfo.isEraserEnabled = info.isEraserEnabled;
        mPenInfo.advancedSetting = info.advancedSetting;
        // These three pen names also get the floating bitmap sized to the page before the pen is
        // switched.
        if( info.name.compareTo( "com.samsung.android.sdk.pen.pen.preload.Marker" ) == 0 ||
                info.name.compareTo( "com.samsung.android.sdk.pen.pen.preload.ObliquePen" ) == 0 ||
                info.name.compareTo( "com.samsung.android.sdk.pen.pen.preload.Pencil2" ) == 0) {
            Native_setFloatingBitmapSize(nativeDirect, mBitmapWidth, mBitmapHeight);
        }

        this.Native_setPenStyle(nativeDirect, info.name);

        this.Native_setPenColor(nativeDirect, info.color);

        this.Native_setPenSize(nativeDirect, info.size);

        this.Native_enablePenCurve(nativeDirect, info.isCurvable);

        this.Native_setAdvancedSetting(nativeDirect, info.advancedSetting);

        // The pointer image follows the pen only when no tool type 1–4 maps to action 5; the pen
        // hover point is set only when the stylus maps to action 2.
        if (mToolTip != null && mHoverPointer != null &&
                getToolTypeAction(1) != 5 &&
                getToolTypeAction(2) != 5 &&
                getToolTypeAction(4) != 5 &&
                getToolTypeAction(3) != 5){
            mHoverPointer.setPointerDrawable(mToolTip, info.name, info.color, info.size);
            if (getToolTypeAction(2) == 2){
                mHoverPointer.setPenHoverPoint(info.name);
            }
        }
        if( mSpenHapticSound != null ) {
            synchronized (mSpenHapticSound) {
                // The haptic helper gets the size read back from the native engine, not the
                // requested one.
                if (mSpenHapticSound != null)
                    mSpenHapticSound.setPenSize(info.name, this.Native_getPenSize(nativeDirect));
            }
        }
        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(info);
        }
    }

    /**
     * Refreshes name, size, colour, curve flag and advanced setting from the native engine;
     * sizeLevel and the eraser flag keep their values from the last setPenSettingInfo.
     */
    public SpenSettingPenInfo getPenSettingInfo(){
        if (this.nativeDirect == 0) {
            return null;
        }
        mPenInfo.name = this.Native_getPenStyle(nativeDirect);
        mPenInfo.size = this.Native_getPenSize(nativeDirect);
        mPenInfo.color = this.Native_getPenColor(nativeDirect);
        mPenInfo.isCurvable = this.Native_isPenCurve(nativeDirect);
        mPenInfo.advancedSetting = this.Native_getAdvancedSetting(nativeDirect);

        return new SpenSettingPenInfo(mPenInfo);
    }

    /**
     * The haptic helper again gets the size read back from the native engine after it was set.
     */
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        if (this.nativeDirect == 0 || info == null) {
            return;
        }
        this.Native_setEraserSize(nativeDirect, info.size);

        if (mToolTip != null && mHoverPointer != null &&
                getToolTypeAction(1) != 5 &&
                getToolTypeAction(2) != 5 &&
                getToolTypeAction(4) != 5 &&
                getToolTypeAction(3) != 5){
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
        }
        if( mSpenHapticSound != null )
            mSpenHapticSound.setEraserSize( this.Native_getEraserSize(nativeDirect) );
        if (mEraserChangeListener != null)
            mEraserChangeListener.onChanged(info);
    }

    public SpenSettingEraserInfo getEraserSettingInfo(){
        if (this.nativeDirect == 0) {
            return null;
        }
        SpenSettingEraserInfo info = new SpenSettingEraserInfo();
        if (info != null) {
            info.size = this.Native_getEraserSize(nativeDirect);
        }
        return info;
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        if (this.nativeDirect == 0 || info == null) {
            return;
        }
        // Remover type 0 uses the size-20 remover image and type 1 the size-40 one, matching the
        // circle radii in onTouchCursor.
        if (mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5){
            if (info.type == 0) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
            } else if (info.type == 1) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
            }
        }
        Native_setRemoverType(nativeDirect, info.type);
        Native_setRemoverSize(nativeDirect, info.size);
        if( mSpenHapticSound != null ) {
            mSpenHapticSound.setRemoverSize( this.Native_getRemoverSize(nativeDirect) );
        }
        if (mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(info);
        }
    }

    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        if (this.nativeDirect == 0) {
            return null;
        }
        SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();
        info.type = Native_getRemoverType(nativeDirect);
        info.size = Native_getRemoverSize(nativeDirect);
        return info;
    }

    /**
     * stopTouch runs first, so a stroke in progress ends under the old mapping before the scroll
     * bar, pointer and native engine switch.
     */
    public void setToolTypeAction(int toolType, int toolAction) {
        if (this.nativeDirect == 0) {
            return;
        }
        Log.d(TAG, "setToolTypeAction toolType:" + toolType + " action:" + toolAction);
        this.stopTouch(false);
        this.mScroll.setToolTypeAction(toolType, toolAction);
        if (mHoverPointer != null) {
            // Only the stylus mapping (tool type 2) changes the hover pointer here.
            if (toolType == 2) {
                setHoverPointer(toolAction);
            }
        }
        // Actions 6 and 8 need the floating bitmap sized to the page, as in setPenSettingInfo.
        if (toolAction == 6
                || toolAction == 8) {
            Native_setFloatingBitmapSize(nativeDirect, mBitmapWidth, mBitmapHeight);
        }
        this.Native_setToolTypeAction( nativeDirect, toolType, toolAction );
    }

    /**
     * Picks the pointer image by action: 2 pen (style, colour, size from native), 3 eraser size, 4
     * remover image by type, 6 selection type, 5 hover image. Anything else, or no tool tip
     * helper, clears the pointer.
     */
    private void setHoverPointer(int action) {
        Log.d(TAG, "setHoverPointer action:" + action);
        if (action == 2 && mToolTip != null) {
            mHoverPointer.setPointerDrawable(mToolTip, this.Native_getPenStyle( nativeDirect), this.Native_getPenColor( nativeDirect), this.Native_getPenSize( nativeDirect));
            mHoverPointer.setPenHoverPoint(this.Native_getPenStyle(nativeDirect));
        } else if (action == 3 && mToolTip != null) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(this.Native_getEraserSize( nativeDirect)));
            mHoverPointer.setPenHoverPoint(null);
        } else if (action == 4 && mToolTip != null) {
            if (this.Native_getRemoverType( nativeDirect) == 0)
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
            else
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
            mHoverPointer.setPenHoverPoint(null);
        } else if (action == 6 && mToolTip != null) {
            SpenSettingSelectionInfo selectionInfo = this.getSelectionSettingInfo();
            if (selectionInfo != null) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(selectionInfo.type));
                mHoverPointer.setPenHoverPoint(null);
            }
        } else if (action == 5 && mToolTip != null) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);
        } else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    /**
     * The argument is an Android tool type (for example MotionEvent.TOOL_TYPE_STYLUS is 2) or
     * another key the native engine knows, such as the 6 used for the side button; 0 is returned
     * when the engine is gone.
     */
    public int getToolTypeAction(int toolType) {
        if (this.nativeDirect == 0) {
            return 0;
        }
        return this.Native_getToolTypeAction( nativeDirect, toolType );
    }

    public int getCanvasWidth() {
        if (this.nativeDirect == 0) {
            return 0;
        }
        return mPageDoc != null ? mPageDoc.getWidth() : 0;
    }

    public int getCanvasHeight() {
        if (this.nativeDirect == 0) {
            return 0;
        }
        return mPageDoc != null ? mPageDoc.getHeight() : 0;
    }

    /**
     * The callback is stored only when the listener object is non-null. It is then told at once if
     * the current page changes the magic pen state.
     */
    public void setBackgroundColorChangeListener(Object listener, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener callback) {
        if (this.nativeDirect == 0) {
            return;
        }

        if(listener != null) {
            Log.d(TAG, "setBackgroundColorListener");
            mBackgroundColorChangeListener = callback;
            if( mPageDoc != null && mPageDoc.isValid() ){
                if(mBackgroundColorChangeListener != null){
                    // The magic pen is enabled when the background is fully opaque (alpha byte
                    // 0xFF) or has an image. Example: colour 0x80FFFFFF has alpha 0x80, so it is
                    // disabled unless there is an image.
                    boolean magicPenEnable = (((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF) | mPageDoc.hasBackgroundImage();
                    if(magicPenEnable != mMagicPenEnabled){
                        mBackgroundColorChangeListener.onChanged(magicPenEnable);
                        mMagicPenEnabled = magicPenEnable;
                    }
                }
            }
        }
    }

    /**
     * Runs under mLock because touch handling uses the native engine under the same lock.
     */
    public void setZoom(float centerX, float centerY, float zoomRatio) {
        if (this.nativeDirect == 0) {
            return;
        }
        synchronized (mLock) {
            this.Native_setZoom(nativeDirect, centerX, centerY, zoomRatio) ;
        }
    }

    public float getZoomRatio() {
        if (this.nativeDirect == 0) {
            return 0.0f;
        }
        return this.Native_getZoomRatio(nativeDirect);
    }

    public boolean setMaxZoomRatio(float ratio) {
        if (this.nativeDirect == 0) {
            return false;
        }
        return this.Native_setMaxZoomRatio(nativeDirect, ratio);
    }

    public float getMaxZoomRatio() {
        if (this.nativeDirect == 0) {
            return 0.0f;
        }
        return this.Native_getMaxZoomRatio(nativeDirect);
    }

    public boolean setMinZoomRatio(float ratio) {
        if (this.nativeDirect == 0) {
            return false;
        }
        return this.Native_setMinZoomRatio(nativeDirect, ratio);
    }

    public float getMinZoomRatio() {
        if (this.nativeDirect == 0) {
            return 0.0f;
        }
        return this.Native_getMinZoomRatio(nativeDirect);
    }

    /**
     * A null point throws through SpenError; a valid one pans with anti-aliased scrolling.
     */
    public void setPan(PointF panPoint) {
        if (this.nativeDirect == 0) {
            return;
        }
        if( panPoint == null ){
            SpenError.ThrowUncheckedException(7, " position instance must not be null");
            return;
        }
        this.Native_setPan(nativeDirect, panPoint.x, panPoint.y, true);
    }

    public PointF getPan() {
        if (this.nativeDirect == 0) {
            return null;
        }
        PointF panPoint = new PointF();
        this.Native_getPan(nativeDirect, panPoint);
        return panPoint;
    }

    /**
     * The view is redrawn only when the colour actually changes.
     */
    public void setBlankColor(int color) {
        if (this.nativeDirect == 0) {
            return;
        }
        if( color != mBlackPaint.getColor() ){
            mBlackPaint.setColor( color ) ;
            this.onUpdateCanvas(null, false);
        }
    }

    public int getBlankColor() {
        if (this.nativeDirect == 0) {
            return 0;
        }
        return mBlackPaint.getColor();
    }

    /**
     * Switches pages without animation. Returns true for the current page or after switching, and
     * false for a null, invalid or mid-animation page. A null page also detaches the native engine
     * from any page.
     */
    public synchronized boolean setPageDoc( SpenPageDoc page, boolean isAppendHistory ){
        synchronized (mLock) {
            if (this.nativeDirect == 0) {
                return false;
            }
            if (page == null) {
                Log.e(TAG, "setPageDoc is closed");
                this.Native_setPageDoc(nativeDirect, null, isAppendHistory);
                mPageDoc = null;
                return false;
            }
            Log.d(TAG, "setPageDoc " + page.toString());
            // Re-setting the same page returns without closing controls or touching the native
            // engine.
            if (page.equals(mPageDoc)) {
                Log.e(TAG, "setPageDoc is same");
                return true;
            } else if (!page.isValid()) {
                Log.e(TAG, "setPageDoc is closed");
                return false;
            } else if (Native_isWorkingAnimation(nativeDirect) == true) {
                return false;
            }

            // Pending recognition, an open stroke frame, the auto recognizer and the selection
            // control all refer to the old page, so they are cleared before the switch.
            if (mShapeRecognitionTimer != null) {
                mShapeRecognitionTimer.cancel();
                mShapeRecognitionTimer = null;
            }
            if (mStrokeFrame != null) {
                this.cancelStrokeFrame();
            }
            if (mAutoRecognizer != null) {
                mAutoRecognizer.close();
            }
            closeControl();
            mPageDoc = page;
            mBitmapWidth = page.getWidth();
            mBitmapHeight = page.getHeight();

            // Geometry must be recomputed from the new page size before the native engine draws
            // it.
            deltaZoomSizeChanged();
            if (mBackgroundColorChangeListener != null) {
                boolean magicPenEnable = (((page.getBackgroundColor() >> 24) & 0xFF) == 0xFF) | page.hasBackgroundImage();
                if (magicPenEnable != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(magicPenEnable);
                    mMagicPenEnabled = magicPenEnable;
                }
            }
            // mPageDoc was already set above; a false native result leaves it pointing at the new
            // page and still returns true.
            if (this.Native_setPageDoc(nativeDirect, page, isAppendHistory) == true) {
                mPageDoc = page;
            }
            Log.d(TAG, "setPageDoc done");
            return true;
        }
    }

    /**
     * Switches pages with a page-turn animation. A screenshot of the old page is saved before the
     * switch and one of the new page after it, then the animation starts in the given direction.
     * Returns false for null, invalid or mid-animation pages.
     */
    public synchronized boolean setPageDoc( SpenPageDoc page, int direction, int animationOption, float sourcePosY ){
        if (this.nativeDirect == 0) {
            return false;
        }
        synchronized (mLock) {
            if (page == null) {
                Log.e(TAG, "setPageDoc is closed");
                this.Native_setPageDoc(nativeDirect, null, false);
                mPageDoc = null;
                return false;
            }

            if (page.equals(mPageDoc)) {
                Log.e(TAG, "setPageDoc is same");
                return true;
            }
            if (!page.isValid()) {
                Log.e(TAG, "setPageDoc is closed");
                return false;
            }

            if (Native_isWorkingAnimation(nativeDirect)) {
                return false;
            }
            // Pen sound is registered again before the page changes.
            if (mSpenHapticSound != null) {
                synchronized (mSpenHapticSound) {
                    if (mSpenHapticSound != null)
                        mSpenHapticSound.registerPensoundSolution();
                }
            }
            if (mShapeRecognitionTimer != null) {
                mShapeRecognitionTimer.cancel();
                mShapeRecognitionTimer = null;
            }
            if (mStrokeFrame != null) {
                this.cancelStrokeFrame();
            }

            if (mAutoRecognizer != null) {
                mAutoRecognizer.close();
            }
            closeControl();
            // mPageDoc is null while the new page is being prepared, so getPageDoc returns null
            // until it is set below.
            mPageDoc = null;
            Log.d(TAG, "setPageDoc, direction=" + direction);
            Native_setAnimationType(nativeDirect, animationOption);
            Native_saveScreenshotForAnimation(nativeDirect, true);

            mBitmapWidth = page.getWidth();
            mBitmapHeight = page.getHeight();

            deltaZoomSizeChanged();
            if (mBackgroundColorChangeListener != null) {
                boolean magicPenEnable = (((page.getBackgroundColor() >> 24) & 0xFF) == 0xFF) | page.hasBackgroundImage();
                if (magicPenEnable != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(magicPenEnable);
                    mMagicPenEnabled = magicPenEnable;
                }
            }

            // The new page is panned to (0, sourcePosY) without anti-aliasing before it is
            // attached.
            this.Native_setPan(nativeDirect, 0, sourcePosY, false);
            this.Native_setPageDoc(nativeDirect, page, false);
            mPageDoc = page;
            Native_saveScreenshotForAnimation(nativeDirect, false);
            Native_startAnimation(nativeDirect, direction);

            return true;
        }
    }

    public synchronized SpenPageDoc getPageDoc(){
        return mPageDoc;
    }

    /**
     * Redraws through the native engine, throwing when it refuses, then re-checks whether the
     * background still allows the magic pen.
     */
    public synchronized void update(){
        if (this.nativeDirect == 0) {
            return;
        }
        synchronized (mLock) {
            if (!this.Native_update(nativeDirect)) {
                SpenError.ThrowUncheckedException(SpenError.getError(),  "We can't update this state, we can update just for append object");
            }
        }
        if (mPageDoc != null && mPageDoc.isValid()) {
            if(mBackgroundColorChangeListener != null) {
                boolean magicPenEnable = (((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF) | mPageDoc.hasBackgroundImage();
                if (magicPenEnable != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(magicPenEnable);
                    mMagicPenEnabled = magicPenEnable;
                }
            }
        }
    }

    /**
     * An empty or null list is only logged. An open stroke frame is cancelled first, and after the
     * native undo the control is refitted or closed if its object is gone.
     */
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] undoInfoList) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (undoInfoList == null || undoInfoList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        if (mStrokeFrame != null) {
            this.cancelStrokeFrame();
        }
        if (!Native_updateUndo(nativeDirect, undoInfoList, undoInfoList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError()) ;
        }
        // fitControlToObject closes the control when undo removed its object from the page.
        this.fitControlToObject();
    }

    /**
     * Same as updateUndo, but an open stroke frame is left alone.
     */
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] redoInfoList) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (redoInfoList == null || redoInfoList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        if (!Native_updateRedo(nativeDirect, redoInfoList, redoInfoList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError()) ;
        }
        this.fitControlToObject();
    }

    /**
     * These setters only store the listener, and ignore it once the native engine is gone.
     */
    public void setPreTouchListener(SpenTouchListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        mPreTouchListener = listener;
    }

    public void setTouchListener(SpenTouchListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        mTouchListener = listener;
    }

    public void setFlickListener(SpenFlickListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mFlickListener = listener;
    }

    public void setHoverListener(SpenHoverListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mHoverListener = listener ;
    }

    public void setLongPressListener(SpenLongPressListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mLongPressListener = listener ;
    }

    public void setColorPickerListener(SpenColorPickerListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mColorPickerListener = listener;
    }

    public void setZoomListener(SpenZoomListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        mZoomListener = listener;
    }

    public void setPageEffectListener(SpenPageEffectListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mPageEffectListener = listener ;
    }

    public void setPenChangeListener(SpenPenChangeListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mPenChangeListener = listener;
    }

    public void setEraserChangeListener(SpenEraserChangeListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mEraserChangeListener = listener;
    }

    public void setRemoverChangeListener(SpenRemoverChangeListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mRemoverChangeListener = listener;
    }

    public void setTextChangeListener(SpenTextChangeListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mTextChangeListener = listener;
    }

    public void setTextScrollListener(SpenTextScrollListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mTextScrollListener = listener;
    }

    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        mShapeChangeListener = listener;
    }

    public void setControlListener(SpenControlListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mControlListener = listener;
    }

    /**
     * With includeEditText the bitmap covers the whole view; otherwise it covers the page/view
     * overlap. Capturing before layout or before the hardware UI is ready throws.
     */
    public Bitmap captureCurrentView(boolean includeEditText) {
        synchronized (mLock) {
            if (this.nativeDirect == 0) {
                Log.e(TAG, "Native canvas is null!");
                return null;
            }
            if (mScreenWidth == 0 || mScreenHeight == 0) {
                Log.e(TAG, "Not yet to create view");
                SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
                return null;
            }
            if (!mHwuiHandler.canInvoke()) {
                Log.e(TAG, "CapturePage FAILED!: HWUI is not initialized yet");
                SpenError.ThrowUncheckedException(4, " : HWUI is not initialized yet.");
                return null;
            }
            Bitmap bitmap = null;
            try {
                if (!includeEditText) {
                    bitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
                }
                if (Native_captureCurrentView(nativeDirect, bitmap, includeEditText)) {
                    return bitmap;
                } else {
                    Log.e(TAG, "Native_captureCurrentView failed");
                    bitmap.recycle();
                    return null;
                }
            } catch (Throwable e) {
                Log.e(TAG, "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            }
            return bitmap;
        }
    }

    public Bitmap capturePage(float bmpRatio) {
        return this.capturePage(bmpRatio, 0) ;
    }

    /**
     * The bitmap size is the page size times bmpRatio, truncated. Example: a 1000×2000 page at 0.5
     * gives 500×1000. Null is returned when the bitmap cannot be created or the native capture
     * fails.
     */
    public Bitmap capturePage(float bmpRatio, int bgColor) {
        synchronized (mLock) {
            Log.d(TAG, "capturePage ratio:" + bmpRatio + " bgColor:" + String.format("%x", bgColor));
            if (this.nativeDirect == 0) {
                return null;
            }
            if (!mHwuiHandler.canInvoke()) {
                Log.e(TAG, "CapturePage FAILED!: HWUI is not initialized yet");
                SpenError.ThrowUncheckedException(4, " : HWUI is not initialized yet.");
                return null;
            }
            try {
                Bitmap bmp = Bitmap.createBitmap((int) (mBitmapWidth * bmpRatio),
                        (int) (mBitmapHeight * bmpRatio), Bitmap.Config.ARGB_8888);
                if (Native_capturePage(nativeDirect, bmp, bgColor)) {
                    return bmp;
                } else {
                    Log.e(TAG, "Failed to capture page");
                    bmp.recycle();
                }
            } catch (Throwable e) {
                Log.e(TAG, "Failed to create bitmap");
            }
            return null;
        }
    }

    public void setZoomable(boolean enable) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.Native_enableZoom(nativeDirect, enable);
    }

    public boolean isZoomable() {
        if (this.nativeDirect == 0) {
            return false ;
        }
        return this.Native_isZoomable(nativeDirect);
    }

    public void showThumbnail(boolean enable) {
        Log.d(TAG, "showThumbnail");
    }

    /**
     * Turning the tool tip off also removes the pen hover point and the hovering icon.
     */
    public void setToolTipEnabled(boolean enable) {
        Log.d(TAG, "setToolTipEnabled=" + enable);
        mIsToolTip = enable ;
        if (!enable) {
            if (mHoverPointer != null) {
                mHoverPointer.setPenHoverPoint(null);
                mHoverPointer.removeHoveringIcon();
            }
        }
    }

    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    public void setDoubleTapEnabled(boolean enable) {
        Log.d(TAG, "setDoubleTapEnabled=" + enable);
        mIsDoubleTap = enable;
    }

    public boolean isDoubleTapEnabled() {
        return mIsDoubleTap;
    }

    /**
     * Replaces any current control, wires its listeners, fits it and adds it to the parent layout
     * when attached. mIsControlSelect makes the current gesture continue into the new control.
     */
    public void setControl( SpenControlBase control ){
        if (this.nativeDirect == 0) {
            return;
        }
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
            return;
        }
        if( mControl != null ){
            mControl.close() ;
            mControl = null ;
        }
        Log.d(TAG, "setControl") ;

        mIsControlSelect = true;
        mControl = control ;
        // BaseControlListener removes the control from the parent and clears mControl when it
        // closes.
        mControl.setListener(new BaseControlListener());
        mControl.setViewType(1);
        mControl.setSmartGuideEnabled(mSmartGuideEnabled);
        mControl.fit() ;
        // Text boxes and shapes both report text actions through OnTextActionListener.
        if( control instanceof SpenTextBoxInterface) {
            if( control instanceof  SpenControlTextBox)
                ((SpenControlTextBox) control).setActionListener(new OnTextActionListener()) ;
            else if( control instanceof SpenControlShape)
                ((SpenControlShape) control).setActionListener(new OnTextActionListener()) ;
        }
        if( mParentLayout != null ){
            mParentLayout.addView( mControl );
        }
    }

    public SpenControlBase getControl() {
        if (this.nativeDirect == 0) {
            return null;
        }
        return mControl ;
    }

    /**
     * Closes the control once. Its close callback runs BaseControlListener.onClosed, which clears
     * mControl, and the flag keeps calls made during that close from closing it again. An
     * IllegalArgumentException from the control is only printed.
     */
    public void closeControl() {
        if (this.nativeDirect == 0) {
            return;
        }
        if( mControl != null && !mTransactionClosingControl ){

            mTransactionClosingControl = true ;

            try{
                mControl.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mTransactionClosingControl = false;
        }
    }

    /**
     * The view is redrawn so that the scroll bar change shows at once.
     */
    public void setScrollBarEnabled( boolean enable ){
        if (this.nativeDirect == 0) {
            return;
        }
        if( mScroll != null ){
            mScroll.enableScroll(enable);
            this.onUpdateCanvas(null, false);
        }
    }

    public boolean isScrollBarEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        boolean result = false ;
        if( mScroll != null )
            result =  mScroll.isScroll() ;
        return result ;
    }

    public void setHorizontalScrollBarEnabled( boolean enable ){
        if (this.nativeDirect == 0) {
            return;
        }
        if( mScroll != null ){
            mScroll.enableHorizontalScroll(enable);
        }
    }

    public boolean isHorizontalScrollBarEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        boolean result = false ;
        if( mScroll != null )
            result =  mScroll.isHorizontalScroll() ;
        return result ;
    }

    public void setVerticalScrollBarEnabled( boolean enable ){
        if (this.nativeDirect == 0) {
            return;
        }
        if( mScroll != null ){
            mScroll.enableVerticalScroll(enable);
        }
    }

    public boolean isVerticalScrollBarEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        boolean result = false ;
        if( mScroll != null )
            result =  mScroll.isVerticalScroll() ;
        return result ;
    }

    /**
     * True only for a text control that is currently editable.
     */
    public boolean isEditableTextBox(){
        if( mControl != null && mControl instanceof SpenTextBoxInterface &&
                ((SpenTextBoxInterface)mControl).isEditable() == true ){
            return true ;
        }
        return false ;
    }

    /**
     * A cancelled retake is shown again because retakeStrokeFrame hid it; a cancelled first take
     * was never on the page.
     */
    public void cancelStrokeFrame() {
        if( mStrokeFrame != null ){
            SpenObjectContainer container = mStrokeFrame.cancel();
            if (container != null && container.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_RETAKE) {
                container.setVisibility(true);
                update();
            }
            mStrokeFrame = null;
        }
    }

    /**
     * Swaps which of the two children of a stroke frame container is visible, then redraws. It
     * expects exactly two children.
     */
    public void changeStrokeFrame(SpenObjectContainer target) {
        if (mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (target == null) {
            throw new IllegalArgumentException("container is null");
        }
        if (target.getObject(0).isVisible()) {
            target.getObject(0).setVisibility(false);
            target.getObject(1).setVisibility(true);
        } else {
            target.getObject(1).setVisibility(false);
            target.getObject(0).setVisibility(true);
        }
        this.update();
    }


    /**
     * Moves the given strokes off the page into a hidden, non-rotatable container made of [strokes
     * with an empty image first, blank container with an empty image], marks it TAKE and starts
     * the camera flow on a capture of the current view.
     */
    public void takeStrokeFrame( Activity activity, ViewGroup viewgroup, List<SpenObjectStroke> stroke, SpenStrokeFrameListener listener ){
        if (mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if( activity == null || viewgroup == null ||
                stroke == null || listener == null ){
            throw new IllegalArgumentException("Arguments is null. activity = "+activity+" viewgroup = "+viewgroup+" stroke = "+stroke+
                    " listener = "+listener);
        }
        // A camera locked by policy or already in use cancels at once with state 33, with a new
        // empty container or null as target.
        if(SpenEngineUtil.checkMDMCameraLock(mContext) == false) {
            listener.onCanceled(33, new SpenObjectContainer());
            return;
        }
        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(33, null);
            return;
        }
        // The empty image at index 0 of each child container sits in front of the strokes or stays
        // empty.
        SpenObjectContainer orgContainer = new SpenObjectContainer();
        orgContainer.appendObject(new SpenObjectImage());
        Iterator<SpenObjectStroke> iter = stroke.iterator();
        while (iter.hasNext()) {
            SpenObjectStroke s = iter.next();

            mPageDoc.removeObject(s);
            orgContainer.appendObject(s);

        }
        // The page is redrawn without the moved strokes before the view is captured below.
        this.update();
        SpenObjectContainer blankConatinaer = new SpenObjectContainer();
        blankConatinaer.appendObject(new SpenObjectImage());

        SpenObjectContainer container = new SpenObjectContainer();
        container.setRotatable(false);
        container.setVisibility(false);
        container.appendObject(orgContainer);
        container.appendObject(blankConatinaer);
        container.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_TAKE);

        mUpdateStrokeFrameListener = listener;
        Bitmap bgBitmap = null;
        // Only a first stroke drawn with the magic pen needs a page-sized background bitmap from
        // the native engine.
        if (stroke.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Out of memory error");
                for (SpenObjectStroke s : stroke) {
                    orgContainer.removeObject(s);
                    mPageDoc.appendObject(s);
                }
                this.update();
                listener.onCanceled(SpenStrokeFrame.CANCEL_BY_CAMERA, container);
                return;
            }
            if (bgBitmap != null) {
                Native_getBackgroundBitmap(nativeDirect, bgBitmap);
            }
        }
        // The current view capture, page size, last frame type, pan, zoom and frame offset let the
        // stroke frame line up with what is on screen; results come back through
        // mThisStrokeFrameListener.
        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.take(activity, this.captureCurrentView(true), bgBitmap, mPageDoc.getWidth(), mPageDoc.getHeight(),
                mStrokeFrameType, container, mThisStrokeFrameListener, this.getPan(), this.getZoomRatio(), this.getFrameStartPosition(), viewgroup);
    }

    /**
     * Runs the camera flow again on an existing stroke frame container, which is hidden while the
     * flow runs. Blocked cameras cancel at once with state 34 and leave the container as it was.
     */
    public void retakeStrokeFrame( Activity activity, ViewGroup viewgroup, SpenObjectContainer stroke, SpenStrokeFrameListener listener ){
        if (mPageDoc == null || mPageDoc.isValid() == false) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if( activity == null || viewgroup == null ||
                stroke == null || listener == null ){
            throw new IllegalArgumentException("Arguments is null. activity = "+activity+" viewgroup = "+viewgroup+" stroke = "+stroke+
                    " listener = "+listener);
        }
        if(SpenEngineUtil.checkMDMCameraLock(mContext) == false) {
            listener.onCanceled(34, stroke);
            return;
        }
        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(34, stroke);
            return;
        }

        stroke.setVisibility(false);
        this.update();

        // Control touch is disabled while the capture starts and re-enabled 30 ms later by the
        // runnable at the end.
        if (mControl != null) {
            mControl.setTouchEnabled(false);
        }

        Bitmap bgBitmap = null;
        SpenObjectContainer container = (SpenObjectContainer)stroke.getObject(0);
        // Only the first stroke decides whether a background bitmap is needed
        for(SpenObjectBase temp : container.getObjectList()) {
            if (temp.getType() != 1) {
                continue;
            }
            if (((SpenObjectStroke)temp).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                try {
                    bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "Out of memory error");
                    stroke.setVisibility(true);
                    this.update();
                    if (mControl != null) {
                        mControl.setTouchEnabled(true);
                    }
                    return;
                }
                if (bgBitmap != null) {
                    Native_getBackgroundBitmap(nativeDirect, bgBitmap);
                }
            }
            break;
        }
        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(activity, this.captureCurrentView(true), bgBitmap, mPageDoc.getWidth(), mPageDoc.getHeight(),
                mStrokeFrameType, stroke, mThisStrokeFrameListener, this.getPan(), this.getZoomRatio(), this.getFrameStartPosition(), viewgroup);

        // The Handler posts to the Looper of the calling thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                if (mControl != null) {
                    mControl.setTouchEnabled(true);
                }
            }
        }, 30);
    }

    /**
     * The frame offset of the page inside the view, in view pixels.
     */
    public PointF getFrameStartPosition(){
        if (this.nativeDirect == 0) {
            return null;
        }
        return new PointF(mScreenStartX, mScreenStartY);
    }

    /**
     * The smart-scale settings are handed straight to the detector; nothing is kept here.
     */
    public void setSmartScaleEnabled( boolean enable, Rect region, int effectFrame, int responseTime, float sourceRatio, float destRatio){
        if (this.nativeDirect == 0) {
            return;
        }
        if( mSmartScaleGestureDetector != null ){
            mSmartScaleGestureDetector.enableSmartScale( enable, region, effectFrame, responseTime, sourceRatio, destRatio );
        }
    }

    public boolean isSmartScaleEnabled(){
        if (this.nativeDirect == 0) {
            return false;
        }
        if( mSmartScaleGestureDetector != null ){
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        }
        return false ;
    }

    public void setHorizontalSmartScrollEnabled( boolean enable, Rect leftRegion, Rect rightRegion, int responseTime, int velocity){
        if (this.nativeDirect == 0) {
            return ;
        }
        if( mSmartScaleGestureDetector != null ){
            mSmartScaleGestureDetector.enableHorizontalSmartScroll( enable, leftRegion, rightRegion, responseTime, velocity);
        }
    }

    public boolean isHorizontalSmartScrollEnabled(){
        if (this.nativeDirect == 0) {
            return false;
        }
        if( mSmartScaleGestureDetector != null ){
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }
        return false ;
    }

    public void setVerticalSmartScrollEnabled( boolean enable, Rect topRegion, Rect bottomRegion, int responseTime, int velocity ){
        if (this.nativeDirect == 0) {
            return;
        }
        if( mSmartScaleGestureDetector != null ){
            mSmartScaleGestureDetector.enableVerticalSmartScroll( enable, topRegion, bottomRegion, responseTime, velocity );
        }
    }

    public boolean isVerticalSmartScrollEnabled(){
        if (this.nativeDirect == 0) {
            return false;
        }
        if( mSmartScaleGestureDetector != null ){
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        }
        return false ;
    }

    /**
     * The pointer image follows the selection type only when no tool type 1–4 maps to action 5.
     */
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        if (this.nativeDirect == 0 || info == null) {
            return;
        }
        if (mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5){
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
        }
        this.Native_setSelectionType(nativeDirect, info.type);
        if (mSelectionChangeListener != null)
            mSelectionChangeListener.onChanged(info);
    }

    public SpenSettingSelectionInfo getSelectionSettingInfo(){
        if (this.nativeDirect == 0) {
            return null;
        }
        SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();
        info.type = this.Native_getSelectionType(nativeDirect);
        return info;
    }

    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        mSelectionChangeListener = listener;
    }

    public void setHyperTextListener(SpenHyperTextListener listener){
        if (this.nativeDirect == 0) {
            return;
        }
        mHyperTextListener = listener;
    }

    public void setHyperTextViewEnabled(boolean enable) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.Native_setHyperTextViewEnabled(nativeDirect, enable);
    }

    public boolean isHyperTextViewEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        return this.Native_isHyperTextViewEnabled(nativeDirect);
    }

    /**
     * The broadcast receiver is registered once, on the first non-null listener, and stays
     * registered until close().
     */
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        mPenDetachmentListener = listener;
        if (mPenDetachmentListener != null && mContext != null && mDetachReceiver == null) {
            // The action is added twice; an IntentFilter keeps duplicates, which has no effect on
            // matching.
            final String BROADCAST_PEN_INSERT_ACTION = "com.samsung.pen.INSERT";
            IntentFilter intentFilter = new IntentFilter(BROADCAST_PEN_INSERT_ACTION);
            intentFilter.addAction(BROADCAST_PEN_INSERT_ACTION);

            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, intentFilter);
        }
    }

    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        mZoomAnimationListener = listener;
    }

    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    /**
     * Only stops the auto recognizer while it is morphing.
     */
    public void stopAnimation() {
        if (mAutoRecognizer != null) {
            if (mIsMorphing == true) {
                mAutoRecognizer.stop();
            }
        }
    }

    public void setUnderline(boolean enable) {
        Log.d(TAG, "setUnderline " + enable);

        Native_setUnderline(this.nativeDirect, enable);
    }

    /**
     * Sizes the bitmap from the union of the objects' drawn rectangles, as joined by
     * SpenEngineUtil.joinRect, truncated to whole pixels.
     */
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int bgColor) {
        if( objectList == null || objectList.size() == 0 ){
            return null;
        }
        RectF rect = new RectF();
        Iterator<SpenObjectBase> iterator = objectList.iterator();
        while (iterator.hasNext()) {
            SpenObjectBase object = iterator.next();
            RectF bound = object.getDrawnRect();
            SpenEngineUtil.joinRect(rect, bound);
        }
        return drawObjectList(objectList, (int)rect.width(), (int)rect.height(), bgColor);
    }

    /**
     * Returns null for an empty list or a failed native draw. Failure to create the bitmap throws
     * E_OUT_OF_MEMORY.
     */
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int width, int height, int bgColor) {
        if( objectList == null || objectList.size() == 0 ){
            return null;
        }

        synchronized (mLock) {
            try {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (Native_drawObjectList(nativeDirect, bitmap, objectList)) {
                    return bitmap;
                } else {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to create bitmap");
                SpenError.ThrowUncheckedException(SpenError.E_OUT_OF_MEMORY) ;
            }
            return null;
        }
    }

    /**
     * Native bridge. Every call except Native_init and Native_isSupported takes the engine handle,
     * so callers check nativeDirect before using it.
     */
    private static native long Native_init();
    private static native void Native_finalizeOnHwuiThread(long nativeDirect, long jniFunctor);
    private static native void Native_setScreenSize(long nativeDirect, int width, int height);
    private static native boolean Native_construct(long nativeDirect, Context context,
                                                   SpenHwuiInDirectView inDirect, RectF dirtyRect, SpenHwuiHandler handler);
    private static native long Native_createHwuiFunctor(long nativeDirect);
    private static native boolean Native_onTouch(long nativeDirect, MotionEvent event, int toolType);
    private static native boolean Native_onHover(long nativeDirect, MotionEvent event, int toolType);
    private static native boolean Native_onLongPress(long nativeDirect, MotionEvent event, int toolType);
    private static native boolean Native_setPageDoc(long nativeDirect, SpenPageDoc pageDoc, boolean isAppendHistory);
    private static native boolean Native_setToolTypeAction(long nativeDirect, int toolType, int action);
    private static native int Native_getToolTypeAction(long nativeDirect, int toolType);
    private static native void Native_enableZoom(long nativeDirect, boolean enable);
    private static native boolean Native_isZoomable(long nativeDirect);
    private static native void Native_setZoom(long nativeDirect, float centerX, float centerY, float zoomRatio);
    private static native float Native_getZoomRatio(long nativeDirect);
    private static native boolean Native_setMaxZoomRatio(long nativeDirect, float maxZoom);
    private static native float Native_getMaxZoomRatio(long nativeDirect);
    private static native boolean Native_setMinZoomRatio(long nativeDirect, float minZoom);
    private static native float Native_getMinZoomRatio(long nativeDirect);
    private static native void Native_setPan(long nativeDirect, float x, float y, boolean isAntiAliasedScroll);
    private static native void Native_getPan(long nativeDirect, PointF pt);

    private static native boolean Native_setPenStyle(long nativeDirect, String style);
    private static native String Native_getPenStyle(long nativeDirect);
    private static native void Native_setPenColor(long nativeDirect, int color);
    private static native int Native_getPenColor(long nativeDirect);
    private static native void Native_setPenSize(long nativeDirect, float size);
    private static native float Native_getPenSize(long nativeDirect);
    private static native void Native_enablePenCurve(long nativeDirect, boolean enable);
    private static native boolean Native_isPenCurve(long nativeDirect);
    private static native void Native_setAdvancedSetting(long nativeDirect, String advancedSetting);
    private static native String Native_getAdvancedSetting(long nativeDirect);

    private static native boolean Native_setEraserSize(long nativeDirect, float size);
    private static native float Native_getEraserSize(long nativeDirect);
    private static native boolean Native_update(long nativeDirect);
    private static native boolean Native_updateHistory(long nativeDirect);
    private static native void Native_inVisibleUpdate(long nativeDirect, int handle, boolean addHistory, boolean isCreate);
    private static native void Native_setRemoverType(long nativeDirect, int type);
    private static native void Native_setRemoverSize(long nativeDirect, float size);
    private static native void Native_getBackgroundBitmap(long nativeDirect, Bitmap bitmap);
    private static native ArrayList<Object> Native_command(long nativeDirect, int command, ArrayList<Object> params, int len);
    private static native int Native_getEraserType(long nativeDirect);
    private static native int Native_getRemoverType(long nativeDirect);
    private static native float Native_getRemoverSize(long nativeDirect);

    private static native boolean Native_transmitMotionEvent(long nativeDirect, SpenPenEvent event);
    private static native boolean Native_onSingleTapUp(long nativeDirect, MotionEvent event, int toolType);
    private static native void Native_setSelectionType(long nativeDirect, int type);
    private static native int Native_getSelectionType(long nativeDirect);
    private static native void Native_setHyperTextViewEnabled(long nativeDirect, boolean enable);
    private static native boolean Native_isHyperTextViewEnabled(long nativeDirect);
    private static native boolean Native_updateUndo(long nativeDirect, SpenPageDoc.HistoryUpdateInfo[] undoInfoList, int length);
    private static native boolean Native_updateRedo(long nativeDirect, SpenPageDoc.HistoryUpdateInfo[] redoInfoList, int length);
    private static native void Native_setFloatingBitmapSize(long nativeDirect, int width, int height);
    private static native void Native_stopTemporaryStroke(long nativeDirect);
    private static native void Native_getTemporaryStroke(long nativeDirect, ArrayList<SpenObjectStroke> stroke);
    private static native void Native_drawTemporaryObject(long nativeDirect, ArrayList<SpenObjectBase> objectList, ArrayList<SpenObjectBase> rest, int opacity);
    private static native boolean Native_drawObjectList(long nativeDirect, Bitmap bitmap, ArrayList<SpenObjectBase> objectList);
    private static native boolean Native_isClearedFloatingLayer(long nativeDirect);
    private static native void Native_setUnderline(long nativeDirect, boolean enable);
    private static native void Native_stopTouch(long nativeDirect, boolean isCancel);
    private static native boolean Native_isSupported();

    private static native void Native_onTrimMemory(long nativeDirect);
    private static native void Native_onResume(long nativeDirect);
    private static native boolean Native_capturePage(long nativeDirect, Bitmap bmp, int bgColor);
    private static native boolean Native_captureCurrentView(long nativeDirect, Bitmap bmp, boolean includeTransTextView);
    private static native void Native_setMorphing(long nativeDirect, boolean isMorphing);
    private static native void Native_setAnimationType(long nativeDirect, int type);
    private static native boolean Native_saveScreenshotForAnimation(long nativeDirect, boolean removeHwuiBackground);
    private static native void Native_startAnimation(long nativeDirect, int direction);
    private static native boolean Native_isWorkingAnimation(long nativeDirect);
    private static native void Native_onPageAnimationStop(long nativeDirect);

    private static native void Native_setBackgoundColor(long nativeDirect, int color);
    private static native void Native_setDensity(long nativeDirect, float density);
    private static native boolean Native_setResolution(long nativeDirect, int width, int height);
    private static native void Native_progressUiThread(long nativeDirect);
    /**
     * Sets the background color.
     *
     * @param color The background color
     */
    @Override
    public void setBackgroundColor(int color) {
        if (nativeDirect == 0) {
            return;
        }
        synchronized (mLock) {
            Native_setBackgoundColor(nativeDirect, color);
        }
    }

    /**
     * Posts to the view's thread: the app listener is told first, then the native engine stops the
     * animation and the view is redrawn. The handle is checked again inside because the engine may
     * be finalized before the post runs.
     */
    private void onPageAnimationEnd() {
        if (nativeDirect == 0) { return; }
        if (mView != null) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeDirect == 0) {
                        Log.w(TAG, "in animation mUpdateHandler.post() nativeDirect == 0");
                        return;
                    }
                    if (mPageEffectListener != null) {
                        mPageEffectListener.onFinish();
                    }
                    Native_onPageAnimationStop(nativeDirect);
                    onUpdateCanvas(null, false);
                    Log.i(TAG, "animation onFinish page turn call");
                }
            });

        }
    }

    /**
     * Maps a view rectangle to page units before searching the page: subtract the frame offset,
     * divide by zoom, add the pan. Example: frame offset 100, zoom 2, pan 50 maps x = 300 to (300
     * − 100) / 2 + 50 = 150. The rect passed in is modified.
     */
    public ArrayList<SpenObjectBase> findObjectInRect( int type, RectF rect, boolean fitToRect ){
        if (mPageDoc != null) {
            Log.d(TAG, "findObjectInRect " + rect.toString());
            float ratio = 1.0f / getZoomRatio();
            PointF pt = getPan();
            PointF screenPosition = getFrameStartPosition();
            if (pt != null && screenPosition != null) {
                Matrix m = new Matrix();
                m.setScale(ratio, ratio);
                m.postTranslate(pt.x, pt.y);
                m.preTranslate(-screenPosition.x, -screenPosition.y);
                m.mapRect(rect);
            }
            return mPageDoc.findObjectInRect(type, rect, fitToRect);
        }
        return null ;
    }

    /**
     * The no-argument Handler posts to the Looper of the calling thread, which therefore needs
     * one; the native engine is re-checked when the runnable runs.
     */
    public void invokeUiThread() {
        Log.d(TAG, "InvokeUiThread");
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(nativeDirect != 0) {
                    Native_progressUiThread(nativeDirect);
                }
            }
        });
    }

    /**
     * Turns smart-scale gestures into zoom, pan and flick actions; scaling and panning close any
     * control except style 3 first.
     */
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {

        @Override
        public void onChangeScale(float dx, float dy, float ratio) {
            if( mControl != null && mControl.getStyle() != 3) {
                closeControl();
            }
            // Zooming is switched on just for this call and switched off afterwards, whatever
            // setZoomable set before.
            setZoomable( true );
            setZoom(dx, dy, ratio );
            setZoomable( false );
        }

        @Override
        public void onChangePan(float dx, float dy) {
            if (nativeDirect == 0) {
                return;
            }
            if( mControl != null && mControl.getStyle() != 3) {
                closeControl();
            }
            // Smart-scale panning uses anti-aliased scrolling.
            Native_setPan(nativeDirect, dx, dy, true);
        }

        @Override
        public boolean onFlick(int direction) {
            Log.d(TAG, "onFlick direction = " + direction);
            // A flick during a page animation is consumed without reaching the app listener.
            if (Native_isWorkingAnimation(nativeDirect)) {
                return true;
            }
            if (mFlickListener != null) {
                return mFlickListener.onFlick(direction) ;
            }
            return false ;
        }

        /**
         * Invalidation is posted because updates can arrive off the UI thread. From Jelly Bean an
         * animation-timed invalidation is posted as well.
         */
        @Override
        public void onUpdate() {
            mView.postInvalidate();
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                mView.postInvalidateOnAnimation();
            }
        }

        @Override
        public void onUpdateScreenFrameBuffer() {
        }
    }

    /**
     * Forwards taps and long presses to the native engine and hands finger flings to the
     * smart-scale detector; every other callback declines the event.
     */
    private class OnGestureListener implements GestureDetector.OnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (nativeDirect == 0) {
                return false;
            }

            // The return value is false, so the gesture detector does not treat the tap as
            // consumed.
            Native_onSingleTapUp(nativeDirect, e, e.getToolType(0));
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (nativeDirect == 0) {
                return;
            }
            // Long presses of a skipped gesture, after close(), or after the finger moved farther
            // than mMinStrokeLength are ignored.
            if (mIsSkipTouch) {
                return;
            }

            if (mView == null) {
                return;
            }
            // The path was recorded in onTouchLongPressSkip in view coordinates and is measured
            // open.
            mTouchMeasure.setPath(mTouchPath, false);
            if (mTouchMeasure.getLength() > mMinStrokeLength) {
                return;
            }

            if (mLongPressListener != null) {
                mLongPressListener.onLongPressed(e) ;
            }

            Native_onLongPress(nativeDirect, e, e.getToolType(0));
            mView.invalidate();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings count only when the tool of the first event maps to action 1 and the detector
            // exists.
            if(e1 != null && getToolTypeAction(e1.getToolType(0)) == 1 && mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                return true;
            }
            return false;
        }
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener{

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!isZoomable())
                return false;

            // Double tap zooms only when enabled, the tool maps to action 1 and no control is
            // shown. If the page width exactly fills the view, it zooms to 1.5 times that fit;
            // otherwise it returns to the fit ratio. Example: view 1080, page 720 at fit gives
            // 1080 × 1.5 / 720 = 2.25, otherwise 1080 / 720 = 1.5.
            if (mIsDoubleTap
                    && getToolTypeAction(e.getToolType(0)) == 1
                    && mControl == null) {
                Log.d(TAG, "one finger double tab");
                float ratio = 0;
                if (mRatioBitmapWidth == mScreenWidth) {
                    ratio = (float) ((mScreenWidth * 1.5f) / (float) mBitmapWidth);
                } else {
                    ratio = (float) (mScreenWidth) / (float) mBitmapWidth;
                }
                if (mSpenZoomAnimation != null) {
                    mSpenZoomAnimation.startAnimation(e.getX(), e.getY(),
                            mRatio, ratio);
                }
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
     * Relays text control actions to the text and scroll listeners; listeners get code 0 for
     * setting changes made inside the control.
     */
    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {

        @Override
        public void onSettingTextInfoChanged( SpenSettingTextInfo info){
            if(mTextChangeListener != null){
                mTextChangeListener.onChanged(info, 0);
            }
        }

        @Override
        public boolean onSelectionChanged( int start, int end ){
            if(mTextChangeListener != null)
                return mTextChangeListener.onSelectionChanged( start, end );
            // With no listener, every selection change is allowed.
            return true ;
        }

        @Override
        public void onMoreButtonDown(SpenObjectShape object){
            // Type 2 objects are reported as text boxes and type 7 as shapes, each to its own
            // listener.
            if( object.getType() == 2 ) {
                if( mTextChangeListener != null )
                    mTextChangeListener.onMoreButtonDown( (SpenObjectTextBox)object);
            } else if( object.getType() == 7 ) {
                if( mShapeChangeListener != null )
                    mShapeChangeListener.onTextMoreButtonDown( object);
            }
        }

        @Override
        public void onFocusChanged(boolean gainFocus){
            if(mTextChangeListener != null)
                mTextChangeListener.onFocusChanged(gainFocus);
        }

        @Override
        public void onUpdateCursorRect(RectF rect){
            if(mTextScrollListener != null)
                mTextScrollListener.onUpdateCursorRect(rect);
        }
    }

    /**
     * Looks up a string in the SDK package; null when the resources or the name are missing.
     */
    private String getResourceString( String name ){
        String str = null;
        if( mSdkResources != null ){
            int strId = mSdkResources.getIdentifier( name, "string", Spen.getSpenPackageName() );
            if( strId == 0 )
                return null;
            str = mSdkResources.getString( strId );
        }
        return str;
    }

    /**
     * Cancels any earlier remover toast so that messages do not queue up, then shows a short one.
     */
    private void onShowRemoverMessage(){
        Log.d( TAG, "onShowRemoverMessage" ) ;
        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText( mContext, getResourceString( "pen_string_unable_to_erase_heavy_lines" ), Toast.LENGTH_SHORT );
        mRemoverToastMessage.show();
    }

    /**
     * Keeps the view in step with the selection control: it removes the overlay on close, redraws
     * on object changes, delays visibility updates and answers coordinate requests.
     */
    private class BaseControlListener implements SpenControlBase.ActionListener{
        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d( TAG, "BaseControlListener onClosed" ) ;
            // The overlay is removed only while it is still attached through the known parent.
            if( mControl != null && mParentLayout != null ){
                mParentLayout.removeView( mControl );
            }

            if(mPageDoc != null && mPageDoc.isValid()) {
                try {
                    // Clearing the page selection can throw; the exception is printed and closing
                    // continues.
                    mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // mControl is cleared before the app listener runs, so the listener can set a new
            // control.
            mControl = null ;
            if (mControlListener != null) {
                mControlListener.onClosed(objectList);
            }
            // The page is redrawn only when it still holds objects.
            if (mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount(true) > 0) {
                update() ;
            }
        }

        /**
         * Changes that arrive after the control is gone, or after the engine is gone, are dropped.
         */
        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d( TAG, "onObjectChanged" ) ;
            if (nativeDirect == 0) {
                return;
            }
            if( mControl == null  )
                return;

            if (mControlListener != null) {
                mControlListener.onObjectChanged(objectList);
            }
            update() ;
        }

        /**
         * Shows or hides the control's object in the native drawing. Each direction cancels a
         * pending update of the other, so the last request wins. drawImmediately acts at once on
         * the control's own object; otherwise the first listed object is updated after 20 ms.
         */
        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean visible, boolean drawImmediately) {
            Log.d(TAG, "onVisibleUpdated : visible = " + (visible == true ? "true" : "false") + ", drawImmediately = " + (drawImmediately == true ? "true" : "false"));
            if(objectList == null) {
                Log.d(TAG, "onVisibleUpdated : objectList is null.");
                return;
            } else if((objectList.size() == 0) || (objectList.get(0) == null)) {
                Log.d(TAG, "onVisibleUpdated : the size of list is zero.");
                return;
            }
            if(visible == false) {
                if( mTextVisibleUpdateRunnable != null ) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                if(drawImmediately == true) {
                    Log.d(TAG, "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeDirect, mControl.getObjectBase().getRuntimeHandle(), false, false);
                } else {
                    // The two runnables are created once and reused with the current page and
                    // object, so reposting one replaces its earlier target.
                    if( mTextInvisibleUpdateRunnable == null) {
                        mTextInvisibleUpdateRunnable = new UpdateRunnable( mPageDoc, objectList.get(0), false );
                    }else {
                        mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                }

            } else if(visible == true) {
                if( mTextInvisibleUpdateRunnable != null ) {
                    mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                }
                if(drawImmediately == true) {
                    Log.d(TAG, "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeDirect, mControl.getObjectBase().getRuntimeHandle(), true, true);
                } else {
                    if( mTextVisibleUpdateRunnable == null) {
                        mTextVisibleUpdateRunnable = new UpdateRunnable( mPageDoc, objectList.get(0), true );
                    } else {
                        mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextVisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
                }

            }
        }

        @Override
        public void onRectChanged(RectF rect, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(rect, object);
            }
        }

        @Override
        public void onRotationChanged(float degree, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged(degree, object);
            }
        }

        /**
         * Adds the requested offset to the current pan. Scrolling is anti-aliased for an editable
         * text box, and otherwise only at zoom ratio exactly 1.
         */
        @Override
        public void onRequestScroll(float dx, float dy) {
            if (nativeDirect == 0) {
                return;
            }
            PointF pan = new PointF() ;
            Native_getPan(nativeDirect, pan);
            pan.x += dx;
            pan.y += dy;
            if( isEditableTextBox() ) {
                Native_setPan(nativeDirect, pan.x, pan.y, true);
                pan = null;
            } else {
                Native_setPan(nativeDirect, pan.x, pan.y,  mRatio == 1.0f );
                pan = null;
            }
        }

        @Override
        public Bitmap onRequestBackground() {
            return null;
        }

        @Override
        public Drawable onRequestHoveringImage() {
            if(mHoverPointer == null)
                return null;
            return mHoverPointer.getPointerDrawable();
        }

        @Override
        public int onRequestPixel(int sx, int sy) {
            return 0;
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList,int menu_id) {
            if (mControlListener != null)
                mControlListener.onMenuSelected(objectList, menu_id);
        }

        /**
         * Reports the visible page frame in view pixels plus the current pan and zoom, so the
         * control can map page coordinates to the screen.
         */
        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
            info.frameRect.set(mScreenStartX, mScreenStartY, mScreenStartX+mRtoBmpItstScrWidth, mScreenStartY+mRtoBmpItstScrHeight);
            info.pan = getPan();
            info.zoomRatio = getZoomRatio();
        }
    }

    /**
     * Delayed visibility update for one object. It checks at run time that the engine, page and
     * object are still valid, because the page may change during the 20 ms delay.
     */
    private class UpdateRunnable implements Runnable {
        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;

        UpdateRunnable(SpenPageDoc doc, SpenObjectBase obj, boolean isVisible) {
            this.doc = doc;
            this.obj = obj;
            this.isVisible = isVisible;
        }

        public void setPageDoc(SpenPageDoc doc){
            this.doc = doc;
        }

        public void setObject(SpenObjectBase obj){
            this.obj = obj;
        }

        @Override
        public void run() {
            if((nativeDirect != 0) && (doc != null) && (doc.isValid() == true) && (obj != null)) {
                Log.d(TAG, "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
                if (isVisible == true) {
                    Native_inVisibleUpdate(nativeDirect, obj.getRuntimeHandle(), true, true);
                } else {
                    Native_inVisibleUpdate(nativeDirect, obj.getRuntimeHandle(), false, false);
                }
            } else {
                Log.d(TAG, "onVisibleUpdated : UpdateRunnable.. invalid state");
            }
        }
    }

    /**
     * Builds a control for the selected objects and returns true when the selection is handled,
     * including when the app listener vetoes the control. A selection without a control returns
     * false, and so does any null or empty input.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> selectedObjectList, int toolTypeAction, int selectType, float x, float y, int xyFrom){
        // Selection type 0 does not replace an existing control; other types close it first unless
        // touch on it is disabled.
        if( mControl != null && selectType == 0) return false;
        if( mControl != null ) {
            if( mControl.isTouchEnabled() == false )
                return false;
            closeControl();
        }

        if (selectedObjectList == null) {
            Log.d(TAG, "onSelectObject ObjectList is nulll");
            return false;
        }
        if (selectedObjectList.size() == 0) {
            Log.d(TAG, "onSelectObject : selected list size is zero.");
            return false;
        }

        ArrayList<Rect> boundList = new ArrayList<Rect>();
        ArrayList<SpenContextMenuItemInfo> menuList = new ArrayList<SpenContextMenuItemInfo>();
        ArrayList<Integer> viewStyleList = new ArrayList<Integer>();
        PointF offset = new PointF(x ,y);
        RectF bound = new RectF();
        SpenObjectBase object = null;
        Rect groupBound = new Rect(0, 0, 0, 0);

        Log.d(TAG, "onSelectObject : objectList.size() =" + selectedObjectList.size() );

        // Converts each object rectangle from page units to screen pixels (pan and zoom applied,
        // frame offset not added) and rounds it; a null entry aborts the whole selection.
        for (int i = 0; i < selectedObjectList.size(); i++) {
            object = selectedObjectList.get(i);
            if (object == null) {
                Log.d(TAG, "onSelectObject : object is null.");
                return false;
            }
            Rect b = new Rect();
            SpenEngineUtil.relativeCoordinate(bound, object.getRect(), mDeltaX, mDeltaY, mRatio);
            bound.round(b);
            boundList.add(b);
            groupBound.union(b);
        }
        Log.d(TAG, "onSelectObject : boundaryRect finished");

        // One default style 0 entry; the app listener may change it in onCreated before the
        // control reads it.
        viewStyleList.add(0);

        // Several objects get one list control. An app listener returning false takes over, and
        // this method returns true without creating a control.
        if( selectedObjectList.size() > 1 ) {
            if (mControlListener != null) {
                boolean res = mControlListener.onCreated(selectedObjectList, boundList, menuList, viewStyleList, selectType, offset);
                if (res == false) {
                    return true;
                }
            }

            // The objects are selected on the page only when nothing is selected yet; an object
            // outside the current layer or an unloaded page aborts.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(selectedObjectList);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "selectObject : pageDoc is not loaded");
                    return false;
                }
            }

            SpenControlList control = new SpenControlList(mContext, mPageDoc);
            control.setStyle(viewStyleList.get(0).intValue());
            control.setContextMenu(menuList);
            control.setObject( selectedObjectList ) ;
            setControl(control);
            return true;
        }
        object = selectedObjectList.get(0);
        SpenControlBase control = null;
        if (mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(object);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "selectObject : pageDoc is not loaded");
                return false;
            }
        }

        // The control class follows the object type: 3 image, 1 stroke, 8 line, 2 text box, 4
        // container, 7 shape. Other types leave control null and the method returns false.
        switch (object.getType()) {
            case 3:
                Log.d(TAG, "TYPE_IMAGE");
                control = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage)control).setObject((SpenObjectImage)object);
                break;
            case 1:
                Log.d(TAG, "TYPE_STROKE");
                control = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke)control).setObject((SpenObjectStroke)object);
                break;
            case 8:
                Log.d(TAG, "TYPE_LINE");
                control = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine)control).setObject((SpenObjectLine)object);
                break;
            case 2: {
                Log.d(TAG, "TYPE_TEXT_BOX");
                boolean isEditable = true;
                // A text box is read-only when any tool type 1–4 maps to action 6 or the selection
                // type is 2. Otherwise it is editable, and for selection type 0 the keyboard
                // follows mIsTouchPre.
                if (getToolTypeAction(1) == 6
                        || getToolTypeAction(2) == 6
                        || getToolTypeAction(3) == 6
                        || getToolTypeAction(4) == 6
                        || selectType == 2){
                    isEditable = false;
                }
                if( mTextSettingInfo == null ) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                // The stored text settings are applied to the object before the control is built;
                // defaults are created when none were set.
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

                control = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox) control).setObject((SpenObjectTextBox) object);
                if(selectType == 0 && isEditable) {
                    ((SpenControlTextBox) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlTextBox) control).setEditable(isEditable);
                break;
            }
            case 4:
                Log.d(TAG, "TYPE_CONTAINER");
                control = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer)control).setObject((SpenObjectContainer) object);
                break;
            case 7: {
                Log.d(TAG, "TYPE_SHAPE");
                boolean isEditable = false;
                // Shape text is editable only when tool type 1, 2 or 3 maps to action 7 and the
                // selection type is 1.
                if ((getToolTypeAction(1) == 7
                        || getToolTypeAction(2) == 7
                        || getToolTypeAction(3) == 7 )
                        && selectType == 1 ) {
                    isEditable = true ;
                }
                if( mTextSettingInfo == null ) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

                control = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape) control).setObject((SpenObjectShape) object);
                if(isEditable) {
                    ((SpenControlShape) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlShape)control).setEditable(isEditable);
                break;
            }
        }

        if (mControlListener != null) {
            boolean res = mControlListener.onCreated(selectedObjectList, boundList, menuList, viewStyleList, selectType, offset);
            if (res == false) {
                return true;
            }
        }

        // The new control takes focus, and each time it gains focus it gets a DPAD_RIGHT key-down.
        if (control != null) {
            control.setStyle(viewStyleList.get(0).intValue());
            control.setContextMenu( menuList );
            control.setFocusable(true);
            control.requestFocus();
            control.setNextFocusDownId(0x0003ac90);
            control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus == true ){
                        if( mControl != null )
                            mControl.onKeyDown( KeyEvent.KEYCODE_DPAD_RIGHT,new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT) );
                    }
                }
            } );
            setControl(control) ;
            return true;
        }
        return false ;
    }
    /**
     * Looks the object up by runtime handle. A shape's text is copied into a temporary text box
     * (text, spans, paragraphs) because the listener accepts only text boxes.
     */
    private void onHyperText(	String url, int from, int objectPointer ) {
        if( mHyperTextListener != null && mPageDoc != null) {
            SpenObjectBase object = mPageDoc.getObjectByRuntimeHandle( objectPointer );
            if( object.getType() == 2 )
                mHyperTextListener.onSelected(url, from, (SpenObjectTextBox) object);
            else if( object.getType() == 7 ) {
                SpenObjectTextBox temp = new SpenObjectTextBox(false);
                temp.setText(((SpenObjectShape) object).getText());
                temp.setTextSpan(((SpenObjectShape) object).getTextSpan());
                temp.setTextParagraph(((SpenObjectShape) object).getTextParagraph());
                mHyperTextListener.onSelected(url, from, temp);
            }
        }
    }

    /**
     * Dismisses a shown link preview, stops hover timing and clears the more-icon on the pointer.
     */
    private void resetVariableForHoverHyperText(){
        if (mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(mContext);
            mHoverSpan = null ;
        }
        mHoverEnterTime = -1;
        if (mHoverPointer != null) {
            mHoverPointer.setSpenIconMore(false);
        }
    }

    /**
     * Finds the hyperlink span under the hovering pen and shows a link preview once the pointer
     * has stayed on the same link for more than HOVER_INTERVAL (300 ms). Returns true while a link
     * is hovered; exit or any miss resets the hover state.
     */
    private boolean onHoverHyperText(MotionEvent event) {
        if (event == null || nativeDirect == 0 || mPageDoc == null || mPageDoc.isValid() == false || mHoverPointer == null) {
            return false;
        }
        if (mParentLayout == null) {
            return false ;
        }
        int action = event.getActionMasked();
        if (action == (MotionEvent.ACTION_HOVER_EXIT)) {
            resetVariableForHoverHyperText();
            return false ;
        }
        if(!(SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0)))) {
            return false ;
        }
        if (action == (MotionEvent.ACTION_HOVER_MOVE)) {
            // The event is shifted into frame coordinates and then converted to page units with
            // the current pan and zoom.
            event.offsetLocation( -mScreenStartX, -mScreenStartY);
            RectF rect = new RectF(0, 0, event.getX(), event.getY());
            SpenEngineUtil.absoluteCoordinate(rect, rect, mDeltaX, mDeltaY, mRatio);

            PointF point = new PointF(rect.right, rect.bottom);
            SpenObjectTextBox objectText = null ;
            if( mPageDoc != null ){
                // Type 2 is the text box type, matching the cast.
                objectText = (SpenObjectTextBox)mPageDoc.findTopObjectAtPosition(2, point.x, point.y);
            }

            if( objectText == null || !objectText.isSelectable() || !objectText.isVisible()){
                resetVariableForHoverHyperText();
                return false;
            }
            // No preview is shown over the text box that is being edited.
            if (mControl != null && mControl instanceof SpenTextBoxInterface  && mControl.getObjectBase().equals( objectText ) && ((SpenTextBoxInterface)mControl).isEditable()) {
                resetVariableForHoverHyperText();
                return false;
            }
            if( objectText.getText() == null ){
                resetVariableForHoverHyperText();
                return false;
            }
            int length = objectText.getText().length();

            if (length <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }
            PointF inPoint = new PointF(point.x, point.y );
            float rotation = objectText.getRotation();
            RectF boundsRect = objectText.getDrawnRect();
            RectF rectOfObject = objectText.getRect();
            // Rotates the point by 360 − rotation degrees around the drawn bounds' centre, undoing
            // the object's rotation. Example: rotation 90 maps an offset (sx, sy) to (sy, −sx).
            if (rotation != 0) {
                double dRad = (double) (360 - rotation) / 180 * Math.PI;
                double cosValue = (double) Math.cos(dRad);
                double sinValue = (double) Math.sin(dRad);
                double sx = inPoint.x - boundsRect.centerX();
                double sy = inPoint.y - boundsRect.centerY();

                inPoint.x = (float) (sx * cosValue - sy * sinValue) + boundsRect.centerX();
                inPoint.y = (float) (sx * sinValue + sy * cosValue) + boundsRect.centerY();
            }
            // Character rectangles from SpenTextMeasure are relative to the object's top-left
            // corner.
            inPoint.offset(-rectOfObject.left, -rectOfObject.top);
            int touchHoveredIndex = -1;

            if( mTextMeasure == null){
                mTextMeasure = new SpenTextMeasure();
            }

            mTextMeasure.setObjectText(objectText);

            // Linear scan; the first character whose rectangle contains the point is the hovered
            // one.
            for (int i = 0; i < length; i++) {

                RectF textRect =  mTextMeasure.getTextRect(i);
                if (textRect != null && textRect.contains(inPoint.x, inPoint.y)) {
                    touchHoveredIndex = i;
                    break;
                }
            }

            if (touchHoveredIndex >= 0 && touchHoveredIndex < length) {
                ArrayList<SpenTextSpanBase> spans = objectText.findTextSpan(touchHoveredIndex, touchHoveredIndex);
                if(spans == null) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                SpenHyperTextSpan span = null;
                for(int i = 0; i < spans.size(); i++) {
                    SpenTextSpanBase tmpSpan = spans.get(i);
                    if(tmpSpan == null)
                        continue;
                    // Only hyperlink spans of type 3 produce a preview.
                    if(tmpSpan instanceof SpenHyperTextSpan) {
                        int hyperTextType = ((SpenHyperTextSpan) tmpSpan).getHyperTextType();
                        if(hyperTextType == 3) {
                            span = (SpenHyperTextSpan) tmpSpan;
                            break;
                        }
                    }
                }
                if (span == null) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                // Clamps the span to the text. Example: a span 5..40 on 30 characters uses 5..30.
                int start = span.getStart() > 0 ? span.getStart() : 0;
                int end = span.getEnd() > length ? length : span.getEnd();

                String url = objectText.getText().substring(start, end);
                if (url != null && url.length() > 0) {
                    // Staying on the link that is already previewed does nothing.
                    if (mHoverSpan != null) {
                        if (start == mHoverSpan.getStart() && end == mHoverSpan.getEnd()) {
                            return false;
                        }
                    }
                    // The first move over a link starts the timer and shows the more-icon; a later
                    // move after more than 300 ms shows the preview.
                    if (mHoverEnterTime > 0) {
                        long elipse = System.currentTimeMillis() - mHoverEnterTime;
                        if (elipse > HOVER_INTERVAL) {
                            if (mHoverSpan != null) {
                                SpenEngineUtil.dismissHermes(mContext) ;
                            }
                            mHoverEnterTime = -1;
                            mHoverSpan = span;
                            RectF urlRect = mTextMeasure.getTextRect(touchHoveredIndex);
                            if (urlRect == null ){
                                resetVariableForHoverHyperText();
                                return false;
                            }
                            // The hovered character's rectangle goes from object-relative to page
                            // units, then to view pixels, is rotated with the object, and is
                            // finally moved to screen coordinates via the view's global position.
                            urlRect.offset(rectOfObject.left, rectOfObject.top);
                            SpenEngineUtil.relativeCoordinate(urlRect, urlRect, mDeltaX, mDeltaY, mRatio);
                            SpenEngineUtil.relativeCoordinate(rectOfObject, rectOfObject, mDeltaX, mDeltaY, mRatio);
                            urlRect.offset(mScreenStartX, mScreenStartY);
                            rectOfObject.offset(mScreenStartX, mScreenStartY);
                            if( rotation != 0 ){
                                Matrix matrix = new Matrix();
                                matrix.reset();
                                matrix.setRotate(rotation, rectOfObject.centerX(), rectOfObject.centerY());
                                matrix.mapRect(urlRect);
                            }
                            Rect viewRect = new Rect();
                            mView.getGlobalVisibleRect(viewRect);
                            urlRect.offset(viewRect.left, viewRect.top);
                            RectF displayRect = new RectF(0, 0, mDisplayInfo.width , mDisplayInfo.height);
                            // With mScreenOrientation 0 or 8, the display rectangle is built with
                            // width and height swapped.
                            if( mScreenOrientation == 0 || mScreenOrientation == 8 ){
                                displayRect =  new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);
                            }
                            urlRect.intersect(displayRect);

                            // The preview anchor is a 1 px wide strip at the pointer's raw x,
                            // spanning the character's vertical extent.
                            urlRect.left = (int) event.getRawX();
                            urlRect.right = urlRect.left + 1;
                            Rect rawRect = new Rect((int)urlRect.left, (int) urlRect.top, (int)urlRect.right, (int)urlRect.bottom );
                            SpenEngineUtil.showHermes(mContext, url, rawRect) ;
                        }
                    } else {
                        mHoverEnterTime = System.currentTimeMillis();
                        if (mHoverPointer != null) {
                            mHoverPointer.setSpenIconMore(true);
                        }
                    }
                    return true;
                }
                resetVariableForHoverHyperText();
                return false;

            }
            resetVariableForHoverHyperText();
            return false;
        }
        return false;
    }

    /**
     * Refits the control when its first object is still on the page, otherwise closes it.
     */
    private void fitControlToObject() {
        if (mControl != null) {
            if( mPageDoc.isObjectContained( mControl.getObjectList().get(0) ) ){
                mControl.fit();
                mControl.invalidate();
            } else {
                this.closeControl();
            }
        }
    }

    /**
     * Nothing is drawn when both lists are null, or when both are present and empty.
     */
    private void drawTemporaryObject(ArrayList<SpenObjectBase> objectList, ArrayList<SpenObjectBase> rest, int opacity) {
        if(objectList == null && rest == null) {
            return;
        }
        if(objectList != null && objectList.size() == 0 && rest != null && rest.size() == 0) {
            return;
        }
        Native_drawTemporaryObject(nativeDirect, objectList, rest, opacity);
    }

    /**
     * Reports the current page to the set-page listener.
     */
    private void onPageDocCompleted(int type) {
        Log.d(TAG, "onPageDocCompleted");
        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    /**
     * Draws morphing frames with decreasing opacity: 200, 150, 100, then 50 for the rest. Finish
     * redraws the page, drops the temporary stroke and resets to 200.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener{
        private int mAlpha = 200;

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> objectList, ArrayList<SpenObjectBase> rest){
            drawTemporaryObject(objectList, rest, mAlpha);
            mAlpha -= 50;
            if (mAlpha < 50) {
                mAlpha = 50;
            }
        }

        @Override
        public void onFinish(){
            update();
            Native_stopTemporaryStroke(nativeDirect);
            mAlpha = 200;
        }
    }

    /**
     * Each animation step applies the zoom; completion recomputes geometry and notifies the app.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            setZoom(centerX, centerY, ratio );
        }

        @Override
        public void onCompleted() {
            deltaZoomSizeChanged();
            if(mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    /**
     * Display size and density captured at construction, used to clip link previews.
     */
    private static class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    /**
     * Reports detachment as the opposite of the "penInsert" extra. A missing extra defaults to
     * false, so it is reported as detached.
     */
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String BROADCAST_PEN_INSERT_EXTRA = "penInsert";
            boolean penInsert = intent.getBooleanExtra(BROADCAST_PEN_INSERT_EXTRA, false);
            Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + penInsert);
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(!penInsert);
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; null when the chain ends without
     * one.
     */
    private Activity getActivity() {
        Context context = mContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Log.d(TAG, "getActivity - Activity found");
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        Log.d(TAG, "getActivity - Activity NOT found");
        return null;
    }

    /**
     * Only TRIM_MEMORY_COMPLETE releases native GL resources; lower levels are ignored.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_COMPLETE && nativeDirect != 0) {
            Log.d(TAG, "onTrimMemory. Force to clear gl resourced");
            Native_onTrimMemory(nativeDirect);
            mIsMemoryTrimed = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Restores GL resources only for the activity found at construction and only after a complete
     * trim.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity && mIsMemoryTrimed && nativeDirect != 0) {
            Log.d(TAG, "onResume. Restore GL resources");
            Native_onResume(nativeDirect);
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
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
