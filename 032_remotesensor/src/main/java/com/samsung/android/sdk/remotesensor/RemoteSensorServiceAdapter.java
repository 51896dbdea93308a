package com.samsung.android.sdk.remotesensor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/*****************************************************************
 * Class name : RemoteSensorServiceAdapter
 * Description :
 *      - local service connection manager
 ****************************************************************/

/**
 * The RemoteSensorServiceAdapter sets Listener the connection status between remote sensor services.
 * Creates a service adapter which communicates with each other
 * between remote sensor services.
 *
 */


public class RemoteSensorServiceAdapter {
	/**
	 * Log tag is the class's simple name, so it follows a rename.
	 */
	private static String TAG = RemoteSensorServiceAdapter.class.getSimpleName();

	private Context mContext          = null;
	private IRemoteSensorService mRemoteSensorService  = null;
	private IRemoteSensorServiceAdapterListener mRemoteSensorMgrListener            = null;
	private ArrayList<Long> mConnectionList        = null;
	/**
	 * Id passed with every service call to identify this adapter. It stays -1 until the
	 * constructor finishes.
	 */
	private int  mHashcode                            =  -1;
	private boolean mIsServiceBounded                 =  false;


	public RemoteSensorServiceAdapter(Context context) {
		mContext = context;
		mConnectionList = new ArrayList<Long>();
		if (!mIsServiceBounded) {
			// Binding only starts here. The connection arrives later through mConnection, so every
			// service method returns false or null until onServiceConnected has run.
			bindRemoteSensorService();
		}
		mHashcode = this.hashCode();
	}/*end of RemoteSensorServiceAdapter*/



	/**
	 *  Terminate RSM Adapter.
	 */
	public void terminate() {
		Log.d(TAG, "[RemoteSensorServiceAdapter] terminate called");
		unbindRemoteSensorService();
		mRemoteSensorMgrListener = null;
	}/*end of terminate*/



	/**
	 * To set listener for notify of events between remote sensor services

	 * @param listener  The IRemoteSensorServiceAdapterListener is to receive
	 *                  display updates between remote sensor services.
	 * @return  returning true means setting event listener succeed
	 * 			returning false means setting event listener fail
	 */
	public boolean setEventListener(IRemoteSensorServiceAdapterListener listener) {
		mRemoteSensorMgrListener = listener;
		return true;
	}/*end of setEventListener*/


	/**
	 * activeSensorEvent start to receive events for the sensor active
	 *
	 * @param  sensorID: remote sensor id must gotten previously.
	 * @return  returning true means active sensor event started to receive.
	 *          returning false means active sensor failed to receive.
	 */
	public boolean activeSensorEvent(int sensorID) {
		boolean ret = false;
		Log.d(TAG, "activeSensorEvent Called");
		// Returns false before the first connection and after a disconnect. A RemoteException
		// below also ends in false.
		if (mRemoteSensorService == null) {
			Log.e(TAG, "[activeSensorEvent] mRemoteSensorService == null !!!!!!");
			return false;
		}
		try {
			ret = mRemoteSensorService.getActiveSensorEvent(mHashcode, sensorID);
		} catch (RemoteException e) {
			Log.e(TAG, "[activeSensorEvent] IRemoteSensorService.getActiveSensorEvent throw an Exception");
		}
		return ret;
	}/*end of activeSensorEvent*/

	/**
	 * stopActiveSenorEvent stop to receive events for the sensor active
	 *
	 * @param sensorID:
	 *            remote sensor id must gotten previously.
	 * @return returning true means active sensor event stopped well.
	 *         returning false means active sensor failed to stop.
	 */
	public boolean stopActiveSenorEvent(int sensorID) {
		boolean ret = false;
		Log.d(TAG, "stopActiveSenorEvent Called");
		if (mRemoteSensorService == null) {
			Log.e(TAG, "[stopActiveSenorEvent] mRemoteSensorService == null !!!!!!");
			return false;
		}
		try {
			ret = mRemoteSensorService.stopActiveSensorEvent(mHashcode, sensorID);
		} catch (RemoteException e) {
			Log.e(TAG, "[stopActiveSenorEvent] IRemoteSensorService.stopActiveSensorEvent throw an Exception");
		}
		return ret;
	}


	/**
	 *  getPassiveSensorEvent returns true if starting to receive of
	 *  broadcasted events for the sensor is passive.
	 *
	 * @param sensorID: remote sensor id must gotten previously
	 */
	public boolean getPassiveSensorEvent(int sensorID) {
		boolean ret = false;
		Log.d(TAG, "getPassiveSensorEvent called");
		if (mRemoteSensorService == null) {
			Log.e(TAG, "[getPassiveSensorEvent] mRemoteSensorService == null !!!!!!");
			return false;
		}
		try {
			ret = mRemoteSensorService.getPassiveSensorEvent(mHashcode, sensorID);
		} catch (RemoteException e) {
			Log.e(TAG, "[getPassiveSensorEvent] IRemoteSensorService.getPassiveSensorEvent throw an Exception");
		}
		return ret;
	}/*end of getPassiveSensorEvent*/


