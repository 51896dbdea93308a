/*
 * Stand-in for the device platform's hidden android.hardware.scontext.SContextManager, the sensor
 * hub's "scontext" system service, which this machine lacks. The sensor hub's side is
 * setFeatureLevel (what the hub supports per service type) and airMotion (a hand moving over the
 * device): each air motion goes to every listener registered for type 7 (air motion), on the
 * looper of the manager it registered through.
 */
package android.hardware.scontext;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SContextManager {
    public static final int TYPE_AIR_MOTION = 7;

    private static final Map<Integer, Integer> featureLevels = new HashMap<>();
    private static final CopyOnWriteArrayList<Registration> registrations = new CopyOnWriteArrayList<>();

    private final Handler handler;

    public SContextManager(Looper looper) {
        handler = new Handler(looper);
    }

    public boolean registerListener(SContextListener listener, int type) {
        if (listener == null || getFeatureLevel(type) <= 0) {
            return false;
        }
        registrations.add(new Registration(listener, type, handler));
        return true;
    }

    public void unregisterListener(SContextListener listener, int type) {
        registrations.removeIf(r -> r.listener == listener && r.type == type);
    }

    public void unregisterListener(SContextListener listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    public int getFeatureLevel(int type) {
        return featureLevels.getOrDefault(type, 0);
    }

    /** The sensor hub reports what it supports for a service type (0: none). */
    public static void setFeatureLevel(int type, int level) {
        featureLevels.put(type, level);
    }

    /** The sensor hub sees a hand move over the device at the given angle and speed. */
    public static void airMotion(int angle, int speed) {
        for (Registration r : registrations) {
            if (r.type == TYPE_AIR_MOTION) {
                SContextEvent event = new SContextEvent(new SContext(TYPE_AIR_MOTION), new SContextAirMotion(angle, speed));
                r.handler.post(() -> r.listener.onSContextChanged(event));
            }
        }
    }

    private static final class Registration {
        final SContextListener listener;
        final int type;
        final Handler handler;

        Registration(SContextListener listener, int type, Handler handler) {
            this.listener = listener;
            this.type = type;
            this.handler = handler;
        }
    }
}
