package com.samsung.android.service.health.tracking;

/**
 * Callbacks for the result of a tracking service connection.
 */
public interface ConnectionListener {
    void onConnectionSuccess();

    /**
     * @param error the HealthTrackerException describing the failure
     */
    void onConnectionFailed(HealthTrackerException error);

    void onConnectionEnded();
}
