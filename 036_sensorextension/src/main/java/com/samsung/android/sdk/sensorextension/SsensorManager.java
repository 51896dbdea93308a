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
 * SsensorManager class
 * <p>
 * This class is used to have control of sensor devices connected to the phone.<br>
 * Listeners are callback functions which will be called when sensors send information.<br>
 * Registration is to send commands/requests to sensor hubs so they can operate a sensor.<br>
 * The SSensorManager instance which provides access to sensor services
 * should be able to get access to sensors and provides related functions.<br>
 * <p>
 * To use this function, the permission "android.permission.BODY_SENSORS"
 * or "com.samsung.permission.SSENSOR_HRM_RAW_PPG" is required.<br>
 */
public class SsensorManager {
    /**
     * Log tag.
     */
    private static final String TAG = "SensorExtension";

    /**
     * Sensor status - unreliable
     *
     * @hide
     */
    public static final int SENSOR_STATUS_UNRELIABLE = 0;

    /**
     * Sensor status - accuracy low
     */
    public static final int SENSOR_STATUS_ACCURACY_LOW = 1;

    /**
     * Sensor status - accuracy mid
     */
    public static final int SENSOR_STATUS_ACCURACY_MID = 2;

    /**
     * Sensor status - accuracy high
     */
    public static final int SENSOR_STATUS_ACCURACY_HIGH = 3;
    /**
     * Context from instantiating object
     */
    private Context context;

    /**
     * SensorManager
     */
    private SensorManager sensorManager = null;

    /**
     * SsensorExtension
     */
    private SsensorExtension extension = null;

    /**
     * ListenerAdapter
     */
    private ListenerAdapter currentAdapter = null;

    /**
     * Whether there is active listener or not
     */
    private boolean hasActiveListener = false;

    /**
     * List of sensor objects
     */
    private ArrayList sensorList = new ArrayList();

    /**
     * Hash table to save trigger listeners
     */
    private final Hashtable triggerAdapters = new Hashtable();

    /**
     * Hash table to save event listeners
     */
    private final Hashtable sensorAdapters = new Hashtable();

    /**
     * Interface of Maxim UV sensor adapter
     */
    private MaximUVSensor maximUvSensor;

    /**
     * UV sensor object
     */
    private Sensor uvSensor = null;

    /**
     * Flag of using Maxim UV sensor
     */
    private boolean useMaximUvSensor = false;

    /**
     * Maxim Vendor
     */
    private static final String MAXIM_VENDOR = "MAXIM";

    /**
     * Holds one entry per registerListener call, used to track which sensors each event listener
     * is still registered on.
     */
    private List registrations = new ArrayList();

    /**
     * Creates a manager bound to an initialized SsensorExtension.
     *
     * @throws IllegalArgumentException if context or ssensorExtension is null, or context is invalid.
     * @throws IllegalStateException if ssensorExtension was not initialized.
     */
    public SsensorManager(Context appContext, SsensorExtension ssensorExtension) {
        // The extension must already be initialized, because the isFeatureEnabled call below
        // throws otherwise.
        if (appContext == null) {
            throw new IllegalArgumentException("SensorExtension : passed parameter context should not Null");
        }

        try {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException("SensorExtension : passed context is Invalid.");
        }

        if (ssensorExtension == null) {
            throw new IllegalArgumentException("SensorExtension : passed parameter ssensorextension should not Null");
        }
        this.extension = ssensorExtension;
        if (this.extension.isInitialized() == false) {
            throw new IllegalStateException("SensorExtension : passed parameter ssensorextension was not initialized.");
        }
        this.context = appContext;

        // MaximUVSensor is created whenever UV is enabled. useMaximUvSensor then decides whether
        // trigger requests go through it or through the platform listener.
        if (this.extension.isFeatureEnabled(SsensorExtension.TYPE_ULTRA_VIOLET)) {
            maximUvSensor = new MaximUVSensor(context, 65565);
            uvSensor = sensorManager.getDefaultSensor(65565);
            if (uvSensor != null) {
                // This uses the same case-insensitive substring match as SsensorExtension, so both
                // classes agree on the vendor.
                useMaximUvSensor = uvSensor.getVendor().toLowerCase().contains(MAXIM_VENDOR.toLowerCase());
            }
        }

        Sensor sensor = null;

        // sensorList is built from types 1 to 5 in order. Types with no platform sensor are
        // skipped, so the list may hold fewer than five entries.
        for (int i = 1; i <= 5; ++i) {
            Ssensor ssensor = null;
            if (i == SsensorExtension.TYPE_ULTRA_VIOLET) {
                if (useMaximUvSensor) {
                    // This goes through getDefaultSensor, which runs the permission and
                    // usage-survey steps, so a SecurityException there escapes the constructor.
                    ssensor = getDefaultSensor(SsensorExtension.TYPE_ULTRA_VIOLET);
                } else {
                    sensor = sensorManager.getDefaultSensor(toSensorType(i));
                    if (sensor != null) {
                        ssensor = new Ssensor(sensor);
                    }
                }
            } else {
                sensor = sensorManager.getDefaultSensor(toSensorType(i));
                if (sensor != null) {
                    ssensor = new Ssensor(sensor);
                }
            }
            if (ssensor != null) {
                sensorList.add(ssensor);
            }
        }
    }

