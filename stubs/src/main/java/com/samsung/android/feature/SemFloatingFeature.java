/*
 * Stand-in for the device platform's hidden class com.samsung.android.feature.SemFloatingFeature
 * (framework.jar), which this machine lacks. The device answers from its floating feature file;
 * this stand-in reads a properties file (KEY=value lines) named by the system property
 * "sem.floating_feature" (default /system/etc/floating_feature.properties), at each call.
 * A key that is absent reads as false / the default / "".
 */
package com.samsung.android.feature;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SemFloatingFeature {
    private static final SemFloatingFeature sInstance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return sInstance;
    }

    static Properties load(String setting, String defaultPath) {
        Properties features = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty(setting, defaultPath))) {
            features.load(in);
        } catch (IOException e) {
            // no feature file: every feature is off
        }
        return features;
    }

    public boolean getBoolean(String tag) {
        return Boolean.parseBoolean(getString(tag).trim());
    }

    public String getString(String tag) {
        return getString(tag, "");
    }

    public String getString(String tag, String defaultValue) {
        return load("sem.floating_feature", "/system/etc/floating_feature.properties")
                .getProperty(tag, defaultValue);
    }
}
