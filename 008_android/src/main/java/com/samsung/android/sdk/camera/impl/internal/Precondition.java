/*
 * Static argument checks that throw standard unchecked exceptions and return the checked value, so
 * each check can be used inline in an assignment or argument.
 */
package com.samsung.android.sdk.camera.impl.internal;

import java.util.Collection;

/**
 * Argument checks shared by the SDK classes.
 */
public final class Precondition {
    private Precondition() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf lets the message be any object; a null message becomes the text
            // "null".
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Both bounds are inclusive. Example: value 5 against [0, 3] throws "x is out of range of [0,
     * 3] (too high)".
     */
    public static int checkArgumentInRange(int value, int lower, int upper, String valueName) {
        if (value < lower) {
            throw new IllegalArgumentException(String.format("%s is out of range of [%d, %d] (too low)", valueName, lower, upper));
        } else if (value > upper) {
            throw new IllegalArgumentException(String.format("%s is out of range of [%d, %d] (too high)", valueName, lower, upper));
        }
        return value;
    }

    public static <C extends Collection<T>, T> C checkCollectionElementsNotNull(C value, String valueName) {
        checkNotNull(value, valueName + " must not be null");
        // The index follows iteration order, so the message names the first null element; for [a,
        // null] it reports name[1].
        int index = 0;
        for (T element : value) {
            if (element == null) {
                throw new NullPointerException(String.format("%s[%d] must not be null", valueName, index));
            }
            index++;
        }
        return value;
    }
}
