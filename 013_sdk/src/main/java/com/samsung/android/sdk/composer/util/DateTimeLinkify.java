/*
 * Finds dates and times in a Spannable with regular expressions and records each one as a new span
 * in the caller's span list. addLinks drives the work: it rebuilds the locale-dependent patterns
 * when the configured language changes, runs gatherLinks once per pattern, lets pruneOverlaps keep
 * one match per overlapping region, drops existing hyperlink spans that collide with a kept match,
 * and then appends one span per match. The fixed standard and English patterns always run; the
 * resource-built French-path and Korean patterns run only for their language. The patterns and the
 * cached language are static, so every caller shares them and a language change rebuilds them for
 * all callers.
 */
package com.samsung.android.sdk.composer.util;

import android.content.Context;
import android.text.Spannable;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeLinkify {
	// Localized words used to build the locale dependent patterns
	static class ResourceString {
		/**
		 * Full month names from resources; only the western month/day formats use them, grouped by
		 * how many days the month can have.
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
		
		/**
		 * Abbreviated month names; the western formats let each be followed by an optional '.' or
		 * ','.
		 */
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
		 * Weekday names; WESTERN_DAY_KEYWORD_FORMAT accepts them only in the exact case given by
		 * the resources.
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
		 * These words feed both the Korean keyword formats built in init and the western keyword
		 * formats built in setWesternDateTimeFormat.
		 */
		static String mTonight;
		static String mToday;
		static String mTomorrow;
		static String mMorning;
		static String mAfternoon;
		static String mEvening;
		static String mNight;
		
		/**
		 * Words used only by the Korean keyword formats built at the end of init.
		 */
		static String mHour;
		static String mMinute;
		static String mKrMorning2;
		static String mKrMorning3;
		static String mDayFormat;
		static String mTimePm;
		
		/**
		 * Each call re-reads every word from the given context and overwrites the Korean keyword
		 * strings and patterns. The outer constants used here are compile-time constant strings,
		 * so they are already set even though they are declared further down.
		 */
		public static void init(Context context) {
			mMonth01 = context.getString(R.string.composer_date_month_01);
			mMonth02 = context.getString(R.string.composer_date_month_02);
			mMonth03 = context.getString(R.string.composer_date_month_03);
			mMonth04 = context.getString(R.string.composer_date_month_04);
			mMonth05 = context.getString(R.string.composer_date_month_05);
			mMonth06 = context.getString(R.string.composer_date_month_06);
			mMonth07 = context.getString(R.string.composer_date_month_07);
			mMonth08 = context.getString(R.string.composer_date_month_08);
			mMonth09 = context.getString(R.string.composer_date_month_09);
			mMonth10 = context.getString(R.string.composer_date_month_10);
			mMonth11 = context.getString(R.string.composer_date_month_11);
			mMonth12 = context.getString(R.string.composer_date_month_12);
			
			mMonth01_abb = context.getString(R.string.month01_abb);
			mMonth02_abb = context.getString(R.string.month02_abb);
			mMonth03_abb = context.getString(R.string.month03_abb);
			mMonth04_abb = context.getString(R.string.month04_abb);
			mMonth05_abb = context.getString(R.string.month05_abb);
			mMonth06_abb = context.getString(R.string.month06_abb);
			mMonth07_abb = context.getString(R.string.month07_abb);
			mMonth08_abb = context.getString(R.string.month08_abb);
			mMonth09_abb = context.getString(R.string.month09_abb);
			mMonth10_abb = context.getString(R.string.month10_abb);
			mMonth11_abb = context.getString(R.string.month11_abb);
			mMonth12_abb = context.getString(R.string.month12_abb);
			
			mDay01 = context.getString(R.string.day01);
			mDay02 = context.getString(R.string.day02);
			mDay03 = context.getString(R.string.day03);
			mDay04 = context.getString(R.string.day04);
			mDay05 = context.getString(R.string.day05);
			mDay06 = context.getString(R.string.day06);
			mDay07 = context.getString(R.string.day07);
			
			mTonight = context.getString(R.string.tonight);
			mToday = context.getString(R.string.today);
			mTomorrow = context.getString(R.string.tomorrow);
			mMorning = context.getString(R.string.morining);
			mAfternoon = context.getString(R.string.afternoon);
			mEvening = context.getString(R.string.evening);
			mNight = context.getString(R.string.night);
			
			mHour = context.getString(R.string.kr_hour);
			mMinute = context.getString(R.string.kr_minute);
			mKrMorning2 = context.getString(R.string.kr_morning2);
			mKrMorning3 = context.getString(R.string.time_am);
			mDayFormat = context.getString(R.string.kr_day_format);
			mTimePm = context.getString(R.string.time_pm);
			
			// A single resource string in a group, joined to a following time by a space or comma
			// plus an optional space.
			KOREAN_DAY_KEYWORD_FORMAT = "(" + mDayFormat + ")";
			// Six branches, each pairing a time-of-day word with its own hour range: mKrMorning2
			// 1–5, mMorning and mKrMorning3 6–11, mTimePm 12 or 1–5, mEvening 6–10, mTonight 8–12.
			// The hour is written either with the hour word plus an optional space and minutes
			// with the minute word, or as h:mm. For example, mEvening followed by " 7:15" matches,
			// but mEvening followed by " 11:00" does not, because the evening branch stops at 10.
			KOREAN_TIME_KEYWORD_FORMAT = "(" +
					"((" + mKrMorning2 + ") " + 
					"(([0][1-5]|[1-5])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|" +
					"([0][1-5]|[1-5])(\\:)([0-5][0-9]|[1-9])))" + 
					"|" + 
					"((" + mMorning + ") " + 
					"(([0][6-9]|[1][0-1]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|" +
					"([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])))" + 
					"|" + 
					"((" + mKrMorning3 + ") " + 
					"(([0][6-9]|[1][0-1]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|" +
					"([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])))" + 
					"|" +
					"((" + mTimePm + ") " + 
					"(([0][1-5]|[1][2]|[1-5])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|" +
					"([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9])))" + 
					"|" + 
					"((" + mEvening + ") " + 
					"(([0][6-9]|[1][0]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|" +
					"([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9])))" + 
					"|" +
					"((" + mTonight + ") " + 
					"(([0][8-9]|[1][0-2]|[8-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|" +
					"([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))" + 
					")";
			// The today or tomorrow word must be followed by a separator and a Korean or standard
			// time, so the word on its own never matches.
			KOREAN_DATE_KEYWORD_FORMAT = 
					"((" + mToday + "|" + mTomorrow + ")" +
					SEPERATOR_FORMAT +
					"(" +
					KOREAN_TIME_FORMAT +
					"|" +
					STANDARD_TIME_FORMAT +
					"))";
			// Wraps the keyword-plus-time form and allows one more separator and time after it.
			KOREAN_DATE_KEYWORD_PATTERN = Pattern.compile(
					"(" +
					KOREAN_DATE_KEYWORD_FORMAT +
					"(" +
					SEPERATOR_FORMAT +
					"(" +
					KOREAN_TIME_FORMAT +
					"|" +
					STANDARD_TIME_FORMAT +
					"))?" +
					")");
			// Three alternatives: a day word followed by a standard time, an optional day word
			// followed by a time-keyword phrase, or a day word followed by a Korean-style time.
			KOREAN_TIME_KEYWORD_PATTERN = Pattern.compile(
					"(" +
					"(" + 
					KOREAN_DAY_KEYWORD_FORMAT + "[ \\,][ ]?" +
					STANDARD_TIME_FORMAT +
					")" +
					"|" + 
					"(" + "(" +	KOREAN_DAY_KEYWORD_FORMAT + "[ \\,][ ]?" + ")?" + KOREAN_TIME_KEYWORD_FORMAT + ")" +
					"|" + 
					"(" + KOREAN_DAY_KEYWORD_FORMAT + "[ \\,][ ]?" +		
					KOREAN_TIME_FORMAT + 
					")" + ")"
			);
			
		}
	}
	
	/**
	 * Mask bit that addLinks tests. A nonzero mask without this bit runs no pattern and makes
	 * addLinks return false.
	 */
	public static final int DATE_TIME = 0x10;
	/**
	 * Language code the localized patterns were last built for. It stays null until the first
	 * addLinks call with a nonzero mask.
	 */
	private static String mLanguage = null;
	
	
	/**
	 * One space or comma, optionally followed by one more space, so " ", ",", ", " and two spaces
	 * all separate a date from a time.
	 */
	private static final String SEPERATOR_FORMAT = "[ \\,][ ]?";	
	/**
	 * Four-digit years from 1800 to 2199.
	 */
	private static final String STANDARD_YEAR_FORMAT = "(18|19|20|21)\\d{2}";
	/**
	 * Months 1–12 with an optional leading zero. "[1][0-2]" is tried first, so "12" is read as
	 * twelve rather than stopping after "1".
	 */
	private static final String STANDARD_MONTH_FORMAT = "([1][0-2]|[1-9]|[0][1-9])";
	/**
	 * Days 1–31 with an optional leading zero, whatever the month, so "2015/2/31" is accepted by
	 * the standard patterns.
	 */
	private static final String STANDARD_DAY_FORMAT = "([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])";
	/**
	 * Three time forms: 13–24 with minutes ("14:30"), an hour with am/pm ("9 pm", "09PM"), and
	 * h:mm with optional am/pm ("9:05", "09:05am"). Minutes may be a single digit, so "9:5"
	 * matches.
	 */
	private static final String STANDARD_TIME_FORMAT = 
			"(" + "((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))" +
			"|" + "(([0-1][0-9]|[1-9])[ ]?[aApP][mM])" +
			"|" + "(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?)" +
			")";
	
	/**
	 * Month then day, grouped by month length: up to 31, up to 30, and February up to 28, with
	 * optional ordinal suffixes such as "1st" or "28th". "Feb 29" passes only when the lookahead
	 * sees a space and a leap year: " 2016" passes through the two-digit-plus-"16" branch, " 2000"
	 * passes through the century branch, and " 1900" fails both. The year stays unconsumed so the
	 * enclosing pattern can match it.
	 */
	private static final String ENGLISH_MONTH_DAY_FORMAT = 
			"(((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))" +
			" (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|" +
			"[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|" +
			"3(0(th)?|1(st)?))" +
			"|" + "((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?))" +
			" (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|" +
			"[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|" +
			"30(th)?)" +
			"|" + "(February|Feb[\\.\\,]?)" +
			" (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|" +
			"2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))" +
			"|" + "(February|Feb[\\.\\,]?)" +
			" 29(th)?(?= ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26]))))";
	/**
	 * The same day ranges and leap-year lookahead as the month-day form, with the day first, e.g.
	 * "3rd March" or "29 Feb" followed by a leap year.
	 */
	private static final String ENGLISH_DAY_MONTH_FORMAT = 
			"((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|" +
			"[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|" +
			"3(0(th)?|1(st)?))" +
			" ((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))" +
			"|" + "(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|" +
			"30(th)?)" +
			" ((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?))" +
			"|" + "(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|" +
			"2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))" +
			" (February|Feb[\\.\\,]?)" +
			"|" + "29(th)? (February|Feb[\\.\\,]?)(?= ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26]))))";
	/**
	 * tonight, today or tomorrow, with either case for the first letter only.
	 */
	private static final String ENGLISH_DATE_KEYWORD_FORMAT = "([tT](onight|oday|omorrow))";
	/**
	 * Weekday names, with either case for the first letter only.
	 */
	private static final String ENGLISH_DAY_KEYWORD_FORMAT = "(([sS](unday|aturday))" +
					"|([mM]onday)" +
					"|([tT](uesday|hursday))" +
					"|([wW]ednesday)" +
					"|([fF]riday))";
	
	/**
	 * A time-of-day word followed by h:mm in its own hour range: morning 6–11, afternoon 12 or
	 * 1–5, evening 6–10, night 8–12. A time such as "morning 3:00" is rejected.
	 */
	private static final String ENGLISH_TIME_KEYWORD_FORMAT = "((([mM]orning) ([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9]))" +
					"|" + "(([aA]fternoon) ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))" + 
					"|" + "(([eE]vening) ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9]))" +
					"|" + "(([nN]ight) ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))";
	
	/**
	 * Year, month and day, each followed by its Korean suffix, with a space after the year and
	 * after the month.
	 */
	private static final String KOREAN_DATE_FORMAT = 
			STANDARD_YEAR_FORMAT +
			"년 " +
			STANDARD_MONTH_FORMAT +
			"월 " +
			STANDARD_DAY_FORMAT +
			"일";
	/**
	 * An hour from 0 to 24 followed by the hour suffix, then an optional space and optional
	 * minutes followed by the minute suffix.
	 */
	private static final String KOREAN_TIME_FORMAT = 
			"((([0-1][0-9]|[1-9]|([2][0-4]))시)[ ]?(([0-5][0-9]|[1-9])분)?)";
	/**
	 * These three stay null until ResourceString.init builds them.
	 */
	private static String KOREAN_DATE_KEYWORD_FORMAT;
	private static String KOREAN_DAY_KEYWORD_FORMAT;
	private static String KOREAN_TIME_KEYWORD_FORMAT;
	
	
	/**
	 * Slash-separated dates in year/month/day, month/day/year or day/month/year order. For
	 * "3/7/2015" the month-first branch is tried first and wins.
	 */
	public static final Pattern STANDARD_ONLY_DATE_PATTERN = Pattern.compile(
		"(" +
		"(" + STANDARD_YEAR_FORMAT + "\\/" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_DAY_FORMAT + ")" +
		"|" +      
		"(" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_DAY_FORMAT + "\\/" + STANDARD_YEAR_FORMAT + ")" +
		"|" +
		"(" + STANDARD_DAY_FORMAT + "\\/" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_YEAR_FORMAT + ")" + 
		")"
		);
	/**
	 * A standard time on its own, e.g. "14:30" or "9am".
	 */
	public static final Pattern STANDARD_ONLY_TIME_PATTERN = Pattern.compile(STANDARD_TIME_FORMAT);
	/**
	 * A slash date followed by a separator and a standard time, in the same three date orders.
	 */
	public static final Pattern STANDARD_DATE_TIME_PATTERN = Pattern.compile(
			"(" + 
			"(" + STANDARD_YEAR_FORMAT + "\\/" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_DAY_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")" +
			"|" + 
			"(" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_DAY_FORMAT + "\\/" + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")" +
			"|" + 
			"(" + STANDARD_DAY_FORMAT + "\\/" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")" +
			")"
	);
	
	/**
	 * The mirror of the date-then-time pattern, with the time first.
	 */
	public static final Pattern STANDARD_TIME_DATE_PATTERN = Pattern.compile(
			"(" + 
			"(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_YEAR_FORMAT + "\\/" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_DAY_FORMAT + ")" +
			"|" + 
			"(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_DAY_FORMAT + "\\/" + STANDARD_YEAR_FORMAT + ")" +
			"|" + 
			"(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_DAY_FORMAT + "\\/" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_YEAR_FORMAT + ")" +
			")"
	);
	

	/**
	 * An English month/day or day/month phrase followed by a space and a year, e.g. "March 3rd
	 * 2015". A date without a year does not match.
	 */
	public static final Pattern ENGLISH_ONLY_DATE_PATTERN = Pattern.compile(
			"(" +
			"(" + ENGLISH_MONTH_DAY_FORMAT +
			"|" + 
			ENGLISH_DAY_MONTH_FORMAT +
			") " + STANDARD_YEAR_FORMAT + ")"
	);
	public static final Pattern ENGLISH_DATE_TIME_PATTERN = Pattern.compile(
			"(" +
			"(" + ENGLISH_MONTH_DAY_FORMAT +
			"|" + 
			ENGLISH_DAY_MONTH_FORMAT +
			") " + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")"
	);
	public static final Pattern ENGLISH_TIME_DATE_PATTERN = Pattern.compile(
			"(" +
			STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + "(" + ENGLISH_MONTH_DAY_FORMAT +
			"|" + 
			ENGLISH_DAY_MONTH_FORMAT +
			") " + STANDARD_YEAR_FORMAT + ")"
	);
	
	/**
	 * A date keyword with an optional trailing time, so both "today" and "Tomorrow, 9am" match as
	 * one span.
	 */
	public static final Pattern ENGLISH_DATE_KEYWORD_PATTERN = Pattern.compile(
			"(" +
			ENGLISH_DATE_KEYWORD_FORMAT + "(" +
			SEPERATOR_FORMAT +
			STANDARD_TIME_FORMAT +
			")?" +
			")"
	);
	
	/**
	 * A weekday followed by either a standard time ("Friday 5pm") or a time-of-day phrase ("Monday
	 * morning 7:30").
	 */
	public static final Pattern ENGLISH_TIME_KEYWORD_PATTERN = Pattern.compile(
			"(" +
			ENGLISH_DAY_KEYWORD_FORMAT + "[ \\,][ ]?" + "(" +
			STANDARD_TIME_FORMAT +
			"|" + 
			ENGLISH_TIME_KEYWORD_FORMAT + 
			")" +
			")"
	);

	
	
	
	/**
	 * Korean-style date with no time.
	 */
	public static final Pattern KOREAN_ONLY_DATE_PATTERN = Pattern.compile(
			"(" + KOREAN_DATE_FORMAT + ")"
			);
	/**
	 * Korean-style date, a separator, then a Korean or standard time.
	 */
	public static final Pattern KOREAN_DATE_TIME_PATTERN = Pattern.compile(
			"("+
			KOREAN_DATE_FORMAT +	SEPERATOR_FORMAT +	
			"(" +
			KOREAN_TIME_FORMAT +
			"|" +
			STANDARD_TIME_FORMAT +
			")" +
			")"
		);
	/**
	 * Korean or standard time, a separator, then a Korean-style date.
	 */
	public static final Pattern KOREAN_TIME_DATE_PATTERN = Pattern.compile(
			"(" +
			"(" +
			KOREAN_TIME_FORMAT +
			"|" +
			STANDARD_TIME_FORMAT + 
			")" +
			SEPERATOR_FORMAT +	KOREAN_DATE_FORMAT +
			")" 
		);
	/**
	 * Null until ResourceString.init runs. addLinks only uses it after that has happened.
	 */
	public static Pattern KOREAN_DATE_KEYWORD_PATTERN;	
	
	public static Pattern KOREAN_TIME_KEYWORD_PATTERN;
	/**
	 * Korean-style time alone; addLinks gathers it after the other Korean patterns.
	 */
	public static final Pattern KOREAN_ONLY_TIME_PATTERN = Pattern.compile(
		"(" + KOREAN_TIME_FORMAT + ")"
	);

	/**
	 * Resource-built counterparts of the English month/day formats, rebuilt on every language
	 * change.
	 */
	private static String WESTERN_MONTH_DAY_FORMAT;
	private static String WESTERN_DAY_MONTH_FORMAT;
	

	/**
	 * All five are null until setWesternDateTimeFormat runs. addLinks uses them only when the
	 * language is French.
	 */
	public static Pattern WESTERN_ONLY_DATE_PATTERN;
	public static Pattern WESTERN_DATE_TIME_PATTERN;
	public static Pattern WESTERN_TIME_DATE_PATTERN;
	public static Pattern WESTERN_DATE_KEYWORD_PATTERN;
	public static Pattern WESTERN_TIME_KEYWORD_PATTERN;
	
	private static String WESTERN_DATE_KEYWORD_FORMAT;
	private static String WESTERN_DAY_KEYWORD_FORMAT;
	private static String WESTERN_TIME_KEYWORD_FORMAT;


	// Builds the locale dependent patterns from the current resources
	private static void setWesternDateTimeFormat(Context context)
	{
		// Must run first. It fills the words used below, and also builds the Korean keyword
		// formats, KOREAN_DATE_KEYWORD_PATTERN and KOREAN_TIME_KEYWORD_PATTERN, which stay null
		// until then.
		ResourceString.init(context);
		// Local aliases of the month words so the long concatenations below stay readable.
		String mAllMonth01 = ResourceString.mMonth01;
		String mAllMonth02 = ResourceString.mMonth02;
		String mAllMonth03 = ResourceString.mMonth03;
		String mAllMonth04 = ResourceString.mMonth04;
		String mAllMonth05 = ResourceString.mMonth05;
		String mAllMonth06 = ResourceString.mMonth06;
		String mAllMonth07 = ResourceString.mMonth07;
		String mAllMonth08 = ResourceString.mMonth08;
		String mAllMonth09 = ResourceString.mMonth09;
		String mAllMonth10 = ResourceString.mMonth10;
		String mAllMonth11 = ResourceString.mMonth11;
		String mAllMonth12 = ResourceString.mMonth12;
		String mAbbMonth01 = ResourceString.mMonth01_abb;
		String mAbbMonth02 = ResourceString.mMonth02_abb;
		String mAbbMonth03 = ResourceString.mMonth03_abb;
		String mAbbMonth04 = ResourceString.mMonth04_abb;
		String mAbbMonth05 = ResourceString.mMonth05_abb;
		String mAbbMonth06 = ResourceString.mMonth06_abb;
		String mAbbMonth07 = ResourceString.mMonth07_abb;
		String mAbbMonth08 = ResourceString.mMonth08_abb;
		String mAbbMonth09 = ResourceString.mMonth09_abb;
		String mAbbMonth10 = ResourceString.mMonth10_abb;
		String mAbbMonth11 = ResourceString.mMonth11_abb;
		String mAbbMonth12 = ResourceString.mMonth12_abb;
		
		// Months 1, 3, 5, 7, 8, 10 and 12 take days up to 31, months 4, 6, 9 and 11 up to 30, and
		// month 2 up to 28. Day 29 of month 2 needs the same leap-year lookahead as the English
		// form. Each abbreviation may carry a '.' or ','.
		WESTERN_MONTH_DAY_FORMAT = "((" +
				"(" + 
				mAllMonth01 + "|" + 
				mAllMonth07 + "|" + 
				mAllMonth03 + "|" + 
				mAllMonth05 + "|" + 
				mAllMonth08 + "|" + 
				mAllMonth10 + "|" + 
				mAllMonth12 + ")" +
				"|" + 
				"((" +
				mAbbMonth01 + "|" + 
				mAbbMonth07 + "|" + 
				mAbbMonth03 + "|" + 
				mAbbMonth05 + "|" + 
				mAbbMonth08 + "|" + 
				mAbbMonth10 + "|" + 
				mAbbMonth12 + ")" + "[\\.\\,]?)" +
				") " +  
				"(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))"
				+ "|" + "(" +
				"(" + 
				mAllMonth04 + "|" + 
				mAllMonth06 + "|" + 
				mAllMonth09 + "|" + 
				mAllMonth11 + ")" +
				"|" + 
				"((" +
				mAbbMonth04 + "|" + 
				mAbbMonth06 + "|" + 
				mAbbMonth09 + "|" + 
				mAbbMonth11 + ")" + "[\\.\\,]?)" +
				") " +
				"(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)"
				+ "|" + "(" + 
				mAllMonth02 + "|" +
				mAbbMonth02 + "[\\.\\,]?" +
				") " +
				"(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))"
				+ "|" +	"(" +
				mAllMonth02 + "|" +
				mAbbMonth02 + "[\\.\\,]?" +
				")" + " 29(th)?(?= ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26]))))";
		
		// The day-first mirror of WESTERN_MONTH_DAY_FORMAT, with the same day ranges and the same
		// leap-year lookahead on day 29 of month 2.
		WESTERN_DAY_MONTH_FORMAT = "(" + 
				"(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))" + 
				" (" + 
				"(" + 
				mAllMonth01 + "|" + 
				mAllMonth07 + "|" + 
				mAllMonth03 + "|" + 
				mAllMonth05 + "|" + 
				mAllMonth08 + "|" + 
				mAllMonth10 + "|" + 
				mAllMonth12 + ")" +
				"|" + 
				"((" +
				mAbbMonth01 + "|" + 
				mAbbMonth07 + "|" + 
				mAbbMonth03 + "|" + 
				mAbbMonth05 + "|" + 
				mAbbMonth08 + "|" + 
				mAbbMonth10 + "|" + 
				mAbbMonth12 + ")" + "[\\.\\,]?)" +
				")|" +
				"(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)" + 
				" (" +
				"(" + 
				mAllMonth04 + "|" + 
				mAllMonth06 + "|" + 
				mAllMonth09 + "|" + 
				mAllMonth11 + ")" +
				"|" + 
				"((" +
				mAbbMonth04 + "|" + 
				mAbbMonth06 + "|" + 
				mAbbMonth09 + "|" + 
				mAbbMonth11 + ")" + "[\\.\\,]?)" +
				")" + 
				"|" + 
				"(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))" +
				" (" + 
				mAllMonth02 + "|" + 
				mAbbMonth02 + "[\\.\\,]?" +
				")" +
				"|" +
				"29(th)?" + 
				" (" + 
				mAllMonth02 + "|" + 
				mAbbMonth02 + "[\\.\\,]?" +				
				")" + "(?= ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))" + ")";
		
		// Each keyword is accepted as stored and in its Locale.US lowercase form. For example, a
		// capitalized resource word matches both at the start of a sentence and in the middle of
		// one.
		WESTERN_DATE_KEYWORD_FORMAT = 
				"((" +
				ResourceString.mTonight + "|" +	
				ResourceString.mToday + "|" + 
				ResourceString.mTomorrow + "|" + 
				ResourceString.mTonight.toLowerCase(Locale.US) + "|" +		
				ResourceString.mToday.toLowerCase(Locale.US) + "|" + 
				ResourceString.mTomorrow.toLowerCase(Locale.US) + ")" +
						")";
		// Weekday names in their stored case only; no lowercase variant is added.
		WESTERN_DAY_KEYWORD_FORMAT = 
					"((" +
				ResourceString.mDay01 + "|" +
				ResourceString.mDay02 + "|" +
				ResourceString.mDay03 + "|" +
				ResourceString.mDay04 + "|" +
				ResourceString.mDay05 + "|" +
				ResourceString.mDay06 + "|" +
				ResourceString.mDay07 +
						")" + ")";
		// Time-of-day words, with lowercase variants, followed by h:mm in the same hour ranges as
		// the English format.
		WESTERN_TIME_KEYWORD_FORMAT = 
				"(" +
				"((" + ResourceString.mMorning + "|" + 
				ResourceString.mMorning.toLowerCase(Locale.US) + ")" +
				" ([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])" + ")" +
				"|" + 
				"(" + "(" + 
				ResourceString.mAfternoon + "|" +
				ResourceString.mAfternoon.toLowerCase(Locale.US) + ")" +
				" ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9])" + ")" + 
				"|" + 
				"(" + "(" +
				ResourceString.mEvening + "|" +
				ResourceString.mEvening.toLowerCase(Locale.US) + ")" +
				" ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9])" + ")" + 
				"|" + 
				"(" + "(" + 
				ResourceString.mNight + "|" + 
				ResourceString.mNight.toLowerCase(Locale.US) + ")" +
				" ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])" + ")" +
				")";
		
		// A western month/day or day/month phrase followed by a space and a year.
		WESTERN_ONLY_DATE_PATTERN = Pattern.compile(
				"(" + 
				"(" + WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + 
				") " + 
				STANDARD_YEAR_FORMAT +  
				")");
		
		
		// The time alternatives are written out here, but they are identical to
		// STANDARD_TIME_FORMAT.
		WESTERN_DATE_TIME_PATTERN = Pattern.compile(
				"(" + "(" + WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + 
				") " + 
				STANDARD_YEAR_FORMAT +  
				SEPERATOR_FORMAT + 
				"(" + 
				"(" + "(([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9])" + ")" + 
				"|" + "(([0-1][0-9]|[1-9])[ ]?[aApP][mM])" +
				"|" + "(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?)" + 
				")" + ")");
		
		// Time first, then a separator and a western date with year.
		WESTERN_TIME_DATE_PATTERN = Pattern.compile(
				"(" + "(" + 
				"(" + "(([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9])" + ")" + 
				"|" + "(([0-1][0-9]|[1-9])[ ]?[aApP][mM])" +
				"|" + "(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?)" + ")" + 
				SEPERATOR_FORMAT +
				"(" +	WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + 
				") " + 
				STANDARD_YEAR_FORMAT +
				")");
		
		
		// A date keyword with an optional separator and standard time.
		WESTERN_DATE_KEYWORD_PATTERN = Pattern.compile(
				"(" + 
				WESTERN_DATE_KEYWORD_FORMAT
				+ "(" + 
				SEPERATOR_FORMAT +
				STANDARD_TIME_FORMAT + ")?" + ")" );
		// A weekday word, a separator, then a standard time or a western time-of-day phrase.
		WESTERN_TIME_KEYWORD_PATTERN = Pattern.compile(
				"(" +
				WESTERN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + "(" +
				STANDARD_TIME_FORMAT +
				"|" +
				WESTERN_TIME_KEYWORD_FORMAT +
				")" + 
				")");
	}

	/**
	 * Scans text and edits spanList in place. It returns true only when at least one match
	 * survives pruning and a span has been appended. context supplies both the current language
	 * and the localized words.
	 */
	public static final boolean addLinks(Spannable text, int mask, Context context, ArrayList<SpenTextSpan> spanList) {

		// Returns before the language check, so a zero mask never builds the localized patterns.
		if (mask == 0) {
			return false;
		}

		// Rebuild the localized patterns whenever the system language changes
		if (mLanguage == null || mLanguage.equals(context.getResources().getConfiguration().locale.getLanguage()) != true) {
			// Runs before mLanguage is updated, so if building fails, the next call tries again.
			setWesternDateTimeFormat(context);
			mLanguage = context.getResources().getConfiguration().locale.getLanguage();
		}

		ArrayList<DateLinkSpec> links = new ArrayList<DateLinkSpec>();

		if ((mask & DATE_TIME) != 0) {
			
			// Each type code is stored in its matches. The order of these calls also decides which
			// type wins when two patterns match exactly the same range, because pruneOverlaps
			// keeps the one gathered first.
			gatherLinks(links, text, STANDARD_ONLY_DATE_PATTERN, 1);
			gatherLinks(links, text, STANDARD_ONLY_TIME_PATTERN, 2);
			gatherLinks(links, text, STANDARD_DATE_TIME_PATTERN, 3);
			gatherLinks(links, text, STANDARD_TIME_DATE_PATTERN, 4);

			gatherLinks(links, text, ENGLISH_ONLY_DATE_PATTERN, 5);
			gatherLinks(links, text, ENGLISH_DATE_TIME_PATTERN, 6);
			gatherLinks(links, text, ENGLISH_TIME_DATE_PATTERN, 8);
			gatherLinks(links, text, ENGLISH_DATE_KEYWORD_PATTERN, 9);
			gatherLinks(links, text, ENGLISH_TIME_KEYWORD_PATTERN, 10);
			
			// cs, da, de and es get only the standard and English patterns. French gets the
			// resource-built patterns. Korean gets the Korean set, and every other language again
			// gets only the standard and English patterns.
			if (!"cs".equals(mLanguage) && !"da".equals(mLanguage) && !"de".equals(mLanguage) && !"es".equals(mLanguage))
			{
				if ("fr".equals(mLanguage))
				{
					gatherLinks(links, text, WESTERN_ONLY_DATE_PATTERN, 0x11);
					gatherLinks(links, text, WESTERN_DATE_TIME_PATTERN, 0x12);
					gatherLinks(links, text, WESTERN_TIME_DATE_PATTERN, 0x13);
					gatherLinks(links, text, WESTERN_DATE_KEYWORD_PATTERN, 0x14);
					gatherLinks(links, text, WESTERN_TIME_KEYWORD_PATTERN, 0x15);
				}
				else if (!"hr".equals(mLanguage) && !"it".equals(mLanguage) && !"lv".equals(mLanguage)
						&& !"lt".equals(mLanguage) && !"hu".equals(mLanguage) && !"nl".equals(mLanguage)
						&& !"pl".equals(mLanguage) && !"pt".equals(mLanguage) && !"ro".equals(mLanguage)
						&& !"sk".equals(mLanguage) && !"sl".equals(mLanguage) && !"fi".equals(mLanguage)
						&& !"sv".equals(mLanguage) && !"tr".equals(mLanguage) && !"el".equals(mLanguage)
						&& !"bg".equals(mLanguage) && !"ru".equals(mLanguage) && !"sr".equals(mLanguage)
						&& !"uk".equals(mLanguage) && mLanguage.equals(Locale.KOREAN.getLanguage()))
				{
					// Reached only when the language code is Korean. The last test requires it, so
					// the exclusions before it never change the result.
					// KOREAN_DATE_KEYWORD_PATTERN and KOREAN_TIME_KEYWORD_PATTERN are non-null here
					// because the block above ran ResourceString.init.
					gatherLinks(links, text, KOREAN_ONLY_DATE_PATTERN, 0x0B);
					gatherLinks(links, text, KOREAN_DATE_TIME_PATTERN, 0x0D);
					gatherLinks(links, text, KOREAN_TIME_DATE_PATTERN, 0x0E);
					gatherLinks(links, text, KOREAN_DATE_KEYWORD_PATTERN, 0x0F);	
					gatherLinks(links, text, KOREAN_TIME_KEYWORD_PATTERN, 0x10);
					gatherLinks(links, text, KOREAN_ONLY_TIME_PATTERN, 0x0C);
				}
			}
		}
		
		// Example: "2015/3/7 14:30" yields (0,14) from the date-time pattern, (0,8) from the
		// date-only pattern and (9,14) from the time-only pattern. After pruning, only (0,14)
		// remains.
		pruneOverlaps(links);

		if (links.size() == 0) {
			return false;
		}


		// Drop existing hyperlinks that collide with a found date
		for (DateLinkSpec link : links) {
			int dateStart = link.mStart;
			int dateEnd = link.mEnd;
			// 3 is used as a bit mask. getHyperSpans returns spans whose hypertext type shares a
			// bit with it and whose start or end falls inside the date range.
			ArrayList<SpenTextSpan> oldSpanList = getHyperSpans(dateStart, dateEnd,
					3, spanList);
			int oldLen = oldSpanList.size();
			// Removal is from spanList, not from oldSpanList, so walking oldSpanList by index is
			// unaffected.
			for (int i = oldLen - 1; i >= 0; i--) {
				int oldStart = oldSpanList.get(i).getStart();
				int oldEnd = oldSpanList.get(i).getEnd();

				// Removes an old span when it lies inside the date, or when it starts at or before
				// the date start and reaches it. A span that begins inside the date but ends after
				// it stays.
				if ((dateStart <= oldStart && oldEnd <= dateEnd)
						|| (oldStart <= dateStart && dateStart <= oldEnd)) {
					spanList.remove(oldSpanList.get(i));
				}
			}
		}

		// New spans are added only after every removal has finished, so the removal checks never
		// remove a span this call just created.
		for (DateLinkSpec link : links) {
			// Uses the match start and the exclusive Matcher end as given.
			SpenTextSpan span = new SpenTextSpan(16, link.mStart,
					link.mEnd, 2);
			span.setHypertextType(5);
			// The type code passed to gatherLinks for the pattern that produced this match.
			span.setDateTimeType(link.mType);
			spanList.add(span);
		}

		return true;
	}

	/**
	 * Both bounds are inclusive. A span enclosing the whole range is not returned: for range 5–10,
	 * a span 2–20 has neither its start nor its end inside, so it is skipped.
	 */
	private static ArrayList<SpenTextSpan> getHyperSpans(int start, int end, int hypertextType,
			ArrayList<SpenTextSpan> spanList) {
		ArrayList<SpenTextSpan> findSpanList = new ArrayList<SpenTextSpan>();

		for (SpenTextSpan span : spanList) {
			if ((hypertextType & span.getHypertextType()) != 0) {
				int s = span.getStart();
				int e = span.getEnd();
				if (start <= s && s <= end) {
					findSpanList.add(span);
					continue;
				} else if (start <= e && e <= end) {
					findSpanList.add(span);
					continue;
				}
			}
		}

		return findSpanList;
	}

	/**
	 * Appends every match of one pattern. Matcher.find resumes after the previous match, so one
	 * pattern's matches never overlap each other, but matches from different patterns can;
	 * pruneOverlaps resolves those.
	 */
	private static final void gatherLinks(ArrayList<DateLinkSpec> links, Spannable s, Pattern pattern, int type) {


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

	/**
	 * Reduces the list so that overlapping matches collapse to the longest one, comparing
	 * neighbours after sorting.
	 */
	private static final void pruneOverlaps(ArrayList<DateLinkSpec> links) {
		// Sort by start ascending, longer span first on equal start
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

		// Collections.sort is stable, so matches with an identical start and end keep their
		// gathering order, and the loop below then drops the later one.
		Collections.sort(links, c);

		int len = links.size();
		int i = 0;
		// len tracks the list size as elements are removed.
		while (i < len - 1) {
			DateLinkSpec a = links.get(i);
			DateLinkSpec b = links.get(i + 1);
			int remove = -1;

			// Spans that only touch (a ends where b starts) do not count as overlapping.
			if ((a.mStart <= b.mStart) && (a.mEnd > b.mStart)) {
				// b lies inside a, which includes an identical range.
				if (b.mEnd <= a.mEnd) {
					remove = i + 1;
				} else if ((a.mEnd - a.mStart) > (b.mEnd - b.mStart)) {
					remove = i + 1;
				} else if ((a.mEnd - a.mStart) < (b.mEnd - b.mStart)) {
					remove = i;
				}

				if (remove != -1) {
					links.remove(remove);
					len--;
					// i is not advanced, so the survivor at i is compared with its new neighbour.
					// For example, (0,14) absorbs (0,8) and then (9,14).
					continue;
				}
			}

			i++;
		}

	}

}
