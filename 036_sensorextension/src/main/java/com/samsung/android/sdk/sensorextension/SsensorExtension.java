package com.samsung.android.sdk.sensorextension;

import android.content.Context;
import android.content.pm.PackageManager;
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

/**
 * SsensorExtension class
 * <p>
 * This class provides common information and utility for using SensorExtension SDK.<br>
 * Related class is SsensorManager.<br>
 * Only the SSensorManager instance provides its own functions.<br>
 * To use specific SDK Functions, SsensorManager instance should be required.<br>
 */
public class SsensorExtension implements SsdkInterface {
    /**
     * Log tag
     */
    private static final String TAG = "SensorExtension";

    /**
     * Version code of SDK
     */
    private static final int VERSION_CODE = 13;

    /**
     * Version name of SDK
     */
    private static final String VERSION_NAME = "1.2.1";
    /**
     * Context of application
     */
    private Context context;
    /**
     * Initialization flag.
     */
    private boolean initialized = false;

    /**
     * Sensor query flag.
     */
    private boolean sensorsQueried = false;

    /**
     * UV Sensor availability flag.
     */
    private boolean uvSensorAvailable = false;
    /**
     * IR Sensor availability flag.
     */
    private boolean irSensorAvailable = false;
    /**
     * Red Sensor availability flag.
     */
    private boolean redSensorAvailable = false;
    /**
     * Green Sensor availability flag.
     */
    private boolean greenSensorAvailable = false;
    /**
     * Blue Sensor availability flag.
     */
    private boolean blueSensorAvailable = false;

    /**
     * Sensor manager.
     */
    private SensorManager sensorManager;
    /**
     * UV sensor
     */
    public static final int TYPE_ULTRA_VIOLET = 1;

    /**
     * HRM IR sensor
     */
    public static final int TYPE_HRM_LED_IR = 2;

    /**
     * HRM RED sensor
     */
    public static final int TYPE_HRM_LED_RED = 3;

    /**
     * HRM GREEN sensor
     */
    public static final int TYPE_HRM_LED_GREEN = 4;

    /**
     * HRM BLUE sensor
     */
    public static final int TYPE_HRM_LED_BLUE = 5;

    /**
     * Using in range check.
     */
    private static final int MAX_FEATURE_TYPE = 5;

    /**
     * UV sensor vendor name
     */
    private static final String MAXIM_VENDOR = "Maxim";

    /**
     * UV library path.
     */
    private static String uvLibraryPath = "";

    /**
     * UV JNI library path.
     */
    private static String uvJniLibraryPath = "";

    /**
     * UV JNI load flag.
     */
    private static boolean jniLoaded = false;

    /**
     * Maxim UV sensor flag.
     */
    private boolean maximVendor = false;

    private boolean uvSensorReady = false;

