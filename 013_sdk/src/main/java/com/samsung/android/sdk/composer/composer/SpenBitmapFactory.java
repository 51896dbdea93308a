/*
 * Decodes an image file into a bitmap whose config is ARGB_8888, returning null when decoding
 * fails.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

class SpenBitmapFactory {
    private static final String TAG = "SpenBitmapFactory";


    private static Bitmap decodeFile(String filepath) {

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = BitmapFactory.decodeFile(filepath, op);

        if (bitmap == null) {
            Log.d(TAG, "bitmap is null. path:" + filepath);
            return null;
        }

        // The preferred config is only a request, so any other result is copied into an immutable
        // ARGB_8888 bitmap and the original is recycled.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap argbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            bitmap.recycle();
            return argbBitmap;
        }
        return bitmap;
    }
}
