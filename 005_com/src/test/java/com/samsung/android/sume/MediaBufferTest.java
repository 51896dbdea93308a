package com.samsung.android.sume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

@RunWith(RobolectricTestRunner.class)
public class MediaBufferTest {
    private final MediaFormat format = new MediaFormat(new Shape(3, 2), ColorFormat.RGB);

    @Test
    public void heapAllocationHoldsTheFormatsBytes() {
        MediaBuffer buffer = MediaBuffer.alloc(BufferType.HEAP, format);
        assertEquals(BufferType.HEAP, buffer.getBufferType());
        ByteBuffer data = buffer.getTypedData(ByteBuffer.class);
        assertEquals(18, data.capacity());
        assertSame(data, buffer.getData());
        assertNull(MediaBuffer.alloc(BufferType.LIST, format).getData());
    }

    @Test
    public void otherBuffersAreUnboxedToBytesOnFirstAccess() {
        MediaBuffer buffer = new MediaBuffer(format, IntBuffer.wrap(new int[] {0x01020304, 5}));
        ByteBuffer bytes = buffer.getTypedData();
        assertEquals(8, bytes.capacity());
        assertEquals(0x01020304, bytes.getInt(0));
        buffer.setData(null);
        assertEquals(BufferType.NONE, buffer.getBufferType());
    }
}
