/*
 * Wraps a native effect engine that draws camera preview frames as shaped thumbnails. The static
 * block loads the JNI library and runs native_init once per class load, and the constructor gives
 * native code a weak reference back to this object. Only initExternalEffect creates the
 * SurfaceTexture and sets initialized; until then setEffect, setEffectParameter, setPreviewData
 * and draw do nothing. Every public method is synchronized on the instance, so the texture, cached
 * preview size and flag change under one lock. release tears down native state and the texture and
 * resets them, so a later initExternalEffect can start over.
 */
package com.samsung.android.camera.effect;

import android.graphics.SurfaceTexture;

import java.lang.ref.WeakReference;

public class SecEffectThumbnailProcessor {
    private long mNativeContext = 0;
    private boolean initialized = false;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Last preview size pushed to the texture; 0 means none yet, so the first setPreviewData with
     * a nonzero size always reconfigures the texture.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    private boolean frontCamera = false;
    public static final int TYPE_RECTANGLE = 1;
    public static final int TYPE_ROUND_RECTANGLE = 2;
    public static final String STRING_SMART_FILTER = "com.samsung.android.provider.filterprovider.libsmartfilter.so";
    public static final String STRING_NO_EFFECT = "com.samsung.android.provider.filterprovider.libnoeffect.so";

    private native void native_setup(Object obj) throws IllegalStateException;

    private static native void native_init();

    private native void native_initialize(int thumbType);

    private native void native_initExternalEffect(int processorId, String path, String strClassName);

    private native void native_release();

    private native void native_setSurfaceTexture(Object surfaceTexture, int width, int height);

    private native void native_setPreviewData(int width, int height, byte[] value);

    private native void native_setEffect(int processorId);

    private native void native_setEffect_parameter(int param, byte[] value);

    private native void native_draw(float[] vertex, float[] textureCoord, float[] shapeVertex, float corner);

    static {
        System.loadLibrary("camera_effect_processor_jni");
        native_init();
    }

    public SecEffectThumbnailProcessor() throws IllegalStateException {
        // The weak reference lets native code refer back to this object without keeping it from
        // being garbage collected.
        native_setup(new WeakReference<>(this));
    }

    /**
     * Sends the thumbnail shape, such as TYPE_RECTANGLE or TYPE_ROUND_RECTANGLE, to native code;
     * it does not set initialized, so effect calls stay disabled until initExternalEffect runs.
     */
    public synchronized void initialize(int thumbType) {
        native_initialize(thumbType);
    }

    public synchronized void initExternalEffect(int processorId, String path, String strClassName) {
        // The texture is made only once per initialized period; repeated calls reuse it and only
        // load another external effect.
        if (this.surfaceTexture == null) {
            this.surfaceTexture = new SurfaceTexture(0);
            this.initialized = true;
        }
        native_initExternalEffect(processorId, path, strClassName);
    }

    public synchronized void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public synchronized boolean isFrontCamera() {
        return this.frontCamera;
    }

    public synchronized boolean isInitialized() {
        return this.initialized;
    }

    public synchronized void setEffect(int processorId) {
        if (this.initialized) {
            native_setEffect(processorId);
        }
    }

    public synchronized void setEffectParameter(int param, byte[] value) {
        if (this.initialized) {
            native_setEffect_parameter(param, value);
        }
    }

    public synchronized void setPreviewData(int width, int height, byte[] value) {
        if (this.initialized) {
            // Only a change of size resizes the buffer and hands the texture to native code again;
            // for example, 1920x1080 followed by 1920x1080 sends just the frame data the second
            // time.
            if (this.previewWidth != width || this.previewHeight != height) {
                this.surfaceTexture.setDefaultBufferSize(width, height);
                this.previewWidth = width;
                this.previewHeight = height;
                native_setSurfaceTexture(this.surfaceTexture, width, height);
            }
            native_setPreviewData(width, height, value);
        }
    }

    public synchronized void release() {
        if (this.initialized) {
            // Native resources are released first, then the texture; zeroing the cached size makes
            // the first setPreviewData after re-initialization push the texture again.
            native_release();
            if (this.surfaceTexture != null) {
                this.surfaceTexture.release();
                this.surfaceTexture = null;
            }
            this.initialized = false;
            this.previewWidth = 0;
            this.previewHeight = 0;
        }
    }

    public synchronized void draw(float[] vertex, float[] textureCoord, float[] shapeVertex, float corner) {
        if (this.initialized) {
            native_draw(vertex, textureCoord, shapeVertex, corner);
        }
    }
}
