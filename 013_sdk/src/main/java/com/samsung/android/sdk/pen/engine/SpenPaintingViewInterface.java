package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

/**
 * The combined interface for the painting view. It extends the general, pen and eraser setting
 * interfaces, so an implementation also carries their methods; SpenPaintingView's pen and eraser
 * setting accessors come from there. The REPLAY_STATE_* constants run from 0 to 3 and are the
 * values getReplayState reports. Like every interface field they are implicitly public, static and
 * final. SpenPaintingView returns 0 for getReplayState before its delegate exists, so that case is
 * indistinguishable from REPLAY_STATE_STOPPED. SpenPaintingView names the second parameter of
 * setPaintingDoc isUpdate and forwards it unchanged. setLayerBackgroundBitmap has two overloads:
 * one takes a wrapping mode, the other a destination rectangle plus the full bitmap width and
 * height. They are separate methods, and an implementation must provide both.
 */
public interface SpenPaintingViewInterface extends SpenSettingViewInterface, SpenSettingViewPenInterface, SpenSettingViewEraserInterface
{
	/**
	 * Stopped state
	 */
	int REPLAY_STATE_STOPPED = 0;
	/**
	 * Playing state
	 */
	int REPLAY_STATE_PLAYING = 1;
	/**
	 * Paused state
	 */
	int REPLAY_STATE_PAUSED = 2;
	/**
	 * Finished state
	 */
	int REPLAY_STATE_ON_COMPLETE = 3;
	
	/**
	 * Releases the resources of the view.
	 * @see #setPaintingDoc(SpenPaintingDoc, boolean)
	 */
	void close();
		
	/**
	 * Loads the SpenPaintingDoc object to the view.
	 * @param paintingData SpenPaintingDoc object to be loaded
	 * @param clearHistory Whether to update the view
	 * @return Whether the operation succeeded
	 * @see SpenPaintingDoc#close()
	 * @see #getZoomRatio()
	 * @see #setZoom(float, float, float)
	 * @see #setBlankColor(int)
	 * @see #setPan(PointF)
	 */
	boolean setPaintingDoc(SpenPaintingDoc paintingData, boolean clearHistory);
	
	/**
	 * Sets whether zooming is enabled.
	 * @param zoomable Whether to enable zooming
	 * @see #getPan()
	 * @see #getZoomRatio()
	 * @see #isZoomable()
	 * @see #setBlankColor(int)
	 * @see #setPan(PointF)
	 * @see #setZoom(float, float, float)
	 */
	void setZoomable(boolean zoomable);
	
	/**
	 * Checks whether the Zoom function is enabled.
	 * @return Whether zooming is enabled
	 * @see #getPan()
	 * @see #getZoomRatio()
	 * @see #setBlankColor(int)
	 * @see #setPan(PointF)
	 * @see #setZoom(float, float, float)
	 * @see #setZoomable(boolean)
	 */
	boolean isZoomable();

	/**
	 * Sets the zoom ratio of the view around a center point.
	 * @param x Center point X
	 * @param y Center point Y
	 * @param zoom Zoom ratio
	 * @see #getPan()
	 * @see #getZoomRatio()
	 * @see #isZoomable()
	 * @see #setBlankColor(int)
	 * @see #setPan(PointF)
	 * @see #setZoomable(boolean)
	 */
	void setZoom(float x, float y, float zoom);

	/**
	 * Retrieves the zoom ratio of the view.
	 * @return Zoom ratio
	 */
	float getZoomRatio();
	
	/**
	 * Sets the maximum zoom ratio of the view.
	 * @param maxRatio Maximum zoom ratio
	 * @return Whether the value was changed
	 * @see #getMaxZoomRatio()
	 * @see #getMinZoomRatio()
	 * @see #setMinZoomRatio(float)
	 */
	boolean setMaxZoomRatio(float maxRatio);

	/**
	 * Retrieves the maximum zoom ratio of the view.
	 * @return Maximum zoom ratio
	 * @see #getMinZoomRatio()
	 * @see #setMaxZoomRatio(float)
	 * @see #setMinZoomRatio(float)
	 */
	float getMaxZoomRatio();

	/**
	 * Sets the minimum zoom ratio of the view.
	 * @param minRatio Minimum zoom ratio
	 * @return Whether the value was changed
	 * @see #getMaxZoomRatio()
	 * @see #getMinZoomRatio()
	 * @see #setMaxZoomRatio(float)
	 */
	boolean setMinZoomRatio(float minRatio);
	
	/**
	 * Retrieves the minimum zoom ratio of the view.
	 * @return Minimum zoom ratio
	 * @see #getMaxZoomRatio()
	 * @see #setMaxZoomRatio(float)
	 * @see #setMinZoomRatio(float)
	 */
	float getMinZoomRatio();
	
	/**
	 * Sets the panning value of the view.
	 * @param pan Panning coordinates
	 * @see #getPan()
	 * @see #getZoomRatio()
	 * @see #isZoomable()
	 * @see #setBlankColor(int)
	 * @see #setZoom(float, float, float)
	 * @see #setZoomable(boolean)
	 */
	void setPan(PointF pan);
	
