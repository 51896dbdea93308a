package com.samsung.android.sdk.sensorextension;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  This class should be used to verify the Device.
 *  After instance created, Each time user should call initialize().
 */
public class SsensorExtension implements SsdkInterface {

    // Log tag
    private static final String LOG_TAG = "SensorExtension";
    // Initialization state
    private boolean initialized = false;

    private boolean sensorsScanned = false;
    private boolean uvSensorPresent = false;
    private boolean hrmLedIrPresent = false;
    private boolean hrmLedRedPresent  = false;
    private Context context;
    private SensorManager sensorManager;
    // Options
    public static final int TYPE_ULTRA_VIOLET = 1;
    private static final int HRM_LED_IR_FEATURE  = 2;
    private static final int HRM_LED_RED_FEATURE = 3;

    // Max Feature ID
    static final int MAX_FEATURE_ID = 3;

    // UV sensor vendor and native library paths
    private static final String VENDOR_MAXIM = "Maxim";
    /**
     * This is static, so all instances share it. It stays empty until an initialize call finds a
     * UV sensor and a cache directory, then holds the copied library's path.
     */
    private static String uvAppCachePath = "";
    private static String uvJniPath = "";
    /**
     * Static, and false unless the JNI library load succeeds.
     */
    private static boolean jniLoaded = false;

    private boolean isMaximVendor = false;
    private boolean featureCheckPending = false;

    /**
     * Class containing version names of all available versions of Ssensor.<br>
     *
     */
    private static class VersionNames {
        public static final String VERSION_1_0_0 = "1.0.0";
        public static final String VERSION_1_0_2 = "1.0.2";
        public static final String VERSION_1_0_3 = "1.0.3";
        public static final String VERSION_1_0_4 = "1.0.4";
        public static final String VERSION_1_1_0 = "1.1.0";
        public static final String VERSION_1_1_1 = "1.1.1";
        public static final String VERSION_1_1_2 = "1.1.2";
        public static final String VERSION_1_1_3 = "1.1.3";
        public static final String VERSION_1_1_4 = "1.1.4";
        public static final String VERSION_1_1_6 = "1.1.6";
    }

    /**
     * Class containing version codes of all available versions of Ssensor.<br>
     *
     */
    private static class FeatureIds {
        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
        public static final int CODE_4 = 4;
        public static final int CODE_5 = 5;
        public static final int CODE_6 = 6;
        public static final int CODE_7 = 7;
        public static final int CODE_8 = 8;
        public static final int CODE_9 = 9;
        public static final int CODE_10 = 10;
    }
    // SsensorExtension Version code
    private static final int VERSION_CODE = FeatureIds.CODE_9;

    /**
     * getVersionCode and getVersionName report this pair together, and initialize compares the
     * code against CODE_9.
     */
    private static final String VERSION_NAME = VersionNames.VERSION_1_1_4;

