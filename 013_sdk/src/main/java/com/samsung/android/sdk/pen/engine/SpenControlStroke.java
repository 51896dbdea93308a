/*
 * Control for a selected stroke object. When highlight drawing is on and dimming is off, it
 * renders the highlight once into a cached bitmap sized to the stroke's drawn rect and then draws
 * that bitmap on each frame. Any event that could change that rendering (object change, resize,
 * zoom, dim or outline toggle, close) first recycles the cache and then passes on to the base
 * class. The next draw then rebuilds the cache.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenControlStroke extends SpenControlBase {
    private static final String TAG = "SpenControlStroke";
    private Bitmap mDrawingBitmap = null;

    public SpenControlStroke(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
        setSmartGuideEnabled(false);
    }

    public void setObject(SpenObjectStroke stroke) {
        if (stroke != null) {
            setObjectBase(stroke);
        }
    }

    public SpenObjectStroke getObject() {
        return (SpenObjectStroke) getObjectBase();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With dimming on, the base content is drawn first and the highlight goes straight onto
        // the canvas, without the cache. Both branches return here.
        if (isDimEnabled()) {
            super.onDraw(canvas);
            if (getDrawHighlight()) {
                drawHighlightStroke(canvas, (SpenObjectStroke) getObjectBase());
                return;
            }
            return;
        }
        if (getDrawHighlight()) {
            RectF dstRect = new RectF();
            // dstRect is filled from the stroke's drawn rect and the current coordinate info, so
            // the cache matches what is shown on screen.
            relativeCoordinate(dstRect, ((SpenObjectStroke) getObjectBase()).getDrawnRect(), getCoodinateInfo());
            Log.d(TAG, "drawListHighlight dstRect:" + dstRect.toString());
            // The highlight is rendered once into a cached bitmap and reused until invalidated
            if (this.mDrawingBitmap == null) {
                // The size is truncated to int, so a 100.7 x 40.2 rect gives a 100 x 40 bitmap. A
                // width or height under 1 is raised to 1, since createBitmap rejects a zero size.
                this.mDrawingBitmap = Bitmap.createBitmap(Math.max(1, (int) dstRect.width()), Math.max(1, (int) dstRect.height()), Bitmap.Config.ARGB_8888);
                if (this.mDrawingBitmap != null) {
                    Canvas objectCanvas = new Canvas(this.mDrawingBitmap);
                    objectCanvas.save();
                    // Shifts drawing so the rect's top-left corner lands at the bitmap origin. For
                    // example, with left 50 and top 30, the point (50, 30) is drawn at (0, 0).
                    objectCanvas.translate(-dstRect.left, -dstRect.top);
                    drawHighlightStroke(objectCanvas, (SpenObjectStroke) getObjectBase());
                    objectCanvas.restore();
                } else {
                    Log.e(TAG, "Fail to create bitmap");
                    return;
                }
            }
            // A null source rect scales the whole bitmap into dstRect, which stretches the
            // truncated bitmap back over the exact fractional rect.
            canvas.drawBitmap(this.mDrawingBitmap, null, dstRect, new Paint());
        }
        // In the non-dim path the base control draws after the highlight, so its output sits on
        // top.
        super.onDraw(canvas);
    }

    @Override
    protected void UpdateObjectRect(RectF rect, boolean isSnapSize) {
        if (rect == null) {
            // A null rect is reported through SpenError as an invalid argument.
            SpenError.ThrowUncheckedException(SpenError.E_INVALID_ARG);
            return;
        }
        SpenObjectStroke object = getObject();
        RectF objectRect = object.getRect();
        // The snap flag is true only when isSnapSize is set, the touch state is -1 and the new
        // rect contains the object's current rect. In every other case the rect is set without
        // snapping.
        if (!isSnapSize || getTouchState() != -1 || !rect.contains(objectRect)) {
            object.setRect(rect, false);
        } else {
            object.setRect(rect, true);
        }
    }

    /**
     * Clears the cache so the next highlight draw rebuilds it. A second call does nothing, because
     * the field is already null.
     */
    protected void recycleDrawingBitmap() {
        if (this.mDrawingBitmap != null) {
            this.mDrawingBitmap.recycle();
            this.mDrawingBitmap = null;
        }
    }

    @Override
    protected void onObjectChanged() {
        // The stale bitmap is released before the base handler runs, so no later draw can reuse
        // the old object's image.
        recycleDrawingBitmap();
        super.onObjectChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        recycleDrawingBitmap();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onZoom() {
        recycleDrawingBitmap();
        super.onZoom();
    }

    @Override
    public void setDimEnabled(boolean set) {
        recycleDrawingBitmap();
        super.setDimEnabled(set);
    }

    @Override
    public void setObjectOutlineEnabled(boolean enable) {
        recycleDrawingBitmap();
        super.setObjectOutlineEnabled(enable);
    }

    @Override
    public void close() {
        recycleDrawingBitmap();
        super.close();
    }
}
