/*
 * The setters only store values and request no redraw, so a caller must invalidate the view after
 * changing them. onDraw builds one full sine period as a polyline through mPointNum evenly spaced
 * points, inset by half the stroke width, and strokes it with the stored colour, alpha and width.
 * close drops the string and manager references.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * One size step of the pen size panel: a wavy stroke of the pen's colour, alpha and stroke size,
 * through the given number of points, ending the given margin before the view's right edge.
 */
class SpenPenPreview extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private String mPenType;
    private String mAdvancedSetting;
    private SpenPenPluginManager mPenPluginManager;
    private float mOriginalStrokeSize;
    /**
     * Starts at 1, and setStrokeSize never lets it below 1, so the stroke is never zero width.
     */
    private int mStrokeSize = 1;
    /**
     * Kept at 2 or more, because onDraw divides by mPointNum - 1.
     */
    private int mPointNum = 10;
    private int mEndMargin;
    private int mColor = 0xFF000000;
    private int mAlpha = 0xFF;

    public SpenPenPreview(Context context) {
        super(context);
        init();
    }

    public SpenPenPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPenType(String penType) {
        mPenType = penType;
    }

    public void setPenPlugin(SpenPenPluginManager penPluginManager) {
        mPenPluginManager = penPluginManager;
    }

    public void setStrokeColor(int color) {
        mColor = color;
    }

    /**
     * alpha may come as a signed shift of the colour's top byte; only its low 8 bits count.
     */
    public void setStrokeAlpha(int alpha) {
        mAlpha = alpha & 0xFF;
    }

    public void setStrokeAdvancedSetting(String advancedSetting) {
        mAdvancedSetting = advancedSetting;
    }

    public void setOriginalStrokeSize(float size) {
        mOriginalStrokeSize = size;
    }

    public void setStrokeSize(int size) {
        mStrokeSize = Math.max(1, size);
    }

    public void setStrokePointNum(int pointNum) {
        mPointNum = Math.max(2, pointNum);
    }

    public void setStrokeEndMargin(int margin) {
        mEndMargin = margin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting both ends by half the stroke width keeps the round caps inside the view: width
        // 200, margin 20 and stroke 10 give x from 5 to 175.
        float half = mStrokeSize / 2f;
        float left = half;
        float right = getWidth() - mEndMargin - half;
        float centerY = getHeight() / 2f;
        // A quarter of the height, cut so that the stroke's edge stays inside the view, and never
        // negative: height 40 with stroke 30 gives min(10, 20 - 15) = 5.
        float amplitude = Math.max(0, Math.min(getHeight() / 4f, centerY - half));
        mPath.reset();
        for (int i = 0; i < mPointNum; i++) {
            // At i = mPointNum - 1 x lands exactly on right, and the sine runs over 0 to 2π, so
            // the wave starts and ends on centerY.
            float x = left + (right - left) * i / (mPointNum - 1);
            float y = centerY + (float) Math.sin(Math.PI * 2 * i / (mPointNum - 1)) * amplitude;
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        // Replaces the colour's own alpha byte with mAlpha, which is at most 0xFF, so the shift
        // fills only the top byte: colour 0x80FF0000 with alpha 0x40 gives 0x40FF0000.
        mPaint.setColor((mColor & 0x00FFFFFF) | (mAlpha << 24));
        mPaint.setStrokeWidth(mStrokeSize);
        canvas.drawPath(mPath, mPaint);
    }

    public void close() {
        mPenType = null;
        mAdvancedSetting = null;
        mPenPluginManager = null;
    }
}
