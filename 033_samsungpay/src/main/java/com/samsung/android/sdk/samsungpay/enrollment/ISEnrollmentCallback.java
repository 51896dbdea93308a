/*
 * Both sides of the enrollment callback binder: Stub decodes each incoming transaction and
 * dispatches it to one of four abstract methods, while Proxy writes the interface token and the
 * arguments in order and sends a blocking call. Argument order is the contract between them: Stub
 * reads ints and strings in exactly the order Proxy writes them. Every handled call answers with a
 * no-exception header, which Proxy reads back so remote exceptions surface to the caller.
 */
package com.samsung.android.sdk.samsungpay.enrollment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the pay app's enrollment service to EnrollmentManager. Binder interface written
 * out in the AIDL form.
 */
public interface ISEnrollmentCallback extends IInterface {

    void onInitiateCompleted(String sessionKey) throws RemoteException;

    /**
     * errCode is written before errMessage, and Stub reads them in that same order.
     */
    void onInitiateFailed(int errCode, String errMessage) throws RemoteException;

    void onReadyEnrollment(String strResult) throws RemoteException;

    void onCardEnrolled() throws RemoteException;

    abstract class Stub extends Binder implements ISEnrollmentCallback {
        private static final String DESCRIPTOR = "com.samsung.android.sdk.samsungpay.enrollment.ISEnrollmentCallback";
        /**
         * Four consecutive codes from FIRST_CALL_TRANSACTION; Stub and Proxy must use the same
         * numbering.
         */
        static final int TRANSACTION_onInitiateCompleted = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onInitiateFailed = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onReadyEnrollment = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onCardEnrolled = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object so queryLocalInterface finds it, letting asInterface skip the
            // Proxy in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISEnrollmentCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // instanceof is false for null, so a binder with no local interface falls through to a
            // Proxy.
            if (local instanceof ISEnrollmentCallback) {
                return (ISEnrollmentCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token before reading arguments; unknown codes go to Binder's
            // default handling.
            switch (code) {
                case TRANSACTION_onInitiateCompleted:
                    data.enforceInterface(DESCRIPTOR);
                    onInitiateCompleted(data.readString());
                    break;
                case TRANSACTION_onInitiateFailed:
                    data.enforceInterface(DESCRIPTOR);
                    onInitiateFailed(data.readInt(), data.readString());
                    break;
                case TRANSACTION_onReadyEnrollment:
                    data.enforceInterface(DESCRIPTOR);
                    onReadyEnrollment(data.readString());
                    break;
                case TRANSACTION_onCardEnrolled:
                    data.enforceInterface(DESCRIPTOR);
                    onCardEnrolled();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Reached only by the four handled codes, so every one of them answers with this
            // header.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ISEnrollmentCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Owns both parcels: the reply and the request are recycled in finally even when
             * transact or readException throws, so callers must not use data afterwards.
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
             * Each request starts with the descriptor token that enforceInterface checks on the
             * Stub side.
             */
            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onInitiateCompleted(String sessionKey) throws RemoteException {
                Parcel data = request();
                data.writeString(sessionKey);
                call(TRANSACTION_onInitiateCompleted, data);
            }

            @Override
            public void onInitiateFailed(int errCode, String errMessage) throws RemoteException {
                Parcel data = request();
                data.writeInt(errCode);
                data.writeString(errMessage);
                call(TRANSACTION_onInitiateFailed, data);
            }

            @Override
            public void onReadyEnrollment(String strResult) throws RemoteException {
                Parcel data = request();
                data.writeString(strResult);
                call(TRANSACTION_onReadyEnrollment, data);
            }

            @Override
            public void onCardEnrolled() throws RemoteException {
                // Carries no arguments, only the token.
                call(TRANSACTION_onCardEnrolled, request());
            }
        }
    }
}
