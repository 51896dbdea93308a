/*
 * Describes one styled range of text: a type code fixed at construction (bold, italic, underline,
 * foreground color, font size or hypertext), start and end positions, an expansion mode and string
 * data keyed by integers. The type decides which shared field means anything: mArg1 is the on/off
 * flag for bold, italic and underline, the color for foreground color and the hypertext kind for
 * hypertext. mArg2 holds the date/time kind only for date/time hypertext. Setters for a field that
 * does not fit the type are ignored, and the matching getters return a fixed default instead.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import com.samsung.android.sdk.pen.util.SpenError;

import java.util.HashMap;

public class SpenTextSpan {
    public static final int DATETIME_TYPE_ENGLISH_DATE = 5;
    public static final int DATETIME_TYPE_ENGLISH_DATE_TIME = 7;
    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_DATE = 9;
    public static final int DATETIME_TYPE_ENGLISH_KEYWORD_TIME = 10;
    public static final int DATETIME_TYPE_ENGLISH_TIME = 6;
    public static final int DATETIME_TYPE_ENGLISH_TIME_DATE = 8;
    public static final int DATETIME_TYPE_KOREAN_DATE = 11;
    public static final int DATETIME_TYPE_KOREAN_DATE_TIME = 13;
    public static final int DATETIME_TYPE_KOREAN_KEYWORD_DATE = 15;
    public static final int DATETIME_TYPE_KOREAN_KEYWORD_TIME = 16;
    public static final int DATETIME_TYPE_KOREAN_TIME = 12;
    public static final int DATETIME_TYPE_KOREAN_TIME_DATE = 14;
    public static final int DATETIME_TYPE_NONE = 0;
    public static final int DATETIME_TYPE_STANDARD_DATE = 1;
    public static final int DATETIME_TYPE_STANDARD_DATE_TIME = 3;
    public static final int DATETIME_TYPE_STANDARD_TIME = 2;
    public static final int DATETIME_TYPE_STANDARD_TIME_DATE = 4;
    public static final int DATETIME_TYPE_WESTERN_DATE = 17;
    public static final int DATETIME_TYPE_WESTERN_DATE_TIME = 18;
    public static final int DATETIME_TYPE_WESTERN_KEYWORD_DATE = 20;
    public static final int DATETIME_TYPE_WESTERN_KEYWORD_TIME = 21;
    public static final int DATETIME_TYPE_WESTERN_TIME_DATE = 19;
    public static final int HYPERTEXT_TYPE_ADDRESS = 4;
    public static final int HYPERTEXT_TYPE_DATETIME = 5;
    public static final int HYPERTEXT_TYPE_EMAIL = 2;
    public static final int HYPERTEXT_TYPE_NONE = 0;
    public static final int HYPERTEXT_TYPE_PHONE = 3;
    public static final int HYPERTEXT_TYPE_URL = 1;
    public static final int SPAN_EXCLUSIVE_EXCLUSIVE = 2;
    public static final int SPAN_EXCLUSIVE_INCLUSIVE = 3;
    public static final int SPAN_INCLUSIVE_EXCLUSIVE = 0;
    public static final int SPAN_INCLUSIVE_INCLUSIVE = 1;
    public static final int TYPE_BOLD = 11;
    public static final int TYPE_FONT_SIZE = 15;
    public static final int TYPE_FOREGROUND_COLOR = 14;
    public static final int TYPE_HYPERTEXT = 16;
    public static final int TYPE_ITALIC = 12;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_UNDERLINE = 13;
    // Holds the enabled flag, the color or the hypertext type, depending on mType
    private int mArg1 = 0;
    // Holds the date/time type for date/time hypertext spans
    private int mArg2 = 0;
    private HashMap<Integer, String> mCustomData = new HashMap();
    private int mEnd = 0;
    private int mExpansion = 3;
    private float mFontSize = 0.0f;
    private int mStart = 0;
    private int mType = 0;

    public SpenTextSpan(int type) {
        // Defaults to an empty range at 0 and expansion 3, the SPAN_EXCLUSIVE_INCLUSIVE mode.
        init(type, 0, 0, 3);
    }

    public SpenTextSpan(int type, int startPosistion, int endPosition, int expansionType) {
        init(type, startPosistion, endPosition, expansionType);
    }

    private void init(int type, int startPosistion, int endPosition, int expansionType) {
        // Only the six TYPE_ values from 11 to 16 pass; any other type, TYPE_NONE included, is
        // handed to SpenError with code 3.
        if (type != 11 && type != 12 && type != 13 && type != 14 && type != 15 && type != 16) {
            SpenError.ThrowUncheckedException(3);
        }
        this.mType = type;
        this.mStart = startPosistion;
        this.mEnd = endPosition;
        this.mExpansion = expansionType;
        // Bold, italic and underline start out enabled.
        if (type == 11 || type == 12 || type == 13) {
            this.mArg1 = 1;
        }
    }

    public int getType() {
        return this.mType;
    }

    public void setPosition(int startPosition, int endPosition) {
        // Equal positions pass, giving an empty range.
        if (startPosition > endPosition) {
            SpenError.ThrowUncheckedException(3);
        }
        this.mStart = startPosition;
        this.mEnd = endPosition;
    }

    public int getStart() {
        return this.mStart;
    }

    public int getEnd() {
        return this.mEnd;
    }

    public void setExpansion(int type) {
        // Accepts only 0 to 3, the four SPAN_ expansion constants.
        if (type < 0 || type > 3) {
            SpenError.ThrowUncheckedException(3);
        }
        this.mExpansion = type;
    }

    public int getExpansion() {
        return this.mExpansion;
    }

    public void setCustomData(int key, String value) {
        // A repeated key replaces the earlier value.
        this.mCustomData.put(key, value);
    }

    public boolean hasCustomData(int key) {
        return this.mCustomData.containsKey(key);
    }

    public String getCustomData(int key) {
        // Returns null for a key that was never set; hasCustomData tells that apart from a stored
        // null.
        return this.mCustomData.get(key);
    }

    public void setForegroundColor(int color) {
        if (this.mType == 14) {
            this.mArg1 = color;
        }
    }

    public int getForegroundColor() {
        // Any type other than foreground color returns -16777216 rather than mArg1, which for
        // those types holds a flag or a hypertext kind.
        if (this.mType != 14) {
            return -16777216;
        }
        return this.mArg1;
    }

    public void setFontSize(float size) {
        if (this.mType == 15) {
            this.mFontSize = size;
        }
    }

    public float getFontSize() {
        // Font size lives in its own float field, so it does not share mArg1; other types report
        // 0.
        if (this.mType != 15) {
            return 0.0f;
        }
        return this.mFontSize;
    }

    public void setHypertextType(int type) {
        if (this.mType == 16) {
            this.mArg1 = type;
        }
    }

    public int getHypertextType() {
        if (this.mType != 16) {
            return 0;
        }
        return this.mArg1;
    }

    public void setDateTimeType(int type) {
        // Needs the hypertext kind already set to HYPERTEXT_TYPE_DATETIME (5), so
        // setHypertextType(5) must come before this call or the value is dropped.
        if (this.mType == 16 && this.mArg1 == 5) {
            this.mArg2 = type;
        }
    }

    public int getDateTimeType() {
        // If the hypertext kind is later changed away from 5, mArg2 keeps its value but this
        // returns 0 until the kind is 5 again.
        if (this.mType == 16 && this.mArg1 == 5) {
            return this.mArg2;
        }
        return 0;
    }

    public void setProrpertyEnabled(boolean enable) {
        // Stored as 1 or 0 in mArg1; for other types the call does nothing.
        if (this.mType == 11 || this.mType == 12 || this.mType == 13) {
            int enabledValue;
            if (enable) {
                enabledValue = 1;
            } else {
                enabledValue = 0;
            }
            this.mArg1 = enabledValue;
        }
    }

    public boolean isPropertyEnabled() {
        // Types without an on/off flag report enabled.
        if (this.mType != 11 && this.mType != 12 && this.mType != 13) {
            return true;
        }
        if (this.mArg1 == 0) {
            return false;
        }
        return true;
    }
}
