package com.samsung.android.sdk.pen.plugin.interfaces;

/**
 * A handwriting recognizer plugin, created by SpenRecognizerManager.
 */
public interface SpenRecognizerInterface extends SpenPluginInterface {
}
