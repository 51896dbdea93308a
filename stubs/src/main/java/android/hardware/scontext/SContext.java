/* Stand-in for the device platform's hidden android.hardware.scontext.SContext: the service type an event is of. */
package android.hardware.scontext;

public class SContext {
    private final int type;

    SContext(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
