/*
 * Installs OkHttp's URL handler factory once per JVM, tracked by a system property.
 */
package stubs.kyc;

import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * Stand-in for the device's HTTP stack: on Android, URL.openConnection hands out OkHttp's
 * HttpURLConnection, which (unlike the JDK's) takes a chunked streaming mode on a request without
 * a body and the PATCH method. Installing OkHttp's URL factory makes http(s) URLs behave the same
 * here. The JVM allows one factory; a second install is a no-op.
 */
public class DeviceHttp {

    private static final String INSTALLED = "stubs.kyc.DeviceHttp.installed";

    @SuppressWarnings("deprecation")
    public static synchronized void install() {
        if (System.getProperty(INSTALLED) != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        System.setProperty(INSTALLED, "true");
    }
}
