/*
 * Declares the contract of an in-view pen engine. It covers the surface lifecycle, redraw, page
 * binding and page dragging, zoom and pan, capture, replay, the zoom pad, stroke frames, listener
 * registration and forwarded Android view events. It also inherits the setting contracts for pen,
 * eraser, remover, text, shape and selection tools. The interface holds declarations only, so
 * return values and any needed call order come from the implementing class. The view callbacks
 * take the same parameters as the Android View methods of the same names, so a hosting view can
 * pass its own events straight through.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewShapeInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private, so only types in this engine package can implement or reference it; the
 * extended setting interfaces add the per-tool getters and setters to every implementation.
 */
interface SpenInViewInterface extends SpenSettingViewInterface, SpenSettingViewPenInterface,
SpenSettingViewEraserInterface, SpenSettingViewRemoverInterface, SpenSettingViewTextInterface,
SpenSettingViewShapeInterface, SpenSettingViewSelectionInterface {

	public void close();

	/**
	 * The surface callbacks take the android.view.Surface directly rather than a holder; the
	 * create and change variants return a boolean success flag.
	 */
	public boolean surfaceCreated(Surface surface);

	public boolean surfaceChanged(Surface surface, int format, int width);

	public void surfaceDestroyed();

	public void update();

	public void updateWithAnimation();

	public void updateScreen();

	public boolean isLongPressEnabled();

	public boolean setLongPressEnabled(boolean enabled);

	public boolean isTextCursorEnabled();

	public boolean setTextCursorEnabled(boolean enabled);

	public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] updateinfo);

	public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] updateinfo);

	public Bitmap captureCurrentView(boolean backgroundOnly);

	/**
	 * Three capture overloads share a maximum size; the second adds a flag that forces the aspect
	 * ratio to be kept, and the third adds an extra area used when the ratio is not kept.
	 */
	public Bitmap capturePage(float maxSize);

	public Bitmap capturePage(float maxSize, boolean forceToKeepRatio);

	public Bitmap capturePage(float maxSize, int extraAreaInNoRatioKeepMode);

	public Bitmap captureOnBackground();

	public void setZoomable(boolean zoomable);

	public boolean isZoomable();

	public void setZoom(float scale, float panX, float panY);

	public float getZoomRatio();

	public PointF getFrameStartPosition();

	public boolean setMaxZoomRatio(float ratio);

	public float getMaxZoomRatio();

	public boolean setMinZoomRatio(float ratio);

	public float getMinZoomRatio();

	public void setPan(PointF pan);

	public PointF getPan();

	public void setBlankColor(int color);

	public int getBlankColor();

	/**
	 * One page binding takes only a zoomable flag; the next takes an explicit width, height and
	 * ratio.
	 */
	public boolean setPageDoc(SpenPageDoc page, boolean zoomable);

	public boolean setPageDoc(SpenPageDoc page, int width, int height, float ratio);

	/**
	 * Drag binding either passes the old, current and new pages with a left-or-right flag, or
	 * passes a single page with an integer direction; cancelPageDrag undoes either form.
	 */
	public boolean setPageDocDrag(SpenPageDoc oldPage, SpenPageDoc curPage, SpenPageDoc newPage, boolean isDragTowardLeft);

	public boolean setPageDocDrag(SpenPageDoc page, int direction);

	public boolean cancelPageDrag();

	public void setSmartScaleEnabled(boolean enabled, Rect padding, int width, int height, float ratio);

	public boolean isSmartScaleEnabled();

	public void setHorizontalSmartScrollEnabled(boolean enabled, Rect padding, Rect buttonPadding, int height, int margin);

	public boolean isHorizontalSmartScrollEnabled();

	public void setVerticalSmartScrollEnabled(boolean enabled, Rect padding, Rect buttonPadding, int width, int margin);

	public boolean isVerticalSmartScrollEnabled();

	public void setControl(SpenControlBase control);

	public SpenControlBase getControl();

	public void startReplay();

	public void stopReplay();

	public void pauseReplay();

	public void resumeReplay();

	public int getReplayState();

	public void setReplaySpeed(int speed);

	public void setReplayPosition(int position);

	public void setDottedLineEnabled(boolean enabled, int width, int length, int space, float[] color, float span);

	public boolean isDottedLineEnabled();

	public void setHighlight(ArrayList<SpenHighlightInfo> highlightList);

	public void clearHighlight();

	/**
	 * Temporary-stroke capture is bracketed by start and stop; the getter returns the same
	 * ArrayList<SpenObjectStroke> type that SpenMorphingAnimationHandler reads from a message.
	 */
	public void startTemporaryStroke();

	public void stopTemporaryStroke();

	public ArrayList<SpenObjectStroke> getTemporaryStroke();

	public void setScrollBarEnabled(boolean enabled);

	public boolean isScrollBarEnabled();

	public void setHorizontalScrollBarEnabled(boolean enabled);

	public boolean isHorizontalScrollBarEnabled();

	public void setVerticalScrollBarEnabled(boolean enabled);

	public boolean isVerticalScrollBarEnabled();

	public void setHyperTextViewEnabled(boolean enabled);

	public boolean isHyperTextViewEnabled();

	public void setToolTipEnabled(boolean enabled);

	public boolean isToolTipEnabled();

	public RectF getZoomPadBoxRect();

	public RectF getZoomPadRect();

	public boolean isZoomPadDrawing();

	public void setZoomPadBoxHeight(float height);

	public float getZoomPadBoxHeight();

	public void setZoomPadBoxPosition(PointF pos);

	public PointF getZoomPadBoxPosition();

	public void setZoomPadPosition(PointF pos);

	public PointF getZoomPadPosition();

	public void startZoomPad();

	public void stopZoomPad();

	public boolean isZoomPadEnabled();

	public void setZoomPadBoxHeightEnabled(boolean enabled);

	public void setZoomPadButtonEnabled(boolean left, boolean right, boolean center, boolean top, boolean bottom);

	public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList);

	public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int color);

	public void cancelStroke();

	public void setPreTouchListener(SpenTouchListener listener);

	public void setTouchListener(SpenTouchListener listener);

	public void setHoverListener(SpenHoverListener listener);

	public void setLongPressListener(SpenLongPressListener listener);

	public void setReplayListener(SpenReplayListener listener);

	/**
	 * Overload that registers the layered listener, whose progress callback also reports the layer
	 * ID and layer count.
	 */
	public void setReplayListener(SpenLayeredReplayListener listener);

	public void setColorPickerListener(SpenColorPickerListener listener);

	public void setZoomListener(SpenZoomListener listener);

	public void setPageEffectListener(SpenPageEffectListener listener);

	public void setPenDetachmentListener(SpenPenDetachmentListener listener);

	public void setPenChangeListener(SpenPenChangeListener listener);

	public void setEraserChangeListener(SpenEraserChangeListener listener);

	public void setRemoverChangeListener(SpenRemoverChangeListener listener);

	public void setTextChangeListener(SpenTextChangeListener listener);

	public void setTextScrollListener(SpenTextScrollListener listener);

	public void setShapeChangeListener(SpenShapeChangeListener listener);

	public void setSelectionChangeListener(SpenSelectionChangeListener listener);

	public void setControlListener(SpenControlListener listener);

	public void setFlickListener(SpenFlickListener listener);

	public void setPreDrawListener(SpenDrawListener listener);

	public void setPostDrawListener(SpenDrawListener listener);

	public void setHyperTextListener(SpenHyperTextListener listener);

	public void setZoomPadListener(SpenZoomPadListener listener);

	public void setPageDragListener(SpenPageDragListener listener);

	public void setImageAnimationListener(SpenImageAnimationListener listener);

	public void setZoomAnimationListener(SpenZoomAnimationListener listener);

	/**
	 * Taking a stroke frame needs an Activity and a parent ViewGroup for the UI it shows; retake
	 * starts from an existing container instead of a stroke list.
	 */
	public void takeStrokeFrame(Activity activity, ViewGroup parentView, List<SpenObjectStroke> strokeList,
			SpenStrokeFrameListener listener);

	public void retakeStrokeFrame(Activity activity, ViewGroup parentView, SpenObjectContainer container,
			SpenStrokeFrameListener listener);

	public void changeStrokeFrame(SpenObjectContainer container);

	public void cancelStrokeFrame();

	public boolean setForceStretchView(boolean enabled, int width, int height);

	public void setDoubleTapZoomable(boolean zoomable);

	public void setPenTooltipImage(String penName, Drawable image);

	public void setZoomDistance(int distance);

	public boolean setTransparentBackgroundImage(Bitmap image, int translucency, int scaleH, int scaleV, boolean scaleKeepRatio);

	public boolean setTransparentBackgroundColor(boolean enabled, int translucency);

	public void setSetPageDocListener(SpenSetPageDocListener listener);

	/**
	 * These mirror Android View callbacks so a hosting view can forward its touch, hover, layout,
	 * focus, visibility and size events.
	 */
	public boolean onTouchEvent(MotionEvent event);

	public boolean onHoverEvent(MotionEvent event);

	public void onLayout(boolean changed, int left, int top, int right, int bottom);

	public void onWindowFocusChanged(boolean hasWindowFocus);

	public void onVisibilityChanged(View changedView, int visibility);

	public void onSizeChanged(int w, int h, int oldw, int oldh);

	public boolean getPageDocTransparency();
	
	/**
	 * Declared without a modifier, which is still public inside an interface; the zoomWindow flag
	 * lets one draw path also serve a zoom window.
	 */
	void UpdateCanvas(Canvas canvas, RectF area, boolean zoomWindow);
	public void setView(View view);

	public void setParent(ViewGroup parentView);

	public boolean isEditableTextBox();   

	public ArrayList<SpenObjectBase> findObjectInRect(int type, RectF rect, boolean containPerfectObj);

	public boolean GetPageEffectWorking();
	
	/**
	 * Screen geometry getters report the on-screen start offset and size in whole pixels.
	 */
	public int GetScreenStartX();
	
	public int GetScreenStartY();
	
	public int GetScreenWidth();
	
	public int GetScreenHeight();
	
	public int GetRtoBmpItstScrWidth();
	
	public int GetRtoBmpItstScrHeight();

	/**
	 * Auto recognition can be toggled, run on demand through doAutoRecognition, and observed
	 * through the listener type nested in SpenSurfaceView.
	 */
	public void setAutoRecognition(boolean enable);

	public void doAutoRecognition();

	public void stopAnimation();

	public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener listener);

	public void setUnderline(boolean enabled);

	public void stopTouch(boolean isStop);

	public void enableHapticSound(boolean enable);
}
