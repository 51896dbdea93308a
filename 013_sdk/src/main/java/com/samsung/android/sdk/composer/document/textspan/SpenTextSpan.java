package com.samsung.android.sdk.composer.document.textspan;

import android.graphics.Color;

import com.samsung.android.sdk.pen.util.SpenError;

import java.util.HashMap;

/**
 * @brief This class provides methods for adding additional information about certain text area.
 */
public class SpenTextSpan {

    /**
     * @internal
     * @brief Undefined text span type.
     */
    public static final int TYPE_NONE = 0;
    /**
     * @brief Bold text span type.
     * Translate text style to bold.
     */
    public static final int TYPE_BOLD = 11;
    /**
     * @brief Italic text span type.
     * Translate text style to italic.
     */
    public static final int TYPE_ITALIC = 12;
    /**
     * @brief Underline text span type.
     * Translate text style to underline.
     */
    public static final int TYPE_UNDERLINE = 13;
    /**
     * @brief Text color span type.
     * Translate text color.
     */
    public static final int TYPE_FOREGROUND_COLOR = 14;
    /**
     * @brief Font size text span type.
     * Translate font size.
     */
    public static final int TYPE_FONT_SIZE = 15;
    /**
     * @brief Hypertext text span type.
     * Translate related text style.
     */
    public static final int TYPE_HYPERTEXT = 16;
    /**
     * @brief Background text span type.
     */
    public static final int TYPE_BACKGROUND_COLOR = 17;
    /**
     * @brief Composing text span type.
     * Translate composing flag.
     */
    public static final int TYPE_COMPOSING = 18;

    /**
     * @brief Text span expansion type, string is side includes.
     * String is side includes orientation.
     * The expansion will be toggled off to exclusive if user selects back space, delete or enter key.<br>
     * <br>
     * For example,<br>
     * ([String is side includes]String is side includes -> Insert String -> [String is side includes]Insert StringString is side includes), <br>
     * ([String is side includes]String is side includes -> Enter key -> This[String is side includes]String is side includes mode become exclusive)
     */
    public static final int SPAN_INCLUSIVE_EXCLUSIVE = 0;
    /**
     * @brief Text span expansion type, string is side includes.
     * String is side includes orientation.<br>
     * <br>
     * For example,<br>
     * ([String is side includes]String is side includes -> Insert String -> [String is side includes]Insert String[String is side includes]String is side includes)
     */
    public static final int SPAN_INCLUSIVE_INCLUSIVE = 1;
    /**
     * @brief Text span expansion type, string does not include both sides.
     * String does not include both sides.<br>
     * <br>
     * For example,<br>
     * ...String String Insert StringString...
     */
    public static final int SPAN_EXCLUSIVE_EXCLUSIVE = 2;
    /**
     * @brief Text span expansion type, string does not include left side and includes right side.
     * String does not include left side and includes right side.<br>
     * <br>
     * For example,<br>
     * ...String String[String is right side includes]Insert StringString...
     */
    public static final int SPAN_EXCLUSIVE_INCLUSIVE = 3;

    /**
     * @brief Hypertext span type, undefined hypertext type.
     */
    public static final int HYPERTEXT_TYPE_NONE = 0;
    /**
     * @brief Hypertext span type, URL type.
     */
    public static final int HYPERTEXT_TYPE_URL = 1;
    /**
     * @brief Hypertext span type, e-mail type.
     */
    public static final int HYPERTEXT_TYPE_EMAIL = 2;
    /**
     * @brief Hypertext span type, phone number type.
     */
    public static final int HYPERTEXT_TYPE_PHONE = 3;
    /**
     * @brief Hypertext span type, address type.
     */
    public static final int HYPERTEXT_TYPE_ADDRESS = 4;
    /**
     * @brief Hypertext span type, date-time type.
     */
    public static final int HYPERTEXT_TYPE_DATETIME = 5;

