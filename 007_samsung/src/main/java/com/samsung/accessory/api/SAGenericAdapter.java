/*
 * Keeps one shared adapter object that binds to the accessory framework service in the
 * "com.samsung.accessory" package. getDefaultInstance blocks until the static ServiceConnection's
 * onServiceConnected has sent COMMAND_MAKE_FW_CONNECTION and stored the returned client id. After
 * that, connect, disconnect, getConnectedAccessories and registerAccessoryCallback each send a
 * command code and a Bundle through sendCommand, tagged with that client id, and read the reply
 * Bundle's status code. release ends the framework connection, unbinds and clears the proxy and
 * client id, so the next getDefaultInstance builds a fresh instance and binds again.
 */
package com.samsung.accessory.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.List;

/**
 * It provides features for making connection with Accessibles of "other TYPEs
 * of machines". Please note:A Device (Accessible) is a host device/ phone on
 * which Accessories are attached or are simply "connected". The getter methods
 * of this class return objects of type which can be in parceled and unparceled
 * back
 * 
 * @see SAAdapter
 * 
 */
public class SAGenericAdapter 
{
	private final static String TAG = SAGenericAdapter.class.getSimpleName();
	/**
	 * Command codes are passed as the second argument of sendCommand and select the operation the
	 * service performs on the Bundle.
	 */
	private final static int COMMAND_MAKE_FW_CONNECTION = 1;
	private final static int COMMAND_CONNECT = 2;
	private final static int COMMAND_DISCONNECT = 3;
	private final static int COMMAND_GET_CONNECTED_ACCESSORIES = 4;
	private final static int COMMAND_TERMINATE_FW_CONNECTION = 5;
	private final static int COMMAND_ADD_ACCESSRY_CALLBACK = 6;

	// Supplied params OR bundle Keys
	private final static String EXTRA_PACKAGE_NAME = "packageName";
	private final static String EXTRA_CLIENT_ID = "clientId";
	private final static String EXTRA_TRANSPORT_ADDRESS = "address";
	private final static String EXTRA_TRANSPORT_TYPE = "transportType";
	private final static String EXTRA_RESULT_RECEIVER = "resultReceiver";

	// In reply to the sent Command
	private final static String EXTRA_ERROR_CODE = "errorCode";
	private final static String EXTRA_STATUS_CODE = "statusCode";
	private final static String EXTRA_CONNECTED_ACCESSORIES = "connectedAccessories";

	private final static int STATUS_SUCCESS = 0;
	private final static int ERROR_INVALID_PARAM = 1;
	private final static int ERROR_NO_ADMIN_PERMISSION = 2;

	/**
	 * -1 means no client id has been assigned. getDefaultInstance returns null while the id is -1.
	 */
	private long mClientId = -1;
	// Set once onServiceConnected has finished its attempt to obtain a client id.
	private boolean mConnectAttempted;
	private Context mContext;
	private ISAGenFrameworkManager mProxy;

	/**
	 * Shared by getDefaultInstance and the static connection callbacks, which always act on
	 * whichever instance is stored here.
	 */
	private static SAGenericAdapter mOnlyInstance;
	/**
	 * Kept so that onServiceConnected can register the receiver again under a newly obtained
	 * client id.
	 */
	private ResultReceiver mAccessoryEventReceiver;

	private SAGenericAdapter() {
	}

