/*
 * Connects an app to the remote sensor service through Android service binding and relays calls
 * both ways. The constructor requests the bind. Once onServiceConnected delivers the binder,
 * remoteService is set and eventListener is registered under clientId; until then every request
 * method returns false or null. Requests forward a sensor ID with clientId and turn a
 * RemoteException into false or null. Service callbacks arrive on eventListener, which hands
 * sensor events to the SrsRemoteSensorManager reached through the callback's manager field, tracks
 * peer device IDs in connectionList, and reports peer changes to the SensorServiceCallback.
 */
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

public final class RemoteSensorServiceAdapter {
    private static String LOG_TAG = "RemoteSensorServiceAdapter";
    private Context context = null;
	/**
	 * Proxy to the service. It is null before the connection arrives and after either disconnect
	 * path, and each request method checks it before calling.
	 */
	private RemoteSensorService remoteService = null;
    /**
     * Set true at the end of onServiceConnected, even when listener registration failed, and set
     * false in onServiceDisconnected.
     */
    private boolean connected = false;
    /**
     * Identifies this adapter to the service in every request and in listener registration. It
     * holds -1 until the constructor's last step.
     */
    private int clientId = -1;
    private SensorServiceCallback listener = null;
    /**
     * Device IDs of peers reported as connected, kept without duplicates. Both disconnect paths
     * report each entry to the callback and then empty the list.
     */
    private ArrayList<Long> connectionList = null;
    
    public RemoteSensorServiceAdapter( Context c ) {
    	context = c;
    	connectionList = new ArrayList<Long>();
    	// connected is still false at this point, so the bind request is always made; its boolean
    	// result is not kept.
    	if ( !connected ) {
    		bindRemoteSensorService();
    	}
    	// The class is final and does not override hashCode, so this is Object's identity hash. It
    	// tells adapters apart but is not guaranteed to be unique.
    	clientId = hashCode();
    }
    
    /**
     * Always returns true. The callback receives sensor-added and peer notifications, and its
     * manager field is where sensor events are dispatched; with a null callback all of these are
     * skipped.
     */
    public final boolean setListener( SensorServiceCallback callback ) {
    	listener = callback;
    	return true;
    }
    
    /**
     * Asks the service, through getActiveSensorEvent, to start events for sensorID for this
     * client. Returns the service's answer, or false when not yet bound or when the call throws
     * RemoteException.
     */
    public final boolean activateSensorEvent( int sensorID ) {
        boolean ret = false;
    	Log.d( LOG_TAG, "activeSensorEvent Called" );
    	if ( this.remoteService == null ) {
    		Log.e( LOG_TAG, "[activeSensorEvent] mRemoteSensorService == null !!!!!!" );
    		return false;
    	}
		try {
			ret = this.remoteService.getActiveSensorEvent( this.clientId, sensorID );
		} catch (RemoteException e1) {
			Log.e( LOG_TAG, "[activeSensorEvent] IRemoteSensorService.getActiveSensorEvent throw an Exception" );
		}
    	return ret;
    }
    
    /**
     * Counterpart of activateSensorEvent. It gives the same false results when unbound or on a
     * RemoteException.
     */
    public final boolean stopActiveSensorEvent( int sensorID ) {
        boolean ret = false;
    	Log.d( LOG_TAG, "stopActiveSenorEvent Called" );
    	if (this.remoteService == null ) {
    		Log.e( LOG_TAG, "[stopActiveSenorEvent] mRemoteSensorService == null !!!!!!" );
    		return false;
    	}
		try {
			ret = this.remoteService.stopActiveSensorEvent( this.clientId, sensorID );
		} catch (RemoteException e1) {
			Log.e( LOG_TAG, "[stopActiveSenorEvent] IRemoteSensorService.stopActiveSensorEvent throw an Exception" );
		}
    	return ret;
    }
    
