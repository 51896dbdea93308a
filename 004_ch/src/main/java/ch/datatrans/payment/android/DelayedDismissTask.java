/*
 * Runnable posted by DelayedProgressDialog that, under the owner's lock, dismisses its dialog only
 * if it is shown and pendingHide is false.
 */
package ch.datatrans.payment.android;

class DelayedDismissTask implements Runnable {
	final DelayedProgressDialog owner;

	DelayedDismissTask(DelayedProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		synchronized (this.owner) {
			if (DelayedProgressDialog.isShown(this.owner) && !DelayedProgressDialog.isPendingHide(this.owner)) {
				this.owner.dismissDialog();
				DelayedProgressDialog.setShown(this.owner, false);
			}
		}
	}
}
