package com.samsung.android.sdk.sensorextension;

/**
 * Receives the events of a continuous sensor registered through
 * {@link SsensorManager#registerListener(SsensorEventListener, Ssensor, int)}.
 */
public interface SsensorEventListener {
    /**
     * Called when the sensor reports new values.
     *
     * @param event the sensor event
     */
    void OnSensorChanged(SsensorEvent event);
}
