/*
 * Declares the key operations callers run on the service: set up and tear down, install a
 * certificate chain, query a key's status, read the chain back and sign.
 */
package com.samsung.android.service.OcfKeyService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the OCF key service (ServiceManager "OcfKeyService"), as SemOcfKeyServiceManager
 * calls it. Results are 0 on success, or the length of the data written.
 * The service and its callers share this process: asInterface hands back the local object.
 */
public interface IOcfKeyService extends IInterface {

    public static abstract class Stub extends Binder implements IOcfKeyService {
        private static final String DESCRIPTOR = "com.samsung.android.service.OcfKeyService.IOcfKeyService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOcfKeyService asInterface(IBinder obj) {
            return obj == null ? null : (IOcfKeyService) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }

    int initializeTA() throws RemoteException;

    int finalizeTA() throws RemoteException;

    int installCertificateChain(byte[] certificateChain) throws RemoteException;

    int getInstalledKeyStatus(int keyType) throws RemoteException;

    /**
     * certificateChain is an output buffer; asInterface returns the local object, so the service
     * writes into the caller's own array.
     */
    int getCertificateChain(int keyType, byte[] certificateChain) throws RemoteException;

    /**
     * message is read and signature is written in place, as in getCertificateChain; keyType and
     * hash pass through as plain ints.
     */
    int sign(int keyType, int hash, byte[] message, byte[] signature) throws RemoteException;
}
