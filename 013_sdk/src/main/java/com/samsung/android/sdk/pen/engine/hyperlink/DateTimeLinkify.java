/*
 * Finds dates and times in editable text with regular expressions and records each match as a
 * hypertext span in a list the caller supplies. addLinks is the entry point. On the first call, or
 * after the device language changes, it loads localized month, weekday and time-of-day words
 * through ResourceString and compiles the Western and Korean keyword patterns from them. It then
 * gathers matches per pattern under a numeric type, prunes overlaps, drops clashing old spans and
 * appends new ones. Static state (context, cached language, reference time mModifiedTime, compiled
 * patterns) is shared across calls; applyLink and the scheme helpers build yyyy/MM/dd-based
 * strings that toDate parses into a Date.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import android.content.Context;
import android.os.Parcel;
import android.provider.Settings;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.Time;
import android.text.style.ClickableSpan;
import android.view.View;

import com.samsung.android.spen.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class has functions to recognize date/time and changes into link.
 *
 */
public class DateTimeLinkify {
    /**
     * Bit field indicating that date/time patterns should be
     * recognized.
     */
    public static final int DATE_TIME = 0x10;
    /**
     * Set by addLinks and read by setWesternDateTimeFormat (through ResourceString.init),
     * applyLink and toDate. releaseObject clears it, so those paths need another addLinks call
     * first.
     */
    private static Context mContext;
    /**
     * Date part of every time string built from mModifiedTime, for example "2012/01/11". toDate
     * later splits these strings on '/'.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Formats the reference weekday as a short name in the default locale. The DateTime5Scheme
     * helpers compare it with the starts of the mArrDayOfWeek entries.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");

    /**
     * Reference instant in milliseconds for relative words such as today, tomorrow and weekday
     * names. Helpers add whole days of 86,400,000 ms to it, and the new value stays in this static
     * field for every later conversion.
     */
    private static long mModifiedTime;
    /**
     * A new span is created on each applyLink call, so this always holds the span applied most
     * recently.
     */
    private static InternalURLSpan mInternalURLSpan;
    // URL schemes of the recognized date/time types
    private static final String STANDARD_DATE_TIME_1_SCHEME = "standard_date_time_1://";
    /**
     * Each prefix selects one branch in applyLink. The branch tests it with startsWith and strips
     * it with substring of its length, so an input must begin with the constant exactly as written
     * here.
     */
    private static final String STANDARD_DATE_TIME_2_SCHEME = "standard_data_time_2://";
    private static final String STANDARD_DATE_TIME_3_SCHEME = "standard_date_time_3://";
    private static final String STANDARD_DATE_TIME_4_SCHEME = "standard_date_time_4://";
    private static final String ENGLISH_DATE_TIME_1_SCHEME = "english_date_time_1://";
    private static final String ENGLISH_DATE_TIME_2_SCHEME = "english_date_time_2://";
    private static final String ENGLISH_DATE_TIME_3_SCHEME = "english_date_time_3://";
    private static final String ENGLISH_DATE_TIME_4_SCHEME = "english_date_time_4://";
    private static final String ENGLISH_DATE_TIME_5_SCHEME = "english_date_time_5://";
    private static final String KOREAN_DATE_TIME_1_SCHEME = "korean_date_time_1://";
    private static final String KOREAN_DATE_TIME_2_SCHEME = "korean_date_time_2://";
    private static final String KOREAN_DATE_TIME_3_SCHEME = "korean_date_time_3://";
    private static final String KOREAN_DATE_TIME_4_SCHEME = "korean_date_time_4://";
    private static final String KOREAN_DATE_TIME_5_SCHEME = "korean_date_time_5://";
    private static final String KOREAN_DATE_TIME_6_SCHEME = "korean_date_time_6://";
    private static final String WESTERN_DATE_TIME_1_SCHEME = "western_date_time_1://";
    private static final String WESTERN_DATE_TIME_2_SCHEME = "western_date_time_2://";
    private static final String WESTERN_DATE_TIME_3_SCHEME = "western_date_time_3://";
    private static final String WESTERN_DATE_TIME_4_SCHEME = "western_date_time_4://";
    private static final String WESTERN_DATE_TIME_5_SCHEME = "western_date_time_5://";

    // date format
    // year from 1800 to 2199, month from 1 to 12 and day from 1 to 31.
    private static final String SEPERATOR_FORMAT = "[ \\,][ ]?";
    /**
     * Accepts years 1800 through 2199, for example 1999 or 2150, but not 1799 or 2200.
     */
    private static final String STANDARD_YEAR_FORMAT = "(18|19|20|21)\\d{2}";
    /**
     * Accepts 1 to 12 with or without a leading zero, for example "1", "01" or "12". "13" is
     * rejected once the following '/' must match.
     */
    private static final String STANDARD_MONTH_FORMAT = "([1][0-2]|[1-9]|[0][1-9])";
    /**
     * Days 1 to 31 with an optional leading zero. Unlike the English and Western formats, 31 is
     * allowed for every month.
     */
    private static final String STANDARD_DAY_FORMAT = "([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])";

    /**
     * Language code for which the Western and Korean keyword patterns were last built. Null forces
     * a build on the first addLinks call.
     */
    private static String mLanguage = null;

    /**
     * Holds localized words loaded from resources. Every field starts null, so init must run
     * before getMonth, getEnglishWeekDay or any pattern that uses these words.
     */
    static class ResourceString {
        /**
         * Separate from the outer mContext. init sets it and releaseObject clears it.
         */
        static Context mContext;

        /**
         * Full month names filled by init. The _abb fields hold abbreviations, which getMonth also
         * accepts with a trailing '.' or ','.
         */
        static String mMonth01;
        static String mMonth02;
        static String mMonth03;
        static String mMonth04;
        static String mMonth05;
        static String mMonth06;
        static String mMonth07;
        static String mMonth08;
        static String mMonth09;
        static String mMonth10;
        static String mMonth11;
        static String mMonth12;
        static String mMonth01_abb;
        static String mMonth02_abb;
        static String mMonth03_abb;
        static String mMonth04_abb;
        static String mMonth05_abb;
        static String mMonth06_abb;
        static String mMonth07_abb;
        static String mMonth08_abb;
        static String mMonth09_abb;
        static String mMonth10_abb;
        static String mMonth11_abb;
        static String mMonth12_abb;

        /**
         * getEnglishWeekDay pairs mDay01 through mDay07 with the mArrDayOfWeek entries "sunday"
         * through "saturday", in that order.
         */
        static String mDay01;
        static String mDay02;
        static String mDay03;
        static String mDay04;
        static String mDay05;
        static String mDay06;
        static String mDay07;
        static String mDay01_abb;
        static String mDay02_abb;
        static String mDay03_abb;
        static String mDay04_abb;
        static String mDay05_abb;
        static String mDay06_abb;
        static String mDay07_abb;

        /**
         * Relative-date and time-of-day words, used both to build keyword patterns and to read
         * matches back in applyLink. mHour and mMinute follow the hour and minute numbers in the
         * Korean keyword patterns.
         */
        static String mTonight;
        static String mToday;
        static String mTomorrow;
        static String mMorning;
        static String mAfternoon;
        static String mEvening;
        static String mNight;
        static String mHour;
        static String mMinute;
        static String mKrMorning2;
        static String mKrMorning3;
        static String mDayFormat;
        static String mTimePm;

