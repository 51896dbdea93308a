/*
 * Checks that SpenAnalyticsUtil, a shared singleton, forwards log calls to the listener the host
 * registered, picking the listener overload from the arguments given. The test records each call
 * as a string and compares the whole list at the end.
 */
package com.samsung.android.sdk.composer.util;

import static org.junit.Assert.assertEquals;

import com.samsung.android.sdk.composer.SpenAnalyticsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpenAnalyticsUtilTest {
    @Test
    public void logsReachTheHostListenerWithNoScreenAsNull() {
        ArrayList<String> logs = new ArrayList<>();
        SpenAnalyticsUtil.getInstance().setListener(new SpenAnalyticsListener() {
            public void onInsertLog(String screen) { logs.add(screen); }
            public void onInsertLog(String screen, String event) { logs.add(screen + "/" + event); }
            public void onInsertLog(String screen, String event, int value) { logs.add(screen + "/" + event + "=" + value); }
            public void onInsertLog(String screen, String event, String detail) { logs.add(screen + "/" + event + ":" + detail); }
            public void onInsertLog(String screen, String event, String detail, int value) { logs.add(screen + "/" + event + ":" + detail + "=" + value); }
        });
        // The two-argument call reaches onInsertLog(screen, event) with 401 given as a string,
        // which is recorded as "401/4062".
        SpenAnalyticsUtil.getInstance().insertLog(401, 4062);
        // SCREEN_NONE reaches the listener as a null screen, so this call is recorded as
        // "null/4100:pen=2".
        SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_NONE, 4100, "pen", 2);
        // Clearing the listener keeps the next call out of the list and leaves the singleton
        // without a listener for other tests; insertLog with no listener must not throw.
        SpenAnalyticsUtil.getInstance().setListener(null);
        SpenAnalyticsUtil.getInstance().insertLog(401);

        assertEquals("[401/4062, null/4100:pen=2]", logs.toString());
    }
}
