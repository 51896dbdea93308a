package com.samsung.android.sdk.sensorextension;

/**
 * Conversions between quaternions, rotation matrices and Euler angles.
 */
class OrientationConverter {

    static final String LOCATION_TAG = "UvSLocation";

    /**Turn quaternion into rotation matrix.
     * @param Output: RotationMatrix the current Rotation Matrix
     * @param Input: Quaternion The current value of quaternion
     */
    public void toRotationMatrix(float[][] RotationMatrix, float Quaternion[]) {
        // Layout is x, y, z, w, with w at index 3, the same as toQuaternion's output. The matrix
        // is a pure rotation only for a unit quaternion; otherwise it is scaled by the squared
        // norm. Example: (0, 0, 0.707, 0.707) gives [0][0]=0, [0][1]=-1, [1][0]=1, a 90° turn
        // about z.
        double a = Quaternion[3];  // w
        double b = Quaternion[0];  // x
        double c = Quaternion[1];  // y
        double d = Quaternion[2];  // z
        /** Formulae for Local to Global Rotation Matrix Conversion is:
                | a (powah) 2 + b (powah) 2 -c (powah) 2 - d (powah) 2     2(bc - ad)           2(bd + ac)       |
                |     2(bc + ad)              a(powah) 2 + c (powah) 2 - b (powah) 2 - d (powah) 2  2(cd - ab)  |
                |     2(bd - ac)               2(cd + ab)          a (powah) 2 + d (powah) 2 - b (powah) 2 - c (powah) 2|
        **/
        RotationMatrix[0][0] = (float)(a * a + b * b - c * c - d * d);
        RotationMatrix[0][1] = (float)(2.0 * (b * c - a * d));
        RotationMatrix[0][2] = (float)(2.0 * (b * d + a * c));

        RotationMatrix[1][0] = (float)(2.0 * (b * c + a * d));
        RotationMatrix[1][1] = (float)(a * a - b * b + c * c - d * d);
        RotationMatrix[1][2] = (float)(2.0 * (c * d - a * b));

        RotationMatrix[2][0] = (float)(2.0 * (b * d - a * c));
        RotationMatrix[2][1] = (float)(2.0 * (c * d + a * b));
        RotationMatrix[2][2] = (float)(a * a - b * b - c * c + d * d);
    }

    /**Turn angle of different locations.(Euler Angles)
     * @param Ouput: Euler the angle representing pitch, yaw and roll.<br>
     * @param Input: RotationMatrix the current Rotation Matrix
     */
    public void toEulerAngles(float Euler[], float RotationMatrix[][]) {
        /** Formulae for conversion from rotation matrix to Euler Angles.
         * The trigonometric functions give results in radians.
         */
        Euler[0] = (float)(Math.atan2(RotationMatrix[2][1], RotationMatrix[2][2]));
        // asin needs its argument within [-1, 1], so float rounding past 1 gives NaN. Euler[0]
        // above uses atan2, so it keeps the quadrant and covers ±180°.
        Euler[1] =  (float)(Math.asin((-1) * RotationMatrix[2][0]));
        // atan2 keeps the quadrant, so this angle covers ±180°.
        Euler[2] =  (float)(Math.atan2(RotationMatrix[1][0],RotationMatrix[0][0]));
  
        //Taking 3 angle-Euler[0], Euler[1], Euler[2] into an array and converting the values into degree value
        //Formulae for conversion from radian to degree is : d = r * (180 / Math.PI)
        for (int i = 0; i < Euler.length; i++) {
            // Converts in place to degrees, e.g. π/2 becomes 90.
            Euler[i] = (float)Math.toDegrees(Euler[i]);
        }
    }

    /**Turns angle to quaternion.
     * @param Output: Quaternion the quaternion.<br>
     * @param Input: Euler the angle representing pitch, yaw and roll.<br>
     */
    public void toQuaternion(float Quaternion[], float Euler[]) {
        // Formula for conversion from Euler  angle to quaternion is :
        // q0 = cos(x/2) * cos(y/2) * cos(z/2) + sin(x/2) * sin(y/2) * sin(z/2)
        // q1 = sin(x/2) * cos(y/2) *cos(z/2) - cos(x/2) * sin(y/2) * sin(z/2)
        // q2 = cos(x/2) * sin(y/2) * cos(z/2) + sin(x/2) * cos(y/2) * sin(z/2)
        // q3 = cos(x/2) * cos(y/2) * sin(z/2) - sin(x/2) * sin(y/2) * cos(z/2)

        //degree to radian   
        double cos_z_2 = Math.cos(Math.toRadians(Euler[2]) / 2);
        double sin_z_2 = Math.sin(Math.toRadians(Euler[2]) / 2);
        double cos_y_2 = Math.cos(Math.toRadians(Euler[1]) / 2);
        double sin_y_2 = Math.sin(Math.toRadians(Euler[1]) / 2);
        double cos_x_2 = Math.cos(Math.toRadians(Euler[0])/ 2);
        double sin_x_2 = Math.sin(Math.toRadians(Euler[0]) / 2);

        // Inputs are in degrees. Output keeps w at index 3. Example: Euler (0, 0, 90) gives (0, 0,
        // 0.707, 0.707), which toRotationMatrix turns back into the 90° z rotation.
        Quaternion[3] = (float)(cos_x_2 * cos_y_2 * cos_z_2 + sin_x_2 * sin_y_2 * sin_z_2);
        Quaternion[0] = (float)(sin_x_2 * cos_y_2 * cos_z_2 - cos_x_2 * sin_y_2 * sin_z_2);
        Quaternion[1] = (float)(cos_x_2 * sin_y_2 * cos_z_2 + sin_x_2 * cos_y_2 * sin_z_2);
        Quaternion[2] = (float)(cos_x_2 * cos_y_2 * sin_z_2 - sin_x_2 * sin_y_2 * cos_z_2);
    }

