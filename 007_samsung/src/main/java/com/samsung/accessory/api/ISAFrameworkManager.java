/*
 * Binder plumbing for the accessory framework service: Proxy turns each method call into a parcel,
 * and Stub.onTransact reads that parcel back and dispatches to the service's own implementation.
 * Both sides write and read in one fixed order: the interface token, then the arguments in
 * declaration order, then on the reply either an exception or the result. Nullable Parcelables and
 * ResultReceivers travel behind an int presence flag, booleans travel as ints, and lists travel as
 * typed or string lists. The ResultReceiver arguments carry binders back to the client, so the
 * service can answer after a blocking call has returned.
 */
package com.samsung.accessory.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

import java.util.List;

/**
 * Binder interface of the accessory framework service, bound through an Intent whose action is
 * this interface's name. Every call except makeFrameworkConnection and registerDeathCallback
 * names the caller by the client id that makeFrameworkConnection returned.
 */
public interface ISAFrameworkManager extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements ISAFrameworkManager
	{
		private static final String DESCRIPTOR = "com.samsung.accessory.api.ISAFrameworkManager";
		/**
		 * These codes are the wire contract between Stub and Proxy, numbered in the order of the
		 * methods below.
		 */
		static final int TRANSACTION_makeFrameworkConnection = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_registerDeathCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_tearFrameworkConnection = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_registerComponent = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_registerComponentExt = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_deregisterComponent = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_retrieveServiceDescription = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getServicesRegistered = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getAttachedDevices = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getSupportedDevices = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getSupportedDevicesV2 = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_getServicesSupported = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_initiateCapabilityExchange = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_createServiceConnection = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_serviceConnectionResponse = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_registerConnectionEventListener = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_getServiceDescription = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_retrieveChannel = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_closeServiceConnection = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_write = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_getPackageName = (IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_sendAppAuthenticateRequest = (IBinder.FIRST_CALL_TRANSACTION + 21);
		/**
		 * Stub and Proxy in separate processes must hold the same values, so a new method takes
		 * the next unused code instead of shifting these.
		 */
		static final int TRANSACTION_getLastError = (IBinder.FIRST_CALL_TRANSACTION + 22);

		public Stub()
		{
			// Registering under DESCRIPTOR lets asInterface return this object directly to callers
			// in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the same process this returns the local object and skips parcelling. Otherwise it
		 * returns a binder proxy.
		 */
		public static ISAFrameworkManager asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISAFrameworkManager)))
			{
				return ((ISAFrameworkManager)iin);
			}
			return new ISAFrameworkManager.Stub.Proxy(obj);
		}

		@Override public IBinder asBinder()
		{
			return this;
		}

		/**
		 * Each case checks the token and reads the arguments in exactly the order the matching
		 * Proxy method wrote them. It then calls the implementation and writes the no-exception
		 * marker before the result. A misordered read would shift every later field.
		 */
		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case TRANSACTION_makeFrameworkConnection: {
					data.enforceInterface(DESCRIPTOR);
					// The long written back is what Proxy.makeFrameworkConnection returns
					// unchanged to the client.
					String _arg0 = data.readString();
					long _result = this.makeFrameworkConnection(_arg0);
					reply.writeNoException();
					reply.writeLong(_result);
					return true;
				}
				case TRANSACTION_registerDeathCallback: {
					data.enforceInterface(DESCRIPTOR);
					// asInterface turns the incoming binder back into the caller's own object when
					// it lives in this process. Otherwise it becomes a DeathCallback proxy whose
					// getAppName calls back across processes, and a null binder gives null.
					DeathCallback _arg0 = DeathCallback.Stub.asInterface(data.readStrongBinder());
					this.registerDeathCallback(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_tearFrameworkConnection: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					boolean _result = this.tearFrameworkConnection(_arg0);
					reply.writeNoException();
					// Booleans travel as an int, 1 or 0, and the Proxy treats any non-zero value
					// as true.
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
				case TRANSACTION_registerComponent: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					// A leading int flags whether a Parcelable follows. 0 means the caller passed
					// null and nothing else was written, so the implementation receives null; any
					// other value means CREATOR must consume the object's fields next.
					SAServiceDescription _arg1 = ((0 != data.readInt()) ? SAServiceDescription.CREATOR.createFromParcel(data) : null);
					String _result = this.registerComponent(_arg0, _arg1);
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_registerComponentExt: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					// Same flag scheme as registerComponent, but the V2 CREATOR must match what
					// SAServiceDescriptionV2.writeToParcel wrote on the client side.
					SAServiceDescriptionV2 _arg1 = ((0 != data.readInt()) ? SAServiceDescriptionV2.CREATOR.createFromParcel(data) : null);
					String _result = this.registerComponentExt(_arg0, _arg1);
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_deregisterComponent: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					String _arg1 = data.readString();
					boolean _result = this.deregisterComponent(_arg0, _arg1);
					reply.writeNoException();
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
				case TRANSACTION_retrieveServiceDescription: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					String _arg1 = data.readString();
					SAServiceDescription _result = this.retrieveServiceDescription(_arg0, _arg1);
					reply.writeNoException();
					// A nullable return uses the same presence flag as arguments: 1 and then the
					// object, or a lone 0. PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the
					// object is being returned.
					if ((_result != null)) {
						reply.writeInt(1);
						_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_getServicesRegistered: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					// transportId is an int on the wire, the same field type that
					// getAttachedDevices reads.
					int _arg1 = data.readInt();
					List<SAServiceDescription> _result = this.getServicesRegistered(_arg0, _arg1);
					reply.writeNoException();
					// writeTypedList writes -1 for a null list, otherwise the count and then each
					// element behind its own presence flag. Proxy's createTypedArrayList reads -1
					// back as null, so a null list here reaches the client as null, not as an
					// empty list.
					reply.writeTypedList(_result);
					return true;
				}
				case TRANSACTION_getAttachedDevices: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					int _arg1 = data.readInt();
					List<SAAccessory> _result = this.getAttachedDevices(_arg0, _arg1);
					reply.writeNoException();
					reply.writeTypedList(_result);
					return true;
				}
				case TRANSACTION_getSupportedDevices: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					// Only the client id is sent; the SAAccessory list comes back as a typed list.
					List<SAAccessory> _result = this.getSupportedDevices(_arg0);
					reply.writeNoException();
					reply.writeTypedList(_result);
					return true;
				}
				case TRANSACTION_getSupportedDevicesV2: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					List<SAAccessoryV2> _result = this.getSupportedDevicesV2(_arg0);
					reply.writeNoException();
					reply.writeTypedList(_result);
					return true;
				}
				case TRANSACTION_getServicesSupported: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					// The second argument is a long here, unlike the int transportId of
					// getServicesRegistered and getAttachedDevices, and it must stay readLong to
					// match Proxy.writeLong.
					long _arg1 = data.readLong();
					List<SAServiceDescription> _result = this.getServicesSupported(_arg0, _arg1);
					reply.writeNoException();
					reply.writeTypedList(_result);
					return true;
				}
				case TRANSACTION_initiateCapabilityExchange: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					SAServiceDescription _arg1 = ((0 != data.readInt()) ? SAServiceDescription.CREATOR.createFromParcel(data) : null);
					long _arg2 = data.readLong();
					// A ResultReceiver parcels as a binder that leads back to the client, so the
					// service can report results after this void call has returned.
					ResultReceiver _arg3 = ((0 != data.readInt()) ? ResultReceiver.CREATOR.createFromParcel(data) : null);
					this.initiateCapabilityExchange(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_createServiceConnection: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					long _arg1 = data.readLong();
					// registeredKey and peerId are strings written after the two longs; either may
					// be null.
					String _arg2 = data.readString();
					String _arg3 = data.readString();
					ResultReceiver _arg4 = ((0 != data.readInt()) ? ResultReceiver.CREATOR.createFromParcel(data) : null);
					// Two lists follow the connection receiver: the string list, then the typed
					// receiver list, each starting with a count or -1 for null. The event
					// receiver's flag comes only after both lists.
					List<String> _arg5 = data.createStringArrayList();
					List<ResultReceiver> _arg6 = data.createTypedArrayList(ResultReceiver.CREATOR);
					ResultReceiver _arg7 = ((0 != data.readInt()) ? ResultReceiver.CREATOR.createFromParcel(data) : null);
					boolean _result = this.createServiceConnection(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
					reply.writeNoException();
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
				case TRANSACTION_serviceConnectionResponse: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					long _arg1 = data.readLong();
					String _arg2 = data.readString();
					String _arg3 = data.readString();
					// The accept flag sits where createServiceConnection carries its connection
					// receiver, so the two transactions differ in layout at this field.
					boolean _arg4 = (0 != data.readInt());
					List<String> _arg5 = data.createStringArrayList();
					List<ResultReceiver> _arg6 = data.createTypedArrayList(ResultReceiver.CREATOR);
					ResultReceiver _arg7 = ((0 != data.readInt()) ? ResultReceiver.CREATOR.createFromParcel(data) : null);
					// This call returns a string where createServiceConnection returns a boolean,
					// so the reply is written with writeString.
					String _result = this.serviceConnectionResponse(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_registerConnectionEventListener: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					String _arg1 = data.readString();
					ResultReceiver _arg2 = ((0 != data.readInt()) ? ResultReceiver.CREATOR.createFromParcel(data) : null);
					boolean _result = this.registerConnectionEventListener(_arg0, _arg1, _arg2);
					reply.writeNoException();
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
				case TRANSACTION_getServiceDescription: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					String _arg1 = data.readString();
					SAServiceDescription _result = this.getServiceDescription(_arg0, _arg1);
					reply.writeNoException();
					if ((_result != null)) {
						reply.writeInt(1);
						_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_retrieveChannel: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					String _arg1 = data.readString();
					// The channel description uses the same presence flag. The long result goes
					// back with writeLong and must be read with readLong.
					SAServiceChannelDescription _arg2 = ((0 != data.readInt()) ? SAServiceChannelDescription.CREATOR.createFromParcel(data) : null);
					long _result = this.retrieveChannel(_arg0, _arg1, _arg2);
					reply.writeNoException();
					reply.writeLong(_result);
					return true;
				}
				case TRANSACTION_closeServiceConnection: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					String _arg1 = data.readString();
					// No result is written for a void call, only the no-exception marker that
					// Proxy's readException consumes.
					this.closeServiceConnection(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_write: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					long _arg1 = data.readLong();
					String _arg2 = data.readString();
					// createByteArray reads a length and then that many bytes, with -1 giving
					// null. The whole payload travels in this one transaction, so its size counts
					// against the binder transaction buffer.
					byte[] _arg3 = data.createByteArray();
					boolean _result = this.write(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
				case TRANSACTION_getPackageName: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					String _arg1 = data.readString();
					// The peer id goes in as a string, and a string, possibly null, comes back.
					String _result = this.getPackageName(_arg0, _arg1);
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_sendAppAuthenticateRequest: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					String _arg1 = data.readString();
					String _arg2 = data.readString();
					String _arg3 = data.readString();
					long _arg4 = data.readLong();
					// The receiver is the last field and the only Parcelable in this call; the
					// method writes no result, only the no-exception marker.
					ResultReceiver _arg5 = ((0 != data.readInt()) ? ResultReceiver.CREATOR.createFromParcel(data) : null);
					this.sendAppAuthenticateRequest(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getLastError: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					// The error code is passed through as a plain int, and Proxy.getLastError
					// returns it unchanged.
					int _result = this.getLastError(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				// Answers a descriptor query; it reads nothing from data, so no token check is
				// done.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Every method follows one pattern: obtain a request parcel and a reply parcel, write the
		 * token and arguments in Stub's order, and transact. It then rethrows any remote
		 * exception, reads the result, and recycles both parcels in finally, even when transact
		 * throws.
		 */
		private static class Proxy implements ISAFrameworkManager
		{
			/**
			 * The remote binder that every call transacts on; asBinder returns it so the proxy can
			 * be parcelled again.
			 */
			private IBinder mRemote;

			/**
			 * Holds the binder only; no state is kept between calls, so each call stands on its
			 * own.
			 */
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override public IBinder asBinder()
			{
				return mRemote;
			}

			/**
			 * Not part of ISAFrameworkManager; it only reports the descriptor this proxy writes as
			 * its token.
			 */
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override public long makeFrameworkConnection(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					// Flags 0 make this a two-way call: the thread blocks until the service has
					// written its reply.
					mRemote.transact(Stub.TRANSACTION_makeFrameworkConnection, _data, _reply, 0);
					// Rethrows an exception the service wrote instead of a result. It also
					// consumes the leading marker, so it must run before readLong.
					_reply.readException();
					_result = _reply.readLong();
				} finally {
					// The result is read before this point, because a recycled parcel returns to
					// the pool and must not be read again.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public void registerDeathCallback(DeathCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback goes as a null binder, which Stub.asInterface on the service
					// side turns back into null.
					_data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
					mRemote.transact(Stub.TRANSACTION_registerDeathCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override public boolean tearFrameworkConnection(long clientId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					mRemote.transact(Stub.TRANSACTION_tearFrameworkConnection, _data, _reply, 0);
					_reply.readException();
					// Any non-zero int counts as true, matching the 1 or 0 that Stub writes.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public String registerComponent(long clientId, SAServiceDescription description) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					// Writes 1 and then the object, or only 0 for null; Stub.onTransact reads the
					// flag first to decide whether to call CREATOR.
					if ((description != null)) {
						_data.writeInt(1);
						// Flags 0 mark an argument, whereas the Stub writes returned objects with
						// PARCELABLE_WRITE_RETURN_VALUE.
						description.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_registerComponent, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public String registerComponentExt(long clientId, SAServiceDescriptionV2 description) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					if ((description != null)) {
						_data.writeInt(1);
						// The V2 description's own writeToParcel decides its layout;
						// SAServiceDescriptionV2.CREATOR on the service side must read it back
						// field for field.
						description.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_registerComponentExt, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public boolean deregisterComponent(long clientId, String registeredKey) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					// The key is a plain string and may be null; Parcel writes a null string with
					// a marker that readString turns back into null.
					_data.writeString(registeredKey);
					mRemote.transact(Stub.TRANSACTION_deregisterComponent, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public SAServiceDescription retrieveServiceDescription(long clientId, String registeredKey) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				SAServiceDescription _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeString(registeredKey);
					mRemote.transact(Stub.TRANSACTION_retrieveServiceDescription, _data, _reply, 0);
					_reply.readException();
					// A 0 flag means the service returned null, so no object follows and CREATOR
					// is skipped.
					if ((0 != _reply.readInt())) {
						_result = SAServiceDescription.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public List<SAServiceDescription> getServicesRegistered(long clientId, int transportId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<SAServiceDescription> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeInt(transportId);
					mRemote.transact(Stub.TRANSACTION_getServicesRegistered, _data, _reply, 0);
					_reply.readException();
					// Returns null rather than an empty list when the service returned null,
					// because the count read is then -1.
					_result = _reply.createTypedArrayList(SAServiceDescription.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public List<SAAccessory> getAttachedDevices(long clientId, int transportId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<SAAccessory> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeInt(transportId);
					mRemote.transact(Stub.TRANSACTION_getAttachedDevices, _data, _reply, 0);
					_reply.readException();
					// Each element is rebuilt with SAAccessory.CREATOR; an element the service
					// sent as null stays null in the list.
					_result = _reply.createTypedArrayList(SAAccessory.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public List<SAAccessory> getSupportedDevices(long clientId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<SAAccessory> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					mRemote.transact(Stub.TRANSACTION_getSupportedDevices, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(SAAccessory.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public List<SAAccessoryV2> getSupportedDevicesV2(long clientId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<SAAccessoryV2> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					mRemote.transact(Stub.TRANSACTION_getSupportedDevicesV2, _data, _reply, 0);
					_reply.readException();
					// Same as getSupportedDevices, except that elements are rebuilt with the V2
					// CREATOR, so the two calls cannot share a result type.
					_result = _reply.createTypedArrayList(SAAccessoryV2.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public List<SAServiceDescription> getServicesSupported(long clientId, long accessoryId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<SAServiceDescription> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					// accessoryId is written as a long, matching the Stub's second readLong.
					_data.writeLong(accessoryId);
					mRemote.transact(Stub.TRANSACTION_getServicesSupported, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(SAServiceDescription.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public void initiateCapabilityExchange(long clientId, SAServiceDescription desiredService, long accessoryId, ResultReceiver receiver) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					if ((desiredService != null)) {
						_data.writeInt(1);
						desiredService.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Written between the two flagged objects. The Stub reads the service flag and
					// object first, then this long, then the receiver flag.
					_data.writeLong(accessoryId);
					if ((receiver != null)) {
						_data.writeInt(1);
						receiver.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_initiateCapabilityExchange, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			/**
			 * Parameters are written in declaration order, which the Stub's
			 * createServiceConnection case reads back field by field.
			 */
			@Override public boolean createServiceConnection(long clientId, long accessoryId, String registeredKey, String peerId, ResultReceiver connectionReceiver, List<String> channelIds, List<ResultReceiver> channelReceivers, ResultReceiver eventReceiver) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeLong(accessoryId);
					_data.writeString(registeredKey);
					_data.writeString(peerId);
					if ((connectionReceiver != null)) {
						_data.writeInt(1);
						connectionReceiver.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// writeStringList writes -1 for null, or the count and then each string.
					// channelReceivers follows as a typed list, with each receiver behind its own
					// flag.
					_data.writeStringList(channelIds);
					_data.writeTypedList(channelReceivers);
					if ((eventReceiver != null)) {
						_data.writeInt(1);
						eventReceiver.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_createServiceConnection, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public String serviceConnectionResponse(long clientId, long accessoryId, String registeredKey, String peerId, boolean accept, List<String> channelIds, List<ResultReceiver> channelReceivers, ResultReceiver eventReceiver) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeLong(accessoryId);
					_data.writeString(registeredKey);
					_data.writeString(peerId);
					// accept is written as 1 or 0; this call has no connection receiver, so the
					// two lists follow directly.
					_data.writeInt(((accept) ? (1) : (0)));
					_data.writeStringList(channelIds);
					_data.writeTypedList(channelReceivers);
					if ((eventReceiver != null)) {
						_data.writeInt(1);
						eventReceiver.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_serviceConnectionResponse, _data, _reply, 0);
					_reply.readException();
					// Unlike createServiceConnection, the answer comes back as a string rather
					// than a boolean.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public boolean registerConnectionEventListener(long clientId, String connectionId, ResultReceiver eventReceiver) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeString(connectionId);
					// A null eventReceiver still writes the 0 flag, so the Stub's next read stays
					// aligned.
					if ((eventReceiver != null)) {
						_data.writeInt(1);
						eventReceiver.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_registerConnectionEventListener, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public SAServiceDescription getServiceDescription(long clientId, String connectionId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				SAServiceDescription _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeString(connectionId);
					mRemote.transact(Stub.TRANSACTION_getServiceDescription, _data, _reply, 0);
					_reply.readException();
					// Same null handling as retrieveServiceDescription: a 0 flag yields null
					// without touching CREATOR.
					if ((0 != _reply.readInt())) {
						_result = SAServiceDescription.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public long retrieveChannel(long clientId, String connectionId, SAServiceChannelDescription channelDescription) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeString(connectionId);
					if ((channelDescription != null)) {
						_data.writeInt(1);
						channelDescription.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_retrieveChannel, _data, _reply, 0);
					_reply.readException();
					// The channel result is a long, so it must be read with readLong to match the
					// Stub's writeLong.
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public void closeServiceConnection(long clientId, String connectionId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeString(connectionId);
					mRemote.transact(Stub.TRANSACTION_closeServiceConnection, _data, _reply, 0);
					// This void call still waits for the reply and rethrows any exception the
					// service wrote.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override public boolean write(long clientId, long channelId, String connectionId, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeLong(channelId);
					_data.writeString(connectionId);
					// A null array is written as length -1 and arrives at the service as null;
					// otherwise the length and all bytes are copied into this one parcel.
					_data.writeByteArray(data);
					mRemote.transact(Stub.TRANSACTION_write, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override public String getPackageName(long clientId, String peerId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeString(peerId);
					mRemote.transact(Stub.TRANSACTION_getPackageName, _data, _reply, 0);
					_reply.readException();
					// A null string from the service comes back as null.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			/**
			 * Returns nothing directly; the receiver parcelled at the end gives the service a way
			 * to answer later.
			 */
			@Override public void sendAppAuthenticateRequest(long clientId, String peerId, String registeredKey, String profileId, long accessoryId, ResultReceiver receiver) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					_data.writeString(peerId);
					_data.writeString(registeredKey);
					_data.writeString(profileId);
					_data.writeLong(accessoryId);
					// The receiver goes last, after accessoryId, and the Stub reads the fields in
					// this same order.
					if ((receiver != null)) {
						_data.writeInt(1);
						receiver.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_sendAppAuthenticateRequest, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override public int getLastError(long clientId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(clientId);
					mRemote.transact(Stub.TRANSACTION_getLastError, _data, _reply, 0);
					_reply.readException();
					// The int is returned exactly as the service wrote it.
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
		}
	}

	/**
	 * The Stub subclass implements these declarations. Changing a signature means changing the
	 * matching Proxy method and onTransact case together, since both sides encode the arguments in
	 * this order.
	 */
	public long makeFrameworkConnection(String packageName) throws RemoteException;
	public void registerDeathCallback(DeathCallback callback) throws RemoteException;
	public boolean tearFrameworkConnection(long clientId) throws RemoteException;
	public String registerComponent(long clientId, SAServiceDescription description) throws RemoteException;
	public String registerComponentExt(long clientId, SAServiceDescriptionV2 description) throws RemoteException;
	public boolean deregisterComponent(long clientId, String registeredKey) throws RemoteException;
	public SAServiceDescription retrieveServiceDescription(long clientId, String registeredKey) throws RemoteException;
	public List<SAServiceDescription> getServicesRegistered(long clientId, int transportId) throws RemoteException;
	public List<SAAccessory> getAttachedDevices(long clientId, int transportId) throws RemoteException;
	public List<SAAccessory> getSupportedDevices(long clientId) throws RemoteException;
	public List<SAAccessoryV2> getSupportedDevicesV2(long clientId) throws RemoteException;
	public List<SAServiceDescription> getServicesSupported(long clientId, long accessoryId) throws RemoteException;
	public void initiateCapabilityExchange(long clientId, SAServiceDescription desiredService, long accessoryId, ResultReceiver receiver) throws RemoteException;
	/**
	 * Eight arguments travel in this order. connectionReceiver and eventReceiver are nullable
	 * behind flags, and the two lists may be null.
	 */
	public boolean createServiceConnection(long clientId, long accessoryId, String registeredKey, String peerId, ResultReceiver connectionReceiver, List<String> channelIds, List<ResultReceiver> channelReceivers, ResultReceiver eventReceiver) throws RemoteException;
	public String serviceConnectionResponse(long clientId, long accessoryId, String registeredKey, String peerId, boolean accept, List<String> channelIds, List<ResultReceiver> channelReceivers, ResultReceiver eventReceiver) throws RemoteException;
	public boolean registerConnectionEventListener(long clientId, String connectionId, ResultReceiver eventReceiver) throws RemoteException;
	public SAServiceDescription getServiceDescription(long clientId, String connectionId) throws RemoteException;
	public long retrieveChannel(long clientId, String connectionId, SAServiceChannelDescription channelDescription) throws RemoteException;
	public void closeServiceConnection(long clientId, String connectionId) throws RemoteException;
	/**
	 * The byte array is copied whole into the transaction parcel, and null arrives as null.
	 */
	public boolean write(long clientId, long channelId, String connectionId, byte[] data) throws RemoteException;
	public String getPackageName(long clientId, String peerId) throws RemoteException;
	public void sendAppAuthenticateRequest(long clientId, String peerId, String registeredKey, String profileId, long accessoryId, ResultReceiver receiver) throws RemoteException;
	/**
	 * The int result is read with readInt, matching the Stub's writeInt.
	 */
	public int getLastError(long clientId) throws RemoteException;
}
