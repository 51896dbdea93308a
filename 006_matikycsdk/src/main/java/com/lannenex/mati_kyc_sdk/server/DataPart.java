/*
 * Immutable description of one upload: the name to send, the local path the bytes are read from,
 * and the content type, all fixed at construction.
 */
package com.lannenex.mati_kyc_sdk.server;

/**
 * A file sent as one part of a multipart body.
 */
public class DataPart {

    private final String mFileName;
    private final String mFilePath;
    private final String mType;

    public DataPart(String pFileName, String pFilePath, String pType) {
        mFileName = pFileName;
        mFilePath = pFilePath;
        mType = pType;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getType() {
        return mType;
    }
}
