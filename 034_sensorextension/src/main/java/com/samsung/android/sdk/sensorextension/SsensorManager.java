package com.samsung.android.sdk.sensorextension;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Lets you access and list sensors supported by sensors extension of the device and create instances
 *  of Ssensor Class.
 *
 *  <p class="note"> Note: whether the device supports the ULTRA VIOLET sensor can be checked using <code>isFeatureEnabled</code>.
 * Refer the <code>SsensorExtension</code> class to know more about it. </p>
 *
 *  @see SsensorExtension#isFeatureEnabled
 */
public class SsensorManager {

    private static final String TAG = "SensorExtension";

    private Context context;

    private SensorManager sensorManager;

    private SsensorExtension extension = null;

    private ArrayList sensors = new ArrayList();

    private final Hashtable listenerMap = new Hashtable();

    private MaximUVSensor maximSensor;

    private Sensor uvSensor = null;

    private boolean maximVendor = false;

    private static final String VENDOR_MAXIM = "MAXIM";

    /**
     * Sensor status flag: sensor data is unreliable.
     */
    public static final int SENSOR_STATUS_UNRELIABLE = 0;

    /**
     * Sensor status flag: low accuracy.
     */
    public static final int SENSOR_STATUS_ACCURACY_LOW = 1;

    /**
     * Sensor status flag: medium accuracy.
     */
    public static final int SENSOR_STATUS_ACCURACY_MID = 2;

    /**
     * Sensor status flag: high accuracy.
     */
    public static final int SENSOR_STATUS_ACCURACY_HIGH = 3;


    /**
     * Constructor of SsensorManager class.
     * @param context the context used to access the sensor service
     * @param ssensorextension an initialized SsensorExtension instance
     * @throws IllegalArgumentException if a parameter is null or the context is not valid.
     * @throws IllegalStateException if ssensorextension was not initialized.
     */
    public SsensorManager(Context context, SsensorExtension ssensorextension) {
        // The context is checked before the extension. The extension must already be initialized,
        // which initialize allows only when a UV sensor was found.
        if (context == null) {
            throw new IllegalArgumentException(TAG + " : passed parameter context should not Null");
        } else {
            try {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            } catch (IllegalStateException e) {
                throw new IllegalArgumentException(TAG + " : passed context is Invalid.");
            }
        }

        if (ssensorextension == null) {
            throw new IllegalArgumentException(TAG + " : passed parameter ssensorextension should not Null");
        } else {
            extension = ssensorextension;
            if (!extension.isInitialized()) {
                throw new IllegalStateException(TAG +
                    " : passed parameter ssensorextension was not initialized.");
            }
        }

        this.context = context;

        // Initialize Maxim sensor
        maximSensor =
            new MaximUVSensor(this.context,
                65565);
        // Vendor detection is repeated here, separately from SsensorExtension. maximVendor decides
        // whether requests go to maximSensor or to the platform SensorManager.
        uvSensor = sensorManager.getDefaultSensor(65565);
        if (uvSensor != null) {
            String strVendor = uvSensor.getVendor().toLowerCase();
            if (strVendor.contains(VENDOR_MAXIM.toLowerCase())) {
                maximVendor = true;
            }
        }

        // Runs exactly once, for type 1. In both branches the Ssensor wraps the platform sensor of
        // type 65565. If that sensor is absent, nothing is added and the list stays empty.
        for (int i = SsensorExtension.ULTRA_VIOLET_TYPE; i <= SsensorExtension.ULTRA_VIOLET_TYPE; i++) {
            Ssensor sensor = null;

            if (i == SsensorExtension.ULTRA_VIOLET_TYPE) {
                if (maximVendor) {
                    sensor = getDefaultSensor(SsensorExtension.TYPE_ULTRA_VIOLET);
                } else {
                    Sensor sensorFromSensorManager = sensorManager.getDefaultSensor(toAndroidSensorType(i));
                    if (sensorFromSensorManager != null) {
                        sensor = new Ssensor(sensorFromSensorManager);
                    }
                }
            } else {
                Sensor sensorFromSensorManager = sensorManager.getDefaultSensor(toAndroidSensorType(i));
                if (sensorFromSensorManager != null) {
                    sensor = new Ssensor(sensorFromSensorManager);
                }
            }

            if (sensor != null) {
                sensors.add(sensor);
            }
        }
    }

