package com.samsung.android.camera.effect;

import android.graphics.SurfaceTexture;

import java.lang.ref.WeakReference;

/**
 * EffectThumbnailProcessor class is responsible for managing the thumbnail effect of camera
 */
public class SecEffectThumbnailProcessor {

    public static final int TYPE_RECTANGLE = 1;
    public static final int TYPE_ROUNDED_RECTANGLE = 2;

    // External effect library names
    public static final String STRING_NO_EFFECT = "com.samsung.android.provider.filterprovider.libnoeffect.so";
    public static final String STRING_SMART_FILTER = "com.samsung.android.provider.filterprovider.libsmartfilter.so";

    private boolean initialized;
    private boolean frontCamera;

    private SurfaceTexture surfaceTexture;

    private int previewWidth;
    private int previewHeight;

    private long mNativeContext;

    /**
     * Load JNI library
     */
    static {
        System.loadLibrary("camera_effect_processor_jni");
        native_init();
    }

    /**
     * Constructor
     */
    public SecEffectThumbnailProcessor() throws IllegalStateException {
        // Only Java state is reset here. initialized stays false until initExternalEffect runs, so
        // initialize(int) alone does not enable the guarded methods.
        initialized = false;
        frontCamera = false;
        surfaceTexture = null;
        previewWidth = 0;
        previewHeight = 0;
        native_setup(new WeakReference<SecEffectThumbnailProcessor>(this));
    }

    /**
     * Initialize the effect library.
     * @param type : the thumbnail effect type
     */
    public synchronized void initialize(int type) {
        native_initialize(type);
    }

    /**
     * Initialize an external effect.
     * @param effectId    : the effect id
     * @param libraryName : the library name
     * @param packageName : the package name
     */
    public synchronized void initExternalEffect(int effectId, String libraryName, String packageName) {
        // The SurfaceTexture is created only on the first call after construction or release, and
        // creating it marks the processor initialized. Later calls reuse it and only forward the
        // effect.
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
            initialized = true;
        }
        native_initExternalEffect(effectId, libraryName, packageName);
    }

    /**
     * Get whether front camera is using or not.
     * @return true is front camera is using, else false
     */
    public synchronized boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Set the thumbnail front camera information
     * @param isFrontCamera  : the front camera information
     */
    public synchronized void setFrontCamera(boolean isFrontCamera) {
        // This flag is stored on the Java side only; nothing here passes it to native code.
        frontCamera = isFrontCamera;
    }

    /**
     * Get whether thumbnail is initialized or not.
     * @return true is thumbnail is initialized, else false
     */
    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Release the effect library.
     */
    public synchronized void release() {
        // This does nothing unless initExternalEffect has run. After release, the next
        // initExternalEffect creates a new SurfaceTexture.
        if (!initialized) return;
        native_release();

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        previewWidth = 0;
        previewHeight = 0;
        initialized = false;
    }

    /**
     * Set the effect type.
     * @param type : The built-in effect type to be set.
     */
    public synchronized void setEffect(int type) {
        // Calls made before initExternalEffect are ignored.
        if (!initialized) return;
        native_setEffect(type);
    }

    /**
     * Set the effect parameters.
     * @param type : the parameter index
     * @param shortArray : the parameter data
     */
    public synchronized void setEffectParameter(int type, byte[] shortArray) {
        if (!initialized) return;
        native_setEffect_parameter(type, shortArray);
    }

    /**
     * Draw the preview frame with effect library.
     * @param transform : texture transform matrix
     * @param rect : rendering coordinate (x, y, with, height)
     * @param coord : coordinate data
     * @param alpha : alpha value
     */
    public synchronized void draw(float[] transform, float[] rect, float[] coord, float alpha) {
        if (!initialized) return;
        native_draw(transform, rect, coord, alpha);
    }

    /**
     * Set the input preview data to thumbnail library.
     * @param width : preview width
     * @param height : preview height
     * @param previewData : preview data, buffer byte array
     */
    public synchronized void setPreviewData(int width, int height, byte[] previewData) {
        if (!initialized) return;

        // Buffer size and native texture are reconfigured only when the size changes. Because the
        // stored size starts at 0x0, the first frame always reconfigures. Repeated 1920x1080
        // frames then skip this step until a 1280x720 frame arrives.
        if (previewWidth != width || previewHeight != height) {
            surfaceTexture.setDefaultBufferSize(width, height);
            previewWidth = width;
            previewHeight = height;
            native_setSurfaceTexture(surfaceTexture, width, height);
        }
        native_setPreviewData(width, height, previewData);
    }

    private native void native_setup(Object object) throws IllegalStateException;

    private static native void native_init();

    private native void native_initialize(int type);

    private native void native_initExternalEffect(int effectId, String libraryName, String packageName);

    private native void native_release();

    private native void native_setSurfaceTexture(Object surfaceTexture, int width, int height);

    private native void native_setPreviewData(int width, int height, byte[] previewData);

    private native void native_setEffect(int type);

    private native void native_setEffect_parameter(int type, byte[] shortArray);

    private native void native_draw(float[] transform, float[] rect, float[] coord, float alpha);
}
