/*
 * Defines the Binder contract for a card enrollment session and both of its ends. A caller holds a
 * Proxy that packs each call into a Parcel and sends it with a numeric transaction code. The
 * service extends Stub, whose onTransact unpacks that Parcel and calls the matching abstract
 * method. The two ends agree only by position, so the codes, the interface token and the order in
 * which each argument is written and read must match on both sides. Every call waits for the reply
 * and rethrows any exception the service wrote into it.
 */
package com.samsung.android.sdk.samsungpay.enrollment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The pay app's card enrollment service ("AppToAppService"), as EnrollmentManager binds it.
 * Binder interface written out in the AIDL form.
 */
public interface ISEnrollmentManager extends IInterface {

    /**
     * The callback travels as its binder; a null callback is sent as a null binder and arrives at
     * the service as null.
     */
    void setSEnrollmentCallback(ISEnrollmentCallback callback) throws RemoteException;

    void initiateSession(String versionName, String pid) throws RemoteException;

    void requestDetailInfo() throws RemoteException;

    void enrollCard(String info) throws RemoteException;

    void terminateSession(String sessionKey) throws RemoteException;

    abstract class Stub extends Binder implements ISEnrollmentManager {
        private static final String DESCRIPTOR = "com.samsung.android.sdk.samsungpay.enrollment.ISEnrollmentManager";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; renumbering or
         * inserting one makes a caller and a service built with different lists run the wrong
         * method.
         */
        static final int TRANSACTION_setSEnrollmentCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_initiateSession = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestDetailInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_enrollCard = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_terminateSession = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface, in the same process, find
            // it through queryLocalInterface and skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder lives in this process,
         * and otherwise a Proxy that forwards every call across the process boundary.
         */
        public static ISEnrollmentManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISEnrollmentManager) {
                return (ISEnrollmentManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code first checks the interface token that Proxy.request wrote, then reads
         * the arguments in the order Proxy wrote them; unknown codes go to Binder's own handling.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setSEnrollmentCallback:
                    data.enforceInterface(DESCRIPTOR);
                    setSEnrollmentCallback(ISEnrollmentCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_initiateSession:
                    data.enforceInterface(DESCRIPTOR);
                    initiateSession(data.readString(), data.readString());
                    break;
                case TRANSACTION_requestDetailInfo:
                    data.enforceInterface(DESCRIPTOR);
                    requestDetailInfo();
                    break;
                case TRANSACTION_enrollCard:
                    data.enforceInterface(DESCRIPTOR);
                    enrollCard(data.readString());
                    break;
                case TRANSACTION_terminateSession:
                    data.enforceInterface(DESCRIPTOR);
                    terminateSession(data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Written only after the method returned normally; Proxy.call's readException reads
            // this header before anything else.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ISEnrollmentManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends synchronously (flags 0), so the caller blocks until the service's onTransact
             * returns, and readException rethrows a remote exception here. Both parcels are
             * recycled in finally, so a Parcel passed in must not be used again.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The token goes first because enforceInterface in onTransact reads it before any
             * argument.
             */
            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void setSEnrollmentCallback(ISEnrollmentCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_setSEnrollmentCallback, data);
            }

            @Override
            public void initiateSession(String versionName, String pid) throws RemoteException {
                Parcel data = request();
                data.writeString(versionName);
                data.writeString(pid);
                call(TRANSACTION_initiateSession, data);
            }

            @Override
            public void requestDetailInfo() throws RemoteException {
                // No arguments: the parcel carries only the token.
                call(TRANSACTION_requestDetailInfo, request());
            }

            @Override
            public void enrollCard(String info) throws RemoteException {
                Parcel data = request();
                data.writeString(info);
                call(TRANSACTION_enrollCard, data);
            }

            @Override
            public void terminateSession(String sessionKey) throws RemoteException {
                Parcel data = request();
                data.writeString(sessionKey);
                call(TRANSACTION_terminateSession, data);
            }
        }
    }
}
