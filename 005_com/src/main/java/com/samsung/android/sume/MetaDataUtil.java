/*
 * Carries metadata from a source image to a result in two ways. By path, it copies a fixed set of
 * EXIF tags through ExifInterface. By open file, getAppNMetadata collects the source JPEG's APP2
 * to APP15 segments, setAppNMetadata splices them in after the output's start marker, and copyExif
 * copies the same EXIF tags. The stream-based methods first rewind the channel to 0, so they work
 * on a stream that has already been read.
 */
package com.samsung.android.sume;

import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Carries an input image's metadata over to the image made from it.
 */
public final class MetaDataUtil {
    /**
     * Only these tags are copied; every other attribute of the source is dropped.
     */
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
            // edit runs on the source's interface before copying, so its changes travel to dst
            // without ever being saved into src.
            edit.accept(from);
            ExifInterface to = new ExifInterface(dst);
            for (String tag : TAGS) {
                String value = from.getAttribute(tag);
                // Skipping null keeps dst's own value for a tag that src lacks.
                if (value != null) {
                    to.setAttribute(tag, value);
                }
            }
            to.saveAttributes();
        } catch (IOException e) {
            // A failing read or save is logged and swallowed, and dst may then keep its old
            // metadata.
            SumeLog.e("MetaDataUtil", "can't copy metadata: " + e.getMessage());
        }
    }

    private static final int SOI = 0xFFD8;
    private static final int SOS = 0xFFDA;
    private static final int APP1 = 0xFFE1;
    private static final int APP2 = 0xFFE2;
    private static final int APP15 = 0xFFEF;

    /**
     * The JPEG's application segments other than EXIF (APP2 to APP15), each whole with its marker
     * and length, in file order. Empty for a file that is no JPEG.
     */
    public static ArrayList<byte[]> getAppNMetadata(FileInputStream is) throws IOException {
        ArrayList<byte[]> segments = new ArrayList<>();
        is.getChannel().position(0);
        DataInputStream in = new DataInputStream(is);
        if (in.readUnsignedShort() != SOI) {
            return segments;
        }
        while (true) {
            int marker = in.readUnsignedShort();
            // Stops at the first word that is not a marker, or at start of scan, since image data
            // follows SOS. A truncated file instead ends in EOFException from the reads.
            if ((marker & 0xFF00) != 0xFF00 || marker == SOS) {
                return segments;
            }
            int length = in.readUnsignedShort();
            // length counts its own two bytes but not the marker, so the copy is length + 2 bytes:
            // for length 16 that is 18 bytes, 4 of header and 14 of payload read below.
            byte[] segment = new byte[length + 2];
            segment[0] = (byte) (marker >> 8);
            segment[1] = (byte) marker;
            segment[2] = (byte) (length >> 8);
            segment[3] = (byte) length;
            in.readFully(segment, 4, length - 2);
            // Other segments, APP1 with the EXIF data among them, are read only to skip past them.
            if (marker >= APP2 && marker <= APP15) {
                segments.add(segment);
            }
        }
    }

    /** Puts the segments into the output JPEG right after its start marker. */
    public static void setAppNMetadata(ArrayList<byte[]> segments, RandomAccessFile rf) throws IOException {
        // The whole output file is read into memory to rebuild it.
        byte[] image = new byte[(int) rf.length()];
        rf.seek(0);
        rf.readFully(image);
        if (image.length < 2 || ((image[0] & 0xFF) << 8 | (image[1] & 0xFF)) != SOI) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(image.length);
        out.write(image, 0, 2);
        for (byte[] segment : segments) {
            out.write(segment);
        }
        // The rest follows unchanged, so the inserted segments sit before the output's own
        // segments. The file only grows, so writing from 0 overwrites all of it.
        out.write(image, 2, image.length - 2);
        rf.seek(0);
        rf.write(out.toByteArray());
    }

    /**
     * Copies the input JPEG's EXIF attributes to the output; the returned interface is the
     * output's, for the caller to adjust and save.
     */
    public static ExifInterface copyExif(FileInputStream is, RandomAccessFile rf) throws IOException {
        is.getChannel().position(0);
        ExifInterface from = new ExifInterface(is);
        // Nothing is saved here; the caller must call saveAttributes on the returned interface.
        ExifInterface to = new ExifInterface(rf.getFD());
        for (String tag : TAGS) {
            String value = from.getAttribute(tag);
            if (value != null) {
                to.setAttribute(tag, value);
            }
        }
        return to;
    }
}
