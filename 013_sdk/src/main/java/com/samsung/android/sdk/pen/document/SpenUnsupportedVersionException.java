/*
 * Checked exception that carries only a caller-supplied message, for unsupported versions.
 */
package com.samsung.android.sdk.pen.document;

public class SpenUnsupportedVersionException extends Exception {

	private static final long serialVersionUID = -572740624191422843L;

	public SpenUnsupportedVersionException(String errorMsg) {
		super(errorMsg);
	}
}
