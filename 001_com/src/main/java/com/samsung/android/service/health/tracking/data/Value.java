/*
 * Holds one reading of a data point, typed by the reader.
 */
package com.samsung.android.service.health.tracking.data;

/**
 * One value of a DataPoint, read back through a ValueKey of the same type.
 */
public class Value<T> {
    public final T value;

    public Value(Object value) {
        // The cast is unchecked, so a type mismatch shows only where the value is used.
        this.value = (T) value;
    }
}
