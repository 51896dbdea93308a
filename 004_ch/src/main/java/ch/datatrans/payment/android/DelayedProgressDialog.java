/*
 * Keeps an indeterminate, non-cancelable progress dialog up while at least one caller holds it,
 * counting holders under the instance lock. acquire posts a show task, and the last release posts
 * a dismiss task 300 ms later, both on the handler. The tasks lock the same instance and check
 * shown and pendingHide, so a quick release followed by acquire keeps the dialog instead of
 * flickering it.
 */
package ch.datatrans.payment.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

final class DelayedProgressDialog {

	private static final long DELAY_MILLIS = 300L;
	
	private final Context context;
	private final CharSequence message;
	private ProgressDialog progressDialog;

	private Handler handler;
	private int requestCount;
	private boolean pendingHide;
	private boolean shown;

	private Runnable showRunnable = new DelayedShowTask(this);
	private Runnable hideRunnable = new DelayedDismissTask(this);

	DelayedProgressDialog(Context context, CharSequence message) {
		this.message = message;
		this.context = context;
		// A Handler built this way binds to the constructing thread's Looper, so both tasks run on
		// that thread.
		handler = new Handler();
	}

	synchronized void acquire() {
		// Removing a queued dismiss is what saves the dialog: acquire, release, then acquire at
		// +100 ms removes the dismiss, and the new show task finds shown already true and does
		// nothing.
		handler.removeCallbacks(hideRunnable);
		if (requestCount == 0) {
			pendingHide = true;
			handler.post(showRunnable);
		}
		requestCount++;
	}

	synchronized void release() {
		// Only the final holder schedules the hide; calling release at count zero changes nothing.
		if (requestCount == 1) {
			pendingHide = false;
			handler.postDelayed(hideRunnable, DELAY_MILLIS);
		}
		if (requestCount > 0) {
			requestCount--;
		}
	}

	synchronized void reset() {
		if (requestCount > 0) {
			requestCount = 0;
			pendingHide = false;
			handler.postDelayed(hideRunnable, DELAY_MILLIS);
		}
	}

	synchronized void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showDialog(Context context, CharSequence message) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);

		// make sure this dialog can not be cancelled
		progressDialog.setCancelable(false);

		progressDialog.show();
	}
	
	public Dialog getDialog() {
		return progressDialog;
	}

	static boolean isShown(DelayedProgressDialog dialog) {
		return dialog.shown;
	}

	static boolean isPendingHide(DelayedProgressDialog dialog) {
		return dialog.pendingHide;
	}

	static boolean setShown(DelayedProgressDialog dialog, boolean shown) {
		dialog.shown = shown;
		return shown;
	}

	static Context getContext(DelayedProgressDialog dialog) {
		return dialog.context;
	}

	static CharSequence getMessage(DelayedProgressDialog dialog) {
		return dialog.message;
	}

	static void showDialog(DelayedProgressDialog dialog, Context context, CharSequence message) {
		dialog.showDialog(context, message);
	}
}
