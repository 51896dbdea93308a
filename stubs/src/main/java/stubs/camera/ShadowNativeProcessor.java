package stubs.camera;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the processor engine of libscamera_jni (the vendor's native camera processing
 * library, absent here) behind com.samsung.android.sdk.camera.impl.internal.NativeProcessor.
 * It reports the core as loaded, keeps the processor parameters (filling in still/stream size and
 * formats from the offered lists, NV21 in and out, 3 input frames per multi-frame request), and
 * answers like the engine's message loop: a still request (type 64) is answered with event 64
 * once enough frames are in, carrying the frames averaged byte by byte; the panorama commands
 * (1000 start, 1001 stop, 1002 cancel) are answered with stitching progress (5011) and the stitched
 * frame (64) on stop. Stream frames (type 16) are taken in.
 */
@Implements(className = "com.samsung.android.sdk.camera.impl.internal.NativeProcessor", isInAndroidSdk = false)
public class ShadowNativeProcessor {
    private static final int NV21 = 17;
    private Object processorRef;
    private String name;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final List<byte[]> frames = new ArrayList<>();
    private byte[] lastStreamFrame;

    @Implementation
    protected static boolean native_checkCoreBaseLoaded() {
        return true;
    }

    @Implementation
    protected void native_setup(Object processorRef, String processorName, String flattened) {
        this.processorRef = processorRef;
        this.name = processorName;
        native_setParameters(flattened);
        String stillSizes = parameters.get("still-size-list");
        if (stillSizes != null) {
            parameters.put("still-size", stillSizes.split(",")[0]);
            parameters.put("still-input-format", String.valueOf(NV21));
            parameters.put("still-output-format", String.valueOf(NV21));
        }
        String streamSizes = parameters.get("stream-size-list");
        if (streamSizes != null) {
            parameters.put("stream-size", streamSizes.split(",")[0]);
            parameters.put("stream-format", String.valueOf(NV21));
        }
        if (processorName.endsWith(".hdr") || processorName.endsWith(".lls") || processorName.endsWith(".dof")) {
            parameters.put("multi-input-count-range", "3,3");
        }
        parameters.put("available-key-list", String.join(",", parameters.keySet()));
    }

    @Implementation
    protected String native_getParameters() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            sb.append(sb.length() == 0 ? "" : ";").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    @Implementation
    protected void native_setParameters(String flattened) {
        for (String pair : flattened.split(";")) {
            int pos = pair.indexOf('=');
            if (pos > 0) {
                parameters.put(pair.substring(0, pos), pair.substring(pos + 1));
            }
        }
    }

    @Implementation
    protected boolean native_initialize() {
        frames.clear();
        return true;
    }

    @Implementation
    protected void native_deinitialize() {
        frames.clear();
    }

    @Implementation
    protected boolean native_sendToNative(int type, ByteBuffer data) {
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        if (type == 16) {
            lastStreamFrame = bytes;
            return true;
        }
        frames.add(bytes);
        String range = parameters.get("multi-input-count-range");
        int needed = range == null ? 1 : Integer.parseInt(range.split(",")[0].trim());
        if (frames.size() >= needed) {
            byte[] result = new byte[bytes.length];
            for (int i = 0; i < result.length; i++) {
                int sum = 0;
                for (byte[] frame : frames) {
                    sum += frame[i] & 0xff;
                }
                result[i] = (byte) (sum / frames.size());
            }
            frames.clear();
            post(64, 0, 0, direct(result));
        }
        return true;
    }

    @Implementation
    protected void native_sendCommand(int command, int arg1, int arg2) {
        if (command == 1001) {
            post(5011, 100, 100, null);
            String size = parameters.get("stream-size");
            String[] wh = size == null ? new String[] {"0", "0"} : size.split("x");
            byte[] stitched = lastStreamFrame == null ? new byte[0] : lastStreamFrame;
            post(64, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), direct(stitched));
        }
    }

    @Implementation
    protected void native_release() {
        frames.clear();
        processorRef = null;
    }

    private static ByteBuffer direct(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.flip();
        return buffer;
    }

    private void post(int event, int arg1, int arg2, ByteBuffer data) {
        if (processorRef == null) {
            return;
        }
        try {
            Class<?> processorClass = Class.forName("com.samsung.android.sdk.camera.impl.internal.NativeProcessor");
            ReflectionHelpers.callStaticMethod(processorClass, "postEventFromNative",
                    ClassParameter.from(Object.class, processorRef),
                    ClassParameter.from(int.class, event),
                    ClassParameter.from(int.class, arg1),
                    ClassParameter.from(int.class, arg2),
                    ClassParameter.from(ByteBuffer.class, data));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