        /**
         * Loads every word from the given context, then builds the Korean keyword formats and both
         * Korean keyword patterns from them. setWesternDateTimeFormat calls this on each language
         * change, so the patterns follow the current locale.
         */
        public static void init(Context context) {
            mContext = context;

            mMonth01 = mContext.getString(R.string.composer_date_month_01);
            mMonth02 = mContext.getString(R.string.composer_date_month_02);
            mMonth03 = mContext.getString(R.string.composer_date_month_03);
            mMonth04 = mContext.getString(R.string.composer_date_month_04);
            mMonth05 = mContext.getString(R.string.composer_date_month_05);
            mMonth06 = mContext.getString(R.string.composer_date_month_06);
            mMonth07 = mContext.getString(R.string.composer_date_month_07);
            mMonth08 = mContext.getString(R.string.composer_date_month_08);
            mMonth09 = mContext.getString(R.string.composer_date_month_09);
            mMonth10 = mContext.getString(R.string.composer_date_month_10);
            mMonth11 = mContext.getString(R.string.composer_date_month_11);
            mMonth12 = mContext.getString(R.string.composer_date_month_12);
            mMonth01_abb = mContext.getString(R.string.month01_abb);
            mMonth02_abb = mContext.getString(R.string.month02_abb);
            mMonth03_abb = mContext.getString(R.string.month03_abb);
            mMonth04_abb = mContext.getString(R.string.month04_abb);
            mMonth05_abb = mContext.getString(R.string.month05_abb);
            mMonth06_abb = mContext.getString(R.string.month06_abb);
            mMonth07_abb = mContext.getString(R.string.month07_abb);
            mMonth08_abb = mContext.getString(R.string.month08_abb);
            mMonth09_abb = mContext.getString(R.string.month09_abb);
            mMonth10_abb = mContext.getString(R.string.month10_abb);
            mMonth11_abb = mContext.getString(R.string.month11_abb);
            mMonth12_abb = mContext.getString(R.string.month12_abb);

            mDay01 = mContext.getString(R.string.day01);
            mDay02 = mContext.getString(R.string.day02);
            mDay03 = mContext.getString(R.string.day03);
            mDay04 = mContext.getString(R.string.day04);
            mDay05 = mContext.getString(R.string.day05);
            mDay06 = mContext.getString(R.string.day06);
            mDay07 = mContext.getString(R.string.day07);

            mTonight = mContext.getString(R.string.tonight);
            mToday = mContext.getString(R.string.today);
            mTomorrow = mContext.getString(R.string.tomorrow);
            mMorning = mContext.getString(R.string.morining);
            mAfternoon = mContext.getString(R.string.afternoon);
            mEvening = mContext.getString(R.string.evening);
            mNight = mContext.getString(R.string.night);

            mHour = mContext.getString(R.string.kr_hour);
            mMinute = mContext.getString(R.string.kr_minute);
            mKrMorning2 = mContext.getString(R.string.kr_morning2);
            mKrMorning3 = mContext.getString(R.string.time_am);
            mDayFormat = mContext.getString(R.string.kr_day_format);
            mTimePm = mContext.getString(R.string.time_pm);
            // The single resource string is wrapped in a group and used as raw regex text.
            KOREAN_DAY_KEYWORD_FORMAT = "("+mDayFormat+")";
            // Each branch pairs one time-of-day word with the hours it allows: mKrMorning2 1–5,
            // mMorning and mKrMorning3 6–11, mTimePm 1–5 or 12, mEvening 6–10, mTonight 8–12. The
            // time follows either as hour plus mHour with optional minutes plus mMinute, or as
            // hour:minute.
            KOREAN_TIME_KEYWORD_FORMAT = "(((" + mKrMorning2 + ") (([0][1-5]|[1-5])"+mHour+"([ ]([0-5][0-9]|[1-9])"+mMinute+")?|([0][1-5]|[1-5])(\\:)([0-5][0-9]|[1-9])))" +
                    "|((" + mMorning + ") (([0][6-9]|[1][0-1]|[6-9])"+mHour+"([ ]([0-5][0-9]|[1-9])"+mMinute+")?|([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])))" +
                    "|((" + mKrMorning3 + ") (([0][6-9]|[1][0-1]|[6-9])"+mHour+"([ ]([0-5][0-9]|[1-9])"+mMinute+")?|([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])))" +
                    "|((" + mTimePm + ") (([0][1-5]|[1][2]|[1-5])"+mHour+"([ ]([0-5][0-9]|[1-9])"+mMinute+")?|([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9])))"+
                    "|((" + mEvening + ") (([0][6-9]|[1][0]|[6-9])"+mHour+"([ ]([0-5][0-9]|[1-9])"+mMinute+")?|([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9])))" +
                    "|((" + mTonight + ") (([0][8-9]|[1][0-2]|[8-9])"+mHour+"([ ]([0-5][0-9]|[1-9])"+mMinute+")?|([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9]))))";
            // A today or tomorrow word, a separator, then a Korean-style or standard time. The
            // pattern built below may add a second time after it.
            KOREAN_DATE_KEYWORD_FORMAT = "(("+ mToday + "|" + mTomorrow + ")" +
                    SEPERATOR_FORMAT +"(" + KOREAN_TIME_FORMAT + "|" + STANDARD_TIME_FORMAT + ")" + ")";
            // Built here because they need the localized words, so they stay null until init has
            // run, which addLinks triggers.
            KOREAN_DATE_KEYWORD_PATTERN = Pattern.compile(
                    "(" +
                            KOREAN_DATE_KEYWORD_FORMAT +
                            "(" + SEPERATOR_FORMAT + "(" + KOREAN_TIME_FORMAT + "|" + STANDARD_TIME_FORMAT + "))?" +
                            ")"
            );
            // Three alternatives: a day word, a separator and a standard time; an optional day
            // word before a keyword time; or a day word, a separator and a Korean-style time.
            KOREAN_TIME_KEYWORD_PATTERN = Pattern.compile(
                    "((" +
                            KOREAN_DAY_KEYWORD_FORMAT +
                            SEPERATOR_FORMAT +
                            STANDARD_TIME_FORMAT +
                            ")|((" +
                            KOREAN_DAY_KEYWORD_FORMAT +
                            SEPERATOR_FORMAT +
                            ")?" +
                            KOREAN_TIME_KEYWORD_FORMAT +
                            ")|(" +
                            KOREAN_DAY_KEYWORD_FORMAT +
                            SEPERATOR_FORMAT +
                            KOREAN_TIME_FORMAT +
                            "))"
            );
        }

        /**
         * Returns 1 to 12 for a full name, an abbreviation, or an abbreviation ending in '.' or
         * ','. Any other word gives -1, and so does every word before init has loaded the names,
         * because equals(null) is false. Matching is case-sensitive.
         */
        public static int getMonth(String sMonth) {
            int month;
            if (sMonth.equals(mMonth01) || sMonth.equals(mMonth01_abb) || sMonth.equals(mMonth01_abb + ".") ||
                sMonth.equals(mMonth01_abb + ",")) {
                month = 1;
            } else if (sMonth.equals(mMonth02) || sMonth.equals(mMonth02_abb) || sMonth.equals(mMonth02_abb + ".") ||
                    sMonth.equals(mMonth02_abb + ",")){
                month = 2;
            } else if (sMonth.equals(mMonth03) || sMonth.equals(mMonth03_abb) || sMonth.equals(mMonth03_abb + ".") ||
                    sMonth.equals(mMonth03_abb + ",")) {
                month = 3;
            } else if (sMonth.equals(mMonth04) || sMonth.equals(mMonth04_abb) || sMonth.equals(mMonth04_abb + ".") ||
                    sMonth.equals(mMonth04_abb + ",")) {
                month = 4;
            } else if (sMonth.equals(mMonth05) || sMonth.equals(mMonth05_abb) || sMonth.equals(mMonth05_abb + ".") ||
                    sMonth.equals(mMonth05_abb + ",")) {
                month = 5;
            } else if (sMonth.equals(mMonth06) || sMonth.equals(mMonth06_abb) || sMonth.equals(mMonth06_abb + ".") ||
                    sMonth.equals(mMonth06_abb + ",")) {
                month = 6;
            } else if (sMonth.equals(mMonth07) || sMonth.equals(mMonth07_abb) || sMonth.equals(mMonth07_abb + ".") ||
                    sMonth.equals(mMonth07_abb + ",")) {
                month = 7;
            } else if (sMonth.equals(mMonth08) || sMonth.equals(mMonth08_abb) || sMonth.equals(mMonth08_abb + ".") ||
                    sMonth.equals(mMonth08_abb + ",")) {
                month = 8;
            } else if (sMonth.equals(mMonth09) || sMonth.equals(mMonth09_abb) || sMonth.equals(mMonth09_abb + ".") ||
                    sMonth.equals(mMonth09_abb + ",")) {
                month = 9;
            } else if (sMonth.equals(mMonth10) || sMonth.equals(mMonth10_abb) || sMonth.equals(mMonth10_abb + ".") ||
                    sMonth.equals(mMonth10_abb + ",")) {
                month = 10;
            } else if (sMonth.equals(mMonth11) || sMonth.equals(mMonth11_abb) || sMonth.equals(mMonth11_abb + ".") ||
                    sMonth.equals(mMonth11_abb + ",")) {
                month = 11;
            } else if (sMonth.equals(mMonth12) || sMonth.equals(mMonth12_abb) || sMonth.equals(mMonth12_abb + ".") ||
                    sMonth.equals(mMonth12_abb + ",")) {
                month = 12;
            } else {
                month = -1;
            }
            return month;
        }

        /**
         * Maps a localized weekday name to the lowercase English name at the same index of
         * mArrDayOfWeek, for example mDay02 to "monday". Unmatched input is returned unchanged, so
         * callers can still compare it with the English names.
         */
        static String getEnglishWeekDay(String weekday) {
            if (weekday.equals(mDay01)) {
                return mArrDayOfWeek[0];
            } else if (weekday.equals(mDay02)) {
                return mArrDayOfWeek[1];
            } else if (weekday.equals(mDay03)) {
                return mArrDayOfWeek[2];
            } else if (weekday.equals(mDay04)) {
                return mArrDayOfWeek[3];
            } else if (weekday.equals(mDay05)) {
                return mArrDayOfWeek[4];
            } else if (weekday.equals(mDay06)) {
                return mArrDayOfWeek[5];
            } else if (weekday.equals(mDay07)) {
                return mArrDayOfWeek[6];
            }
            return weekday;
        }

        /**
         * Only the context is dropped. The loaded words and compiled patterns stay usable.
         */
        public static void releaseObject() {
            mContext = null;
        }
    }

