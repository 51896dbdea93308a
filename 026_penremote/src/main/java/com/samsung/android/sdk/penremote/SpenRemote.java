package com.samsung.android.sdk.penremote;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sdk.SsdkVendorCheck;

/**
 * The SpenRemote class serves as the entry point to the Spen Remote SDK APIs.
 *
 * <p>This class is used to connect to {@link SpenUnit}s (the Air Motion, or Button unit)
 * and call the APIs of the registered unit.</p>
 *
 * <p> Application should have com.samsung.android.sdk.penremote.BIND_SPEN_REMOTE permission
 * to access Spen Remote SDK APIs.</p>
 *
 * <p>These sample codes show how to connect SpenUnit (Button, and Air motion Unit).</p>
 *
 * <pre><code>
 * public class MainActivity extends Activity {
 *
 *     private SpenRemote mSpenRemote;
 *     private SpenUnitManager mSpenUnitManager;
 *     private SpenUnit mSpenUnit;
 *
 *     protected void onCreate(Bundle savedInstanceState) {
 *         super.onCreate(savedInstanceState);
 *         setContentView(R.layout.activity_main);
 *
 *         mSpenRemote = SpenRemote.getInstance();
 *
 *         if(!mSpenRemote.isFeatureEnabled(SpenRemote.FEATURE_TYPE_BUTTON)) {
 *             Toast.makeText(this, "Button is not available on this device.", Toast.LENGTH_SHORT).show();
 *             finish();
 *             return;
 *         }
 *
 *         mSpenRemote.connect(this, new SpenRemote.ConnectionResultCallback() {
 *             @Override
 *             public void onSuccess(SpenUnitManager spenUnitManager) {
 *                 mSpenUnitManager = spenUnitManager;
 *                 mSpenUnit = spenUnitManager.getUnit(SpenUnit.TYPE_BUTTON);
 *                 spenUnitManager.registerSpenEventListener(mSpenEventListener, mSpenUnit);
 *             }
 *
 *             @Override
 *             public void onFailure(int error) {
 *                 if(error == SpenRemote.Error.CONNECTION_FAILED) {
 *                     Toast.makeText(getApplicationContext(), "Connection failed, retry!", Toast.LENGTH_SHORT).show();
 *                 } else {
 *                     // Other errors
 *                 }
 *                 finish();
 *             }
 *         });
 *
 *         mSpenRemote.setConnectionStateChangeListener(new SpenRemote.ConnectionStateChangeListener() {
 *             @Override
 *             public void onChange(int state) {
 *                 if(state == SpenRemote.State.DISCONNECTED) {
 *                     mSpenUnitManager.unregisterSpenEventListener(mSpenUnit);
 *                     mSpenUnit = null;
 *                     mSpenUnitManager = null;
 *                     Toast.makeText(getApplicationContext(), "Disconnected..", Toast.LENGTH_SHORT).show();
 *                     finish();
 *                 }
 *             }
 *         });
 *     }
 * }
 * </code></pre>
 *
 */
public class SpenRemote {

    private static final String TAG = "SM_SDK";

    /**
     * Integer value used to specify the BUTTON feature type for {@link #isFeatureEnabled(int)}.
     */
    public static final int FEATURE_TYPE_BUTTON = 0;
    /**
     * Integer value used to specify the AIR MOTION feature type for {@link #isFeatureEnabled(int)}.
     */
    public static final int FEATURE_TYPE_AIR_MOTION = 1;

    /**
     * Matched exactly against the comma-separated entries of the floating-feature spec string.
     */
    private static final String FEATURE_BUTTON = "button";
    private static final String FEATURE_AIR_MOTION = "airmotion";

    private static final String BIND_PACKAGE_NAME = "com.samsung.android.service.aircommand";
    private static final String BIND_COMPONENT_NAME = "com.samsung.android.service.aircommand.remotespen.external.RemoteSpenBindingService";
    private static final String EXTRA_BINDER_TYPE = "binderType";
    /**
     * These extras travel in the bind intent so the service receives the client's binder type, SDK
     * version and package name.
     */
    private static final int BINDER_TYPE_AIDL_3RD_PARTY = 2;
    private static final String EXTRA_CLIENT_VERSION = "clientVersion";
    private static final String EXTRA_CLIENT_PACKAGE_NAME = "clientPackageName";

