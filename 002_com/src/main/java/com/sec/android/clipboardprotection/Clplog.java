/*
 * Holds the feature codes (ATTACK, FIVE, SS) and event codes that Clipboardprotection joins with
 * "/" in its logDSMS calls. It also keeps a static Sender, built by setContext from a context;
 * sender stays null until setContext runs.
 */
package com.sec.android.clipboardprotection;

import android.content.Context;

import com.samsung.android.jdsms.Sender;

public class Clplog {
    static final String CLP_LOG_TAG = "CLP";
    public static final boolean CLP_USE_DSMS = false;
    public static final String ATTACK = "CLP1";
    public static final String FIVE = "CLP2";
    public static final String SS = "CLP3";
    public static final String ATTACK_NOINFO = "attacknoinfo";
    public static final String ATTACK_TIMEOUT = "ATTT";
    public static final String FIVE_FAIL = "ffail";
    public static final String SS_READ_FAIL = "srfail";
    public static final String SS_WRITE_FAIL = "swfail";
    
    static Sender sender = null;
    
    public static void setContext(Context context) {
        sender = new Sender(context);
    }
    
    public static void logDSMS(String feature, String extra) {
        if (sender != null) {}
    }
}
