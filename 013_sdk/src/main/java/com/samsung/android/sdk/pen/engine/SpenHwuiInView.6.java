package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.Timer;

class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
	private long nativeCanvas;
	private Context mContext = null;
	private SpenPageDoc mPageDoc = null;
	private boolean mMagicPenEnabled = true;
	private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;

	private SpenEraserChangeListener mEraserChangeListener = null;
	private SpenRemoverChangeListener mRemoverChangeListener = null;
	private SpenPenChangeListener mPenChangeListener = null;
	private SpenTextChangeListener mTextChangeListener = null;
	private SpenSelectionChangeListener mSelectionChangeListener = null;
	private SpenShapeChangeListener mShapeChangeListener = null;

	private SpenSettingTextInfo mTextSettingInfo = null;
	private SpenControlBase mControl;
	private SpenHoverPointerIconWrapper mHoverPointer = null;
	private SpenToolTip mToolTip = null;
	private boolean mIsToolTip = false;

	private SpenNotePad mNotePad;
	private SpenStrokeFrame mStrokeFrame;
	private boolean mIsStretch = false;
	private float mStretchXRatio = 1f;
	private float mStretchYRatio = 1f;

	private boolean mIsStrokeDrawing = false;
	private boolean mIsEraserDrawing = false;
	private SpenHapticSound mSpenHapticSound;
	private boolean mEnableHapticSound = true;
	private boolean mIsTemporaryStroking = false;
	private Timer mShapeRecognitionTimer = null;
	private SpenAutoRecognizer mAutoRecognizer = null;
	private SpenGLImageAnimation mImageAnimation;
	private SpenSettingPenInfo mPenInfo;

	private Handler mSetPageDocHandler = new SetPageDocHandler(this);

	/** @hide */
	@Override
	public int getCanvasWidth() {
		// The result is 0 while there is no native canvas or no page, and callers that scale by
		// width inherit that 0.
		if (nativeCanvas == 0)
			return 0;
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
		if (Key == null) {
			return;
		}

		Log.d("SpenHwuiInView", "setBackgroundColorListener");
		mBackgroundColorChangeListener = backgroundColorChangeListener;
		if (mPageDoc != null && mPageDoc.isValid()) {
			if (mBackgroundColorChangeListener != null) {
				// The shift sign-extends, so the 0xFF mask is what isolates the alpha byte. For
				// example, 0xFF336699 gives 0xFF and counts as opaque, while 0x80336699 gives 0x80
				// and does not. The non-short-circuit | always calls hasBackgroundImage, and
				// either condition alone enables the background.
				boolean backgroundEnable = (((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF)
						| mPageDoc.hasBackgroundImage();
				// The listener fires only when the value changes. mMagicPenEnabled starts as true,
				// so a first result of true produces no callback.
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
		if (nativeCanvas == 0
				|| textSettingInfo == null) {
			return;
		}

		Log.d("SpenHwuiInView", "setTextSettingInfo()\n"+
				"font size = " + textSettingInfo.size);

		// With an active control the setting goes to the control, is not stored in
		// mTextSettingInfo, and listeners get 2 instead of 1.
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
			// The caller's object itself is kept, so the size and style defaults below are written
			// into the caller's instance too.
			mTextSettingInfo = textSettingInfo;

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
					// A negative size becomes 10 scaled by canvas width over 200, computed in
					// double. A width of 1600 gives 80 and 300 gives 15. With no page or canvas
					// the width is 0, so the size becomes 0.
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
		if (nativeCanvas == 0)
			return null;

		if (mControl != null) {
			if (mControl instanceof SpenTextBoxInterface)
				return ((SpenTextBoxInterface) mControl).getTextSettingInfo();
		}

		SpenSettingTextInfo textSettingInfo = new SpenSettingTextInfo();
		// This width-scaled default only survives when no text setting has been stored. Otherwise
		// the stored size replaces it below.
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
		// Changes are ignored while a stroke is being drawn, so the pen cannot switch mid-stroke.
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

		// A nonzero sizeLevel overrides the given size, and the converted size is written back
		// into the caller's object.
		if (penSettingInfo.sizeLevel != 0) {
			penSettingInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, penSettingInfo.name, penSettingInfo.sizeLevel);
			Log.i("SpenHwuiInView", "setPenSettingInfo size2=" + penSettingInfo.size);
		}

		Log.i("SpenHwuiInView", "===== setPenSettingInfo ===>>");

		// Only these fields are copied. mPenInfo must already exist before this runs.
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
			// This runs after the pointer drawable may have been replaced above, so the zoom pad
			// shows the same hover image as the view.
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null)
				mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
		}

		if(mSpenHapticSound != null) {
			// The size is read back from the native canvas rather than taken from the argument, so
			// the haptic size matches what the engine actually applied.
			mSpenHapticSound.setPenSize(penSettingInfo.name, Native_getPenSize(nativeCanvas));
		}

		if (mPenChangeListener != null) {
			mPenChangeListener.onChanged(penSettingInfo);
		}
	}

	/** @hide */
	@Override
	public SpenSettingPenInfo getPenSettingInfo() {
		if (nativeCanvas == 0)
			return null;

			// The style, size, color, curve and advanced setting are refreshed from native.
			// sizeLevel and isEraserEnabled keep whatever the last setPenSettingInfo stored.
			mPenInfo.name = Native_getPenStyle(nativeCanvas);
			mPenInfo.size = Native_getPenSize(nativeCanvas);
			mPenInfo.color = Native_getPenColor(nativeCanvas);
			mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
			mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);

			// A new instance is returned, so callers do not hold mPenInfo itself.
			SpenSettingPenInfo penSettingInfo = new SpenSettingPenInfo(mPenInfo);
			return penSettingInfo;
	}

	/** @hide */
	@Override
	public void setEraserSettingInfo(SpenSettingEraserInfo eraserSettingInfo) {
		// Ignored while erasing is in progress, mirroring the pen guard on stroke drawing.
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
			// When stretched, the eraser pointer image is scaled by the same X and Y ratios as the
			// canvas.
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
		if (nativeCanvas == 0)
			return;

		// Unlike the pen, eraser and shape setters, which return quietly on null, a null here is
		// reported through SpenError.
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
			// The pointer size depends only on the type: 20 for type 0 and 40 for type 1. Any
			// other type leaves the pointer unchanged, and removerSettingInfo.size plays no part
			// in it.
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
			// The shape tool shows no custom hover image, so any previous pen or eraser image is
			// cleared.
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

		// Pending work tied to the old page is stopped before the switch: recognition timer,
		// temporary stroke, stroke frame, zoom pad, auto recognizer and control. This keeps none
		// of it acting on the new page.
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

		// The bitmap is built for the new page before mPageDoc is replaced and handed to native.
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

		// If native rejects the page, mPageDoc falls back to null while the method still returns
		// true. The handler message is posted only when update is requested.
		if (Native_setPageDoc(nativeCanvas, mPageDoc, update)) {
			if (update) {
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

		// The animation type has to be set before the first screenshot, which captures the
		// outgoing page.
		Native_setAnimationType(nativeCanvas, type);
		boolean memoryCheck = true;
		// If capturing the old page fails, the switch goes ahead without a transition effect, via
		// the branch at the end.
		if(!Native_saveScreenshotForAnimation(nativeCanvas, true)) {
			Log.e("SpenHwuiInView", "setPageDoc. No enough memory1. "
				+ "Change to PAGE_TRANSITION_EFFECT_NONE");
			memoryCheck = false;
		}

		closeControl();

		createBitmap(pageDoc);

		mPageDoc = pageDoc;
		
		// The pan is reset to x 0 at the caller's centerY before the new page is given to native,
		// so the incoming frame starts from that position.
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
			Native_setPageDoc(nativeCanvas, mPageDoc, false);
			// This second screenshot captures the incoming page. The animation starts only when
			// both captures succeed; otherwise the handler message is posted instead.
			if(!Native_saveScreenshotForAnimation(nativeCanvas, false)) {
				Log.e("SpenHwuiInView", "setPageDoc. No enough memory2. "
					+ "Change to PAGE_TRANSITION_EFFECT_NONE");
				mSetPageDocHandler.sendEmptyMessage(0);
			} else {
				Native_startAnimation(nativeCanvas, direction);
			}
		} else {
			// Without a transition the page is set with update true, and a native rejection clears
			// mPageDoc, as in the other overload.
			if (Native_setPageDoc(nativeCanvas, mPageDoc, true)) {
				mSetPageDocHandler.sendEmptyMessage(0);
			} else {
				mPageDoc = null;
			}
		}

		return true;
	}
}
