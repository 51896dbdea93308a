/*
 * Implements the painting canvas by drawing straight into the painting document's bitmap with
 * Android Canvas calls. onTouchEvent maps the tool type to an action, converts screen points with
 * toPage and builds a Path from ACTION_DOWN to ACTION_UP; doDraw shows that path live, and commit
 * burns it into a working copy that replaces the document image. Nothing is drawn or accepted
 * until setPaintingDoc succeeds. Zoom, pan and the blank colour are plain fields that doDraw
 * applies on each invalidate. Several interface members only store a value or return a fixed
 * answer.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

import java.util.HashMap;

/**
 * The canvas of SpenPaintingView: strokes are painted into the painting document's bitmap. A
 * stroke is drawn on a working copy while the finger or pen moves and becomes one history step of
 * the document when it ends; the eraser action (3) clears along its path. The page shows at
 * (p - pan) * zoom, over the blank colour.
 */
class SpenInPaintingView implements SpenInPaintingViewInterface {
    private final Context mContext;
    private final View mView;
    private SpenPaintingDoc mPaintingDoc = null;
    /**
     * Mutable ARGB_8888 copy of the document image; it exists only from ACTION_DOWN until commit
     * or cancelStroke recycles it, and is null otherwise.
     */
    private Bitmap mWorking = null;
    /**
     * Maps MotionEvent tool types to actions: 2 draws with the pen settings, 3 clears with the
     * eraser size, and anything else is passed on to the touch listener.
     */
    private final HashMap<Integer, Integer> mToolTypeActions = new HashMap<Integer, Integer>();
    private SpenSettingPenInfo mPenInfo = new SpenSettingPenInfo();
    private SpenSettingEraserInfo mEraserInfo = new SpenSettingEraserInfo();
    private final Path mPath = new Path();
    /**
     * mDrawing is true between a DOWN and its commit or cancel; mStrokeAction keeps the DOWN's
     * action so doDraw and commitStroke paint the stroke with it.
     */
    private boolean mDrawing = false;
    private int mStrokeAction = 2;
    /**
     * setZoom clamps into [mMinZoom, mMaxZoom], and the limit setters keep the minimum positive
     * and no greater than the maximum.
     */
    private float mZoom = 1, mMinZoom = 0.5f, mMaxZoom = 4;
    /**
     * Page point shown at the view's top-left corner, in page units.
     */
    private final PointF mPan = new PointF();
    private boolean mZoomable = true;
    private boolean mDoubleTapZoomable = true;
    /**
     * Painted under the page on every draw; setBlankColor, setBackgroundColor and
     * setTransparentBackgroundColor all overwrite it, and the last call wins.
     */
    private int mBlankColor = 0xffe0e0e0;
    private boolean mToolTipEnabled = false;
    private boolean mRulerEnabled = false;
    /**
     * View size in pixels, recorded by onLayout and onSizeChanged; captureCurrentView needs both
     * values above zero.
     */
    private int mWidth, mHeight;
    private SpenPenChangeListener mPenChangeListener;
    private SpenEraserChangeListener mEraserChangeListener;
    private SpenTouchListener mPreTouchListener, mTouchListener;
    private SpenZoomListener mZoomListener;
    private SpenSetPaintingDocListener mSetPaintingDocListener;

    /**
     * Stylus and finger start as drawing (2) and the eraser tool as clearing (3); other tool types
     * have no entry and read as 0.
     */
    SpenInPaintingView(Context context, View view) {
        mContext = context;
        mView = view;
        mToolTypeActions.put(MotionEvent.TOOL_TYPE_STYLUS, 2);
        mToolTypeActions.put(MotionEvent.TOOL_TYPE_FINGER, 2);
        mToolTypeActions.put(MotionEvent.TOOL_TYPE_ERASER, 3);
        mPenInfo.color = 0xff000000;
        mPenInfo.size = 10;
        mEraserInfo.size = 20;
    }

    /**
     * After this, touches return false and doDraw paints only the blank colour until a new
     * document is set.
     */
    @Override
    public void close() {
        mPaintingDoc = null;
        if (mWorking != null) {
            mWorking.recycle();
            mWorking = null;
        }
    }

    /**
     * Null or invalid documents return false and leave the previous document in place; on success
     * the listener is told before the optional redraw.
     */
    @Override
    public boolean setPaintingDoc(SpenPaintingDoc paintingDoc, boolean isUpdate) {
        if (paintingDoc == null || !paintingDoc.isValid()) {
            return false;
        }
        mPaintingDoc = paintingDoc;
        if (mSetPaintingDocListener != null) {
            mSetPaintingDocListener.onCompleted(paintingDoc);
        }
        if (isUpdate) {
            update();
        }
        return true;
    }

