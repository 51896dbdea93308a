/*
 * Describes the authorized GET of the "countries" list, with a typed and an untyped constructor.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

public class GetCountriesRequest<T extends Response> extends Request<T> {

	public GetCountriesRequest(String pClientId, Class<T> pClazz) {
		super(pClazz);
		setMethod(Method.GET);
		setEndpoint("countries");
		putInHeaders("Authorization", "Bearer " + pClientId);
	}

    /**
     * The token is used as the bearer value, just as the client id is in the typed constructor.
     */
    public GetCountriesRequest(String pToken) {
        // This unchecked cast makes the base Response class stand in for T.
        this(pToken, (Class<T>) Response.class);
    }
}
