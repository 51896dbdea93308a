/*
 * Dismisses a dialog only when it is non-null and showing; otherwise does nothing.
 */
package ch.datatrans.payment.android;

import android.app.Dialog;

final class DialogUtil {
	private DialogUtil() {
	}

	static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
