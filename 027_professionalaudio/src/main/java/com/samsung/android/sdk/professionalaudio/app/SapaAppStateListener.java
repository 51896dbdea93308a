/*
 * One callback per kind of change, each given the SapaApp concerned; none has a default body, so
 * an implementation must define all six.
 */
package com.samsung.android.sdk.professionalaudio.app;

/**
 * Receives state changes of other Sapa apps, registered through
 * {@link SapaAppService#addAppStateListener}.
 */
public interface SapaAppStateListener {
    void onAppInstalled(SapaApp sapaApp);

    void onAppUninstalled(SapaApp sapaApp);

    void onAppActivated(SapaApp sapaApp);

    void onAppDeactivated(SapaApp sapaApp);

    void onAppChanged(SapaApp sapaApp);

    void onTransportMasterChanged(SapaApp sapaApp);
}
