package com.samsung.android.sume;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Carries an input image's metadata over to the image made from it.
 */
public final class MetaDataUtil {
    private static final String[] TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_IMAGE_WIDTH,
            ExifInterface.TAG_IMAGE_LENGTH, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE,
    };

    private MetaDataUtil() {
    }

    /**
     * Copies src's EXIF attributes to dst, after edit has adjusted them to the new image (its
     * size, its orientation).
     */
    public static void copyMetadataAndExif(String src, String dst, Consumer<ExifInterface> edit) {
        try {
            ExifInterface from = new ExifInterface(src);
            edit.accept(from);
            ExifInterface to = new ExifInterface(dst);
            for (String tag : TAGS) {
                String value = from.getAttribute(tag);
                if (value != null) {
                    to.setAttribute(tag, value);
                }
            }
            to.saveAttributes();
        } catch (IOException e) {
            SumeLog.e("MetaDataUtil", "can't copy metadata: " + e.getMessage());
        }
    }
}
