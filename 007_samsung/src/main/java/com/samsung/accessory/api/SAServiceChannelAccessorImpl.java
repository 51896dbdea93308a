package com.samsung.accessory.api;

import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.SAServiceChannelAccessor;

import java.io.IOException;

/**
 * Exposes SAServiceChannel's package-private members to SAServiceChannelAccessor in the SDK
 * package. Each override forwards to the given channel. SAServiceChannel's static initializer
 * installs an instance as the accessor's default.
 */
class SAServiceChannelAccessorImpl extends SAServiceChannelAccessor {
	@Override
	protected boolean write(SAServiceChannel uServiceChannel,byte[] bytes) throws IOException 
	{
		return uServiceChannel.write(bytes);
	}
	@Override
	protected SAServiceChannel makeServiceChannel(long sessionId,SAAdapter adapter,SAServiceChannel.EventCallback uListener) 
	{
		// Uses the constructor that starts the DataReceiver thread, so a channel made here must
		// later be passed to close to stop that thread.
		return new SAServiceChannel(sessionId, adapter, uListener);
	}
	@Override
	protected void setConnectionId(SAServiceChannel uChannel, String ConnectionId)
	{
		uChannel.setConnectionId(ConnectionId);
	}
	@Override
	protected ResultReceiver getResultReceiver2BRegistered(SAServiceChannel uChannel) {
		return uChannel.getResultReceiver2BRegistered();
	}
	@Override
	protected void close(SAServiceChannel uChannel)
	{
		uChannel.close();
	}
    @Override
    protected long getChannelId(SAServiceChannel uChannel)
    {
    	return uChannel.getChannelId();
    }	
}
