/*
 * Glide bitmap transformation that hands the crop to GlideTransformUtils.cropToFit, using a pivot
 * pair fixed at construction. Glide reuses results by comparing transformations, so equals,
 * hashCode and the disk cache key are all built from the two pivots. Two instances with equal
 * pivots therefore share cached bitmaps.
 */
package com.lannenex.mati_kyc_sdk.utils.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CropToFitTransformation extends BitmapTransformation {
    private static final int VERSION = 1;
    private static final String ID = "jp.wasabeef.glide.transformations.CropToFitTransformation." + VERSION;
    private float pivotX;
    private float pivotY;

    public CropToFitTransformation(float pPivotX, float pPivotY) {
        pivotX = pPivotX;
        pivotY = pPivotY;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return GlideTransformUtils.cropToFit(pool, toTransform, outWidth, outHeight, pivotX, pivotY);
    }

    @Override
    public String toString() {
        return "CropToFitTransformation(pivotX=" + pivotX + ", pivotY=" + pivotY + ")";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CropToFitTransformation
                && ((CropToFitTransformation) o).pivotX == pivotX
                && ((CropToFitTransformation) o).pivotY == pivotY;
    }

    @Override
    public int hashCode() {
        // The pivots are scaled by 10 and truncated, so close pivots such as 0.5 and 0.55 both add
        // 5 and can share a hash. equals still compares the exact floats.
        return ID.hashCode()
                + (int) (pivotX * 10)
                + (int) (pivotY * 10);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key joins ID with the string forms of both floats. For example, pivots 0.5 and 0.25
        // append "0.50.25".
        messageDigest.update((ID + pivotX + pivotY).getBytes(CHARSET));
    }
}
