/*
 * Runtime kinds with explicit ints 0 to 4 that equal their ordinals. OpRuntimeStat indexes by
 * ordinal, not by value.
 */
package com.samsung.android.sume.op;

import com.samsung.android.sume.ValuedEnum;

/**
 * Where the NN service runs a model.
 */
public enum OpRuntime implements ValuedEnum {
    NONE(0),
    CPU(1),
    GPU(2),
    NPU(3),
    DSP(4);

    private final int value;

    OpRuntime(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
