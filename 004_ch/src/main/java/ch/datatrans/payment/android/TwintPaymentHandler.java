/*
 * Starts TWINT payments by code or registerForUOF flows through the Twint SDK, and turns the SDK's
 * result into calls on a PaymentController.
 */
package ch.datatrans.payment.android;

import android.app.Activity;

import ch.datatrans.payment.BusinessException;
import ch.datatrans.payment.PaymentMethodType;
import ch.datatrans.payment.TWINTNotInstalledException;
import ch.twint.payment.sdk.Twint;
import ch.twint.payment.sdk.TwintEnvironment;
import ch.twint.payment.sdk.TwintPayResult;
import ch.twint.payment.sdk.b;

/**
 * Twint payment handler.
 */
class TwintPaymentHandler implements b {

	/**
	 * Static and overwritten by each constructor call, so results from any instance reach the
	 * controller given to the most recently built handler.
	 */
	static PaymentController callback;
	Twint twint;

	TwintPaymentHandler(PaymentController callback, TwintEnvironment twintEnvironment) {
		TwintPaymentHandler.callback = callback;
		// A null environment falls back to Twint's no-argument constructor.
		if (twintEnvironment != null) {
			this.twint = Twint.create(twintEnvironment);
		} else {
			this.twint = new Twint();
		}

	}

	void payWithCode(Activity activity, String transactionId) {
		this.twint.payWithCode(transactionId, this, activity);
	}

	void registerForUof(Activity activity, String saleId) {
		this.twint.registerForUOF(saleId, this, activity);
	}

	@Override
	public void a(TwintPayResult twintPayResult) {
		// Success calls onPaymentSuccess, a plain error passes null, a missing app gives
		// TWINTNotInstalledException, and any other result becomes a BusinessException whose code
		// is the result's ordinal.
		switch (twintPayResult) {
			case TW_B_SUCCESS:
				callback.onPaymentSuccess();
				break;
			case TW_B_ERROR:
				callback.onPaymentError((Exception) null);
				break;
			case TW_B_APP_NOT_INSTALLED:
				callback.onPaymentError(new TWINTNotInstalledException());
				break;
			default:
				BusinessException exception = new BusinessException(defaultMessage, twintPayResult.ordinal(), PaymentMethodType.TWINT);
				callback.onPaymentError(exception);
		}
	}


	private static final String defaultMessage = "";

}
