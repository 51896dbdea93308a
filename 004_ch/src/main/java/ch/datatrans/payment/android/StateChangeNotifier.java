/*
 * Relays each payment state change to every registered IPaymentProcessStateListener in the order
 * getStateListeners returns them, passing the PaymentProcessAndroid itself; the ProcessStateChange
 * argument is ignored.
 */
package ch.datatrans.payment.android;

import ch.datatrans.payment.PaymentStateCallback;
import ch.datatrans.payment.ProcessStateChange;

class StateChangeNotifier implements PaymentStateCallback {
	final PaymentProcessAndroid process;

	StateChangeNotifier(PaymentProcessAndroid process) {
		this.process = process;
	}

	@Override
	public void stateChanged(ProcessStateChange state) {
		for (IPaymentProcessStateListener listener : PaymentProcessAndroid.getStateListeners(this.process)) {
			listener.paymentProcessStateChanged(this.process);
		}
	}
}
