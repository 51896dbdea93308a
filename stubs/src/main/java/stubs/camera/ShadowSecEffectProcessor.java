package stubs.camera;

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
 * a byte array, or flagged (arg1 1) to be delivered as a buffer when it came as one.
 */
@Implements(className = "com.samsung.android.camera.effect.SecEffectProcessor", isInAndroidSdk = false)
public class ShadowSecEffectProcessor {
    @RealObject
    private Object processor;
    private Object processorRef;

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

    private void post(int what, int arg1, Object data) {
        ReflectionHelpers.callStaticMethod(processor.getClass(), "postEventFromNative",
                ClassParameter.from(Object.class, processorRef),
                ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, data));
    }
}
