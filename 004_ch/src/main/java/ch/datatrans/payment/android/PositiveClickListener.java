/*
 * Positive-button handler that ends the payment through PaymentController.finish on the owner's
 * controller; dialog and button index are ignored.
 */
package ch.datatrans.payment.android;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
	final PaymentDialogs owner;

	PositiveClickListener(PaymentDialogs owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		PaymentController.finish(this.owner.controller);
	}
}
