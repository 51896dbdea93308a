/*
 * Stand-in for the device platform's hidden class com.samsung.android.feature.SemCscFeature
 * (framework.jar), which this machine lacks. The device answers from its carrier (CSC) feature
 * file; this stand-in reads a properties file (KEY=value lines) named by the system property
 * "sem.csc_feature" (default /system/csc/feature.properties), at each call.
 * A key that is absent reads as false / "".
 */
package com.samsung.android.feature;

public class SemCscFeature {
    private static final SemCscFeature sInstance = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String tag) {
        return Boolean.parseBoolean(getString(tag).trim());
    }

    public String getString(String tag) {
        return SemFloatingFeature.load("sem.csc_feature", "/system/csc/feature.properties")
                .getProperty(tag, "");
    }
}