    /**
     * Gets the default sensor for a given type. <br>
     * There can be many sensors of the same type in a given device.
     * This method provides only
     * the default sensor for a given type.
     * @param type the type of sensors requested
     * @return the default sensor object.
     * @see SsensorExtension#isFeatureEnabled
     * @see SsensorManager#requestTriggerSensor
     * @see SsensorManager#cancelTriggerSensor
     * @see Ssensor
     * @see StriggerEventListener
     */
    public Ssensor getDefaultSensor(int type) {
        // An unsupported type returns null instead of throwing, unlike isFeatureEnabled.
        if (type < SsensorExtension.ULTRA_VIOLET_TYPE || type > SsensorExtension.ULTRA_VIOLET_TYPE) {
            Log.d(TAG, "Passed type is not supported in this device.");
            return null;
        }

        Sensor sensor = null;

        sensor = sensorManager.getDefaultSensor(toAndroidSensorType(type));
        if (sensor == null) {
            return null;
        } else {
            // Each call builds a new Ssensor, so two calls never return the same object.
            return new Ssensor(sensor);
        }
    }

    /**
     * Returns a list of sensors supported by sensors extension of the specified sensor type.
     *
     * @param type The requested type of a sensor, or -1 for all supported sensors.
     * @return all supported sensors if type is -1, otherwise an unmodifiable list of the
     *  supported sensors of that type.
     * @throws IllegalStateException if the sensor service or sensor manager is not exists.
     */
    public List getSensorList(int type) {
        if (sensorManager == null) {
            throw new IllegalStateException(TAG + " : This is not instance.");
        }

        List list;

        // For -1 the internal list itself is returned. Any other type gets a new filtered list
        // wrapped as unmodifiable.
        if (type == -1) {
            return sensors;
        } else {
            list = new ArrayList();

            Iterator iter = sensors.iterator();
            while (iter.hasNext()) {
                Ssensor sensor = (Ssensor) iter.next();
                if (sensor.getType() == type) {
                    list.add(sensor);
                }
            }
        }

        return Collections.unmodifiableList(list);
    }

