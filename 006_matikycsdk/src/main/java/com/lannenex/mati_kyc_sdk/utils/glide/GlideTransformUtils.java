/*
 * Crop-to-fill helper for Glide transformations that draws into a bitmap taken from the pool.
 */
package com.lannenex.mati_kyc_sdk.utils.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class GlideTransformUtils {

    /**
     * Scales the bitmap to cover outWidth x outHeight and crops the overflow; the pivots (0 to 1)
     * say where the kept window sits, 0.5/0.5 being a centre crop.
     */
    public static Bitmap cropToFit(@NonNull BitmapPool pPool, @NonNull Bitmap pToTransform, int pOutWidth, int pOutHeight, float pPivotX, float pPivotY) {
        if (pToTransform.getWidth() == pOutWidth && pToTransform.getHeight() == pOutHeight) {
            // A bitmap that already has the target size is returned itself, with no copy.
            return pToTransform;
        }
        // The larger ratio makes both sides cover the target: 400x300 into 200x200 gives scale
        // 0.667, drawn at about 267x200.
        float scale = Math.max((float) pOutWidth / pToTransform.getWidth(), (float) pOutHeight / pToTransform.getHeight());
        // The overflow times the pivot shifts the image: with pivot 0.5, dx = (200 - 267) * 0.5,
        // about -33, and dy = 0.
        float dx = (pOutWidth - pToTransform.getWidth() * scale) * pPivotX;
        float dy = (pOutHeight - pToTransform.getHeight() * scale) * pPivotY;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        // getConfig can be null for some bitmaps, so ARGB_8888 is used in that case.
        Bitmap.Config config = pToTransform.getConfig() != null ? pToTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pPool.get(pOutWidth, pOutHeight, config);
        result.setHasAlpha(pToTransform.hasAlpha());
        new Canvas(result).drawBitmap(pToTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return result;
    }
}
