/*
 * The checks run in a fixed order and stop at the first failure. Only the first number points are
 * read, and a null array or a null point among them throws NullPointerException.
 */
package stubs.signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import za.co.brivitor.ImpressionPoint;
import za.co.brivitor.SignatureBiometric;

/**
 * Stand-in for the signature biometrics library impression_signature-jni (a native host that can't
 * be had). It checks what it is handed: a count of points within the array, at least one; each
 * point's x and y within 0-1 (the signature box) and pressure within 0-1; at least one point
 * pressed down; and a signer's name. It answers the first fault as text, and null for good input.
 */
@Implements(value = SignatureBiometric.class, isInAndroidSdk = false)
public class ShadowSignatureBiometric {

    @Implementation
    protected String setImpressionPoints(ImpressionPoint[] penpoints, int number, String name) {
        if (number < 1) {
            return "no impression points";
        }
        if (number > penpoints.length) {
            return "count " + number + " exceeds the " + penpoints.length + " points given";
        }
        boolean pressed = false;
        for (int i = 0; i < number; i++) {
            ImpressionPoint point = penpoints[i];
            if (point.x < 0 || point.x > 1 || point.y < 0 || point.y > 1) {
                return "point " + i + " outside the signature box: (" + point.x + ", " + point.y + ")";
            }
            if (point.pressure < 0 || point.pressure > 1) {
                return "point " + i + " pressure out of range: " + point.pressure;
            }
            pressed |= point.pressure > 0;
        }
        if (!pressed) {
            return "no point pressed down";
        }
        if (name == null || name.trim().isEmpty()) {
            return "no signer name";
        }
        return null;
    }
}
