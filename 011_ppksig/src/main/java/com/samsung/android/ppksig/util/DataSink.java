package com.samsung.android.ppksig.util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Data destination which data can be consumed into.
 *
 */
public interface DataSink {

    /**
     * Consumes the provided chunk of data.
     *
     * <ul>
     * <li> after this method returns, the contents of the input chunk might be changed by caller.
     * Thus, if the input chunk contents should be accessed after the method returns, implementors
     * must create a deep copy of data being fed before the method returns.
     * </ul>
     */
    public void consume(byte[] input, int offset, int count) throws IOException;

    /**
     * Consumes the provided chunk of data.
     *
     * <ul>
     * <li> 'position' of the input buffer must be at the start of data
     * <li> after this method returns, the 'position' of the input buffer is at the end of input
     * buffer
     * <li> after this method returns, the contents of the input buffer might be changed by caller.
     * Thus, if the input buffer contents should be accessed after the method returns, implementors
     * must create a deep copy of the input buffer contents before the method returns.
     * </ul>
     */
    public void consume(ByteBuffer output) throws IOException;
}