    /**
     * Rebuilds every locale-dependent format and pattern from resource words. addLinks calls it
     * only when the language code changes.
     */
    private static void setWesternDateTimeFormat() {
		// Must run before the month and day fields below are read, because init fills them from
		// resources and also rebuilds KOREAN_DATE_KEYWORD_PATTERN and KOREAN_TIME_KEYWORD_PATTERN.
		ResourceString.init(mContext);

		String month01 = ResourceString.mMonth01;
		String month02 = ResourceString.mMonth02;
		String month03 = ResourceString.mMonth03;
		String month04 = ResourceString.mMonth04;
		String month05 = ResourceString.mMonth05;
		String month06 = ResourceString.mMonth06;
		String month07 = ResourceString.mMonth07;
		String month08 = ResourceString.mMonth08;
		String month09 = ResourceString.mMonth09;
		String month10 = ResourceString.mMonth10;
		String month11 = ResourceString.mMonth11;
		String month12 = ResourceString.mMonth12;
		String month01_abb = ResourceString.mMonth01_abb;
		String month02_abb = ResourceString.mMonth02_abb;
		String month03_abb = ResourceString.mMonth03_abb;
		String month04_abb = ResourceString.mMonth04_abb;
		String month05_abb = ResourceString.mMonth05_abb;
		String month06_abb = ResourceString.mMonth06_abb;
		String month07_abb = ResourceString.mMonth07_abb;
		String month08_abb = ResourceString.mMonth08_abb;
		String month09_abb = ResourceString.mMonth09_abb;
		String month10_abb = ResourceString.mMonth10_abb;
		String month11_abb = ResourceString.mMonth11_abb;
		String month12_abb = ResourceString.mMonth12_abb;

		// Month first, then day, grouped by month length: 31-day months allow day 31, 30-day
		// months stop at 30, and February stops at 28. The day may carry a suffix such as "1st" or
		// "22nd", and abbreviations may end with '.' or ','.
		WESTERN_MONTH_DAY_FORMAT ="(((" + month01 + "|" + month07 + "|" + month03 + "|" + month05 + "|" + month08 + "|" + month10 + "|" + month12 + ")|((" + month01_abb + "|" + month07_abb + "|" + month03_abb + "|" + month05_abb + "|" + month08_abb + "|" + month10_abb + "|" + month12_abb + ")[\\.\\,]?))" +
				" (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))" +
				"|((" + month04 + "|" + month06 + "|" + month09 + "|" + month11 + ")|((" + month04_abb + "|" + month06_abb + "|" + month09_abb + "|" + month11_abb + ")[\\.\\,]?))" +
				" (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)" +
				"|(" + month02 + "|" + month02_abb + "[\\.\\,]?)" +
				" (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))" +
				"|(" + month02 + "|" + month02_abb + "[\\.\\,]?) 29(th)?(?= ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26]))))";

		// Mirror of the month-day format with the day first. In both formats the February 29
		// branch uses a lookahead that needs a following space and a leap year. 2012 passes
		// because "12" matches [13579][26], 2000 passes through the "00" branch, and 1900 fails
		// both branches.
		WESTERN_DAY_MONTH_FORMAT = "((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))" +
				" ((" + month01 + "|" + month07 + "|" + month03 + "|" + month05 + "|" + month08 + "|" + month10 + "|" + month12 + ")|((" + month01_abb + "|" + month07_abb + "|" + month03_abb + "|" + month05_abb + "|" + month08_abb + "|" + month10_abb + "|" + month12_abb + ")[\\.\\,]?)" +
				")|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)" +
				" ((" + month04 + "|" + month06 + "|" + month09 + "|" + month11 + ")|((" + month04_abb + "|" + month06_abb + "|" + month09_abb + "|" + month11_abb + ")[\\.\\,]?))" +
				"|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))" +
				" (" + month02 + "|" + month02_abb + "[\\.\\,]?)" +
				"|29(th)? (" + month02 + "|" + month02_abb + "[\\.\\,]?)" +
				"(?= ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26]))))";

        // Relative-date words are accepted both as loaded and lowercased with Locale.US, for
        // example "Today" and "today".
        WESTERN_DATE_KEYWORD_FORMAT = "((" + ResourceString.mTonight +"|" + ResourceString.mToday +"|" + ResourceString.mTomorrow + "|" +
                ResourceString.mTonight.toLowerCase(Locale.US) + "|" + ResourceString.mToday.toLowerCase(Locale.US) + "|" + ResourceString.mTomorrow.toLowerCase(Locale.US) + "))";
        // Weekday names are accepted only as loaded, with no lowercase variant.
        WESTERN_DAY_KEYWORD_FORMAT = "((" +ResourceString.mDay01 +"|"+ ResourceString.mDay02 +"|"+ ResourceString.mDay03 +"|"+ ResourceString.mDay04 +"|"+ ResourceString.mDay05+"|"+ResourceString.mDay06+"|"+ ResourceString.mDay07+"))";
        // Same hour limits as the English time keywords (morning 6–11, afternoon 1–5 or 12,
        // evening 6–10, night 8–12), using the localized words in loaded and lowercase forms. Only
        // hour:minute times follow the word.
        WESTERN_TIME_KEYWORD_FORMAT = "((("+ResourceString.mMorning + "|" + ResourceString.mMorning.toLowerCase(Locale.US)+") ([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9]))" +
                "|(("+ResourceString.mAfternoon + "|" + ResourceString.mAfternoon.toLowerCase(Locale.US)+") ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))" +
                "|(("+ResourceString.mEvening + "|" + ResourceString.mEvening.toLowerCase(Locale.US)+") ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9]))" +
                "|(("+ResourceString.mNight + "|" + ResourceString.mNight.toLowerCase(Locale.US)+") ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))";

		/**
		 * Lang = Western
		 */
		// date : month day year or day month year
	    WESTERN_ONLY_DATE_PATTERN = Pattern.compile(
		        "((" +
			        WESTERN_MONTH_DAY_FORMAT +
		                "|" + WESTERN_DAY_MONTH_FORMAT +
		                ") " +
		                STANDARD_YEAR_FORMAT +
		                ")"
		);

		// date and time : Date, time
		WESTERN_DATE_TIME_PATTERN = Pattern.compile(
		        "((" +
		                WESTERN_MONTH_DAY_FORMAT +
		                "|" + WESTERN_DAY_MONTH_FORMAT +
		                ") " +
		                STANDARD_YEAR_FORMAT +
		                SEPERATOR_FORMAT +
		                STANDARD_TIME_FORMAT +
		                ")"
		);

        // Time first, then a separator, then a Western month-day or day-month date and a year.
        WESTERN_TIME_DATE_PATTERN = Pattern.compile(
                "(" +
                        STANDARD_TIME_FORMAT +
                        SEPERATOR_FORMAT +
                        "(" + WESTERN_MONTH_DAY_FORMAT +
                        "|" + WESTERN_DAY_MONTH_FORMAT +
                        ") " +
                        STANDARD_YEAR_FORMAT +
                ")"
        );

		// A relative-date word, optionally followed by a separator and a standard time.
		WESTERN_DATE_KEYWORD_PATTERN = Pattern.compile(
		        "(" +
                        WESTERN_DATE_KEYWORD_FORMAT +
                        "(" + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")?" +
                        ")"
		);

        // A weekday name and a separator, then either a standard time or a time-of-day word with
        // hour:minute.
        WESTERN_TIME_KEYWORD_PATTERN = Pattern.compile(
                "(" +
                        WESTERN_DAY_KEYWORD_FORMAT +
                        SEPERATOR_FORMAT +
                        "(" +
                        STANDARD_TIME_FORMAT+ "|" + WESTERN_TIME_KEYWORD_FORMAT +
                        "))"
        );
		/**
		 * End. Lang = Western
		 */
	}

	/**
	 * Returns false when mask is zero or nothing matches. Otherwise it edits spanList in place and
	 * returns true; the Spannable itself gets no spans here.
	 */
	public static final boolean addLinks(Spannable text, int mask, Context context, ArrayList<SpenTextSpan> spanList) {

        // Stored first so that setWesternDateTimeFormat, and toDate calls made later, see this
        // context.
        mContext = context;

		if (mask == 0) {
            return false;
        }
        // Caching is by language code only, so a country change within the same language keeps the
        // patterns already built.
        if (mLanguage == null || !mLanguage.equals(mContext.getResources().getConfiguration().locale.getLanguage())) {
            setWesternDateTimeFormat();
            mLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
        }

        ArrayList<DateLinkSpec> links = new ArrayList<DateLinkSpec>();
        if ((mask & DATE_TIME) != 0) {

            // The number passed with each pattern becomes the span's date/time type, which tells
            // later code which pattern matched. The standard and English patterns run for every
            // language.
            gatherLinks(links, text, STANDARD_ONLY_DATE_PATTERN, 1);
            gatherLinks(links, text, STANDARD_ONLY_TIME_PATTERN, 2);
            gatherLinks(links, text, STANDARD_DATE_TIME_PATTERN, 3);
            gatherLinks(links, text, STANDARD_TIME_DATE_PATTERN, 4);
            gatherLinks(links, text, ENGLISH_ONLY_DATE_PATTERN, 5);
            gatherLinks(links, text, ENGLISH_DATE_TIME_PATTERN, 6);
            gatherLinks(links, text, ENGLISH_TIME_DATE_PATTERN, 8);
            gatherLinks(links, text, ENGLISH_DATE_KEYWORD_PATTERN, 9);
            gatherLinks(links, text, ENGLISH_TIME_KEYWORD_PATTERN, 10);

			// lang = cs,da,de,es.
			if("cs".equals(mLanguage) || "da".equals(mLanguage) ||
					"de".equals(mLanguage) || "es".equals(mLanguage) ) {
				// CS, DA, DE, ES uses the same pattern as English and it is already gathered
			}
			// lang = fr
			else if ("fr".equals(mLanguage)) {
                // French uses the Western patterns built from resource words, with types 17 to 21.
                gatherLinks(links, text, WESTERN_ONLY_DATE_PATTERN, 17);
                gatherLinks(links, text, WESTERN_DATE_TIME_PATTERN, 18);
                gatherLinks(links, text, WESTERN_TIME_DATE_PATTERN, 19);
                gatherLinks(links, text, WESTERN_DATE_KEYWORD_PATTERN, 20);
                gatherLinks(links, text, WESTERN_TIME_KEYWORD_PATTERN, 21);
			}

			// these languages get no extra patterns
			else if ("hr".equals(mLanguage) || "it".equals(mLanguage) ||
					"lv".equals(mLanguage) || "lt".equals(mLanguage) ||
					"hu".equals(mLanguage) || "nl".equals(mLanguage) ||
					"pl".equals(mLanguage) || "pt".equals(mLanguage) ||
					"ro".equals(mLanguage) || "sk".equals(mLanguage) ||
					"sl".equals(mLanguage) || "fi".equals(mLanguage) ||
					"sv".equals(mLanguage) || "tr".equals(mLanguage) ||
					"el".equals(mLanguage) || "bg".equals(mLanguage) ||
					"ru".equals(mLanguage) || "sr".equals(mLanguage) ||
					"uk".equals(mLanguage) ) ;

			// lang = ko
			else if (mLanguage.equals(Locale.KOREAN.getLanguage())){
                // The Korean keyword patterns were compiled by ResourceString.init during the
                // language check above, so they are set by the time this branch runs. A language
                // not named in any branch gets only the standard and English patterns.
                gatherLinks(links, text, KOREAN_ONLY_DATE_PATTERN, 11);
                gatherLinks(links, text, KOREAN_DATE_TIME_PATTERN, 13);
                gatherLinks(links, text, KOREAN_TIME_DATE_PATTERN, 14);
                gatherLinks(links, text, KOREAN_DATE_KEYWORD_PATTERN, 15);
                gatherLinks(links, text, KOREAN_TIME_KEYWORD_PATTERN, 16);
                gatherLinks(links, text, KOREAN_ONLY_TIME_PATTERN, 12);
            }

        }

        // Resolves overlaps between patterns before any span is written. For example, a date-only
        // match lying inside a longer date-and-time match is dropped.
        pruneOverlaps(links);
        if (links.size() == 0) {
            return false;
        }

        // Removes old spans that clash with each new link before any new span is added.
        // getHyperSpans is given mask 3, and 5 & 3 = 1, so date/time spans from an earlier call
        // (hypertext type 5) are found and replaced too.
        for (DateLinkSpec link: links) {
            int start = link.mStart;
            int end = link.mEnd;

            ArrayList<SpenTextSpan> oldSpanList = getHyperSpans(start, end, 3, spanList);
            int oldLen = oldSpanList.size();
            // Runs backwards over the found spans. Removal affects only spanList, not the list
            // being iterated.
            for (int i = oldLen - 1; i >= 0; i--) {

                int oldStart = oldSpanList.get(i).getStart();
                int oldEnd = oldSpanList.get(i).getEnd();

                // An old span lying wholly inside the new range is removed, as is one that starts
                // at or before the new start and reaches it. A span that starts inside the range
                // and ends past its end is kept, unless it starts exactly at start.
                if (start <= oldStart && oldEnd <= end) {
                    spanList.remove(oldSpanList.get(i));
                } else if (oldStart <= start && start <= oldEnd) {
                    spanList.remove(oldSpanList.get(i));
                }
            }
        }

        for (DateLinkSpec link: links) {
            // Each surviving match becomes one span with hypertext type 5 and its pattern number
            // as the date/time type. The other constructor arguments are the same for every link.
            SpenTextSpan span = new SpenTextSpan(16,
                    link.mStart, link.mEnd, 2);
            span.setHypertextType(5);
            span.setDateTimeType(link.mType);
            spanList.add(span);
        }

        return true;
    }

