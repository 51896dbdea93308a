package com.samsung.android.rune;

import android.os.Debug;
import android.os.FactoryTest;

import com.android.internal.app.AppLockPolicy;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.hidden.HiddenApi;

/**
 * Feature switches read across the framework, all public static fields, never instances. There are
 * two kinds. A field set from a literal or a constant expression is a compile-time constant: javac
 * copies its value into every class that reads it, and leaves out branches it guards when it is
 * false, so a change here takes effect only once those readers are recompiled. A field set from a
 * method call (Debug, SemFloatingFeature, SemCscFeature, FactoryTest, AppLockPolicy,
 * Integer.parseInt, String.equals or contains) is computed once, when CoreRune is initialized.
 * Static initializers run top to bottom, so a field copied from a non-constant field must stay
 * below it. A qualified forward reference such as CoreRune.X compiles, but it would read the
 * default false.
 */
public class CoreRune {

    private static final String TAG = "CoreRune";

    /**
     * Code for development but not used in release.
     */
    public static final boolean SAFE_DEBUG = HiddenApi.get(Debug.class, "semIsProductDev", false);

    /**
     * Navigation bar theme from the floating feature.
     */
    private static final String FLOATING_FEATURE_NAVBAR =
            SemFloatingFeature.getInstance().getString(
                    "SEC_FLOATING_FEATURE_FRAMEWORK_CONFIG_NAVIGATION_BAR_THEME", "");

    /**
     * Top level framework rune.
     */
    public static final boolean FW = true;

    /**
     * -------------------------------------------------------------------------
     * AOD policy management.
     * FW_SELECTIVE_POKE_DRAW_LOCK follows FW_MANAGE_AOD_POLICY.
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_MANAGE_AOD_POLICY = Integer.parseInt("6") > 0;
    /**
     * FW_MANAGE_AOD_POLICY comes from Integer.parseInt, so it is computed at class initialization
     * rather than folded: 6 > 0 gives true, and the code it guards stays in the bytecode. This
     * copy is taken at that moment, so it has to stay declared after it. Both are final, so they
     * always hold the same value.
     */
    public static final boolean FW_SELECTIVE_POKE_DRAW_LOCK = FW_MANAGE_AOD_POLICY;

    /**
     * Not derived from FW_MANAGE_AOD_POLICY, unlike FW_SELECTIVE_POKE_DRAW_LOCK. It stays true
     * whatever that one holds, and since it is a literal, javac inlines it.
     */
    public static final  boolean FW_AOD_QUICK_ACCESS = true;

    // Android code fix for framework, too.
    public static final boolean FW_BUG_FIX = true;

    /**
     * draw background on rounded corner area
     */
    public static final boolean FW_DECOR_ROUNDED_CORNER = true;
    /**
     * A separate literal that does not follow FW_DECOR_ROUNDED_CORNER. Turning that one off leaves
     * the letterbox variant on.
     */
    public static final boolean FW_DECOR_ROUNDED_CORNER_FOR_LETTERBOX = true;

    /**
     * Conventional Mode
     * -------------------------------------------------------------------------
     */
    /** support conventional mode function*/
    public static final boolean FW_CONVENTIONAL_MODE = true;

    /** support grading bar by conventional mode*/
    public static final boolean FW_CONVENTIONAL_MODE_GUI  = true;

    /** support grading bar by conventional mode when using color view*/
    public static final boolean FW_CONVENTIONAL_MODE_GUI_FOR_COLOR_VIEW = true;

    /** decide to show grading bar in conventional mode*/
    public static final boolean FW_CONVENTIONAL_MODE_GUI_SHOW_BAR = true;

    /** use cutout safe area for conventional mode */
    public static final boolean FW_CONVENTIONAL_MODE_FOR_DISPLAY_CUTOUT = true;

    /** center align window for conventional mode */
    public static final boolean FW_CONVENTIONAL_MODE_CENTER_ALIGN = true;

    /**
     * Adjust current window offset when motion event comes.
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_ADJUST_WINDOW_OFFSET_FOR_MOTION_EVENT = true;

    /**
     * Core state of the device.
     */
    public static final boolean FW_CORE_STATE = true;

    /**
     * cover concept code
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_COVER = true;

    /**
     * Prevent waking up by edge lighting.
     */
    public static final boolean FW_PREVENT_WAKING_UP_BY_EDGE_LIGHTING = true;

    /**
     * Custom StartingWindow Concept.
     * -------------------------------------------------------------------------
     */
    /** whether custom starting window concept is enabled or not. */
    public static final boolean FW_CUSTOM_STARTING_WINDOW = true;

    /** to show image on starting window based on saved info. */
    public static final boolean FW_CUSTOM_STARTING_WINDOW_USING_IMAGE = true;

    /** to use info for showing starting window. (1/4) */
    public static final boolean FW_CUSTOM_STARTING_WINDOW_USING_RES =
            true && CoreRune.FW_CUSTOM_STARTING_WINDOW;

    /** Use saved info by default. (2/4) */
    public static final boolean FW_CUSTOM_STARTING_WINDOW_USING_RES_DEFAULT =
            true && CoreRune.FW_CUSTOM_STARTING_WINDOW_USING_RES;

    /** Reversed use of saved info. (3/4) */
    public static final boolean FW_CUSTOM_STARTING_WINDOW_USING_RES_REVERSE =
            true && CoreRune.FW_CUSTOM_STARTING_WINDOW_USING_RES;

    /** Calculate color using several pixels. (4/4) */
    public static final boolean FW_CUSTOM_STARTING_WINDOW_USING_RES_MASS =
            true && CoreRune.FW_CUSTOM_STARTING_WINDOW_USING_RES;

    /**
     * disable task snapshot starting window
     */
    public static final boolean FW_DISABLE_TASK_SNAPSHOT_STARTING_WINDOW = true;

    /**
     * forced display size/density
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_FORCED_DISPLAY_SIZE_DENSITY = true;

   /**
    * mobile keyboard
    * -------------------------------------------------------------------------
    */
   public static final boolean FW_MOBILE_KEYBOARD = true;

