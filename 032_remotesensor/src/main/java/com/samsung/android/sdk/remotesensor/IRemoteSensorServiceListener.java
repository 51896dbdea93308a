/*
 * Defines a Binder callback interface for remote sensor notifications in the standard AIDL
 * Stub/Proxy form. Proxy turns each call into a Parcel holding the interface token and arguments,
 * then sends it one-way. Stub.onTransact checks the token, reads the arguments in the same order
 * and calls the matching abstract method. Both sides must agree on the transaction codes and the
 * argument layout.
 */
package com.samsung.android.sdk.remotesensor;

import android.os.IBinder;

/** @hide */
public interface IRemoteSensorServiceListener extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements IRemoteSensorServiceListener
	{
		/**
		 * Used as the interface token that Proxy writes and enforceInterface checks. It is also
		 * the key for attachInterface and queryLocalInterface, and the reply to
		 * INTERFACE_TRANSACTION.
		 */
		private static final String DESCRIPTOR = "com.samsung.android.sdk.remotesensor.IRemoteSensorServiceListener";
		/**
		 * The codes are offsets from FIRST_CALL_TRANSACTION; a peer using different numbers would
		 * dispatch calls to the wrong method.
		 */
		static final int TRANSACTION_onSensorChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onSensorAdded = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onPeerSensorServiceConnected = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onPeerSensorServiceDisconnected = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onSensorStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onRSServiceDisconnected = (IBinder.FIRST_CALL_TRANSACTION + 5);
		
		public Stub()
		{
			// Registers this object under DESCRIPTOR so that queryLocalInterface in the same
			// process returns it directly.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns null for null, the local object when the binder lives in this process (so calls
		 * skip parcelling), and otherwise a Proxy wrapping the remote binder.
		 */
		public static IRemoteSensorServiceListener asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteSensorServiceListener)))
			{
				return ((IRemoteSensorServiceListener)iin);
			}
			return new IRemoteSensorServiceListener.Stub.Proxy(obj);
		}

		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		
		/**
		 * Every case writes nothing to reply, because Proxy sends one-way with a null reply.
		 * Unknown codes go to Binder's default handling.
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
				case TRANSACTION_onSensorChanged:
					data.enforceInterface(DESCRIPTOR);
					com.samsung.android.sdk.remotesensor.IRemoteSensorEvent _arg0;
					// A leading int marks whether an event follows; 0 means the sender passed
					// null.
					if ((0 != data.readInt())) 
					{
						_arg0 = com.samsung.android.sdk.remotesensor.IRemoteSensorEvent.CREATOR.createFromParcel(data);
					}
					else
					{
						_arg0 = null;
					}
					this.onSensorChanged(_arg0);
					return true;
				
				case TRANSACTION_onSensorAdded:
					data.enforceInterface(DESCRIPTOR);
					int _arg1 = data.readInt();
					this.onSensorAdded(_arg1);
					return true;
					
				case TRANSACTION_onPeerSensorServiceConnected:
					data.enforceInterface(DESCRIPTOR);
					long _arg2 = data.readLong();
					this.onPeerSensorServiceConnected(_arg2);
					return true;
					
				case TRANSACTION_onPeerSensorServiceDisconnected:
					data.enforceInterface(DESCRIPTOR);
					long _arg3 = data.readLong();
					this.onPeerSensorServiceDisconnected(_arg3);
					return true;
					
				case TRANSACTION_onSensorStateChanged:
					data.enforceInterface(DESCRIPTOR);
					long _arg4 = data.readLong();
					boolean _arg5;
					// The boolean travels as an int, and any nonzero value counts as true.
					if (0 != data.readInt())
					{
						_arg5 = true;
					}
					else
					{
						_arg5 = false;
					}
					this.onSensorStateChanged(_arg4, _arg5);
					return true;
				
				// Carries only the interface token, so nothing is read after the check.
				case TRANSACTION_onRSServiceDisconnected:
					data.enforceInterface(DESCRIPTOR);
					this.onRSServiceDisconnected();
					return true;
				
				// Answers a descriptor query without enforceInterface, writing DESCRIPTOR into
				// reply.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side stub that forwards each callback to mRemote; it holds no other state.
		 */
		private static class Proxy implements IRemoteSensorServiceListener
		{
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override public void onSensorChanged(com.samsung.android.sdk.remotesensor.IRemoteSensorEvent event) throws android.os.RemoteException
			{
				// Takes a Parcel from the pool; the finally block returns it even if transact
				// throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((event != null))
					{
						_data.writeInt(1);
						event.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					
					// FLAG_ONEWAY with a null reply makes transact return without waiting for the
					// receiver to run the callback.
					mRemote.transact(Stub.TRANSACTION_onSensorChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}

			@Override public void onSensorAdded(int sensorHandle) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(sensorHandle);
					
					mRemote.transact(Stub.TRANSACTION_onSensorAdded, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
			
			@Override public void onPeerSensorServiceConnected(long deviceID) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(deviceID);
					
					mRemote.transact(Stub.TRANSACTION_onPeerSensorServiceConnected, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
			
			@Override public void onPeerSensorServiceDisconnected(long deviceID) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(deviceID);

					mRemote.transact(Stub.TRANSACTION_onPeerSensorServiceDisconnected, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
			
			/**
			 * The long is written first and the state flag second, as 1 or 0, matching the reads
			 * in onTransact.
			 */
			@Override public void onSensorStateChanged(long sensorID, boolean bSensorState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(sensorID);
					_data.writeInt((bSensorState?1:0));
					
					mRemote.transact(Stub.TRANSACTION_onSensorStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
						
			@Override public void onRSServiceDisconnected() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onRSServiceDisconnected, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
		}
	}
	
	/**
	 * Each callback can throw RemoteException because the Proxy implementations call transact.
	 */
	public abstract void onSensorChanged(com.samsung.android.sdk.remotesensor.IRemoteSensorEvent event) throws android.os.RemoteException;
	
	public abstract void onSensorAdded(int sensorHandle) throws android.os.RemoteException;
	
	public abstract void onPeerSensorServiceConnected(long deviceID) throws android.os.RemoteException;
	
	public abstract void onPeerSensorServiceDisconnected(long deviceID) throws android.os.RemoteException;
	
	public abstract void onSensorStateChanged(long deviceid, boolean bSensorState) throws android.os.RemoteException;
	
	/**
	 * This callback has no counterpart in IRemoteSensorServiceAdapterListener.
	 */
	public abstract void onRSServiceDisconnected() throws android.os.RemoteException;
}