	public static synchronized SAGenericAdapter getDefaultInstance(
			Context context) {
		// A new instance is built when none exists or when the proxy was cleared by a disconnect
		// or by release. The old instance is dropped rather than reused.
		if (mOnlyInstance == null || mOnlyInstance.mProxy == null) {
			mOnlyInstance = new SAGenericAdapter();
			mOnlyInstance.mContext = context;

			// Waiting inside this block releases the instance's monitor. That lets
			// onServiceConnected take the same monitor to set mConnectAttempted and notify.
			synchronized (mOnlyInstance) {
				// If bindService returns false, no wait happens, mProxy stays null and the method
				// returns null.
				if (mOnlyInstance.mContext.bindService(new Intent(
						ISAGenFrameworkManager.class.getName()).setPackage("com.samsung.accessory"),
						mGenericConnection, Context.BIND_AUTO_CREATE)) {
					try {
						Log.i(TAG, "getDefaultAdapter: About start waiting");
						// The loop guards against spurious wakeups. It ends once a client id
						// has been assigned, the connection attempt has finished, or on interrupt.
						while (mOnlyInstance.mClientId == -1 && !mOnlyInstance.mConnectAttempted)
							mOnlyInstance.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i(TAG, "getDefaultAdapter: Woken up , Service Connected");
				}
			}
		}
		// Null when binding failed, no client id was obtained, or the service has since disconnected.
		return (mOnlyInstance.mProxy != null && mOnlyInstance.mClientId != -1) ? mOnlyInstance : null;
	}

	public synchronized boolean registerAccessoryCallback(
			ResultReceiver accessoryEventReceiver) {
		Log.d(TAG, "Register callback");
		Bundle bundle = new Bundle();
		// The receiver is stored before the proxy check, so it is registered later by
		// onServiceConnected even if this call returns false for lack of a proxy.
		mOnlyInstance.mAccessoryEventReceiver = accessoryEventReceiver;
		// The service receives a copy built by prepareResultReceiver, not the caller's object.
		bundle.putParcelable(EXTRA_RESULT_RECEIVER,
				prepareResultReceiver(accessoryEventReceiver));
		if (mProxy != null) {
			try {
				bundle = mProxy.sendCommand(mClientId,
						COMMAND_ADD_ACCESSRY_CALLBACK, bundle);

				// TODO : Need to handle the error codes properly
				if (bundle.getInt(EXTRA_STATUS_CODE, -1) != STATUS_SUCCESS) {
					return false;
				}

			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		} else
			return false;

		return true;
	}

	/**
	 * Static, so unbindService in release and bindService in getDefaultInstance always refer to
	 * the same connection object.
	 */
	static ServiceConnection mGenericConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "Disconnected from Generic service");
			// Clearing the proxy makes the next getDefaultInstance call replace this instance and
			// bind again.
			mOnlyInstance.mProxy = null;
			mOnlyInstance.mClientId = -1;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mOnlyInstance.mProxy = ISAGenFrameworkManager.Stub
					.asInterface(service);
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_PACKAGE_NAME,
					mOnlyInstance.mContext.getPackageName());
			try {
				if (mOnlyInstance.mProxy != null) {
					// -1 is sent as the client id because none has been assigned yet. The reply is
					// expected to carry EXTRA_CLIENT_ID.
					bundle = mOnlyInstance.mProxy.sendCommand(-1,
							COMMAND_MAKE_FW_CONNECTION, bundle);

					if (bundle.containsKey(EXTRA_CLIENT_ID)) {
						mOnlyInstance.mClientId = bundle
								.getLong(EXTRA_CLIENT_ID);
						// A receiver stored earlier on this instance is registered again with the
						// new client id.
						if (mOnlyInstance.mAccessoryEventReceiver != null)
							mOnlyInstance
									.registerAccessoryCallback(mOnlyInstance.mAccessoryEventReceiver);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			Log.d(TAG, "Client ID:" + mOnlyInstance.mClientId);
			// The flag is set even when no client id came back or a RemoteException occurred. The
			// waiter then wakes with mClientId still -1 and returns null.
			synchronized (mOnlyInstance) {
				mOnlyInstance.mConnectAttempted = true;
				mOnlyInstance.notifyAll();
				Log.i(TAG, "onServiceConnected: Just notified");
			}
		}
	};

	/**
	 * Returns the reply's status code, or -1 when there is no proxy or the remote call fails.
	 * Because Bundle.getInt defaults to 0, a reply without a status code yields 0, the same value
	 * as STATUS_SUCCESS.
	 */
	public synchronized int connect(String address, int transportType) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TRANSPORT_ADDRESS, address);
		bundle.putInt(EXTRA_TRANSPORT_TYPE, transportType);
		if (mProxy != null) {
			try {
				bundle = mProxy.sendCommand(mClientId, COMMAND_CONNECT, bundle);
				return bundle.getInt(EXTRA_STATUS_CODE);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public synchronized int disconnect(String address, int transportType) 
	{
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TRANSPORT_ADDRESS, address);
		bundle.putInt(EXTRA_TRANSPORT_TYPE, transportType);
		if (mProxy != null) {
			try {
				bundle = mProxy.sendCommand(mClientId, COMMAND_DISCONNECT,
						bundle);
				return bundle.getInt(EXTRA_STATUS_CODE);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Returns null when there is no proxy, the remote call fails, or the status is not
	 * STATUS_SUCCESS; a missing status reads as -1.
	 */
	public synchronized List<SAAccessory> getConnectedAccessories() {
		Bundle bundle = new Bundle();

		if (mProxy != null) {
			try {
				bundle = mProxy.sendCommand(mClientId,
						COMMAND_GET_CONNECTED_ACCESSORIES, bundle);
				
				// The reply's class loader must be able to find SAAccessory, or the parcelable
				// list cannot be unparceled.
				bundle.setClassLoader(SAAccessory.class.getClassLoader());
				if (bundle.getInt(EXTRA_STATUS_CODE, -1) != STATUS_SUCCESS)
					return null;
				return bundle.getParcelableArrayList(EXTRA_CONNECTED_ACCESSORIES);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Does nothing without a proxy. Otherwise it unbinds and clears state whether or not
	 * termination reported success, so a later getDefaultInstance starts from scratch.
	 */
	public synchronized void release()
	{
		Bundle bundle = new Bundle();
		if(mProxy != null)
		{
			try 
			{
				bundle = mProxy.sendCommand(mClientId, COMMAND_TERMINATE_FW_CONNECTION, bundle);
				if(bundle.getInt(EXTRA_STATUS_CODE,-1) == STATUS_SUCCESS)
				{
					Log.d(TAG, "Framework connection terminated successfully.");
				}
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}

			mContext.unbindService(mGenericConnection);
			mProxy = null;
			mClientId = -1;
			mAccessoryEventReceiver = null;
		}
	}
	
	// Copies the receiver through a parcel so that only its binder is sent to the service
	private ResultReceiver prepareResultReceiver(ResultReceiver actualReceiver)
	{
		Parcel parcel = Parcel.obtain();
		actualReceiver.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// A ResultReceiver read back from a parcel wraps the binder that was written, so results
		// sent to the copy are routed to the original receiver.
		ResultReceiver receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel);
		// The parcel goes back to the pool once the copy exists and must not be touched after
		// this.
		parcel.recycle();
		
		return receiverForSending;
	}

}