    /** Mirroring Link
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_MIRROR_LINK = true;

    /**
     * navbar: force immersive mode
     */
    public static final boolean FW_NAVBAR_FORCE_IMMERSIVE_MODE = false;

    /**
     * navbar: Support SEC Style Immersive Confirmation
     */
    public static final boolean FW_NAVBAR_SEC_IMMERSIVE_CONFIRMATION = true;

    /**
     * navbar : Support force touch for navigation bar
     */
    public static final boolean FW_NAVBAR_FORCE_TOUCH =
            !FLOATING_FEATURE_NAVBAR.isEmpty() && FLOATING_FEATURE_NAVBAR.contains("SupportForceTouch");

    /**
     * navbar : Support default light navigation bar
     */
    public static final boolean  FW_NAVBAR_DEFAULT_LIGHT =
            !FLOATING_FEATURE_NAVBAR.isEmpty() && FLOATING_FEATURE_NAVBAR.contains("SupportLightNavigationBar");

    /**
     * navbar : Support custom navigation bar background color
     */
    public static final boolean FW_NAVBAR_CUSTOM_COLOR =
            !FLOATING_FEATURE_NAVBAR.isEmpty() && FLOATING_FEATURE_NAVBAR.contains("SupportCustomBgColor");

    /**
     * navbar : Navigation Bar can be movable only on phone.
     */
    public static final boolean  FW_NAVBAR_ONLY_MOVABLE_ON_PHONE = true;

    /**
     * navbar: Enable Navigation Bar Gestures
     */
    public static final  boolean FW_NAVBAR_GESTURE = true;

    /**
     * When factory mode is enabled, the window is forced to set draws system bar backgrounds.
     */
    public static final boolean FW_SET_DRAWS_SYSTEM_BAR_BACKGROUNDS_IN_FACTORY_MODE =
            FactoryTest.getMode() != FactoryTest.FACTORY_TEST_OFF;

    /**
     * Recents
     */
    public static final boolean FW_RECENTS = true;

    /**
     * navbar_opacity: Support SEC Style Navigation Bar Opacity Button.
     */
    public static final boolean FW_NAVBAR_SEC_OPACITY_MODE = true;

    /**
     * APP_TRANSITION: Ignore app transition for unknown apps
     */
    public static final boolean FW_APP_TRANSITION_IGNORE_UNKNOWN_APPS = true;

    /**
     * one hand operation concept.
     */
    public static final boolean FW_ONE_HAND_OPERATION = true;

    /**
     * portrait wallpaper
     */
    public static final boolean FW_PORTRAIT_WALLPAPER = true;

    /**
     * key combination
     */
    public static final boolean FW_KEY_COMBINATION = true;

    /**
     * key multi-tap
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_KEY_MULTI_TAP = true;

    /*
     * external apps send a specific system key to the system
     */
    public static final boolean FW_SEND_APP_SYSTEM_KEY = true;

    /*
     * safe mode
     */
    public static final boolean FW_SAFE_MODE = true;

    /*
     * task and usage stats watchers
     */
    public static final boolean FW_TASK_WATCHER = true;
    /**
     * Independent of FW_TASK_WATCHER, so each watcher is switched on its own.
     */
    public static final boolean FW_USAGE_STATS_WATCHER = true;

     // wait for occluding state
    public static final boolean FW_WAIT_OCCLUDING = true;

    /*
     * broadcast logs
     */
    public static final boolean FW_BROADCAST_LOGS = true;
    /**
     * Does not read FW_BROADCAST_LOGS. If that is set to false, this stays true, so code that
     * needs both must test both.
     */
    public static final boolean FW_BROADCAST_LOGS_TO_DROPBOX = true;

    // support of callback at the enter or exit of lock task mode.
    public static final boolean FW_SUPPORT_LOCK_TASK_MODE_CALLBACK = true;

    // api queryRegistredReceiverPackages
    public static final boolean FW_SUPPORT_API_QUERY_REGISTRED_RECEIVER_PACKAGES = true;


    /*
     * History of locale changes
     */
    public static final boolean FW_LOCALE_CHANGED_HISTORY = true;

    /*
     * Adjust system timeout values.
     */
    public static final boolean FW_SYSTEM_TIMEOUT_ADJUST = true;

    /*
     * Send PRE_BOOT_COMPLETED broadcast in boot process.
     */
    public static final boolean FW_PRE_BOOT_COMPLETED = true;

    /**
     * metadata collection.
     */
    public static final boolean FW_METADATA_COLLECTOR = true;

    /**
     * factory test.
     */
    public static final boolean FW_FACTORY_TEST = true;

    /**
     * Related to ClipboardManager
     */
    public static final boolean FW_CLIPBOARD = true;

    /*
     * Custom Animation based on FW.
     */
    /** for Basic transition Animation. */
    public static final boolean FW_CUSTOM_BASIC_ANIMATION = true;

    /** for Basic transition Animation with dim. */
    public static final boolean FW_CUSTOM_BASIC_ANIMATION_WITH_DIM =
            true && CoreRune.FW_CUSTOM_BASIC_ANIMATION;

    /**
     * Follows FW_CUSTOM_BASIC_ANIMATION through the &&, and the leading literal lets it be turned
     * off alone. It does not read FW_REMOTE_WINDOW_ANIMATION, which is false further down.
     */
    public static final boolean FW_REMOTE_ANIMATION_WITH_REQUESTED_WINDOW =
            true && CoreRune.FW_CUSTOM_BASIC_ANIMATION;

    /**
     * Like the requested-window switch above, this is tied only to FW_CUSTOM_BASIC_ANIMATION.
     * Turning that one off also turns this off at compile time.
     */
    public static final boolean FW_REMOTE_ANIMATION_WITH_WALLPAPER =
            true && CoreRune.FW_CUSTOM_BASIC_ANIMATION;

    /**
     * Unlike the three switches above, this one is a bare literal. It stays true even if
     * FW_CUSTOM_BASIC_ANIMATION is set to false.
     */
    public static final boolean FW_REDUCED_ANIMATION = true;

