package stubs.camera;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the live effect engine of libcamera_effect_processor_jni (the vendor's native
 * library, absent here) behind com.samsung.android.camera.effect.SecEffectProcessor. It gives the
 * processor a native context for its lifetime and, like the engine, answers a picture handed to
 * takepicture with a picture-taken event (message 2): the picture with no effect drawn on it, as
 * a byte array, or flagged (arg1 1) to be delivered as a buffer when it came as one. The engine
 * draws nothing: its preview window has the output surface's size, and the last preview frame is
 * the last frame the camera wrote into the input SurfaceTexture; snapcapture answers it as a JPEG
 * picture (message 2; HEIF is not encoded here), snapshot as message 3. The AR object sits in the
 * window's touch space (preview height x width), centred, a square a quarter of the shorter side
 * across times its scale: a touch inside it hits; motion events select (4), deselect (5) and move
 * (2) it, scale deltas add to its scale.
 */
@Implements(className = "com.samsung.android.camera.effect.SecEffectProcessor", isInAndroidSdk = false)
public class ShadowSecEffectProcessor {
    @RealObject
    private Object processor;
    private Object processorRef;
    private SurfaceTexture input;
    private Size window = new Size(0, 0);
    private float objectX = -1;
    private float objectY = -1;
    private float scale = 1;
    private boolean selected;

    @Implementation
    protected void native_setup(Object processorRef, int mode) {
        this.processorRef = processorRef;
        ReflectionHelpers.setField(processor, "mNativeContext", 1L);
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(processor, "mNativeContext", 0L);
    }

    @Implementation
    protected void native_takepicture_array(byte[] jpeg, int imageFormat) {
        post(2, 0, jpeg.clone());
    }

    @Implementation
    protected void native_takepicture_buffer(Object jpeg, int size, int imageFormat) {
        byte[] data = new byte[size];
        ((ByteBuffer) jpeg).duplicate().get(data);
        post(2, 1, data);
    }

    @Implementation
    protected void native_setInputSurface(Object inputSurface) {
        input = (SurfaceTexture) inputSurface;
    }

    @Implementation
    protected void native_setOutputSurface(Object outputSurface) {
        window = ShadowNativeUtil.getSurfaceSize((Surface) outputSurface);
        objectX = window.getHeight() / 2f;
        objectY = window.getWidth() / 2f;
    }

    @Implementation
    protected void native_setOutputSurfaceType(Object outputSurface, int portrait) {
        native_setOutputSurface(outputSurface);
    }

    @Implementation
    protected int native_getPreviewWindowWidth() {
        return window.getWidth();
    }

    @Implementation
    protected int native_getPreviewWindowHeight() {
        return window.getHeight();
    }

    @Implementation
    protected void native_snapcapture(int imgFormat) {
        if (imgFormat != 0) {
            throw new IllegalArgumentException("Only JPEG pictures are encoded here, not format " + imgFormat);
        }
        post(2, 0, lastFrameJpeg());
    }

    @Implementation
    protected void native_snapshot() {
        post(3, 0, lastFrameJpeg());
    }

    private byte[] lastFrameJpeg() {
        int[] frame = input == null ? null : ShadowNativeUtil.ShadowSizedSurfaceTexture.lastFrame(input);
        if (frame == null) {
            throw new IllegalStateException("No preview frame has reached the input surface");
        }
        Size size = ShadowNativeUtil.ShadowSizedSurfaceTexture.sizeOf(input);
        return ShadowSCameraImageInterface.jpeg(size.getWidth(), size.getHeight(), frame, 95);
    }

    @Implementation
    protected boolean native_isHitObject(float x, float y) {
        float half = Math.min(window.getWidth(), window.getHeight()) / 8f * scale;
        return Math.abs(x - objectX) <= half && Math.abs(y - objectY) <= half;
    }

    @Implementation
    protected boolean native_isObjectSelected() {
        return selected;
    }

    @Implementation
    protected void native_setMotionEvent(int what, float x, float y) {
        if (what == 4) {
            selected = true;
        } else if (what == 5) {
            selected = false;
        } else if (what == 2) {
            objectX = x;
            objectY = y;
        }
    }

    @Implementation
    protected void native_setScaleFactorDelta(float delta) {
        scale += delta;
    }

    @Implementation
    protected float native_getScaleFactor() {
        return scale;
    }

    private void post(int what, int arg1, Object data) {
        ReflectionHelpers.callStaticMethod(processor.getClass(), "postEventFromNative",
                ClassParameter.from(Object.class, processorRef),
                ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, data));
    }
}
