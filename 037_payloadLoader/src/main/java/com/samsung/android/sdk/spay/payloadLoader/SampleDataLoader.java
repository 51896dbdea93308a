/*
 * Reads fixed text files bundled in the app's assets and returns their contents as UTF-8 strings.
 * Each public getter passes one constant asset name to a shared private reader. A failed read is
 * logged, and the getter returns an empty string instead of throwing.
 */
package com.samsung.android.sdk.spay.payloadLoader;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SampleDataLoader {
    private static final String TAG = SampleDataLoader.class.getSimpleName();
    /**
     * These names are resolved against the root of the assets folder, so renaming an asset means
     * changing its constant.
     */
    public static final String VISA_PAYLOAD_FILE_NAME = "VisaEnrollPayload.txt";
    public static final String AMEX_PAYLOAD_FILE_NAME = "AMEXEnrollPayload.txt";
    public static final String MASTER_CARD_PAYLOAD_FILE_NAME = "MasterCardEnrollPayload.txt";
    public static final String VACCINE_PASS_PAYLOAD_FILE_NAME = "VaccinePassEnrollPayload.txt";
    public static final String MST_DATA_FILE_NAME = "StartMstData.txt";

    /**
     * Sizes the buffer with available() and fills it with a single read call; json starts as "" so
     * an IOException returns that default.
     */
    private static String loadDataFromAsset(Context context, String fileName) {
        String json = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decodes explicitly as UTF-8 so the result does not depend on the platform's default
            // charset.
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Log.e(TAG, "loadDataFromAsset : " + ex.getMessage());
        }
        return json;
    }

    public static String getDefaultVisaPayload(Context context) {
        return loadDataFromAsset(context, VISA_PAYLOAD_FILE_NAME);
    }

    public static String getDefaultMstData(Context context) {
        return loadDataFromAsset(context, MST_DATA_FILE_NAME);
    }


    public static String getDefaultAMEXData(Context context) {
        return loadDataFromAsset(context, AMEX_PAYLOAD_FILE_NAME);
    }

    public static String getDefaultMasterCardData(Context context) {
        return loadDataFromAsset(context, MASTER_CARD_PAYLOAD_FILE_NAME);
    }

    public static String getDefaultVaccinePassData(Context context) {
        return loadDataFromAsset(context, VACCINE_PASS_PAYLOAD_FILE_NAME);
    }
}
