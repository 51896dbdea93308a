package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements SpenInViewHWUIInterface over a native canvas handle. A nativeCanvas of 0 means there
 * is no native canvas; nearly every method then returns early as a no-op, false, 0 or null.
 * Listener setters guarded this way drop listeners passed while the handle is 0.
 */
class SpenHwuiInView implements SpenInViewHWUIInterface, 
                                ComponentCallbacks2, Application.ActivityLifecycleCallbacks{
    
    private long nativeCanvas;
    
    private int mBitmapWidth;
	private int mBitmapHeight;
	private int mScreenStartX;
	private int mScreenStartY;

    private Context             mContext;
    private SpenPageDoc         mPageDoc;
    private ArrayList<Bitmap>   mZoomPadLayer;
    
    
    private SpenControlBase         mControl;
    private SpenControlListener     mControlListener;
    private SpenEraserChangeListener    mEraserChangeListener;
    private SpenRemoverChangeListener   mRemoverChangeListener;
    private SpenColorPickerListener     mColorPickerListener;

    private SpenDrawListener            mPreDrawListener;
    private SpenDrawListener            mPostDrawListener;
    private SpenFlickListener           mFlickListener;
    private SpenHoverListener           mHoverListener;
    private SpenPageEffectListener      mPageEffectListener;
    private SpenHyperTextListener       mHyperTextListener;
    private SpenLongPressListener       mLongPressListener;

    private SpenPenChangeListener      mPenChangeListener;
    private SpenReplayListener			mReplayListener;
    private SpenLayeredReplayListener	mLayeredReplayListener;
    private SpenPenDetachmentListener  mPenDetachmentListener;
    private DetachReceiver             mDetachReceiver;

    private SpenTextChangeListener      mTextChangeListener;
    private SpenSelectionChangeListener mSelectionChangeListener;
    private SpenShapeChangeListener     mShapeChangeListener;
    
    private SpenTouchListener   mTouchListener;
	private SpenTouchListener   mPreTouchListener;
    private SpenZoomListener    mZoomListener;
    private SpenZoomPadListener mZoomPadListener;
    private SpenPageDragListener    mPageDragListener;
    private SpenImageAnimationListener mImageAnimationListener;
    private SpenZoomAnimationListener mZoomAnimationListener;
    
    private ArrayList<SpenHighlightInfo>    mHighlightInfoList;

    private SpenScrollBar       mScroll;
    private SpenToolTip         mToolTip;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio = 1.0f;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    private boolean	mDottedLineEnable;
    private boolean	mDoubleTapZoomable = true;
    
    private SpenNotePad     mNotePad;
    private ViewGroup 		mParentLayout;
    
    private SpenStrokeFrame	mStrokeFrame;
	private boolean mIsStrokeDrawing;
	private boolean	mIsEraserDrawing;
	private SpenHapticSound mSpenHapticSound;
	private boolean mIsTemporaryStroking;
	
	private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean penInsert;
            // A broadcast without the extra is reported as false.
            penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenHwuiInView", "intent=" + intent.getAction() + " penInsert=" + penInsert);
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penInsert);
            }
        }
    };
    
    @Override
    public void setReplaySpeed(final int speed) {
    	if (nativeCanvas == 0)
    		return;
    	
    	// A native failure is raised as an unchecked exception carrying the last SpenError code.
    	if(!Native_setReplaySpeed(nativeCanvas, speed))
            SpenError.ThrowUncheckedException(SpenError.getError());
    }

    @Override
    public void setReplayPosition(final int index) {
    	if (nativeCanvas == 0)
    		return;
    	
    	// A native failure is raised as an unchecked exception carrying the last SpenError code.
    	if(!Native_setReplayPosition(nativeCanvas, index))
            SpenError.ThrowUncheckedException(SpenError.getError());
    }
    
    @Override
    public void setDottedLineEnabled(boolean enable, int intervalHeight, int color, int thickness, float[] pathIntervals, float phase) {
        if(nativeCanvas == 0)
            return;
        
        // pathIntervals must not be null; its length is passed as the interval count.
        Native_setDottedLineEnabled(nativeCanvas, enable, intervalHeight, color, thickness, pathIntervals, pathIntervals.length, phase);
        // The flag is only updated when native was called, so it tracks what native was told.
        mDottedLineEnable = enable;
    }
    
    @Override
    public boolean isDottedLineEnabled() {
    	if (nativeCanvas == 0)
    		return false;

    	// Reports false once the native canvas is gone, even if dotted lines were enabled earlier.
    	return mDottedLineEnable;
    }
    
    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> highlightInfo) {
    	if (nativeCanvas == 0)
    		return;
    	
    	// Clearing first drops any highlights native still holds from the previous list.
    	// clearHighlight only reaches native when a list was stored.
    	clearHighlight();
    	// The caller's list is kept by reference, not copied. A null list just leaves highlights
    	// cleared.
    	mHighlightInfoList = highlightInfo;
		if (mHighlightInfoList != null)
		{
			int count = mHighlightInfoList.size();
			for (int pos = 0; pos < count; pos++) {
				SpenHighlightInfo info = mHighlightInfoList.get(pos);
				Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
			}
		}
    }
    
    @Override
    public void clearHighlight() {
    	if (nativeCanvas == 0)
    		return;
    	
    	// Native is only asked to clear when a list was stored. Repeated calls are cheap no-ops.
    	if (mHighlightInfoList != null) {
			mHighlightInfoList = null;
			Native_clearHighLight(nativeCanvas);
		}
    }
    
    @Override
    public void startTemporaryStroke()
    {
    	if (nativeCanvas == 0)
    		return;
    	
    	// An active zoom pad is stopped before a temporary stroke begins; the two are not run
    	// together.
    	if (mNotePad != null) {
            if (mNotePad.isEnabled()) {
                stopZoomPad();
            }
        }
    	mIsTemporaryStroking = true;
    	Native_startTemporaryStroke(nativeCanvas);
    }

    @Override
    public void stopTemporaryStroke()
    {
    	if (nativeCanvas == 0)
    		return;
    	
    	mIsTemporaryStroking = false;
    	Native_stopTemporaryStroke(nativeCanvas);
    	// The pad is refreshed after native stops the temporary stroke, so it sees the final
    	// strokes.
    	updateNotepad();
    }
    
    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke()
    {
    	// Returns null when there is no native canvas. Otherwise it returns a list filled by
    	// native, which may be empty.
    	if (nativeCanvas == 0)
    		return null;
    	
    	ArrayList<SpenObjectStroke> temp = new ArrayList<SpenObjectStroke>();
    	Native_getTemporaryStroke(nativeCanvas, temp);
    	return temp;
    }
    
    @Override
    public void setScrollBarEnabled(boolean enable) {
    	if (nativeCanvas == 0)
    		return;
    	
    	if (mScroll != null)
    		mScroll.enableScroll(enable);
    }
    
    @Override
    public boolean isScrollBarEnabled() {
    	if (nativeCanvas == 0)
    		return false;
    	
    	boolean ret = false;
    	if (mScroll != null)
    		ret = mScroll.isScroll();
    	return ret;
    }
    
    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
    	if (nativeCanvas == 0)
    		return;
    	
    	if (mScroll != null)
    		mScroll.enableHorizontalScroll(enable);
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
    	if (nativeCanvas == 0)
    		return false;
    	
    	boolean ret = false;
    	if (mScroll != null)
    		ret = mScroll.isHorizontalScroll();
    	return ret;
    }
    
    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
    	if (nativeCanvas == 0)
    		return;
    	
    	if (mScroll != null)
    		mScroll.enableVerticalScroll(enable);
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
    	if (nativeCanvas == 0)
    		return false;
    	
    	boolean ret = false;
    	if (mScroll != null)
    		ret = mScroll.isVerticalScroll();
    	return ret;
    }
    
    @Override
    public boolean isEditableTextBox() {
        // Returns true only for a text box control that is currently editable. A null control
        // gives false.
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            if (((SpenTextBoxInterface) mControl).isEditable())
                return true;
        }
        return false;
    }
    
    @Override
    public RectF getZoomPadBoxRect() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return null;
    	
    	return mNotePad.getStrokeBoxRectF(); 
    }
    

    @Override
    public RectF getZoomPadRect() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return null;
    	
        Log.d("ZoomPad", "getZoomPadRect [" + 
                mNotePad.getPadRectF().left + ", " + 
                mNotePad.getPadRectF().top + "]"    );
    	
    	return mNotePad.getPadRectF(); 
    }

    @Override
    public boolean isZoomPadDrawing() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return false;
    	
    	return mNotePad.isStroking(); 
    }
    
    @Override
    public void setZoomPadBoxHeight(float height) {
    	if(nativeCanvas == 0 || mNotePad == null)
            return;
        Log.d("ZoomPad", "setZoomPadBoxHeight [" + height + "]" );
    	mNotePad.setBoxHeight(height);
    }
    
    @Override
    public float getZoomPadBoxHeight() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return 0;
    	return mNotePad.getBoxHeight(); 
    }
    
    @Override
    public void setZoomPadBoxPosition(PointF pos) {
    	if(nativeCanvas == 0 || mNotePad == null || pos == null)
            return;
        Log.d("ZoomPad", "setZoomPadBoxPosition [" + pos.x + ", " + pos.y + "]" );
    	mNotePad.setBoxPosition(pos.x, pos.y);
    }

    @Override
    public PointF getZoomPadBoxPosition() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return null;
        // A new PointF is built on each call from the stroke box's top-left, so callers may change
        // it freely.
        PointF pos = new PointF(0,0);
        pos.x = mNotePad.getStrokeBoxRectF().left;
        pos.y = mNotePad.getStrokeBoxRectF().top;
    	Log.d("ZoomPad", "getZoomPadBoxPosition [" + pos.x + ", " + pos.y + "]" );
    	return pos; 
    }

    @Override
    public void setZoomPadPosition(PointF pos) {
    	if(nativeCanvas == 0 || mNotePad == null || pos == null)
            return;
        Log.d("ZoomPad", "setZoomPadPosition [" + pos.x + ", " + pos.y + "]" );
    	mNotePad.setPadPosition(pos.x, pos.y);
    }
    
    @Override
    public PointF getZoomPadPosition() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return null;
        // A new PointF is built on each call from the pad rect's top-left, so callers may change
        // it freely.
        PointF pos = new PointF(0,0);
        pos.x = mNotePad.getPadRectF().left;
        pos.y = mNotePad.getPadRectF().top;
    	Log.d("ZoomPad", "getZoomPadPosition [" + pos.x + ", " + pos.y + "]" );
    	return pos; 
    }
    
    /**
     * Only the Java-side eraser flag is reset here; native state is untouched.
     */
    private void resetEraserInfo()
    {
    	if(mIsEraserDrawing)
    	{
    		mIsEraserDrawing = false;
    	}
    }
    
    @Override
    public void startZoomPad()
    {
       
        Log.d("SpenHwuiInView", "startZoomPad() called");
    	if(nativeCanvas == 0 || mNotePad == null || mParentLayout == null || mPageDoc == null)
            return;
    	
    	if (mNotePad.isEnabled())
   		 	return;
    	
        // Any open control is closed first. The call then still bails out if a stroke frame is
        // active, with the control already closed.
        closeControl();
               
        if (mStrokeFrame != null) {
            return;
        }
    	resetEraserInfo();
		// A temporary stroke or in-progress stroke is ended before the pad view is added, so no
		// stroke spans both modes.
		if (mIsTemporaryStroking) {
			stopTemporaryStroke();
		}
		cancelStroke();
        mParentLayout.addView(mNotePad);
        
        // This is the reference image for the pad. It is filled from the native background at full
        // view size.
        Bitmap bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Native_getBackgroundBitmap(nativeCanvas, bitmap);
        
        // Bitmaps from an earlier session are recycled before new ones are made, so repeated
        // starts do not pile up bitmaps.
        if (!mZoomPadLayer.isEmpty()) {
        	Iterator<Bitmap> iterator = mZoomPadLayer.iterator();
            while (iterator.hasNext()) {
                Bitmap rec = iterator.next();
                if(rec != null && !rec.isRecycled())
                    rec.recycle();
            }
            mZoomPadLayer.clear();
        }
        
        // One bitmap is created per page layer, but only layer 0 is filled here. get(0) assumes
        // the page has at least one layer.
        int num_layer = mPageDoc.getLayerCount();
        for (int i = 0; i < num_layer; i++) {
			Bitmap img = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
			mZoomPadLayer.add(img);
		}
        drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
        
        // Screen origin, pan and zoom go to the pad before start(), so the pad opens matching the
        // current view.
        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
    	mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
    	mNotePad.setLayer(mZoomPadLayer);
    	mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);
    	mNotePad.setReference(bitmap); 
    	
    	// Native is told the pad is on only after the pad has started.
    	Native_setNotePadState(nativeCanvas, true);
    }
    
    @Override
    public void stopZoomPad() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return;
    	
    	// The pad received these bitmaps through setLayer, so it is stopped before they are
    	// recycled.
    	mNotePad.stop();
    	
    	if (!mZoomPadLayer.isEmpty()) {
    		Iterator<Bitmap> iterator = mZoomPadLayer.iterator();
          	while(iterator.hasNext()) {
           		Bitmap rec = iterator.next();
                if(rec != null && !rec.isRecycled())
                    rec.recycle();
           	}
          	mZoomPadLayer.clear();
       	}
    }
    
    @Override
    public boolean isZoomPadEnabled() {
    	if(nativeCanvas == 0 || mNotePad == null)
            return false;
    	return mNotePad.isEnabled();
    }
    
    @Override
    public void setZoomPadBoxHeightEnabled(boolean enable) {
    	if(nativeCanvas == 0 || mNotePad == null)
            return;
    	mNotePad.setBoxHeightEnabled(enable);
    }
    
    @Override
    public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
    	if(nativeCanvas == 0 || mNotePad == null)
            return;
    	mNotePad.setButtonEnabled(left, right, enter, up, down);
    }
    
   
    
    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
    	return drawObjectList(objectList, 0);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int bgColor) {
    	// Null or empty input yields null with no bitmap created.
    	if(objectList == null || objectList.size() == 0)
            return null;
        RectF drawnRect = new RectF();
        Bitmap retBitmap = null;
    	Iterator<SpenObjectBase> iterator = objectList.iterator();
      	while(iterator.hasNext()) {
      		SpenObjectBase temp = iterator.next();
      		RectF temp_rect = temp.getDrawnRect();
      		SpenEngineUtil.joinRect(drawnRect, temp_rect);
      	}
      	try {
        	// The size is the union of the objects' drawn rects, truncated to int. For example,
        	// 99.7 x 40.2 gives a 99 x 40 bitmap. A zero width or height makes createBitmap throw,
        	// which ends up in the catch below.
        	retBitmap = Bitmap.createBitmap((int)drawnRect.width(), (int)drawnRect.height(), Bitmap.Config.ARGB_8888);
        	 
        	 if(!Native_drawObjectList(nativeCanvas, retBitmap, objectList, objectList.size()))
                 return null;

            // Color.TRANSPARENT is 0, so the one-argument overload always takes this branch.
            if(bgColor == Color.TRANSPARENT) {
                return retBitmap;
            } else {
                Bitmap retBgBitmap = Bitmap.createBitmap((int)drawnRect.width(), (int)drawnRect.height(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(retBgBitmap);
                c.drawColor(bgColor);
                c.drawBitmap(retBitmap, 0, 0, new Paint());    
                // The unbacked render is composited onto the background and then recycled. Only
                // the new bitmap is returned.
                retBitmap.recycle();
                return retBgBitmap;
            }
      	} catch (Exception e) {
      		Log.e("SpenHwuiInView", "Failed to create bitmap");
      		// Any failure while creating or drawing is reported as SpenError code 2. The return
      		// below only runs if that call does not throw.
      		SpenError.ThrowUncheckedException(2);
      		return null;
      	}
    }
 
    @Override
    public void cancelStroke() {
    	
    	if(nativeCanvas == 0)
            return;
    	
    	// The Java-side flag and haptic state are reset before native cancels, so they match even
    	// if native does nothing.
    	mIsStrokeDrawing = false;
    	if (mSpenHapticSound != null) {
    		mSpenHapticSound.cancelStroke();
    	}
    	
    	Native_cancelStroke(nativeCanvas);
    }
    
    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mPreTouchListener = listener;
    }
    
    @Override
    public void setTouchListener(SpenTouchListener listener) {
    	if(nativeCanvas == 0)
            return;
        
    	mTouchListener = listener;
    }

    @Override
    public void setHoverListener(SpenHoverListener listener) {
    	if(nativeCanvas == 0)
            return;
        
        mHoverListener = listener;
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mLongPressListener = listener;              
    }

    @Override
    public void setReplayListener(SpenReplayListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mReplayListener = listener;
    }
    
    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
        if(nativeCanvas == 0)
            return;
        
        mLayeredReplayListener = listener;
    }
    
    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
    	if(nativeCanvas == 0)
            return;
        mColorPickerListener = listener;
    }
    
    @Override
    public void setZoomListener(SpenZoomListener listener) {
    	if(nativeCanvas == 0)
            return;
        mZoomListener = listener;
    }
    
    @Override
    public void setPageEffectListener(SpenPageEffectListener listener) {
        // Unlike the other setters, this one has no native-canvas guard and stores the listener at
        // any time.
        mPageEffectListener = listener;
    }

    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mPenDetachmentListener = listener;
        // The receiver is registered at most once and stays registered when the listener is later
        // set to null. onReceive checks for null instead.
        if(mPenDetachmentListener != null && mContext != null) {
            if(mDetachReceiver == null) {
                IntentFilter filter = new IntentFilter("com.samsung.pen.INSERT");
                filter.addAction("com.samsung.pen.INSERT");
                mDetachReceiver = new DetachReceiver();
                mContext.registerReceiver(mDetachReceiver, filter);
            }
        }
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mPenChangeListener = listener;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
    	if(nativeCanvas == 0)
            return;
        mEraserChangeListener = listener;
    }
    
    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mRemoverChangeListener = listener;
    }

    @Override
    public void setTextChangeListener(SpenTextChangeListener listener) {
    	if(nativeCanvas == 0)
            return;
        mTextChangeListener = listener;
    }
    @Override
    public void setTextScrollListener(SpenTextScrollListener listener) {
    }
    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mSelectionChangeListener = listener;
    }
    
    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
    	if(nativeCanvas == 0)
            return;

    	mShapeChangeListener = listener;
    }
    
    @Override
    public void setControlListener(SpenControlListener listener) {
    	if(nativeCanvas == 0)
            return;

    	mControlListener = listener;
    }
    
    @Override
    public void setFlickListener(SpenFlickListener listener) {
    	if(nativeCanvas == 0)
            return;
    	
        mFlickListener = listener;
    }

    
    @Override
    public void setPreDrawListener(SpenDrawListener listener) {
        if(nativeCanvas == 0)
            return; 
        Log.d("SpenHwuiInView", "Register setPreDrawListener");
        mPreDrawListener = listener;
   }
    
    @Override
    public void setPostDrawListener(SpenDrawListener listener) {
        if(nativeCanvas == 0)
            return; 
        Log.d("SpenHwuiInView", "Register setPostDrawListener");
        mPostDrawListener = listener;
    }
 
    @Override
    public void setHyperTextListener(SpenHyperTextListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mHyperTextListener = listener;
    }
    
    @Override
    public void setZoomPadListener(SpenZoomPadListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mZoomPadListener = listener;
    }
    
    @Override
    public void setPageDragListener(SpenPageDragListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mPageDragListener = listener;
    }

    @Override
    public void setImageAnimationListener(
    		SpenImageAnimationListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mImageAnimationListener = listener;
    }
    
    @Override
    public void setZoomAnimationListener(
    		SpenZoomAnimationListener listener) {
    	if(nativeCanvas == 0)
            return;
    	mZoomAnimationListener = listener;
    }

    @Override
    public void setDoubleTapZoomable(boolean enable) {
    	if(nativeCanvas == 0)
            return;
    	mDoubleTapZoomable = enable;
    }

    @Override
    public void setPenTooltipImage(String penName, Drawable image) {
        // This one is guarded by the tooltip rather than the native canvas, so it works whenever a
        // tooltip exists.
        if (mToolTip == null) {
            return;
        }
        mToolTip.setPenTooltipImage(penName, image);
    }

    /**
     * The caller's rect is rewritten in place into page coordinates before the search, so the
     * caller sees the mapped values afterwards.
     */
    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(int typeFilter, RectF rectf, boolean allAreas) {
        if(mPageDoc != null) {
        	Log.d("SpenHwuiInView", "findObjectInRect " + rectf.toString());
        	// map the screen rect into page coordinates
        	float ratio = 1/getZoomRatio();
            PointF pan = getPan();
            PointF start = getFrameStartPosition();
            if(pan != null && start != null) {
                // The combined transform is page = (screen - start) * (1 / zoom) + pan. For
                // example, with zoom 2, start (10, 20) and pan (100, 50), screen point (50, 60)
                // maps to (120, 70).
                Matrix trf = new Matrix();
                trf.setScale(ratio, ratio);
                trf.postTranslate(pan.x, pan.y);
                trf.preTranslate(-start.x, -start.y);
                trf.mapRect(rectf);
            }
        	return mPageDoc.findObjectInRect(typeFilter, rectf, allAreas);
        }
        return null;
    }
    
	@Override
	public boolean GetPageEffectWorking() {
		// Reports no running page animation when there is no native canvas.
		if (nativeCanvas == 0)
			return false;
		return Native_isWorkingAnimation(nativeCanvas);
	}
}
