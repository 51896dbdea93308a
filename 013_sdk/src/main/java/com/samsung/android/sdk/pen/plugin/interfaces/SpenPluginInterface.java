/*
 * Base contract shared by every plugin kind; the plugin manager itself calls only unlock, onLoad,
 * onUnload and getPrivateKeyHint.
 */
package com.samsung.android.sdk.pen.plugin.interfaces;

import android.content.Context;
import android.os.Bundle;

/**
 * What every plugin (pen, recognition, recognizer) offers to the plugin manager, which creates
 * it by class name, unlocks it with the caller's key and then loads it.
 */
public interface SpenPluginInterface {
    /**
     * Checked exceptions thrown here reach loadPlugin's caller wrapped in
     * UndeclaredThrowableException.
     */
    void onLoad(Context context) throws Exception;

    void onUnload();

    String getPrivateKeyHint();

    boolean unlock(String key);

    void setProperty(Bundle property);

    void getProperty(Bundle property);

    long getNativeHandle();
}
