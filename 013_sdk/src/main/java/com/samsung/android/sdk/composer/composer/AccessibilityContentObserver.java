/*
 * Base observer that subclasses complete by implementing onChange; register hooks it to two secure
 * settings, and unregister drops it from both.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the accessibility settings (enabled services and the accessibility switch).
 */
public abstract class AccessibilityContentObserver extends ContentObserver {

    public AccessibilityContentObserver(Handler handler) {
        super(handler);
    }

    public void register(ContentResolver resolver) {
        // notifyForDescendants is false, so only these exact settings URIs trigger onChange,
        // delivered through the handler given to the constructor.
        resolver.registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false, this);
        resolver.registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ACCESSIBILITY_ENABLED), false, this);
    }

    public void unregister(ContentResolver resolver) {
        // One call removes both registrations, since both use this same observer.
        resolver.unregisterContentObserver(this);
    }
}
