/*
 * Singleton that forwards analytics log entries to a registered SpenAnalyticsListener. Callers
 * pass the integer screen, event and extra constants declared here, and each insertLog overload
 * turns the codes into strings with String.valueOf, writes a debug log line and calls the matching
 * onInsertLog overload only when a listener is set. All overloads except the one-argument one pass
 * null instead of the string for SCREEN_NONE. On first creation the constructor also obtains a
 * native handle through Native_init and, when it is nonzero, links this object to it through
 * Native_construct.
 */
package com.samsung.android.sdk.composer.util;

import android.util.Log;

import com.samsung.android.sdk.composer.SpenAnalyticsListener;

public class SpenAnalyticsUtil {
    private static final String TAG = "SpenAnalyticsUtil";

    /************************************************************************
     * Common
     ************************************************************************/
    public static final int SCREEN_NONE = 0;

    /************************************************************************
     * 300_Home_VIEW
     ************************************************************************/
    public static final String SCREEN_VIEW = "301";

    /************************************************************************
     * 400_Home_EDIT
     ************************************************************************/
    public static final int SCREEN_EDIT = 401;
    /**
     * Screen ids are sent as decimal strings, so SCREEN_WRITING reaches the listener as "411".
     */
    public static final int SCREEN_WRITING = 411;

    // EDIT
    public static final String EVENT_VIEW_VOICE_RECORDING = "3009";

    /**
     * Voice recording and playback events in edit mode; like all event codes they are sent as
     * decimal strings.
     */
    public static final int EVENT_EDIT_RESIZE_HANDLER = 4058;
    public static final int EVENT_EDIT_RECORDING = 4051;
    public static final int EVENT_EDIT_DISCARD_RECORDING = 4052;
    public static final int EVENT_EDIT_STOP_RECORDING = 4061;
    public static final int EVENT_EDIT_PAUSE_START_RECORDING = 4062;
    public static final int EVENT_EDIT_DELETE_RECORDING = 4063;
    public static final int EVENT_EDIT_STOP_PLAYING = 4071;
    public static final int EVENT_EDIT_PLAY = 4072;
    public static final int EVENT_EDIT_DELETE_PLAYING = 4073;
    public static final int EVENT_EDIT_SEEK = 4074;
    public static final int EVENT_EDIT_SELECT_ALL_VOICE = 4075;
    public static final int EVENT_EDIT_COPY_VOICE = 4076;
    public static final int EVENT_EDIT_RENAME_VOICE = 4077;

    // EDIT & WRITING
    public static final int EVENT_WRITING_PEN_SETTINGS = 4101;
    /**
     * Grouped by tens: 410x toolbar actions, 411x zoom, 412x pen settings, 413x eraser, 414x
     * selection mode and 415x selection actions.
     */
    public static final int EVENT_WRITING_ERASER_SETTINGS = 4102;
    public static final int EVENT_WRITING_SELECTION_MODE = 4103;
    public static final int EVENT_WRITING_UNDO = 4104;
    public static final int EVENT_WRITING_REDO = 4105;
    public static final int EVENT_WRITING_EXPAND_CANVAS = 4106;

    public static final int EVENT_WRITING_ZOOM_IN = 4111;

    public static final int EVENT_WRITING_PEN_SETTING_CLOSE = 4121;
    public static final int EVENT_WRITING_PEN_TYPE = 4122;
    public static final int EVENT_WRITING_PEN_SIZE = 4123;
    public static final int EVENT_WRITING_PEN_COLOR = 4124;
    public static final int EVENT_WRITING_COLOR_PICKER = 4125;

    public static final int EVENT_WRITING_ERASER_SETTING_CLOSE = 4131;
    public static final int EVENT_WRITING_ERASE_AREA = 4132;
    public static final int EVENT_WRITING_ERASER_SIZE = 4133;
    public static final int EVENT_WRITING_ERASE_ALL = 4134;

    public static final int EVENT_WRITING_SELECTION_SETTING_CLOSE = 4141;
    public static final int EVENT_WRITING_LASSO = 4142;
    public static final int EVENT_WRITING_RECTANGLE = 4143;

    public static final int EVENT_WRITING_SELECTION_CUT = 4151;
    public static final int EVENT_WRITING_SELECTION_COPY = 4152;
    public static final int EVENT_WRITING_SELECTION_DELETE = 4153;
    public static final int EVENT_WRITING_SELECTION_MOVE_FRONT = 4154;
    public static final int EVENT_WRITING_SELECTION_MOVE_BACK = 4155;

    /**
     * Pen related edit events in the 99xx range, passed through the same insertLog overloads.
     */
    public static final int EVENT_EDIT_PEN_PEN_SETTINGS_FIRST_WRITING = 9933;
    public static final int EVENT_EDIT_PEN_PEN_SETTINGS_OPEN_AND_CLOSE = 9934;
    public static final int EVENT_EDIT_PEN_ERASER_SETTINGS_OPEN_AND_CLOSE = 9935;
    public static final int EVENT_EDIT_PEN_SELECTION_SETTINGS_OPEN_AND_CLOSE = 9936;
    public static final int EVENT_EDIT_PEN_SELECTION_MODE = 9937;

