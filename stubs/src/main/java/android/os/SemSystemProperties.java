package android.os;

/**
 * Stand-in for the device platform's system property reader: the sales code is the system
 * property ro.csc.sales_code, which this machine does not set.
 */
public class SemSystemProperties {
    private SemSystemProperties() {
    }

    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code", "");
    }
}
