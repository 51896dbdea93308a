package lib.payment.core.internal.base;

/**
 * Stand-in for the payment core library's app info (outside code that can't be had): the SDK's
 * version name and platform, as the network tasks put them in their client-info header.
 */
public class AppInfo {
    private final String versionName;
    private final String platform;

    public AppInfo(String versionName, String platform) {
        this.versionName = versionName;
        this.platform = platform;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPlatform() {
        return platform;
    }
}