    /**
     * Requests a one-shot event from the given sensor. The listener is notified once, after which
     * the request is cancelled.
     * @param listenerTypeRawAndUv the listener which receives the event.
     * @param sensor  sensor object obtained from getDefaultSensor
     * @return true if success otherwise false<br>
     * @throws IllegalArgumentException if listener or sensor is null, or the sensor is not a one-shot sensor.
     * @throws IllegalStateException if the sensor service or sensor manager is not exists.
     */
    public boolean requestTriggerSensor(StriggerEventListener listenerTypeRawAndUv, Ssensor sensor) {
        if(listenerTypeRawAndUv == null){
            throw new IllegalArgumentException(TAG + " : passed parameter listener is null.");
        }

        if(sensor == null){
            throw new IllegalArgumentException(TAG + " : passed parameter sensor is null.");
        }

        // Only sensors whose Ssensor.mapType is 1 are accepted. The message below calls these
        // one-time-event sensors.
        if (Ssensor.mapType(sensor.getType()) != 1) {
            throw new IllegalArgumentException(TAG + " : This sensor is not one time event.");
        }

        if(sensorManager == null){
            throw new IllegalStateException(TAG + " : This is not instance.");
        }

        // One wrapper is kept per listener and reused on later requests. cancelTriggerSensor
        // removes it. Keys follow the listener's equals and hashCode.
        SensorListenerWrapper listener = (SensorListenerWrapper) listenerMap.get(listenerTypeRawAndUv);
        if (listener == null) {
            listener = createListener(listenerTypeRawAndUv);
            listenerMap.put(listenerTypeRawAndUv, listener);
        }

        if (listener == null) {
            return false;
        } else {
            int type = sensor.getType();
            int androidType = toAndroidSensorType(type);
            if (androidType < 0) {
                return false;
            }

            boolean result = false;
            if (sensor.getType() ==
                    SsensorExtension.TYPE_ULTRA_VIOLET) {
                if (maximVendor) {
                    result = maximSensor.registerListener(listener, 5000,
                            10000);
                } else {
                    // Here a continuous SensorEventListener is registered. The one-shot behaviour
                    // comes from the wrapper cancelling itself after the first matching event.
                    result = sensorManager.registerListener(listener,
                            uvSensor,
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
            } else {
                Sensor sp = sensorManager.getDefaultSensor(androidType);
                result = sensorManager.requestTriggerSensor(listener, sp);
            }

            return result;
        }
    }

    /**
     * Cancels the request that was initiated for receiving one-shot event.
     * Upon notification, it will stop to provide further event for the
     * listener request earlier.
     * @param listener the listener which made the initial request for one-shot events on the sensor.
     * @param sensor object representing the sensor which was requested for one-shot event.
     * @throws IllegalArgumentException if passed listener or its sensor object is null.
     * @throws IllegalArgumentException if passed sensor is not a "one time sensor" type.
     * @throws IllegalStateException if the sensor service or sensor manager is not exists
     */
    public void cancelTriggerSensor(StriggerEventListener listener, Ssensor sensor) {
        if (listener == null) {
            throw new IllegalArgumentException(TAG + " listener is null");
        }
        if (sensor == null) {
            throw new IllegalArgumentException(TAG + " sensor is null");
        }

        if (Ssensor.mapType(sensor.getType()) != 1) {
            throw new IllegalArgumentException(TAG + "This sensor is not one time event");
        }

        if (sensorManager == null) {
            throw new IllegalStateException(TAG + " Fail to access SensorService.");
        }

        // Removal and unregistration happen under the listenerMap lock. A listener that is not in
        // the map is ignored, so a second cancel, such as one from the wrapper callback, does
        // nothing.
        synchronized (listenerMap) {
            if (listenerMap.containsKey(listener)) {
                SensorListenerWrapper listenerWrapper = (SensorListenerWrapper) listenerMap.remove(listener);

                if (listenerWrapper == null) {
                    return;
                }
                int type = sensor.getType();
                int androidType = toAndroidSensorType(type);
                if (sensor.getType() == SsensorExtension.TYPE_ULTRA_VIOLET) {
                    if (maximVendor) {
                        maximSensor.unregisterListener(listenerWrapper);
                    } else {
                        sensorManager.unregisterListener(listenerWrapper);
                    }
                } else {
                    Sensor sp = sensorManager.getDefaultSensor(androidType);
                    sensorManager.cancelTriggerSensor(listenerWrapper, sp);
                }
            }
        }
    }

    private SensorListenerWrapper createListener(StriggerEventListener listener) {
        if (listener == null){
            return null;
        }

        return new SensorListenerWrapper(listener);
    }

    /**
     * Only TYPE_ULTRA_VIOLET maps, to 65565. Every other value gives -1, which
     * requestTriggerSensor treats as failure.
     */
    private int toAndroidSensorType(int type) {
        if (type < SsensorExtension.ULTRA_VIOLET_TYPE || type > SsensorExtension.ULTRA_VIOLET_TYPE) {
            return -1;
        }

        int returnValue;
        switch(type) {
            case SsensorExtension.TYPE_ULTRA_VIOLET:
                returnValue = 65565;
                break;
            default:
                returnValue = -1;
                break;
        }

        return returnValue;
    }

    /**
     * One wrapper serves both delivery paths: onTriggerEvent receives events through
     * SensorTriggerCallback, and onSensorChanged receives platform events. Each forwards the event
     * and then cancels itself.
     */
    private class SensorListenerWrapper extends TriggerEventListener
        implements SensorEventListener,SensorTriggerCallback  {

        private StriggerEventListener listener = null;

        public SensorListenerWrapper(StriggerEventListener list) {
            listener = list;
        }

        @Override
        public void onTriggerEvent(RawTriggerEvent arg0) {
            int sensorType = SsensorExtension.TYPE_ULTRA_VIOLET;
            Ssensor sensor = getDefaultSensor(sensorType);
            SsensorEvent event = new SsensorEvent(sensor, arg0);
            // The user callback runs before the cancel. If it throws, the cancel below is not
            // reached.
            listener.onTrigger(event);
            /* onTrigger is already called. Need to cancel.(Trigger Mode) */
            cancelTriggerSensor(listener, sensor);
        }

        /**
         * Left empty: platform trigger events and accuracy changes are not forwarded to the
         * listener.
         */
        public void onTrigger(TriggerEvent arg0) {
        }

        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        public void onSensorChanged(SensorEvent arg0) {
            // Events from any other platform sensor type are ignored and do not cancel the
            // request.
            if (arg0.sensor.getType() == toAndroidSensorType(SsensorExtension.TYPE_ULTRA_VIOLET)) {
                int sensorType = SsensorExtension.TYPE_ULTRA_VIOLET;
                Ssensor sensor = getDefaultSensor(sensorType);
                SsensorEvent event = new SsensorEvent(arg0);
                listener.onTrigger(event);
                /* onTrigger is already called. Need to cancel.(Trigger Mode) */
                cancelTriggerSensor(listener, sensor);
            }
        }
    }
}
