/*
 * Bridges the accessory API's SAConfigUtilAccessor hooks to SAConfigUtil, forwarding each call to
 * the matching SAConfigUtil method.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.accessory.api.SAConfigUtilAccessor;

import java.util.List;

class SAConfigUtilAccessorImpl extends SAConfigUtilAccessor {

	@Override
	protected SAConfigUtil getDefultInstance(Context context) {
		return SAConfigUtil.getDefultInstance(context);
	}
	
	@Override
	protected List<String> getListOfServiceEndPoints(SAConfigUtil uConfigUtil) {
		// A null uConfigUtil throws NullPointerException here.
		return uConfigUtil.getListOfServiceEndPoints();
	}

}
