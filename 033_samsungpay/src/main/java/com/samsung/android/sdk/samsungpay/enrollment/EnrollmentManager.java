/*
 * Runs a card enrollment session with the payment service over a bound remote interface and
 * reports progress to two caller listeners. start binds by explicit intent; on connection,
 * mSpayCallback is registered and a session is opened with the SDK version name and pid. A
 * successful initiation stores the session key and requests detail info, whose JSON reaches
 * StatusListener.onReady; registerCard then sends card info, and a later enrollment callback
 * reaches CardRegistrationListener.onRegistered. Remote callbacks only post messages, and
 * EnrollEventHandler calls the listeners on its own thread. finish ends the session and unbinds.
 */
package com.samsung.android.sdk.samsungpay.enrollment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.SSamsungPay;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentManager {
    private static final String TAG = "EnrollmentManager";

    private static final String SERVICE_PACKAGE = "com.samsung.android.spay";
    private static final String SERVICE_ACTION = "com.samsung.android.spay.sdk.service.AppToAppService";

    /**
     * Message codes for EnrollEventHandler; every remote callback except onInitiateCompleted maps
     * to exactly one of these.
     */
    private static final int FAIL_ENROLLMENT = 100;
    private static final int READY_ENROLLMENT = 101;
    private static final int APPROVE_ENROLLMENT = 102;

    private String mPid = null;
    /**
     * Set by onInitiateCompleted and passed to terminateSession in finish; it stays null if the
     * session never initiated.
     */
    private String mSessionKey = null;

    private Context mContext;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or finish, so each use
     * assumes a live connection.
     */
    private ISEnrollmentManager mService;
    private EnrollEventHandler mEnrollEventHandler;

    private EnrollmentManager() {
    }

    public EnrollmentManager(Context context, String pid, CardRegistrationListener cardRegistrationListener, StatusListener statusListener) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("You should set context.");
        } else if (cardRegistrationListener == null) {
            throw new NullPointerException("You must set CardRegistrationListener.");
        } else if (statusListener == null) {
            throw new NullPointerException("You must set StatusListener.");
        }

        mContext = context;
        mPid = pid;

        // The handler is created on the calling thread and uses that thread's Looper, so listener
        // calls run there; that thread must have a Looper.
        mEnrollEventHandler = new EnrollEventHandler(cardRegistrationListener, statusListener);
    }

    /**
     * Needs a connected service, since mService is set only in onServiceConnected; a remote
     * failure is printed and reported to no listener.
     */
    public void registerCard(String info) {
        try {
            mService.enrollCard(info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        Log.d(TAG, "startEnrollment");
        bindService();
    }

    public void finish() {
        unbindService();
    }

    private void bindService() {
        Log.d(TAG, "bindService");
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        mContext.bindService(
                intent,
                mServiceConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT
        );
    }

    private void unbindService() {
        try {
            if (mService != null) {
                mService.terminateSession(mSessionKey);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Cleared before unbinding so that later calls do not reach the service; the unbind uses
        // the same connection object that bindService registered.
        mService = null;

        mContext.unbindService(mServiceConnection);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ISEnrollmentManager.Stub.asInterface(service);
            try {
                // This instance is used only to read the version name, which is sent with the pid
                // to open the session.
                SSamsungPay ssp = new SSamsungPay();
                // The callback is registered before initiateSession so that the session result has
                // a place to arrive.
                mService.setSEnrollmentCallback(mSpayCallback);
                mService.initiateSession(ssp.getVersionName(), mPid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    };

    private final ISEnrollmentCallback.Stub mSpayCallback = new ISEnrollmentCallback.Stub() {

        @Override
        public void onInitiateCompleted(String sessionKey) throws RemoteException {
            Log.d(TAG, "onInitiateCompleted");
            mSessionKey = sessionKey;
            // The answer to this request comes back later through onReadyEnrollment.
            mService.requestDetailInfo();
        }

        @Override
        public void onInitiateFailed(int errCode, String errMessage) throws RemoteException {
            Message msg = new Message();
            msg.what = FAIL_ENROLLMENT;
            // The service's errCode is not forwarded; listeners always get ERROR_INITIATION_FAIL
            // (-103), together with the service's message text.
            msg.arg1 = SSamsungPay.ERROR_INITIATION_FAIL;
            msg.obj = errMessage;

            mEnrollEventHandler.sendMessage(msg);
        }

        @Override
        public void onReadyEnrollment(String strResult) throws RemoteException {
            Message msg = new Message();
            msg.what = READY_ENROLLMENT;
            msg.obj = strResult;

            mEnrollEventHandler.sendMessage(msg);
        }

        @Override
        public void onCardEnrolled() throws RemoteException {
            Message msg = new Message();
            msg.what = APPROVE_ENROLLMENT;

            mEnrollEventHandler.sendMessage(msg);
        }

    };

    private static class EnrollEventHandler extends Handler {
        private final WeakReference<CardRegistrationListener> mWeakCardRegistrationListener;
        /**
         * Listeners are held weakly, so if the caller keeps no other reference they can be
         * collected and their events are silently dropped.
         */
        private final WeakReference<StatusListener> mWeakStatusListener;

        public EnrollEventHandler(CardRegistrationListener mCardRegistrationListener, StatusListener mStatusListener) {
            mWeakCardRegistrationListener = new WeakReference<CardRegistrationListener>(mCardRegistrationListener);
            mWeakStatusListener = new WeakReference<StatusListener>(mStatusListener);
        }

        public void handleMessage(Message msg) {
            CardRegistrationListener cardRegistrationListener = mWeakCardRegistrationListener.get();
            StatusListener enrollStatusListener = mWeakStatusListener.get();

            switch (msg.what) {
                case FAIL_ENROLLMENT:
                    if (enrollStatusListener != null) {
                        enrollStatusListener.onFailed(msg.arg1, (String) msg.obj);
                    }
                    break;

                case READY_ENROLLMENT:
                    try {
                        if (enrollStatusListener != null) {
                            // The ready result is parsed as JSON on the handler thread; if parsing
                            // fails, the error is printed and onReady is not called.
                            enrollStatusListener.onReady(new JSONObject((String) msg.obj));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case APPROVE_ENROLLMENT:
                    if (cardRegistrationListener != null) {
                        cardRegistrationListener.onRegistered();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public interface StatusListener {
        public void onReady(JSONObject strResult);

        public void onFailed(int errCode, String errMessage);
    }

    public interface CardRegistrationListener {
        public void onRegistered();

        public void onFailed(int errCode);
    }

}
