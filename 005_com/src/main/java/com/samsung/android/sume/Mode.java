/*
 * Run modes with integer codes for ValuedEnum; NORMAL, with code 0, is the only one.
 */
package com.samsung.android.sume;

/**
 * How the NN service runs a client's models.
 */
public enum Mode implements ValuedEnum {
    NORMAL(0);

    private final int value;

    Mode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
