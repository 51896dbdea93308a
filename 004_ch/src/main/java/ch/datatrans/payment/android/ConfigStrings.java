/*
 * Holds two package-wide string constants and the integer request code 313.
 */
package ch.datatrans.payment.android;

class ConfigStrings {
	static final String valueA = "";
	static final String valueB = "";
	static final int requestCode = 313;
}
