/*
 * Declares one check that answers whether an integer API level is allowed.
 */
package com.samsung.android.sdk.professionalaudio;

interface ApiLevelChecker {
	boolean isApiLevelAllowed(int apiLevel);
}
