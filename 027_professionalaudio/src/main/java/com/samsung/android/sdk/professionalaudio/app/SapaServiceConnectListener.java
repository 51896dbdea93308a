/*
 * Callbacks for the service link coming up and dropping.
 */
package com.samsung.android.sdk.professionalaudio.app;

/**
 * Monitors the connection of {@link SapaAppService} to the Audio Connection Service.
 */
public interface SapaServiceConnectListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
