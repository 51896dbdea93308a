/*
 * Wraps a native pen-drawing engine, held by the handle nativeSimple and drawn through a
 * hardware-UI functor, behind a view-facing API for pen, remover, eraser, selection, zoom, pan and
 * capture settings. Setters push values into native code and mirror them into hover-pointer icons,
 * haptic sound and listeners. Touch events pass in order through a selection control, the
 * pre-touch listener, haptic sound, the gesture detectors and scroll bar, the native engine, and
 * the post-touch listener. onZoom derives the visible frame size and start offset, which touch
 * translation, captures and the control's coordinate requests all read. Selecting objects adds a
 * SpenControlBase view to the host view's parent, and BaseControlListener removes it again. The
 * constructor must succeed first; onDetachedFromWindow finalizes native state and zeroes the
 * handle, after which every guarded method returns early.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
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
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;

class SpenSimpleHwuiInView implements SpenSimpleInViewInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
	private static final String TAG = "SpenSimpleView";

	/**
	 * Native engine handle from Native_init. Zero means construction failed or
	 * onDetachedFromWindow has already finalized it, and almost every public method checks it
	 * first.
	 */
	private long nativeSimple = 0;
	/**
	 * Functor created by native code for hardware-UI drawing. It is handed to mHwuiHandler and
	 * released together with nativeSimple on detach.
	 */
	private long mNativeHwuiFunctor = 0;

	private SpenHwuiHandler mHwuiHandler = null;
	private SpenPageDoc mPageDoc;
	/**
	 * View size from the last onLayout, used as the screen extent in zoom, capture and double-tap
	 * arithmetic.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Top-left offset of the visible canvas frame inside the view, recomputed by onZoom.
	 * onTouchEvent subtracts it from touch coordinates before the gesture detectors and listeners
	 * see them.
	 */
	private int mScreenStartX = 0;
	private int mScreenStartY = 0;
	/**
	 * Size of the part of the view the zoomed canvas actually covers, taken as the smaller of the
	 * view size and the zoomed canvas size in onZoom.
	 */
	private int mRtoCvsItstFrmWidth = 0;
	private int mRtoCvsItstFrmHeight = 0;
	/**
	 * Last enable value reported to the background color change listener. Because it starts true,
	 * the listener hears nothing until a page first evaluates to false.
	 */
	private boolean mMagicPenEnabled = true;

	private View mView = null;
	private Context mContext = null;
	private Activity mActivity = null;

	/**
	 * Set when onTrimMemory has released GL resources, so that onActivityResumed knows it must
	 * restore them.
	 */
	private boolean mIsMemoryTrimed = false;

	/**
	 * Recomputed on every ACTION_DOWN from how old the event already is; see onTouchEvent.
	 */
	private boolean mIsSkipTouch = true;
	private long mTouchProcessingTime = 0;  // the time taken to process the touch event

	private SpenHapticSound mSpenHapticSound;
	private SpenScrollBar mScroll = null;
	private GestureDetector mGestureDetector = null;
	private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;

	// Icon Variable
	private SpenHoverPointerIconWrapper mHoverPointer = null;	
	private SpenToolTip mToolTip = null;
	private boolean mIsToolTip = false;
	private DetachReceiver mDetachReceiver = null;	

	// Stretch mode
	private boolean mIsStretch = false;
	/**
	 * Stretch target size given to setForceStretchView. mStretchRatio holds this size divided by
	 * the canvas size and scales hover icons, zoom limits and double-tap arithmetic.
	 */
	private int mStretchWidth = 0;
	private int mStretchHeight = 0;
	private PointF mStretchRatio = new PointF(1.0f, 1.0f);

	/**
	 * True from an ACTION_DOWN that carries action 2 or 8 until UP, CANCEL or a second pointer
	 * arrives. setToolTypeAction cancels the stroke when the action changes while this is set.
	 */
	private boolean mIsStrokeDrawing = false;

	// Control variable
	private SpenControlBase mControl; // selectObject control
	/**
	 * Objects of the current control, taken from the control in setControl. onSelectObject
	 * compares against it so that it does not rebuild a control for the same selection.
	 */
	private ArrayList<SpenObjectBase> mSelectObjectList;
	/**
	 * Set by setControl so the rest of the gesture that created a control is routed into it. It is
	 * cleared on the next down and on up.
	 */
	private boolean mIsControlSelect = false;

	// Listener.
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
	private SpenEraserChangeListener mEraserChangeListener = null;
	private SpenZoomAnimationListener mZoomAnimationListener = null;
	private SpenSetPageDocListener mSpenSetPageDocListener = null;
    /**
     * Cache filled from native getters. getPenSettingInfo returns a copy, so callers never hold
     * this instance.
     */
    private SpenSettingPenInfo mPenInfo;
    private SpenZoomAnimation mSpenZoomAnimation;

	/**
	 * Capture option bit flags passed to Native_capturePage. For example, CAPTURE_FOREGROUND_ALL
	 * is 0x1 | 0x10 | 0x100 = 0x111, and CAPTURE_ALL adds bits 24 and 28 on top of it.
	 */
	private static final int CAPTURE_STROKE = 1 << 0;
	private static final int CAPTURE_TEXTBOX = 1 << 4;
	private static final int CAPTURE_IMAGE = 1 << 8;
	public static final int CAPTURE_BACKGROUND_IMAGE = 1 << 24;
	public static final int CAPTURE_BACKGROUND_COLOR = 1 << 28;
	public static final int CAPTURE_FOREGROUND_ALL = CAPTURE_STROKE | CAPTURE_TEXTBOX | CAPTURE_IMAGE;
	public static final int CAPTURE_ALL = CAPTURE_BACKGROUND_COLOR | CAPTURE_BACKGROUND_IMAGE | CAPTURE_FOREGROUND_ALL;

	/**
	 * Creates the native engine before anything else and throws an unchecked error on a zero
	 * handle. The functor and hardware-UI handler are then built and passed to Native_construct
	 * along with this object. Only after that are the sound, scroll bar, hover pointer, gesture
	 * detectors and zoom animation created. Lifecycle callbacks are registered only when an
	 * Activity is found in the context chain.
	 */
	public SpenSimpleHwuiInView(Context context, View view) {
		nativeSimple = Native_init();
		mContext = context;
		mView = view;
		mActivity = getActivity();

		Log.d(TAG, "nativeSimple = " + nativeSimple);
		if (nativeSimple == 0) {
			SpenError.ThrowUncheckedException(8, " : nativeSimple must not be null");
			return;
		}

        mPenInfo = new SpenSettingPenInfo();
		// The functor must exist before Native_construct, which receives the handler that wraps
		// it.
		mNativeHwuiFunctor = Native_createHwuiFunctor(nativeSimple);
		mHwuiHandler = new SpenHwuiHandler();
		mHwuiHandler.construct(view, mNativeHwuiFunctor);

		if (!Native_construct(nativeSimple, context, this, mHwuiHandler)) {
			SpenError.ThrowUncheckedException(SpenError.getError());
		}

		// Create sound instance
		mSpenHapticSound = new SpenHapticSound(context);
		mScroll = new SpenScrollBar(context);

		mHoverPointer = new SpenHoverPointerIconWrapper(context, mScroll);
		mToolTip = new SpenToolTip(context);

		mGestureDetector = new GestureDetector(context, new OnGestureListener());
		mGestureDetector.setOnDoubleTapListener(new OnDoubleTapListener());

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(context, dm.densityDpi);
		mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
		mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());

		// These registrations are undone in close. Without an Activity, the onTrimMemory and
		// onActivityResumed pairing below never runs.
		if (mActivity != null) {
			mActivity.registerComponentCallbacks(this);
			mActivity.getApplication().registerActivityLifecycleCallbacks(this);
		}
    }

	/**
	 * Replaces the view used as the anchor for the scroll bar and controls, and the one passed to
	 * touch listeners.
	 */
	public void setView(View view) {
		mView = view;
	}
	
	/**
	 * Unregisters the pen-detach receiver and lifecycle callbacks and releases haptic sound. The
	 * native engine is left alive here; it is finalized separately in onDetachedFromWindow.
	 */
	public void close() {
		Log.d(TAG, "close");

		if(mDetachReceiver != null) {
			mContext.unregisterReceiver(mDetachReceiver);
			mDetachReceiver = null;
		}
		mPenInfo = null;
		if(mSpenHapticSound != null) {
			mSpenHapticSound.close();
			mSpenHapticSound = null;
		}

		if (mActivity != null) {
			mActivity.unregisterComponentCallbacks(this);
			mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
		}
	}

	/**
	 * Pen sound is registered while the window has focus and unregistered when focus is lost, so
	 * only a focused window drives it.
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		Log.d(TAG, "onWindowFocusChanged() - Start");

		if (hasWindowFocus) {
			Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");

			if(mSpenHapticSound != null) {
				mSpenHapticSound.registerPensoundSolution();
			}
		} else {
			Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");

			if (mSpenHapticSound != null) {
				mSpenHapticSound.unregisterPensoundSolution();
			}
		}
		Log.d(TAG, "onWindowFocusChanged() - End");
	}

	/**
	 * A nonzero sizeLevel overrides size: the size is recomputed from the level and written back
	 * into the caller's info object before it is applied. The hover icon changes only when
	 * tooltips are on and none of tool types 1 through 4 is mapped to action 5. The hover point is
	 * also set only when tool type 2 maps to action 2 or 8. Settings then go to native, and haptic
	 * sound receives the size read back from native.
	 */
	public void setPenSettingInfo(SpenSettingPenInfo info) {
		if (nativeSimple == 0 || info == null) {
			return;
		}

		Log.i(TAG, "<<=== setPenSettingInfo =====");
		Log.i(TAG, "setPenSettingInfo name=" + info.name);
		Log.i(TAG, "setPenSettingInfo size=" + info.size);
		Log.i(TAG, "setPenSettingInfo sizeLevel=" + info.sizeLevel);
		Log.i(TAG, "setPenSettingInfo color=" + info.color);
		if (info.sizeLevel != 0)
		{
			info.size = SpenEngineUtil.convertSizeLevelToSize(mContext, info.name, info.sizeLevel);
			Log.i(TAG, "setPenSettingInfo size2=" + info.size);
		}
		Log.i(TAG, "===== setPenSettingInfo ===>>");
		
		mPenInfo.name = info.name;
		mPenInfo.size = info.size;
		mPenInfo.sizeLevel = info.sizeLevel;
		mPenInfo.color = info.color;
		mPenInfo.isCurvable = info.isCurvable;
		mPenInfo.isEraserEnabled = info.isEraserEnabled;
		mPenInfo.advancedSetting = info.advancedSetting;
		
		if (mIsToolTip && mHoverPointer != null && mToolTip != null
				&& getToolTypeAction(1) != 5
				&& getToolTypeAction(2) != 5
				&& getToolTypeAction(4) != 5
				&& getToolTypeAction(3) != 5) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(info.name, info.color, info.size));			
			if (getToolTypeAction(2) == 2
					|| getToolTypeAction(2) == 8) {
				mHoverPointer.setPenHoverPoint(info.name);
			}
		}

		Native_setPenStyle(nativeSimple, info.name);
		Native_setPenColor(nativeSimple, info.color);
		Native_setPenSize(nativeSimple, info.size);
		Native_enablePenCurve(nativeSimple, info.isCurvable);
		Native_setAdvancedPenSetting(nativeSimple, info.advancedSetting);
		if (mSpenHapticSound != null) {
			// Uses the size stored by native rather than info.size.
			mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativeSimple));
		}
		if (mPenChangeListener != null) {
			mPenChangeListener.onChanged(info);
		}
	}

	/**
	 * Refreshes the cache from the fields native reports. sizeLevel and isEraserEnabled keep
	 * whatever setPenSettingInfo last stored.
	 */
	public SpenSettingPenInfo getPenSettingInfo() {
		if (nativeSimple == 0) {
			return null;
		}

		mPenInfo.name = Native_getPenStyle(nativeSimple);
		mPenInfo.size = Native_getPenSize(nativeSimple);
		mPenInfo.color = Native_getPenColor(nativeSimple);
		mPenInfo.isCurvable = Native_isPenCurve(nativeSimple);
		mPenInfo.advancedSetting = Native_getAdvancedPenSetting(nativeSimple);
		
		return new SpenSettingPenInfo(mPenInfo);
	}

	/**
	 * Remover types 0 and 1 map to hover icons of size 20 and 40, scaled by mStretchRatio in
	 * stretch mode; other types leave the icon unchanged. The same four-tool-type check as in
	 * setPenSettingInfo guards the icon update.
	 */
	public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
		if (nativeSimple == 0 || info == null) {
			return;
		}

		if (mIsToolTip && mHoverPointer != null && mToolTip != null
				&& getToolTypeAction(1) != 5
				&& getToolTypeAction(2) != 5
				&& getToolTypeAction(4) != 5
				&& getToolTypeAction(3) != 5) {  
			if (info.type == 0) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchRatio.x, mStretchRatio.y));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
				}
			} else if (info.type == 1) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchRatio.x, mStretchRatio.y));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
				}
			}
		}

		Native_setRemoverType(nativeSimple, info.type);
		Native_setRemoverSize(nativeSimple, info.size);
		if(mSpenHapticSound != null) {
			mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeSimple));
		}
		if (mRemoverChangeListener != null) {
			mRemoverChangeListener.onChanged(info);
		}
	}

	public SpenSettingRemoverInfo getRemoverSettingInfo() {
		if (nativeSimple == 0) {
			return null;
		}

		SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();
		info.type = Native_getRemoverType(nativeSimple);
		info.size = Native_getRemoverSize(nativeSimple);
		return info;
	}

	/**
	 * Changing a tool's action while a stroke is in progress cancels that stroke first, so the
	 * stroke is not continued under a different action.
	 */
	public void setToolTypeAction(int toolType, int action) {
		if (nativeSimple == 0) {
			return;
		}

		// if a stroke is being drawn, cancel stroke
		if (mIsStrokeDrawing && action != getToolTypeAction(toolType)) {
			cancelStroke();
		}

		// Picks the hover icon for the new action. Actions 2 or 8 use the current native pen, 3
		// uses a fixed eraser icon, 4 uses the remover type, 5 uses a hover icon, 6 uses the
		// selection type, and anything else clears the icon.
		if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
			if (action == 2
					|| action == 8) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeSimple), Native_getPenColor(nativeSimple), Native_getPenSize(nativeSimple)));
				mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeSimple));
			} else if(action == 3)	{
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(20.0f));
				mHoverPointer.setPenHoverPoint(null);
			} else if(action == 4) {
				int eraserType = Native_getRemoverType(nativeSimple);
				if (eraserType == 0) {
					if (mIsStretch) {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchRatio.x, mStretchRatio.y));
					} else {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
					}
				} else if (eraserType == 1) {
					if (mIsStretch) {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchRatio.x, mStretchRatio.y));
					} else {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
					}
				}
				mHoverPointer.setPenHoverPoint(null);				
			} else if (action == 5) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
				mHoverPointer.setPenHoverPoint(null);
			} else if (action == 6) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeSimple)));
				mHoverPointer.setPenHoverPoint(null);
			} else {
				mHoverPointer.setPointerDrawable(null);
				mHoverPointer.setPenHoverPoint(null);
			}
		}

		// The scroll bar keeps its own copy of the tool mapping, so it is updated alongside native
		// code.
		mScroll.setToolTypeAction(toolType, action);
		Native_setToolTypeAction(nativeSimple, toolType, action);
	}

	/**
	 * Returns 0 when the engine is gone. onDoubleTap excludes 0, so double-tap zoom does nothing
	 * in that state.
	 */
	public int getToolTypeAction(int toolType) {
		if (nativeSimple == 0) {
			Log.e(TAG, "Native canvas is null!");
			return 0;
		}
		return Native_getToolTypeAction(nativeSimple, toolType);
	}

	/**
	 * Canvas size comes from the page, not from native code, and is 0 without a page. In that case
	 * capturePage fails at bitmap creation and setForceStretchView keeps its old ratios.
	 */
	public int getCanvasWidth() {
		return (mPageDoc != null) ?  mPageDoc.getWidth() : 0;
	}

	public int getCanvasHeight() {
		return (mPageDoc != null) ? mPageDoc.getHeight() : 0;
	}

	/**
	 * Drops the selection list before closing, so a later onSelectObject does not clear the list
	 * the closing control still holds. An IllegalArgumentException from close is printed and
	 * swallowed.
	 */
	public void closeControl() {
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
	 * The first argument only gates the call: null returns without storing the listener. When a
	 * valid page is loaded, the listener is told at once if the page's enable state differs from
	 * the last one reported.
	 */
	public void setBackgroundColorChangeListener(Object object, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener backgroundColorChangeListener) {
		if (object == null) {
            return;
        }

		Log.d(TAG, "setBackgroundColorListener");
		mBackgroundColorChangeListener = backgroundColorChangeListener;
		if (mPageDoc != null && mPageDoc.isValid () && mBackgroundColorChangeListener != null) {
			// Enabled when the background alpha is 255 or the page has a background image. For
			// example, 0xFF336699 gives alpha 255 and true, while 0x80FFFFFF gives 128 and false
			// unless an image is set.
			boolean enable = (((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255) | mPageDoc.hasBackgroundImage();
			Log.d(TAG, "Listener enable: " + enable + ", mMagicPenEnabled: " + mMagicPenEnabled);
			if (enable != mMagicPenEnabled){
				mBackgroundColorChangeListener.onChanged(enable);
				mMagicPenEnabled = enable;
			}
		}
	}

	/**
	 * A null page clears the native page and returns false. The same page returns true without
	 * touching native code. An invalid page returns false and keeps the current one. Otherwise the
	 * control is closed before the swap, since its objects belong to the old page. A native
	 * failure leaves mPageDoc null.
	 */
	public boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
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
		}

		if (!pageDoc.isValid()) {
			Log.e(TAG, "setPageDoc is closed");
			return false;
		}

		if (mSpenHapticSound != null) {
			mSpenHapticSound.registerPensoundSolution();
		}
		closeControl();
		mPageDoc = pageDoc;
		if (!Native_setPageDoc(nativeSimple, pageDoc, isUpdate)) {
			Log.e(TAG, "setPageDoc failed");
			mPageDoc = null;
			return false;
		}

		// Same enable check as setBackgroundColorChangeListener, so a page switch reports a change
		// in background opacity.
		if (mPageDoc != null && mPageDoc.isValid () && mBackgroundColorChangeListener != null) {
			boolean enable = (((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255) | mPageDoc.hasBackgroundImage();
			Log.d(TAG, "setPageDoc enable: " + enable + ", mMagicPenEnabled: " + mMagicPenEnabled);
			if (enable != mMagicPenEnabled){
				mBackgroundColorChangeListener.onChanged(enable);
				mMagicPenEnabled = enable;
			}
		}

		return true;
	}

	public void setZoomable(boolean enable) {
		if (nativeSimple == 0) {
			return;
		}
		Native_enableZoom(nativeSimple, enable);
	}

	public boolean isZoomable() {
		if (nativeSimple == 0) {
			return false;
		}
		return Native_isZoomable(nativeSimple);
	}

	/**
	 * Both the zoom animation and the smart-scale detector call this, so every animation step and
	 * pinch update goes straight to native code.
	 */
	public void setZoom(float centerX, float centerY, float zoomRatio) {
		if (nativeSimple == 0) {
			return;
		}
		Native_setZoom(nativeSimple, centerX, centerY, zoomRatio);
	}

	public float getZoomRatio() {
		if (nativeSimple == 0) {
			Log.e(TAG, "Native canvas is null!");
			return 0.f;
		}

		return Native_getZoomRatio(nativeSimple);
	}

	public boolean setMaxZoomRatio(float maxRatio) {
		if (nativeSimple == 0) {
			Log.e(TAG, "Native canvas is null!");
			return false;
		}

		return Native_setMaxZoomRatio(nativeSimple, maxRatio);
	}

	public float getMaxZoomRatio() {
		if (nativeSimple == 0) {
			Log.e(TAG, "Native canvas is null!");
			return 0.f;
		}

		return Native_getMaxZoomRatio(nativeSimple);
	}

	public boolean setMinZoomRatio(float minRatio) {
		if (nativeSimple == 0) {
			Log.e(TAG, "Native canvas is null!");
			return false;
		}

		return Native_setMinZoomRatio(nativeSimple, minRatio);
	}

	public float getMinZoomRatio() {
		if (nativeSimple == 0) {
			Log.e(TAG, "Native canvas is null!");
			return 0.f;
		}

		return Native_getMinZoomRatio(nativeSimple);
	}

	/**
	 * Always passes true as the native set flag.
	 */
	public void setPan(PointF pan) {
		if (nativeSimple == 0) {
			return;
		}

		Native_setPan(nativeSimple, pan.x, pan.y, true);
	}

	/**
	 * Native code fills a fresh PointF. The result is null when the engine is gone, which
	 * onRequestScroll and onSelectObject check for.
	 */
	public PointF getPan() {
		if (nativeSimple == 0) {
			Log.e(TAG, "Native canvas is null!");
			return null;
		}

		PointF pan = new PointF();
		Native_getPan(nativeSimple, pan);

		return pan;
	}

	public void setBlankColor(int color) {
		if (nativeSimple == 0) {
			return;
		}

		Native_setBlankColor(nativeSimple, color);
	}

	public int getBlankColor() {
		if (nativeSimple == 0) {
			Log.e(TAG, "Native canvas is null!");
			return 0;
		}
		return	Native_getBlankColor(nativeSimple);
	}

	public void setPenChangeListener(SpenPenChangeListener penChangeListener) {
		mPenChangeListener = penChangeListener;	
	}

	public void setRemoverChangeListener(SpenRemoverChangeListener removerChangeListener) {
		mRemoverChangeListener = removerChangeListener;	
	}

	/**
	 * Reads the tool type and action from the first pointer. While a zoom animation runs, only the
	 * gesture detector sees the event, in frame coordinates, and drawing is skipped. Next, an
	 * installed control gets the first claim on the event.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (nativeSimple == 0) {
			return false;
		}

		int toolType = event.getToolType(0);
		int toolTypeAction = getToolTypeAction(toolType);

		// mark the start of a stroke
		OnPreTouch(event, toolTypeAction);

		if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
			event.offsetLocation(-mScreenStartX, -mScreenStartY);
			mGestureDetector.onTouchEvent(event);
			return true;
		}

		// if true, touch event is consumed in control
		if (onTouchControl(event, toolTypeAction)) {
			return true;
		}

		// Masking drops the pointer index bits, so a second finger's down is reported as
		// ACTION_POINTER_DOWN rather than ACTION_DOWN.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN)
		{
			// flag an ACTION_DOWN that arrives long after it happened
			long diffTime = SystemClock.uptimeMillis() - event.getDownTime();
			// Flags a down whose age exceeds 600 ms plus the previous gesture's processing time.
			// For example, with downTime 700 ms ago and 50 ms of last processing, 700 > 650 sets
			// mIsSkipTouch.
			mIsSkipTouch = diffTime > (600 + mTouchProcessingTime);
			if (mIsSkipTouch)
			{
				long eventTime = event.getEventTime();
				long downTime = event.getDownTime();
				long systemTime = SystemClock.uptimeMillis();
				Log.v(TAG, "skiptouch action = " + action + " eventTime = " + eventTime
						+ " downTime = " + downTime + " systemTime = "         + systemTime
						+ " diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime);
			}
			mTouchProcessingTime = 0;	// reset processing time as soon as we get a new ACTION_DOWN event
		}

		long posttouch;
		long engine;
		long pretouch;

		// The timestamps split the work into pre-touch, engine and post-touch phases for the
		// performance log, and the total becomes mTouchProcessingTime.
		long t0 = SystemClock.uptimeMillis();

		posttouch = engine = pretouch = t0;
        Log.v(TAG, "Performance touch process start");

		if (mPreTouchListener != null) {
			// A consuming pre-touch listener stops the event before haptic sound, gestures and
			// native code.
			if(mPreTouchListener.onTouch(mView, event)) {
				Log.v(TAG, "Performance pretouch listener has consumed action = " + action);
				return true;
			}
		}
		pretouch = SystemClock.uptimeMillis();

		// Haptic sound can also consume the event, in which case native code never sees it.
		if(mSpenHapticSound != null && mSpenHapticSound.onTouchHaptic(event, toolTypeAction)) {
			return true;
		}

		// The gesture detectors and scroll bar work in frame coordinates, so the frame start is
		// subtracted. It is then added back, because native code receives view coordinates.
		event.offsetLocation(-mScreenStartX, -mScreenStartY);

        mGestureDetector.onTouchEvent(event);
		mSmartScaleGestureDetector.onTouchEvent(event);
		mScroll.onTouch(event);

        event.offsetLocation(mScreenStartX, mScreenStartY);

		Native_onTouch(nativeSimple, event, event.getToolType(0));

        // Stroke tracking ends only after native code has processed the up or cancel.
        OnPostTouch(event, toolTypeAction);
        engine = SystemClock.uptimeMillis();

		// call post-touch listener
		event.offsetLocation(-mScreenStartX, -mScreenStartY);
		// The post-touch listener sees frame coordinates. The shift is undone afterwards, so the
		// caller's event leaves with its original coordinates.
		if (mTouchListener != null) {
			mTouchListener.onTouch(mView, event);
		}
		posttouch = SystemClock.uptimeMillis();

        mTouchProcessingTime = SystemClock.uptimeMillis() - t0;
		Log.v(TAG, "Performance touch process end total = " + (SystemClock.uptimeMillis() - t0) + " ms pretouch = " + (pretouch - t0) + " ms spenview = " + (engine - pretouch) + " ms posttouch = " + (posttouch - engine) + " ms action = " + action);

		event.offsetLocation(mScreenStartX, mScreenStartY);

		// Any event that reaches native code is reported as consumed.
		return true;
	}

	/**
	 * Stores the view size and forwards it to the scroll bar and native code. The frame size and
	 * start fields do not change here; they are updated when onZoom next runs.
	 */
	@SuppressLint("DrawAllocation")
	public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {       
		if (nativeSimple == 0) {
			return;
		}

		int width = right-left;
		int height = bottom-top;

		mScreenWidth = width;
		mScreenHeight = height;

		mScroll.setScreenSize(mScreenWidth, mScreenHeight);
		Native_setScreenSize(nativeSimple, mScreenWidth, mScreenHeight);
	}

	/**
	 * Adds the scroll bar as a sibling in the parent. The getParent check prevents adding it twice
	 * across repeated attaches, and the cast requires the parent to be a ViewGroup.
	 */
	public void onAttachedToWindow() {
		Log.d(TAG, " onAttachedToWindow()");
		
		ViewParent parent = mView.getParent();
		if (parent != null) {
			if (mScroll != null && mScroll.getParent() == null) {
                ((ViewGroup) parent).addView(mScroll);
            }
		}
	}

	/**
	 * Finalizes the engine and functor on the hardware-UI thread and zeroes both handles.
	 * Afterwards every guarded method returns early, so this object cannot draw again once
	 * detached. Nothing happens unless both handles are nonzero.
	 */
	public void onDetachedFromWindow() {
		Log.d(TAG, " onDetachedFromWindow() nativeSimple="+nativeSimple);
		if(nativeSimple != 0 && mNativeHwuiFunctor != 0) {
			Native_finalizeOnHwuiThread(nativeSimple, mNativeHwuiFunctor);
			nativeSimple = 0;
			mNativeHwuiFunctor = 0;
		}
	}

	/**
	 * Redraws through native code, then re-evaluates the background enable state as setPageDoc
	 * does, so a background change made on the page reaches the listener.
	 */
	public void update() {
		if (nativeSimple == 0) {
			return;
		}
		Native_update(nativeSimple);
		if (mPageDoc != null && mPageDoc.isValid () && mBackgroundColorChangeListener != null) {
			boolean enable = (((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255) | mPageDoc.hasBackgroundImage();
			Log.d(TAG, "Update enable: " + enable + ", mMagicPenEnabled: " + mMagicPenEnabled);
			if (enable != mMagicPenEnabled){
				mBackgroundColorChangeListener.onChanged(enable);
				mMagicPenEnabled = enable;
			}
		}
	}

	/**
	 * A null or empty list is ignored. The control is closed first, because undone history can
	 * remove or change the selected objects.
	 */
	public void updateUndo(SpenPageDoc.HistoryUpdateInfo [] userDataList) {
		if (nativeSimple == 0) {
			return;
		}

		if (userDataList == null || userDataList.length == 0) {
			Log.e(TAG, "The parameter 'userDataList' cannot be null.");
			// do not handle
			return;
		}

		closeControl();
		Native_updateUndo(nativeSimple, userDataList, userDataList.length);
	}

	/**
	 * Mirrors updateUndo for redo history, with the same empty-list check and control close.
	 */
	public void updateRedo(SpenPageDoc.HistoryUpdateInfo [] userDataList) {
		if (nativeSimple == 0) {
			return;
		}

		if (userDataList == null || userDataList.length == 0) {
			Log.e(TAG, "The parameter 'userDataList' cannot be null.");
			// do not handle
			return;
		}

		closeControl();
		Native_updateRedo(nativeSimple, userDataList, userDataList.length);
	}

	public void setScrollBarEnabled(boolean enable) {
		mScroll.enableScroll(enable);
	}

	public boolean isScrollBarEnabled() {
		return mScroll.isScroll();
	}

	public void setColorPickerListener(SpenColorPickerListener colorPickerListener) {
		mColorPickerListener = colorPickerListener;	
	}

	public void setPreTouchListener(SpenTouchListener preTouchListener) {
		mPreTouchListener = preTouchListener;	
	}

	public void setTouchListener(SpenTouchListener touchListener) {
		mTouchListener = touchListener;	
	}

	/**
	 * Captures at full canvas size into an ARGB_8888 bitmap, then scales it. For example,
	 * scaleRatio 0.5 on a 1000 x 1500 page yields 500 x 750, and the full-size bitmap is recycled.
	 * The HWUI handler must be ready first. Any throwable, such as a zero bitmap size when no page
	 * is set, becomes error code 2.
	 */
	public Bitmap capturePage(float scaleRatio, int option) {
		if (nativeSimple == 0) {
			Log.e(TAG, "Native canvas is null!");			
			return null;
		}

		if (!mHwuiHandler.canInvoke()) {
			Log.e(TAG, "CapturePage FAILED! : HWUI is not initialized yet");
			SpenError.ThrowUncheckedException(8, " : HWUI is not initialized yet.");
			return null;
		}

		try {
			int bitmapWidth = getCanvasWidth();
			int bitmapHeight = getCanvasHeight();

			Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

			boolean bSuccess = Native_capturePage(nativeSimple, bitmap, option);
			if (!bSuccess) {
				return null;
			}

			// The integer casts truncate; for example, scaleRatio 0.333 on width 1000 gives 333.
			Bitmap output = Bitmap.createScaledBitmap(bitmap, (int)(bitmapWidth * scaleRatio), (int)(bitmapHeight * scaleRatio), true);
			bitmap.recycle();
			return output;
		} catch (Throwable e) {
			Log.e(TAG, "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
			return null;
		}
	}
 
	/**
	 * Requires a laid-out view and a ready HWUI handler. With includeBlank false, the bitmap has
	 * the frame size from the last onZoom and covers only the canvas. With true, it spans the
	 * whole view, including the blank area around the canvas. onRequestBackground uses the second
	 * form.
	 */
	public Bitmap captureCurrentView(boolean includeBlank) {
		if (nativeSimple == 0) {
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
			if (includeBlank == false) {
				bitmap = Bitmap.createBitmap(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, Bitmap.Config.ARGB_8888);
			} else {
				bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
			}
			Native_captureCurrentView(nativeSimple, bitmap, includeBlank);
		} catch (Throwable e) {
			Log.e(TAG, "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		return bitmap;
	}

	public boolean setTransparentBackgroundImage(Bitmap backgroundImage, int wrappingMode) {
		if (nativeSimple == 0) {
			return false;
		}
		return Native_setTransparentBackgroundImage(nativeSimple, backgroundImage, wrappingMode);
	}

	public boolean setTransparentBackgroundColor(boolean showGuideLine, int guideLineColor) {
		if (nativeSimple == 0) {
			return false;
		}
		return Native_setTransparentBackgroundColor(nativeSimple, showGuideLine, guideLineColor);
	}

	/**
	 * The flag is only checked by later setter and hover calls; the current hover icon is not
	 * refreshed here.
	 */
	public void setToolTipEnabled(boolean enable) {
		Log.d(TAG, "setToolTipEnabled="+enable);
		mIsToolTip = enable;
	}

	public boolean isToolTipEnabled() {
		return mIsToolTip;
	}

	/**
	 * Clears the stroke flag so that a later setToolTypeAction does not cancel again, then cancels
	 * the stroke in haptic sound and in native code.
	 */
	public void cancelStroke() {
		if (nativeSimple == 0) {
			return;
		}

		mIsStrokeDrawing = false;

		if (mSpenHapticSound != null) {
			mSpenHapticSound.cancelStroke();
		}
		Native_cancelStroke(nativeSimple);
	}

	public void setSelectionChangeListener(SpenSelectionChangeListener selectionChangeListener) {
		mSelectionChangeListener = selectionChangeListener;	
	}

	public void setLongPressListener(SpenLongPressListener pressListener) {
		mLongPressListener = pressListener;
	}

	public void setZoomListener(SpenZoomListener zoomListener) {
		mZoomListener = zoomListener;	
	}

	/**
	 * Registers the broadcast receiver once, on the first non-null listener. Passing null only
	 * drops the listener; the receiver stays registered until close and DetachReceiver then
	 * ignores broadcasts.
	 */
	public void setPenDetachmentListener(SpenPenDetachmentListener detachListener) {
		mPenDetachmentListener = detachListener;

		if(mPenDetachmentListener == null) {
		} else {
			if(mDetachReceiver == null) {
				IntentFilter mFilter = new IntentFilter("com.samsung.pen.INSERT");
				mFilter.addAction("com.samsung.pen.INSERT");
				mDetachReceiver = new DetachReceiver();
				mContext.registerReceiver(mDetachReceiver, mFilter);
			}
		}
	}

	/**
	 * Updates the selection hover icon under the same four-tool-type guard as the other setters,
	 * pushes the type to native code, and then notifies the listener.
	 */
	public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
		if (nativeSimple == 0 || info == null) {
			return;
		}

		if (mIsToolTip && mHoverPointer != null && mToolTip != null
				&& getToolTypeAction(1) != 5
				&& getToolTypeAction(2) != 5
				&& getToolTypeAction(4) != 5
				&& getToolTypeAction(3) != 5) {		
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
		}

		Native_setSelectionType(nativeSimple, info.type);

		if (mSelectionChangeListener != null) {
			mSelectionChangeListener.onChanged(info);
		}
	}

	public SpenSettingSelectionInfo getSelectionSettingInfo() {
		if (nativeSimple == 0) {
			return null;
		}

		SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();

		info.type = Native_getSelectionType(nativeSimple);

		return info;
	}

	/**
	 * A null control throws. Any previous control is closed first. The new control gets
	 * BaseControlListener, is fitted, and its object list becomes the selection list. Setting
	 * mIsControlSelect lets the gesture that created the control keep feeding it. The view is
	 * added only when the host view has a parent.
	 */
	public void setControl(SpenControlBase control) {
		if (control == null) {
			SpenError.ThrowUncheckedException(7, " control instance must not be null");
		}

		if (mControl != null) {
			// Close previous control
			mControl.close();
			mControl = null;
		}

		Log.d(TAG, "setControl");
		mIsControlSelect = true;
		mControl = control;

		mControl.setListener(new BaseControlListener());
		mControl.fit();
		mSelectObjectList = mControl.getObjectList();
		ViewGroup vg = (ViewGroup)mView.getParent();
		if (vg != null) {
			vg.addView(mControl);
		}
	}

	public SpenControlBase getControl() {
		return mControl;
	}

	public void setControlListener(SpenControlListener controlListener) {
		mControlListener = controlListener;
	}

	/**
	 * The ratio is the stretch size divided by the canvas size; for example, 1080 x 1920 over a
	 * 1000 x 1500 page gives 1.08 x 1.28. Ratios stay unchanged when stretch is off or the page
	 * size is 0. Native code receives the same values.
	 */
	public boolean setForceStretchView(boolean forceStretch, int screenWidth, int screenHeight) {
		if (nativeSimple == 0) {
			return false;
		}

		mIsStretch = forceStretch;
		mStretchWidth = screenWidth;
		mStretchHeight = screenHeight;
		if (mIsStretch) {
			float width = getCanvasWidth();
			float height = getCanvasHeight();
			if(width > 0) {
				mStretchRatio.x = mStretchWidth/width;
			}
			if(height > 0) {
				mStretchRatio.y = mStretchHeight/height;
			}
		}

		return Native_setForceStretchView(nativeSimple, forceStretch, screenWidth, screenHeight);
	}

	/**
	 * Hover events matter only with tooltips on. On HOVER_ENTER, the control is notified when its
	 * first object is still contained in the page. Returns true on every path.
	 */
	public boolean onHoverEvent(MotionEvent event) {
		if (mIsToolTip && mHoverPointer != null) {
			mHoverPointer.onHoverEvent(event);

			if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
					&& mControl != null && mControl.getObjectList() != null
					&& mPageDoc != null && mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
				mControl.onCanvasHoverEnter();
			}
		}
		return true;
	}

	/**
	 * The eraser hover icon is sized from info.size and, in stretch mode, scaled by mStretchRatio.
	 * Haptic sound gets the size read back from native code.
	 */
	public void setEraserSettingInfo(SpenSettingEraserInfo info) {
		if (nativeSimple == 0 || info == null) {
			return;
		}

		if (mIsToolTip && mHoverPointer != null && mToolTip != null
				&& getToolTypeAction(1) != 5
				&& getToolTypeAction(2) != 5
				&& getToolTypeAction(4) != 5
				&& getToolTypeAction(3) != 5) {		     
			if (mIsStretch) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size, mStretchRatio.x, mStretchRatio.y));
			} else {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
			}
		}

		Native_setEraserType(nativeSimple, info.type);
		Native_setEraserSize(nativeSimple, info.size);
		if(mSpenHapticSound != null) {
			mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeSimple));
		}
		if(mEraserChangeListener != null) {
			mEraserChangeListener.onChanged(info);
		} 
	}

	public SpenSettingEraserInfo getEraserSettingInfo() {
		if (nativeSimple == 0) {
			return null;
		}

		SpenSettingEraserInfo info = new SpenSettingEraserInfo();
		info.size = Native_getEraserSize(nativeSimple);
		info.type = Native_getEraserType(nativeSimple);
		return info;
	}

	/**
	 * Unlike most listener setters, this one and setZoomAnimationListener drop the listener when
	 * the engine is gone.
	 */
	public void setEraserChangeListener(SpenEraserChangeListener eraserChangeListener) {
		if (nativeSimple == 0) {
			return;
		}
		mEraserChangeListener = eraserChangeListener;
	}

	public void setZoomAnimationListener(SpenZoomAnimationListener zoomAnimationListener) {
        if (nativeSimple == 0) {
            return;
        }
        mZoomAnimationListener = zoomAnimationListener;
    }

	/**
	 * Forwards the flag to the zoom animation that OnDoubleTapListener starts.
	 */
	public void setDoubleTapZoomable(boolean doubleTapzoomable){
		if (nativeSimple == 0) {
			return;
		}
		if(mSpenZoomAnimation != null) {
			mSpenZoomAnimation.setDoubleTapEnable(doubleTapzoomable);
		}
	}

	/**
	 * Returns the frame start from the last onZoom, or null when the engine is gone.
	 */
	public PointF getFrameStartPosition(){
		if (nativeSimple == 0) {
			return null;
		}
		
		return new PointF(mScreenStartX, mScreenStartY);
	}
	
	public void setSetPageDocListener(SpenSetPageDocListener setPageDocListener) {
		mSpenSetPageDocListener = setPageDocListener;
	}

	/**
	 * Only long press and fling act here; the other callbacks return false.
	 */
	private class OnGestureListener implements GestureDetector.OnGestureListener {
		public boolean onDown(MotionEvent e){
		    return false;
		}
		public void onShowPress(MotionEvent e){ }
		public boolean onSingleTapUp(MotionEvent e){
		    return false;
		}
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY){
		    return false;
		}

		public void onLongPress(MotionEvent e){
		    if(mLongPressListener != null){
				Log.d(TAG, "mLongPressListener.onLongPressed");
				mLongPressListener.onLongPressed(e);
			}
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY){
		    // A fling whose first event's tool maps to action 1 goes to the smart-scale detector
		    // and is reported as handled.
		    if(e1 != null && getToolTypeAction(e1.getToolType(0)) == 1) {

		        mSmartScaleGestureDetector.onFling(e1, e2,
		                velocityX, velocityY);
		        return true;
		    }
		    return false;
		}

	}

	private class OnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

		public boolean onSingleTapConfirmed(MotionEvent e){
		    return false;
		}

		/**
		 * Zooms only when the tapping tool's action is not 0, 2, 3, 4, 5 or 8 and no control is
		 * shown. The animation runs from the current ratio to a target based on screen width. The
		 * tap position is used as the animation centre.
		 */
		public boolean onDoubleTap(MotionEvent e){
		    if((getToolTypeAction(e.getToolType(0)) != 2 &&
					getToolTypeAction(e.getToolType(0)) != 3 &&
					getToolTypeAction(e.getToolType(0)) != 4 &&
					getToolTypeAction(e.getToolType(0)) != 5 &&
					getToolTypeAction(e.getToolType(0)) != 8 &&
					getToolTypeAction(e.getToolType(0)) != 0) &&
					mControl == null) {

		        Log.d(TAG, "one finger double tab");

		        float ratio = getZoomRatio();
		        int viewWidth = (int)(getCanvasWidth() * ratio);

		        float resultratio = 0.0f;
		        if(mIsStretch) {
		            viewWidth = (int)(getCanvasWidth() * ratio * mStretchRatio.x);
		        }

		        // A canvas that exactly fills the screen width zooms to 1.5 times fit, and any
		        // other width returns to fit. For example, with a 1000-wide canvas on a 1080-wide
		        // screen at ratio 1.08, viewWidth is 1080, so the target is 1.62; at ratio 1.62,
		        // the target is 1.08.
		        if(viewWidth == mScreenWidth) {
		            resultratio = 1.5f * (float)mScreenWidth
		                    / (float)getCanvasWidth();
		        } else {
		            resultratio = (float)mScreenWidth
							/ (float)getCanvasWidth();
		        }

		        if(mSpenZoomAnimation != null) {
		            mSpenZoomAnimation.startAnimation(e.getX(), e.getY(),
		                    ratio, resultratio);
		        }
		    }
		    return false;
		}

		public boolean onDoubleTapEvent(MotionEvent e){
		    return false;
		}

	}

	/**
	 * Each animation step is applied through setZoom, and completion is forwarded to the zoom
	 * animation listener.
	 */
	private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
		@Override
		public void onChangeScale(float centerX, float centerY, float scale) {
			setZoom(centerX, centerY, scale);
		}

		@Override
		public void onCompleted() {
			if (mZoomAnimationListener != null){
				mZoomAnimationListener.onCompleleZoomAnimation();
			}
		}
	}

	/**
	 * Pinch scale and pan updates are applied through setZoom and setPan. The flick and update
	 * callbacks do nothing.
	 */
	private class OnSmartScaleGestureDetectorListener
	implements SpenSmartScaleGestureDetector.Listener {

		@Override
		public void onChangeScale(float centerX, float centerY, float scale) {
			setZoom(centerX, centerY, scale);
		}
		@Override
		public void onChangePan(float panX, float panY) {
			setPan(new PointF(panX, panY));
		}

		@Override
		public boolean onFlick(int deltaTime){
		    return false;
		}
		@Override
		public void onUpdate() {
		}
		@Override
		public void onUpdateScreenFrameBuffer() {
		}
	}

	/**
	 * A missing penInsert extra counts as false, so such a broadcast reports the pen as detached.
	 */
	private class DetachReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    boolean penInsert = intent.getBooleanExtra("penInsert", false);
			Log.d(TAG, "intent="+intent.getAction()+" penInsert="+penInsert);
			if (mPenDetachmentListener != null) {
				mPenDetachmentListener.onDetached(!penInsert);
			}
		}
	}

	/**
	 * Receives callbacks from the installed control and supplies the view state the control asks
	 * for.
	 */
	private class BaseControlListener implements SpenControlBase.ActionListener {
		/**
		 * Removes the control view and clears the page selection, which may throw and is only
		 * printed. mControl is cleared before the user listener runs, so the listener sees no
		 * control. A redraw follows only when the page has objects.
		 */
		public void onClosed(ArrayList<SpenObjectBase> list) {
			Log.d(TAG, "BaseControlListener onClosed");
			if(mControl != null) {
				ViewGroup vg = (ViewGroup)mView.getParent();
				if (vg != null) {
					vg.removeView(mControl);
				}
			}
			if (mPageDoc != null && mPageDoc.isValid()) {
				try {
					mPageDoc.selectObject((SpenObjectBase)null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mControl = null;

			if (mControlListener != null) {
				mControlListener.onClosed(list);
			}

			if (mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount(true) > 0) {
				update();
			}

		}

		/**
		 * Changes reported after the control has closed are ignored. Otherwise the listener is
		 * notified and the view redrawn.
		 */
		public void onObjectChanged(ArrayList<SpenObjectBase> list) {
			Log.d(TAG, "onObjectChanged");
			if (mControl == null) {
				return;
			}

			if (mControlListener != null) {
				mControlListener.onObjectChanged(list);
			}
			update();
		}

		/**
		 * Only logs; a null or empty list ends the call early and nothing else changes.
		 */
		public void onVisibleUpdated(ArrayList<SpenObjectBase> list, boolean funcFlag, boolean immFlag) {
		    Log.d(TAG, "onVisibleUpdated : visible = " + (funcFlag? "true" : "false") + ", drawImmediately = " + (immFlag? "true" : "false"));
		    if(list == null) {
		        Log.d(TAG, "onVisibleUpdated : objectList is null.");
		        return;
		    }
		    if(list.size() != 0 && (list.get(0) != null)) {
		        return;
		    }
		    Log.d(TAG, "onVisibleUpdated : the size of list is zero.");
		}

		public void onRectChanged(RectF rect, SpenObjectBase object) {
		    if(mControlListener != null) {
		        mControlListener.onRectChanged(rect, object);
		    }
		}

		public void onRotationChanged(float angle, SpenObjectBase object) {
		    if(mControlListener != null) {
		        mControlListener.onRotationChanged(angle, object);
		    }
		}

		public void onMenuSelected(ArrayList<SpenObjectBase> list, int id) {
		    if(mControlListener != null) {
		        mControlListener.onMenuSelected(list, id);
		    }
		}

		/**
		 * The frame rect is given in view coordinates. For example, start (40, 210) with a 1000 x
		 * 1500 frame gives the rect (40, 210, 1040, 1710). Pan and zoom come from native code.
		 */
		public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo coordinateInfo) {
			coordinateInfo.frameRect.set(mScreenStartX, mScreenStartY,
					mScreenStartX + mRtoCvsItstFrmWidth, mScreenStartY + mRtoCvsItstFrmHeight);
			coordinateInfo.pan = getPan();
			coordinateInfo.zoomRatio = getZoomRatio();
		}

		/**
		 * Scrolls by adding the deltas to the current pan. Nothing happens when the engine is
		 * gone, because getPan then returns null.
		 */
		public void onRequestScroll(float x, float y) {
		    PointF pan = getPan();
		    if (pan != null) {
				pan.x += x;
				pan.y += y;
				setPan(pan);
			}
		}

		public Bitmap onRequestBackground() {
			return captureCurrentView(true);
		}

		public Drawable onRequestHoveringImage() {
			if(mHoverPointer == null) {
				return null;
			}
			return mHoverPointer.getPointerDrawable();
		}

		public int onRequestPixel(int x, int y) {
			if (nativeSimple == 0) {
				Log.e(TAG, "onRequestPixel : nativeCanvas is not created");
				return 0;
			}
			return 0;
		}
	}

	/**
	 * Looks up a string by name in the Spen package's resources. It returns null when the name has
	 * no identifier, and also when the package is not found.
	 */
	private String getResourceString(String name) {
		PackageManager pm = mContext.getPackageManager();
		Resources resources;
		String resourceString = null;
		try {
			resources = pm.getResourcesForApplication(Spen.getSpenPackageName());
			int resouceId = resources.getIdentifier(name, "string", Spen.getSpenPackageName());
			if (resouceId == 0) {
				return null;
			}
			resourceString = resources.getString(resouceId);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return resourceString;
	}

	/**
	 * Shows the looked-up text as a short toast.
	 */
	private void onShowRemoverMessage() {
		Log.d(TAG, "onShowRemoverMessage");
		Toast.makeText(mContext, getResourceString("string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Derives pan limits, the visible frame and its centring offset from the zoom ratio, then
	 * pushes them to the scroll bar, smart-scale detector, haptic sound and zoom listener. The
	 * frame fields set here are the ones that touch handling, captures and onRequestCoordinateInfo
	 * read.
	 */
	private void onZoom(float centerX, float centerY, float zoomRatio) {
		// The pan limit is the canvas extent minus the visible extent in canvas units, clamped at
		// 0. For example, a 1000-wide canvas in a 1080-wide view gives 1000 - 540 = 460 at zoom 2,
		// while zoom 1 gives -80, which is clamped to 0.
		float maxLimitWidth = getCanvasWidth() - mScreenWidth / zoomRatio;
		if (mIsStretch) {
			// In stretch mode, the limit is computed in stretched units and then divided back by
			// the stretch ratio.
			maxLimitWidth = (float)(mStretchWidth - mScreenWidth / zoomRatio) / mStretchRatio.x;
		}
		if (maxLimitWidth < 0) {
			maxLimitWidth = 0;
		}
		float maxLimitHeight = getCanvasHeight() - mScreenHeight / zoomRatio;
		if (mIsStretch) {
			maxLimitHeight = (float)(mStretchHeight - mScreenHeight / zoomRatio) / mStretchRatio.y;
		}
		if (maxLimitHeight < 0) {
			maxLimitHeight = 0;
		}

		int viewWidth = (int)(getCanvasWidth() * zoomRatio);
		int viewHeight = (int)(getCanvasHeight() * zoomRatio);

		if (mIsStretch) {
			viewWidth = (int)(getCanvasWidth() * zoomRatio * mStretchRatio.x);
			viewHeight = (int)(getCanvasHeight() * zoomRatio * mStretchRatio.y);
		}

		// Calculate real frame width and height
		mRtoCvsItstFrmWidth = (viewWidth < mScreenWidth) ? viewWidth : mScreenWidth;
		// For example, a 1000 x 1500 canvas at zoom 1 in a 1080 x 1920 view gives a 1000 x 1500
		// frame; at zoom 2, viewWidth 2000 is capped to 1080.
		mRtoCvsItstFrmHeight = (viewHeight < mScreenHeight) ? viewHeight : mScreenHeight;

		// Calculate real frame start position
		mScreenStartX = (int)((mScreenWidth - mRtoCvsItstFrmWidth) / 2.0f);
		// Centres the frame: (1080 - 1000) / 2 = 40 and (1920 - 1500) / 2 = 210. When the zoomed
		// canvas is wider than the view, the offset is 0.
		mScreenStartY = (int)((mScreenHeight - mRtoCvsItstFrmHeight) / 2.0f);

		mScroll.setDeltaValue(centerX, centerY, maxLimitWidth, maxLimitHeight, viewWidth, viewHeight);
		mScroll.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);
		mSmartScaleGestureDetector.onZoom(centerX, centerY, zoomRatio);
		mSmartScaleGestureDetector.setLimitHeight(maxLimitWidth, maxLimitHeight);

		if (mSpenHapticSound != null) {
			mSpenHapticSound.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);
		}

		if (mZoomListener != null) {
			mZoomListener.onZoom(centerX, centerY, zoomRatio);
		}
	}

	/**
	 * Note that the listener receives the color first, then x and y.
	 */
	private void onColorPickerChanged(int x, int y, int color) {
		Log.d(TAG, "onColorPickerChanged color" + color);
		if (mColorPickerListener != null) {
			mColorPickerListener.onChanged(color, x, y);
		}
	}

	/**
	 * Returns true when the selection was handled, either by installing a control or by a listener
	 * refusing one, and false when nothing was selected.
	 */
	private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int toolType, int action, float x, float y, int userdata) {
		Log.d(TAG, "onSelectObject");

		if (mControl != null && action == 0
				&& mSelectObjectList != null && mSelectObjectList.equals(objectList)) {
			// Do not create new control if new list of objects is the same as current object list
			return false;
		}

		// An existing control that refuses touches blocks a new selection. Otherwise it is closed,
		// which also nulls mSelectObjectList.
		if (mControl != null) {
			if (!mControl.isTouchEnabled()) {
				return false;
			}
			closeControl();
		}

		// This is reached with a non-null list only when no control existed, and it empties that
		// old list in place before replacing it.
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
		PointF pt = new PointF(x,y);
		RectF tempRelativeRectF = new RectF();

		SpenObjectBase object = null;
		Rect relativeRect;
		Rect boundaryRect = new Rect(0, 0, 0, 0);

		// Create list of rects (boundaries of each object) and bounding rect
		Log.d(TAG, "onSelectObject : objectList.size() =" + objectList.size());
		// A null entry aborts the whole selection. Each object rect is converted to view
		// coordinates using the current pan and zoom, rounded, and gathered into the list handed
		// to the listener.
		for (int i = 0; i < objectList.size(); i++) {
			object = objectList.get(i);

			if (object == null) {
                Log.d(TAG, "onSelectObject : object is null.");
				return false;
			}
            relativeRect = new Rect();
            PointF pan = getPan();
            if (pan != null) {
				SpenEngineUtil.relativeCoordinate(tempRelativeRectF, object.getRect(),
						                          pan.x, pan.y, getZoomRatio());
                tempRelativeRectF.round(relativeRect);
                relativeObjectRectList.add(relativeRect);
                boundaryRect.union(relativeRect);
            }
		}
		Log.d(TAG, "onSelectObject : boundaryRect finished");
		// Default style 0. Because the same menu and style lists are later applied to the control,
		// a listener may fill or change them in onCreated.
		styleList.add(0);

		if (objectList.size() > 1) {
			// Create SpenControlList for multiple objects case.
			if (mControlListener != null) {
				// A listener returning false takes over the selection: the method reports it as
				// handled and creates no control.
				if (!mControlListener.onCreated(objectList, relativeObjectRectList, menuList, styleList, action, pt)) {
					return true;
				}
			}

			// Select object automatically when there are no selected objects.
			if (mPageDoc.getSelectedObjectCount() == 0) {
				// Objects are selected on the page only when nothing is already selected. Layer or
				// load errors abort the selection with false.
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
			SpenControlList control = new SpenControlList(mContext, mPageDoc);
			control.setStyle(styleList.get(0)); // only use one style for all objects
			control.setContextMenu(menuList);
			control.setObject(objectList);
			setControl(control);
			return true;
		}
		
		// Create SpenControlBase for single object case.
		SpenObjectBase obj = objectList.get(0);
		SpenControlBase control = null;
	
		// Select object automatically when there are no selected objects.
		if (mPageDoc.getSelectedObjectCount() == 0) {
			try {
				mPageDoc.selectObject(obj);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "selectObject : object is not in current layer");
				return false;
			} catch (IllegalStateException e) {
				Log.e(TAG, "selectObject : pageDoc is not loaded");
				return false;
			}
		}
		
		// Create control object (which is not added to the view yet)
		switch(obj.getType()) {
		// Only object type 1 gets a control. Any other type leaves control null and ends in false
		// once the listener has been asked.
		case 1:
			Log.d(TAG, "TYPE_STROKE");
			control = new SpenControlStroke(mContext, mPageDoc);
			((SpenControlStroke)control).setObject((SpenObjectStroke)obj);
			break;
		default:
			Log.e(TAG, "Do not support object in SpenSimpleView");
			break;
		}

		// The listener can refuse the control by returning false from onCreated.
		if (mControlListener != null) {
			// The listener is consulted even when no control could be built for the object type.
			if (!mControlListener.onCreated(objectList, relativeObjectRectList, menuList, styleList, action, pt)) {
				return true;
			}
		}

		if (control != null) {
			control.setStyle(styleList.get(0));
			control.setContextMenu(menuList);
			control.setFocusable(true);
			control.requestFocus();
			control.setNextFocusDownId(240784);
			control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus && mControl != null) {
						// Forward a DPAD_RIGHT key press to the control
						mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
					}
				}

			});

			// Open and add control to view.
			setControl(control);
			// The control took focus before setControl added it to the parent.
			return true;
		}
		return false;
	}

	/**
	 * An ACTION_DOWN or pen down clears mIsControlSelect, so only the gesture that created the
	 * control keeps feeding it. Later gestures close the control on their up. Returns false when
	 * there is no control, the control refuses touches, or its style is 3, so that native drawing
	 * proceeds.
	 */
	private boolean onTouchControl(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN 
				|| action == SpenEngineUtil.ACTION_PEN_DOWN) {
			mIsControlSelect = false;
		}

		if (mControl == null || !mControl.isTouchEnabled() 
				|| mControl.getStyle() == 3) {
			return false;
		}

		if (mIsControlSelect) {
			if (action == MotionEvent.ACTION_UP) {
				mIsControlSelect = false;
			}
			mControl.onTouchEvent(event);
			// After the control has the event, it is rewritten to ACTION_MOVE, so the gesture
			// detector below sees a move rather than the original down or up.
			event.setAction(MotionEvent.ACTION_MOVE);
		} else if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
			closeControl();
		}

		event.offsetLocation(-mScreenStartX, -mScreenStartY);

		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}

		// Every event reaching this point is consumed, so native code and the touch listeners see
		// nothing while a touch-enabled control is shown.
		return true;
	}

	private void OnPreTouch(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			// Only actions 2 and 8 start stroke tracking, matching the actions that use the pen
			// hover icon.
			if (toolTypeAction == 2 || toolTypeAction == 8) {
				mIsStrokeDrawing = true;
			}
			break;
		}
	}

	private void OnPostTouch(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		switch(action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		// A second finger landing also ends stroke tracking.
		case MotionEvent.ACTION_POINTER_DOWN:
			mIsStrokeDrawing = false;
			break;
		}
	}

	/**
	 * Reports the current page to the page-doc listener; completeType is not passed on.
	 */
	private void onPageDocCompleted(int completeType){
		Log.d(TAG, "onPageDocCompleted");
	    if (mSpenSetPageDocListener != null) {
			mSpenSetPageDocListener.onCompleted(mPageDoc);
		}
	}

	/**
	 * Delegates to the page; returns null when no page is set.
	 */
	public ArrayList<SpenObjectBase> findObjectInRect(int objectType, RectF rect, boolean requireContains) {
		if (mPageDoc != null) {
			return mPageDoc.findObjectInRect(objectType, rect, requireContains);
		}
		return null;
	}

	/** JNI functions */
	private static native long Native_init();
	private static native void Native_finalizeOnHwuiThread(long nativeSimple, long nativeFunctor);
	private static native boolean Native_construct(long nativeSimple, Context ctx, SpenSimpleHwuiInView simple, SpenHwuiHandler HwuiHandler);
	private static native long Native_createHwuiFunctor(long nativeSimple);
	private static native boolean Native_setPageDoc(long nativeSimple, SpenPageDoc pageDoc, boolean isSpenData);
	private static native void Native_setToolTypeAction(long nativeSimple, int toolType, int action);
	private static native int Native_getToolTypeAction(long nativeSimple, int toolType);
	private static native boolean Native_onTouch(long nativeHandle, MotionEvent event, int mToolType);
	private static native void Native_enableZoom(long nativeSimple, boolean enable);
	private static native boolean Native_isZoomable(long nativeSimple);
	private static native void Native_setZoom(long nativeSimple, float centerX, float centerY, float zoomRatio);
	private static native float Native_getZoomRatio(long nativeSimple);
	private static native boolean Native_setMaxZoomRatio(long nativeSimple, float maxRatio);
	private static native float Native_getMaxZoomRatio(long nativeSimple);
	private static native boolean Native_setMinZoomRatio(long nativeSimple, float minRatio);
	private static native float Native_getMinZoomRatio(long nativeSimple);
	private static native void Native_setPan(long nativeSimple, float panX, float panY, boolean setFlag);
	private static native void Native_getPan(long nativeSimple, PointF retval);
	private static native boolean Native_setPenStyle(long nativeSimple, String penName);
	private static native String Native_getPenStyle(long nativeSimple);
	private static native void Native_setPenColor(long nativeSimple, int penColor);
	private static native int Native_getPenColor(long nativeSimple);
	private static native void Native_setPenSize(long nativeSimple, float penSize);
	private static native float Native_getPenSize(long nativeSimple);
	private static native void Native_enablePenCurve(long nativeSimple, boolean curvable);
	private static native boolean Native_isPenCurve(long nativeSimple);
	private static native void Native_setAdvancedPenSetting(long nativeSimple, String packageFileName);
	private static native String Native_getAdvancedPenSetting(long nativeSimple);
	private static native void Native_setRemoverType(long nativeSimple, int removerType);
	private static native int Native_getRemoverType(long nativeSimple);
	private static native void Native_setRemoverSize(long nativeSimple, float removerSize);
	private static native float Native_getRemoverSize(long nativeSimple);
	private static native void Native_setBlankColor(long nativeSimple, int color);
	private static native int Native_getBlankColor(long nativeSimple);
	private static native void Native_update(long nativeSimple);
	private static native boolean Native_updateUndo(long nativeSimple, SpenPageDoc.HistoryUpdateInfo [] userDataArray, int cnt);
	private static native boolean Native_updateRedo(long nativeSimple, SpenPageDoc.HistoryUpdateInfo [] userDataArray, int cnt);
	private static native void Native_setScreenSize(long nativeSimple, int screenWidth, int screenHeight);
	private static native void Native_setScreenOrientation(long nativeSimple, int orientation);
	private static native boolean Native_capturePage(long nativeSimple, Bitmap bitmap, int option);
	private static native boolean Native_setTransparentBackgroundImage(long nativeSimple, Bitmap bitmap, int wrappingMode);
	private static native boolean Native_setTransparentBackgroundColor(long nativeSimple, boolean showGuideLine, int guideLineColor);
	private static native void Native_cancelStroke(long nativeSimple);
	private static native boolean Native_captureCurrentView(long nativeSimple, Bitmap bitmap, boolean includeBlankColor);		
	private static native void Native_setSelectionType(long nativeSimple, int type);
	private static native int Native_getSelectionType(long nativeSimple);
	private static native boolean Native_setForceStretchView(long nativeSimple, boolean forceStretch, int screenWidth, int screenHeight);
	private static native void Native_setEraserSize(long nativeSimple, float eraserSize);
	private static native float Native_getEraserSize(long nativeSimple);
	private static native void Native_setEraserType(long nativeSimple, int eraserType);
	private static native int Native_getEraserType(long nativeSimple);
	private static native boolean Native_isSupported();

	/**
	 * These two calls release GL resources and restore them; they are paired through
	 * mIsMemoryTrimed.
	 */
	private static native void Native_onTrimMemory(long nativeSimple);
	private static native void Native_onResume(long nativeSimple);

	/**check HWUI support*/
	public static boolean isSupported() {
		// HWUI drawing needs both the platform handler and native code to report support.
		return SpenHwuiHandler.isHWUISupported() && Native_isSupported();
	}

	/**
	 * Hands the canvas to the HWUI handler for its GL draw callback; nothing is drawn once the
	 * engine is finalized.
	 */
	public void onDraw(Canvas canvas) {
		if (nativeSimple == 0) {
			return;
		}
		mHwuiHandler.setGLDrawCallback(canvas);
	}

	// Walks the ContextWrapper chain to find the hosting Activity.
	private Activity getActivity() {
		// A context chain without an Activity returns null, which disables lifecycle registration
		// in the constructor.
		Context context = mContext;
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}

	// Releases GL resources on TRIM_MEMORY_COMPLETE
	@Override
	public void onTrimMemory(int level) {
		// Registered on the hosting Activity by the constructor. Other trim levels are ignored.
		if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE && nativeSimple != 0) {
			Log.d(TAG, "onTrimMemory. Force to clear gl resourced");
			Native_onTrimMemory(nativeSimple);
			mIsMemoryTrimed = true;
		}
	}

	// Restores GL resources released in onTrimMemory
	@Override
	public void onActivityResumed(Activity activity) {
		// Only a resume of the hosting Activity restores resources, and only once per trim, since
		// the flag is then cleared.
		if (activity == mActivity
				&& mIsMemoryTrimed == true
				&& nativeSimple != 0) {
			Log.d(TAG, "onResume. Restore GL resources");
			Native_onResume(nativeSimple);
			mIsMemoryTrimed = false;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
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
}