    /**
     * Indexed by the FEATURE_TYPE_* constants and filled by loadSupportedFeatures.
     */
    private boolean[] mSupportedFeature;
    /**
     * Makes feature loading run once per instance. The spec is not re-read later, even when the
     * first read left the array null.
     */
    private boolean mIsFeaturesChecked = false;
    private ISPenRemoteService mSpenRemoteService;

    /**
     * Decides whether stopServiceBind calls unbindService, and is also the value isConnected
     * reports.
     */
    private boolean mShouldUnbind = false;
    /**
     * The no-argument Handler binds to the Looper of the creating thread. All results and state
     * changes are posted there, and creating it on a thread without a Looper throws.
     */
    private Handler mHandler = new Handler();

    /**
     * Also sent to the service as clientVersion and decoded by getVersionName.
     */
    private static final int SDK_VERSION = 4;
    private ConnectionResultCallback mConnectionResultCallback;
    private ConnectionStateChangeListener mConnectionStateChangeListener;

    private SpenRemote() {}

    /**
     * This class defines constant values for indicating the Spen Remote error status.
     */
    public static class Error {
        /**
         * Unsupported device.
         */
        public static final int UNSUPPORTED_DEVICE = -1;

        /**
         * Connection with spenRemoteService failed.
         */
        public static final int CONNECTION_FAILED = -2;
        /**
         * Unknown error.
         */
        public static final int UNKNOWN = -100;

        private Error() {}
    }

    /**
     * This class defines the Spen Remote connection state values.
     */
    public static class State {
        /**
         * Connected spenRemoteService.
         */
        public static final int CONNECTED = 0;

        /**
         * Disconnected spenRemoteService.
         */

        public static final int DISCONNECTED = -1;

        /**
         * Disconnected spenRemoteService by unknown reason.
         */

        public static final int DISCONNECTED_BY_UNKNOWN_REASON = -2;

        private State() {}
    }

    /**
     * The SpenRemote has the utility functions rather than direct control over hardware things.
     *
     * <p>SpenRemote provides two different feature types: Button, and Air Motion feature.
     * And then you can check that the feature is supported by the specific device
     *  or not if you want to enable those features.</p>
     *
     * @param featureType The feature type, one of the following values:
     *                    {@link #FEATURE_TYPE_BUTTON},
     *                    {@link #FEATURE_TYPE_AIR_MOTION}
     * @return True if the feature type is supported on the device.
     */
    public boolean isFeatureEnabled (int featureType) {
        // The answer comes from the spec read on first use and cached afterwards.
        return isSupportedFeature(featureType);
    }

    private boolean isSupportedFeature(int featureType) {
        loadSupportedFeatures();

        if(mSupportedFeature==null) {
            return false;
        }

        // Feature types beyond the cached array length are reported as unsupported rather than
        // throwing.
        if(featureType>=mSupportedFeature.length) {
            return false;
        }

        return mSupportedFeature[featureType];
    }

    /**
     *
     * This function returns Spen Remote SDK version code.
     *
     * @return The Spen Remote SDK Version info.
     */
    public int getVersionCode() {
        return SDK_VERSION;
    }

    /**
     *
     * This function returns Spen Remote SDK version name.
     * <p>The version number can be organized into three parts: major, minor, and revisions.
     * The format is following as : [major].[minor].[revisions]</p>
     *
     * @return The Spen Remote SDK Version info.
     */
    public String getVersionName() {
        // Decimal packing: revision uses the low 5 digits, minor the next 2, major the next 2. For
        // example, 10200003 gives "1.2.3", and 4 gives "0.0.4".
        int major = ((SDK_VERSION % 1000000000) / 10000000);
        int minor = ((SDK_VERSION % 10000000) / 100000);
        int revision = (SDK_VERSION % 100000);

        return String.format("%d.%d.%d", major, minor, revision);
    }

    /**
     * The nested static class is loaded once when it is first referenced.
     */
    private static class SingletonHelper {
        /**
         * Creating the instance here also creates mHandler on whichever thread first calls
         * getInstance.
         */
        private static final SpenRemote INSTANCE = new SpenRemote();
    }

    /**
     * This function returns an instance of the SpenRemote class.
     *
     * <p>This method is a way to ensure that only one instance of the SpenRemote class
     * is active per process.</p>
     *
     * @return the SpenRemote instance
     */
    public static SpenRemote getInstance() {
        // Thread-safe without using synchronized
        return SingletonHelper.INSTANCE;
    }

