/*
 * Stand-in for the device's security-event reporter com.samsung.android.jdsms.Sender, which this
 * machine lacks; 002's Clplog only creates one (its logDSMS sends nothing).
 */
package com.samsung.android.jdsms;

import android.content.Context;

public class Sender {
    public Sender(Context context) {
    }
}