    /*
     * MHS dongle
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_MHS_DONGLE = false;

    /*
     * power off no confirm panel
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_POWER_OFF_NO_CONFIRM = false;

    /*
     * Persistent Downloadable
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_SUPPORT_PERSISTENT_DOWNLOADABLE = true;

    /*
     * Boot progress log.
     */
    public static final boolean FW_BOOT_PROGRESS_LOG = true;


    /*
     * Report Error Log to Samsung Members App
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_REPORT_ERROR_TO_SAMSUNG_MEMBERS = true;

    /**
     * Survival ticket while changing the resolution of the display.
     */
    public static final boolean FW_SUPPORT_SURVIVAL_TICKET_IN_RESOLUTION_CHANGING = true;

    /**
     * Print gate message log
     */
    public static final boolean FW_GATE_MESSAGE_LOG = true;

    /**
     * Separate toast window token
     */
    public static final boolean FW_SEPARATE_TOAST_TOKEN = true;

    /*
     * FORCE_ENABLE_LOG
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_FORCE_ENABLE_LOG = true;

    /**
     * AMS: AMS_DEBUG_LOG
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_AMS_DEBUG_LOG = true;

    /**
     * AMS: AMS_WHO_LET_THE_DOG_LOG
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_AMS_WHO_LET_THE_DOG_LOG = SAFE_DEBUG;

    /**
     * system ui visibility debugging log
     */
    public static final boolean FW_SYSTEM_UI_VISIBILITY_LOG = true;

    // Log for activity controller
    public static final boolean FW_ACTIVITY_CONTROLLER_LOG = true;

    /**
     * Support installing issue tracker provider.
     */
    public static final boolean FW_SUPPORT_INSTALL_ISSUETRACKER_PROVIDER = true;

    /**
     * SCREENSHOT
     * -------------------------------------------------------------------------
     * All SCREENSHOT related codes that are added for samsung model
     */
    public static final boolean FW_SCREENSHOT = true;
    // help guide
    public static final boolean FW_SCREENSHOT_HELP_GUIDE = true;
    // palm swipe
    public static final boolean FW_SCREENSHOT_PALM_SWIPE = true;
    // support screenshot in quickpanel
    public static final boolean FW_SCREENSHOT_QUICK_PANEL = true;
    // screenshot on desktop
    public static final boolean FW_SCREENSHOT_DESKTOP = true;
    // screenshot via bixby
    public static final boolean FW_SCREENSHOT_BIXBY = true;

    /**
     * ringer mode
     */
    public static final boolean FW_RINGER_MODE = true;

    /**
     * Restricted input in LDU.
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_RESTRICTED_INPUT_IN_LDU = "".contains("RestrictedInput");

    /**
     * requested orientation value logging for only debugging
     */
    public static final boolean FW_LOGGING_AM_REQUESTED_ORIENTATION = true;

    /**
     * Double tap power key to launch camera.
     * ------------------------------------------------------------------------
     */
    public static final boolean FW_DOUBLE_TAP_POWER_LAUNCH_CAMERA = true;

    /**
     * Double tap power key for curtain mode
     */
    public static final boolean FW_DOUBLE_TAP_POWER_CURTAIN_MODE = true;

    /**
     * support double tap home key to launch camera
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_DOUBLE_TAP_HOME_LAUNCH_CAMERA = true;

    public static final boolean FW_DOUBLE_TAP_HOME_LAUNCH_SVOICE = true;

    /**
     * -------------------------------------------------------------------------
     * Triple tap the power button to launch safety assurance app
     */
    public static final boolean FW_TRIPLE_TAP_POWER_LAUNCH_SAFETY_ASSURANCE = true;

    /**
     * -------------------------------------------------------------------------
     * Triple tap the power button to launch Panic Call
     */
    public static final boolean FW_TRIPLE_TAP_POWER_LAUNCH_PANIC_CALL =
            "PanicMode".equalsIgnoreCase(SemCscFeature.getInstance().
                    getString("CscFeature_Framework_ConfigActionForMultiPowerPress"));

    /**
     * Fifth tap the power button to launch One Touch Report.
     */
    public static final boolean FW_FIFTH_TAP_POWER_LAUNCH_ONE_TOUCH_REPORT =
            SemCscFeature.getInstance().getBoolean("CscFeature_Common_EnableOneTouchReport");

    /**
     * Interaction control
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_INTERACTION_CONTROL = true;

    /**
     * Direct access feature for Accessibility
     */
    public static final boolean FW_DIRECT_ACCESS = true;

    /**
     * Concept for launch Accessibility menu by shortcut
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_ACCESSIBILITY_SHORTCUT = true;

    /**
     * Lock task mode pinned
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_LOCK_TASK_MODE_PINNED = true;

    /**
     * -------------------------------------------------------------------------
     * avoid displaying status bar panel for all users.
     */
    public static final boolean FW_AVOID_DISPLAYING_STATUS_BAR_PANEL_FOR_ALL_USERS =
            true;

    /**
     * Apply adjust resize when the soft input is shown on full screen window
     */
    public static final boolean FW_APPLY_ADJUST_RESIZE_SOFT_INPUT_ON_FULLSCREEN_WINDOW =
            true;

    /**
     * internal presentation only
     * -------------------------------------------------------------------------
     */
    public static final boolean FW_INTERNAL_PRESENTATION_ONLY = true;

    /**
     * separate some concept for WM
     */
    public static final boolean FW_SEP_THINGS_FOR_WINDOW_MANAGER = true;

    /**
     * remove redundant update oom adjust
     */
    public static final boolean FW_REMOVE_REDUNDANT_UPDATE_OOM_ADJUST = true;

    /**
     * to dismiss user switching dialog
     */
    public static final boolean FW_SUPPORT_DISMISS_USER_SWITCHING_DIALOG = true;

    public static final boolean FW_KEEP_ALIVE_MOVED_BACKWARD_TASK = true;

    /**
     * Do not show NFC AID
     */
    public static final boolean FW_DO_NOT_SHOW_NFC_AID = true;

    /**
     * Get display info using app token
     */
    public static final boolean FW_GET_DISPLAY_INFO_USING_APP_TOKEN = true;

