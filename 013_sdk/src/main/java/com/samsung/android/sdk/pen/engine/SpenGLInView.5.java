package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

/**
 * Every public method first checks nativeCanvas. When it is 0 the method does nothing and returns
 * null, false or 0 instead of calling native code.
 */
class SpenGLInView implements SpenInViewInterface
{
	private long nativeCanvas;
	
	/**
	 * Carries a target bitmap and its mapping to the native capture command. captureCurrentView
	 * sets rect to the whole bitmap and both ratios to 1.
	 */
	public static class BitmapInfo {
		public Bitmap bitmap;
		public RectF rect;
		public float ratioX;
		public float ratioY;
	}
	
	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mScreenStartX = 0;
	private int mScreenStartY = 0;
	
	/**
	 * Size of the bitmap for a non-background captureCurrentView. A background capture uses
	 * mScreenWidth and mScreenHeight instead.
	 */
	private int mRtoBmpItstScrWidth = 0;
	private int mRtoBmpItstScrHeight = 0;
	
	private Context mContext = null;
	private SpenPageDoc mPageDoc = null;
	
	private boolean mMagicPenEnabled = true;
	private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
	private SpenPenChangeListener mPenChangeListener = null;
	private SpenTextChangeListener mTextChangeListener = null;
	private SpenShapeChangeListener mShapeChangeListener = null;
	private SpenSettingTextInfo mTextSettingInfo = null;

