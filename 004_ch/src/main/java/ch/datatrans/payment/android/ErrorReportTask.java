/*
 * Runnable that puts the error description into a one-entry map and passes it, with the payment's
 * merchant id, e.UNKNOWN and the transaction id, to a.b.a.a.a.o.a().a(...), then calls
 * a.b.a.a.a.o.a().c().
 */
package ch.datatrans.payment.android;

import java.util.HashMap;
import java.util.Map;

class ErrorReportTask implements Runnable {
	final String errorDescription;
	final PaymentController owner;

	ErrorReportTask(PaymentController owner, String errorDescription) {
		this.owner = owner;
		this.errorDescription = errorDescription;
	}

	@Override
	public void run() {
		Map<String, String> body = new HashMap<String, String>();
		body.put(mapKey, this.errorDescription);

		a.b.a.a.a.o.a().a(PaymentController.getPayment(this.owner).getMerchantId(), a.b.a.a.a.e.UNKNOWN, PaymentController.getTransactionId(this.owner), body);
		a.b.a.a.a.o.a().c();
	}
	
	private static final String mapKey = "";
}
