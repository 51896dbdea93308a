/*
 * Builds the POST to the "identities" endpoint that creates a new identity, authorized with the
 * client id as a bearer token. Any metadata is flattened into bracketed form fields, and a
 * multipart parameter is always added.
 */
package com.lannenex.mati_kyc_sdk.server.request;

import com.lannenex.mati_kyc_sdk.Metadata;
import com.lannenex.mati_kyc_sdk.server.Request;
import com.lannenex.mati_kyc_sdk.server.Response;

import java.util.Map;

public class CreateIdentityRequest<T extends Response> extends Request<T> {
    public CreateIdentityRequest(String pClientId, Metadata pMetadata, Class<T> pClazz) {
        super(pClazz);
        setMethod(Method.POST);
        setEndpoint("identities");
        putInHeaders("Authorization", "Bearer " + pClientId);
        // Each metadata entry becomes its own field, so a key "os" with value "android" is sent as
        // "metadata[os]" = "android"; null metadata adds no fields.
        if (pMetadata != null)
            for (Map.Entry<String, Object> entry : pMetadata.toMap().entrySet())
                put("metadata[" + entry.getKey() + "]", entry.getValue());
        putMultipartParam("", null);
    }
}