    /**
     * Initialize SsensorExtension with the Context.<br>
     * Call this method before use other methods.<br>
     *
     * @param context The context
     *
     * @throws SsdkUnsupportedException Unsupported device exception
     * @throws IllegalArgumentException A Parameter is null or wrong
     * @throws IllegalStateException SensorExtension is already initialized
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        // Only a completed initialize blocks another call. Failed support checks leave initialized
        // false, so initialize can be retried.
        if (this.initialized) {
            throw new IllegalStateException(LOG_TAG + " : Already initialized.");
        }

        if (context == null) {
            throw new IllegalArgumentException(LOG_TAG + " : Context is null.");
        }

        // An IllegalStateException from getSystemService is reported as a bad argument.
        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(LOG_TAG + " : passed context is Invalid.");
        }
        // Check Samsung device else throw Ssdk unsupported exception
        if (!SsdkVendorCheck.isSamsungDevice()) {
            // Code 0 marks a device from another brand, and the later checks use 1.
            throw new SsdkUnsupportedException(Build.BRAND + " is not supported.", SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        }

        // Check Version code
        if (getVersionCode() < FeatureIds.CODE_9) {
            // VERSION_CODE is CODE_9 (9), so this check passes as long as that constant is 9 or
            // higher.
            throw new SsdkUnsupportedException("This device is not supported.", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
        }
        this.initialized = false;
        this.context = context;

        // Check sensor support
        try {
            // A NullPointerException from the scan is printed and swallowed, and sensorsScanned
            // then stays false.
            detectSensors();
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
        // isFeatureEnabled throws IllegalStateException unless initialized is true, so the flag
        // must be set before the support check below. If the scan did not finish, that check
        // raises IllegalStateException.
        if (sensorsScanned) {
            this.initialized = true;
        }

        if (!(isFeatureEnabled(SsensorExtension.TYPE_ULTRA_VIOLET) || isFeatureEnabled(SsensorExtension.HRM_LED_IR_FEATURE) ||
        		isFeatureEnabled(SsensorExtension.HRM_LED_RED_FEATURE))) {
            this.initialized = false;
            // initialized is cleared before throwing, so a later initialize call is not rejected
            // as already initialized.
            throw new SsdkUnsupportedException("SensorExtension : This Device is not supported.", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
        }

        // This is set before the UV block, so an error thrown while loading the native libraries
        // leaves the instance initialized.
        this.initialized = true;

        // Load UV library only in feature is supported.
        if (isFeatureEnabled(SsensorExtension.TYPE_ULTRA_VIOLET)) {
            // Fetching source and destination.
            String resource = null;
            String jniResource = null;

            resource = "";
            jniResource = "";

            // Select UV Library
            if (Build.CPU_ABI.contains("64") || Build.CPU_ABI2.contains("64")) {
                resource = "/native-lib/libuv64.a";
                jniResource = "/native-lib/libMxmUVSensor-jni64.a";
            } else {
                resource = "/native-lib/libuv.a";
                jniResource = "/native-lib/libMxmUVSensor-jni.a";
            }

            File cacheDir = this.context.getCacheDir();
            // Without a cache directory nothing is copied or loaded, and the static paths and
            // jniLoaded keep their previous values.
            if (cacheDir != null) {
                String path = cacheDir.getAbsolutePath();
                uvAppCachePath = path + "/libuv.so";
                uvJniPath = path + "/libMxmUVSensor-jni.so";
                // Only existence is checked. Once a file is in the cache it is loaded as is on
                // every later initialize, with no size or content check.
                File file = new File(uvAppCachePath);
                // If file is present, we consider it as Previously copied and
                // load it.
                if (!file.exists()) {
                    try {
                        ResourceCopier.copyResource(resource, uvAppCachePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Loading UV library
                try {
                    System.load(uvAppCachePath);
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
                file = null;
                // Copy and load the JNI
                file = new File(uvJniPath);
                if (!file.exists()) {
                    try {
                        ResourceCopier.copyResource(jniResource, uvJniPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Its UnsatisfiedLinkError is caught and reported through jniLoaded.
                try {
                    System.load(uvJniPath);
                    jniLoaded = true;
                } catch (UnsatisfiedLinkError e) {
                    jniLoaded = false;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans for supported sensors.
     *
     */
    private void detectSensors() throws NullPointerException {
        // Validation check
        if (this.context == null || sensorManager == null) {
            // initialize sets context just before calling this method, so in practice a null
            // SensorManager lands here.
            throw new NullPointerException(LOG_TAG + " : Context is null.");
        }

        // Check already scanned
        if (this.sensorsScanned) {
            // The presence flags are set only once per instance, so sensors that appear later are
            // not picked up.
            return;
        }
        // Detect UV sensor
        Sensor uvSensor = null;
        uvSensor = sensorManager.getDefaultSensor(Ssensor.TYPE_UV_VENDOR);
        if (uvSensor != null) {
            // Check UV sensor vendor
            this.uvSensorPresent = true;
            // Case-insensitive substring match on the vendor string.
            if (uvSensor.getVendor().toLowerCase().contains(VENDOR_MAXIM.toLowerCase())) {
                this.isMaximVendor = true;
            }
        }
        // Detect HRM IR and RED sensors
        Sensor hrmFastIrSensor = null;
        Sensor hrmFastRedSensor = null;
        hrmFastIrSensor = sensorManager.getDefaultSensor(Ssensor.TYPE_HRM_LED_IR_VENDOR);
        hrmFastRedSensor = sensorManager.getDefaultSensor(Ssensor.TYPE_HRM_LED_RED_VENDOR);

        if (hrmFastIrSensor != null) {
            this.hrmLedIrPresent = true;
        }

        if (hrmFastRedSensor != null) {
            this.hrmLedRedPresent = true;
        }

        // Sensor scan end.
        this.sensorsScanned = true;
    }

    /**
     * Verify whether the features are supported on the device.<br>
     *
     * @param type Sensor type
     * @return true if the feature is supported, false if not
     * @throws IllegalStateException  Context is not initialized
     * @throws IllegalArgumentException  A parameter value is wrong
     */
    public boolean isFeatureEnabled(int type) {
        if (!this.initialized) {
            throw new IllegalStateException(LOG_TAG + " : initialize() should be called.");
        }
        if (this.context == null) {
            throw new IllegalStateException(LOG_TAG + " : initialize() is not called.");
        }

        // Valid types are 1..3. Anything else, including 0 or -1, throws instead of returning
        // false.
        if (type < SsensorExtension.TYPE_ULTRA_VIOLET ||
                        type > MAX_FEATURE_ID) {
            throw new IllegalArgumentException(LOG_TAG + " : Type value is wrong.");
        }
        boolean featureEnable = false;
        switch (type) {
        case 1:
            featureEnable =	uvSensorPresent;
            break;
        case 2:
            featureEnable =	hrmLedIrPresent;
            break;
        case 3:
            featureEnable =	hrmLedRedPresent;
            break;
        }
        return featureEnable;
    }

    /**
     * Verify whether SensorExtension library is initialized.<br>
     *
     * @hide
     */
    boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Return the version code of SensorExtension library.<br>
     *
     * @return Version code of SensorExtension library.
     */
    public int getVersionCode() {
        return VERSION_CODE;
    }

    /**
     * Return the Version name of SensorExtension library.<br>
     *
     * @return Version name of SensorExtension library.
     */
    public String getVersionName() {
        return VERSION_NAME;
    }

    public String getUvAppCachePath() {
        return uvAppCachePath;
    }

    public boolean getJNIloaded() {
        return jniLoaded;
    }

    /**
     * Copies a resource bundled on the classpath to a file path, overwriting any existing file.
     */
    private static class ResourceCopier {
        public static void copyResource(String sResSrc, String sResDest) throws IOException {
            InputStream in = null;
        OutputStream out = null;
            int iLen = 0;
            byte[] buffer = new byte[1024];


            in = ResourceCopier.class.getResourceAsStream(sResSrc);
            // This check comes before the destination is opened, so a missing resource leaves no
            // file behind and the next initialize tries the copy again.
            if (in == null) {
                    throw new FileNotFoundException(LOG_TAG + " : not found in Java libs.");
            }
            out = new FileOutputStream(sResDest);

            try {
                // The copy runs in 1024-byte chunks until read returns -1, and the finally block
                // closes both streams even when a write fails.
                while ((iLen = in.read(buffer)) != -1) {
                    out.write(buffer, 0, iLen);
                }
            } finally {
                out.close();
                in.close();
            }

        }
    }
}
