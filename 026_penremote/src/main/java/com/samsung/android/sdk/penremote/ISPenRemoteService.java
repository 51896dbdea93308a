/*
 * Binder interface through which a client registers or unregisters an ISpenEventListener for an
 * int type with the remote pen service. Both calls share one parcel layout: the interface token,
 * then the type, then the listener's binder. The Stub therefore decodes the parcel once and only
 * then picks the method by code. On the client side, the Proxy writes the same layout in its
 * private call method.
 */
package com.samsung.android.sdk.penremote;

import android.os.IBinder;

/** @hide */
public interface ISPenRemoteService extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements ISPenRemoteService
	{
		private static final String DESCRIPTOR = "com.samsung.android.sdk.penremote.ISPenRemoteService";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in declaration order; the service side must
		 * number them the same way.
		 */
		static final int TRANSACTION_registerSpenEventListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterSpenEventListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISPenRemoteService asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Inside the same process the Stub itself is returned, so calls skip parceling.
			if (((iin != null) && (iin instanceof ISPenRemoteService)))
			{
				return ((ISPenRemoteService)iin);
			}
			return new ISPenRemoteService.Stub.Proxy(obj);
		}

		@Override public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
				case TRANSACTION_registerSpenEventListener:
				case TRANSACTION_unregisterSpenEventListener:
					data.enforceInterface(DESCRIPTOR);
					int _arg0 = data.readInt();
					// The binder becomes a local listener or a listener Proxy; a null binder
					// yields a null listener.
					ISpenEventListener _arg1 = ISpenEventListener.Stub.asInterface(data.readStrongBinder());
					if (code == TRANSACTION_registerSpenEventListener)
					{
						this.registerSpenEventListener(_arg0, _arg1);
					}
					else
					{
						this.unregisterSpenEventListener(_arg0, _arg1);
					}
					reply.writeNoException();
					return true;
				// Answers the interface query with the descriptor.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISPenRemoteService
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

			private void call(int code, int type, ISpenEventListener listener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					// A null listener is sent as a null binder.
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					mRemote.transact(code, _data, _reply, 0);
					// Rethrows an exception written by the service; neither call reads anything
					// else from the reply.
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override public void registerSpenEventListener(int type, ISpenEventListener listener) throws android.os.RemoteException
			{
				call(Stub.TRANSACTION_registerSpenEventListener, type, listener);
			}

			@Override public void unregisterSpenEventListener(int type, ISpenEventListener listener) throws android.os.RemoteException
			{
				call(Stub.TRANSACTION_unregisterSpenEventListener, type, listener);
			}
		}
	}

	public abstract void registerSpenEventListener(int type, ISpenEventListener listener) throws android.os.RemoteException;

	public abstract void unregisterSpenEventListener(int type, ISpenEventListener listener) throws android.os.RemoteException;
}