    /**
     * Kill package processes and activities.
     */
    public static final boolean FW_KILL_PACKAGE_PROCESSES_AND_ACTIVITIES = true;

    /**
     * enable to see debug logs while touch/key event in Views
     */
    public static final boolean FW_SEP_VIEW_DEBUG_LOGGING = true;


    /**
     * ON/OFF Rescue Party Dialog.
     */
    public static final boolean FW_SUPPORT_SHOW_RESCUE_PARTY_DIALOG = true;

    /**
     * VZW setup wizard
     */
    public static final boolean FW_VZW_SETUP_WIZARD = "VZW".equals(
            SemCscFeature.getInstance().getString("CscFeature_Framework_ConfigOpSetupWizard"));

    /**
     * SEC undefined key concept.
     */
    public static final boolean FW_SEC_UNDEFINED_KEY_CONCEPT = true;

    /**
     * DVFS booster
     */
    public static final boolean FW_DVFS_BOOSTER = true;

    /**
     * Provide pid to SurfaceFlinger
     */
    public static final boolean FW_PROVIDE_PID_TO_SURFACE_FLINGER = true;

    /**
     * App Core Logging Tool
     */
    public static final boolean FW_APPCORE_LOGGING_TOOL = true;

    /**
     * A false compile-time constant, so javac leaves out the code it guards, and turning it on
     * needs every reader recompiled. The FW_REMOTE_ANIMATION_WITH_* switches above do not read it
     * and stay true.
     */
    public static final boolean FW_REMOTE_WINDOW_ANIMATION = false;
    /**
     * Independent of FW_REMOTE_WINDOW_ANIMATION. Enabling one does not enable the other.
     */
    public static final boolean FW_SYNCHRONIZED_IM_ANIMATION = false;

    /**
     * Delete usage stats
     */
    public static final boolean FW_DELETE_USAGE_STATS = true;

    /**
     * For SA logging
     */
    public static final boolean FW_SA_LOGGING = SemFloatingFeature.getInstance().getBoolean(
                    "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");

    /**
     * Provide an API to return requested orientation by TaskId
     */
    public static final boolean FW_SUPPORT_API_GET_REQUESTED_ORIENTATION_BY_TASKID = true;

    /**
     * Smart edge zone feature
     */
    public static final boolean FW_SMART_EDGE_ZONE = true;

    /**
     * Show a list of always active apps
     */
    public static final boolean FW_SHOW_ALWAYS_ACTIVE_APP_LIST_POPUP = true;

    /**
     * Delayed start of profiles in user
     */
    public static final boolean FW_SUPPORT_DELAYED_START_PROFILES_IN_USER = true;

    /**
     * started waking up with reason.
     */
    public static final boolean FW_STARTED_WAKING_UP_WITH_REASON = true;

    /**
     * Support car mode and related features
     */
    public static final boolean FW_SEC_CAR_MODE = true;

    /**
     * volume up answers call
     */
    public static final boolean FW_VOLUME_UP_ANSWER_CALL = true;

    /**
     * Power button ends calls
     */
    public static final boolean FW_POWER_END_CALLS = true;

    /**
     * support to return resumed task thumbnail
     */
    public static final boolean FW_SUPPORT_API_GET_RESUMED_TASK_THUMBNAIL = true;

    /**
     * META KEY support
     */
    public static final boolean FW_META_KEY = true;

    /**
     * USER KEY support
     */
    public static final boolean FW_USER_KEY=true;

    /**
     * emergency mode
     */
    public static final boolean FW_EMERGENCY_MODE = SemFloatingFeature.getInstance().getBoolean(
            "SEC_FLOATING_FEATURE_COMMON_SUPPORT_SAFETYCARE");

    /**
     * Ultra Power Saving Mode
     */
    public static final boolean FW_ULTRA_POWER_SAVING_MODE = SemFloatingFeature.getInstance().getBoolean(
            "SEC_FLOATING_FEATURE_COMMON_SUPPORT_ULTRA_POWER_SAVING");

    /**
     * Battery Conversing Mode
     */
    public static final boolean FW_BATTERY_CONVERSING_MODE = SemFloatingFeature.getInstance().getBoolean(
            "SEC_FLOATING_FEATURE_COMMON_SUPPORT_BATTERY_CONVERSING");

    /**
     * phone fallback key
     */
    public static final boolean FW_PHONE_FALLBACK_KEY = true;

    /**
     * active key
     */
    public static final boolean FW_ACTIVE_KEY = false;

    /** Lock current rotation
     */
    public static final boolean FW_LOCK_CURRENT_ROTATION = true;

    /**
     * Dynamic Resolution Control.
     */
    public static final boolean FW_DYNAMIC_RESOLUTION_CONTROL = "WQHD,FHD,HD".equals("WQHD,FHD,HD");

    /**
     * Not final, so this is neither inlined nor fixed. It is computed once at class initialization
     * and can be reassigned at runtime. FW_DYNAMIC_RESOLUTION_CONTROL is itself set by a call:
     * equals on two identical literals, so it is true at init and is not a compile-time constant.
     * That is why this field must stay below it. With "HIGH" as the receiver, a null from the
     * feature lookup gives false instead of an exception. The match is case-sensitive, so "high"
     * does not count.
     */
    public static boolean FW_HIGH_PERFORMANCE_MODE =
            FW_DYNAMIC_RESOLUTION_CONTROL && "HIGH".equals(SemFloatingFeature.getInstance().getString(
                    "SEC_FLOATING_FEATURE_COMMON_CONFIG_DEF_PERFORMANCE_MODE"));

    /**
     * Limit the number of Windows
     */
    public static boolean FW_LIMIT_WINDOW_COUNT = true;
    /**
     * A non-final copy taken once at class initialization. If FW_LIMIT_WINDOW_COUNT is assigned
     * later at runtime, this field keeps its old value, and it can also be reassigned on its own.
     */
    public static boolean FW_LIMIT_SYSTEM_WINDOW_COUNT_PER_SESSION = FW_LIMIT_WINDOW_COUNT;
    /**
     * Same as the per-session switch: copied once from FW_LIMIT_WINDOW_COUNT at init, and not
     * updated when that field changes afterwards.
     */
    public static boolean FW_LIMIT_CHILD_WINDOW_COUNT_PER_APP_TOKEN = FW_LIMIT_WINDOW_COUNT;
    // exception for too many surfaces by SurfaceFlinger
    public static boolean FW_TOO_MANY_SURFACES_EXCEPTION_BY_SURFACE_FLINGER = true;

