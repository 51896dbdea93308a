package com.samsung.android.sdk.spay.payloadLoader;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SampleDataLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheBundledAssetAsText() {
        assertEquals("{\"cardType\":\"VISA\",\"encryptedPayload\":\"eyJhbGciOiJBMjU2R0NNS1cifQ\"}",
                SampleDataLoader.getDefaultVisaPayload(context));
    }

    @Test
    public void missingAssetReadsAsEmpty() {
        assertEquals("", SampleDataLoader.getDefaultMstData(context));
    }
}
