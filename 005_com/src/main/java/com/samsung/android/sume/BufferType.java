/*
 * Buffer kinds carrying explicit integer codes through ValuedEnum. Each code here equals its
 * ordinal, but getValue reads the field, not the ordinal.
 */
package com.samsung.android.sume;

/**
 * Where a MediaBuffer's data lives: none, a shared HardwareBuffer, the heap (a Buffer), a list,
 * or a type of the caller's own.
 */
public enum BufferType implements ValuedEnum {
    NONE(0),
    SHARED(1),
    HEAP(2),
    PROPRIETARY(3),
    LIST(4);

    private final int value;

    BufferType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
