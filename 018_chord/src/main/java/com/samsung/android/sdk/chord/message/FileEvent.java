/*
 * A mutable holder for one file-transfer event whose public fields are each assigned once by the
 * full constructor. The shorter constructor delegates with index null and total 0, so single-file
 * events always carry those values. getName returns channelName to meet ChannelPayload.
 */
package com.samsung.android.sdk.chord.message;

/**
 * A file or multi-file transfer event. Each constructor argument is stored as given; the
 * multi-file form adds the group (index) and the file count or index (total).
 */
public class FileEvent implements ChannelPayload {

	public FileEvent(String channelName, String address, String tag, String name, String size, String id,
			long chunkSize, long chunkIndex, long chunkCount, int reason, String checksum) {
		this(channelName, address, tag, name, size, id, chunkSize, chunkIndex, chunkCount, reason, checksum, null, 0);
	}

	public FileEvent(String channelName, String address, String tag, String name, String size, String id,
			long chunkSize, long chunkIndex, long chunkCount, int reason, String checksum, String index, int total) {
		this.channelName = channelName;
		this.address = address;
		this.tag = tag;
		this.name = name;
		this.size = size;
		this.id = id;
		// The chunk fields are longs while size stays a String, stored exactly as received.
		this.chunkSize = chunkSize;
		this.chunkIndex = chunkIndex;
		this.chunkCount = chunkCount;
		this.reason = reason;
		this.checksum = checksum;
		this.index = index;
		this.total = total;
	}

	@Override
	public String getName() {
		return this.channelName;
	}

	public String channelName;
	public String address;
	public String tag;
	public String name;
	public String size;
	public String id;
	public long chunkSize;
	public long chunkIndex;
	public long chunkCount;
	public int reason;
	public String checksum;
	/**
	 * index and total are only set to other values by the multi-file constructor.
	 */
	public String index;
	public int total;
}
