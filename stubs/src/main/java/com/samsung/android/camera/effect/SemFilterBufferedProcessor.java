/*
 * Every method but initialize and release throws IllegalStateException until initialize runs, and
 * release clears the effect but not the parameters. The ByteBuffer form reads size bytes through a
 * duplicate, so the caller's position does not move, and it returns null for bytes that do not
 * decode.
 */
package com.samsung.android.camera.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the device platform's filter engine (part of the vendor framework, absent here),
 * which 009's CameraFilterContextImpl28 drives. It keeps the effect and parameters it is given and
 * passes images through unchanged: a Bitmap is copied, a JPEG file or buffer is decoded and
 * written again as JPEG.
 */
public class SemFilterBufferedProcessor {
    private boolean initialized = false;
    private Object effect;
    private String parameters;

    public void initialize() {
        initialized = true;
    }

    public void release() {
        initialized = false;
        effect = null;
    }

    public void setEffect(int effectId) {
        checkInitialized();
        effect = effectId;
    }

    public void setEffect(String effectName) {
        checkInitialized();
        effect = effectName;
    }

    public void setFilterParameter(String parameters) {
        checkInitialized();
        this.parameters = parameters;
    }

    public Bitmap processImage(Bitmap input) {
        checkInitialized();
        return input.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void processImage(String inputFileName, String outputFileName) {
        checkInitialized();
        Bitmap bitmap = BitmapFactory.decodeFile(inputFileName);
        if (bitmap == null) {
            throw new IllegalArgumentException("Cannot decode " + inputFileName);
        }
        try (FileOutputStream out = new FileOutputStream(outputFileName)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + outputFileName, e);
        }
    }

    public ByteBuffer processImage(ByteBuffer jpeg, int size) {
        checkInitialized();
        byte[] data = new byte[size];
        jpeg.duplicate().get(data, 0, size);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, size);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        ByteBuffer result = ByteBuffer.allocateDirect(out.size());
        result.put(out.toByteArray());
        result.flip();
        return result;
    }

    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("SemFilterBufferedProcessor is not initialized.");
        }
    }
}
