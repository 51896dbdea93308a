/*
 * Describes a channel between local and remote endpoints, carrying stateful and JSON flags, a
 * channel id, and optionally a connection id and adapter. Instances built with a listener start a
 * "DataReceiver" HandlerThread. Their EventCallBackResultReceiver turns incoming result codes 201,
 * 202 and 203 into onRead, onSpaceAvailable and onError calls on that thread. write sends bytes
 * through the adapter's connection proxy using the channel and connection ids. The static
 * initializer installs SAServiceChannelAccessorImpl, which lets the SDK package build, write to
 * and close channels without public constructors. Only the two flags and the channel id are
 * written to a Parcel.
 */
package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.SAServiceChannelAccessor;

import java.io.IOException;

/**
 * Instance of this class corresponds to the communication channel between the
 * Servers/ Providers local Application Servers endpoints and Clients/
 * Consumers local Application Client Endpoint running on the accessories
 * connected to an "accessible".
 * 
 * @see SAServiceConnection
 * 
 */
public class SAServiceChannel implements Parcelable{
	/**
	 * 
	 * Listener for channel events
	 * 
	 */
	
	public interface EventCallback
	{
		/**
		 * 
		 * Gives data receiving event.
		 * 
		 * @param data : message or data received 
		 */
		public int onRead( byte[] data);
		
		/**
		 * 
		 * Gives error event 
		 * 
		 * @param error : Error string describing error condition
		 * @param errroId : error ID 
		 */
		public int onError(String error, int errroId);
		
		/**
		 * 
		 * Gives Space availability/ timeout event. 
		 * 
		 * @param bSend : send timeout flag delivered with the event
		 */
		public void onSpaceAvailable(boolean bSend);
	}
	
	/**
	 * Adds no behavior of its own. It only ties result delivery to the DataReceiver thread's
	 * looper.
	 */
	private class IncomingDataHandler extends Handler
	{
		public IncomingDataHandler(Looper looper) {
			super(looper);
		}
	}
	
	/**
	 * Runs when this class is first initialized, so the accessor exists only after something has
	 * touched SAServiceChannel.
	 */
	static
	{
		SAServiceChannelAccessor.DEFAULT = new SAServiceChannelAccessorImpl();
	}
	
	private boolean mStateful;
	private boolean mjSon;
	private long mChannelId;
	private String mConnectionId;
	private HandlerThread mDataReceiver;
	private SAAdapter mAdapter;
	private IncomingDataHandler mHandler;
	private static final int ERROR_CONNECTION_CLOSED =  -1;
	private static final int ERROR_SIZE_EXCEEDED =  -2;
	private EventCallback mChannelListener;
	
	/**
	 * The single argument sets the stateful flag, and the JSON flag is set to true whatever is
	 * passed.
	 */
	SAServiceChannel(boolean bJson)
	{
		this.mStateful = bJson;
		this.mjSon = true;
	}
	
	
	/**
	 * Creates no receiver thread or listener, so no events are delivered for channels built this
	 * way.
	 */
	SAServiceChannel(long channelId, String connectionID,SAAdapter adapter)
	{
		this.mAdapter = adapter;
		mConnectionId = connectionID;
		mChannelId = channelId;
	}
	
	/**
	 * Only this constructor starts a "DataReceiver" HandlerThread and creates the event receiver;
	 * close() quits the thread. The other constructors leave getResultReceiver2BRegistered
	 * returning null.
	 */
	SAServiceChannel(long channelId, SAAdapter adapter,EventCallback uListener)
	{
		this.mAdapter = adapter;
		this.mChannelId = channelId;
		mChannelListener = uListener;
		mDataReceiver = new HandlerThread("DataReceiver");
		mDataReceiver.start();
		// HandlerThread.getLooper blocks until the thread has prepared its looper, so the handler
		// is never bound to a null looper.
		mHandler = new IncomingDataHandler(mDataReceiver.getLooper());
		mEventResultReceiver  = new EventCallBackResultReceiver(mHandler);
	}
	
	private EventCallBackResultReceiver mEventResultReceiver;
	
