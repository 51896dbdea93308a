package com.samsung.android.sdk.sensorextension;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * This class is to get SensorList and listen to events for sensors. <br>
 */
public class SsensorManager {

    private static final String LOG_TAG = "SensorExtension";
    public static final int SENSOR_STATUS_UNRELIABLE = 0;
    public static final int SENSOR_STATUS_ACCURACY_LOW = 1;
    public static final int SENSOR_STATUS_ACCURACY_MID = 2;
    public static final int SENSOR_STATUS_ACCURACY_HIGH = 3;
    private SensorManager sensorManager = null;
    private SsensorExtension sensorExtension = null;
    private Context context = null;
    /**
     * Filled once in the constructor with at most one Ssensor per type 1..3, and not changed
     * afterwards.
     */
    private ArrayList sensors = new ArrayList();
    /**
     * Listener maps -> key : listener value : Adapter
     */
    private final Hashtable triggerListeners = new Hashtable();
    /**
     * Each key is an SsensorEventListener and each value is its adapter. One adapter serves that
     * listener for every sensor it is registered with.
     */
    private final Hashtable eventListeners = new Hashtable();

    private MaximUVSensor uvSensor = null;
    private Sensor defaultUvSensor = null;
    /**
     * True only when a UV sensor exists and its vendor matches. The trigger calls use it to choose
     * between MaximUVSensor and the platform SensorManager.
     */
    private boolean isMaximUv = false;
    private static final String VENDOR_MAXIM = "MAXIM";

    /**
     * It is constructor for SsensorManager <br>
     * para role : Check validation of context and initialize SensorManager. </br>
     *
     * @param context    the context
     * @param ssensorex  The SensorExtension instance
     * @throws IllegalArgumentException  A parameter is null or invalid
     * @throws IllegalStateException  SensorExtension is not initialized
     */
    public SsensorManager(Context context, SsensorExtension ssensorex) {
        if (context == null) {
            throw new IllegalArgumentException(LOG_TAG + " : passed parameter context should not Null");
        }

        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(LOG_TAG + " : passed context is Invalid.");
        }

        if (ssensorex == null) {
            throw new IllegalArgumentException(LOG_TAG + " : passed parameter ssensorextension should not Null");
        }

        this.sensorExtension = ssensorex;
        // This check comes after the null check, so a null argument reports
        // IllegalArgumentException first.
        if (!this.sensorExtension.isInitialized()) {
            throw new IllegalStateException(LOG_TAG + " : passed parameter ssensorextension was not initialized.");
        }

        this.context = context;

        // Perform UV vendor check only if UV sensor present
        this.uvSensor = new MaximUVSensor(this.context, Ssensor.TYPE_UV_VENDOR);
        this.defaultUvSensor = sensorManager.getDefaultSensor(Ssensor.TYPE_UV_VENDOR);

        if (this.defaultUvSensor != null) {
            this.isMaximUv = this.defaultUvSensor.getVendor().toLowerCase().contains(VENDOR_MAXIM.toLowerCase());
        }

