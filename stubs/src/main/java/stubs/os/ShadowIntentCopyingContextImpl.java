package stubs.os;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the device's startService, which hands the system a copy of the Intent:
 * Robolectric records the caller's own object, so a caller that retargets one Intent for several
 * services (as the accessory SDK's receivers do) would show only the last target.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowIntentCopyingContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }
}
