/*
 * Plain data with public fields; nothing checks the id or the time.
 */
package com.samsung.android.sdk.composer.document.util;

/**
 * One reminder kept in the end tag of an SDoc file: the reminder's id and its time.
 */
public class ReminderDataUtil {
    public String reminderUuid;
    public long time;
}