    /**
     * Returns the default sensor information. The type of sensor that you want is required.
     *
     * @param sensorType int
     * @return the object which the sensor information, or null if the type is not
     *         supported or no such sensor exists.
     * @throws SecurityException if sending usage information is not permitted.
     * @see #getSensorList(int)
     */
    public Ssensor getDefaultSensor(int sensorType) {
        if (SsensorExtension.TYPE_ULTRA_VIOLET <= sensorType && SsensorExtension.TYPE_HRM_LED_BLUE >= sensorType) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkCallingOrSelfPermission("android.permission.BODY_SENSORS") != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException("android.permission.BODY_SENSORS was not declared");
                }
            } else {
                if (context.checkCallingOrSelfPermission("com.samsung.permission.SSENSOR_HRM_RAW_PPG") != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException("com.samsung.permission.SSENSOR_HRM_RAW_PPG was not declared");
                }
            }
        }

        Sensor sensor = null;
        Ssensor ssensor = null;

        // Valid types are TYPE_ULTRA_VIOLET through TYPE_HRM_LED_BLUE. Anything else is logged and
        // returns null without the survey.
        if (SsensorExtension.TYPE_ULTRA_VIOLET <= sensorType && SsensorExtension.TYPE_HRM_LED_BLUE >= sensorType) {
            sensor = sensorManager.getDefaultSensor(toSensorType(sensorType));
            // The survey runs before the null check, so it is sent even when the device lacks the
            // sensor. A SecurityException from it is replaced by one naming the survey permission.
            try {
                sendUsageSurvey(this.context);
            } catch(SecurityException e) {
                throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required.");
            }
            if (sensor == null) {
                return null;
            }
            // Each call returns a new wrapper object.
            return new Ssensor(sensor);
        } else {
            Log.d(TAG, "Passed type is not supported in this device.");
            return null;
        }
    }

    /**
     * Returns the list of sensor information. Passing -1 returns all the sensors listed.
     *
     * @param sensorType int
     * @return the list object which the sensor information.
     * @throws IllegalStateException if instance is not initialized
     * @see #getDefaultSensor(int)
     * @see SensorManager
     */
    public List getSensorList(int sensorType) {
        List list = null;

        if (sensorManager == null) {
            throw new IllegalStateException("SensorExtension : This is not instance.");
        }

        // Sensor.TYPE_ALL (-1) returns sensorList itself. Any other type returns an unmodifiable
        // filtered copy, which is empty when nothing matches.
        if (sensorType == Sensor.TYPE_ALL) {
            return sensorList;
        }

        list = new ArrayList();
        for (Ssensor sensor : (ArrayList<Ssensor>) sensorList) {
            if (sensor.getType() == sensorType) {
                list.add(sensor);
            }
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Registers a listener for given sensor. A delay outside
     * SensorManager.SENSOR_DELAY_FASTEST..SENSOR_DELAY_NORMAL falls back to SENSOR_DELAY_NORMAL.
     *
     * @param listener SsensorEventListener object to trigger event.
     * @param sensor Ssensor which sensor to access.
     * @param nMode int which mode to run on.
     * @return boolean <b> true </b> if registration was successful.
     *         <b> false </b> if failed.
     * @throws IllegalArgumentException if listener or sensor is null
     *                                  or this sensor is not continuous sensor event
     * @see #unregisterListener(SsensorEventListener, Ssensor)
     */
    public boolean registerListener(SsensorEventListener listener,
                                    Ssensor sensor, int nMode) {
        if (listener == null) {
            throw new IllegalArgumentException(
                    "SensorExtension listener is null !");
        }
        if (sensor == null) {
            throw new IllegalArgumentException(
                    "SensorExtension sensor is null !");
        }
        // 0 marks a continuous event sensor
        if (Ssensor.getEventType(sensor.getType()) != 0) {
            throw new IllegalArgumentException(
                    "SensorExtensionThis sensor is not continuous Event");
        }

        currentAdapter = null;
        // There is one adapter per listener object, reused across sensors. The listener's equals
        // and hashCode decide whether an adapter is shared.
        currentAdapter = (ListenerAdapter) sensorAdapters.get(listener);

        if (currentAdapter == null) {
            currentAdapter = createSensorAdapter(listener);
            sensorAdapters.put(listener,
                    currentAdapter);
        }

        // Every call appends a Registration, even a repeat of the same pair. unregisterListener
        // counts these entries to decide when the adapter can be dropped.
        registrations.add(new Registration(sensor, listener));

        if (currentAdapter == null) {
            return false;
        }

        int type = toSensorType(sensor.getType());

        if (type < 0) {
            return false;
        }

        boolean ret = false;

        // Only the four HRM LED types are registered with the platform. Any other type passes the
        // checks above but returns false.
        if (sensor.getType() == SsensorExtension.TYPE_HRM_LED_IR || sensor.getType() == SsensorExtension.TYPE_HRM_LED_RED ||
                sensor.getType() == SsensorExtension.TYPE_HRM_LED_GREEN || sensor.getType() == SsensorExtension.TYPE_HRM_LED_BLUE) {

            // SENSOR_DELAY_FASTEST is 0 and SENSOR_DELAY_NORMAL is 3, so -1, 5, or a microsecond
            // period such as 20000 all become SENSOR_DELAY_NORMAL.
            if (nMode < SensorManager.SENSOR_DELAY_FASTEST || nMode > SensorManager.SENSOR_DELAY_NORMAL) {
                nMode = SensorManager.SENSOR_DELAY_NORMAL;
            }

            // The platform sensor is looked up again by its mapped type; the Ssensor argument is
            // used only for its type.
            Sensor psensor = sensorManager.getDefaultSensor(type);

            ret = sensorManager.registerListener(currentAdapter,
                    psensor, nMode);
        }

        return ret;
    }

    /**
     * Unregisters a listener for a given sensor.
     *
     * @param listener SsensorEventListener object to trigger event.
     * @param sensor Ssensor which sensor to access.
     * @throws IllegalArgumentException if listener or sensor is null
     *                                  or this sensor is not continuous sensor event
     *                                  or listener does not registered with the sensor.
     * @see #registerListener(SsensorEventListener, Ssensor, int)
     */
    public void unregisterListener(SsensorEventListener listener,
                                   Ssensor sensor) {

        if (listener == null) {
            throw new IllegalArgumentException(
                    "SensorExtension listener is null");
        }

        if (sensor == null) {
            throw new IllegalArgumentException(
                    "SensorExtension sensor is null");
        }

        if (Ssensor.getEventType(sensor.getType()) != 0) {
            throw new IllegalArgumentException(
                    "SensorExtensionThis sensor is not continuous Event");
        }

        synchronized (sensorAdapters) {
            // Throws for a listener that has no adapter.
            if (!sensorAdapters.containsKey(listener)) {
                throw new IllegalArgumentException(
                        "SensorExtensionpassed parameter listener is not registered with the listener");
            }

            currentAdapter = null;

            currentAdapter = (ListenerAdapter) sensorAdapters.get(listener);

            if (currentAdapter == null) {
                throw new IllegalArgumentException(
                        "SensorExtensionpassed parameter listener is not registered with the listener");
            }

            // Registrations are matched with equals on both the sensor and the listener.
            for (int i = 0; i < registrations.size(); i++) {
                if (((Registration) registrations.get(i)).sensor.equals(sensor) &&
                        ((Registration) registrations.get(i)).listener.equals(listener)) {
                    registrations.remove(i);
                }
            }

            // The adapter leaves sensorAdapters only when no registration for this listener
            // remains. A listener on two sensors therefore keeps its adapter until both are
            // unregistered.
            hasActiveListener = false;
            for (int i = 0; i < registrations.size(); i++) {
                if (((Registration) registrations.get(i)).listener.equals(listener)) {
                    hasActiveListener = true;
                }
            }

            if (!hasActiveListener) {
                sensorAdapters.remove(listener);
            }

            if (sensor.getType() == SsensorExtension.TYPE_HRM_LED_IR || sensor.getType() == SsensorExtension.TYPE_HRM_LED_RED ||
                    sensor.getType() == SsensorExtension.TYPE_HRM_LED_GREEN || sensor.getType() == SsensorExtension.TYPE_HRM_LED_BLUE) {

                Sensor psensor = sensorManager.getDefaultSensor(toSensorType(sensor.getType()));

                // Only this sensor is unregistered, so the adapter keeps receiving events from any
                // other sensor it is registered on.
                sensorManager.unregisterListener(currentAdapter, psensor);

            }
        }
    }

    /**
     * Requests receiving trigger events for a one-shot trigger sensor.
     *
     * @param listener the StriggerEventListener to be notified.
     * @param sensor The sensor to request a trigger event for.
     * @return true if the sensor was successfully requested.
     * @throws IllegalArgumentException if listener or sensor is null
     *                                  or this sensor is not one-time sensor event
     * @throws IllegalStateException    if instance is not initialized
     * @see Ssensor
     * @see StriggerEventListener
     * @see #cancelTriggerSensor(StriggerEventListener, Ssensor)
     */
    public boolean requestTriggerSensor(StriggerEventListener listener,
                                        Ssensor sensor) {
        if (listener == null) {
            throw new IllegalArgumentException(
                    "SensorExtension : passed parameter listener is null.");
        }
        if (sensor == null) {
            throw new IllegalArgumentException(
                    "SensorExtension : passed parameter sensor is null.");
        }

        // 1 marks a one-time event sensor
        if (Ssensor.getEventType(sensor.getType()) != 1) {
            throw new IllegalArgumentException(
                    "SensorExtension : This sensor is not one time event.");
        }
        if (sensorManager == null) {
            throw new IllegalStateException("SensorExtension : This is not instance.");
        }

        currentAdapter = null;
        currentAdapter = (ListenerAdapter) triggerAdapters.get(listener);

        if (currentAdapter == null) {

            currentAdapter = createTriggerAdapter(listener);
            triggerAdapters.put(listener,
                    currentAdapter);
        }

        if (currentAdapter == null) {
            return false;
        }

        int type = toSensorType(sensor.getType());

        if (type < 0) {
            return false;
        }

        boolean ret = false;

        // UV is served as a trigger in two ways. When the vendor matched, requests go through
        // maximUvSensor. Otherwise a continuous platform listener is used, and
        // ListenerAdapter.onSensorChanged turns it into one delivery followed by a cancel.
        if (sensor.getType() == SsensorExtension.TYPE_ULTRA_VIOLET) {
            if (useMaximUvSensor) {
                ret = maximUvSensor.requestTrigger(currentAdapter, 5000, 10000);
            } else {
                // uvSensor is the instance cached in the constructor.
                ret = sensorManager.registerListener(currentAdapter,
                        uvSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else {
            // Other one-time types use the platform trigger API, with the sensor looked up again
            // by its mapped type.
            Sensor psensor = sensorManager.getDefaultSensor(type);
            ret = sensorManager.requestTriggerSensor(currentAdapter,
                    psensor);
        }

        return ret;
    }

    /**
     * Cancels a trigger sensor.
     *
     * @param listener the StriggerEventListener to be notified.
     * @param sensor   the sensor which is canceled.
     * @throws IllegalArgumentException if listener or sensor is null
     *                                  or this sensor is not one-time sensor event.
     * @throws IllegalStateException    if instance is not initialized
     * @see #requestTriggerSensor(StriggerEventListener, Ssensor)
     * @see StriggerEventListener
     */
    public void cancelTriggerSensor(StriggerEventListener listener,
                                    Ssensor sensor) {

        if (listener == null) {
            throw new IllegalArgumentException(
                    "SensorExtension listener is null");
        }

        if (sensor == null) {
            throw new IllegalArgumentException(
                    "SensorExtension sensor is null");
        }

        if (Ssensor.getEventType(sensor.getType())
                != 1) {
            throw new IllegalArgumentException(
                    "SensorExtensionThis sensor is not one time event");
        }

        if (sensorManager == null) {
            throw new IllegalStateException(
                    "SensorExtension Fail to access SensorService.");
        }

        // A listener with no stored adapter is ignored silently, whereas unregisterListener throws
        // in that case.
        synchronized (triggerAdapters) {
            if (triggerAdapters.containsKey(listener)) {
                currentAdapter = null;

                // The adapter is removed before the cancel, so a later request creates a fresh
                // adapter.
                currentAdapter = (ListenerAdapter) triggerAdapters
                        .remove(listener);

                if (currentAdapter == null) {
                    return;
                }

                int type = toSensorType(sensor.getType());

                if (sensor.getType() == SsensorExtension.TYPE_ULTRA_VIOLET) {
                    if (useMaximUvSensor) {
                        maximUvSensor.cancelTrigger(currentAdapter);
                    } else {
                        // With no sensor argument, this unregisters the adapter from every sensor
                        // it listens to.
                        sensorManager.unregisterListener(currentAdapter);
                    }
                } else {
                    Sensor psensor = sensorManager.getDefaultSensor(type);

                    sensorManager.cancelTriggerSensor(currentAdapter,
                            psensor);
                }
            }
        }
    }

    /**
     * Create and set trigger callback listener.
     * @param listener
     * @return ListenerAdapter
     */
    private ListenerAdapter createTriggerAdapter(StriggerEventListener listener) {
        if (listener == null) {
            return null;
        } else {
            return new ListenerAdapter(listener);

        }
    }

    /**
     * Create and set sensor callback listener.
     * @param listener
     * @return ListenerAdapter
     */
    private ListenerAdapter createSensorAdapter(SsensorEventListener listener) {
        if (listener == null) {
            return null;
        }
        return new ListenerAdapter(listener);
    }

    /**
     * Convert From internal defined Type to appropriate Type.
     * @param type
     * @return platform sensor type, or 0 if the type is out of range
     */
    private int toSensorType(int type) {

        // For example, TYPE_HRM_LED_RED (3) maps to 65572, while 0 or 6 maps to 0.
        int sensorType = 0;
        if (type < SsensorExtension.TYPE_ULTRA_VIOLET || type > SsensorExtension.TYPE_HRM_LED_BLUE) {
            return sensorType;
        }

        switch (type) {
            case SsensorExtension.TYPE_ULTRA_VIOLET:
                sensorType = 65565;
                break;
            case SsensorExtension.TYPE_HRM_LED_IR:
                sensorType = 65571;
                break;
            case SsensorExtension.TYPE_HRM_LED_RED:
                sensorType = 65572;
                break;
            case SsensorExtension.TYPE_HRM_LED_GREEN:
                sensorType = 65573;
                break;
            case SsensorExtension.TYPE_HRM_LED_BLUE:
                sensorType = 65574;
                break;
            default:
                break;
        }

        return sensorType;
    }

    /**
     * Send usage information to the context provider for the feature survey.
     * @param context
     */
    private void sendUsageSurvey(Context context){
        // The value stays -1 when the provider package is absent. The survey is sent only when
        // that package's versionCode is above 1, the write permission is granted and survey mode
        // is enabled; a missing permission is only logged.
        int version = -1;
        try {
            version = context.getPackageManager().getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("SM_SDK", "Could not find ContextProvider");
        }

        Log.d("SM_SDK", "versionCode: " + version);
        if(version > 1) {
            if(context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED){
                Log.d("SM_SDK", " com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY is not allowed ");
            } else {
                if(isSurveyEnabled() == true){
                    ContentValues data = new ContentValues();
                    String appId = this.getClass().getPackage().getName();
                    // app_id is this SDK's package name, and feature joins the caller's package
                    // with the SDK version code, for example "com.example.app#13".
                    String feature = context.getPackageName() + "#" + extension.getVersionCode();
                    String extraStr = "getDefaultSensor";
                    data.put("app_id", appId);
                    data.put("feature", feature);
                    data.put("extra", extraStr);

                    Intent intent = new Intent();
                    intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                    intent.putExtra("data", data);
                    // setPackage limits the broadcast to the provider package.
                    intent.setPackage("com.samsung.android.providers.context");
                    context.sendBroadcast(intent);
                }
            }
        } else {
            Log.d("SM_SDK", "Add com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission");
        }
    }
    private boolean isSurveyEnabled(){
        boolean status = false;

        //get status of SurveyMode from floating feature
        try {
            // FloatingFeature.getEnableStatus is tried first, then SemFloatingFeature.getBoolean.
            // Any reflection failure in the first falls through to the second, and false is
            // returned when both fail.
            Class secFloatingFeatureClass = Class.forName("com.samsung.android.feature.FloatingFeature");
            Method methodObtain = secFloatingFeatureClass.getMethod("getInstance", new Class[0]);
            Object objectFloatingFeature = methodObtain.invoke(null);
            Method method_isEnabled = secFloatingFeatureClass.getMethod ("getEnableStatus", new Class[]{String.class});
            status = ((Boolean)method_isEnabled.invoke(objectFloatingFeature,"SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE")).booleanValue();
            Log.d("SecFloating", "floating feature : "+ status);
        } catch (Exception e) {
            Log.d("SecFloating", "Floating feature is not supported (non-samsung device)");
            try {
                Class secObjectFloatingFeatureClass = Class.forName("com.samsung.android.feature.SemFloatingFeature");
                Method methodObtain = secObjectFloatingFeatureClass.getMethod("getInstance", new Class[0]);
                Object objectObjectFloatingFeature = methodObtain.invoke(null);
                Method method_isEnabled = secObjectFloatingFeatureClass.getMethod ("getBoolean", new Class[]{String.class});
                status = ((Boolean)method_isEnabled.invoke(objectObjectFloatingFeature,"SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE")).booleanValue();
                Log.d("SecFloating", "floating feature : "+ status);
            } catch (Exception e2){
                Log.d("SecFloating", "Floating feature is not supported this device (non-samsung device)");
                status = false;
            }
        }
        return status;
    }

    /**
     * ListenerAdapter class
     * Provides the interface for sensor callback
     * Using this class, control sensor events regardless vendor.
     */
    private class ListenerAdapter extends TriggerEventListener implements
            SensorEventListener, TriggerCallback {

        /**
         * Exactly one of these two listeners is set, depending on which constructor was used; the
         * other stays null.
         */
        private StriggerEventListener triggerListener = null;

        private SsensorEventListener sensorListener = null;

        /**
         * Constructor of TriggerEventListener
         * @param listener through trigger
         */
        public ListenerAdapter(StriggerEventListener listener) {

            triggerListener = listener;

        }

        /**
         * Constructor of SensorEventListener
         * @param listener through sensor
         */
        public ListenerAdapter(SsensorEventListener listener) {

            sensorListener = listener;

        }

        /**
         * Callback of SensorEvent
         * @param event
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            // UV events reach this method only on the non-vendor path. Each event is delivered
            // once to triggerListener and then the trigger is cancelled, which gives one-shot
            // behaviour on top of a continuous listener.
            if (event.sensor.getType() == toSensorType(SsensorExtension.TYPE_ULTRA_VIOLET)) {
                Ssensor ssensor = new Ssensor(event.sensor);
                SsensorEvent sEvent = new SsensorEvent(event);
                triggerListener.onTrigger(sEvent);
                cancelTriggerSensor(triggerListener, ssensor);
            } else {
                // Types whose event type is 1 (one-time) are dropped here; only continuous types
                // reach sensorListener.
                if (Ssensor.getEventType((event.sensor.getType() ))
                        == 1) {
                    return;
                }

                SsensorEvent sEvent = new SsensorEvent(event);

                sensorListener.OnSensorChanged(sEvent);
            }
        }

        /**
         * Callback of Accuracy changed
         * @param sensor     Sensor
         * @param accuracy     int
         */
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        /**
         * Callback of TriggerEvent
         * @param event
         */
        @Override
        public void onTrigger(TriggerEvent event) {

        }

        /**
         * Reached through TriggerCallback on the vendor UV path. The event is built from
         * triggerData, delivered once, and the trigger is cancelled, so each request yields one
         * event.
         */
        @Override
        public void onSsensorTrigger(TriggerData triggerData) {
            Ssensor ssensor;
            ssensor = SsensorManager.this.getDefaultSensor(
                    SsensorExtension.TYPE_ULTRA_VIOLET);
            SsensorEvent sEvent = new SsensorEvent(ssensor, triggerData);
            triggerListener.onTrigger(sEvent);
            cancelTriggerSensor(triggerListener, ssensor);
        }
    }

    /**
     * Pairs a sensor with a registered event listener.
     */
    private static class Registration {
        /**
         * Both fields are compared with equals when unregistering.
         */
        Ssensor sensor;
        SsensorEventListener listener;

        Registration(Ssensor s, SsensorEventListener l) {
            this.sensor = s;
            this.listener = l;
        }
    }
}
