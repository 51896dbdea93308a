package lib.payment.core.internal.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the payment core library's connection status (outside code that can't be had): the
 * session's URL and whether the device has a connected network for it.
 */
public class ConnectionStatus {
    public final String url;
    public final boolean connected;

    public ConnectionStatus(Context context, String url) {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("No session URL");
        }
        this.url = url;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        this.connected = network != null && network.isConnected();
    }
}
