/*
 * Gets a certificate chain or a signature from a key held in the TEE through the system service
 * "OcfKeyService", first making sure a key is installed there. Each public call asks the service
 * for the installed key status; if it is not NO_ERROR, SkpmHandler binds to the SKPM agent,
 * fetches a key blob (requesting OTA injection when needed), installs it into the TEE, then
 * releases the session, unbinds and opens a latch that the caller waits on for up to 100 seconds.
 * Failures become negative error codes. mSkpmHandler is static and replaced by every constructor,
 * so all instances share the handler and Context of the most recently built one.
 */
package com.samsung.android.service.OcfKeyService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;
import com.skms.android.agent.ISkpmService;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class SemOcfKeyServiceManager {
    private static final String TAG = "SemOcfKeyServiceManager";
    /**
     * keyType is passed to every TEE call here, while hash is passed only to sign.
     */
    private static final int keyType = 0;
    private static final int hash = 1;
    /**
     * Used only in the exception message; the lookup itself uses the literal name "OcfKeyService".
     */
    private static final String SERVICE_NAME = IOcfKeyService.class.getName();
    private static SkpmHandler mSkpmHandler;

    /**
     * Byte codes passed to SKPM calls. Values repeat across groups (1 appears three times), so a
     * constant's meaning comes from the argument position it is passed in, not from its value.
     */
    private enum SKPMServiceTypes {
        SKPM_KEY_INJECTION_TYPE_FACTORY((byte) 1),
        SKPM_KEY_INJECTION_TYPE_OTA_CSR((byte) 2),
        SKPM_KEY_INJECTION_TYPE_OTA_WEB((byte) 4),

        SKPM_KEY_ENCODING_TYPE_BINARY((byte) 1),
        SKPM_KEY_ENCODING_TYPE_BASE64((byte) 2),
        SKPM_KEY_ENCODING_TYPE_HEX((byte) 4),

        SKPM_KEY_TYPE_ECC_P256((byte) 1),
        SKPM_KEY_TYPE_RSA_2048((byte) 2),;

        private byte mValue;

        public byte getValue() {
            return this.mValue;
        }

        SKPMServiceTypes(byte mValue) {
            this.mValue = mValue;
        }
    }

    private class SkpmHandler {
        private static final String SKPM_KEY_NAME = "OCF";

        /**
         * Size of the buffer SKPM writes the key blob into; the real length is kept separately in
         * mSkpmKeyBlobLength.
         */
        public static final int OCF_KEY_BLOB_MAX_SIZE = 4096;

        private ISkpmService mSkpmService;
        private ServiceConnection mSkpmServiceConnection;
        private Context mContext;

        /**
         * Volatile because it is assigned on the calling thread and counted down from the
         * ServiceConnection callback.
         */
        private volatile CountDownLatch mConnectionLatch;
        /**
         * Combined with mTimeUnit this gives a 100-second wait.
         */
        private static final long mTimeout = 100;
        private TimeUnit mTimeUnit = TimeUnit.SECONDS;

        /**
         * Set from the SKPM result when a get-key session succeeds, and used to trim mOcfKeyBlob
         * before it is installed.
         */
        private int mSkpmKeyBlobLength;
        private byte[] mOcfKeyBlob;

        SkpmHandler(Context context) {
            mContext = context;
            mOcfKeyBlob = new byte[OCF_KEY_BLOB_MAX_SIZE];
        }

        /**
         * Throws TimeoutException if the latch is not released within mTimeout. On interruption it
         * restores the interrupt flag and returns normally, so the caller carries on as if the
         * wait had finished.
         */
        private void waitOnLatch() throws TimeoutException {
            try {
                if (mConnectionLatch.await(mTimeout, mTimeUnit) == false) {
                    throw new TimeoutException("Waited for " + mTimeout + " " + mTimeUnit.name()
                            + ", but service was never connected");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.e(TAG, "Interrupted while waiting for service to be connected with exception " + e);
            }
        }

        /**
         * Synchronized so that two callers cannot both create a connection. A new latch and
         * connection are built only while no connection exists; otherwise the pending ones are
         * reused. The bindService result is returned, and the caller turns false into a
         * TimeoutException.
         */
        private synchronized boolean installOcfKey() {
            Log.i(TAG, "install ocf key");
            // 1. Create Skpm Service Intent to communicate with Skpm Service
            Intent intent = new Intent("com.skms.android.agent.SkpmService");
            intent.setPackage("com.skms.android.agent");
            Log.d(TAG, intent.toString());

            // 2. Register Skpm Service Connection
            if (mSkpmServiceConnection == null) {
                // Created before bindService so that the callback always has a latch to count
                // down.
                mConnectionLatch = new CountDownLatch(1);

                mSkpmServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder service) {
                        // The whole fetch-and-install runs inside the callback. The latch is
                        // counted down last and whatever the status, so a waiting caller resumes
                        // only after the attempt has ended, whether it succeeded or failed.
                        mSkpmService = ISkpmService.Stub.asInterface(service);
                        OcfKeyServiceStatus status = getOcfKeyBlob();
                        if (OcfKeyServiceStatus.NO_ERROR != status) {
                            Log.e(TAG, "Failed to get ocf key from skpm");
                        }
                        // Must come before unBindSkpmService, which sets mSkpmService to null.
                        skpmServiceReleaseKeySession();
                        unBindSkpmService();
                        mConnectionLatch.countDown();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName className) {
                        Log.i(TAG, "SkpmService is disconnected");
                    }
                };
            }
            return mContext.bindService(intent, mSkpmServiceConnection, Context.BIND_AUTO_CREATE);
        }

        /**
         * Clearing both fields lets the next installOcfKey build a fresh connection and latch
         * instead of reusing a used-up one.
         */
        private void unBindSkpmService() {
            if (mSkpmService != null) {
                // if service is running, bindservice is done
                if (mSkpmServiceConnection != null) {
                    mContext.unbindService(mSkpmServiceConnection);
                    Log.i(TAG, "unbindService was called");
                    mSkpmService = null;
                    mSkpmServiceConnection = null;
                }
            }
        }

        /**
         * Steps: initialize the TA, open a get-key session, and if that returns
         * NEED_KEY_INJECTION, inject via OTA and open the session again, then install the blob.
         * For example, NEED_KEY_INJECTION followed by a successful injection and a second session
         * that reports 600 bytes installs a 600-byte copy. If a RemoteException occurs, status
         * keeps the value set by the last completed step.
         */
        private OcfKeyServiceStatus getOcfKeyBlob() {
            OcfKeyServiceStatus status = OcfKeyServiceStatus.OPERATION_FAILED;
            try {
                // 1. initialize TA
                status = OcfKeyServiceStatus.convertOcfKeyServiceResult(getOcfKeyServiceInterface().initializeTA());
                if (status != OcfKeyServiceStatus.NO_ERROR) {
                    Log.e(TAG, "Failed to initialize TA");
                    return status;
                }

                // 2. create get key session
                status = skpmServiceCreateGetKeySession();
                if (status != OcfKeyServiceStatus.NO_ERROR) {
                    // 2-1. If status is NEED_KEY_INJECTION, need key injection
                    if (status == OcfKeyServiceStatus.NEED_KEY_INJECTION) {
                        // 3. key injection via OTA
                        status = skpmServiceKeyInjectionViaOTA(SKPM_KEY_NAME);
                        if (status != OcfKeyServiceStatus.NO_ERROR) {
                            return status;
                        }
                        Log.i(TAG, "Key Injection is done");
                        // 4. create get key session once more
                        status = skpmServiceCreateGetKeySession();
                        if (status != OcfKeyServiceStatus.NO_ERROR) {
                            return status;
                        }
                    } else {
                        return status;
                    }
                }

                // 5. install Ocf Key Blob to TEE
                status = OcfKeyServiceStatus.convertOcfKeyServiceResult(getOcfKeyServiceInterface().installCertificateChain(Arrays.copyOf(mOcfKeyBlob, mSkpmKeyBlobLength)));
                if (status != OcfKeyServiceStatus.NO_ERROR) {
                    Log.e(TAG, "Failed to install OcfKey blob");
                    return status;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            } finally {
                // the TA is always finalized; its result does not change the returned status
                try {
                    OcfKeyServiceStatus finalizeTAStatus = OcfKeyServiceStatus.convertOcfKeyServiceResult(getOcfKeyServiceInterface().finalizeTA());
                    if (finalizeTAStatus != OcfKeyServiceStatus.NO_ERROR) {
                        Log.e(TAG, "Failed to finalize TA");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                }
            }

            return status;
        }

        private OcfKeyServiceStatus skpmServiceCreateGetKeySession() throws RemoteException {
            Log.i(TAG, "Call skpmServiceCreateGetKeySession");

            // mOcfKeyBlob is handed over as the output buffer for an ECC P-256 key in binary
            // encoding.
            int skpmResult = mSkpmService.SkpmServiceCreateGetKeySession(SKPMServiceTypes.SKPM_KEY_TYPE_ECC_P256.getValue(), SKPM_KEY_NAME, mOcfKeyBlob,
                    SKPMServiceTypes.SKPM_KEY_ENCODING_TYPE_BINARY.getValue());
            OcfKeyServiceStatus status = OcfKeyServiceStatus.convertSkpmResult(skpmResult);
            if (status != OcfKeyServiceStatus.NO_ERROR) {
                Log.e(TAG, "skpmServiceCreateGetKeySession is failed : " + status);
            } else {
                // On success the raw SKPM result is taken as the number of blob bytes written.
                mSkpmKeyBlobLength = skpmResult;
            }

            return status;
        }

        private OcfKeyServiceStatus skpmServiceKeyInjectionViaOTA(final String keyName) throws RemoteException {
            Log.i(TAG, "Call skpmServiceKeyInjectionViaOTA");

            // Requests OTA CSR injection of an ECC P-256 key under the given name, passing null
            // data and Base64 encoding.
            int skpmResult = mSkpmService.SkpmServiceKeyInjection(SKPMServiceTypes.SKPM_KEY_INJECTION_TYPE_OTA_CSR.getValue(), SKPMServiceTypes.SKPM_KEY_TYPE_ECC_P256.getValue(),
                    keyName, null, SKPMServiceTypes.SKPM_KEY_ENCODING_TYPE_BASE64.getValue());
            OcfKeyServiceStatus status = OcfKeyServiceStatus.convertSkpmResult(skpmResult);
            if (status != OcfKeyServiceStatus.NO_ERROR) {
                Log.e(TAG, "SkpmServiceKeyInjection is failed : " + status);
            }

            return status;
        }

        /**
         * Returns OPERATION_FAILED if the remote call throws; its caller ignores the returned
         * value.
         */
        private OcfKeyServiceStatus skpmServiceReleaseKeySession() {
            Log.i(TAG, "Call skpmServiceReleaseKeySession");

            int skpmResult;
            OcfKeyServiceStatus status = OcfKeyServiceStatus.OPERATION_FAILED;
            try {
                skpmResult = mSkpmService.SkpmServiceReleaseGetKeySession();
                status = OcfKeyServiceStatus.convertSkpmResult(skpmResult);
                if (status != OcfKeyServiceStatus.NO_ERROR) {
                    Log.e(TAG, "releaseGetKeySessionResult is failed : " + status);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
            return status;
        }
    }

    /**
     * The service is looked up on each call, not cached. A missing service becomes an
     * IllegalStateException, which the public methods map to ERROR_NO_SERVICE.
     */
    private static IOcfKeyService getOcfKeyServiceInterface() {
        IOcfKeyService service = IOcfKeyService.Stub.asInterface(ServiceManager.getService("OcfKeyService"));
        if (service == null) {
            throw new IllegalStateException("Failed to find OcfKeyService by name : " + SERVICE_NAME);
        }
        return service;
    }

    /**
     * Returns at once if the key is already installed. Otherwise it binds to SKPM and blocks until
     * the callback finishes or the timeout expires. A failed bind is reported as TimeoutException,
     * so the caller treats it the same as a timeout.
     */
    private void initializeOcfKey() throws IllegalStateException, RemoteException, TimeoutException {
        int result = 0;
        OcfKeyServiceStatus status = OcfKeyServiceStatus.NO_ERROR;
        result = getOcfKeyServiceInterface().getInstalledKeyStatus(keyType);
        status = OcfKeyServiceStatus.convertOcfKeyServiceResult(result);
        if (status == OcfKeyServiceStatus.NO_ERROR) {
            Log.i(TAG, "Key already installed");
            return;
        } else {
            // need to get key from skpm service & install to TEE
            if (!mSkpmHandler.installOcfKey()) {
                throw new TimeoutException("Failed to bind SkpmService");
            }
            mSkpmHandler.waitOnLatch();
        }
    }

    /**
     * This class itself produces only ERROR_NO_SERVICE, ERROR_EXCEPTION_OCCUR and
     * ERROR_NO_AVAILABLE_KEY; other results are passed through unchanged from the service.
     */
    public static final int ERROR_PERMISSION_DENIED = -1;
    public static final int ERROR_NO_SERVICE = -2;
    public static final int ERROR_INVALID_PARAMETER = -3;
    public static final int ERROR_DEVICE_INSECURE = -4;
    public static final int ERROR_TZ_OPERATION = -5;
    public static final int ERROR_EXCEPTION_OCCUR = -6;
    public static final int ERROR_NO_AVAILABLE_KEY = -7;

    public SemOcfKeyServiceManager(Context context) {
        // Overwrites the static handler, so an earlier instance starts using this Context.
        mSkpmHandler = new SkpmHandler(context);
    }

    /**
     * Reads only the floating-feature flag and contacts no service.
     */
    public boolean isSupported() {
        boolean ret = false;
        if (SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_KNOX_SUPPORT_UKS") == true) {
            Log.i(TAG, "OcfKeyService is supported");
            ret = true;
        } else {
            Log.i(TAG, "OcfKeyService is not supported");
        }

        return ret;
    }

    /**
     * The caller's array is handed to the service to be filled, and the service's int result is
     * returned as is. IllegalStateException is caught before the generic Exception, so a missing
     * service maps to ERROR_NO_SERVICE, not ERROR_EXCEPTION_OCCUR.
     */
    public int getCertificateChain(byte[] certificateChain) {
        Log.d(TAG, "getCertificateChain");

        try {
            // 1. initialize OcfKeyService
            initializeOcfKey();

            // 2. get certificate chain from TEE
            return getOcfKeyServiceInterface().getCertificateChain(keyType, certificateChain);
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException : " + e.getMessage());
            return ERROR_NO_SERVICE;
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException : " + e.getMessage());
            return ERROR_NO_SERVICE;
        } catch (TimeoutException e) {
            Log.e(TAG, "TimeoutException : " + e.getMessage());
            // skpm service connection timed out, return no available key error
            return ERROR_NO_AVAILABLE_KEY;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
            return ERROR_EXCEPTION_OCCUR;
        }
    }

    /**
     * A null message is only logged and is still passed on to the service.
     */
    public int sign(byte[] message, byte[] signature) {
        Log.d(TAG, "sign");

        if (message == null) {
            Log.i(TAG, "message is null");
        } else {
            Log.i(TAG, "message length : " + message.length);
        }

        try {
            // 1. initialize OcfKeyService
            initializeOcfKey();

            // 2. sign via TEE
            return getOcfKeyServiceInterface().sign(keyType, hash, message, signature);
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException : " + e.getMessage());
            return ERROR_NO_SERVICE;
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException : " + e.getMessage());
            return ERROR_NO_SERVICE;
        } catch (TimeoutException e) {
            Log.e(TAG, "TimeoutException : " + e.getMessage());
            // skpm service connection timed out, return no available key error
            return ERROR_NO_AVAILABLE_KEY;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
            return ERROR_EXCEPTION_OCCUR;
        }
    }
}
