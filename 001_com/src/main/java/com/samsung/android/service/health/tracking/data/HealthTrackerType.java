/*
 * Tracker kinds accepted by HealthTrackingService.getHealthTracker; deprecated constants sit
 * alongside the CONTINUOUS and ON_DEMAND variants.
 */
package com.samsung.android.service.health.tracking.data;

public enum HealthTrackerType {
    @Deprecated
    PPG_GREEN, PPG_CONTINUOUS, @Deprecated PPG_RED, @Deprecated PPG_IR, PPG_ON_DEMAND,
    @Deprecated
    HEART_RATE, HEART_RATE_CONTINUOUS,
    @Deprecated ECG, ECG_ON_DEMAND,
    @Deprecated ACCELEROMETER, ACCELEROMETER_CONTINUOUS,
    @Deprecated BIA, BIA_ON_DEMAND,
    SWEAT_LOSS,
    @Deprecated SPO2, SPO2_ON_DEMAND,
    @Deprecated SKIN_TEMPERATURE, SKIN_TEMPERATURE_ON_DEMAND, SKIN_TEMPERATURE_CONTINUOUS
}
