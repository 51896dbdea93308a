/*
 * A view that covers its whole area with an opaque black mask and cuts a rounded transparent
 * window into it. A corner-frame vector can be drawn on top. The mask is rendered into an
 * off-screen bitmap the size of the view, lazily on the first draw. Each layout pass drops that
 * bitmap, so the next draw rebuilds it at the current size. The showCorner XML attribute, read
 * once in the constructor, decides whether the frame is drawn.
 */
package com.lannenex.mati_kyc_sdk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lannenex.mati_kyc_sdk.R;
import com.lannenex.mati_kyc_sdk.utils.Util;

public class DocumentOverlayView extends View {
    private Bitmap bitmap;
    BitmapFactory.Options dimensions;
    private boolean mShowCorner = true;

    public DocumentOverlayView(Context context) {
        this(context, null);
    }

    public DocumentOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
        dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Bitmap.createBitmap rejects a zero width or height, so nothing is drawn until the view
        // has been measured with a real size.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The mask is built only when no bitmap is cached. Later frames just blit the stored
        // bitmap.
        if (bitmap == null) {
            createWindowFrame();
        }

        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private void init(@Nullable AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Without attributes, for example when built from code, init returns early and the corner
        // frame stays enabled by default.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DocumentOverlayView);
        mShowCorner = ta.getBoolean(R.styleable.DocumentOverlayView_showCorner, true);
        ta.recycle();
    }

    protected void createWindowFrame() {
        // ARGB_8888 keeps an alpha channel, so the window can hold true transparency over whatever
        // lies behind this view.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas osCanvas = new Canvas(bitmap);

        RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#000000"));

        //Background
        osCanvas.drawRect(outerRectangle, paint);

        //Makes Transparent
        paint.setColor(Color.TRANSPARENT);
        // With SRC_OUT and a fully transparent source colour, every covered pixel becomes fully
        // transparent rather than being blended. That is what punches the hole through the black
        // fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        float marginStart = Util.dpToPx(getContext(), 16);
        float marginTop = Util.dpToPx(getContext(), 2);
        // The window is inset 16dp left and right and 2dp top and bottom. For a 1080x700 px view
        // at density 3, this gives the rect (48, 6, 1032, 694).
        RectF innerRect = new RectF(
                marginStart, marginTop,
                getWidth() - marginStart, getHeight() - marginTop
        );

        float radius = Util.dpToPx(getContext(), 16);

        //Transparent Hole
        osCanvas.drawRoundRect(innerRect, radius, radius, paint);

        if (mShowCorner) {
            //Frame Element
            int marginVector = Util.dpToPx(getContext(), 12);
            VectorDrawableCompat greenCornerVector = VectorDrawableCompat.create(getContext().getResources(), R.drawable.bg_green_corner, null);

            if (greenCornerVector != null) {
                // The frame spans the full height and is inset only 12dp at each side. It
                // therefore sits 4dp outside the window horizontally and reaches past it
                // vertically.
                greenCornerVector.setBounds(marginVector, 0, getWidth() - marginVector, getHeight());
                greenCornerVector.draw(osCanvas);
            }
        }
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Clearing the bitmap forces dispatchDraw to rebuild the mask, so a size change never
        // draws a stale bitmap.
        bitmap = null;
    }
}
