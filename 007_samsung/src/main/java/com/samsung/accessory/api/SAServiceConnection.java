/*
 * Wraps one service connection, identified by a connection id, and forwards its operations
 * (description lookup, channel retrieval, close and event registration) to the remote service
 * reached through the adapter's connection proxy, always passing the proxy's client id together
 * with mConnectionId. Events come back through ConnectionEventResultReceiver, which turns result
 * codes into DisconnectCallback calls on the shared listener field. The static initializer
 * installs an accessor in SAServiceConnectionAccessor.DEFAULT so code in the other package can
 * reach the package-private methods. When the channel-list constructor is used, the id stays null
 * until setConnectionIdentifier stores it and copies it into every channel. Each remote call
 * yields false or null when the proxy is null or a RemoteException is caught.
 */
package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.android.sdk.accessory.SAServiceConnectionAccessor;

import java.util.List;

public class SAServiceConnection {

	/**
	 * Return values of both methods are ignored by the receiver below.
	 */
	public interface DisconnectCallback
	{
		public int onDisconnected();
		public int onConnectionError(int errorCode);
	}
	
	/**
	 * Read by the inner receiver on every event, so replacing it redirects later events without a
	 * new receiver.
	 */
	private DisconnectCallback muConnectionListener = null;
	private SAAdapter mAdapter = null;
	private ConnectionEventResultReceiver mConnectionEventResultReceiver = null;
	private String mConnectionId = null;
	private List<SAServiceChannel> mChannelsList = null;
	
	static {
		// Runs once when this class is initialized, making the accessor available only after
		// SAServiceConnection has been loaded.
		SAServiceConnectionAccessor.DEFAULT = new SAServiceConnectionAccessorImpl();
	}
	
	public class ConnectionEventResultReceiver extends ResultReceiver
	{
		public ConnectionEventResultReceiver(Handler uHandler)
		{
			// With a null Handler, ResultReceiver runs onReceiveResult directly on the thread that
			// delivers the result instead of posting it to a looper.
			super(uHandler);
		}
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Only codes 203 and 300 are handled; any other code is dropped silently, as is any
			// event while no listener is set.
			switch(resultCode)
			{
			case 203:
				Log.i("SAServiceConnection", "onError");
				if(muConnectionListener == null)
				{
					break;
				}
				// A missing bundle is treated like an ErrorKey of 203 and reported as 521; any
				// other ErrorKey, for example 5, is reported as 522.
				if(resultData == null)
				{
					Log.i("SAServiceConnection", "Accessory Detached");
					muConnectionListener.onConnectionError(521);
				} else {
					int value = resultData.getInt("ErrorKey");
					if(value == 203)
					{
						Log.i("SAServiceConnection", "Accessory Detached");
						muConnectionListener.onConnectionError(521);
					}else{
						Log.i("SAServiceConnection", "Re transmission failed");
						muConnectionListener.onConnectionError(522);
					}
				} 
				break;
			case 300:
				Log.i("SAServiceConnection", "DISCONNECT received");
				if(muConnectionListener == null)
				{
					break;
				}
				muConnectionListener.onDisconnected();
				break;
			default:
				break;
			}
		}
	}
	
	boolean registerEventListener(DisconnectCallback uListener)
	{
		boolean bResult = false;
		if(uListener != null)
		{
			muConnectionListener = uListener;
			// A fresh receiver replaces any earlier one, so getConnectionEventListener returns the
			// receiver registered last.
			mConnectionEventResultReceiver = new ConnectionEventResultReceiver(null);
			try {
				// A null proxy skips the remote call and leaves the result false.
				if(mAdapter.getConnectionProxy() != null)
				{
					bResult = mAdapter.getConnectionProxy().getService().registerConnectionEventListener(mAdapter.getConnectionProxy().getClientId(), mConnectionId, mConnectionEventResultReceiver);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return bResult;
		}
		return bResult;
	}
	        
	SAServiceDescription getServiceDescription()
	{
		SAServiceDescription uDesc = null;
		try {
			// Returns null without a remote call when no proxy exists.
			if(null==mAdapter.getConnectionProxy())
				return uDesc;
			uDesc = mAdapter.getConnectionProxy().getService().getServiceDescription(mAdapter.getConnectionProxy().getClientId(), mConnectionId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return uDesc;
	}
	
	SAServiceChannel retrieveChannel(SAServiceChannelDescription uDescription)
	{
		SAServiceChannel uChannel = null;
		try {
			if(null==mAdapter.getConnectionProxy())
				return uChannel;
			long uChannelId = mAdapter.getConnectionProxy().getService().retrieveChannel(mAdapter.getConnectionProxy().getClientId(), mConnectionId, uDescription);
			// The channel is stamped with this connection's id and with the id the remote service
			// assigned to it.
			uChannel = new SAServiceChannel(uChannelId, mConnectionId, mAdapter);//set connection id that has been retrieved	
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return uChannel;
	}
	
	void close()
	{
		try {
			if(mAdapter.getConnectionProxy() != null)
			{
				mAdapter.getConnectionProxy().getService().closeServiceConnection(mAdapter.getConnectionProxy().getClientId(), mConnectionId);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	SAServiceConnection(String connectionId, SAAdapter adapter)
	{
		mConnectionId = connectionId;
		mAdapter = adapter;
	}
	
	/**
	 * Leaves mConnectionId null; the remote-facing methods need setConnectionIdentifier to have
	 * been called first.
	 */
	SAServiceConnection(SAAdapter uAdapter, List<SAServiceChannel> uChannelsList,  DisconnectCallback uListener)
	{
		mAdapter = uAdapter;
		mChannelsList = uChannelsList;
		muConnectionListener = uListener;
		mConnectionEventResultReceiver = new ConnectionEventResultReceiver(null);
	}
	
	ResultReceiver getConnectionEventListener() {
		return mConnectionEventResultReceiver;
	}

	/**
	 * Always reports true; each channel in mChannelsList receives the same id.
	 */
	boolean setConnectionIdentifier(String connectionId) {
		mConnectionId = connectionId;
		//set the same connection id for all the channels belonging to this connection
		for(SAServiceChannel uChannel : mChannelsList)
		{
		Log.i("Channel", "setting connection id for THIS channel " + uChannel.getChannelId() + " with " + mConnectionId + " local variable value is : " + connectionId);	
			uChannel.setConnectionId(mConnectionId);
		}
		return true;
	}
}
