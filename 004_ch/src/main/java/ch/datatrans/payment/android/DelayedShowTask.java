/*
 * Runnable posted by acquire that, under the owner's lock, creates and shows the progress dialog
 * only when pendingHide is true and it is not already shown.
 */
package ch.datatrans.payment.android;

class DelayedShowTask implements Runnable {
	final DelayedProgressDialog owner;

	DelayedShowTask(DelayedProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		synchronized (this.owner) {
			if (DelayedProgressDialog.isPendingHide(this.owner) && !DelayedProgressDialog.isShown(this.owner)) {
				DelayedProgressDialog.showDialog(this.owner, DelayedProgressDialog.getContext(this.owner), DelayedProgressDialog.getMessage(this.owner));
				DelayedProgressDialog.setShown(this.owner, true);
			}
		}
	}
}
