/*
 * Turns a rotation vector into a rotation matrix and returns the angle between the device's z axis
 * and the sun's direction, which is given as azimuth and elevation.
 */
package com.samsung.android.sdk.sensorextension;

/**
 * Angle between the direction the UV sensor faces and the sun, for MaximUVSensor's angle
 * conditions.
 */
class AngleCalculator {
    private final OrientationConverter converter = new OrientationConverter();

    /**
     * @param rotationVector game rotation vector values: x, y, z and, when given, w
     * @param sun sun azimuth and elevation in degrees
     * @return the angle in degrees between the device's z axis and the sun's direction
     */
    float calculate(float[] rotationVector, float[] sun) {
        float[] quaternion = new float[4];
        System.arraycopy(rotationVector, 0, quaternion, 0, 3);
        float x = quaternion[0], y = quaternion[1], z = quaternion[2];
        // Without a w the vector is taken as a unit quaternion; max(0, …) keeps rounding from
        // producing the square root of a negative number.
        quaternion[3] = rotationVector.length > 3 ? rotationVector[3] : (float) Math.sqrt(Math.max(0, 1 - x * x - y * y - z * z));
        float[][] matrix = new float[3][3];
        converter.toRotationMatrix(matrix, quaternion);

        // The device's z axis in world coordinates (east, north, up) against the sun's direction.
        double azimuth = Math.toRadians(sun[0]);
        double elevation = Math.toRadians(sun[1]);
        double cos = matrix[0][2] * Math.cos(elevation) * Math.sin(azimuth)
                + matrix[1][2] * Math.cos(elevation) * Math.cos(azimuth)
                + matrix[2][2] * Math.sin(elevation);
        // Clamping keeps acos away from NaN. For example, a z column of (0, 0, 1) with elevation
        // 90 gives cos 1 and an angle of 0 degrees.
        return (float) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
    }
}