    /**
     * SPen
     */
    public static final boolean FW_SPEN = true;

    /**
     * TPhone relax mode
     */
    public static final boolean FW_TPHONE_RELAX_MODE = "tphone".equalsIgnoreCase(SemCscFeature
        .getInstance().getString("CscFeature_Setting_ConfigOperatorCallService"));

    public static final boolean FW_ANY_KEY_MODE = true;

    /**
     * accessory keyboard
     */
    public static final boolean FW_ACCESSORY_KEYBOARD = true;

    /**
     * voice assistant
     */
    public static final boolean FW_VOICE_ASSISTANT = true;

    /**
     * sec haptic feedback
     */
    public static final boolean FW_SEC_HAPTIC_FEEDBACK = true;

    /**
     * sec key sound concept
     */
    public static final boolean FW_SEC_KEY_SOUND_CONCEPT = true;

    /**
     * Independent of MW_FREEFORM_IGNORE_PARENT_CROP further down. Changing one leaves the other as
     * it is.
     */
    public static final boolean FW_IGNORE_PARENT_CROP = true;

    /**
     * SNAPSHOT  to control max snapshot cache
     */
    public static final boolean FW_SET_MAX_SNAPSHOT_CACHE = true;


    /**
     * True while FW_FOLDER_TYPE_DUAL_LCD and FW_NOTIFY_CP_FOLDER_STATE_CHANGED are false. None of
     * the folder switches is derived from another.
     */
    public static final boolean FW_FOLDER_TYPE = true;


    /**
     * A false literal, so the notification code it guards is compiled out. It does not change with
     * FW_FOLDER_TYPE.
     */
    public static final boolean FW_NOTIFY_CP_FOLDER_STATE_CHANGED = false;

    /**
     * speaker left/right switching
     */
    public static final boolean FW_AUDIO_SPEAKER_LR_SWITCHING = true;

    public static final boolean FW_KEYGUARD_GOING_AWAY_SHORT_ANIMATION = true;

    public static final boolean FW_SAMSUNG_PAY = true;
    public static final boolean FW_GAME_TOOLS = true;

    public static final boolean FW_EDGE_SCREEN = true;

    public static final boolean FW_ADAPTIVE_DISPLAY_CUTOUT = true;

    public static final boolean FW_FAKE_FOCUSED_WINDOW = true;

    public static final boolean FW_OBSERVING_DIFFERENT_HDMI_PATH_ACCORDING_TO_CHIPSET = true;

    /**
     * take screenshot of the target window
     */
    public static final boolean FW_TAKE_SCREENSHOT_TO_TARGET_WINDOW = true;

    /**
     *  Update Screenshot Policy
     */
    public static final boolean FW_UPDATE_SCREENSHOT_POLICY = true;

    /**
     * Ignore home key while doze dream.
     */
    public static final boolean FW_IGNORE_HOME_KEY_WHILE_DOZE_DREAM = true;

    /**
     * Disable drag cancel animation.
     */
    public static final boolean FW_DISABLE_DRAG_CANCEL_ANIMATION = true;

    public static final boolean FW_HANDLE_ORIENTATION_BY_PROXIMITY_SENSOR = true;

    /**
     * EASY_MODE
     */
    public static final boolean FW_EASY_MODE = true;

    // finger print concept
    public static final boolean FW_FINGER_PRINT = true;

    /**
     * FW_TORCH_LIGHT and FW_CAMERA_TORCH are separate false literals, and neither is derived from
     * the other.
     */
    public static final boolean FW_TORCH_LIGHT = false;

    public static final boolean FW_CAMERA_TORCH = false;

    public static final boolean FW_QUICK_DIAL = false;

    public static final boolean FW_PTT_KEY_BELL_OPERATOR = false;

    public static final boolean FW_PREMIUM_WATCH = false;

    /** special model **/
    public static final  boolean FW_FOLDER_TYPE_DUAL_LCD = false;
    /**
     * Like FW_FOLDER_TYPE_DUAL_LCD, these are false compile-time constants, so the branches they
     * guard are dropped by javac. Turning one on requires recompiling every class that reads it.
     */
    public static final  boolean FW_DUAL_FOLDER_NETWORK_KEY = false;
    public static final  boolean FW_VOICE_WAKE_UP = false;
    public static final  boolean FW_FAKE_MENU_KEY = false;

    /**
     * The system-window variant below is a separate literal and is not derived from this one.
     * Turning this off leaves it on.
     */
    public static final boolean FW_NOTIFY_TO_STOP_RENDERING_TO_CHILDREN = true;
    public static final boolean FW_NOTIFY_TO_STOP_RENDERING_TO_CHILDREN_FOR_SYSTEM_WINDOW = true;

    public static final boolean FW_SUPPORT_RESUME_WHILE_PAUSING = true;

    /** SystemUI DC motor haptic **/
    public static final boolean FW_DC_MOTOR_HAPTIC_BY_SYSTEM_UI = SemFloatingFeature.getInstance().getBoolean(
            "SEC_FLOATING_FEATURE_COMMON_SUPPORT_DC_MOTOR_HAPTIC");

    /**
     * Set at class initialization, since contains is a method call and not a constant expression.
     * The literal holds "touch_display" but not "touch_side", so the value is false as written. It
     * turns on only if the literal is changed to one that contains "touch_side".
     */
    public static final boolean FW_SIDE_TOUCH_FINGERPRINT = "google_touch_display_ultrasonic".contains("touch_side");

    public static final boolean FW_PREVENT_BUFFER_QUEUE_ABANDON_ON_PRESERVED_SURFACE = true;

