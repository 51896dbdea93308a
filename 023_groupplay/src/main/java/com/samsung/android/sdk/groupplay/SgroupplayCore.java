/*
 * Keeps one process-wide connection to Group Play's state service and answers session and
 * host/client queries for SgpGroupPlay. The first getInstance call builds the instance with the
 * caller's context and listener and asks to bind to the service. The binder arrives later in
 * onServiceConnected, so mState stays null until then, and queries made before it arrives report
 * STATUS_UNKNOWN or fail. On disconnect the binder is dropped and a new bind is requested before
 * the listener is told. The code also decides host or client from this device's Wi-Fi address,
 * builds the launch intent extras, and sends the joined/left broadcast to the Group Play package.
 */
package com.samsung.android.sdk.groupplay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.samsung.groupcast.service.IGroupPlayState;

import java.util.Iterator;
import java.util.List;

/**
 *
 * This class is not released publicly. It is for Group Play and external IPC SDKs sync up.
 */

class SgroupplayCore implements ServiceConnection {

    private final static String TAG = SgroupplayCore.class.getName();

    /**
     * The single shared instance. It is created once and never replaced, so the context and
     * SgpGroupPlay from the first getInstance call stay in use for the rest of the process.
     */
    private static SgroupplayCore mGPSDK;

    private final Context mContext;
    /**
     * Remote interface from the bound service. It is null before the first connection and after a
     * disconnect.
     */
    private IGroupPlayState mState;
    private SgpGroupPlay mSgpGroupPlay;

    /**
     * Extras that addExtraIntent puts on the launch intent. In the shown calls, KEY_TYPE takes one
     * of the TYPE_ values and KEY_NEXT_ACTION takes the caller's package name.
     */
    private static final String KEY_IS_START_FROM_GPSDK = "APPLICATION_INTERFACE_IS_START_FROM_GPSDK";
    static final String KEY_TYPE = "APPLICATION_INTERFACE_TYPE";
    static final String KEY_NEXT_ACTION = "APPLICATION_INTERFACE_NEXT_ACTION";

    static final int TYPE_DEFAULT = 0;
    static final int TYPE_CREATE = 1;
    static final int TYPE_JOIN = 2;

    // Join / Left Information to give to Group Play
    static final String GAME_ACTION_GAMER_JOINED = "GROUPPLAY GAMER JOINED";
    static final String GAME_ACTION_GAMER_LEFT = "GROUPPLAY GAMER LEFT";
    static final String GAME_ACTION_EXTRA_GAME_NAME = "GAME NAME";

    static final String GP_PACKAGE_NAME = "com.samsung.groupcast";

    static final String INTENT_GP_FOR_EXTERNAL = "com.samsung.groupcast.action.SEND_GPSDK";

    /**
     * Compared with this device's Wi-Fi address in getGroupPlayStatus. An equal address, or no
     * address at all, counts as host.
     */
    static final String WIFI_AP_HOST_IP = "192.168.43.1";
    static final String GP_STATE_SERVICE = "com.samsung.groupcast.service.GroupPlayState";

    /**
     * Synchronized so two threads cannot both create and bind an instance. An Activity context is
     * refused and nothing is cached, so a later call with another context can still create the
     * instance; meanwhile SgpGroupPlay sees null and throws ServiceDisconnectedException. Once the
     * instance exists, both arguments are ignored on later calls. The result of init is not
     * checked, so a failed bind still returns the instance with mState null.
     */
    static synchronized SgroupplayCore getInstance(Context context, SgpGroupPlay sgpGroupPlay) {
        Log.d(SgroupplayCore.TAG, "[getInstance]");
        if (mGPSDK == null) {
            if (context instanceof Activity) {
                Log.e(TAG, "[getInstance] : Context is not Application Context");
                return null;
            }
            mGPSDK = new SgroupplayCore(context, sgpGroupPlay);
            mGPSDK.init();
        }
        return mGPSDK;
    }

