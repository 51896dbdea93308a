/*
 * Builds pointer drawables on demand. Most are GradientDrawable ovals or rectangles from shape,
 * sized in pixels and bounded at the origin. The exception is a pen's registered image, which
 * getDrawableImage returns in place of its dot. The pen image map is the only state:
 * setPenTooltipImage fills it and close empties it. resizeImage instead draws a named SDK drawable
 * into a bitmap scaled by screen density.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.samsung.android.sdk.pen.Spen;

import java.util.HashMap;

/**
 * The hover pointer images of a canvas: a dot in the pen's colour and size, a ring of the eraser
 * or remover size, a frame for selection. A pen given its own image by setPenTooltipImage shows
 * that instead. Sizes are in pixels; the stretch ratios scale width and height.
 */
public class SpenToolTip {
    private static final int ERASER_COLOR = Color.DKGRAY;
    private static final int REMOVER_COLOR = Color.RED;
    private static final int SELECTION_COLOR = Color.BLUE;
    private static final float HOVER_SIZE = 8f;

    private HashMap<String, Drawable> mPenImages = new HashMap<String, Drawable>();
    private final Resources mResources;

    public SpenToolTip(Context context) {
        mResources = context.getResources();
    }

    /**
     * Rounds each side and raises it to at least 2 pixels, so an eraser size of 0.4 still gives a
     * 2 x 2 ring. A transparent stroke colour means no outline; any other colour gets a 2 pixel
     * outline. Bounds are set here so the result can be drawn without layout.
     */
    private static Drawable shape(int shape, float width, float height, int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(fillColor);
        if (strokeColor != Color.TRANSPARENT) {
            drawable.setStroke(2, strokeColor);
        }
        int w = Math.max(2, Math.round(width));
        int h = Math.max(2, Math.round(height));
        drawable.setSize(w, h);
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    /**
     * A registered image is returned as is, ignoring color and size. Without one, the result is a
     * filled oval of size x size in the pen colour.
     */
    public Drawable getDrawableImage(String penName, int color, float size) {
        Drawable image = mPenImages.get(penName);
        if (image != null) {
            return image;
        }
        return shape(GradientDrawable.OVAL, size, size, color, Color.TRANSPARENT);
    }

    public Drawable getDrawableHoverImage() {
        return shape(GradientDrawable.OVAL, HOVER_SIZE, HOVER_SIZE, Color.BLACK, Color.WHITE);
    }

    public Drawable getDrawableEraserImage(float size) {
        return getDrawableEraserImage(size, 1f, 1f);
    }

    /**
     * Width and height scale separately: size 20 with ratios 1.5 and 1 gives a 30 x 20 ring.
     */
    public Drawable getDrawableEraserImage(float size, float xRatio, float yRatio) {
        return shape(GradientDrawable.OVAL, size * xRatio, size * yRatio, Color.TRANSPARENT, ERASER_COLOR);
    }

    public Drawable getDrawableRemoverImage(float size) {
        return getDrawableRemoverImage(size, 1f, 1f);
    }

    public Drawable getDrawableRemoverImage(float size, float xRatio, float yRatio) {
        return shape(GradientDrawable.OVAL, size * xRatio, size * yRatio, Color.TRANSPARENT, REMOVER_COLOR);
    }

    /**
     * Type 0 (lasso) is a ring, the others a frame.
     */
    public Drawable getDrawableSelectionImage(int type) {
        return shape(type == 0 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE, 24f, 24f, Color.TRANSPARENT,
                SELECTION_COLOR);
    }

    /**
     * Shows image for the pen instead of its dot; null goes back to the dot.
     */
    public void setPenTooltipImage(String penName, Drawable image) {
        if (image == null) {
            mPenImages.remove(penName);
        } else {
            mPenImages.put(penName, image);
        }
    }

    /**
     * The SDK image of that name at width x height dp, turned by degrees about its centre; hotSpot
     * is set to that centre. Null when there is no such image.
     */
    public Drawable resizeImage(String name, int width, int height, float degrees, PointF hotSpot) {
        // getIdentifier returns 0 when the name is not a drawable of the SDK package.
        int id = mResources.getIdentifier(name, "drawable", Spen.getSpenPackageName());
        if (id == 0) {
            return null;
        }
        Drawable image = mResources.getDrawable(id, null);
        float density = mResources.getDisplayMetrics().density;
        // Converts dp to pixels, so 20 dp at density 2.0 gives 40 pixels. Each side is at least 1
        // pixel so createBitmap gets a valid size.
        int w = Math.max(1, Math.round(width * density));
        int h = Math.max(1, Math.round(height * density));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is rotated before drawing, so the image turns inside its fixed w x h bitmap
        // and any corners beyond it are cut off.
        canvas.rotate(degrees, w / 2f, h / 2f);
        image.setBounds(0, 0, w, h);
        image.draw(canvas);
        // hotSpot must not be null, because it is written in place for the caller.
        hotSpot.set(w / 2f, h / 2f);
        return new BitmapDrawable(mResources, bitmap);
    }

    public void close() {
        mPenImages.clear();
    }
}
