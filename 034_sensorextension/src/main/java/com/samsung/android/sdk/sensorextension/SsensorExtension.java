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
 * Manages access to the sensors extension of the device.
 */
public class SsensorExtension implements SsdkInterface {

    private static final String TAG = "SensorExtension";

    private static final int VERSION_CODE = 4;

    private static final String VERSION_NAME = "1.0.4";

    private Context context;

    private boolean initialized = false;

    private boolean sensorChecked = false;

    private boolean uvSupported = false;

    private SensorManager sensorManager = null;

    /**
     * Feature type of the ultra violet sensor, to be passed to isFeatureEnabled.
     */
    public static final int TYPE_ULTRA_VIOLET = 1;

    /**
     * This value is for check type internally.
     */
    static final int ULTRA_VIOLET_TYPE = 1;

    private static final String VENDOR_MAXIM = "Maxim";

    private boolean maximVendor = false;

    /**
     * Initializes the SsensorExtension instance and loads the native libraries of the UV sensor.
     * @param context Application's context.
     * @throws SsdkUnsupportedException  This exception is thrown when the vendor or the device is not supported.
     *
     * @throws IllegalArgumentException : This exception is thrown when input parameter is null.
     *                                    Or input parameter is not valid context.
     *
     * @throws IllegalStateException : This exception is thrown when this instance is already initialized.
     */
    @Override
    public void initialize(Context context) throws SsdkUnsupportedException  {
        // A second call throws here, before any field is touched, so an initialized instance keeps
        // its state.
        if (initialized == true) {
            throw new IllegalStateException(TAG + " : Already initialized.");
        }

        if (context == null) {
            throw new IllegalArgumentException(TAG + " : Context is null.");
        }

        try {
            // If getSystemService throws IllegalStateException, it is reported as
            // IllegalArgumentException, so an unusable context reads as bad input to the caller.
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(TAG + " : passed context is Invalid.");
        }

        // The vendor check runs after the context checks, so a null or unusable context is
        // reported before an unsupported vendor.
        if (!SsdkVendorCheck.isSamsungDevice()) {
            throw new SsdkUnsupportedException(android.os.Build.BRAND + " is not supported.",
                    SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        }

        // Stays false until detectUvSensor has set sensorChecked; isFeatureEnabled below throws
        // while this is false.
        this.initialized = false;
        this.context = context;
        /* Change initialized variable to true for "isFeatureEnabled()" API will work properly */
        try {
            // The NullPointerException only comes from a null context or sensorManager. It is
            // printed and swallowed, which leaves sensorChecked false, so isFeatureEnabled below
            // throws IllegalStateException instead of the unsupported-device exception.
            detectUvSensor();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (this.sensorChecked == true) {
            this.initialized = true;
        }

        // With no UV sensor, initialized goes back to false before throwing, so SsensorManager
        // refuses this instance and initialize can be called again.
        if (isFeatureEnabled(SsensorExtension.TYPE_ULTRA_VIOLET) == false) {
            this.initialized = false;
            throw new SsdkUnsupportedException(TAG + " : This Device is not supported.",
                    SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
        } else {
            this.initialized = true;
        }

        // Each library is extracted only when its cache file is absent. An existing file is loaded
        // as is and never rewritten.
        String sLibrary_maxim = this.context.getCacheDir().getAbsolutePath() + "/libuv.so";
        File fileLibrary_maxim = new File(sLibrary_maxim);
        boolean exist = fileLibrary_maxim.exists();

        // copy library to the cache directory
        if (false == exist) {
            try {
                // A failed extraction is only printed. If no file was written, System.load below
                // fails, and that is only printed too.
                ResourceExtractor.extract("/native-lib/libuv.a", sLibrary_maxim);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            System.load(sLibrary_maxim);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        sLibrary_maxim = null;

        // libMxmUVSensor-jni
        String sJni_Library_maxim = this.context.getCacheDir().getAbsolutePath() + "/libMxmUVSensor-jni.so";
        File fileJniLibrary_maxim = new File(sJni_Library_maxim);
        boolean existJni = fileJniLibrary_maxim.exists();

        // copy library to the cache directory
        if (false == existJni) {
            try {
                ResourceExtractor.extract("/native-lib/libMxmUVSensor-jni.a", sJni_Library_maxim);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            System.load(sJni_Library_maxim);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the sensor service once. After sensorChecked is set, later calls change nothing.
     */
    private void detectUvSensor() throws NullPointerException {
        if (context == null || sensorManager == null) {
            throw new NullPointerException(TAG + " : Context is null.");
        }

        if (sensorChecked == false) {
            // UV Sensor
            Sensor sensor = null;
            sensor = sensorManager.getDefaultSensor(65565);
            if (sensor != null) {
                uvSupported = true;
                // Both sides are lowercased, so any vendor string containing VENDOR_MAXIM in any
                // case sets maximVendor.
                String strVendor = sensor.getVendor().toLowerCase();
                if (strVendor.contains(VENDOR_MAXIM.toLowerCase())) {
                    maximVendor = true;
                }
            }

            sensorChecked = true;
        }
    }

    /**
     * This method return whether this feature is available. This method can also be used to check
     * whether a device supports the features through the SsensorExtension.
     * @param type feature type.
     * @throws IllegalStateException : This error can be occurred because of initialize(). Please see above.
     * @throws IllegalArgumentException : This error can be occurred if type not supported.
     * @return true if the feature enabled, otherwise false.
     */
    public boolean isFeatureEnabled(int type) {
        if (initialized == false) {
            throw new IllegalStateException(TAG + " : initialize() should be called.");
        }

        if (context == null) {
            throw new IllegalStateException(TAG + " : initialize() is not called.");
        }

        // Both bounds are 1, so every type other than TYPE_ULTRA_VIOLET throws here.
        if (type < TYPE_ULTRA_VIOLET || type > ULTRA_VIOLET_TYPE) {
            throw new IllegalArgumentException(TAG + " : Type value is wrong.");
        }

        switch(type) {
        case TYPE_ULTRA_VIOLET:
            return uvSupported;
        default:
            return false;
        }
    }

    boolean isInitialized() {
        return initialized;
    }

    @Override
    public int getVersionCode() {
        return VERSION_CODE;
    }

    @Override
    public String getVersionName() {
        return VERSION_NAME;
    }

    private static class VersionNames {
        public static final String VERSION_1_0_0 = "1.0.0";
        public static final String VERSION_1_0_2 = "1.0.2";
        public static final String VERSION_1_0_3 = "1.0.3";
        public static final String VERSION_1_0_4 = "1.0.4";
    }

    private static class StatusCodes {
        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
        public static final int CODE_4 = 4;
    }

    private static class ResourceExtractor {
        /**
         * Copies a class-path resource to targetPath in 1024-byte chunks and overwrites any
         * existing file. A missing resource throws before the target file is created.
         */
        public static void extract(String resourceName, String targetPath) throws IOException {
            byte[] buffer = new byte[1024];
            InputStream in = ResourceExtractor.class.getResourceAsStream(resourceName);
            if (in == null) {
                throw new FileNotFoundException(TAG + " : not found in Java libs.");
            }

            OutputStream out = new FileOutputStream(targetPath);
            try {
                int size;
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
            } finally {
                out.close();
                in.close();
            }
        }
    }
}
