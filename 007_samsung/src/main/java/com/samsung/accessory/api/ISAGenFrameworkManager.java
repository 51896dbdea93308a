/*
 * Carries one Binder call, sendCommand, between processes through the usual Stub and Proxy pair. A
 * client wraps the bound IBinder with Stub.asInterface and calls sendCommand on the result. When
 * that result is a Proxy, it writes the interface token, client id, command and an optional Bundle
 * into a Parcel and transacts. The service's Stub.onTransact reads them back in the same order,
 * runs its own sendCommand and writes the reply. The writes in Proxy and the reads in onTransact
 * must stay in identical order, or every field after the first mismatch is misread.
 */
package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the accessory framework's generic service, bound through an Intent whose
 * action is this interface's name. Every request is one command code with its arguments in a
 * Bundle, answered by a Bundle.
 */
public interface ISAGenFrameworkManager extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements ISAGenFrameworkManager
	{
		private static final String DESCRIPTOR = "com.samsung.accessory.api.ISAGenFrameworkManager";
		static final int TRANSACTION_sendCommand = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the same process this returns the local object and skips parcelling. Otherwise it
		 * returns a binder proxy.
		 */
		public static ISAGenFrameworkManager asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISAGenFrameworkManager)))
			{
				return ((ISAGenFrameworkManager)iin);
			}
			return new ISAGenFrameworkManager.Stub.Proxy(obj);
		}

		@Override public IBinder asBinder()
		{
			return this;
		}

		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case TRANSACTION_sendCommand: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					int _arg1 = data.readInt();
					// A leading int tells whether a Bundle follows: 0 means null, and anything
					// else means one is parcelled next, matching what Proxy writes.
					Bundle _arg2 = ((0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null);
					Bundle _result = this.sendCommand(_arg0, _arg1, _arg2);
					// The no-exception header goes first so that Proxy's readException finds it
					// before the result flag.
					reply.writeNoException();
					if ((_result != null)) {
						reply.writeInt(1);
						_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
			}
			// Codes other than the two handled here fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISAGenFrameworkManager
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override public Bundle sendCommand(long clientId, int command, Bundle args) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeInt(command);
					if ((args != null)) {
						_data.writeInt(1);
						args.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flags 0 make the call synchronous: it blocks until the service has written
					// the reply.
					mRemote.transact(Stub.TRANSACTION_sendCommand, _data, _reply, 0);
					_reply.readException();
					if ((0 != _reply.readInt())) {
						_result = Bundle.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	public Bundle sendCommand(long clientId, int command, Bundle args) throws RemoteException;
}
