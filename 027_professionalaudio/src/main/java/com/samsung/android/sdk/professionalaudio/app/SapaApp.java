package com.samsung.android.sdk.professionalaudio.app;

/**
 *  SapaApp represents information about SAPA application.
 */
public class SapaApp {

	private String packageName;
	private String instanceId;

	/**
	 * Both fields start as empty strings rather than null, so the getters never return null for an
	 * instance made here.
	 */
	SapaApp() {
		instanceId = "";
		packageName = "";
	}

	SapaApp(String packageName, String instanceId) {
		this.packageName = packageName;
		this.instanceId = instanceId;
	}

	/**
	 * @return Get SAPA application instance ID.
	 */
	public String getInstanceId() {
		return instanceId;
	}

	/**
	 * @return Get SAPA application package name.
	 */
	public String getPackageName() {
		return packageName;
	}

}
