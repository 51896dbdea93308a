/*
 * Lists the image models as ValuedEnum constants with fixed ints 0 to 3; from turns an int back
 * into its constant through ValuedEnum.fromValue.
 */
package com.samsung.android.sume.nn;

import com.samsung.android.sume.ValuedEnum;

/**
 * The NN models the service can apply to an image.
 */
public enum Model implements ValuedEnum {
    NONE(0),
    UPSCALE(1),
    DENOISE(2),
    DEBLUR(3);

    private final int value;

    Model(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static Model from(int value) {
        // Any int outside 0 to 3 throws IllegalArgumentException, for example from(4).
        return ValuedEnum.fromValue(Model.class, value);
    }
}