        int type = SsensorExtension.TYPE_ULTRA_VIOLET;
        // Walks types 1..MAX_SENSOR_INDEX (3) and skips missing sensors, so the list holds 0 to 3
        // entries.
        while (type <= Ssensor.MAX_SENSOR_INDEX) {
            Ssensor ssensor = null;
            if (type == Ssensor.TYPE_ULTRA_VIOLET) {
                // A matching-vendor UV entry comes from getDefaultSensor, which may log usage and
                // need that permission. All other entries are built straight from the platform
                // manager, with no HRM permission check and no logging.
                if (!this.isMaximUv) {
                    Sensor sensor = sensorManager.getDefaultSensor(toAndroidSensorType(type));
                    ssensor = (sensor != null) ? new Ssensor(sensor) : null;
                } else ssensor = getDefaultSensor(Ssensor.TYPE_ULTRA_VIOLET);
            } else {
                Sensor av = sensorManager.getDefaultSensor(toAndroidSensorType(type));
                ssensor = (av != null) ? new Ssensor(av) : null;
            }
            if (ssensor != null) {
                this.sensors.add(ssensor);
            }
            type++;
        }
    }

    /**
     * This is to get default sensor<br>
     * Required permissions<br>
     * android.permission.BODY_SENSORS (API 23 and above) or com.samsung.permission.SSENSOR_HRM_RAW_PPG (below API 23)
     * only for {@link Ssensor#TYPE_HRM_LED_IR Ssensor.TYPE_HRM_LED_IR} and {@link Ssensor#TYPE_HRM_LED_RED Ssensor.TYPE_HRM_LED_RED} <br>
     * Get default sensor with only type, not name. <br>
     * If type is an HRM sensor, check permissions. <br>
     * If permissions were not allowed, throw SecurityException. <br>
     * If type is supported, get default sensor by SensorManager and create ssensor   </br>
     *
     * @param type Sensor type
     *
     * @return  SensorSdk Sensor, or null if not available
     * @throws SecurityException  Permission is not declared
     */
    public Ssensor getDefaultSensor(int type) {
        // Permission is checked before the type range, so an HRM type throws SecurityException
        // even when the sensor is absent. Below API 23 (M) the vendor permission is required; from
        // 23 on, BODY_SENSORS.
        if (Ssensor.TYPE_HRM_LED_IR == type || Ssensor.TYPE_HRM_LED_RED == type) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (this.context.checkCallingOrSelfPermission("com.samsung.permission.SSENSOR_HRM_RAW_PPG")
                        != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException("com.samsung.permission.SSENSOR_HRM_RAW_PPG was not declared");
                }
            } else {
                if (this.context.checkCallingOrSelfPermission("android.permission.BODY_SENSORS")
                        != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException("android.permission.BODY_SENSORS was not declared");
                }
            }

        }

        Sensor sensor = null;
        int sensorType = -1;
        //check type is supported
        if (type >= SsensorExtension.TYPE_ULTRA_VIOLET && type <= Ssensor.MAX_SENSOR_INDEX) {
            sensorType = toAndroidSensorType(type);
            sensor = this.sensorManager.getDefaultSensor(sensorType);

            // Log the SensorExtension feature usage.
            try {
                // Logging runs on every in-range call, including when the sensor is absent and
                // when called from event callbacks. A SecurityException is rethrown naming the
                // missing permission.
                logFeatureUsage(context);
            } catch (SecurityException s) {
                throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required.");
            }

            return (sensor == null) ? null : new Ssensor(sensor);
        } else {
            // An out-of-range type returns null instead of throwing.
            Log.d(LOG_TAG, "Passed type is not supported in this device.");
            return null;
        }
    }

    /**
     * This is to get the list of sensors available. <br>
     * para role : Throw IllegalStateException if sensor manager is not available  <br>
     * if sensor type is TYPE_ALL, return sensor list      <br>
     * if sensor type is other, add right sensorlist contain type to list and return Collections unmodifiableList        </br>
     *
     * @param type  Type of the sensor
     *
     * @return     Sensor list
     * @throws IllegalStateException  sensor manager is not available
     */
    public List getSensorList(int type) {
        if (this.sensorManager == null) {
            throw new IllegalStateException(LOG_TAG + " : This is not instance.");
        }

        // TYPE_ALL returns the internal list itself, not a copy. Other types get an unmodifiable
        // filtered list, which is empty when nothing matches.
        if (type == Ssensor.TYPE_ALL) {
            return sensors;
        } else {
            List list = new ArrayList();
            for (Ssensor ssensor : (ArrayList<Ssensor>) sensors) {
                if (ssensor.getType() == type) {
                    list.add(ssensor);
                }
            }
            return Collections.unmodifiableList(list);
        }
    }
    /**
     * Register the Sensor listener. <br>
     * if (EVENT_CONTINUOUS == Ssensor.mapEventMode(sensor.getType())) <br>
     * para role : This is to register the Sensor listener for continuous sensors  <br>
     * check if listener is already registered, if not, register now.  <br>
     * Only HRM sensors are registered with the platform sensor manager. </br>
     *
     * @param listener the listener to register
     * @param sensor the continuous sensor
     * @param samplingPeriodUs   Sensor delay (0 to 3), other values use 3
     *
     * @return <code>true</code> if the sensor was registered, <code>false</code> otherwise.
     */
    public boolean registerListener(SsensorEventListener listener, Ssensor sensor, int samplingPeriodUs) {

        boolean result = false;

        if (listener == null) {
            throw new IllegalArgumentException(LOG_TAG + " listener is null !");
        }

        if (sensor == null) {
            throw new IllegalArgumentException(LOG_TAG + " sensor is null !");
        }

        // Only HRM IR and RED map to EVENT_CONTINUOUS. UV, TYPE_UNKNOWN and out-of-range types
        // throw here.
        if (Ssensor.EVENT_CONTINUOUS != Ssensor.mapEventMode(sensor.getType())) {
            throw new IllegalArgumentException(LOG_TAG + "This sensor is not continuous Event");
        }

        // Check if listener is already in eventListener list.
        // if not, put this new listener to Map eventListeners.
        SensorListenerAdapter adapter = (SensorListenerAdapter) this.eventListeners.get(listener);
        // The adapter is stored before the type and rate checks, so a call that returns false
        // still leaves the listener in eventListeners.
        if (adapter == null) {
            adapter = wrapSensorListener(listener);
            this.eventListeners.put(listener, adapter);
        }
        //check if adapter is null
        if (adapter == null) {
            return false;
        }
        //check Type of sensor is valid
        int androidType = toAndroidSensorType(sensor.getType());
        if (androidType < 0) {
            return false;
        }

        if (sensor.getType() == Ssensor.TYPE_HRM_LED_IR ||
                sensor.getType() == Ssensor.TYPE_HRM_LED_RED) {

            // Check data report rate is valid
            if (samplingPeriodUs < 0 || samplingPeriodUs > 3) {
                // Values 0..3 are the SensorManager.SENSOR_DELAY_* constants (FASTEST to NORMAL).
                // Any other value, including a microsecond period such as 20000, becomes
                // SENSOR_DELAY_NORMAL.
                samplingPeriodUs = SensorManager.SENSOR_DELAY_NORMAL;
            }

            android.hardware.Sensor mSensor = this.sensorManager.getDefaultSensor(androidType);
            // Register sensor with given platform sampling rate. default is SENSOR_DELAY_NORMAL.
            return this.sensorManager.registerListener(adapter, mSensor, samplingPeriodUs);
        }
        // Reached only for a continuous type other than HRM. No such type exists, so the result is
        // false.
        return result;
    }

    /**
     * Unregisters an Sensor listener that has been registered. <br>
     *
     * @param listener the registered listener
     * @param sensor the continuous sensor
     */
    public void unregisterListener(SsensorEventListener listener, Ssensor sensor) {
        // Check if listener is null or not.
        if (listener == null) {
            throw new IllegalArgumentException(LOG_TAG + " listener is null");
        }

        // Check if sensor is null or not.
        if (sensor == null) {
            throw new IllegalArgumentException(LOG_TAG + " sensor is null");
        }

        // If sensor is not a continuous sensor, throw exception.
        if (Ssensor.EVENT_CONTINUOUS != Ssensor.mapEventMode(sensor.getType())) {
            throw new IllegalArgumentException(LOG_TAG + "This sensor is not continuous Event");
        }

        // Holding the map's monitor keeps another unregister from running between containsKey and
        // remove.
        synchronized (eventListeners) {
            //check Map if listener is in Map
            if (this.eventListeners.containsKey(listener)) {
                //remove listener registered before
                SensorListenerAdapter adapter = (SensorListenerAdapter) this.eventListeners.remove(listener);
                // Check if adapter is null.
                if (adapter == null) {
                    return;
                }

                // If sensor is HRM unregister ppg fast listener
                if (sensor.getType() == Ssensor.TYPE_HRM_LED_IR ||
                        sensor.getType() == Ssensor.TYPE_HRM_LED_RED) {
                    // This unregisters the adapter from every sensor at once, so a listener
                    // registered on both IR and RED stops receiving from both.
                    this.sensorManager.unregisterListener(adapter);
                }
            }
            // Throw only if other listeners are registered.
            else if (eventListeners.size() > 0) {
                throw new IllegalArgumentException(LOG_TAG + "passed parameter listener is not registered with the listener");
            }
        }
    }

    /**
     * Requests a one time event from a trigger sensor. <br>
     * if UV sensor, register with the Maxim UV sensor or the platform UV sensor, <br>
     * else get default sensor with type and request trigger sensor. <br>
     *
     * @param listener the listener to notify
     * @param sensor the one time event sensor
     *
     * @return true if the request succeeded
     * @throws IllegalArgumentException A parameter is null or the sensor is not one time event
     * @throws IllegalStateException The sensor manager is not available
     */
    public boolean requestTriggerSensor(StriggerEventListener listener, Ssensor sensor) {

        // Check if request trigger listener is null.
        if (listener == null) {
            throw new IllegalArgumentException(LOG_TAG + " : passed parameter listener is null.");
        }

        // Check if sensor is null.
        if (sensor == null) {
            throw new IllegalArgumentException(LOG_TAG + " : passed parameter sensor is null.");
        }

        // Check if sensor is registered for one time trigger.
        // If it is not a one time trigger sensor, throw exception.
        if (Ssensor.EVENT_ONE_SHOT != Ssensor.mapEventMode(sensor.getType())) {
            throw new IllegalArgumentException(LOG_TAG + " : This sensor is not one time event.");
        }

        if (this.sensorManager == null) {
            throw new IllegalStateException(LOG_TAG + " : This is not instance.");
        }
        // Check if listener is in TriggerSensor list.
        // if not, put this new listener to Map triggerListeners.
        SensorListenerAdapter adapter = (SensorListenerAdapter) this.triggerListeners.get(listener);
        if (adapter == null) {
            adapter = wrapTriggerListener(listener);
            this.triggerListeners.put(listener, adapter);
        }
        //check if adapter is null
        if (adapter == null) {
            return false;
        }

        int androidType = toAndroidSensorType(sensor.getType());
        if (androidType < 0) {
            return false;
        }
        boolean processResult = false;
        // Support UV sensor.
        if (sensor.getType() == Ssensor.TYPE_ULTRA_VIOLET) {
            // The matching vendor goes through MaximUVSensor. Other UV sensors are registered as
            // streaming listeners at SENSOR_DELAY_NORMAL, and the adapter cancels after the first
            // event, which makes them one-shot.
            if (isMaximUv) {
                // Maxim UV Sensor Registration
                processResult = this.uvSensor.register(adapter, 5000, 10000);
            } else {
                // Other UV sensor Registration
                processResult = this.sensorManager.registerListener(adapter,
                                this.defaultUvSensor,
                                SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        // If not UV sensor type send it to the default sensor
        else {
            // Only UV maps to EVENT_ONE_SHOT, so this branch runs only if another one-shot type is
            // added.
            android.hardware.Sensor mSensor = this.sensorManager.getDefaultSensor(androidType);
            processResult = this.sensorManager.requestTriggerSensor(adapter, mSensor);
        }
        return processResult;
    }
    /**
     * Cancels receiving events for the given trigger sensor. <br>
     *
     * @param listener the registered listener
     * @param sensor the one time event sensor
     */
    public void cancelTriggerSensor(StriggerEventListener listener, Ssensor sensor) {
        if (listener == null) {
            throw new IllegalArgumentException(LOG_TAG + " listener is null");
        }

        if (sensor == null) {
            throw new IllegalArgumentException(LOG_TAG + " sensor is null");
        }

        if (Ssensor.EVENT_ONE_SHOT != Ssensor.mapEventMode(sensor.getType())) {
            throw new IllegalArgumentException(LOG_TAG + "This sensor is not one time event");
        }

        if (this.sensorManager == null) {
            throw new IllegalStateException(LOG_TAG + " Fail to access SensorService.");
        }

        // An unknown listener is ignored silently here. This lets both the adapter's automatic
        // cancel and the caller's cancel run without the second one throwing.
        synchronized (triggerListeners) {
            //check Map if listener is in Map
            if (this.triggerListeners.containsKey(listener)) {
                //remove listener registered before
                SensorListenerAdapter adapter = (SensorListenerAdapter) this.triggerListeners.remove(listener);
                if (adapter == null) {
                    return;
                }
                int androidType = toAndroidSensorType(sensor.getType());

                // Support UV sensor.
                if (sensor.getType() == Ssensor.TYPE_ULTRA_VIOLET) {
                    if (isMaximUv) {
                        this.uvSensor.unregister(adapter);
                    } else {
                        sensorManager.unregisterListener(adapter);
                    }
                }
                else {
                    // Reached only for a one-shot type other than UV, and no such type exists.
                    android.hardware.Sensor mSensor = this.sensorManager.getDefaultSensor(androidType);
                    this.sensorManager.cancelTriggerSensor(adapter, mSensor);

                }
            }
        }
    }

    /**
     * Wraps a trigger listener in an adapter. <br>
     *
     * @param stel object contain listener
     *
     * @return  object contain adapter, or null if the listener is null
     */
    private SensorListenerAdapter wrapTriggerListener(StriggerEventListener stel) {
        SensorListenerAdapter adapter = null;
        if (stel != null) {
            adapter = new SensorListenerAdapter(stel);
        }
        return adapter;
    }

    /**
     * Wraps a sensor event listener in an adapter. <br>
     *
     * @param sel object contain listener
     *
     * @return  object contain adapter, or null if the listener is null
     */
    private SensorListenerAdapter wrapSensorListener(SsensorEventListener sel) {
        SensorListenerAdapter adapter = null;
        if (sel != null) {
            adapter = new SensorListenerAdapter(sel);
        }
        return adapter;
    }

    /**
     * Maps an Ssensor type to the vendor-defined Android sensor type.
     *
     * @param asy Ssensor type
     *
     * @return Android sensor type, or -1 if the type is not supported
     */
    private int toAndroidSensorType(int asy) {

        int type = -1;
        //check if type is supported
        if (asy >= SsensorExtension.TYPE_ULTRA_VIOLET && asy <= Ssensor.MAX_SENSOR_INDEX) {
            //check type and assign type
            switch (asy) {
            case Ssensor.TYPE_ULTRA_VIOLET:
                type = Ssensor.TYPE_UV_VENDOR;
                break;
            case Ssensor.TYPE_HRM_LED_IR:
                type = Ssensor.TYPE_HRM_LED_IR_VENDOR;
                break;
            case Ssensor.TYPE_HRM_LED_RED:
                type = Ssensor.TYPE_HRM_LED_RED_VENDOR;
                break;
            }
        }

        return type;
    }

    /**
     * To support Samsung Features Survey.
     * If Floating feature "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE" is enabled, initiate logging.
     */
    private void logFeatureUsage(Context context) {

        // Send the package name and version code to the Logging broadcaster.
        ContentValues values;
        Intent updateIntent;
        // isFloatingSurveyEnabled returns false when reflection fails, so on devices without the
        // feature class nothing is checked or sent.
        if (isFloatingSurveyEnabled()) {
            // Check permissions
            if (context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") !=
                    PackageManager.PERMISSION_GRANTED) {
                // Thrown without a message. getDefaultSensor converts it into one that names the
                // permission.
                throw new SecurityException();
            }
            // Prepare the values for logging.
            values = new ContentValues();
            String appId = this.getClass().getPackage().getName();
            // For example, an app com.example.app with version code 9 logs feature
            // "com.example.app#9", while app_id is this SDK's own package name.
            String feature = context.getPackageName() + "#" + this.sensorExtension.getVersionCode();
            String extra = "getDefaultSensor";

            values.put("app_id", appId);
            values.put("feature", feature);
            values.put("extra", extra);
            // Log the feature usage data
            updateIntent = new Intent();
            updateIntent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
            updateIntent.putExtra("data", values);
            // setPackage limits delivery of the broadcast to that one package.
            updateIntent.setPackage("com.samsung.android.providers.context");
            context.sendBroadcast(updateIntent);
        }
    }

    /**
     * check that floating feature SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE is enabled
     *
     * @return true if SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE is enabled
     */
    private boolean isFloatingSurveyEnabled() {
        try {
            Class<?> featureClass = Class
                            .forName("com.samsung.android.feature.FloatingFeature");
            Method featureGetMethod = featureClass.getMethod("getInstance");
            // getInstance is invoked with a null target, as a static method.
            Object object = featureGetMethod.invoke(null);

            featureGetMethod = featureClass.getMethod("getEnableStatus", String.class);
            boolean status = ((Boolean) featureGetMethod.invoke(object,
                            "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE"))
                            .booleanValue();

            return status;
        } catch (Exception e) {
            // Feature not available on this device
        }
        return false;
    }

    /**
     * One adapter type serves both roles. Built from a trigger listener it has only
     * triggerListener set, and built from an event listener only sensorListener; each callback
     * uses the one that applies.
     */
    private class SensorListenerAdapter
            extends TriggerEventListener
            implements android.hardware.SensorEventListener, UvCallback {

        private StriggerEventListener triggerListener = null;
        private SsensorEventListener sensorListener = null;

        public SensorListenerAdapter(StriggerEventListener listener) {
            this.triggerListener = listener;
        }

        public SensorListenerAdapter(SsensorEventListener listener) {
            this.sensorListener = listener;
        }
        @Override
        public void onMaximUVSensorChanged(UvData event) {
            // getDefaultSensor also runs the usage logging, so a missing survey permission
            // surfaces as SecurityException inside this callback.
            Ssensor ssensor = SsensorManager.this.getDefaultSensor(Ssensor.TYPE_ULTRA_VIOLET);
            SsensorEvent sEvent = new SsensorEvent(ssensor, event);
            // The listener runs before the automatic cancel. If it cancels from inside onTrigger,
            // the cancel below finds no map entry and does nothing.
            this.triggerListener.onTrigger(sEvent);

            // Automatically cancel the sensor since it is a one time trigger.
            SsensorManager.this.cancelTriggerSensor(triggerListener, ssensor);
        }
        @Override
        public void onTrigger(TriggerEvent event) {
            // Events are delivered through onMaximUVSensorChanged and onSensorChanged.
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        @Override
        public void onSensorChanged(android.hardware.SensorEvent event) {
            // Matches the raw UV vendor type 65565. HRM events go to the else branch: their raw
            // types 65571 and 65572 are outside 1..3, so mapEventMode returns -1, not
            // EVENT_ONE_SHOT, and they reach sensorListener.
            if (event.sensor.getType() == SsensorManager.this.toAndroidSensorType(Ssensor.TYPE_ULTRA_VIOLET)) {
                Ssensor ssensor = new Ssensor(event.sensor);
                SsensorEvent sEvent = new SsensorEvent(event);
                this.triggerListener.onTrigger(sEvent);

                // Automatically cancel the sensor since it is a one time trigger.
                SsensorManager.this.cancelTriggerSensor(triggerListener, ssensor);
            } else if (Ssensor.mapEventMode(event.sensor.getType()) != Ssensor.EVENT_ONE_SHOT ){

                SsensorEvent sEvent = new SsensorEvent(event);
                this.sensorListener.OnSensorChanged(sEvent);
            }
        }
    }
}
