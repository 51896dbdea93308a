/*
 * Ends the payment activity, either cancelled or simply finished.
 */
package ch.datatrans.payment.android;

import android.app.Activity;

/**
 * Drives the payment screen: the dialogs' buttons end in cancel (back key, retry) or finish (OK).
 */
class PaymentController {
	private final Activity activity;

	PaymentController(Activity activity) {
		this.activity = activity;
	}

	void cancel() {
		// The result is set before finish, so the caller receives RESULT_CANCELED; the static
		// finish leaves the result untouched.
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

	static void finish(PaymentController controller) {
		controller.activity.finish();
	}
}
