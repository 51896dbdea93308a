/*
 * Checks that SpenError.ThrowUncheckedException turns codes 7, 13, 2 and 8 into
 * IllegalArgumentException, UnsupportedOperationException, OutOfMemoryError and
 * IllegalStateException.
 */
package com.samsung.android.sdk.pen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SpenErrorTest {
    @Test
    public void eachCodeBecomesItsUncheckedException() {
        // The message is the code's name, E_INVALID_ARG for 7, followed directly by the suffix,
        // which is why the suffix starts with a space.
        assertEquals("E_INVALID_ARG : info instance must not be null", assertThrows(IllegalArgumentException.class,
                () -> SpenError.ThrowUncheckedException(7, " : info instance must not be null")).getMessage());
        assertThrows(UnsupportedOperationException.class, () -> SpenError.ThrowUncheckedException(13));
        assertThrows(OutOfMemoryError.class, () -> SpenError.ThrowUncheckedException(2));
        // A null suffix is accepted.
        assertThrows(IllegalStateException.class, () -> SpenError.ThrowUncheckedException(8, null));
    }
}
