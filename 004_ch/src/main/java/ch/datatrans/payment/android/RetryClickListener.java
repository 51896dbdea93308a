/*
 * Click handler that calls cancel on the owner's payment controller, whichever dialog or button
 * fired it.
 */
package ch.datatrans.payment.android;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	final PaymentDialogs owner;

	RetryClickListener(PaymentDialogs owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.owner.controller.cancel();
	}
}
