/*
 * Stand-in for the graphics buffer memory behind android.hardware.HardwareBuffer (gralloc, a device
 * host; Robolectric's shadow keeps only the buffer's description). Each buffer made here gets a memory
 * cell, which the native code that fills or reads the buffer (ShadowMediaBuffer) holds its bytes in.
 * A buffer read from a parcel shares the memory of the buffer written, as a buffer handed to another
 * process shares its pixels.
 */
package stubs.platform;

import android.hardware.HardwareBuffer;
import android.os.Build;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowHardwareBuffer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

@Implements(value = HardwareBuffer.class, minSdk = Build.VERSION_CODES.O)
public class ShadowSharedHardwareBuffer extends ShadowHardwareBuffer {
    private static final Map<Long, AtomicReference<byte[]>> memory = new ConcurrentHashMap<>();

    /** The memory of a buffer made here, or null. */
    static AtomicReference<byte[]> memoryOf(HardwareBuffer buffer) {
        long id = ReflectionHelpers.getField(buffer, "mNativeObject");
        return memory.get(id);
    }

    private static long withMemory(long id, AtomicReference<byte[]> cell) {
        if (id != 0) {
            memory.put(id, cell);
        }
        return id;
    }

    @Implementation
    protected static long nCreateHardwareBuffer(int width, int height, int format, int layers, long usage) {
        // The cell starts with no bytes and later holds bytes of whatever length the media copy
        // puts in it. A real HardwareBuffer instead gets memory sized by its width, height, layers
        // and format when it is created.
        return withMemory(ShadowHardwareBuffer.nCreateHardwareBuffer(width, height, format, layers, usage),
                new AtomicReference<>());
    }

    @Implementation
    protected static void nWriteHardwareBufferToParcel(long nativeObject, Parcel dest) {
        ShadowHardwareBuffer.nWriteHardwareBufferToParcel(nativeObject, dest);
        dest.writeLong(nativeObject);
    }

    @Implementation
    protected static long nReadHardwareBufferFromParcel(Parcel in) {
        long id = ShadowHardwareBuffer.nReadHardwareBufferFromParcel(in);
        AtomicReference<byte[]> written = memory.get(in.readLong());
        return withMemory(id, written != null ? written : new AtomicReference<>());
    }

    @Resetter
    public static void reset() {
        memory.clear();
    }
}
