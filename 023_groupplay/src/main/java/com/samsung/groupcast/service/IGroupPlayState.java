/*
 * Binder interface with a single call, hasSession. Callers go through Stub.asInterface, which
 * returns the Stub itself when the binder lives in this process and otherwise wraps the binder in
 * a Proxy. The Proxy writes the interface token, transacts TRANSACTION_hasSession, and reads an
 * exception header and then an int. On the service side, onTransact checks the token, calls
 * hasSession and writes the same two values in that order. The write order on one side must match
 * the read order on the other.
 */
package com.samsung.groupcast.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Group Play app's state service, as bound by SgroupplayCore ("GroupPlayState"): whether a
 * Group Play session exists. Binder interface written out in the AIDL form.
 */
public interface IGroupPlayState extends IInterface {

    boolean hasSession() throws RemoteException;

    abstract class Stub extends Binder implements IGroupPlayState {
        private static final String DESCRIPTOR = "com.samsung.groupcast.service.IGroupPlayState";
        static final int TRANSACTION_hasSession = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null rather than a Proxy.
         */
        public static IGroupPlayState asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGroupPlayState) {
                return (IGroupPlayState) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every other code, the interface query included, goes to Binder's default handling.
            if (code == TRANSACTION_hasSession) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = hasSession();
                reply.writeNoException();
                // The boolean travels as 1 or 0; the Proxy treats any nonzero int as true.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGroupPlayState {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean hasSession() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_hasSession, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply, before the int is
                    // read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool in finally, also when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
