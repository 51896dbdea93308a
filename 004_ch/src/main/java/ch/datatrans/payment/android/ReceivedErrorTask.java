/*
 * Reports a page-load timeout by calling the client's onReceivedError with code -8,
 * WebViewClient.ERROR_TIMEOUT; any exception it throws is logged as a warning.
 */
package ch.datatrans.payment.android;

import android.util.Log;

class ReceivedErrorTask implements Runnable {
	final TimeoutTask owner;

	ReceivedErrorTask(TimeoutTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			this.owner.owner.onReceivedError(TimeoutWebViewClient.getWebView(this.owner.owner), -8, messages[0],
					"");
		} catch (Exception e) {
			Log.w(messages[1], messages[2], e);
		}
	}
	
	private static final String[] messages = {"", "", ""};
}
