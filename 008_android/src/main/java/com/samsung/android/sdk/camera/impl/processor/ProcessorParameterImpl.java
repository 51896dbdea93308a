/*
 * Backs a processor's public parameter API with a NativeProcessorParameters store. get and set
 * translate each public Key to its native key. getKeys reflects over the processor class to find
 * which declared keys the native side reports as available. The second constructor starts from the
 * flattened contents of existing native parameters, and getNativeParameter hands the live store
 * back to processor code.
 */
package com.samsung.android.sdk.camera.impl.processor;

import com.samsung.android.sdk.camera.impl.internal.NativeProcessorParameters;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parameters of one processor over its own copy of the native parameters. The keys are the
 * public static Key fields of the processor class (and its superclasses) that the native
 * processor lists as available.
 */
public class ProcessorParameterImpl extends SCameraProcessorParameter {
    /**
     * Owned by this instance; every get and set, including changes made through
     * getNativeParameter, touch this one object.
     */
    private final NativeProcessorParameters nativeParameters = new NativeProcessorParameters();
    private final Class<?> processorClass;

    public ProcessorParameterImpl(Class<?> processorClass) {
        this.processorClass = processorClass;
    }

    public ProcessorParameterImpl(NativeProcessorParameters parameters, Class<?> processorClass) {
        this(processorClass);
        nativeParameters.unflatten(parameters.flatten());
    }

    @Override
    public <T> T get(Key<T> key) {
        Precondition.checkNotNull(key, "key must not null");
        return nativeParameters.get(key.getNativeKey());
    }

    @Override
    public <T> void set(Key<T> key, T value) {
        Precondition.checkNotNull(key, "key must not null");
        nativeParameters.set(key.getNativeKey(), value);
    }

    @Override
    public List<Key<?>> getKeys() {
        String[] available = nativeParameters.get(NativeProcessorParameters.AVAILABLE_KEY_LIST);
        // A missing list counts as empty, so getKeys then returns no keys at all.
        List<String> availableNames = available == null ? Collections.<String>emptyList() : Arrays.asList(available);
        List<Key<?>> keys = new ArrayList<>();
        // Walks from the processor class up to, but not including, Object, so a subclass's own
        // keys come before inherited ones. For example, GIF_FRAME_DURATION comes ahead of
        // CAMERA_ID for a GIF processor class. Order within one class follows getDeclaredFields,
        // which is unspecified.
        for (Class<?> c = processorClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == Key.class && Modifier.isStatic(field.getModifiers()) && Modifier.isPublic(field.getModifiers())) {
                    try {
                        // A static field is read with a null receiver; an access failure is
                        // rethrown as AssertionError rather than skipped.
                        Key<?> key = (Key<?>) field.get(null);
                        if (availableNames.contains(key.getName())) {
                            keys.add(key);
                        }
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // The caller gets a read-only view; adding or removing keys throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(keys);
    }

    public NativeProcessorParameters getNativeParameter() {
        return nativeParameters;
    }
}
