/*
 * Renders a sample stroke of the selected pen plugin into an offscreen bitmap and shows that
 * bitmap as the view's content. Callers set the plugin manager, pen type, size, color, alpha,
 * advanced setting and eraser flag through the setters. Each onDraw then looks the pen up by type,
 * pushes those settings into it and replays a synthetic horizontal stroke as a series of
 * MotionEvents. Stroke coordinates come from makePoints, which uses the bounds stored by onLayout,
 * while onSizeChanged supplies the bitmap the pen draws into; close releases the buffers and the
 * bitmap.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.spen.R;

import java.util.ArrayList;

class SpenBrushPreview extends View {
    
    private static final String TAG = "SpenBrushPreview";
    
    /**
     * Number of sample points in the generic stroke; mPoints holds x,y pairs and mPressures one
     * value per point, so both arrays are sized from it.
     */
    private static int NUM_POINTS = 20;
    private static int INIT_NUM_POINTS = 20;
    /**
     * One pair more than the main stroke, because makePoints appends an extra trailing point after
     * the last regular one.
     */
    private static int OILBRUSH2_NUM_POINTS = INIT_NUM_POINTS + 1;
    
    /**
     * Divisor in onDraw that turns the pen's maximum setting value into pixels relative to the
     * shorter display side.
     */
    private static final float SCREEN_UNIT = 360;
    
    private float[] mPoints;
    private float[] mPressures;
    private float[] mWaterColorPoints;
    private float[] mOilBrush2Points;        
    /**
     * Set by setStrokeSize so that onDraw rebuilds the cached watercolor point list for the new
     * radius.
     */
    private boolean mStrokeWidthChanged = false;
    
    private String mPenType;    
    private float mStrokeWidth = 20f;    
    private int mColor = 0xFF000000;
    private String mAdvancedSetting;
    private boolean mIsEraserEnabled = false;
    
    private Bitmap mBitmap;    
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private SpenPenPluginManager mPenPluginManager;
    
    private RectF mRect;
    private Paint mBitmapPaint;
    private Context mContext;
    
    /**
     * Shorter side of the display in pixels, chosen in construct; used both for stroke scaling and
     * as the resolution passed to the pen.
     */
    private int mCanvasWidth; 
    private int mleft = 0;
    private int mright = 0;
    private int mtop = 0;
    private int mbottom = 0;
    
    /**
     * Static and overwritten from a dimension resource in every construct call, so all instances
     * share the last value read; setScale multiplies it.
     */
    private static int PREVIEW_STROKE_PADDING = 35;
    private int mPreviewStrokePadding = PREVIEW_STROKE_PADDING;
    
    /**
     * Length of mWaterColorPoints in points, derived from the path length divided by the radius.
     */
    private int mWaterColorPointCount = 20;
    private static final int TABLET_MIN_DP = 457;
    
    public SpenBrushPreview(Context context) {
        super(context);
        construct(context);
    }

    public SpenBrushPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public SpenBrushPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }
    
    /**
     * Shared by all three constructors. It allocates the point buffers and reads the display size
     * and padding resource; it needs a context whose resources are available.
     */
    public void construct(Context context) {
        mContext = context;
        
        mPoints = new float[INIT_NUM_POINTS * 2];
        mPressures = new float[INIT_NUM_POINTS];
        mOilBrush2Points = new float[OILBRUSH2_NUM_POINTS * 2];

        mRect = new RectF();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        if (dm.widthPixels < dm.heightPixels) {
            mCanvasWidth = dm.widthPixels;
        }
        else {
            mCanvasWidth = dm.heightPixels;
        }
        
        PREVIEW_STROKE_PADDING = Math.round(getDimensionPixelSize(R.dimen.brush_pen_preview_padding));
        mPreviewStrokePadding = PREVIEW_STROKE_PADDING;        
    }
    
    /**
     * A null mContext marks the view as closed, so a second call returns at once and onLayout
     * stops rebuilding points.
     */
    public void close() {
        
        if (mContext == null) {
            return;
        }
        
        mPoints = null;
        mPressures = null;
        mWaterColorPoints = null;
        mOilBrush2Points = null;
        mPenType = null;
        
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        
        mRect = null;
        mBitmapPaint = null;
        mContext = null;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mContext == null) {
            return;
        }
        
        // Bounds are stored only when they change; makePoints reads mbottom - mtop as the stroke
        // height, so the points are rebuilt right away.
        if (changed) {
            mleft = left;
            mtop = top;
            mright = right;
            mbottom = bottom;
            
            makePoints();
        }
    }

    // Recompute the stroke points.
    private void checkResolution() {
        makePoints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A zero-sized view keeps its old bitmap. Otherwise the previous bitmap is recycled and
        // replaced with one matching the new size, which is what onDraw hands to the pen.
        if (w>0 && h>0) {
            if (mBitmap!=null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The pen type must match an entry in the manager set by setPenPlugin; an unknown name
        // (index -1) draws nothing.
        int index = mPenPluginManager.getPenPluginIndexByPenName(mPenType);
        if (index == -1) {
            return;
        }
        
        long downTime = 0;
        SpenPenInterface pen = mPenPluginInfoList.get(index).getPenPluginObject();
        // Plugin objects are loaded lazily; one load attempt is made, and if the object is still
        // missing the frame is skipped.
        if (pen == null) {
            mPenPluginManager.loadPenPlugin(mContext, mPenType);
            pen = mPenPluginInfoList.get(index).getPenPluginObject();
            if (pen == null) {
                return;
            }
        }
        
        pen.setBitmap(mBitmap);
        
        if (pen.getPenAttribute(4)) {
            if (mAdvancedSetting != null) {
                pen.setAdvancedSetting(mAdvancedSetting);
            }
        }

        // Worked example: a max setting of 72 with a 720 px shorter side gives 72 * 720 / 360 =
        // 144 px. A 100 px tall view allows 95 px, so the scale is 95 / 144, about 0.66, and every
        // stroke width is shrunk by that factor.
        float minValue = pen.getMaxSettingValue() * mCanvasWidth/SCREEN_UNIT;
        float maxValue = this.getHeight() * 0.95f;
        
        // Set a strokeScale value when the pen max width is larger than canvas.
        // If the width is not set, the stroke may be drawn outside of canvas.
        float strokeScale = 1.0f;
        
        if (minValue > maxValue) {
            strokeScale = maxValue / minValue;
        } 
        
        float radii = mStrokeWidth * strokeScale;
        Log.d(TAG, "stroke scale : " + strokeScale + ", " + minValue + ", " + maxValue);
        
        pen.setSize(radii);
        pen.setScreenResolution(mCanvasWidth, mCanvasWidth);        
        pen.setColor(mColor);        
        // When the preview's eraser flag is on, the pen's own eraser mode is switched off for this
        // sample stroke and switched back on after drawing.
        if (mIsEraserEnabled) {
            if (pen.isEraserEnabled()) {
                pen.setEraserEnabled(false);
            }
        }

        // Clears the reused bitmap to transparent so strokes from earlier frames do not pile up.
        mBitmap.eraseColor(0);
        checkResolution();
        
        int deltaX = 0; // offset
        int pointStep = 20; // one Event is added each 20ms
        long eventTime = 0;
        
        // Event sequence: a DOWN at point 0, then a MOVE built at point 0 before the loop. Each
        // loop pass draws the pending event and builds the next one. The MOVEs all carry the down
        // time, and the UP at the last point is stamped 19 * 20 = 380 ms later.
        if (mPenType.contains("OilBrush3")) {
            deltaX = 0;
            downTime = System.currentTimeMillis();

            int k = 0;
            int id = 0;
            eventTime = downTime;
            int metaState = 0;
            float xPrecision = 0;
            float yPrecision = 0;
            int deviceId = 0;
            int edgeFlags = 0;

            int action = MotionEvent.ACTION_DOWN;
            MotionEvent e = MotionEvent.obtain(downTime, eventTime, action, mPoints[k * 2] + deltaX, mPoints[k * 2 + 1],
                    mPressures[k], radii, metaState, xPrecision, yPrecision, deviceId, edgeFlags);
            e.addBatch(eventTime, mPoints[k * 2] + deltaX, mPoints[k * 2 + 1], mPressures[k], radii, id);
            pen.draw(e, mRect);
            e.recycle();
            eventTime += k * pointStep;
            
            action = MotionEvent.ACTION_MOVE;
            e = MotionEvent.obtain(downTime, eventTime, action, mPoints[k * 2], mPoints[k * 2 + 1], mPressures[k], radii, metaState,
                    xPrecision, yPrecision, deviceId, edgeFlags);
            k++;

            // Each pass draws the previous event, then recycles it. The event built in the last
            // pass, for point NUM_POINTS - 2, reaches pen.draw below.
            for (; k < NUM_POINTS - 1; k++) {
                pen.draw(e, mRect);
                e.recycle();
                e = MotionEvent.obtain(downTime, eventTime, action, mPoints[k * 2], mPoints[k * 2 + 1], mPressures[k], radii,
                        metaState, xPrecision, yPrecision, deviceId, edgeFlags);
                e.addBatch(eventTime, mPoints[k * 2], mPoints[k * 2 + 1], mPressures[k], radii, id);
            }
            pen.draw(e, mRect);
            e.recycle();
            k = NUM_POINTS - 1;
            eventTime += k * pointStep;

            action = MotionEvent.ACTION_UP;
            e = MotionEvent.obtain(downTime, eventTime, action, mPoints[k * 2] - deltaX, mPoints[k * 2 + 1], mPressures[k], radii,
                    metaState, xPrecision, yPrecision, deviceId, edgeFlags);
            e.addBatch(eventTime, mPoints[k * 2] - deltaX, mPoints[k * 2 + 1], mPressures[k], radii, id);
            pen.draw(e, mRect);
            e.recycle();
            
        } else if (mPenType.contains("BrushPen")) {
            
            deltaX = 0;
            int step = 0;

            // Gaps between events shrink as the stroke goes on: step grows by 19, 18, 17 and so
            // on, so event times are 19, 37, 54 ms after the down and reach 190 ms at the UP. Each
            // event is passed through SpenSettingUtil.createEvent before drawing, and both it and
            // the source event are recycled.
            for (int k = 0; k < NUM_POINTS; k++) {
                if (k == 0) {
                    downTime = System.currentTimeMillis();
                    eventTime = downTime;
                    MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, mPoints[k * 2] + deltaX,
                            mPoints[k * 2 + 1], mPressures[k], radii, 0, 0, 0, 0, 0);
                    MotionEvent e = SpenSettingUtil.createEvent(event, -1.57f, 0);
                    event.recycle();
                    pen.draw(e, mRect);
                    e.recycle();

                } else if (k == NUM_POINTS - 1) {
                    step += NUM_POINTS - k;
                    eventTime = downTime + step;
                    MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, mPoints[k * 2] - deltaX,
                            mPoints[k * 2 + 1], mPressures[k], radii, 0, 0, 0, 0, 0);
                    MotionEvent e = SpenSettingUtil.createEvent(event, -1.57f, 0);
                    event.recycle();
                    pen.draw(e, mRect);
                    e.recycle();
                    
                } else {
                    step += NUM_POINTS - k;
                    eventTime = downTime + step;
                    MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, mPoints[k * 2],
                            mPoints[k * 2 + 1], mPressures[k], radii, 0, 0, 0, 0, 0);
                    MotionEvent e = SpenSettingUtil.createEvent(event, -1.57f, 0);
                    event.recycle();
                    pen.draw(e, mRect);
                    e.recycle();
                }
            }
        } else if (mPenType.contains("WaterColorBrush")) {

            // The point list is cached and rebuilt only after a size change or on first use,
            // because its length depends on the radius.
            if (mStrokeWidthChanged || mWaterColorPoints == null ) {
                // Example with a padding of 35: padding becomes 70, the line runs from x = 70 to
                // width - 70, and its length is width - 140. The control points lie on the same y,
                // so the cubic is a straight line at mid-height.
                int padding = mPreviewStrokePadding * 2;
                
                minValue = mright - mleft - padding * 2;
                maxValue = mbottom - mtop;

                float startX = padding;
                float startY = (float) maxValue / 2;
                
                float point1X = startX + minValue / 4f;
                float point2X = startX + (minValue / 4f) * 3;
                float point3X = startX + minValue;
                
                Path path = new Path();
                path.moveTo(startX, startY);
                path.cubicTo(point1X, startY, point2X, startY, point3X, startY);
                
                PathMeasure pm = new PathMeasure(path, false);
                // Point density grows as the radius shrinks: a 460 px line with radius 20 gives
                // 460 / 20 * 10 = 230 points.
                mWaterColorPointCount = (int)(pm.getLength() / (float)radii * 10);
                mWaterColorPoints = new float[mWaterColorPointCount * 2];
                
                // The final slot is set to the exact end point, because the loop below samples
                // only fractions j / count with j up to count - 2 and never reaches the end of the
                // path.
                mWaterColorPoints[(mWaterColorPointCount - 1) * 2] = point3X;
                mWaterColorPoints[((mWaterColorPointCount - 1) * 2) + 1] = startY;
                
                float distance;
                float coordinates[] = { 0, 0 };
                for (int j = 0; j < mWaterColorPointCount - 1; ++j){
                    distance = (1f/(float)mWaterColorPointCount)*(float)j;
                    pm.getPosTan(pm.getLength() * distance, coordinates, null);
                    
                    mWaterColorPoints[j * 2] = coordinates[0];
                    mWaterColorPoints[(j * 2) + 1] = coordinates[1];
                }                
                mStrokeWidthChanged = false;
            }
            
            int k = 0;
            
            // Replays the cached points at a fixed pressure of 0.5, one event every 20 ms. Every
            // event, including DOWN, also carries one batched copy of its own point.
            for (; k < mWaterColorPointCount; k++) {
                if (k == 0) {
                    downTime = System.currentTimeMillis();
                    eventTime = downTime;
                    int actionMasked = MotionEvent.ACTION_DOWN;                
                    MotionEvent e = MotionEvent.obtain(downTime, eventTime, actionMasked, mWaterColorPoints[k * 2] + deltaX, mWaterColorPoints[k * 2 + 1], 0.5f, radii, 0, 0, 0, 0, 0);
                    e.addBatch(eventTime, mWaterColorPoints[k * 2] + deltaX, mWaterColorPoints[k * 2 + 1], 0.5f, radii, 0);
                    pen.draw(e, mRect);
                    e.recycle();

                }
                else if (k == mWaterColorPointCount - 1) {
                    eventTime = downTime + (k * pointStep);
                    int actionMasked = MotionEvent.ACTION_UP;
                    MotionEvent e = MotionEvent.obtain(downTime, eventTime, actionMasked, mWaterColorPoints[k * 2] - deltaX, mWaterColorPoints[k*2 + 1], 0.5f, radii, 0, 0, 0, 0, 0);
                    e.addBatch(eventTime, mWaterColorPoints[k * 2] - deltaX, mWaterColorPoints[k * 2 + 1], 0.5f, radii, 0);
                    pen.draw(e, mRect);
                    e.recycle();
                }
                else {                    
                    eventTime = downTime + (k * pointStep);
                    int actionMasked = MotionEvent.ACTION_MOVE;
                    MotionEvent e = MotionEvent.obtain(downTime, eventTime, actionMasked, mWaterColorPoints[k * 2], mWaterColorPoints[k * 2 + 1], 0.5f, radii, 0, 0, 0, 0, 0);
                    e.addBatch(eventTime, mWaterColorPoints[k * 2], mWaterColorPoints[k * 2 + 1], 0.5f, radii, 0);
                    pen.draw(e, mRect);
                    e.recycle();
                }
            }
        } else {
            
            // Generic replay: DOWN at point 0 with no batch, MOVEs at 20 ms intervals, and UP at
            // 19 * 20 = 380 ms. Each event uses the tapering pressures from makePoints.
            int k = 0;
            
            for (; k < NUM_POINTS; k++) {
                if (k == 0) {
                    downTime = System.currentTimeMillis();
                    eventTime = downTime;                   
                    int actionMasked = MotionEvent.ACTION_DOWN;                
                    MotionEvent e = MotionEvent.obtain(downTime, eventTime, actionMasked, mPoints[k*2] + deltaX, mPoints[k*2 + 1], mPressures[k], radii, 0, 0, 0, 0, 0);
                    pen.draw(e, mRect);
                    e.recycle();
                }
                else if (k == NUM_POINTS - 1) {
                    eventTime = downTime + (k * pointStep);
                    int actionMasked = MotionEvent.ACTION_UP;
                    MotionEvent e = MotionEvent.obtain(downTime, eventTime, actionMasked, mPoints[k*2] - deltaX, mPoints[k*2 + 1], mPressures[k], radii, 0, 0, 0, 0, 0);
                    e.addBatch(eventTime, mPoints[k*2] - deltaX, mPoints[k*2 + 1], mPressures[k], radii, 0);
                    pen.draw(e, mRect);
                    e.recycle();
                }
                else {
                    eventTime = downTime + (k * pointStep);
                    int actionMasked = MotionEvent.ACTION_MOVE;
                    MotionEvent e = MotionEvent.obtain(downTime, eventTime, actionMasked, mPoints[k*2], mPoints[k*2 + 1], mPressures[k], radii, 0, 0, 0, 0, 0);
                    e.addBatch(eventTime, mPoints[k*2], mPoints[k*2 + 1], mPressures[k], radii, 0);
                    pen.draw(e, mRect);
                    e.recycle();
                }
            }            
        }
        
        // Detaches the bitmap so the pen does not keep drawing into this view's buffer after the
        // frame.
        pen.setBitmap(null);

        if (mIsEraserEnabled){
            pen.setEraserEnabled(true);
        }
        
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        
        // The pen object is shared through the plugin list, so a size reduced for the preview is
        // put back to the unscaled width.
        if (strokeScale != 1.0f) {            
            pen.setSize(mStrokeWidth);
        }
        
    }
    
    /* SETTER */    
    public void setStrokeSize(float size) {
        mStrokeWidth = size;
        mStrokeWidthChanged = true;
    }
    
    public void setStrokeAlpha(int alpha) {
        // Keeps the RGB bits and replaces the top byte: alpha 0x80 on 0xFF112233 gives 0x80112233.
        mColor = (alpha << 24) | (mColor & 0x00FFFFFF);
    }
    
    public void setStrokeColor(int color) {
        mColor = color;
    }
    
    public void setPenType(String penType) {
        mPenType = penType;        
    }
    
    public void setStrokeAdvancedSetting(String adnvance)
    {
        mAdvancedSetting = adnvance;
    }
    
    public void setEraserEnabled(boolean isEraserEnabled){
        mIsEraserEnabled = isEraserEnabled;
    }
    
    /**
     * Must be called before the first draw, since onDraw dereferences the manager and its info
     * list without a null check.
     */
    public void setPenPlugin(SpenPenPluginManager pluginMgr) {
        mPenPluginManager = pluginMgr;
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }
    
    /**
     * Screens narrower than TABLET_MIN_DP get 1.7 times the base padding: 35 becomes (int) 59.5 =
     * 59. Wider screens reset to the base value, and the change appears at the next draw.
     */
    public void setScale(float screen_width_dp) {
        float scale = 1.0f;
        
        if (screen_width_dp < TABLET_MIN_DP ) {
            scale = 1.7f;            
        }
        mPreviewStrokePadding = (int) (PREVIEW_STROKE_PADDING * scale);
    }
        
    /**
     * Fills mPoints, mOilBrush2Points and mPressures with a straight horizontal stroke centred
     * vertically, using the current view width and the stored layout height.
     */
    private void makePoints() {
        // Example: a padding of 35 gives (int) 87.5 = 87, so a 600 px wide view leaves 600 - 174 =
        // 426 px and a spacing of 426 / 20 = 21.3 px.
        int padding = (int) (mPreviewStrokePadding * 2.5f);
        
        int length = getWidth();        
        length -= padding * 2;
        
        float delta = (float)length/NUM_POINTS;
        
        float y = (float) (mbottom - mtop) / 2;
        float x = padding;
        // The last point is placed at the full length (87 + 426 = 513 in the example), while the
        // loop puts point 18 at 87 + 21.3 * 18 = 470.4, so the final segment is about twice the
        // regular spacing.
        mPoints[(NUM_POINTS - 1) * 2] = x + length;
        mPoints[((NUM_POINTS - 1) * 2) + 1] = y;        
        mOilBrush2Points[(NUM_POINTS - 1) * 2] = x + length;
        mOilBrush2Points[((NUM_POINTS - 1) * 2) + 1] = y;        
        
        for (int i = 0; i < NUM_POINTS - 1; i++) {
            x = padding + delta * i;
            mOilBrush2Points[i * 2] = mPoints[i * 2] = x;
            mOilBrush2Points[i * 2 + 1] = mPoints[i * 2 + 1] = y;
        }
        
        // The extra pair in mOilBrush2Points repeats the last point shifted 12 px right and 7 px
        // up.
        mOilBrush2Points[NUM_POINTS * 2] = mOilBrush2Points[(NUM_POINTS * 2) - 2] + 12;
        mOilBrush2Points[(NUM_POINTS * 2) + 1] = mOilBrush2Points[(NUM_POINTS * 2) - 1] - 7;
        
        /* pressure */
        mPressures[0] = 0.7f;

        // Pressure falls linearly from 0.7 by 0.3 / 20 = 0.015 per point, so point 19 ends at 0.7
        // - 19 * 0.015 = 0.415.
        delta = 0.3f / NUM_POINTS;

        for (int i = 1; i < NUM_POINTS; i++) {
            mPressures[i] = mPressures[i - 1] - delta;
        }
    }
    
    /**
     * Returns the resource's pixel size, already rounded to an int by Resources; it needs mContext
     * and so only works before close.
     */
    private float getDimensionPixelSize(int resId) {
        Resources res = mContext.getResources();
        return res.getDimensionPixelSize(resId);
    }    
}