    /**
     * Initializes private variables.
     * If specified feature is supported, enable,
     * otherwise, disabled.
     *
     * @param appContext Context
     * @throws SsdkUnsupportedException if this device does not support SensorExtension SDK
     * @see SsdkUnsupportedException
     */
    @Override
    public void initialize(Context appContext) throws SsdkUnsupportedException {
        // A second call is rejected only after an earlier call set initialized. A call that threw
        // before that point may be repeated.
        if (initialized) {
            throw new IllegalStateException("SensorExtension : Already initialized.");
        }

        if (appContext == null) {
            throw new IllegalArgumentException("SensorExtension : Context is null.");
        }

        String targetPath = "";
        String targetJNIPath = "";

        // An IllegalStateException from the context is rethrown as IllegalArgumentException, so
        // callers see one exception type for a bad context.
        try {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException("SensorExtension : passed context is Invalid.");
        }

        // The vendor check runs before the permission check. On other devices the caller therefore
        // gets SsdkUnsupportedException with error type 0 rather than SecurityException.
        if (!SsdkVendorCheck.isSamsungDevice()) {
            throw new SsdkUnsupportedException(android.os.Build.BRAND + " is not supported.", 0);
        } else if (getVersionCode() < 13) {
            throw new SsdkUnsupportedException("This device is not supported.", 1);
        }
        initialized = false;
        context = appContext;

        // From API 23 (M) the platform BODY_SENSORS permission is required; older releases require
        // the raw PPG permission instead. Either way, a missing permission throws before any
        // sensor is queried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkCallingOrSelfPermission("android.permission.BODY_SENSORS") != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("android.permission.BODY_SENSORS was not declared");
            }
        } else {
            if (context.checkCallingOrSelfPermission("com.samsung.permission.SSENSOR_HRM_RAW_PPG") != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("com.samsung.permission.SSENSOR_HRM_RAW_PPG was not declared");
            }
        }
        // A NullPointerException from querySensors is only logged. The outcome is judged through
        // sensorsQueried instead.
        try {
            querySensors();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // initialized must be true before the isFeatureEnabled calls below. If querySensors
        // failed, sensorsQueried is still false and the first isFeatureEnabled call throws
        // IllegalStateException out of initialize.
        if (sensorsQueried) {
            initialized = true;
        }

        // With no UV sensor and no HRM LED sensor, the instance is left uninitialized and the SDK
        // is reported unsupported with error type 1. Once any sensor is found, initialized stays
        // true even if library loading below fails.
        if (!isFeatureEnabled(TYPE_ULTRA_VIOLET) && !isFeatureEnabled(TYPE_HRM_LED_IR) &&
                !isFeatureEnabled(TYPE_HRM_LED_RED) && !isFeatureEnabled(TYPE_HRM_LED_GREEN) && !isFeatureEnabled(TYPE_HRM_LED_BLUE)) {
            initialized = false;
            throw new SsdkUnsupportedException("SensorExtension : This Device is not supported.", 1);
        } else {
            initialized = true;
        }

        // The UV native libraries are extracted and loaded only when the UV sensor was found.
        if (isFeatureEnabled(TYPE_ULTRA_VIOLET)) {
            // Any primary or secondary ABI name containing "64" selects the 64-bit archives, for
            // example "arm64-v8a"; otherwise the 32-bit ones are used.
            if (Build.CPU_ABI.contains("64") || Build.CPU_ABI2.contains("64")) {
                targetPath = "/native-lib/libuv64.a";
                targetJNIPath = "/native-lib/libMxmUVSensor-jni64.a";
            } else {
                targetPath = "/native-lib/libuv.a";
                targetJNIPath = "/native-lib/libMxmUVSensor-jni.a";
            }

            // The libraries are extracted to the app cache directory. When getCacheDir returns
            // null, nothing is loaded and jniLoaded keeps its previous value.
            File dataDir = context.getCacheDir();

            if (dataDir != null) {
                String APK_PATH = dataDir.getAbsolutePath();
                uvLibraryPath = APK_PATH + "/libuv.so";
                uvJniLibraryPath = APK_PATH + "/libMxmUVSensor-jni.so";
                File uvLibraryPathFile = new File(uvLibraryPath);
                // An existing file is reused without comparing its content, and the 32- and 64-bit
                // archives are extracted under the same target name.
                if (!uvLibraryPathFile.exists()) {
                    try {
                        ResourceExtractor.copyResource(targetPath, uvLibraryPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Like the JNI load below, a failed load is logged and not rethrown.
                try {
                    System.load(uvLibraryPath);
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }

                File uvJniLibraryPathFile = new File(uvJniLibraryPath);
                if (!uvJniLibraryPathFile.exists()) {
                    try {
                        ResourceExtractor.copyResource(targetJNIPath, uvJniLibraryPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // jniLoaded is static, so getJNIloaded reports the result of the most recent load
                // by any instance in the process.
                try {
                    System.load(uvJniLibraryPath);
                    jniLoaded = true;
                } catch(UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    jniLoaded = false;
                }
            }
        }
    }

    /**
     * Scans about equipped sensors.
     * @throws NullPointerException if context or sensorManager instance is null
     */
    private void querySensors() throws NullPointerException {
        Sensor uvSensor = null;
        if (context == null || sensorManager == null) {
            throw new NullPointerException("SensorExtension : Context is null.");
        }
        // The platform lookups run once per instance; later calls return without reading the
        // sensors again.
        if (!sensorsQueried) {
            boolean tempUvSensor = false;
            boolean tempIrSensor = false;
            boolean tempRedSensor = false;
            boolean tempGreenSensor = false;
            boolean tempBlueSensor = false;

            // These platform type numbers are the same ones SsensorManager.toSensorType maps
            // TYPE_ULTRA_VIOLET through TYPE_HRM_LED_BLUE to.
            uvSensor = sensorManager.getDefaultSensor(65565);
            if (uvSensor != null) {
                tempUvSensor = true;
                // The vendor match is a case-insensitive substring test, and maximVendor is only
                // ever set, never cleared.
                if (uvSensor.getVendor().toLowerCase().contains(MAXIM_VENDOR.toLowerCase())) {
                    maximVendor = true;
                }
            }
            Sensor irSensor = null, redSensor = null, greenSensor = null, blueSensor = null;
            irSensor = sensorManager.getDefaultSensor(65571);
            redSensor = sensorManager.getDefaultSensor(65572);
            greenSensor = sensorManager.getDefaultSensor(65573);
            blueSensor = sensorManager.getDefaultSensor(65574);

            tempIrSensor = (irSensor != null);
            tempRedSensor = (redSensor != null);
            tempGreenSensor = (greenSensor != null);
            tempBlueSensor = (blueSensor != null);
            // All five flags are assigned together, after every lookup has returned.
            this.uvSensorAvailable = tempUvSensor;
            this.irSensorAvailable = tempIrSensor;
            this.redSensorAvailable = tempRedSensor;
            this.greenSensorAvailable = tempGreenSensor;
            this.blueSensorAvailable = tempBlueSensor;

            sensorsQueried = true;
        }
    }

    /**
     * Check if feature type is enable or not.<br>
     * If the feature is supported and enable, then this functions returns true.<br>
     * otherwise, return false<br>
     *
     * @param requiredFeatureType int
     * @return enable/disable
     * @throws IllegalStateException if this instance is not initialized.
     * @throws IllegalStateException if context is null.
     * @throws IllegalArgumentException if requiredFeatureType is invalid.
     * @see #TYPE_ULTRA_VIOLET
     * @see #TYPE_HRM_LED_BLUE
     * @see #TYPE_HRM_LED_RED
     * @see #TYPE_HRM_LED_GREEN
     * @see #TYPE_HRM_LED_IR
     */
    @Override
    public boolean isFeatureEnabled(int requiredFeatureType) {
        // Callable only after initialize has set initialized. That includes the calls made inside
        // initialize itself.
        if (!initialized) {
            throw new IllegalStateException("SensorExtension : initialize() should be called.");
        }
        if (context == null) {
            throw new IllegalStateException(
                    "SensorExtension : initialize() is not called.");
        }
        // Accepted values are 1 to MAX_FEATURE_TYPE, so 0 or 6 throws IllegalArgumentException
        // rather than returning false. MAX_FEATURE_TYPE must track the highest TYPE_ constant.
        if (requiredFeatureType < 1 || requiredFeatureType > MAX_FEATURE_TYPE) {
            throw new IllegalArgumentException(
                    "SensorExtension : Type value is wrong.");
        }

        boolean result = false;
        switch (requiredFeatureType) {
            case TYPE_ULTRA_VIOLET:
                result = uvSensorAvailable;
                break;

            case TYPE_HRM_LED_IR:
                result = irSensorAvailable;
                break;

            case TYPE_HRM_LED_RED:
                result = redSensorAvailable;
                break;

            case TYPE_HRM_LED_GREEN:
                result = greenSensorAvailable;
                break;

            case TYPE_HRM_LED_BLUE:
                result = blueSensorAvailable;
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * checks whether the initialize() function has been performed successfully.
     * @return boolean
     */
    boolean isInitialized() {
        return initialized;
    }

    /**
     * Return the version code of SDK
     * @return version code
     */
    @Override
    public int getVersionCode() {
        return VERSION_CODE;
    }

    /**
     * Return the version name of SDK
     * @return version name
     */
    @Override
    public String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * Get the UV library cache path
     * @return String cache path of UV library
     */
    protected String getUvAppCachePath() {
        // This is a static path set by initialize. It stays an empty string until a UV sensor was
        // found and a cache directory was available.
        return uvLibraryPath;
    }

    /**
     * JNI load flag
     * @return boolean flag of JNI loaded
     */
    protected boolean getJNIloaded() {
        return jniLoaded;
    }

    /**
     * Extraction resources from Java library
     * To use Java and JNI library together
     */
    private static class ResourceExtractor {
        /**
         * Streams a classpath resource into targetPath in 1024-byte chunks, replacing any existing
         * file. A missing resource throws FileNotFoundException before the target file is opened.
         * Both streams are closed in finally, output first.
         */
        public static void copyResource(String resourcePath, String targetPath) throws IOException {
            byte[] buffer = new byte[1024];
            InputStream is = ResourceExtractor.class.getResourceAsStream(resourcePath);
            if (is == null) {
                throw new FileNotFoundException("SensorExtension : not found in Java libs.");
            }

            FileOutputStream os = new FileOutputStream(targetPath);
            try {
                while (true) {
                    int byteCount;
                    try {
                        byteCount = is.read(buffer);
                    } catch (IOException ex) {
                        throw ex;
                    }

                    if (byteCount == -1)
                        break;
                    os.write(buffer, 0, byteCount);
                }
            } finally {
                os.close();
                is.close();
            }
        }
    }

    private static class VersionStrings {
        public static final String VERSION_1_0_0 = "1.0.0";
        public static final String VERSION_1_0_2 = "1.0.2";
        public static final String VERSION_1_0_3 = "1.0.3";
        public static final String VERSION_1_0_4 = "1.0.4";
        public static final String VERSION_1_1_0 = "1.1.0";
        public static final String VERSION_1_1_1 = "1.1.1";
        public static final String VERSION_1_1_2 = "1.1.2";
        public static final String VERSION_1_1_3 = "1.1.3";
        public static final String VERSION_1_1_4 = "1.1.4";
        public static final String VERSION_1_1_5 = "1.1.5";
        public static final String VERSION_1_1_6 = "1.1.6";
        public static final String VERSION_1_2_0 = "1.2.0";
    }

    private static class FeatureCodes {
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
        public static final int CODE_11 = 11;
        public static final int CODE_12 = 12;
    }
}
