package app.health.util;

import android.os.IInterface;

/**
 * Type stored as the connector's service, either the local interface or a proxy.
 */
public interface ClientEventListener extends IInterface {
}