    /**
     * Requests passive events for sensorID. Returns the service's result, or false when unbound or
     * when the remote call fails.
     */
    public final boolean getPassiveSensorEvent( int sensorID ) {
        boolean ret = false;
    	Log.d( LOG_TAG, "getPassiveSensorEvent called" );
    	if (this.remoteService == null ) {
    		Log.e( LOG_TAG, "[getPassiveSensorEvent] mRemoteSensorService == null !!!!!!" );
    		return false;

    	}
		try {
			ret = this.remoteService.getPassiveSensorEvent( this.clientId, sensorID );
		} catch (RemoteException e1) {
			Log.e( LOG_TAG, "[getPassiveSensorEvent] IRemoteSensorService.getPassiveSensorEvent throw an Exception" );
		}
    	return ret;
    }
    
    /**
     * Fetches a sensor's description and repacks it as a RemoteSensorImpl. Returns null when
     * unbound, when the call throws (rSensor stays null), or when the service returns no sensor
     * for the ID.
     */
    public final RemoteSensorImpl getSensor2( int sensorID ) {
    	Log.d( LOG_TAG, "getSensor called" );
    	if ( this.remoteService == null ) {
    		Log.e( LOG_TAG, "[getSensor] mRemoteSensorService == null !!!!!!" );
    		return null;
    	}
    	
    	SensorEventData rSensor = null;
    	try {
    		rSensor = this.remoteService.getSensor(this.clientId, sensorID);
    	} catch ( RemoteException e1 ) {
			Log.e( LOG_TAG, "[getSensor] IRemoteSensorService.getSensor throw an Exception" );
    	}
    	
    	if ( rSensor == null ) {
    		Log.e( LOG_TAG, "getSensor(): No sensor with sensorID of " + sensorID );
    		return null;
    	}
    	// Each descriptor field takes one SensorEventData getter in a fixed pairing. Sequence
    	// becomes the sensor ID, accuracy the type, value count the device type, sensor type the
    	// version, device ID the FIFO count, and status the minimum delay. The X, Y and Z values
    	// become range, resolution and power, and the timestamp becomes the device ID.
    	RemoteSensorImpl s = new RemoteSensorImpl();
    	s.setSensorID( rSensor.getSequence() );
    	s.setType( rSensor.getAccuracy() );
    	s.setDeviceType( rSensor.getValueCount() );
    	s.setVersion( rSensor.getSensorType() );
    	s.setFifoMaxEventCount( rSensor.getDeviceId() );
    	s.setMaximumRange( rSensor.getValueX() );
    	s.setMinDelay( rSensor.getStatus() );
    	s.setPower( rSensor.getValueZ() );
    	s.setResolution( rSensor.getValueY() );
    	s.setDeviceID( rSensor.getTimestamp() );
    	return s;
    }

    
    /**
     * Requests the bind and reports whether Android accepted the request. Returns false when there
     * is no context or when bindService throws.
     */
    private boolean bindRemoteSensorService() {
    	if ( this.context == null ) {
    		Log.e( LOG_TAG, "[bindRemoteSensorService] mContext is null" );
    		return false;
    	}
    	boolean flag = false;
    	try {
    		Intent intent = new Intent();
    		intent.setAction( "com.samsung.android.sdk.remotesensor.IRemoteSensorService" );
    		// Naming the package makes the service intent explicit; current Android releases
    		// refuse to bind a service from an implicit intent, so this line must stay.
    		intent.setPackage( "com.samsung.android.sdk.remotesensor" );
    		// A true result only means the request was
    		// accepted, and the binder arrives later in serviceConnection.
    		flag = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    		Log.d( LOG_TAG, "Try to bind RemoteSensorService" );
    	}catch (Exception e) {
    		flag = false;
    		Log.e( LOG_TAG, e.getMessage() + " Exception occurs when tring to bind RemoteSensorService" );
    	}
    	
    	return flag;
    }
    