	/**
	 * Retrieves the panning value of the view.
	 * @return Panning coordinates
	 */
	PointF getPan();
	
	/** 
	 * Sets the color of an area without an object in the view.
	 * @param blankColor Blank area's color
	 * @see #getZoomRatio()
	 * @see #isZoomable()
	 * @see #setPan(PointF)
	 * @see #setZoom(float, float,float)
	 * @see #setZoomable(boolean)
	 * @see #getPan()
	 */
	void setBlankColor(int blankColor);
	
	/** 
	 * Gets the color of an area without an object in the view.
	 * @return blank area's color
	 * @see #getZoomRatio()
	 * @see #isZoomable()
	 * @see #setBlankColor(int)
	 * @see #setPan(PointF)
	 * @see #setZoom(float, float,float)
	 * @see #setZoomable(boolean)
	 * @see #getPan()
	 */
	int getBlankColor();
	
	/**
	 * Sets the SpenPenChangeListener listener. 
	 * @param listener SpenPenChangeListener listener to be set
	 * @see #setPenDetachmentListener(SpenPenDetachmentListener)
	 * @see #setTouchListener(SpenTouchListener)
	 */
	void setPenChangeListener(SpenPenChangeListener listener);
		
	/**
	 * Updates the view.
	 */
	void update();
	
