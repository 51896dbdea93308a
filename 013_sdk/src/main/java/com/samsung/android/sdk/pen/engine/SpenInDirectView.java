/*
 * Connects a host Android View to a native pen engine held through the handle nativeDirect. The
 * native side paints the page into a page-sized frame bitmap, a quarter-size thumbnail and an
 * optional floating layer, and updateCanvas copies whichever applies into the view's canvas. Touch
 * and hover events go through control routing, lateness checks, gesture detectors and app
 * listeners before the engine sees them, and their coordinates are shifted between view space and
 * page-area space along the way. Zoom and pan live in the engine; onZoom copies them into mDeltaX,
 * mDeltaY and mRatio, and getVariableForOnUpdateCanvas derives from those the on-screen page
 * rectangle that drawing, scroll bars, controls and captures all share. Selecting objects creates
 * a SpenControlBase subclass that is added to the parent layout and receives touches until it
 * closes, and after close most public methods return early because nativeDirect is 0.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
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
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpenInDirectView implements SpenInDirectViewInterface {
    private static final String TAG = "SpenInDirectView";
    /**
     * Handle returned by Native_init. A value of 0 means construction failed or close has already
     * run, and most methods test it before calling into the engine.
     */
    private long nativeDirect = 0;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    /**
     * Page size in pixels, copied from the page document by createBitmap. It sizes the frame
     * buffer, the floating layer and the background bitmaps used by stroke frames, and stays 0
     * until a page is set.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    /**
     * View size taken from onLayout. It stays 0 until the first layout with a nonzero area.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Offset at which the page area is centred inside the view on each axis. It is 0 on an axis
     * where the zoomed page is at least as large as the view.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    /**
     * Page size multiplied by the zoom ratio and truncated to int.
     */
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    /**
     * Size of the part of the view covered by the page: the smaller of the zoomed page size and
     * the view size. Drawing, captures, controls, haptics and scroll bars all use this rectangle
     * together with mScreenStartX and mScreenStartY.
     */
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Bitmap mFrameBuffer = null;
    private Bitmap mThumbBuffer = null;
    private Bitmap mFloatingLayer = null;
    /**
     * Whether the next draw should come from the thumbnail buffer. onUpdateCanvas sets it and
     * doDraw reads it.
     */
    private boolean mIsScreenFramebuffer = false;
    /**
     * When true, touch and hover events stop before reaching the engine. It starts true, so
     * nothing gets through until a down or hover enter is accepted, and stopTouch and cancels set
     * it back.
     */
    private boolean mIsSkipTouch = true;
    /**
     * Time the previous gesture's events took to pass through the engine and listeners. It is
     * added to the lateness allowance for the next down (600 ms) or hover enter (100 ms).
     */
    private long mTouchProcessingTime = 0;
    /**
     * Id of the constructing thread; onUpdateCanvas calls invalidate directly only when it runs on
     * this thread.
     */
    private long mThreadId = 0;
    /**
     * Pan offset in page pixels of the top-left visible point. getVariableForOnUpdateCanvas clamps
     * it to at most mMaxDeltaX and mMaxDeltaY.
     */
    private float mDeltaX = 0.0f;
    private float mDeltaY = 0.0f;
    /**
     * Zoom ratio in screen pixels per page pixel.
     */
    private float mRatio = 1.0f;
    /**
     * Largest pan that keeps the visible area inside the page. It is 0 on an axis where the whole
     * zoomed page fits in the view.
     */
    private float mMaxDeltaX = 0.0f;
    private float mMaxDeltaY = 0.0f;
    /**
     * Paints the blank margin around the page. Its colour is what setBlankColor changes and
     * getBlankColor returns, and the page effect manager uses the same paint.
     */
    private Paint mBlackPaint = null;
    private Paint mDebugPaint = null;
    private Paint mAntiAliasPaint = null;
    private View mView = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenPageEffectManager mPageEffectManager = null;
    /**
     * Last value reported to the background colour listener. It makes the listener fire only when
     * a page switches between opaque-or-image and translucent without image.
     */
    private boolean mMagicPenEnabled = true;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenFlickListener mFlickListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenHoverListener mHoverListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenPageEffectListener mPageEffectListener = null;
    private SpenControlListener mControlListener = null;
    /**
     * Internal stroke-frame listener passed to every take and retake. It updates the page first
     * and then forwards to mUpdateStrokeFrameListener, the app listener given to the latest take.
     */
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenSetPageDocListener mSpenSetPageDocListener = null;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    private Paint mCirclePaint = null;
    /**
     * Centre of the eraser or remover circle in view coordinates. It is parked at (-100, -100)
     * when no circle should show.
     */
    private PointF mCirclePoint = new PointF(-100.0f, -100.0f);
    /**
     * Radii in view pixels of the eraser and remover circles. A value of 0 or less hides the
     * circle in updateCanvas.
     */
    private float mCircleRadius = 0.0f;
    private float mRemoverRadius = 0.0f;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private static final float TEXT_OBJECT_DEFAULT_SIZE_FONT = 36.0f;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    private boolean mIsDoubleTap = false;
    private SpenHapticSound mSpenHapticSound = null;
    private Resources mSdkResources = null;
    private Toast mRemoverToastMessage = null;
    private SpenControlBase mControl = null;
    /**
     * True while the current touch comes from a tool whose action is 7. New text and shape
     * controls use it to decide whether to show the soft keyboard.
     */
    private boolean mIsTouchPre = false;
    /**
     * Set by setControl and cleared on the next down or up. While it is set, the gesture that
     * created a control keeps feeding that control instead of closing it.
     */
    private boolean mIsControlSelect = false;
    /**
     * Re-entry guard for closeControl, set only while mControl.close() runs.
     */
    private boolean mTransactionClosingControl = false;
    private SpenScrollBar mScroll = null;
    private ViewGroup mParentLayout = null;
    private DetachReceiver mDetachReceiver = null;
    private SpenStrokeFrame mStrokeFrame = null;
    /**
     * Effect type (0 or 1) of the last completed stroke frame. It is reused as the starting type
     * of the next take or retake.
     */
    private int mStrokeFrameType = 1;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    /**
     * Handler bound to the constructing thread's looper. It runs the 20 ms delayed visibility
     * updates posted by BaseControlListener.onVisibleUpdated.
     */
    private final Handler mTextUpdateHandler = new Handler();
    private UpdateRunnable mTextInvisibleUpdateRunnable = null;
    private UpdateRunnable mTextVisibleUpdateRunnable = null;
    private DisplayInfo mDisplayInfo = null;
    private final int HOVER_INTERVAL = 300;
    /**
     * Time in ms when the hover pointer first rested on a link, or -1 when no wait is running;
     * onHoverHyperText shows the preview once more than 300 ms have passed.
     */
    private long mHoverEnterTime = -1;
    private int mScreenOrientation;
    private SpenHyperTextSpan mHoverSpan = null;
    private SpenTextMeasure mTextMeasure = null;
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private SpenZoomAnimation mSpenZoomAnimation = null;
    private boolean mShowThumbnail = false;
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing = false;
    private SpenDirectView.AutoRecognitionListener mAutoReconitionListener = null;
    private boolean mIsAbleUnderline = false;
    private boolean mIsDrawUnderline = false;
    private Paint mUnderlinePaint = null;
    private float mUnderlineSpace = 0.0f;
    private float mUnderlineMargin = 0.0f;
    private float mUnderlineWidth = 0.0f;
    /**
     * Path of the current touch from its down onward. onLongPress measures its length to tell a
     * press held in place from a drawn stroke.
     */
    private Path mTouchPath = null;
    private PathMeasure mTouchMeasure = null;
    private static final float MIN_STROKE_LENGTH = 15.0f;
    /**
     * Set in construct to MIN_STROKE_LENGTH times the display density. At density 3 it is 45 px,
     * so a path longer than that cancels the long press.
     */
    private float mMinStrokeLength = 0.0f;
    private SpenSettingPenInfo mPenInfo = null;
    /**
     * Lock shared by onTouchEvent, onHoverEvent and the two-argument setPageDoc, so a page switch
     * cannot run in the middle of an event.
     */
    private Object mLock = new Object();
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;
    /**
     * Key for the int extra data on stroke-frame containers. Value 1 (STROKE_FRAME_TAKE) marks a
     * container that is not on the page yet; value 2 (STROKE_FRAME_RETAKE) marks one that is
     * already on the page.
     */
    public static final String STROKE_FRAME_KEY = "STROKE_FRAME";
    public static final int STROKE_FRAME_TAKE = 1;
    public static final int STROKE_FRAME_RETAKE = 2;

    /**
     * Creates the native engine before construct, which throws if the handle is 0 or the context
     * is null. The view must not be null, because every redraw calls invalidate on it.
     */
    public SpenInDirectView(Context context, View view) {
        this.mContext = context;
        this.mView = view;
        this.nativeDirect = Native_init();
        construct();
    }

    private void construct() {
        Log.e(TAG, "nativeDirect = " + this.nativeDirect);
        // A missing engine or context throws an unchecked exception, and none of the other fields
        // are initialised.
        if (this.nativeDirect == 0) {
            SpenError.ThrowUncheckedException(8, " : nativeDirect must not be null");
        } else if (this.mContext == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
        } else {
            // Looks up the resources of the pen package. If that fails, mSdkResources stays null
            // and getResourceString returns null.
            try {
                PackageManager pm = this.mContext.getPackageManager();
                this.mSdkResources = pm.getResourcesForApplication(Spen.getSpenPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            this.mPenInfo = new SpenSettingPenInfo();
            RectF thumbRect = new RectF();
            // The engine receives this object and the context. A false result throws with the
            // engine's last error code.
            boolean res = Native_construct(this.nativeDirect, this.mContext, this, thumbRect);
            if (!res) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
            this.mBlackPaint = new Paint();
            this.mBlackPaint.setStyle(Paint.Style.FILL);
            this.mBlackPaint.setColor(-15910321);
            this.mDebugPaint = new Paint();
            this.mDebugPaint.setStyle(Paint.Style.STROKE);
            this.mDebugPaint.setColor(-1);
            // Flag 2 is Paint.FILTER_BITMAP_FLAG, so thumbnail and page-effect bitmaps drawn at
            // another scale are filtered.
            this.mAntiAliasPaint = new Paint(2);
            this.mAntiAliasPaint.setAntiAlias(true);
            this.mCirclePaint = new Paint();
            this.mCirclePaint.setAntiAlias(true);
            this.mCirclePaint.setStyle(Paint.Style.STROKE);
            this.mCirclePaint.setColor(-16777216);
            // Taps, long presses and flings go to OnGestureListener, and double taps go to
            // OnGestureDoubleTapListener.
            this.mGestureDetector = new GestureDetector(this.mContext, new OnGestureListener());
            this.mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());
            DisplayMetrics DM = this.mContext.getResources().getDisplayMetrics();
            // The engine gets the full display size in pixels; the view size arrives separately
            // through onLayout.
            Native_setResolution(this.nativeDirect, DM.widthPixels, DM.heightPixels);
            if (this.mDisplayInfo == null) {
                this.mDisplayInfo = new DisplayInfo();
            }
            this.mMinStrokeLength = MIN_STROKE_LENGTH * DM.density;
            this.mDisplayInfo.width = DM.widthPixels;
            this.mDisplayInfo.height = DM.heightPixels;
            this.mDisplayInfo.density = DM.density;
            this.mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(this.mContext, DM.densityDpi);
            this.mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
            this.mPageEffectManager = new SpenPageEffectManager(new OnPageEffectListener());
            this.mPageEffectManager.setPaint(this.mBlackPaint);
            this.mToolTip = new SpenToolTip(this.mContext);
            // Recorded so onUpdateCanvas can pick invalidate on this thread and postInvalidate on
            // any other thread.
            this.mThreadId = Thread.currentThread().getId();
            this.mSpenHapticSound = new SpenHapticSound(this.mContext);
            this.mRemoverToastMessage = new Toast(this.mContext);
            this.mScroll = new SpenScrollBar(this.mContext);
            this.mHoverPointer = new SpenHoverPointerIconWrapper(this.mContext, this.mScroll);
            this.mThisStrokeFrameListener = new SpenStrokeFrameListener() {
                @Override
                public void onCompleted(int effectType, SpenObjectContainer container) {
                    // Cleared first, so a new take or retake may start from inside the app
                    // callback below.
                    SpenInDirectView.this.mStrokeFrame = null;
                    // Key 1 marks a first take, so the container is appended to the page only
                    // then. A retake container is already tagged 2 and is already on the page, so
                    // it is not appended twice.
                    if (container.getExtraDataInt(SpenInDirectView.STROKE_FRAME_KEY) == 1) {
                        SpenInDirectView.this.mPageDoc.appendObject(container);
                    }
                    container.setVisibility(true);
                    container.setExtraDataInt(SpenInDirectView.STROKE_FRAME_KEY, 2);
                    // Effect type 0 shows the first child, the container of strokes built by
                    // takeStrokeFrame, and hides the second child. Type 1 does the reverse. Any
                    // other type leaves both children and mStrokeFrameType unchanged.
                    if (effectType == 0) {
                        container.getObject(0).setVisibility(true);
                        container.getObject(1).setVisibility(false);
                        SpenInDirectView.this.mStrokeFrameType = effectType;
                    } else if (effectType == 1) {
                        container.getObject(1).setVisibility(true);
                        container.getObject(0).setVisibility(false);
                        SpenInDirectView.this.mStrokeFrameType = effectType;
                    }
                    // Redraws the page before the app listener runs, so the app sees the final
                    // state.
                    SpenInDirectView.this.update();
                    if (SpenInDirectView.this.mUpdateStrokeFrameListener != null) {
                        SpenInDirectView.this.mUpdateStrokeFrameListener.onCompleted(effectType, container);
                    }
                }

                @Override
                public void onCanceled(int error, SpenObjectContainer container) {
                    SpenInDirectView.this.mStrokeFrame = null;
                    // When bit 0 of the error is clear and a container exists, the hidden
                    // container is shown again. When bit 0 is set, it stays hidden.
                    if ((error & 1) == 0 && container != null) {
                        container.setVisibility(true);
                        SpenInDirectView.this.update();
                    }
                    if (SpenInDirectView.this.mUpdateStrokeFrameListener != null) {
                        SpenInDirectView.this.mUpdateStrokeFrameListener.onCanceled(error, container);
                    }
                }
            };
            this.mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
            this.mAutoRecognizerListenr = new SpenAutoRecognizer.Listener() {
                @Override
                public void onStartAnimation() {
                    SpenInDirectView.this.update();
                    SpenInDirectView.Native_stopTemporaryStroke(SpenInDirectView.this.nativeDirect);
                    // The floating layer is created lazily at page size. Marker and Pencil2 pens,
                    // actions 6 and 8, the auto-recognizer and drawObjectList all share it.
                    if (SpenInDirectView.this.mFloatingLayer == null) {
                        SpenInDirectView.this.mFloatingLayer = Bitmap.createBitmap(SpenInDirectView.this.mBitmapWidth, SpenInDirectView.this.mBitmapHeight, Bitmap.Config.ARGB_8888);
                    }
                    SpenInDirectView.Native_setFloatingBitmap(SpenInDirectView.this.nativeDirect, SpenInDirectView.this.mFloatingLayer);
                    // While this flag is true, updateCanvas draws the floating layer even if the
                    // engine reports it as cleared, and onTouchEvent skips new downs.
                    SpenInDirectView.this.mIsMorphing = true;
                }

                @Override
                public void onUpdate(ArrayList<SpenObjectBase> recognizedList) {
                    // Each frame draws the recognised objects at full alpha (255), with an empty
                    // list as the second argument.
                    SpenInDirectView.Native_drawTemporaryObject(SpenInDirectView.this.nativeDirect, recognizedList, new ArrayList<>(), 255);
                }

                @Override
                public void onFinish() {
                    SpenInDirectView.this.update();
                    SpenInDirectView.Native_stopTemporaryStroke(SpenInDirectView.this.nativeDirect);
                    SpenInDirectView.this.mIsMorphing = false;
                }

                @Override
                public boolean onRecognized(int recognizedCount) {
                    // Returns false after passing the count to the app listener, and true when no
                    // listener is set.
                    if (SpenInDirectView.this.mAutoReconitionListener != null) {
                        SpenInDirectView.this.mAutoReconitionListener.onRecognized(recognizedCount);
                        return false;
                    }
                    return true;
                }
            };
            this.mTouchPath = new Path();
            this.mTouchMeasure = new PathMeasure();
        }
    }

    @Override
    public void close() {
        // The detach receiver was registered on mContext, so it is unregistered before mContext is
        // cleared further down.
        if (this.mContext != null && this.mDetachReceiver != null) {
            this.mContext.unregisterReceiver(this.mDetachReceiver);
            this.mDetachReceiver = null;
        }
        // closeControl does nothing once nativeDirect is 0, so it has to run before
        // Native_finalize.
        closeControl();
        if (this.nativeDirect != 0) {
            Native_finalize(this.nativeDirect);
            this.nativeDirect = 0L;
        }
        // Bitmaps are recycled only after the engine is finalized, and the isRecycled checks make
        // a repeated close harmless for them.
        if (this.mFloatingLayer != null && !this.mFloatingLayer.isRecycled()) {
            this.mFloatingLayer.recycle();
            this.mFloatingLayer = null;
        }
        if (this.mFrameBuffer != null && !this.mFrameBuffer.isRecycled()) {
            this.mFrameBuffer.recycle();
            this.mFrameBuffer = null;
        }
        if (this.mThumbBuffer != null && !this.mThumbBuffer.isRecycled()) {
            this.mThumbBuffer.recycle();
            this.mThumbBuffer = null;
        }
        if (this.mToolTip != null) {
            this.mToolTip.close();
            this.mToolTip = null;
        }
        if (this.mRemoverToastMessage != null) {
            this.mRemoverToastMessage.cancel();
            this.mRemoverToastMessage = null;
        }
        if (this.mScroll != null) {
            // The scroll bar is removed from the parent layout only while it is attached and a
            // parent is known.
            if (this.mScroll.getParent() != null && this.mParentLayout != null) {
                this.mParentLayout.removeView(this.mScroll);
            }
            this.mScroll.close();
            this.mScroll = null;
        }
        this.mPenInfo = null;
        this.mBlackPaint = null;
        this.mDebugPaint = null;
        this.mAntiAliasPaint = null;
        this.mCirclePaint = null;
        this.mCirclePoint = null;
        this.mHoverPointer = null;
        this.mGestureDetector = null;
        if (this.mSmartScaleGestureDetector != null) {
            this.mSmartScaleGestureDetector.close();
            this.mSmartScaleGestureDetector = null;
        }
        if (this.mPageEffectManager != null) {
            this.mPageEffectManager.close();
            this.mPageEffectManager = null;
        }
        this.mBackgroundColorChangeListener = null;
        this.mFlickListener = null;
        this.mLongPressListener = null;
        this.mColorPickerListener = null;
        this.mEraserChangeListener = null;
        this.mHoverListener = null;
        this.mPenChangeListener = null;
        this.mTouchListener = null;
        this.mPreTouchListener = null;
        this.mZoomListener = null;
        this.mPageEffectListener = null;
        this.mControlListener = null;
        this.mTextChangeListener = null;
        this.mTextScrollListener = null;
        this.mShapeChangeListener = null;
        this.mContext = null;
        this.mPageDoc = null;
        if (this.mSpenHapticSound != null) {
            this.mSpenHapticSound.close();
            this.mSpenHapticSound = null;
        }
        if (this.mShapeRecognitionTimer != null) {
            this.mShapeRecognitionTimer.cancel();
            this.mShapeRecognitionTimer = null;
        }
        if (this.mMorphingAnimationHandler != null) {
            this.mMorphingAnimationHandler.close();
            this.mMorphingAnimationHandler = null;
        }
        if (this.mSpenZoomAnimation != null) {
            this.mSpenZoomAnimation.close();
            this.mSpenZoomAnimation = null;
        }
        if (this.mAutoRecognizer != null) {
            this.mAutoRecognizer.close();
            this.mAutoRecognizer = null;
        }
        this.mSdkResources = null;
        this.mParentLayout = null;
    }

    /**
     * Sizes the frame buffer and the thumbnail to the page and hands both to the engine. When the
     * size and layer structure are unchanged, the current buffers are kept.
     */
    private void createBitmap(SpenPageDoc pp) {
        if (this.nativeDirect == 0) {
            return;
        }
        // A null or closed page leaves the buffers and the stored size untouched.
        if (pp == null || !pp.isValid()) {
            return;
        }
        int prew = this.mBitmapWidth;
        int preh = this.mBitmapHeight;
        this.mBitmapWidth = pp.getWidth();
        this.mBitmapHeight = pp.getHeight();
        // A page with zero width or height throws. The size fields already hold the new values at
        // that point.
        if (this.mBitmapWidth == 0) {
            SpenError.ThrowUncheckedException(6, "The width of pageDoc is 0");
            return;
        } else if (this.mBitmapHeight == 0) {
            SpenError.ThrowUncheckedException(6, "The height of pageDoc is 0");
            return;
        } else if (prew == this.mBitmapWidth && preh == this.mBitmapHeight && !pp.isLayerChanged() && this.mPageDoc != null && this.mPageDoc.getLayerCount() == pp.getLayerCount()) {
            return;
        } else {
            Log.e(TAG, "createBitmap Width=" + this.mBitmapWidth + " Height=" + this.mBitmapHeight);
            try {
                if (this.mFrameBuffer != null) {
                    this.mFrameBuffer.recycle();
                }
                // Allocation failures (for example out of memory) are turned into SpenError code
                // 2.
                this.mFrameBuffer = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
                Native_setBitmap(this.nativeDirect, this.mFrameBuffer);
                if (this.mThumbBuffer != null) {
                    this.mThumbBuffer.recycle();
                }
                // The thumbnail buffer is a quarter of the page size in each dimension.
                this.mThumbBuffer = Bitmap.createBitmap(this.mBitmapWidth / 4, this.mBitmapHeight / 4, Bitmap.Config.ARGB_8888);
                Native_setThumbBitmap(this.nativeDirect, this.mThumbBuffer);
            } catch (Exception e) {
                SpenError.ThrowUncheckedException(2, "Failed to create bitmap of frame buffer");
            }
            // The new page size changes the maximum pan and the on-screen page rectangle, so the
            // layout values are recomputed.
            deltaZoomSizeChanged();
        }
    }

    /**
     * Paints one frame into canvas. It fills the margins with the blank colour, draws the optional
     * underline grid, copies the visible part of the frame buffer or thumbnail into the page area,
     * then adds the floating layer and the eraser circles. It is synchronized so that a draw and a
     * buffer swap by another synchronized method do not overlap.
     */
    private synchronized void updateCanvas(Canvas canvas, boolean isScreenFrameUpdate) {
        if (canvas == null) {
            return;
        }
        // With no frame buffer or thumbnail (no page yet, or buffers recycled) nothing is drawn,
        // not even the blank colour.
        if (this.mFrameBuffer != null && !this.mFrameBuffer.isRecycled() && this.mThumbBuffer != null && !this.mThumbBuffer.isRecycled()) {
            long updateCanvasStartTime = SystemClock.uptimeMillis();
            if (this.mPageDoc != null) {
                float pw = this.mPageDoc.getWidth();
                // Margins are filled only where the page does not reach the view edge: left and
                // right bars when centred horizontally, a top bar when centred vertically, and a
                // bottom bar whenever the page area ends above the view bottom.
                if (this.mScreenStartX > 0.0f) {
                    canvas.drawRect(0.0f, 0.0f, this.mScreenStartX, this.mScreenHeight, this.mBlackPaint);
                    canvas.drawRect(this.mScreenStartX + this.mRtoBmpItstScrWidth, 0.0f, this.mScreenWidth, this.mScreenHeight, this.mBlackPaint);
                }
                if (this.mScreenStartY > 0.0f) {
                    canvas.drawRect(0.0f, 0.0f, this.mScreenWidth, this.mScreenStartY, this.mBlackPaint);
                }
                if (this.mScreenStartY + this.mRtoBmpItstScrHeight < this.mScreenHeight) {
                    canvas.drawRect(0.0f, this.mScreenStartY + this.mRtoBmpItstScrHeight, this.mScreenWidth, this.mScreenHeight, this.mBlackPaint);
                }
                Rect bmpR = new Rect();
                // Converts the visible page-area rectangle into the source rectangle in page
                // pixels, using the current pan and zoom.
                SpenEngineUtil.absoluteCoordinate(bmpR, 0.0f, 0.0f, this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight, this.mDeltaX, this.mDeltaY, this.mRatio);
                Rect screenR = new Rect(0, 0, this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight);
                screenR.offset(this.mScreenStartX, this.mScreenStartY);
                // Underlines need both the page's permission (mIsAbleUnderline) and the app's
                // switch (mIsDrawUnderline), and a paint set by setUnderline.
                if (this.mIsAbleUnderline && this.mIsDrawUnderline && this.mUnderlinePaint != null) {
                    this.mUnderlinePaint.setStrokeWidth(this.mUnderlineWidth * this.mRatio);
                    // sx and ex indent the lines by the page margin when the margin is on screen.
                    // For example, with margin 30, source left 10 and ratio 2, lines start at x =
                    // (30 - 10) × 2 = 40.
                    int sx = bmpR.left > ((int) this.mUnderlineMargin) ? 0 : (int) ((this.mUnderlineMargin - bmpR.left) * this.mRatio);
                    int ex = pw - this.mUnderlineMargin > bmpR.right ? this.mScreenWidth : this.mScreenWidth - (int) ((bmpR.right - pw + this.mUnderlineMargin) * this.mRatio);
                    // First line below the top of the visible area. With space 50, source top 130
                    // and ratio 2: floor(130 / 50) = 2, then 2 × 50 + 50 - 130 = 20, and 20 × 2
                    // gives y = 40. The following lines are 100 screen pixels apart.
                    float y = ((((int) (bmpR.top / this.mUnderlineSpace)) * this.mUnderlineSpace) + this.mUnderlineSpace - bmpR.top) * this.mRatio;
                    float space = this.mUnderlineSpace * this.mRatio;
                    for (; y < this.mRtoBmpItstScrHeight; y += space) {
                        canvas.drawLine(sx, y, ex, y, this.mUnderlinePaint);
                    }
                }
                // The full-resolution frame is used unless the last update asked for the screen
                // frame or thumbnails are forced by showThumbnail.
                if (!isScreenFrameUpdate && !this.mShowThumbnail) {
                    Log.i(TAG, "Performance updateCanvas srcRect=" + bmpR.toShortString() + ", dstRect=" + screenR.toShortString());
                    // Writing a pixel back to itself changes nothing visible. It only marks the
                    // bitmap as modified, so a renderer that caches the bitmap picks up pixels the
                    // native engine wrote directly.
                    this.mFrameBuffer.setPixel(0, 0, this.mFrameBuffer.getPixel(0, 0));
                    canvas.drawBitmap(this.mFrameBuffer, bmpR, screenR, null);
                } else {
                    // The thumbnail is a quarter of the page size, so the source rectangle is
                    // divided by 4 and rounded outward. With deltaX 100, ratio 2 and width 800:
                    // left = floor(100 / 4) = 25 and right = ceil((400 + 100) / 4) = 125.
                    bmpR.left = (int) Math.floor(((0.0f / this.mRatio) + this.mDeltaX) / 4.0f);
                    bmpR.right = (int) Math.ceil(((this.mRtoBmpItstScrWidth / this.mRatio) + this.mDeltaX) / 4.0f);
                    bmpR.top = (int) Math.floor(((0.0f / this.mRatio) + this.mDeltaY) / 4.0f);
                    bmpR.bottom = (int) Math.ceil(((this.mRtoBmpItstScrHeight / this.mRatio) + this.mDeltaY) / 4.0f);
                    this.mThumbBuffer.setPixel(0, 0, this.mThumbBuffer.getPixel(0, 0));
                    canvas.drawBitmap(this.mThumbBuffer, bmpR, screenR, this.mAntiAliasPaint);
                    Log.i(TAG, "Performance updateCanvas thumb " + (SystemClock.uptimeMillis() - updateCanvasStartTime) + " ms");
                }
                // The floating layer is drawn with the same source rectangle as the frame just
                // drawn. That is the thumbnail's quarter-scale rectangle when the thumbnail branch
                // ran.
                if ((this.mFloatingLayer != null && !Native_isClearedFloatingLayer(this.nativeDirect)) || this.mIsMorphing) {
                    Log.i(TAG, "Performance floating srcRect=" + bmpR.toShortString() + ", dstRect=" + screenR.toShortString());
                    this.mFloatingLayer.setPixel(0, 0, this.mFloatingLayer.getPixel(0, 0));
                    canvas.drawBitmap(this.mFloatingLayer, bmpR, screenR, null);
                }
                // Eraser and remover circles are drawn only while an eraser gesture runs.
                // onTouchCursor sets the radius to -100 to hide them.
                if (this.mIsEraserDrawing && this.mCircleRadius > 0.0f) {
                    canvas.drawCircle(this.mCirclePoint.x, this.mCirclePoint.y, this.mCircleRadius, this.mCirclePaint);
                }
                if (this.mIsEraserDrawing && this.mRemoverRadius > 0.0f) {
                    canvas.drawCircle(this.mCirclePoint.x, this.mCirclePoint.y, this.mRemoverRadius, this.mCirclePaint);
                }
            } else {
                // A buffer with no page shows only the blank colour.
                canvas.drawColor(this.mBlackPaint.getColor());
            }
            Log.i(TAG, "Performance updateCanvas end " + (SystemClock.uptimeMillis() - updateCanvasStartTime) + " ms");
            return;
        }
    }

    /**
     * Asks the host view to redraw. It calls invalidate on the constructing thread and
     * postInvalidate elsewhere, and stores which buffer doDraw should use.
     */
    private void onUpdateCanvas(RectF rect, boolean isScreenFrameUpdate) {
        this.mIsScreenFramebuffer = isScreenFrameUpdate;
        if (this.mThreadId == Thread.currentThread().getId()) {
            this.mView.invalidate();
        } else {
            this.mView.postInvalidate();
        }
    }

    private void getVariableForOnUpdateCanvas() {
        // Example with page 1000×2000, view 800×1200 and ratio 0.5: mMaxDeltaX = 1000 - 1600
        // becomes 0, and mMaxDeltaY = 2000 - 2400 becomes 0. Zoomed size is 500×1000, the page
        // area is 500×1000, and the start is (150, 100). At ratio 2 the page area fills the view
        // and mMaxDeltaX = 1000 - 400 = 600.
        this.mMaxDeltaX = this.mBitmapWidth - (this.mScreenWidth / this.mRatio);
        if (this.mMaxDeltaX < 0.0f) {
            this.mMaxDeltaX = 0.0f;
        }
        if (this.mDeltaX > this.mMaxDeltaX) {
            this.mDeltaX = this.mMaxDeltaX;
        }
        this.mMaxDeltaY = this.mBitmapHeight - (this.mScreenHeight / this.mRatio);
        if (this.mMaxDeltaY < 0.0f) {
            this.mMaxDeltaY = 0.0f;
        }
        if (this.mDeltaY > this.mMaxDeltaY) {
            this.mDeltaY = this.mMaxDeltaY;
        }
        this.mRatioBitmapWidth = (int) (this.mBitmapWidth * this.mRatio);
        this.mRatioBitmapHeight = (int) (this.mBitmapHeight * this.mRatio);
        // The page area is the intersection of the zoomed page with the view. It is centred by
        // half the leftover space.
        this.mRtoBmpItstScrWidth = this.mRatioBitmapWidth < this.mScreenWidth ? this.mRatioBitmapWidth : this.mScreenWidth;
        this.mRtoBmpItstScrHeight = this.mRatioBitmapHeight < this.mScreenHeight ? this.mRatioBitmapHeight : this.mScreenHeight;
        this.mScreenStartX = (int) ((this.mScreenWidth - this.mRtoBmpItstScrWidth) / 2.0f);
        this.mScreenStartY = (int) ((this.mScreenHeight - this.mRtoBmpItstScrHeight) / 2.0f);
    }

    /**
     * Recomputes the layout values and pushes them to the smart-scale detector, the scroll bar and
     * haptics. It runs after every zoom, page resize and finished zoom animation.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();
        if (this.mSmartScaleGestureDetector != null) {
            this.mSmartScaleGestureDetector.onZoom(this.mDeltaX, this.mDeltaY, this.mRatio);
            this.mSmartScaleGestureDetector.setLimitHeight(this.mMaxDeltaX, this.mMaxDeltaY);
        }
        // The scroll bar is not updated while the smart-scale detector is in a zoom state, so it
        // keeps its last values until the zoom settles.
        if (this.mScroll != null && this.mSmartScaleGestureDetector != null && this.mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMED_STATE && this.mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMIN_STATE && this.mSmartScaleGestureDetector.getState() != SpenSmartScaleGestureDetector.State.ZOOMOUT_STATE) {
            this.mScroll.setDeltaValue(this.mDeltaX, this.mDeltaY, this.mMaxDeltaX, this.mMaxDeltaY, this.mRatioBitmapWidth, this.mRatioBitmapHeight);
            this.mScroll.setScreenInfo(this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight, this.mScreenStartX, this.mScreenStartY);
        }
        if (this.mSpenHapticSound != null) {
            this.mSpenHapticSound.setScreenInfo(this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight, this.mScreenStartX, this.mScreenStartY);
        }
        Log.d(TAG, "onZoom. dx : " + this.mDeltaX + ", dy : " + this.mDeltaY + ", r : " + this.mRatio + ", MaxDx : " + this.mMaxDeltaX + ", MaxDy : " + this.mMaxDeltaY);
    }

    /**
     * Stores the engine's new pan and zoom, recomputes the layout, tells the app listener and lets
     * an open control follow the new view.
     */
    private void onZoom(float x, float y, float ratio) {
        this.mDeltaX = x;
        this.mDeltaY = y;
        this.mRatio = ratio;
        deltaZoomSizeChanged();
        if (this.mZoomListener != null) {
            this.mZoomListener.onZoom(x, y, ratio);
        }
        // Text boxes and shapes refit without moving the view (argument false) before the general
        // onZoom of the control runs.
        if (this.mControl != null) {
            if (this.mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox) this.mControl).fitInternal(false);
            } else if (this.mControl instanceof SpenControlShape) {
                ((SpenControlShape) this.mControl).fitInternal(false);
            }
            this.mControl.onZoom();
        }
    }

    /**
     * Reports a picked colour. When a text control is open and covers the point, the control's own
     * pixel is blended over the canvas colour first.
     */
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d(TAG, "onColorPickerChanged color" + color);
        if (this.mColorPickerListener != null) {
            if (this.mControl != null && (this.mControl instanceof SpenTextBoxInterface)) {
                // x and y are page-area coordinates; the control works in view coordinates, so the
                // page-area start is added.
                int cpixel = this.mControl.getPixel(this.mScreenStartX + x, this.mScreenStartY + y);
                if (cpixel != 0) {
                    // Blend the control's pixel over the canvas color by the control pixel's alpha.
                    float cAlpha = Color.alpha(cpixel) / 255.0f;
                    float off = 1.0f - cAlpha;
                    // Example: control pixel red 200 at alpha 128 over canvas red 100 gives cAlpha
                    // ≈ 0.502 and red ≈ 200 × 0.502 + 100 × 0.498 ≈ 150. The result is always
                    // opaque.
                    color = Color.argb(255, (int) ((Color.red(cpixel) * cAlpha) + (Color.red(color) * off)),
                            (int) ((Color.green(cpixel) * cAlpha) + (Color.green(color) * off)),
                            (int) ((Color.blue(cpixel) * cAlpha) + (Color.blue(color) * off)));
                }
            }
            this.mColorPickerListener.onChanged(color, x, y);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The scroll bar is added as a sibling of the host view, so the parent must be a
        // ViewGroup; the cast throws otherwise.
        ViewParent parent = this.mView.getParent();
        if (parent != null && this.mScroll != null && this.mScroll.getParent() == null) {
            ViewGroup parentLayout = (ViewGroup) parent;
            parentLayout.addView(this.mScroll);
        }
        // Stored even when it is null, so controls and previews know whether there is a layout to
        // attach to.
        this.mParentLayout = (ViewGroup) parent;
    }

    @Override
    public void onDetachedFromWindow() {
        this.mParentLayout = null;
    }

    @Override
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (width != 0 && height != 0) {
            if (width != this.mScreenWidth || height != this.mScreenHeight) {
                Log.d(TAG, "onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ")");
                this.mScreenWidth = width;
                this.mScreenHeight = height;
                if (this.mScroll != null) {
                    this.mScroll.setScreenSize(width, height);
                }
                if (this.mPageEffectManager != null) {
                    this.mPageEffectManager.setScreenResolution(width, height);
                }
                Native_setScreenSize(this.nativeDirect, width, height);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d(TAG, "onWindowFocusChanged() - Start");
        if (hasWindowFocus) {
            Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
            if (this.mSpenHapticSound != null) {
                this.mSpenHapticSound.registerPensoundSolution();
            }
        } else {
            Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
            if (this.mSpenHapticSound != null) {
                this.mSpenHapticSound.unregisterPensoundSolution();
            }
        }
        Log.d(TAG, "onWindowFocusChanged() - End");
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        // Shares mLock with hover and setPageDoc, so the page cannot change while an event is
        // being handled.
        synchronized (this.mLock) {
            if (event == null) {
                return true;
            } else if (this.nativeDirect == 0) {
                return true;
            } else if (this.mSpenZoomAnimation != null && this.mSpenZoomAnimation.isWorking()) {
                event.offsetLocation(-this.mScreenStartX, -this.mScreenStartY);
                if (this.mGestureDetector != null) {
                    this.mGestureDetector.onTouchEvent(event);
                    return true;
                }
                return true;
            } else {
                // The path is recorded for every event, including skipped ones, so onLongPress
                // measures the real movement.
                onTouchLongPressSkip(event);
                int sdkVer = Build.VERSION.SDK_INT;
                // The side-button bit differs by API level: BUTTON_SECONDARY before API 23 and
                // BUTTON_STYLUS_PRIMARY from API 23 on.
                int penButtonPressedVal = sdkVer < Build.VERSION_CODES.M ? MotionEvent.BUTTON_SECONDARY : MotionEvent.BUTTON_STYLUS_PRIMARY;
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action != MotionEvent.ACTION_DOWN) {
                    // Pressing the side button after the down marks the rest of the gesture as
                    // skipped.
                    if (event.getButtonState() == penButtonPressedVal) {
                        this.mIsSkipTouch = true;
                    }
                } else {
                    long diffTime = SystemClock.uptimeMillis() - event.getDownTime();
                    this.mIsSkipTouch = diffTime > 600 + this.mTouchProcessingTime;
                    // A down is skipped while a page effect, a morphing animation or an
                    // auto-recognition morph is running, and accepted otherwise.
                    if ((this.mPageEffectManager != null && this.mPageEffectManager.isWorking()) || (this.mMorphingAnimationHandler != null && this.mMorphingAnimationHandler.isRunning()) || this.mIsMorphing) {
                        this.mIsSkipTouch = true;
                        Log.d(TAG, "onTouchEvent skip touch");
                    } else {
                        this.mIsSkipTouch = false;
                    }
                    if (this.mIsSkipTouch) {
                        long eventTime = event.getEventTime();
                        long downTime = event.getDownTime();
                        long systemTime = SystemClock.uptimeMillis();
                        Log.v(TAG, "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = " + systemTime + " diffTime = " + diffTime + " mTouchProcessingTime = " + this.mTouchProcessingTime);
                    }
                    // Reset at each down, so the timing measured during this gesture only feeds
                    // the next down's allowance.
                    this.mTouchProcessingTime = 0L;
                }
                // The action the engine assigns to this pointer's tool type drives every later
                // branch: cursor circle, haptics, recognition and controls.
                int toolTypeAction = Native_getToolTypeAction(this.nativeDirect, event.getToolType(0));
                // An open control that accepts touch takes the event, and nothing below runs.
                if (onTouchControl(event, toolTypeAction)) {
                    return true;
                }
                // Points more than one view size before the view or more than four view sizes past
                // it become ACTION_CANCEL (3). For example, with a view width of 1000, x must stay
                // between -1000 and 4000.
                if (event.getX() < (-this.mScreenWidth) || event.getX() > this.mScreenWidth << 2) {
                    Log.e(TAG, "onTouchEvent " + event.getX() + "," + event.getY());
                    event.setAction(3);
                } else if (event.getY() < (-this.mScreenHeight) || event.getY() > this.mScreenHeight << 2) {
                    Log.e(TAG, "onTouchEvent " + event.getX() + "," + event.getY());
                    event.setAction(3);
                }
                if (!this.mIsSkipTouch) {
                    onTouchCursor(event, toolTypeAction);
                    long time = SystemClock.uptimeMillis();
                    // A pre-touch listener that returns true consumes the event before haptics,
                    // detectors and the engine see it.
                    if (this.mPreTouchListener != null && this.mPreTouchListener.onTouch(this.mView, event)) {
                        return true;
                    }
                    Log.v(TAG, "Performance mPreTouchListener.onTouch end " + (SystemClock.uptimeMillis() - time) + " ms");
                    if (this.mSpenHapticSound != null && this.mSpenHapticSound.onTouchHaptic(event, toolTypeAction)) {
                        return true;
                    }
                    // Detectors, scroll bar and shape recognition work in page-area coordinates,
                    // with the origin at mScreenStartX and mScreenStartY. The engine takes view
                    // coordinates, so each shift is undone before the next consumer.
                    event.offsetLocation(-this.mScreenStartX, -this.mScreenStartY);
                    this.mSmartScaleGestureDetector.onTouchEvent(event);
                    this.mScroll.onTouch(event);
                    this.mGestureDetector.onTouchEvent(event);
                    onTouchRecognition(event, toolTypeAction);
                    event.offsetLocation(this.mScreenStartX, this.mScreenStartY);
                    // A false return means the engine could not read the MotionEvent. A
                    // SpenPenEvent copy is sent instead.
                    if (!Native_onTouch(this.nativeDirect, event, event.getToolType(0))) {
                        Log.e(TAG, "Cannot access private variable in MotionEvent.");
                        SpenPenEvent spenEvent = new SpenPenEvent(event);
                        Native_transmitMotionEvent(this.nativeDirect, spenEvent);
                    }
                    // The auto-recognizer also runs in page-area coordinates, after the engine has
                    // processed the point.
                    event.offsetLocation(-this.mScreenStartX, -this.mScreenStartY);
                    onTouchAutoRecognition(event, toolTypeAction);
                    event.offsetLocation(this.mScreenStartX, this.mScreenStartY);
                    Log.v(TAG, "Performance Native_onTouch end " + (SystemClock.uptimeMillis() - time) + " ms");
                    // When the app's touch listener does not consume the event, the time since
                    // before the pre-touch listener becomes mTouchProcessingTime.
                    if (this.mTouchListener == null || !this.mTouchListener.onTouch(this.mView, event)) {
                        this.mTouchProcessingTime = SystemClock.uptimeMillis() - time;
                        Log.v(TAG, "Performance mTouchListener.onTouch end " + (SystemClock.uptimeMillis() - time) + " ms action = " + action);
                    } else {
                        Log.v(TAG, "Performance mTouchListener.onTouch end " + (SystemClock.uptimeMillis() - time) + " ms action = " + action);
                        return true;
                    }
                }
                // A cancel, including one created by the range check above, leaves later events
                // skipped until the next accepted down.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    this.mIsSkipTouch = true;
                }
                return true;
            }
        }
    }

    /**
     * Builds mTouchPath from view coordinates: a down starts a new path and every other event
     * extends it. It always returns false.
     */
    private boolean onTouchLongPressSkip(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.mTouchPath.reset();
                this.mTouchPath.moveTo(event.getX(), event.getY());
                break;
            default:
                this.mTouchPath.lineTo(event.getX(), event.getY());
                break;
        }
        return false;
    }

    @Override
    public void stopTouch(boolean isCancel) {
        if (!this.mIsSkipTouch || this.mIsEraserDrawing) {
            this.mIsSkipTouch = true;
            this.mIsEraserDrawing = false;
            Native_stopTouch(this.nativeDirect, isCancel);
        }
    }

    @Override
    public void setAutoRecognition(boolean isEnable) {
        // Only the flag is stored; onTouchAutoRecognition reads it on every event.
        this.mbAutoRecogniztion = isEnable;
    }

    @Override
    public void doAutoRecognition() {
        if (this.mAutoRecognizer != null) {
            this.mAutoRecognizer.doRecognition();
        }
    }

    @Override
    public void setAutoReconitionListener(SpenDirectView.AutoRecognitionListener listener) {
        this.mAutoReconitionListener = listener;
    }

    /**
     * Decides whether an open control takes the event. Returns true when it does, after passing
     * the event in page-area coordinates to the gesture detector so double taps still register.
     */
    private boolean onTouchControl(MotionEvent event, int toolTypeAction) {
        int action = event.getActionMasked();
        this.mIsTouchPre = false;
        // Action 7 marks the touch for the soft-keyboard decision made in onSelectObject.
        if (toolTypeAction == 7) {
            this.mIsTouchPre = true;
        }
        // A new finger or pen down ends the creating gesture that setControl started.
        if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            this.mIsControlSelect = false;
        }
        // Controls with style 3 or with touch disabled let events fall through to drawing.
        if (this.mControl != null && this.mControl.isTouchEnabled() && this.mControl.getStyle() != 3) {
            // During the creating gesture the control receives the event itself. The event is then
            // rewritten to ACTION_MOVE, so the gesture detector below does not see a fresh down or
            // up.
            if (this.mIsControlSelect) {
                if (action == MotionEvent.ACTION_UP) {
                    this.mIsControlSelect = false;
                }
                this.mControl.onTouchEvent(event);
                event.setAction(MotionEvent.ACTION_MOVE);
            } else if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
                closeControl();
                this.mIsTouchPre = false;
            }
            event.offsetLocation(-this.mScreenStartX, -this.mScreenStartY);
            if (this.mGestureDetector != null) {
                this.mGestureDetector.onTouchEvent(event);
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Updates the eraser or remover circle from the current event. It always returns false, so the
     * event continues on its way.
     */
    private boolean onTouchCursor(MotionEvent event, int toolTypeAction) {
        int action = event.getActionMasked();
        int removerType = Native_getRemoverType(this.nativeDirect);
        // On a stylus or mouse down with tooltips on, actions 2 and 8 clear the hover pointer
        // icon.
        if (action == MotionEvent.ACTION_DOWN && this.mIsToolTip && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
            if (toolTypeAction == 2 || toolTypeAction == 8) {
                this.mHoverPointer.setPointerDrawable(null);
            }
        }
        // Uses the action configured for tool type 6. The engine's ACTION_PEN_* events with that
        // action set to 3 or 4 draw a circle as if the tool itself had that action.
        int toolPenButtonAction = getToolTypeAction(6);
        boolean isEraserPenButton = (action == SpenEngineUtil.ACTION_PEN_DOWN || action == SpenEngineUtil.ACTION_PEN_MOVE || action == SpenEngineUtil.ACTION_PEN_UP || action == SpenEngineUtil.ACTION_PEN_CANCEL) && (toolPenButtonAction == 3 || toolPenButtonAction == 4);
        // Only action 3 or 4, or such a side-button event, goes further; any other event leaves
        // the circle as it is.
        if (toolTypeAction != 3 && toolTypeAction != 4 && !isEraserPenButton) {
            return false;
        }
        // Up, cancel, pointer down and pen up or pen cancel hide the circle; every other event
        // places it.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_POINTER_DOWN && action != SpenEngineUtil.ACTION_PEN_UP && action != SpenEngineUtil.ACTION_PEN_CANCEL) {
            if ((action == SpenEngineUtil.ACTION_PEN_DOWN || action == SpenEngineUtil.ACTION_PEN_MOVE) && !isEraserPenButton) {
                return false;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                this.mIsEraserDrawing = true;
            }
            if (toolTypeAction == 3 || toolPenButtonAction == 3) {
                // The radius is half the size scaled by zoom. For example, eraser size 40 at ratio
                // 1.5 gives 30 px.
                this.mCircleRadius = (Native_getEraserSize(this.nativeDirect) * this.mRatio) / 2.0f;
            } else if (toolTypeAction == 4 || toolPenButtonAction == 4) {
                if (removerType == 0) {
                    // Remover type 0 uses a 20-unit circle and type 1 a 40-unit circle, so at
                    // ratio 1 the radii are 10 and 20 px.
                    this.mRemoverRadius = (20.0f * this.mRatio) / 2.0f;
                } else if (removerType == 1) {
                    this.mRemoverRadius = (40.0f * this.mRatio) / 2.0f;
                }
            }
            this.mCirclePoint.x = event.getX();
            this.mCirclePoint.y = event.getY();
            this.mCirclePaint.setStrokeWidth(2.0f * this.mRatio);
        } else {
            this.mIsEraserDrawing = false;
            // -100 parks the circle off screen, and a negative radius also fails the checks in
            // updateCanvas.
            this.mCircleRadius = -100.0f;
            this.mRemoverRadius = -100.0f;
            this.mCirclePoint.x = -100.0f;
            this.mCirclePoint.y = -100.0f;
        }
        return false;
    }

    /**
     * Runs shape recognition for action 8. A down cancels the pending run, and an up schedules one
     * 600 ms later, so strokes drawn in quick succession are recognised together.
     */
    private boolean onTouchRecognition(MotionEvent event, int toolTypeAction) {
        if (toolTypeAction != 8) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (this.mShapeRecognitionTimer != null) {
                this.mShapeRecognitionTimer.cancel();
                this.mShapeRecognitionTimer = null;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // The task runs on the Timer's thread. It reads the engine's temporary strokes and
            // hands them to the morphing handler as a Message, but only when a handler exists.
            TimerTask shape = new TimerTask() {
                @Override
                public void run() {
                    if (SpenInDirectView.this.mMorphingAnimationHandler != null) {
                        SpenInDirectView.this.mMorphingAnimationHandler.setZoomRatio(SpenInDirectView.this.getZoomRatio());
                        SpenInDirectView.this.mMorphingAnimationHandler.setPageDoc(SpenInDirectView.this.mPageDoc);
                        ArrayList<SpenObjectStroke> objList = new ArrayList<>();
                        SpenInDirectView.Native_getTemporaryStroke(SpenInDirectView.this.nativeDirect, objList);
                        Message msg = new Message();
                        msg.obj = objList;
                        SpenInDirectView.this.mMorphingAnimationHandler.sendMessage(msg);
                    }
                }
            };
            // One Timer serves all ups, and every up adds a task 600 ms out.
            if (this.mShapeRecognitionTimer == null) {
                this.mShapeRecognitionTimer = new Timer();
            }
            Log.d(TAG, "Recognition Start Timer!!");
            this.mShapeRecognitionTimer.schedule(shape, 600L);
            return false;
        }
        return false;
    }

    /**
     * Feeds the auto-recognizer only when it exists, auto recognition is on and the action is 2.
     * It always returns false.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int toolTypeAction) {
        if (this.mAutoRecognizer != null && toolTypeAction != 2) {
            return false;
        }
        if (this.mAutoRecognizer != null && this.mbAutoRecogniztion) {
            this.mAutoRecognizer.setZoomRatio(getZoomRatio());
            this.mAutoRecognizer.onTouch(event, toolTypeAction);
            return false;
        }
        return false;
    }

    /**
     * Whether the hover pointer icon is currently shown outside smart-scale hover regions.
     */
    private boolean mIsHoverPointer = false;
    /**
     * Button state from the previous hover event, used to change the icon only when the side
     * button changes.
     */
    private int mPrevHoverButtonState = 0;

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        synchronized (this.mLock) {
            if (event == null) {
                return true;
            }
            if (this.nativeDirect == 0) {
                return true;
            }
            MotionEvent mEvent = MotionEvent.obtain(event);
            if (mEvent != null) {
                // Each hover event releases the cached SpenTextMeasure. onHoverHyperText creates a
                // new one when it needs it.
                if (this.mTextMeasure != null) {
                    try {
                        this.mTextMeasure.finalize();
                    } catch (Throwable th) {
                        Log.d(TAG, "text measure finalize fail");
                        th.printStackTrace();
                    }
                    this.mTextMeasure = null;
                }
                mEvent.recycle();
            }
            if (this.mIsToolTip && this.mHoverPointer != null) {
                this.mHoverPointer.onHoverEvent(event);
                // On hover enter, an open control whose first object is still on the page is told
                // that the pointer entered the canvas.
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && this.mControl != null && this.mControl.getObjectList() != null && this.mPageDoc != null && this.mPageDoc.isObjectContained(this.mControl.getObjectList().get(0))) {
                    this.mControl.onCanvasHoverEnter();
                }
            }
            int action = event.getAction();
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                // A hover enter that arrives more than 100 ms plus the last processing time after
                // its event time is skipped, together with all hover events until the next
                // accepted enter or down.
                long diffTime = SystemClock.uptimeMillis() - event.getEventTime();
                this.mIsSkipTouch = diffTime > 100 + this.mTouchProcessingTime;
                if (this.mIsSkipTouch) {
                    long eventTime = event.getEventTime();
                    long downTime = event.getDownTime();
                    long systemTime = SystemClock.uptimeMillis();
                    Log.d(TAG, "skiptouch hover action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = " + systemTime + " diffTime = " + diffTime);
                }
            }
            if (this.mIsSkipTouch) {
                return true;
            }
            // Smart-scale hover handling is paused while a control is open.
            if (this.mControl == null && this.mSmartScaleGestureDetector != null) {
                this.mSmartScaleGestureDetector.onHoverEvent(event);
            }
            int penButtonPressedVal = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? MotionEvent.BUTTON_SECONDARY : MotionEvent.BUTTON_STYLUS_PRIMARY;
            int curButtonState = event.getButtonState();
            // A change of side-button state switches the icon to the action of tool type 6 while
            // the button is held, and back to tool type 2 when it is released.
            if (curButtonState != this.mPrevHoverButtonState) {
                if (curButtonState == penButtonPressedVal) {
                    setHoverPointer(getToolTypeAction(6));
                } else {
                    setHoverPointer(getToolTypeAction(2));
                }
            }
            this.mPrevHoverButtonState = curButtonState;
            if (this.mSmartScaleGestureDetector != null) {
                boolean isGesturePoint = this.mSmartScaleGestureDetector.isHoverPoint((int) event.getX(), (int) event.getY());
                if (this.mIsToolTip && this.mHoverPointer != null) {
                    // The icon is hidden while the pointer is over a smart-scale hover region. On
                    // leaving the region, the event is turned into ACTION_HOVER_ENTER (9) so the
                    // pointer wrapper shows the icon again.
                    if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        this.mIsHoverPointer = false;
                        this.mHoverPointer.onHoverEvent(event);
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && !isGesturePoint) {
                        this.mIsHoverPointer = true;
                        this.mHoverPointer.onHoverEvent(event);
                    } else if (this.mIsHoverPointer && isGesturePoint) {
                        this.mIsHoverPointer = false;
                    } else if (this.mIsHoverPointer || isGesturePoint) {
                        this.mHoverPointer.onHoverEvent(event);
                    } else {
                        this.mIsHoverPointer = true;
                        event.setAction(9);
                        this.mHoverPointer.onHoverEvent(event);
                    }
                }
            } else if (this.mIsToolTip && this.mHoverPointer != null) {
                this.mHoverPointer.onHoverEvent(event);
            }
            return true;
        }
    }

    @Override
    public void setTextSettingInfo(SpenSettingTextInfo sInfo) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (sInfo != null) {
            Log.d(TAG, "setTextSettingInfo()\nfont size = " + sInfo.size);
            // With a control open, the setting goes only to the control. mTextSettingInfo is left
            // unchanged.
            if (this.mControl != null) {
                if (this.mControl instanceof SpenTextBoxInterface) {
                    ((SpenTextBoxInterface) this.mControl).setTextSettingInfo(sInfo);
                }
                if (this.mTextChangeListener != null) {
                    this.mTextChangeListener.onChanged(sInfo, 2);
                    return;
                }
                return;
            }
            this.mTextSettingInfo = sInfo;
            // The hover icon is cleared unless some tool type (1 to 4) uses action 5.
            if (this.mIsToolTip && getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                this.mHoverPointer.setPointerDrawable(null);
            }
            if (this.mTextSettingInfo != null) {
                // A negative size becomes 10 × canvas width / 200. For example, a width of 1440
                // gives 72.
                if (this.mTextSettingInfo.size < 0.0f) {
                    this.mTextSettingInfo.size = 10.0f * (float) (getCanvasWidth() / 200.0d);
                }
                if (this.mTextSettingInfo.style < 0) {
                    this.mTextSettingInfo.style = 0;
                }
            }
            if (this.mTextChangeListener != null) {
                Log.d(TAG, "setTextSettingInfo() - onChanged() - unselected");
                this.mTextChangeListener.onChanged(this.mTextSettingInfo, 1);
            }
        }
    }

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        if (this.nativeDirect == 0) {
            return null;
        }
        if (this.mControl != null && (this.mControl instanceof SpenTextBoxInterface)) {
            return ((SpenTextBoxInterface) this.mControl).getTextSettingInfo();
        }
        SpenSettingTextInfo info = new SpenSettingTextInfo();
        // Without stored settings, the default size is scaled by canvas width / 200; for example,
        // a width of 1440 multiplies it by 7.2.
        info.size *= (float) (getCanvasWidth() / 200.0d);
        if (this.mTextSettingInfo != null) {
            info.style = this.mTextSettingInfo.style;
            info.color = this.mTextSettingInfo.color;
            info.size = this.mTextSettingInfo.size;
            info.font = this.mTextSettingInfo.font;
            info.align = this.mTextSettingInfo.align;
            info.lineIndent = this.mTextSettingInfo.lineIndent;
            info.lineSpacing = this.mTextSettingInfo.lineSpacing;
            info.lineSpacingType = this.mTextSettingInfo.lineSpacingType;
            info.bulletType = this.mTextSettingInfo.bulletType;
            info.isRTLmode = this.mTextSettingInfo.isRTLmode;
        }
        return info;
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penInfo) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (penInfo != null) {
            Log.i(TAG, "<<=== setPenSettingInfo =====");
            Log.i(TAG, "setPenSettingInfo name=" + penInfo.name);
            Log.i(TAG, "setPenSettingInfo size=" + penInfo.size);
            Log.i(TAG, "setPenSettingInfo sizeLevel=" + penInfo.sizeLevel);
            Log.i(TAG, "setPenSettingInfo color=" + penInfo.color);
            if (penInfo.sizeLevel != 0) {
                // The size derived from the level is written back into the caller's object too, so
                // the listener sees it.
                penInfo.size = SpenEngineUtil.convertSizeLevelToSize(this.mContext, penInfo.name, penInfo.sizeLevel);
                Log.i(TAG, "setPenSettingInfo size2=" + penInfo.size);
            }
            Log.i(TAG, "===== setPenSettingInfo ===>>");
            // mPenInfo keeps sizeLevel and isEraserEnabled, which the engine does not report back,
            // for getPenSettingInfo.
            this.mPenInfo.name = penInfo.name;
            this.mPenInfo.size = penInfo.size;
            this.mPenInfo.sizeLevel = penInfo.sizeLevel;
            this.mPenInfo.color = penInfo.color;
            this.mPenInfo.isCurvable = penInfo.isCurvable;
            this.mPenInfo.isEraserEnabled = penInfo.isEraserEnabled;
            this.mPenInfo.advancedSetting = penInfo.advancedSetting;
            // The Marker and Pencil2 pens draw through the floating layer. It is sized from
            // mBitmapWidth and mBitmapHeight, which are 0 until a page is set, and
            // Bitmap.createBitmap throws for a 0 size.
            if (penInfo.name.compareTo("com.samsung.android.sdk.pen.pen.preload.Marker") == 0 || penInfo.name.compareTo("com.samsung.android.sdk.pen.pen.preload.Pencil2") == 0) {
                if (this.mFloatingLayer == null) {
                    this.mFloatingLayer = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
                }
                Native_setFloatingBitmap(this.nativeDirect, this.mFloatingLayer);
            }
            Native_setPenStyle(this.nativeDirect, penInfo.name);
            Native_setPenColor(this.nativeDirect, penInfo.color);
            Native_setPenSize(this.nativeDirect, penInfo.size);
            Native_enablePenCurve(this.nativeDirect, penInfo.isCurvable);
            Native_setAdvancedSetting(this.nativeDirect, penInfo.advancedSetting);
            // The pen icon is shown only when tooltips are on and no tool type 1 to 4 uses action
            // 5. The hover point marker follows only when tool type 2 draws (action 2).
            if (this.mIsToolTip && this.mToolTip != null && this.mHoverPointer != null && getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                this.mHoverPointer.setPointerDrawable(this.mToolTip, penInfo.name, penInfo.color, penInfo.size);
                if (getToolTypeAction(2) == 2) {
                    this.mHoverPointer.setPenHoverPoint(penInfo.name);
                }
            }
            if (this.mSpenHapticSound != null) {
                // Haptics receive the size as the engine stored it, which may differ from the
                // requested size.
                this.mSpenHapticSound.setPenSize(penInfo.name, Native_getPenSize(this.nativeDirect));
            }
            if (this.mPenChangeListener != null) {
                this.mPenChangeListener.onChanged(penInfo);
            }
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        if (this.nativeDirect == 0) {
            return null;
        }
        this.mPenInfo.name = Native_getPenStyle(this.nativeDirect);
        this.mPenInfo.size = Native_getPenSize(this.nativeDirect);
        this.mPenInfo.color = Native_getPenColor(this.nativeDirect);
        this.mPenInfo.isCurvable = Native_isPenCurve(this.nativeDirect);
        this.mPenInfo.advancedSetting = Native_getAdvancedSetting(this.nativeDirect);
        return new SpenSettingPenInfo(this.mPenInfo);
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo eInfo) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (eInfo != null) {
            Native_setEraserSize(this.nativeDirect, eInfo.size);
            if (this.mIsToolTip && this.mToolTip != null && this.mHoverPointer != null && getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                this.mHoverPointer.setPointerDrawable(this.mToolTip.getDrawableEraserImage(eInfo.size));
            }
            if (this.mSpenHapticSound != null) {
                this.mSpenHapticSound.setEraserSize(Native_getEraserSize(this.nativeDirect));
            }
            if (this.mEraserChangeListener != null) {
                this.mEraserChangeListener.onChanged(eInfo);
            }
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (this.nativeDirect == 0) {
            return null;
        }
        SpenSettingEraserInfo info = new SpenSettingEraserInfo();
        if (info != null) {
            info.size = Native_getEraserSize(this.nativeDirect);
        }
        return info;
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo rInfo) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (rInfo != null) {
            if (this.mIsToolTip && this.mHoverPointer != null && this.mToolTip != null && getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                if (rInfo.type == 0) {
                    this.mHoverPointer.setPointerDrawable(this.mToolTip.getDrawableRemoverImage(20));
                } else if (rInfo.type == 1) {
                    this.mHoverPointer.setPointerDrawable(this.mToolTip.getDrawableRemoverImage(40));
                }
            }
            Native_setRemoverType(this.nativeDirect, rInfo.type);
            Native_setRemoverSize(this.nativeDirect, rInfo.size);
            if (this.mSpenHapticSound != null) {
                this.mSpenHapticSound.setRemoverSize(Native_getRemoverSize(this.nativeDirect));
            }
            if (this.mRemoverChangeListener != null) {
                this.mRemoverChangeListener.onChanged(rInfo);
            }
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        if (this.nativeDirect == 0) {
            return null;
        }
        SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();
        info.type = Native_getRemoverType(this.nativeDirect);
        info.size = Native_getRemoverSize(this.nativeDirect);
        return info;
    }

    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (this.nativeDirect == 0) {
            return;
        }
        stopTouch(false);
        this.mScroll.setToolTypeAction(toolType, action);
        if (this.mIsToolTip && this.mHoverPointer != null && toolType == 2) {
            setHoverPointer(action);
        }
        // Actions 6 and 8 draw through the floating layer, so it is created (at page size) and
        // given to the engine before the action is switched.
        if (action == 6 || action == 8) {
            if (this.mFloatingLayer == null) {
                this.mFloatingLayer = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
            }
            Native_setFloatingBitmap(this.nativeDirect, this.mFloatingLayer);
        }
        Native_setToolTypeAction(this.nativeDirect, toolType, action);
    }

    /**
     * Picks the hover icon for an action: 2 uses the current pen, 3 the eraser size, 4 the remover
     * type, 5 the hover image and 6 the selection type. Any other action, or a missing tooltip,
     * clears the icon.
     */
    private void setHoverPointer(int action) {
        if (action == 2 && this.mToolTip != null) {
            this.mHoverPointer.setPointerDrawable(this.mToolTip, Native_getPenStyle(this.nativeDirect), Native_getPenColor(this.nativeDirect), Native_getPenSize(this.nativeDirect));
            this.mHoverPointer.setPenHoverPoint(Native_getPenStyle(this.nativeDirect));
        } else if (action == 3 && this.mToolTip != null) {
            this.mHoverPointer.setPointerDrawable(this.mToolTip.getDrawableEraserImage(Native_getEraserSize(this.nativeDirect)));
            this.mHoverPointer.setPenHoverPoint(null);
        } else if (action == 4 && this.mToolTip != null) {
            int removerType = Native_getRemoverType(this.nativeDirect);
            if (removerType == 0) {
                this.mHoverPointer.setPointerDrawable(this.mToolTip.getDrawableRemoverImage(20));
            } else {
                this.mHoverPointer.setPointerDrawable(this.mToolTip.getDrawableRemoverImage(40));
            }
        } else if (action == 6 && this.mToolTip != null) {
            SpenSettingSelectionInfo sInfo = getSelectionSettingInfo();
            if (sInfo != null) {
                this.mHoverPointer.setPointerDrawable(this.mToolTip.getDrawableSelectionImage(sInfo.type));
                this.mHoverPointer.setPenHoverPoint(null);
            }
        } else if (action == 5 && this.mToolTip != null) {
            this.mHoverPointer.setPointerDrawable(this.mToolTip.getDrawableHoverImage());
            this.mHoverPointer.setPenHoverPoint(null);
        } else {
            this.mHoverPointer.setPointerDrawable(null);
            this.mHoverPointer.setPenHoverPoint(null);
        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        if (this.nativeDirect == 0) {
            return 0;
        }
        return Native_getToolTypeAction(this.nativeDirect, toolType);
    }

    @Override
    public int getCanvasWidth() {
        if (this.nativeDirect == 0) {
            return 0;
        }
        return this.mPageDoc != null ? this.mPageDoc.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        if (this.nativeDirect == 0) {
            return 0;
        }
        return this.mPageDoc != null ? this.mPageDoc.getHeight() : 0;
    }

    @Override
    public void setBackgroundColorChangeListener(Object initMethod, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (initMethod != null) {
            Log.d(TAG, "setBackgroundColorListener");
            this.mBackgroundColorChangeListener = listener;
            if (this.mPageDoc != null && this.mPageDoc.isValid() && this.mBackgroundColorChangeListener != null) {
                boolean enable = (((this.mPageDoc.getBackgroundColor() >> 24) & 255) == 255) | this.mPageDoc.hasBackgroundImage();
                if (enable != this.mMagicPenEnabled) {
                    this.mBackgroundColorChangeListener.onChanged(enable);
                    this.mMagicPenEnabled = enable;
                }
            }
        }
    }

    @Override
    public void setZoom(float x, float y, float ratio) {
        if (this.nativeDirect == 0) {
            return;
        }
        Native_setZoom(this.nativeDirect, x, y, ratio);
    }

    @Override
    public float getZoomRatio() {
        if (this.nativeDirect == 0) {
            return 0.0f;
        }
        return Native_getZoomRatio(this.nativeDirect);
    }

    @Override
    public boolean setMaxZoomRatio(float maxRatio) {
        if (this.nativeDirect == 0) {
            return false;
        }
        return Native_setMaxZoomRatio(this.nativeDirect, maxRatio);
    }

    @Override
    public float getMaxZoomRatio() {
        if (this.nativeDirect == 0) {
            return 0.0f;
        }
        return Native_getMaxZoomRatio(this.nativeDirect);
    }

    @Override
    public boolean setMinZoomRatio(float minRatio) {
        if (this.nativeDirect == 0) {
            return false;
        }
        return Native_setMinZoomRatio(this.nativeDirect, minRatio);
    }

    @Override
    public float getMinZoomRatio() {
        if (this.nativeDirect == 0) {
            return 0.0f;
        }
        return Native_getMinZoomRatio(this.nativeDirect);
    }

    @Override
    public void setPan(PointF panPoint) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (panPoint == null) {
            SpenError.ThrowUncheckedException(7, " position instance must not be null");
        } else {
            Native_setPan(this.nativeDirect, panPoint.x, panPoint.y, true);
        }
    }

    @Override
    public PointF getPan() {
        if (this.nativeDirect == 0) {
            return null;
        }
        PointF panPoint = new PointF();
        Native_getPan(this.nativeDirect, panPoint);
        return panPoint;
    }

    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void setBlankColor(int color) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (color != this.mBlackPaint.getColor()) {
            this.mBlackPaint.setColor(color);
            this.mPageEffectManager.setPaint(this.mBlackPaint);
            onUpdateCanvas(null, false);
        }
    }

    @Override
    public int getBlankColor() {
        if (this.nativeDirect == 0) {
            return 0;
        }
        return this.mBlackPaint.getColor();
    }

    @Override
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
        synchronized (this.mLock) {
            if (this.nativeDirect == 0) {
                return false;
            }
            if (pageDoc == null) {
                Log.e(TAG, "setPageDoc is closed");
                Native_setPageDoc(this.nativeDirect, null, isUpdate);
                this.mPageDoc = null;
                if (this.mFrameBuffer != null && !this.mFrameBuffer.isRecycled()) {
                    this.mFrameBuffer.recycle();
                    this.mFrameBuffer = null;
                }
                if (this.mThumbBuffer != null && !this.mThumbBuffer.isRecycled()) {
                    this.mThumbBuffer.recycle();
                    this.mThumbBuffer = null;
                }
                return false;
            }
            Log.d(TAG, "setPageDoc " + pageDoc.toString());
            if (pageDoc.equals(this.mPageDoc)) {
                Log.e(TAG, "setPageDoc is same");
                return true;
            } else if (!pageDoc.isValid()) {
                Log.e(TAG, "setPageDoc is closed");
                return false;
            } else if (this.mPageEffectManager != null && this.mPageEffectManager.isWorking()) {
                return false;
            } else {
                if (this.mSpenHapticSound != null) {
                    this.mSpenHapticSound.registerPensoundSolution();
                }
                if (this.mShapeRecognitionTimer != null) {
                    this.mShapeRecognitionTimer.cancel();
                    this.mShapeRecognitionTimer = null;
                }
                if (this.mStrokeFrame != null) {
                    cancelStrokeFrame();
                }
                if (this.mAutoRecognizer != null) {
                    this.mAutoRecognizer.close();
                }
                closeControl();
                // createBitmap compares the new page with the previous mPageDoc, so it has to run
                // before mPageDoc is replaced.
                createBitmap(pageDoc);
                this.mPageDoc = pageDoc;
                if (pageDoc != null && pageDoc.isValid() && this.mBackgroundColorChangeListener != null) {
                    // Reports an opaque background or a background image as enabled; the listener
                    // fires only when the value differs from the last report.
                    boolean enable = (((pageDoc.getBackgroundColor() >> 24) & 255) == 255) | pageDoc.hasBackgroundImage();
                    if (enable != this.mMagicPenEnabled) {
                        this.mBackgroundColorChangeListener.onChanged(enable);
                        this.mMagicPenEnabled = enable;
                    }
                }
                // Underline settings are refreshed only when the engine accepts the page. Either
                // way the method returns true once it reaches this point.
                boolean res = Native_setPageDoc(this.nativeDirect, pageDoc, isUpdate);
                if (res) {
                    this.mPageDoc = pageDoc;
                    // Underlines are allowed only on pages with no background image and a
                    // background colour of 0.
                    this.mIsAbleUnderline = !this.mPageDoc.hasBackgroundImage() && this.mPageDoc.getBackgroundColor() == 0;
                    SpenPageDoc.BackgroundEffect bgEffect = this.mPageDoc.getBackgroundEffect();
                    if (bgEffect != null) {
                        setUnderline(bgEffect.color, bgEffect.width, bgEffect.space, bgEffect.margin);
                    }
                }
                Log.d(TAG, "setPageDoc done");
                return true;
            }
        }
    }

    @Override
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, int direction, int type, float centerY) {
        if (this.nativeDirect == 0) {
            return false;
        } else if (pageDoc == null) {
            Log.e(TAG, "setPageDoc is closed");
            Native_setPageDoc(this.nativeDirect, null, false);
            if (this.mFrameBuffer != null && !this.mFrameBuffer.isRecycled()) {
                this.mFrameBuffer.recycle();
                this.mFrameBuffer = null;
            }
            if (this.mThumbBuffer != null && !this.mThumbBuffer.isRecycled()) {
                this.mThumbBuffer.recycle();
                this.mThumbBuffer = null;
            }
            this.mPageDoc = null;
            return false;
        } else if (pageDoc.equals(this.mPageDoc)) {
            Log.e(TAG, "setPageDoc is same");
            return true;
        } else if (!pageDoc.isValid()) {
            Log.e(TAG, "setPageDoc is closed");
            return false;
        } else if (this.mPageEffectManager == null || this.mPageEffectManager.isWorking()) {
            return false;
        } else {
            if (this.mSpenHapticSound != null) {
                this.mSpenHapticSound.registerPensoundSolution();
            }
            if (this.mShapeRecognitionTimer != null) {
                this.mShapeRecognitionTimer.cancel();
                this.mShapeRecognitionTimer = null;
            }
            if (this.mStrokeFrame != null) {
                cancelStrokeFrame();
            }
            if (this.mAutoRecognizer != null) {
                this.mAutoRecognizer.close();
            }
            closeControl();
            this.mPageDoc = null;
            Log.d(TAG, "setPageDoc, direction=" + direction);
            this.mPageEffectManager.setType(type);
            this.mPageEffectManager.setCanvasInformation(this.mScreenStartX, this.mScreenStartY, this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight);
            // The screenshot has to be taken before createBitmap, because the frame buffer may be
            // reallocated for the new page.
            this.mPageEffectManager.saveScreenshot();
            createBitmap(pageDoc);
            if (pageDoc != null && pageDoc.isValid() && this.mBackgroundColorChangeListener != null) {
                boolean enable = (((pageDoc.getBackgroundColor() >> 24) & 255) == 255) | pageDoc.hasBackgroundImage();
                if (enable != this.mMagicPenEnabled) {
                    this.mBackgroundColorChangeListener.onChanged(enable);
                    this.mMagicPenEnabled = enable;
                }
            }
            Native_setPan(this.nativeDirect, 0.0f, centerY, false);
            Native_setPageDoc(this.nativeDirect, pageDoc, false);
            this.mPageDoc = pageDoc;
            this.mPageEffectManager.startAnimation(direction);
            return true;
        }
    }

    @Override
    public synchronized SpenPageDoc getPageDoc() {
        return this.mPageDoc;
    }

    @Override
    public synchronized void update() {
        if (this.nativeDirect == 0) {
            return;
        }
        boolean res = Native_update(this.nativeDirect);
        if (!res) {
            SpenError.ThrowUncheckedException(SpenError.getError(), "We can't update this state, we can update just for append object");
        }
        if (this.mPageDoc != null && this.mPageDoc.isValid() && this.mBackgroundColorChangeListener != null) {
            boolean enable = (((this.mPageDoc.getBackgroundColor() >> 24) & 255) == 255) | this.mPageDoc.hasBackgroundImage();
            if (enable != this.mMagicPenEnabled) {
                this.mBackgroundColorChangeListener.onChanged(enable);
                this.mMagicPenEnabled = enable;
            }
        }
    }

    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (userDataList != null && userDataList.length != 0) {
            if (this.mStrokeFrame != null) {
                cancelStrokeFrame();
            }
            boolean res = Native_updateUndo(this.nativeDirect, userDataList, userDataList.length);
            if (!res) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
            fitControlToObject();
            return;
        }
        Log.e(TAG, "The parameter 'userDataList' cannot be null.");
    }

    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (userDataList != null && userDataList.length != 0) {
            boolean res = Native_updateRedo(this.nativeDirect, userDataList, userDataList.length);
            if (!res) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
            fitControlToObject();
            return;
        }
        Log.e(TAG, "The parameter 'userDataList' cannot be null.");
    }

    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mPreTouchListener = listener;
    }

    @Override
    public void setTouchListener(SpenTouchListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mTouchListener = listener;
    }

    @Override
    public void setFlickListener(SpenFlickListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mFlickListener = listener;
    }

    @Override
    public void setHoverListener(SpenHoverListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mHoverListener = listener;
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mLongPressListener = listener;
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mColorPickerListener = listener;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mZoomListener = listener;
    }

    @Override
    public void setPageEffectListener(SpenPageEffectListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mPageEffectListener = listener;
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mPenChangeListener = listener;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mEraserChangeListener = listener;
    }

    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mRemoverChangeListener = listener;
    }

    @Override
    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mTextChangeListener = listener;
    }

    @Override
    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mTextScrollListener = listener;
    }

    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mShapeChangeListener = listener;
    }

    @Override
    public void setControlListener(SpenControlListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mControlListener = listener;
    }

    @Override
    public Bitmap captureCurrentView(boolean isEmptyScreen) {
        if (this.nativeDirect == 0) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            Log.d(TAG, "RtoCvs[" + this.mRtoBmpItstScrWidth + ", " + this.mRtoBmpItstScrHeight + "] Frame[" + this.mScreenWidth + ", " + this.mScreenHeight + "]");
            if (this.mRtoBmpItstScrWidth == 0 || this.mRtoBmpItstScrHeight == 0) {
                return null;
            }
            if (!isEmptyScreen) {
                bitmap = Bitmap.createBitmap(this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(this.mScreenWidth, this.mScreenHeight, Bitmap.Config.ARGB_8888);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        Canvas canvas = new Canvas(bitmap);
        if (!isEmptyScreen) {
            canvas.translate(-this.mScreenStartX, -this.mScreenStartY);
        }
        updateCanvas(canvas, false);
        canvas = null;
        return bitmap;
    }

    @Override
    public Bitmap capturePage(float scale) {
        if (this.mFrameBuffer == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(this.mFrameBuffer, (int) (this.mBitmapWidth * scale), (int) (this.mBitmapHeight * scale), true);
    }

    @Override
    public Bitmap capturePage(float scale, int backgroundColor) {
        if (this.mFrameBuffer == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) (this.mBitmapWidth * scale), (int) (this.mBitmapHeight * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(this.mFrameBuffer, (Rect) null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), (Paint) null);
        return bitmap;
    }

    @Override
    public void setZoomable(boolean enable) {
        if (this.nativeDirect == 0) {
            return;
        }
        Native_enableZoom(this.nativeDirect, enable);
    }

    @Override
    public boolean isZoomable() {
        if (this.nativeDirect == 0) {
            return false;
        }
        return Native_isZoomable(this.nativeDirect);
    }

    @Override
    public void showThumbnail(boolean enable) {
        this.mShowThumbnail = enable;
        if (this.mShowThumbnail) {
            Canvas thumbCanvas = new Canvas(this.mThumbBuffer);
            thumbCanvas.drawBitmap(this.mFrameBuffer, (Rect) null, new Rect(0, 0, this.mThumbBuffer.getWidth(), this.mThumbBuffer.getHeight()), (Paint) null);
        }
        this.mView.invalidate();
    }

    @Override
    public void setToolTipEnabled(boolean isToolTip) {
        Log.d(TAG, "setToolTipEnabled=" + isToolTip);
        this.mIsToolTip = isToolTip;
    }

    @Override
    public boolean isToolTipEnabled() {
        return this.mIsToolTip;
    }

    @Override
    public void setDoubleTapEnabled(boolean isDoubleTap) {
        Log.d(TAG, "setDoubleTapEnabled=" + isDoubleTap);
        this.mIsDoubleTap = isDoubleTap;
    }

    @Override
    public boolean isDoubleTapEnabled() {
        return this.mIsDoubleTap;
    }

    @Override
    public void setControl(SpenControlBase control) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
            return;
        }
        if (this.mControl != null) {
            this.mControl.close();
            this.mControl = null;
        }
        Log.d(TAG, "setControl");
        this.mIsControlSelect = true;
        this.mControl = control;
        this.mControl.setListener(new BaseControlListener());
        this.mControl.setViewType(1);
        this.mControl.setSmartGuideEnabled(true);
        this.mControl.fit();
        // Text boxes and shapes that hold text also get the text action listener, and their
        // double-tap text selection is turned off.
        if (control instanceof SpenTextBoxInterface) {
            if (control instanceof SpenControlTextBox) {
                ((SpenControlTextBox) control).setActionListener(new OnTextActionListener());
                ((SpenControlTextBox) control).setDisableDoubleTapTextSelection(true);
            } else if (control instanceof SpenControlShape) {
                ((SpenControlShape) control).setActionListener(new OnTextActionListener());
                ((SpenControlShape) control).setDisableDoubleTapTextSelection(true);
            }
        }
        if (this.mParentLayout != null) {
            this.mParentLayout.addView(this.mControl);
        }
    }

    @Override
    public SpenControlBase getControl() {
        if (this.nativeDirect == 0) {
            return null;
        }
        return this.mControl;
    }

    @Override
    public void closeControl() {
        if (this.nativeDirect != 0 && !this.mTransactionClosingControl) {
            this.mTransactionClosingControl = true;
            if (this.mControl != null) {
                try {
                    this.mControl.close();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            this.mTransactionClosingControl = false;
        }
    }

    @Override
    public void setScrollBarEnabled(boolean isEnabled) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (this.mScroll != null) {
            this.mScroll.enableScroll(isEnabled);
            onUpdateCanvas(null, false);
        }
    }

    @Override
    public boolean isScrollBarEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        boolean ret = false;
        if (this.mScroll != null) {
            ret = this.mScroll.isScroll();
        }
        return ret;
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean isEnabled) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (this.mScroll != null) {
            this.mScroll.enableHorizontalScroll(isEnabled);
        }
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        boolean ret = false;
        if (this.mScroll != null) {
            ret = this.mScroll.isHorizontalScroll();
        }
        return ret;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean isEnabled) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (this.mScroll != null) {
            this.mScroll.enableVerticalScroll(isEnabled);
        }
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        boolean ret = false;
        if (this.mScroll != null) {
            ret = this.mScroll.isVerticalScroll();
        }
        return ret;
    }

    @Override
    public boolean isEditableTextBox() {
        if (this.mControl == null || !(this.mControl instanceof SpenTextBoxInterface) || !((SpenTextBoxInterface) this.mControl).isEditable()) {
            return false;
        }
        return true;
    }

    @Override
    public void cancelStrokeFrame() {
        if (this.mStrokeFrame != null) {
            SpenObjectContainer cc = this.mStrokeFrame.cancel();
            if (cc != null && cc.getExtraDataInt(STROKE_FRAME_KEY) == 2) {
                cc.setVisibility(true);
                update();
            }
            this.mStrokeFrame = null;
        }
    }

    @Override
    public void changeStrokeFrame(SpenObjectContainer effectContainer) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (effectContainer == null) {
            throw new IllegalArgumentException("container is null");
        }
        if (effectContainer.getObject(0).isVisible()) {
            effectContainer.getObject(0).setVisibility(false);
            effectContainer.getObject(1).setVisibility(true);
        } else {
            effectContainer.getObject(1).setVisibility(false);
            effectContainer.getObject(0).setVisibility(true);
        }
        update();
    }

    @Override
    public void takeStrokeFrame(Activity activity, ViewGroup viewGroup, List<SpenObjectStroke> strokeList, SpenStrokeFrameListener listener) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || viewGroup == null || strokeList == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + viewGroup + " stroke = " + strokeList + " listener = " + listener);
        }
        // If the camera check fails, the listener gets error 33 with an empty container, and no
        // stroke is moved.
        if (!SpenEngineUtil.checkMDMCameraLock(this.mContext)) {
            listener.onCanceled(33, new SpenObjectContainer());
            return;
        }
        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(33, null);
            return;
        }
        SpenObjectContainer oc = new SpenObjectContainer();
        oc.appendObject(new SpenObjectImage());
        for (SpenObjectStroke s : strokeList) {
            this.mPageDoc.removeObject(s);
            oc.appendObject(s);
        }
        update();
        SpenObjectContainer bc = new SpenObjectContainer();
        bc.appendObject(new SpenObjectImage());
        SpenObjectContainer c = new SpenObjectContainer();
        c.setRotatable(false);
        c.setVisibility(false);
        c.appendObject(oc);
        c.appendObject(bc);
        c.setExtraDataInt(STROKE_FRAME_KEY, 1);
        this.mUpdateStrokeFrameListener = listener;
        Bitmap bgImage = null;
        // The first stroke's pen decides whether the page background must be captured for the
        // frame.
        if (strokeList.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                bgImage = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Out of memory error");
                for (SpenObjectStroke s : strokeList) {
                    oc.removeObject(s);
                    this.mPageDoc.appendObject(s);
                }
                update();
                listener.onCanceled(SpenStrokeFrame.CANCEL_BY_CAMERA, c);
                return;
            }
        }
        if (bgImage != null) {
            Native_getBackgroundBitmap(this.nativeDirect, bgImage);
        }
        this.mStrokeFrame = new SpenStrokeFrame();
        // The view is captured with margins (isEmptyScreen true) after the strokes were removed,
        // so they do not appear in the capture.
        this.mStrokeFrame.take(activity, captureCurrentView(true), bgImage, this.mPageDoc.getWidth(), this.mPageDoc.getHeight(), this.mStrokeFrameType, c, this.mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
    }

    @Override
    public void retakeStrokeFrame(Activity activity, ViewGroup viewGroup, SpenObjectContainer container, SpenStrokeFrameListener listener) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || viewGroup == null || container == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + viewGroup + " stroke = " + container + " listener = " + listener);
        }
        // Camera checks fail with error 34 and leave the container visible and untouched.
        if (!SpenEngineUtil.checkMDMCameraLock(this.mContext)) {
            listener.onCanceled(34, container);
            return;
        }
        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(34, container);
            return;
        }
        container.setVisibility(false);
        update();
        if (this.mControl != null) {
            this.mControl.setTouchEnabled(false);
        }
        Bitmap effectBitmap = null;
        SpenObjectContainer originalContainer = (SpenObjectContainer) container.getObject(0);
        // Only the first stroke decides whether a background capture is needed.
        for (SpenObjectBase outer : originalContainer.getObjectList()) {
            if (outer.getType() != 1) {
                continue;
            }
            if (((SpenObjectStroke) outer).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                try {
                    effectBitmap = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "Out of memory error");
                    // When out of memory, the container and control touch are restored, and no
                    // frame starts.
                    container.setVisibility(true);
                    update();
                    if (this.mControl != null) {
                        this.mControl.setTouchEnabled(true);
                    }
                    return;
                }
                if (effectBitmap != null) {
                    Native_getBackgroundBitmap(this.nativeDirect, effectBitmap);
                }
            }
            break;
        }
        this.mStrokeFrame = new SpenStrokeFrame();
        this.mStrokeFrame.retake(activity, captureCurrentView(true), effectBitmap, this.mPageDoc.getWidth(), this.mPageDoc.getHeight(), this.mStrokeFrameType, container, this.mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SpenInDirectView.this.mControl != null) {
                    SpenInDirectView.this.mControl.setTouchEnabled(true);
                }
            }
        }, 30L);
    }

    @Override
    public PointF getFrameStartPosition() {
        if (this.nativeDirect == 0) {
            return null;
        }
        return new PointF(this.mScreenStartX, this.mScreenStartY);
    }

    @Override
    public void setSmartScaleEnabled(boolean isEnable, Rect region, int effectFrame, int zoomOutResponseTime, float originalRatio, float destinationRatio) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (this.mSmartScaleGestureDetector != null) {
            this.mSmartScaleGestureDetector.enableSmartScale(isEnable, region, effectFrame, zoomOutResponseTime, originalRatio, destinationRatio);
        }
    }

    @Override
    public boolean isSmartScaleEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        if (this.mSmartScaleGestureDetector != null) {
            return this.mSmartScaleGestureDetector.isSmartScaleEnabled();
        }
        return false;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean isEnable, Rect leftScrollRegion, Rect rightScrollRegion, int responseTime, int velocity) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (this.mSmartScaleGestureDetector != null) {
            this.mSmartScaleGestureDetector.enableHorizontalSmartScroll(isEnable, leftScrollRegion, rightScrollRegion, responseTime, velocity);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        if (this.mSmartScaleGestureDetector != null) {
            return this.mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean isEnable, Rect topScrollRegion, Rect bottomScrollRegion, int responseTime, int velocity) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (this.mSmartScaleGestureDetector != null) {
            this.mSmartScaleGestureDetector.enableVerticalSmartScroll(isEnable, topScrollRegion, bottomScrollRegion, responseTime, velocity);
        }
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        if (this.mSmartScaleGestureDetector != null) {
            return this.mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        }
        return false;
    }

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo sInfo) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (sInfo != null) {
            if (this.mIsToolTip && this.mHoverPointer != null && this.mToolTip != null && getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                this.mHoverPointer.setPointerDrawable(this.mToolTip.getDrawableSelectionImage(sInfo.type));
            }
            Native_setSelectionType(this.nativeDirect, sInfo.type);
            if (this.mSelectionChangeListener != null) {
                this.mSelectionChangeListener.onChanged(sInfo);
            }
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        if (this.nativeDirect == 0) {
            return null;
        }
        SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();
        info.type = Native_getSelectionType(this.nativeDirect);
        return info;
    }

    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mSelectionChangeListener = listener;
    }

    @Override
    public void setHyperTextListener(SpenHyperTextListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mHyperTextListener = listener;
    }

    @Override
    public void setHyperTextViewEnabled(boolean isEnable) {
        if (this.nativeDirect == 0) {
            return;
        }
        Native_setHyperTextViewEnabled(this.nativeDirect, isEnable);
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        if (this.nativeDirect == 0) {
            return false;
        }
        return Native_isHyperTextViewEnabled(this.nativeDirect);
    }

    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mPenDetachmentListener = listener;
        if (this.mPenDetachmentListener != null && this.mContext != null && this.mDetachReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.samsung.pen.INSERT");
            intentFilter.addAction("com.samsung.pen.INSERT");
            this.mDetachReceiver = new DetachReceiver();
            this.mContext.registerReceiver(this.mDetachReceiver, intentFilter);
        }
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (this.nativeDirect == 0) {
            return;
        }
        this.mZoomAnimationListener = listener;
    }

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        this.mSpenSetPageDocListener = listener;
    }

    @Override
    public void stopAnimation() {
        if (this.mAutoRecognizer != null && this.mIsMorphing) {
            this.mAutoRecognizer.stop();
        }
    }

    /**
     * Receives gestures in page-area coordinates from onTouchEvent.
     */
    private class OnGestureListener implements GestureDetector.OnGestureListener {
        OnGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Single taps are forwarded to the engine with the tool type, and the detector is
            // never told the tap was consumed.
            if (SpenInDirectView.this.nativeDirect == 0) {
                return false;
            }
            SpenInDirectView.Native_onSingleTapUp(SpenInDirectView.this.nativeDirect, e, e.getToolType(0));
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (SpenInDirectView.this.nativeDirect == 0) {
                return;
            }
            if (SpenInDirectView.this.mIsSkipTouch) {
                return;
            }
            // forceClosed false measures the path as drawn. A path longer than the threshold means
            // the user was drawing, not pressing.
            SpenInDirectView.this.mTouchMeasure.setPath(SpenInDirectView.this.mTouchPath, false);
            float strokeLength = SpenInDirectView.this.mTouchMeasure.getLength();
            if (strokeLength > SpenInDirectView.this.mMinStrokeLength) {
                return;
            }
            if (SpenInDirectView.this.mLongPressListener != null) {
                SpenInDirectView.this.mLongPressListener.onLongPressed(e);
            }
            SpenInDirectView.Native_onLongPress(SpenInDirectView.this.nativeDirect, e, e.getToolType(0));
            // Redraws right away so any visible result of the engine's long press shows without
            // waiting for another event.
            SpenInDirectView.this.mView.invalidate();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && SpenInDirectView.this.getToolTypeAction(e1.getToolType(0)) == 1 && SpenInDirectView.this.mSmartScaleGestureDetector != null) {
                SpenInDirectView.this.mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                return true;
            }
            return false;
        }
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        OnGestureDoubleTapListener() {
        }

        /**
         * Zooms to a preset on a double tap when zooming and double tap are enabled, no control is
         * open and the tool's action is 1.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!SpenInDirectView.this.isZoomable()) {
                return false;
            }
            if (SpenInDirectView.this.mIsDoubleTap && SpenInDirectView.this.getToolTypeAction(e.getToolType(0)) == 1 && SpenInDirectView.this.mControl == null) {
                Log.d(SpenInDirectView.TAG, "one finger double tab");
                float zoomRatio = 0.0f;
                // When the page exactly fills the view width, the target is 1.5 times the
                // fit-width ratio; otherwise it is the fit-width ratio. For example, with view
                // 1080 and page 720, the fit ratio is 1.5, so a double tap at fit width zooms to
                // 2.25.
                if (SpenInDirectView.this.mRatioBitmapWidth == SpenInDirectView.this.mScreenWidth) {
                    zoomRatio = (SpenInDirectView.this.mScreenWidth * 1.5f) / SpenInDirectView.this.mBitmapWidth;
                } else {
                    zoomRatio = (float) SpenInDirectView.this.mScreenWidth / SpenInDirectView.this.mBitmapWidth;
                }
                if (SpenInDirectView.this.mSpenZoomAnimation != null) {
                    SpenInDirectView.this.mSpenZoomAnimation.startAnimation(e.getX(), e.getY(), SpenInDirectView.this.mRatio, zoomRatio);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    /**
     * Lets the page effect manager draw the current page and request redraws while a transition
     * runs.
     */
    private class OnPageEffectListener implements SpenPageEffectHandler.Listener {
        private OnPageEffectListener() {
        }

        @Override
        public void onUpdateCanvasLayer(Canvas canvas) {
            SpenInDirectView.this.updateCanvas(canvas, false);
        }

        /**
         * Draws the visible part of the frame buffer at the canvas origin, without margins and
         * with filtering; with no page, it fills the canvas with the blank colour.
         */
        @Override
        public void onUpdateCanvasLayer2(Canvas canvas) {
            if (SpenInDirectView.this.mPageDoc != null) {
                Rect bmpR = new Rect();
                SpenEngineUtil.absoluteCoordinate(bmpR, 0.0f, 0.0f, SpenInDirectView.this.mRtoBmpItstScrWidth, SpenInDirectView.this.mRtoBmpItstScrHeight, SpenInDirectView.this.mDeltaX, SpenInDirectView.this.mDeltaY, SpenInDirectView.this.mRatio);
                Rect screenR = new Rect(0, 0, SpenInDirectView.this.mRtoBmpItstScrWidth, SpenInDirectView.this.mRtoBmpItstScrHeight);
                canvas.drawBitmap(SpenInDirectView.this.mFrameBuffer, bmpR, screenR, SpenInDirectView.this.mAntiAliasPaint);
                return;
            }
            canvas.drawColor(SpenInDirectView.this.mBlackPaint.getColor());
        }

        @Override
        public void onUpdate() {
            SpenInDirectView.this.mView.invalidate();
        }

        @Override
        public void onFinish() {
            SpenInDirectView.this.mView.invalidate();
            if (SpenInDirectView.this.mPageEffectListener != null) {
                SpenInDirectView.this.mPageEffectListener.onFinish();
            }
        }
    }

    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        OnSmartScaleGestureDetectorListener() {
        }

        @Override
        public void onUpdateScreenFrameBuffer() {
        }

        /**
         * Closes a movable control and applies the detector's zoom. Zoom is enabled only for this
         * call and is left disabled afterwards, whatever its earlier state.
         */
        @Override
        public void onChangeScale(float x, float y, float ratio) {
            if (SpenInDirectView.this.mControl != null && SpenInDirectView.this.mControl.getStyle() != 3) {
                SpenInDirectView.this.closeControl();
            }
            SpenInDirectView.this.setZoomable(true);
            SpenInDirectView.this.setZoom(x, y, ratio);
            SpenInDirectView.this.setZoomable(false);
        }

        @Override
        public void onChangePan(float x, float y) {
            if (SpenInDirectView.this.nativeDirect == 0) {
                return;
            }
            if (SpenInDirectView.this.mControl != null && SpenInDirectView.this.mControl.getStyle() != 3) {
                SpenInDirectView.this.closeControl();
            }
            SpenInDirectView.Native_setPan(SpenInDirectView.this.nativeDirect, x, y, true);
        }

        @Override
        public boolean onFlick(int direction) {
            Log.d(SpenInDirectView.TAG, "onFlick direction = " + direction);
            if (SpenInDirectView.this.mPageEffectManager.isWorking()) {
                return true;
            }
            if (SpenInDirectView.this.mFlickListener != null) {
                return SpenInDirectView.this.mFlickListener.onFlick(direction);
            }
            return false;
        }

        @Override
        @TargetApi(16)
        public void onUpdate() {
            // Requests a redraw from any thread. From API 16 on, a second request is timed to the
            // next animation frame.
            SpenInDirectView.this.mView.postInvalidate();
            if (Build.VERSION.SDK_INT >= 16) {
                SpenInDirectView.this.mView.postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Forwards text control events to the app's text and shape listeners. Setting changes reported
     * from a control use state 0.
     */
    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {
        OnTextActionListener() {
        }

        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo sInfo) {
            if (SpenInDirectView.this.mTextChangeListener != null) {
                SpenInDirectView.this.mTextChangeListener.onChanged(sInfo, 0);
            }
        }

        @Override
        public boolean onSelectionChanged(int start, int end) {
            if (SpenInDirectView.this.mTextChangeListener != null) {
                return SpenInDirectView.this.mTextChangeListener.onSelectionChanged(start, end);
            }
            return true;
        }

        @Override
        public void onMoreButtonDown(SpenObjectShape object) {
            // Type 2 objects are text boxes and type 7 objects are shapes, matching the branches
            // in onSelectObject.
            if (object.getType() == 2) {
                if (SpenInDirectView.this.mTextChangeListener != null) {
                    SpenInDirectView.this.mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) object);
                }
            } else if (object.getType() == 7) {
                if (SpenInDirectView.this.mShapeChangeListener != null) {
                    SpenInDirectView.this.mShapeChangeListener.onTextMoreButtonDown(object);
                }
            }
        }

        @Override
        public void onFocusChanged(boolean hasFocus) {
            if (SpenInDirectView.this.mTextChangeListener != null) {
                SpenInDirectView.this.mTextChangeListener.onFocusChanged(hasFocus);
            }
        }

        @Override
        public void onUpdateCursorRect(RectF rect) {
            if (SpenInDirectView.this.mTextScrollListener != null) {
                SpenInDirectView.this.mTextScrollListener.onUpdateCursorRect(rect);
            }
        }
    }

    private String getResourceString(String strName) {
        // Looks up a string by name in the pen package resources. Returns null when the resources
        // or the name are missing.
        if (this.mSdkResources != null) {
            int strId = this.mSdkResources.getIdentifier(strName, "string", Spen.getSpenPackageName());
            if (strId == 0) {
                return null;
            }
            return this.mSdkResources.getString(strId);
        }
        return null;
    }

    private void onShowRemoverMessage() {
        Log.d(TAG, "onShowRemoverMessage");
        // The previous toast is cancelled so repeated messages do not queue. Duration 0 is
        // Toast.LENGTH_SHORT.
        this.mRemoverToastMessage.cancel();
        this.mRemoverToastMessage = Toast.makeText(this.mContext, getResourceString("pen_string_unable_to_erase_heavy_lines"), 0);
        this.mRemoverToastMessage.show();
    }

    /**
     * Keeps this view in step with the open control: detaching it on close, redrawing on edits,
     * toggling its object's visibility in the engine, and answering its coordinate, scroll, icon
     * and pixel requests.
     */
    private class BaseControlListener implements SpenControlBase.ActionListener {
        BaseControlListener() {
        }

        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d(SpenInDirectView.TAG, "BaseControlListener onClosed");
            if (SpenInDirectView.this.mControl != null && SpenInDirectView.this.mParentLayout != null) {
                SpenInDirectView.this.mParentLayout.removeView(SpenInDirectView.this.mControl);
            }
            if (SpenInDirectView.this.mPageDoc != null && SpenInDirectView.this.mPageDoc.isValid()) {
                try {
                    SpenInDirectView.this.mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SpenInDirectView.this.mControl = null;
            if (SpenInDirectView.this.mControlListener != null) {
                SpenInDirectView.this.mControlListener.onClosed(objectList);
            }
            if (SpenInDirectView.this.mPageDoc != null && SpenInDirectView.this.mPageDoc.isValid()) {
                int objCnt = SpenInDirectView.this.mPageDoc.getObjectCount(true);
                if (objCnt > 0) {
                    SpenInDirectView.this.update();
                }
            }
        }

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d(SpenInDirectView.TAG, "onObjectChanged");
            if (SpenInDirectView.this.nativeDirect == 0) {
                return;
            }
            if (SpenInDirectView.this.mControl == null) {
                return;
            }
            if (SpenInDirectView.this.mControlListener != null) {
                SpenInDirectView.this.mControlListener.onObjectChanged(objectList);
            }
            SpenInDirectView.this.update();
        }

        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean isVisible, boolean drawImmediately) {
            Log.d(SpenInDirectView.TAG, "onVisibleUpdated : visible = " + (isVisible ? "true" : "false") + ", drawImmediately = " + (drawImmediately ? "true" : "false"));
            if (objectList == null) {
                Log.d(SpenInDirectView.TAG, "onVisibleUpdated : objectList is null.");
            } else if (objectList.size() == 0 || objectList.get(0) == null) {
                Log.d(SpenInDirectView.TAG, "onVisibleUpdated : the size of list is zero.");
            } else if (!isVisible) {
                if (SpenInDirectView.this.mTextVisibleUpdateRunnable != null) {
                    SpenInDirectView.this.mTextUpdateHandler.removeCallbacks(SpenInDirectView.this.mTextVisibleUpdateRunnable);
                }
                if (drawImmediately) {
                    Log.d(SpenInDirectView.TAG, "onVisibleUpdated : handle = " + SpenInDirectView.this.mControl.getObjectBase().getRuntimeHandle());
                    SpenInDirectView.Native_inVisibleUpdate(SpenInDirectView.this.nativeDirect, SpenInDirectView.this.mControl.getObjectBase().getRuntimeHandle(), false, false);
                    return;
                }
                if (SpenInDirectView.this.mTextInvisibleUpdateRunnable == null) {
                    SpenInDirectView.this.mTextInvisibleUpdateRunnable = new UpdateRunnable(SpenInDirectView.this.mPageDoc, objectList.get(0), false);
                } else {
                    SpenInDirectView.this.mTextInvisibleUpdateRunnable.setPageDoc(SpenInDirectView.this.mPageDoc);
                    SpenInDirectView.this.mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                }
                SpenInDirectView.this.mTextUpdateHandler.postDelayed(SpenInDirectView.this.mTextInvisibleUpdateRunnable, 20L);
            } else if (isVisible) {
                if (SpenInDirectView.this.mTextInvisibleUpdateRunnable != null) {
                    SpenInDirectView.this.mTextUpdateHandler.removeCallbacks(SpenInDirectView.this.mTextInvisibleUpdateRunnable);
                }
                if (drawImmediately) {
                    Log.d(SpenInDirectView.TAG, "onVisibleUpdated : handle = " + SpenInDirectView.this.mControl.getObjectBase().getRuntimeHandle());
                    SpenInDirectView.Native_inVisibleUpdate(SpenInDirectView.this.nativeDirect, SpenInDirectView.this.mControl.getObjectBase().getRuntimeHandle(), true, true);
                    return;
                }
                if (SpenInDirectView.this.mTextVisibleUpdateRunnable == null) {
                    SpenInDirectView.this.mTextVisibleUpdateRunnable = new UpdateRunnable(SpenInDirectView.this.mPageDoc, objectList.get(0), true);
                } else {
                    SpenInDirectView.this.mTextVisibleUpdateRunnable.setPageDoc(SpenInDirectView.this.mPageDoc);
                    SpenInDirectView.this.mTextVisibleUpdateRunnable.setObject(objectList.get(0));
                }
                SpenInDirectView.this.mTextUpdateHandler.postDelayed(SpenInDirectView.this.mTextVisibleUpdateRunnable, 20L);
            }
        }

        @Override
        public void onRectChanged(RectF rect, SpenObjectBase object) {
            if (SpenInDirectView.this.mControlListener != null) {
                SpenInDirectView.this.mControlListener.onRectChanged(rect, object);
            }
        }

        @Override
        public void onRotationChanged(float angle, SpenObjectBase object) {
            if (SpenInDirectView.this.mControlListener != null) {
                SpenInDirectView.this.mControlListener.onRotationChanged(angle, object);
            }
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId) {
            if (SpenInDirectView.this.mControlListener != null) {
                SpenInDirectView.this.mControlListener.onMenuSelected(objectList, itemId);
            }
        }

        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo coordinateInfo) {
            // The control's frame is the page area in view coordinates; pan and zoom come from the
            // engine.
            coordinateInfo.frameRect.set(SpenInDirectView.this.mScreenStartX, SpenInDirectView.this.mScreenStartY, SpenInDirectView.this.mScreenStartX + SpenInDirectView.this.mRtoBmpItstScrWidth, SpenInDirectView.this.mScreenStartY + SpenInDirectView.this.mRtoBmpItstScrHeight);
            coordinateInfo.pan = SpenInDirectView.this.getPan();
            coordinateInfo.zoomRatio = SpenInDirectView.this.getZoomRatio();
        }

        @Override
        public void onRequestScroll(float dx, float dy) {
            if (SpenInDirectView.this.nativeDirect == 0) {
                return;
            }
            PointF pt = new PointF();
            SpenInDirectView.Native_getPan(SpenInDirectView.this.nativeDirect, pt);
            pt.x += dx;
            pt.y += dy;
            if (SpenInDirectView.this.isEditableTextBox()) {
                SpenInDirectView.Native_setPan(SpenInDirectView.this.nativeDirect, pt.x, pt.y, true);
            } else {
                SpenInDirectView.Native_setPan(SpenInDirectView.this.nativeDirect, pt.x, pt.y, SpenInDirectView.this.mRatio == 1.0f);
            }
        }

        @Override
        public Bitmap onRequestBackground() {
            return null;
        }

        @Override
        public Drawable onRequestHoveringImage() {
            if (SpenInDirectView.this.mHoverPointer == null) {
                return null;
            }
            return SpenInDirectView.this.mHoverPointer.getPointerDrawable();
        }

        @Override
        public int onRequestPixel(int x, int y) {
            if (SpenInDirectView.this.mFrameBuffer != null) {
                Bitmap bitmap = SpenInDirectView.this.mFrameBuffer;
                if (bitmap.getWidth() > x && bitmap.getHeight() > y && x >= 0 && y >= 0) {
                    return bitmap.getPixel(x, y);
                }
                return 0;
            }
            return 0;
        }
    }

    /**
     * Turns a selection into a control. Several objects get a SpenControlList; one object gets a
     * control matching its type. The app's onCreated may fill menus and the style, or return false
     * to keep the control from being created. Returns true when the selection was handled.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> list, int toolType, int pressType, float x, float y, int userData) {
        // Press type 0 with a control already open does nothing; other press types replace the
        // control if it accepts touch.
        if (this.mControl != null && pressType == 0) {
            return false;
        }
        if (this.mControl != null) {
            if (!this.mControl.isTouchEnabled()) {
                return false;
            }
            closeControl();
        }
        if (list == null) {
            Log.d(TAG, "onSelectObject ObjectList is nulll");
            return false;
        } else if (list.size() == 0) {
            Log.d(TAG, "onSelectObject : selected list size is zero.");
            return false;
        } else {
            ArrayList<Rect> rectList = new ArrayList<>();
            ArrayList<SpenContextMenuItemInfo> menuList = new ArrayList<>();
            ArrayList<Integer> styleList = new ArrayList<>();
            PointF pos = new PointF(x, y);
            RectF tempRect = new RectF();
            Rect bcCord = new Rect(0, 0, 0, 0);
            SpenObjectBase object = null;
            Log.d(TAG, "onSelectObject : objectList.size() =" + list.size());
            // Each object's page rectangle is converted to view coordinates for the listener; a
            // null entry aborts the whole selection.
            for (int i = 0; i < list.size(); i++) {
                object = list.get(i);
                if (object == null) {
                    Log.d(TAG, "onSelectObject : object is null.");
                    return false;
                }
                Rect newRect = new Rect();
                SpenEngineUtil.relativeCoordinate(tempRect, object.getRect(), this.mDeltaX, this.mDeltaY, this.mRatio);
                tempRect.round(newRect);
                rectList.add(newRect);
                bcCord.union(newRect);
            }
            Log.d(TAG, "onSelectObject : boundaryRect finished");
            // The first entry is the default style; the app listener may change it before it is
            // applied.
            styleList.add(0);
            if (list.size() > 1) {
                if (this.mControlListener != null) {
                    boolean res = this.mControlListener.onCreated(list, rectList, menuList, styleList, pressType, pos);
                    if (!res) {
                        return true;
                    }
                }
                // Objects are selected in the page only when nothing is selected yet, so an
                // existing selection is kept.
                if (this.mPageDoc.getSelectedObjectCount() == 0) {
                    try {
                        this.mPageDoc.selectObject(list);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "selectObject : object is not in current layer");
                        return false;
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "selectObject : pageDoc is not loaded");
                        return false;
                    }
                }
                SpenControlList listControl = new SpenControlList(this.mContext, this.mPageDoc);
                listControl.setStyle(styleList.get(0).intValue());
                listControl.setContextMenu(menuList);
                listControl.setObject(list);
                setControl(listControl);
                return true;
            }
            object = list.get(0);
            SpenControlBase control = null;
            if (this.mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    this.mPageDoc.selectObject(object);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "selectObject : pageDoc is not loaded");
                    return false;
                }
            }
            switch (object.getType()) {
                case 1:
                    Log.d(TAG, "TYPE_STROKE");
                    control = new SpenControlStroke(this.mContext, this.mPageDoc);
                    ((SpenControlStroke) control).setObject((SpenObjectStroke) object);
                    break;
                case 2:
                    Log.d(TAG, "TYPE_TEXT_BOX");
                    boolean editable = true;
                    // A text box opens read-only when any tool type is set to action 6 or the
                    // press type is 2.
                    if (getToolTypeAction(1) == 6 || getToolTypeAction(2) == 6 || getToolTypeAction(3) == 6 || getToolTypeAction(4) == 6 || pressType == 2) {
                        editable = false;
                    }
                    if (this.mTextSettingInfo == null) {
                        this.mTextSettingInfo = new SpenSettingTextInfo();
                    }
                    SpenEngineUtil.applyTextSetting((SpenObjectShape) object, this.mTextSettingInfo);
                    control = new SpenControlTextBox(this.mContext, this.mPageDoc);
                    ((SpenControlTextBox) control).setObject((SpenObjectTextBox) object);
                    // The keyboard decision (mIsTouchPre) applies only to editable boxes opened
                    // with press type 0.
                    if (pressType == 0 && editable) {
                        ((SpenControlTextBox) control).setShowSoftInputEnable(this.mIsTouchPre);
                    }
                    ((SpenControlTextBox) control).setEditable(editable);
                    break;
                case 3:
                    Log.d(TAG, "TYPE_IMAGE");
                    control = new SpenControlImage(this.mContext, this.mPageDoc);
                    ((SpenControlImage) control).setObject((SpenObjectImage) object);
                    break;
                case 4:
                    Log.d(TAG, "TYPE_CONTAINER");
                    control = new SpenControlContainer(this.mContext, this.mPageDoc);
                    ((SpenControlContainer) control).setObject((SpenObjectContainer) object);
                    break;
                case 7:
                    Log.d(TAG, "TYPE_SHAPE");
                    boolean shapeEditable = false;
                    // A shape's text is editable only when some tool type 1 to 3 uses action 7 and
                    // the press type is 1.
                    if (getToolTypeAction(1) == 7 || getToolTypeAction(2) == 7 || getToolTypeAction(3) == 7) {
                        if (pressType == 1) {
                            shapeEditable = true;
                        }
                    }
                    if (this.mTextSettingInfo == null) {
                        this.mTextSettingInfo = new SpenSettingTextInfo();
                    }
                    SpenEngineUtil.applyTextSetting((SpenObjectShape) object, this.mTextSettingInfo);
                    control = new SpenControlShape(this.mContext, this.mPageDoc);
                    ((SpenControlShape) control).setObject((SpenObjectShape) object);
                    if (shapeEditable) {
                        ((SpenControlShape) control).setShowSoftInputEnable(this.mIsTouchPre);
                    }
                    ((SpenControlShape) control).setEditable(shapeEditable);
                    break;
                case 8:
                    Log.d(TAG, "TYPE_LINE");
                    control = new SpenControlLine(this.mContext, this.mPageDoc);
                    ((SpenControlLine) control).setObject((SpenObjectLine) object);
                    break;
                default:
                    break;
            }
            if (this.mControlListener != null) {
                boolean res = this.mControlListener.onCreated(list, rectList, menuList, styleList, pressType, pos);
                if (!res) {
                    return true;
                }
            }
            if (control != null) {
                control.setStyle(styleList.get(0).intValue());
                control.setContextMenu(menuList);
                control.setFocusable(true);
                control.requestFocus();
                // Right focus movement is redirected: whenever the control gains focus it receives
                // a DPAD_RIGHT (22) key-down event.
                control.setNextFocusDownId(240784);
                control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && SpenInDirectView.this.mControl != null) {
                            SpenInDirectView.this.mControl.onKeyDown(22, new KeyEvent(0, 22));
                        }
                    }
                });
                setControl(control);
                return true;
            }
            return false;
        }
    }

    /**
     * Reports a link action for the object with the given runtime handle. Shape text is copied
     * into a temporary text box, so the listener always receives a SpenObjectTextBox.
     */
    private void onHyperText(String url, int action, int handle) {
        if (this.mHyperTextListener != null && this.mPageDoc != null) {
            SpenObjectBase obj = this.mPageDoc.getObjectByRuntimeHandle(handle);
            if (obj.getType() == 2) {
                this.mHyperTextListener.onSelected(url, action, (SpenObjectTextBox) obj);
            } else if (obj.getType() == 7) {
                SpenObjectTextBox objTextBox = new SpenObjectTextBox(false);
                objTextBox.setText(((SpenObjectShape) obj).getText());
                objTextBox.setTextSpan(((SpenObjectShape) obj).getTextSpan());
                objTextBox.setTextParagraph(((SpenObjectShape) obj).getTextParagraph());
                this.mHyperTextListener.onSelected(url, action, objTextBox);
            }
        }
    }

    /**
     * Reports pen detachment: a broadcast with penInsert false, or without the extra, reports
     * detached as true.
     */
    private class DetachReceiver extends BroadcastReceiver {
        DetachReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d(SpenInDirectView.TAG, "intent=" + intent.getAction() + " penInsert=" + penInsert);
            if (SpenInDirectView.this.mPenDetachmentListener != null) {
                SpenInDirectView.this.mPenDetachmentListener.onDetached(!penInsert);
            }
        }
    }

    private void resetVariableForHoverHyperText() {
        // Dismisses a link preview if one is shown, stops the dwell timer, and removes the
        // more-icon from the pointer.
        if (this.mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(this.mContext);
            this.mHoverSpan = null;
        }
        this.mHoverEnterTime = -1L;
        if (this.mHoverPointer != null) {
            this.mHoverPointer.setSpenIconMore(false);
        }
    }

    /**
     * Shows a link preview after the pointer rests on a hypertext span of type 3 inside a visible
     * text box. Returns true while a link is under the pointer. Hover exit, a missing link, or an
     * edited box reset the preview state.
     */
    private boolean onHoverHyperText(MotionEvent event) {
        if (event == null || this.nativeDirect == 0 || this.mPageDoc == null || !this.mPageDoc.isValid() || this.mHoverPointer == null || this.mParentLayout == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            resetVariableForHoverHyperText();
            return false;
        }
        if (!SpenEngineUtil.isLinkPreviewEnabled(this.mContext, event.getToolType(0))) {
            return false;
        }
        if (action != MotionEvent.ACTION_HOVER_MOVE) {
            return false;
        }
        // The event is moved into page-area coordinates and then mapped into page coordinates with
        // pan and zoom. The shift is not undone before the method returns.
        event.offsetLocation(-this.mScreenStartX, -this.mScreenStartY);
        RectF tmpRect = new RectF(0.0f, 0.0f, event.getX(), event.getY());
        SpenEngineUtil.absoluteCoordinate(tmpRect, tmpRect, this.mDeltaX, this.mDeltaY, this.mRatio);
        PointF point = new PointF(tmpRect.right, tmpRect.bottom);
        SpenObjectTextBox obj = null;
        if (this.mPageDoc != null) {
            obj = (SpenObjectTextBox) this.mPageDoc.findTopObjectAtPosition(2, point.x, point.y);
        }
        if (obj == null || !obj.isSelectable() || !obj.isVisible()) {
            resetVariableForHoverHyperText();
            return false;
        }
        if (this.mControl != null && (this.mControl instanceof SpenTextBoxInterface) && this.mControl.getObjectBase().equals(obj) && ((SpenTextBoxInterface) this.mControl).isEditable()) {
            resetVariableForHoverHyperText();
            return false;
        }
        if (obj.getText() == null) {
            resetVariableForHoverHyperText();
            return false;
        }
        int textLength = obj.getText().length();
        if (textLength <= 0) {
            resetVariableForHoverHyperText();
            return false;
        }
        PointF inPoint = new PointF(point.x, point.y);
        float rotate = obj.getRotation();
        RectF drawRect = obj.getDrawnRect();
        RectF objectRect = obj.getRect();
        if (rotate != 0.0d) {
            // Undo the object's rotation around its drawn center.
            double rad = ((360.0f - rotate) / 180.0d) * 3.141592653589793d;
            double cosq = Math.cos(rad);
            double sinq = Math.sin(rad);
            double sx = inPoint.x - drawRect.centerX();
            double sy = inPoint.y - drawRect.centerY();
            inPoint.x = ((float) ((sx * cosq) - (sy * sinq))) + drawRect.centerX();
            inPoint.y = ((float) ((sx * sinq) + (sy * cosq))) + drawRect.centerY();
        }
        inPoint.offset(-objectRect.left, -objectRect.top);
        int hoverIndex = -1;
        if (this.mTextMeasure == null) {
            this.mTextMeasure = new SpenTextMeasure();
        }
        this.mTextMeasure.setObjectText(obj);
        // Finds the first character whose rectangle, relative to the object's top-left, contains
        // the point.
        for (int i = 0; i < textLength; i++) {
            RectF rect = this.mTextMeasure.getTextRect(i);
            if (rect != null && rect.contains(inPoint.x, inPoint.y)) {
                hoverIndex = i;
                break;
            }
        }
        if (hoverIndex < 0 || hoverIndex >= textLength) {
            resetVariableForHoverHyperText();
            return false;
        }
        ArrayList<SpenTextSpanBase> spanList = obj.findTextSpan(hoverIndex, hoverIndex);
        if (spanList == null) {
            resetVariableForHoverHyperText();
            return false;
        }
        SpenHyperTextSpan hSpan = null;
        for (int i = 0; i < spanList.size(); i++) {
            SpenTextSpanBase bSpan = spanList.get(i);
            if (bSpan != null && (bSpan instanceof SpenHyperTextSpan) && ((SpenHyperTextSpan) bSpan).getHyperTextType() == 3) {
                hSpan = (SpenHyperTextSpan) bSpan;
                break;
            }
        }
        if (hSpan == null) {
            resetVariableForHoverHyperText();
            return false;
        }
        // Span bounds are clamped to the text length, so substring stays in range.
        int startPos = hSpan.getStart() > 0 ? hSpan.getStart() : 0;
        int endPos = hSpan.getEnd() > textLength ? textLength : hSpan.getEnd();
        String url = obj.getText().substring(startPos, endPos);
        if (url == null || url.length() <= 0) {
            resetVariableForHoverHyperText();
            return false;
        }
        // Hovering over the link already previewed does nothing.
        if (this.mHoverSpan != null && startPos == this.mHoverSpan.getStart() && endPos == this.mHoverSpan.getEnd()) {
            return false;
        }
        // The first move over a link starts the dwell timer and shows the more-icon. A later move
        // after more than 300 ms shows the preview.
        if (this.mHoverEnterTime > 0) {
            long elipse = System.currentTimeMillis() - this.mHoverEnterTime;
            if (elipse > 300) {
                if (this.mHoverSpan != null) {
                    SpenEngineUtil.dismissHermes(this.mContext);
                }
                this.mHoverEnterTime = -1L;
                this.mHoverSpan = hSpan;
                RectF urlRect = this.mTextMeasure.getTextRect(hoverIndex);
                if (urlRect == null) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                // The character rectangle goes from page to view coordinates, is rotated like the
                // object, and is then shifted by the view's position on screen to get screen
                // coordinates.
                urlRect.offset(objectRect.left, objectRect.top);
                SpenEngineUtil.relativeCoordinate(urlRect, urlRect, this.mDeltaX, this.mDeltaY, this.mRatio);
                SpenEngineUtil.relativeCoordinate(objectRect, objectRect, this.mDeltaX, this.mDeltaY, this.mRatio);
                urlRect.offset(this.mScreenStartX, this.mScreenStartY);
                objectRect.offset(this.mScreenStartX, this.mScreenStartY);
                if (rotate != 0.0d) {
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.setRotate(rotate, objectRect.centerX(), objectRect.centerY());
                    matrix.mapRect(urlRect);
                }
                Rect offsetRect = new Rect();
                this.mView.getGlobalVisibleRect(offsetRect);
                urlRect.offset(offsetRect.left, offsetRect.top);
                RectF screenRect = new RectF(0.0f, 0.0f, this.mDisplayInfo.width, this.mDisplayInfo.height);
                // For orientation values 0 and 8 the screen bounds use swapped width and height.
                if (this.mScreenOrientation == 0 || this.mScreenOrientation == 8) {
                    screenRect = new RectF(0.0f, 0.0f, this.mDisplayInfo.height, this.mDisplayInfo.width);
                }
                urlRect.intersect(screenRect);
                // The preview anchor is narrowed to a 1 px column at the pointer's raw x, spanning
                // the character's height.
                int rawX = (int) event.getRawX();
                urlRect.left = rawX;
                urlRect.right = rawX + 1;
                Rect rawRect = new Rect((int) urlRect.left, (int) urlRect.top, (int) urlRect.right, (int) urlRect.bottom);
                SpenEngineUtil.showHermes(this.mContext, url, rawRect);
            }
        } else {
            this.mHoverEnterTime = System.currentTimeMillis();
            if (this.mHoverPointer != null) {
                this.mHoverPointer.setSpenIconMore(true);
            }
        }
        return true;
    }

    /**
     * After undo or redo, refits the open control when its first object is still on the page, and
     * closes it otherwise.
     */
    private void fitControlToObject() {
        boolean isExist = false;
        if (this.mControl != null) {
            isExist = this.mPageDoc.isObjectContained(this.mControl.getObjectList().get(0));
        }
        if (isExist) {
            this.mControl.fit();
            this.mControl.invalidate();
        } else if (this.mControl != null) {
            closeControl();
        }
    }

    /**
     * Delayed visibility update for one object. It checks the engine, page and object again when
     * it runs, because the page or control may have changed during the 20 ms delay.
     */
    private class UpdateRunnable implements Runnable {
        private final boolean isVisible;
        private SpenPageDoc doc = null;
        private SpenObjectBase obj = null;

        UpdateRunnable(SpenPageDoc doc, SpenObjectBase object, boolean visibleUpdate) {
            this.doc = doc;
            this.obj = object;
            this.isVisible = visibleUpdate;
        }

        public void setPageDoc(SpenPageDoc doc) {
            this.doc = doc;
        }

        public void setObject(SpenObjectBase object) {
            this.obj = object;
        }

        @Override
        public void run() {
            if (SpenInDirectView.this.nativeDirect == 0 || this.doc == null || !this.doc.isValid() || this.obj == null) {
                Log.d(SpenInDirectView.TAG, "onVisibleUpdated : UpdateRunnable.. invalid state");
                return;
            }
            Log.d(SpenInDirectView.TAG, "onVisibleUpdated : UpdateRunnable.. isVisible = " + (this.isVisible ? "true" : "false"));
            if (this.isVisible) {
                SpenInDirectView.Native_inVisibleUpdate(SpenInDirectView.this.nativeDirect, this.obj.getRuntimeHandle(), true, true);
            } else {
                SpenInDirectView.Native_inVisibleUpdate(SpenInDirectView.this.nativeDirect, this.obj.getRuntimeHandle(), false, false);
            }
        }
    }

    /**
     * Draws recognised and unrecognised objects as temporary content with the given alpha. It
     * returns early when both lists are null or both are empty.
     */
    private void drawTemporaryObject(ArrayList<SpenObjectBase> objList, ArrayList<SpenObjectBase> backList, int alpha) {
        if (objList == null && backList == null) {
            return;
        }
        if (objList != null && objList.size() == 0 && backList != null && backList.size() == 0) {
            return;
        }
        Native_drawTemporaryObject(this.nativeDirect, objList, backList, alpha);
    }

    /**
     * Tells the app that a page finished loading, passing the current page.
     */
    private void onPageDocCompleted(int option) {
        Log.d(TAG, "onPageDocCompleted");
        if (this.mSpenSetPageDocListener != null) {
            this.mSpenSetPageDocListener.onCompleted(this.mPageDoc);
        }
    }

    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        OnZoomAnimationListener() {
        }

        /**
         * Every animation step zooms through the engine; the layout is recomputed on completion.
         */
        @Override
        public void onChangeScale(float x, float y, float ratio) {
            SpenInDirectView.this.setZoom(x, y, ratio);
        }

        @Override
        public void onCompleted() {
            deltaZoomSizeChanged();
            if (SpenInDirectView.this.mZoomAnimationListener != null) {
                SpenInDirectView.this.mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    /**
     * Draws morphing frames with fading alpha: 200, 150, 100, then 50 for every later frame.
     * Finishing redraws the page, clears the temporary stroke, and resets alpha for the next
     * morph.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;

        OnMorphingAnimation() {
        }

        @Override
        public void onUpdate(ArrayList<SpenObjectBase> recognizedObj, ArrayList<SpenObjectBase> backList) {
            SpenInDirectView.this.drawTemporaryObject(recognizedObj, backList, this.mAlpha);
            this.mAlpha -= 50;
            if (this.mAlpha < 50) {
                this.mAlpha = 50;
            }
        }

        @Override
        public void onFinish() {
            SpenInDirectView.this.update();
            SpenInDirectView.Native_stopTemporaryStroke(SpenInDirectView.this.nativeDirect);
            this.mAlpha = 200;
        }
    }

    /**
     * Display size and density captured in construct; onHoverHyperText uses them to clip preview
     * anchors to the screen.
     */
    private static class DisplayInfo {
        public float density;
        public int height;
        public int width;

        private DisplayInfo() {
        }
    }

    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(int types, RectF rect, boolean isGlobal) {
        if (this.mPageDoc != null) {
            Log.d(TAG, "findObjectInRect " + rect.toString());
            float scale = 1.0f / getZoomRatio();
            PointF pan = getPan();
            PointF point = getFrameStartPosition();
            if (pan != null && point != null) {
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate(pan.x, pan.y);
                matrix.preTranslate(-point.x, -point.y);
                matrix.mapRect(rect);
            }
            return this.mPageDoc.findObjectInRect(types, rect, isGlobal);
        }
        return null;
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int bgColor) {
        return drawObjectList(objectList, 0, 0, bgColor);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int bitmapWidth, int bitmapHeight, int bgColor) {
        if (objectList == null || objectList.size() == 0) {
            return null;
        }
        RectF rect = new RectF();
        for (SpenObjectBase object : objectList) {
            RectF objRect = object.getDrawnRect();
            SpenEngineUtil.joinRect(rect, objRect);
        }
        if (this.mFloatingLayer == null) {
            this.mFloatingLayer = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
            Native_setFloatingBitmap(this.nativeDirect, this.mFloatingLayer);
        }
        rect.intersect(0.0f, 0.0f, this.mFloatingLayer.getWidth(), this.mFloatingLayer.getHeight());
        if (bitmapWidth == 0) {
            bitmapWidth = (int) rect.width();
        }
        if (bitmapHeight == 0) {
            bitmapHeight = (int) rect.height();
        }
        Native_drawObjectList(this.nativeDirect, objectList);
        try {
            Bitmap retBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(retBitmap);
            canvas.drawColor(bgColor);
            Rect screenR = new Rect(0, 0, bitmapWidth, bitmapHeight);
            Rect bmpR = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            canvas.drawBitmap(this.mFloatingLayer, bmpR, screenR, new Paint());
            Canvas floatingCanvas = new Canvas(this.mFloatingLayer);
            floatingCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            return retBitmap;
        } catch (Exception e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(SpenError.E_OUT_OF_MEMORY);
            return null;
        }
    }

    /**
     * Configures the underline grid. A colour of 0 or a width of 0 or less removes the paint, so
     * no underline is drawn. updateCanvas scales the width, spacing and margin by zoom.
     */
    public void setUnderline(int color, float width, float space, float margin) {
        if (color == 0 || width <= 0.0f) {
            this.mUnderlinePaint = null;
            return;
        }
        this.mUnderlinePaint = new Paint();
        this.mUnderlinePaint.setColor(color);
        this.mUnderlinePaint.setStrokeWidth(width);
        this.mUnderlineSpace = space;
        this.mUnderlineMargin = margin;
        this.mUnderlineWidth = width;
    }

    @Override
    public void setUnderline(boolean isEnable) {
        Log.d(TAG, "setUnderline " + isEnable);
        this.mIsDrawUnderline = isEnable;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void doDraw(Canvas canvas) {
        if (this.nativeDirect == 0) {
            return;
        }
        if (this.mPageEffectManager == null || !this.mPageEffectManager.isWorking()) {
            Trace.beginSection("updateCanvas");
            updateCanvas(canvas, this.mIsScreenFramebuffer);
            Trace.endSection();
            return;
        }
        this.mPageEffectManager.drawAnimation(canvas);
    }

    /**
     * Native engine entry points. Apart from Native_init, each takes the handle as its first
     * argument, and the callers in this class check nativeDirect before most calls.
     */
    private static native long Native_init();

    private static native void Native_finalize(long handle);

    private static native void Native_setScreenSize(long handle, int width, int height);

    private static native boolean Native_construct(long handle, Context context, SpenInDirectView view, RectF rect);

    private static native boolean Native_onTouch(long handle, MotionEvent event, int toolType);

    private static native boolean Native_onHover(long handle, MotionEvent event, int toolType);

    private static native boolean Native_onLongPress(long handle, MotionEvent event, int toolType);

    private static native void Native_setBitmap(long handle, Bitmap bitmap);

    private static native void Native_setThumbBitmap(long handle, Bitmap bitmap);

    /**
     * isUpdate is passed through from setPageDoc; the animated switch always passes false.
     */
    private static native boolean Native_setPageDoc(long handle, SpenPageDoc pageDoc, boolean isUpdate);

    private static native boolean Native_setToolTypeAction(long handle, int toolType, int action);

    private static native int Native_getToolTypeAction(long handle, int toolType);

    private static native void Native_enableZoom(long handle, boolean enable);

    private static native boolean Native_isZoomable(long handle);

    private static native void Native_setZoom(long handle, float x, float y, float ratio);

    private static native float Native_getZoomRatio(long handle);

    private static native boolean Native_setMaxZoomRatio(long handle, float ratio);

    private static native float Native_getMaxZoomRatio(long handle);

    private static native boolean Native_setMinZoomRatio(long handle, float ratio);

    private static native float Native_getMinZoomRatio(long handle);

    /**
     * The last argument is the update flag: setPan and smart-scale panning pass true, the animated
     * page switch passes false, and control scrolling passes it conditionally.
     */
    private static native void Native_setPan(long handle, float x, float y, boolean update);

    private static native void Native_getPan(long handle, PointF point);

    private static native boolean Native_setPenStyle(long handle, String name);

    private static native String Native_getPenStyle(long handle);

    private static native void Native_setPenColor(long handle, int color);

    private static native int Native_getPenColor(long handle);

    private static native void Native_setPenSize(long handle, float size);

    private static native float Native_getPenSize(long handle);

    private static native void Native_enablePenCurve(long handle, boolean curve);

    private static native boolean Native_isPenCurve(long handle);

    private static native void Native_setAdvancedSetting(long handle, String setting);

    private static native String Native_getAdvancedSetting(long handle);

    private static native boolean Native_setEraserSize(long handle, float size);

    private static native float Native_getEraserSize(long handle);

    private static native boolean Native_update(long handle);

    private static native boolean Native_updateHistory(long handle);

    /**
     * Shows or hides one object by runtime handle; UpdateRunnable and onVisibleUpdated pass the
     * same boolean for visibility and update.
     */
    private static native void Native_inVisibleUpdate(long handle, int runtimeHandle, boolean isVisible, boolean isUpdate);

    private static native void Native_setRemoverType(long handle, int type);

    private static native void Native_setRemoverSize(long handle, float size);

    private static native void Native_getBackgroundBitmap(long handle, Bitmap bitmap);

    private static native ArrayList<Object> Native_command(long handle, int command, ArrayList<Object> args, int count);

    private static native int Native_getEraserType(long handle);

    private static native int Native_getRemoverType(long handle);

    private static native float Native_getRemoverSize(long handle);

    private static native boolean Native_transmitMotionEvent(long handle, SpenPenEvent event);

    private static native boolean Native_onSingleTapUp(long handle, MotionEvent event, int toolType);

    private static native void Native_setSelectionType(long handle, int type);

    private static native int Native_getSelectionType(long handle);

    private static native void Native_setHyperTextViewEnabled(long handle, boolean enable);

    private static native boolean Native_isHyperTextViewEnabled(long handle);

    private static native boolean Native_updateUndo(long handle, SpenPageDoc.HistoryUpdateInfo[] userDataList, int count);

    private static native boolean Native_updateRedo(long handle, SpenPageDoc.HistoryUpdateInfo[] userDataList, int count);

    private static native void Native_setFloatingBitmap(long handle, Bitmap bitmap);

    private static native void Native_stopTemporaryStroke(long handle);

    private static native void Native_getTemporaryStroke(long handle, ArrayList<SpenObjectStroke> strokeList);

    private static native void Native_drawTemporaryObject(long handle, ArrayList<SpenObjectBase> recognizedList, ArrayList<SpenObjectBase> unrecognizedList, int alpha);

    private static native void Native_drawObjectList(long handle, ArrayList<SpenObjectBase> objectList);

    private static native boolean Native_isClearedFloatingLayer(long handle);

    private static native void Native_setUnderline(long handle, int color, float width, float space, float margin);

    private static native void Native_stopTouch(long handle, boolean cancel);

    private static native boolean Native_setResolution(long handle, int width, int height);
}
