/*
 * Integer codes for a document's lock state: zero marks unlocked, each other value a locked kind.
 */
package com.samsung.android.sdk.composer.document.util;

public class ConstantUtil {
	public static final int	UNLOCKED_SDOC	   											= 0;
	public static final int	LOCKED_SDOC			 										= 1;
	public static final int	LOCKED_SPD													= 2;
	public static final int	LOCKED_SNB													= 3;
	public static final int	LOCKED_TMEMO												= 4;
}
