package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * View engine backed by a native canvas handle. It also receives memory and activity lifecycle
 * callbacks.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks{

	/**
	 * A value of 0 means there is no native canvas, and the methods that check for it return
	 * early.
	 */
	private long nativeCanvas;
	private SpenHwuiHandler mHwuiHandler = null;

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;

    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrHeight = 0;

    private Context mContext = null;    
    private Resources mSdkResources = null;

    private SpenPageDoc mPageDoc = null;
      
    private ArrayList<Bitmap> mZoomPadLayer = null;  
    
    private SpenDrawListener mPostDrawListener = null;
    private SpenFlickListener mFlickListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
	private SpenImageAnimationListener mImageAnimationListener = null;
	private SpenZoomAnimationListener mZoomAnimationListener = null;
	
	private SpenSetPageDocListener mSpenSetPageDocListener = null;

    private SpenControlBase mControl;
    
    private SpenGLPageDragHandler mPageDragHandler = null;

    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 1f;
    private float mMaxDeltaX = 0;
    private float mMaxDeltaY = 0;    
    
    private SpenNotePad mNotePad;
    
    private View mView = null;
    private ViewGroup mParentLayout = null;
    
    private SpenGLImageAnimation mImageAnimation;
    
    /**
     * Drives the native image animation state and parameters for each frame.
     */
    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {

		@Override
		public void onUpdate(RectF rect, float alpha) {
			if(nativeCanvas == 0) {
				return;
			}
			
			// The animation state is set to 1 before the parameters are pushed, so the redraw
			// below uses them.
			SpenInfinityInView.Native_setImgAniState(nativeCanvas, 1);
			// Alpha arrives in the 0–255 range and the native side takes 0–1. For example 127.5
			// becomes 0.5.
			SpenInfinityInView.Native_updateImgAniParams(nativeCanvas, rect, (alpha / 255f));
			SpenInfinityInView.Native_updateScreen(nativeCanvas);
		}

		@Override
		public void onFinish() {
			if(nativeCanvas == 0) {
				return ;
			}
			// The state is cleared and the screen redrawn before the listener is told the
			// animation has completed.
			SpenInfinityInView.Native_setImgAniState(nativeCanvas, 0);
			SpenInfinityInView.Native_updateScreen(nativeCanvas);
			Log.d("SpenInfinityInView", "onCompleleImageAnimation()");
			if(mImageAnimationListener != null) {
				mImageAnimationListener.onCompleleImageAnimation();
			}
		}
    	
    }
    
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {

		@Override
		public void onChangeScale(float deltaX, float deltaY, float ratio) {
			setZoom(deltaX, deltaY, ratio);
		}

		@Override
		public void onCompleted() {
			// The zoom size is recalculated once, after the last scale step rather than on each
			// step.
			deltaZoomSizeChanged();
			if(mZoomAnimationListener != null) {
				mZoomAnimationListener.onCompleleZoomAnimation();
			}
		}
    	
    }

    /**
     * Draws the temporary objects with an alpha that fades on each update.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {    
        private int mAlpha = 200;

        /**
         * The first frame draws at alpha 200, then 150, 100 and 50, and every later frame stays at
         * 50.
         */
        public void onUpdate(ArrayList<SpenObjectBase> list, ArrayList<SpenObjectBase> etcList) {            
            drawTemporaryObject(list, etcList, mAlpha);
            mAlpha = mAlpha - 50;
            if(mAlpha < 50) {
                mAlpha = 50;
            }
        }

        public void onFinish() {           
            update();
            stopTemporaryStroke();
            cancelStroke();
            // The alpha is reset so the next morphing run starts at 200 again.
            mAlpha = 200;
        }
    }
    
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {

        @Override
        public void onChangeScale(float deltaX, float deltaY, float ratio) {           
            if (mControl != null) {
                // On zoom, any open control is closed unless its style is 3.
                if(mControl.getStyle() != 3) {                    
                    closeControl();
                }
            }
            setZoom(deltaX, deltaY, ratio); 
        }

        @Override
        public void onUpdate() {

        }

        @Override
        public void onUpdateScreenFrameBuffer() {

        }

        @Override
        public void onChangePan(float deltaX, float deltaY) {
            if (nativeCanvas == 0) {
                return;
            }

            if (mControl != null) {
                // On pan, any open control is closed unless its style is 3, matching the zoom
                // path.
                if (mControl.getStyle() != 3) {
                    closeControl();
                }
            }
            setPan(new PointF(deltaX, deltaY));
        }

        @Override
        public boolean onFlick(int direction) {
            if(nativeCanvas == 0){
                return false;
            }

            Log.d("SpenInfinityInView", "onFlick direction = " + direction);

            // Returns true while any animation or page drag is running, so the flick counts as
            // handled and is not passed to mFlickListener.
            if (Native_isWorkingAnimation(nativeCanvas) || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isWorking())) {
                return true;
            }

            if (mFlickListener != null) {
                return mFlickListener.onFlick(direction);
            }
            return false;
        }
    }

    /**
     * Sends text-editing events to the text listener or the shape listener, depending on the
     * selected object type.
     */
    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {

        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo StInfo) {
            if (mControl == null) {
                return;
            }
            final SpenObjectBase object = mControl.getObjectBase();

            // forward the changed text setting to the text or shape listener
            if (object != null) {
                // text box
                if(object.getType() == 2) {
                    if (mTextChangeListener != null) {
                        mTextChangeListener.onChanged(StInfo, 0);
                    }
                }
                // shape
                else if(object.getType() == 7){
                    if (mShapeChangeListener != null) {
                        mShapeChangeListener.onTextChanged(StInfo, 0);
                    }
                }
             }
        }

        @Override
        public boolean onSelectionChanged(int start, int end) {
            if (mControl == null) {
                // With no control, the selection change is reported as handled.
                return true;
            }
            final SpenObjectBase object = mControl.getObjectBase();
            // forward current text selection to the text or shape listener
            if (object != null) {
                // text box
                if(object.getType() == 2){
                    if (mTextChangeListener != null) {
                        return mTextChangeListener.onSelectionChanged(start, end);
                    }
                }
                // shape
                else if(object.getType() == 7){
                    if (mShapeChangeListener != null) {
                        // The shape listener's result is not used, so this path always ends by
                        // returning true.
                        mShapeChangeListener.onTextSelectionChanged(start, end);
                    }
                }
            }
            return true;
        }

        @Override
        public void onMoreButtonDown(SpenObjectShape object) {
            // forward the more button event to the text or shape listener
            // text box
            if(object.getType() == 2){
                if (mTextChangeListener != null) {
                    // The cast relies on type 2 objects being SpenObjectTextBox instances.
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox)object);
                }
            }
            // shape
            else if(object.getType() == 7){
                if (mShapeChangeListener != null) {
                    mShapeChangeListener.onTextMoreButtonDown(object);
                }
            }
        }

        @Override
        public void onFocusChanged(boolean bFocus) {
            if (mControl == null) {
                return;
            }
            final SpenObjectBase object = mControl.getObjectBase();
            if (object != null) {
                // text box
                if(object.getType() == 2){
                    if (mTextChangeListener != null) {
                        mTextChangeListener.onFocusChanged(bFocus);
                    }
                }
                // shape
                else if(object.getType() == 7){
                    if (mShapeChangeListener != null) {
                        mShapeChangeListener.onTextFocusChanged(bFocus);
                    }
                }
            }
        }

        @Override
        public void onUpdateCursorRect(RectF rect) {
            if (mControl == null) {
                return;
            }
            final SpenObjectBase object = mControl.getObjectBase();
            // Cursor rect updates are forwarded only for text boxes, never for shapes.
            if (object != null && object.getType() == 2) {
                if (mTextScrollListener != null) {
                    mTextScrollListener.onUpdateCursorRect(rect);
                }
            }
        }
    }

    public static class BitmapInfo {
        public Bitmap bitmap;
        public float ratioX;
        public float ratioY;
        public RectF rect;
    }

    public static class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    private void drawPartOfNativeLayer(final Bitmap bitmap, final RectF rtUpdate) {
        if (nativeCanvas == 0) {
            return;
        }

        // ratioX and ratioY are left at their default of 0; only the bitmap and the rect are
        // filled in.
        BitmapInfo partInfo = new BitmapInfo();
        partInfo.bitmap = bitmap;
        partInfo.rect = rtUpdate;
        ArrayList<Object> objs = new ArrayList<Object>();
        objs.add(partInfo);
        Native_command(nativeCanvas, 13, objs, objs.size());
    }

    /**
     * Keeps the native canvas and the notepad overlay in sync for pan, touch, size and crop
     * events.
     */
    private class OnNotePadActionListener implements SpenNotePad.ActionListener  {
    	@Override
    	public void onChangePan(float x, float y) {
            if (nativeCanvas == 0) {
                return ;
            }

    		Log.i("SpenInfinityInView", " onChangePan() ");
			// update scrolling to canvas
			SpenInfinityInView.Native_setPan(nativeCanvas, x, y, false);
			SpenInfinityInView.this.updateScreen();
			// The notepad is re-synced with the new pan and zoom only while it is enabled.
			if (mNotePad != null && mNotePad.isEnabled()) {
				mNotePad.setPanAndZoom(SpenInfinityInView.this.mDeltaX, SpenInfinityInView.this.mDeltaY,
						SpenInfinityInView.this.mMaxDeltaX, SpenInfinityInView.this.mMaxDeltaY,
						SpenInfinityInView.this.mRatio);
				mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			}
    	}
    	@Override
        public void onUpdate(MotionEvent ev) {
            if (nativeCanvas == 0) {
                return ;
            }
        	if (mPageDoc != null) {
        		// Touches are forwarded only when a page doc is set and the event is not null.
        		if(ev != null)
        			SpenInfinityInView.Native_onTouch(nativeCanvas, ev, ev.getToolType(0));
        	}
    	}
    	
        @Override
        public void onStop() {
        	Log.d("SpenInfinityInView", " onStop() called");
            if (nativeCanvas == 0) {
                return ;
            }
            // Order matters here. Leave notepad mode, remove its view, reload the canvas
            // variables, then push the screen start before redrawing. Only after that is the
            // control refitted and the listener notified.
            SpenInfinityInView.Native_setNotePadState(nativeCanvas, false);
            if(mParentLayout != null) {
            	mParentLayout.removeView(mNotePad);
            }
            getVariableForOnUpdateCanvas();
            SpenInfinityInView.Native_setScreenStartPointY(nativeCanvas, SpenInfinityInView.this.mScreenStartY);
            SpenInfinityInView.this.updateScreen();
            if(mControl != null) {
                 mControl.fit();
            }
        	if(mZoomPadListener != null) {
        		mZoomPadListener.onStop();
        	}
        }
        
		@Override
		public void onViewTouchEvent(MotionEvent event, float Xpoint, float Ypoint, float widthRatio,
				float heightRatio) {
			if(nativeCanvas == 0 || mNotePad == null) {
				return;
			}
			
			float x = event.getX();
			float y = event.getY();
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			long downTime = event.getDownTime();
			long currentTime = event.getEventTime();
			// Maps the touch from notepad-view space into canvas space: scale by the ratio, add
			// the notepad origin, subtract the screen start. For example x=100, widthRatio=2,
			// Xpoint=50, mScreenStartX=10 gives 240.
			x = (x * widthRatio) + Xpoint - mScreenStartX;
			y = (y * heightRatio) + Ypoint - mScreenStartY;
			int metaState = event.getMetaState();
			
			int buttonstate = event.getButtonState();
			float xprecision = event.getXPrecision();
			float yprecision = event.getYPrecision();
			int deviceId = event.getDeviceId();
			int edgeFlag = event.getEdgeFlags();
			int source = event.getSource();
			int flag = event.getFlags();
			
			// The rebuilt event always carries exactly one pointer with id 0, so only the first
			// pointer of a multi-touch event reaches the native canvas.
			MotionEvent.PointerProperties pp[] = new MotionEvent.PointerProperties[1];
			pp[0] = new MotionEvent.PointerProperties();
			pp[0].toolType = event.getToolType(0);
			MotionEvent.PointerCoords pc[] = new MotionEvent.PointerCoords[1];
			pc[0] = new MotionEvent.PointerCoords();
			pp[0].id = 0;
			pc[0].x = x;
			pc[0].y = y;
			
			MotionEvent activityEvent = MotionEvent.obtain(downTime, currentTime, action, 1, pp, pc,
					metaState, buttonstate, xprecision, yprecision, deviceId, edgeFlag, source, flag);
            SpenInfinityInView.Native_onTouch(nativeCanvas, activityEvent, activityEvent.getToolType(0));
            // The event came from MotionEvent.obtain, so it is recycled once Native_onTouch has
            // returned.
            activityEvent.recycle();
		}
        
        @Override
        public boolean onPreTouch(MotionEvent ev) {
            // If the pre-touch listener consumes the event, the notepad does not handle it
            // further.
            if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, ev) == true) {
                Log.v("SpenInfinityInView", "Performance pretouch listener has consumed action = " + ev.getAction());
                return true;
            }
            return false;
        }

        @Override
        public boolean onPostTouch(MotionEvent ev) {
            if (mTouchListener != null && mTouchListener.onTouch(mView, ev) == true) {
                Log.v("SpenInfinityInView", "Performance posttouch listener has consumed action = " + ev.getAction());
                return true;
            }
            return false;
        }

		@Override
		public void onSizeChanged() {
			Log.i("SpenInfinityInView", " onSizeChanged() ");
			if(mNotePad != null) {
				// Centers the bitmap-to-screen intersection vertically. For example
				// mScreenHeight=1000 and mRtoBmpItstScrHeight=600 give mScreenStartY=200.
				mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0F);
				SpenInfinityInView.Native_setScreenStartPointY(nativeCanvas, SpenInfinityInView.this.mScreenStartY);
				mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
				mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			}
		}

		@Override
		public boolean onMoveCanvas(float deltaY) {
            if (nativeCanvas == 0) {
                return false;
            }
			Log.i("SpenInfinityInView", "onMoveCanvas() "+mScreenStartY);
			// The compound assignment narrows the float sum back to int, dropping the fraction.
			// For example 10 + 2.7 stores 12.
			mScreenStartY += deltaY;
			SpenInfinityInView.Native_setScreenStartPointY(nativeCanvas, SpenInfinityInView.this.mScreenStartY);
			mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			SpenInfinityInView.Native_updateScreen(nativeCanvas);
			if(mControl != null) {
				mControl.fit();
			}
			return true;
		}

		@Override
		public void onCancelStroke() {
			Log.i("SpenInfinityInView", "onCancelStroke() ");
			cancelStroke();
		}

		@Override
		public boolean onCropBitmap(Bitmap bitmap, RectF dirtyRT, boolean bFullUpdate) {
            if (nativeCanvas == 0) {
                return false;
            }
			Log.i("SpenInfinityInView", " onCropBitmap() "+bFullUpdate);
			// A partial update copies only the dirty area of the given bitmap. A full update
			// redraws the first zoom pad layer over the whole bitmap size and returns false.
			if(!bFullUpdate){
				Log.d("SpenInfinityInView", " crop partial update floating pad");
				// Source and destination are the same rect, so dirtyRT is converted in place with
				// the current pan and zoom.
				SpenEngineUtil.absoluteCoordinate(dirtyRT, dirtyRT, mDeltaX, mDeltaY, mRatio);
				Rect unionRect = new Rect();
				SpenEngineUtil.ExtendRectFromRectF(unionRect, dirtyRT);
                // Writing the integer rect back changes the caller's dirtyRT object as well.
                dirtyRT.set (unionRect);
				drawPartOfNativeLayer(bitmap, dirtyRT);
				return true;
			}
			Log.d("SpenInfinityInView", " crop FULL update floating pad");
			drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
			return false;
		}

    }

    /**
     * Static class holding only a weak reference, so a queued message does not keep the view
     * alive. It does nothing once the view has been collected.
     */
    private static class SetPageDocHandler extends Handler{
        private final WeakReference<SpenInfinityInView> mSpenInfinityView;
        SetPageDocHandler(SpenInfinityInView view){
            mSpenInfinityView = new WeakReference<SpenInfinityInView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenInfinityInView SpenInfinityView = mSpenInfinityView.get();
            if (SpenInfinityView == null) {
                return;
            }
            Log.d("SpenInfinityInView", "SetPageDocHandler");
            SpenInfinityView.onUpdateCanvas(null, false);
            SpenInfinityView.updateNotepad();
        }
    }
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);
    private Runnable mActionLinkRunnable;
    private Handler mActionLinkHandler;


    private String getResourceString(String strName) {
        String string = null;
        if (mSdkResources != null) {
            // getIdentifier returns 0 when no such resource exists. This method returns null in
            // that case and also when mSdkResources is null.
            int strId = mSdkResources.getIdentifier(strName, "string", Spen.getSpenPackageName());
            if (strId == 0) {               
                return null;
            } else {
                string = mSdkResources.getString(strId);
            }
        }
        return string;
    }

    private Drawable getResourceDrawable(String strName) {
        Drawable drawable = null;
        if (mSdkResources != null) {
            int drawableId = mSdkResources.getIdentifier(strName, "drawable", Spen.getSpenPackageName());
            if (drawableId == 0) {               
                return null;
            } else {
                drawable = mSdkResources.getDrawable(drawableId);
            }
        }
        return drawable;
    }
    private Toast mRemoverToastMessage = null;

    private void onShowRemoverMessage() {
        Log.d("SpenInfinityInView", "onShowRemoverMessage");
        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText(mContext, getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    public void setZoomDistance(int dis) {
    	SpenInfinityInView.Native_setZoomDistance(nativeCanvas, dis);
    }

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    /**
     * Always reports the page doc as opaque.
     */
    public boolean getPageDocTransparency() {
        return false;
    }

    @Override
    public void UpdateCanvas(Canvas canvas, RectF dirtyRT, boolean bUpdate) {
        if(nativeCanvas == 0) {
            return ;
        }
        Log.d("SpenInfinityInView", "UpdateCanvas() called");

        // The draw callback is handed the current canvas before the post-draw listener gets to use
        // it.
        mHwuiHandler.setGLDrawCallback(canvas);

        // The post-draw listener runs only when no native animation, page drag, tap or image
        // animation is active. If mPageDragHandler or mImageAnimation is null, it is skipped.
        final boolean bDrawLayer = !SpenInfinityInView.Native_isWorkingAnimation(nativeCanvas) && mPageDragHandler != null
                && !mPageDragHandler.isWorking() && !mPageDragHandler.isTap()
                && mImageAnimation != null && !mImageAnimation.isWorking() && mPostDrawListener != null;

        // callback post draw listener
        if (bDrawLayer) {
            mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, dirtyRT);
        }
    }

    public static boolean isSupported(){
        // Both HWUI support and native support are required.
        return (SpenHwuiHandler.isHWUISupported() && Native_isSupported());
    }

    private void onPageDocCompleted(int txnId) {
        Log.d("SpenInfinityInView", "onPageDocCompleted");
        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }
}
