package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Java side of a native canvas. Every public method returns a neutral value (false, null or 0) or
 * does nothing while nativeCanvas is 0.
 */
class SpenHwuiInView implements SpenInViewHWUIInterface,
            ComponentCallbacks2,
            Application.ActivityLifecycleCallbacks {

    /**
     * Passed to native command 2 in captureCurrentView, with rect covering the whole bitmap and
     * both ratios 1.0.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    private long nativeCanvas;

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private SpenHoverListener mHoverListener = null;
    private SpenControlBase mControl = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;

    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    private SpenTextMeasure mTextMeasure = null;

    /**
     * Starts true, so hover events are dropped until a timely HOVER_ENTER clears this.
     */
    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;
    private long mTouchProcessingTime = 0;
    private Paint mBlackPaint = null;
    private boolean mIsControlSelect = false;
    private SpenNotePad mNotePad = null;
    private View mView = null;
    private boolean mIsStretch = false;
    private float mStretchXRatio = 1.0f;
    private float mStretchYRatio = 1.0f;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    private Path mTouchPath = null;
    private boolean mIsTouchPre = false;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private boolean mIsDrawingCachePageDocCompleted = false;

    /**
     * Hands the event to the active control when it exists, accepts touch and its style is not 3,
     * and returns true when it does. The event is changed in place: its action may become MOVE and
     * its location is shifted, and the caller sees both changes.
     */
    private boolean onTouchControl(MotionEvent event,
                                   int toolTypeAction) {
        int action = event.getActionMasked();
        // Set only for action 7, and reset on every event.
        mIsTouchPre = false;
        if (toolTypeAction == 7) {
            mIsTouchPre = true;
        }
        // A new DOWN always clears the selection flag, so it never carries over from an earlier
        // gesture.
        if (action == MotionEvent.ACTION_DOWN
            || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            mIsControlSelect = false;
        }
        if (mControl != null
            && mControl.isTouchEnabled()
            && mControl.getStyle() != 3) {
            if (mIsControlSelect) {
                if (action == MotionEvent.ACTION_UP) {
                    mIsControlSelect = false;
                }
                mControl.onTouchEvent(event);
                // The control has already seen the real action. Rewriting it to MOVE keeps the
                // gesture detector from treating the selected control's DOWN or UP as a new
                // gesture.
                event.setAction(MotionEvent.ACTION_MOVE);
            } else if (action == MotionEvent.ACTION_UP
                || action == SpenEngineUtil.ACTION_PEN_UP) {
                closeControl();
                mIsTouchPre = false;
            }
            // The gesture detector works in coordinates relative to the frame start, the same
            // point getFrameStartPosition returns.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }

        return false;
    }

    /**
     * Records the path of the current stroke or eraser gesture in mTouchPath and always returns
     * false, so the event is not consumed. mTouchPath must exist before a DOWN with action 2, 3, 4
     * or 8 arrives.
     */
    private boolean onTouchLongPressSkip(MotionEvent event,
                                         int toolTypeAction) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (toolTypeAction == 2
                || toolTypeAction == 8) {
                mIsStrokeDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            } else if (toolTypeAction == 3
                || toolTypeAction == 4) {
                mIsEraserDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            }
        } else if (mIsStrokeDrawing || mIsEraserDrawing) {
            if (action == MotionEvent.ACTION_MOVE) {
                mTouchPath.lineTo(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_DOWN
                || action == SpenEngineUtil.ACTION_PEN_DOWN
                || action == SpenEngineUtil.ACTION_PEN_UP
                || action == SpenEngineUtil.ACTION_PEN_MOVE) {
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
            }
        }
        return false;
    }

    /**
     * Shape recognition runs only for tool action 8. A DOWN cancels any pending recognition, so a
     * new stroke started within 600 ms of the last UP replaces that recognition. A cancelled Timer
     * cannot schedule again, so the field is cleared here and a fresh Timer is made on the next
     * UP.
     */
    private boolean onTouchRecognition(MotionEvent event,
                                       int toolTypeAction) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN
            && toolTypeAction == 8) {
            if (mShapeRecognitionTimer != null) {
                mShapeRecognitionTimer.cancel();
                mShapeRecognitionTimer = null;
            }
            startTemporaryStroke();
        } else if (action == MotionEvent.ACTION_UP
            && toolTypeAction == 8) {
            TimerTask shapeRecognitionTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Recognition time is 600ms
                    if (mMorphingAnimationHandler != null) {
                        mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
                        mMorphingAnimationHandler.setPageDoc(mPageDoc);
                        ArrayList<SpenObjectStroke> temporaryStroke = getTemporaryStroke();
                        Message msg = new Message();
                        msg.obj = temporaryStroke;
                        mMorphingAnimationHandler.sendMessage(msg);
                    }
                }
            };
            if (mShapeRecognitionTimer == null) {
                mShapeRecognitionTimer = new Timer();
            }
            Log.d("SpenHwuiInView", "Recognition Start Timer!!");
            mShapeRecognitionTimer.schedule(shapeRecognitionTimerTask, 600);
        }
        return false;
    }

    /**
     * Page drag applies only to action 1, when the scaled page width fits the screen and the page
     * cache has been built. Geometry and the three page docs are pushed on the primary DOWN only.
     * A drag needs at least one neighbour page. Always returns false, so the event goes on.
     */
    private boolean onTouchPageDrag(MotionEvent event,
                                    int toolTypeAction) {
        if ((toolTypeAction == 1)
            && (mRatioBitmapWidth <= mScreenWidth)
            && (mIsDrawingCachePageDocCompleted)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mPageDragHandler != null) {
                    mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                    mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY,
                            mRtoBmpItstScrWidth,mRtoBmpItstScrHeight);
                    mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                }
            }
            if ((mPrevPageDoc != null || mNextPageDoc != null)
                && (mPageDragHandler != null)) {
                PointF pointF = getPan();
                if (pointF != null) {
                    mPageDragHandler.onTouch(event, pointF.y);
                }
            }
        }
        return false;
    }

    private int mPrevHoverButtonState = 0;

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event == null || nativeCanvas == 0) {
            return true;
        }

        if (mPageDragHandler != null) {
            if (mPageDragHandler.isWorking()) {
                // An active page drag is finished once tool type 2 no longer has action 1.
                int type = Native_getToolTypeAction(nativeCanvas, 2);
                if (type != 1) {
                    mPageDragHandler.finish(true);
                }
            }
        }

        MotionEvent tmpEvent = MotionEvent.obtain(event);

        if (tmpEvent != null) {
            if (mTextMeasure != null) {
                try {
                    mTextMeasure.finalize();
                } catch (Throwable e) {
                    Log.d("SpenHwuiInView", "text measure finalize fail");
                    e.printStackTrace();
                }
                mTextMeasure = null;
            }
            tmpEvent.recycle();
        }

        // Before API 23 the stylus side button is reported as BUTTON_SECONDARY rather than
        // BUTTON_STYLUS_PRIMARY.
        int penButton = MotionEvent.BUTTON_STYLUS_PRIMARY;
        if (Build.VERSION.SDK_INT < 23) {
            penButton = MotionEvent.BUTTON_SECONDARY;
        }
        int curButtonState = event.getButtonState();
        // The pointer changes only when the button state changes. While the button is held it
        // shows the action of tool type 6; otherwise it shows the action of tool type 2.
        if (curButtonState != mPrevHoverButtonState) {
            if (curButtonState == penButton) {
                setHoverPointer(getToolTypeAction(6));
            } else {
                setHoverPointer(getToolTypeAction(2));
            }
        }
        mPrevHoverButtonState = curButtonState;

        if (mIsToolTip && mHoverPointer != null) {
            mHoverPointer.onHoverEvent(event);
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                if (mControl != null
                    && mControl.getObjectList() != null
                    && mPageDoc != null) {
                    // The first object in the control's list decides whether the control gets the
                    // hover enter.
                    if (mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
                        mControl.onCanvasHoverEnter();
                    }
                }
            }
        }
        //skip touch
        int action = event.getAction();
        // The skip decision is made only on HOVER_ENTER and then holds for the rest of that hover
        // sequence. For example, with mTouchProcessingTime 50, an enter delivered 200 ms after its
        // event time gives 200 > 150, so every hover event is dropped until the next enter.
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            long diffTime = SystemClock.uptimeMillis() - event.getEventTime();
            mIsSkipTouch = (diffTime > (mTouchProcessingTime + 100));

            if (mIsSkipTouch) {
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long systemTime = SystemClock.uptimeMillis();
                Log.d("SpenHwuiInView", "skiptouch hover action = " + action + " eventTime = " + eventTime
                           + " downTime = " + downTime + " systemTime = " + systemTime
                           + " diffTime = " + diffTime);
            }
        }
        // Skipped events are consumed here, so neither the native canvas nor the listener sees
        // them.
        if (mIsSkipTouch) {
            return true;
        }

        Native_onHover(nativeCanvas, event, event.getToolType(0));

        // Smart scale gets hover events only when no control is active.
        if (mControl == null) {
            if (mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onHoverEvent(event);
            }
        }

        if (mHoverListener != null) {
            boolean ret = mHoverListener.onHover(mView, event);
            if (ret) {
                return true;
            }
        }
        // The hover is always reported as consumed, whatever the listener returns.
        return true;
    }

    @Override
    public boolean isLongPressEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return mIsLongPressEnable;
    }

    @Override
    public boolean setLongPressEnabled(final boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }
        mIsLongPressEnable = enable;
        return true;
    }

    @Override
    public boolean isTextCursorEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return SpenTextBox.mHoverCursorEnable;
    }

    @Override
    public boolean setTextCursorEnabled(final boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }
        // The flag is static on SpenTextBox, so it affects every canvas.
        SpenTextBox.mHoverCursorEnable = enable;
        return true;
    }


    /**
     * Without the background, the bitmap is mRtoBmpItstScrWidth by mRtoBmpItstScrHeight; with it,
     * the bitmap is the full screen size. The caller owns the returned bitmap.
     */
    @Override
    public Bitmap captureCurrentView(final boolean useBackground) {
        Bitmap bitmap = null;

        if (nativeCanvas == 0) {
            return null;
        }

        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e("SpenHwuiInView", "Not yet to create view");
            SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }

        // Native state is refreshed before the bitmap is filled.
        Native_updateScreen(nativeCanvas);

        try {
            if (! useBackground) {
                bitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            }
        } catch (Throwable throwable) {
            Log.e("SpenHwuiInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        if (! useBackground) {
            BitmapInfo info = new BitmapInfo();
            info.bitmap = bitmap;
            // The target rect covers the whole bitmap at ratio 1, so native draws it 1:1.
            info.rect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
            info.ratioX = 1.0f;
            info.ratioY = 1.0f;
            ArrayList<Object> list = new ArrayList<>();
            list.add(info);
            Native_command(nativeCanvas, 2, list, list.size());
        } else {
            ArrayList<Object> list = new ArrayList<>();
            list.add(bitmap);
            Native_command(nativeCanvas, 11, list, list.size());
        }
        return bitmap;
    }


    @Override
    public boolean setTransparentBackgroundImage(final Bitmap resource, final int alphaType,
                                                 final int offsetX, final int offsetY, final boolean scalable) {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setTransparentBackgroundImage(nativeCanvas, resource, alphaType, offsetX, offsetY, scalable);
    }


    @Override
    public boolean setTransparentBackgroundColor(final boolean pref, final int color) {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_setTransparentBackgroundColor(nativeCanvas, pref, color);
    }

    /**
     * Renders the full page at mBitmapWidth by mBitmapHeight, then scales it. For example,
     * 1000x1400 at ratio 0.5 gives 500x700, and at 0.333 the width truncates to 333. A ratio small
     * enough to give 0 makes createScaledBitmap throw IllegalArgumentException. The intermediate
     * bitmap is recycled; the caller owns the result.
     */
    @Override
    public Bitmap capturePage(final float ratio) {
        if (nativeCanvas == 0) {
            return null;
        }

        // Passed unchanged in the render-type slot of command 9, the same slot the renderType
        // overload fills.
        int bmpRatio = 285212672;

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenHwuiInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        ArrayList<Object> list = new ArrayList<>();
        list.add(bitmap);
        list.add(bmpRatio);
        Native_command(nativeCanvas, 9, list, list.size());

        Bitmap zoomBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mBitmapWidth * ratio),
                                                      (int) (mBitmapHeight * ratio), true);
        bitmap.recycle();

        return zoomBitmap;
    }

    @Override
    public Bitmap capturePage(final float ratio, final boolean captureBackground) {
        if (nativeCanvas == 0) {
            return null;
        }

        // Without the background, this is the same as the single-argument capture.
        if (captureBackground == false) {
            return capturePage(ratio);
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenHwuiInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }

        if (bitmap != null) {
            ArrayList<Object> list = new ArrayList<>();
            list.add(bitmap);
            // Command 6 takes only the bitmap, with no render type.
            Native_command(nativeCanvas, 6, list, list.size());
            Bitmap zoomBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mBitmapWidth * ratio),
                                                          (int) (mBitmapHeight * ratio), true);
            bitmap.recycle();
            return zoomBitmap;
        }
        return null;
    }

    @Override
    public Bitmap capturePage(final float ratio, int renderType) {
        if (nativeCanvas == 0) {
            return null;
        }

        // 0 selects the default render type.
        if (renderType == 0) {
            renderType = 285212945;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.e("SpenHwuiInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }

        if (bitmap != null) {
            ArrayList<Object> list = new ArrayList<>();
            list.add(bitmap);
            list.add(renderType);
            Native_command(nativeCanvas, 9, list, list.size());
            Bitmap zoomBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mBitmapWidth * ratio),
                                                          (int) (mBitmapHeight * ratio), true);
            bitmap.recycle();
            return zoomBitmap;
        }
        return null;
    }


    @Override
    public Bitmap captureOnBackground() {
        return null;
    }

    /**
     * Ignored entirely while an eraser gesture is in progress. A stroke in progress is cancelled
     * before the action changes.
     */
    @Override
    public void setToolTypeAction(final int toolType, final int toolTypeAction) {
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsEraserDrawing) {
            return;
        }
        if (mIsStrokeDrawing) {
            Log.d("SpenHwuiInView", "setToolTypeAction : now stroke drawing");
            cancelStroke();
        }

        if (mControl != null) {
            if (toolType != 5) {
                // For every tool type except 5, action 5 turns control touch off and any other
                // action turns it back on.
                if (toolTypeAction == 5) {
                    mControl.setTouchEnabled(false);
                } else {
                    mControl.setTouchEnabled(true);
                }
            }
        }

        if (mScroll != null) {
            mScroll.setToolTypeAction(toolType, toolTypeAction);
        }

        if (toolType == 2 && mIsToolTip) {
            if (mHoverPointer != null && mToolTip != null) {
                // This must run before the notepad update below, so the notepad gets the new
                // pointer drawable.
                setHoverPointer(toolTypeAction);
            }
        }

        if (mNotePad != null) {
            mNotePad.setToolTypeAction(toolType, toolTypeAction);
            if (mHoverPointer != null) {
                if (mHoverPointer.getPointerDrawable() != null) {
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }
        }
        Native_setToolTypeAction(nativeCanvas, toolType, toolTypeAction);
    }

    /**
     * Callers must ensure mHoverPointer is set. Remover type 0 uses size 20 and type 1 uses size
     * 40; any other remover type keeps the previous drawable. The stretch ratios apply only while
     * mIsStretch is set.
     */
    private void setHoverPointer(final int toolTypeAction) {
        if (toolTypeAction == 2
            || toolTypeAction == 8) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas),
                Native_getPenColor(nativeCanvas),
                Native_getPenSize(nativeCanvas)));
            mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
        } else if (toolTypeAction == 3 && mToolTip != null) {
            if (mIsStretch) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas),
                        mStretchXRatio, mStretchYRatio));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                        Native_getEraserSize(nativeCanvas)));
            }
            mHoverPointer.setPenHoverPoint(null);
        } else if (toolTypeAction == 4) {
            int currentRemoverType = Native_getRemoverType(nativeCanvas);
            if (currentRemoverType == 0) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio,
                            mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                }
            } else if (currentRemoverType == 1) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio,
                            mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
            mHoverPointer.setPenHoverPoint(null);
        } else if (toolTypeAction == 5) {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
            mHoverPointer.setPenHoverPoint(null);
        } else if (toolTypeAction == 6) {
            mHoverPointer.setPointerDrawable(
                mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeCanvas)));
            mHoverPointer.setPenHoverPoint(null);
        } else {
            mHoverPointer.setPointerDrawable(null);
            mHoverPointer.setPenHoverPoint(null);
        }
    }

    @Override
    public int getToolTypeAction(final int toolType) {
        if (nativeCanvas == 0) {
            return 0;
        }
        return Native_getToolTypeAction(nativeCanvas, toolType);
    }

    @Override
    public void setZoomable(boolean zoomable) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_enableZoom(nativeCanvas, zoomable);
    }

    @Override
    public boolean isZoomable() {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_isZoomable(nativeCanvas);
    }

    @Override
    public void setZoom(float centerX, float centerY, float ratio) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_setZoom(nativeCanvas, centerX, centerY, ratio);
        // Keeps the notepad in step with the new zoom.
        updateNotepad();
    }

    @Override
    public float getZoomRatio() {
        if (nativeCanvas == 0) {
            return 0.0f;
        }
        return Native_getZoomRatio(nativeCanvas);
    }

    @Override
    public PointF getFrameStartPosition() {
        if (nativeCanvas == 0) {
            return null;
        }
        // Returns a new PointF each time, so callers may change it freely.
        return new PointF(mScreenStartX, mScreenStartY);
    }

    @Override
    public boolean setMaxZoomRatio(float ratio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setMaxZoomRatio(nativeCanvas, ratio);
    }

    @Override
    public float getMaxZoomRatio() {
        if (nativeCanvas == 0) {
            return 0.0f;
        }

        return Native_getMaxZoomRatio(nativeCanvas);
    }

    @Override
    public boolean setMinZoomRatio(float ratio) {
        if (nativeCanvas == 0) {
            return false;
        }

        return Native_setMinZoomRatio(nativeCanvas, ratio);
    }

    @Override
    public float getMinZoomRatio() {
        if (nativeCanvas == 0) {
            return 0.0f;
        }

        return Native_getMinZoomRatio(nativeCanvas);
    }

    /**
     * A positive x or y first turns off the cursor check on scroll for text box and shape
     * controls. pt must not be null.
     */
    @Override
    public void setPan(PointF pt) {
        if (nativeCanvas == 0) {
            return;
        }

        if (pt.x > 0 || pt.y > 0) {
            if (mControl != null) {
                if (mControl instanceof SpenTextBoxInterface) {
                    if (mControl instanceof SpenControlTextBox) {
                        ((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
                    } else if (mControl instanceof SpenControlShape) {
                        ((SpenControlShape) mControl).setCheckCursorOnScroll(false);
                    }
                }
            }
        }

        Native_setPan(nativeCanvas, pt.x, pt.y, true);
    }

    @Override
    public PointF getPan() {
        if (nativeCanvas == 0) {
            return null;
        }

        PointF pt = new PointF();
        Native_getPan(nativeCanvas, pt);
        return pt;
    }

    /**
     * mBlackPaint keeps the colour for getBlankColor and for the drag handler, so it must exist
     * before this is called.
     */
    @Override
    public void setBlankColor(int color) {
        if (nativeCanvas == 0) {
            return;
        }
        mBlackPaint.setColor(color);
        Native_setBlankColor(nativeCanvas, color);
        if (mPageDragHandler != null) {
            mPageDragHandler.setPaint(mBlackPaint);
        }
    }

    @Override
    public int getBlankColor() {
        if (nativeCanvas == 0) {
            return 0;
        }
        // Reads the Java-side paint, not the native canvas.
        return mBlackPaint.getColor();
    }

}
