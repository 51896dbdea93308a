/*
 * Request commands with integer codes, which Request.post puts in a message's what and
 * Request.from maps back.
 */
package com.samsung.android.sume;

/**
 * What a request asks of the NN service (the message's what).
 */
public enum Command implements ValuedEnum {
    CREATE(1),
    RUN(2),
    RELEASE(3);

    private final int value;

    Command(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
