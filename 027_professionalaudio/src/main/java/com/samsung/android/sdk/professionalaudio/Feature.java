/*
 * Holds one named feature flag and whether it is enabled.
 */
package com.samsung.android.sdk.professionalaudio;

class Feature{
	final String name;
	final boolean enabled;
	public Feature(String name, boolean enabled){
		this.name = name;
		this.enabled = enabled;
	}
}
