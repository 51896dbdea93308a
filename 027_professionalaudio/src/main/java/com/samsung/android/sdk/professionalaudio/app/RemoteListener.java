/*
 * Declares the callback contract the connection service uses to notify an app: Stub turns incoming
 * transactions into calls on the app's implementation, and Proxy turns each notification into a
 * transaction on the app's binder. All arguments are strings, written and read in parameter order
 * after the DESCRIPTOR token. Every reply carries only an exception header. Each call is
 * synchronous, so the service waits until the app's callback has returned.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that an app registers with the Audio Connection Service. The service calls it
 * when apps are installed, uninstalled, activated, deactivated or changed, when an action is
 * called on this app and when the transport master changes.
 */
public interface RemoteListener extends IInterface {
    void check() throws RemoteException;
    void onAppInstalled(String packageName) throws RemoteException;
    void onAppUninstalled(String packageName) throws RemoteException;
    void onAppActivated(String packageName, String instanceId) throws RemoteException;
    void onAppDeactivated(String packageName, String instanceId) throws RemoteException;
    void onAppChanged(String packageName, String instanceId) throws RemoteException;
    void onActionCalled(String packageName, String instanceId, String actionName) throws RemoteException;
    void onTransportMasterChanged(String instanceId) throws RemoteException;

    /** App side: unmarshals each callback and hands it to the implementation. */
    abstract class Stub extends Binder implements RemoteListener {
        /**
         * Must match the token that Proxy writes and that enforceInterface checks.
         */
        static final String DESCRIPTOR = "com.samsung.android.sdk.professionalaudio.app.RemoteListener";
        /**
         * check is lowest and onTransportMasterChanged highest; onTransact's range test and its
         * default branch rely on that order. check carries no arguments.
         */
        static final int TRANSACTION_check = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAppInstalled = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onAppUninstalled = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onAppActivated = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onAppDeactivated = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onAppChanged = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onActionCalled = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onTransportMasterChanged = IBinder.FIRST_CALL_TRANSACTION + 7;

        /**
         * Attaching this object lets asInterface return it directly to callers in the same
         * process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * AudioAppConnectionService.Stub calls this on the binder read from an addRemoteListener
         * transaction; null gives null, and a remote binder gives a Proxy.
         */
        public static RemoteListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RemoteListener) {
                return (RemoteListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered without a token check; the reply holds only the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Unknown codes go to Binder's default handling instead of the switch.
            if (code < TRANSACTION_check || code > TRANSACTION_onTransportMasterChanged) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose leading token is not this descriptor before any string is
            // read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_check:
                    check();
                    break;
                case TRANSACTION_onAppInstalled:
                    onAppInstalled(data.readString());
                    break;
                case TRANSACTION_onAppUninstalled:
                    onAppUninstalled(data.readString());
                    break;
                case TRANSACTION_onAppActivated:
                    // Arguments are evaluated left to right, so the package name is read before
                    // the instance id, as Proxy writes them.
                    onAppActivated(data.readString(), data.readString());
                    break;
                case TRANSACTION_onAppDeactivated:
                    onAppDeactivated(data.readString(), data.readString());
                    break;
                case TRANSACTION_onAppChanged:
                    onAppChanged(data.readString(), data.readString());
                    break;
                case TRANSACTION_onActionCalled:
                    onActionCalled(data.readString(), data.readString(), data.readString());
                    break;
                // Only onTransportMasterChanged's code is left after the range test and the
                // earlier cases.
                default:
                    onTransportMasterChanged(data.readString());
                    break;
            }
            // Written only after the callback returns normally, so the Proxy's readException finds
            // no exception.
            reply.writeNoException();
            return true;
        }

        /** Service side: marshals each callback into a transaction on the app's binder. */
        private static class Proxy implements RemoteListener {
            /**
             * Binder of the app's listener; each notification transacts on it.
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
             * Builds the request as the token plus the strings in order and transacts with flags
             * 0, so the caller blocks until the app replies. readException rethrows any exception
             * the reply reports. Both parcels are recycled in the finally block whether the call
             * succeeds or throws, so nothing is held after a RemoteException.
             */
            private void call(int code, String... strings) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String s : strings) {
                        data.writeString(s);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token; a RemoteException here means the app's binder did not answer.
             */
            public void check() throws RemoteException {
                call(TRANSACTION_check);
            }

            public void onAppInstalled(String packageName) throws RemoteException {
                call(TRANSACTION_onAppInstalled, packageName);
            }

            public void onAppUninstalled(String packageName) throws RemoteException {
                call(TRANSACTION_onAppUninstalled, packageName);
            }

            public void onAppActivated(String packageName, String instanceId) throws RemoteException {
                call(TRANSACTION_onAppActivated, packageName, instanceId);
            }

            public void onAppDeactivated(String packageName, String instanceId) throws RemoteException {
                call(TRANSACTION_onAppDeactivated, packageName, instanceId);
            }

            public void onAppChanged(String packageName, String instanceId) throws RemoteException {
                call(TRANSACTION_onAppChanged, packageName, instanceId);
            }

            public void onActionCalled(String packageName, String instanceId, String actionName) throws RemoteException {
                call(TRANSACTION_onActionCalled, packageName, instanceId, actionName);
            }

            public void onTransportMasterChanged(String instanceId) throws RemoteException {
                call(TRANSACTION_onTransportMasterChanged, instanceId);
            }
        }
    }
}
