/*
 * Call order: setSize and setRepeat before start, which writes the header, colour table and any
 * loop extension. After that, processFrame turns each bitmap into a FrameData using the encoder's
 * size, writeFrame appends frames using the delay current at that call, and finish writes the
 * trailer. The started flag gates writeFrame and finish, and processFrame reads only width and
 * height, so these must not change while frames are being prepared.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * GIF89a writer for animations. All frames share one global 256 colour table (3 bits red, 3 green,
 * 2 blue), so each frame can be quantised and LZW-compressed on its own, in parallel, by
 * processFrame(); writeFrame() then writes the prepared frames in order.
 */
public class AnimatedGifEncoder {
    private int width;
    private int height;
    private int delay = 0; // 1/100 s
    private int repeat = -1;
    private OutputStream out;
    private boolean started = false;

    /**
     * One prepared frame: the LZW data in sub-blocks, ready to be written.
     */
    public static class FrameData {
        final int index;
        final byte[] imageData;

        FrameData(int index, byte[] imageData) {
            this.index = index;
            this.imageData = imageData;
        }
    }

    /**
     * Frame duration in milliseconds.
     */
    public void setDelay(int ms) {
        // Rounded to hundredths: 125 ms gives 12.5, stored as 13; writeFrame reads the current
        // value, so a change applies only to frames written afterwards.
        delay = Math.round(ms / 10.0f);
    }

    /**
     * 0 loops forever, a positive count loops that many times; -1 (default) plays once.
     */
    public void setRepeat(int iter) {
        // Negative counts are ignored, so once a count is set the encoder cannot go back to
        // playing once.
        if (iter >= 0) {
            repeat = iter;
        }
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public boolean start(OutputStream os) {
        if (os == null || width < 1 || height < 1) {
            return false;
        }
        out = os;
        try {
            writeString("GIF89a");
            writeShort(width);
            writeShort(height);
            out.write(0xf7); // global colour table of 256 entries, 8 bit colour resolution
            out.write(0); // background colour index
            out.write(0); // pixel aspect ratio
            for (int i = 0; i < 256; i++) {
                // Entry i splits into bits 7-5 red, 4-2 green and 1-0 blue, each level scaled to
                // 0..255; entry 227 (binary 11100011) is red 255, green 0, blue 255.
                out.write(((i >> 5) & 7) * 255 / 7);
                out.write(((i >> 2) & 7) * 255 / 7);
                out.write((i & 3) * 255 / 3);
            }
            // The looping application extension carries the count and is written only when
            // setRepeat gave one.
            if (repeat >= 0) {
                out.write(0x21);
                out.write(0xff);
                out.write(11);
                writeString("NETSCAPE2.0");
                out.write(3);
                out.write(1);
                writeShort(repeat);
                out.write(0);
            }
            started = true;
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Quantises (each pixel to the nearest table entry) and compresses one frame; the bitmap must
     * have the encoder's size.
     */
    public static FrameData processFrame(AnimatedGifEncoder encoder, Bitmap frame, int index) {
        int w = encoder.width;
        int h = encoder.height;
        if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
            return null;
        }
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            indexed[i] = (byte) (nearestLevel((p >> 16) & 0xff, 7) << 5 | nearestLevel((p >> 8) & 0xff, 7) << 2 | nearestLevel(p & 0xff, 3));
        }
        return new FrameData(index, compress(indexed));
    }

    /**
     * The table's level (0..max, standing for level * 255 / max) nearest to an 8-bit value.
     */
    private static int nearestLevel(int value, int max) {
        // Rounds value * max / 255 to the nearest integer: value 200 with max 7 gives (1400 + 127)
        // / 255 = 5, which stands for 182.
        return (value * max + 127) / 255;
    }

    public boolean writeFrame(FrameData frameData) {
        if (!started || frameData == null) {
            return false;
        }
        try {
            out.write(0x21); // graphic control extension
            out.write(0xf9);
            out.write(4);
            out.write(0);
            writeShort(delay);
            out.write(0);
            out.write(0);
            out.write(0x2c); // image descriptor
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // Packed field 0 means no local colour table and no interlacing, so the global table
            // applies.
            out.write(0);
            // Frames appear in the order of the calls; FrameData.index is not consulted.
            out.write(frameData.imageData);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean finish() {
        if (!started) {
            return false;
        }
        // Cleared before writing, so even a failed trailer write leaves the encoder refusing
        // further frames.
        started = false;
        try {
            out.write(0x3b);
            // The stream is flushed but left open for the caller to close.
            out.flush();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private void writeShort(int value) throws IOException {
        // Little-endian, as GIF requires: 300 is written as 0x2C, then 0x01.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    /**
     * Variable length LZW with 8 bit minimum code size, packed LSB first into sub-blocks of at
     * most 255 bytes, ended by an empty block.
     */
    private static byte[] compress(byte[] indexed) {
        final int clearCode = 256;
        final int endCode = 257;
        BitPacker packer = new BitPacker();
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int nextCode = 258;
        packer.write(clearCode, codeSize);
        // processFrame compresses only a bitmap of the encoder's size, and a bitmap has at least
        // one pixel, so index 0 exists.
        int prefix = indexed[0] & 0xff;
        for (int i = 1; i < indexed.length; i++) {
            int k = indexed[i] & 0xff;
            // Table keys join a prefix code and the next index: prefix 300 and index 5 give (300
            // << 8) | 5 = 76805; prefixes stay below 4096, so keys never collide.
            Integer code = table.get((prefix << 8) | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            packer.write(prefix, codeSize);
            if (nextCode < 4096) {
                // Widens codes before storing an entry that would not fit: at 9 bits, codes up to
                // 511 fit, so when nextCode reaches 512 the width becomes 10.
                if (nextCode >= (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
                table.put((prefix << 8) | k, nextCode++);
            } else {
                // With all 4096 codes used, a clear code resets the table and the width instead of
                // adding an entry.
                packer.write(clearCode, codeSize);
                table.clear();
                codeSize = 9;
                nextCode = 258;
            }
            prefix = k;
        }
        packer.write(prefix, codeSize);
        if (nextCode >= (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        packer.write(endCode, codeSize);
        byte[] data = packer.toByteArray();

        // The capacity covers the minimum-code-size byte, one length byte per block and the
        // terminator; 600 data bytes give 600 + 2 + 3 = 605, written as blocks of 255, 255 and 90.
        ByteArrayOutputStream blocks = new ByteArrayOutputStream(data.length + data.length / 255 + 3);
        // Minimum code size 8, matching the 256-entry table and the 9-bit starting width.
        blocks.write(8);
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            blocks.write(length);
            blocks.write(data, offset, length);
        }
        blocks.write(0);
        return blocks.toByteArray();
    }

    private static final class BitPacker {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int accumulator = 0;
        private int bits = 0;

        void write(int code, int size) {
            // Each code goes in above the bits still pending, so the first code fills the lowest
            // bits of the first byte; fewer than 8 bits remain after each call and codes are at
            // most 12 bits, so at most 19 bits are held and the int cannot overflow.
            accumulator |= code << bits;
            bits += size;
            while (bits >= 8) {
                bytes.write(accumulator & 0xff);
                accumulator >>>= 8;
                bits -= 8;
            }
        }

        byte[] toByteArray() {
            // Flushes a final partial byte, with its unused high bits left zero.
            if (bits > 0) {
                bytes.write(accumulator & 0xff);
                accumulator = 0;
                bits = 0;
            }
            return bytes.toByteArray();
        }
    }
}
