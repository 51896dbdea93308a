/*
 * Accumulates a call's settings through setters before it is sent, then turns the server's status
 * and JSON body into a typed answer via createResponse.
 */
package com.lannenex.mati_kyc_sdk.server;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What RequestManager sends: method, endpoint (relative to the base URL), headers, plain params
 * (a JSON body, or text fields once there are multipart params) and files; T is the response
 * class it is answered with.
 */
public class Request<T extends Response> {

    public enum Method {
        GET, POST, PUT, PATCH
    }

    private final Class<T> mClazz;
    /**
     * A request nobody configures is a GET with an empty endpoint.
     */
    private Method mMethod = Method.GET;
    private String mEndpoint = "";
    /**
     * Insertion-ordered maps give back entries in the order they were put; putting a key twice
     * replaces the earlier value in place.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private final Map<String, DataPart> mMultipartParams = new LinkedHashMap<>();

    public Request(Class<T> pClazz) {
        mClazz = pClazz;
    }

    public void setMethod(Method pMethod) {
        mMethod = pMethod;
    }

    public String getMethodName() {
        return mMethod.name();
    }

    public void setEndpoint(String pEndpoint) {
        mEndpoint = pEndpoint;
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public void putInHeaders(String pKey, String pValue) {
        mHeaders.put(pKey, pValue);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void put(String pKey, Object pValue) {
        mParams.put(pKey, pValue);
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public void putMultipartParam(String pKey, DataPart pDataPart) {
        mMultipartParams.put(pKey, pDataPart);
    }

    public Map<String, DataPart> getMultipartParams() {
        return mMultipartParams;
    }

    /**
     * Builds the JSON body from the plain params only; multipart files are never part of it.
     */
    public JSONObject toJsonObject() {
        return new JSONObject(mParams);
    }

    public T createResponse(int pCode, JSONObject pJSONObject) {
        try {
            // Reflection needs T to have a public no-arg constructor; setResult then routes the
            // body to parseResponseJson or parseErrorJson by status.
            T response = mClazz.newInstance();
            response.setResult(pCode, pJSONObject);
            return response;
        } catch (InstantiationException | IllegalAccessException pE) {
            throw new IllegalStateException(mClazz + " needs a public no-arg constructor", pE);
        }
    }
}
