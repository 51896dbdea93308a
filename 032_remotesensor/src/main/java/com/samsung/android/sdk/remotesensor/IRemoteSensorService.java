/*
 * Binder interface for the remote sensor service: Stub turns incoming transactions into six
 * abstract calls on the service side, and Proxy encodes the same calls for a client. Both sides
 * rely on one wire layout: an interface token, then an int id, then either a listener binder
 * (register and unregister) or a second int sensorID. Boolean results travel as an int 1 or 0.
 * getSensor returns a presence int followed by the parcelled IAttachedSensor.
 */
package com.samsung.android.sdk.remotesensor;

import android.os.IBinder;

/** @hide */
public interface IRemoteSensorService extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements IRemoteSensorService
	{
		private static final String DESCRIPTOR = "com.samsung.android.sdk.remotesensor.IRemoteSensorService";
		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION; onTransact's range check assumes
		 * registerListener is lowest and getSensor highest, so a new code must stay inside or the
		 * check must change.
		 */
		static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getActiveSensorEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_stopActiveSensorEvent = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getPassiveSensorEvent = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getSensor = (IBinder.FIRST_CALL_TRANSACTION + 5);

		public Stub()
		{
			// Registers this object for queryLocalInterface, letting asInterface return it
			// directly in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null gives null, a local object of this interface is cast and returned, anything else is
		 * wrapped in a Proxy.
		 */
		public static IRemoteSensorService asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteSensorService)))
			{
				return ((IRemoteSensorService)iin);
			}
			return new IRemoteSensorService.Stub.Proxy(obj);
		}

		@Override public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			// Answers the descriptor query before the range check, since this code lies outside
			// the call range.
			if (code == INTERFACE_TRANSACTION)
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the six calls go to Binder's default handling without reading data.
			if (code < TRANSACTION_registerListener || code > TRANSACTION_getSensor)
			{
				return super.onTransact(code, data, reply, flags);
			}
			// Checks the token Proxy wrote with writeInterfaceToken; the int read next is id,
			// which all six calls carry first.
			data.enforceInterface(DESCRIPTOR);
			int _arg0 = data.readInt();
			switch (code)
			{
				case TRANSACTION_registerListener:
					// Reads the binder after id, matching Proxy, which writes all ints before the
					// listener binder.
					this.registerListener(_arg0, IRemoteSensorServiceListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case TRANSACTION_unregisterListener:
					this.unregisterListener(_arg0, IRemoteSensorServiceListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case TRANSACTION_getSensor:
					IAttachedSensor _result = this.getSensor(_arg0, data.readInt());
					reply.writeNoException();
					// Writes 1 then the object, or 0 alone for null; Proxy's getSensor reads this
					// flag to decide whether to unparcel.
					if (_result != null)
					{
						reply.writeInt(1);
						_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					}
					else
					{
						reply.writeInt(0);
					}
					return true;
			}
			// Only the three event calls reach here, each with sensorID as the second int; the
			// final else can only be getPassiveSensorEvent because the range check and switch have
			// removed every other code.
			int _arg1 = data.readInt();
			boolean _ret;
			if (code == TRANSACTION_getActiveSensorEvent)
			{
				_ret = this.getActiveSensorEvent(_arg0, _arg1);
			}
			else if (code == TRANSACTION_stopActiveSensorEvent)
			{
				_ret = this.stopActiveSensorEvent(_arg0, _arg1);
			}
			else
			{
				_ret = this.getPassiveSensorEvent(_arg0, _arg1);
			}
			reply.writeNoException();
			// For example true is sent as 1; callBoolean treats any nonzero value as true.
			reply.writeInt(_ret ? 1 : 0);
			return true;
		}

		private static class Proxy implements IRemoteSensorService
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

			/** Sends one call with its int arguments (and a listener binder when given); the caller recycles the reply. */
			private android.os.Parcel call(int code, IRemoteSensorServiceListener listener, int... args) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					for (int arg : args)
					{
						_data.writeInt(arg);
					}
					if (listener != null)
					{
						_data.writeStrongBinder(listener.asBinder());
					}
					// Flags 0 makes this a blocking two-way call; readException rethrows an
					// exception the remote side wrote into the reply.
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply;
				}
				catch (RuntimeException | android.os.RemoteException e)
				{
					// On failure the caller never receives the reply, so it is recycled here; on
					// success ownership passes to the caller.
					_reply.recycle();
					throw e;
				}
				finally
				{
					// The request parcel is recycled on every path, success or failure.
					_data.recycle();
				}
			}

			/**
			 * Sends id and sensorID with no listener, reads the one result int and recycles the
			 * reply.
			 */
			private boolean callBoolean(int code, int id, int sensorID) throws android.os.RemoteException
			{
				android.os.Parcel _reply = call(code, null, id, sensorID);
				try
				{
					return (0 != _reply.readInt());
				}
				finally
				{
					_reply.recycle();
				}
			}

			@Override public void registerListener(int id, IRemoteSensorServiceListener listener) throws android.os.RemoteException
			{
				// The reply carries only the exception header, already read in call, so it is
				// recycled at once.
				call(Stub.TRANSACTION_registerListener, listener, id).recycle();
			}

			@Override public void unregisterListener(int id, IRemoteSensorServiceListener listener) throws android.os.RemoteException
			{
				call(Stub.TRANSACTION_unregisterListener, listener, id).recycle();
			}

			@Override public boolean getActiveSensorEvent(int id, int sensorID) throws android.os.RemoteException
			{
				return callBoolean(Stub.TRANSACTION_getActiveSensorEvent, id, sensorID);
			}

			@Override public boolean stopActiveSensorEvent(int id, int sensorID) throws android.os.RemoteException
			{
				return callBoolean(Stub.TRANSACTION_stopActiveSensorEvent, id, sensorID);
			}

			@Override public boolean getPassiveSensorEvent(int id, int sensorID) throws android.os.RemoteException
			{
				return callBoolean(Stub.TRANSACTION_getPassiveSensorEvent, id, sensorID);
			}

			@Override public IAttachedSensor getSensor(int id, int sensorID) throws android.os.RemoteException
			{
				android.os.Parcel _reply = call(Stub.TRANSACTION_getSensor, null, id, sensorID);
				try
				{
					// A zero flag means the service returned no sensor, so nothing further is
					// read.
					return (0 != _reply.readInt()) ? IAttachedSensor.CREATOR.createFromParcel(_reply) : null;
				}
				finally
				{
					_reply.recycle();
				}
			}
		}
	}

	public abstract void registerListener(int id, IRemoteSensorServiceListener listener) throws android.os.RemoteException;

	public abstract void unregisterListener(int id, IRemoteSensorServiceListener listener) throws android.os.RemoteException;

	public abstract boolean getActiveSensorEvent(int id, int sensorID) throws android.os.RemoteException;

	public abstract boolean stopActiveSensorEvent(int id, int sensorID) throws android.os.RemoteException;

	public abstract boolean getPassiveSensorEvent(int id, int sensorID) throws android.os.RemoteException;

	public abstract IAttachedSensor getSensor(int id, int sensorID) throws android.os.RemoteException;
}
