/*
 * Timer task that, under the client's lock, stops the timer and, while a URL is still loading,
 * posts a ReceivedErrorTask to the client's handler.
 */
package ch.datatrans.payment.android;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
	final TimeoutWebViewClient owner;

	TimeoutTask(TimeoutWebViewClient owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		synchronized (this.owner) {
			TimeoutWebViewClient.cancelTimer(this.owner);

			if (TimeoutWebViewClient.getLoadingUrl(this.owner) != null) {
				ReceivedErrorTask r = new ReceivedErrorTask(this);
				TimeoutWebViewClient.getHandler(this.owner).post(r);
			}
		}
	}
}