    /**
     * Passes a null SgpGroupPlay. This matters only if this call creates the instance, in which
     * case no connection callbacks are forwarded.
     */
    static synchronized SgroupplayCore getInstance(Context context) {
        return SgroupplayCore.getInstance(context, null);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "[onServiceConnected]");
        // Turns the raw binder into the AIDL proxy that hasSession and getGroupPlayStatus use.
        mState = IGroupPlayState.Stub.asInterface(service);

        if (mSgpGroupPlay != null) {
            mSgpGroupPlay.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "[onServiceDisconnected]");
        // Clearing mState first makes init see no binder and request a new bind, so the instance
        // reconnects when the service comes back.
        mState = null;
        mGPSDK.init();
        if (mSgpGroupPlay != null) {
            mSgpGroupPlay.onServiceDisconnected();
        }
    }

    private SgroupplayCore (Context context, SgpGroupPlay sgpGroupPlay) {
        Log.d(TAG, "[SgroupplayCore]");
        mContext = context;
        mSgpGroupPlay = sgpGroupPlay;
    }

    @Override
    protected void finalize () {
        Log.e(TAG, "[finalize]");
        terminate();
    }

    private boolean isGroupPlayRunning() {
        Log.d(TAG, "[isGroupPlayRunning]");
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans all running tasks and reports running as soon as one has a base activity from the
        // Group Play package.
        List<ActivityManager.RunningTaskInfo> recentTasks = am.getRunningTasks(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningTaskInfo> it = recentTasks.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningTaskInfo rap = it.next();
            if (rap.baseActivity.getPackageName().equals(GP_PACKAGE_NAME)) {
                Log.d(TAG, "[isGroupPlayRunning] Found GroupPlay task - id : " + rap.id + ", TopActivity : " + rap.topActivity);
                Log.d(TAG, "[isGroupPlayRunning] running");
                return true;
            }
        }
        Log.d(TAG, "[isGroupPlayRunning] not running");
        return false;
    }

    private boolean init() {
        Log.d(TAG, "[init]");
        boolean bindSuccess = false;
        // A live binder means no new bind is needed. Otherwise the bind result only says whether
        // the request was accepted, because the binder arrives later through onServiceConnected.
        if (mState == null) {
            bindSuccess = bind();
            if (!bindSuccess) {
                return false;
            }
        }
        return true;
    }

    private void terminate() {
        Log.d(TAG, "[terminate]");
        if (mContext != null) {
            unbind();
            mState = null;
        }
    }

    private boolean bind() {
        Log.d(TAG, "[bind]");
        Intent intent = new Intent(GP_STATE_SERVICE);
        // Setting the package makes the intent explicit, so only Group Play's service can match
        // it. BIND_AUTO_CREATE starts that service if it is not already running.
        intent.setPackage(GP_PACKAGE_NAME);
        return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    private void unbind() {
        Log.d(TAG, "[unbind]");
        mContext.unbindService(this);
    }

    boolean hasSession() {
        Log.d(TAG, "[hasSession]");
        if (mState == null) {
            Log.e(TAG, "[hasSession] initialization is not completed");
        }
        // Any failure of the remote call is rethrown as a RuntimeException, which
        // SgpGroupPlay.hasSession turns into ServiceDisconnectedException.
        try {
            boolean bHasSession = mState.hasSession();
            if (bHasSession) {
                Log.d(TAG, "[hasSession] has session");
            } else {
                Log.d(TAG, "[hasSession] has not session");
            }
            return bHasSession;
        } catch (Exception e) {
            Log.e(TAG, "[hasSession] " + e.getMessage());
            throw new RuntimeException("Group Play's session information is unknown.");
        }
    }

    /**
     *
     * @return 0: UNKNOWN, 1: NO_SESSION, 2: HAS_SESSION_AS_HOST, 3: HAS_SESSION_AS_CLIENT
     */
    int getGroupPlayStatus() {
        Log.d(TAG, "[getGroupPlayStatus]");
        // The checks run in order: no binder, then no session, then the address test. Any
        // exception along the way yields STATUS_UNKNOWN instead of propagating.
        if (mState == null) {
            Log.e(TAG, "[getGroupPlayStatus] initialization is not completed");
            return SgpGroupPlay.STATUS_UNKNOWN;
        }
        try {
            if (!mState.hasSession()) {
                return SgpGroupPlay.STATUS_NO_SESSION;
            }
            String myIP = getWifiIP();
            if (myIP == null) {
                Log.e(TAG, "[getGroupPlayStatus] has session. But can't discriminate host or client");
                return SgpGroupPlay.STATUS_UNKNOWN;
            }
            if (myIP.equals(WIFI_AP_HOST_IP)) {
                Log.d(TAG, "[getGroupPlayStatus] host");
                return SgpGroupPlay.STATUS_HAS_SESSION_AS_HOST;
            }
            else
            {
                Log.d(TAG, "[getGroupPlayStatus] client");
                return SgpGroupPlay.STATUS_HAS_SESSION_AS_CLIENT;
            }
        } catch (Exception e) {
            Log.e(TAG, "[getGroupPlayStatus] " + e.getMessage());
            return SgpGroupPlay.STATUS_UNKNOWN;
        }
    }

    // IP address of gameplayer device.
    private String getWifiIP()
    {
        Log.d(TAG, "[getWifiIP]");
        WifiManager wifimanager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        // getIpAddress packs the address with the first octet in the lowest byte, and intToIP
        // unpacks it in that order.
        int myIPint = wifimanager.getConnectionInfo().getIpAddress();
        if (myIPint == 0) {
            return WIFI_AP_HOST_IP; /* no Wi-Fi client address: treated as the access point host */
        }
        return intToIP(myIPint);
    }

    private String intToIP(int i)
    {
        return new StringBuilder()
                .append( i & 0xFF).append(".")
                .append((i >> 8) & 0xFF).append(".")
                .append((i >> 16) & 0xFF).append(".")
                .append((i >> 24) & 0xFF).toString();
    }

    boolean runGroupPlay() {
        Log.d(TAG, "[runGroupPlay]");
        try {
            Intent intent = new Intent(SgroupplayCore.INTENT_GP_FOR_EXTERNAL);
            addExtraIntent(intent, SgroupplayCore.TYPE_DEFAULT, mContext.getPackageName());
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "[runGroupPlay] " + e.getMessage());
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context, such as
     * the application context that Sgp stores. setFlags replaces any flags already set on the
     * intent.
     */
    static void addExtraIntent(Intent intent, int type, String action) {
        Log.d(TAG, "[addExtraIntent] - Type : " + type + ", NextAction : " + action);
        intent.putExtra(KEY_IS_START_FROM_GPSDK, true);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_NEXT_ACTION, action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    boolean setParticipantInfo(boolean bJoined) {
        Log.d(TAG, "[setParticipantInfo]");
        if (mContext == null) {
            Log.e(TAG, "[setParticipantInfo] Context is null");
            return false;
        }
        // The broadcast is sent only when a Group Play task is running and a session exists.
        // hasSession sits outside the try, so its RuntimeException reaches the caller instead of
        // turning into a false return.
        if (!isGroupPlayRunning()) {
            return false;
        }
        if (!hasSession()) {
            return false;
        }
        try {
            String action = bJoined ? GAME_ACTION_GAMER_JOINED : GAME_ACTION_GAMER_LEFT;
            Intent intent = new Intent(action);
            intent.setPackage(GP_PACKAGE_NAME);
            // Tells the receiver which app joined or left by sending this app's package name.
            intent.putExtra(GAME_ACTION_EXTRA_GAME_NAME, mContext.getApplicationInfo().packageName);
            mContext.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "[setParticipantInfo] error : " + e.getMessage());
        }
        return false;
    }
}
