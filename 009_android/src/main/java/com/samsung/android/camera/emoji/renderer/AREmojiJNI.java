/*
 * Static native bindings to the renderer library, which the static block loads when the class is
 * first used.
 */
package com.samsung.android.camera.emoji.renderer;

class AREmojiJNI {

    // onSurfaceCreated
    public static native void setAssetManger(Object assetManager);
    public static native void initialize(Object surface);
    public static native void release();

    // onDrawFrame
    public static native void draw();

    // set parameters
    public static native void setParameter(int parameterType, int value1, Object data);

    /**
     * data is null, [x, y] or [x1, y1, x2, y2], depending on eventType.
     */
    public static native void setMotionEvent(int eventType, float[] data);


    static {
        System.loadLibrary("camera_effect_processor_jni");
    }
}
