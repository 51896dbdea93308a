/*
 * Declares the binder contract that apps use to reach the Audio Connection Service: Stub turns
 * incoming transactions into calls on a service implementation, and Proxy turns calls on a remote
 * binder into transactions. Each method has a fixed code, FIRST_CALL_TRANSACTION plus its
 * position. Both sides must agree on that code and on the order in which arguments are written.
 * Every request parcel begins with the DESCRIPTOR token, which Stub checks before reading. Every
 * reply begins with an exception header, which Proxy reads before the result.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the Audio Connection Service, which keeps the pool of installed and active
 * Sapa apps. SapaAppService binds to the service and talks to it through this interface.
 */
public interface AudioAppConnectionService extends IInterface {
    void addActiveApp(SapaAppInfo info) throws RemoteException;
    void changeAppInfo(String instanceId, SapaAppInfo info) throws RemoteException;
    SapaAppInfo getActiveAppInfo(String instanceId) throws RemoteException;
    void removeFromActiveApps(String instanceId) throws RemoteException;
    List<SapaAppInfo> getAllActiveApp() throws RemoteException;
    List<SapaAppInfo> getAllInstalledApp() throws RemoteException;
    SapaAppInfo getInstalledAppInfo(String packageName) throws RemoteException;
    String activateApp(SapaAppInfo info) throws RemoteException;
    boolean deactivateApp(String instanceId) throws RemoteException;
    void runAction(String packageName, String instanceId, String actionName) throws RemoteException;
    Intent getLaunchIntent(String instanceId) throws RemoteException;
    void declareBeingTransportMaster(String packageName) throws RemoteException;
    String getTransportMaster() throws RemoteException;
    void addRemoteListener(String packageName, RemoteListener listener) throws RemoteException;
    void removeRemoteListener(String packageName) throws RemoteException;