    public static final int EVENT_EDIT_PEN_SHAPE_OBJECT_TEXTBOX = 9961;
    public static final int EVENT_EDIT_PEN_TEXTBOX = 9962;

    //Details
    public static final String EXTRA_CLOSE_BUTTON = "Close button";
    /**
     * Detail strings go to the String detail parameter of insertLog unchanged.
     */
    public static final String EXTRA_TOUCH_CANVAS = "Canvas touch";
    public static final String EXTRA_OTHERS = "Others";
    /**
     * Short pen type codes, forwarded exactly as written.
     */
    public static final String EXTRA_FOUNTAIN_PEN = "Fo";
    public static final String EXTRA_CALI_PEN = "Ca";
    public static final String EXTRA_PENCIL = "Pc";
    public static final String EXTRA_PEN = "Pe";
    public static final String EXTRA_MARKER_PEN = "Hi";

    /**
     * Tells whether the chosen color was a predefined one or a customized one.
     */
    public static final String EXTRA_COLOR_DEFINED = "def";
    public static final String EXTRA_COLOR_CUSTOMIZED = "cus";

    /**
     * Values for the int extra parameter; 1 and 2 are reused by both pairs, so their meaning
     * depends on the event they accompany.
     */
    public static final int EXTRA_LINE_BY_LINE = 1;
    public static final int EXTRA_TOUCHED_AREA = 2;
    public static final int EXTRA_EDIT = 1;
    public static final int EXTRA_NONE = 2;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SpenAnalyticsUtil mInstance = null;

    /**
     * 0 means Native_init produced no native object, in which case Native_construct is skipped.
     */
    private long mNativeInstance = 0;
    /**
     * While null, every insertLog call only writes the debug log line.
     */
    private SpenAnalyticsListener mListener = null;

    private SpenAnalyticsUtil() {
        mNativeInstance = Native_init();
        if (mNativeInstance != 0) {
            Native_construct(mNativeInstance, this);
        }
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance and run the
     * native setup once.
     */
    public static synchronized SpenAnalyticsUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SpenAnalyticsUtil();
        }
        return mInstance;
    }

    public void init() {
    }

    /**
     * Replaces any earlier listener; passing null turns forwarding off.
     */
    public void setListener(SpenAnalyticsListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the other overloads this one does not map SCREEN_NONE to null, so a 0 is sent as "0".
     */
    public void insertLog(int screen) {
        Log.d(TAG, "insertLog s:" + screen);
        if (mListener != null) {
            mListener.onInsertLog(String.valueOf(screen));
        }
    }

    /**
     * For example, (SCREEN_NONE, EVENT_WRITING_UNDO) reaches the listener as (null, "4104"), while
     * (SCREEN_WRITING, EVENT_WRITING_UNDO) reaches it as ("411", "4104").
     */
    public void insertLog(int screen, int event) {
        Log.d(TAG, "insertLog s:" + screen + " e:" + event);
        if (mListener != null) {
            mListener.onInsertLog((screen == SpenAnalyticsUtil.SCREEN_NONE) ? null : String.valueOf(screen), String.valueOf(event));
        }
    }

    /**
     * The extra stays an int and is passed to the listener unchanged.
     */
    public void insertLog(int screen, int event, int extra) {
        Log.d(TAG, "insertLog s:" + screen + ", e:" + event + ", v : " + extra);
        if (mListener != null) {
            mListener.onInsertLog((screen == SpenAnalyticsUtil.SCREEN_NONE) ? null : String.valueOf(screen), String.valueOf(event), extra);
        }
    }

    /**
     * The detail string is forwarded as given, including null.
     */
    public void insertLog(int screen, int event, String detail) {
        Log.d(TAG, "insertLog s:" + screen + ", e:" + event + ", d:" + detail);
        if (mListener != null) {
            mListener.onInsertLog((screen == SpenAnalyticsUtil.SCREEN_NONE) ? null : String.valueOf(screen), String.valueOf(event), detail);
        }
    }

    /**
     * Combines the detail and the extra in a single listener call, with the same SCREEN_NONE to
     * null mapping.
     */
    public void insertLog(int screen, int event, String detail, int extra) {
        Log.d(TAG,"insertLog s:" + screen + ", e:" + event + ", d:" + detail + ", v : " + extra);
        if (mListener != null) {
            mListener.onInsertLog((screen == SpenAnalyticsUtil.SCREEN_NONE) ? null : String.valueOf(screen), String.valueOf(event), detail, extra);
        }
    }

    /**
     * Native_init returns the handle stored in mNativeInstance, and Native_construct binds that
     * native object to this Java instance.
     */
    private static native long Native_init();
    private static native void Native_finalize(long nativeInstance);
    private static native boolean Native_construct(long nativeInstance, SpenAnalyticsUtil util);
}