    /**
     * @internal
     * @brief The date-time(hypertext) span type, undefined data-time type.
     */
    public static final int DATETIME_TYPE_NONE = 0;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, standard date format type.<br>
     * For example, <br>
     * 2016 7 5, 2016-7-5, 2016/7/5, 2016, 7, 5, 2016.7.5, 2016년 07 05월..
     * 7/5, 7-5, 7-2016, 7-5-2016 ...
     */
    public static final int DATETIME_TYPE_STANDARD_DATE = 1;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, standard time format type.<br>
     * For example, <br>
     * 5:00, 00:00, 11:10 PM, 11:10 AM, 11:39:59 ...
     */
    public static final int DATETIME_TYPE_STANDARD_TIME = 2;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, standard date&time format type. Date first, time next.<br>
     * For example, <br>
     * 2016 7 5 11:10, 2016.07.5 11:10 PM, 2016/11/13 13:49 ...
     */
    public static final int DATETIME_TYPE_STANDARD_DATE_TIME = 3;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, standard time&date format type. Time first, date next.<br>
     * For example, <br>
     * 2am 2016/07/05 ...
     */
    public static final int DATETIME_TYPE_STANDARD_TIME_DATE = 4;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, English keyword date format type.<br>
     * For example, <br>
     * July 5 2016, 5 October, 2016 5, July 2016 5 ...
     */
    public static final int DATETIME_TYPE_ENGLISH_DATE = 5;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, English keyword time format type.<br>
     * For example, <br>
     * twelve oclock, eight at night ...
     */
    public static final int DATETIME_TYPE_ENGLISH_TIME = 6;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, English keyword date&time format type. Date first, time next.<br>
     * For example, <br>
     * June thirteenth, two thousand and twelve at twelve
     */
    public static final int DATETIME_TYPE_ENGLISH_DATE_TIME = 7;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, English keyword time&date format type. Time first, date next.<br>
     * For example, <br>
     * Twelve noon on 16 October ...
     */

    public static final int DATETIME_TYPE_ENGLISH_TIME_DATE = 8;

    /**
     * @Internal
     * @Brief The date-time(hypertext) span type, English keyword-based days.
     */
    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_DATE = 9;
    /**
     * @Internal
     * @Brief The date-time(hypertext) span type, English keyword-based time.
     */
    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_TIME = 10;

    /**
     * @internal
     * @brief The date-time(hypertext) span type, Korea date format type.<br>
     * For example, <br>
     * 2016년7월5일, 2016/07/12, 2016.3.5
     */
    public static final int DATETIME_TYPE_KOREAN_DATE = 11;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, Korea time format type.<br>
     * For example, <br>
     * 11:13, 21:22, 오후 2시 33분 7초, 오후 2:33:7
     */
    public static final int DATETIME_TYPE_KOREAN_TIME = 12;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, Korea date&time format type. Date first, time next.<br>
     * For example, <br>
     * 2016년 5:00, 2016/04/03 3.18.25
     */
    public static final int DATETIME_TYPE_KOREAN_DATE_TIME = 13;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, Korea keyword time&date format type. Time first, date next.<br>
     * For example, <br>
     * 오후 12시 11월 29일
     */
    public static final int DATETIME_TYPE_KOREAN_TIME_DATE = 14;


    /**
     * @Internal
     * @Brief The date-time(hypertext) span type, Korean keyword-based days.
     */
    public static final int DATETIME_TYPE_KOREAN_KEYWORD_DATE = 15;
    /**
     * @Internal
     * @Brief The date-time(hypertext) span type, Korean keyword-based time.
     */
    public static final int DATETIME_TYPE_KOREAN_KEYWORD_TIME = 16;


    /**
     * @internal
     * @brief The date-time(hypertext) span type, Western date format type.
     */
    public static final int DATETIME_TYPE_WESTERN_DATE = 17;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, Western date&time format type. Date first, time next.
     */
    public static final int DATETIME_TYPE_WESTERN_DATE_TIME = 18;
    /**
     * @internal
     * @brief The date-time(hypertext) span type, Western time&date format type. Time first, date next.
     */
    public static final int DATETIME_TYPE_WESTERN_TIME_DATE = 19;


    /**
     * @Internal
     * @Brief The date-time(hypertext) span type, Western keyword-based days.
     */
    public static final int DATETIME_TYPE_WESTERN_KEYWORD_DATE = 20;
    /**
     * @Internal
     * @Brief The date-time(hypertext) span type, Western keyword-based time.
     */
    public static final int DATETIME_TYPE_WESTERN_KEYWORD_TIME = 21;


