/*
 * Fetches a client's data with a GET to "clients/<id>", sending the same id as the bearer token,
 * e.g. "clients/nobody".
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

public class GetClientInfoRequest<T extends Response> extends Request<T> {

	public GetClientInfoRequest(String pClientId, Class<T> pClazz) {
		super(pClazz);
		setMethod(Method.GET);
		setEndpoint("clients/" + pClientId);
		putInHeaders("Authorization", "Bearer " + pClientId);
	}
}
