/* Stand-in for the device platform's hidden android.hardware.scontext.SContextEvent. */
package android.hardware.scontext;

public class SContextEvent {
    public SContext scontext;
    private final SContextAirMotion airMotion;

    SContextEvent(SContext scontext, SContextAirMotion airMotion) {
        this.scontext = scontext;
        this.airMotion = airMotion;
    }

    public SContextAirMotion getAirMotionContext() {
        return airMotion;
    }
}
