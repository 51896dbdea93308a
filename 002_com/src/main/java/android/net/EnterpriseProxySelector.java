/*
 * Supplies java.net proxy choices from the enterprise proxy that the connectivity system service
 * reports. Each select call looks up the service and asks it for the proxy. A returned host and
 * port become one unresolved HTTP proxy; in every other case the answer is a direct connection, so
 * callers never get an empty list. The URI is not consulted, and connection failures are only
 * logged.
 */
package android.net;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.google.android.collect.Lists;
import com.samsung.android.hidden.HiddenApi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Selects the enterprise proxy reported by the connectivity service, falling back to a
 * direct connection when none is available.
 *
 * @hide
 */
public class EnterpriseProxySelector extends ProxySelector {
    private static final String TAG = "EnterpriseProxySelector";
    /**
     * Constant true, so every debug branch below runs and each selection is logged.
     */
    private static final boolean DBG = true;
    /**
     * Set only when a lookup finds the binder; a later failed lookup leaves the earlier handle in
     * place.
     */
    private IConnectivityManager mConnectivityService;


    /**
     * Looks the binder up again on every call and returns null only if no lookup has ever
     * succeeded.
     */
    private IConnectivityManager getConnectivityManagerService() {
        IBinder binder = ServiceManager.getService("connectivity");
        if (binder != null) {
            mConnectivityService = IConnectivityManager.Stub.asInterface(binder);
        }
        return mConnectivityService;
    }

    public List<java.net.Proxy> select(URI uri) {

        if (DBG) {
            Log.d(TAG, "Selecting proxy for uid " + android.os.Process.myUid());
        }
        List<java.net.Proxy> proxyList = Lists.newArrayList();
        if (getConnectivityManagerService() != null) {
                try {
                    android.net.ProxyInfo proxyInfo = HiddenApi.call(mConnectivityService,
                            "retrieveEnterpriseProxy", (ProxyInfo) null, false);
                    if (proxyInfo != null) {
                        if (DBG) Log.d(TAG, "Enterprise Proxy returned from connectivity service "
                                    + proxyInfo.toString());
                        // createUnresolved does no DNS lookup, so the host is resolved later by
                        // the connecting code. It throws IllegalArgumentException for a null host
                        // or a port outside 0 to 65535, which is caught below and leaves the list
                        // empty.
                        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                                InetSocketAddress.createUnresolved(
                                        proxyInfo.getHost(), proxyInfo.getPort()));
                        if (proxy != null) {
                            if (DBG) Log.d(TAG, "Adding valid proxy " + proxy.toString());
                            proxyList.add(proxy);
                        }
                    } else {
                        if (DBG) Log.d(TAG, "No Enterprise Proxy returned from connectivity service");
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Failed talking with connectivity manager", e);
                } catch (IllegalArgumentException iae) {
                    Log.e(TAG, "Failed to create Proxy object " + iae.getMessage());
                }
        }
        // Reached with an empty list on every failure path: no service, no proxy returned, or an
        // exception.
        if (proxyList.size() == 0) {
            if (DBG) Log.d(TAG, "No proxy selected, go directly");
            proxyList.add(java.net.Proxy.NO_PROXY);
        }
        return proxyList;

    }

    /**
     * Only logs: nothing is recorded against the proxy, so the next select returns the same one
     * again.
     */
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        if (DBG) {
            Log.d(TAG, "connectFailed");
        }
    }

}
