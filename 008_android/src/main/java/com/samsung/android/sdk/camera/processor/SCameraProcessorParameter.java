/*
 * Defines the typed key and the abstract get, set and getKeys of processor parameters. Each Key
 * wraps a NativeProcessorParameters.Key of the same name and type, which the implementation uses
 * to reach the native store.
 */
package com.samsung.android.sdk.camera.processor;

import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;

import java.util.List;

/**
 * The parameters of a processor, read with {@link SCameraProcessor#getParameters()} and applied
 * with {@link SCameraProcessor#setParameters(SCameraProcessorParameter)}.
 */
public abstract class SCameraProcessorParameter {
    public static final class Key<T> {
        private final NativeProcessorParameters.Key<T> nativeKey;

        /**
         * Both constructors are package-private, so keys can be declared only in this package, as
         * the processor classes do.
         */
        Key(String name, Class<T> type) {
            nativeKey = new NativeProcessorParameters.Key<>(name, type);
        }

        Key(String name, TypeReferenceForSDK<T> typeReference) {
            nativeKey = new NativeProcessorParameters.Key<>(name, typeReference);
        }

        public String getName() {
            return nativeKey.getName();
        }

        /**
         * <b>For SDK internal usage only</b>.
         */
        public NativeProcessorParameters.Key<T> getNativeKey() {
            return nativeKey;
        }

        /**
         * Two Key objects are equal exactly when their native keys are, which keeps hash sets and
         * maps of keys consistent with equals.
         */
        @Override
        public final int hashCode() {
            return nativeKey.hashCode();
        }

        @Override
        public final boolean equals(Object o) {
            return o instanceof Key && nativeKey.equals(((Key<?>) o).nativeKey);
        }

        @Override
        public String toString() {
            // Prints, for example, SCameraProcessorParameter.Key(gif-frame-duration).
            return String.format("SCameraProcessorParameter.Key(%s)", getName());
        }
    }

    protected SCameraProcessorParameter() {
    }

    public abstract <T> T get(Key<T> key);

    public abstract <T> void set(Key<T> key, T value);

    public abstract List<Key<?>> getKeys();
}
