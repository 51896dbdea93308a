/*
 * Hosts a pen-drawing canvas on a SurfaceView whose rendering, stroke state and tool settings live
 * in a native object reached through the handle nativeSimple. Most public methods check that
 * handle and then forward to a matching Native_ call. Touches enter through onTouchEvent, which
 * routes them in order to an open selection control, the pre-touch listener, haptic sound, the
 * gesture and scroll helpers (in canvas-frame coordinates), the native engine and finally the
 * touch listener. The private methods onZoom, onSelectObject, onColorPickerChanged,
 * onShowRemoverMessage and onPageDocCompleted are not called by any Java method in this class.
 * onZoom keeps the shared frame size and offset in step across the scroll bar, the smart-scale
 * detector and haptics. close zeroes the handle, after which the checked methods return null, 0 or
 * false or do nothing.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;

/**
 * The View background setters further down are overridden to throw, so the surface background can
 * only be changed through setTransparentBackgroundImage, setTransparentBackgroundColor or the page
 * document.
 */
public class SpenSimpleSurfaceView extends SurfaceView implements SpenSimpleViewInterface {
    private static final String TAG = "SpenSimpleSurfaceView";
    /**
     * Handle returned by Native_init. It is 0 when close has run, and methods that check it then
     * return early with null, 0 or false.
     */
    private long nativeSimple;
    private HolderCallback mHolderCallback = null;
    private SpenPageDoc mPageDoc;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Offset of the visible canvas frame inside the view, set by onZoom to half the unused screen
     * space on each axis. onTouchEvent subtracts it from touch coordinates before they reach the
     * gesture helpers and mTouchListener.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    /**
     * Size of the visible canvas frame: per axis, the smaller of the zoomed canvas size and the
     * view size, set in onZoom. Both stay 0 until onZoom runs, and captureCurrentView(false) then
     * has no valid bitmap size.
     */
    private int mRtoCvsItstFrmWidth = 0;
    private int mRtoCvsItstFrmHeight = 0;
    /**
     * Last state sent to mBackgroundColorChangeListener. It starts true, so the listener hears
     * nothing until it meets a page whose background alpha is not 255 and which has no background
     * image.
     */
    private boolean mMagicPenEnabled = true;
    private boolean mIsSkipTouch = true;
    /**
     * Time in ms that the last handled touch event took. onTouchEvent uses it in the skip check on
     * the next down and then resets it to 0.
     */
    private long mTouchProcessingTime = 0;
    private SpenHapticSound mSpenHapticSound;
    private SpenScrollBar mScroll = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    private DetachReceiver mDetachReceiver = null;
    /**
     * Stretch state set by setForceStretchView. While mIsStretch is true, mStretchRatio scales the
     * tooltip images, the double-tap fit test and the pan limits in onZoom.
     */
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private PointF mStretchRatio = new PointF(1.0f, 1.0f);
    /**
     * True from a down event whose tool action is 2 or 8 (OnPreTouch) until up, cancel or a second
     * pointer down (OnPostTouch), or until cancelStroke. setToolTypeAction reads it to cancel a
     * stroke when the action changes in mid-gesture.
     */
    private boolean mIsStrokeDrawing = false;

    private SpenControlBase mControl;
    /**
     * Objects from the latest onSelectObject call or from the control in setControl. closeControl
     * drops it, and onSelectObject compares against it to ignore a repeat of the same selection.
     */
    private ArrayList<SpenObjectBase> mSelectObjectList;
    /**
     * Set by setControl and cleared on the next down or the first up. While it is true,
     * onTouchControl feeds events to the control instead of closing it.
     */
    private boolean mIsControlSelect = false;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenControlListener mControlListener = null;
    private OrientationEventListener mOrientationListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;

    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenZoomAnimation mSpenZoomAnimation;
    /**
     * Capture option bits for capturePage, passed unchanged to Native_capturePage.
     * CAPTURE_FOREGROUND_ALL works out to 0x00000111 and CAPTURE_ALL to 0x11000111.
     */
    private static final int CAPTURE_STROKE = 0x00000001;
    private static final int CAPTURE_TEXTBOX = 0x00000010;
    private static final int CAPTURE_IMAGE = 0x00000100;
    public static final int CAPTURE_BACKGROUND_IMAGE = 0x01000000;
    public static final int CAPTURE_BACKGROUND_COLOR = 0x10000000;
    public static final int CAPTURE_FOREGROUND_ALL = (CAPTURE_STROKE | CAPTURE_TEXTBOX | CAPTURE_IMAGE);
    public static final int CAPTURE_ALL = (CAPTURE_FOREGROUND_ALL | CAPTURE_BACKGROUND_IMAGE | CAPTURE_BACKGROUND_COLOR);
    private SpenSetPageDocListener mSpenSetPageDocListener = null;

    public SpenSimpleSurfaceView(Context context) {
        super(context);
        construct(context);
    }

    public SpenSimpleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public SpenSimpleSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * Shared by all three constructors. The native object is created first, and an unchecked
     * SpenError is thrown when the handle is 0 or Native_construct fails, so no helper is built
     * for a view without a native side. Native_construct receives the context and this view. Then
     * the haptic, scroll, hover, tooltip and gesture helpers that the touch path needs are built,
     * the surface callback is registered with an RGBA_8888 format, and the native screen rotation
     * is seeded once.
     */
    private void construct(Context context) {
        Log.d(TAG, "construct");

        nativeSimple = Native_init();

        Log.d(TAG, "nativeSimple = " + nativeSimple);

        if (nativeSimple == 0) {
            SpenError.ThrowUncheckedException(8, " : nativeSimple must not be null");
            return;
        } else {
            if (Native_construct(nativeSimple, context, this) == false) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }

        mSpenHapticSound = new SpenHapticSound(context);

        mScroll = new SpenScrollBar(context);

        mHoverPointer = new SpenHoverPointerIconWrapper(context, mScroll);
        mToolTip = new SpenToolTip(context);
        // The gesture detector reports long presses, flings and double taps to the inner listener
        // classes below. onTouchEvent and onTouchControl feed it frame-relative coordinates.
        mGestureDetector = new GestureDetector(context, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnDoubleTapListener());

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The smart-scale detector is given the screen density, and its listener sends scale and
        // pan changes back through setZoom and setPan.
        mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(context, dm.densityDpi);
        mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());

        SurfaceHolder holder = getHolder();
        mHolderCallback = new HolderCallback();
        holder.addCallback(mHolderCallback);
        holder.setFormat(PixelFormat.RGBA_8888);

