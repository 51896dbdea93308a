/*
 * Callback through which the payment core reports each process state change.
 */
package ch.datatrans.payment;

public interface PaymentStateCallback {
	void stateChanged(ProcessStateChange state);
}
