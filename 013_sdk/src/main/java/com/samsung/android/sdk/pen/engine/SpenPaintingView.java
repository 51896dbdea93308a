/*
 * Provides an Android View for pen drawing that keeps no drawing logic of its own. construct picks
 * one of two delegate implementations and passes this view to it. Nearly every public call is then
 * forwarded to that delegate, and so are the touch, hover, layout, attach, detach and draw
 * callbacks. The single field mSpenInPaintingView is the only state the view keeps. Each
 * forwarding method checks it for null first and either does nothing or returns a neutral default
 * (null, 0, 0.0f or false) when it is missing. Zoom, pan, capture and replay results therefore
 * come entirely from the delegate.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

/**
 *
 * The SpenPaintingView class provides a view for drawing on a canvas.
 */

public class SpenPaintingView extends View implements SpenPaintingViewInterface {

	/**
	 * Assigned only in construct. close forwards to it but leaves the reference in place, so calls
	 * made after close still reach the same delegate.
	 */
	private SpenInPaintingViewInterface mSpenInPaintingView = null;
	/**
	 * Log tag shared by construct and onDetachedFromWindow.
	 */
	private final static String TAG = "SpenPaintingView";

	/**
	 * Every constructor hands its arguments to the matching View constructor first and calls
	 * construct only afterwards. Any overridden method reached from inside the View constructor
	 * therefore sees a null delegate and takes the null branch.
	 */
	public SpenPaintingView(Context context) {
		super(context);
		construct(context);
	}