        // The angle passed in is ignored: the listener reads the display's current rotation and
        // sends it to native. It is called directly here and from surfaceChanged, and the
        // nativeSimple check makes it a no-op after close.
        mOrientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int o) {
                if (nativeSimple != 0) {
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    Native_setScreenOrientation(nativeSimple, display.getRotation());
                }
            }
        };
        // Pushes the initial rotation to native before any surface exists.
        mOrientationListener.onOrientationChanged(0);
        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
    }

    @Override
    public void close() {
        // Releases resources in this order: the pen-detachment receiver, the native object, haptic
        // sound, the surface callback and the orientation listener. Zeroing nativeSimple turns
        // later calls into early returns. HolderCallback checks the handle first, so it never
        // reaches the nulled orientation listener.
        if (mDetachReceiver != null) {
            this.getContext().unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }

        if (nativeSimple != 0) {
            Native_finalize(nativeSimple);
            nativeSimple = 0;
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        SurfaceHolder holder = getHolder();
        holder.removeCallback(mHolderCallback);
        mHolderCallback = null;

        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    /**
     * Sets a pen setting information.
     * 
     * @param info SpenSettingPenInfo Class
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        // A null info, or a view that has been closed, is ignored. When tooltips are on, the hover
        // image is refreshed first. Then every field is pushed to native. The haptic pen size is
        // read back from native rather than taken from info. mPenChangeListener receives the same
        // info object that was passed in.
        if (nativeSimple != 0 && info != null) {
            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                // The hover pointer is left unchanged while any tool type uses action 5.
                if (getToolTypeAction(1) != 5
                        && getToolTypeAction(2) != 5
                        && getToolTypeAction(4) != 5
                        && getToolTypeAction(3) != 5) {

                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(info.name, info.color,
                            info.size));

                    // The pen hover point is set only when tool type 2 is currently mapped to
                    // action 2 or 8.
                    if (getToolTypeAction(2) == 2
                            || getToolTypeAction(2) == 8) {
                        mHoverPointer.setPenHoverPoint(info.name);
                    }
                }
            }

            Native_setPenStyle(nativeSimple, info.name);
            Native_setPenColor(nativeSimple, info.color);
            Native_setPenSize(nativeSimple, info.size);
            Native_enablePenCurve(nativeSimple, info.isCurvable);
            Native_setAdvancedPenSetting(nativeSimple, info.advancedSetting);
            if (mSpenHapticSound != null) {
                mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativeSimple));
            }
            if (mPenChangeListener != null) {
                mPenChangeListener.onChanged(info);
            }
        }
    }

    /**
     * Gets a pen setting information.
     * 
     * @return SpenSettingPenInfo Class
     */
    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        // Builds a fresh info object from native state on every call, so changes to the returned
        // object have no effect until it is passed to setPenSettingInfo. Returns null after close.
        if (nativeSimple == 0) {
            return null;
        }
        SpenSettingPenInfo info = new SpenSettingPenInfo();
        info.name = Native_getPenStyle(nativeSimple);
        info.size = Native_getPenSize(nativeSimple);
        info.color = Native_getPenColor(nativeSimple);
        info.isCurvable = Native_isPenCurve(nativeSimple);
        info.advancedSetting = Native_getAdvancedPenSetting(nativeSimple);
        return info;
    }

    /**
     * Sets the S Pen Tool Eraser setting information.
     * 
     * @param info Sets to SpenSettingRemoverInfo Class
     */
    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        // Remover type 0 gets a 20-unit tooltip image and type 1 a 40-unit one, scaled by
        // mStretchRatio while stretching. Any other type leaves the pointer image as it was.
        // Native then gets the type and size, haptics read the size back from native, and finally
        // the listener is told.
        if (nativeSimple != 0 && info != null) {
            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(1) != 5
                        && getToolTypeAction(2) != 5
                        && getToolTypeAction(4) != 5
                        && getToolTypeAction(3) != 5) {
                    if (info.type == 0) {
                        if (mIsStretch) {
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                    20.0f, mStretchRatio.x, mStretchRatio.y));
                        } else {
                            mHoverPointer.setPointerDrawable(mToolTip
                                    .getDrawableRemoverImage(20));
                        }
                    } else if (info.type == 1) {
                        if (mIsStretch) {
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                    40.0f, mStretchRatio.x, mStretchRatio.y));
                        } else {
                            mHoverPointer.setPointerDrawable(mToolTip
                                    .getDrawableRemoverImage(40));
                        }
                    }
                }
            }

            Native_setRemoverType(nativeSimple, info.type);
            Native_setRemoverSize(nativeSimple, info.size);
            if (mSpenHapticSound != null) {
                mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeSimple));
            }
            if (mRemoverChangeListener != null) {
                mRemoverChangeListener.onChanged(info);
            }
        }
    }

    /**
     * Gets the S Pen Tool Eraser setting information.
     * 
     * @return SpenSettingRemoverInfo Class
     */
    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        // Returns a new object filled from native on each call, or null after close.
        if (nativeSimple == 0) {
            return null;
        }
        SpenSettingRemoverInfo Info = new SpenSettingRemoverInfo();
        Info.type = Native_getRemoverType(nativeSimple);
        Info.size = Native_getRemoverSize(nativeSimple);

        return Info;
    }

    /**
     * Sets the action for the specified tool type.
     * 
     * @param toolType Tool type
     * @param action Action
     */
    @Override
    public void setToolTypeAction(int toolType, int action) {
        // If a stroke is in progress and the new action differs from the current action for that
        // tool type, the stroke is cancelled first, so it never continues under another action.
        // Note that the hover image below is chosen from the action alone, whatever the tool type.
        if (nativeSimple == 0) {
            return;
        }

        if (mIsStrokeDrawing && action != getToolTypeAction(toolType)) {
            cancelStroke();
        }

        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            // Hover image by action: 2 or 8 use the pen image and hover point from native pen
            // state, 3 the eraser image, 6 the selection image, 4 the remover image by remover
            // type, and 5 the hover image. Any other action clears both the image and the hover
            // point.
            if (action == 2 || action == 8) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeSimple),
                        Native_getPenColor(nativeSimple), Native_getPenSize(nativeSimple)));

                mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeSimple));
            } else if (action == 3) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(20.0f));
                mHoverPointer.setPenHoverPoint(null);
            } else if (action == 6) {
                mHoverPointer.setPointerDrawable(mToolTip
                        .getDrawableSelectionImage(Native_getSelectionType(nativeSimple)));
                mHoverPointer.setPenHoverPoint(null);
            } else if (action == 4) {
                int removerType = Native_getRemoverType(nativeSimple);
                if (removerType == 0) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                20.0f, mStretchRatio.x, mStretchRatio.y));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip
                                .getDrawableRemoverImage(20));
                    }
                } else if (removerType == 1) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                40.0f, mStretchRatio.x, mStretchRatio.y));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip
                                .getDrawableRemoverImage(40));
                    }
                }
                mHoverPointer.setPenHoverPoint(null);
            } else if (action == 5) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
                mHoverPointer.setPenHoverPoint(null);
            } else {
                mHoverPointer.setPointerDrawable(null);
                mHoverPointer.setPenHoverPoint(null);
            }
        }

        // The scroll bar gets the pair before native does.
        mScroll.setToolTypeAction(toolType, action);
        Native_setToolTypeAction(nativeSimple, toolType, action);
    }

    /**
     * Gets the action for the specified tool type.
     * 
     * @param toolType Tool type
     * @return Action of the tool type
     */
    @Override
    public int getToolTypeAction(int toolType) {
        // Returns 0 after close. None of the tooltip branches match 0, and onDoubleTap treats 0 as
        // an excluded action.
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }

        return Native_getToolTypeAction(nativeSimple, toolType);
    }

    /**
     * Gets the page document width.
     * 
     * @return The page document width
     */
    @Override
    public int getCanvasWidth() {
        // Canvas size comes from the page document and is 0 when no page is set. capturePage,
        // onZoom, onDoubleTap and setForceStretchView all multiply or divide by it.
        return (mPageDoc != null) ? mPageDoc.getWidth() : 0;
    }

    /**
     * Gets the page document height.
     * 
     * @return The page document height
     */
    @Override
    public int getCanvasHeight() {
        return (mPageDoc != null) ? mPageDoc.getHeight() : 0;
    }

    /**
     * Closes the control layout.
     */
    @Override
    public void closeControl() {
        // Drops the selection list and asks the control to close. mControl itself is cleared only
        // in BaseControlListener.onClosed or replaced in setControl. An IllegalArgumentException
        // from close is printed and swallowed, so callers such as setPageDoc, updateUndo and
        // onSelectObject carry on.
        if (nativeSimple == 0) {
            return;
        }

        mSelectObjectList = null;

        if (mControl != null) {
            try {
                mControl.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the {@link com.samsung.android.sdk.pen.settingui.SpenSettingViewPen} instance.
     * 
     * @param pen {@link com.samsung.android.sdk.pen.settingui.SpenSettingViewPen} instance
     * @param listener Called when the magic pen has been enabled or disabled.
     */
    @Override
    public void setBackgroundColorChangeListener(Object pen,
            SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        // The listener is stored only when pen is non-null. It is called at once if the current
        // valid page's state differs from mMagicPenEnabled.
        if (pen != null) {
            Log.d(TAG, "setBackgroundColorListener");
            mBackgroundColorChangeListener = listener;

            if ((mPageDoc != null) && (mPageDoc.isValid()) && (mBackgroundColorChangeListener != null)) {
                // Enabled when the alpha byte of the ARGB background is 255 or the page has a
                // background image. For example, 0xFF102030 gives 255 and is enabled, while
                // 0x80FFFFFF gives 128 and is enabled only with an image. The mask strips the sign
                // bits that >> copies in for negative colors.
                boolean enable = (((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255) || mPageDoc.hasBackgroundImage();
                Log.d(TAG, "Listener enable: " + enable + ", mMagicPenEnabled: " + mMagicPenEnabled);
                if (enable != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(enable);
                    mMagicPenEnabled = enable;
                }
            }
        }
    }

    /**
     * Sets the page document.
     * 
     * @param pageDoc Page document
     * @param isUpdate Whether to update the View
     * @return True for success, or false for failure.
     */
    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
        // Returns false after close. A null page detaches the native page, clears mPageDoc and
        // still returns false. The same page returns true without doing any work. An invalid page
        // returns false and keeps the current page.
        if (nativeSimple == 0) {
            return false;
        }

        if (pageDoc == null) {
            Log.e(TAG, "setPageDoc is closed");
            Native_setPageDoc(nativeSimple, null, isUpdate);
            mPageDoc = null;
            return false;
        } else if (pageDoc.equals(mPageDoc)) {
            Log.e(TAG, "setPageDoc is same");
            return true;
        } else if (pageDoc.isValid() == false) {
            Log.e(TAG, "setPageDoc is closed");
            return false;
        }

        // For a new valid page, pen sound is registered and any open control is closed before the
        // switch.
        if (mSpenHapticSound != null) {
            mSpenHapticSound.registerPensoundSolution();
        }

        closeControl();

        // mPageDoc is assigned before the native call and reset to null if the call fails, so a
        // failed switch leaves no page at all rather than the previous one.
        mPageDoc = pageDoc;
        if (Native_setPageDoc(nativeSimple, pageDoc, isUpdate) == false) {
            Log.e(TAG, "setPageDoc failed");
            mPageDoc = null;
            return false;
        }

        // Reruns the alpha-or-image test because the new page can have a different background.
        if ((mPageDoc != null) && (mPageDoc.isValid()) && (mBackgroundColorChangeListener != null)) {
            boolean enable = (((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255) || mPageDoc.hasBackgroundImage();
            Log.d(TAG, "setPageDoc enable: " + enable + ", mMagicPenEnabled: " + mMagicPenEnabled);
            if (enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                mMagicPenEnabled = enable;
            }
        }

        return true;
    }

    /**
     * Sets whether to enable zooming of the screen.
     * 
     * @param enable {@code true} for zoom enabled, or {@code false} for zoom disabled.
     * @see #isZoomable()
     */
    @Override
    public void setZoomable(boolean enable) {
        if (nativeSimple == 0) {
            return;
        }

        // Forwards directly to native. Double-tap zoom is toggled separately through
        // setDoubleTapZoomable.
        Native_enableZoom(nativeSimple, enable);
    }

    /**
     * Checks the zoom mode enabled on the screen.
     * 
     * @return {@code true} for enabled, or {@code false} for disabled.
     * @see #setZoomable(boolean)
     */
    @Override
    public boolean isZoomable() {
        if (nativeSimple == 0) {
            return false;
        }

        return Native_isZoomable(nativeSimple);
    }

    /**
     * Sets the zoom center position and the zoom ratio.
     * 
     * @param centerX Zoom center coordinate X
     * @param centerY Zoom center coordinate Y
     * @param ratio Zoom ratio
     * @see #getZoomRatio()
     */
    @Override
    public void setZoom(float centerX, float centerY, float ratio) {
        if (nativeSimple == 0) {
            return;
        }

        // Common target of the smart-scale and zoom-animation callbacks below, as well as of
        // outside callers.
        Native_setZoom(nativeSimple, centerX, centerY, ratio);
    }

    /**
     * Gets the zoom ratio.
     * 
     * @return The zoom ratio
     * @see #setZoom(float, float, float)
     */
    @Override
    public float getZoomRatio() {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0.0f;
        }

        return Native_getZoomRatio(nativeSimple);
    }

    /**
     * Sets the restriction level for zooming in the screen.
     * 
     * @param ratio Maximum restriction level for zooming
     * @return {@code true} for success, or {@code false} for failure.
     * @see #getMaxZoomRatio()
     */
    @Override
    public boolean setMaxZoomRatio(float ratio) {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }

        return Native_setMaxZoomRatio(nativeSimple, ratio);
    }

    /**
     * Gets the restriction level for zooming in the screen.
     * 
     * @return Maximum restriction level for zooming
     * @see #setMaxZoomRatio(float)
     */
    @Override
    public float getMaxZoomRatio() {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0.0f;
        }

        return Native_getMaxZoomRatio(nativeSimple);
    }

    /**
     * Sets the restriction level for zooming out the screen.
     * 
     * @param ratio Minimum restriction level for zooming out
     * @return {@code true} for success, or {@code false} for failure.
     * @see #getMinZoomRatio()
     */
    @Override
    public boolean setMinZoomRatio(float ratio) {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }

        return Native_setMinZoomRatio(nativeSimple, ratio);
    }

    /**
     * Gets the restriction level for zooming out the screen.
     * 
     * @return Minimum restriction level for zooming out
     * @see #setMinZoomRatio(float)
     */
    @Override
    public float getMinZoomRatio() {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0.0f;
        }

        return Native_getMinZoomRatio(nativeSimple);
    }

    /**
     * Sets the coordinate of the View to be shown at the top-left corner.
     * 
     * @param pan Pan
     * @see #getPan()
     */
    @Override
    public void setPan(PointF pan) {
        if (nativeSimple == 0) {
            return;
        }

        // pan must not be null, because its fields are read directly. Native_setPan always
        // receives true as its last argument from here.
        Native_setPan(nativeSimple, pan.x, pan.y, true);
    }

    /**
     * Gets the coordinate of the View to be shown at the top-left corner.
     * 
     * @return Coordinate of the View
     */
    @Override
    public PointF getPan() {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        // Returns a new PointF filled by native on each call, or null after close. onSelectObject
        // and onRequestScroll check for that null.
        PointF pan = new PointF();

        Native_getPan(nativeSimple, pan);

        return pan;
    }

    /**
     * Sets the background color of the empty area on the screen.
     * 
     * @param color Background color
     */
    @Override
    public void setBlankColor(int color) {
        if (nativeSimple == 0) {
            return;
        }

        // Sets the color drawn where the canvas does not cover the view, for example the side
        // margins that onZoom leaves when the zoomed canvas is narrower than the screen.
        Native_setBlankColor(nativeSimple, color);
    }

    /**
     * Gets the background color of the empty area on the screen.
     * 
     * @return Background color of the empty area
     */
    @Override
    public int getBlankColor() {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }

        return Native_getBlankColor(nativeSimple);
    }

    /**
     * Sets the pen change event listener.
     * 
     * @param listener Called when the pen has been changed.
     */
    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        mRemoverChangeListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false after close so the event can go elsewhere. Every other path returns true,
        // so this view claims each gesture it sees.
        if (nativeSimple == 0) {
            return false;
        }

        // The action for the first pointer's tool type is looked up once and reused by the stroke
        // bookkeeping, control routing, haptics and hover handling below.
        int tooltipAction = getToolTypeAction(event.getToolType(0));
        OnPreTouch(event, tooltipAction);

        // While a zoom animation runs, only the gesture detector sees the event, shifted into
        // frame coordinates. The native canvas and the listeners get nothing.
        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            mGestureDetector.onTouchEvent(event);
            return true;
        }

        // An open, touch-enabled selection control takes the event first; see onTouchControl.
        if (onTouchControl(event, tooltipAction)) {
            return true;
        }

        invalidate(0, 0, 0, 0);

        int action = (event.getAction() & MotionEvent.ACTION_MASK);

        if (action == MotionEvent.ACTION_DOWN) {
            // On a stylus or mouse down with action 2 or 8, the hover pointer image is removed
            // while drawing.
            if (mIsToolTip && mHoverPointer != null && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ||
                    event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
                if (tooltipAction == 2 || tooltipAction == 8) {
                    mHoverPointer.setPointerDrawable(null);
                }
            }

            long diffTime = SystemClock.uptimeMillis() - event.getDownTime();
            // For example, with mTouchProcessingTime at 40 ms, a down whose down time was 700 ms
            // ago gives 700 > 640, so the flag is set and the details are logged. At 300 ms the
            // flag is false.
            mIsSkipTouch = (diffTime > 600L + mTouchProcessingTime) ? true : false;

            if (mIsSkipTouch) {
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long systemTime = SystemClock.uptimeMillis();
                String msg = "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = " + systemTime + " diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime;
                Log.v(TAG, msg);
            }
            mTouchProcessingTime = 0;
        }

        long startTime = SystemClock.uptimeMillis();
        long afterSpenView = startTime;
        long beforePreTouchListener = startTime;

        Log.v(TAG, "Performance touch process start");
        // A pre-touch listener that returns true ends handling here, before haptics and native.
        // OnPostTouch then does not run, so a stroke flag set by OnPreTouch is not cleared by this
        // event.
        if ((mPreTouchListener != null && mPreTouchListener.onTouch(this, event)) == true) {
            String msg = "Performance pretouch listener has consumed" + " action = " + action;
            Log.v(TAG, msg);
            return true;
        }
        beforePreTouchListener = SystemClock.uptimeMillis();

        if (mSpenHapticSound != null) {
            // Haptics may also consume the event. That return likewise skips native and
            // OnPostTouch.
            if (mSpenHapticSound.onTouchHaptic(event, tooltipAction)) {
                return true;
            }
        }

        // The gesture, smart-scale and scroll helpers work in frame coordinates: with
        // mScreenStartX at 150, a touch at x 400 reaches them as 250. The shift is undone before
        // the native call, which gets view coordinates, and applied again for mTouchListener.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        mGestureDetector.onTouchEvent(event);
        mSmartScaleGestureDetector.onTouchEvent(event);
        mScroll.onTouch(event);

        event.offsetLocation(mScreenStartX, mScreenStartY);

        // The tool type is passed separately from the event so that native gets the first
        // pointer's type.
        Native_onTouch(nativeSimple, event, event.getToolType(0));
        OnPostTouch(event, tooltipAction);

        afterSpenView = SystemClock.uptimeMillis();

        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        if (mTouchListener != null) {
            mTouchListener.onTouch(this, event);
        }

        long afterPostTouchListener = SystemClock.uptimeMillis();

        // Saved for the skip check on the next down.
        mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;
        long totalTime = SystemClock.uptimeMillis() - startTime;

        String msg = "Performance touch process end total = " + totalTime + " ms pretouch = " + (beforePreTouchListener - startTime) + " ms spenview = " + (afterSpenView - beforePreTouchListener)
                + " ms posttouch = " + (afterPostTouchListener - afterSpenView) + " ms action = " + action;
        Log.v(TAG, msg);

        // Puts the event back into the caller's coordinates before returning.
        event.offsetLocation(mScreenStartX, mScreenStartY);

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Records the new size and passes it to the scroll bar and to native before the base
        // layout runs. onZoom, onDoubleTap and captureCurrentView read mScreenWidth and
        // mScreenHeight.
        if (nativeSimple == 0) {
            return;
        }

        final int width = right - left;
        final int height = bottom - top;

        mScreenWidth = width;
        mScreenHeight = height;

        if (mScroll != null) {
            mScroll.setScreenSize(width, height);
        }

        Native_setScreenSize(nativeSimple, width, height);

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adds the scroll bar to the parent as a sibling view on first attach. It is skipped if
        // the scroll bar already has a parent, and a parent that is not a ViewGroup makes the cast
        // throw ClassCastException.
        ViewParent parent = getParent();
        if (parent != null && mScroll != null && mScroll.getParent() == null) {
            ((ViewGroup) parent).addView(mScroll);
        }
    }

    /**
     * Updates the View.
     */
    @Override
    public void update() {
        if (nativeSimple == 0) {
            return;
        }

        // After the native redraw, the alpha-or-image test is rerun, so background changes made
        // directly on the page document reach mBackgroundColorChangeListener through update.
        Native_update(nativeSimple);

        if ((mPageDoc != null) && (mPageDoc.isValid()) && (mBackgroundColorChangeListener != null)) {
            boolean enable = (((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255) || mPageDoc.hasBackgroundImage();
            Log.d(TAG, "Update enable: " + enable + ", mMagicPenEnabled: " + mMagicPenEnabled);
            if (enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                mMagicPenEnabled = enable;
            }
        }
    }

    /**
     * Updates the View after the undo operation.
     * 
     * @param userDataList User data list
     */
    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeSimple == 0) {
            return;
        }

        // A null or empty list is logged and ignored. Otherwise any control is closed before
        // native replays the history.
        if (userDataList == null || userDataList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        closeControl();

        Native_updateUndo(nativeSimple, userDataList, userDataList.length);
    }

    /**
     * Updates the View after the redo operation.
     * 
     * @param userDataList User data list
     */
    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeSimple == 0) {
            return;
        }

        // Same checks and order as updateUndo.
        if (userDataList == null || userDataList.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }

        closeControl();

        Native_updateRedo(nativeSimple, userDataList, userDataList.length);
    }

    /**
     * Sets whether to show scroll bars on the screen.
     * 
     * @param enabled Sets to {@code true} to show scroll bars, or {@code false} to hide scroll bars.
     */
    @Override
    public void setScrollBarEnabled(boolean enabled) {
        // Only the scroll bar helper holds this flag; native is not told.
        mScroll.enableScroll(enabled);
    }

    /**
     * Checks whether View shows scroll bars.
     * 
     * @return {@code true} for showing scroll bars, or {@code false} for hiding scroll bars.
     */
    @Override
    public boolean isScrollBarEnabled() {
        return mScroll.isScroll();
    }

    /**
     * Disabled
     * 
     * @param background N/A
     * @deprecated
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setBackground(Drawable background) {
        // Every View background setter here throws unchecked SpenError code 13.
        SpenError.ThrowUncheckedException(13, " : setBackground not supported");
    }

    /**
     * Disabled
     * 
     * @param background N/A
     * @deprecated
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundDrawable not supported");
    }

    /**
     * Disabled
     * 
     * @param color N/A
     * @deprecated
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setBackgroundColor(int color) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundColor not supported");
    }

    /**
     * Disabled
     * 
     * @param resid N/A
     * @deprecated
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        SpenError.ThrowUncheckedException(13, " : setBackgroundResource not supported");
    }

    /**
     * Sets the color picker event listener.
     * 
     * @param listener Called when the color of the screen has been changed.
     */
    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    /**
     * Sets the touch event listener before using the View.
     * 
     * @param listener Called when touching the screen.
     */
    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        mPreTouchListener = listener;
    }

    /**
     * Sets the touch event listener.
     * 
     * @param listener Called when touching the screen.
     */
    @Override
    public void setTouchListener(SpenTouchListener listener) {
        mTouchListener = listener;
    }

    /**
     * Captures a single page document.
     * 
     * @param scale Scale
     * @param option Capture option (Values are {@link #CAPTURE_ALL}, {@link #CAPTURE_FOREGROUND_ALL}, {@link #CAPTURE_BACKGROUND_IMAGE}, {@link #CAPTURE_BACKGROUND_COLOR})
     * @return Captured bitmap, or null for failure.
     */
    @Override
    public Bitmap capturePage(float scale, int option) {
        // Renders the page at canvas size into a new ARGB_8888 bitmap, lets native fill it
        // according to the option bits, then scales it. A 1000x2000 canvas at scale 0.5 yields
        // 500x1000, and the full-size bitmap is recycled. A native failure returns null. Any
        // throwable becomes SpenError code 2, including the IllegalArgumentException raised for a
        // zero size when no page is set or when scale truncates a side to 0.
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        Bitmap bitmap;
        try {
            final int bitmapWidth = getCanvasWidth();
            final int bitmapHeight = getCanvasHeight();

            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

            boolean bSuccess = Native_capturePage(nativeSimple, bitmap, option);
            if (bSuccess == false) {
                return null;
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmapWidth * scale),
                    (int) (bitmapHeight * scale), true);

            // Bitmap doesn't be used.
            bitmap.recycle();

            return scaledBitmap;
        } catch (Throwable t) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            return null;
        }
    }

    /**
     * Captures the current view.
     * 
     * @param isSharable {@code true} to capture the whole screen including the blank area, {@code false} to capture the canvas frame only
     * @return Captured bitmap
     */
    @Override
    public Bitmap captureCurrentView(boolean isSharable) {
        if (nativeSimple == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        // Before the first layout, the view size is 0 and SpenError code 4 is thrown.
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e(TAG, "Not yet to create view");
            SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }

        Bitmap bitmap = null;
        try {
            // With isSharable false the bitmap has the visible frame size from onZoom; otherwise
            // it covers the whole view, including blank margins. An allocation failure is turned
            // into SpenError code 2.
            if (isSharable == false) {
                bitmap = Bitmap.createBitmap(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            }

            Native_captureCurrentView(nativeSimple, bitmap, isSharable);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }

        return bitmap;
    }

    /**
     * Sets the background image.
     * 
     * @see #setTransparentBackgroundImage(Bitmap, int)
     * @param bitmap Background image
     * @param wrappingMode Wrapping mode
     * @return {@code true} for success or {@code false} for failure
     */
    @Override
    public boolean setTransparentBackgroundImage(Bitmap bitmap, int wrappingMode) {
        if (nativeSimple == 0) {
            return false;
        }

        // Forwards to native; returns false after close, otherwise native's result.
        return Native_setTransparentBackgroundImage(nativeSimple, bitmap, wrappingMode);
    }

    /**
     * Sets the background color.
     * 
     * @see #setTransparentBackgroundColor(boolean, int)
     * @param enable {@code true} for enabled or {@code false} for disabled
     * @param color Background color
     * @return {@code true} for success or {@code false} for failure
     */
    @Override
    public boolean setTransparentBackgroundColor(boolean enable, int color) {
        if (nativeSimple == 0) {
            return false;
        }

        return Native_setTransparentBackgroundColor(nativeSimple, enable, color);
    }

    /**
     * Sets a ToolTip configuration.
     * 
     * @param isToolTip Visibility
     */
    @Override
    public void setToolTipEnabled(boolean isToolTip) {
        Log.d(TAG, "setToolTipEnabled=" + isToolTip);
        // Only the tooltip and hover branches read this flag; setting it does not refresh the
        // current pointer image.
        mIsToolTip = isToolTip;
    }

    /**
     * Gets a ToolTip configuration.
     * 
     * @return {@code true} for visible or {@code false} for invisible
     */
    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    /**
     * Cancels the current stroke.
     */
    @Override
    public void cancelStroke() {
        if (nativeSimple == 0) {
            return;
        }

        // The flag is cleared before native is told, so later events of the same gesture do not
        // treat the stroke as active.
        mIsStrokeDrawing = false;
        Native_cancelStroke(nativeSimple);
    }

    /**
     * Sets the selection information change event listener.
     * 
     * @param listener Called when the selection information changes.
     */
    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        mSelectionChangeListener = listener;
    }

    /**
     * Sets the touch event listener for receiving long press.
     * 
     * @param listener Called when long pressing the screen.
     */
    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        mLongPressListener = listener;
    }

    /**
     * Sets the listener for zooming event.
     * 
     * @param listener Called when the View zooms.
     */
    @Override
    public void setZoomListener(SpenZoomListener listener) {
        mZoomListener = listener;
    }

    /**
     * Sets the pen detachment event listener.
     * 
     * @param listener Called when pen has been detached or attached.
     */
    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        mPenDetachmentListener = listener;
        // The receiver is registered once, for the first non-null listener, and stays registered
        // until close. Setting null later only stops DetachReceiver from forwarding.
        if (mPenDetachmentListener != null && mDetachReceiver == null) {
            IntentFilter filter = new IntentFilter("com.samsung.pen.INSERT");
            filter.addAction("com.samsung.pen.INSERT");

            mDetachReceiver = new DetachReceiver();
            getContext().registerReceiver(mDetachReceiver, filter);
        }
    }

    /**
     * Sets the selection information.
     * 
     * @param info Selection information
     */
    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        // Ignored for a null info or after close. The hover image follows the selection type
        // unless some tool type uses action 5. Native then gets the type, and the listener
        // receives the info object.
        if (nativeSimple == 0 || info == null) {
            return;
        }

        if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if (getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
            }
        }

        Native_setSelectionType(nativeSimple, info.type);

        if (mSelectionChangeListener != null) {
            mSelectionChangeListener.onChanged(info);
        }
    }

    /**
     * Gets the selection information.
     * 
     * @return Selection information
     */
    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        if (nativeSimple == 0) {
            return null;
        }

        // Fresh object on each call, holding only the native selection type.
        SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();
        info.type = Native_getSelectionType(nativeSimple);
        return info;
    }

    /**
     * Draws a control on the View.
     * <p>
     * If the view has any control layout, it closes the current control layout.
     * 
     * @see #getControl()
     * @see #setControlListener(SpenControlListener)
     * @param control Control layout
     */
    @Override
    public void setControl(SpenControlBase control) {
        // A null control throws SpenError code 7. Any existing control is closed and dropped
        // first. The new control gets a BaseControlListener, is fitted, supplies mSelectObjectList
        // and is added to the parent as a sibling when the view is attached. mIsControlSelect is
        // set so that the rest of the current gesture goes to the control.
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        Log.d(TAG, "setControl");
        mIsControlSelect = true;
        mControl = control;
        mControl.setListener(new BaseControlListener());
        mControl.fit();
        mSelectObjectList = mControl.getObjectList();

        ViewGroup parentRelative = (ViewGroup) getParent();
        if (parentRelative != null) {
            parentRelative.addView(mControl);
        }
    }

    /**
     * Gets the current control layout.
     * 
     * @see #setControl(SpenControlBase)
     * @see #setControlListener(SpenControlListener)
     * @return Control layout
     */
    @Override
    public SpenControlBase getControl() {
        return mControl;
    }

    /**
     * Sets the control event listeners.
     * 
     * @param listener Control event listener
     */
    @Override
    public void setControlListener(SpenControlListener listener) {
        mControlListener = listener;
    }

    /**
     * Sets the forcible resizing of View.
     * 
     * @param isStretch {@code true} if forcible resizing is required, {@code false} if forcible resizing is not required.
     * @param width Width
     * @param height Height
     */
    @Override
    public boolean setForceStretchView(boolean isStretch, int width, int height) {
        // Stores the stretch target and, while stretching, its ratio to the canvas size: a
        // 1000x2000 canvas stretched to 1500x1000 gives 1.5 and 0.5. With no page, the canvas size
        // is 0, the divisions are skipped and the previous ratio stays. Turning stretch off keeps
        // the ratio, but mIsStretch stops it from being used.
        if (nativeSimple == 0) {
            return false;
        }

        mIsStretch = isStretch;
        mStretchWidth = width;
        mStretchHeight = height;

        if (mIsStretch) {
            float canvasWidth = getCanvasWidth();
            float canvasHeight = getCanvasHeight();

            if (canvasWidth > 0) {
                mStretchRatio.x = (float) mStretchWidth / canvasWidth;
            }
            if (canvasHeight > 0) {
                mStretchRatio.y = (float) mStretchHeight / canvasHeight;
            }
        }

        return Native_setForceStretchView(nativeSimple, isStretch, width, height);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Always returns true, so hover events end here. The hover pointer sees them only while
        // tooltips are enabled.
        if (mIsToolTip && mHoverPointer != null) {
            mHoverPointer.onHoverEvent(event);

            // On hover enter, the control is notified only if the first object in its list still
            // belongs to the page.
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && mControl != null
                    && mControl.getObjectList() != null && mPageDoc != null
                    && mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
                mControl.onCanvasHoverEnter();
            }
        }
        return true;
    }

    /**
     * Sets the S Pen Tool Eraser Setting information.
     * 
     * @param info S Pen Tool Eraser Setting information
     */
    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        // Ignored for a null info or after close. The eraser tooltip is sized from info.size and
        // scaled while stretching. Native gets type and size, haptics read the size back from
        // native, and then the listener is told.
        if (nativeSimple != 0 && info != null) {
            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(1) != 5
                        && getToolTypeAction(2) != 5
                        && getToolTypeAction(4) != 5
                        && getToolTypeAction(3) != 5) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size,
                                mStretchRatio.x, mStretchRatio.y));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
                    }
                }
            }

            Native_setEraserType(nativeSimple, info.type);
            Native_setEraserSize(nativeSimple, info.size);

            if (mSpenHapticSound != null) {
                mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeSimple));
            }

            if (mEraserChangeListener != null) {
                mEraserChangeListener.onChanged(info);
            }
        }
    }

    /**
     * Gets the S Pen Tool Eraser Setting information.
     * 
     * @return S Pen Tool Eraser Setting information
     */
    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (nativeSimple == 0) {
            return null;
        }

        SpenSettingEraserInfo Info = new SpenSettingEraserInfo();
        // Fresh object on each call, filled from native.
        Info.size = Native_getEraserSize(nativeSimple);
        Info.type = Native_getEraserType(nativeSimple);

        return Info;
    }

    /**
     * Sets the S Pen Tool Eraser Setting change event listener.
     * 
     * @param listener Called when S Pen Tool Eraser Setting information has been changed.
     */
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        // After close the listener is not stored.
        if (nativeSimple == 0) {
            return;
        }

        mEraserChangeListener = listener;
    }

    /**
     * Sets the zoom animation event listener.
     * 
     * @param listener Called when the zoom animation has been complete.
     */
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (nativeSimple == 0) {
            return;
        }

        mZoomAnimationListener = listener;
    }

    /**
     * Sets whether to enable double tab zooming of the screen.
     * 
     * @param enable {@code true} for zoom enabled, or {@code false} for zoom disabled.
     * @see #isZoomable()
     */
    public void setDoubleTapZoomable(boolean enable) {
        if (nativeSimple == 0) {
            return;
        }

        // Only the zoom animation helper is affected; pinch zoom goes through setZoomable.
        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.setDoubleTapEnable(enable);
        }
    }

    /**
     * Gets the frame start position.
     * 
     * @return Frame start position
     */
    public PointF getFrameStartPosition() {
        if (nativeSimple == 0) {
            return null;
        }

        // Frame offset in view coordinates as last set by onZoom, returned as a new PointF; null
        // after close.
        return new PointF(mScreenStartX, mScreenStartY);
    }

    /**
     * Sets the listener for set PegeDoc about view
     *
     * @param listener Called when PageDoc of view is set
     */
    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    /**
     * Forwards surface lifecycle events to native; each callback is skipped after close.
     */
    private class HolderCallback implements SurfaceHolder.Callback {

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (nativeSimple == 0) {
                return;
            }

            // Rotation is refreshed before native learns the new surface size.
            mOrientationListener.onOrientationChanged(0);
            Log.i(TAG, "surfaceChanged, width = " + width + ", height = " + height);
            Native_surfaceChanged(nativeSimple, holder.getSurface(), width, height);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            if (nativeSimple == 0) {
                return;
            }

            Native_surfaceCreated(nativeSimple, holder.getSurface());
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (nativeSimple == 0) {
                return;
            }

            Native_surfaceDestroyed(nativeSimple);
        }
    }

    /**
     * Only long press and fling do any work; the other callbacks return false and leave the event
     * unconsumed.
     */
    private class OnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mLongPressListener != null) {
                Log.d(TAG, "mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // GestureDetector can pass a null first event. Flings reach the smart-scale detector
            // only when the first event's tool type maps to action 1.
            if (e1 == null) {
                return false;
            }

            int toolType = getToolTypeAction(e1.getToolType(0));
            if (toolType != 1) {
                return false;
            }

            mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
            return true;
        }
    }

    private class OnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Runs only when no control is open and the tool action is none of 0, 2, 3, 4, 5 and
            // 8. Always returns false.
            if (getToolTypeAction(event.getToolType(0)) != 2 &&
                    getToolTypeAction(event.getToolType(0)) != 3 &&
                    getToolTypeAction(event.getToolType(0)) != 4 &&
                    getToolTypeAction(event.getToolType(0)) != 5 &&
                    getToolTypeAction(event.getToolType(0)) != 8 &&
                    getToolTypeAction(event.getToolType(0)) != 0 &&
                    mControl == null) {
                Log.d(TAG, "one finger double tab");

                // Toggles between fitting the canvas width to the screen and 1.5 times that fit.
                // With canvas 1000, screen 800 and ratio 0.8, the zoomed width is 800, equal to
                // the screen, so the target is 1200 / 1000 = 1.2. At ratio 1.2 the width is 1200,
                // which does not match, so the target is 800 / 1000 = 0.8. Because of the int
                // cast, a width of 799.99 counts as unequal.
                float zoomRatio = 0;
                float ratio = getZoomRatio();
                int ratioCanvasWidth = (int) (getCanvasWidth() * ratio);
                if (mIsStretch) {
                    ratioCanvasWidth = (int) (getCanvasWidth() * ratio * mStretchRatio.x);
                }

                if (ratioCanvasWidth == mScreenWidth) {
                    zoomRatio = (mScreenWidth * 1.5f) / getCanvasWidth();
                } else {
                    zoomRatio = (float) mScreenWidth / (float) getCanvasWidth();
                }

                if (mSpenZoomAnimation != null) {
                    // Animates from the current ratio to the target, centered on the tap position
                    // in frame coordinates.
                    mSpenZoomAnimation.startAnimation(event.getX(), event.getY(), ratio, zoomRatio);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }

    }

    /**
     * Routes scale and pan changes back through setZoom and setPan; the other callbacks do
     * nothing.
     */
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {

        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            setZoom(centerX, centerY, ratio);
        }

        @Override
        public void onUpdate() {

        }

        @Override
        public void onUpdateScreenFrameBuffer() {

        }

        @Override
        public void onChangePan(float panX, float panY) {
            setPan(new PointF(panX, panY));
        }

        @Override
        public boolean onFlick(int direction) {
            return false;
        }

    }

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // penInsert defaults to false, so an intent without it is reported to the listener as
            // detached (true).
            boolean detachValue = intent.getBooleanExtra("penInsert", false);
            Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + detachValue);

            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(!detachValue);
            }
        }
    }

    /**
     * Receives callbacks from the active control and relays most of them to mControlListener.
     */
    private class BaseControlListener implements SpenControlBase.ActionListener {

        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d(TAG, "BaseControlListener onClosed");

            // Removes the control view, clears the page selection (errors are printed and
            // ignored), drops mControl and notifies the listener. It then redraws only when the
            // valid page still has objects.
            if (mControl != null) {
                ViewGroup parentRelative = (ViewGroup) getParent();
                if (parentRelative != null) {
                    parentRelative.removeView(mControl);
                }
            }
            if ((mPageDoc != null) && (mPageDoc.isValid())) {
                try {
                    mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mControl = null;

            if (mControlListener != null) {
                mControlListener.onClosed(objectList);
            }

            if (mPageDoc != null && mPageDoc.isValid()) {
                if (mPageDoc.getObjectCount(true) > 0) {
                    update();
                }
            }
        }

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d(TAG, "onObjectChanged");

            // Changes reported after the control has been dropped are ignored; otherwise the
            // listener is told and the view redraws.
            if (mControl == null) {
                return;
            }

            if (mControlListener != null) {
                mControlListener.onObjectChanged(objectList);
            }

            update();
        }

        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean isVisible, boolean erase) {
            Log.d(TAG, "onVisibleUpdated : visible = " + (isVisible ? "true" : "false") + ", drawImmediately = "
                    + (erase ? "true" : "false"));

            if (objectList == null) {
                Log.d(TAG, "onVisibleUpdated : objectList is null.");
                return;
            }

            if (objectList.size() == 0 || objectList.get(0) == null) {
                Log.d(TAG, "onVisibleUpdated : the size of list is zero.");
                return;
            }
        }

        @Override
        public void onRectChanged(RectF currentRect, SpenObjectBase currentObject) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(currentRect, currentObject);
            }
        }

        @Override
        public void onRotationChanged(float degree, SpenObjectBase currentObject) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged(degree, currentObject);
            }
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, itemId);
            }
		}

        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
            // Frame rect in view coordinates: startX 150 with frame width 500 gives left 150 and
            // right 650. Pan and zoom come from native; after close, pan is null and zoom is 0.
            info.frameRect.set(mScreenStartX, mScreenStartY, mScreenStartX + mRtoCvsItstFrmWidth, mScreenStartY
                    + mRtoCvsItstFrmHeight);
            info.pan = getPan();
            info.zoomRatio = getZoomRatio();
        }

        @Override
        public void onRequestScroll(float x, float y) {
            // Moves the pan by the requested delta: pan (100, 40) with (10, -5) becomes (110, 35).
            // Nothing happens after close.
            PointF pan = getPan();
            if (pan != null) {
                pan.x += x;
                pan.y += y;
                setPan(pan);
            }
        }

        @Override
        public Bitmap onRequestBackground() {
            // Supplies the whole view, blank margins included, as the control's background.
            return captureCurrentView(true);
        }

        @Override
        public Drawable onRequestHoveringImage() {
            if (mHoverPointer == null) {
                return null;
            }
            // Hands over the hover image currently set on the pointer, or null when there is no
            // hover pointer.
            return mHoverPointer.getPointerDrawable();
        }

        @Override
        public int onRequestPixel(int x, int y) {
            if (nativeSimple == 0) {
                Log.e(TAG, "onRequestPixel : nativeCanvas is not created");
                return 0;
            }

            return 0;
        }
    }

    /**
     * get resource from Spen app.
     */
    private String getResourceString(String strName) {
        // Looks up a string resource by name in the package that Spen.getSpenPackageName returns.
        // Returns null when the name has no id there or the package is not found.
        String appName = Spen.getSpenPackageName();

        String value = null;
        try {
            PackageManager pm = getContext().getPackageManager();
            Resources res;

            res = pm.getResourcesForApplication(appName);
            int resId = res.getIdentifier(strName, "string", appName);
            if (resId == 0) {
                return null;
            }
            value = res.getString(resId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }
    private void onShowRemoverMessage() {
		Log.d(TAG, "onShowRemoverMessage");
		// Shows the looked-up text as a short toast.
		Toast.makeText(this.getContext(), this.getResourceString("pen_string_unable_to_erase_heavy_lines"),
				Toast.LENGTH_SHORT).show();
	}

	private void onZoom(float centerX, float centerY, float ratio) {
		// Recomputes layout for a new zoom. maxDeltaX is the largest pan in canvas units. For
		// canvas 1000 and screen 800, ratio 1 gives 200, while ratio 0.5 gives 1000 - 1600, which
		// is clamped to 0. While stretching, the stretch width replaces the canvas width and the
		// result is divided back by the stretch ratio.
		float maxDeltaX = getCanvasWidth() - mScreenWidth / ratio;

		if (mIsStretch) {
			maxDeltaX = (mStretchWidth - mScreenWidth / ratio) / mStretchRatio.x;
		}

		if (maxDeltaX < 0) {
			maxDeltaX = 0;
		}

		// Same derivation vertically: canvas 2000 and screen 1200 at ratio 1 give 800.
		float maxDeltaY = getCanvasHeight() - mScreenHeight / ratio;
		if (mIsStretch) {
			maxDeltaY = (mStretchHeight - mScreenHeight / ratio) / mStretchRatio.y;
		}
		if (maxDeltaY < 0) {
			maxDeltaY = 0;
		}

		int ratioCanvasWidth = (int) (getCanvasWidth() * ratio);
		int ratioCanvasHeight = (int) (getCanvasHeight() * ratio);
		if (mIsStretch) {
			ratioCanvasWidth = (int) (getCanvasWidth() * ratio * mStretchRatio.x);
			ratioCanvasHeight = (int) (getCanvasHeight() * ratio * mStretchRatio.y);
		}

		// At ratio 0.5 the 1000-wide canvas is 500 wide, narrower than the 800 screen, so the
		// frame width is 500 and mScreenStartX is (800 - 500) / 2 = 150, centering the canvas. At
		// ratio 1 the frame is 800 wide and the start is 0.
		mRtoCvsItstFrmWidth = (ratioCanvasWidth < mScreenWidth) ? ratioCanvasWidth : mScreenWidth;
		mRtoCvsItstFrmHeight = (ratioCanvasHeight < mScreenHeight) ? ratioCanvasHeight : mScreenHeight;

		mScreenStartX = (int) ((mScreenWidth - mRtoCvsItstFrmWidth) / 2.0f);
		mScreenStartY = (int) ((mScreenHeight - mRtoCvsItstFrmHeight) / 2.0f);

		// The scroll bar, smart-scale detector and haptics all receive the same derived values, so
		// their coordinate mapping matches the frame used by onTouchEvent.
		mScroll.setDeltaValue(centerX, centerY, maxDeltaX, maxDeltaY, ratioCanvasWidth, ratioCanvasHeight);
		mScroll.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);

		mSmartScaleGestureDetector.onZoom(centerX, centerY, ratio);
		mSmartScaleGestureDetector.setLimitHeight(maxDeltaX, maxDeltaY);

		if (mSpenHapticSound != null) {
			mSpenHapticSound.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);
		}

		if (mZoomListener != null) {
			mZoomListener.onZoom(centerX, centerY, ratio);
		}
	}

	private void onColorPickerChanged(int x, int y, int color) {
		Log.d(TAG, "onColorPickerChanged color" + color);
		// Relays the picked color and its position; nothing happens without a listener.
		if (mColorPickerListener != null) {
			mColorPickerListener.onChanged(color, x, y);
		}
	}

	private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int from, int pressType, float x, float y,
			int index) {
		// Returns true when a control was shown or the listener's onCreated vetoed it, and false
		// when the selection is ignored or fails.
		Log.d(TAG, "onSelectObject");

		// A repeat of the selection already shown, with pressType 0, is ignored and the control
		// stays.
		if (mControl != null && pressType == 0 && mSelectObjectList != null && mSelectObjectList.equals(objectList)) {
			return false;
		}

		if (mControl != null) {
			// A control that does not accept touch blocks the new selection; otherwise it is
			// closed.
			if (mControl.isTouchEnabled() == false) {
				return false;
			}
			closeControl();
		}

		// The previous list is cleared in place before it is replaced.
		if (mSelectObjectList != null && !mSelectObjectList.isEmpty()) {
			mSelectObjectList.clear();
		}

		mSelectObjectList = objectList;

		if (objectList == null) {
			Log.d(TAG, "onSelectObject ObjectList is nulll");
			return false;
		}

		if (objectList.size() == 0) {
			Log.d(TAG, "onSelectObject : selected list size is zero.");
			return false;
		}

		ArrayList<Rect> relativeObjectRectList = new ArrayList<Rect>();
		ArrayList<SpenContextMenuItemInfo> menuList = new ArrayList<SpenContextMenuItemInfo>();
		ArrayList<Integer> styleList = new ArrayList<Integer>();
		PointF position = new PointF(x, y);

		RectF tempRelativeRectF = new RectF();
		SpenObjectBase tempObject = null;
		Rect boundaryRect = new Rect(0, 0, 0, 0);

		Log.d(TAG, "onSelectObject : objectList.size() =" + objectList.size());

		// Builds each object's on-screen rect from the native pan and zoom. A null entry aborts
		// with false. After close, pan is null, so no rects are added and the list can be shorter
		// than objectList.
		for (int i = 0; i < objectList.size(); i++) {
			tempObject = objectList.get(i);

			if (tempObject == null) {
				Log.d(TAG, "onSelectObject : object is null.");
				return false;
			}
			android.graphics.Rect relativeRect = new android.graphics.Rect();
			PointF pan = getPan();
			if (pan != null) {
				SpenEngineUtil.relativeCoordinate(tempRelativeRectF, tempObject.getRect(), pan.x, pan.y,
						getZoomRatio());
				tempRelativeRectF.round(relativeRect);

				relativeObjectRectList.add(relativeRect);

				boundaryRect.union(relativeRect);
			}
		}

		Log.d(TAG, "onSelectObject : boundaryRect finished");

		// styleList starts with style 0 and menuList empty; mControlListener.onCreated may fill or
		// change them before the control reads them.
		styleList.add(0);

		// Several objects: the listener is asked first, and false from it consumes the selection
		// without a control. The page selection is then set, and a list control is shown.
		if (objectList.size() > 1) {
			if (mControlListener != null) {
				boolean process = mControlListener.onCreated(objectList, relativeObjectRectList, menuList, styleList,
						pressType, position);
				if (process == false) {
					return true;
				}
			}

			// The page selection is set only when nothing is selected yet. An object outside the
			// current layer, or a page that is not loaded, ends with false.
			if (mPageDoc.getSelectedObjectCount() == 0) {
				try {
					mPageDoc.selectObject(objectList);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "selectObject : object is not in current layer");
					return false;
				} catch (IllegalStateException e) {
					Log.e(TAG, "selectObject : pageDoc is not loaded");
					return false;
				}
			}

			SpenControlList control = new SpenControlList(getContext(), mPageDoc);

			control.setStyle(styleList.get(0));
			control.setContextMenu(menuList);
			control.setObject(objectList);

			setControl(control);

			return true;
		}

		// One object: unlike the multi-object path, the page selection is set here before the
		// listener is asked.
		SpenObjectBase object = objectList.get(0);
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

		// Only object type 1 gets a control, a stroke control. Any other type leaves control null,
		// and the method returns false after the listener runs.
		switch (object.getType()) {
		case 1:
			Log.d(TAG, "TYPE_STROKE");
			control = new SpenControlStroke(getContext(), mPageDoc);
			((SpenControlStroke) control).setObject((SpenObjectStroke) object);
			break;
		default:
			Log.e(TAG, "Do not support object in SpenSimpleSurfaceView");
			break;
		}

		if (mControlListener != null) {
			if (mControlListener.onCreated(objectList, relativeObjectRectList, menuList, styleList, pressType, position) == false) {
				return true;
			}
		}

		// The control takes focus and, whenever it regains focus, is sent a DPAD_RIGHT key-down
		// event.
		if (control != null) {
			control.setStyle(styleList.get(0));
			control.setContextMenu(menuList);
			control.setFocusable(true);
			control.requestFocus();
			control.setNextFocusDownId(240784);
			control.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus && mControl != null) {
						mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_DPAD_RIGHT));
					}
				}
			});

			setControl(control);
			return true;
		} else {
			return false;
		}
	}

	private boolean onTouchControl(MotionEvent event, int toolType) {
		// Returns true when an open control owns the event; onTouchEvent then stops at once, so
		// native sees no touches while a touch-enabled control with a style other than 3 is open.
		int action = event.getActionMasked();

		// Each new down ends the control's claim on touches that setControl granted.
		if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN) {
			mIsControlSelect = false;
		}

		if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
			if (mIsControlSelect) {
				if (action == MotionEvent.ACTION_UP) {
					mIsControlSelect = false;
				}

				// After the control handles the event, its action is rewritten to ACTION_MOVE, so
				// an up reaches the gesture detector as a move.
				mControl.onTouchEvent(event);
				event.setAction(MotionEvent.ACTION_MOVE);
			} else if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
				// Otherwise an up that the control did not claim closes the control.
				closeControl();
			}

			// The event is left in frame coordinates for the gesture detector and is not shifted
			// back.
			event.offsetLocation(-mScreenStartX, -mScreenStartY);

			if (mGestureDetector != null) {
				mGestureDetector.onTouchEvent(event);
			}

			return true;
		}
		return false;
	}

	private void OnPreTouch(MotionEvent event, int toolType) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Marks a stroke as started on a down when the action is 2 or 8.
			if (toolType == 2 || toolType == 8) {
				mIsStrokeDrawing = true;
			}
			break;
		default:
			break;
		}
	}

	private void OnPostTouch(MotionEvent event, int toolType) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second pointer going down ends the stroke flag, just as up and cancel do.
			mIsStrokeDrawing = false;
			break;

		default:
			break;
		}
	}

    
    private void onPageDocCompleted(int completedOption) {
        Log.d(TAG, "onPageDocCompleted");
		// Passes the current mPageDoc, possibly null, to the listener when one is set.
		if(mSpenSetPageDocListener != null) {
			mSpenSetPageDocListener.onCompleted(mPageDoc);
		}
    }

    /**
     * JNI declarations. Each call takes the handle from Native_init as its first argument.
     * Native_finalize releases it, which is why close zeroes nativeSimple right after.
     */
    private static native long Native_init();

    private static native void Native_finalize(long nativeHandle);

    private static native boolean Native_construct(long nativeHandle, Context context, SpenSimpleSurfaceView simple);

    private static native boolean Native_surfaceCreated(long nativeHandle, Surface surface);

    private static native void Native_surfaceDestroyed(long nativeHandle);

    private static native boolean Native_surfaceChanged(long nativeHandle, Surface surface, int w, int h);

    private static native boolean Native_setPageDoc(long nativeHandle, SpenPageDoc pageDoc, boolean updateHistory);

    private static native void Native_setToolTypeAction(long nativeHandle, int toolType, int action);

    private static native int Native_getToolTypeAction(long nativeHandle, int toolType);

    private static native boolean Native_onTouch(long nativeHandle, MotionEvent event, int toolType);

    private static native void Native_enableZoom(long nativeHandle, boolean zoomEnable);

    private static native boolean Native_isZoomable(long nativeHandle);

    private static native void Native_setZoom(long nativeHandle, float x, float y, float zoomRatio);

    private static native float Native_getZoomRatio(long nativeHandle);

    private static native boolean Native_setMaxZoomRatio(long nativeHandle, float zoomRatio);

    private static native float Native_getMaxZoomRatio(long nativeHandle);

    private static native boolean Native_setMinZoomRatio(long nativeHandle, float zoomRatio);

    private static native float Native_getMinZoomRatio(long nativeHandle);

    private static native void Native_setPan(long nativeHandle, float x, float y, boolean isPenInput);

    private static native void Native_getPan(long nativeHandle, PointF point);

    private static native boolean Native_setPenStyle(long nativeHandle, String penStyle);

    private static native String Native_getPenStyle(long nativeHandle);

    private static native void Native_setPenColor(long nativeHandle, int penColor);

    private static native int Native_getPenColor(long nativeHandle);

    private static native void Native_setPenSize(long nativeHandle, float penSize);

    private static native float Native_getPenSize(long nativeHandle);

    private static native void Native_enablePenCurve(long nativeHandle, boolean enable);

    private static native boolean Native_isPenCurve(long nativeHandle);

    private static native void Native_setAdvancedPenSetting(long nativeHandle, String advanced);

    private static native String Native_getAdvancedPenSetting(long nativeHandle);

    private static native void Native_setRemoverType(long nativeHandle, int eraserType);

    private static native int Native_getRemoverType(long nativeHandle);

    private static native void Native_setRemoverSize(long nativeHandle, float eraserSize);

    private static native float Native_getRemoverSize(long nativeHandle);

    private static native void Native_setBlankColor(long nativeHandle, int color);

    private static native int Native_getBlankColor(long nativeHandle);

    private static native void Native_update(long nativeHandle);

    private static native boolean Native_updateUndo(long nativeHandle, SpenPageDoc.HistoryUpdateInfo[] userDataList, int length);

    private static native boolean Native_updateRedo(long nativeHandle, SpenPageDoc.HistoryUpdateInfo[] userDataList, int length);

    private static native void Native_setScreenSize(long nativeHandle, int width, int height);

    private static native void Native_setScreenOrientation(long nativeHandle, int orientation);

    private static native boolean Native_capturePage(long nativeHandle, Bitmap bitmap, int option);

    private static native boolean Native_setTransparentBackgroundImage(long nativeHandle, Bitmap bitmap,
            int wrappingMode);

    private static native boolean Native_setTransparentBackgroundColor(long nativeHandle, boolean isColor, int color);

    private static native void Native_cancelStroke(long nativeHandle);

    private static native boolean Native_captureCurrentView(long nativeHandle, Bitmap bitmap, boolean isGrayScale);

    private static native void Native_setSelectionType(long nativeHandle, int penSize);

    private static native int Native_getSelectionType(long nativeHandle);

    private static native boolean Native_setForceStretchView(long nativeHandle, boolean isStretch, int width, int height);

    private static native void Native_setEraserSize(long nativeHandle, float eraserSize);

    private static native float Native_getEraserSize(long nativeHandle);

    private static native void Native_setEraserType(long nativeHandle, int eraserType);

    private static native int Native_getEraserType(long nativeHandle);

    /**
     * Each animation step applies its scale through setZoom; completion is relayed to
     * mZoomAnimationListener when one is set.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {

        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            setZoom(centerX, centerY, ratio);
        }

        @Override
        public void onCompleted() {
            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }

    }

}