    public static final boolean FW_DEFER_TO_RESET_UNTIL_ALL_ANIMATIONS_FINISHED = true;

    public static final boolean FW_IGNORE_SNAPSHOT_STARTING_WINDOW_IF_SIZE_CHANGED = true;

    /**
     * A true literal, so the logging it guards is always compiled in. Removing that logging means
     * editing this value and recompiling the readers.
     */
    public static final boolean FW_TEMPORARY_LOG_FOR_SOLVING_WATCHDOG = true;

    public static final boolean FW_ADJUST_TASK_SNAPSHOT_FOR_DISPLAY_CUTOUT = true;

    public static final boolean FW_ADJUST_TASK_SNAPSHOT_CONVENTIONAL_MODE = true;

    public static final boolean FW_RELEASE_DVFS_LOCK_OF_OVERSCROLLER = true;

    public static final boolean FW_TEMP_LOG_FOR_MISSING_BOUNCER = true;

    /** Set SubLCD preferred rotation to portrait **/
    public static final boolean FW_SET_SUB_LCD_PREFERRED_ROTATION_PORTRAIT = false;

    /*
     * -------------------------------------------------------------------------
     * SAMSUNG MULTIWINDOW
     * -------------------------------------------------------------------------
     */
    public static final boolean MW = true;

    /**
     * Multi window event listener.
     */
    public static final boolean MW_EVENT_LISTENER = true;

    /**
     * CoreState notification.
     */
    public static final boolean MW_CORE_STATE = true;

    /**
     * Multi window dynamically enabled.
     */
    public static final boolean MW_DYNAMIC_ENABLED = true;

    /**
     * Touch region for Multiwindow gestures.
     */
    public static final boolean MW_TOUCH_REGION = true;

    /**
     * AMS: Multi-Resume for Multi-Window
     */
    public static final boolean MW_SUPPORT_MULTI_RESUME = true;
    /**
     * A constant expression, because a qualified name of a constant variable is allowed in one, so
     * javac folds this. Setting either the leading literal or MW_SUPPORT_MULTI_RESUME to false
     * turns it off. The literal lets this switch be turned off while multi-resume stays on.
     */
    public static final boolean MW_SUPPORT_SELECTIVE_MULTI_RESUME =
            true && CoreRune.MW_SUPPORT_MULTI_RESUME;

    /**
     * AMS: Visible Task
     */
    public static final boolean MW_VISIBLE_TASK = true;

    /*
     * Stay focus activity
     */
    public static final boolean MW_SUPPORT_STAY_FOCUS_ACTIVITY = true;

    /**
     * Multi window animation
     */
    public static final boolean MW_ANIMATION = true;

    /*
     * Samsung FreeForm
     */
    public static final boolean MW_FREEFORM = true;
    /**
     * Not derived from MW_FREEFORM. Setting MW_FREEFORM to false leaves these freeform
     * sub-switches true, so callers that need both must check both.
     */
    public static final boolean MW_FREEFORM_ANIMATION = true;
    public static final boolean MW_FREEFORM_CORNER_GESTURE = true;
    /*
     * Ghost mode
     */
    public static final boolean MW_FREEFORM_GHOST_MODE = true;
    /*
     * freeform order
     */
    public static final boolean MW_FREEFORM_ORDER = true;
    /*
     * freeform launch policy
     */
    public static final boolean MW_FREEFORM_LAUNCH_POLICY = true;
    /*
     * For Samsung Analytics usage logging
     */
    public static final boolean MW_FREEFORM_USAGE_LOGGING = CoreRune.FW_SA_LOGGING;
    /*
     * guide support for 'Resizing'
     */
    public static final boolean MW_FREEFORM_GUIDE_RESIZE = true;
    /*
     * adjustment for pointer input
     */
    public static final boolean MW_FREEFORM_ADJUSTMENT_FOR_POINTER_INPUT = true;
    /**
     * These freeform switches are bare literals too. None of them reads MW_FREEFORM or any other
     * freeform switch.
     */
    public static final boolean MW_FREEFORM_SYSTEMUI_VISIBILITY = true;
    public static final boolean MW_FREEFORM_NAVI_ALPHA = true;
    public static final boolean MW_FREEFORM_BOUNDS_POLICY = true;
    public static final boolean MW_FREEFORM_FIX_FOR_THIRD = true;
    public static final boolean MW_FREEFORM_FORCE_HIDING = true;
    public static final boolean MW_FREEFORM_MIN_MAX_BOUNDS_METADATA_POLICY = true;
    /**
     * max visible count of freeform windows.
     */
    public static final boolean MW_FREEFORM_MAX_VISIBLE_COUNT = true;
    /**
     * minimize a freeform window into a container.
     */
    public static final boolean MW_FREEFORM_MINIMIZE_CONTAINER = true;
    /*
     * For freeform round effect
     */
    public static final boolean MW_FREEFORM_ROUND_EFFECT = true;
    /**
     * Separate from FW_IGNORE_PARENT_CROP, and not tied to MW_FREEFORM either.
     */
    public static final boolean MW_FREEFORM_IGNORE_PARENT_CROP = true;
    public static final boolean MW_FREEFORM_SIP_LAYOUT = true;

    /*
     * Samsung Split
     */
    public static final boolean MW_SPLIT = true;
    /**
     * The MW_SPLIT_* switches here are plain literals and are not derived from MW_SPLIT. Setting
     * MW_SPLIT to false leaves each of them true.
     */
    public static final boolean MW_SPLIT_DIVIDER_HANDLEVIEW = true;
    public static final boolean MW_SPLIT_DIVIDER_MINIMIZE_CLOSE = true;
    public static final boolean MW_SPLIT_FOCUSED_FRAMEVIEW = true;
    public static final boolean MW_SPLIT_FREE_RESIZE_ZONE = true;
    public static final boolean MW_SPLIT_GUIDEVIEW = true;
    public static final boolean MW_SPLIT_PAIR_APPS = true;
    public static final boolean MW_SPLIT_FLEXIBLE_SNAP_ALGORITHM = true;
    /*
     * For Samsung Analytics usage logging
     */
    public static final boolean MW_SPLIT_USAGE_LOGGING = CoreRune.FW_SA_LOGGING;
    /**
     * Also independent of MW_SPLIT. Only MW_SPLIT_USAGE_LOGGING above is derived, from
     * FW_SA_LOGGING at class initialization.
     */
    public static final boolean MW_SPLIT_ENSURE_DOCK = true;
    public static final boolean MW_SPLIT_SNAP_WINDOW = true;
    public static final boolean MW_SPLIT_DISMISS_BEHAVIOR = true;
    public static final boolean MW_SPLIT_MINIMIZE_ANIMATION = true;
    public static final boolean MW_SPLIT_NAVI_ALPHA = true;
    /*
     * Samsung Picture-in-Picture mode
     */
    public static final boolean MW_PIP = true;

