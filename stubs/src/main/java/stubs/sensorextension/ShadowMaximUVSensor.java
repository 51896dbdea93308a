/*
 * Stand-in for the UV chip vendor's native algorithm (MxmUVSensor-jni / libuv, a native host) behind
 * MaximUVSensor.runAlgorithm. From the input vector it gives the UV index (output 1) on the scale the
 * SDK's own low-UV report uses (a doubled raw reading of 300 is index 0.5), and the sun's elevation
 * (output 7) and azimuth (output 8, degrees from north) for the latitude (input 1), longitude (input 2),
 * local date yyMMdd (input 12) and time HHmmss (input 13). start/stopAlgorithm keep Robolectric's no-ops.
 */
package stubs.sensorextension;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Calendar;

@Implements(className = "com.samsung.android.sdk.sensorextension.MaximUVSensor", isInAndroidSdk = false)
public class ShadowMaximUVSensor {
    @Implementation
    protected void runAlgorithm(float[] data, float[] pred) {
        pred[1] = data[0] * 0.5f / 300;

        int date = (int) data[12];
        int time = (int) data[13];
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(2000 + date / 10000, date / 100 % 100 - 1, date % 100, time / 10000, time / 100 % 100, time % 100);
        double hoursUtc = time / 10000 + time / 100 % 100 / 60.0 + time % 100 / 3600.0
                - local.getTimeZone().getOffset(local.getTimeInMillis()) / 3600000.0;
        double declination = Math.toRadians(-23.44 * Math.cos(Math.toRadians(360 / 365.0 * (local.get(Calendar.DAY_OF_YEAR) + 10))));
        double hourAngle = Math.toRadians(15 * (hoursUtc + data[2] / 15.0 - 12));
        double latitude = Math.toRadians(data[1]);
        double elevation = Math.asin(Math.sin(latitude) * Math.sin(declination)
                + Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle));
        double azimuth = Math.atan2(-Math.sin(hourAngle) * Math.cos(declination),
                Math.cos(latitude) * Math.sin(declination) - Math.sin(latitude) * Math.cos(declination) * Math.cos(hourAngle));
        pred[7] = (float) Math.toDegrees(elevation);
        pred[8] = (float) ((Math.toDegrees(azimuth) + 360) % 360);
    }
}
