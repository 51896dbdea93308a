/*
 * Static slot holding one Resources instance, shared across the engine.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.res.Resources;

/**
 * Holds the Resources of the composer view that is being built or shown, for the parts of the
 * engine that have no view at hand. Cleared when the view closes.
 */
public class SpenResources {
    private static Resources sResources = null;

    public static synchronized void setResources(Resources resources) {
        sResources = resources;
    }

    public static synchronized void clearResources() {
        sResources = null;
    }

    /**
     * Null before setResources and after clearResources; all three methods lock on the class, so a
     * set and a clear never interleave.
     */
    public static synchronized Resources getResources() {
        return sResources;
    }
}
