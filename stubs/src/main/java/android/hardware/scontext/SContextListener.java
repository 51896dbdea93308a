package android.hardware.scontext;

/** Stand-in for the device platform's hidden android.hardware.scontext.SContextListener. */
public interface SContextListener {
    void onSContextChanged(SContextEvent event);
}
