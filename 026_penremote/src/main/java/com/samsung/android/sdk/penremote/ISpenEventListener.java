/*
 * Callback binder over which the pen service delivers SpenEvent objects to the client. The Proxy
 * sends each event as a one-way transaction holding the interface token, an int flag saying
 * whether an event follows, and the event's parcel. onTransact reads the flag and rebuilds the
 * event through SpenEvent.CREATOR, or passes null when the flag is 0.
 */
package com.samsung.android.sdk.penremote;

import android.os.IBinder;

/** @hide */
public interface ISpenEventListener extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements ISpenEventListener
	{
		private static final String DESCRIPTOR = "com.samsung.android.sdk.penremote.ISpenEventListener";
		static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISpenEventListener asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISpenEventListener)))
			{
				return ((ISpenEventListener)iin);
			}
			return new ISpenEventListener.Stub.Proxy(obj);
		}

		@Override public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
				case TRANSACTION_onEvent:
					data.enforceInterface(DESCRIPTOR);
					this.onEvent((0 != data.readInt()) ? SpenEvent.CREATOR.createFromParcel(data) : null);
					// Nothing goes into the reply, since one-way calls have none.
					return true;
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISpenEventListener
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

			@Override public void onEvent(SpenEvent spenEvent) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (spenEvent != null)
					{
						_data.writeInt(1);
						spenEvent.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					// FLAG_ONEWAY with a null reply makes transact return without waiting for the
					// listener. No reply parcel is obtained, and exceptions thrown in the listener
					// don't reach the sender.
					mRemote.transact(Stub.TRANSACTION_onEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}
		}
	}

	public abstract void onEvent(SpenEvent spenEvent) throws android.os.RemoteException;
}