    /*
     * Samsung side screen
     */
    public static final boolean MW_SIDE_SCREEN = false;
    /**
     * Each side-screen sub-switch is its own false literal. Setting MW_SIDE_SCREEN to true enables
     * none of them; each must be turned on separately.
     */
    public static final boolean MW_SIDE_SCREEN_TASK_SNAPSHOT = false;
    public static final boolean MW_SIDE_SCREEN_MENU = false;
    public static final boolean MW_SIDE_SCREEN_SHOW_DIVIDER = false;
    public static final boolean MW_SIDE_SCREEN_SLIDEOVER = false;

    /*
     * support for Samsung Density Change
     */
    public static final boolean MW_DENSITY_CHANGE = true;

    /*
     * MultiStar Support
     */
    public static final boolean MW_MULTISTAR = true;

    /*
     * Adjustment for clipboard
     */
    public static final boolean MW_ADJUST_FOR_CLIPBOARD = true;

    /*
     * -------------------------------------------------------------------------
     * DEX MODE CORE RUNE
     */
    // Core Code and Rune Definition
    public static final boolean MD = true;
    // Control for MD Logging
    public static final boolean MD_DEBUG_LOG = CoreRune.SAFE_DEBUG;
    // Non-core Debugging Code
    public static final boolean MD_DEBUG_CODE = true;
    // Control for MD Temp Logging.
    public static final boolean MD_DEBUG_TEMPORARY_LOG = true;


    /*
     * Runtime entry point
     */
    public static final boolean MD_RUNTIME_ENTRY_POINT = true;

    /*
     * Activity launch
     */
    public static final boolean MD_ACTIVITY_LAUNCH = true;

    /*
     * Display layout
     */
    public static final boolean MD_DISPLAY_LAYOUT = true;

    /**
     * Display Focus
     */
    public static final boolean MD_DISPLAY_FOCUS = true;

    /**
     * Process display adjustment
     */
    public static final boolean MD_PROCESS_DISPLAY_ADJUSTMENT = true;

    /*
     * Virtual display mirroring
     */
    public static final boolean MD_VIRTUAL_DISPLAY_MIRRORING = true;

    // support control of non-core components bundled for MD extension
    public static final boolean MD_EXTENSION = true;

    /* Attribute cache extension
     */
    public static final boolean MD_ATTRIBUTE_CACHE_EXTENSION = true;

    /**
     * Multiple built-in display
     */
    public static final boolean MD_MULTIPLE_BUILT_IN_DISPLAY = false;

    /** Top Level Control of DEX MODE */
    public static final boolean MD_DEX = true;

    /**
     *  workspace management
     */
    public static final boolean MD_DEX_WORKSPACE_MANAGEMENT = true;

    /*
     * Configuration Management
     */
    public static final boolean MD_DEX_CONFIG_MANAGEMENT = true;

    /**
     * Launch Rule of DeX Mode
     */
    public static final boolean MD_DEX_LAUNCH_POLICY = true;

    /**
     * Bounds Policy Management for DEX MODE
     */
    public static final boolean MD_DEX_BOUNDS_POLICY = true;

    /**
     * Process Lifecycle Management for DeX Mode
     */
    public static final boolean MD_DEX_PROCESS_KILL = true;

    /**
     * Dex Display Chooser
     */
    public static final boolean MD_DEX_DISPLAY_CHOOSER = true;

    /**
     * Dex extension
     */
    public static final boolean MD_DEX_EXTENSION = true;

    /**
     * Immersive control
     */
    public static final boolean MD_DEX_IMMERSIVE = true;

    /** Mode Transition Animation */
    public static final boolean MD_DEX_ANIMATION = true;

    /**
     * AppLaunch Controller
     */
    public static final boolean MD_DEX_APP_MAX_COUNT = true;

    /**
     * Mode Change
     */
    public static final boolean MD_DEX_MODE_SWITCH = true;

    /**
     * Animation from Taskbar
     */
    public static final boolean MD_DEX_ANIMATION_FROM_TASKBAR = true;

    /**
     * Compat mode
     */
    public static final boolean MD_DEX_COMPAT_MODE = true;

    /*
     * Control whether Configuration of compat applications should be adjusted or not
     */
    public static final boolean MD_DEX_COMPAT_CONFIG_ADJUSTMENT = true;

    /**
     * Compat bounds policy
     */
    public static final boolean MD_DEX_COMPAT_BOUNDS_POLICY = true;

    /*
     * Decor + CaptionWindow for compat layout
     */
    public static final boolean MD_DEX_COMPAT_DECOR_CAPTION_WIN = true;

    /*
     * Compat Translator
     */
    public static final boolean MD_DEX_COMPAT_TRANSLATOR = true;

    /** Compat Activity Layout in Launch Time */
    public static final boolean MD_DEX_COMPAT_LAYOUT = true;

    /**
     * Compat Page Background Policy
     */
    public static final boolean MD_DEX_COMPAT_BACKGROUND = true;

    /**
     * Primary display by metadata
     */
    public static final boolean MD_DEX_METADATA_PRIMARY_DISPLAY = true;

    /**
     * Keep process alive by metadata
     */
    public static final boolean MD_DEX_METADATA_KEEP_PROCESS_ALIVE = true;

    /**
     * Additional usage info logging.
     */
    public static final boolean MD_DEX_USAGE_LOGGING = CoreRune.FW_SA_LOGGING;

