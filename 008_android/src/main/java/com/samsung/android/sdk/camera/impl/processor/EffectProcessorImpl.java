/*
 * Holds one static native call that reports the effect processor version; the private constructor
 * keeps the class from being instantiated.
 */
package com.samsung.android.sdk.camera.impl.processor;

/**
 * Version query of the native effect processor (libscamera_jni); the filter manager offers the
 * newer beauty filters from version 2 on.
 */
public final class EffectProcessorImpl {
    private EffectProcessorImpl() {
    }

    public static native int getEffectProcessorVersion();
}
