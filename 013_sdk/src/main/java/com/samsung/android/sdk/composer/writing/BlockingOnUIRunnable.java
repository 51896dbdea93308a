/*
 * Runs a listener on a View's UI thread and blocks the calling thread until it finishes or 10
 * seconds pass.
 */
package com.samsung.android.sdk.composer.writing;

import android.util.Log;
import android.view.View;

public class BlockingOnUIRunnable {
	private static final String CLASS_NAME = "BlockingOnUIRunnable";
	private Runnable uiRunnable;
	private View view;
	private BlockingOnUIRunnableListener listener;
	
	public BlockingOnUIRunnable(View view, final BlockingOnUIRunnableListener listener) {
		this.view = view;
		this.listener = listener;
		
		uiRunnable = new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRunOnUIThread();
				}
				// Here this is the Runnable itself, the same object startOnUiAndWait waits on.
				synchronized (this) {
					this.notify();
				}
			}			
		};
	}

	public void startOnUiAndWait() {
		// The lock is held while posting, so the UI thread cannot notify before wait releases it,
		// and the wake-up is never missed.
		synchronized (uiRunnable) {
			// With no view nothing is posted and the call returns at once.
			if (view != null) {
				view.post(uiRunnable);
				try {
					Log.d(CLASS_NAME, "startOnUiAndWait, Wait until runnable finished.");
					uiRunnable.wait(10000);
				} catch (InterruptedException e) {
					Log.d(CLASS_NAME, "startOnUiAndWait, Interrupted.");
				}
			}
		}
	}
}
