/*
 * Gates the usage report on the vendor check, so on other devices SurveyRequester is never reached
 * and neither its provider lookup nor its SecurityException occurs.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.Context;

import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.professionalaudio.Sapa;
import com.samsung.android.sdk.professionalaudio.SurveyRequester;

/**
 * Reports the use of a Sapa app feature, as Sapa.initialize does for the SDK itself.
 */
final class SapaFeatureChecker {
    private SapaFeatureChecker() {
    }

    static void checkFeature(Sapa sapa, Context context, String feature) {
        if (SsdkVendorCheck.isSamsungDevice()) {
            // A SecurityException from request is not caught here and reaches the caller.
            SurveyRequester.request(sapa, context, feature);
        }
    }
}