	/** @hide */
	void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] userDataList);
	
	/** @hide */
	void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] userDataList);
	
	/**
	 * Sets the SpenTouchListener that receives touch events before the view handles them.
	 * @param listener SpenTouchListener object
	 * @see #setTouchListener(SpenTouchListener)
	 */
	void setPreTouchListener(SpenTouchListener listener);
	
	/**
	 * Sets the SpenTouchListener value. 
	 * @param listener SpenTouchListener object
	 * @see #setPenChangeListener(SpenPenChangeListener)
	 */
	void setTouchListener(SpenTouchListener listener);
	
	/**
	 * Captures the specified area into a Bitmap object.
	 * @param area Area to be captured
	 * @return Bitmap object
	 * @see #capturePage(float, int)
	 * @see #captureLayer(float, int)
	 * @see #captureCurrentView(boolean)
	 */
	Bitmap captureRect(RectF area);
	
	/**
	 * Captures the page into a Bitmap object.
	 * @param ratio Size ratio of the Bitmap object relative to the canvas size.
	 * @param option Capture option flags
	 * @return Bitmap object
	 * @see #captureCurrentView(boolean)
	 * @see #captureLayer(float, int)
	 * @see #captureRect(RectF)
	 */
	Bitmap capturePage(float ratio, int option);
	
	/**
	 * Captures the current view into a Bitmap object.
	 * @param isTransparent Whether to include the blank area
	 * @return Bitmap object
	 * @see #capturePage(float, int)
	 * @see #captureLayer(float, int)
	 * @see #captureRect(RectF)
	 * @see #setTransparentBackgroundColor(boolean, int)
	 * @see #setTransparentBackgroundImage(Bitmap, int)
	 */
	Bitmap captureCurrentView(boolean isTransparent);
	
	/** @hide */
	boolean setTransparentBackgroundImage(Bitmap bitmap, int wrappingMode);
	
	/** @hide */
	boolean setTransparentBackgroundColor(boolean isTransparent, int color);
	
	/** @hide */
	boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, int wrappingmode);
	
	/**
	 * Sets whether to enable tooltips.
	 * @param enable Whether to enable tooltips
	 * @see #isToolTipEnabled()
	 */
	void setToolTipEnabled(boolean enable);
	
	/**
	 * Checks whether tooltips are enabled.
	 * @return Whether tooltips are enabled
	 * @see #setToolTipEnabled(boolean)
	 */
	boolean isToolTipEnabled();
	
	/**
	 * SpenPaintingView forwards this to its delegate and does nothing before the delegate exists.
	 * It has no return value, so callers cannot tell whether a stroke was in progress.
	 */
	void cancelStroke();
	
	/**
	 * Sets the SpenLongPressListener listener.
	 * @param listener SpenLongPressListener listener to be configured
	 * @see #setZoomListener(SpenZoomListener)
	 */
	void setLongPressListener(SpenLongPressListener listener);
	
	/**
	 * Sets the SpenZoomListener listener.
	 * @param listener SpenZoomListener listener to be configured
	 * @see #setLongPressListener(SpenLongPressListener)
	 */
	void setZoomListener(SpenZoomListener listener);
	
	/**
	 * Sets the SpenPenDetachmentListener listener. 
	 * @param listener SpenPenDetachmentListener listener to be configured
	 * @see #setLongPressListener(SpenLongPressListener)
	 * @see #setPenChangeListener(SpenPenChangeListener)
	 */
	void setPenDetachmentListener(SpenPenDetachmentListener listener);
	
	/**
	 * Sets whether to stretch the view to the specified size.
	 * @param flag Whether to use the stretched mode
	 * @param width Specified width
	 * @param height Specified height
	 * @see #setPaintingDoc(SpenPaintingDoc, boolean)
	 */
	boolean setForceStretchView(boolean flag, int width, int height);
	
	/**
	 * Sets whether to enable the horizontal smart scroll.
	 * @param isHorizontalSmartScrollEnabled Whether to enable the horizontal smart scroll
	 */
	void setHorizontalSmartScrollEnabled(boolean isHorizontalSmartScrollEnabled, Rect startRect, Rect endRect, int responseTime, int scrollTime);
	
	/**
	 * Checks whether the horizontal smart scroll is enabled.
	 * @return Whether the horizontal smart scroll is enabled
	 */
	boolean isHorizontalSmartScrollEnabled();
	
	/**
	 * Sets whether to enable the vertical smart scroll.
	 * @param isVerticalSmartScrollEnabled Whether to enable the vertical smart scroll
	 */
	void setVerticalSmartScrollEnabled(boolean isVerticalSmartScrollEnabled, Rect startRect, Rect endRect, int responseTime, int scrollTime);
	
	/**
	 * Checks whether the vertical smart scroll is enabled.
	 * @return Whether the vertical smart scroll is enabled
	 */
	boolean isVerticalSmartScrollEnabled();

	/**
	 * Captures a layer into a Bitmap object.
	 * @param ratio Size ratio of the Bitmap object relative to the canvas size.
	 * @param layerId Layer ID
	 */
	Bitmap captureLayer(float ratio, int layerId);
	
	/**
	 * Plays a recorded stroke animation.
	 * @return Whether the animation was started
	 * @see SpenLayeredReplayListener
	 * @see #stopReplay()
	 * @see #pauseReplay()
	 * @see #resumeReplay()
	 */
	boolean startReplay();
	
	/**
	 * Stops a replaying stroke animation.
	 * @return Whether the animation was stopped
	 * @see #startReplay()
	 */
	boolean stopReplay();
	
	/**
	 * Pauses a recorded stroke animation.
	 * @return Whether the animation was paused
	 * @see #resumeReplay()
	 * @see #startReplay()
	 */
	boolean pauseReplay();

	/**
	 * Resumes a paused stroke animation.
	 * @return Whether the animation was resumed
	 * @see #pauseReplay()
	 * @see #startReplay()
	 */
	boolean resumeReplay();

	/**
	 * Returns the replay state of a recorded stroke animation.
	 * @return Animation playing state
	 * @see #startReplay()
	 * @see #stopReplay()
	 * @see #pauseReplay()
	 * @see #resumeReplay()
	 */
	int getReplayState();

	/**
	 * Sets the speed of a replaying stroke animation.
	 * @param speed Animation playing speed
	 * @see #getReplayState()
	 * @see #startReplay()
	 * @see #stopReplay()
	 * @see #pauseReplay()
	 * @see #resumeReplay()
	 */
	boolean setReplaySpeed(int speed);

	/**
	 * Sets a position of a recorded stroke animation.
	 * @param millis Animation position
	 */
	boolean setReplayPosition(int millis);

	/**
	 * Sets a replay event listener.
	 * @param listener SpenLayeredReplayListener listener to be configured
	 * @see com.samsung.android.sdk.pen.engine.SpenLayeredReplayListener
	 */
	void setReplayListener(SpenLayeredReplayListener listener);
	
	/**
	 * Returns duration of a recorded stroke animation.
	 */
	int getReplayDuration();
	
	/**
	 * SpenPaintingView forwards this to its delegate and ignores the call before the delegate
	 * exists.
	 */
	public void setRulerEnabled(boolean enable);
	
	/**
	 * SpenPaintingView returns false before its delegate exists, the same value as a disabled
	 * ruler.
	 */
	public boolean isRulerEnabled();
	
	/**
	 * SpenPaintingView forwards this to its delegate. Like cancelStroke, it returns nothing, so a
	 * call with no stroke in progress cannot be detected by the caller.
	 */
	public void commitStroke();

	/** 
	 * Sets the colorpicker event input listener.
	 * @param listener SpenColorPickerListener listener to be configured
	 */
	void setColorPickerListener(SpenColorPickerListener listener);
	
	/** 
	 * Gets the rectangle area for drawing the canvas using the margin in each direction.
	 * @param lMargin Left margin
	 * @param tMargin Top margin
	 * @param rMargin Right margin
	 * @param bMargin Bottom margin
	 */
	RectF getValidRect(int lMargin, int tMargin, int rMargin, int bMargin);
	
	
	/** @hide */
	boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, RectF dstRect, int fullBitmapWidth, int fullBitmapHeight);

	boolean setLayerBitmap(int layerId, Bitmap bitmap, int wrappingMode);

	void setMouseWheelZoomEnabled(boolean isEnabled);

	void setPaperEnabled(boolean enable);

	boolean isPaperEnabled();
}
