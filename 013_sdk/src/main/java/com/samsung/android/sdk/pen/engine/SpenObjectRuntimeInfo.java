/*
 * Public-field holder describing an object runtime, with no behavior.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * @hide
 * */
public class SpenObjectRuntimeInfo {
	public String name;
	public String className;
	public String iconImageUri;
	public int version;
	public boolean hasPrivateKey;
}
