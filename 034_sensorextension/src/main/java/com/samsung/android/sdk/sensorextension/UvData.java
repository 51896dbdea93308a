/*
 * Plain mutable record that carries one measurement's values to a UvCallback, with package-private
 * fields and no accessors or checks.
 */
package com.samsung.android.sdk.sensorextension;

/**
 * One UV measurement result of MaximUVSensor. A uvIndex and maxUvIndex of -1 mark a timeout.
 */
class UvData {
    // Wall-clock time of the result, in ms
    long timestamp;
    float uvIndex;
    float maxUvIndex;
    // Time of day of the peak, packed as HHMMSS plus fractional seconds
    float maxUvTimeOfDay;
    // Seconds from the first event to the peak
    float maxUvElapsedTime;
    float sunElevation;
    float sunAzimuth;
    boolean locationFixed;
    boolean locationAvailable;
    int rawUv;
}