	private SpenControlBase mControl;
	private SpenScrollBar mScroll = null; 
	private SpenGLPageDragHandler mPageDragHandler = null;
	/* Tooltip */
	private SpenHoverPointerIconWrapper mHoverPointer = null;
	private SpenToolTip mToolTip = null;
	private boolean mIsToolTip = false;
	private Paint mBlackPaint = null;
	private SpenNotePad mNotePad;
	private boolean mIsStretch = false;
	private float mStretchXRatio = 1.0f;
	private float mStretchYRatio = 1.0f;
	private boolean mIsStrokeDrawing = false;
	private boolean mIsEraserDrawing = false;
	private SpenHapticSound mSpenHapticSound;
	private SpenSettingPenInfo mPenInfo;

	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#captureCurrentView(boolean)
	 */
	@Override
	public Bitmap captureCurrentView(boolean background)
	{
		if (nativeCanvas == 0) {
			return null;
		}
		// Bitmap.createBitmap throws on a zero width or height, so an unsized view is reported
		// here before any bitmap is allocated. The return is reached only if the error call
		// returns.
		if (mScreenWidth == 0 || mScreenHeight == 0) {
			Log.e("SpenGLInView", "Not yet to create view");
			SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
			return null;
		}
	    Bitmap outBitmap = null;
		// The native screen is updated before either capture command fills the bitmap.
		Native_updateScreen(nativeCanvas);
		if (!background) {
			try {
				outBitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
			} catch (Throwable tr) {
				Log.e("SpenGLInView", "Failed to create bitmap");
				SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
			}
            BitmapInfo bmpInfo = new BitmapInfo();
            bmpInfo.bitmap = outBitmap;
            bmpInfo.rect = new RectF(0, 0, outBitmap.getWidth(), outBitmap.getHeight());
            bmpInfo.ratioX = 1;
            bmpInfo.ratioY = 1;
            ArrayList<Object> inArgs = new ArrayList<Object>();
            inArgs.add(bmpInfo);
            // The non-background command receives the BitmapInfo wrapper. The background branch
            // below passes the bare bitmap.
            Native_command(nativeCanvas, 2, inArgs, inArgs.size());
		} else {
			try {
				outBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
			} catch (Throwable tr) {
				Log.e("SpenGLInView", "Failed to create bitmap");
				SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
			}
			ArrayList<Object> inArgs = new ArrayList<Object>();
			inArgs.add(outBitmap);
			Native_command(nativeCanvas, 11, inArgs, inArgs.size());
		}
		return outBitmap;
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setTransparentBackgroundImage(Bitmap, int, int, int, boolean) 
	 */
	@Override
	public boolean setTransparentBackgroundImage(Bitmap bitmap, int wrappingMode, int width, int height, boolean isNavigationEnabled) {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setTransparentBackgroundImage(nativeCanvas, bitmap, wrappingMode, width, height, isNavigationEnabled);
	}


	/** 
 	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setTransparentBackgroundColor(boolean, int) 
	 */
	@Override
	public boolean setTransparentBackgroundColor(boolean transparent, int color) {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setTransparentBackgroundColor(nativeCanvas, transparent, color);
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#capturePage(float ratio)
	 */
	@Override
	public Bitmap capturePage(float scaleRatio) {
		if (nativeCanvas == 0) {
			return null;
		}
		Bitmap bitmapLocal = null;
		try {
			 bitmapLocal = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable tr) {
			Log.e("SpenGLInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(bitmapLocal);
		// This overload always sends this fixed value with command 9. The captureType overload
		// sends a different default when given 0.
		args.add(Integer.valueOf(285212672));
		Native_command(nativeCanvas, 9, args, args.size());
		// The cast truncates. For example, width 333 at ratio 0.5 gives 166. A ratio small enough
		// to truncate either side to 0 makes createScaledBitmap throw.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapLocal, (int)(mBitmapWidth * scaleRatio), (int)(mBitmapHeight * scaleRatio), true);
		// The full-size bitmap is recycled once scaled. Only the scaled copy leaves this method.
		bitmapLocal.recycle();
		return scaledBitmap;
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#capturePage(float ratio, boolean includeBackgroundColor)
	 */
	@Override
	public Bitmap capturePage(float scaleRatio, boolean background_bitmap) {
		if (nativeCanvas == 0) {
			return null;
		}
		// With false this is the same as the single-argument capture, so command 6 runs only when
		// true is passed.
		if (!background_bitmap) {
			return capturePage(scaleRatio);
		}
		Bitmap bitmapLocal= null;
		try {
			 bitmapLocal = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable tr) {
			Log.e("SpenGLInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}
		if (bitmapLocal != null) {
			ArrayList<Object> args = new ArrayList<Object>();
			args.add(bitmapLocal);
			Native_command(nativeCanvas, 6, args, args.size());
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapLocal, (int)(mBitmapWidth * scaleRatio), (int)(mBitmapHeight * scaleRatio), true);
			bitmapLocal.recycle();
			return scaledBitmap;
		}
		return null;
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#capturePage(float ratio, int captureType)
	 */
	@Override
	public Bitmap capturePage(float scaleRatio, int captureType) {
		if (nativeCanvas == 0) {
			return null;
		}
		// default capture flags
		if (captureType == 0) {
			// Only 0 is replaced. Any other captureType is passed to the native command as given.
			captureType = 285212945;
		}
		Bitmap bitmapLocal = null;
		try {
			bitmapLocal = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable tr) {
			Log.e("SpenGLInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}
		if (bitmapLocal != null) {
			ArrayList<Object> args = new ArrayList<Object>();
			args.add(bitmapLocal);
			args.add(Integer.valueOf(captureType));
			Native_command(nativeCanvas, 9, args, args.size());
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapLocal, (int)(mBitmapWidth * scaleRatio), (int)(mBitmapHeight * scaleRatio), true);
			bitmapLocal.recycle();
			return scaledBitmap;
		}
		return null;
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#captureOnBackground()
	 */
	@Override
	public Bitmap captureOnBackground() {
		if (nativeCanvas == 0) {
			return null;
		}
		Bitmap backgroundBitmap = null;
		try {
			// The new bitmap takes the page background image's size. Any throwable here, including
			// a null page or background image, ends in the same createBitmap error path.
			Bitmap background = mPageDoc.getBackgroundImage();
			backgroundBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (Throwable tr) {
			Log.e("SpenGLInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}
		if (backgroundBitmap != null) {
			ArrayList<Object> args = new ArrayList<Object>();
			args.add(backgroundBitmap);
			Native_command(nativeCanvas, 14, args, args.size());
		}
		return backgroundBitmap;
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setToolTypeAction(int, int)
	 */
	@Override
	public void setToolTypeAction(int toolType, int toolAction) {
		if (nativeCanvas == 0) {
			return;
		}
		// While the eraser is drawing, tool changes are ignored entirely. A stroke in progress is
		// cancelled instead.
		if (mIsEraserDrawing) {
			return;
		}
		if (mIsStrokeDrawing) {
			cancelStroke();
		}
		// Tool type 5 never changes control touch. For other types, action 5 turns control touch
		// off and every other action turns it back on.
		if (mControl != null && toolType != 5) {
			if (toolAction == 5) {
				mControl.setTouchEnabled(false);
			} else {
				mControl.setTouchEnabled(true);
			}
		}
		if (mScroll != null) {
			mScroll.setToolTypeAction(toolType, toolAction);
		}
		// The hover pointer follows only tool type 2, and only while tooltips are on.
		if (toolType == 2 && mIsToolTip && mHoverPointer != null && mToolTip != null) {
			setHoverPointer(toolAction);
		}
		if (mNotePad != null) {
			mNotePad.setToolTypeAction(toolType, toolAction);
			// This runs after setHoverPointer, so the note pad gets the drawable just chosen for
			// the new action.
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
				mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
			}
		}
		Native_setToolTypeAction(nativeCanvas, toolType, toolAction);
	}

	private void setHoverPointer(int toolAction) {
		// Actions 2 and 8 share the pen image. Only they set a pen hover point; every other action
		// clears it.
		if (toolAction == 2 || toolAction == 8) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas), Native_getPenColor(nativeCanvas), Native_getPenSize(nativeCanvas)));
			mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
		} else if (toolAction == 3 && mToolTip != null) {
			// With stretch on, the eraser and remover images are scaled by the stretch ratios.
			if (mIsStretch) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas), mStretchXRatio, mStretchYRatio));
			} else {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas)));
			}
			mHoverPointer.setPenHoverPoint(null);
		} else if (toolAction == 4) {
			int remove = Native_getRemoverType(nativeCanvas);

			// Remover type 0 uses size 20 and type 1 uses 40. Any other type keeps the previous
			// drawable.
			if (remove == 0) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
				}
			} else if (remove == 1) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
				}
			}
			mHoverPointer.setPenHoverPoint(null);
		} else if (toolAction == 5) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
			mHoverPointer.setPenHoverPoint(null);
		} else if (toolAction == 6) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeCanvas)));
			mHoverPointer.setPenHoverPoint(null);
		} else {
			// An unrecognised action leaves no pointer drawable.
			mHoverPointer.setPointerDrawable(null);
			mHoverPointer.setPenHoverPoint(null);
		}
	}

	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getToolTypeAction(int)
	 */
	@Override
	public int getToolTypeAction(int toolType) {
		if (nativeCanvas == 0) {
			return 0;
		}
		return Native_getToolTypeAction(nativeCanvas, toolType);
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setZoomable(boolean)
	 */
	@Override
	public void setZoomable(boolean enable) {
		if (nativeCanvas == 0) {
			return;
		}
		Native_enableZoom(nativeCanvas, enable);
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#isZoomable()
	 */
	@Override
	public boolean isZoomable() {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_isZoomable(nativeCanvas);
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setZoom(float, float, float)
	 */
	@Override
	public void setZoom(float x, float y, float scale) {
		if (nativeCanvas == 0) {
			return;
		}
		Native_setZoom(nativeCanvas, x, y, scale);
		updateNotepad();
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getZoomRatio()
	 */
	@Override
	public float getZoomRatio() {
		if (nativeCanvas == 0) {
			return 0.0f;
		}
		return Native_getZoomRatio(nativeCanvas);
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getFrameStartPosition()
	 */
	@Override
	public PointF getFrameStartPosition() {
		if (nativeCanvas == 0) {
			return null;
		}
		// Built from cached fields, not read from native code.
		return new PointF(mScreenStartX, mScreenStartY);
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setMaxZoomRatio(float)
	 */
	@Override
	public boolean setMaxZoomRatio(float ratio) {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setMaxZoomRatio(nativeCanvas, ratio);
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getMaxZoomRatio()
	 */
	@Override
	public float getMaxZoomRatio() {
		if (nativeCanvas == 0) {
			return 0.0f;
		}
		return Native_getMaxZoomRatio(nativeCanvas);
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setMinZoomRatio(float)
	 */
	@Override
	public boolean setMinZoomRatio(float ratio) {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setMinZoomRatio(nativeCanvas, ratio);
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getMinZoomRatio()
	 */
	@Override
	public float getMinZoomRatio() {
		if (nativeCanvas == 0) {
			return 0.0f;
		}
		return Native_getMinZoomRatio(nativeCanvas);
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setPan(PointF)
	 */
	@Override
	public void setPan(PointF point) {
		if (nativeCanvas == 0) {
			return;
		}
		if (point.x > 0.0f || point.y > 0.0f) {
			// Only a positive x or y turns off cursor checking on a text box or shape control.
			// Zero or negative pans leave it as it is.
			if (mControl != null && mControl instanceof SpenTextBoxInterface) {
				if (mControl instanceof SpenControlTextBox) {
					((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
				} else if (mControl instanceof SpenControlShape) {
					((SpenControlShape) mControl).setCheckCursorOnScroll(false);
				}
			}
		}
		Native_setPan(nativeCanvas, point.x, point.y, true);
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getPan()
	 */
	@Override
	public PointF getPan() {
		PointF point = null;
		if (nativeCanvas == 0) {
			return null;
		}
		point = new PointF();
		Native_getPan(nativeCanvas, point);
		return point;
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setBlankColor(int)
	 */
	@Override
	public void setBlankColor(int color) {
		if (nativeCanvas == 0) {
			return;
		}
		// mBlackPaint is the Java-side copy that getBlankColor reads. It is updated before the
		// drag handler receives it.
		mBlackPaint.setColor(color);
		Native_setBlankColor(nativeCanvas, color);
		if (mPageDragHandler != null) {
			mPageDragHandler.setPaint(mBlackPaint);
		}
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getBlankColor()
	 */
	@Override
	public int getBlankColor() {
		if (nativeCanvas == 0) {
			return 0;
		}
		return mBlackPaint.getColor();
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getCanvasWidth()
	 */
	@Override
	public int getCanvasWidth() {
		if (nativeCanvas == 0) {
			return 0;
		}
		if (mPageDoc != null) {
			return mPageDoc.getWidth();
		}
		return 0;
	}


	/**
	* @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getCanvasHeight()
	*/
	@Override
	public int getCanvasHeight() {
		if (nativeCanvas == 0) {
			return 0;
		}
		if (mPageDoc != null) {
			return mPageDoc.getHeight();
		}
		return 0;
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setBackgroundColorChangeListener(Object, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener)
	 */
	@Override
	public void setBackgroundColorChangeListener(Object changeListenerObj, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
		// A null changeListenerObj drops the call, and the listener is not stored.
		if (changeListenerObj == null) {
			return;
		}
		Log.d("SpenGLInView", "setBackgroundColorListener");
		mBackgroundColorChangeListener = listener;
		if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
			boolean enable = false;
			int bgColor = mPageDoc.getBackgroundColor();
			// The shift is arithmetic, so the mask is needed. For 0xFF000000, >> 24 gives -1, and
			// & 0xFF gives 255. For 0x80FFFFFF the result is 128, which counts as not opaque.
			int alpha = (bgColor >> 24) & 0xFF;
			if (mPageDoc.hasBackgroundImage() || alpha == 255) {
				enable = true;
			} else {
				enable = false;
			}
			// The listener fires only when the state changes. mMagicPenEnabled starts true, so an
			// opaque page on the first call fires nothing.
			if (enable != mMagicPenEnabled) {
				mBackgroundColorChangeListener.onChanged(enable);
				mMagicPenEnabled = enable;
			}
		}
		return;
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setTextSettingInfo(SpenSettingTextInfo)
	 */
	@Override
	public void setTextSettingInfo(SpenSettingTextInfo info) {
		if (nativeCanvas == 0 || info == null) {
			return;
		}
		Log.d("SpenGLInView", "setTextSettingInfo()\nfont size = " + info.size);
		// With an active control, the info goes to the control and listeners get code 2.
		// mTextSettingInfo is not updated.
		if (mControl != null) {
			if (mControl instanceof SpenTextBoxInterface) {
				((SpenTextBoxInterface)mControl).setTextSettingInfo(info);
			}
			SpenObjectBase object = mControl.getObjectBase();
			if (object != null) {
				if (object.getType() == 2) {
					if (mTextChangeListener != null) {
						mTextChangeListener.onChanged(info, 2);
					}
				} else if (object.getType() == 7) {
					if (mShapeChangeListener != null) {
						mShapeChangeListener.onTextChanged(info, 2);
					}
				}
			}
			return;
		}
		
		// The caller's object is stored, not copied, so the fixes below also change the caller's
		// info.
		mTextSettingInfo = info;
		// The pointer is cleared only when none of tool types 1 to 4 is on action 5.
		if (mIsToolTip && mHoverPointer != null && getToolTypeAction(1) != 5 && 
			getToolTypeAction(2) != 5 && 
			getToolTypeAction(4) != 5 && 
			getToolTypeAction(3) != 5) {
			mHoverPointer.setPointerDrawable(null);
		}
		if (mTextSettingInfo != null) {
			if (mTextSettingInfo.size < 0.0f) {
				// A negative size scales with canvas width. Width 1000 gives 10 * 5.0 = 50.
				mTextSettingInfo.size = 10.0f * (float) (getCanvasWidth() / 200.0);
			}
			if (mTextSettingInfo.style < 0) {
				mTextSettingInfo.style = 0;
			}
		}
		if (mTextChangeListener != null) {
			mTextChangeListener.onChanged(mTextSettingInfo, 1);
		}
		if (mShapeChangeListener != null) {
			mShapeChangeListener.onTextChanged(mTextSettingInfo, 1);
		}
	}


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getTextSettingInfo()
	 */
	@Override
	public SpenSettingTextInfo getTextSettingInfo() {
		if (nativeCanvas == 0) {
			return null;
		}
		if (mControl != null && mControl instanceof SpenTextBoxInterface) {
			return ((SpenTextBoxInterface)mControl).getTextSettingInfo();
		}
		SpenSettingTextInfo info = new SpenSettingTextInfo();
		// The division is in double, so width 300 gives factor 1.5. Stored settings then overwrite
		// this size.
		info.size *= (float) (getCanvasWidth() / 200.0);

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


	/** 
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#setPenSettingInfo(SpenSettingPenInfo)
	 */
	@Override
	public void setPenSettingInfo(SpenSettingPenInfo info) {
		if (nativeCanvas == 0) {
			return;
		}
		// Pen changes during a stroke are dropped, not queued.
		if (mIsStrokeDrawing) {
			return;
		}
		if (info == null) {
			return;
		}
		Log.i("SpenGLInView", "<<=== setPenSettingInfo =====");
		Log.i("SpenGLInView", "setPenSettingInfo name=" + info.name);
		Log.i("SpenGLInView", "setPenSettingInfo size=" + info.size);
		Log.i("SpenGLInView", "setPenSettingInfo sizeLevel=" + info.sizeLevel);
		Log.i("SpenGLInView", "setPenSettingInfo color=" + info.color);
		// A nonzero sizeLevel overrides size, and the caller's info.size is overwritten.
		if (info.sizeLevel != 0) {
			info.size = SpenEngineUtil.convertSizeLevelToSize(mContext, info.name, info.sizeLevel);
			Log.i("SpenGLInView", "setPenSettingInfo size2=" + info.size);
		}
		Log.i("SpenGLInView", "===== setPenSettingInfo ===>>");
		// Values are copied field by field into mPenInfo. The caller's object is not kept.
		mPenInfo.name = info.name;
		mPenInfo.size = info.size;
		mPenInfo.sizeLevel = info.sizeLevel;
		mPenInfo.color = info.color;
		mPenInfo.isCurvable = info.isCurvable;
		mPenInfo.isEraserEnabled = info.isEraserEnabled;
		mPenInfo.advancedSetting = info.advancedSetting;
		if (mIsToolTip && mHoverPointer != null && mToolTip != null && 
			getToolTypeAction(1) != 5 && 
			getToolTypeAction(2) != 5 && 
			getToolTypeAction(4) != 5 && 
			getToolTypeAction(3) != 5) {
			// The pointer image uses info.size as given here, after any sizeLevel conversion.
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(info.name, info.color, info.size));
			if (getToolTypeAction(2) == 2 ||
				getToolTypeAction(2) == 8) {
				mHoverPointer.setPenHoverPoint(info.name);
			}
		}
		Native_setPenStyle(nativeCanvas, info.name);
		Native_setPenColor(nativeCanvas, info.color);
		Native_setPenSize(nativeCanvas, info.size);
		Native_enablePenCurve(nativeCanvas, info.isCurvable);
		Native_setAdvancedSetting(nativeCanvas, info.advancedSetting);
		if (mNotePad != null) {
			mNotePad.setPenSettingInfo(info);
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
				mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
			}
		}
		if (mSpenHapticSound != null) {
			// Uses the size read back from native code after setPenSize, not info.size.
			mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativeCanvas));
		}
		if (mPenChangeListener != null) {
			mPenChangeListener.onChanged(info);
		}
		return;
	}


	/**
	 * @see com.samsung.android.sdk.pen.engine.SpenInViewInterface#getPenSettingInfo()
	 */
	@Override
	public SpenSettingPenInfo getPenSettingInfo() {
		if (nativeCanvas == 0) {
			return null;
		}

		// Style, size, color, curve and advanced setting come fresh from native code. sizeLevel
		// and isEraserEnabled keep the values from the last setPenSettingInfo.
		mPenInfo.name = Native_getPenStyle(nativeCanvas);
		mPenInfo.size = Native_getPenSize(nativeCanvas);
		mPenInfo.color = Native_getPenColor(nativeCanvas);
		mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
		mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);
		// A new object built from mPenInfo is returned, so callers never hold mPenInfo itself.
		SpenSettingPenInfo info = new SpenSettingPenInfo(mPenInfo);
		return info;
	}


}