	/**
	 * getSensor returns sensor have connected
	 *
	 * @param sensorID: remote sensor id must gotten previously
	 */
	public SrsRemoteSensorImpl getSensor(int sensorID) {
		SrsRemoteSensorImpl sensor   = null;
		Log.d(TAG, "getSensor called");
		if (mRemoteSensorService == null) {
			Log.e(TAG, "[getSensor] mRemoteSensorService == null !!!!!!");
			return null;
		}
		IAttachedSensor remoteSensor = null;
		try {
			// A RemoteException leaves remoteSensor null, so it is reported the same way as an
			// unknown sensorID.
			remoteSensor = mRemoteSensorService.getSensor(mHashcode, sensorID);
		} catch (RemoteException e) {
			Log.e(TAG, "[getSensor] IRemoteSensorService.getSensor throw an Exception");
		}


		if (remoteSensor == null) {
			Log.e(TAG, "getSensor(): No sensor with sensorID of " + sensorID);
			return null;
		} else {
			// Every attribute, including deviceID, is copied into a new SrsRemoteSensorImpl, which
			// is the only form handed back to callers.
			sensor = new SrsRemoteSensorImpl();
			sensor.setSensorID(remoteSensor.getSensorID());
			sensor.setType(remoteSensor.getSensorType());
			sensor.setDeviceType(remoteSensor.getDeviceType());
			sensor.setVersion(remoteSensor.getVersion());
			sensor.setFifoMaxEventCount(remoteSensor.getFifoMaxEventCount());
			sensor.setMaximumRange(remoteSensor.getMaxRange());
			sensor.setMinDelay(remoteSensor.getMinDelay());
			sensor.setPower(remoteSensor.getPower());
			sensor.setResolution(remoteSensor.getResolution());
			sensor.setDeviceID(remoteSensor.getDeviceID());
			return sensor;
		}
	}/*end of getSensor*/


	/**
	 * Binds to the remote sensor service.
	 *
	 * @return true if the bind request was accepted, false otherwise
	 */
	public boolean bindRemoteSensorService() {
		if (mContext == null) {
			Log.e(TAG, "[bindRemoteSensorService] mContext is null");
			return false;
		}
		boolean result = false;
		try {
			Intent intent = new Intent();
			// The intent names the action and the service app's package (Android 5 and later refuse
			// an implicit service intent). Any exception from bindService is caught below and
			// turned into a false return.
			intent.setAction("com.samsung.android.sdk.remotesensor.IRemoteSensorService");
			intent.setPackage("com.samsung.android.sdk.remotesensor");
			// True means only that the bind request was accepted. The binder itself comes later in
			// onServiceConnected.
			result = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			Log.d(TAG, "Try to bind RemoteSensorService");
		} catch (Exception e) {
			result = false;
			Log.e(TAG, e.getMessage() + " Exception occurs when tring to bind RemoteSensorService");
		}/*end of try*/

		return result;
	}/*end of bindRemoteSensorService*/


	private void unbindRemoteSensorService() {
		// Nothing to undo until onServiceConnected has set both fields.
		if (mRemoteSensorService == null || mIsServiceBounded == false) {
			return;
		}

		try {
			// The listener is unregistered first, while the binding still exists.
			mRemoteSensorService.unregisterListener(mHashcode, mBinder);
		} catch (RemoteException e) {
			Log.e(TAG, "[unbindRemoteSensorService] IRemoteSensorService.unregisterListener throw an Exception");
		}

		if (mContext != null) {
			mContext.unbindService(mConnection);
			// This is cleared here because onServiceDisconnected is not delivered for an explicit
			// unbindService.
			mIsServiceBounded = false;
			Log.d(TAG, "try to unbind RemoteSensorService");
		} else {
			Log.e(TAG, "[unbindRemoteSensorService] mContext is null");
		}
	}/*end of unbindRemoteSensorService*/

