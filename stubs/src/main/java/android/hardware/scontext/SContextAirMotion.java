/* Stand-in for the device platform's hidden android.hardware.scontext.SContextAirMotion: one hand movement. */
package android.hardware.scontext;

public class SContextAirMotion {
    private final int angle;
    private final int speed;

    SContextAirMotion(int angle, int speed) {
        this.angle = angle;
        this.speed = speed;
    }

    public int getAngle() {
        return angle;
    }

    public int getSpeed() {
        return speed;
    }
}
