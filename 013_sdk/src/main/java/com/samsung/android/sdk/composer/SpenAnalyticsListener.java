/*
 * Callback for usage logs, with five overloads that carry from a screen id alone up to event,
 * detail and value.
 */
package com.samsung.android.sdk.composer;

/**
 * Receives the composer's usage logs: a screen id, and optionally an event id, a detail and a
 * value.
 */
public interface SpenAnalyticsListener {
    void onInsertLog(String screen);

    void onInsertLog(String screen, String event);

    void onInsertLog(String screen, String event, int value);

    void onInsertLog(String screen, String event, String detail);

    void onInsertLog(String screen, String event, String detail, int value);
}
