/*
 * Connects an app to the remote sensor service through Android service binding and relays requests
 * and events. The constructor requests the bind, and the binding completes asynchronously in
 * onServiceConnected. There the binder is wrapped as IRemoteSensorService and the listener stub is
 * registered under mStubId. The request methods pass mStubId and a sensor ID to that proxy,
 * returning false or null while no connection exists. Events from the service arrive on the
 * listener stub and are forwarded to the callback given to setListener.
 */
package com.samsung.android.sdk.remotesensor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public final class RemoteSensorServiceAdapter {
	private static String TAG = "RemoteSensorServiceAdapter";
	
	private Context mContext = null;
	private IRemoteSensorService mRemoteSensorService = null;
	private boolean mIsBound = false;
	private int mStubId = -1;
	
	private SrsRemoteSensorManagerCallback mSensorEventCallback = null;
	
	public RemoteSensorServiceAdapter(Context context) {
		mContext = context;
		
		if(mIsBound == false) {
			// The bind result is not kept. If binding fails, mRemoteSensorService stays null and
			// every request logs an error and returns false or null.
			bindRemoteSensorService();
		}
		
		// This id tags the listener registration and every later request, so the service can match
		// them to this adapter.
		mStubId = hashCode();
	}
	
	/**
	 * The callback may be replaced or cleared at any time. While it is null, incoming events are
	 * dropped.
	 */
	public final boolean setListener(SrsRemoteSensorManagerCallback listener) {
		mSensorEventCallback = listener;
		return true;
	}
	
	public final boolean activateSensorEvent(int sensorID) {
		boolean ret = false;
		Log.d(TAG, "activeSensorEvent Called");
		if(mRemoteSensorService == null) {
			Log.e(TAG,"[activeSensorEvent] mRemoteSensorService == null !!!!!!");
			return false;
		}

		try {
			// Returns the service's own answer. It is false when there is no connection or when
			// the remote call throws RemoteException.
			ret = mRemoteSensorService.getActiveSensorEvent(mStubId, sensorID);
		} catch (RemoteException e) {
			Log.e(TAG,"[activeSensorEvent] IRemoteSensorService.getActiveSensorEvent throw an Exception");
		}
		
		return ret;
	}
	
	public final boolean stopActiveSensorEvent(int sensorID) {
		boolean ret = false;
		Log.d(TAG, "stopActiveSenorEvent Called");
		if(mRemoteSensorService == null) {
			Log.e(TAG,"[stopActiveSenorEvent] mRemoteSensorService == null !!!!!!");
			return false;
		}
		
		try {
			// Same pattern as activateSensorEvent: false without a connection or on
			// RemoteException.
			ret = mRemoteSensorService.stopActiveSensorEvent(mStubId, sensorID);
		} catch (RemoteException e) {
			Log.e(TAG,"[stopActiveSenorEvent] IRemoteSensorService.stopActiveSensorEvent throw an Exception");
		}
		
		return ret;
	}
	
	public final boolean getPassiveSensorEvent(int sensorID) {
		boolean ret = false;
		Log.d(TAG, "getPassiveSensorEvent called");
		if(mRemoteSensorService == null) {
			Log.e(TAG,"[getPassiveSensorEvent] mRemoteSensorService == null !!!!!!");
			return false;
		}
		
		try {
			ret = mRemoteSensorService.getPassiveSensorEvent(mStubId, sensorID);
		} catch (RemoteException e) {
			Log.e(TAG,"[getPassiveSensorEvent] IRemoteSensorService.getPassiveSensorEvent throw an Exception");
		}
		
		return ret;	
	}
	
	/**
	 * Copies the service's sensor data into a new RemoteSensorImpl. Returns null when not
	 * connected, when the remote call fails, or when the service has no sensor with this ID.
	 */
	public final RemoteSensorImpl getSensor2(int sensorID) {
		Log.d(TAG, "getSensor called");
		if(mRemoteSensorService == null) {
			Log.e(TAG,"[getSensor] mRemoteSensorService == null !!!!!!");
			return null;
		}
		
		SrsRemoteSensorData rssInfo = null;
		
		try {
			rssInfo = mRemoteSensorService.getSensor(mStubId, sensorID);
		} catch (RemoteException e) {
			Log.e(TAG,"[getSensor] IRemoteSensorService.getSensor throw an Exception");
		}
		
		if (rssInfo == null) {
            Log.e(TAG,"getSensor(): No sensor with sensorID of " + sensorID);
            return null;
        }
		
		RemoteSensorImpl sensor = new RemoteSensorImpl();
        // The ID comes from the argument, not from the returned data.
        sensor.setSensorID(sensorID);
        sensor.setType(rssInfo.getType());
        // The device type is filled from the reporting mode of the service data.
        sensor.setDeviceType(rssInfo.getReportingMode());
        sensor.setVersion(rssInfo.getVersion());
        sensor.setFifoMaxEventCount(rssInfo.getFifoCount());
        sensor.setMaximumRange(rssInfo.getMaxRange());
        sensor.setMinDelay(rssInfo.getMinDelay());
        sensor.setPower(rssInfo.getPower());
        sensor.setResolution(rssInfo.getResolution());
		
		return sensor;
	}
	
	private boolean bindRemoteSensorService() {
		if(mContext==null) {
			Log.e(TAG,"[bindRemoteSensorService] mContext is null");
			return false;
		}
		
		boolean isBound=false;
		try
		{
		    Intent intent = new Intent();
		    // The intent names both the action and the package, making it explicit.
		    // BIND_AUTO_CREATE starts the service if it is not already running.
		    intent.setAction("com.samsung.android.sdk.remotesensor.IRemoteSensorService");
		    intent.setPackage("com.samsung.android.sdk.remotesensor");
		    isBound=mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		    Log.d(TAG, "Try to bind RemoteSensorService");
		}
		catch (Exception e)
		{
			Log.e(TAG, (e.getMessage() + " Exception occurs when tring to bind RemoteSensorService"));
		}
		
		return isBound;
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		public final void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected!!: local RemoteSensorService");
			// asInterface turns the raw binder into the typed service proxy used by all request
			// methods.
			mRemoteSensorService = IRemoteSensorService.RemoteSensorServiceStub.asInterface(service);
			try {
				// Registration under mStubId is what lets the service deliver events to
				// mRemoteSensorServiceListenerStub.
				mRemoteSensorService.registerListener(mStubId, mRemoteSensorServiceListenerStub);
			} catch (RemoteException e) {
				Log.e(TAG,"[onServiceConnected] IRemoteSensorService.registerListener throw an Exception");
			}
			mIsBound = true;
		}

		public final void onServiceDisconnected(ComponentName name) {
			mIsBound = false;
			try {
				// Android calls this when the service's process is lost, so this remote call may
				// throw. The exception is only logged and cleanup continues.
				mRemoteSensorService.unregisterListener(mStubId, mRemoteSensorServiceListenerStub);
			} catch (RemoteException e) {
				Log.e(TAG,"[onServiceDisconnected] IRemoteSensorService.unregisterListener throw an Exception");
			}

			// From here until the service reconnects, every request method returns false or null.
			mRemoteSensorService = null;
			Log.d(TAG, "onServiceDisconnected!!");
		}
	};
	
	/**
	 * Receives callbacks from the service. Each callback checks the current callback for null
	 * before forwarding.
	 */
	private final IRemoteSensorServiceListener.SrsRemoteSensorServiceListenerStub  mRemoteSensorServiceListenerStub = new IRemoteSensorServiceListener.SrsRemoteSensorServiceListenerStub() {
		
		@Override
		public final void onDeviceDisconnected(long deviceID) {
			// A device disconnect and a service stop both map to onPeerSensorServiceDisconnected.
			// The deviceID is not passed on.
			if (mSensorEventCallback != null) {
				Log.d(TAG, "[IRemoteSensorServiceListener]onPeerSensorServiceDisconnected()");
				mSensorEventCallback.onPeerSensorServiceDisconnected();
			}
		}

		@Override
		public final void onSensorEvent(RemoteSensorEventData event) {
			Log.d(TAG, "[IRemoteSensorServiceListener] onSensorChanged Called");
			// A null event is logged and dropped, so the callback never receives null.
			if (event != null) {
				Log.d(TAG, "[IRemoteSensorServiceListener] Valid Event");
				if (mSensorEventCallback != null) {
					Log.d(TAG, "[IRemoteSensorServiceListener]onSensorChanged(SrsRemoteSensorEvent event)");
					mSensorEventCallback.onSensorChanged(event);
				}
			} else {
				Log.e(TAG, "[IRemoteSensorServiceListener] Invalid Event");
			}
		}

		@Override
		public final void onServiceStopped() {
			if (mSensorEventCallback != null) {
				Log.d(TAG, "[IRemoteSensorServiceListener]onPeerSensorServiceDisconnected()");
				mSensorEventCallback.onPeerSensorServiceDisconnected();
			}
		}

		@Override
		public final void onSensorDisabled(int sensorID) {
			if (mSensorEventCallback != null) {
				Log.d(TAG, "[IRemoteSensorServiceListener]onSensorDisabled(int sensorID): sensorID : "+sensorID);
				mSensorEventCallback.onSensorDisabled(sensorID);
			}
		}
	};
}
