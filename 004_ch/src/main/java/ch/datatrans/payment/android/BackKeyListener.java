/*
 * Lets the back key close a payment dialog and cancel the payment, but only while the owning
 * PaymentDialogs is cancelable; every other key falls through.
 */
package ch.datatrans.payment.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
	final PaymentDialogs owner;
	final Dialog dialog;

	BackKeyListener(PaymentDialogs owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		boolean retVal = false;
		// Key code 4 is KeyEvent.KEYCODE_BACK.
		if ((keyCode == 4) && (this.owner.cancelable)) {
			DialogUtil.dismiss(this.dialog);
			this.owner.controller.cancel();
			retVal = true;
		}
		return retVal;
	}
}