	/**
	 * The attribute set goes only to View; construct receives just the context, so XML attributes
	 * never reach the delegate.
	 */
	public SpenPaintingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context);
	}

	public SpenPaintingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context);
	}

	/**
	 * Uses SpenHwuiInPaintingView when its isSupported() reports true and SpenInPaintingView
	 * otherwise. The rest of the class talks to either one only through
	 * SpenInPaintingViewInterface, so every forwarding method works the same whichever was chosen.
	 */
	private void construct(Context context) {
		Log.d(TAG, "construct");
		if(SpenHwuiInPaintingView.isSupported() == true) {
			mSpenInPaintingView = new SpenHwuiInPaintingView(context, this);
		} else {
			mSpenInPaintingView = new SpenInPaintingView(context, this);
		}
	}

	/**
	 * Delegates resource release; the null check makes close a no-op on a view whose delegate was
	 * never created.
	 */
	@Override
	public void close() {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.close();
	}

	@Override
	public void setPenSettingInfo(SpenSettingPenInfo info) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setPenSettingInfo(info);
	}

	@Override
	public SpenSettingPenInfo getPenSettingInfo() {
		if(mSpenInPaintingView == null) {
			return null;
		}

		return mSpenInPaintingView.getPenSettingInfo();
	}

	/**
	 * The tool type and action are passed through unchanged. getToolTypeAction reads the value
	 * back from the delegate and gives 0 when there is none.
	 */
	@Override
	public void setToolTypeAction(int toolType, int action) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setToolTypeAction(toolType, action);
	}

	@Override
	public int getToolTypeAction(int toolType) {
		if(mSpenInPaintingView == null) {
			return 0;
		}

		return mSpenInPaintingView.getToolTypeAction(toolType);
	}

	/**
	 * Canvas size is reported by the delegate, and both dimensions are 0 without one, so a caller
	 * that divides by them must check first.
	 */
	@Override
	public int getCanvasWidth() {
		if(mSpenInPaintingView == null) {
			return 0;
		}

		return mSpenInPaintingView.getCanvasWidth();
	}

	@Override
	public int getCanvasHeight() {
		if(mSpenInPaintingView == null) {
			return 0;
		}

		return mSpenInPaintingView.getCanvasHeight();
	}

	@Override
	public void closeControl() {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.closeControl();
	}

	/**
	 * The object and listener are handed over together and unchanged; this view keeps no copy of
	 * either.
	 */
	@Override
	public void setBackgroundColorChangeListener(Object object, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setBackgroundColorChangeListener(object, listener);
	}

	/**
	 * A false result means either that there is no delegate or that the delegate refused the
	 * document; the caller cannot tell which.
	 */
	@Override
	public boolean setPaintingDoc(SpenPaintingDoc paintingDoc, boolean isUpdate) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.setPaintingDoc(paintingDoc, isUpdate);
	}

	@Override
	public void setZoomable(boolean enable) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setZoomable(enable);
	}

	@Override
	public boolean isZoomable() {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.isZoomable();
	}

	@Override
	public void setZoom(float centerX, float centerY, float zoomRatio) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setZoom(centerX, centerY, zoomRatio);
	}

	/**
	 * The zoom getters give 0.0f without a delegate, so code that divides by a ratio or scales by
	 * it must guard against that value.
	 */
	@Override
	public float getZoomRatio() {
		if(mSpenInPaintingView == null) {
			return 0.0f;
		}

		return mSpenInPaintingView.getZoomRatio();
	}

	@Override
	public boolean setMaxZoomRatio(float maxRatio) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.setMaxZoomRatio(maxRatio);
	}

	@Override
	public float getMaxZoomRatio() {
		if(mSpenInPaintingView == null) {
			return 0.0f;
		}

		return mSpenInPaintingView.getMaxZoomRatio();
	}

	@Override
	public boolean setMinZoomRatio(float minRatio) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.setMinZoomRatio(minRatio);
	}

	@Override
	public float getMinZoomRatio() {
		if(mSpenInPaintingView == null) {
			return 0.0f;
		}

		return mSpenInPaintingView.getMinZoomRatio();
	}

	@Override
	public void setPan(PointF position) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setPan(position);
	}

	/**
	 * The pan position comes from the delegate; with none the result is null, not a zero point.
	 */
	@Override
	public PointF getPan() {
		if(mSpenInPaintingView == null) {
			return null;
		}

		return mSpenInPaintingView.getPan();
	}

	@Override
	public void setBlankColor(int color) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setBlankColor(color);
	}

	@Override
	public int getBlankColor() {
		if(mSpenInPaintingView == null) {
			return 0;
		}

		return mSpenInPaintingView.getBlankColor();
	}

	@Override
	public void setPenChangeListener(SpenPenChangeListener listener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setPenChangeListener(listener);
	}

	/**
	 * super.onTouchEvent runs first so the View's own handling still sees the event, but its
	 * result is discarded and the answer comes solely from the delegate. Returning false with no
	 * delegate means, under Android touch dispatch, that a gesture whose ACTION_DOWN is refused is
	 * not delivered further to this view.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.onTouchEvent(event);
	}

	/**
	 * View lays itself out first, then the delegate receives the same changed flag and bounds.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * The base class attaches first, and only then is the delegate told.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.onAttachedToWindow();
	}

	/**
	 * Logs, detaches the base View, then notifies the delegate in the same order as attach.
	 */
	@Override
	protected void onDetachedFromWindow() {
		Log.d(TAG, " onDetachedFromWindow()");
		super.onDetachedFromWindow();

		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.onDetachedFromWindow();
	}

	@Override
	public void update() {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.update();
	}

	/** @hide */
	@Override
	public void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] historyUpdateInfoList) {
		// The history entries are handed over unchanged; the redo variant below does the same.
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.updateUndo(historyUpdateInfoList);
	}

	/** @hide */
	@Override
	public void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] historyUpdateInfoList) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.updateRedo(historyUpdateInfoList);
	}


	/**
	 * These deprecated background setters override View's and never call super, so the View's own
	 * background is not changed through them and the drawable, color or resource goes to the
	 * delegate instead. If the View constructor applies a background through one of them, the
	 * delegate is still null at that moment and the call does nothing.
	 */
	@Deprecated
	@Override
	public void setBackground(Drawable drawable) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setBackground(drawable);
	}

	@Deprecated
	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setBackgroundDrawable(drawable);
	}

	@Deprecated
	@Override
	public void setBackgroundColor(int color) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setBackgroundColor(color);
	}

	@Deprecated
	@Override
	public void setBackgroundResource(int resid) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setBackgroundResource(resid);
	}

	@Override
	public void setPreTouchListener(SpenTouchListener listener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setPreTouchListener(listener);
	}

	@Override
	public void setTouchListener(SpenTouchListener listener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setTouchListener(listener);
	}

	/**
	 * Captures the page into a Bitmap object.
	 * @param ratio Size ratio of the Bitmap object relative to the canvas size.
	 * @param option Capture option flags
	 * @return Bitmap object, or null if the view is not initialized
	 * @see #captureCurrentView(boolean)
	 * @see #captureLayer(float, int)
	 * @see #captureRect(RectF)
	 */
	@Override
	public Bitmap capturePage(float ratio, int option) {
		if(mSpenInPaintingView == null) {
			return null;
		}

		return mSpenInPaintingView.capturePage(ratio, option);
	}
	/**
	 * Captures the current view into a Bitmap object.
	 * @param isTransparent Whether to include the blank area
	 * @return Bitmap object, or null if the view is not initialized
	 * @see #capturePage(float, int)
	 * @see #captureLayer(float, int)
	 * @see #captureRect(RectF)
	 * @see #setTransparentBackgroundColor(boolean, int)
	 * @see #setTransparentBackgroundImage(Bitmap, int)
	 */
	@Override
	public Bitmap captureCurrentView(boolean isTransparent) {
		if(mSpenInPaintingView == null) {
			return null;
		}

		return mSpenInPaintingView.captureCurrentView(isTransparent);
	}

	/** @hide */
	@Override
	public boolean setTransparentBackgroundImage(Bitmap bitmap, int wrappingMode) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.setTransparentBackgroundImage(bitmap, wrappingMode);
	}

	/** @hide */
	@Override
	public boolean setTransparentBackgroundColor(boolean isTransparent, int color) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.setTransparentBackgroundColor(isTransparent, color);
	}

	/** @hide */
	@Override
	public boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, int wrappingMode) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.setLayerBackgroundBitmap(layerId, bitmap, wrappingMode);
	}

	@Override
	public void setToolTipEnabled(boolean enable) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setToolTipEnabled(enable);
	}

	@Override
	public boolean isToolTipEnabled() {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.isToolTipEnabled();
	}

	@Override
	public void cancelStroke() {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.cancelStroke();
	}

	@Override
	public void setLongPressListener(SpenLongPressListener longPressListener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setLongPressListener(longPressListener);
	}

	@Override
	public void setZoomListener(SpenZoomListener zoomListener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setZoomListener(zoomListener);
	}

	@Override
	public void setPenDetachmentListener(SpenPenDetachmentListener detachListener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setPenDetachmentListener(detachListener);
	}

	@Override
	public boolean setForceStretchView(boolean enable, int width, int height) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.setForceStretchView(enable, width, height);
	}

	/**
	 * View draws first, then the delegate draws onto the same Canvas, so its output lies on top of
	 * anything the base class painted.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.doDraw(canvas);
	}

	/**
	 * Unlike onTouchEvent, super.onHoverEvent is not called here, so hover handling and its result
	 * belong wholly to the delegate; with no delegate the event is reported as unhandled.
	 */
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.onHoverEvent(event);
	}

	@Override
	public void setEraserSettingInfo(SpenSettingEraserInfo info) {
		if(mSpenInPaintingView == null) {
			return;
		}
		mSpenInPaintingView.setEraserSettingInfo(info);
	}

	@Override
	public SpenSettingEraserInfo getEraserSettingInfo() {
		if(mSpenInPaintingView == null) {
			return null;
		}
		return mSpenInPaintingView.getEraserSettingInfo();
	}

	/** @hide */
	public void setSetPaintingDocListener(SpenSetPaintingDocListener setDocListener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setSetPaintingDocListener(setDocListener);
	}

	/** @hide */
	public void setEraserChangeListener(SpenEraserChangeListener eraserChangeListener)
	{
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setEraserChangeListener(eraserChangeListener);
	}

	public void setZoomAnimationListener(SpenZoomAnimationListener zoomAnimationListener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setZoomAnimationListener(zoomAnimationListener);
	}

	public void setDoubleTapZoomable(boolean enable) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setDoubleTapZoomable(enable);
	}

	/**
	 * Each capture flag sits in its own hex digit, so combining flags with OR never overlaps:
	 * stroke, textbox and image give CAPTURE_FOREGROUND_ALL = 0x00000111, and adding both
	 * background flags gives CAPTURE_ALL = 0x11000111. The three foreground flags are private, so
	 * outside code can use them only through the combined constant.
	 */
	private final static int CAPTURE_STROKE = 0x00000001;

	private final static int CAPTURE_TEXTBOX = 0x00000010;

	private final static int CAPTURE_IMAGE = 0x00000100;

	/** @hide */
	public final static int CAPTURE_BACKGROUND_IMAGE = 0x01000000;

	/** @hide */
	public final static int CAPTURE_BACKGROUND_COLOR = 0x10000000;

	/** @hide */
	public final static int CAPTURE_FOREGROUND_ALL = CAPTURE_STROKE | CAPTURE_TEXTBOX | CAPTURE_IMAGE;

	/** @hide */
	public final static int CAPTURE_ALL = CAPTURE_BACKGROUND_IMAGE | CAPTURE_BACKGROUND_COLOR | CAPTURE_FOREGROUND_ALL;

	@Override
	public Bitmap captureLayer(float ratio, int layerId) {
		if(mSpenInPaintingView == null) {
			return null;
		}

		return mSpenInPaintingView.captureLayer(ratio, layerId);
	}

	/**
	 * Every replay control returns false without a delegate, so a caller cannot tell a missing
	 * delegate from a refused request.
	 */
	@Override
	public boolean startReplay() {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.startReplay();
	}

	@Override
	public boolean stopReplay() {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.stopReplay();
	}

	@Override
	public boolean pauseReplay() {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.pauseReplay();
	}

	@Override
	public boolean resumeReplay() {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.resumeReplay();
	}

	/**
	 * Without a delegate this returns 0, which equals REPLAY_STATE_STOPPED in
	 * SpenPaintingViewInterface, so such a view reads as stopped.
	 */
	@Override
	public int getReplayState() {
		if(mSpenInPaintingView == null) {
			return 0;
		}

		return mSpenInPaintingView.getReplayState();
	}

	@Override
	public boolean setReplaySpeed(int speed) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.setReplaySpeed(speed);
	}

	@Override
	public boolean setReplayPosition(int pos) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.setReplayPosition(pos);
	}

	@Override
	public void setReplayListener(SpenLayeredReplayListener replayListener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setReplayListener(replayListener);
	}

	@Override
	public int getReplayDuration() {
		if(mSpenInPaintingView == null) {
			return 0;
		}

		return mSpenInPaintingView.getReplayDuration();
	}

	@Override
	public void setRulerEnabled(boolean enable) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setRulerEnabled(enable);
	}

	@Override
	public boolean isRulerEnabled() {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.isRulerEnabled();
	}

	@Override
	public void commitStroke() {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.commitStroke();
	}

	/**
	 * Answers false for every argument without consulting the delegate, unlike the two
	 * setLayerBackgroundBitmap overloads.
	 */
	@Override
	public boolean setLayerBitmap(int layerId, Bitmap bitmap, int wrappingMode) {
		return false;
	}

	/**
	 * The destination rectangle and the full bitmap dimensions are forwarded with the bitmap; how
	 * they combine is decided by the delegate.
	 */
	@Override
	public boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, RectF dstRect,
			int fullBitmapWidth, int fullBitmapHeight) {
		if(mSpenInPaintingView == null) {
			return false;
		}

		return mSpenInPaintingView.setLayerBackgroundBitmap(layerId, bitmap, dstRect, fullBitmapWidth, fullBitmapHeight);
	}

	@Override
	public Bitmap captureRect(RectF rect) {
		if(mSpenInPaintingView == null) {
			return null;
		}

		return mSpenInPaintingView.captureRect(rect);
	}

	@Override
	public void setColorPickerListener(SpenColorPickerListener listener) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setColorPickerListener(listener);
	}

	/**
	 * The four margins pass through unchanged; the result is null when there is no delegate.
	 */
	@Override
	public RectF getValidRect(int lMargin, int tMargin, int rMargin, int bMargin) {
		if(mSpenInPaintingView == null) {
			return null;
		}

		return mSpenInPaintingView.getValidRect(lMargin, tMargin, rMargin, bMargin);
	}

	/**
	 * All five arguments reach the delegate unchanged; the rectangles and the two times are
	 * interpreted only there.
	 */
	@Override
	public void setHorizontalSmartScrollEnabled(boolean starting, Rect startRect, Rect endRect, int responseTime, int scrollTime) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setHorizontalSmartScrollEnabled(starting, startRect, endRect, responseTime, scrollTime);
	}

	@Override
	public boolean isHorizontalSmartScrollEnabled() {
		if(mSpenInPaintingView == null) {
			return false;
		}
		return mSpenInPaintingView.isHorizontalSmartScrollEnabled();
	}

	@Override
	public void setVerticalSmartScrollEnabled(boolean starting, Rect startRect, Rect endRect, int responseTime, int scrollTime) {
		if(mSpenInPaintingView == null) {
			return;
		}

		mSpenInPaintingView.setVerticalSmartScrollEnabled(starting, startRect, endRect, responseTime, scrollTime);
	}

	@Override
	public boolean isVerticalSmartScrollEnabled() {
		if(mSpenInPaintingView == null) {
			return false;
		}
		return mSpenInPaintingView.isVerticalSmartScrollEnabled();
	}

	private final float ZOOM_RATIO_STEP = 0.05f;
	private final float PAN_SCROLL_STEP = 5f;

	@Override
	public void setMouseWheelZoomEnabled(boolean isEnabled) {
		if(mSpenInPaintingView == null) {
			return;
		}
	}

	@Override
	public void setPaperEnabled(boolean enable){}

	@Override
	public boolean isPaperEnabled(){
		return false;
	}
}