    /** Service side: unmarshals each call and hands it to the implementation. */
    abstract class Stub extends Binder implements AudioAppConnectionService {
        /**
         * Proxy writes this as the interface token, Stub enforces it, and it is returned for
         * INTERFACE_TRANSACTION, so both sides must use the same string.
         */
        static final String DESCRIPTOR = "com.samsung.android.sdk.professionalaudio.app.AudioAppConnectionService";
        /**
         * Codes run consecutively, with addActiveApp lowest and removeRemoteListener highest.
         * onTransact's range test and its default branch depend on that order, so a new method
         * needs a new top code and an updated range test.
         */
        static final int TRANSACTION_addActiveApp = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_changeAppInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getActiveAppInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeFromActiveApps = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAllActiveApp = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getAllInstalledApp = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getInstalledAppInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_activateApp = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_deactivateApp = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_runAction = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getLaunchIntent = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_declareBeingTransportMaster = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getTransportMaster = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_addRemoteListener = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_removeRemoteListener = IBinder.FIRST_CALL_TRANSACTION + 14;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface return
         * it directly to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** A binder from this process is used directly; a remote one is wrapped in a Proxy. */
        public static AudioAppConnectionService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AudioAppConnectionService) {
                return (AudioAppConnectionService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered without reading any data; the reply holds only the descriptor, so a client
            // can identify this interface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's own handling and never reach the
            // switch.
            if (code < TRANSACTION_addActiveApp || code > TRANSACTION_removeRemoteListener) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token that Proxy.args wrote first; a parcel built for another interface
            // fails here before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_addActiveApp:
                    addActiveApp(readInfo(data));
                    reply.writeNoException();
                    break;
                // The instance id is read before the info because Proxy's args(info, strings)
                // writes the strings first; changing the order on either side would misread both
                // values.
                case TRANSACTION_changeAppInfo: {
                    String instanceId = data.readString();
                    changeAppInfo(instanceId, readInfo(data));
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getActiveAppInfo:
                    // writeInfo writes the no-exception header and then the info, which may be
                    // null; Proxy reads it back with readTypedObject.
                    writeInfo(reply, getActiveAppInfo(data.readString()));
                    break;
                case TRANSACTION_removeFromActiveApps:
                    removeFromActiveApps(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getAllActiveApp:
                    List<SapaAppInfo> active = getAllActiveApp();
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each element; Proxy
                    // rebuilds the list with createTypedArrayList, and a null list comes back as
                    // null.
                    reply.writeTypedList(active);
                    break;
                case TRANSACTION_getAllInstalledApp:
                    List<SapaAppInfo> installed = getAllInstalledApp();
                    reply.writeNoException();
                    reply.writeTypedList(installed);
                    break;
                case TRANSACTION_getInstalledAppInfo:
                    writeInfo(reply, getInstalledAppInfo(data.readString()));
                    break;
                case TRANSACTION_activateApp:
                    String instance = activateApp(readInfo(data));
                    reply.writeNoException();
                    reply.writeString(instance);
                    break;
                case TRANSACTION_deactivateApp:
                    boolean result = deactivateApp(data.readString());
                    reply.writeNoException();
                    // The boolean travels as an int; Proxy treats any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                case TRANSACTION_runAction:
                    // Java evaluates arguments left to right, so the three strings are read as
                    // package, instance id and action, the order in which Proxy writes them.
                    runAction(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getLaunchIntent:
                    Intent intent = getLaunchIntent(data.readString());
                    reply.writeNoException();
                    // With flag 0, writeTypedObject writes a presence marker first, so a null
                    // intent arrives at the Proxy as null.
                    reply.writeTypedObject(intent, 0);
                    break;
                case TRANSACTION_declareBeingTransportMaster:
                    declareBeingTransportMaster(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getTransportMaster:
                    String master = getTransportMaster();
                    reply.writeNoException();
                    reply.writeString(master);
                    break;
                case TRANSACTION_addRemoteListener: {
                    String packageName = data.readString();
                    // The app's callback binder is wrapped by RemoteListener.Stub.asInterface,
                    // which gives a proxy for a remote app or the listener object itself within
                    // this process; a null binder gives a null listener.
                    addRemoteListener(packageName, RemoteListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                }
                // After the range test and the cases above, only the removeRemoteListener code can
                // reach this branch.
                default:
                    removeRemoteListener(data.readString());
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        /**
         * readTypedObject reads the presence marker that writeTypedObject wrote and returns null
         * when the sender wrote null.
         */
        private static SapaAppInfo readInfo(Parcel data) {
            return data.readTypedObject(SapaAppInfo.CREATOR);
        }

        /**
         * The exception header must come before the payload, because Proxy.call runs readException
         * before the result is read.
         */
        private static void writeInfo(Parcel reply, SapaAppInfo info) {
            reply.writeNoException();
            reply.writeTypedObject(info, 0);
        }

        /** Client side: marshals each call into a transaction on the remote binder. */
        private static class Proxy implements AudioAppConnectionService {
            /**
             * Binder of the service; every call transacts on it, and asBinder returns it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends a synchronous transaction and returns the reply positioned just after its
             * exception header; readException rethrows any exception the service wrote. The data
             * parcel is always recycled here. The reply is recycled here only on failure;
             * otherwise it belongs to the caller, who must recycle it after reading the result.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * Every request starts with the interface token, followed by the strings in argument
             * order; args() with no strings carries only the token.
             */
            private static Parcel args(String... strings) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                for (String s : strings) {
                    data.writeString(s);
                }
                return data;
            }

            /**
             * Strings go before the info, so changeAppInfo sends token, instanceId, info, which is
             * the order Stub reads them.
             */
            private static Parcel args(SapaAppInfo info, String... strings) {
                Parcel data = args(strings);
                data.writeTypedObject(info, 0);
                return data;
            }

            public void addActiveApp(SapaAppInfo info) throws RemoteException {
                // Nothing is read from the reply, so it is recycled at once.
                call(TRANSACTION_addActiveApp, args(info)).recycle();
            }

            public void changeAppInfo(String instanceId, SapaAppInfo info) throws RemoteException {
                call(TRANSACTION_changeAppInfo, args(info, instanceId)).recycle();
            }

            public SapaAppInfo getActiveAppInfo(String instanceId) throws RemoteException {
                Parcel reply = call(TRANSACTION_getActiveAppInfo, args(instanceId));
                // Null when the service wrote no info for that instance id.
                SapaAppInfo info = reply.readTypedObject(SapaAppInfo.CREATOR);
                reply.recycle();
                return info;
            }

            public void removeFromActiveApps(String instanceId) throws RemoteException {
                call(TRANSACTION_removeFromActiveApps, args(instanceId)).recycle();
            }

            public List<SapaAppInfo> getAllActiveApp() throws RemoteException {
                Parcel reply = call(TRANSACTION_getAllActiveApp, args());
                List<SapaAppInfo> list = reply.createTypedArrayList(SapaAppInfo.CREATOR);
                reply.recycle();
                return list;
            }

            public List<SapaAppInfo> getAllInstalledApp() throws RemoteException {
                Parcel reply = call(TRANSACTION_getAllInstalledApp, args());
                List<SapaAppInfo> list = reply.createTypedArrayList(SapaAppInfo.CREATOR);
                reply.recycle();
                return list;
            }

            public SapaAppInfo getInstalledAppInfo(String packageName) throws RemoteException {
                Parcel reply = call(TRANSACTION_getInstalledAppInfo, args(packageName));
                SapaAppInfo info = reply.readTypedObject(SapaAppInfo.CREATOR);
                reply.recycle();
                return info;
            }

            public String activateApp(SapaAppInfo info) throws RemoteException {
                Parcel reply = call(TRANSACTION_activateApp, args(info));
                // The instance id created by the service, or null if it wrote none.
                String instance = reply.readString();
                reply.recycle();
                return instance;
            }

            public boolean deactivateApp(String instanceId) throws RemoteException {
                Parcel reply = call(TRANSACTION_deactivateApp, args(instanceId));
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            public void runAction(String packageName, String instanceId, String actionName) throws RemoteException {
                call(TRANSACTION_runAction, args(packageName, instanceId, actionName)).recycle();
            }

            public Intent getLaunchIntent(String instanceId) throws RemoteException {
                Parcel reply = call(TRANSACTION_getLaunchIntent, args(instanceId));
                Intent intent = reply.readTypedObject(Intent.CREATOR);
                reply.recycle();
                return intent;
            }

            public void declareBeingTransportMaster(String packageName) throws RemoteException {
                call(TRANSACTION_declareBeingTransportMaster, args(packageName)).recycle();
            }

            public String getTransportMaster() throws RemoteException {
                Parcel reply = call(TRANSACTION_getTransportMaster, args());
                String master = reply.readString();
                reply.recycle();
                return master;
            }

            public void addRemoteListener(String packageName, RemoteListener listener) throws RemoteException {
                Parcel data = args(packageName);
                // A null listener is sent as a null binder, which the Stub turns back into a null
                // listener.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_addRemoteListener, data).recycle();
            }

            public void removeRemoteListener(String packageName) throws RemoteException {
                call(TRANSACTION_removeRemoteListener, args(packageName)).recycle();
            }
        }
    }
}
