package stubs.camera;

import android.hardware.camera2.DngCreator;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the DNG writer of Android's camera library (libandroid_runtime's DngCreator
 * natives, empty under Robolectric). It keeps the orientation and description it is given and
 * writes a small DNG: a little-endian TIFF with one IFD (DNG 1.4, one strip of uncompressed
 * 16-bit CFA samples in RGGB order, the image's size, orientation, description and the device's
 * model as camera model), the samples read from the buffer or stream by their row and pixel
 * strides. Location, thumbnail and the capture's colour metadata are not written.
 */
@Implements(DngCreator.class)
public class ShadowDngCreator {
    private int orientation = 1;
    private String description;

    @Implementation
    protected void nativeSetOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Implementation
    protected void nativeSetDescription(String description) {
        this.description = description;
    }

    @Implementation
    protected void nativeWriteImage(OutputStream out, int width, int height, ByteBuffer pixels, int rowStride, int pixelStride,
            long offset, boolean isDirect) throws IOException {
        byte[] samples = new byte[width * height * 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int from = (int) offset + y * rowStride + x * pixelStride;
                samples[(y * width + x) * 2] = pixels.get(from);
                samples[(y * width + x) * 2 + 1] = pixels.get(from + 1);
            }
        }
        out.write(dng(width, height, samples));
    }

    @Implementation
    protected void nativeWriteInputStream(OutputStream out, InputStream in, int width, int height, long offset) throws IOException {
        DataInputStream data = new DataInputStream(in);
        data.skipNBytes(offset);
        byte[] samples = new byte[width * height * 2];
        data.readFully(samples);
        out.write(dng(width, height, samples));
    }

    private byte[] dng(int width, int height, byte[] samples) {
        byte[] model = ascii(Build.MODEL);
        byte[] text = description == null ? null : ascii(description);
        int entries = text == null ? 17 : 18;
        int ifdSize = 2 + entries * 12 + 4;
        int extra = 8 + ifdSize;
        int modelOffset = extra;
        int textOffset = modelOffset + model.length;
        int stripOffset = textOffset + (text == null ? 0 : text.length);
        stripOffset += stripOffset & 1;
        ByteBuffer tiff = ByteBuffer.allocate(stripOffset + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        tiff.putShort((short) entries);
        entry(tiff, 254, 4, 1, 0); // NewSubFileType: main image
        entry(tiff, 256, 4, 1, width);
        entry(tiff, 257, 4, 1, height);
        entry(tiff, 258, 3, 1, 16); // BitsPerSample
        entry(tiff, 259, 3, 1, 1); // Compression: none
        entry(tiff, 262, 3, 1, 32803); // PhotometricInterpretation: CFA
        if (text != null) {
            ascii(tiff, 270, text, textOffset); // ImageDescription
        }
        entry(tiff, 273, 4, 1, stripOffset); // StripOffsets
        entry(tiff, 274, 3, 1, orientation);
        entry(tiff, 277, 3, 1, 1); // SamplesPerPixel
        entry(tiff, 278, 4, 1, height); // RowsPerStrip
        entry(tiff, 279, 4, 1, samples.length); // StripByteCounts
        entry(tiff, 284, 3, 1, 1); // PlanarConfiguration: chunky
        entry(tiff, 33421, 3, 2, 2 | 2 << 16); // CFARepeatPatternDim: 2x2
        entry(tiff, 33422, 1, 4, 0 | 1 << 8 | 1 << 16 | 2 << 24); // CFAPattern: R G / G B
        entry(tiff, 50706, 1, 4, 1 | 4 << 8); // DNGVersion 1.4.0.0
        entry(tiff, 50707, 1, 4, 1 | 1 << 8); // DNGBackwardVersion 1.1.0.0
        ascii(tiff, 50708, model, modelOffset); // UniqueCameraModel
        tiff.putInt(0); // no next IFD
        tiff.put(model);
        if (text != null) {
            tiff.put(text);
        }
        tiff.position(stripOffset);
        tiff.put(samples);
        return tiff.array();
    }

    /** An IFD entry; a value of up to 4 bytes sits in the entry, packed from its low bytes. */
    private static void entry(ByteBuffer tiff, int tag, int type, int count, int value) {
        tiff.putShort((short) tag).putShort((short) type).putInt(count);
        if (type == 3 && count == 1) {
            tiff.putShort((short) value).putShort((short) 0);
        } else {
            tiff.putInt(value);
        }
    }

    /** An ASCII entry: up to 4 bytes in the entry, else at the offset. */
    private static void ascii(ByteBuffer tiff, int tag, byte[] text, int offset) {
        tiff.putShort((short) tag).putShort((short) 2).putInt(text.length);
        if (text.length <= 4) {
            tiff.put(java.util.Arrays.copyOf(text, 4));
        } else {
            tiff.putInt(offset);
        }
    }

    private static byte[] ascii(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
        bytes.write(0);
        return bytes.toByteArray();
    }
}