    /*
     * Settings
     */
    @Override
    public void setToolTypeAction(int toolType, int action) {
        mToolTypeActions.put(toolType, action);
    }

    /**
     * Unmapped tool types read as 0, which onTouchEvent treats as a non-drawing action.
     */
    @Override
    public int getToolTypeAction(int toolType) {
        Integer action = mToolTypeActions.get(toolType);
        return action == null ? 0 : action;
    }

    @Override
    public int getCanvasWidth() {
        return mPaintingDoc == null ? 0 : mPaintingDoc.getWidth();
    }

    @Override
    public int getCanvasHeight() {
        return mPaintingDoc == null ? 0 : mPaintingDoc.getHeight();
    }

    @Override
    public void closeControl() {
    }

    /**
     * Keeps the caller's object itself, and strokePaint reads its colour and size at paint time,
     * so later edits to that object affect the next stroke without another call.
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        mPenInfo = info;
        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        return mPenInfo;
    }

    @Override
    public void setBackgroundColorChangeListener(Object object, SpenBackgroundColorChangeListener listener) {
    }

    /**
     * Like the pen setter, this keeps the caller's object; strokePaint reads its size when it
     * builds the eraser paint.
     */
    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        mEraserInfo = info;
        if (mEraserChangeListener != null) {
            mEraserChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        return mEraserInfo;
    }

    /*
     * Zoom and pan
     */
    @Override
    public void setZoomable(boolean enable) {
        mZoomable = enable;
    }

    @Override
    public boolean isZoomable() {
        return mZoomable;
    }

