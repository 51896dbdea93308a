package com.samsung.android.sdk.pen.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface{

	private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
	
	/**
	 * Handle to the native canvas; zero means none exists, and most callers here check for zero
	 * and return early without touching native code.
	 */
	private long 	nativeCanvas;

	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
    private int mScreenHeight = 0;
	private int mScreenStartX = 0;
	private int mScreenStartY = 0;
	private int mRtoBmpItstScrHeight = 0;
	
	private Context mContext = null;
	private Resources mSdkResources = null;
	
	private SpenPageDoc	 mPageDoc = null;

    private ArrayList<Bitmap> mZoomPadLayer = null;
	private SpenTouchListener mTouchListener = null;
	private SpenTouchListener mPreTouchListener = null;
	private SpenZoomPadListener mZoomPadListener = null;
	private SpenSetPageDocListener mSpenSetPageDocListener = null;
	private SpenControlBase mControl;
	
	/**
	 * Starts true; drawTemporaryObject sets it true for the duration of its native call and leaves
	 * it false afterwards, whatever its earlier value.
	 */
	private boolean mIsSkipTouch = true;
	
	// NotePad member
	private float mDeltaX = 0;
	private float mDeltaY = 0;
	private float mRatio = 1;
	private float mMaxDeltaX = 0;
	private float mMaxDeltaY = 0;
	private SpenNotePad mNotePad;

	private View mView = null;
	private ViewGroup mParentLayout = null;
	private Toast mRemoverToastMessage = null;

	/**
	 * Holds the view weakly so a queued message does not keep it alive; if the view has been
	 * collected the message is dropped.
	 */
	private static class SetPageDocHandler extends Handler{
		private final WeakReference<SpenGLInView> mSpenView;

		SetPageDocHandler(SpenGLInView view){
			mSpenView = new WeakReference<SpenGLInView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			SpenGLInView surfaceView = mSpenView.get();
			if(surfaceView == null){
				return;
			}

			Log.d("SpenGLInView", "SetPageDocHandler" );
			// The canvas is updated before the notepad, in this order, on the handler's thread.
			surfaceView.onUpdateCanvas();
			surfaceView.updateNotepad();
		}
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs this object.
	 */
	private Handler mSetPageDocHandler = new SetPageDocHandler(this);

	/**
	 * Forwards notepad callbacks to the native canvas; every callback that reaches native code
	 * returns early while nativeCanvas is zero.
	 */
	private class OnNotePadActionListener implements SpenNotePad.ActionListener{

		@Override
		public void onChangePan(float x, float y) {
			if( nativeCanvas == 0 )
				return;
			
			Log.i("SpenGLInView", " onChangePan() " );
			// Pans without moving the viewport, redraws, then pushes the current delta, max delta,
			// ratio and screen start to an enabled notepad so it matches the new pan.
			SpenGLInView.Native_setPan(nativeCanvas,x,y, false);
			
			updateScreen();
			
			if (mNotePad != null && mNotePad.isEnabled())
			{

				mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
				mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			}
		}

		@Override
		public void onUpdate(MotionEvent event) {
			if( nativeCanvas == 0 )
				return;
           
            if (mPageDoc != null && event != null) {   
            	// Only the tool type of the first pointer is passed.
            	Native_onTouch(nativeCanvas, event, event.getToolType(0));
            }
		}

		@Override
		public void onStop() {
			Log.d("SpenGLInView", " onStop() called");

			if( nativeCanvas == 0 )
				return;
			
			// Native notepad state is cleared before the pad view is removed. The screen start Y
			// is then recomputed and sent to native code before the redraw, the control is fitted
			// afterwards, and the listener is told last.
			Native_setNotePadState(nativeCanvas, false);
			
			if( mParentLayout != null )
			{
				mParentLayout.removeView(mNotePad);
			}           
            
			getVariableForOnUpdateCanvas();
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);

			updateScreen();
			if (mControl != null)
				mControl.fit();
			
			if(mZoomPadListener != null)
			{
				mZoomPadListener.onStop();
			}
		}

		@Override
		public void onViewTouchEvent(final MotionEvent event, final float startX, final float startY, final float rateW, final float rateH) {
			if( nativeCanvas == 0 )
				return;
			
			if (mNotePad == null)
				return;
			// Maps a touch on the pad into canvas coordinates. For example, with x 100, rateW 0.5,
			// startX 200 and mScreenStartX 20, x becomes 100 * 0.5 + 200 - 20 = 230.
			float Xpos = 0;
			float Ypos = 0;
			Xpos = event.getX();
			Ypos = event.getY();
			
			// The mask drops the pointer-index bits; the rebuilt event carries a single pointer
			// with id 0.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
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
			MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
			pp[0] = new MotionEvent.PointerProperties();
			pp[0].toolType = event.getToolType(0);
			MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
			pc[0] = new MotionEvent.PointerCoords();
			pp[0].id = 0;
			pc[0].x = Xpos * rateW + startX - mScreenStartX;
			pc[0].y = Ypos * rateH + startY - mScreenStartY;
			
			// Timing, meta, button, precision, device, edge, source and flag values are copied
			// from the original, so only the pointer count and coordinates differ.
			MotionEvent ev = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
			
			Native_onTouch(nativeCanvas, ev, ev.getToolType(0));
			
			// obtain() takes the event from a shared pool, so it is handed back once the native
			// call has returned.
			ev.recycle();
			return;
		}

		@Override
		public boolean onPreTouch(MotionEvent event) {
        	// A consuming pre-touch listener returns true here, which tells the caller to skip its
        	// own handling.
        	if( mPreTouchListener != null )
    		{
    			// if touch listener consumes touch event, following step is unnecessary.
    			if (mPreTouchListener.onTouch(mView, event)) {
    				Log.v("SpenGLInView", "Performance pretouch listener has consumed action = "+event.getAction());
    				return true;
    			}
    		}
			return false;
		}

		@Override
		public boolean onPostTouch(MotionEvent event) {
        	if( mTouchListener != null )
    		{
    			// if touch listener consumes touch event, following step is unnecessary.
    			if (mTouchListener.onTouch(mView, event)) {
    				Log.v("SpenGLInView", "Performance posttouch listener has consumed action = "+event.getAction());
    				return true;
    			}
    		}
			return false;
		}

		@Override
		public void onSizeChanged() {
			Log.i("SpenGLInView", " onSizeChanged() " );
			if (mNotePad != null) {
				// Centres the bitmap's visible height vertically. With a screen height of 1200 and
				// 800, the start is 200; with 800 and 1000 it is -100. The cast truncates toward
				// zero.
				mScreenStartY = (int)((float)(mScreenHeight - mRtoBmpItstScrHeight) / 2);
				Native_setScreenStartPointY(nativeCanvas, mScreenStartY);

				mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
				mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			}
		}

		@Override
		public boolean onMoveCanvas(float y) {
			if( nativeCanvas == 0 )
				return false;
			
			Log.i("SpenGLInView", "onMoveCanvas() " + mScreenStartY);
			// y is a relative offset; the sum is truncated toward zero, so 100 + 2.7 gives 102.
			mScreenStartY = (int) (mScreenStartY + y);
			Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
	
			mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
	
			Native_updateScreen(nativeCanvas);
            
            if (mControl != null)
			    mControl.fit();
            
            return true;
		}

		@Override
		public void onCancelStroke() {
			Log.i("SpenGLInView", "onCancelStroke() ");
			cancelStroke();
		}

		/**
		 * Returns true only on the partial path. The full path redraws the whole bitmap into the
		 * first zoom-pad layer, so mZoomPadLayer must then hold at least one bitmap.
		 */
		@Override
		public boolean onCropBitmap(Bitmap bmp, RectF cropRect, boolean isBoxMoveResize) {
			if( nativeCanvas == 0 )
				return false;
			
			Log.i("SpenGLInView", " onCropBitmap() " + isBoxMoveResize );
	
			if (!isBoxMoveResize)
			{
				Log.d("SpenGLInView", " crop partial update floating pad");
	
				// Converts cropRect in place from pad-relative to absolute coordinates using the
				// current deltas and ratio.
				SpenEngineUtil.absoluteCoordinate(cropRect, cropRect, mDeltaX,
						mDeltaY, mRatio);
				
				Rect boundRect = new Rect();
				// The rectangle passes through an integer Rect, so the area drawn has whole-pixel
				// bounds.
				SpenEngineUtil.ExtendRectFromRectF(boundRect, cropRect);
				cropRect.set(boundRect);
				
				drawPartOfNativeLayer(bmp, cropRect);
				return true;
	 		}
			else 
			{
				Log.d("SpenGLInView", " crop FULL update floating pad");
	
				drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0,0, mBitmapWidth, mBitmapHeight) );
			}
			
			return false;
		}
	}

	/**
     * Get string from resources, from SPen SDK
     * @param strName : String name that you want to know
     * @return : returns string value
     */
    private String getResourceString(String strName)
    {
    	String str = null;
    	if(mSdkResources != null)
    	{
    		// getIdentifier returns 0 when no such resource exists. The method then returns null,
    		// as it also does when mSdkResources is null.
    		int stringID = mSdkResources.getIdentifier(strName, "string", Spen.getSpenPackageName());
    		if (stringID == 0) 
            {
            	return null;
            }
    		str = mSdkResources.getString( stringID );
    	}
    	return str;
    }
    
    /**
     * Get resource drawable
     * @param strName : Drawable name that you want to know
     * @return : returns drawable
     */
    private Drawable getResourceDrawable(String strName)
    {
    	Drawable drawable = null;
    	if( mSdkResources != null )
    	{
    		int drawableID = mSdkResources.getIdentifier(strName, "drawable", Spen.getSpenPackageName());
    		if (drawableID == 0) {
    			return null;
    		}
    		drawable = mSdkResources.getDrawable(drawableID);
    	}
    	return drawable;
    }
	
    private void onShowRemoverMessage()
    {
    	Log.d("SpenGLInView", "onShowRemoverMessage");

		// Cancels the previous toast so that repeated failures replace the message rather than
		// queue more of them. mRemoverToastMessage must be non-null here.
		mRemoverToastMessage.cancel();
		mRemoverToastMessage = Toast.makeText(mContext, getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
		mRemoverToastMessage.show();
    }

    @Override
    public void setZoomDistance(int distance)
    {
    	Native_setZoomDistance(nativeCanvas, distance);
    }

	@Override
	public boolean getPageDocTransparency()
	{
		// This implementation always reports an opaque page document.
		return false;
	}

	@Override
	public void UpdateCanvas(Canvas canvas, RectF bitmapRect, boolean flip)
	{
	}
	
	@Override
	public void setSetPageDocListener(SpenSetPageDocListener listener) {
		mSpenSetPageDocListener = listener;
	}

	/**
	 * Static, so support can be checked before any native canvas is created.
	 */
	public static boolean isSupported() {
		return Native_isSupported();
	}
	
	private void onPageDocCompleted( int pageNumber ) {
		Log.d("SpenGLInView", "onPageDocCompleted");
		if( mSpenSetPageDocListener != null )
			mSpenSetPageDocListener.onCompleted( mPageDoc );
	}

    private void drawTemporaryObject( ArrayList<SpenObjectBase> ao, ArrayList<SpenObjectBase> ro, int alpha ) {
        // Returns early when both lists are null, or when ao is empty and ro is non-null and
        // empty. An empty ao with a null ro, or a null ao with an empty ro, still reaches native
        // code.
        if( ao == null && ro == null )
        	return;
        	
    	if( ao != null ) {
    		if( ao.size() == 0 && ( ro != null && (ro.size() == 0) ) )
    			return;
    	}
    	    	
    	// The flag is raised only around the native draw.
    	mIsSkipTouch = true;
    	Native_drawTemporaryObject(nativeCanvas, ao, ro, alpha);
    	mIsSkipTouch = false;
    }
    
    
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mbAutoRecogniztion = false;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
	/**
	 * Always returns false, so the event is never consumed here. It is forwarded only when a
	 * recognizer is set, recognition is on and toolAction is 2.
	 */
	private boolean onTouchAutoRecognition(MotionEvent event, int toolAction) {
        // only the action value 2 is passed to the recognizer
        if (mAutoRecognizer != null && toolAction == 2 && mbAutoRecogniztion )
        {
        	// The recognizer is given the current zoom ratio before every forwarded event, so it
        	// always sees the latest zoom.
        	float factor = getZoomRatio();
        	mAutoRecognizer.setZoomRatio( factor );
        	mAutoRecognizer.onTouch(event, toolAction);
        }
        return false;
    }

    @Override
	public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener listener) {
		mAutoReconitionListener = listener;
	}

	@Override
	public void setUnderline( boolean isActive )
	{
		if (nativeCanvas == 0)
			return;
		Native_setUnderline(nativeCanvas, isActive);
	}

	@Override
	public void stopTouch( boolean mode ){
		if (nativeCanvas == 0)
			return;
        Native_stopTouch(nativeCanvas, mode);
	}

	private boolean mEnableHapticSound = true;

	@Override
	public void enableHapticSound( boolean enable ) {
		mEnableHapticSound = enable;
	}

	//for systrace
	@TargetApi(18)
	private void printTrace(MotionEvent e){
		// android.os.Trace exists from API 18. Each section is begun and ended at once, leaving a
		// zero-length marker whose name carries the coordinates; begin and end must stay paired
		// because sections nest per thread.
		if(SDK_VERSION >= 18){	
			int hS = e.getHistorySize();
			// One marker per historical sample, then the current position in view and raw
			// coordinates.
			for(int i = 0 ; i < hS ; i++)
			{    
				Trace.beginSection("SPenSDK InputPosition historicalX : "+e.getHistoricalX(i)+" , historicalY : "+e.getHistoricalY(i));
				Trace.endSection();
			}
			Trace.beginSection("SPenSDK InputPosition X : "+e.getX()+" , Y : "+e.getY());
			Trace.endSection();
			Trace.beginSection("SPenSDK InputPosition rawX : "+e.getRawX()+" , rawY : "+e.getRawY());
			Trace.endSection();
		}
	}
	
	/**
	 * Every native call takes the handle returned by Native_init as viewPtr.
	 */
	private native static long Native_init();
	
	private native static void Native_finalize(long viewPtr);
	
	private native static boolean Native_construct(long viewPtr, Context context, SpenGLInView view);
	
	private native static boolean Native_surfaceCreated(long viewPtr, Surface surface);
	
	private native static void Native_surfaceDestroyed(long viewPtr);
	
	private native static boolean Native_surfaceChanged(long viewPtr, Surface surface, int width, int height);
	
	private native static void Native_setScreenSize(long viewPtr, int width, int height);
	
	private native static void Native_setBitmapSize(long viewPtr, int width, int height);
	
	private native static void Native_getBackgroundBitmap(long viewPtr, Bitmap bitmap);

	private native static void Native_setCanvasBitmap(long viewPtr, int width, int height, int config);

	private native static void Native_setPrevCanvasBitmap(long viewPtr, int width, int height, int config);

	private native static void Native_setNextCanvasBitmap(long viewPtr, int width, int height, int config);

	private native static void Native_removeCanvasBitmap(long viewPtr);

	private native static void Native_removePrevCanvasBitmap(long viewPtr);

	private native static void Native_removeNextCanvasBitmap(long viewPtr);
	
	private native static void Native_update(long viewPtr);
	
	private native static void Native_updateScreen(long viewPtr);
	
	private native static void Native_inVisibleUpdate( long viewPtr, int mode, boolean showdiff, boolean needStrokeRefresh);

	private native static boolean Native_setPageDoc(long viewPtr, SpenPageDoc pageDoc, boolean showDiff);
	
	private native static void Native_setPageDocDrag(long viewPtr, SpenPageDoc pageDoc, SpenPageDoc pageDocDragObject);

	private native static void Native_loadCachePageDoc(long viewPtr, int width);

	private native static void Native_setToolTypeAction(long viewPtr, int toolIndex, int actionIndex);
	
	private native static int Native_getToolTypeAction(long viewPtr, int toolIndex);

	private native static void Native_enableZoom(long viewPtr, boolean enableZoom);
	
	private native static boolean Native_isZoomable(long viewPtr);

	private native static void Native_setZoom(long viewPtr, float ratio, float x, float y);
	
	private native static float Native_getZoomRatio(long viewPtr);

	private native static boolean Native_setMaxZoomRatio(long viewPtr, float maxZoomRatio);
	
	private native static float Native_getMaxZoomRatio(long viewPtr);

	private native static boolean Native_setMinZoomRatio(long viewPtr, float minZoomRatio);
	
	private native static float Native_getMinZoomRatio(long viewPtr);

	private native static void Native_setPan(long viewPtr, float x, float y, boolean moveViewport);
	
	private native static void Native_getPan(long viewPtr, PointF pos);

	private native static boolean Native_onTouch(long viewPtr, MotionEvent event, int toolType);
	
	private native static boolean Native_onHover(long viewPtr, MotionEvent event, int toolType);

	private native static boolean Native_onSingleTapUp(long viewPtr, MotionEvent event, int toolType);

	private native static boolean Native_onLongPress(long viewPtr, MotionEvent event, int toolType);

	private native static boolean Native_setPenStyle(long viewPtr, String penstylePath);

	private native static String Native_getPenStyle(long viewPtr);
	
	private native static void Native_setPenColor(long viewPtr, int color);
	
	private native static int Native_getPenColor(long viewPtr);

	private native static void Native_setPenSize(long viewPtr, float penSize);
	
	private native static float Native_getPenSize(long viewPtr);

	private native static void Native_enablePenCurve(long viewPtr, boolean Curve);
	
	private native static boolean Native_isPenCurve(long viewPtr);

	private native static void Native_setEraserSize(long viewPtr, float EraserSize);
	
	private native static float Native_getEraserSize(long viewPtr);
	
	private native static void Native_setAdvancedSetting(long viewPtr, String xml);

	private native static String Native_getAdvancedSetting(long viewPtr);

	private native static boolean Native_updateUndo(long viewPtr, SpenPageDoc.HistoryUpdateInfo info[], int infoSize);
	
	private native static boolean Native_updateRedo(long viewPtr, SpenPageDoc.HistoryUpdateInfo info[], int infoSize);
	
	private native static boolean Native_startReplay(long viewPtr);
	
	private native static boolean Native_stopReplay(long viewPtr);

	private native static boolean Native_pauseReplay(long viewPtr);
	
	private native static boolean Native_resumeReplay(long viewPtr);
	
	private native static int Native_getReplayState(long viewPtr);

	private native static boolean Native_setReplaySpeed(long viewPtr, int speed);
	
	private native static boolean Native_setReplayPosition(long viewPtr, int pos);
	
	private native static void Native_startTemporaryStroke (long viewPtr) ;

	private native static void Native_stopTemporaryStroke(long viewPtr);

	private native static void Native_getTemporaryStroke(long viewPtr, ArrayList<SpenObjectStroke> _strokelist);

	private native static void Native_setSelectionType(long viewPtr, int selectmode);
	
	private native static void Native_setEraserType(long viewPtr, int mode);

	private native static void Native_cancelStroke(long viewPtr);

	private native static void Native_setHyperTextViewEnabled(long viewPtr, boolean enable);
	
	private native static boolean Native_drawObjectList(long viewPtr, Bitmap bitmap, ArrayList<SpenObjectBase> list, int toolType);
	
	private native static void Native_setRemoverType(long viewPtr, int removerToolType);

	private native static void Native_setRemoverSize(long viewPtr, float removerSize);
	
	private native static ArrayList<Object> Native_command(long viewPtr, int command, ArrayList<Object> data, int toolType);

	private native static void Native_setBlankColor(long viewPtr, int color);
	
	private native static void Native_drawObjectPreview(long viewPtr, SpenObjectBase object);

	private native static void Native_setShapeLineSize(long viewPtr, float lineWidth);
	
	private native static float Native_getShapeLineSize(long viewPtr);
	
	private native static void Native_setShapeLineColor(long viewPtr, int lineColor);
	
	private native static int Native_getShapeLineColor(long viewPtr);
	
	private native static void Native_setShapeLineAlpha(long viewPtr, int lineAlpha);
	
	private native static int Native_getShapeLineAlpha(long viewPtr);
	
	private native static void Native_enableShapeLineStroke(long viewPtr, boolean isLineStroke);
	
	private native static boolean Native_isShapeLineStroke(long viewPtr);
	
	private native static void Native_setShapeFillColor(long viewPtr, int fillColor);

	private native static int Native_getShapeFillColor(long viewPtr);
	
	private native static void Native_setShapeFillAlpha(long viewPtr, int fillAlpha);

	private native static int Native_getShapeFillAlpha(long viewPtr);
	
	private native static void Native_enableShapeFill(long viewPtr, boolean isFill);
	
	private native static boolean Native_isShapeFillEnabled(long viewPtr);
	
	private native static void Native_updateWithAnimation(long viewPtr);
	
	private native static int Native_getSelectionType(long viewPtr);
	private native static int Native_getEraserType(long viewPtr);
	private native static int Native_getRemoverType(long viewPtr);
	private native static float Native_getRemoverSize(long viewPtr);
	private native static int Native_getCanvasPixel(long viewPtr, int x, int y);
	private native static void Native_drawTemporaryObject( long viewPtr, ArrayList<SpenObjectBase> ao, ArrayList<SpenObjectBase> ro, int alpha );
	private native static void Native_setDottedLineEnabled(long viewPtr, boolean enable, int bgColor, int lineWidth, int lineColor, float[] interval, int phase, float scale);
	private native static void Native_updateDottedLine(long viewPtr);
	private native static void Native_setHighLight(long viewPtr, RectF rect, float lineWidth, int alpha);
	private native static void Native_updateHighLight(long viewPtr, int x, RectF rect, float lineWidth, int alpha);
	private native static void Native_clearHighLight(long viewPtr);
	private native static void Native_enablePreDraw(long viewPtr, boolean value);
	private native static void Native_enablePostDraw(long viewPtr, boolean value);
	private native static void Native_setAnimationType( long viewPtr, int type );
	private native static boolean Native_saveScreenshotForAnimation( long viewPtr, boolean forCrop);
	private native static void Native_startAnimation( long viewptr, int type );
	private native static boolean Native_isWorkingAnimation( long viewptr );
	private native static void Native_onPageAnimationStop( long viewptr );

	private native static void Native_setScreenOrientation( long viewPtr, int screenOrientation );
	private native static void Native_updateDragRects(long viewPtr, RectF drag, RectF selected,
			RectF top, RectF bottom, RectF rotation);
	private native static void Native_setDragState(long viewPtr, int dragcount);

	private native static void Native_setImgAniState( long viewPtr, int aniState );
	private native static void Native_updateImgAniParams(long viewPtr, RectF rect, float angle);

	private native static void Native_setZoomDistance(long viewPtr, int distance);

	private native static void Native_setNotePadState(long viewPtr, boolean notePadState);
	private native static void Native_setScreenStartPointY(long viewPtr, int screenStartY);
	
	private native static boolean Native_setTransparentBackgroundImage(long viewPtr, 
			Bitmap bitmap, int cellwidth, int cellheight, int cellgap, boolean espMode);
	private native static boolean Native_setTransparentBackgroundColor(long viewPtr, 
			boolean enable, int backgroundColor);
	
	private native static boolean Native_isSupported();
	private native static void Native_setUnderline( long viewPtr, boolean mode );
	private native static void Native_stopTouch(long viewPtr, boolean cancel);
	private native static void Native_setDensity( long viewPtr, float density );
}
