/*
 * Builds a multipart PUT that replaces the picture of the existing document "documents/{id}". It
 * sends the new image together with its type and side.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.DataPart;
import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

public class UploadNewPictureRequest<T extends Response> extends Request<T> {

	public UploadNewPictureRequest(String pClientId, String pToken, String pId, String pType, String pSide, String pPath, Class<T> pClazz) {
		super(pClazz);
		setMethod(Method.PUT);
		// With a token the endpoint becomes "documents/{id}?token={token}"; otherwise it is the
		// bare document path.
		if (pToken != null)
			setEndpoint("documents/" + pId + "?token=" + pToken);
		else setEndpoint("documents/" + pId);
		putInHeaders("Authorization", "Bearer " + pClientId);
		// The image is always sent as image/png, with the path filling both of the first two
		// DataPart arguments.
		putMultipartParam("picture", new DataPart(pPath, pPath, "image/png"));
		put("type", pType);
		put("side", pSide);
	}

}
