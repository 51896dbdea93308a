/*
 * Checks that a SemCameraParameter builder flattens its values into a key=value string. It also
 * checks that SemCameraCharacteristics reads vendor keys from CameraCharacteristics, returning
 * null where a key or the characteristics themselves are missing.
 */
package com.samsung.android.camera.core2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Pair;

import com.samsung.android.camera.core2.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.vendorkey.SemCameraCharacteristics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class SemCameraTest {

    @Test
    public void builderFlattensParametersInDefaultOrderSkippingNulls() {
        SemCameraParameter.Builder builder = SemCameraParameter.createBuilder();
        builder.setParameter(SemCameraParameter.CONTROL_VT_MODE, 2);
        builder.setParameter(SemCameraParameter.CONTROL_DEVICE_SWITCHING, Pair.create(1, 2));
        // Setting null leaves operation mode out of the output.
        builder.setParameter(SemCameraParameter.CONTROL_OPERATION_MODE, null);
        // Default entries come first in a fixed order, then the set ones; every entry ends in a
        // semicolon, the Pair is written as 1,2, and the null operation mode is absent.
        assertEquals("samsungcamera=false;factorytest=false;shootingmode=0;recording-fps=0;sw-vdis=false;"
                + "video-beautyface=false;device-switching=1,2;vtmode=2;", builder.build().toString());
    }

    @Test
    public void vendorKeysAreReadAndAbsentOnesGiveNull() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        // The shadow stores the vendor key's value so that get can read it back.
        shadow.set(SemCameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {1, 4});
        assertArrayEquals(new int[] {1, 4}, SemCameraCharacteristics.get(characteristics,
                SemCameraCharacteristics.CONTROL_AF_AVAILABLE_MODES));
        // A key never set gives null rather than an exception.
        assertNull(SemCameraCharacteristics.get(characteristics, SemCameraCharacteristics.SENSOR_GAIN_RANGE));
        // Null characteristics also give null.
        assertNull(SemCameraCharacteristics.get(null, SemCameraCharacteristics.SENSOR_GAIN_RANGE));
    }
}