    /**Calculate and return the angle between two quaternions.
     * This method finds the cos of the angle and then calculates the actual angle. It also normalizes
     * the quaternions in itself. Does not modify q1 or q2.
     * @param q1 The first quaternion to be considered.<br>
     * @param q2 The second quaternion which is considered here.<br>
     * @return angle The angle between both quaternions in degrees.<br>
     */
    public float angleBetween(float q1[], float q2[]) {
        // The dot product is divided by both norms, so a zero-length quaternion gives NaN.
        // Rounding that pushes the cosine past ±1 also gives NaN from acos. Identical inputs give
        // 0°. q and -q give 180°, although they describe the same rotation.
        float cosAngle = (float)((q1[0] * q2[0] + q1[1] * q2[1] + q1[2] * q2[2] + q1[3] * q2[3])
                / Math.sqrt(q1[0] * q1[0] + q1[1] * q1[1] + q1[2] * q1[2]+ q1[3] * q1[3]));
        cosAngle /= Math.sqrt(q2[0] * q2[0] + q2[1] * q2[1] + q2[2] * q2[2] + q2[3] * q2[3]);

        double angle = Math.acos(cosAngle);
        return (float)Math.toDegrees(angle);
    }

    /**Turns Quaternion to angle.
     * <b>Note:</b> Currently not in use.
     * @param Output Euler: the angle representing pitch, yaw and roll.
     * @param Input Quaternion: the quaternion.
     */
    public void quaternionToEuler(float Euler[], float Quaternion[]) {
        float x, y, z;

        double[] Matrix = new double[9];
        // Unlike the methods above, which keep w at index 3, this method reads w from index 0.
        double w = Quaternion[0];
        double i = Quaternion[1];
        double j = Quaternion[2];
        double k = Quaternion[3];
         // Formulae for rotation matrix from quaternion is :
         /* | w (powah) 2 + i (powah) 2 - j (powah) 2 - k (powah) 2,      2(ij - wk) ,                2(ik + wj)               |
                |               2(ij + wk)          ,  w(powah) 2 - i (powah) 2 + j (powah) 2 - k (powah) 2,     2(jk - wi)  |
                |               2(ik - wj)             ,       2(jk + wi)      ,  w(powah) 2 - i (powah) 2 - j (powah) 2 + k(powah) 2|        
         */
        Matrix[0] = w * w * 2 + k * k * 2 - 1;
        Matrix[1] = w * i * 2 - j * k * 2;
        Matrix[2] = w * j * 2 + i * k * 2;

        Matrix[3] = w * i * 2 + j * k * 2;
        Matrix[4] = i * i * 2 + k * k * 2 - 1;
        Matrix[5] = i * j * 2 - w * k * 2;

        Matrix[6] = w * j * 2 - i * k * 2;
        Matrix[7] = i * j * 2 + w * k * 2;
        Matrix[8] = j * j * 2 + k * k * 2 - 1;
        
        double radToDeg =  180 / Math.PI;

        double mksqrt = Math.sqrt((-Matrix[2]) * (-Matrix[2]) + (-Matrix[5]) * (-Matrix[5]));
         /** Formulas for rotation matrix to angle is :      
              z = atan2(-Matrix[3], Matrix[0]);        // Azimuth.
              y = acos(sqrt((-Matrix[2] * -Matrix[2]) + (-Matrix[5] * -Matrix[5]))); // Pitch.
              y = (-Matrix[8] > 0) ? y : -y;       // Determine heading quadrant.
              x = asin(Matrix[6]);             // Roll.
         */
        if (-Matrix[8] > 0) {
            // The sign of the pitch follows -Matrix[8]. acos needs mksqrt ≤ 1, otherwise the
            // result is NaN.
            y = (float)(Math.acos(mksqrt) * radToDeg);
        } else {
            y = - (float)(Math.acos(mksqrt) * radToDeg);
        }
        z = (float)(Math.atan2(-Matrix[3], Matrix[0]) * radToDeg);
        x = (float)(Math.asin(Matrix[6]) * radToDeg);

        Euler[2] = z; // yaw
        Euler[1] = y; // pitch
        Euler[0] = x; // roll
    }
}
