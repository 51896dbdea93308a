/*
 * Keeps the listeners registered for a payment process and its one callback for the payment core.
 * The callback is built with the process itself, and the static accessor exposes the live listener
 * list.
 */
package ch.datatrans.payment.android;

import ch.datatrans.payment.PaymentStateCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A payment process on Android: its state changes reach the registered listeners through the
 * callback it hands to the payment core.
 */
public class PaymentProcessAndroid {
	/**
	 * Copy-on-write, so listeners can be added while a notification pass is going through the
	 * list.
	 */
	private final List<IPaymentProcessStateListener> stateListeners = new CopyOnWriteArrayList<IPaymentProcessStateListener>();
	final PaymentStateCallback stateCallback = new StateChangeNotifier(this);

	public void addStateListener(IPaymentProcessStateListener listener) {
		stateListeners.add(listener);
	}

	/**
	 * Returns the live list itself rather than a copy.
	 */
	static List<IPaymentProcessStateListener> getStateListeners(PaymentProcessAndroid process) {
		return process.stateListeners;
	}
}
