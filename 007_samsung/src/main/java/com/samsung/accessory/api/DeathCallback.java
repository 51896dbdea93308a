/*
 * Binder plumbing for one call, getAppName: a client subclasses Stub and passes it across, and
 * whoever receives that binder calls it through Proxy. Proxy writes the interface token, sends the
 * transaction, then reads back an exception marker and one string. onTransact checks the token,
 * calls the subclass's getAppName and writes the marker and then the string, in that same order.
 */
package com.samsung.accessory.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that a client hands to the framework with registerDeathCallback; the framework asks it
 * for the client's name.
 */
public interface DeathCallback extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements DeathCallback
	{
		private static final String DESCRIPTOR = "com.samsung.accessory.api.DeathCallback";
		/**
		 * Proxy.getAppName sends this code and onTransact matches it, so both sides must use the
		 * same value.
		 */
		static final int TRANSACTION_getAppName = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub()
		{
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface hand back this same object within the process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the same process this returns the local object and skips parcelling. Otherwise it
		 * returns a binder proxy.
		 */
		public static DeathCallback asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof DeathCallback)))
			{
				return ((DeathCallback)iin);
			}
			return new DeathCallback.Stub.Proxy(obj);
		}

		@Override public IBinder asBinder()
		{
			return this;
		}

		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case TRANSACTION_getAppName: {
					// Rejects a parcel whose leading interface token is not DESCRIPTOR before
					// getAppName is called.
					data.enforceInterface(DESCRIPTOR);
					String _result = this.getAppName();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements DeathCallback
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

			@Override public String getAppName() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAppName, _data, _reply, 0);
					// Rethrows an exception the remote side wrote in place of a result; it must
					// come before readString because the reply holds the no-exception marker
					// first.
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	public String getAppName() throws RemoteException;
}