    /**
     * The DEX switches from here down are independent literals and not tied to MD_DEX or MD. The
     * emulator switch that follows is the exception: it takes SAFE_DEBUG at class initialization.
     */
    public static final boolean MD_DEX_TOUCHPAD = true;

    // provide emulator menu for touchpad.
    public static final boolean MD_DEX_EMULATOR = SAFE_DEBUG;

    /**
     * A literal again, so it is inlined, unlike MD_DEX_EMULATOR just above.
     */
    public static final boolean MD_DEX_STACK_ORDERING = true;

    public static final boolean MD_DEX_META_KEY = true;

    public static final boolean MD_DEX_MINIMIZE_TOGGLE = true;

    public static final boolean MD_DEX_TASK_POSITIONING = true;

    public static final boolean MD_DEX_SIP_POLICY = true;

    public static final boolean MD_DEX_SUPPORT_SYSTEMUI_FEATURE = true;

    // power management
    public static final boolean MD_DEX_POWER_MANAGEMENT = true;

    // policy depending on labs status in DexMode.
    public static final boolean MD_DEX_LABS_POLICY = true;

    // forced snapshot
    public static final boolean MD_DEX_FORCED_SNAPSHOT = true;

    // pointer icon concept.
    public static final boolean MD_DEX_POINTER_ICON = true;

    // to hide navigation bar background.
    public static final boolean MD_DEX_NO_NAVBAR_BACKGROUND = true;

    // back key management.
    public static final boolean MD_DEX_BACK_KEY_MANAGEMENT = true;

    /** Winner Concept : workspace
     * */
    public static final boolean MD_WINNER_WORKSPACE = false;

    /**
     * Winner Concept : keep display
     */
    public static final boolean MD_WINNER_KEEP_DISPLAY = false;

    /**
     * Winner Concept : compat mode
     */
    public static final boolean MD_WINNER_COMPAT_MODE = false;

    /**
     * Winner Concept : POC of Sub-Display
     */
    public static final boolean MD_WINNER_POC_SUB_DISPLAY = false;

    /**
     * Winner Concept : Folding Policy for Winner
     */
    public static final boolean MD_WINNER_FOLDING_POLICY = false;

    /**
     * Rune to enable/disable Bartender feature
     */
    public static final boolean BARTENDER_ENABLED = false;

    /*
     * SysPerf Runes : Used for Performance Codes
     */
    public static final boolean SYSPERF_ACTIVITY_MANAGER_PERFORMANCE = true;
    /**
     * Independent of SYSPERF_ACTIVITY_MANAGER_PERFORMANCE, so either one can be turned off alone.
     */
    public static final boolean SYSPERF_ACTIVE_APP_LAUNCH = true;

    /** sluggish **/
    public static final boolean SYSPERF_ACTIVITY_MANAGER_SLUGGISH = false;

    /** To report sluggish data as big data **/
    public static final boolean SYSPERF_SLUGGISH_BIGDATA_REPORT = SemFloatingFeature.getInstance().getBoolean(
            "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");

    /**
     * A false compile-time constant, so the code it guards is left out of the bytecode.
     */
    public static final boolean PAGEBOOST_ENABLED = false;

    /**
     * DSS
     */
    public static final boolean DSS_ENABLED = true;

    /**
     * Special SurfaceFlinger Effects.
     * */
    public static final boolean FEATURE_SF_EFFECTS = true;

    /**
     * Support permission monitor
     */
    public static final boolean SEC_APP_PERMISSION_MONITOR_PORTING =
            SemFloatingFeature.getInstance().getBoolean(
                    "SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_APP_PERMISSION_MONITOR");

    /**
     *  Ignore power key while encrypting in ODE state.
     *  */
    public static final boolean ODE_IGNORE_POWER_KEY_IN_ENCRYPTING = true;

    /** wearable HMT **/
    public static final boolean WEARABLE_HMT_ENABLED = true;

    /*
     * -------------------------------------------------------------------------
     * KNOX Part
     * -------------------------------------------------------------------------
     */
    // KNOX Related features
    public static final boolean KNOX_SUPPORT_MDM = true;

    // KNOX Related features
    public static final boolean KNOX_SUPPORT_CUSTOMIZATION_SDK = true;

    /* KNOX shared devices
        */
    public static final boolean KNOX_SUPPORT_SHARED_DEVICES = true;

    /**
     * Not derived from the KNOX_* switches above, and none of them reads this one. Each has to be
     * changed on its own.
     */
    public static final boolean SUPPORT_KNOX = true;

    /**
     * -------------------------------------------------------------------------
     * RLL
     * -------------------------------------------------------------------------
     */
    public static final boolean SUPPORT_RLL = false;

    /**
     *  Applock
     */
    public static final boolean SUPPORT_APPLOCK = AppLockPolicy.isSupportAppLock();

    /** history of app Crash + ANR **/
    public static final boolean SUPPORT_APP_CRASH_ANR_HISTORY = true;

    /** App data cleaner support **/
    public static final boolean SUPPORT_APP_DATA_CLEANER = true;

    /** support file sharing function with UDS **/
    public static final boolean SUPPORT_UDS_FILE_SHARE = true;

    public static final boolean GALAXY_FRIENDS_ENABLED = true;

    public static final boolean SUPPORT_BIXBY = true;
    /** Bixby wink service component. */
    public static final String BIXBY_CONFIG_WINK_SERVICE =
            "com.samsung.android.bixby.agent/com.samsung.android.bixby.WinkService";

    public static final boolean PERFLOG_ENABLE = true;

    public static final boolean SUPPORT_IMS = true;

    /** VirtualSpace feature **/
    public static final boolean VIRTUALSPACE_ENABLED = true;

    /* SystemPerfHint for sustained performance */
    public static final boolean SYSTEM_SUSTAINED_PERFORMANCE = true;

    /* T-Mobile Device Reporting */
    public static final boolean FW_TMO_DEVICE_REPORTING = SemCscFeature.getInstance().getBoolean(
        "CscFeature_Common_SupportDeviceReporting");

}