	private final ServiceConnection mConnection  = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG,  "onServiceConnected!!: local RemoteSensorService");
			/*get RemoteSerice instant*/
			mRemoteSensorService = IRemoteSensorService.Stub.asInterface(service);

			try {
				// The listener is registered under the same mHashcode later used to unregister it.
				// A failed registration is only logged, and the adapter still counts as bound.
				mRemoteSensorService.registerListener(mHashcode, mBinder);
			} catch (RemoteException e) {
				Log.e(TAG, "[onServiceConnected] IRemoteSensorService.registerListener throw an Exception");
			}
			mIsServiceBounded = true;
		}/*end of onServiceConnected*/

		// Called when the service process goes away. The binding itself stays in place.
		public void onServiceDisconnected(ComponentName name) {
			mIsServiceBounded = false;
			try {
				// A dead service makes this throw a RemoteException, which is only logged.
				mRemoteSensorService.unregisterListener(mHashcode, mBinder);
			} catch (RemoteException e) {
				Log.e(TAG, "[onServiceDisconnected] IRemoteSensorService.unregisterListener throw an Exception");
			}

			// Each tracked peer gets a disconnect callback before it is dropped. With no listener
			// set, the list is left untouched.
			if (mConnectionList != null && mRemoteSensorMgrListener != null) {
				Log.d(TAG, "[onServiceDisconnected] Before remove mConnectionList.size : " + mConnectionList.size());
				Iterator<Long> connectionIterator = null;

				connectionIterator = mConnectionList.iterator();
				while (connectionIterator.hasNext()) {
					Long deviceID = connectionIterator.next();
					mRemoteSensorMgrListener.onPeerSensorServiceDisconnected(deviceID);
					// Removing through the iterator avoids ConcurrentModificationException while
					// walking the list.
					connectionIterator.remove();
				}
			}
			mRemoteSensorService = null;
			Log.d(TAG, "onServiceDisconnected!!");
		}/*end of onServiceDisconnected*/
	};

	private final IRemoteSensorServiceListener.Stub mBinder = new IRemoteSensorServiceListener.Stub() {

		@Override
		public void onPeerSensorServiceConnected(long deviceID)  {
			if (mConnectionList == null) {
				mConnectionList = new ArrayList<Long>();
			}

			// A peer reported twice is stored once, but the listener is still notified each time.
			if (!mConnectionList.contains(deviceID)) {
				mConnectionList.add(deviceID);
			}

			if (mRemoteSensorMgrListener != null) {
				Log.d(TAG, "[IRemoteSensorServiceListener]onPeerSensorServiceConnected()");
				mRemoteSensorMgrListener.onPeerSensorServiceConnected(deviceID);
			}
		}/*end of onPeerSensorServiceConnected*/

		@Override
		public void onPeerSensorServiceDisconnected(long deviceID)  {
			if (mConnectionList != null) {
				Log.d(TAG, "[onPeerSensorServiceDisconnected] Before remove mConnectionList.size : " + mConnectionList.size());
				// Boxing selects remove(Object). A bare long would not compile, and an int would
				// remove by index instead.
				mConnectionList.remove(Long.valueOf(deviceID));
				Log.d(TAG, "[onPeerSensorServiceDisconnected] after remove mConnectionList.size : " + mConnectionList.size());
			}

			if (mRemoteSensorMgrListener != null) {
				Log.d(TAG, "[IRemoteSensorServiceListener]onPeerSensorServiceDisconnected()");
				mRemoteSensorMgrListener.onPeerSensorServiceDisconnected(deviceID);
			}
		}

		@Override
		public void onSensorChanged(IRemoteSensorEvent event) {
			Log.d(TAG,  "[IRemoteSensorServiceListener] onSensorChanged Called");
			// Null events are dropped and never reach the listener.
			if (event == null) {
				Log.e(TAG, "[IRemoteSensorServiceListener] Invalid Event");
				return;
			}
			else {
				Log.d(TAG, "[IRemoteSensorServiceListener] Valid Event");
			}

			if (mRemoteSensorMgrListener != null) {
				Log.d(TAG, "[IRemoteSensorServiceListener]onSensorChanged(SrsRemoteSensorEvent event)");
				mRemoteSensorMgrListener.onSensorChanged(event);
			}
		}/*end of onSensorChanged*/

		@Override
		public void onSensorAdded(int sensorID) {
			if (mRemoteSensorMgrListener != null) {
				Log.d(TAG, "[IRemoteSensorServiceListener]onSensorAdded(int sensorID): sensorID : " + sensorID);
					mRemoteSensorMgrListener.onSensorAdded(sensorID);
			}
		}/*end of onSensorAdded*/

		@Override
		public void onSensorStateChanged(long sensorID, boolean bSensorState) {
			// State changes are only logged, not forwarded.
			Log.d(TAG, "[IRemoteSensorServiceListener.onSensorStateChanged] Sensor ID : " + sensorID + " State : " + bSensorState);
		}/*end of onSensorStateChanged*/

		@Override
		public void onRSServiceDisconnected() {
			Log.d(TAG, "[IRemoteSensorServiceListener.onRSServiceDisconnected] Called");
			if (mConnectionList != null && mRemoteSensorMgrListener != null) {
				Log.d(TAG, "[onRSServiceDisconnected] Before remove mConnectionList.size : " + mConnectionList.size());
				Iterator<Long> connectionIterator = null;

				connectionIterator = mConnectionList.iterator();
				while (connectionIterator.hasNext()) {
					Long deviceID = connectionIterator.next();
					mRemoteSensorMgrListener.onPeerSensorServiceDisconnected(deviceID);
					connectionIterator.remove();
				}
			}
			mRemoteSensorService = null;
		}/*end of onRSServiceDisconnected*/
	};

} /*end of RemoteSensorServiceAdapter*/
