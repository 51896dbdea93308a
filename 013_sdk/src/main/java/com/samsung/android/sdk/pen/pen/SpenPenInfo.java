/*
 * Plain public-field record describing one pen; it has no methods.
 */
package com.samsung.android.sdk.pen.pen;

public class SpenPenInfo {
	public String className;
	public String iconImageUri;
	public String name;
	public int version;
	public boolean hasPrivateKey;
}
