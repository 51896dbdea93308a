/*
 * Turns a Samsung Pay status reply into a result for a SamsungPayAvailabilityListener: a ready
 * status goes on to the checker together with its context, and every other outcome reports
 * unavailable with a code.
 */
package ch.datatrans.payment.android;

import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;

/**
 * Checks SamsungPay availability
 */
class SamsungPayStatusListener implements StatusListener {

	final SamsungPayAvailabilityListener listener;
	final SamsungPayAvailabilityChecker checker;

	SamsungPayStatusListener(SamsungPayAvailabilityChecker checker, SamsungPayAvailabilityListener listener) {
		this.checker = checker;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(int status, Bundle extras) {
		// Not ready gives code 1, not supported gives 0, and any other success status gives -1.
		switch (status) {
		case SpaySdk.SPAY_READY:
			SamsungPayAvailabilityChecker.onSamsungPayReady(this.checker, SamsungPayAvailabilityChecker.getContext(this.checker), this.listener);
			break;
		case SpaySdk.SPAY_NOT_READY:
			listener.onSamsungPayUnavailable(1);
			break;
		case SpaySdk.SPAY_NOT_SUPPORTED:
			listener.onSamsungPayUnavailable(0);
			break;
		default:
			listener.onSamsungPayUnavailable(-1);	
		}	
	}
	
	@Override
	public void onFail(int status, Bundle extras) {
		// Failures pass the SDK status through unmapped and log it at debug level.
		listener.onSamsungPayUnavailable(status);
		Log.d(messages[0], messages[1] + status);
	}
	
	private static final String[] messages = {"", ""};

}
