/*
 * Base of the processor factory. Each ProcessorType constant pairs a processor name with its Java
 * class through the type parameter. createProcessor(ProcessorType) checks the argument, forwards
 * the name to the subclass, and casts the result back to that class. Subclasses also report which
 * types are available.
 */
package com.samsung.android.sdk.camera.processor;

import android.content.Context;

import java.util.List;

/**
 * Creates the processors the device offers. Obtained from
 * {@link com.samsung.android.sdk.camera.SCamera#getSCameraProcessorManager()}.
 */
public abstract class SCameraProcessorManager {
    /**
     * Its private constructor means only the constants below exist, and with no equals override
     * two types match only by identity.
     */
    public static final class ProcessorType<T extends SCameraProcessor> {
        private final String name;

        private ProcessorType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final ProcessorType<SCameraLowLightProcessor> PROCESSOR_TYPE_LOW_LIGHT = new ProcessorType<>("com.samsung.android.sdk.camera.processor.lls");
    /**
     * Typed as the base SCameraProcessor, so callers get no processor-specific methods for the
     * effect type.
     */
    public static final ProcessorType<SCameraProcessor> PROCESSOR_TYPE_EFFECT = new ProcessorType<>("com.samsung.android.sdk.camera.processor.effect");
    public static final ProcessorType<SCameraHdrProcessor> PROCESSOR_TYPE_HDR = new ProcessorType<>("com.samsung.android.sdk.camera.processor.hdr");
    public static final ProcessorType<SCameraDepthOfFieldProcessor> PROCESSOR_TYPE_DEPTH_OF_FIELD = new ProcessorType<>("com.samsung.android.sdk.camera.processor.dof");
    public static final ProcessorType<SCameraHazeRemoveProcessor> PROCESSOR_TYPE_HAZE_REMOVE = new ProcessorType<>("com.samsung.android.sdk.camera.processor.haze");
    public static final ProcessorType<SCameraGifProcessor> PROCESSOR_TYPE_GIF = new ProcessorType<>("com.samsung.android.sdk.camera.processor.gif");
    public static final ProcessorType<SCameraPanoramaProcessor> PROCESSOR_TYPE_PANORAMA = new ProcessorType<>("com.samsung.android.sdk.camera.processor.panorama");

    protected final Context mContext;

    protected SCameraProcessorManager(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the processor of the type, closing the one made before. Null when the type is not
     * available.
     */
    @SuppressWarnings("unchecked")
    public <T extends SCameraProcessor> T createProcessor(ProcessorType<T> type) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        // The cast is unchecked, so a null result passes through. If the subclass returns a
        // processor of another class, the mismatch surfaces as ClassCastException where the caller
        // assigns it.
        return (T) createProcessor(type.getName());
    }

    protected abstract SCameraProcessor createProcessor(String processorName);

    public abstract List<ProcessorType<?>> getAvailableProcessorTypeList();

    public abstract boolean isProcessorAvailable(ProcessorType<?> type);
}
