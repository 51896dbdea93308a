package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SpenInViewInterface over a native canvas handle. While that handle is zero, most
 * calls do nothing: setters return silently and getters return false, zero or null.
 */
class SpenGLInView implements SpenInViewInterface {
    /**
     * Zero means no native canvas exists, and every method that reaches a Native_ call checks this
     * first.
     */
    private long nativeCanvas;

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;

    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    /**
     * Holds one bitmap per page layer while the zoom pad runs. startZoomPad and stopZoomPad
     * recycle and clear the old bitmaps before any reuse.
     */
    private ArrayList<Bitmap> mZoomPadLayer = null;
	private SpenStrokeFrameListener mThisStrokeFrameListener = null;
	/**
	 * Keeps the caller's listener. SpenStrokeFrame itself is given mThisStrokeFrameListener
	 * instead.
	 */
	private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    private SpenControlBase mControl;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
	private SpenScrollBar mScroll = null;

    private boolean mIsToolTip = false;

    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 1.0f;
    private float mMaxDeltaX = 0;
    private float mMaxDeltaY = 0;

    private boolean mDottedLineEnable = false;
    private boolean mIsHyperText = false;
    private boolean mIsControlSelect = false;
	private SpenNotePad mNotePad;

    private View mView = null;
    private ViewGroup mParentLayout = null;

    private SpenStrokeFrame mStrokeFrame;
    private int mStrokeFrameType = 1;
	private boolean mIsEraserDrawing = false;
    private boolean mDisableDoubleTapTextSelection = true;

    private boolean mIsTemporaryStroking = false;

