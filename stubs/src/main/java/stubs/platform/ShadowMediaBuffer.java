/*
 * Stand-in for sume's MediaBuffer library (sume_mediabuffer_jni, a native host) for the copies between
 * a byte buffer and a hardware buffer: nativeByte2HwBuffer puts the "size" bytes (of its midParams) of
 * the byte buffer, from its start, into the hardware buffer's memory (ShadowSharedHardwareBuffer);
 * nativeHw2ByteBuffer copies that memory back into the byte buffer. Each answers 0, or FAILED (-1) when
 * there is nothing to copy. Locking and saving keep Robolectric's defaults.
 */
package stubs.platform;

import android.hardware.HardwareBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

@Implements(className = "com.samsung.android.sume.MediaBuffer", isInAndroidSdk = false)
public class ShadowMediaBuffer {
    private static final int FAILED = -1;

    private static long size(String midParams) {
        try {
            return new JSONObject(midParams).getLong("size");
        } catch (JSONException e) {
            return -1;
        }
    }

    @Implementation
    protected int nativeByte2HwBuffer(Buffer buffer, HardwareBuffer hw, String midParams) {
        AtomicReference<byte[]> memory = ShadowSharedHardwareBuffer.memoryOf(hw);
        long size = size(midParams);
        if (memory == null || !(buffer instanceof ByteBuffer) || size < 0) {
            return FAILED;
        }
        ByteBuffer source = (ByteBuffer) buffer;
        byte[] bytes = new byte[(int) Math.min(size, source.capacity())];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = source.get(i);
        }
        memory.set(bytes);
        return 0;
    }

    @Implementation
    protected int nativeHw2ByteBuffer(HardwareBuffer hw, Buffer buffer, String midParams) {
        AtomicReference<byte[]> memory = ShadowSharedHardwareBuffer.memoryOf(hw);
        long size = size(midParams);
        byte[] bytes = memory != null ? memory.get() : null;
        if (bytes == null || !(buffer instanceof ByteBuffer) || size < 0) {
            return FAILED;
        }
        ByteBuffer target = (ByteBuffer) buffer;
        int length = (int) Math.min(Math.min(size, bytes.length), target.capacity());
        for (int i = 0; i < length; i++) {
            target.put(i, bytes[i]);
        }
        return 0;
    }
}
