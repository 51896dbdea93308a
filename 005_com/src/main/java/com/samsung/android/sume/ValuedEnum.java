/*
 * Lets an enum carry an int of its own, separate from its ordinal, and maps an int back to its
 * constant by searching the constants in declaration order.
 */
package com.samsung.android.sume;

/**
 * An enum constant that travels as an int value (in parcels and messages).
 */
public interface ValuedEnum {
    int getValue();

    /** The constant of the given enum whose value is given; IllegalArgumentException if none. */
    static <T extends Enum<T> & ValuedEnum> T fromValue(Class<T> type, int value) {
        // The search walks every constant each call. If two constants share a value, the first one
        // declared wins.
        for (T constant : type.getEnumConstants()) {
            if (constant.getValue() == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException(type.getSimpleName() + " has no value " + value);
    }
}
