package com.samsung.android.sdk.sensorextension;

/**
 * Receives the one time event of a trigger sensor requested through
 * {@link SsensorManager#requestTriggerSensor(StriggerEventListener, Ssensor)}.
 */
public interface StriggerEventListener {
    /**
     * Called once when the trigger sensor reports; the request is then cancelled.
     *
     * @param event the sensor event
     */
    void onTrigger(SsensorEvent event);
}
