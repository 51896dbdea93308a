/*
 * Binder listener stub that pairs a TrackerEventListener with a string key; asBinder returns the
 * stub itself, so it crosses processes as its own binder.
 */
package com.samsung.android.service.health.tracking;

import app.health.util.ServiceEventListenerStub;

import android.os.IBinder;

public final class TrackerEventStub extends ServiceEventListenerStub {
    public final String key;
    public final HealthTracker.TrackerEventListener listener;

    public TrackerEventStub(HealthTracker.TrackerEventListener listener, String key) {
        this.listener = listener;
        this.key = key;
    }

    public final IBinder asBinder() {
        return this;
    }
}
