/*
 * Keeps the controller and the back-key setting, both fixed at construction, for the payment
 * dialogs to share.
 */
package ch.datatrans.payment.android;

/**
 * The payment screen's dialogs: whether the back key may cancel them, and the controller their
 * buttons report to.
 */
class PaymentDialogs {
	final PaymentController controller;
	final boolean cancelable;

	PaymentDialogs(PaymentController controller, boolean cancelable) {
		this.controller = controller;
		this.cancelable = cancelable;
	}
}