	class EventCallBackResultReceiver extends ResultReceiver
	{
		public EventCallBackResultReceiver(Handler handler) 
		{
			super(handler);

		}
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultBundle) 
		{
			// A null bundle, or a result code other than the three handled, is ignored.
			if(resultBundle != null)
			{
				switch(resultCode)
				{
					case 202 :
							boolean s = resultBundle.getBoolean("com.samsung.accessory.adapter.extra.SEND_TIMEOUT");
							if(mChannelListener != null) mChannelListener.onSpaceAvailable(s);
						break;
					case 201 :
							// Data reaches the listener only when the reported length is positive
							// and the byte array is present. The value returned by onRead is not
							// used.
							int length = resultBundle.getInt("com.samsung.accessory.adapter.extra.READ_LENGHT");
							if(length > 0 && mChannelListener != null)
							{
								byte[] buffer = resultBundle.getByteArray("com.samsung.accessory.adapter.extra.READ_BYTES");
								if(buffer != null) mChannelListener.onRead(buffer);
							}
						break;
					// A missing error id reads as 0 because Bundle.getInt defaults to 0.
					case 203 : if(mChannelListener != null) mChannelListener.onError(resultBundle.getString("com.samsung.accessory.adapter.extra.ERROR"), resultBundle.getInt("com.samsung.accessory.adapter.extra.ERROR_ID"));
						break;
				}
			}
		}
	}
	
	/**
	 * @hide
	 */
	void setConnectionId(String connectionId)
	{
		mConnectionId = connectionId;
	}
	/**
	 * @hide
	 */
	ResultReceiver getResultReceiver2BRegistered()
	{
		return mEventResultReceiver;
	}
	/**
	 * @hide
	 */
	void close()
	{
		// Quitting the looper discards events still queued, so nothing is delivered after close.
		// Channels without a thread are unaffected.
		if(mDataReceiver != null) mDataReceiver.quit();
	}

	
	SAServiceChannel(boolean bStateful, boolean bjson, long channelId)
	{
		this.mStateful = bStateful;
		this.mjSon = bjson;
		this.mChannelId = channelId;
	}

	long getChannelId() { return mChannelId;}
	
	boolean isStatefull() {	return mStateful;}
	boolean isJson()  {	return mjSon;}
	String getConnectionId()  {return mConnectionId;}
	/**
	 * Builds a new SAServiceConnection on each call from the current connection id and adapter.
	 */
	SAServiceConnection getServiceConnection() {return new SAServiceConnection(mConnectionId,mAdapter);}
	/**
	 * Null bytes return false without contacting the service. A missing connection proxy or a
	 * RemoteException becomes an IOException. Otherwise the service's own boolean result is
	 * returned.
	 */
	boolean write(byte[] bytes) throws IOException
	{
		boolean bSuccess= false;
		try 
		{
			if(bytes != null)
			{
				if(mAdapter.getConnectionProxy() != null)
				{
					bSuccess = mAdapter.getConnectionProxy().getService().write(mAdapter.getConnectionProxy().getClientId(),mChannelId, mConnectionId, bytes);
				}
				else
				{
					throw new IOException("Write Failed.Samsung Accessory Framework is not connected/has died.");
				}
			}
		}
		catch (RemoteException e) 
		{
			throw new IOException("Write Failed.Samsung Accessory Framework has died.");
		}
		
		return bSuccess;
	}
	
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) 
	{
		// Each flag is stored as one byte, 1 or 0, followed by the channel id. CREATOR reads them
		// back in the same order.
		parcel.writeByte((byte) (mStateful?1:0));
		parcel.writeByte((byte) (mjSon?1:0));
		parcel.writeLong(mChannelId);
	}
	
	public static final Parcelable.Creator<SAServiceChannel> CREATOR =  new Parcelable.Creator<SAServiceChannel>() {
            public SAServiceChannel createFromParcel(Parcel input) 
                   {
            	boolean stateful,json;
            	// Any byte other than 1 is read as false.
            	if(input.readByte() == 1) stateful = true; else stateful = false;
            	if(input.readByte() == 1) json = true; else json = false;
            	
            	long sessionId = input.readLong();
            	
                // The rebuilt channel has no adapter, connection id, listener or receiver thread,
                // since none of them were parceled.
                return new SAServiceChannel(stateful,json,sessionId);
            }

            public SAServiceChannel[] newArray(int size) 
            {
                return null;
            }
    }; 
    
}
