/*
 * Stand-in for the binder interface of the key-provisioning agent app (com.skms.android.agent), which
 * this machine lacks; only the members 002 and 005 call. stubs.platform.SkpmAgentService serves it.
 */
package com.skms.android.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface ISkpmService extends IInterface {

    public static abstract class Stub extends Binder implements ISkpmService {
        private static final String DESCRIPTOR = "com.skms.android.agent.ISkpmService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Unlike an AIDL-generated stub, no proxy is made for a binder from another process: its
         * queryLocalInterface finds nothing, so the result is null.
         */
        public static ISkpmService asInterface(IBinder obj) {
            return obj == null ? null : (ISkpmService) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    int SkpmServiceCreateGetKeySession(byte keyType, String keyName, byte[] keyBlob, byte encodingType) throws RemoteException;

    int SkpmServiceKeyInjection(byte injectionType, byte keyType, String keyName, byte[] keyBlob, byte encodingType) throws RemoteException;

    int SkpmServiceReleaseGetKeySession() throws RemoteException;

    int SkpmServiceInjectedKeyVerification(byte keyType, byte injectionType, String keyName) throws RemoteException;

    int SkpmReadInjectedKeyUID(byte keyType, byte injectionType, String keyName, byte[] uid) throws RemoteException;
}
