package com.samsung.android.ppksig.util;

/**
 * Data sink into and data source from which data can be transferred in a streaming fashion
 * or accessed directly in a {@link ByteBuffer}
 *
 */
public interface ReadableDataSink extends DataSink, DataSource {}
