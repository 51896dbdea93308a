/*
 * One boolean callback; the flag is the detachment state and nothing more.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Hears the pen being taken out of (true) or put back into (false) the device.
 */
public interface SpenPenDetachmentListener {
    void onDetached(boolean detached);
}
