package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
                                          Application.ActivityLifecycleCallbacks {

	/**
	 * A value of 0 means no native canvas. Most callbacks return early in that state.
	 */
	private long nativeCanvas;

	private int		  mBitmapWidth = 0, mBitmapHeight = 0;

	private int		  mScreenWidth = 0;
	private int		  mScreenStartX = 0;
	private int		  mScreenStartY=0;

    private int       mRatioBitmapWidth = 0;
    private int       mRtoBmpItstScrWidth = 0;
    private int       mRtoBmpItstScrHeight = 0;

	private SpenPageDoc mPageDoc = null;
	private SpenPageDoc mPrevPageDoc = null;
	private SpenPageDoc mNextPageDoc = null;

	private SpenControlListener mControlListener = null;
    private SpenLongPressListener mLongPressListener = null;
	private SpenPenDetachmentListener mPenDetachmentListener = null;
	private SpenPageDragListener mPageDragListener = null;

	private SpenControlBase mControl;
	private SpenActionLink mActionLink;

    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenGLPageDragHandler mPageDragHandler = null;

	private SpenHoverPointerIconWrapper mHoverPointer = null;

	private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;

	private float mRatio = 1f;
	
	private boolean mDoubleTapZoomable = true;
	
	private SpenNotePad mNotePad;

	private View mView = null;
	private ViewGroup mParentLayout = null;

	private boolean mIsStrokeDrawing = false;
	private boolean mIsEraserDrawing = false;
	private Path mTouchPath;
	private PathMeasure mTouchMeasure;
	/**
	 * Path length threshold used by onLongPress. A long press only counts if the current stroke
	 * has moved no further than this.
	 */
	private float MIN_STROKE_LENGTH = 15f;

	private SpenHapticSound mSpenHapticSound;

    private final Handler mTextUpdateHandler = new Handler();
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;
    /** 
	 * Listener which deals with the events on {@link SpenControlBase}.
	 */	
	private class BaseControlListener implements SpenControlBase.ActionListener {
		@Override
		public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenInfinityInView", "BaseControlListener onClosed");
			if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView(mControl);
            }
			if (mActionLink != null && mParentLayout != null) {
                mParentLayout.removeView(mActionLink);
            }
			
			// Deselecting is wrapped so that a failure there does not stop the fields below from
			// being cleared.
			if (mPageDoc != null && mPageDoc.isValid()) {
                try {
                    mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

			// The control references are cleared before the client listener runs, so a callback
			// that opens a new control is not wiped out.
			mControl = null;
			mActionLink = null;

			if (mControlListener != null) {
                mControlListener.onClosed(objectList);
            }
			// A redraw is only requested when the page still holds objects.
			if (mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
		}

		@Override
		public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenInfinityInView", "onObjectChanged");
            // Changes that arrive after the canvas is released or the control is closed are
            // ignored.
            if (nativeCanvas == 0) {
                return;
            }
            if (mControl == null) {
                return;
            }
			if (mControlListener != null) {
                mControlListener.onObjectChanged(objectList);
            }

			update();
		}

        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean visibleRender, boolean multiLoading) {
            Log.d("SpenInfinityInView", "onVisibleUpdated : visible = " + (visibleRender ? "true" : "false")
                    + ", drawImmediately = " + (multiLoading ? "true" : "false") );

            if (objectList == null) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : objectList is null.");
                return;
            }
            if (objectList.size() == 0 || objectList.get(0) == null) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : the size of list is zero.");
                return;
            }
            // The visible and invisible updates cancel each other's pending runnable, so after a
            // burst of changes only the latest state is applied.
            if (!visibleRender) {
                if ( mTextVisibleUpdateRunnable != null ) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                if ( multiLoading ) {
                    // During multi-loading the native update runs at once and targets the object
                    // held by mControl, not the first item in objectList.
                    Log.d("SpenInfinityInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);
                } else {
                    // One runnable per direction is reused. It is pointed at the current page doc
                    // and first object before each post, so a repost replaces the target instead
                    // of queuing a second one.
                    if (mTextInvisibleUpdateRunnable == null) {
                        mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), false);
                    } else {
                        mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    // The update is deferred 20 ms. A later change within that window cancels it,
                    // as above.
                    mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                }
            } else {
                if (visibleRender) {
                    if ( mTextInvisibleUpdateRunnable != null ) {
                        mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                    }
                    if ( multiLoading ) {
                        Log.d("SpenInfinityInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                        Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), true, true);
                    } else {
                        if (mTextVisibleUpdateRunnable == null) {
                            mTextVisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), true);
                        } else {
                            mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
                            mTextVisibleUpdateRunnable.setObject(objectList.get(0));
                        }
                        mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
                    }
                }
            }
        }

		@Override
		public void onRectChanged(RectF rect, SpenObjectBase objectBase) {
			if (mControlListener != null) {
                mControlListener.onRectChanged(rect, objectBase);
            }
		}
 
		@Override
		public void onRotationChanged(float degree,SpenObjectBase objectBase) {
			if (mControlListener != null) {
                mControlListener.onRotationChanged(degree, objectBase);
            }
		}

		@Override
		public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId) {
			if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, itemId);
            }
		}
 
		@Override
		public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo coordinateInfo) {
				// The frame is the on-screen start point plus the size of the part of the bitmap
				// that intersects the screen.
				coordinateInfo.frameRect.set(mScreenStartX, mScreenStartY, mScreenStartX+mRtoBmpItstScrWidth, mScreenStartY+mRtoBmpItstScrHeight);
				coordinateInfo.pan = getPan();
				coordinateInfo.zoomRatio = getZoomRatio();
		}

        @Override
        public void onRequestScroll(float dx, float dy) {
            if (nativeCanvas == 0) {
                return;
            }
            // The scroll is relative to the current pan. For example, pan (100, 50) with dx 10 and
            // dy -5 becomes (110, 45).
            PointF pan = new PointF();
            Native_getPan(nativeCanvas, pan);
            pan.x = pan.x + dx;
            pan.y = pan.y + dy;
            Native_setPan(nativeCanvas, pan.x, pan.y, true);
            pan = null;
        }

		@Override
		public Bitmap onRequestBackground() {
			// A background capture is only offered when the view is a SurfaceView. Otherwise the
			// control gets null.
			if (mView instanceof SurfaceView) {
                return captureCurrentView(true);
            }
			return null;
		}
		
		@Override
		public Drawable onRequestHoveringImage() {
			if (mHoverPointer == null) {
                return null;
            }
			return mHoverPointer.getPointerDrawable();
		}
 
		@Override
		public int onRequestPixel(int worldX, int worldY) {
            
            // Without a native canvas the result is 0. Callers cannot tell this apart from a pixel
            // whose value is 0.
            if (nativeCanvas == 0) {
                Log.e("SpenInfinityInView","onRequestPixel : nativeCanvas is not created");
                return 0;
            }
			return Native_getCanvasPixel(nativeCanvas, worldX,worldY);
		}
	};

    /**
     * Runs a delayed native visibility update for one object. The doc and object can be swapped in
     * until it runs.
     */
    private class UpdateRunnable implements Runnable {

        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;
        UpdateRunnable(SpenPageDoc doc, SpenObjectBase obj, boolean isVisible) {
            this.doc = doc;
            this.obj = obj;
            this.isVisible = isVisible;
        }
        public void setPageDoc(SpenPageDoc doc){
            this.doc = doc;
        }

        public void setObject(SpenObjectBase object){
            this.obj = object;
        }

        @Override
        public void run() {
            // State is checked when the runnable runs, not when it is posted, because the canvas
            // or doc may be gone after the 20 ms delay.
            if ( nativeCanvas == 0 || doc == null || !doc.isValid() || obj == null ) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : UpdateRunnable.. invalid state");
                return;
            }
            Log.d("SpenInfinityInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
            if ( isVisible ) {
                Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
            } else {
                Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
            }
        }
    }

	private class DetachReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// When the extra is absent, penInsert defaults to false.
			boolean penInsert = intent.getBooleanExtra("penInsert", false);
			Log.d("SpenInfinityInView","intent=" + intent.getAction() + " penInsert=" + penInsert);
			
			if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penInsert);
            }
		}
	};

	/** 
	 * OnGestureListener which deals with long press, single tap and fling on the SpenInfinityInView. 
	 */
	private class OnGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
            Log.d("SpenInfinityInView", "onLongPress");
            if (nativeCanvas == 0) {
                return;
            }
            if (mIsSkipTouch) {
                return;
            }
            if (!mIsLongPressEnable) {
                return;
            }

            // Stroke length check
            if (mIsStrokeDrawing || mIsEraserDrawing) {
                mTouchMeasure.setPath(mTouchPath, false);

                if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                    return;
                }
                resetEraserInfo();
            }

            if (mLongPressListener != null) {
                Log.d("SpenInfinityInView", "mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(e);
            }

            // Drawing flags and stroke haptics are cleared before the native long press, so the
            // touch is no longer treated as a stroke.
            mIsEraserDrawing = false;
            mIsStrokeDrawing = false;
            if (mSpenHapticSound != null) {
                mSpenHapticSound.cancelStroke();
            }
            Native_onLongPress(nativeCanvas, e, e.getToolType(0));
        }

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
            // Only tool type action 1 is forwarded to the smart scale detector. The fling is
            // consumed only in that case.
            if ( e1 != null && getToolTypeAction(e1.getToolType(0)) == 1 &&
                    mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                return true;
            }
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
            if (nativeCanvas == 0) {
                return false;
            }
            Native_onSingleTapUp(nativeCanvas, e, e.getToolType(0));
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}
	}

	/** 
	 * OnDoubleTapListener which deals with DoubleTap on the SpenInfinityInView. 
	 */
	private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		public boolean onDoubleTap(MotionEvent e) {
			if (mNotePad != null && mNotePad.isEnabled()) {
				return false;
			}
			if (mDoubleTapZoomable) {
				// These tool actions, an open control, or a running replay all block double-tap
				// zoom. The method returns false in every case.
				if(getToolTypeAction(e.getToolType(0)) == 2 ||
				   getToolTypeAction(e.getToolType(0)) == 3 ||
				   getToolTypeAction(e.getToolType(0)) == 4 ||
				   getToolTypeAction(e.getToolType(0)) == 5 ||
				   getToolTypeAction(e.getToolType(0)) == 8 ||
				   getToolTypeAction(e.getToolType(0)) == 0 ||				   
				   mControl != null) {
					return false;
				} else {
                    if ( getReplayState() != 0 ) {
                        return false;
                    }
					Log.d("SpenInfinityInView", "one finger double tab");
                    // A running page drag is ended without changing page before zooming.
                    if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                        mPageDragHandler.finish(false);
                    }
					float tempRatio = 0.0f;
                    // This toggles between two zoom levels. When the bitmap fills the screen
                    // width, the target is 1.5 times fit-width: screen 1080 and bitmap 1080 give
                    // 1.5. Otherwise it returns to fit-width: screen 1080 and bitmap 1440 give
                    // 0.75.
                    if (mRatioBitmapWidth == mScreenWidth) {
                        tempRatio = mScreenWidth * 1.5f / mBitmapWidth;
                    } else {
                        tempRatio = (float) mScreenWidth / (float) mBitmapWidth;
                    }

                    if ( mSpenZoomAnimation != null ) {
                        mSpenZoomAnimation.startAnimation(e.getX(), e.getY(), mRatio, tempRatio);
                    }
				}
			}
			return false;
		}
	};
    private SpenZoomAnimation mSpenZoomAnimation;

	/** 
	 * Listener for the page drag events.
	 */
	private class OnPageDragListener implements SpenGLPageDragHandler.Listener {
		@Override
		public void onUpdate() {
            if (nativeCanvas == 0) {
                return;
            }
            onUpdateCanvas(null, false);
		}

		@Override
		public void onDrag() {
			if (mPageDragListener != null) {
				mPageDragListener.onDrag();
			}
		}
 
		@Override
		public void onRelease(int deltaPan) {
			if (mPageDragListener != null) {
				// deltaPan 0 is logged as left, 1 as right, and anything else as none.
				Log.v("SpenInfinityInView", "page drag: onRelease " + (deltaPan == 0 ? "left" : (deltaPan == 1 ? "right" : "none")));
				mPageDragListener.onRelease(deltaPan);
			}
		}

		@Override
		public void onFinish(int deltaPan, float finalPan) {
            if ( nativeCanvas == 0 ) {
                return;
            }
			// deltaPan 0 turns to the previous page. The three docs rotate rather than being
			// replaced: the old current becomes next, and the old next is reused as the previous
			// slot. With no previous page nothing moves, but the zoom and size refresh and the
			// listener still run.
			if (deltaPan == 0) {
				if (mPrevPageDoc != null) {
					SpenPageDoc temp = mNextPageDoc;
					mNextPageDoc = mPageDoc;
					mPageDoc = mPrevPageDoc;
					mPrevPageDoc = temp;

                    // The native cache is switched before the bitmap size is read, so the width
                    // and height below always match the page that is now current.
                    Native_loadCachePageDoc(nativeCanvas, 0);
					mBitmapWidth = mPageDoc.getWidth();
					mBitmapHeight = mPageDoc.getHeight();
				}
				deltaZoomSizeChanged();

				if (mPageDragListener != null) {
					Log.v("SpenInfinityInView", "page drag: onFinish left");
					mPageDragListener.onFinish(0);
				}
			} else if (deltaPan == 1) {
				// This mirrors the left case. The old current becomes previous, and the old
				// previous is reused as the next slot.
				if (mNextPageDoc != null) {

					SpenPageDoc temp = mPrevPageDoc;
					mPrevPageDoc = mPageDoc;
					mPageDoc = mNextPageDoc;
					mNextPageDoc = temp;

                    Native_loadCachePageDoc(nativeCanvas, 1);
					mBitmapWidth = mPageDoc.getWidth();
					mBitmapHeight = mPageDoc.getHeight();
				}
				deltaZoomSizeChanged();

				if (mPageDragListener != null) {
					Log.v("SpenInfinityInView", "page drag: onFinish right");
					mPageDragListener.onFinish(1);
				}
			} else {
				Log.v("SpenInfinityInView", "page drag: onFinish none");
				if (mPageDragListener != null) {
					// Any deltaPan other than 0 or 1 reaches the listener as 2, meaning the drag
					// ended on the same page.
					mPageDragListener.onFinish(2);
				}
			}

			onUpdateCanvas(null, false);

			// Touch stays blocked until the page swap and redraw above are done. The flag also
			// starts true, so touch is ignored before the first finished drag.
			mIsSkipTouch = false;
		}

        @Override
        public void onDrawAnimation(Rect rectLeftSrc, Rect rectLeftDst, Rect rectRightSrc, Rect rectRightDst,
                                    Rect rectBlank, int dir, boolean isRequestMore) {
            if (nativeCanvas == 0) {
                return;
            }
            // The Rects are copied into RectF for the native call. The screen is pushed only on
            // the last frame, when no further frame is requested.
            createShadowDragBitmap();
            Native_setDragState(nativeCanvas, dir);
            Native_updateDragRects(nativeCanvas, new RectF(rectLeftSrc), new RectF(rectLeftDst), new RectF(rectRightSrc),
                    new RectF(rectRightDst), new RectF(rectBlank));
            if (!isRequestMore) {
                Native_updateScreen(nativeCanvas);
            }
        }


		@Override
		public void onFinished() {
            if (nativeCanvas == 0) {
                return;
            }
            Log.d("SpenInfinityInView", "page drag: onFinished()");
            // Drag state 0 ends the drag rendering started through onDrawAnimation.
            Native_setDragState(nativeCanvas, 0);
		}
	};
}