    /**
     * This function lets you bind to a Spen Remote service.
     * <p>If this function are not called successfully, it will fail to operate SDK interface function.</p>
     * <p>You can do the state is successfully binded by checking the value of onSuccess callback parameter.
     * If everything is successful, then you can get SpenUnitManager instance.</p>
     *
     * <p> Below is the results that can be traced in the event of an error.</p>
     *
     * <ol>
     * <li>UNSUPPORTED_DEVICE: Triggered by unsupported device.</li>
     * <li>CONNECTION_FAILED: Triggered by connection not established.</li>
     * <li>UNKNOWN: Other errors.</li>
     * </ol>
     * @param activityContext to get a valid context.
     * @param callback        onSuccess and onFailure callback function pass through into parameter fields
     */
    public void connect(Context activityContext, ConnectionResultCallback callback) {
        // Both argument checks throw synchronously, unlike the device checks below, which report
        // through the callback.
        if (activityContext == null) {
            throw new IllegalArgumentException("context is null.");
        }

        if (!(activityContext instanceof Activity)) {
            throw new IllegalArgumentException("Activity context is only allowed.");
        }

        // The callback is stored before the device checks, so their errors reach it.
        mConnectionResultCallback = callback;
        if(!SsdkVendorCheck.isSamsungDevice()) {
            Log.e(TAG, "This is not Samsung device.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        if(!isAirCommandExisted(activityContext)) {
            Log.e(TAG, "This device does not support S Pen.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        // Without the BLE S Pen feature flag, connect stops here before any bind attempt.
        boolean isBleSpenSupport = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BLE_SPEN");
        if(!isBleSpenSupport) {
            Log.e(TAG, "This device does not support SPen Remote.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        // A null feature list also stops connect before binding.
        loadSupportedFeatures();
        if(mSupportedFeature==null) {
            Log.e(TAG, "This device does not support SPen Remote features.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        startServiceBind(activityContext);
    }

    private boolean isAirCommandExisted(Context context) {
        try {
            // Only the package's presence matters here; NameNotFoundException means it is absent.
            context.getPackageManager().getPackageInfo(BIND_PACKAGE_NAME, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Could not find S Pen Framework");
            return false;
        }

        return true;
    }
    private void startServiceBind(Context context) {
        Log.d(TAG, "bind SpenRemoteService");

        try {
            Intent bindIntent = new Intent();
            // The explicit component makes the intent reach only this service in the aircommand
            // package.
            bindIntent.setClassName(BIND_PACKAGE_NAME, BIND_COMPONENT_NAME);
            bindIntent.putExtra(EXTRA_BINDER_TYPE, BINDER_TYPE_AIDL_3RD_PARTY);
            bindIntent.putExtra(EXTRA_CLIENT_VERSION, SDK_VERSION);
            bindIntent.putExtra(EXTRA_CLIENT_PACKAGE_NAME, context.getPackageName());
            context.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
            // Set as soon as bindService returns without throwing. A later disconnect therefore
            // unbinds even if onServiceConnected has not run yet.
            mShouldUnbind = true;
        } catch (SecurityException e) {
            Log.e(TAG, "Add com.samsung.android.sdk.penremote.BIND_SPEN_REMOTE permission");
            sendConnectionErrorResult(Error.CONNECTION_FAILED);
        }
    }


    /**
     * Sets the listener to be called when the connection state of SpenRemote connection is changed.
     *
     * @param l The listener will be invoked when the connection state changes.
     */
    public void setConnectionStateChangeListener(ConnectionStateChangeListener l) {
        mConnectionStateChangeListener = l;
    }

    // Load supported feature info from SEC_FLOATING_FEATURE_COMMON_CONFIG_BLE_SPEN_SPEC
    private void loadSupportedFeatures() {
        // The flag is set before the read, so later calls keep whatever this first read produced.
        if(mIsFeaturesChecked) {
            return;
        }

        mIsFeaturesChecked = true;

        String featureStr = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_BLE_SPEN_SPEC", "");
        String[] supportedSensors = featureStr.split(",");
        if(supportedSensors.length==0) {
            mSupportedFeature = null;
            return;
        }
        mSupportedFeature = new boolean[FEATURE_TYPE_AIR_MOTION + 1];
        // Only exact token matches set a flag; any other token is ignored.
        for(String s : supportedSensors) {
            if(FEATURE_BUTTON.equals(s)) {
                mSupportedFeature[FEATURE_TYPE_BUTTON] = true;
            } else if(FEATURE_AIR_MOTION.equals(s)) {
                mSupportedFeature[FEATURE_TYPE_AIR_MOTION] = true;
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // The unit manager receives the service before onSuccess runs, so getUnit already works
        // inside the callback.
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "SpenRemoteService : Connected!");

            if(service!=null) {
                mSpenRemoteService = ISPenRemoteService.Stub.asInterface(service);
                SpenUnitManager spenUnitManager = SpenUnitManager.getInstance();
                spenUnitManager.setSpenRemoteService(mSpenRemoteService);

                if(mConnectionResultCallback!=null) {
                    mConnectionResultCallback.onSuccess(spenUnitManager);
                }
                // CONNECTED is posted, so state listeners see it only after onSuccess has
                // returned.
                sendConnectionState(State.CONNECTED);
            } else if(mConnectionResultCallback!=null) {
                mConnectionResultCallback.onFailure(Error.CONNECTION_FAILED);
            }
        }
        // Runs when the connection to the service is lost. The binding itself stays registered and
        // mShouldUnbind is unchanged, so Android may call onServiceConnected again.
        public void onServiceDisconnected(ComponentName name) {
            mSpenRemoteService = null;
            SpenUnitManager.getInstance().setSpenRemoteService(null);
            Log.d(TAG, "SpenRemoteService : Disconnected!");
            sendConnectionState(State.DISCONNECTED_BY_UNKNOWN_REASON);
        }
    };

    /**
     * This function requestDisconnect the service.
     *
     * <p>The whole interface method does not operate after the interface method is called. 
     * And you have to reconnect using SpenRemote#connect() to use these SDK again.</p>
     *
     * @param activityContext to get a valid context.
     */
    public void disconnect(Context activityContext) {
        // Does nothing when no bind is outstanding.
        stopServiceBind(activityContext);
    }

    /**
     * This function checks the service connection state.
     * 
     * <p>If the return type is true, then you can use the connected SPen Remote service use SDK
     * methods till request disconnect method is called. Otherwise, you can not use it.</p>
     *
     * @return The service binding connection state, true if server is connected
     */
    public boolean isConnected() {
        return mShouldUnbind;
    }

    private void stopServiceBind(Context context) {
        if(mShouldUnbind) {
            Log.d(TAG, "unbind SpenRemoteService");
            // Listeners are unregistered through the service before unbinding, while the remote
            // reference is still usable.
            SpenUnitManager.getInstance().unregisterSpenEventListeners();
            context.unbindService(mConnection);
            mShouldUnbind = false;
            // DISCONNECTED marks a requested disconnect, while service loss reports
            // DISCONNECTED_BY_UNKNOWN_REASON.
            sendConnectionState(State.DISCONNECTED);
        }
    }

    /**
     * The error is posted rather than called directly, so the callback never runs inside connect.
     * If no callback is set at delivery time, the error is dropped.
     */
    private void sendConnectionErrorResult(final int error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mConnectionResultCallback!=null) {
                    mConnectionResultCallback.onFailure(error);
                }
            }
        });
    }

    /**
     * The listener is read at delivery time, so one set after the post still receives the state.
     */
    private void sendConnectionState(final int stateCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mConnectionStateChangeListener!= null) {
                    mConnectionStateChangeListener.onChange(stateCode);
                }
            }
        });
    }

    public interface ConnectionResultCallback
    {
        /**
         * Called when connection is successfully established. You need to use the parameter and
         * detect how to use SpenUnit instance.
         */
        public void onSuccess(SpenUnitManager spenUnitManager);

        /**
         * Called when the connection is unsuccessfully returned.
         *
         * @param error the error code
         * @see SpenRemote.Error
         */
        public void onFailure(int error);
    }

    /**
     * The connection state listener interface.
     *
     */
    public interface ConnectionStateChangeListener
    {
        /**
         * Called when the connection state is changed.
         *
         * @param state The state of the SpenRemote connection.
         */
        public void onChange(int state);
    }
}
