/*
 * Builds the multipart PUT that uploads a video to "identities/{id}/video". An optional token is
 * appended as a query parameter, and metadata is flattened into bracketed fields.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.Metadata;
import com.lannenex.mati_kyc_sdk.server.DataPart;
import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;
import com.lannenex.mati_kyc_sdk.utils.Util;

import java.util.Map;

public class UploadVideoRequest<T extends Response> extends Request<T> {
    public UploadVideoRequest(String pClientId, String pToken, String pIdentityId, Metadata pMetadata, String pPath, Class<T> pClazz) {
        super(pClazz);
        setMethod(Method.PUT);
        String endpoint = "identities/" + pIdentityId + "/video";
        // For example, id "42" with token "v9" gives "identities/42/video?token=v9"; a null token
        // leaves the path bare.
        if (pToken != null)
            endpoint += "?token=" + pToken;
        setEndpoint(endpoint);
        putInHeaders("Authorization", "Bearer " + pClientId);
        // Each metadata entry is sent as "metadata[key]", the same encoding the identity-creation
        // request uses.
        if (pMetadata != null)
            for (Map.Entry<String, Object> entry : pMetadata.toMap().entrySet()) {
                put("metadata[" + entry.getKey() + "]", entry.getValue());
            }
        // The MIME type is "video/" followed by whatever Util.getExtension returns for the file
        // path.
        putMultipartParam("video", new DataPart(pPath, pPath, "video/" + Util.getExtension(pPath)));
    }
}
