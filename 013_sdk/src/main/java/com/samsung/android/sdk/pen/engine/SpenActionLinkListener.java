package com.samsung.android.sdk.pen.engine;

/**
 * This is a class with an empty default method rather than an interface, so a subclass overrides
 * only the callback it needs.
 */
public class SpenActionLinkListener {
    /** Hypertext Possible Values **/
    public static final int HYPERTEXT_TYPE_NONE          = 0;
    /**
     * These are plain ints handed to onHyperTextClicked as hypertextType. Renumbering one changes
     * the meaning of every value already passed or stored, so add new types after the last.
     */
    public static final int HYPERTEXT_TYPE_URL           = 1;
    public static final int HYPERTEXT_TYPE_EMAIL         = 2;
    public static final int HYPERTEXT_TYPE_PHONE         = 3;
    public static final int HYPERTEXT_TYPE_ADDRESS       = 4;
    public static final int HYPERTEXT_TYPE_DATETIME      = 5;
    public static final int HYPERTEXT_TYPE_CALCULATOR    = 6;
    public static final int HYPERTEXT_TYPE_MESSAGE       = 7;

    /** DatetimeType Possible Values **/
    public static final int DATETIME_TYPE_NONE                  = 0;
    /**
     * These are passed as datetimeType. They are numbered in per-language groups of date, time,
     * date-time, time-date, keyword date and keyword time, and the trailing comments show sample
     * text for each. Append new values after 21 rather than inserting them.
     */
    public static final int DATETIME_TYPE_STANDARD_DATE         = 1;
    public static final int DATETIME_TYPE_STANDARD_TIME         = 2;
    public static final int DATETIME_TYPE_STANDARD_DATE_TIME    = 3;
    public static final int DATETIME_TYPE_STANDARD_TIME_DATE    = 4;  // TIME DATE or DATE TIME without colon
    public static final int DATETIME_TYPE_ENGLISH_DATE          = 5;  // March 1st
    public static final int DATETIME_TYPE_ENGLISH_TIME          = 6;  // 12pm
    public static final int DATETIME_TYPE_ENGLISH_DATE_TIME     = 7;  // March 1st 12pm
    public static final int DATETIME_TYPE_ENGLISH_TIME_DATE     = 8;  // 12pm March 1st
    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_DATE  = 9;  // Today Tomorrow...
    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_TIME  = 10; // After n {Minute, Hour, Day...}
    public static final int DATETIME_TYPE_KOREAN_DATE           = 11; // 3월 1일
    public static final int DATETIME_TYPE_KOREAN_TIME           = 12; // 오후 12시
    public static final int DATETIME_TYPE_KOREAN_DATE_TIME      = 13; // 3월 1일 오후 12시
    public static final int DATETIME_TYPE_KOREAN_TIME_DATE      = 14; // 오후 12시 3월 1일
    public static final int DATETIME_TYPE_KOREAN_KEYWORD_DATE   = 15; // 오늘, 내일, 모레...
    public static final int DATETIME_TYPE_KOREAN_KEYWORD_TIME   = 16; // n{분, 시, 일...} 이내, 이후
    public static final int DATETIME_TYPE_WESTERN_DATE          = 17; // 1日3月
    public static final int DATETIME_TYPE_WESTERN_DATE_TIME     = 18; // 1日3月　午後7時
    public static final int DATETIME_TYPE_WESTERN_TIME_DATE     = 19; // 午後7時1日3月
    public static final int DATETIME_TYPE_WESTERN_KEYWORD_DATE  = 20; // 今日,明日,あさって...
    public static final int DATETIME_TYPE_WESTERN_KEYWORD_TIME  = 21; //（時, 分, 秒）後

    /**
     * Called when a recognized hypertext is clicked.<br>
     * @param hypertext Recognized hyper text. relevant data will be sent together
     * @param hypertextType HypertextType. refer to {@link #HYPERTEXT_TYPE_URL} or more
     * @param datetimeType DatetimeType. refer to {@link #DATETIME_TYPE_STANDARD_DATE} or more
     */
    public void onHyperTextClicked(String hypertext, int hypertextType, int datetimeType) {
    };
}
