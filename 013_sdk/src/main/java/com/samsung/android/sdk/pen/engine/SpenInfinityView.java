/*
 * Hosts a pen-drawing engine inside an Android View and forwards almost every call to it.
 * construct picks the backend once: SpenInfinityInView when its isSupported check passes,
 * otherwise SpenInView wired to a ViewUpdateCanvasListener. Rendering runs as a loop: the engine
 * calls onUpdateCanvas, which stores the framebuffer flag and invalidates the view, and onDraw
 * then hands the Canvas, the layout rectangle kept in mUpdateRect and that flag back to the
 * engine. Most public methods first check mSpenInView and return false, 0 or null when it is
 * absent; close tears down the engine, then the listener, then the rectangle.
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
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewShapeInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SPenLogInjector;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenTextureInfo;

import java.util.ArrayList;

/**
 * Implements seven SpenSettingView interfaces while keeping no tool settings in its own fields;
 * every setting lives in the engine.
 */
public class SpenInfinityView extends View implements SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewEraserInterface,
												SpenSettingViewRemoverInterface, SpenSettingViewTextInterface, SpenSettingViewShapeInterface, SpenSettingViewSelectionInterface {

  private static final String TAG = "SpenInfinityView";

  /**
   * The engine behind this view, assigned once in construct to one of two backends; the forwarding
   * methods read it through a null guard and return false, 0 or null when it is missing.
   */
  private SpenInViewHWUIInterface mSpenInView = null;

  /**
   * Id of the thread that ran the constructor, normally the UI thread; onUpdateCanvas compares the
   * calling thread against it to choose between invalidate and postInvalidate.
   */
  private long mThreadId = 0;

  /**
   * The settings of the left direction of the page change effect.
   */
  public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;

  /**
   * The settings of the right direction of the page change effect.
   */
  public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;

  /**
   * The type of shadow effect when the page is changing
   * while page change effect is running
   */
  public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;

  /**
   * The type of slide effect when the page is changing
   * while page change effect is running
   */
  public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

  /**
   * Values for getReplayState; with no engine that method returns 0, which reads as
   * REPLAY_STATE_STOPPED.
   */
  public static final int REPLAY_STATE_STOPPED = 0;
  public static final int REPLAY_STATE_PLAYING = 1;
  public static final int REPLAY_STATE_PAUSED = 2;

  /**
   * Capture flags combinable by OR: the two background flags occupy bits 24 and 28 and the
   * foreground mask bits 0, 4 and 8, so none of them overlap.
   */
  public static final int CAPTURE_BACKGROUND_IMAGE = 0x1000000;
  public static final int CAPTURE_BACKGROUND_COLOR = 0x10000000;
  public static final int CAPTURE_FOREGROUND_ALL = 0x111;
  /**
   * Works out to 0x111 | 0x1000000 | 0x10000000 = 0x11000111, every bit of the three masks above.
   */
  public static final int CAPTURE_ALL = (CAPTURE_FOREGROUND_ALL | CAPTURE_BACKGROUND_IMAGE | CAPTURE_BACKGROUND_COLOR);

  public SpenInfinityView(Context context) {
    super(context);
    // All three constructors run the View superclass setup first and then construct, so the engine
    // exists before any layout, attach or touch callback reaches this view.
    construct(context);
  }

  @Override
  public void setBackgroundColor(@ColorInt int color) {
	  // Replaces View's background handling: the color goes to the engine as a
	  // transparent-background color with the flag set to true, and the View's own background is
	  // left as it was.
	  mSpenInView.setTransparentBackgroundColor(true, color);
  }

  public SpenInfinityView(Context context, AttributeSet attrs) {
    super(context, attrs);
    construct(context);
  }

  public SpenInfinityView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    construct(context);
  }

  private void construct(Context context) {
    Log.d(TAG, "construct");
    // Created before the engine because the SpenInView backend takes it in its constructor; the
    // SpenInfinityInView branch receives only the context and this view.
    mViewUpdateCanvasListener = new ViewUpdateCanvasListener(this);

  	// The backend is chosen here once and nothing later switches it.
  	if(SpenInfinityInView.isSupported()) {
  		mSpenInView = new SpenInfinityInView(context, this);
  	} else {
  		mSpenInView = new SpenInView(context, mViewUpdateCanvasListener, false, this);
  	}

    if(mSpenInView == null) {
      SpenError.ThrowUncheckedException(9, "failed to create SpenInView");
    } else {
    	// On a null context, error code 8 is raised through SpenError and the thread id and update
    	// rectangle are left unset.
    	if(context == null)
      	SpenError.ThrowUncheckedException(8, " : context must not be null");
    	else {
    		// Recorded so onUpdateCanvas can tell engine callbacks on this thread apart from those
    		// arriving on worker threads.
    		mThreadId = Thread.currentThread().getId();
    		// Starts empty; onLayout fills it with the view bounds and onDraw passes it to the
    		// engine.
    		mUpdateRect = new RectF();
    	}
    }
  }

  /**
   * Only the listener and rectangle references are cleared here; after close, onLayout skips the
   * rectangle update because mUpdateRect is null, and onDraw hands the engine a null rectangle.
   */
  public void close() {
  	if(mSpenInView == null) return;
  	mSpenInView.close();
  	// The null check makes a second close skip the listener part instead of failing on a null
  	// listener.
  	if(mViewUpdateCanvasListener != null) {
  		mViewUpdateCanvasListener.close();
  		mViewUpdateCanvasListener = null;
  	}

  	mUpdateRect = null;
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
  	// The engine sees the visibility change before the View superclass does.
  	if(mSpenInView == null) return;
  	mSpenInView.onVisibilityChanged(changedView, visibility);
    super.onVisibilityChanged(changedView, visibility);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	  // Only logs; neither the superclass nor the engine is called here, and the engine receives
	  // the new bounds through onLayout instead.
	  Log.e(TAG, "onSizeChanged(" + w + ", " + h + ", " + oldw + ", " + oldh + ")");
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // The superclass layout runs first, then the engine gets the same bounds. mUpdateRect stores
    // them in parent coordinates, e.g. a view at left 0, top 100, 1080 wide and 1500 tall stores
    // (0, 100, 1080, 1600), and onDraw passes that rectangle on as is.
    super.onLayout(changed, left, top, right, bottom);
    if(mSpenInView == null) return;
    mSpenInView.onLayout(changed,left,top,right,bottom);
    if(mUpdateRect != null)
    	mUpdateRect.set(left, top, right, bottom);
  }

  /**
   * Listener through which the SpenInView backend requests redraws; null once close has run.
   */
  private ViewUpdateCanvasListener mViewUpdateCanvasListener = null ;

  /**
   * Bridges engine redraw requests to view invalidation. It reaches the outer view through
   * SpenInfinityView.this, so clearing mView in close does not stop onUpdateCanvas from
   * invalidating.
   */
  class ViewUpdateCanvasListener implements SpenInView.UpdateCanvasListener {
  	SpenInfinityView mView;
  	ViewUpdateCanvasListener(SpenInfinityView view) {
  		mView = view;
  	}

  	public void close() {
  		mView = null;
  	}

  	@Override
  	public void onUpdateCanvas(RectF updatedRect, boolean isScreenFramebuffer) {
  		Log.d(TAG, "onUpdateCanvas()");
  		// The flag is stored before invalidating so the onDraw that follows sees it; onDraw may
  		// still force it to false while an editable text box is active.
  		mIsScreenFramebuffer = isScreenFramebuffer;
  		// invalidate may only be called on the view's own thread, so the recorded constructor
  		// thread takes the direct path and any other thread posts the request instead.
  		if(mThreadId == Thread.currentThread().getId())
  			SpenInfinityView.this.invalidate();
  		else {
  			SpenInfinityView.this.postInvalidate();
        try {
          // Blocks the calling engine thread for 15 ms after each posted redraw, capping that
          // thread at about 66 requests per second (1000 / 15); an interruption ends the wait
          // early and is only logged.
          Thread.sleep(15, 0);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
  		}
  	}
  }

  @Override
  protected void onAttachedToWindow() {
  	if(mSpenInView == null) return;

  	// The parent goes to the engine before the superclass attach and before the engine's own
  	// attach callback. A non-null parent that is not a ViewGroup makes this cast throw
  	// ClassCastException.
  	mSpenInView.setParent((ViewGroup)getParent());
  	super.onAttachedToWindow();
    mSpenInView.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
  	if(mSpenInView == null) return;

  	// Mirrors attach: the parent link is cleared first, then the superclass and the engine detach
  	// in that order.
  	mSpenInView.setParent(null);
	super.onDetachedFromWindow();
  	mSpenInView.onDetachedFromWindow();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if(mSpenInView == null) return;
	  // Only the engine is notified; View.onWindowFocusChanged is not called.
	  mSpenInView.onWindowFocusChanged(hasFocus);
  }

  /**
   * update, updateWithAnimation and updateScreen only forward to the engine; none of them
   * invalidates this view here.
   */
  public void update() {
	  if(mSpenInView == null) return;
	  mSpenInView.update();
  }

  public void updateWithAnimation() {
	  if(mSpenInView == null) return;
	  mSpenInView.updateWithAnimation();
  }

  public void updateScreenFrameBuffer() {
	  if(mSpenInView == null) return;
  }

  public void updateScreen() {
	  if(mSpenInView == null) return;
	  mSpenInView.updateScreen();
  }

  public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] info) {
	  if(mSpenInView == null) return;
	  mSpenInView.updateUndo(info);
  }

  public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] info) {
	  if(mSpenInView == null) return;
	  mSpenInView.updateRedo(info);
  }


  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
	  // A null event is reported as consumed, while a missing engine reports the event unhandled
	  // so it can propagate to the parent.
	  if(event == null) return true;
	  if(mSpenInView == null) return false;

    // ACTION_MASK drops the pointer index bits, leaving a value in 0..255.
    int action = event.getAction() & MotionEvent.ACTION_MASK;

    // When the masked action equals 211, a usage log entry with id P001 and the app's package name
    // is written first. Every event, matched or not, is then forwarded to the engine.
    if (action == 211) {
      Context context = this.getContext();
      SPenLogInjector.insertLog(context, "P001", context.getPackageName());
    }
    return mSpenInView.onTouchEvent(event);
  }

  @Override
  public boolean onHoverEvent(MotionEvent event) {
	  if(mSpenInView == null) return false;
	  return mSpenInView.onHoverEvent(event);
  }


  public boolean isLongPressEnabled() {
	  if(mSpenInView == null) return false;
	  return mSpenInView.isLongPressEnabled();
  }

  public boolean setLongPressEnabled(boolean enabled) {
	  if(mSpenInView == null) return false;
	  return mSpenInView.setLongPressEnabled(enabled);
  }


  public boolean isTextCursorEnabled() {
  if(mSpenInView == null) return false;
  return mSpenInView.isTextCursorEnabled();
  }

  public boolean setTextCursorEnabled(boolean enabled) {
  if(mSpenInView == null) return false;
  return mSpenInView.setTextCursorEnabled(enabled);
  }

  /**
   * Each capture variant returns null without an engine, so callers must check the bitmap before
   * use.
   */
  public Bitmap captureCurrentView(boolean includeBlank) {
	  if(mSpenInView == null) return null;
	  return mSpenInView.captureCurrentView(includeBlank);
  }

  public Bitmap capturePage(float scale) {
	  if(mSpenInView == null) return null;
	  return mSpenInView.capturePage(scale);
  }

  public Bitmap capturePage(float scale, boolean isTransparent) {
	  if(mSpenInView == null) return null;
	  return mSpenInView.capturePage(scale, isTransparent);
  }


  /**
   * option is passed to the engine unchanged; nothing here checks it against the CAPTURE_ masks.
   */
  public Bitmap capturePage(float scale, int option) {
  if(mSpenInView == null) return null;
  return mSpenInView.capturePage(scale, option);
  }

  public void setToolTypeAction(int toolType, int action) {
	  if(mSpenInView == null) return;
	  mSpenInView.setToolTypeAction(toolType, action);
  }

  public int getToolTypeAction(int toolType) {
	  if(mSpenInView == null) return 0;
	  return mSpenInView.getToolTypeAction(toolType);
  }

  public void setZoomable(boolean zoomable) {
	  if(mSpenInView == null) return;
	  mSpenInView.setZoomable(zoomable);
  }

  public boolean isZoomable() {
	  if(mSpenInView == null) return false;
	  return mSpenInView.isZoomable();
  }

  public void setZoom(float centerX, float centerY, float ratio) {
	  if(mSpenInView == null) return;
	  mSpenInView.setZoom(centerX, centerY, ratio);
  }

  public float getZoomRatio() {
	  // 0 is the no-engine value here and in the minimum and maximum ratio getters below.
	  if(mSpenInView == null) return 0;
	  return mSpenInView.getZoomRatio();
  }

  public PointF getFrameStartPosition() {
	  if(mSpenInView == null) return null;
	  return mSpenInView.getFrameStartPosition();
  }

  /**
   * Returns the engine's boolean, or false with no engine, so a false result alone does not show
   * that the ratio was rejected.
   */
  public boolean setMaxZoomRatio(float zoomRatio) {
	  if(mSpenInView == null) return false;
	  return mSpenInView.setMaxZoomRatio(zoomRatio);
  }

  public float getMaxZoomRatio() {
	  if(mSpenInView == null) return 0;
	  return mSpenInView.getMaxZoomRatio();
  }

  public boolean setMinZoomRatio(float zoomRatio) {
	  if(mSpenInView == null) return false;
	  return mSpenInView.setMinZoomRatio(zoomRatio);
  }

  public float getMinZoomRatio() {
	  if(mSpenInView == null) return 0;
	  return mSpenInView.getMinZoomRatio();
  }

  public void setPan(PointF pan) {
	  if(mSpenInView == null) return;
	  mSpenInView.setPan(pan);
  }

  public PointF getPan() {
	  if(mSpenInView == null) return null;
	  return mSpenInView.getPan();
  }

  public void setBlankColor(int color) {
	  if(mSpenInView == null) return;
	  mSpenInView.setBlankColor(color);
  }

  public int getBlankColor() {
	  if(mSpenInView == null) return 0;
	  return mSpenInView.getBlankColor();
  }

  //SETTING

	public int getCanvasWidth() {
	  // Canvas size comes from the engine and reads 0 when the engine is absent.
	  if(mSpenInView == null) return 0;
	  return mSpenInView.getCanvasWidth();
	}

	public int getCanvasHeight() {
	  if(mSpenInView == null) return 0;
	  return mSpenInView.getCanvasHeight();
	}

	/**
	 * guideLineView is typed Object and passed through without any check.
	 */
	public void setBackgroundColorChangeListener(Object guideLineView, SpenBackgroundColorChangeListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setBackgroundColorChangeListener(guideLineView, listener);
	}

	/**
	 * Each tool setting pair below stores its info only in the engine; the getters return whatever
	 * the engine gives back, or null with no engine.
	 */
	public void setTextSettingInfo(SpenSettingTextInfo info) {
	  if(mSpenInView == null) return;
	  mSpenInView.setTextSettingInfo(info);
	}

	public SpenSettingTextInfo getTextSettingInfo() {
	  if(mSpenInView == null) return null;
	  return mSpenInView.getTextSettingInfo();
	}

	public void setPenSettingInfo(SpenSettingPenInfo info) {
	  if(mSpenInView == null) return;
	  mSpenInView.setPenSettingInfo(info);
	}

	public SpenSettingPenInfo getPenSettingInfo() {
	  if(mSpenInView == null) return null;
	  return mSpenInView.getPenSettingInfo();
	}

	public void setEraserSettingInfo(SpenSettingEraserInfo info) {
	  if(mSpenInView == null) return;
	  mSpenInView.setEraserSettingInfo(info);
	}

	public SpenSettingEraserInfo getEraserSettingInfo() {
	  if(mSpenInView == null) return null;
	  return mSpenInView.getEraserSettingInfo();
	}

	public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
	  if(mSpenInView == null) return;
	  mSpenInView.setRemoverSettingInfo(info);
	}

	public SpenSettingRemoverInfo getRemoverSettingInfo() {
	  if(mSpenInView == null) return null;
	  return mSpenInView.getRemoverSettingInfo();
	}

	public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
	  if(mSpenInView == null) return;
	  mSpenInView.setSelectionSettingInfo(info);
	}

	public SpenSettingSelectionInfo getSelectionSettingInfo() {
	  if(mSpenInView == null) return null;
	  return mSpenInView.getSelectionSettingInfo();
	}

	public void setShapeSettingInfo(SpenSettingShapeInfo info) {
	  if(mSpenInView == null) return;
	  mSpenInView.setShapeSettingInfo(info);
	}

	public SpenSettingShapeInfo getShapeSettingInfo() {
	  if(mSpenInView == null) return null;
	  return mSpenInView.getShapeSettingInfo();
	}


	/**
	 * false is returned both when there is no engine and for whatever failure the engine reports.
	 */
	public boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
	  if(mSpenInView == null) return false;
	  return mSpenInView.setPageDoc(pageDoc, isUpdate);
	}

	public boolean setPageDoc(SpenPageDoc pageDoc, int direction, int type, float centerY) {
	  if(mSpenInView == null) return false;
	  return mSpenInView.setPageDoc(pageDoc, direction, type, centerY);
	}

	/**
	 * @deprecated This method is deprecated.
	 */
	@Deprecated
	public boolean setPageDocDrag(SpenPageDoc prevPage, SpenPageDoc currentPage, SpenPageDoc nextPage) {
	  // The three-page overload forwards with bRunOnMultiThread set to true.
	  if(mSpenInView != null)  return mSpenInView.setPageDocDrag(prevPage, currentPage, nextPage, true);
	  return false;
	}

	/**
	 * @deprecated This method is deprecated.
	 */
	@Deprecated
	public boolean setPageDocDrag(SpenPageDoc prevPage, SpenPageDoc currentPage, SpenPageDoc nextPage, boolean bRunOnMultiThread) {
	  if(mSpenInView != null)  return mSpenInView.setPageDocDrag(prevPage, currentPage, nextPage, bRunOnMultiThread);
	  return false;
	}

	/**
	 * @deprecated This method is deprecated.
	 */
	@Deprecated
	public boolean setPageDocDrag(SpenPageDoc pageDoc, int transitionEffect) {
	  if(mSpenInView != null) return mSpenInView.setPageDocDrag(pageDoc, transitionEffect);
	  return false;
	}
	/**
	 * @deprecated This method is deprecated.
	 */
	@Deprecated
	public boolean cancelPageDrag() {
	  if(mSpenInView != null) return mSpenInView.cancelPageDrag();
	  return false;
	}

	/**
	 * @deprecated This method is deprecated.
	 */
	  @Deprecated
	  public boolean requestPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
	    // Reports error code 13 through SpenError and never reaches the engine; the false return
	    // only matters if that call returns.
	    SpenError.ThrowUncheckedException(13, " : requestPageDoc not supported");
	    return false;
	  }

	public void setSmartScaleEnabled(boolean smartScaleEnabled, Rect region, int effectFrame, int zoomOutResponseTime, float ratio) {
	  if(mSpenInView == null) return;
	  mSpenInView.setSmartScaleEnabled(smartScaleEnabled, region, effectFrame, zoomOutResponseTime, ratio);
	}

	public boolean isSmartScaleEnabled() {
	  if(mSpenInView == null) return false;
	  return mSpenInView.isSmartScaleEnabled();
	}

	public void setHorizontalSmartScrollEnabled(boolean horizontalSmartScrollEnabled, Rect leftPadding, Rect rightPadding, int responseTime, int velocity) {
	  if(mSpenInView == null) return;
	  mSpenInView.setHorizontalSmartScrollEnabled(horizontalSmartScrollEnabled, leftPadding, rightPadding, responseTime, velocity);
	}

    public boolean isHorizontalSmartScrollEnabled() {
	  if(mSpenInView == null) return false;
	  return mSpenInView.isHorizontalSmartScrollEnabled();
	}

	public void setVerticalSmartScrollEnabled(boolean verticalSmartScrollEnabled, Rect topPadding, Rect bottomPadding, int responseTime, int velocity) {
	  if(mSpenInView == null) return;
	  mSpenInView.setVerticalSmartScrollEnabled(verticalSmartScrollEnabled, topPadding, bottomPadding, responseTime, velocity);
	}

	public boolean isVerticalSmartScrollEnabled() {
	  if(mSpenInView == null) return false;
	  return mSpenInView.isVerticalSmartScrollEnabled();
	}
	public void setControl(SpenControlBase control) {
	  if(mSpenInView == null) return;
	  mSpenInView.setControl(control);
	}

	public SpenControlBase getControl() {
	  if(mSpenInView == null) return null;
	  return mSpenInView.getControl();
	}

	public void closeControl() {
	  if(mSpenInView == null) return;
	  mSpenInView.closeControl();
	}

	/**
	 * Replay controls act only on the engine, and no replay state is cached in this view, so
	 * getReplayState asks the engine each time.
	 */
	public void startReplay() {
	  if(mSpenInView == null) return;
	  mSpenInView.startReplay();
	}

	public void stopReplay() {
	  if(mSpenInView == null) return;
	  mSpenInView.stopReplay();
	}

	public void pauseReplay() {
	  if(mSpenInView == null) return;
	  mSpenInView.pauseReplay();
	}

	public void resumeReplay() {
	  if(mSpenInView == null) return;
	  mSpenInView.resumeReplay();
	}

	public int getReplayState() {
	  if(mSpenInView == null) return 0;
	  return mSpenInView.getReplayState();
	}

	public void setReplaySpeed(int speed) {
	  if(mSpenInView == null) return;
	  mSpenInView.setReplaySpeed(speed);
	}

	public void setReplayPosition(int position) {
	  if(mSpenInView == null) return;
	  mSpenInView.setReplayPosition(position);
	}

	public void setDottedLineEnabled(boolean dottedLineEnabled, int dottedHeight, int dottedLineColor, int strokeWidth, float[] intervals, float phase) {
	  if(mSpenInView == null) return;
	  mSpenInView.setDottedLineEnabled(dottedLineEnabled, dottedHeight, dottedLineColor, strokeWidth, intervals, phase);
	}

	public boolean isDottedLineEnabled() {
	  if(mSpenInView == null) return false;
	  return mSpenInView.isDottedLineEnabled();
	}

	public void setHighlight(ArrayList<SpenHighlightInfo> highlightInfo) {
	  if(mSpenInView == null) return;
	  mSpenInView.setHighlight(highlightInfo);
	}

	public void clearHighlight() {
	  if(mSpenInView == null) return;
	  mSpenInView.clearHighlight();
	}

	public void startTemporaryStroke() {
	  if(mSpenInView == null) return;
		mSpenInView.startTemporaryStroke();
	}

	public void stopTemporaryStroke() {
	  if(mSpenInView == null) return;
		mSpenInView.stopTemporaryStroke();
	}

	public ArrayList<SpenObjectStroke> getTemporaryStroke() {
	  if(mSpenInView == null) return null;
	  return mSpenInView.getTemporaryStroke();
	}

	/**
	 * Master switch for the per-axis getters below: while it is false, or there is no engine, they
	 * answer from the View superclass instead.
	 */
	public void setScrollBarEnabled(boolean enable) {
		if(mSpenInView == null) return;
		mSpenInView.setScrollBarEnabled(enable);
	}

	public boolean isScrollBarEnabled() {
		if(mSpenInView == null) return false;
		return mSpenInView.isScrollBarEnabled();
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled) {
		// The value goes to both the engine and the superclass, so whichever source
		// isHorizontalScrollBarEnabled consults reports the last value set.
		if(mSpenInView != null) {
			mSpenInView.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
		}
		super.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
	}

	@Override
	public boolean isHorizontalScrollBarEnabled() {
		// isScrollBarEnabled returns false when the engine is null, so the engine call on the next
		// line only runs with an engine present. For example, with scroll bars enabled the
		// engine's answer is returned; with them disabled, View's own flag is returned.
		if(isScrollBarEnabled())
			return mSpenInView.isHorizontalScrollBarEnabled();
		return super.isHorizontalScrollBarEnabled();
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
		if(mSpenInView != null) {
			mSpenInView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
		}
		super.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
	}

	@Override
	public boolean isVerticalScrollBarEnabled() {
		// Same rule as the horizontal getter: the engine answers only while the master scroll bar
		// switch is on.
		if(isScrollBarEnabled())
			return mSpenInView.isVerticalScrollBarEnabled();
		return super.isVerticalScrollBarEnabled();
	}

	public void setHyperTextViewEnabled(boolean enable) {
		if(mSpenInView == null) return;
		mSpenInView.setHyperTextViewEnabled(enable);
	}

	public boolean isHyperTextViewEnabled() {
		if(mSpenInView == null) return false;
		return mSpenInView.isHyperTextViewEnabled();
	}

	public void setToolTipEnabled(boolean enable) {
		if(mSpenInView == null) return;
		mSpenInView.setToolTipEnabled(enable);
	}

	public boolean isToolTipEnabled() {
		if(mSpenInView == null) return false;
		return mSpenInView.isToolTipEnabled();
	}


	public RectF getZoomPadBoxRect() {
		if(mSpenInView == null) return null;
		return mSpenInView.getZoomPadBoxRect();
	}

	public RectF getZoomPadRect() {
		if(mSpenInView == null) return null;
		return mSpenInView.getZoomPadRect();
	}

	/**
	 * @deprecated This method is deprecated.
	 */
	@Deprecated
	public boolean isZoomPadStroking() {
		// Deprecated alias that makes the same engine call as isZoomPadDrawing.
		if(mSpenInView == null) return false;
		return mSpenInView.isZoomPadDrawing();
	}

	public boolean isZoomPadDrawing() {
		if(mSpenInView == null) return false;
		return mSpenInView.isZoomPadDrawing();
	}

	public void setZoomPadBoxHeight(float height){
		if(mSpenInView == null) return;
		mSpenInView.setZoomPadBoxHeight(height);
	}

	public float getZoomPadBoxHeight(){
		if(mSpenInView == null) return 0;
		return mSpenInView.getZoomPadBoxHeight();
	}

	public void setZoomPadBoxPosition(PointF pos){
		if(mSpenInView == null) return;
		mSpenInView.setZoomPadBoxPosition(pos);
	}

	public PointF getZoomPadBoxPosition(){
		if(mSpenInView == null) return null;
		return mSpenInView.getZoomPadBoxPosition();
	}

	public void setZoomPadPosition(PointF pos){
		if(mSpenInView == null) return;
		mSpenInView.setZoomPadPosition(pos);
	}

	public PointF getZoomPadPosition(){
		if(mSpenInView == null) return null;
		return mSpenInView.getZoomPadPosition();
	}

	public void startZoomPad(){
		if(mSpenInView == null) return;
		mSpenInView.startZoomPad();
	}

	public void stopZoomPad(){
		if(mSpenInView == null) return;
		mSpenInView.stopZoomPad();
	}

	public boolean isZoomPadEnabled(){
		if(mSpenInView == null) return false;
		return mSpenInView.isZoomPadEnabled();
	}

	public void setZoomPadBoxHeightEnabled(boolean enable){
		if(mSpenInView == null) return;
		mSpenInView.setZoomPadBoxHeightEnabled(enable);
	}

	/**
	 * Five flags, one per zoom pad button, forwarded in the same order.
	 */
	public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down){
		if(mSpenInView == null) return;
		mSpenInView.setZoomPadButtonEnabled(left, right, enter, up, down);
	}

	public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
		if(mSpenInView == null) return null;
		return mSpenInView.drawObjectList(objectList);
	}

	public void cancelStroke() {
		if(mSpenInView == null) return;
		mSpenInView.cancelStroke();
	}

  /**
   * @deprecated This method is deprecated.
   */
  @Override
  @Deprecated
  public void setBackgroundDrawable(Drawable background) {

  }

  /**
   * @deprecated This method is deprecated.
   */
  @Override
  @Deprecated
  public void setBackgroundResource(int resid) {
    // Reports error code 13 through SpenError instead of loading the resource. Of the three
    // background setters overridden here, only setBackgroundColor reaches the engine;
    // setBackgroundDrawable ignores its argument.
    SpenError.ThrowUncheckedException(13, " : setBackgroundResource not supported");
  }

	/**
	 * None of the listener setters from here on keeps a reference in this view; each listener is
	 * handed to the engine, and with no engine the call is dropped without error.
	 */
	public void setPreTouchListener(SpenTouchListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setPreTouchListener(listener);
	}

	public void setTouchListener(SpenTouchListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setTouchListener(listener);
	}

	public void setHoverListener(SpenHoverListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setHoverListener(listener);
	}

	public void setLongPressListener(SpenLongPressListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setLongPressListener(listener);
	}

	/**
	 * @deprecated This method is deprecated.
	 */
	@Deprecated
	public void setReplayListener(SpenReplayListener listener) {
	  // Both setReplayListener overloads forward to the engine's method of the same name; the
	  // argument's static type fixes which one runs at compile time, so passing a null literal
	  // needs a cast.
	  if(mSpenInView == null) return;
	  mSpenInView.setReplayListener(listener);
	}

	public void setReplayListener(SpenLayeredReplayListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setReplayListener(listener);
	}
	public void setColorPickerListener(SpenColorPickerListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setColorPickerListener(listener);
	}

	public void setZoomListener(SpenZoomListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setZoomListener(listener);
	}

	public void setPageEffectListener(SpenPageEffectListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setPageEffectListener(listener);
	}

	/**
	 * @deprecated This method is deprecated.
	 */
	@Deprecated
	public void setPageDragListener(SpenPageDragListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setPageDragListener(listener);
	}

	public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setPenDetachmentListener(listener);
	}

	public void setPenChangeListener(SpenPenChangeListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setPenChangeListener(listener);
	}

	public void setEraserChangeListener(SpenEraserChangeListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setEraserChangeListener(listener);
	}

	public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setRemoverChangeListener(listener);
	}

	public void setTextChangeListener(SpenTextChangeListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setTextChangeListener(listener);
	}

	public void setTextScrollListener(SpenTextScrollListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setTextScrollListener(listener);
	}

	public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setSelectionChangeListener(listener);
	}

	public void setControlListener(SpenControlListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setControlListener(listener);
	}

	public void setFlickListener(SpenFlickListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setFlickListener(listener);
	}

	public void setPreDrawListener(SpenDrawListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setPreDrawListener(listener);
	}

	public void setPostDrawListener(SpenDrawListener listener) {
    if(mSpenInView == null) return;
    mSpenInView.setPostDrawListener(listener);
	}

	public void setHyperTextListener(SpenHyperTextListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setHyperTextListener(listener);
	}
	public void setZoomPadListener(SpenZoomPadListener listener){
	  if(mSpenInView == null) return;
	  mSpenInView.setZoomPadListener(listener);
	}

	public void setImageAnimationListener(SpenImageAnimationListener listener) {
	  if(mSpenInView == null) return;
	  mSpenInView.setImageAnimationListener(listener);
	}

	public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
		if(mSpenInView == null) return;
		mSpenInView.setZoomAnimationListener(listener);
	}

	/**
	 * @deprecated This method is deprecated.
	 */
	  @Deprecated
	  public void setRequestPageDocListener(SpenRequestPageDocListener listener) {
	    // Like requestPageDoc, this reports error code 13 and never stores the listener.
	    SpenError.ThrowUncheckedException(13, " : setRequestPageDocListener not supported");
	  }

	public boolean setForceStretchView(boolean isForceStretchView, int width, int height) {
		// Width and height must both be positive; e.g. setForceStretchView(true, 0, 800) returns
		// false without reaching the engine, the same result as having no engine.
		if(mSpenInView == null || width <= 0 || height <= 0) return false;
		return mSpenInView.setForceStretchView(isForceStretchView, width, height);
	}

	public void setDoubleTapZoomable(boolean isDoubleTapZoom) {
		if(mSpenInView == null) return;

		mSpenInView.setDoubleTapZoomable(isDoubleTapZoom);
	}

	public void setPenTooltipImage(String commandName, Drawable drawable) {
		if(mSpenInView == null) return;
		mSpenInView.setPenTooltipImage(commandName, drawable);
	}

	public boolean isActionLinkEnabled() {
		if(mSpenInView == null) return false;

		return mSpenInView.isActionLinkEnabled();
	}

	public boolean setActionLinkEnabled(boolean enable) {
		if(mSpenInView == null) return false;

		return mSpenInView.setActionLinkEnabled(enable);
	}

	public void setActionLinkListener(SpenActionLinkListener listener) {
	  if(mSpenInView == null) return;
		mSpenInView.setActionLinkListener(listener);
	}


  /**
   * Bounds from the last onLayout, passed to the engine on every onDraw; null after close.
   */
  private RectF mUpdateRect = null;
  /**
   * Last framebuffer flag from onUpdateCanvas; onDraw may reset it to false, and it keeps that
   * value until the engine reports again.
   */
  private boolean mIsScreenFramebuffer = false;

  @Override
  protected void onDraw(Canvas c) {
    // The superclass draws first, then the engine paints on the same canvas.
    super.onDraw(c);
    if(mSpenInView == null) return;
    // While an editable text box is active the flag is forced to false, and the cleared value
    // persists: the next onDraw also sends false unless onUpdateCanvas has set the flag again in
    // between.
    if(mSpenInView.isEditableTextBox()) {
      mIsScreenFramebuffer = false;
    }
    Log.d(TAG, "onDraw()");

    // The rectangle and flag are passed exactly as stored; after close the rectangle is null.
    mSpenInView.UpdateCanvas(c, mUpdateRect, mIsScreenFramebuffer);

  }

  public String getCanvasCacheFilePath(int canvasIndex) {
    // The index is logged before the guard, so the log line appears even when null is returned.
    Log.d(TAG, "getCanvasCacheFilePath index:" + canvasIndex);
    if(mSpenInView == null) return null;
    return mSpenInView.getCanvasCacheFilePath(canvasIndex);
  }

  /**
   * textureType is forwarded unchanged to all three texture calls; setExternalTexture returns
   * false with no engine, the same result as a refusal by the engine.
   */
  public SpenTextureInfo[] getCurrentTexture(int textureType) {
    if(mSpenInView == null) return null;
    return mSpenInView.getCurrentTexture(textureType);
  }

  public boolean setExternalTexture(int textureType, SpenTextureInfo[] textureInfo) {
    if(mSpenInView == null) return false;
    return mSpenInView.setExternalTexture(textureType, textureInfo);
  }

  public void resetExternalTexture(int textureType) {
    if(mSpenInView == null) return;
    mSpenInView.resetExternalTexture(textureType);
  }

  /**
   * The height limit is kept only in the engine, so getMaxHeight reads 0 when the engine is
   * missing rather than the last value passed here.
   */
  public void setMaxHeight(int maxHeight) {
    if(mSpenInView == null) return;
    mSpenInView.setMaxHeight(maxHeight);
  }

  public int getMaxHeight() {
    if(mSpenInView == null) return 0;
    return mSpenInView.getMaxHeight();
  }
}
