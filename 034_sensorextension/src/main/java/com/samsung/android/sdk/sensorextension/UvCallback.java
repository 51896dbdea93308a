/*
 * Single-method callback through which each UV measurement result arrives as a UvData.
 */
package com.samsung.android.sdk.sensorextension;

/**
 * Receives the results of a MaximUVSensor measurement, as registered through
 * {@link MaximUVSensor#register(UvCallback, int, int)}.
 */
interface UvCallback {
    void onMaximUVSensorChanged(UvData data);
}