    /**
     * Clamps the ratio, then takes originX/originY as the new pan directly; with limits 0.5 to 4,
     * setZoom(6, 10, 20) gives zoom 4 and pan (10, 20). The listener receives the clamped values.
     */
    @Override
    public void setZoom(float zoomRatio, float originX, float originY) {
        mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, zoomRatio));
        mPan.set(originX, originY);
        if (mZoomListener != null) {
            mZoomListener.onZoom(mPan.x, mPan.y, mZoom);
        }
        update();
    }

    @Override
    public float getZoomRatio() {
        return mZoom;
    }

    /**
     * Refuses a maximum below the current minimum; the current zoom is not re-clamped here, so
     * only later setZoom calls see the new limit.
     */
    @Override
    public boolean setMaxZoomRatio(float maxZoomRatio) {
        if (maxZoomRatio < mMinZoom) {
            return false;
        }
        mMaxZoom = maxZoomRatio;
        return true;
    }

    @Override
    public float getMaxZoomRatio() {
        return mMaxZoom;
    }

    /**
     * Accepts only a positive minimum that is not above the maximum, so 0 or a negative value
     * returns false; this keeps mZoom non-zero for the division in toPage.
     */
    @Override
    public boolean setMinZoomRatio(float minZoomRatio) {
        if (minZoomRatio <= 0 || minZoomRatio > mMaxZoom) {
            return false;
        }
        mMinZoom = minZoomRatio;
        return true;
    }

    @Override
    public float getMinZoomRatio() {
        return mMinZoom;
    }

    /**
     * Copies the coordinates, so the caller keeps its own PointF.
     */
    @Override
    public void setPan(PointF pan) {
        mPan.set(pan);
        update();
    }

    /**
     * Returns a copy, so callers cannot move the view by editing the result.
     */
    @Override
    public PointF getPan() {
        return new PointF(mPan.x, mPan.y);
    }

    /**
     * Unlike setBackgroundColor, this does not redraw; the new colour shows at the next update.
     */
    @Override
    public void setBlankColor(int color) {
        mBlankColor = color;
    }

    @Override
    public int getBlankColor() {
        return mBlankColor;
    }

    /*
     * Listeners
     */
    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        mEraserChangeListener = listener;
    }

    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        mPreTouchListener = listener;
    }

    @Override
    public void setTouchListener(SpenTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener) {
        mZoomListener = listener;
    }

    @Override
    public void setSetPaintingDocListener(SpenSetPaintingDocListener listener) {
        mSetPaintingDocListener = listener;
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
    }

    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
    }

    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
    }

    /*
     * Drawing
     */
    @Override
    public void update() {
        mView.invalidate();
    }

    /**
     * Ignores the history details and redraws from the document's current image.
     */
    @Override
    public void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] historyUpdateInfos) {
        update();
    }

    @Override
    public void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] historyUpdateInfos) {
        update();
    }

    /**
     * Inverse of the draw transform: screen point / zoom + pan. With zoom 2 and pan (100, 50), a
     * touch at (40, 20) lands on page point (120, 60).
     */
    private PointF toPage(float x, float y) {
        return new PointF(x / mZoom + mPan.x, y / mZoom + mPan.y);
    }

    /**
     * Builds a new round-capped, round-joined stroke paint on each call. Action 3 uses CLEAR, so
     * the path turns pixels transparent at eraser width; other actions paint in pen colour at pen
     * size. Widths are in page units because the path is drawn on a page-scaled canvas or bitmap.
     */
    private Paint strokePaint(int action) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (action == 3) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(mEraserInfo.size);
        } else {
            paint.setColor(mPenInfo.color);
            paint.setStrokeWidth(mPenInfo.size);
        }
        return paint;
    }

    /**
     * Order matters: without a document the event is refused; a pre-touch listener returning true
     * consumes it before any drawing; then the tool type picks the action, and non-drawing actions
     * go only to the touch listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPaintingDoc == null) {
            return false;
        }
        if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {
            return true;
        }
        // Only pointer 0 is read, so extra fingers neither start nor extend the path.
        int action = getToolTypeAction(event.getToolType(0));
        if (action != 2 && action != 3) {
            return mTouchListener != null && mTouchListener.onTouch(mView, event);
        }
        // Uses only the event's latest position; historical move samples batched into the event
        // are not added to the path.
        PointF point = toPage(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each DOWN copies the whole document image, and commit draws into that copy, so
                // the document stays unchanged until the stroke ends.
                mWorking = mPaintingDoc.getImage().copy(Bitmap.Config.ARGB_8888, true);
                mPath.reset();
                mPath.moveTo(point.x, point.y);
                mStrokeAction = action;
                mDrawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE or UP without a preceding DOWN (mDrawing false) adds nothing.
                if (mDrawing) {
                    mPath.lineTo(point.x, point.y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    mPath.lineTo(point.x, point.y);
                    // Commits with the action computed for this UP event, not mStrokeAction.
                    commit(action);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelStroke();
                break;
            default:
                break;
        }
        // Redraws after every drawing event, then notifies the touch listener without letting its
        // result change the return value; drawing events always report consumed.
        update();
        if (mTouchListener != null) {
            mTouchListener.onTouch(mView, event);
        }
        return true;
    }

    /**
     * Draws the whole path onto the working copy, passes it to the document with setImage, then
     * recycles it and resets the path and the drawing flag.
     */
    private void commit(int action) {
        new Canvas(mWorking).drawPath(mPath, strokePaint(action));
        mPaintingDoc.setImage(mWorking);
        mWorking.recycle();
        mWorking = null;
        mPath.reset();
        mDrawing = false;
    }

    /**
     * Discards the open path and working copy without touching the document; ACTION_CANCEL also
     * lands here.
     */
    @Override
    public void cancelStroke() {
        mDrawing = false;
        mPath.reset();
        if (mWorking != null) {
            mWorking.recycle();
            mWorking = null;
        }
    }

    /**
     * Lets a caller end an open stroke early with the action recorded at DOWN; does nothing when
     * no stroke is open.
     */
    @Override
    public void commitStroke() {
        if (mDrawing) {
            commit(mStrokeAction);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {
        // The blank colour goes down first, outside the layer, so it shows wherever the page image
        // is transparent or off-page.
        canvas.drawColor(mBlankColor);
        if (mPaintingDoc == null) {
            return;
        }
        // The offscreen layer gives the eraser's CLEAR paint its own pixels, so a live erase path
        // shows the blank colour beneath instead of clearing the view itself.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.scale(mZoom, mZoom);
        canvas.translate(-mPan.x, -mPan.y);
        canvas.drawBitmap(mPaintingDoc.getImage(), 0, 0, null);
        // The open stroke is drawn only on screen here; the document image changes only in commit.
        if (mDrawing) {
            canvas.drawPath(mPath, strokePaint(mStrokeAction));
        }
        canvas.restore();
    }

    /**
     * Scales the whole document image, truncating each side but keeping it at least 1 pixel: a
     * 1000x10 image at ratio 0.05 gives 50x1, since 0.5 truncates to 0. It returns null without a
     * document or with a non-positive ratio.
     */
    @Override
    public Bitmap capturePage(float captureRatio, int bufferType) {
        if (mPaintingDoc == null || captureRatio <= 0) {
            return null;
        }
        Bitmap image = mPaintingDoc.getImage();
        return Bitmap.createScaledBitmap(image, Math.max(1, (int) (image.getWidth() * captureRatio)),
                Math.max(1, (int) (image.getHeight() * captureRatio)), true);
    }

    /**
     * Renders exactly what doDraw shows, at the last recorded view size; returns null before any
     * size is known.
     */
    @Override
    public Bitmap captureCurrentView(boolean drawLayer) {
        if (mWidth <= 0 || mHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        doDraw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Passes widthHeightRatio through as capturePage's scale, so the result is the whole page
     * scaled.
     */
    @Override
    public Bitmap captureLayer(float widthHeightRatio, int layer) {
        return capturePage(widthHeightRatio, 0);
    }

    /**
     * Rounds the rect outward to whole pixels, clips it to the page, and returns null when nothing
     * overlaps. For example, (-5.5, 10.2, 20.1, 30) becomes (-6, 10, 21, 30), then (0, 10, 21,
     * 30), a 21x20 crop.
     */
    @Override
    public Bitmap captureRect(RectF rect) {
        if (mPaintingDoc == null || rect == null) {
            return null;
        }
        Rect r = new Rect();
        rect.roundOut(r);
        if (!r.intersect(0, 0, mPaintingDoc.getWidth(), mPaintingDoc.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(mPaintingDoc.getImage(), r.left, r.top, r.width(), r.height());
    }

    /**
     * Clips the given page rect to the page bounds in place, returning null when there is no
     * document or no overlap.
     */
    @Override
    public RectF getValidRect(int left, int top, int right, int bottom) {
        RectF rect = new RectF(left, top, right, bottom);
        if (mPaintingDoc == null || !rect.intersect(0, 0, mPaintingDoc.getWidth(), mPaintingDoc.getHeight())) {
            return null;
        }
        return rect;
    }

    @Override
    public boolean setTransparentBackgroundImage(Bitmap image, int option) {
        return false;
    }

    /**
     * Transparent mode sets the blank colour to 0, so the fill in doDraw adds nothing; otherwise
     * the given colour is used.
     */
    @Override
    public boolean setTransparentBackgroundColor(boolean isTransparent, int color) {
        mBlankColor = isTransparent ? 0 : color;
        update();
        return true;
    }

    /**
     * Stretches the bitmap over the whole page on a copy of the document image, drawn over the
     * existing content, and stores that copy with setImage.
     */
    @Override
    public boolean setLayerBackgroundBitmap(int id, Bitmap bitmap, int mode) {
        if (mPaintingDoc == null || bitmap == null) {
            return false;
        }
        Bitmap image = mPaintingDoc.getImage().copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, image.getWidth(), image.getHeight()), null);
        mPaintingDoc.setImage(image);
        update();
        return true;
    }

    /**
     * Same as the other overload, but the bitmap is scaled into imageRect, given in page pixels,
     * instead of across the whole page.
     */
    @Override
    public boolean setLayerBackgroundBitmap(int id, Bitmap bitmap, RectF imageRect, int width, int height) {
        if (mPaintingDoc == null || bitmap == null || imageRect == null) {
            return false;
        }
        Bitmap image = mPaintingDoc.getImage().copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(image).drawBitmap(bitmap, null, imageRect, null);
        mPaintingDoc.setImage(image);
        update();
        return true;
    }

    @Override
    public void setToolTipEnabled(boolean toolTipEnabled) {
        mToolTipEnabled = toolTipEnabled;
    }

    @Override
    public boolean isToolTipEnabled() {
        return mToolTipEnabled;
    }

    @Override
    public boolean setForceStretchView(boolean isStretched, int width, int height) {
        return false;
    }

    /*
     * Replay: the painting keeps no stroke order, so there is nothing to replay.
     */
    @Override
    public boolean startReplay() {
        return false;
    }

    @Override
    public boolean stopReplay() {
        return false;
    }

    @Override
    public boolean pauseReplay() {
        return false;
    }

    @Override
    public boolean resumeReplay() {
        return false;
    }

    @Override
    public int getReplayState() {
        return REPLAY_STATE_STOPPED;
    }

    @Override
    public boolean setReplaySpeed(int speed) {
        return false;
    }

    @Override
    public boolean setReplayPosition(int duration) {
        return false;
    }

    @Override
    public int getReplayDuration() {
        return 0;
    }

    @Override
    public void setRulerEnabled(boolean rulerEnabled) {
        mRulerEnabled = rulerEnabled;
    }

    @Override
    public boolean isRulerEnabled() {
        return mRulerEnabled;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect leftScrollRegion, Rect rightScrollRegion,
            int responseTime, int velocity) {
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        return false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect topScrollRegion, Rect bottomScrollRegion,
            int responseTime, int velocity) {
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        return false;
    }

    @Override
    public void setDoubleTapZoomable(boolean doubleTapZoomable) {
        mDoubleTapZoomable = doubleTapZoomable;
    }

    /*
     * View events
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mWidth = right - left;
        mHeight = bottom - top;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
    }

    @Override
    public void onScreenStateChanged(int screenState) {
    }

    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    /**
     * Sets the same field as setBlankColor, but also redraws at once.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBlankColor = color;
        update();
    }

    @Override
    public void setBackgroundResource(int resid) {
    }
}
