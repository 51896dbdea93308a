/*
 * Describes a PATCH to "identities/{id}" that sends the given email as a JSON field. It uses the
 * token as a bearer credential.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

public class ReceiveProfileRequest<T extends Response> extends Request<T> {

	public ReceiveProfileRequest(String pToken, String pId, String pEmail, Class<T> pClazz) {
		super(pClazz);
		setMethod(Method.PATCH);
		setEndpoint("identities/" + pId);
		putInHeaders("Authorization", "Bearer " + pToken);
		putInHeaders("Content-Type", "application/json");
		// A null email is still passed to put; how that is encoded is up to Request.
		put("email", pEmail);
	}

}
