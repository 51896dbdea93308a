/*
 * Checked exception that carries only a caller-supplied message, for unsupported types.
 */
package com.samsung.android.sdk.pen.document;

public class SpenUnsupportedTypeException extends Exception {

	private static final long serialVersionUID = -3961181144837198773L;

	public SpenUnsupportedTypeException(String errorMsg) {
		super(errorMsg);
	}
}
