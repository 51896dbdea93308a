package com.samsung.android.sdk.pen.recognizer;

/**
 * Provides information about the recognition-engine.
 */
public class SpenRecognizerInfo {

    /**
     * The name of this engine.
     */
    public String name;

    /**
     * The class name of the engine.
     */
    public String className;

    /**
     * The version.
     */
    public int version;

    /**
     * Whether the engine contains a private key.
     */
    public boolean hasPrivateKey;

    /**
     * Icon image uri.
     */
    public String iconImageUri;
}
