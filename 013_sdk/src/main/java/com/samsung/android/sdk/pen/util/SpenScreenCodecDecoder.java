/*
 * Thin wrappers over the platform. decodeStream returns whatever BitmapFactory decodes, which is
 * null when the stream holds no decodable image. getDrawable loads a drawable with no theme.
 */
package com.samsung.android.sdk.pen.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Decodes the SDK's image resources.
 */
public class SpenScreenCodecDecoder {
    private SpenScreenCodecDecoder() {
    }

    public static Bitmap decodeStream(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }

    public static Drawable getDrawable(Resources resources, int id) {
        return resources.getDrawable(id, null);
    }
}
