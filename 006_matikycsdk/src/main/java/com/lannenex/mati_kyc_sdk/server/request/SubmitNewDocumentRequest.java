/*
 * Builds the multipart POST that attaches a document image to an identity under
 * "identities/{id}/documents". It sends issuing country, type, side and an optional region as
 * fields.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.server.DataPart;
import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

public class SubmitNewDocumentRequest<T extends Response> extends Request<T> {

	public SubmitNewDocumentRequest(String pClientId, String pIdentityId, String pFrontDocToken, String pDocIssueCountry, String pRegion, String pType, String pSide, String pPath, Class<T> pClazz) {
		super(pClazz);
		setMethod(Method.POST);
		// When a front-document token exists it is added as a query parameter; for example, id
		// "42" and token "t1" give "identities/42/documents?token=t1".
		if (pFrontDocToken != null)
			setEndpoint("identities/" + pIdentityId + "/documents?token=" + pFrontDocToken);
		else setEndpoint("identities/" + pIdentityId + "/documents");
		putInHeaders("Authorization", "Bearer " + pClientId);
		// The same path fills both of the first two DataPart arguments, and the MIME type is
		// always image/png, whatever the file.
		putMultipartParam("picture", new DataPart(pPath, pPath, "image/png"));
		put("country", pDocIssueCountry);
		// Region is optional and is left out entirely when null.
		if (pRegion != null)
			put("region", pRegion);
		put("type", pType);
		put("side", pSide);
	}

}
