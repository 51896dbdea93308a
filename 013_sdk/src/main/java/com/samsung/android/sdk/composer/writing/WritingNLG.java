/*
 * Holds string constants for parameter names, attribute suffixes and yes/no values, plus two
 * lookups that turn lowercase identifiers into a SettingViewDefaultInfo pen name or an ARGB color.
 * Both lookups compare whole strings and return null or 0 when nothing matches.
 */
package com.samsung.android.sdk.composer.writing;

class WritingNLG {

    // prefix
    static final String NLG_PREFIX = "SamsungNotes_";

    // name
    static final String HANDWRITING = "HandWriting";
    static final String PARAM_ATTR_EXIST = "Exist";
    static final String PARAM_ATTR_VALID = "Valid";
    static final String PARAM_ATTR_ALREADY = "Already";
    static final String PARAM_ATTR_ALREADY_ON = "AlreadyOn";
    static final String PARAM_ATTR_ALREADY_OFF = "AlreadyOff";
    static final String PARAM_ATTR_MODE_ALREADY = "ModeAlready";
    static final String PARAM_ATTR_SIZEMIN = "Min";
    static final String PARAM_ATTR_SIZEMAX = "Max";
    static final String PARAM_ATTR_POSSIBLE = "Possible";
    static final String PARAM_ATTR_STATE = "State";

    static final String PARAM_NAME_PEN_MODE = "Penmode";
    static final String PARAM_NAME_ERASE_MODE = "Erasemode";
    static final String PARAM_NAME_SELECTION_MODE = "Selectionmode";
    static final String PARAM_NAME_LASSO_SELECTION_MODE = "LassoSelectionMode";
    static final String PARAM_NAME_RECTANGLE_SELECTION_MODE = "RectangleSelectionmode";
    static final String PARAM_NAME_UNDO = "Undo";
    static final String PARAM_NAME_REDO = "Redo";
    static final String PARAM_NAME_PEN_SETTING_OPEN = "PenSettings_open";
    static final String PARAM_NAME_ERASER_SETTING_OPEN = "EraserSettings_open";
    static final String PARAM_NAME_SELECTION_MODE_OPEN = "SelectionMode_open";

    /**
     * PEN_COLOR and PEN_COLOR2 differ only in the case of one letter, as do PENSIZE and PEN_SIZE,
     * so each pair gives distinct keys under case-sensitive comparison.
     */
    static final String PARAM_NAME_PEN_COLOR = "PenColor";
    static final String PARAM_NAME_PEN_COLOR2 = "Pencolor";
    static final String PARAM_NAME_ERASE = "Erase";
    static final String PARAM_NAME_ERASE_LINEBYLINE = "Eraser_linebyline";
    static final String PARAM_NAME_ERASE_TOUCHEDAREA = "Eraser_touchedarea";
    static final String PARAM_NAME_PENSIZE = "PenSize";
    static final String PARAM_NAME_PEN_SIZE = "Pensize";
    static final String PARAM_NAME_PEN_COLOPICKER = "PencolorPicker";
    static final String PARAM_NAME_SPUIT = "EyedropperTool";
    static final String PARAM_NAME_RECENTLY_USED_COLOR = "RecentlyUsedColor";
    static final String PARAM_NAME_RECENT_COLOR_INDEX = "RecentColorIndex";
    static final String PARAM_NAME_EASY_WRITING_PAD = "Open_EasyWritingPad";

    // value
    public static final String PARAM_ATTR_VAL_YES = "yes";
    public static final String PARAM_ATTR_VAL_NO = "no";


    // pen color
    private static final int COLOR_RED = 0xFFF44336;
    private static final int COLOR_ORANGE = 0xFFFF9800;
    private static final int COLOR_YELLOW = 0xFFFFEB3B;
    private static final int COLOR_LIGHT_GREEN = 0xFF8BC34A;
    private static final int COLOR_LIGHT_BLUE = 0xFF03A9F4;
    private static final int COLOR_BLUE = 0xFF0338D0;
    private static final int COLOR_PURPLE = 0xFFA703D0;
    private static final int COLOR_GREY = 0xFFA5A5A5;
    private static final int COLOR_BLACK = 0xFF252525;



    /**
     * Maps six identifiers, in order, to penName entries 0 through 5, so the result depends on the
     * order of SettingViewDefaultInfo.penName. compareTo returns 0 only for equal strings; an
     * unknown name returns null and a null argument throws NullPointerException.
     */
    static String convertPenName(String penName) {

        if (0 == penName.compareTo("fountain_pen")) {
            return SettingViewDefaultInfo.penName[0];
        } else if (0 == penName.compareTo("calligraphy_pen")) {
            return SettingViewDefaultInfo.penName[1];
        } else if (0 == penName.compareTo("pen")) {
            return SettingViewDefaultInfo.penName[2];
        } else if (0 == penName.compareTo("pencil")) {
            return SettingViewDefaultInfo.penName[3];
        } else if (0 == penName.compareTo("highlighter_pen")) {
            return SettingViewDefaultInfo.penName[4];
        } else if (0 == penName.compareTo("calligraphy_brush")) {
            return SettingViewDefaultInfo.penName[5];
        }

        return null;
    }


    /**
     * Maps nine lowercase color names to the opaque constants above, each with alpha 0xFF; for
     * example "light_blue" returns 0xFF03A9F4. Matching is case-sensitive, and any other name
     * returns 0, whose alpha of 0 sets it apart from every listed color.
     */
    public static int convertPenColor(String penColor) {

        if (0 == penColor.compareTo("red")) {
            return COLOR_RED;
        } else if (0 == penColor.compareTo("orange")) {
            return COLOR_ORANGE;
        } else if (0 == penColor.compareTo("yellow")) {
            return COLOR_YELLOW;
        } else if (0 == penColor.compareTo("light_green")) {
            return COLOR_LIGHT_GREEN;
        } else if (0 == penColor.compareTo("light_blue")) {
            return COLOR_LIGHT_BLUE;
        } else if (0 == penColor.compareTo("blue")) {
            return COLOR_BLUE;
        } else if (0 == penColor.compareTo("purple")) {
            return COLOR_PURPLE;
        } else if (0 == penColor.compareTo("grey")) {
            return COLOR_GREY;
        } else if (0 == penColor.compareTo("black")) {
            return COLOR_BLACK;
        }

        return 0;
    }
}
