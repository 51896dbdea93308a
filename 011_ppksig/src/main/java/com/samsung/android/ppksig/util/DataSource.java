/*
 * Provides read access to a byte range of known length. Data can be pushed into a DataSink with
 * feed, returned as a ByteBuffer, copied into a caller's buffer, or narrowed with slice into a
 * view that shares the same underlying content. Offsets are longs, so a source may exceed 2 GiB.
 */
package com.samsung.android.ppksig.util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Data source from which data can be read by feeding it to {@link DataSink} or fetching it in
 * a {@link ByteBuffer}
 *
 */
public interface DataSource {
    /**
     * Returns the length in bytes of data to be provided by this DataSource.
     *
     * @return number of bytes
     */
    public long size();

    /**
     * Feeds the specified chunk of this data container to the provided {@link DataSink}
     *
     * <ul>
     * <li> after this method returns, the contents of the datasource might be changed by caller.
     * Thus, if the data source contents should be accessed after the method returns, implementors
     * must create a deep copy of data being fed before the method returns.
     * </ul>
     */
    public void feed(long offset, long size, DataSink sink) throws IOException;

    /**
     * The length is an int, unlike the long size used by feed and slice, so a single buffer can
     * cover at most Integer.MAX_VALUE bytes.
     */
    public ByteBuffer getByteBuffer(long offset, int sizeBytes) throws IOException;

    /**
     * Writes into a buffer supplied by the caller rather than allocating one. As with
     * getByteBuffer, the length is limited to int range.
     */
    public void copyTo(long offset, int sizeBytes, ByteBuffer buffer) throws IOException;

    /**
     * Creates the window into this data container. Changes in this data container are visible
     * in the window and changes in window are visible in this data container as long as the
     * ranges overlap.
     *
     * <ul>
     * <li> offset and size is limited to the range of this data container
     * </ul>
     */
    public DataSource slice(long offset, long size);

}
