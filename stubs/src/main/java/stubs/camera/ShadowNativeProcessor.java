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
 * once enough frames are in, carrying the frames averaged byte by byte. Stream frames (type 16)
 * are taken in; between the panorama commands 1000 (start) and 1001 (stop) they are kept (NV21 of
 * the stream size), each answered with the centre of its place in the strip (5010). Stop answers
 * with stitching progress (5011) and the kept frames side by side, left to right in the order
 * sent, as a JPEG (64, with the stitched width and height), or error 1 (code -1) when none were
 * sent; 1002 (cancel) drops them.
 */
@Implements(className = "com.samsung.android.sdk.camera.impl.internal.NativeProcessor", isInAndroidSdk = false)
public class ShadowNativeProcessor {
    private static final int NV21 = 17;
    private Object processorRef;
    private String name;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final List<byte[]> frames = new ArrayList<>();
    private List<byte[]> panoramaFrames;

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
            if (panoramaFrames != null) {
                panoramaFrames.add(bytes);
                int[] size = streamSize();
                post(5010, (panoramaFrames.size() - 1) * size[0] + size[0] / 2, size[1] / 2, null);
            }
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
        if (command == 1000) {
            panoramaFrames = new ArrayList<>();
        } else if (command == 1002) {
            panoramaFrames = null;
        } else if (command == 1001 && panoramaFrames != null) {
            List<byte[]> kept = panoramaFrames;
            panoramaFrames = null;
            post(5011, 100, 100, null);
            if (kept.isEmpty()) {
                post(1, -1, 0, null);
                return;
            }
            int[] size = streamSize();
            int w = size[0];
            int h = size[1];
            int stitchedWidth = w * kept.size();
            int[] argb = new int[stitchedWidth * h];
            for (int i = 0; i < kept.size(); i++) {
                byte[] nv21 = kept.get(i);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int chroma = w * h + (y / 2) * w + (x / 2) * 2;
                        argb[y * stitchedWidth + i * w + x] = ShadowSCameraImageInterface.rgb(nv21[y * w + x] & 0xff,
                                nv21[chroma + 1] & 0xff, nv21[chroma] & 0xff);
                    }
                }
            }
            post(64, stitchedWidth, h, direct(ShadowSCameraImageInterface.jpeg(stitchedWidth, h, argb, 95)));
        }
    }

    private int[] streamSize() {
        String[] wh = parameters.get("stream-size").split("x");
        return new int[] {Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())};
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
