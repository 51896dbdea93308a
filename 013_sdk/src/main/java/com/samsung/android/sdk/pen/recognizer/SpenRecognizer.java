/*
 * Wraps one plugin object that is fixed at construction. The constructor is package-private, so
 * only this package can create one, and the context argument is not kept.
 */
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognizerInterface;

/**
 * A recognizer made by SpenRecognizerManager: the loaded plugin, which destroyRecognizer unloads.
 */
public final class SpenRecognizer {
    private final SpenRecognizerInterface mPluginObject;

    SpenRecognizer(Context context, SpenRecognizerInterface pluginObject) {
        mPluginObject = pluginObject;
    }

    public SpenRecognizerInterface getPluginObject() {
        return mPluginObject;
    }
}
