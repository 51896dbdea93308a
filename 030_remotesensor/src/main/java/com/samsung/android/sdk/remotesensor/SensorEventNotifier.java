/*
 * Carries one event to one listener on its own thread: the adapter starts a new thread with one
 * instance per listener, and run does nothing when the listener is null.
 */
package com.samsung.android.sdk.remotesensor;

import android.util.Log;

public final class SensorEventNotifier implements Runnable {

	private SrsRemoteSensorManager.EventListener listener = null;
	private SrsRemoteSensorEvent event = null;
	
	SensorEventNotifier( SrsRemoteSensorManager.EventListener eventListener, SrsRemoteSensorEvent srsRemoteSensorEvent ) {
		listener = eventListener;
		event = srsRemoteSensorEvent;
	}
	
	public final void run() {
		if ( listener != null ) {
			Log.i( "SrsRemoteSensorManager", "onSensorChanged()" );
			this.listener.onSensorValueChanged( event );
		}
	}
}
