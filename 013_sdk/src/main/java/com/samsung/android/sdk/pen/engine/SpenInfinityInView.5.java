package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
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
 * Bridges the view API to a native canvas handle. It also receives component and activity
 * lifecycle callbacks.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface
						     , ComponentCallbacks2
  							 , Application.ActivityLifecycleCallbacks{
	private long nativeCanvas;
	
	private int mBitmapWidth = 0; 
	private int mBitmapHeight = 0;  										
	private int mScreenWidth = 0;	
	private int mScreenHeight = 0; 										
	private int mScreenStartX = 0;			
	private int mScreenStartY = 0;
	private int mRtoBmpItstScrWidth = 0; 											
	private int mRtoBmpItstScrHeight = 0;	
	
	private Context	mContext = null; 									
	private SpenPageDoc	mPageDoc = null;
	
	private boolean mMagicPenEnabled = true;
	
	private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
	private SpenPenChangeListener mPenChangeListener = null;
	private SpenTextChangeListener mTextChangeListener = null;
	private SpenShapeChangeListener mShapeChangeListener = null;
	
	private SpenSettingTextInfo mTextSettingInfo = null;
	
	private SpenControlBase	mControl;
	private SpenScrollBar mScroll = null;
	private SpenGLPageDragHandler mPageDragHandler = null;
	
	private SpenHoverPointerIconWrapper mHoverPointer = null;
	private SpenToolTip mToolTip = null;
	private boolean mIsToolTip = false;
	private boolean mIsLongPressEnable = true;
	
	private Paint mBlackPaint = null;
	private SpenNotePad mNotePad = null;
	private boolean mIsStretch = false;
	private float mStretchXRatio = 1;
	private float mStretchYRatio = 1;
	
	private boolean mIsStrokeDrawing = false;
	private boolean mIsEraserDrawing = false;

	private SpenHapticSound	mSpenHapticSound = null;

	private SpenSettingPenInfo mPenInfo = null;
	
	public static class BitmapInfo {
		public Bitmap	bitmap;

		public RectF	rect;
		public float ratioX;
		public float ratioY;
	}
	
	@Override
	public boolean isLongPressEnabled() {
		// A nativeCanvas of 0 means there is no native canvas. Public methods then return a
		// neutral value (false, 0 or null) or do nothing.
		if (nativeCanvas == 0) return false;
		return mIsLongPressEnable;
	}
	
	@Override
	public boolean setLongPressEnabled(boolean enable) {
		if (nativeCanvas == 0) return false;
		
		mIsLongPressEnable = enable;
		return true;
	}
	
	@Override
	public boolean isTextCursorEnabled() {
		if (nativeCanvas == 0) return false;
		
		// This flag is static, so it is shared by every instance.
		return SpenTextBox.mHoverCursorEnable;
	}

	@Override
	public boolean setTextCursorEnabled(boolean enable) {
		if (nativeCanvas == 0) return false;
		
		SpenTextBox.mHoverCursorEnable = enable;
		return true;
	}
	
	@Override
	public Bitmap captureCurrentView(boolean includeBackground) {
		if (nativeCanvas == 0) return null;
		// Capturing needs a laid-out view; a zero screen size is reported as error 4.
		if (mScreenWidth == 0 || mScreenHeight == 0) {
			Log.e("SpenInfinityInView","Not yet to create view");
			SpenError.ThrowUncheckedException(4,
							" : ScreenWidth or ScreenHeight is zero."); 
			return null;
		}
		
		// Runs before the bitmap is allocated and filled by the native command.
		Native_updateScreen(nativeCanvas);
		
		Bitmap capturedBitmap = null;
		
		try	{
			if(!includeBackground){
				// Without background, the bitmap uses mRtoBmpItstScrWidth x mRtoBmpItstScrHeight.
				// With background it covers the full screen.
				capturedBitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);				
			} else{
				capturedBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);				
			}
		} catch (Throwable t) {
			
			Log.e("SpenInfinityInView", "Failed to create bitmap");
		    SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}	
		
		if (!includeBackground) {
			// Command 2 takes a BitmapInfo whose rect covers the whole bitmap at ratio 1. Command
			// 11 takes the bare bitmap.
			BitmapInfo bitmapInfo = new BitmapInfo();
			bitmapInfo.bitmap = capturedBitmap;
			bitmapInfo.rect = new RectF(0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight());
			bitmapInfo.ratioX = 1;
			bitmapInfo.ratioY = 1;
			
			ArrayList<Object> cmdParams = new ArrayList<Object>();			
			cmdParams.add(bitmapInfo);		
			Native_command(nativeCanvas, 2, cmdParams, cmdParams.size());			
		} else {
			ArrayList<Object> cmdParams = new ArrayList<Object>();		
			cmdParams.add(capturedBitmap);		
			Native_command(nativeCanvas, 11, cmdParams, cmdParams.size());
		}

		
		return capturedBitmap;
	}
	
	
	@Override
	public boolean setTransparentBackgroundImage(Bitmap bitmap, int wrappingMode, int width, int height, boolean isNavigationEnabled) {
		if (nativeCanvas == 0) return false;
		return Native_setTransparentBackgroundImage(nativeCanvas, bitmap, wrappingMode, width, height, isNavigationEnabled);
	}
		
	@Override
	public boolean setTransparentBackgroundColor(boolean enable, int color) {
		if (nativeCanvas == 0) return false;
		return Native_setTransparentBackgroundColor(nativeCanvas, enable, color);
	}
	
	@Override
	public Bitmap capturePage(float scale) {
		if (nativeCanvas == 0) return null;

		Bitmap capturedBitmap = null;
		
		try	{
			capturedBitmap = Bitmap.createBitmap( mBitmapWidth , mBitmapHeight, Bitmap.Config.ARGB_8888);				
		} catch (Throwable t) {
			
			Log.e("SpenInfinityInView", "Failed to create bitmap");
		    SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}	
			
		ArrayList<Object> cmdParams = new ArrayList<Object>();		
		cmdParams.add(capturedBitmap);		
		// Fixed flag value, the same one command 9 gets through the flags overload.
		cmdParams.add(285212672);
		Native_command(nativeCanvas, 9, cmdParams, cmdParams.size());

		// The cast truncates. Example: 1000x800 at scale 0.5 gives 500x400. A scale small enough
		// to reach a 0 dimension makes createScaledBitmap throw IllegalArgumentException.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(capturedBitmap, 
 								(int)(mBitmapWidth * scale), (int)(mBitmapHeight * scale), true);
		// The full-size intermediate is released, and only the scaled bitmap is returned.
		capturedBitmap.recycle();
		
		return scaledBitmap;
	}
   
	@Override
	public Bitmap capturePage(float scale, boolean isBackgroundTransparent) {
		if (nativeCanvas == 0) return null;
		
		if(!isBackgroundTransparent){
			return capturePage(scale);
		}
		Bitmap capturedBitmap = null;
		
		try	{
			capturedBitmap = Bitmap.createBitmap(mBitmapWidth , mBitmapHeight, Bitmap.Config.ARGB_8888);				
		} catch (Throwable t) {
			
			Log.e("SpenInfinityInView", "Failed to create bitmap");			
		    SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}	
			
		if(capturedBitmap != null){			
			
			ArrayList<Object> cmdParams = new ArrayList<Object>();		
			cmdParams.add(capturedBitmap);		
			// The transparent path uses command 6 and passes no flags.
			Native_command(nativeCanvas, 6, cmdParams, cmdParams.size());

			Bitmap scaledBitmap = Bitmap.createScaledBitmap(capturedBitmap, 
								(int)(mBitmapWidth * scale), (int)(mBitmapHeight * scale), true);
			capturedBitmap.recycle();
			
			return scaledBitmap;
		}
		return null;
	}
	
	@Override
	public Bitmap capturePage(float scale, int flags) {
		if (nativeCanvas == 0) return null;

		// Default capture flags when none are given
		if (flags == 0) {
			flags = 285212945;
		}

		Bitmap capturedBitmap = null;
		
		try	{
			capturedBitmap = Bitmap.createBitmap(mBitmapWidth , mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable t) {
			
			Log.e("SpenInfinityInView", "Failed to create bitmap");
		    SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}	
			
		if(capturedBitmap != null){		
			ArrayList<Object> cmdParams = new ArrayList<Object>();		
			cmdParams.add(capturedBitmap);
			cmdParams.add(flags);
			Native_command(nativeCanvas, 9, cmdParams, cmdParams.size());

			Bitmap scaledBitmap = Bitmap.createScaledBitmap(capturedBitmap, 
								(int)(mBitmapWidth * scale), (int)(mBitmapHeight * scale), true);
			capturedBitmap.recycle();
			
			return scaledBitmap;
		}
		return null;
	}
	
	@Override
	public Bitmap captureOnBackground(){
		return null;
	}
	
	@Override
	public void setToolTypeAction(int toolType, int action) {
		if (nativeCanvas == 0) return;
		// While an eraser stroke is in progress, tool changes are ignored entirely. A pen stroke
		// is cancelled, and then the change proceeds.
		if (mIsEraserDrawing) return;
		if (mIsStrokeDrawing) {
			Log.d("SpenInfinityInView", "setToolTypeAction : now stroke drawing");
			cancelStroke();
		}
		
		// Tool type 5 never changes control touch. For the other types, action 5 disables touch on
		// the control and any other action enables it.
		if (mControl != null && toolType != 5) {
			if (action == 5) {
				mControl.setTouchEnabled(false);
			} else {
				mControl.setTouchEnabled(true);
			}
		}
		
		if (mScroll != null) mScroll.setToolTypeAction(toolType, action);
		
		// The hover pointer image follows only tool type 2.
		if (toolType == 2 && mIsToolTip && mHoverPointer != null && mToolTip != null) {
			setHoverPointer(action);
		}

		if (mNotePad != null) {
			mNotePad.setToolTypeAction(toolType, action);
			// The note pad shows the same pointer drawable as the hover pointer.
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
				mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
			}
		}
		
		Native_setToolTypeAction(nativeCanvas, toolType, action);
	}
	
	/**
	 * Picks the hover image for an action. Callers must ensure mHoverPointer and mToolTip are
	 * non-null. Only actions 2 and 8 set a pen hover point; every other action clears it.
	 */
	private void setHoverPointer(int action) {
		if (action == 2 || 
			action == 8) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas), 
																	   Native_getPenColor(nativeCanvas), 
																	   Native_getPenSize(nativeCanvas)));
			mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
		} else if (action == 3 && mToolTip != null) {
			// Stretched views pass the stretch ratios so the eraser image matches the on-screen
			// scale.
			if (mIsStretch) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas),
																				 mStretchXRatio, mStretchYRatio));
			} else {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas)));
			}
			mHoverPointer.setPenHoverPoint(null);
		} else if (action == 4) {
			// Remover type 0 uses size 20 and type 1 uses size 40. Any other type keeps the
			// previous drawable.
			int removerType = Native_getRemoverType(nativeCanvas);
			if (removerType == 0) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
				}
			} else if (removerType == 1) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
				}
			}
			mHoverPointer.setPenHoverPoint(null);
		} else if (action == 5) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
			mHoverPointer.setPenHoverPoint(null);
		} else if (action == 6) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeCanvas)));
			mHoverPointer.setPenHoverPoint(null);
		} else {
			// Unknown actions clear the pointer image.
			mHoverPointer.setPointerDrawable(null);
			mHoverPointer.setPenHoverPoint(null);
		}
	}
	
	@Override
	public int getToolTypeAction(int toolType) {
		if (nativeCanvas == 0) return 0;
		return Native_getToolTypeAction(nativeCanvas, toolType);
	}
	
	@Override
	public void setZoomable(boolean zoomable) {
		if (nativeCanvas == 0) return;
		Native_enableZoom(nativeCanvas, zoomable);
	}
	
	@Override
	public boolean isZoomable() {
		if (nativeCanvas == 0) return false;
		return Native_isZoomable(nativeCanvas);
	}
	
	@Override
	public void setZoom(float x, float y, float ratio) {
		if (nativeCanvas == 0) return;
		
		Native_setZoom(nativeCanvas, x, y, ratio);
		// Runs after the native zoom so the note pad follows the new view.
		updateNotepad();
	}
	
	@Override
	public float getZoomRatio() {
		if (nativeCanvas == 0) return 0;
		return Native_getZoomRatio(nativeCanvas);
	}
	
	@Override
	public PointF getFrameStartPosition() {
		if (nativeCanvas == 0) return null;
		// The screen start offsets as last recorded, not read from native.
		return new PointF(mScreenStartX, mScreenStartY);
	}

	@Override
	public boolean setMaxZoomRatio(float ratio) {
		if (nativeCanvas == 0) return false;
		return Native_setMaxZoomRatio(nativeCanvas, ratio);
	}
	
	@Override
	public float getMaxZoomRatio() {
		if (nativeCanvas == 0) return 0;
		return Native_getMaxZoomRatio(nativeCanvas);
	}
	
	
	@Override
	public boolean setMinZoomRatio(float ratio) {
		if (nativeCanvas == 0) return false;
		return Native_setMinZoomRatio(nativeCanvas, ratio);
	}
	
	@Override
	public float getMinZoomRatio() {
		if (nativeCanvas == 0) return 0;
		return Native_getMinZoomRatio(nativeCanvas);
	}
	
	@Override
	public void setPan(PointF point) {
		if (nativeCanvas == 0) return;
		
		// Only a pan with a positive x or y on a text box or shape control turns off the cursor
		// check during scroll.
		if ((point.x > 0 || point.y > 0) && mControl != null && mControl instanceof SpenTextBoxInterface) {
			if (mControl instanceof SpenControlTextBox) {
				((SpenControlTextBox)mControl).setCheckCursorOnScroll(false);
			} else if (mControl instanceof SpenControlShape) {
				((SpenControlShape)mControl).setCheckCursorOnScroll(false);
			}
		}
		
		Native_setPan(nativeCanvas, point.x, point.y, true);
	}
	
	@Override
	public PointF getPan() {
		if (nativeCanvas == 0) return null;
		PointF point = new PointF();
		Native_getPan(nativeCanvas, point);
		return point;
	}
	
	@Override
	public void setBlankColor(int color) {
		if (nativeCanvas == 0) return;
		
		// The paint holds the colour that getBlankColor returns, and the drag handler reuses the
		// same paint.
		mBlackPaint.setColor(color);
		Native_setBlankColor(nativeCanvas, color);
		if (mPageDragHandler != null) mPageDragHandler.setPaint(mBlackPaint);
	}
	
	@Override
	public int getBlankColor() {
		if (nativeCanvas == 0) return 0;
		return mBlackPaint.getColor();
	}
	
	@Override
	public int getCanvasWidth() {
		if (nativeCanvas == 0) return 0;
		// Returns 0 when no page doc is attached.
		return (mPageDoc != null)? mPageDoc.getWidth() : 0;
	}
	
	@Override
	public int getCanvasHeight() {
		if (nativeCanvas == 0) return 0;
		return (mPageDoc != null)? mPageDoc.getHeight() : 0;
	}

	@Override
	public void setBackgroundColorChangeListener(Object appInstance, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
		// A null appInstance ignores the whole call, so the old listener stays in place.
		if (appInstance != null) {
			Log.d("SpenInfinityInView", "setBackgroundColorListener");
			mBackgroundColorChangeListener = listener;
			
			if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
				// Shift before mask gives the alpha byte, and == binds tighter than |, so this is
				// (alpha == 255) | hasBackgroundImage(). The non-short-circuit | always calls
				// hasBackgroundImage(). Example: 0xFF336699 gives alpha 255, so the result is
				// true.
				boolean magicPenEnabled = (mPageDoc.getBackgroundColor() >> 24 & 0xff) == 255
													| mPageDoc.hasBackgroundImage();
					
				// The listener fires only when the result differs from the last one sent, and the
				// cached flag follows it.
				if (magicPenEnabled != mMagicPenEnabled) {
					mBackgroundColorChangeListener.onChanged(magicPenEnabled);
					mMagicPenEnabled = magicPenEnabled;
				}
			}
		}
	}
	
	@Override
	public void setTextSettingInfo(SpenSettingTextInfo info) {
		if (nativeCanvas == 0 || info == null) return;
		Log.d("SpenInfinityInView", "setTextSettingInfo()\nfont size = " + info.size);
		
		if (mControl != null) {
			if (mControl instanceof SpenTextBoxInterface) {
				((SpenTextBoxInterface)mControl).setTextSettingInfo(info);
			}
			
			SpenObjectBase obj = mControl.getObjectBase();
			if (obj != null) {
				if (obj.getType() == 2) {
					if (mTextChangeListener != null) {
						mTextChangeListener.onChanged(info, 2);
					}
				} else if (obj.getType() == 7) {
					if (mShapeChangeListener != null) {
						mShapeChangeListener.onTextChanged(info, 2);
					}
				}
			}
		} else {
			mTextSettingInfo = info;
			// The pointer is cleared unless one of tool types 1 to 4 is in action 5.
			if (mIsToolTip && mHoverPointer != null &&
				getToolTypeAction(1) != 5 &&
				getToolTypeAction(2) != 5 &&
				getToolTypeAction(4) != 5 &&
				getToolTypeAction(3) != 5) {
				mHoverPointer.setPointerDrawable(null);
			}
			
			if (mTextSettingInfo != null) {
				if (mTextSettingInfo.size < 0) {
					// A negative size becomes 10 * width / 200. Example: width 1080 gives 54. With
					// no page doc the width is 0, so the size becomes 0.
					mTextSettingInfo.size = 10.0f * (float)(getCanvasWidth() / 200.0);
				}				
				if (mTextSettingInfo.style < 0) {
					mTextSettingInfo.style = 0;
				}
			}
			if (mTextChangeListener != null) mTextChangeListener.onChanged(mTextSettingInfo, 1);
			
			if (mShapeChangeListener != null) mShapeChangeListener.onTextChanged(mTextSettingInfo, 1);
		}
	}
	
	@Override
	public SpenSettingTextInfo getTextSettingInfo() {
		if (nativeCanvas == 0) return null;
		
		if (mControl != null && mControl instanceof SpenTextBoxInterface) {
			return ((SpenTextBoxInterface)mControl).getTextSettingInfo();
		} else {
			// Return a copy of the stored text settings.
			
			SpenSettingTextInfo textSettingInfo = new SpenSettingTextInfo();

			// The width/200 scale stays only when no settings were stored. Otherwise the stored
			// size overwrites it. Example: canvas width 1440 gives a factor of 7.2.
			textSettingInfo.size *= (float)(getCanvasWidth() / 200.0);

			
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
	}

	@Override
	public void setPenSettingInfo(SpenSettingPenInfo info) {
		// Pen changes are ignored while a stroke is being drawn.
		if (nativeCanvas == 0 || mIsStrokeDrawing || info == null) return;
		
		Log.i("SpenInfinityInView", "<<=== setPenSettingInfo =====");
		Log.i("SpenInfinityInView", "setPenSettingInfo name=" + info.name);
		Log.i("SpenInfinityInView", "setPenSettingInfo size=" + info.size);
		Log.i("SpenInfinityInView", "setPenSettingInfo sizeLevel=" + info.sizeLevel);
		Log.i("SpenInfinityInView", "setPenSettingInfo color=" + info.color);

		// A set size level overrides the given size
		if (info.sizeLevel != 0) {
			info.size = SpenEngineUtil.convertSizeLevelToSize(mContext, info.name, info.sizeLevel);
			Log.i("SpenInfinityInView", "setPenSettingInfo size2=" + info.size);
		}

		Log.i("SpenInfinityInView", "===== setPenSettingInfo ===>>");

		// Only these fields are kept. isEraserEnabled and sizeLevel live only on the Java side.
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
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(info.name, info.color, info.size));
			int action = getToolTypeAction(2);
			if (action == 2 || action == 8) {
				mHoverPointer.setPenHoverPoint(info.name);
			}
		}
		
		// The native pen state is set after the pointer update, so the tooltip uses info directly
		// rather than reading back from native.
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
			// The haptic size is read back from native rather than taken from info.size.
			mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativeCanvas));
		}

		if (mPenChangeListener != null) mPenChangeListener.onChanged(info);
	}

	@Override
	public SpenSettingPenInfo getPenSettingInfo() {
		if(nativeCanvas == 0) return null;
		
		// Name, size, colour, curve and advanced setting are refreshed from native. sizeLevel and
		// isEraserEnabled keep their last set values.
		mPenInfo.name = Native_getPenStyle(nativeCanvas);
		mPenInfo.size = Native_getPenSize(nativeCanvas);
		mPenInfo.color = Native_getPenColor(nativeCanvas);
		 
		mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
		mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);
	 
		// Returns a new object built from mPenInfo, so the cached field itself is not handed out.
		SpenSettingPenInfo info = new SpenSettingPenInfo(mPenInfo);
		return info;
	}
}
