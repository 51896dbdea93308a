/*
 * Checks MediaBuffer heap allocation, the byte view of non-byte data, parcelling of single and
 * onward-parcelled buffers and the close/open/block cycle, plus parcelling of a Duo that holds a
 * null. The shared format is 3 by 2 RGB.
 */
package com.samsung.android.sume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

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
        // 3 x 2 pixels x 3 RGB bytes = 18; getData returns this same buffer object.
        assertEquals(18, data.capacity());
        assertSame(data, buffer.getData());
        // A LIST allocation carries no data.
        assertNull(MediaBuffer.alloc(BufferType.LIST, format).getData());
    }

    @Test
    public void otherBuffersAreUnboxedToBytesOnFirstAccess() {
        // Two ints wrapped in an IntBuffer; the byte view is 2 x 4 = 8 bytes and reads the first
        // int back unchanged.
        MediaBuffer buffer = new MediaBuffer(format, IntBuffer.wrap(new int[] {0x01020304, 5}));
        ByteBuffer bytes = buffer.getTypedData();
        assertEquals(8, bytes.capacity());
        assertEquals(0x01020304, bytes.getInt(0));
        buffer.setData(null);
        // Clearing the data resets the type to NONE.
        assertEquals(BufferType.NONE, buffer.getBufferType());
    }

    @Test
    public void aParcelledBufferKeepsItsPixels() {
        MediaBuffer buffer = new MediaBuffer(new MediaFormat(new Shape(1, 1), ColorFormat.RGBA),
                ByteBuffer.wrap(new byte[] {10, 20, 30, 40}));
        Parcel parcel = Parcel.obtain();
        // The position is rewound to 0 so CREATOR reads from the first written value.
        buffer.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MediaBuffer received = MediaBuffer.CREATOR.createFromParcel(parcel);
        // A buffer read from a parcel comes back as SHARED, holding the same four RGBA bytes.
        assertEquals(BufferType.SHARED, received.getBufferType());
        byte[] pixels = new byte[4];
        received.getTypedData().get(pixels);
        assertArrayEquals(new byte[] {10, 20, 30, 40}, pixels);
    }

    @Test
    public void aSharedBufferReadAsBytesCanBeParcelledOnward() {
        MediaBuffer buffer = new MediaBuffer(new MediaFormat(new Shape(1, 1), ColorFormat.RGBA),
                ByteBuffer.wrap(new byte[] {10, 20, 30, 40}));
        Parcel parcel = Parcel.obtain();
        buffer.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MediaBuffer shared = MediaBuffer.CREATOR.createFromParcel(parcel);
        // The shared buffer is read once before being written onward; the second receiver must
        // still see the original bytes.
        shared.getTypedData();
        Parcel onward = Parcel.obtain();
        shared.writeToParcel(onward, 0);
        onward.setDataPosition(0);
        byte[] pixels = new byte[4];
        MediaBuffer.CREATOR.createFromParcel(onward).getTypedData().get(pixels);
        assertArrayEquals(new byte[] {10, 20, 30, 40}, pixels);
    }

    @Test
    public void aBufferReopenedWithNoBlockLetsTheNextBlockPass() throws Exception {
        MediaBuffer buffer = MediaBuffer.alloc(BufferType.HEAP, format);
        // Close, reopen, close: after this sequence, block must return rather than wait.
        buffer.close();
        buffer.open();
        buffer.close();
        Thread blocker = new Thread(buffer::block);
        // Daemon, so a thread stuck in block cannot hold up the JVM; join waits at most 5 s.
        blocker.setDaemon(true);
        blocker.start();
        blocker.join(5000);
        assertFalse(blocker.isAlive());
    }

    @Test
    public void aParcelledPairKeepsANullElementAndWhatFollows() {
        Parcel parcel = Parcel.obtain();
        new Duo<>("cols", null).writeToParcel(parcel, 0);
        // An int written after the pair checks that reading the pair consumes exactly its own
        // data, null included.
        parcel.writeInt(7);
        parcel.setDataPosition(0);
        Duo received = Duo.CREATOR.createFromParcel(parcel);
        assertEquals("cols", received.first);
        assertNull(received.second);
        assertEquals(7, parcel.readInt());
    }
}
