/*
 * Shows a pad that magnifies a box region of the shared canvas layers, and lets a pen draw live
 * strokes onto a separate floating bitmap kept at document scale. updateFrameBuffer copies the
 * region under the box from the layer bitmaps into the pad bitmap. onTouchInput scales view points
 * by mBoxHeight / mHeight / mRatio for the pen, cuts strokes at the pad edges by building down and
 * up events, and passes the view-space events to the ActionListener. onDraw draws the pad bitmap,
 * then the floating bitmap, then any eraser or remover circle, and PadMovingView draws the moving
 * rectangle, border and top band. createBitmap must run before strokes are drawn, setLayer and the
 * pan, zoom and screen-start setters before the frame buffer is built, and close releases the
 * bitmaps and the pen manager.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenManager;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("ViewConstructor")
class SpenNotePadDrawing extends View {
	/**
	 * Border width in view pixels, despite the constant-style name; setStrokeWidth changes it, and
	 * it serves as the border line width and as the inset that onDraw and PadMovingView trim from
	 * each bitmap.
	 */
	private float STROKE_PAD_BORDER_WIDTH = 4;
	private final static int PAD_LINE_COLOR = 0x5511182D;
	private final static int PAD_MOVING_RECT_COLOR = 0x4779CAF2;
	private final static int TRANSPARENCY_DEGREE = 85;

	/**
	 * These three flags are raised by checkPen after a stroke ends with the matching pen, and are
	 * lowered only through the setBeautifyPen, setMagicPen and setMarkerPen setters.
	 */
	public boolean mIsBeatify = false;
	public boolean mIsMagic = false;
	public boolean mIsMarker = false;

	private Context mContext;
	/**
	 * Layer bitmaps in document coordinates, given by setLayer; close drops this reference but
	 * never recycles the bitmaps.
	 */
	private ArrayList<Bitmap> mCanvasLayer;
	/**
	 * Target bitmap of the current pen, holding only the stroke being drawn, at document scale
	 * rather than view scale.
	 */
	private Bitmap mFloatingLayer = null;
	/**
	 * View-sized bitmap holding the box region of the canvas layers, rebuilt on each
	 * updateFrameBuffer call.
	 */
	private Bitmap mPadLayer;
	/**
	 * Box region of the bitmap passed to setReferenceBitmap, scaled to pad size and handed to the
	 * MagicPen.
	 */
	private Bitmap mReferenceBitmap;
	private int mWidth;
	private int mHeight;
	/**
	 * mOrgWidth and mOrgHeight are set only by createBitmap, not by updatePadLayer, so the border
	 * drawn by PadMovingView keeps the size from createBitmap.
	 */
	private int mOrgWidth;
	private int mOrgHeight;
	private SpenPenManager mPenManager = null;
	private SpenPen mCurrentPen = null;
	/**
	 * Compared with each incoming pen name so that a new pen is created only when the name
	 * changes.
	 */
	private String mPenName = "";
	/**
	 * True from the start of a stroke until its end; while false, pen drawing and most listener
	 * calls are skipped.
	 */
	private boolean mIsStrokeDrawing = false;
	private Paint mPadPaint;
	private Paint mPadLinePaint;
	private final Paint mBackgroundPaint;
	private Paint mSrcPaint;
	private Paint mAntiAliasPaint;
	private SpenSettingEraserInfo mEraserSettingInfo = null;
	private SpenSettingRemoverInfo mRemoverSettingInfo = null;
	private Paint mCirclePaint = null;
	/**
	 * Circle centre in view pixels; it starts at (-100, -100) and returns there on up or cancel so
	 * no preview shows.
	 */
	private PointF mCirclePoint = new PointF(-100, -100);
	/**
	 * onDraw draws a circle only for a positive radius, so the values 0 and -100 used elsewhere
	 * both hide it.
	 */
	private float mCircleRadius = 0;
	private float mRemoverRadius = 0;
	/**
	 * Set when onTouchInput has already closed the stroke for this event, so the trailing cancel
	 * handling does not run twice.
	 */
	private boolean mIsPenUp = false;
	/**
	 * Set by a pointer down or up; the next one-pointer move is then treated by the eraser as a
	 * fresh down.
	 */
	private boolean mIsMultiTouch = false;
	/**
	 * Set when a stroke was cut at the pad edge; while set, moves with more than one pointer are
	 * ignored, and a one-pointer move clears it and starts a new stroke.
	 */
	private boolean mIsOOV = false;
	PadMovingView mPadMovingView;
	private boolean isArabic = false;
	private RectF mAutoMovingRect;
	private float mOffsetX = 0;
	/**
	 * Height of the band that PadMovingView fills at the top of the pad; it also lengthens the
	 * border rectangle by the same amount.
	 */
	private float mOffsetY = 0;
	/**
	 * The screen start, pan delta and zoom ratio below feed absoluteCoordinate; mRatio also scales
	 * touch points, the floating bitmap size and the circle sizes.
	 */
	private int mScreenStartX = 0;
	private int mScreenStartY = 0;
	private float mDeltaX = 0;
	private float mDeltaY = 0;
	private float mRatio = 1f;
	/**
	 * Box height in document units; mBoxHeight / mHeight converts pad pixels to document units.
	 */
	private float mBoxHeight;
	/**
	 * Lowered when a stroke ends and raised again only by refresh.
	 */
	private boolean isRefreshed = true;
	/**
	 * Last event handled inside the pad; null means the next move starts a new stroke through
	 * getFirst.
	 */
	private MotionEvent preEvent = null;
	private ActionListener mActionListener;
    /**
     * Last view-space point given to the pen; it is where the up events built by createEvent and
     * getLast are placed.
     */
    private PointF prePoint = null;

	public SpenNotePadDrawing (Context context, float PT) {
		super(context);
		mContext = context;
		mPadPaint = new Paint();
		mPadLinePaint = new Paint();
		mPadLinePaint.setColor(PAD_LINE_COLOR);
		mPadLinePaint.setStyle(Paint.Style.STROKE);
		mPadLinePaint.setStrokeWidth(STROKE_PAD_BORDER_WIDTH);
		mPadLinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(PAD_LINE_COLOR);

		mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mBackgroundPaint.setAlpha(TRANSPARENCY_DEGREE);

		mSrcPaint = new Paint();
		mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		mSrcPaint.setAntiAlias(true);
		mSrcPaint.setFilterBitmap(true);

		mAntiAliasPaint = new Paint();
		mAntiAliasPaint.setAntiAlias(true);
		mAntiAliasPaint.setFilterBitmap(true);

		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setColor(0xff000000);

		// Chooses which side of the moving rectangle PadMovingView trims by the border width;
		// setArabic can override this.
		if( Locale.getDefault().getLanguage().equals("ar") )
		{
			isArabic = true;
		}
		else
		{
			isArabic = false;
		}
		// The child view reads this object's paints, rectangles and sizes directly, and onDraw
		// invalidates it on every frame.
		mPadMovingView = new PadMovingView(mContext);
	}

	/**
	 * After close, the paints and mCirclePoint are null, so the eraser and remover touch handlers
	 * must not be called again; onTouchInput returns false because no pen remains.
	 */
	public void close() {
		mCanvasLayer = null;
		mIsStrokeDrawing = false;
		if (mReferenceBitmap != null) {
			mReferenceBitmap.recycle();
			mReferenceBitmap = null;
		}
		if (mPenManager != null) {
			// The current pen is destroyed before its manager is closed, since it was created by
			// that manager.
			if (mCurrentPen != null) {
				mPenManager.destroyPen(mCurrentPen);
				mCurrentPen = null;
			}
			mPenManager.close();
			mPenManager = null;
		}
		if (mFloatingLayer != null && !mFloatingLayer.isRecycled()) {
			mFloatingLayer.recycle();
			mFloatingLayer = null;
		}

		if (mPadLayer != null && !mPadLayer.isRecycled()) {
			mPadLayer.recycle();
			mPadLayer = null;
		}
		mAutoMovingRect = null;
		mPadPaint = null;
		mPadLinePaint = null;
		mSrcPaint = null;
		mAntiAliasPaint = null;
		mCirclePaint = null;
		mCirclePoint = null;
		mEraserSettingInfo = null;
		mRemoverSettingInfo = null;
		preEvent = null;
		mActionListener = null;
		mContext = null;
	}

	public void createBitmap(int width, int height) {
		if (mFloatingLayer != null)
			mFloatingLayer.recycle();
		// Only positive sizes build new bitmaps and reset the size, radius and stroke state.
		if(width > 0 && height > 0)
		{
			// When zoomed out the floating bitmap grows by 1 / mRatio: a 800 x 200 pad at ratio
			// 0.5 gives a 1600 x 400 floating bitmap, while at ratio 2 it stays 800 x 200.
			if (mRatio < 1) {
				mFloatingLayer = Bitmap.createBitmap((int)Math.ceil(width/mRatio), (int)Math.ceil(height/mRatio), Bitmap.Config.ARGB_8888);
			} else {
				mFloatingLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			if (mPadLayer != null)
				mPadLayer.recycle();
			mPadLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The pen is moved to the new floating bitmap because the previous one was just
			// recycled.
			if(mCurrentPen != null)
				mCurrentPen.setBitmap(mFloatingLayer);
			mWidth = width;
			mHeight = height;
			mOrgWidth = width;
			mOrgHeight = height;
			mCircleRadius = 0;
			mRemoverRadius = 0;
			mIsStrokeDrawing = false;
		}
	}

	/**
	 * Changes mWidth and mHeight, which set the touch clip rectangle and the coordinate scaling,
	 * but leaves the floating bitmap and the original sizes as they are.
	 */
	public void updatePadLayer(int width, int height){
		if (mPadLayer != null)
			mPadLayer.recycle();
		mPadLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mWidth = width;
		mHeight = height;
	}

	//java 좌표기반의 레이어를 설정한다.
	public void setLayer(ArrayList<Bitmap> layer) {
		mCanvasLayer = layer;
	}

	public void setPanAndZoom(float deltaX, float deltaY, float ratio) {
		mDeltaX = deltaX;
		mDeltaY = deltaY;
		mRatio = ratio;
	}

	public void setScreenStart(int screenStartX, int screenStartY) {
		mScreenStartX = screenStartX;
		mScreenStartY = screenStartY;
	}

	public void offset(float x, float y) {
		mOffsetX = x;
		mOffsetY = y;
	}

	/**
	 * The rectangle is drawn by PadMovingView; invalidating this view redraws it, because onDraw
	 * here invalidates the child.
	 */
	public void updateRect(RectF rect) {
		mAutoMovingRect = rect;
		invalidate();
	}

	public void setBoxHeight(float height) {
		mBoxHeight = height;
	}

	/**
	 * Updates both the inset used for trimming and the border paint, so the two stay equal.
	 */
	public void setStrokeWidth (float width) {
		STROKE_PAD_BORDER_WIDTH = width;
		if(mPadLinePaint != null) {
			mPadLinePaint.setStrokeWidth(STROKE_PAD_BORDER_WIDTH);
		}
	}

	public String getPenName () {
		return mPenName;
	}

	/**
	 * The pen manager is created on first use; each call then applies the floating bitmap, color
	 * and size to the current pen, even when the pen was not recreated.
	 */
	public void setPenSettingInfo ( SpenSettingPenInfo penInfo) {
		if (mPenManager == null)
			mPenManager = new SpenPenManager(mContext);
		try {
			// On a new name the old pen is destroyed before its replacement is created.
			if (!mPenName.equals(penInfo.name)) {
				mPenName = penInfo.name;
				if (mCurrentPen != null)
					mPenManager.destroyPen(mCurrentPen);
				mCurrentPen = mPenManager.createPen(penInfo.name);
			}
			mCurrentPen.setBitmap(mFloatingLayer);
			mCurrentPen.setColor(penInfo.color);
			mCurrentPen.setSize(penInfo.size);
			// attribute 3: curve support, attribute 4: advanced setting support
			if (mCurrentPen.getPenAttribute(3))
				mCurrentPen.setCurveEnabled(penInfo.isCurvable);
			if (mCurrentPen.getPenAttribute(4))
				mCurrentPen.setAdvancedSetting(penInfo.advancedSetting);

			// Magic Pen should have reference Bitmap for initialization
			if (mPenName != null) {
				// MagicPen also gets the reference bitmap again on every ACTION_DOWN, so a later
				// setReferenceBitmap call still reaches it.
				if (mPenName.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
					if (mReferenceBitmap != null) {
						mCurrentPen.setReferenceBitmap(mReferenceBitmap);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			// Any failure to create or set up the pen is only printed, so the name may already be
			// updated while the previous pen remains.
			e.printStackTrace(); // Ignore Exception
		} catch (InstantiationException e) {
			e.printStackTrace(); // Ignore Exception
		} catch (IllegalAccessException e) {
			e.printStackTrace(); // Ignore Exception
		} catch (Exception e) {
			e.printStackTrace(); // Ignore Exception
		}
	}

	public void setEraserSettingInfo ( SpenSettingEraserInfo eraserInfo) {
		mEraserSettingInfo = eraserInfo;
	}

	public void setRemoverSettingInfo ( SpenSettingRemoverInfo removerInfo) {
		mRemoverSettingInfo = removerInfo;
	}

	public void setReferenceBitmap(Bitmap mRef, RectF boxRect) {
		// Needs the pad bitmap and the layer list, since the result takes the pad size and the box
		// is mapped with the same pan and zoom state.
		if ( mRef == null || mRef.isRecycled() || mPadLayer == null || mPadLayer.isRecycled() || mCanvasLayer == null ) {
			return;
		}
		if ( mReferenceBitmap != null ) {
			mReferenceBitmap.recycle();
		}
		mReferenceBitmap = Bitmap.createBitmap(mPadLayer.getWidth(), mPadLayer.getHeight(), mPadLayer.getConfig());
		Canvas canvas = new Canvas(mReferenceBitmap);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// The box is mapped from screen to document coordinates and widened to whole pixels, and
		// that part of mRef is stretched over the whole pad.
		RectF abRectF = new RectF();
		absoluteCoordinate(abRectF, boxRect);
		Rect abRect = new Rect();
		SpenEngineUtil.ExtendRectFromRectF(abRect, abRectF);

		RectF dstRect = new RectF();
		dstRect.set(0, 0, mWidth, mHeight);

		mRef.setPixel(0, 0, mRef.getPixel(0, 0));
		canvas.drawBitmap(mRef, abRect, SpenEngineUtil.MakeNewExtendRect(dstRect), mAntiAliasPaint);
	}

	public Bitmap getBitmap() {
		return mPadLayer;
	}
	
	public void setPadLayer(Bitmap bitmap) {
		mPadLayer = bitmap;
	}

	/**
	 * Does nothing until setLayer and createBitmap have run; the box is mapped to document space
	 * by absoluteCoordinate and each layer's part under it is scaled to mWidth x mHeight.
	 */
	public void updateFrameBuffer(boolean bInvalidate, RectF boxRect) {
		if (mPadLayer == null || mPadLayer.isRecycled() || mCanvasLayer == null) {
			return;
		}

		Canvas canvas = new Canvas(mPadLayer);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		RectF abRectF = new RectF();
		absoluteCoordinate(abRectF, boxRect);
		Rect abRect = new Rect();
		SpenEngineUtil.ExtendRectFromRectF(abRect, abRectF);

		RectF dstRect = new RectF();
		dstRect.set(0, 0, mWidth, mHeight);

		for (int i = 0; i < mCanvasLayer.size(); i++) {
			Bitmap bitmap = mCanvasLayer.get(i);
			if (bitmap == null || bitmap.isRecycled())
				continue;
			bitmap.setPixel(0, 0, bitmap.getPixel(0, 0));
			// Layer 0 is drawn with the SRC paint so it replaces the cleared pixels, and the later
			// layers are blended over it with the anti-alias paint.
			if (i == 0) {
				// Wide pads draw layer 0 in two halves: with mWidth 5000 and a 1000-wide source
				// starting at L, the right half maps L+500..L+1000 to 2500..5000, then the left
				// half maps L..L+500 to 0..2500.
				if (dstRect.width() > 4000) {
					float dstOff = dstRect.width() / 2;
					int abOff = abRect.width() / 2;
					dstRect.left += dstOff;
					abRect.left += abOff;
					canvas.drawBitmap(bitmap, abRect, SpenEngineUtil.MakeNewExtendRect(dstRect), mSrcPaint);
					dstRect.offset(-dstOff, 0);
					abRect.offset(-abOff, 0);
					canvas.drawBitmap(bitmap, abRect, SpenEngineUtil.MakeNewExtendRect(dstRect), mSrcPaint);
					// Both rectangles are restored to full width so the later layers use the whole
					// box.
					dstRect.right += dstOff;
					abRect.right += abOff;
				} else {
					canvas.drawBitmap(bitmap, abRect, SpenEngineUtil.MakeNewExtendRect(dstRect), mSrcPaint);
				}
			} else {
				canvas.drawBitmap(bitmap, abRect, SpenEngineUtil.MakeNewExtendRect(dstRect), mAntiAliasPaint);
			}
		}
		// postInvalidate is used so this method may be called from a thread other than the UI
		// thread.
		if (bInvalidate)
			postInvalidate();
	}
	
	public boolean isRefreshed() {
		return isRefreshed;
	}

	/**
	 * Requires createBitmap to have run, since the floating bitmap is cleared here; it also ends
	 * any stroke and hides both circles.
	 */
	public void refresh() {
		isRefreshed = true;
		mIsStrokeDrawing = false;
		preEvent = null;
		mFloatingLayer.eraseColor(0);
		mRemoverRadius = -100;
		mCircleRadius = -100;
	}

	public void setActionListener(ActionListener actionListener) {
		mActionListener = actionListener;
	}

	@SuppressLint("Recycle")
	private MotionEvent createEvent(MotionEvent event, PointF point, int action){
		long downTime = event.getDownTime();
		long eventTime = event.getEventTime();
		int metaState = event.getMetaState();
		int buttonState = event.getButtonState();
		float xPrecision = event.getXPrecision();
		float yPrecision = event.getYPrecision();
		int deviceId = event.getDeviceId();
		int edgeFlags = event.getEdgeFlags();
		int source = event.getSource();
		int flags = event.getFlags();
		int toolType = event.getToolType(0);

		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
		pp[0] = new MotionEvent.PointerProperties();
		pp[0].toolType = toolType;

		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];

		pc[0] = new MotionEvent.PointerCoords();
		if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
			pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
			pc[0].pressure = 0.5f;
		}
		event.getPointerCoords(0, pc[0]);

		MotionEvent newEvent = null;
		pc[0].x = prePoint.x;
		pc[0].y = prePoint.y;
		if (toolType != MotionEvent.TOOL_TYPE_FINGER)
			pc[0].pressure = preEvent.getPressure();
		newEvent = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState,
				xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
		return newEvent;
	}
	@SuppressLint("Recycle")
	private MotionEvent relativeCoordinate(MotionEvent motionEvent) {
		int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
		long downTime = motionEvent.getDownTime();
		long eventTime = motionEvent.getEventTime();
		int metaState = motionEvent.getMetaState();
		int buttonState = motionEvent.getButtonState();
		float xPrecision = motionEvent.getXPrecision();
		float yPrecision = motionEvent.getYPrecision();
		int deviceId = motionEvent.getDeviceId();
		int edgeFlags = motionEvent.getEdgeFlags();
		int source = motionEvent.getSource();
		int flags = motionEvent.getFlags();

		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
		pp[0] = new MotionEvent.PointerProperties();
		pp[0].toolType = motionEvent.getToolType(0);

		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
		pc[0] = new MotionEvent.PointerCoords();
		if (motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
			pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
			pc[0].pressure = 0.5f;
		}
		motionEvent.getPointerCoords(0, pc[0]);
		
		MotionEvent newEvent = null;
		// The first historical sample starts the new event and the rest, plus the current point,
		// are added with addBatch so that each sample keeps its own time.
		if (motionEvent.getHistorySize() >  0) {
			pc[0].x =  motionEvent.getHistoricalX(0) * mBoxHeight / mHeight / mRatio;
			pc[0].y = motionEvent.getHistoricalY(0) * mBoxHeight / mHeight / mRatio;
			pc[0].pressure = motionEvent.getHistoricalPressure(0);
			
			// Finger input gets a fixed pressure of 0.5 and tilt of 0.8 at each sample, since a
			// finger gives no real stylus values.
			if (motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
				pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
				pc[0].pressure = 0.5f;
			}
			
			newEvent = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState,
										buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

			for (int i = 1; i < motionEvent.getHistorySize(); i++) {
				pc[0].pressure = motionEvent.getHistoricalPressure(i);
				pc[0].x =  motionEvent.getHistoricalX(i) * mBoxHeight / mHeight / mRatio;
				pc[0].y = motionEvent.getHistoricalY(i) * mBoxHeight / mHeight / mRatio;
				
				if (motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
					pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
					pc[0].pressure = 0.5f;
				}
				newEvent.addBatch(motionEvent.getHistoricalEventTime(i), pc, metaState);

			}
			pc[0].x = motionEvent.getX() * mBoxHeight / mHeight / mRatio;
			pc[0].y = motionEvent.getY() * mBoxHeight / mHeight / mRatio;
			pc[0].pressure = motionEvent.getPressure();
			
			if (motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
				pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
				pc[0].pressure = 0.5f;
			}
			newEvent.addBatch(motionEvent.getEventTime(), pc, metaState);
		} else {
			pc[0].x =  motionEvent.getX(0) * mBoxHeight / mHeight / mRatio;
			pc[0].y = motionEvent.getY(0) * mBoxHeight / mHeight / mRatio;
			pc[0].pressure = motionEvent.getPressure(0);
			
			if (motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
				pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
				pc[0].pressure = 0.5f;
			}
			newEvent = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState,
										buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
			
			
		}
		
		return newEvent;
	}

	@SuppressLint("Recycle")
	private List<MotionEvent> getFirst(MotionEvent event, RectF bitmapRect) {
		List<MotionEvent> eventList = new ArrayList<MotionEvent>();
		MotionEvent motionEvent = null;
		MotionEvent downEvent = null;
		MotionEvent downNewEv = null;
		MotionEvent newEv = null;
		MotionEvent orgEv = null;

		long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
		int metaState = event.getMetaState();
		int buttonState = event.getButtonState();
		float xPrecision = event.getXPrecision();
		float yPrecision = event.getYPrecision();
		int deviceId = event.getDeviceId();
		int edgeFlags = event.getEdgeFlags();
		int source = event.getSource();
		int flags = event.getFlags();
		int toolType = event.getToolType(0);

		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
		pp[0] = new MotionEvent.PointerProperties();
		pp[0].toolType = event.getToolType(0);

		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
		pc[0] = new MotionEvent.PointerCoords();
		if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
			pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
			pc[0].pressure = 0.5f;
		}
		event.getPointerCoords(0, pc[0]);

		// Walks back through the history to find where the last run of samples inside the pad
		// begins: with five samples where 0 and 1 are outside, first becomes 2; if all are inside
		// it is 0.
		int first = -1;
		for(int i = event.getHistorySize() - 1; i>=0; i--) {
			first = i;
			if (!bitmapRect.contains(event.getHistoricalX(i), event.getHistoricalY(i))) {
				first = i + 1;
				break;
			}
		}

		// A value of -1 means no history, and a value equal to the history size means only the
		// current point is inside; both cases use the current point alone as a single move.
		if(first != -1 && first < event.getHistorySize()){

			pc[0].x = event.getHistoricalX(first);
			pc[0].y= event.getHistoricalY(first);
			if (toolType != MotionEvent.TOOL_TYPE_FINGER)
				pc[0].pressure= event.getHistoricalPressure(first);
			orgEv = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc,
					metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
			pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
			pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
			newEv = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc,
					metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

			for (int i = first; i < event.getHistorySize(); i++) {
				pc[0].x = event.getHistoricalX(i);
				pc[0].y = event.getHistoricalY(i);
				if (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER)
					pc[0].pressure = event.getHistoricalPressure(i);

				orgEv.addBatch(event.getHistoricalEventTime(i), pc, metaState);
				pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
				pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
				newEv.addBatch(event.getHistoricalEventTime(i), pc, metaState);

			}

			pc[0].x = event.getX();
			pc[0].y= event.getY();
			if (toolType != MotionEvent.TOOL_TYPE_FINGER)
				pc[0].pressure = event.getPressure();
			orgEv.addBatch(event.getEventTime(), pc, metaState);
			pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
			pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
			newEv.addBatch(event.getEventTime(), pc, metaState);
			motionEvent = orgEv;
		} else {
			pc[0].x = event.getX();
			pc[0].y= event.getY();
			if (toolType != MotionEvent.TOOL_TYPE_FINGER)
				pc[0].pressure= event.getPressure();
			motionEvent = null;
			motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, 1, pp, pc,
					metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
			pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
			pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
			newEv = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, 1, pp, pc,
					metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

		}

		// The down event is placed at the first point of the chosen move, so the stroke starts at
		// the pad edge and not where the touch began.
		if (motionEvent.getHistorySize() == 0) {
			pc[0].x = motionEvent.getX();
			pc[0].y= motionEvent.getY();
			pc[0].pressure = motionEvent.getPressure();
		} else {
			pc[0].x = motionEvent.getHistoricalX(0);
			pc[0].y = motionEvent.getHistoricalY(0);
			pc[0].pressure = motionEvent.getHistoricalPressure(0);
		}
		if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
			pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
			pc[0].pressure = 0.5f;
		}
		downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 1, pp, pc,
				metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

		pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
		pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
		downNewEv = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 1, pp, pc,
				metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

		eventList.add(downEvent);
		eventList.add(downNewEv);
		eventList.add(motionEvent);
		eventList.add(newEv);
		return eventList;
	}

	@SuppressLint("Recycle")
	private List<MotionEvent> getLast(MotionEvent event, RectF bitmapRect) {
		List<MotionEvent> eventList = new ArrayList<MotionEvent>();
		MotionEvent motionEvent = null;
		MotionEvent upEvent = null;
		MotionEvent upNewEv = null;
		MotionEvent newEv = null;
		MotionEvent orgEv = null;

		long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
		int metaState = event.getMetaState();
		int buttonState = event.getButtonState();
		float xPrecision = event.getXPrecision();
		float yPrecision = event.getYPrecision();
		int deviceId = event.getDeviceId();
		int edgeFlags = event.getEdgeFlags();
		int source = event.getSource();
		int flags = event.getFlags();
		int toolType = event.getToolType(0);

		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
		pp[0] = new MotionEvent.PointerProperties();
		pp[0].toolType = toolType;

		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
		pc[0] = new MotionEvent.PointerCoords();
		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
			pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
			pc[0].pressure = 0.5f;
		}
		event.getPointerCoords(0, pc[0]);


		// Walks forward through the history until the first sample outside the pad: with samples 0
		// to 2 inside and 3 outside, last becomes 2; if sample 0 is outside, last is -1.
		int last = -1;
		for(int i = 0; i < event.getHistorySize(); i++) {
			last = i;
			if (!bitmapRect.contains(event.getHistoricalX(i), event.getHistoricalY(i))) {
				last = i - 1;
				break;
			}
		}

		if(last >= 0 && event.getHistorySize() > 0) {

			// Changes the caller's event to a move so the events built from getAction below are
			// moves.
			event.setAction(MotionEvent.ACTION_MOVE);

			pc[0].x = event.getHistoricalX(0);
			pc[0].y= event.getHistoricalY(0);
			if (toolType != MotionEvent.TOOL_TYPE_FINGER)
				pc[0].pressure= event.getHistoricalPressure(0);
			orgEv = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc,
					metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
			pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
			pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
			newEv = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc,
					metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

			for (int i = 1; i <= last; i++) {
				pc[0].x = event.getHistoricalX(i);
				pc[0].y = event.getHistoricalY(i);
				if (toolType != MotionEvent.TOOL_TYPE_FINGER)
					pc[0].pressure = event.getHistoricalPressure(i);

				orgEv.addBatch(event.getHistoricalEventTime(i), pc, metaState);
				pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
				pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
				newEv.addBatch(event.getHistoricalEventTime(i), pc, metaState);

			}
			motionEvent = orgEv;

			pc[0].x = motionEvent.getX();
			pc[0].y= motionEvent.getY();
			if (toolType != MotionEvent.TOOL_TYPE_FINGER)
				pc[0].pressure = motionEvent.getPressure();

			// The up event sits on the last point kept and is timed one millisecond after it so it
			// follows the move.
			upEvent = MotionEvent.obtain(downTime, motionEvent.getEventTime() + 1, MotionEvent.ACTION_UP, 1, pp, pc,
					metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

			pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
			pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
			upNewEv = MotionEvent.obtain(downTime, motionEvent.getEventTime() + 1, MotionEvent.ACTION_UP, 1, pp, pc,
					metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

		} else {
			// No history sample lies inside, so the stroke is closed with an up event at prePoint,
			// and the up slots of the list stay null.
			pc[0].x = prePoint.x;
			pc[0].y= prePoint.y;
			if (toolType != MotionEvent.TOOL_TYPE_FINGER)
				pc[0].pressure = preEvent.getPressure();
				
			motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 1, pp, pc,
					metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
			pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
			pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
			newEv = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 1, pp, pc,
					metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);


		}
		eventList.add(motionEvent);
		eventList.add(newEv);
		eventList.add(upEvent);
		eventList.add(upNewEv);
		return eventList;
	}

	public void setStrokeState(boolean bool) {
		mIsStrokeDrawing = bool;

	}
	public boolean getStrokeState() {
		return mIsStrokeDrawing;
	}

	/**
	 * Events inside the pad are handled by action, and a move that leaves the pad closes the
	 * stroke through getLast; the listener always gets the view-space event and the pen always
	 * gets the scaled one.
	 */
	boolean onTouchInput(MotionEvent event) {
		if (mCurrentPen == null)
			return false;

		mIsPenUp = false;
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		MotionEvent ev = null;
		RectF tmpRect = new RectF();
		RectF bitmapRect = new RectF(0, 0, mWidth, mHeight);

		if (bitmapRect.contains(event.getX(), event.getY())){
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsPenUp = true;
				isRefreshed = false;
				// An up with no earlier in-pad event means no stroke began here, so only the flags
				// change.
				if (preEvent == null)
					return true;
					
				ev = relativeCoordinate(event);
				if (mActionListener != null && mIsStrokeDrawing)
					mActionListener.onUpdate(event);

				if (mIsStrokeDrawing) {
					mIsStrokeDrawing = false;
					mCurrentPen.draw(ev, tmpRect);
					checkPen(event);
				}
				// The scaled event came from relativeCoordinate, so it is recycled once the pen
				// has drawn it.
				ev.recycle();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsOOV) {
					if (event.getPointerCount() > 1) {
						break;
					} else {
						mIsOOV = false;
						preEvent = null;
					}
				}
				boolean isOut = false;

				// No stroke is in progress, so one is started at the pad edge: the pen gets the
				// scaled down event, then the scaled move below.
				if (preEvent == null) {
					mIsStrokeDrawing = true;
					List<MotionEvent> eventList = getFirst(event, bitmapRect);
					if (mActionListener != null && mIsStrokeDrawing)
						mActionListener.onUpdate(eventList.get(0));
					mCurrentPen.draw(eventList.get(1), tmpRect);
					tmpRect.setEmpty();
					event = eventList.get(2);
					ev = eventList.get(3);
				} else {
					for (int i = 0; i < event.getHistorySize(); i++) {
						if (!bitmapRect.contains(event.getHistoricalX(i), event.getHistoricalY(i))) {
							isOut = true;
							break;
						}
					}
					// If any history sample left the pad, the move is swapped for an up at
					// prePoint, which ends the pen stroke there.
					if (isOut) {
						event = createEvent(event, prePoint, MotionEvent.ACTION_UP);
					}
					ev = relativeCoordinate(event);
				}
				if (mActionListener != null && mIsStrokeDrawing)
					mActionListener.onUpdate(event);

				if (mIsStrokeDrawing) {
					// prePoint keeps the last view point drawn so that later up events can be
					// placed on it.
					prePoint = new PointF(event.getX(), event.getY());
					mCurrentPen.draw(ev, tmpRect);
				}

				// Setting event to null means preEvent becomes null below, so the next move inside
				// the pad starts a new stroke through getFirst.
				if (isOut) {
					event.recycle();
					event = null;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_DOWN:

				//Set reference bitmap to magicpen whenever pen starts drawing
				if (mPenName != null) {
					if (mPenName.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
						if (mReferenceBitmap != null) {
							mCurrentPen.setReferenceBitmap(mReferenceBitmap);
						}
					}
				}
				mIsOOV = false;
				mIsStrokeDrawing = true;

				if (mActionListener != null)
					mActionListener.onUpdate(event);

                prePoint = new PointF(event.getX(), event.getY());
                ev = relativeCoordinate(event);
				mCurrentPen.draw(ev, tmpRect);
				ev.recycle();
				break;
			}
			// After an entering move this stores the built view-space move, not the raw event.
			preEvent = event;

		} else if(preEvent != null) {
			// Only a stroke whose last in-pad event was a move is closed; mIsOOV then blocks
			// multi-pointer moves until a one-pointer move returns.
			if (preEvent.getAction() == MotionEvent.ACTION_MOVE) {
				mIsOOV = true;
				mIsPenUp = true;
				List<MotionEvent> eventList = getLast(event, bitmapRect);
				event = eventList.get(0);
				ev = eventList.get(1);
				isRefreshed = false;
				if (mActionListener != null && mIsStrokeDrawing) {
					mActionListener.onUpdate(event);
					if (eventList.get(2) != null)
						mActionListener.onUpdate(eventList.get(2));
				}
				if (mIsStrokeDrawing) {
					mCurrentPen.draw(ev, tmpRect);
					tmpRect.setEmpty();
					if (eventList.get(3) != null)
						mCurrentPen.draw(eventList.get(3), tmpRect);
					checkPen(event);
					mIsStrokeDrawing = false;
				}
				invalidate();
				preEvent = null;
			}
		}
		// Handles a cancel that none of the branches above closed, such as one outside the pad, by
		// ending the stroke without drawing.
		if (action == MotionEvent.ACTION_CANCEL && !mIsPenUp) {
			isRefreshed = false;
			if (mActionListener != null && mIsStrokeDrawing)
				mActionListener.onUpdate(event);
			mIsStrokeDrawing = false;
			preEvent = null;
			mIsPenUp = true;
		}
		return true;
	}
	
	/**
	 * The pen name is compared without regard to case; a matching pen raises its flag and the
	 * listener gets the same event a second time.
	 */
	public void checkPen(MotionEvent event) {
		if(mActionListener == null) return;
		
		if(mPenName.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Beautify")){
			mIsBeatify = true;
			mActionListener.onUpdate(event);
		} else if(mPenName.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.MagicPen")){
			mIsMagic = true;
			mActionListener.onUpdate(event);
		} else if(mPenName.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Marker")){
			mIsMarker = true;
			mActionListener.onUpdate(event);
		}
	}
	
    public boolean getBeautifyPen() {
        return mIsBeatify;
    }

    public void setBeautifyPen(boolean isEnable) {
        mIsBeatify = isEnable;
    }
    
    public boolean getMagicPen() {
        return mIsMagic;
    }

    public void setMagicPen(boolean isEnable) {
        mIsMagic = isEnable;
    }
    
    public boolean getMarkerPen() {
        return mIsMarker;
    }

    public void setMarkerPen(boolean isEnable) {
        mIsMarker = isEnable;
    }
	
	/**
	 * Only moves the eraser preview circle; no pixels are erased here.
	 */
	boolean onTouchEraser(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if( action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP )
			mIsMultiTouch = true;
		if( action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && mIsMultiTouch ){
			action = MotionEvent.ACTION_DOWN;
			mIsMultiTouch = false;
		}

		float x = event.getX();
		float y = event.getY();
		// Converts document size to view pixels: eraser size 30 with mRatio 1, mHeight 200 and
		// mBoxHeight 100 gives rate 2, a radius of 30 and a line width of 4.
		float rate = mRatio * mHeight / mBoxHeight;
		if ( mEraserSettingInfo == null )
			mEraserSettingInfo = new SpenSettingEraserInfo();
		if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) {
			preEvent = null;
			mCircleRadius = -100;
			mRemoverRadius = -100;
			mCirclePoint.x = -100;
			mCirclePoint.y = -100;
		} else {
			mCircleRadius = mEraserSettingInfo.size * rate / 2;
			mCirclePoint.x = x;
			mCirclePoint.y = y;
			mCirclePaint.setStrokeWidth(2*rate);
		}
		invalidate();
		return true;
	}

	/**
	 * Only moves the remover preview circle; type 0 uses a 20-unit diameter and type 1 a 40-unit
	 * one, so with rate 2 the radius is 20 or 40 pixels, and any other type keeps the previous
	 * radius.
	 */
	boolean onTouchRemover(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float x = event.getX();
		float y = event.getY();
		float rate = mRatio * mHeight / mBoxHeight;
		if ( mRemoverSettingInfo == null )
			mRemoverSettingInfo = new SpenSettingRemoverInfo();
		if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) {
			preEvent = null;
			mRemoverRadius = -100;
			mCirclePoint.x = -100;
			mCirclePoint.y = -100;
		} else {
			if(mRemoverSettingInfo.type == 0)
				mRemoverRadius = 20 * rate / 2;
			else if (mRemoverSettingInfo.type == 1)
				mRemoverRadius = 40 * rate / 2;
			mCirclePoint.x = x;
			mCirclePoint.y = y;
			mCirclePaint.setStrokeWidth(2*rate);
		}
		invalidate();
		return true;
	}
	/**
	 * These rectangles are reused by onDraw here and by PadMovingView, so their contents hold only
	 * within one draw call.
	 */
	Rect srcRect = new Rect();
	RectF dstRect = new RectF();
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(mPadLayer == null || mPadLayer.isRecycled() || mFloatingLayer == null || mFloatingLayer.isRecycled())
			return;
		
		mPadLayer.setPixel(0, 0, mPadLayer.getPixel(0, 0));
		// Trims the border off the left, right and bottom: for an 800 x 200 pad with border 4,
		// source (4, 0, 796, 196) goes to destination (0, 0, 792, 196).
		srcRect.set((int)STROKE_PAD_BORDER_WIDTH, 0, (int)(mPadLayer.getWidth() - STROKE_PAD_BORDER_WIDTH) , (int)(mPadLayer.getHeight() - STROKE_PAD_BORDER_WIDTH));
		dstRect.set(0, 0, mPadLayer.getWidth() - 2 * STROKE_PAD_BORDER_WIDTH, mPadLayer.getHeight() - STROKE_PAD_BORDER_WIDTH);
		canvas.drawBitmap(mPadLayer, srcRect, SpenEngineUtil.MakeNewExtendRect(dstRect), mAntiAliasPaint);
		
		mFloatingLayer.setPixel(0, 0, mFloatingLayer.getPixel(0, 0));
		float rate = (mHeight / mBoxHeight) * mRatio;
		// The floating bitmap is at document scale, so the same trim is divided by rate: with rate
		// 2 the source (2, 0, 398, 98) is stretched over the 792 x 196 destination.
		srcRect.set((int)(STROKE_PAD_BORDER_WIDTH / rate), 0, (int)((mPadLayer.getWidth() - STROKE_PAD_BORDER_WIDTH)/rate), (int)((mPadLayer.getHeight() - STROKE_PAD_BORDER_WIDTH)/rate));
		dstRect.set(0, 0, mPadLayer.getWidth() - 2 * STROKE_PAD_BORDER_WIDTH, mPadLayer.getHeight() - STROKE_PAD_BORDER_WIDTH);
		canvas.drawBitmap(mFloatingLayer, srcRect, SpenEngineUtil.MakeNewExtendRect(dstRect), mAntiAliasPaint);

		// The circle is moved left by the border width to match the left trim applied to the
		// bitmaps above.
		if(mCircleRadius > 0)
			canvas.drawCircle(mCirclePoint.x - STROKE_PAD_BORDER_WIDTH, mCirclePoint.y, mCircleRadius, mCirclePaint);
		if(mRemoverRadius > 0)
			canvas.drawCircle(mCirclePoint.x - STROKE_PAD_BORDER_WIDTH, mCirclePoint.y, mRemoverRadius, mCirclePaint);

		mPadMovingView.invalidate();
	}

	/**
	 * Converts a rectangle from screen coordinates into document coordinates,
	 * using the screen start position, the zoom ratio and the pan offset.
	 * @param dstRectF receives the converted rectangle
	 * @param srcRectF rectangle in screen coordinates
	 */
	private void absoluteCoordinate(RectF dstRectF, RectF srcRectF) {
		// With screen start 100, ratio 2 and delta 50, a left edge of 300 maps to (300 - 100) / 2
		// + 50 = 150.
		dstRectF.left = ((srcRectF.left - mScreenStartX) / mRatio) + mDeltaX;
		dstRectF.right = ((srcRectF.right - mScreenStartX) / mRatio) + mDeltaX;
		dstRectF.top = ((srcRectF.top - mScreenStartY) / mRatio) + mDeltaY;
		dstRectF.bottom = ((srcRectF.bottom- mScreenStartY) / mRatio) + mDeltaY;
	}
	
	/**
	 * Draws the moving rectangle, trimmed by the border on the bottom and on the right, or on the
	 * left for Arabic; then the pad border, then the top band; updateRect must have set the
	 * rectangle first.
	 */
	public class PadMovingView extends View {
		
		public PadMovingView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			mPadPaint.setColor(PAD_MOVING_RECT_COLOR);
			if( isArabic )
			{
				dstRect.set( mAutoMovingRect.left + STROKE_PAD_BORDER_WIDTH, mAutoMovingRect.top, mAutoMovingRect.right,
						mAutoMovingRect.bottom - STROKE_PAD_BORDER_WIDTH);
			}
			else
			{
				dstRect.set( mAutoMovingRect.left, mAutoMovingRect.top, mAutoMovingRect.right - STROKE_PAD_BORDER_WIDTH,
						mAutoMovingRect.bottom - STROKE_PAD_BORDER_WIDTH);
			}
			canvas.drawRect(dstRect,mPadPaint);
			
			// The border rectangle is inset by half the line width so the whole stroke falls
			// inside: with border 4 it runs from 2 to mOrgWidth - 2.
			dstRect.set(STROKE_PAD_BORDER_WIDTH / 2f, STROKE_PAD_BORDER_WIDTH / 2f,
						mOrgWidth - STROKE_PAD_BORDER_WIDTH / 2f, mOrgHeight + mOffsetY - STROKE_PAD_BORDER_WIDTH / 2f);

			canvas.drawRect(SpenEngineUtil.MakeNewExtendRect(dstRect), mPadLinePaint);

			// Fills the band between the border lines down to mOffsetY.
			dstRect.set(STROKE_PAD_BORDER_WIDTH, STROKE_PAD_BORDER_WIDTH,
						mOrgWidth - STROKE_PAD_BORDER_WIDTH, mOffsetY);
			canvas.drawRect(dstRect, mBackgroundPaint);
		}
	}

	/**
	 * Overrides the locale check made in the constructor.
	 */
	public void setArabic(boolean arabic) {
		isArabic = arabic;
	}

	/**
	 * Receives the view-space versions of the events, including the down and up events built at
	 * the pad edges, and gets the same event again from checkPen.
	 */
	public interface ActionListener {
		void onUpdate(MotionEvent event);
	}
}
