/* Stand-in for the device platform's hidden android.hardware.scontext.SContextListener. */
package android.hardware.scontext;

public interface SContextListener {
    void onSContextChanged(SContextEvent event);
}