    /**
     * Returns spans whose hypertext type shares a bit with hypertextType and whose start or end
     * lies within [start, end], bounds included. A span that reaches past the range on both sides
     * is not returned.
     */
    private static ArrayList<SpenTextSpan> getHyperSpans(int start, int end, int hypertextType,
                                                         ArrayList<SpenTextSpan> spanList) {
        ArrayList<SpenTextSpan> findSpanList = new ArrayList<SpenTextSpan>();

        for (SpenTextSpan span : spanList) {
            if((hypertextType & span.getHypertextType()) != 0) {
                int s = span.getStart();
                int e = span.getEnd();

                if(start <= s && s <= end) {
                    findSpanList.add(span);

                } else if(start <= e && e <= end) {
                    findSpanList.add(span);
                }
            }
        }
        return findSpanList;
    }

    /**
     * After this, toDate and any path through ResourceString need addLinks to set a context again.
     */
    public static void releaseObject() {
        ResourceString.releaseObject();
        mContext = null;
    }

    // Span that carries the time information of a recognized date/time
    public static class InternalURLSpan extends ClickableSpan implements
            ParcelableSpan {

        /**
         * Carries a time string and an all-day flag for one matched range. onClick does nothing
         * and the parcel methods write nothing, so the data exists only in these fields.
         */
        Context mContext;
        String mTime, mDesc;
        boolean mIsAllDay;

        public InternalURLSpan(Context context) {
            mContext = context;
        }

        public void setTimeString(String time) {
            mTime = time;
        }

        public void setDescription(String desc) {
            mDesc = desc;
        }
        public void setAllDay(boolean isAllDay) {
            mIsAllDay = isAllDay;
        }
        /**
         * Adds a "time:" prefix to the stored string, for example "time:2012/1/11 00:00".
         */
        public String getTime() {
            return "time:" + mTime;
        }
        public boolean getAllDay() {
            return mIsAllDay;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
        }

        /**
         * Both type ids are 0.
         */
        @Override
        public int getSpanTypeId() {
            return 0;
        }

        public int getSpanTypeIdInternal() {
            return 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public void writeToParcelInternal(Parcel dest, int flags) {
        }
    }


    /**
     * Converts a scheme-prefixed string into a date/time string that toDate can parse, then
     * attaches a new InternalURLSpan over [start, end). A string matching no scheme is stored
     * unchanged and is not marked all-day.
     */
    private static final void applyLink(String url, int start, int end, Spannable text) {
        String sTime = url;
        Boolean isAllDay = false;

        // The span only carries the time information; it has no click action.
        mInternalURLSpan = new InternalURLSpan(mContext);

        // Date only: midnight is appended and the span is marked all-day, so "2012/1/11" becomes
        // "2012/1/11 00:00".
        if(sTime.startsWith(STANDARD_DATE_TIME_1_SCHEME)) {
            isAllDay = true;
            sTime = sTime.substring(STANDARD_DATE_TIME_1_SCHEME.length()) + " 00:00";
        } else if (sTime.startsWith(STANDARD_DATE_TIME_2_SCHEME)) {
            // Time only: the date of mModifiedTime goes in front, for example "10:30" becomes
            // "2012/01/11 10:30".
            sTime = sTime.substring(STANDARD_DATE_TIME_2_SCHEME.length());

            StringBuffer sbTime = new StringBuffer(dateFormat
                    .format(mModifiedTime));
            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(sTime);
            sTime = sbTime.toString();
        } else if (sTime.startsWith(STANDARD_DATE_TIME_3_SCHEME)) {
            sTime = sTime.substring(STANDARD_DATE_TIME_3_SCHEME.length());
        } else if (sTime.startsWith(STANDARD_DATE_TIME_4_SCHEME)) {
            // Reorders time-then-date into date-then-time. For example, "10:30 am, 2012/1/11" is
            // lowercased, the "am" is joined to give "10:30am", the comma becomes a space, runs of
            // spaces collapse, and the two tokens swap to give "2012/1/11 10:30am".
            sTime = sTime.substring(STANDARD_DATE_TIME_4_SCHEME.length());
            sTime = sTime.toLowerCase(Locale.US);

            /* English AM/PM format exception */
            sTime = sTime.replace(" am", "am");
            sTime = sTime.replace(" pm", "pm");

            /* Replace ',' to ' */
            sTime = sTime.replace(",", " ");

            sTime = sTime.trim().replaceAll("\\s+", " "); /* Remove double spaces in the string */

            String[] temp = sTime.split(" ");
            sTime = temp[1] + " " + temp[0];
        } else if (sTime.startsWith(ENGLISH_DATE_TIME_1_SCHEME)) {
            // Jan 11, 2012 -> 2012/1/11 00:00
            isAllDay = true;
            String month = "", day = "", year = "";

            // "Jan 11, 2012" loses its commas and dots and splits into Jan, 11, 2012, giving
            // "2012/1/11 00:00". For "11th Jan 2012" the month is the second token, so the day
            // comes from the first, temp[|1-1|].
            sTime = sTime
                    .substring(ENGLISH_DATE_TIME_1_SCHEME.length());
            sTime = sTime.replace(",", "");
            sTime = sTime.replace(".", "");
            String[] temp = sTime.split(" ");

            for(int i=0; i<2; i++){
                if(getMonth(temp[i]) > 0){
                   month = Integer.toString(getMonth(temp[i]));
                   day = temp[Math.abs(i-1)];
                    // A day of three or more characters is taken to carry a two-letter suffix, so
                    // "22nd" becomes "22" and "1st" becomes "1".
                    if(day.length() >= 3){
                        day = day.substring(0, day.length() - 2);
                    }
                    break;
                }
            }
            // Once commas and dots are removed, the year is the third token.
            year = temp[2];
            sTime = year+"/"+month+"/"+day+" 00:00";
        } else if (sTime.startsWith(ENGLISH_DATE_TIME_2_SCHEME)) {
            sTime = englishDateTime2Scheme(sTime);
        } else if (sTime.startsWith(ENGLISH_DATE_TIME_3_SCHEME)) {
            sTime = englishDateTime3Scheme(sTime);
        } else if (sTime.startsWith(ENGLISH_DATE_TIME_4_SCHEME)) {
            // "tomorrow 10:30" moves mModifiedTime ahead one day and becomes that date plus "
            // 10:30". A lone "tonight" gives 8pm, and any other lone word gives midnight with the
            // span marked all-day.
            sTime = sTime.substring(ENGLISH_DATE_TIME_4_SCHEME
                    .length());
            String temp[] = sTime.split(" ");

            if(sTime.toLowerCase(Locale.US).startsWith("tomorrow")) {
                // The extra day is written back to the static field, so it also shifts every later
                // conversion that reads mModifiedTime.
                mModifiedTime = mModifiedTime + 86400000;
            }
            if(temp.length == 1) {
                if(sTime.toLowerCase(Locale.US).startsWith("tonight")) {
                    sTime = dateFormat.format(mModifiedTime);
                    sTime += " 8pm";
                } else {
                    sTime = dateFormat.format(mModifiedTime);
                    sTime += " 00:00";
                    isAllDay = true;
                }
            } else {
                sTime = dateFormat.format(mModifiedTime);
                StringBuffer sbTime = new StringBuffer(sTime);
                for (int i = 1; i < temp.length; i++) {
                    sbTime = sbTime.append(' ');
                    sbTime = sbTime.append(temp[i]);
                }
                sTime = sbTime.toString();
            }
        } else if (sTime.startsWith(ENGLISH_DATE_TIME_5_SCHEME)) {
            sTime = englishDateTime5Scheme(sTime, dateFormat, dayFormat);
        } else if (sTime.startsWith(KOREAN_DATE_TIME_1_SCHEME)) {
            isAllDay = true;
            // The year and month markers become '/' and the day marker is dropped, so 2012년 1월 11일
            // becomes "2012/1/11 00:00" and is marked all-day.
            sTime = sTime.substring(KOREAN_DATE_TIME_1_SCHEME.length());
            sTime = sTime.replace("년 ", "/");
            sTime = sTime.replace("월 ", "/");
            sTime = sTime.replace("일", "");
            sTime += " 00:00";
        } else if (sTime.startsWith(KOREAN_DATE_TIME_2_SCHEME)) {
            // 2012년 1월 11일 10시 30분 becomes "2012/1/11 10: 30". The space left after the colon does
            // no harm, because toDate turns colons into spaces and collapses runs of spaces.
            sTime = sTime.substring(KOREAN_DATE_TIME_2_SCHEME.length());
            sTime = sTime.replace("년 ", "/");
            sTime = sTime.replace("월 ", "/");
            sTime = sTime.replace("일 ", " ");
            sTime = sTime.replace("시", ":");
            sTime = sTime.replace("분", "");
        } else if (sTime.startsWith(KOREAN_DATE_TIME_3_SCHEME)) {
            sTime = sTime.substring(KOREAN_DATE_TIME_3_SCHEME.length());
            sTime = sTime.replace("년 ", "/");
            sTime = sTime.replace("월 ", "/");
            sTime = sTime.replace("일", " ");
            sTime = sTime.replace("시", ":");
            sTime = sTime.replace("분", "");

            // Relies on a four-digit year directly before the first '/', with one separator
            // character before that year. Trace: 10시 30분 2012년 1월 11일 becomes "10: 30 2012/1/11 ".
            // '/' is at index 11, so sepIndex is 7, and the result is "2012/1/11  10: 30".
            int sepIndex = sTime.indexOf('/')-4;
            sTime = sTime.substring(sepIndex, sTime.length()) + " " + sTime.substring(0, sepIndex-1);
        } else if (sTime.startsWith(KOREAN_DATE_TIME_4_SCHEME)) {     // korean date 4
            // A relative word plus a Korean time. "시 " becomes ':' and the minute marker goes, so
            // word + 10시 30분 becomes word + " 10:30", then the date + " 10:30". If only the word
            // is left, the result is midnight and all-day.
            sTime = sTime.substring(KOREAN_DATE_TIME_4_SCHEME.length());
            sTime = sTime.replace("시 ", ":");
            sTime = sTime.replace("분", "");
            sTime = sTime.replace("시", ":");
            String temp[] = sTime.split(" ");

            // Only the tomorrow word adds 24 hours; any other word keeps the reference date.
            if (sTime.startsWith(ResourceString.mTomorrow)) {
                mModifiedTime = mModifiedTime + 86400000;  //+24h
            }

            if(temp.length == 1) {
                sTime = dateFormat.format(mModifiedTime);
                sTime += " 00:00";
                isAllDay = true;
            } else {
                sTime = dateFormat.format(mModifiedTime);
                StringBuilder sb = new StringBuilder();
                sb.append(sTime);
                for (int i = 1; i < temp.length; i++) {
                    sb.append(" ");
                    sb.append(temp[i]);   //yyyy/MM/dd AM 8:1
                }
                sTime = sb.toString();
            }
        } else if (sTime.startsWith(KOREAN_DATE_TIME_5_SCHEME)) {
           sTime = koreanDateTime5Scheme(sTime, dateFormat, dayFormat);
        } else if (sTime.startsWith(KOREAN_DATE_TIME_6_SCHEME)) {
            // A Korean time on its own gets the reference date in front, so 10시 30분 becomes the
            // date plus " 10:30".
            sTime = sTime.substring(KOREAN_DATE_TIME_6_SCHEME.length());
            sTime = sTime.replace("시 ", ":");
            sTime = sTime.replace("분", "");
            sTime = sTime.replace("시", ":");

            sTime = dateFormat.format(mModifiedTime) + " " + sTime;

        } else if (sTime.startsWith(WESTERN_DATE_TIME_1_SCHEME)) {
            isAllDay = true;
            String month = "", day = "", year = "";

            sTime = sTime
                    .substring(WESTERN_DATE_TIME_1_SCHEME.length());
            // Same steps as the English date-only branch, but with localized month names. Commas
            // and dots are not stripped first, so a month token depends on getMonth accepting the
            // '.' and ',' forms.
            String[] temp = sTime.split(" ");

            for(int i=0; i<2; i++){
                if(ResourceString.getMonth(temp[i]) > 0){
                    month = Integer.toString(ResourceString.getMonth(temp[i]));
                    day = temp[Math.abs(i-1)];
                    if(day.length() >= 3){
                        day = day.substring(0, day.length() - 2);
                    }
                    break;
                }
            }
            year = temp[2];
            sTime = year+"/"+month+"/"+day+" 00:00";
        } else if (sTime.startsWith(WESTERN_DATE_TIME_2_SCHEME)) {

            sTime = westernDateTime2Scheme(sTime);
        } else if (sTime.startsWith(WESTERN_DATE_TIME_3_SCHEME)) {

            sTime = westernDateTime3Scheme(sTime);
        } else if (sTime.startsWith(WESTERN_DATE_TIME_4_SCHEME)) {
            sTime = sTime.substring(WESTERN_DATE_TIME_4_SCHEME
                    .length());
            String temp[] = sTime.split(" ");

            // Relative words are compared case-insensitively, by lowercasing both sides with
            // Locale.US.
            if(sTime.toLowerCase(Locale.US).startsWith(ResourceString.mTomorrow.toLowerCase(Locale.US))) {
                mModifiedTime = mModifiedTime + 86400000;
            }
            if(temp.length == 1) {
                if(sTime.toLowerCase(Locale.US).startsWith(ResourceString.mTonight.toLowerCase(Locale.US))) {
                    sTime = dateFormat.format(mModifiedTime);
                    sTime += " 8pm";
                } else {
                    sTime = dateFormat.format(mModifiedTime);
                    sTime += " 00:00";
                    isAllDay = true;
                }
            } else {
                sTime = dateFormat.format(mModifiedTime);
                StringBuffer sbTime = new StringBuffer(sTime);
                for (int i = 1; i < temp.length; i++) {
                    sbTime = sbTime.append(' ');
                    sbTime = sbTime.append(temp[i]);
                }
                sTime = sbTime.toString();
            }
        } else if (sTime.startsWith(WESTERN_DATE_TIME_5_SCHEME)) {
            sTime = westernDateTime5Scheme(sTime, dateFormat, dayFormat);
        }

		mInternalURLSpan.setTimeString(sTime);
        mInternalURLSpan.setAllDay(isAllDay);

		text.setSpan(mInternalURLSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

    /**
     * Date then time. The month token picks the day from the other of the first two positions, the
     * year is the third token, and every later token is appended. Tokens such as [month, 11, 2012,
     * 10:30] give "2012/1/11 10:30".
     */
    private static String westernDateTime2Scheme(String sTime) {
        String month = "", day = "", year = "";

        sTime = sTime.substring(WESTERN_DATE_TIME_2_SCHEME.length());
        String[] temp = sTime.split(" ");

        for(int i=0; i<2; i++){
            if(ResourceString.getMonth(temp[i]) > 0){
                month = Integer.toString(ResourceString.getMonth(temp[i]));
                day = temp[Math.abs(i-1)];
                if(day.length() >= 3){
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        year = temp[2];
        sTime = year+"/"+month+"/"+day;
        StringBuffer sbTime = new StringBuffer(sTime);
        for(int i=3; i<temp.length; i++){
            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(temp[i]);
        }
        sTime = sbTime.toString();
        return sTime;
    }

    /**
     * For example, "Jan 11 2012 10:30am" gives "2012/1/11 10:30am". Commas are not removed here,
     * so a comma stays attached to its token.
     */
    private static String englishDateTime2Scheme(String sTime) {
        String month = "", day = "", year = "";

        sTime = sTime.substring(ENGLISH_DATE_TIME_2_SCHEME.length());
        String[] temp = sTime.split(" ");

        for(int i=0; i<2; i++){
            if(getMonth(temp[i]) > 0){
                month = Integer.toString(getMonth(temp[i]));
                day = temp[Math.abs(i-1)];
                if(day.length() >= 3){
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        year = temp[2];
        sTime = year+"/"+month+"/"+day;
        StringBuffer sbTime = new StringBuffer(sTime);
        for(int i=3; i<temp.length; i++){
            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(temp[i]);
        }
        sTime = sbTime.toString();
        return sTime;
    }

    /**
     * Time then date. The scan runs backward from the second-to-last token to find the month, the
     * day is read at index |i - length|, the year is the last token, and the first length-3 tokens
     * (the time) are appended. "10:30 am Jan 11 2012" has 5 tokens with the month at 2 and the day
     * at 3, giving "2012/1/11 10:30 am".
     */
    private static String westernDateTime3Scheme(String sTime) {
        String month = "", day = "", year = "";

        sTime = sTime.substring(WESTERN_DATE_TIME_3_SCHEME.length());
        String[] temp = sTime.split(" ");

        for(int i=temp.length-2; i>0; i--){
            if(ResourceString.getMonth(temp[i]) > 0){
                month = ResourceString.getMonth(temp[i])+"";
                day = temp[Math.abs(i-temp.length)];
                if(day.length() >= 3){
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        year = temp[temp.length-1];
        sTime = year+"/"+month+"/"+day;
        StringBuffer sbTime = new StringBuffer(sTime);
        for(int i=0; i<temp.length-3; i++){
            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(temp[i]);
        }
        sTime = sbTime.toString();
        return sTime;

    }

    /**
     * Same scan as the Western version, but with the fixed English month names of the outer
     * getMonth.
     */
    private static String englishDateTime3Scheme(String sTime) {
        String month = "", day = "", year = "";

        sTime = sTime.substring(ENGLISH_DATE_TIME_3_SCHEME.length());
        String[] temp = sTime.split(" ");

        for(int i=temp.length-2; i>0; i--){
            if(getMonth(temp[i]) > 0){
                month = Integer.toString(getMonth(temp[i]));
                day = temp[Math.abs(i-temp.length)];
                if(day.length() >= 3){
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        year = temp[temp.length-1];
        sTime = year+"/"+month+"/"+day;
        StringBuffer sbTime = new StringBuffer(sTime);
        for(int i=0; i<temp.length-3; i++){
            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(temp[i]);
        }
        sTime = sbTime.toString();
        return sTime;

    }

    /**
     * Moves mModifiedTime forward to the next occurrence of the named weekday. The localized name
     * is first mapped to English through getEnglishWeekDay. With the reference on Wednesday (3)
     * and a target of Monday (1), delta is -2, so 5 days are added; the same weekday adds nothing.
     */
    private static String westernDateTime5Scheme(String sTime,
                                                 SimpleDateFormat dateFormat, SimpleDateFormat dayFormat) {
        int curDayIndex = -1;
        int newDayIndex = -1;

        String sCurDay = dayFormat.format(mModifiedTime);

        sTime = sTime.substring(WESTERN_DATE_TIME_5_SCHEME
                .length());

        String[] temp = sTime.split(" ");

        String weekday = ResourceString.getEnglishWeekDay(temp[0]);

        temp[0] = weekday;

        for(int i = 0; i<mArrDayOfWeek.length;i++){
            if(temp[0].toLowerCase(Locale.US).equals(mArrDayOfWeek[i])){
                newDayIndex = i;
            }
            // The short current weekday matches when an English name starts with it, so "wed"
            // gives "wednesday".
            if(mArrDayOfWeek[i].startsWith(sCurDay.toLowerCase(Locale.US))){
                curDayIndex = i;
            }
        }
        int delta = newDayIndex - curDayIndex;
        if(delta > 0){
            mModifiedTime = mModifiedTime + (86400000L * delta);
        }else if(delta < 0){
            mModifiedTime = mModifiedTime + (86400000L * (delta+7));
        }

        sTime = dateFormat.format(mModifiedTime);

        // A morning word keeps the hour as written. Afternoon, evening and night append "pm" so
        // that toDate adds 12, for example "evening 7:30" becomes the date plus " 7:30pm".
        if(temp[1].equalsIgnoreCase(ResourceString.mMorning)) {
            sTime += " " + temp[2];
        } else if(temp[1].equalsIgnoreCase(ResourceString.mAfternoon) ||
                temp[1].equalsIgnoreCase(ResourceString.mEvening) ||
                temp[1].equalsIgnoreCase(ResourceString.mNight)) {
            sTime += " " + temp[2] + "pm";
        } else {
            StringBuffer sbTime = new StringBuffer(sTime);
            for (int i = 1; i < temp.length; i++) {
                sbTime = sbTime.append(' ');
                sbTime = sbTime.append(temp[i]);
            }
            sTime = sbTime.toString();
        }

        return sTime;
    }

    private static String koreanDateTime5Scheme(String sTime,
                                                SimpleDateFormat dateFormat, SimpleDateFormat dayFormat) {
        int curDayIndex = -1;
        int newDayIndex = -1;

        String sCurDay = dayFormat.format(mModifiedTime);

        sTime = sTime.substring(KOREAN_DATE_TIME_5_SCHEME.length());
        // "시 " becomes ':', then the minute marker and any remaining hour marker are removed, so
        // 10시 30분 becomes "10:30" and 10시 becomes "10".
        sTime = sTime.replace(ResourceString.mHour + " ", ":");
        sTime = sTime.replace(ResourceString.mMinute, "");
        sTime = sTime.replace(ResourceString.mHour, "");
        String[] temp = sTime.split(" ");

        String weekday = ResourceString.getEnglishWeekDay(temp[0]);

        temp[0] = weekday;

        String sTimeKeyword = "";

        if (!temp[0].equals(weekday)) {

            for(int i = 0; i<mArrDayOfWeek.length;i++){
                if(temp[0].toLowerCase(Locale.US).equals(mArrDayOfWeek[i])){
                    newDayIndex = i;
                }
                if(mArrDayOfWeek[i].startsWith(sCurDay.toLowerCase(Locale.US))){
                    curDayIndex = i;
                }
            }
            int delta = newDayIndex - curDayIndex;
            if (delta > 0) {
                mModifiedTime = mModifiedTime + (86400000L * delta);
            } else if (delta < 0) {
                mModifiedTime = mModifiedTime + (86400000L * (delta + 7));
            }

            sTimeKeyword = temp[1];
        } else {
            sTimeKeyword = temp[0];
        }

        sTime = dateFormat.format(mModifiedTime);

        // Morning words append the remaining tokens as written, while afternoon, evening and
        // tonight words append them followed by " pm". With any other keyword the result is the
        // date alone.
        if (sTimeKeyword.equals(ResourceString.mMorning) ||
                sTimeKeyword.equals(ResourceString.mKrMorning2)
                || sTimeKeyword.equals(ResourceString.mKrMorning3)
                ) {
            StringBuffer sbTime = new StringBuffer(sTime);
            for (int i = 1; i < temp.length; i++) {
                sbTime = sbTime.append(' ');
                sbTime = sbTime.append(temp[i]);

            }
            sTime = sbTime.toString();
        } else if (sTimeKeyword.equals(ResourceString.mAfternoon)
                || sTimeKeyword.equals(ResourceString.mEvening)
                || sTimeKeyword.equals(ResourceString.mTonight)) {
            for (int i = 1; i < temp.length; i++) {
                sTime = sTime + " " + temp[i];
            }
            sTime += " pm";

        }
        return sTime;
    }
    /**
     * English only. The time-of-day words are fixed English words compared case-insensitively,
     * instead of the localized words.
     */
    private static String englishDateTime5Scheme(String sTime,
                                                 SimpleDateFormat dateFormat, SimpleDateFormat dayFormat) {
        int curDayIndex = -1;
        int newDayIndex = -1;

        String sCurDay = dayFormat.format(mModifiedTime);

        sTime = sTime.substring(ENGLISH_DATE_TIME_5_SCHEME
                .length());

        String[] temp = sTime.split(" ");

        for(int i = 0; i<mArrDayOfWeek.length;i++){
            if(temp[0].toLowerCase(Locale.US).equals(mArrDayOfWeek[i])){
                newDayIndex = i;
            }
            if(mArrDayOfWeek[i].startsWith(sCurDay.toLowerCase(Locale.US))){
                curDayIndex = i;
            }
        }
        int delta = newDayIndex - curDayIndex;
        if(delta > 0){
            mModifiedTime = mModifiedTime + (86400000L * delta);
        }else if(delta < 0){
            mModifiedTime = mModifiedTime + (86400000L * (delta+7));
        }

        sTime = dateFormat.format(mModifiedTime);

        StringBuffer sbTime=new StringBuffer(sTime);
        if(temp[1].equalsIgnoreCase("morning")){

            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(temp[2]);
            sTime=sbTime.toString();
        }
        else if(temp[1].equalsIgnoreCase("afternoon")||temp[1].equalsIgnoreCase("evening")||temp[1].equalsIgnoreCase("night")) {

            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(temp[2]);
            sbTime = sbTime.append("pm");
            sTime=sbTime.toString();
        }else{
            for (int i = 1; i < temp.length; i++) {
                sbTime = sbTime.append(' ');
                sbTime = sbTime.append(temp[i]);
            }
            sTime = sbTime.toString();
        }
        return sTime;
    }

    /**
     * Creates a new formatter on each call, so toDate does not use the static formatters.
     */
    private static DateFormat getDateFormat(String pattern) {
        DateFormat dateFormat = new SimpleDateFormat(pattern);

        return dateFormat;
    }

    /**
     * Parses the strings applyLink produces (year/month/day or a leading day or month, then hour
     * and minute, optionally am or pm) into a Date in the default time zone. Null or unparseable
     * input gives the current time. mContext must be set when both leading date fields are 12 or
     * less.
     */
    public static Date toDate(String dateStr) throws IllegalArgumentException {
        boolean isPM = false;
        Date defalutDate = new Date();
        int DATA_ELEMENT_COUNT = 5;
        if (dateStr == null) {
            return defalutDate;
        }

        dateStr = dateStr.toLowerCase(Locale.US);

        /* Check AM/PM format */
        if (dateStr.contains("pm")) {
            // Any "pm" anywhere in the string marks the afternoon and is removed; "am" is simply
            // removed.
            isPM = true;
            dateStr = dateStr.replace("pm", "");
        } else if (dateStr.contains("am")) {
            dateStr = dateStr.replace("am", "");
        }
        dateStr = dateStr.trim();

        /* Check date format. */
        dateStr = dateStr.replace('/', ' ');
        // A string with no ':' gets ":00" appended so that a minute field exists, and a trailing
        // ':' gets "00".
        if (!dateStr.contains(":")) {// add 00:00 into the string if not have the time data.
            dateStr = dateStr + ":00";
        } else if (dateStr.endsWith(":")) {
            dateStr = dateStr  + "00";
        }
        dateStr = dateStr.replace(':', ' ');
        dateStr = dateStr.replace(',', ' ');
        dateStr = dateStr.trim().replaceAll("\\s+", " "); /* Remove double spaces in the string */

        // Expects at most five tokens: year, month, day, hour, minute. The arraycopy into the
        // five-slot array throws for more.
        String[] dateStrArr = dateStr.split(" ");
        String[] newDateStrArr = new String[DATA_ELEMENT_COUNT];
        System.arraycopy(dateStrArr, 0, newDateStrArr, 0, dateStrArr.length);

        /* Swap date, month and year */
        if (dateStrArr[0].length() < 4) {
            // A first token shorter than four characters means the year comes last, so the fields
            // are reordered to year, month, day.
            newDateStrArr[0] = dateStrArr[2];
            // A value greater than 12 must be the day; otherwise the system date format decides the order.
            if (Integer.parseInt(dateStrArr[1]) > 12) {
                // "12/25/2012": the second value, 25, is over 12, so the month is 12 and the day
                // is 25.
                newDateStrArr[1] = dateStrArr[0];
                newDateStrArr[2] = dateStrArr[1];
            } else if (Integer.parseInt(dateStrArr[0]) > 12){
                // "25/12/2012": the first value, 25, is over 12, so the month is 12 and the day is
                // 25.
                newDateStrArr[1] = dateStrArr[1];
                newDateStrArr[2] = dateStrArr[0];
            } else {
                // "1/11/2012" gives month 1 and day 11, unless the system date format setting is
                // exactly "dd-MM-yyyy", which gives month 11 and day 1.
                newDateStrArr[1] = dateStrArr[0];
                newDateStrArr[2] = dateStrArr[1];
                String curDateFormat = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
                if (curDateFormat != null && curDateFormat.equals("dd-MM-yyyy")) {
                    newDateStrArr[1] = dateStrArr[1];
                    newDateStrArr[2] = dateStrArr[0];
                }
            }
        }

        /* Pad single-digit fields with a leading zero */
        for (int i=1; i<newDateStrArr.length; i++) {
            // Pads the month, day, hour and minute, so "1" becomes "01". The year at index 0 is
            // skipped.
            if (newDateStrArr[i].length() == 1) {
                newDateStrArr[i] = "0" + newDateStrArr[i];
            }
        }

        // Hours below 12 gain 12, so 7pm becomes 19; 12pm stays 12.
        if (isPM) {
            int hour = Integer.parseInt(newDateStrArr[3]);
            if (hour < 12) {
                hour += 12;
            }
            newDateStrArr[3] = "" + hour;
        }

        // Trace: "2012/1/11 10:30pm" becomes "2012/01/11 22:30".
        dateStr = newDateStrArr[0] +  "/" +  newDateStrArr[1] +  "/" +  newDateStrArr[2] +  " " + newDateStrArr[3] +  ":" +  newDateStrArr[4];
        dateStr = dateStr.trim();

        Date date = null;
        DateFormat dateFormat = getDateFormat("yyyy/MM/dd HH:mm");
        try {
            date = dateFormat.parse(dateStr);
            if(!"Asia/Shanghai".equals(Time.getCurrentTimezone())) {
                return date;
            }
        } catch (ParseException e) {
            return defalutDate;
        }

        return date;
    }

    private static final String makeUrl(String url, String[] prefixes) {
        boolean hasPrefix = false;

        for (int i = 0; i < prefixes.length; i++) {
            if (url.regionMatches(true, 0, prefixes[i], 0,
                    prefixes[i].length())) {
                hasPrefix = true;

                // Fix capitalization if necessary
                if (!url.regionMatches(false, 0, prefixes[i], 0,
                        prefixes[i].length())) {
                    url = prefixes[i] + url.substring(prefixes[i].length());
                }

                break;
            }
        }

        if (!hasPrefix) {
            url = prefixes[0] + url;
        }

        return url;
    }

    /**
     * Adds one spec per match of this pattern, in text order. Matches from one pattern never
     * overlap each other, but matches from different patterns can, and pruneOverlaps handles
     * those.
     */
    private static final void gatherLinks(ArrayList<DateLinkSpec> links,
                                          Spannable s, Pattern pattern, int type) {
        Matcher m = pattern.matcher(s);

        while (m.find()) {

            int start = m.start();
            int end = m.end();

            DateLinkSpec spec = new DateLinkSpec();
            spec.mType = type;
            spec.mStart = start;
            spec.mEnd = end;

            links.add(spec);
        }
    }

    private static final void pruneOverlaps(ArrayList<DateLinkSpec> links) {
        // Orders by start; for equal starts the longer span comes first, so [0,15) sorts before
        // [0,9).
        Comparator<DateLinkSpec> c = new Comparator<DateLinkSpec>() {
            public final int compare(DateLinkSpec a, DateLinkSpec b) {
                if (a.mStart < b.mStart) {
                    return -1;
                }

                if (a.mStart > b.mStart) {
                    return 1;
                }

                if (a.mEnd < b.mEnd) {
                    return 1;
                }

                if (a.mEnd > b.mEnd) {
                    return -1;
                }

                return 0;
            }
        };

        Collections.sort(links, c);

        int len = links.size();
        int i = 0;

        // Compares only adjacent entries after the sort, removing one of each overlapping pair.
        while (i < len - 1) {
            DateLinkSpec a = links.get(i);
            DateLinkSpec b = links.get(i + 1);
            int remove = -1;

            // Example: a=[0,15) from a date-time pattern and b=[0,9) from a date-only pattern. b
            // ends inside a, so b is removed.
            if (a.mStart <= b.mStart && a.mEnd > b.mStart) {
                if (b.mEnd <= a.mEnd) {
                    remove = i + 1;
                } else if (a.mEnd - a.mStart > b.mEnd - b.mStart) {
                    // Partial overlap: the longer span wins. For a=[0,10) and b=[5,12), lengths 10
                    // and 7, b is removed. With equal lengths neither is removed and the scan
                    // moves on.
                    remove = i + 1;
                } else if (a.mEnd - a.mStart < b.mEnd - b.mStart) {
                    remove = i;
                }

                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    // i is not advanced, so the survivor is then compared with the next entry.
                    continue;
                }

            }

            i++;
        }
    }

    /**
     * Lowercase English weekday names, with Sunday at index 0 and Saturday at index 6.
     */
    static String[] mArrDayOfWeek = {"sunday", "monday","tuesday","wednesday","thursday", "friday", "saturday"};

    // lang = en
    // 11:11, 11:11am, 11:11 am, 11:11pm, 11:11 pm, 11PM, 11 PM, 11 AM, etc.
    private static final String STANDARD_TIME_FORMAT = "(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))";

    // month and day : January 1, Jan 1, Jan. 1st, 1 January, 2nd Jan, etc.

    private static final String ENGLISH_MONTH_DAY_FORMAT = "(((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))|((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)|(February|Feb[\\.\\,]?) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))|(February|Feb[\\.\\,]?) 29(th)?(?= ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26]))))";
    /**
     * Same month-length and leap-year rules as the Western formats, with fixed English names. The
     * day comes first and the month name may be abbreviated with '.' or ','.
     */
    private static final String ENGLISH_DAY_MONTH_FORMAT = "((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?)) ((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?) ((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?))|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?)) (February|Feb[\\.\\,]?)|29(th)? (February|Feb[\\.\\,]?)(?= ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26]))))";

    /**
     * Built by setWesternDateTimeFormat from resource month names; null until addLinks has run
     * once.
     */
    private static String WESTERN_MONTH_DAY_FORMAT;
    private static String WESTERN_DAY_MONTH_FORMAT;

    // lang = en
    // tonight, today, tomorrow, Tonight, Today, Tomorrow + [, ]11:11, 11:11am, 11:11 am, 11:11pm, 11:11 pm, 11PM, 11 PM, 11 AM, etc.
    private static final String ENGLISH_DATE_KEYWORD_FORMAT = "([tT](onight|oday|omorrow))";
    /**
     * Only the first letter may be upper or lower case, so "Monday" and "monday" match but
     * "MONDAY" does not.
     */
    private static final String ENGLISH_DAY_KEYWORD_FORMAT = "(([sS](unday|aturday))|([mM]onday)|([tT](uesday|hursday))|([wW]ednesday)|([fF]riday))";

    /**
     * Built by setWesternDateTimeFormat from ResourceString words.
     */
    private static String WESTERN_DATE_KEYWORD_FORMAT;
    private static String WESTERN_DAY_KEYWORD_FORMAT;

    // lang = en
    // morning, Morning, afternoon, Afternoon, evening, Evening, night, Night + hour:minute
    private static final String ENGLISH_TIME_KEYWORD_FORMAT = "((([mM]orning) ([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9]))|(([aA]fternoon) ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))|(([eE]vening) ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9]))|(([nN]ight) ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))";

    /**
     * Localized counterpart of ENGLISH_TIME_KEYWORD_FORMAT, built by setWesternDateTimeFormat.
     */
    private static String WESTERN_TIME_KEYWORD_FORMAT;

    // lang = ko
    private static final String KOREAN_DATE_FORMAT = "(18|19|20|21)\\d{2}년 ([1][0-2]|[1-9]|[0][1-9])월 ([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])일";
    /**
     * Hour 0 to 24 followed by the hour marker, an optional space, and optional minutes 0 to 59
     * with the minute marker, for example 10시 30분 or 9시.
     */
    private static final String KOREAN_TIME_FORMAT = "((([0-1][0-9]|[1-9]|([2][0-4]))시)[ ]?(([0-5][0-9]|[1-9])분)?)";

    /**
     * Assigned in ResourceString.init.
     */
    private static String KOREAN_DAY_KEYWORD_FORMAT;
    private static String KOREAN_TIME_KEYWORD_FORMAT;
    private static String KOREAN_DATE_KEYWORD_FORMAT;
    /**
     * Three orders: year/month/day, month/day/year and day/month/year, for example 2012/1/11,
     * 1/11/2012 and 25/12/2012. Text such as 1/11/2012 fits both of the last two shapes, and the
     * first alternative that fits is taken.
     */
    public static final Pattern STANDARD_ONLY_DATE_PATTERN = Pattern.compile(
            "(((18|19|20|21)\\d{2}\\/([1][0-2]|[1-9]|[0][1-9])\\/([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9]))|(([1][0-2]|[1-9]|[0][1-9])\\/([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])\\/(18|19|20|21)\\d{2})|(([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])\\/([1][0-2]|[1-9]|[0][1-9])\\/(18|19|20|21)\\d{2}))"
    );

    /**
     * STANDARD_TIME_FORMAT accepts 13–24 with a colon and minutes, an hour with am/pm such as "11
     * PM", or h:mm with optional am/pm such as "9:5" or "11:11am". Times inside longer date-time
     * matches are found too and removed by pruneOverlaps.
     */
    public static final Pattern STANDARD_ONLY_TIME_PATTERN = Pattern.compile(
                    STANDARD_TIME_FORMAT
    );

    /**
     * A date in any of the three slash orders, a separator (a space or comma with an optional
     * space), then a standard time.
     */
    public static final Pattern STANDARD_DATE_TIME_PATTERN = Pattern.compile(
            "(((18|19|20|21)\\d{2}\\/([1][0-2]|[1-9]|[0][1-9])\\/([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])" +
                    SEPERATOR_FORMAT +
                    STANDARD_TIME_FORMAT +
                    ")" +
                    "|(([1][0-2]|[1-9]|[0][1-9])\\/([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])\\/(18|19|20|21)\\d{2}" +
                    SEPERATOR_FORMAT +
                    STANDARD_TIME_FORMAT +
                    ")" +
                    "|(([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])\\/([1][0-2]|[1-9]|[0][1-9])\\/(18|19|20|21)\\d{2}" +
                    SEPERATOR_FORMAT +
                    STANDARD_TIME_FORMAT +
                    "))"
    );

    /**
     * The time comes first; the date then follows in the same three slash orders.
     */
    public static final Pattern STANDARD_TIME_DATE_PATTERN = Pattern.compile(
            "((" +
                    STANDARD_TIME_FORMAT +
                    SEPERATOR_FORMAT +
                    STANDARD_YEAR_FORMAT +
                    "\\/" +
                    STANDARD_MONTH_FORMAT +
                    "\\/" +
                    STANDARD_DAY_FORMAT +
                    ")" +
                    "|(" +
                    STANDARD_TIME_FORMAT +
                    SEPERATOR_FORMAT +
                    STANDARD_MONTH_FORMAT +
                    "\\/" +
                    STANDARD_DAY_FORMAT +
                    "\\/" +
                    STANDARD_YEAR_FORMAT +
                    ")" +
                    "|(" +
                    STANDARD_TIME_FORMAT +
                    SEPERATOR_FORMAT +
                    STANDARD_DAY_FORMAT +
                    "\\/" +
                    STANDARD_MONTH_FORMAT +
                    "\\/" +
                    STANDARD_YEAR_FORMAT +
                    "))"
    );

    /**
     * A month-day or day-month English date followed by a space and a year, for example "Jan. 1st
     * 2012" or "2 June 2013".
     */
    public static final Pattern ENGLISH_ONLY_DATE_PATTERN = Pattern.compile(
            "((" +
                    ENGLISH_MONTH_DAY_FORMAT +
                    "|" +
                    ENGLISH_DAY_MONTH_FORMAT +
                    ") " +
                    STANDARD_YEAR_FORMAT +
                    ")"
    );

    /**
     * An English date with a year, then a separator and a standard time.
     */
    public static final Pattern ENGLISH_DATE_TIME_PATTERN = Pattern.compile(
            "((" +
                    ENGLISH_MONTH_DAY_FORMAT +
                    "|" +
                    ENGLISH_DAY_MONTH_FORMAT +
                    ") " +
                    STANDARD_YEAR_FORMAT +
                    SEPERATOR_FORMAT +
                    STANDARD_TIME_FORMAT +
                    ")"
    );

    /**
     * A standard time and a separator, then an English date with a year.
     */
    public static final Pattern ENGLISH_TIME_DATE_PATTERN = Pattern.compile(
            "(" +
                    STANDARD_TIME_FORMAT +
                    SEPERATOR_FORMAT +
                    "(" +
                    ENGLISH_MONTH_DAY_FORMAT +
                    "|" +
                    ENGLISH_DAY_MONTH_FORMAT +
                    ") " +
                    STANDARD_YEAR_FORMAT +
                    ")"
    );

    /**
     * "today", "tonight" or "tomorrow" with a lowercase or uppercase first letter, optionally
     * followed by a separator and a standard time.
     */
    public static final Pattern ENGLISH_DATE_KEYWORD_PATTERN = Pattern.compile(
            "(" +
                    ENGLISH_DATE_KEYWORD_FORMAT +
                    "(" + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")?" +
                    ")"
    );

    /**
     * A weekday name and a separator, then a standard time or a time-of-day word with hour:minute,
     * for example "Friday evening 7:30".
     */
    public static final Pattern ENGLISH_TIME_KEYWORD_PATTERN = Pattern.compile(
            "(" +
                    ENGLISH_DAY_KEYWORD_FORMAT +
                    SEPERATOR_FORMAT +
                    "(" +
                    STANDARD_TIME_FORMAT+ "|" + ENGLISH_TIME_KEYWORD_FORMAT +
                    ")" +
                    ")"
    );

    //Korean.
    public static final Pattern KOREAN_ONLY_DATE_PATTERN = Pattern.compile(
            "(" +
                    KOREAN_DATE_FORMAT +
                    ")"
    );

    /**
     * A Korean year-month-day date, a separator, then a Korean-style or standard time.
     */
    public static final Pattern KOREAN_DATE_TIME_PATTERN = Pattern.compile(
            "(" +
                    KOREAN_DATE_FORMAT +
                    SEPERATOR_FORMAT +
                    "(" +
                    KOREAN_TIME_FORMAT +
                    "|" +
                    STANDARD_TIME_FORMAT +
                    ")" +
                    ")"
    );

    /**
     * The time first, then a separator and a Korean year-month-day date.
     */
    public static final Pattern KOREAN_TIME_DATE_PATTERN = Pattern.compile(
            "((" +
                    KOREAN_TIME_FORMAT +
                    "|" +
                    STANDARD_TIME_FORMAT +
                    ")" +
                    SEPERATOR_FORMAT +
                    KOREAN_DATE_FORMAT +
                    ")"
    );

    /**
     * Null until ResourceString.init runs. addLinks uses it only in the Korean branch, after init
     * has run.
     */
    public static Pattern KOREAN_DATE_KEYWORD_PATTERN;

    public static Pattern KOREAN_TIME_KEYWORD_PATTERN;

    /**
     * Gathered last in the Korean branch, so its short matches lose to the longer date or keyword
     * matches in pruneOverlaps.
     */
    public static final Pattern KOREAN_ONLY_TIME_PATTERN = Pattern.compile(
            "(" +
                    KOREAN_TIME_FORMAT +
                    ")"
    );

    /**
     * The Western patterns stay null until setWesternDateTimeFormat has run.
     */
    public static Pattern WESTERN_ONLY_DATE_PATTERN;
    public static Pattern WESTERN_DATE_TIME_PATTERN;
    public static Pattern WESTERN_TIME_DATE_PATTERN;
    public static Pattern WESTERN_DATE_KEYWORD_PATTERN;
    public static Pattern WESTERN_TIME_KEYWORD_PATTERN;

    /**
     * Fixed English names compared case-sensitively, so "jan" gives -1. May has only its full
     * name; every other month also takes its three-letter form with an optional '.' or ',', for
     * example "Sep." gives 9.
     */
    static int getMonth(String sMonth){

        int month = -1;
        if(sMonth.equals("January") ||sMonth.equals("Jan") || sMonth.equals("Jan.") ||sMonth.equals("Jan,")){
            month = 1;
        }else if(sMonth.equals("February")||sMonth.equals("Feb") || sMonth.equals("Feb.")||sMonth.equals("Feb,")){
            month = 2;
        }else if(sMonth.equals("March") || sMonth.equals("Mar") || sMonth.equals("Mar.") ||sMonth.equals("Mar,")){
            month = 3;
        }else if(sMonth.equals("April") ||sMonth.equals("Apr") || sMonth.equals("Apr.") ||sMonth.equals("Apr,")){
            month = 4;
        }else if(sMonth.equals("May")){
            month = 5;
        }else if(sMonth.equals("June") || sMonth.equals("Jun") || sMonth.equals("Jun.") ||sMonth.equals("Jun,")){
            month = 6;
        }else if(sMonth.equals("July") || sMonth.equals("Jul") || sMonth.equals("Jul.") ||sMonth.equals("Jul,")){
            month = 7;
        }else if(sMonth.equals("August") || sMonth.equals("Aug") || sMonth.equals("Aug.") ||sMonth.equals("Aug,")){
            month = 8;
        }else if(sMonth.equals("September") ||sMonth.equals("Sep") || sMonth.equals("Sep.") ||sMonth.equals("Sep,")){
            month = 9;
        }else if(sMonth.equals("October") || sMonth.equals("Oct") || sMonth.equals("Oct.") ||sMonth.equals("Oct,")){
            month = 10;
        }else if(sMonth.equals("November") || sMonth.equals("Nov") || sMonth.equals("Nov.") ||sMonth.equals("Nov,")){
            month = 11;
        }else if(sMonth.equals("December") || sMonth.equals("Dec") || sMonth.equals("Dec.") ||sMonth.equals("Dec,")){
            month = 12;
        }
        return month;
    }
}
