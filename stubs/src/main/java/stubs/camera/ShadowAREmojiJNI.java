package stubs.camera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the AR emoji renderer of libcamera_effect_processor_jni (the vendor's native
 * renderer, absent here) behind com.samsung.android.camera.emoji.renderer.AREmojiJNI. It keeps
 * the scene the Java side drives: whether it is initialised, the parameters set (emoji, animation),
 * the touch events in order and the number of frames drawn; it draws nothing.
 */
@Implements(className = "com.samsung.android.camera.emoji.renderer.AREmojiJNI", isInAndroidSdk = false)
public class ShadowAREmojiJNI {
    public static volatile boolean initialized;
    public static volatile int framesDrawn;
    public static final Map<Integer, Object> parameters = new HashMap<>();
    public static final List<String> motionEvents = new ArrayList<>();

    @Implementation
    protected static void setAssetManger(Object assetManager) {
    }

    @Implementation
    protected static void initialize(Object surface) {
        initialized = true;
    }

    @Implementation
    protected static void release() {
        initialized = false;
    }

    @Implementation
    protected static void draw() {
        framesDrawn++;
    }

    @Implementation
    protected static synchronized void setParameter(int parameterType, int value, Object data) {
        parameters.put(parameterType, data);
    }

    @Implementation
    protected static synchronized void setMotionEvent(int eventType, float[] data) {
        motionEvents.add(eventType + (data == null ? "" : Arrays.toString(data)));
    }

    @Resetter
    public static synchronized void reset() {
        initialized = false;
        framesDrawn = 0;
        parameters.clear();
        motionEvents.clear();
    }
}