    /**
     * Receives the binding result; Android calls these methods on the app's main thread.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected( ComponentName name, IBinder service ) {
        	Log.d( LOG_TAG, "onServiceConnected!!: local RemoteSensorService" );
        	// Converts the raw binder into the service interface before any request or
        	// registration is sent.
        	remoteService = RemoteSensorService.RemoteSensorServiceStub.asInterface( service );
        	try {
        		// Registration tells the service to send callbacks for this clientId to
        		// eventListener. If it throws, the adapter still counts as connected and requests
        		// still work, but this client stays unregistered.
        		remoteService.registerListener( clientId, eventListener );
            } catch ( RemoteException e ) {
    			Log.e( LOG_TAG, "[onServiceConnected] IRemoteSensorService.registerListener throw an Exception" );
            }
        	connected = true;
        }
        
        @Override
        public final void onServiceDisconnected(ComponentName name) {
        	connected = false;
        	// The service process is gone at this point, so unregistering can throw. The exception
        	// is only logged and cleanup continues.
        	try {
        		if ( remoteService != null ) {
        			remoteService.unregisterListener( clientId, eventListener );
        		}
        	} catch (RemoteException e) {
				Log.e( LOG_TAG, "[onServiceDisconnected] IRemoteSensorService.unregisterListener throw an Exception" );
        	}
        	// Each remembered peer is reported as disconnected and removed through the iterator,
        	// which avoids ConcurrentModificationException; without a callback the list is left
        	// intact. Example: [7, 9] gives two onPeerSensorServiceDisconnected calls and an empty
        	// list.
        	if ( connectionList != null && listener != null ) {
        		Log.d( LOG_TAG, "[onServiceDisconnected] Before remove mConnectionList.size : " + connectionList.size() );
        		Iterator<Long> connectionIterator = connectionList.iterator();
        		while (connectionIterator.hasNext()) {
        			Long deviceID = connectionIterator.next();
        			listener.onPeerSensorServiceDisconnected(deviceID);
        			connectionIterator.remove();
        		}
        	}
        	// Cleared last, so every request method returns false or null until a new connection
        	// is delivered.
        	remoteService = null;
        	Log.d( LOG_TAG, "onServiceDisconnected!!" );
        }
    };
    
    /**
     * Binder object the service calls back into. Calls from another process run on binder pool
     * threads rather than the main thread.
     */
    private final RemoteSensorServiceListener.RemoteSensorServiceListenerStub eventListener = new RemoteSensorServiceListener.RemoteSensorServiceListenerStub() {
        // Turns the parcelled values into an SrsRemoteSensorEvent, finds the manager's sensor with
        // the same ID, and notifies its trigger listeners and then its regular listeners, each on
        // a new thread. Nothing is delivered when the event, its values or the callback is null,
        // or when no sensor matches.
        @Override
        public final void onSensorChanged( SensorValues event ) {
        	Log.d( LOG_TAG, "[IRemoteSensorServiceListener] onSensorChanged Called" );
        	if ( event == null) {
            	Log.e( LOG_TAG, "[IRemoteSensorServiceListener] Invalid Event" );
        	} else {
            	Log.d( LOG_TAG, "[IRemoteSensorServiceListener] Valid Event" );
        		if ( listener != null ) {
                	Log.d( LOG_TAG, "[IRemoteSensorServiceListener]onSensorChanged(SrsRemoteSensorEvent event)" );
                	SrsRemoteSensorManager manager = listener.manager;
                	if ( event.values == null ) {
                		Log.e( "SrsRemoteSensorManager", "[SrsRemoteSensorManager.onSensorChanged] event or event.values is null !!!!!!!" );
                		return;
                	}
                	// The array is sized to the incoming length and copied element by element; for
                	// example, three incoming values give a three-element array.
                	SrsRemoteSensorEvent sensorEvent = new SrsRemoteSensorEvent( event.values.length );
                	sensorEvent.accuracy = event.accuracy;
                	sensorEvent.timestamp = event.timestamp;
                	for ( int i = 0; i < event.values.length; i++ ) {
                		sensorEvent.values[i] = event.values[i];
                	}
                	// Under the manager's lock, attaches the first sensor whose ID equals the
                	// event's. If none matches, this method never assigns the event's sensor
                	// field.
                	synchronized ( SrsRemoteSensorManager.lock ) {
                		int size = ( manager.sensorList != null ) ? manager.sensorList.size() : 0;
                		for ( int i = 0; i < size; i++ ) {
                			SrsRemoteSensor candidate = manager.sensorList.get( i );
                			if ( candidate.getSensorID() == event.getSensorID() ) {
                				sensorEvent.sensor = candidate;
                				break;
                			}
                		}
                	}
                	if ( manager.sensorList == null ) {
                		return;
                	}
                	// Searches the list again for the same ID to get the key for the listener
                	// maps; with no match the method returns. Example: sensor IDs [3, 5] and event
                	// ID 5 stop at the second entry.
                	Iterator<SrsRemoteSensor> iterator = manager.sensorList.iterator();
                	SrsRemoteSensor sensor;
                	do {
                		if ( !iterator.hasNext() ) {
                			return;
                		}
                		sensor = iterator.next();
                	} while ( sensor.getSensorID() != event.getSensorID() );
                	Log.d( "SrsRemoteSensorManager", "[SrsRemoteSensorManager.onSensorChanged] valid sensorID: " + event.getSensorID() );
                	ArrayList sensorListeners;
                	synchronized ( SrsRemoteSensorManager.lock ) {
                		Log.d( "SrsRemoteSensorManager", "[SrsRemoteSensorManager.onSensorChanged] get event listener" );
                		// Both maps are keyed by the sensor object found above, so these lookups
                		// depend on that instance's equals and hashCode.
                		sensorListeners = (ArrayList) manager.eventListeners.get( sensor );
                		ArrayList triggerList = (ArrayList) manager.triggerListeners.get( sensor );
                		if ( triggerList != null ) {
                			Log.d( "SrsRemoteSensorManager", "[SrsRemoteSensorManager.onSensorChanged] Trigger Event called" );
                			for ( SrsRemoteSensorManager.EventListener sensorListener : (ArrayList<SrsRemoteSensorManager.EventListener>) triggerList ) {
                				// Each listener gets its own thread, so a slow listener does not
                				// hold the binder thread or the lock. Delivery order among
                				// listeners is not fixed, and all threads share one event object.
                				new Thread( new SensorEventNotifier( sensorListener, sensorEvent ) ).start();
                			}
                			// trigger listeners fire only once
                			manager.triggerListeners.remove( sensor );
                			Log.d( "SrsRemoteSensorManager", "[SrsRemoteSensorManager.onSensorChanged] Trigger List Size : " + manager.triggerListeners.size() );
                		} else {
                			Log.d( "SrsRemoteSensorManager", "[SrsRemoteSensorManager.onSensorChanged] No Trigger Event" );
                		}
                	}
                	// Reached after any trigger delivery. The error below is logged when the
                	// sensor has no regular listeners, even if trigger listeners were notified.
                	if ( sensorListeners != null ) {
                		for ( SrsRemoteSensorManager.EventListener sensorListener : (ArrayList<SrsRemoteSensorManager.EventListener>) sensorListeners ) {
                			new Thread( new SensorEventNotifier( sensorListener, sensorEvent ) ).start();
                		}
                		// listeners of sensor type 68 are dropped after one delivery
                		if ( sensor.getType() == 68 ) {
                			Log.d( "SrsRemoteSensorManager", "[SrsRemoteSensorManager.onSensorChanged] Passive event sensor listerner is removed : " + sensor.getType() );
                			manager.eventListeners.remove( sensor );
                		}
                		return;
                	}
                	Log.e( "SrsRemoteSensorManager", "[SrsRemoteSensorManager.onSensorChanged] Event Listener is null !!!!!!!" );
            	}
        	}
        }
        
        // Forwarded straight to the callback, and dropped when none is set.
        @Override
        public final void onSensorAdded( int sensorID ) {
        	if ( listener != null) {
    	    	Log.d( LOG_TAG, "[IRemoteSensorServiceListener]onSensorAdded(int sensorID): sensorID : " + sensorID );
    	    	listener.onSensorAdded( sensorID );
        	}
        }
        
        // Records the peer in the adapter's list and, when a callback is set, in the manager's
        // list too. The contains checks reject duplicates because the boxed Long compares by
        // value.
        @Override
        public final void onPeerSensorServiceConnected( long deviceID ) {
        	if ( connectionList == null ) {
        		connectionList = new ArrayList<Long>();
        	}
        	if ( !connectionList.contains(deviceID) ) {
        		connectionList.add(deviceID);
        	}
        	if ( listener != null) {
            	Log.d( LOG_TAG, "[IRemoteSensorServiceListener]onPeerSensorServiceConnected()" );
            	SrsRemoteSensorManager manager = listener.manager;
            	Log.d( "SrsRemoteSensorManager", "onPeerSensorServiceConnected() deviceID : " + deviceID );
            	if ( manager.connectionList == null ) {
            		manager.connectionList = new ArrayList<>();
            	}
            	Log.d( "SrsRemoteSensorManager", "[onPeerSensorServiceConnected] Before initialize mConnectionList.size : " + manager.connectionList.size() );
            	// The manager is initialized only when its peer list is empty, that is, for the
            	// first peer after the list was created or emptied. Example: peers 10 then 11
            	// connect; only 10 triggers initialize.
            	if ( manager.connectionList.size() <= 0 ) {
            		manager.initialize();
            	}
            	if ( !manager.connectionList.contains( deviceID ) ) {
            		manager.connectionList.add( Long.valueOf( deviceID ) );
            	}
            	Log.d( "SrsRemoteSensorManager", "[onPeerSensorServiceConnected] After add mConnectionList.size : " + manager.connectionList.size() );
        	}
        }
        
        @Override
        public final void onPeerSensorServiceDisconnected( long deviceID ) {
        	if ( connectionList != null ) {
        		Log.d( LOG_TAG, "[onPeerSensorServiceDisconnected] Before remove mConnectionList.size : " + connectionList.size() );
        		// deviceID is a long, which cannot narrow to int, so this resolves to
        		// remove(Object) with a boxed Long. It removes by value, not by index, and an
        		// absent ID changes nothing.
        		connectionList.remove( deviceID );
        		Log.d( LOG_TAG, "[onPeerSensorServiceDisconnected] after remove mConnectionList.size : " + connectionList.size() );
        	}
        	// The callback is told even when the ID was not in the list.
        	if ( listener != null) {
	            Log.d( LOG_TAG, "[IRemoteSensorServiceListener]onPeerSensorServiceDisconnected()" );
	            listener.onPeerSensorServiceDisconnected( deviceID );
        	}
        }
        
        // Only logs the change; no state is updated.
        @Override
        public final void onSensorStateChanged( long sensorID, boolean enabled ) {
        	Log.d( LOG_TAG, "[IRemoteSensorServiceListener.onSensorStateChanged] Sensor ID : " + sensorID + " State : " + enabled );
        }

        // Service-initiated notice. Like onServiceDisconnected, it notifies and empties the peer
        // list, then drops the service reference so requests return false or null.
        @Override
        public final void onRSServiceDisconnected() {
        	Log.d( LOG_TAG, "[IRemoteSensorServiceListener.onRSServiceDisconnected] Called" );
        	if ( connectionList != null && listener != null ) {
        		Log.d( LOG_TAG, "[onRSServiceDisconnected] Before remove mConnectionList.size : " + connectionList.size() );
        		Iterator<Long> connectionIterator = connectionList.iterator();
        		while (connectionIterator.hasNext()) {
        			Long deviceID = connectionIterator.next();
        			listener.onPeerSensorServiceDisconnected(deviceID);
        			connectionIterator.remove();
        		}
        	}
        	remoteService = null;
        }
    };
    
}
