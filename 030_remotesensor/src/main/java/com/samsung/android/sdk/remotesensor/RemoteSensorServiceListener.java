/*
 * Defines the binder callback contract between the sensor service and its clients. The stub side,
 * which the adapter's eventListener extends, reads each incoming transaction by code, checks the
 * interface token and unpacks the arguments before calling the matching method. The proxy side
 * packs the same arguments in the same order and sends them as one-way transactions. Both sides
 * rely on the shared descriptor, the six codes and the argument order, so any change to these must
 * be made on both.
 */
package com.samsung.android.sdk.remotesensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSensorServiceListener extends IInterface {
    public static abstract class RemoteSensorServiceListenerStub 
    		extends Binder implements RemoteSensorServiceListener {
        /**
         * Interface token that every proxy call writes first and every stub case checks with
         * enforceInterface. It is also returned for the standard interface query; a mismatch makes
         * enforceInterface throw SecurityException.
         */
        private static final String DESCRIPTOR = "com.samsung.android.sdk.remotesensor." +
        		"IRemoteSensorServiceListener";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and each one selects a
         * single callback method.
         */
        static final int TRANSACTIONCODE_ONSENSORCHANGED = 1;
        static final int TRANSACTIONCODE_ONSENSORADDED = 2;
        static final int TRANSACTIONCODE_ONPEERSENSORSERVCONN = 3;
        static final int TRANSACTIONCODE_ONPEERSENSORSERVDISC = 4;
        static final int TRANSACTIONCODE_ONSENSORSTATECHANGED = 5;
        static final int TRANSACTIONCODE_ONRSSERVICEDISCONNETED = 6;

        /**
         * Returns null for a null binder. Returns the object itself when the binder is a local
         * implementation of this interface, and otherwise a proxy that marshals calls across
         * processes.
         */
        public static RemoteSensorServiceListener asInterface( final IBinder obj ) {
	        if( obj == null ) {
	        	return null;
	        }
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if( ( iin != null ) && ( iin instanceof RemoteSensorServiceListener ) ) {
	            return ( (RemoteSensorServiceListener)iin );
	        }
	        return ( new RemoteSensorServiceListenerProxy(obj) );
        }
        
        public RemoteSensorServiceListenerStub() {
	    	// Registering this object under the descriptor is what lets queryLocalInterface find
	    	// it, so in-process callers skip the proxy.
	    	this.attachInterface( this, DESCRIPTOR );
	    }
	    
	    public IBinder asBinder() {
	    	return this;
	    }
	    
	    /**
	     * Each handled case returns true without writing a reply, which matches one-way calls that
	     * pass no reply parcel. Any other code goes to Binder's default handling.
	     */
	    public boolean onTransact( int code, android.os.Parcel data, 
	    		android.os.Parcel reply, int flags ) throws RemoteException {
	    	switch( code ) {
            	case INTERFACE_TRANSACTION : {
            		reply.writeString(DESCRIPTOR);
            		return true;
                }
            	case TRANSACTIONCODE_ONSENSORCHANGED : {
            		data.enforceInterface(DESCRIPTOR);
            		SensorValues sensorval = null;
            		// An int flag comes before the parcelable: 0 means null, and any other value
            		// means a SensorValues follows.
            		if ( 0 != data.readInt() ) {
            			sensorval = ( SensorValues.CREATOR ).createFromParcel( data );
            		}
            		onSensorChanged( sensorval );
            		return true;
            	}
            	case TRANSACTIONCODE_ONSENSORADDED : {
            		data.enforceInterface(DESCRIPTOR);
            		int sensorid = data.readInt();
            		onSensorAdded( sensorid );
            		return true;
            	}
            	case TRANSACTIONCODE_ONPEERSENSORSERVCONN : {
            		data.enforceInterface(DESCRIPTOR);
            		long devID = data.readLong();
            		onPeerSensorServiceConnected(devID);
            		return true;
            	}
            	case TRANSACTIONCODE_ONPEERSENSORSERVDISC : {
            		data.enforceInterface(DESCRIPTOR);
            		long devID = data.readLong();
            		onPeerSensorServiceDisconnected(devID);
            		return true;
            	}
            	case TRANSACTIONCODE_ONSENSORSTATECHANGED : {
            		data.enforceInterface(DESCRIPTOR);
            		long sensorid = data.readLong();
            		// The boolean travels as an int written after the long ID, so it must be read
            		// in that order.
            		boolean state = data.readInt() != 0;
            		onSensorStateChanged(sensorid, state);
            		return true;
            	} 
            	case TRANSACTIONCODE_ONRSSERVICEDISCONNETED : {
            		data.enforceInterface(DESCRIPTOR);
            		onRSServiceDisconnected();
            		return true;
            	}
            }
	    	return super.onTransact(code, data, reply, flags);
	    }
	    
	    /**
	     * Client-side half. Each method packs its arguments and forwards them to the remote
	     * binder.
	     */
	    static final class RemoteSensorServiceListenerProxy 
	    		implements RemoteSensorServiceListener {
	    	private IBinder remote;

	    	RemoteSensorServiceListenerProxy( IBinder remoteobj ) {
	    		this.remote = remoteobj;
	    	}

	    	public final IBinder asBinder() {
	    		return this.remote;
	    	}

	    	public final void onSensorChanged( SensorValues sensorvalue ) 
	    			throws RemoteException {
        		Parcel data = Parcel.obtain();
        		try {
	        		data.writeInterfaceToken(DESCRIPTOR);
	        		if ( sensorvalue != null ) {
                        data.writeInt(1);
                        sensorvalue.writeToParcel( data, 0 );
                    } else {
                        data.writeInt(0);
                    }
	        		
	        		// FLAG_ONEWAY makes transact return without waiting for the receiver. The
	        		// reply is therefore null, and exceptions thrown in the receiver's method are
	        		// not passed back.
	        		this.remote.transact(
	        				RemoteSensorServiceListenerStub.TRANSACTIONCODE_ONSENSORCHANGED, 
	        				data, null, IBinder.FLAG_ONEWAY);
        		} finally {
        			// Recycled in finally so the pooled parcel is returned even when transact
        			// throws.
        			data.recycle();
        		}
	    	 	
	    	}

	    	public final void onSensorAdded( int sensorID ) throws RemoteException {
	        	Parcel data = Parcel.obtain();
        		try {
	        		data.writeInterfaceToken( DESCRIPTOR );
	        		data.writeInt( sensorID );
	        		this.remote.transact(
	        				RemoteSensorServiceListenerStub.TRANSACTIONCODE_ONSENSORADDED, 
	        				data, null, IBinder.FLAG_ONEWAY);
        		} finally {
        			data.recycle();
        		}
	    	}

	    	public final void onPeerSensorServiceConnected( long deviceID ) 
	    			throws RemoteException {
	    		Parcel data = Parcel.obtain();
        		try {
	        		data.writeInterfaceToken( DESCRIPTOR );
	        		data.writeLong( deviceID );
	        		this.remote.transact( 
	        				RemoteSensorServiceListenerStub.TRANSACTIONCODE_ONPEERSENSORSERVCONN,
	        				data, null, IBinder.FLAG_ONEWAY );
        		} finally {
        			data.recycle();
        		}
	    	}

	    	public final void onPeerSensorServiceDisconnected( long deviceID ) 
	    			throws RemoteException {
	    		Parcel data = Parcel.obtain();
        		try {
	        		data.writeInterfaceToken( DESCRIPTOR );
	        		data.writeLong( deviceID );
	        		this.remote.transact( 
	        				RemoteSensorServiceListenerStub.TRANSACTIONCODE_ONPEERSENSORSERVDISC,
	        				data, null, IBinder.FLAG_ONEWAY );
        		} finally {
        			data.recycle();
        		}
	    	}

	    	public final void onSensorStateChanged( long sensorID, boolean enabled ) 
	    			throws RemoteException {
	    		Parcel data = Parcel.obtain();
        		try {
	        		data.writeInterfaceToken( DESCRIPTOR );
	        		data.writeLong( sensorID );
	        		// Written as 1 or 0 after the ID, matching the stub's non-zero check.
	        		data.writeInt(enabled ? 1 : 0);
	        		this.remote.transact( 
	        				RemoteSensorServiceListenerStub.TRANSACTIONCODE_ONSENSORSTATECHANGED,
	        				data, null, IBinder.FLAG_ONEWAY );
        		} finally {
        			data.recycle();
        		}
	    	}

	    	public final void onRSServiceDisconnected() throws RemoteException {
	    		Parcel data = Parcel.obtain();
        		try {
	        		data.writeInterfaceToken( DESCRIPTOR );
	        		this.remote.transact( 
	        				RemoteSensorServiceListenerStub.TRANSACTIONCODE_ONRSSERVICEDISCONNETED,
	        				data, null, IBinder.FLAG_ONEWAY);
        		} finally {
        			data.recycle();
        		}
	    	}
	    }
	}


	/**
	 * Methods the stub dispatches to. Each declares RemoteException because the proxy sends it
	 * over binder.
	 */
	public void onSensorChanged( SensorValues values ) throws RemoteException;
	public void onSensorAdded( int sensorID ) throws RemoteException;
	public void onPeerSensorServiceConnected( long deviceID ) throws RemoteException;
	public void onPeerSensorServiceDisconnected( long deviceID ) throws RemoteException;
	public void onSensorStateChanged( long sensorID, boolean enabled ) throws RemoteException;
	public void onRSServiceDisconnected() throws RemoteException;
}