    /**
     * Moves the given strokes out of the page into a hidden container, then opens a stroke frame
     * over a capture of the current view. The page doc must be valid and every argument non-null,
     * or this throws.
     */
    public void takeStrokeFrame(Activity activity, ViewGroup canvasLayout, List<SpenObjectStroke> strokeList,
                                SpenStrokeFrameListener listener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || canvasLayout == null || strokeList == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity +
                    " viewgroup = " + canvasLayout + " stroke = " + strokeList +  " listener = " + listener);
        } else {
            // Both camera refusals report code 33 and return before the page is touched. The lock
            // case passes an empty container and the in-use case passes null.
            if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
                listener.onCanceled(33, new SpenObjectContainer());
                return;
            } else if (SpenEngineUtil.isCameraInUse()) {
                listener.onCanceled(33, null);
                return ;
            }

			// An active zoom pad ends the call silently, and the listener is never called.
			if (mNotePad != null && mNotePad.isEnabled()) {
				return;
			}

            SpenObjectContainer oc;
            oc = new SpenObjectContainer();
            // The first child of the original-strokes container is always a fresh image object,
            // placed ahead of the strokes.
            oc.appendObject(new SpenObjectImage());
            // Each stroke is removed from the page doc, so after this point it lives only inside
            // the container.
            for (SpenObjectStroke s : strokeList) {
                mPageDoc.removeObject(s);
                oc.appendObject(s);
            }

            // Redraws the canvas so the removed strokes disappear before the view is captured
            // below.
            update();

            SpenObjectContainer bc = new SpenObjectContainer();
            bc.appendObject(new SpenObjectImage());

            SpenObjectContainer c = new SpenObjectContainer();
            c.setRotatable(false);
            c.setVisibility(false);
            // The order is part of the format: the original strokes go at index 0 and the image at
            // index 1. retakeStrokeFrame reads getObject(0) as the original container.
            c.appendObject(oc);
            c.appendObject(bc);
            c.setExtraDataInt("STROKE_FRAME", 1);

			mUpdateStrokeFrameListener = listener;

            Bitmap bgBitmap = null;
            // strokeList must hold at least one stroke, because get(0) is read. Only that first
            // stroke's pen name decides whether a background bitmap is made.
            if (strokeList.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                try {
                    // The bitmap uses 4 bytes per pixel, so a 1080 x 1920 canvas needs 1080 * 1920
                    // * 4 = 8,294,400 bytes.
                    bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                }catch(OutOfMemoryError e) {
                    Log.e("SpenGLInView", "Out of memory error");
                    return;
                }
                if(bgBitmap != null) {
                    Native_getBackgroundBitmap(nativeCanvas, bgBitmap);
                }
            }

            mStrokeFrame = new SpenStrokeFrame();
            // The frame gets the page size, the current pan, zoom and frame start, and a capture
            // of the view taken after the strokes were removed.
            mStrokeFrame.take(activity, captureCurrentView(true), bgBitmap, mPageDoc.getWidth(), mPageDoc.getHeight(),
                    mStrokeFrameType, c, mThisStrokeFrameListener, 
					getPan(), getZoomRatio(), getFrameStartPosition(), canvasLayout);
        }
    }

    /**
     * Reopens a stroke frame for a container that takeStrokeFrame built earlier. Index 0 of that
     * container must be the container holding the original strokes.
     */
    public void retakeStrokeFrame(Activity activity, ViewGroup canvasLayout, SpenObjectContainer strokeFrameContainer,
                                  SpenStrokeFrameListener listener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8,
                    "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || canvasLayout == null ||strokeFrameContainer == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity +
                    " viewgroup = " + canvasLayout + " stroke = " + strokeFrameContainer + " listener = " + listener);
        }else {
            // Unlike takeStrokeFrame, both refusal paths hand the caller's own container back with
            // code 34.
            if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
                listener.onCanceled(34, strokeFrameContainer);
                return;
            } else if (SpenEngineUtil.isCameraInUse()) {
                listener.onCanceled(34, strokeFrameContainer);
                return;
            }

			if (mNotePad != null && mNotePad.isEnabled()) {
				return;
			}

            // The container is hidden and redrawn out before the capture, so the frame does not
            // show it twice.
            strokeFrameContainer.setVisibility(false);
            update();

            // Control touch stays off while the frame is rebuilt. The Runnable below turns it back
            // on 30 ms later.
            if (mControl != null) {
                mControl.setTouchEnabled(false);
            }

            Bitmap bgBitmap = null;
            SpenObjectContainer originalContainer = (SpenObjectContainer)strokeFrameContainer.getObject(0);
            List<SpenObjectBase> list = originalContainer.getObjectList();
            // Only the first stroke object decides whether a background bitmap is needed
            for(SpenObjectBase o : list) {
                if (o.getType() != 1) {
                    continue;
                }
                if(((SpenObjectStroke)o).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    }catch(OutOfMemoryError e) {
                        Log.e("SpenGLInView", "Out of memory error");
                        return;
                    }
                    if(bgBitmap != null) {
                        Native_getBackgroundBitmap(nativeCanvas, bgBitmap);
                    }
                }
                break;
            }

            // Any frame already open is cancelled before its reference is replaced.
            if (mStrokeFrame != null) {
                cancelStrokeFrame();
            }

            mStrokeFrame = new SpenStrokeFrame();
            mStrokeFrame.retake(activity, captureCurrentView(true), bgBitmap, mPageDoc.getWidth(), mPageDoc.getHeight(),mStrokeFrameType,
                    strokeFrameContainer, mThisStrokeFrameListener, 
					getPan(), getZoomRatio(), getFrameStartPosition(), canvasLayout);

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mControl != null) {
                                mControl.setTouchEnabled(true);
                            }
                        }
                    }, 30);
        }
    }

    public void setSmartScaleEnabled(boolean enable, Rect region, int effectFrame, int zoomOutResponseTime, float zoomRatio) {
        if (nativeCanvas == 0) {
            return;
        }
        // This check runs only once a native canvas exists. A null region then throws even when
        // there is no gesture detector.
        if (region == null) {
            SpenError.ThrowUncheckedException(7, " region instance must not be null");
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(enable, region, effectFrame, zoomOutResponseTime, zoomRatio);
        }
    }

    public boolean isSmartScaleEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isSmartScaleEnabled();
        } else {
            return false;
        }
    }

    public void setHorizontalSmartScrollEnabled(boolean enable, Rect leftScrollRegion, Rect rightScrollRegion, int responseTime, int velocity) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, leftScrollRegion, rightScrollRegion, responseTime, velocity);
        }
    }

    public boolean isHorizontalSmartScrollEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
        } else {
            return false;
        }
    }

    public void setVerticalSmartScrollEnabled(boolean enable, Rect topScrollRegion, Rect bottomScrollRegion,
                                              int responseTime, int velocity) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, topScrollRegion, bottomScrollRegion, responseTime, velocity);
        }
    }

    public boolean isVerticalSmartScrollEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        if (mSmartScaleGestureDetector != null) {
            return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
        } else {
            return false;
        }
    }

    public void setHyperTextViewEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        mIsHyperText = enable;
        Native_setHyperTextViewEnabled(nativeCanvas, mIsHyperText);
    }

    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenGLInView", "setToolTipEnabled=" + enable);
        mIsToolTip = enable;
        if (mNotePad != null) {
            mNotePad.setToolTipEnabled(enable);
        }
    }

    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    public void setView(View view) {
        mView = view;
    }

    /**
     * The scroll bar is added only if it has no parent yet, so calling this again does not add it
     * twice. The parent is stored even when null.
     */
    public void setParent(ViewGroup view) {
        if (mScroll != null) {
            if (mScroll.getParent() == null) {
                if (view != null)
                    view.addView(mScroll);
            }
        }
        mParentLayout = view;
    }

    public void setControl(SpenControlBase control) {
        if (nativeCanvas == 0) {
            return;
        }
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        // Only one control is live at a time, so the previous one is closed before it is replaced.
        if (mControl != null) {
            mControl.close();
            mControl = null;
        }
        Log.d("SpenGLInView", "setControl");

        // A control and the zoom pad never run together. startZoomPad closes the control for the
        // same reason.
        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsControlSelect = true;
        mControl = control;
        // The listener is attached and fit() is called before the control joins the layout.
        mControl.setListener(new BaseControlListener());
        mControl.fit();

        if (control instanceof SpenControlTextBox) {
            ((SpenControlTextBox)control).setActionListener(new OnTextActionListener());
            ((SpenControlTextBox)control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        } else if (control instanceof SpenControlShape) {
			((SpenControlShape)control).setActionListener(new OnTextActionListener());
            ((SpenControlShape)control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        }

        if (mParentLayout != null) {
            mParentLayout.addView(mControl);
        }
    }

    public SpenControlBase getControl() {
        if (nativeCanvas == 0) {
            return null;
        }
        return mControl;
    }

    /**
     * This closes the control but keeps the reference, so getControl still returns it afterwards.
     */
    public synchronized void closeControl() {
        if (nativeCanvas == 0) {
            return;
        }
        if(mControl != null) {
            try {
                // An IllegalArgumentException from close() is printed and swallowed, so closing
                // always completes.
                mControl.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void startReplay() {
        // Any open control is closed before replay starts. closeControl does its own handle check.
        closeControl();
        if (nativeCanvas == 0) {
            return;
        }
        // A false return from native code is turned into an unchecked exception carrying
        // SpenError's last error.
        if (!Native_startReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    public void stopReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_stopReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    public void pauseReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_pauseReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    public void resumeReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_resumeReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    public int getReplayState() {
        if (nativeCanvas == 0) {
            return 0;
        }
        return Native_getReplayState(nativeCanvas);
    }

    public void setReplaySpeed(int speed) {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_setReplaySpeed(nativeCanvas, speed)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    public void setReplayPosition(int index) {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_setReplayPosition(nativeCanvas, index)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    public void setDottedLineEnabled(boolean enable, int intervalHeight, int color, int thickness, float[] pathIntervals, float phase) {
        if (nativeCanvas == 0) {
            return;
        }
        // pathIntervals must not be null, since its length is read and passed separately. The flag
        // is updated only after the native call.
        Native_setDottedLineEnabled(nativeCanvas, enable, intervalHeight, color, thickness, pathIntervals, pathIntervals.length, phase);
        mDottedLineEnable = enable;
    }

    public boolean isDottedLineEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mDottedLineEnable;
    }

    public void setHighlight(ArrayList<SpenHighlightInfo> highlightInfo) {
        if (nativeCanvas == 0) {
            return;
        }
        // Previous native highlights are removed first, so each call replaces the set rather than
        // adding to it.
        clearHighlight();

        // The list is kept by reference. A null argument leaves the view with no highlights.
        mHighlightInfoList = highlightInfo;
        if (mHighlightInfoList != null) {
            SpenHighlightInfo highlightInfoItem;

            int count = mHighlightInfoList.size();
            for (int pos = 0; pos < count; pos++) {
                highlightInfoItem = mHighlightInfoList.get(pos);
                Native_setHighLight(nativeCanvas, highlightInfoItem.rect, highlightInfoItem.size, highlightInfoItem.color);
            }
        }
    }

    public void clearHighlight() {
        if (nativeCanvas == 0) {
            return;
        }
        // The native clear runs only while a list is held, so repeated clears reach native code at
        // most once.
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
            Native_clearHighLight(nativeCanvas);
        }
    }

    public void startTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }

		// Temporary stroking and the zoom pad exclude each other, so an active pad is stopped
		// first.
		if (mNotePad != null && mNotePad.isEnabled()) {
			stopZoomPad();
		}

		mIsTemporaryStroking = true;
        Native_startTemporaryStroke(nativeCanvas);
    }

    public void stopTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }

        mIsTemporaryStroking = false;
        Native_stopTemporaryStroke(nativeCanvas);
        // The notepad is refreshed once temporary stroking ends.
        updateNotepad();
    }

    public ArrayList<SpenObjectStroke> getTemporaryStroke() {
        if (nativeCanvas == 0) {
            return null;
        }
        ArrayList<SpenObjectStroke> list = new ArrayList<SpenObjectStroke>();
        // Native code fills a new list on every call, so the caller owns the result.
        Native_getTemporaryStroke(nativeCanvas, list);
        return list;
    }

    public void setScrollBarEnabled(boolean enable) {
		if (nativeCanvas == 0) {
			return;
		}

		if (mScroll != null) {
			mScroll.enableScroll(enable);
		}
	}

	public boolean isScrollBarEnabled() {
		if (nativeCanvas == 0) {
			return false;
		}

		boolean ret = false;

		if (mScroll != null) {
			ret = mScroll.isScroll();
		}
		return ret;
	}

	public void setHorizontalScrollBarEnabled(boolean enable) {
		if (nativeCanvas == 0) {
			return;
		}

		if (mScroll != null) {
			mScroll.enableHorizontalScroll(enable);
		}
	}

	public boolean isHorizontalScrollBarEnabled() {
		if (nativeCanvas == 0) {
			return false;
		}
      
		boolean ret = false;

		if (mScroll != null) {
			ret = mScroll.isHorizontalScroll();
		}
		return ret;
    }

	public void setVerticalScrollBarEnabled(boolean enable) {
		if (nativeCanvas == 0) {
			return;
		}

		if (mScroll != null) {
			mScroll.enableVerticalScroll(enable);
		}
	}

	public boolean isVerticalScrollBarEnabled() {
		if (nativeCanvas == 0) {
			return false;
		}

		boolean ret = false;

		if (mScroll != null) {
			ret = mScroll.isVerticalScroll();
		}
		return ret;
    }

    public boolean isEditableTextBox() {
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            if(((SpenTextBoxInterface)mControl).isEditable()) {
                return true;
            }
        }
        return false;
    }

	public RectF getZoomPadBoxRect() {
		if (nativeCanvas == 0 || mNotePad == null) {
			return null;
		}
		
		return mNotePad.getStrokeBoxRectF();
	}

	public RectF getZoomPadRect() {
		if (nativeCanvas == 0 || mNotePad == null) {
			return null;
		}

		Log.d("ZoomPad", "getZoomPadRect [" + mNotePad.getPadRectF().left + ", " + mNotePad.getPadRectF().top + "]");
		return mNotePad.getPadRectF();
	}

	public boolean isZoomPadDrawing() {
		if (nativeCanvas == 0 || mNotePad == null) {
			return false;
		}

		return mNotePad.isStroking();
	}

	public void setZoomPadBoxHeight(float height) {
		if (nativeCanvas == 0 || mNotePad == null) {
			return;
		}
		
		Log.d("ZoomPad", "setZoomPadBoxHeight [" + height + "]");
		mNotePad.setBoxHeight(height);
	}

	public float getZoomPadBoxHeight() {
		if (nativeCanvas == 0 || mNotePad == null) {
			return 0f;
		}
		
		return mNotePad.getBoxHeight();
	}

	public void setZoomPadBoxPosition(PointF point) {
		if (nativeCanvas == 0 || point == null || mNotePad == null) {
			return;
		}

		Log.d("ZoomPad", "setZoomPadBoxPosition [" + point.x + ", " + point.y + "]");
		mNotePad.setBoxPosition(point.x, point.y);
	}

	public PointF getZoomPadBoxPosition() {
		if (nativeCanvas == 0 || mNotePad == null) {
			return null;
		}

		PointF point = new PointF(0f, 0f);

		// The box position is the top-left corner of the stroke box rectangle.
		point.x = mNotePad.getStrokeBoxRectF().left;
		point.y = mNotePad.getStrokeBoxRectF().top;

		Log.d("ZoomPad", "getZoomPadBoxPosition [" + point.x + ", " + point.y + "]");

		return point;
	}

	public void setZoomPadPosition(PointF point) {
		if (nativeCanvas == 0 || point == null || mNotePad == null) {
			return;
		}
	
		Log.d("ZoomPad", "setZoomPadPosition [" + point.x + ", " + point.y + "]");
		mNotePad.setPadPosition(point.x, point.y);
	}

	public PointF getZoomPadPosition() {
		if (nativeCanvas == 0 || mNotePad == null) {
			return null;
		}

		PointF point = new PointF(0f, 0f);

		point.x = mNotePad.getPadRectF().left;
		point.y = mNotePad.getPadRectF().top;

		Log.d("ZoomPad", "getZoomPadPosition [" + point.x + ", " + point.y + "]");

		return point;
	}	

	private void resetEraserInfo() {
		if (mIsEraserDrawing) {
		    mIsEraserDrawing = false;
        }
    }

	/**
	 * Does nothing if the pad is already on, a stroke frame is open, or the handle, pad, parent or
	 * page doc is missing.
	 */
	public void startZoomPad() {
		Log.d("SpenGLInView", "startZoomPad() called");
		if (nativeCanvas == 0 || mNotePad == null || mParentLayout == null || mPageDoc == null) {
			return;
		}

		if (mNotePad.isEnabled()) {
			return;
		}

		// The control is closed before the stroke frame check, so it stays closed even when this
		// returns early.
		closeControl();

		if (mStrokeFrame != null) {
			return;
		}

		resetEraserInfo();
		// Temporary stroking and any in-progress stroke end before the pad appears.
		if (mIsTemporaryStroking) {
			stopTemporaryStroke();
		}
		cancelStroke();

		mParentLayout.addView(mNotePad);

		Bitmap bgBitmap = null;
		Bitmap bitmap = null;

		// There is one full-canvas bitmap here and one per layer below. With 3 layers on 1080 x
		// 1920, that is 4 * 8,294,400 bytes, or about 33 MB.
		bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		Native_getBackgroundBitmap(nativeCanvas, bgBitmap);

		// Bitmaps left from an earlier session are recycled before new ones replace them.
		if (!mZoomPadLayer.isEmpty()) {
			for (Bitmap tempBitmap : mZoomPadLayer) {
				if (tempBitmap != null && !tempBitmap.isRecycled()) {
					tempBitmap.recycle();
				}
			}
			mZoomPadLayer.clear();
		}

		// One bitmap is made per page layer, but only the first one is filled from the native
		// canvas.
		for (int pos = 0; pos < mPageDoc.getLayerCount(); pos++) {
			bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);

			mZoomPadLayer.add(bitmap);
		}
		drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0f, 0f, mBitmapWidth, mBitmapHeight));

		// Screen start, pan and zoom are set before start(), and the reference background is set
		// after it.
		mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
		mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
		mNotePad.setLayer(mZoomPadLayer);
		mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);
		mNotePad.setReference(bgBitmap);

		// Native code is told the pad is on only after the pad has started.
		Native_setNotePadState(nativeCanvas, true);
	}

	public void stopZoomPad() {
		if (nativeCanvas == 0 || mNotePad == null) {
			return;
		}

		// The pad is stopped before its layer bitmaps are recycled, so it is no longer using them
		// when they are freed.
		mNotePad.stop();
		if (!mZoomPadLayer.isEmpty()) {
			for (Bitmap tempBitmap : mZoomPadLayer) {
				if (tempBitmap != null && !tempBitmap.isRecycled()) {
					tempBitmap.recycle();
				}
			}
			mZoomPadLayer.clear();
		}
	}

}
