package com.samsung.android.sdk.composer.util;

/**
 * Holds one match; its fields are set and read directly within the package.
 */
class LinkSpec {
	/**
	 * Id of the rule that was used to find this link
	 */
	int type;

	/**
	 * The beginning of the matched text in the input CharSequence.
	 */
	int start;

	/**
	 * One past the end of the matched text in the input CharSequence.
	 */
	int end;
}
