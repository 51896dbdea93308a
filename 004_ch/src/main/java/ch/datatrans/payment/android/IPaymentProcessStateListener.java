/*
 * Listener told, with the process itself, whenever a payment process's state changes.
 */
package ch.datatrans.payment.android;

public interface IPaymentProcessStateListener {
	void paymentProcessStateChanged(PaymentProcessAndroid process);
}