    /**
     * Per-type value: 1/0 flag for bold, italic, underline and composing spans, color for
     * foreground and background spans, hypertext kind for hypertext spans. Other types leave it 0.
     */
    private int mType = SpenTextSpan.TYPE_NONE;
    private int mStart = 0;
    private int mEnd = 0;
    private int mExpansion = SpenTextSpan.SPAN_EXCLUSIVE_INCLUSIVE;
    private int mArg1 = 0;
    /**
     * Holds the date-time kind, and only for a hypertext span whose mArg1 is
     * HYPERTEXT_TYPE_DATETIME.
     */
    private int mArg2 = 0;
    private HashMap<Integer, String> mCustomData = new HashMap<Integer, String>();
    /**
     * Kept apart from mArg1 because the font size is a float. It stays 0 until setFontSize stores
     * a positive value.
     */
    private float mFontSize = 0.0f;

    /**
     * @brief Creates a new instance.
     * @param[in] type Span type.
     * Provided by {@link SpenTextSpan#TYPE_BOLD}~{@link SpenTextSpan#TYPE_COMPOSING}.
     */
    public SpenTextSpan(int type) {
        // The range starts empty at 0..0 with the default expansion, so callers set it afterwards
        // with setPosition.
        this.init(type, 0, 0, SpenTextSpan.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * @brief Creates a new instance.
     * @param[in] type Spantype.
     * Provided by {@link SpenTextSpan#TYPE_BOLD}~{@link SpenTextSpan#TYPE_COMPOSING}.
     * @param[in] startPosition In range from 0 to string length.<br>
     * Must be lower than or equal to endPosition.
     * @param[in] endPosition In range from posStart to string length.
     * @param[in] expansionType Expansion toggle.
     * Provided by {@link SpenTextSpan#SPAN_INCLUSIVE_EXCLUSIVE}~{@link SpenTextSpan#SPAN_EXCLUSIVE_INCLUSIVE}.
     */
    public SpenTextSpan(int type, int startPosition, int endPosition, int expansionType) {
        this.init(type, startPosition, endPosition, expansionType);
    }

    /**
     * initial span
     *
     * @param type
     * @param startPosistion
     * @param endPosition
     * @param expansionType
     */
    private void init(int type, int startPosistion, int endPosition, int expansionType) {

        // Only 11 to 18 are accepted, so TYPE_NONE (0) and all HYPERTEXT_ and DATETIME_ values are
        // rejected here.
        if (type < SpenTextSpan.TYPE_BOLD || type > SpenTextSpan.TYPE_COMPOSING) {
            SpenError.ThrowUncheckedException(3);
        }
        // Accepted values are 0 to 3, the four SPAN_ expansion constants.
        if (expansionType < SpenTextSpan.SPAN_INCLUSIVE_EXCLUSIVE || expansionType > SpenTextSpan.SPAN_EXCLUSIVE_INCLUSIVE) {
            SpenError.ThrowUncheckedException(3);
        }
        // Fields are assigned only after both range checks.
        this.mType = type;
        this.mStart = startPosistion;
        this.mEnd = endPosition;
        this.mExpansion = expansionType;
        // default value setting
        if (type == SpenTextSpan.TYPE_BOLD || type == SpenTextSpan.TYPE_ITALIC
                || type == SpenTextSpan.TYPE_UNDERLINE || type == SpenTextSpan.TYPE_COMPOSING) {
            // Flag-style spans start enabled, so isPropertyEnabled() is true right after
            // construction. All other types keep mArg1 at 0.
            this.mArg1 = 1;
        }
    }

    /**
     * @brief Gets the span type.<br>
     * Some Span-setting features may have no effect since the span type is invalid.
     */
    public int getType() {
        return this.mType;
    }

    /**
     * @brief Sets the current span's position and range.
     * @param[in] startPosition  In range from 0 to string length.
     * @param[in] endPosition  In range from posStart to string length.
     */
    public void setPosition(int startPosition, int endPosition) {
        // Only the order is checked. start == end is accepted as an empty range, for example 5..5.
        if (startPosition > endPosition) {
            SpenError.ThrowUncheckedException(3);
        }
        this.mStart = startPosition;
        this.mEnd = endPosition;
        return;
    }

    /**
     * @brief Gets the current span's starting position of range.
     */
    public int getStart() {
        return this.mStart;
    }
    /**
     * @brief Gets the current span's ending position of range.
     */
    public int getEnd() {
        return this.mEnd;
    }

    /**
     * @brief Sets the current span's range expansion toggle.<br>
     * By default, the value of expansionToggle is {@link SpenTextSpan#SPAN_EXCLUSIVE_INCLUSIVE}.
     * @param[in] type  Expansion toggle.<br>
     * Provided by {@link SpenTextSpan#SPAN_INCLUSIVE_EXCLUSIVE}~{@link SpenTextSpan#SPAN_EXCLUSIVE_INCLUSIVE}.
     */
    public void setExpansion(int type) {
        // Same 0 to 3 range the constructor enforces.
        if (type < SpenTextSpan.SPAN_INCLUSIVE_EXCLUSIVE || type > SpenTextSpan.SPAN_EXCLUSIVE_INCLUSIVE) {
            SpenError.ThrowUncheckedException(3);
        }
        this.mExpansion = type;
    }
    /**
     * @brief Gets the current span's range expansion toggle.
     */
    public int getExpansion() {
        return this.mExpansion;
    }

    /**
     * @brief Sets custom data.
     * @param[in] key key
     * @param[in] value value
     */
    public void setCustomData(int key, String value) {
        // A repeated key replaces the earlier value. A null value is stored as a real entry.
        this.mCustomData.put(key, value);
    }

    /**
     * @internal
     * @brief hasCustomData
     * @param key key
     */
    public boolean hasCustomData(int key) {
        // Tells a stored null apart from a missing key, because getCustomData returns null for
        // both.
        return this.mCustomData.containsKey(key);
    }

    /**
     * @brief Acquires custom data.
     * @param[in] key  key
     */
    public String getCustomData(int key) {
        return this.mCustomData.get(key);
    }

    /**
     * @brief Sets the span text's foreground color.
     * @param[in] color  Color value.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_FOREGROUND_COLOR}.
     */
    public void setForegroundColor(int color) {
        // On any other span type the color is dropped without an error.
        if (this.mType == SpenTextSpan.TYPE_FOREGROUND_COLOR) {
            this.mArg1 = color;
        }
    }

    /**
     * @brief Acquires the span text's foreground color.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_FOREGROUND_COLOR}.
     */
    public int getForegroundColor() {
        if (this.mType != SpenTextSpan.TYPE_FOREGROUND_COLOR) {
            // Non-color spans report black, so the returned value alone cannot show whether this
            // span carries a color.
            return Color.BLACK;
        }
        return this.mArg1;
    }

    /**
     * @brief Sets the span text's font size.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_FONT_SIZE}.
     * @param[in] size The size uses "pt"(Desktop points) as measurement, positive.
     */
    public void setFontSize(float size) {
        // The size is checked before the type. Zero, negative or NaN (NaN > 0 is false) goes to
        // SpenError on every span type, while a positive size on a non-font span is simply
        // ignored.
        if (size > 0.0f) {
            if (this.mType == SpenTextSpan.TYPE_FONT_SIZE) {
                this.mFontSize = size;
            }
        } else {
            SpenError.ThrowUncheckedException(3);
        }
    }

    /**
     * @brief Acquires the span text's font size.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_FONT_SIZE}.
     */
    public float getFontSize() {
        if (this.mType != SpenTextSpan.TYPE_FONT_SIZE) {
            // 0 means either a non-font span or a font span whose size was never set.
            return 0.0f;
        }
        return this.mFontSize;
    }

    /**
     * @brief Sets the span text's hypertext type.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_HYPERTEXT}.
     * @param[in] type  Hypertext span type.<br>
     * Provided by {@link SpenTextSpan#HYPERTEXT_TYPE_NONE}~{@link SpenTextSpan#HYPERTEXT_TYPE_DATETIME}.
     */
    public void setHypertextType(int type) {
        // The range is checked before the type, so an out-of-range value goes to SpenError even on
        // a non-hypertext span.
        if (type < SpenTextSpan.HYPERTEXT_TYPE_NONE || type > SpenTextSpan.HYPERTEXT_TYPE_DATETIME) {
            SpenError.ThrowUncheckedException(3);
        }
        if (this.mType == SpenTextSpan.TYPE_HYPERTEXT) {
            // mArg2 is left untouched. Switching away from DATETIME hides the date-time kind, and
            // switching back brings the earlier value back.
            this.mArg1 = type;
        }
    }

    /**
     * @brief Acquires the span text's hypertext type.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_HYPERTEXT}.
     * @return Hypertext type. {@link SpenTextSpan#HYPERTEXT_TYPE_NONE}~{@link SpenTextSpan#HYPERTEXT_TYPE_DATETIME}.
     */
    public int getHypertextType() {
        if (this.mType != SpenTextSpan.TYPE_HYPERTEXT) {
            return SpenTextSpan.HYPERTEXT_TYPE_NONE;
        }
        return this.mArg1;

    }

    /**
     * @brief Sets the span text's dateTime type.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_HYPERTEXT}
     * and hypertextType as {@link SpenTextSpan#HYPERTEXT_TYPE_DATETIME}.
     * @param[in] type Date-time span type.<br>
     * Provided by {@link SpenTextSpan#DATETIME_TYPE_NONE}~{@link SpenTextSpan#DATETIME_TYPE_WESTERN_KEYWORD_TIME}.
     */
    public void setDateTimeType(int type) {
        // Accepted values are 0 to 21, DATETIME_TYPE_NONE through
        // DATETIME_TYPE_WESTERN_KEYWORD_TIME.
        if (type < SpenTextSpan.DATETIME_TYPE_NONE || type > SpenTextSpan.DATETIME_TYPE_WESTERN_KEYWORD_TIME) {
            SpenError.ThrowUncheckedException(3);
        }
        // Call setHypertextType(HYPERTEXT_TYPE_DATETIME) first, otherwise this value is dropped
        // without an error.
        if (this.mType == SpenTextSpan.TYPE_HYPERTEXT && this.mArg1 == SpenTextSpan.HYPERTEXT_TYPE_DATETIME) {
            this.mArg2 = type;
        }
    }

    /**
     * @brief Acquires the span text's datetime type.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_HYPERTEXT}
     * and hypertextType as {@link SpenTextSpan#HYPERTEXT_TYPE_DATETIME}.
     * @return Date-time type. {@link SpenTextSpan#DATETIME_TYPE_NONE}~{@link SpenTextSpan#DATETIME_TYPE_WESTERN_KEYWORD_TIME}.
     */
    public int getDateTimeType() {
        // NONE is returned whenever the span is not a date-time hypertext, even if mArg2 still
        // holds an older value.
        if (this.mType != SpenTextSpan.TYPE_HYPERTEXT || this.mArg1 != SpenTextSpan.HYPERTEXT_TYPE_DATETIME) {
            return SpenTextSpan.DATETIME_TYPE_NONE;
        }
        return this.mArg2;
    }

    /**
     * @brief Sets the span text's bold/italic/underline/composing property.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_BOLD}~{@link SpenTextSpan#TYPE_UNDERLINE},
     * {@link SpenTextSpan#TYPE_COMPOSING}.
     * @param[in] enable property setting.
     */
    public void setProrpertyEnabled(boolean enable) {
        // Other span types ignore the call, so the flag cannot change their mArg1.
        if (this.mType == SpenTextSpan.TYPE_BOLD || this.mType == SpenTextSpan.TYPE_ITALIC
            || this.mType == SpenTextSpan.TYPE_UNDERLINE || this.mType == SpenTextSpan.TYPE_COMPOSING) {
            // The flag is always stored as exactly 0 or 1.
            this.mArg1 = enable == false ? 0 : 1;
        }
        return;
    }

    /**
     * @brief Gets the span text's bold/italic/underline/composing property.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_BOLD}~{@link SpenTextSpan#TYPE_UNDERLINE},
     * {@link SpenTextSpan#TYPE_COMPOSING}.
     */
    public boolean isPropertyEnabled() {
        if (this.mType == SpenTextSpan.TYPE_BOLD || this.mType == SpenTextSpan.TYPE_ITALIC
            || this.mType == SpenTextSpan.TYPE_UNDERLINE || this.mType == SpenTextSpan.TYPE_COMPOSING) {
            return this.mArg1 == 0 ? false : true;
        }
        // Span types without an on/off flag always report enabled.
        return true;
    }

    /**
     * @brief Sets the span text's background color.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_BACKGROUND_COLOR}.
     * @param[in] color Color value.
     */
    public void setBackgroundColor(int color) {
        // On any other span type the color is dropped without an error.
        if (this.mType == SpenTextSpan.TYPE_BACKGROUND_COLOR) {
            this.mArg1 = color;
        }
    }

    /**
     * @brief Acquires the span text's background color.<br>
     * In advance, #set text span type as {@link SpenTextSpan#TYPE_BACKGROUND_COLOR}.
     */
    public int getBackgroundColor() {
        if (this.mType != SpenTextSpan.TYPE_BACKGROUND_COLOR) {
            // Non-background spans report black, just as getForegroundColor does.
            return Color.BLACK;
        }
        return this.mArg1;
    }

}
