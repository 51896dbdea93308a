/*
 * Wraps a native handwriting engine, reached through the nativeWriting handle, and connects it to
 * Android views: lazily built pen, remover and selection setting panels, a text box overlay, a
 * context menu, runtime video playback and stylus pointer icons. Setting changes flow from the
 * panels or public setters into mirrored info objects, then into the native engine. When they
 * differ from the stored selected entry they also go to SettingViewInfoManager for persistence,
 * with usage events sent to SpenAnalyticsUtil along the way. Touch input passes through
 * onPreTouchEvent and onTouchEvent, which track the stroke path, haptic feedback and the
 * first-stroke log, while saveState and restoreState encode panel, action and selection state as
 * integer lists. The canvas layout and setting container must be supplied before any panel or text
 * box is shown; close() finalizes the handle and zeroes it, after which most methods return early.
 */
package com.samsung.android.sdk.composer.writing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samsung.android.sdk.composer.SpenActionListener;
import com.samsung.android.sdk.composer.SpenWritingControl;
import com.samsung.android.sdk.composer.SpenWritingControlListener;
import com.samsung.android.sdk.composer.composer.SpenComposerContextMenu;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.util.CustomLinkify;
import com.samsung.android.sdk.composer.util.DateTimeLinkify;
import android.util.Patterns;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.sdk.composer.util.SpenDvfsManager;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingRemoverLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingSelectionLayout;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the setting-view interfaces so the pen, remover and selection panels can push their
 * choices back through setCanvasView(this). Only the pen, remover, selection and text setters do
 * real work; the eraser-related and canvas-size members are stubs returning null or 0.
 */
public class WritingManager implements SpenSettingViewInterface, SpenSettingViewPenInterface,
        SpenSettingViewTextInterface, SpenSettingViewEraserInterface, SpenSettingViewRemoverInterface,
        SpenSettingViewSelectionInterface {

    private static final String TAG = "WritingManager";

    // Setting View Type
    private static final int SETTING_NONE = 0;
    /**
     * These ints are also the type argument passed to Native_setSettingVisible, so the native side
     * receives exactly these values for each panel.
     */
    private static final int SETTING_PEN = 1;
    private static final int SETTING_REMOVER = 2;
    private static final int SETTING_SELECTION = 3;
    /**
     * SETTING_COLORPICKER and SETTING_SPUIT have no panel of their own: initSettingLayout builds
     * the pen layout for them, because the color picker popup and the color spoid are parts of
     * that layout.
     */
    private static final int SETTING_COLORPICKER = 4;
    private static final int SETTING_SPUIT = 5;

    /**
     * Length in density-independent units; the constructor multiplies it by the display density to
     * get mMinStrokeLength in pixels, which isSkippedLongpress compares with the measured touch
     * path.
     */
    private static final float MIN_STROKE_LENGTH = 15f;

    /**
     * Handle to the native engine object, passed as the first argument to every Native_ call. Zero
     * means closed: close() sets it to zero after Native_finalize, and most methods and callbacks
     * test it before calling native code.
     */
    private long nativeWriting;

    private Context mContext;
    private View mView;
    /**
     * Parent for the text box overlay and the reference area for positioning setting panels in
     * rearrageSettingView; setCanvasLayout ignores null, so once set it stays set until close().
     */
    private ViewGroup mCanvasLayout;
    /**
     * Container the setting panels are added to on first creation; setSettingContainer must run
     * before initSettingLayout creates any panel, otherwise addView is called on null.
     */
    private ViewGroup mSpenSettingContainer = null;

    /**
     * Becomes true once the haptic engine has been started for the current pen stroke in
     * onTouchEvent; every ACTION_UP clears it so the next stroke starts the haptic sequence again.
     */
    private boolean mIsUseHapticSound = false;
    private SpenHapticSound mSpenHapticSound;

    /**
     * Current pen settings. setPenSettingInfo replaces this reference with the caller's object,
     * while the command handler and setPenType, setPenColor and setPenSizeLevel mutate it in place
     * and push it to the pen layout.
     */
    private SpenSettingPenInfo mSpenSettingPenInfo;
    private SpenSettingRemoverInfo mSpenSettingRemoverInfo;
    private SpenSettingSelectionInfo mSpenSettingSelectionInfo;
    /**
     * Holds the persisted lists of pen and remover infos with their selected indices plus the
     * selection info; the setters compare against its selected entry and write back only when
     * something changed.
     */
    private SettingViewInfoManager mSettingViewInfoManager;
    /**
     * The three panels start null, are created on demand by initSettingLayout, and are closed and
     * set back to null by close().
     */
    private SpenSettingPenLayout mSpenSettingPenLayout = null;
    private SpenSettingRemoverLayout mSpenSettingRemoverLayout = null;
    private SpenSettingSelectionLayout mSpenSettingSelectionLayout = null;

    private SpenToolTip mToolTip;

    private SpenComposerContextMenu mContextMenu = null;
    /**
     * Context menu anchor in view coordinates; getPasteLocation converts it to page coordinates.
     * It is updated when the control menu opens, when the text box reports its popup position, and
     * after a screen-size change.
     */
    private PointF mContextMenuPos = new PointF();

    private WritingTextBox mTextBox = null;
    /**
     * Text of the shape at the moment its text box gained focus; compared with the text on focus
     * loss to log whether the content was edited, then cleared.
     */
    private String mTextBoxStr;
    private AlertDialog mTextPopupDialog = null;

    private WritingObjectRuntimeVideo mObjectRuntimeVideo = null;

    private SpenDvfsManager mDvfsManager = null;

    /**
     * Zoom and pan as last reported through onZoom; starts at 1 with no pan. getPasteLocation,
     * getRelativeRect, the pen pointer icon size and the video overlay position are derived from
     * these two fields.
     */
    private float mZoomRatio = 1f;
    private PointF mPan = new PointF();

    private Toast mRemoverToastMessage = null;

    private SpenWritingControlListener mSpenWritingControlListener = null;
    private SpenActionListener mComposerActionListener = null;

    /**
     * mIsFocused gates isSkippedLongpress; mIsFirstWriting makes the first-stroke pen setting log
     * fire once per focus, since setFocus(true) clears it.
     */
    private boolean mIsFocused;
    private boolean mIsFirstWriting;

    /**
     * Set whenever onTouchEvent processes a drawing event; setPenSettingInfo and both
     * setToolTypeAction overloads clear it, so isTouchedAfterPenSetting reports whether the canvas
     * was drawn on since the last setting change.
     */
    private boolean mIsTouched;

    /**
     * Records the current touch from ACTION_DOWN onwards; isSkippedLongpress measures its length
     * through mTouchMeasure.
     */
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;
    private float mMinStrokeLength;

    /**
     * Masked action of the previous drawing event; two MOVE events in a row are what start the
     * haptic feedback in onTouchEvent.
     */
    private int preAction = MotionEvent.ACTION_UP;

    /**
     * Latest masked touch action, written by onTouchEvent on the UI thread and polled by
     * UndoRedoTask on its background thread to keep repeating history updates while the finger
     * moves.
     */
    private int mAction;
    /**
     * Id of the thread that constructed this manager; onVisibleChanged compares the calling thread
     * with it and posts panel changes to the view when they differ.
     */
    private long mThreadId;

    private boolean mIsActionLinkEnabled = false;

    private boolean mIsEasyWritingPadEnabled = false;

    /**
     * Appended to the package name to form the SharedPreferences file name, so each app gets its
     * own file.
     */
    private static final String PREFERENCE_NAME = "_writing";
    /**
     * Defaults to true when absent; onChangeGuideTextVisible writes false, and the constructor
     * passes the stored value to Native_setGuideTextVisible, so after that write later instances
     * start with the guide text hidden.
     */
    private static final String KEY_EASYWRITINGPAD_GUIDE_TEXT = "EASYWRITINGPAD_GUIDETEXT";
    private SharedPreferences mSharedPreferences;

    /**
     * Exact ARGB ints that getColorType maps to the analytics codes 1 to 9; any other color maps
     * to 0 and is not logged.
     */
    private static final int COLOR_RED = -769226;
    private static final int COLOR_ORANGE = -26624;
    private static final int COLOR_YELLOW = -5317;
    private static final int COLOR_LIGHT_GREEN = -7617718;
    private static final int COLOR_LIGHT_BLUE = -16537100;
    private static final int COLOR_BLUE = -16566064;
    private static final int COLOR_PURPLE = -5831728;
    private static final int COLOR_GREY = -5921371;
    private static final int COLOR_BLACK = -14342875;


    /**
     * Restore index : [0]SETTING, [1]ACTION, [2~]ID
     */
    private static final int RESTORE_ID = 0;
    /**
     * Slot 1 of the saved integer list holds the native action that was active, restored with
     * Native_setAction.
     */
    private static final int RESTORE_ACTION = 1;
    /**
     * Slot 2 holds the number of control objects; their page indices follow in slots 3, 4 and so
     * on, which restoreState reads as RESTORE_CONTROL + i for i from 1 to the count.
     */
    private static final int RESTORE_CONTROL = 2;

    /**
     * Slot 0 of the float list from saveFloatState holds the zoom pad height ratio reported by the
     * native engine.
     */
    private static final int RESTORE_FLOAT_ZOOMPAD_HEIGHT = 0;

    /**
     * Negative marker stored where the first object index would go when the only control object is
     * an empty text box; the slot after it holds the box's top coordinate instead of an index.
     */
    private static final int RESTORE_EMPTH_TEXTBOX = -444;

    /**
     * Builds the helper objects and info holders before Native_init so the native side is
     * initialized against a fully set-up instance, which it receives as an argument. It also fixes
     * the locale flag, the stroke threshold and the owning thread at this point and reads the
     * saved guide-text preference.
     */
    public WritingManager(long handle, Context context, View view) {

        nativeWriting = handle;
        mContext = context;
        mSpenHapticSound = new SpenHapticSound(context);
        mToolTip = new SpenToolTip(context);
        mView = view;

        mSpenSettingPenInfo = new SpenSettingPenInfo();
        mSpenSettingRemoverInfo = new SpenSettingRemoverInfo();
        mSpenSettingSelectionInfo = new SpenSettingSelectionInfo();
        mSettingViewInfoManager = new SettingViewInfoManager(context);
        // Keeps an already created pen panel in sync when the stored pen list changes; before the
        // panel exists the change is picked up later by setSettingPenLayout.
        mSettingViewInfoManager.setInfoListChangeListener(new SettingViewInfoManager.InfoListChangeListener() {
            @Override
            public void onPenInfoListChanged(ArrayList<SpenSettingPenInfo> settingPenInfo) {
                if (mSpenSettingPenLayout != null) {
                    mSpenSettingPenLayout.setPenInfoList(settingPenInfo);
                }
            }
        });
        // Forwards action-mode creation and item clicks to mSpenWritingControlListener; creation
        // reports true even with no listener, while clicks report false when nobody is listening.
        mContextMenu = new SpenComposerContextMenu(mView, new SpenComposerContextMenu
                .ComposerContextMenuListener() {
            @Override
            public boolean onCreateActionMode(Object mode, Menu menu) {
                if (mSpenWritingControlListener != null) {
                    mSpenWritingControlListener.onCreateActionMode(mode, menu);
                }
                return true;
            }
            @Override
            public void onContextMenuDeleted() {
            }
            @Override
            public boolean onActionItemClicked(Object mode, MenuItem item) {
                if (mSpenWritingControlListener != null) {
                    return mSpenWritingControlListener.onActionItemClicked(mode, item);
                }
                return false;
            }
        });

        Native_init(this, handle);
        // The language is read once here, so the native flag reflects the default locale at
        // construction time only.
        Native_enableArabicLanguage(handle, Locale.getDefault().getLanguage().equals("ar") ? true : false);

        mTouchPath = new Path();
        mTouchMeasure = new PathMeasure();
        // For example a density of 3.0 gives 15 * 3.0 = 45 pixels, the path length a touch must
        // exceed for isSkippedLongpress to return true.
        mMinStrokeLength = MIN_STROKE_LENGTH * context.getResources().getDisplayMetrics().density;

        mThreadId = Thread.currentThread().getId();

        // Preferences are private to the app; the stored boolean defaults to true, so guide text
        // is shown until onChangeGuideTextVisible has stored false.
        mSharedPreferences = context.getSharedPreferences(context.getPackageName() + PREFERENCE_NAME, Context.MODE_PRIVATE);
        boolean isEasyWritingPadGuideTextVisible = mSharedPreferences.getBoolean(KEY_EASYWRITINGPAD_GUIDE_TEXT, true);
        Native_setGuideTextVisible(handle, isEasyWritingPadGuideTextVisible);
    }

    /**
     * Receives focus, drawing, text box, context menu and calculation callbacks; every forwarding
     * point checks for null, and close() clears it.
     */
    public void setActionListener(SpenWritingControlListener actionListener) {
        mSpenWritingControlListener = actionListener;
    }

    public SpenWritingControlListener getActionListener() {
        return mSpenWritingControlListener;
    }

    /**
     * onPreTouchEvent acquires and releases this manager around stylus strokes; leaving it null
     * disables that step.
     */
    public void setDvfsManager(SpenDvfsManager dvfsManager) {
        this.mDvfsManager = dvfsManager;
    }

    /**
     * Finalizes the native object first and zeroes the handle, so any callback that still arrives
     * sees nativeWriting == 0 and returns early. The rest closes owned UI helpers and drops
     * references; every step checks for null, so a second call does nothing further.
     */
    public void close() {

        if (nativeWriting != 0) {
            Native_finalize(nativeWriting);
            nativeWriting = 0;
        }

        mSpenWritingControlListener = null;
        mComposerActionListener = null;

        if (mTextPopupDialog != null) {
            if (mTextPopupDialog.isShowing()) {
                mTextPopupDialog.dismiss();
            }
            mTextPopupDialog = null;
        }
        if (mObjectRuntimeVideo != null) {
            mObjectRuntimeVideo.close();
            mObjectRuntimeVideo = null;
        }

        // The menu is hidden before being closed so no visible popup outlives this manager.
        if (mContextMenu != null) {
            mContextMenu.hideContextMenu();
            mContextMenu.close();
            mContextMenu = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        if (mSpenSettingPenLayout != null) {
            mSpenSettingPenLayout.close();
            mSpenSettingPenLayout = null;
        }
        if (mSpenSettingRemoverLayout != null) {
            mSpenSettingRemoverLayout.close();
            mSpenSettingRemoverLayout = null;
        }
        if (mSpenSettingSelectionLayout != null) {
            mSpenSettingSelectionLayout.close();
            mSpenSettingSelectionLayout = null;
        }
        mSpenSettingPenInfo = null;
        mSpenSettingRemoverInfo = null;
        mSpenSettingSelectionInfo = null;
        if (mSettingViewInfoManager != null) {
            mSettingViewInfoManager.close();
            mSettingViewInfoManager = null;
        }
        mDvfsManager = null;
        mContext = null;
        mView = null;
        mCanvasLayout = null;
        mSpenSettingContainer = null;
        mSharedPreferences = null;
    }

    /**
     * A null argument leaves the previous layout in place rather than clearing it.
     */
    public void setCanvasLayout(ViewGroup canvasLayout) {
        if (canvasLayout != null) {
            mCanvasLayout = canvasLayout;
        }
    }

    /**
     * Stores the container and then replays the persisted selected pen, remover and selection
     * infos through the normal setters, which pushes them to the native engine and the haptic
     * helper; those setters do nothing while the handle is zero.
     */
    public void setSettingContainer(ViewGroup settingContainer) {
        mSpenSettingContainer = settingContainer;
        setPenSettingInfo(mSettingViewInfoManager.getSettingPenInfoByIndex(mSettingViewInfoManager.getSettingPenSelectedIndex()));
        setRemoverSettingInfo(mSettingViewInfoManager.getSettingRemoverInfoByIndex(mSettingViewInfoManager.getSettingRemoverSelectedIndex()));
        setSelectionSettingInfo(mSettingViewInfoManager.getSettingSelectionInfo());
    }

    /**
     * Creates a panel only on its first request, so repeated calls are cheap. The view's parent
     * must be a RelativeLayout because it is cast to one for each new panel, and the color picker
     * and spuit types share the pen panel.
     */
    private void initSettingLayout(int settingType) {
        switch (settingType) {
            case SETTING_PEN:
            case SETTING_COLORPICKER:
            case SETTING_SPUIT:
                if (mSpenSettingPenLayout == null) {
                    mSpenSettingPenLayout = new SpenSettingPenLayout(mContext, null, (RelativeLayout) mView.getParent());
                    setSettingPenLayout(mSpenSettingPenLayout);
                }
                break;
            case SETTING_REMOVER:
                if (mSpenSettingRemoverLayout == null) {
                    mSpenSettingRemoverLayout = new SpenSettingRemoverLayout(mContext, null, (RelativeLayout) mView.getParent());
                    setSettingRemoverLayout(mSpenSettingRemoverLayout);
                }
                break;
            case SETTING_SELECTION:
                if (mSpenSettingSelectionLayout == null) {
                    mSpenSettingSelectionLayout = new SpenSettingSelectionLayout(mContext, null, (RelativeLayout) mView.getParent());
                    setSettingSelectionLayout(mSpenSettingSelectionLayout);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the stored pen list and selected entry into the panel, wires logging and visibility
     * listeners, starts it hidden and adds it to the setting container, so mSpenSettingContainer
     * must already be set.
     */
    private void setSettingPenLayout(SpenSettingPenLayout settingPenLayout) {
        mSpenSettingPenLayout = settingPenLayout;
        if (mSpenSettingPenLayout != null) {
            mSpenSettingPenLayout.setPenInfoList(mSettingViewInfoManager.getSettingPenInfoList());
            mSpenSettingPenLayout.setInfo(mSettingViewInfoManager
                    .getSettingPenInfoByIndex(mSettingViewInfoManager.getSettingPenSelectedIndex()));
            mSpenSettingPenLayout.setCanvasView(this);
            mSpenSettingPenLayout.setGSIMLoggingListener(new SpenSettingPenLayout.GSIMLoggingListener() {
                @Override
                public void onClosed() {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4121);
                    SpenAnalyticsUtil.getInstance().insertLog(0, 9934, "Close button");
                }

                @Override
                public void onColorPickerSelected() {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4125);

                }
            });
            mSpenSettingPenLayout.setVisibilityChangedListener(new SpenSettingPenLayout.ViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    // A visibility report is forwarded only when it matches the panel's current
                    // visibility, so a stale report is not sent to the native engine.
                    if (nativeWriting != 0 && mSpenSettingPenLayout.getVisibility() == visibility) {
                        Native_setSettingVisible(nativeWriting, SETTING_PEN, (visibility == View.VISIBLE) ? true : false);
                    }
                }
            });
            // Spoid visibility is reported to the native engine under SETTING_COLORPICKER, not
            // SETTING_SPUIT.
            mSpenSettingPenLayout.setPenSpuitVisibilityChangedListener(new SpenSettingPenLayout.SpenPenSpuitViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if (nativeWriting != 0) {
                        Native_setSettingVisible(nativeWriting, SETTING_COLORPICKER, (visibility == View.VISIBLE) ? true : false);
                    }
                }
            });
            // Panels start hidden; settingVisible is what makes them visible.
            mSpenSettingPenLayout.setVisibility(View.GONE);
            mSpenSettingContainer.addView(mSpenSettingPenLayout);
        }
    }

    /**
     * Same wiring as the pen panel, plus a clear-all callback that wipes the native canvas when
     * the handle is open and logs the action either way.
     */
    private void setSettingRemoverLayout(SpenSettingRemoverLayout settingRemoverLayout) {
        mSpenSettingRemoverLayout = settingRemoverLayout;
        if (mSpenSettingRemoverLayout != null) {
            mSpenSettingRemoverLayout.setInfo(mSettingViewInfoManager
                    .getSettingRemoverInfoByIndex(mSettingViewInfoManager.getSettingRemoverSelectedIndex()));
            mSpenSettingRemoverLayout.setCanvasView(this);
            mSpenSettingRemoverLayout.setRemoverListener(new SpenSettingRemoverLayout.EventListener() {
                @Override
                public void onClearAll() {
                    if (nativeWriting != 0) {
                        Native_clearAll(nativeWriting);
                    }
                    SpenAnalyticsUtil.getInstance().insertLog(0, 9935);
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4134);

                }
            });
            mSpenSettingRemoverLayout.setGSIMLoggingListener(new SpenSettingRemoverLayout.GSIMLoggingListener() {
                @Override
                public void onSeekbarChanged(int size) {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4133, size);
                }

                @Override
                public void onClosed() {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4131);
                    SpenAnalyticsUtil.getInstance().insertLog(0, 9935, "Close button");
                }
            });
            mSpenSettingRemoverLayout.setVisibilityChangedListener(new SpenSettingRemoverLayout.ViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if (nativeWriting != 0) {
                        Native_setSettingVisible(nativeWriting, SETTING_REMOVER, (visibility == View.VISIBLE) ? true : false);
                    }
                }
            });
            mSpenSettingRemoverLayout.setVisibility(View.GONE);
            mSpenSettingContainer.addView(mSpenSettingRemoverLayout);
        }
    }

    /**
     * Selection panel wiring; unlike the other two it reads a single stored selection info rather
     * than an indexed list.
     */
    private void setSettingSelectionLayout(SpenSettingSelectionLayout settingSelectionLayout) {
        mSpenSettingSelectionLayout = settingSelectionLayout;
        if (mSpenSettingSelectionLayout != null) {
            mSpenSettingSelectionLayout.setCanvasView(this);
            mSpenSettingSelectionLayout.setInfo(mSettingViewInfoManager.getSettingSelectionInfo());
            mSpenSettingSelectionLayout.setGSIMLoggingListener(new SpenSettingSelectionLayout.GSIMLoggingListener() {
                @Override
                public void onClosed() {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4141);
                    SpenAnalyticsUtil.getInstance().insertLog(0, 9936, "Close button");
                }
            });
            mSpenSettingSelectionLayout.setVisibilityChangedListener(new SpenSettingSelectionLayout.ViewListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if (nativeWriting != 0) {
                        Native_setSettingVisible(nativeWriting, SETTING_SELECTION, (visibility == View.VISIBLE) ? true : false);
                    }
                }
            });
            mSpenSettingSelectionLayout.setVisibility(View.GONE);
            mSpenSettingContainer.addView(mSpenSettingSelectionLayout);
        }
    }

    /**
     * @param byUser        : true when triggered by a canvas touch
     */
    private void settingVisible(final int type, final boolean visible, final boolean byUser, final RectF toolbarRect ) {

        // Applies one panel request on the UI thread. SETTING_NONE hides everything; pen, remover
        // and selection toggle their own panel and hide the other two; the color picker shows the
        // pen panel with its popup; spuit hides the pen panel but shows the spoid. The visible
        // argument is only logged. A close event is logged with the reason "Canvas touch" or
        // "Others" only when the panel was visible before.
        Log.d(TAG, "settingVisible type :" + type + ", visible :" + visible + ", toolbarRect :" + toolbarRect);

        switch(type) {

            case SETTING_NONE:

                // A canvas touch while the color spoid is showing leaves all panels as they are,
                // so the user can pick a color from the canvas; requests not made by a touch
                // always hide everything.
                if (!byUser || mSpenSettingPenLayout == null || !mSpenSettingPenLayout.isColorSpoidVisible()) {
                    stopPlayingVideo();

                    if( mSpenSettingPenLayout != null ) {
                        if( mSpenSettingPenLayout.getVisibility() == SpenSettingPenLayout.VISIBLE ){
                            if(byUser) {
                                SpenAnalyticsUtil.getInstance().insertLog(0, 9934, "Canvas touch");
                            }
                            else {
                                SpenAnalyticsUtil.getInstance().insertLog(0, 9934, "Others");
                            }
                        }
                        mSpenSettingPenLayout.hideColorSpoid();
                        mSpenSettingPenLayout.closeColorPickerPopup();
                        mSpenSettingPenLayout.setVisibility(View.GONE);
                    }
                    if( mSpenSettingRemoverLayout != null ) {
                        if( mSpenSettingRemoverLayout.getVisibility() == SpenSettingRemoverLayout.VISIBLE ){
                            if(byUser) {
                                SpenAnalyticsUtil.getInstance().insertLog(0, 9935, "Canvas touch");
                            }
                            else {
                                SpenAnalyticsUtil.getInstance().insertLog(0, 9935, "Others");
                            }
                        }
                        mSpenSettingRemoverLayout.setVisibility(View.GONE);
                    }
                    if( mSpenSettingSelectionLayout != null ) {
                        if( mSpenSettingSelectionLayout.getVisibility() == SpenSettingSelectionLayout.VISIBLE ) {
                            if (byUser) {
                                SpenAnalyticsUtil.getInstance().insertLog(0, 9936, "Canvas touch");
                            } else {
                                SpenAnalyticsUtil.getInstance().insertLog(0, 9936, "Others");
                            }
                        }
                        mSpenSettingSelectionLayout.setVisibility(View.GONE);
                    }
                }
                break;

            case SETTING_PEN:
                initSettingLayout(SETTING_PEN);
                // The close log is written before the toggle below, because after the toggle a
                // visible panel is already hidden.
                if( mSpenSettingPenLayout.getVisibility() == SpenSettingPenLayout.VISIBLE ){
                    if(byUser) {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9934, "Canvas touch");
                    }
                    else {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9934, "Others");
                    }
                }
                if( mSpenSettingPenLayout.getVisibility() != SpenSettingPenLayout.VISIBLE ){
                    mSpenSettingPenLayout.setVisibility(View.VISIBLE);
                    mSpenSettingPenLayout.setViewMode(0);

                    // Repositioning runs after the panel is made visible, because
                    // rearrageSettingView returns early for a panel that is not visible.
                    rearrageSettingView(type, toolbarRect);
                }else{
                    mSpenSettingPenLayout.setVisibility(View.GONE);
                }
                if( mSpenSettingRemoverLayout != null) mSpenSettingRemoverLayout.setVisibility(View.GONE);
                if( mSpenSettingSelectionLayout != null) mSpenSettingSelectionLayout.setVisibility(View.GONE);
                break;

            case SETTING_REMOVER:
                initSettingLayout(SETTING_REMOVER);
                if( mSpenSettingRemoverLayout.getVisibility() == SpenSettingRemoverLayout.VISIBLE ){
                    if(byUser) {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9935, "Canvas touch");
                    }
                    else {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9935, "Others");
                    }
                }
                if( mSpenSettingRemoverLayout.getVisibility() != SpenSettingRemoverLayout.VISIBLE ){
                    mSpenSettingRemoverLayout.setVisibility(View.VISIBLE);

                    rearrageSettingView(type, toolbarRect);
                }else{
                    mSpenSettingRemoverLayout.setVisibility(View.GONE);
                }
                if( mSpenSettingPenLayout != null) mSpenSettingPenLayout.setVisibility(View.GONE);
                if( mSpenSettingSelectionLayout != null) mSpenSettingSelectionLayout.setVisibility(View.GONE);
                break;

            case SETTING_SELECTION:
                initSettingLayout(SETTING_SELECTION);
                if( mSpenSettingSelectionLayout.getVisibility() == SpenSettingSelectionLayout.VISIBLE ){
                    if(byUser) {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9936, "Canvas touch");
                    }
                    else {
                        SpenAnalyticsUtil.getInstance().insertLog(0, 9936, "Others");
                    }
                }
                if( mSpenSettingSelectionLayout.getVisibility() != SpenSettingSelectionLayout.VISIBLE ){
                    mSpenSettingSelectionLayout.setVisibility(View.VISIBLE);

                    rearrageSettingView(type, toolbarRect);
                }else{
                    mSpenSettingSelectionLayout.setVisibility(View.GONE);
                }
                if( mSpenSettingPenLayout != null) mSpenSettingPenLayout.setVisibility(View.GONE);
                if( mSpenSettingRemoverLayout != null) mSpenSettingRemoverLayout.setVisibility(View.GONE);
                break;

            case SETTING_COLORPICKER:
                initSettingLayout(SETTING_PEN);
                mSpenSettingPenLayout.setVisibility(View.VISIBLE);
                mSpenSettingPenLayout.showColorPickerPopup();
                mSpenSettingPenLayout.hideColorSpoid();
                if( mSpenSettingRemoverLayout != null) mSpenSettingRemoverLayout.setVisibility(View.GONE);
                if( mSpenSettingSelectionLayout != null) mSpenSettingSelectionLayout.setVisibility(View.GONE);
                break;

            case SETTING_SPUIT:
                initSettingLayout(SETTING_PEN);
                mSpenSettingPenLayout.setVisibility(View.GONE);
                mSpenSettingPenLayout.closeColorPickerPopup();
                mSpenSettingPenLayout.showColorSpoid();
                if( mSpenSettingRemoverLayout != null) mSpenSettingRemoverLayout.setVisibility(View.GONE);
                if( mSpenSettingSelectionLayout != null) mSpenSettingSelectionLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Shortcut used by programmatic requests: no toolbar rectangle is passed, so
     * rearrageSettingView returns early and a newly shown panel keeps its previous layout
     * parameters.
     */
    private void onVisibleChanged(final int type) {
        onVisibleChanged(type, true, false, null);
    }

    /**
     * Panel changes touch views, so a call from any thread other than the constructing one is
     * posted to mView; a call on that thread runs at once. After close() mView is null and the
     * request is dropped.
     */
    private void onVisibleChanged(final int type, final boolean visible, final boolean byUser, final RectF toolbarRect) {
        if (mView == null) return;
        Log.d( TAG, "onVisibleChanged type :"+type+", visible :"+visible+", toolbarRect :"+toolbarRect);
        if (Thread.currentThread().getId() != mThreadId) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    settingVisible(type, visible, byUser, toolbarRect);
                }
            });
        } else {
            settingVisible(type, visible, byUser, toolbarRect);
        }
    }

    private void onControlFocusChanged(boolean hasFocus) {

        Log.d( TAG, "onControlFocusChanged " + hasFocus);

        if( mSpenWritingControlListener != null ) {
            mSpenWritingControlListener.onControlFocusChanged(hasFocus);
        }
    }

    /**
     * On gaining focus, records the original text, creates a WritingTextBox bound to the shape,
     * wires its callbacks to this manager's listener and context menu, shows the keyboard and adds
     * the box to mCanvasLayout, which must be set. On losing focus, hides the keyboard, closes the
     * box and logs whether the text changed. The listener is told about the focus change in both
     * cases.
     */
    private void onTextBoxFocusChanged(final SpenObjectShape obj, boolean gainFocus) {

        Log.d( TAG, "onTextBoxFocusChanged " + gainFocus);

        if (gainFocus) {
            if (obj != null) {
                mTextBoxStr = obj.getText();
            }

            mTextBox = new WritingTextBox(mContext);
            mTextBox.setObjectText(obj);
            mTextBox.setActionListener(new WritingTextBox.TextBoxActionListener() {
                @Override
                public void onUpdateSettingInfo(SpenSettingTextInfo textInfo) {
                    // Text sizes from the box arrive in pixels and are converted back to the
                    // page-relative unit in place, before the same info object is passed on to the
                    // listener.
                    convertTextSettingInfo(textInfo, false, true);

                    if( mSpenWritingControlListener != null ) {
                        mSpenWritingControlListener.onTextSpanChanged(textInfo);
                    }
                }

                @Override
                public void onUpdateCanvas() {
                }

                @Override
                public void onRequestShowContextMenu(ContextMenu menu) {
                    if( mSpenWritingControlListener != null ) {
                        mSpenWritingControlListener.onCreateContextMenu(menu);
                    }
                    if (null != mTextBox) {
                        // Keeps the popup position so a later paste lands where the text box menu
                        // was opened.
                        mContextMenuPos = mTextBox.getDexPopupPos();
                    }
                }

                @Override
                public boolean isContextMenuShowing(){
                    if (mContextMenu != null) {
                        return mContextMenu.isShowing();
                    } else {
                        return false;
                    }
                }

                @Override
                public void onRequestShowContextMenu(boolean show, RectF r) {

                    Log.i(TAG, "onRequestShowContextMenu() visible : " + show);
                    // Desktop mode skips the floating menu entirely. Menu type 3 marks a text box
                    // menu and 0 a hidden one; setScreenSize reads this type to decide how to
                    // recompute the menu rectangle.
                    if (mContextMenu != null && !SpenContext.isDesktopMode()) {
                        if(show) {
                            mContextMenu.showContextMenu(r);
                            mContextMenu.setMenuType(3);
                        } else {
                            mContextMenu.hideContextMenu();
                            mContextMenu.setMenuType(0);
                        }
                    }
                }
                @Override
                public boolean onShowSoftInput(boolean flags) {
                    if( mSpenWritingControlListener != null ) {
                        return mSpenWritingControlListener.onShowSoftInput(flags);
                    }
                    return false;
                }

                @Override
                public boolean onShowClipboard(boolean flags) {
                    if (mSpenWritingControlListener != null) {
                        return mSpenWritingControlListener.onShowClipboard(flags);
                    }
                    return false;
                }

                @Override
                public boolean onKeyShortcut(int keyCode, KeyEvent event) {
                    if( mSpenWritingControlListener != null ) {
                        return mSpenWritingControlListener.onKeyShortcut(keyCode, event);
                    }
                    return false;
                }

                @Override
                public boolean onPerformContextMenuAction(int id) {
                    if (mSpenWritingControlListener != null) {
                        return mSpenWritingControlListener.onPerformContextMenuAction(id);
                    }
                    return false;
                }

                @Override
                public void onCloseControl() {
                    closeControl();
                }
            });
            mTextBox.setFocusable(true);
            mTextBox.setClickable(true);
            mTextBox.requestFocus();
            mTextBox.showSoftInput();
            mCanvasLayout.addView(mTextBox);
        } else {
            if (mTextBox != null) {
                mTextBox.hideSoftInput();
                mTextBox.close();
                mTextBox = null;
            }

            // Shape type 2 is logged under 9962 and every other type under 9961, with value 1 for
            // changed text and 2 for unchanged text.
            if (obj != null) {
                // Log whether the text of the text box or shape was edited
                int eventID = 9962;
                if (obj.getType() != 2) {
                    eventID = 9961;
                }

                String editedStr = obj.getText();
                // Null counts as a value: both null is unchanged, exactly one null is changed. For
                // example "abc" edited to "abd" gives a non-zero compareTo, so 1 is logged.
                if (mTextBoxStr == null || editedStr == null) {
                    if(mTextBoxStr == null && editedStr == null){
                        SpenAnalyticsUtil.getInstance().insertLog(0, eventID, 2);     // No change
                    } else {
                        SpenAnalyticsUtil.getInstance().insertLog(0, eventID, 1);     // changedText
                    }
                } else {
                    if (editedStr.compareTo(mTextBoxStr) != 0) {
                        SpenAnalyticsUtil.getInstance().insertLog(0, eventID, 1);     // changedText
                    } else {
                        SpenAnalyticsUtil.getInstance().insertLog(0, eventID, 2);     // No change
                    }
                }
            }

            // Cleared so the next focus session starts without a stale original text.
            mTextBoxStr = null;
        }

        if( mSpenWritingControlListener != null ) {
            mSpenWritingControlListener.onTextBoxFocusChanged(gainFocus);
        }
    }

    public void setContextMenuPos(PointF point) {
        mContextMenuPos = point;
    }

    /**
     * Returns false without showing anything in desktop mode or when the listener's
     * onPreCreateActionMode claims the event; otherwise hides or shows the menu and returns true.
     * A shown menu is anchored at the rectangle's top-left corner and marked as type 2, which
     * setScreenSize maps to the native control rectangle.
     */
    private boolean onContextMenu(final boolean visible, final float left, final float top, final float right, final float bottom) {

        Log.d( TAG, "onContextMenu visible:"+ visible + "   rect = "+left+", " + top+", "+right+", "+bottom);

        if (SpenContext.isDesktopMode()) {
            Log.d(TAG, "onContextMenu isDesktopMode : true");
            return false;
        }

        if (!visible) {
            if (mContextMenu != null) {
                mContextMenu.hideContextMenu();
                mContextMenu.setMenuType(0);
            }

        } else {
            if (mSpenWritingControlListener != null && mSpenWritingControlListener.onPreCreateActionMode()) {
                Log.d(TAG, "onContextMenu onPreCreateActionMode returns true.");
                return false;
            }
            mContextMenuPos.set(left,top);
            mContextMenu.showContextMenu(new RectF(left, top, right, bottom));
            mContextMenu.setMenuType(2);
        }

        return true;
    }

    /**
     * The pan offset is always stored, but the zoom ratio only when it is at least
     * Float.MIN_VALUE, the smallest positive float, so zero or a negative zoom keeps the previous
     * ratio and divisions by mZoomRatio never see zero.
     */
    private void onZoom(float posX, float posY, float zoom) {

        Log.d( TAG, "onZoom deltaX :"+posX+", deltaY :"+posY+", zoomRatio : " + zoom);
        mPan.x = posX;
        mPan.y = posY;

        if( zoom >= Float.MIN_VALUE ) {
            mZoomRatio = zoom;
        }
    }

    private void onLayout( int w, int h ) {

        Log.d( TAG, "onLayout width :"+w+", height :"+h);

    }

    /**
     * Shows the full text in a popup dialog; a previous dialog is dismissed first so at most one
     * is open, and null or empty text is rejected with an error log.
     */
    private void onMoreButtonDown(String strData) {

        if( strData == null || strData.isEmpty() ) {
            Log.e(TAG, "onMoreButtonDown invalid argument");
            return;
        }
        Log.d(TAG, "onMoreButtonDown : textLen = " + strData.length());

        if( mTextPopupDialog != null ) {
            mTextPopupDialog.dismiss();
        }
        WritingTextBoxPopupDialogBuilder builder = new WritingTextBoxPopupDialogBuilder(mContext, R.style.ComposerTextBoxPopupDialog);
        builder.setText(strData);
        mTextPopupDialog = builder.create();
        mTextPopupDialog.show();
    }

    /**
     * The eraser info, background color listener, canvas size and text info getters required by
     * the interfaces have no backing state in this class, so they do nothing or return 0 or null.
     */
    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
    }

    @Override
    public void setBackgroundColorChangeListener(Object object, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
    }

    @Override
    public int getCanvasHeight() {
        return 0;
    }

    @Override
    public int getCanvasWidth() {
        return 0;
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        return null;
    }

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        return null;
    }

    /**
     * Changing what a tool type does also clears mIsTouched, so the first stroke after the change
     * counts as fresh for isTouchedAfterPenSetting and the first-stroke log.
     */
    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (nativeWriting == 0) return;
        Native_setToolTypeAction(nativeWriting, toolType, action);
        mIsTouched = false;
    }

    /**
     * The action argument is ignored; this overload only clears mIsTouched.
     */
    public void setToolTypeAction(int action) {
        mIsTouched = false;
    }

    @Override
    public int getToolTypeAction(int toolType) {
        if (nativeWriting == 0) return 0;
        return Native_getToolTypeAction(nativeWriting, toolType);
    }

    /**
     * A control counts as shown when the native engine reports at least one control object; a
     * closed handle reports false.
     */
    public boolean isControlShown() {
        if (nativeWriting != 0) {
            // If control shown, control object will be selected.
            ArrayList<SpenObjectBase> objectList = new ArrayList<SpenObjectBase>();
            Native_getControlObject(nativeWriting, objectList);
            if (objectList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void closeControl() {

        // Closing the control also stops a playing video, since the video overlay belongs to the
        // selected object.
        Native_closeControl(nativeWriting);
        stopPlayingVideo();
    }

    public void updateCanvas() {

        Native_updateCanvas(nativeWriting);
    }

    public RectF getDrawnRect() {

        return Native_getSelectedRect(nativeWriting);
    }

    public void appendText(String text) {
        if (mTextBox != null) {
            mTextBox.appendText(text);
        }
    }

    public void removeText() {
        if (mTextBox != null) {
            mTextBox.removeText();
        }
    }

    public String getSelectedText() {
        if (mTextBox != null) {
            return mTextBox.getText(true);
        }

        return null;
    }

    public void selectAllText() {
        if (mTextBox != null) {
            mTextBox.selectAll();
            mTextBox.update();
        }
    }

    public boolean canSelectAllText() {
        if (mTextBox != null) {
            return mTextBox.canSelectAllText();
        }

        return false;
    }

    /**
     * Converts info.size in place between pixels and the unit used by the text settings. The
     * factor is the page width divided by 360, or 3 when usePageDoc is false; with no page doc the
     * size is left unchanged. Example: a page 1080 wide gives 3, so size 10 becomes 30 with
     * usePixel; back the other way 31 becomes 10.33 and (int)(10.33 + 0.5) = 10. Sizes of zero or
     * below are not divided but still go through the rounding.
     */
    private void convertTextSettingInfo(SpenSettingTextInfo info, boolean usePixel, boolean usePageDoc) {
        if( info == null ) return;
        Log.i(TAG, "info.size: " + info.size + ", toPixel: " + usePixel + ", usePageDoc: " + usePageDoc);

        float multiplier = 3;
        if (usePageDoc) {
            SpenPageDoc pageDoc = getPageDoc();
            if(pageDoc == null) return;
            multiplier  = pageDoc.getWidth() / 360f;
        }

        if( usePixel ) info.size *= multiplier;
        else if ( info.size > 0) {
            info.size /= multiplier;
        }
        info.size = (int)(info.size + 0.5);
    }

    /**
     * The caller's info is converted to pixels in place even when no text box is open; only the
     * text box receives it.
     */
    public void setTextSettingInfo(SpenSettingTextInfo info, SpenWritingControl.TextSpanType type) {
        convertTextSettingInfo(info, true, true);
        if (mTextBox != null) {
            mTextBox.setTextSettingInfo(info, type);
        }
    }

    /**
     * Maps the context menu anchor from view to page coordinates: subtract the native start
     * position, then divide by the zoom. Example: anchor (300, 500), start (100, 100), zoom 2
     * gives (100, 200). Returns null without a page doc or anchor.
     */
    public PointF getPasteLocation() {

        SpenPageDoc pageDoc = Native_getPageDoc(nativeWriting);
        PointF pos;
        if (pageDoc != null && mContextMenuPos != null) {

            final PointF startPos = Native_getStartPos(nativeWriting);
            pos = new PointF(mContextMenuPos.x, mContextMenuPos.y);
            pos.offset(-startPos.x, -startPos.y);
            pos.x /= mZoomRatio;
            pos.y /= mZoomRatio;
            return pos;
        }

        return null;
    }

    /**
     * Collapsing the selection to its end point hides the selection handles while keeping the
     * caret where the selection ended.
     */
    public void stopActionMode() {

        if (mContextMenu != null && mContextMenu.isShowing() ) {
            mContextMenu.hideContextMenu();
        }

        // Textbox is un-selected, selection handle will be hidden.
        if (mTextBox != null) {
            int end = mTextBox.getSelectionEnd();
            mTextBox.setSelection(end, end);
            mTextBox.update();
        }
    }

    /**
     * Plays the video whose path is stored in the object's extra data; objectBase must not be
     * null. Returns false for a closed handle, an empty path, a missing file or a failed start.
     * The overlay is created once on the view's parent and reused.
     */
    public boolean playVideo(final SpenObjectBase objectBase) {
        if( nativeWriting == 0 ) return false;

        String videoPath = objectBase.getExtraDataString("VideoPath");
        if (videoPath == null || videoPath.isEmpty()) {
            Log.d(TAG, "playVideo : Invalid file path");
            return false;
        }

        File videoFile = new File(videoPath);
        Log.d(TAG, "playVideo : Video path = " + videoPath);
        if (!videoFile.exists()) {
            Log.d(TAG, "playVideo : File does not exist");
            return false;
        }

        if (mObjectRuntimeVideo == null) {
            mObjectRuntimeVideo = new WritingObjectRuntimeVideo(mContext, (ViewGroup) mView.getParent());
        }

        // The object rectangle is converted to view coordinates before the native engine scrolls
        // it into view; the overlay is positioned afterwards with the current pan, zoom and start
        // position.
        final RectF rect = getRelativeRect(objectBase.getRect());
        Native_moveIntoScreen(nativeWriting, rect);

        mObjectRuntimeVideo.setPosition(mPan, mZoomRatio, Native_getStartPos(nativeWriting));
        mObjectRuntimeVideo.setActionListener(new WritingObjectRuntimeVideo.ActionListener() {
            @Override
            public void onUpdate() {
                updateCanvas();
            }

            @Override
            public void onCloseControl() {
                if (nativeWriting != 0) {
                    Native_closeControl(nativeWriting);
                }
            }

            @Override
            public void onCompleted() {
                if (nativeWriting == 0) {
                    return;
                }

                // When playback completes the object is selected again in the page doc, so its
                // control reappears.
                SpenPageDoc pageDoc = Native_getPageDoc(nativeWriting);
                if (pageDoc != null && objectBase != null ) {
                    pageDoc.selectObject(objectBase);
                }
            }
        });

        if (!mObjectRuntimeVideo.start(objectBase)) {
            Log.d(TAG, "playVideo : Failed to start the video");
            return false;
        }

        return true;
    }

    /**
     * Stops only a video that is actually playing; with no overlay created this does nothing.
     */
    private void stopPlayingVideo() {
        if( mObjectRuntimeVideo == null ) return;
        if (mObjectRuntimeVideo.isPlay()) {
            mObjectRuntimeVideo.stop();
        }
    }

    /**
     * Substring checks run in this order and the first match wins, so a name containing both "Ink"
     * and "Pencil" yields 3. Unknown names give 0, which setPenSettingInfo does not log. penName
     * must not be null.
     */
    public int getPenType(String penName) {
        // .Fountain
        if( penName.contains("Fountain") ) {
            return 1;
        // .Oblique
        } else if ( penName.contains("Oblique") ) {
            return 2;
        // .Ink
        } else if ( penName.contains("Ink") ) {
            return 3;
        // .Pencil
        } else if ( penName.contains("Pencil") ) {
            return 4;
        // .Marker
        } else if ( penName.contains("Marker") ) {
            return 5;
        // .Brush
        } else if ( penName.contains("Brush") ) {
            return 6;
        }
        return 0;
    }

    /**
     * Exact match against the nine palette constants; any other color, including an otherwise
     * equal one with a different alpha, returns 0.
     */
    public int getColorType(int colorName) {
        switch(colorName) {
            // Red
            case COLOR_RED:
                return 1;
            // Orange
            case COLOR_ORANGE:
                return 2;
            // Yellow
            case COLOR_YELLOW:
                return 3;
            // Light green
            case COLOR_LIGHT_GREEN:
                return 4;
            // Light blue
            case COLOR_LIGHT_BLUE:
                return 5;
            // Blue
            case COLOR_BLUE:
                return 6;
            // Purple
            case COLOR_PURPLE:
                return 7;
            // Grey
            case COLOR_GREY:
                return 8;
            // Black
            case COLOR_BLACK:
                return 9;
        }
        return 0;
    }

    /**
     * Logs a pen type change, or for the same pen a size or color change, before adopting the
     * caller's object as the current info. A non-zero sizeLevel then overrides size, the result
     * goes to the native engine and the haptic helper, and mIsTouched is cleared. info must not be
     * null and both infos need a name, because names are compared before any null check.
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if( nativeWriting == 0 ) return;

        // Sending analytics library.
        if( mSpenSettingPenInfo != null ) {
            if ( mSpenSettingPenInfo.name.compareTo(info.name) != 0 ) {
                int penTypeType = getPenType(info.name);
                if ( penTypeType > 0 ) {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4122, penTypeType);
                }
            } else { // same pen, check size and color
                // Pen size
                if( mSpenSettingPenInfo.size != info.size && mSpenSettingPenLayout != null) {
                    // The size level comes from the pen layout, so a size change made while the
                    // layout is still null is not logged.
                    int penSize = mSpenSettingPenLayout.getPenSizeLevel() + 1;  // size is started from 1 in analytics library
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4123, penSize);
                }
                // Pen color , since info is same name, we don't need to compare names of the pen.
                if( mSpenSettingPenInfo.color != info.color) {
                    int penColor = getColorType(info.color);
                    if ( penColor > 0 ) {
                        SpenAnalyticsUtil.getInstance().insertLog(411, 4124, penColor);
                    }
                }
            }
        }

        mSpenSettingPenInfo = info;
        // converting sizeLevel
        if (mSpenSettingPenInfo.sizeLevel != 0) {
            // mSpenSettingPenInfo and info are the same object at this point, so the recomputed
            // size is also what the native call below receives.
            mSpenSettingPenInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, mSpenSettingPenInfo.name, mSpenSettingPenInfo.sizeLevel);
        }
        Native_setPenSettingInfo(nativeWriting, info.name, info.size, info.color, info.advancedSetting, info.isCurvable, info.isEraserEnabled);
        mIsTouched = false;

        if( mSpenHapticSound != null) {
            mSpenHapticSound.setPenSize(info.name, info.size);
        }

        // Store setting
        SpenSettingPenInfo temp = mSettingViewInfoManager.getSettingPenInfoByIndex(mSettingViewInfoManager.getSettingPenSelectedIndex());
        // Persists only when the info differs from the stored selected entry. For the Beautify pen
        // the advanced setting string is compared too; for other pens a change in advancedSetting
        // alone is not stored.
        if (temp == null) return;
        if (mSpenSettingPenInfo.name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Beautify")) {
            if( mSpenSettingPenInfo.color != temp.color
                    || mSpenSettingPenInfo.isCurvable != temp.isCurvable
                    || !mSpenSettingPenInfo.name.equals(temp.name)
                    || mSpenSettingPenInfo.size != temp.size
                    || !mSpenSettingPenInfo.advancedSetting.equals(temp.advancedSetting)) {
                mSettingViewInfoManager.setSettingPenInfo(mSpenSettingPenInfo);
            }
        } else {
            if( mSpenSettingPenInfo.color != temp.color
                    || mSpenSettingPenInfo.isCurvable != temp.isCurvable
                    || !mSpenSettingPenInfo.name.equals(temp.name)
                    || mSpenSettingPenInfo.size != temp.size) {
                mSettingViewInfoManager.setSettingPenInfo(mSpenSettingPenInfo);
            }
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        return mSpenSettingPenInfo;
    }

    /**
     * Copies type and size into the existing remover info instead of replacing it, so any
     * reference obtained from getRemoverSettingInfo sees the update. A type change is logged as 1
     * for type 1 and 2 for any other type; the new values then go to native, the haptic helper
     * and, if they differ, to storage.
     */
    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        if( nativeWriting == 0 || info == null ) return;

        // Sending analytics library.
        if( mSpenSettingRemoverInfo != null ) {
            if ( mSpenSettingRemoverInfo.type != info.type ) {
                if ( info.type == 1) {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4132, 1);
                } else {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4132, 2);
                }
            }
        }


        mSpenSettingRemoverInfo.size = info.size;
        mSpenSettingRemoverInfo.type = info.type;

        Native_setRemoverSettingInfo( nativeWriting, info.type, info.size );
        if( mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(info.size);
        }

        // Store setting
        SpenSettingRemoverInfo temp = mSettingViewInfoManager.getSettingRemoverInfoByIndex(mSettingViewInfoManager.getSettingRemoverSelectedIndex());
        if (temp == null) return;
        if( mSpenSettingRemoverInfo.size != temp.size
                || mSpenSettingRemoverInfo.type != temp.type) {
            mSettingViewInfoManager.setSettingRemoverInfo(mSpenSettingRemoverInfo);
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        return mSpenSettingRemoverInfo;
    }

    /**
     * Only the type is mirrored, sent to native and persisted; a change to type 0 and a change to
     * any other type are logged under different events.
     */
    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        if(nativeWriting == 0 || info == null) return;

        // Sending analytics library.
        if(mSpenSettingSelectionInfo != null ) {
            if (mSpenSettingSelectionInfo.type != info.type) {
                if (info.type == 0) {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4142);
                } else {
                    SpenAnalyticsUtil.getInstance().insertLog(411, 4143);
                }
            }
        }
        mSpenSettingSelectionInfo.type = info.type;
        Native_setSelectionSettingInfo(nativeWriting, info.type);

        SpenSettingSelectionInfo temp = mSettingViewInfoManager.getSettingSelectionInfo();
        if(temp == null) return;
        if(temp.type != mSpenSettingSelectionInfo.type) {
            mSettingViewInfoManager.setSettingSelectionInfo(mSpenSettingSelectionInfo);
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        return mSpenSettingSelectionInfo;
    }

    /**
     * Sends every field straight to the native engine with no size conversion, unlike the overload
     * that takes a span type.
     */
    @Override
    public void setTextSettingInfo(SpenSettingTextInfo info) {
        if( nativeWriting == 0 ) return;

        Native_setTextSettingInfo(
                nativeWriting,
                info.align,
                info.bgColor,
                info.bulletType,
                info.color,
                info.direction,
                info.font,
                info.isRTLmode,
                info.lineIndent,
                info.lineSpacing,
                info.lineSpacingType,
                info.size,
                info.style
        );
    }

    /**
     * Result of getSelectedData; all three fields stay null when the handle is closed or nothing
     * is selected.
     */
    public class ThumbnailInfo {
        public Bitmap thumbnail;
        public RectF drawnRect;
        public ArrayList<SpenObjectBase> objectList;
    }

    /**
     * Allocates an ARGB_8888 bitmap the size of the selected rectangle, cleared to transparent,
     * and lets the native engine draw the selection into it and fill the object list. The size is
     * truncated, so a 10.7 by 20.9 rectangle gives a 10 by 20 bitmap.
     */
    public ThumbnailInfo getSelectedData() {

        final ThumbnailInfo thumbnailInfo = new ThumbnailInfo();

        if (nativeWriting == 0) return thumbnailInfo;

        thumbnailInfo.drawnRect = Native_getSelectedRect(nativeWriting);

        Log.d(TAG, "getSelectedData() rect : " + thumbnailInfo.drawnRect);
        if (thumbnailInfo.drawnRect == null || thumbnailInfo.drawnRect.isEmpty()) {
            return thumbnailInfo;
        }

        thumbnailInfo.thumbnail = Bitmap.createBitmap((int) thumbnailInfo.drawnRect.width(),
                (int) thumbnailInfo.drawnRect.height(), Bitmap.Config.ARGB_8888);
        thumbnailInfo.thumbnail.eraseColor(0);
        thumbnailInfo.objectList = new ArrayList<SpenObjectBase>();

        Native_getSelectedData(nativeWriting, thumbnailInfo.thumbnail, thumbnailInfo.objectList, thumbnailInfo.drawnRect);

        return thumbnailInfo;
    }

    /**
     * Reports false once the handle is closed, which makes onTouchEvent skip all drawing work.
     */
    private boolean isWritingDrawing(){

        return nativeWriting != 0 && Native_isWritingDrawing(nativeWriting);
    }

    public boolean isWritingTextBoxFocused() {

        return mTextBox != null && mTextBox.isFocused();
    }

    public void registerPensoundSolution(){
        if(mSpenHapticSound != null) {
            mSpenHapticSound.registerPensoundSolution();
        }
    }

    public void unregisterPensoundSolution(){
        if(mSpenHapticSound != null) {
            mSpenHapticSound.unregisterPensoundSolution();
        }
    }

    // executes GSIM logging with current pen setting info, called after the first stroke input.
    private void GSIMLoggingPenSettingInfo() {
        // pen prefix + "_" + pen_size + "_" + color_info
        // example : Fo_<size>_def is fountain pen with a defined color
        initSettingLayout(SETTING_PEN);
        // Builds a "prefix_size_color" label for the first stroke, such as "Fo_<size>_def". The
        // pen layout is created first because the size index and the defined-color test both come
        // from it. The color part is "def" for a palette color and "cus" otherwise, and a pen name
        // matching none of the five defaults logs nothing.
        String punSize = Float.toString(mSpenSettingPenLayout.getIndexByPenSize(mSpenSettingPenInfo));
        String penColor;
        if( mSpenSettingPenLayout.isDefinedColor(mSpenSettingPenInfo) ){
            penColor = "def";
        } else{
            penColor = "cus";
        }

        // The test is whether the default entry contains the current pen name, not the reverse.
        if( SettingViewDefaultInfo.penName[0].contains(mSpenSettingPenInfo.name) ){
            SpenAnalyticsUtil.getInstance().insertLog(0, 9933, "Fo_"+punSize+"_"+penColor);
        } else if( SettingViewDefaultInfo.penName[1].contains(mSpenSettingPenInfo.name) ){
            SpenAnalyticsUtil.getInstance().insertLog(0, 9933, "Ca_"+punSize+"_"+penColor);
        } else if( SettingViewDefaultInfo.penName[2].contains(mSpenSettingPenInfo.name) ){
            SpenAnalyticsUtil.getInstance().insertLog(0, 9933, "Pc_"+punSize+"_"+penColor);
        } else if( SettingViewDefaultInfo.penName[3].contains(mSpenSettingPenInfo.name) ){
            SpenAnalyticsUtil.getInstance().insertLog(0, 9933, "Pe_"+punSize+"_"+penColor);
        } else if( SettingViewDefaultInfo.penName[4].contains(mSpenSettingPenInfo.name) ){
            SpenAnalyticsUtil.getInstance().insertLog(0, 9933, "Hi_"+punSize+"_"+penColor);
        }
    }

    /**
     * Acts only on stylus events and compares the unmasked action. The performance manager is
     * acquired on ACTION_DOWN, with the time spent logged, and released on ACTION_UP; events
     * without a stylus tool or without a manager pass through untouched.
     */
    public void onPreTouchEvent(MotionEvent event) {
        if(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(mDvfsManager != null) {
                    long start = SystemClock.uptimeMillis();
                    mDvfsManager.acquire(1);
                    Log.d(TAG, "PenLatency::dvfs acquire time:" + (SystemClock.uptimeMillis() - start));
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                if(mDvfsManager != null) {
                    mDvfsManager.release();
                }
            }
        }
    }

    /**
     * Handles one touch event in a fixed order: publish the action for UndoRedoTask, handle the
     * down-event cleanup, report the end of a touch, then stop unless the engine is drawing. Only
     * drawing events extend the path, set mIsTouched and drive haptics.
     */
    public void onTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();

        // The native action is read before anything else; the value 2, which isPenMode treats as
        // pen mode, enables the haptic branch below.
        final int writingAction = Native_getAction(nativeWriting);

        mAction = action;

        if (action == MotionEvent.ACTION_DOWN) {

            // A touch outside any selection while the control menu is up, and no text box is open,
            // closes the native control and hides the menu.
            if (mContextMenu != null && mContextMenu.isShowing() && mTextBox == null) {
                SpenPageDoc pageDoc = getPageDoc();

                if( pageDoc != null ) {
                    ArrayList<SpenObjectBase> selectedObjectList = pageDoc.getSelectedObject();
                    if( selectedObjectList == null || selectedObjectList.size() == 0 ) {
                        Native_closeControl(nativeWriting);

                        mContextMenu.hideContextMenu();
                    }
                }
            }

            stopPlayingVideo();

            // The path restarts at the down point, so isSkippedLongpress measures only the current
            // touch.
            mTouchPath.rewind();
            mTouchPath.moveTo(event.getX(), event.getY());
        }

        if ( action == MotionEvent.ACTION_UP ) {
            mIsUseHapticSound = false;
        }

        // The end of every touch reaches the listener here, before the drawing check below, while
        // ACTION_DOWN is only reported for drawing touches.
        if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) {

            if (mSpenWritingControlListener != null) {
                mSpenWritingControlListener.onDrawing(action);
            }

            // Gathering the first writing
            if( mIsTouched && !mIsFirstWriting && getToolTypeAction(event.getToolType(0)) == 2 ) {
                // Runs once per focus session: mIsTouched must already have been set by earlier
                // drawing events of this stroke, and the tool type must map to action 2.
                GSIMLoggingPenSettingInfo();

                mIsFirstWriting = true;
                mIsTouched = true;
            }
        }

        // Events the native engine is not drawing with stop here, so they leave the path,
        // mIsTouched and haptics untouched.
        if( !isWritingDrawing() ) {
            return;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            if (mSpenWritingControlListener != null) {
                mSpenWritingControlListener.onDrawing(action);
            }
        }

        mTouchPath.lineTo(event.getX(), event.getY());
        mIsTouched = true;
        // Haptics start on the second consecutive MOVE: that event is relabelled ACTION_DOWN for
        // the haptic helper and then restored, and the flag is set. Trace: DOWN (previous UP)
        // nothing; MOVE (previous DOWN) nothing; MOVE (previous MOVE) starts haptics; later MOVEs
        // are passed straight to onTouchHaptic.
        if (writingAction == 2) {
            if (mIsUseHapticSound) {
                if ( mSpenHapticSound != null ) {
                    mSpenHapticSound.onTouchHaptic(event, writingAction);
                }
            } else {
                if ( preAction == MotionEvent.ACTION_MOVE && action == MotionEvent.ACTION_MOVE) {
                    event.setAction(MotionEvent.ACTION_DOWN);
                    if ( mSpenHapticSound != null ) {
                        mSpenHapticSound.onTouchHaptic(event, writingAction);
                    }
                    event.setAction(MotionEvent.ACTION_MOVE);
                    mIsUseHapticSound = true;
                }
            }
        }
        // Stored only for drawing events, because non-drawing events return before this line.
        preAction = action;
    }

    /**
     * Passes the new size to the haptic helper, then after 100 ms recomputes the context menu
     * rectangle and the video overlay position, giving the views time to lay out. Type 2 menus
     * follow the native control rectangle; type 3 menus follow the text box selection and are left
     * alone if it has none; other types keep their current rectangle.
     */
    public void setScreenSize(int width, int height) {

        Log.d(TAG, "setScreenSize w:" + width + " h:" + height);

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(width, height, 0, 0);
        }

        if (mContextMenu != null && mContextMenu.isShowing()) {
            mView.postDelayed(new Runnable() {
                public void run() {
                    if( mContextMenu != null ) {
                        RectF rect = mContextMenu.getContentRect();
                        int menuType = mContextMenu.getMenuType();
                        if( menuType == 2 ) {
                            rect = Native_getControlRect(nativeWriting);
                        } else if( menuType == 3 ) {
                            if (mTextBox != null) {
                                rect = mTextBox.getSelectedRect();
                                if (rect == null) {
                                    return;
                                }
                            }
                        }
                        mContextMenuPos.set(rect.left, rect.top);
                        mContextMenu.setContentRect(rect);
                    }
                }
            }, 100);
        }

        if (mObjectRuntimeVideo != null && mObjectRuntimeVideo.isPlay() && nativeWriting != 0) {
            mView.postDelayed(new Runnable() {
                public void run() {
                    // Rechecked inside the delayed task because close() may have run during the
                    // delay.
                    if (mObjectRuntimeVideo == null || nativeWriting == 0) {
                        return;
                    }
                    mObjectRuntimeVideo.setPosition(mPan, mZoomRatio, Native_getStartPos(nativeWriting));
                    mObjectRuntimeVideo.updateRect();
                }
            }, 100);
        }
    }

    /**
     * Gaining focus clears mIsFirstWriting so the next first stroke is logged again; losing focus
     * keeps it.
     */
    public void setFocus(boolean setFocus) {
        mIsFocused = setFocus;
        if (mIsFocused) {
            mIsFirstWriting = false;
        }
    }

    public boolean isFocused() {
        return mIsFocused;
    }

    /**
     * Returns true when the spoid or any panel was showing at the time of the call, then asks to
     * hide everything. The request is not a canvas touch, so the spoid is closed too, and the
     * hiding may be posted to the UI thread and happen after this returns.
     */
    public boolean closeSetting() {
        boolean isClosed = false;
        if (mSpenSettingPenLayout != null && mSpenSettingPenLayout.isColorSpoidVisible()) {
            isClosed = true;
        }
        if ((mSpenSettingPenLayout != null && mSpenSettingPenLayout.getVisibility() == SpenSettingPenLayout.VISIBLE) ||
                (mSpenSettingRemoverLayout != null && mSpenSettingRemoverLayout.getVisibility() == SpenSettingRemoverLayout.VISIBLE) ||
                (mSpenSettingSelectionLayout != null && mSpenSettingSelectionLayout.getVisibility() == SpenSettingSelectionLayout.VISIBLE)) {
            isClosed = true;
        }
        onVisibleChanged(SETTING_NONE);
        return isClosed;
    }

    /**
     * Reads the incoming int with red in the low byte and blue in bits 16 to 23, then rebuilds it
     * as Android ARGB. Example: 0xFF0000FF gives alpha 255, blue 0, green 0, red 255, so the pen
     * color becomes 0xFFFF0000. Nothing happens until the pen panel exists.
     */
    private void onColorPicker(int color) {

        if (mSpenSettingPenLayout == null) return;

        if (mSpenSettingPenInfo == null) {
            mSpenSettingPenInfo = new SpenSettingPenInfo();
        }

        int alpha, red, green, blue;
        alpha = (color >> 24) & 0xFF;
        blue = (color >> 16) & 0xFF;
        green = (color >> 8) & 0xFF;
        red = (color >> 0) & 0xFF;
        color = Color.argb(alpha, red, green, blue);
        mSpenSettingPenInfo.color = color;

        // The panel update is posted to the view's thread, while the info field is changed
        // immediately.
        mView.post(new Runnable() {
            @Override
            public void run() {
                mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
            }
        });
    }

    /**
     * Places a visible panel above or below the toolbar on whichever side of the canvas has more
     * room. Nothing happens for a hidden panel or a null or empty toolbar rectangle. The new
     * layout parameters are applied in a posted task.
     */
    private void rearrageSettingView(int type, RectF toolbarRect) {
        // Rearrange setting view to proper position. - start
        if ((type == SETTING_PEN && mSpenSettingPenLayout != null && mSpenSettingPenLayout.getVisibility() != View.VISIBLE) ||
                (type == SETTING_REMOVER && mSpenSettingRemoverLayout != null && mSpenSettingRemoverLayout.getVisibility() != View.VISIBLE) ||
                (type == SETTING_SELECTION && mSpenSettingSelectionLayout != null && mSpenSettingSelectionLayout.getVisibility() != View.VISIBLE)){
            return;
        }

        if( toolbarRect == null || toolbarRect.isEmpty() ){
            return;
        }

        RelativeLayout.LayoutParams lp, lpPrev;
        int margin;

        int mCanvasLayoutPos[] = new int[2];
        mCanvasLayout.getLocationInWindow(mCanvasLayoutPos);

        // Pen Setting info margin
        margin = (int) mContext.getResources().getDimension(R.dimen.handwriting_pen_setting_popup_margin);

        // Canvas layout size
        int parentWidth = mCanvasLayout.getWidth();
        // Orientation comes from the canvas layout's own proportions, not the device
        // configuration; a square canvas counts as portrait.
        int parentHeight = mCanvasLayout.getHeight();
        int orientation = (parentWidth > parentHeight) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        // Select a large space
        int canvasSpaceUp = Math.round(toolbarRect.top) - margin * 2;
        // Example with canvas height 1000, toolbar top 200 and bottom 260, margin 10: space up =
        // 200 - 20 = 180 and space down = max(1000 - 260 - 20, 0) = 720, so the panel goes below
        // the toolbar.
        int canvasSpaceDown = Math.round(toolbarRect.bottom);
        canvasSpaceDown = Math.max(parentHeight - canvasSpaceDown - margin * 2, 0);

        // A side must offer at least 2.5 setting-title heights; anything smaller is enlarged
        // below.
        int minHeight = (int)(mContext.getResources().getDimension(R.dimen.common_setting_title_layout_height)*2.5f);

        // Set to up or down direction
        if (canvasSpaceUp >= canvasSpaceDown) {
            // a space smaller than the minimum height is enlarged
            if (canvasSpaceUp < minHeight) {
                // A chosen side that is too small grows to the whole canvas height when the
                // minimum fits inside it, otherwise to the minimum. Enlarged to the full height,
                // the margin formula below pins the panel against the opposite edge with no gap.
                canvasSpaceUp = (minHeight < parentHeight) ? parentHeight : minHeight;
            }
            // One more margin is reserved on the chosen side; continuing the example, space down
            // 720 becomes 710.
            canvasSpaceUp -= margin;
        } else {
            // a space smaller than the minimum height is enlarged
            if (canvasSpaceDown < minHeight) {
                canvasSpaceDown = (minHeight < parentHeight) ? parentHeight : minHeight;
            }
            canvasSpaceDown -= margin;
        }

        switch (type){
            case SETTING_PEN:
                if( mSpenSettingPenLayout != null ) {
                    lpPrev = (RelativeLayout.LayoutParams) mSpenSettingPenLayout.getLayoutParams();
                    lp = new RelativeLayout.LayoutParams(lpPrev.width, lpPrev.height);
                    Log.d(TAG, "rearrageSettingView SETTING_PEN param(w : " + lpPrev.width + ", h :" + lpPrev.height + ")");

                    // Set layout params of pen setting - start
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE && lpPrev.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        // Only the pen panel has this case: in a landscape canvas with a fixed
                        // panel height it is pinned to the top with equal margins, whatever the
                        // toolbar position.
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        lp.topMargin = margin;
                        lp.bottomMargin = margin;
                    } else {
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        if (canvasSpaceUp >= canvasSpaceDown) {
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            lp.topMargin = margin;
                            // Bottom-aligned above the toolbar: the bottom margin keeps the panel
                            // out of the region below the usable space.
                            lp.bottomMargin = Math.max(parentHeight - canvasSpaceUp - margin, 0);
                        } else {
                            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            // Continuing the example: top margin = max(1000 - 710 - 10, 0) = 280,
                            // so the panel sits below the toolbar area with a 10-pixel bottom
                            // margin.
                            lp.topMargin = Math.max(parentHeight - canvasSpaceDown - margin, 0);
                            lp.bottomMargin = margin;
                        }
                    }
                    final RelativeLayout.LayoutParams layoutParam = lp;
                    // Set layout params of pen setting - end

                    mSpenSettingPenLayout.setIndicatorPosition(-1);
                    // Applied in a posted task that rechecks the field, since the panel may be
                    // closed before the task runs.
                    mSpenSettingPenLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpenSettingPenLayout != null) {
                                mSpenSettingPenLayout.setLayoutParams(layoutParam);
                            }
                        }
                    });
                }
                break;
            case SETTING_REMOVER:
                if( mSpenSettingRemoverLayout != null ) {
                    lpPrev = (RelativeLayout.LayoutParams) mSpenSettingRemoverLayout.getLayoutParams();
                    lp = new RelativeLayout.LayoutParams(lpPrev.width, lpPrev.height);
                    Log.d(TAG, "rearrageSettingView SETTING_REMOVER param(w : " + lpPrev.width + ", h :" + lpPrev.height + ")");

                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    if (canvasSpaceUp >= canvasSpaceDown) {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        lp.topMargin = margin;
                        lp.bottomMargin = Math.max(parentHeight - canvasSpaceUp - margin, 0);
                    } else {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        lp.topMargin = Math.max(parentHeight - canvasSpaceDown - margin, 0);
                        lp.bottomMargin = margin;
                    }

                    mSpenSettingRemoverLayout.setIndicatorPosition(-1);
                    final RelativeLayout.LayoutParams layoutParam = lp;
                    mSpenSettingRemoverLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpenSettingRemoverLayout != null) {
                                mSpenSettingRemoverLayout.setLayoutParams(layoutParam);
                            }
                        }
                    });
                }
                break;
            case SETTING_SELECTION:
                if (mSpenSettingSelectionLayout != null) {
                    lpPrev = (RelativeLayout.LayoutParams) mSpenSettingSelectionLayout.getLayoutParams();
                    lp = new RelativeLayout.LayoutParams(lpPrev.width, lpPrev.height);
                    Log.d(TAG, "rearrageSettingView SETTING_SELECTION param(w : " + lpPrev.width + ", h :" + lpPrev.height + ")");

                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    if (canvasSpaceUp >= canvasSpaceDown) {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        lp.topMargin = margin;
                        lp.bottomMargin = Math.max(parentHeight - canvasSpaceUp - margin, 0);
                    } else {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        lp.topMargin = Math.max(parentHeight - canvasSpaceDown - margin, 0);
                        lp.bottomMargin = margin;
                    }

                    mSpenSettingSelectionLayout.setIndicatorPosition(-1);
                    final RelativeLayout.LayoutParams layoutParam = lp;
                    mSpenSettingSelectionLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpenSettingSelectionLayout != null) {
                                mSpenSettingSelectionLayout.setLayoutParams(layoutParam);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
        // Rearrange setting view to proper position. - end
    }

    /**
     * May return null, for example once the handle is zero; callers check for null.
     */
    public SpenPageDoc getPageDoc() {

        return Native_getPageDoc(nativeWriting);
    }


    /**
     * Ids 1 to 5 match the SETTING_* constants for the same panels; ZOOMPAD has no panel and marks
     * an open easy writing pad. saveState stores these ids in slot 0.
     */
    enum SaveInstanceState {

        NONE(0),
        SETTING_PEN(1),
        SETTING_REMOVER(2),
        SETTING_SELECTION(3),
        SETTING_COLORPICKER_POPUP(4),
        SETTING_COLORPICKER_SPOID(5),
        ZOOMPAD(6);

        private int mId;

        SaveInstanceState(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        /**
         * Linear scan over the constants; an id that matches none gives NONE, so restoreState
         * reopens no panel.
         */
        public static SaveInstanceState getTypeById(int id) {
            for (SaveInstanceState type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return NONE;
        }


    }

    public ArrayList<Integer> saveState() {
        // check opened setting view.
        SaveInstanceState saveInstanceState = SaveInstanceState.NONE;
        // Checks run in order and later matches win, so the spoid outranks the color picker popup,
        // which outranks any visible panel, and an open easy writing pad outranks everything.
        if (mSpenSettingPenLayout != null && mSpenSettingPenLayout.getVisibility() == View.VISIBLE) {
            saveInstanceState = SaveInstanceState.SETTING_PEN;
        }
        if (mSpenSettingRemoverLayout != null && mSpenSettingRemoverLayout.getVisibility() == View.VISIBLE) {
            saveInstanceState = SaveInstanceState.SETTING_REMOVER;
        }
        if (mSpenSettingSelectionLayout != null && mSpenSettingSelectionLayout.getVisibility() == View.VISIBLE) {
            saveInstanceState = SaveInstanceState.SETTING_SELECTION;
        }
        if (mSpenSettingPenLayout != null && mSpenSettingPenLayout.isColorPickerPopupVisible()) {
            saveInstanceState = SaveInstanceState.SETTING_COLORPICKER_POPUP;
        }
        if (mSpenSettingPenLayout != null && mSpenSettingPenLayout.isColorSpoidVisible()) {
            saveInstanceState = SaveInstanceState.SETTING_COLORPICKER_SPOID;
        }
        boolean zoompad = Native_isEasyWritingPadEnabled(nativeWriting);
        if (zoompad) {
            Log.d(TAG, "Native_isEasyWritingPadEnabled() = true");
            saveInstanceState = SaveInstanceState.ZOOMPAD;
        } else {
            Log.d(TAG, "Native_isEasyWritingPadEnabled() = false");
        }

        ArrayList<Integer> savelist = new ArrayList<Integer>();
        // Adding at indices 0, 1 and 2 of a list that grows by one each time is the same as
        // appending, so the slot constants match list positions.
        savelist.add(RESTORE_ID, saveInstanceState.getId());
        // current action check - penMode / EraserMode...
        int action = Native_getAction(nativeWriting);

        savelist.add(RESTORE_ACTION, action);
        // Check selected object
        SpenPageDoc pageDoc = getPageDoc();
        // The count is stored even when it is zero; without a page doc the list ends after the
        // action slot.
        if (pageDoc != null) {
            ArrayList<SpenObjectBase> objectList = new ArrayList<SpenObjectBase>();
            Native_getControlObject(nativeWriting, objectList);
            savelist.add(RESTORE_CONTROL, objectList.size());
            if (objectList.size() > 0) {

                // Empty TextBox: store a marker and its top position instead of the object index.
                if (objectList.size() == 1) {
                    // A lone text box that is empty, shows no hint text and is not a template
                    // cannot be found again by index, so it is saved as [id, action, 1, -444,
                    // top], with the top coordinate truncated to an int.
                    SpenObjectBase obj = objectList.get(0);
                    if (obj.getType() == 2) {
                        SpenObjectTextBox textBox = (SpenObjectTextBox) obj;
                        if (!textBox.isHintTextEnabled() && !textBox.getTemplateProperty()
                                && TextUtils.isEmpty(textBox.getText())) {
                            Log.d(TAG, "saveState empty textbox");
                            savelist.add(RESTORE_EMPTH_TEXTBOX);
                            savelist.add((int) textBox.getRect().top);
                            return savelist;
                        }
                    }
                }

                // Each index comes from the page doc; if a lookup throws, the error is logged and
                // the indices already added are kept.
                try {
                    int count = 1; // savelist.add index
                    for (SpenObjectBase object : objectList) {
                        int index = pageDoc.getObjectIndex(object);
                        savelist.add(RESTORE_CONTROL + count, index);
                        count++;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "saveState", e);
                }
            }
        }
        return savelist;
    }

    /**
     * Only the zoom pad height ratio is saved in float form.
     */
    public ArrayList<Float> saveFloatState() {
        ArrayList<Float> savelist = new ArrayList<Float>();
        savelist.add(RESTORE_FLOAT_ZOOMPAD_HEIGHT, Native_getZoomPadHeightRatio(nativeWriting));
        return savelist;
    }

    /**
     * Reopens the saved panel, restores the native action, then re-creates the control: either a
     * new empty text box at the saved top, or a selection of the saved objects. A null list does
     * nothing; the zoom pad is re-enabled only when a float list is also given.
     */
    public void restoreState( ArrayList<Integer> savelist, ArrayList<Float>floatList) {

        if( savelist == null ) return;

        SaveInstanceState saveInstanceState = SaveInstanceState.getTypeById(savelist.get(RESTORE_ID));
        switch (saveInstanceState) {
            case SETTING_PEN:
                onVisibleChanged(SETTING_PEN);
                break;
            case SETTING_REMOVER:
                onVisibleChanged(SETTING_REMOVER);
                break;
            case SETTING_SELECTION:
                onVisibleChanged(SETTING_SELECTION);
                break;
            case SETTING_COLORPICKER_POPUP:
                // The popup and the spoid are shown directly on the pen panel without going
                // through settingVisible, so the pen panel's own visibility is left as it is.
                initSettingLayout(SETTING_PEN);
                mSpenSettingPenLayout.showColorPickerPopup();
                break;
            case SETTING_COLORPICKER_SPOID:
                initSettingLayout(SETTING_PEN);
                mSpenSettingPenLayout.showColorSpoid();
                break;
            case ZOOMPAD:
                if (floatList != null) {
                    Log.d(TAG, "Native_setEasyWritingPadEnabled()");
                    Native_setEasyWritingPadEnabled(nativeWriting, true);
                }
                break;
            default:
                break;
        }

        // Restore current action check - penMode / EraserMode...
        Native_setAction(nativeWriting, savelist.get(RESTORE_ACTION));
        // Slot 2 is read only when a page doc exists.
        SpenPageDoc pageDoc = getPageDoc();
        if (pageDoc != null) {

            int controlSize = savelist.get(RESTORE_CONTROL);
            ArrayList<SpenObjectBase> objectList = new ArrayList<SpenObjectBase>();
            // Example for an empty text box list [id, action, 1, -444, 250]: the count is 1, slot
            // 3 holds the marker, slot 4 gives 250, so Native_makeControl receives 250 and the
            // method returns. For [id, action, 2, 5, 7] the objects at page indices 5 and 7 are
            // selected.
            for (int i = 1; i <= controlSize; i++) {
                int index = savelist.get(RESTORE_CONTROL + i);
                if (index == RESTORE_EMPTH_TEXTBOX) {
                    float rectTop = savelist.get(RESTORE_CONTROL + 2);
                    Native_makeControl(nativeWriting, rectTop);
                    Log.d(TAG, "restoreState empty textbox");
                    return;
                }
                try {
                    SpenObjectBase object = pageDoc.getObject(index);
                    objectList.add(object);
                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "restoreState exception", e);
                }
            }
            // Native_makeControl with 0 builds the control around the objects just selected.
            if (objectList.size() > 0) {
                pageDoc.selectObject(objectList);
                Native_makeControl(nativeWriting, 0);
            }
        }

    }

    /**
     * The previous toast is cancelled first, so repeated refusals replace the message instead of
     * queuing it.
     */
    private void onShowRemoverMessage() {
        Log.d(TAG, "onShowRemoverMessage");
        if (mRemoverToastMessage != null) {
            mRemoverToastMessage.cancel();
        }
        mRemoverToastMessage = Toast.makeText(mContext, mContext.getResources().getString(R.string.pen_string_unable_to_erase_heavy_lines), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    public void setComposerActionListener(SpenActionListener l) {
        mComposerActionListener = l;
    }

    /**
     * Forwarded to the composer listener; nothing happens when none is set.
     */
    synchronized private void onZoomInOut(boolean isZoomIn) {

        Log.d(TAG, "onZoomInOut : "+isZoomIn);
        if(mComposerActionListener == null) {
            return;
        }
        if (isZoomIn) {
            mComposerActionListener.zoomIn(null);
        } else {
            mComposerActionListener.zoomOut();
        }
    }

    /**
     * Finds links in the text and returns a hypertext type only when exactly one link is found,
     * writing its start and end offsets into point.x and point.y. Zero or several links return 0
     * and leave point unchanged; null or empty text returns 0.
     */
    private int checkHyperText(String aBuffer, Point point) {
        if (aBuffer == null || aBuffer.isEmpty()) {
            return 0;
        }

        SpannableStringBuilder sp = new SpannableStringBuilder(aBuffer);
        ArrayList<SpenTextSpan> spanList = new ArrayList<SpenTextSpan>();
        // Web, email and map matches are appended to spanList by CustomLinkify; the URLSpans it
        // leaves on the builder are then removed so the later scan only sees phone matches.
        CustomLinkify.addLinks(sp, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES, spanList);
        URLSpan [] old = sp.getSpans(0, sp.length(), URLSpan.class);
        for(int i=old.length-1; i>=0; i--) {
            sp.removeSpan(old[i]);
        }

        // Accepts a phone match only when it is at least 7 characters long: "555-1234" (8) passes,
        // while "12345" (5) is rejected.
        Linkify.MatchFilter telMatchFilter = new Linkify.MatchFilter() {
            public final boolean acceptMatch(CharSequence s, int start, int end) {
                return (end > (start + 6));
            }
        };
        Linkify.addLinks(sp, Patterns.PHONE, "tel:", telMatchFilter, null);

        final URLSpan[] urlSpans = sp.getSpans(0, sp.length(), URLSpan.class);
        for(final URLSpan span : urlSpans) {
            final int start = sp.getSpanStart(span);
            final int end = sp.getSpanEnd(span);
            // Each phone match becomes a text span over the same range and is tagged with
            // hypertext type 3.
            SpenTextSpan textSpan = new SpenTextSpan(16, start, end, 2);
            textSpan.setHypertextType(3);
            spanList.add(textSpan);
        }

        // Date and time matches are appended to the same list, so they also count toward the
        // single-link rule.
        DateTimeLinkify.addLinks(sp, 16, mContext, spanList);

        for (SpenTextSpan span : spanList) {
            Log.d(TAG, "hyperType:" + span.getHypertextType() + ", dateType:" + span.getDateTimeType() +
                    ", [" + span.getStart() + "~" + span.getEnd() + "]");
        }

        if (spanList.size() == 1) {
            SpenTextSpan hypertextSpan = spanList.get(0);
            point.x = hypertextSpan.getStart();
            point.y = hypertextSpan.getEnd();
            return hypertextSpan.getHypertextType();
        } else {
            return 0;
        }
    }

    public void setSpenOnlyMode(boolean isSpenOnly) {
        if( nativeWriting == 0 ) return;

        Native_setPenOnlyMode(nativeWriting, isSpenOnly);
    }

    public boolean isSpenOnlyMode() {
        return nativeWriting != 0 && Native_isPenOnlyMode(nativeWriting);
    }

    /**
     * Maps a page rectangle to view coordinates: subtract the pan, then scale by the zoom.
     * Example: left 150 with pan x 50 and zoom 2 gives (150 - 50) * 2 = 200.
     */
    private RectF getRelativeRect(RectF absRect) {
        RectF relRect = new RectF();
        relRect.left = (absRect.left - mPan.x) * mZoomRatio;
        relRect.top = (absRect.top - mPan.y) * mZoomRatio;
        relRect.right = (absRect.right - mPan.x) * mZoomRatio;
        relRect.bottom = (absRect.bottom - mPan.y) * mZoomRatio;
        return relRect;
    }

    public void setRichCanvasEnabled(boolean enable) {
        if( nativeWriting == 0 ) return;
        Native_setRichCanvasEnabled(nativeWriting, enable);
    }

    /**
     * Reports whether the composer listener consumed the image sheet request; false when no
     * listener is set.
     */
    private boolean onVisibleImageSheet(boolean visible) {
        Log.d(TAG, "onVisibleImageSheet : " + visible);
        boolean isConsumed = false;

        if (mComposerActionListener != null) {
            isConsumed = mComposerActionListener.onVisibleImageSheet(visible);
        }

        return isConsumed;
    }

    /**
     * Text goes into the open text box when there is one; otherwise the native engine adds it as a
     * new text object.
     */
    public void appendTextObject(String str) {
        if( nativeWriting == 0 ) return;

        if (mTextBox != null) {
            appendText(str);
        } else {
            Native_appendTextObject(nativeWriting, str);
        }
    }

    public void appendImageObject(String filepath) {
        if( nativeWriting == 0 ) return;

        Native_appendImageObject(nativeWriting, filepath);
    }

    private UndoRedoTask mUndoRedoTask;

    /**
     * Starts a new task for each request; the task keeps running only while mAction stays
     * ACTION_MOVE.
     */
    private void onStartUpdateHistory(int histIdx) {
        Log.d(TAG, "onStartUpdateHistory : " + histIdx);
        mUndoRedoTask = new UndoRedoTask();
        mUndoRedoTask.execute(histIdx);
    }

    /**
     * Repeats a history update while the finger keeps moving. Each pass runs Native_updateHistory
     * on the UI thread and blocks until it finishes, then sleeps 300 ms if it reported true and
     * 100 ms otherwise. If the last touch action is not a move when the task starts, it returns at
     * once.
     */
    class UndoRedoTask extends AsyncTask<Integer, Void, Boolean> {

        private boolean mIsScroll = false;
        private Handler mHandler;

        @Override
        protected Boolean doInBackground(final Integer... params) {

            Log.d(TAG, "UndoRedoTask doInBackground : " + params[0]);
            final Integer type = params[0];

            // Keep updating the history on the UI thread while the touch is moving
            while ( mAction == MotionEvent.ACTION_MOVE ) {
                // Reset before each pass so the value read after the wait comes from this pass's
                // update.
                mIsScroll = false;

                BlockingOnUIRunnable runnable = new BlockingOnUIRunnable(mView,
                        new BlockingOnUIRunnableListener() {
                            @Override
                            public void onRunOnUIThread() {
                                mIsScroll = Native_updateHistory(nativeWriting, type);
                            }
                        });
                runnable.startOnUiAndWait();

                Log.d(TAG, "UndoRedoTask doInBackground : " + mIsScroll);
                if(mIsScroll)
                    SystemClock.sleep(300);
                else
                    SystemClock.sleep(100);
            }

            return true;
        }

    }


    /**
     * Picks a drawable for the tool type and turns it into a PointerIcon. The pen icon reflects
     * the current pen name, color and zoomed size; the eraser icon depends on remover type 0 or 1;
     * resize and rotate icons follow the single selected object's rotation. Returns null for other
     * types, for an eraser type other than 0 or 1, or below API 24, where PointerIcon.create is
     * not available.
     */
    public PointerIcon getPointerIcon(int toolType) {

        Drawable icon = null;
        PointF hotspot = new PointF(50, 50);

        switch( toolType ) {
            case 6 : // pen
                // Newer platforms use a hotspot of (50, 100) for the pen icon, older ones (30,
                // 50); other icons keep the default (50, 50).
                if( Build.VERSION.SDK_INT > 23 ) {
                    hotspot.set(50, 100);
                } else {
                    hotspot.set(30, 50);
                }
                icon = mToolTip.getDrawableImage(mSpenSettingPenInfo.name, mSpenSettingPenInfo.color, mSpenSettingPenInfo.size * mZoomRatio);
                break;
            case 7 : // eraser
                if( mSpenSettingRemoverInfo.type == 0 ) {
                    icon = mToolTip.getDrawableRemoverImage(20);
                } else if( mSpenSettingRemoverInfo.type == 1) {
                    icon = mToolTip.getDrawableRemoverImage(40);
                }
                break;
            case 8 : // selection
                icon = mToolTip.getDrawableSelectionImage(mSpenSettingSelectionInfo.type);
                break;
            case 9 : // hover
                icon = mToolTip.getDrawableHoverImage();
                break;
            case 10: // object moving
                icon = mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, 0, hotspot);
                break;
            case 11:
                icon = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_00", 25, 25, getObjectRotation(), hotspot);
                break;
            case 12:
                icon = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_01", 25, 25, getObjectRotation(), hotspot);
                break;
            case 13:
                icon = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_02", 25, 25, getObjectRotation(), hotspot);
                break;
            case 14:
                icon = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_03", 25, 25, getObjectRotation(), hotspot);
                break;
            case 15:
                icon = mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, 0, hotspot);
                break;
            case 16: // object rotating
                icon = mToolTip.resizeImage("pen_basic_ic_rotating_mtrl_00", 25, 25, getObjectRotation(), hotspot);
                break;
            default :
                break;
        }

        if (icon != null && Build.VERSION.SDK_INT >= 24) {
            return PointerIcon.create(drawableToBitmap(icon), hotspot.x, hotspot.y);
        }

        return null;
    }

    /**
     * Rotation is used only when exactly one object is selected; otherwise icons are drawn
     * unrotated.
     */
    private float getObjectRotation() {
        SpenPageDoc pageDoc = getPageDoc();
        if( pageDoc != null ) {
            ArrayList<SpenObjectBase> objectList = pageDoc.getSelectedObject();
            if( objectList != null && objectList.size() == 1 ) {
                SpenObjectBase object = objectList.get(0);
                return object.getRotation();
            }
        }
        return 0f;
    }

    /**
     * A BitmapDrawable with a bitmap is returned as is. Any other drawable is drawn into a new
     * bitmap of its intrinsic size, or into a 1x1 bitmap when it reports no intrinsic size, as a
     * ColorDrawable does.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void setToolbarVisible(boolean isVisible) {
        if (nativeWriting != 0) {
            Native_setToolbarVisible(nativeWriting, isVisible);
        }
    }

    /**
     * The control is closed before undoing so no selection is left over objects the undo may
     * change; redo does the same.
     */
    public void undo() {
        if (nativeWriting != 0) {
            Native_closeControl(nativeWriting);
            Native_undo(nativeWriting);
        }
    }

    public void redo() {
        if (nativeWriting != 0) {
            Native_closeControl(nativeWriting);
            Native_redo(nativeWriting);
        }
    }

    public boolean isUndoable() {
        return nativeWriting != 0 && Native_isUndoable(nativeWriting);
    }

    public boolean isRedoable() {
        return nativeWriting != 0 && Native_isRedoable(nativeWriting);
    }

    /**
     * True when a drawing event has occurred since the last pen setting or tool type change.
     */
    public boolean isTouchedAfterPenSetting() {
        return this.mIsTouched;
    }

    private void onShowCalculationPopup(int index, String formula) {
        Log.d(TAG, "onShowCalculationPopup index : " + index + ", text : " + formula);

        if( mSpenWritingControlListener != null ) {
            mSpenWritingControlListener.onShowCalculationPopup(index, formula);
        }
    }

    /**
     * Both calculation methods use the same native call; apply passes cancel = false and cancel
     * passes true.
     */
    public void applyToCalculation(int index) {
        Log.d(TAG, "applyToCalculation index : " + index);

        if (nativeWriting != 0) {
            Native_applyToCalculation(nativeWriting, index, false);
        }
    }

    public void cancelToCalculation(int index) {
        Log.d(TAG, "cancelToCalculation index : " + index);

        if (nativeWriting != 0) {
            Native_applyToCalculation(nativeWriting, index, true);
        }
    }

    /**
     * Returns false whenever the manager is not focused. Otherwise it returns true when the
     * current touch path is longer than mMinStrokeLength; with density 3.0 a 50-pixel drag exceeds
     * the 45-pixel threshold, while a 30-pixel wobble does not.
     */
    public boolean isSkippedLongpress() {
        if (!mIsFocused) {
            return false;
        }

        mTouchMeasure.setPath(mTouchPath, false);

        Log.d(TAG, "mTouchMeasure.getLength() : " + mTouchMeasure.getLength() + ", mMinStrokeLength : " + mMinStrokeLength);
        return (mTouchMeasure.getLength() > mMinStrokeLength);
    }

    public boolean isUseEdgeEffect() {
        return nativeWriting != 0 && Native_isUseEdgeEffect(nativeWriting);
    }

    public void requestShapeRecognition() {
        if (nativeWriting != 0) {
            Native_requestShapeRecognition(nativeWriting);
        }
    }

    /**
     * Executes one command and reports the outcome. The result starts with state "HandWriting",
     * empty parameters and response true. Each case may switch the native action to 2, 4 or 6 (the
     * values the pen, eraser and selection mode checks use), change pen, remover or selection
     * settings, and fill name, attribute and value. The rule id picks between response wordings,
     * and a null type returns null. The view is invalidated at the end so changes are drawn.
     */
    public SpenWritingControl.BixbyResult executeBixby(SpenWritingControl.BixbyType type,
                                                       String ruleId,
                                                       Object cookie,
                                                       boolean isLastState) {
        if (type == null) {
            return null;
        }

        Log.d(TAG, "executeBixby type : " + type.value + ", ruleId : " + ruleId);

        SpenWritingControl.BixbyResult result = new SpenWritingControl.BixbyResult(type);

        result.stateId = "HandWriting";
        result.parameterName = null;
        result.parameterAttribute = null;
        result.parameterValue = null;
        result.response = true;

        switch(type) {

            case HwPen:
                if (ruleId.contentEquals("SamsungNotes_803")) {
                    result.parameterName = "PenMode";
                    result.parameterAttribute = "AlreadyOn";
                } else {
                    result.parameterName = "Penmode";
                    result.parameterAttribute = "Already";
                }

                // "yes" means pen mode was already on; otherwise it is switched on and "no" is
                // reported.
                result.parameterValue = 2 == Native_getAction(nativeWriting) ? "yes" : "no";
                if(result.parameterValue.equals("no")) {
                    Native_setAction(nativeWriting, 2);
                }

                break;

            // Always switches to pen mode first. For the first rule id, a pen name that converts
            // to nothing reports "no" and opens the pen panel. For the second, a missing value
            // reports "Exist"/"no" with response false, an unknown name reports "Valid"/"no", and
            // a valid one clears stateId. Otherwise the converted name is compared with the
            // current pen.
            case HwPenType:
                Native_setAction(nativeWriting, 2);

                String penValue = (String) cookie;
                if (ruleId.contentEquals("SamsungNotes_804")) {
                    result.parameterName = type.name(); // HwPenType
                    String convertedPen = WritingNLG.convertPenName(penValue);

                    if (convertedPen == null || convertedPen.isEmpty()) {
                        result.parameterValue = "no";
                    } else {
                        result.parameterValue = "yes";
                        mSpenSettingPenInfo.name = convertedPen;
                        initSettingLayout(SETTING_PEN);
                        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
                    }

                    result.parameterAttribute = "Valid";
                    if(result.parameterValue.equals("no")) {
                        result.stateId = type.name(); // HwPenType
                        onVisibleChanged(SETTING_PEN);
                    }
                } else if (ruleId.contentEquals("SamsungNotes_2801")) {
                    if (penValue == null || penValue.isEmpty()) {
                        result.stateId = type.name(); // HwPenType
                        result.parameterName = type.name(); // HwPenType
                        result.parameterAttribute = "Exist";
                        result.parameterValue = "no";
                        result.response = false;
                        onVisibleChanged(SETTING_PEN);
                    } else {
                        // Check if penValue is VALID or NOT
                        String convertedPen = WritingNLG.convertPenName(penValue);
                        if (convertedPen == null) {
                            result.stateId = type.name(); // HwPenType
                            result.parameterName = type.name(); // HwPenType
                            result.parameterAttribute = "Valid";
                            result.parameterValue = "no";
                        } else {
                            // if is VALID
                            mSpenSettingPenInfo.name = convertedPen;
                            initSettingLayout(SETTING_PEN);
                            mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
                            result.stateId = null;
                        }
                    }
                } else if (penValue == null || penValue.isEmpty()) {
                    result.stateId = type.name(); // HwPenType
                    result.parameterName = type.name(); // HwPenType
                    result.parameterValue = "no";
                    onVisibleChanged(SETTING_PEN);
                } else {
                    String convertedPen = WritingNLG.convertPenName(penValue);
                    result.parameterName = type.name(); // HwPenType
                    result.parameterAttribute = "Already";

                    if (mSpenSettingPenInfo.name.equals(convertedPen)) {
                        result.parameterValue = "yes";
                    } else {
                        result.parameterValue = "no";
                        mSpenSettingPenInfo.name = convertedPen;
                        initSettingLayout(SETTING_PEN);
                        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
                    }
                }

                break;

            // Raises the pen size level by one, up to 5. Example: level 3 becomes 4 with "no",
            // level 5 reports "yes", and a level below 1 is set to 1 with the value left null.
            case HwBroadPen:
                if (ruleId.contentEquals("SamsungNotes_805")) {
                    result.parameterName = type.name(); // HwBroadPen
                } else {
                    result.parameterName = "PenSize";
                }
                result.parameterAttribute = "Max";

                Native_setAction(nativeWriting, 2);

                int penSizeMax = 5;
                int penSizeMin = 1;
                int penNow = 1;

                initSettingLayout(SETTING_PEN);
                penNow = mSpenSettingPenLayout.getPenSizeLevel();
                if (penNow < penSizeMin) {
                    mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo, penSizeMin);
                } else if ( penNow + 1 <= penSizeMax) {
                    mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo, penNow + 1);
                    result.parameterValue = "no";
                } else {
                    result.parameterValue = "yes";
                }

                break;

            // Lowers the pen size level by one, down to 1. Example: level 3 becomes 2 with "no",
            // level 1 reports "yes", and a level above 5 is set to 1 with the value left null.
            case HwFinePen:
                if (ruleId.contentEquals("SamsungNotes_806")) {
                    result.parameterName = type.name(); // HwFinePen
                } else {
                    result.parameterName = "PenSize";
                }
                result.parameterAttribute = "Min";

                Native_setAction(nativeWriting, 2);

                int penSizeMax2 = 5;
                int penSizeMin2 = 1;
                int penNow2 = 1;

                initSettingLayout(SETTING_PEN);
                penNow2 = mSpenSettingPenLayout.getPenSizeLevel();

                if (penNow2 > penSizeMax2) {
                    mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo, penSizeMin2);
                } else if ( penNow2 - 1 >= penSizeMin2) {
                    mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo, penNow2 - 1);
                    result.parameterValue = "no";
                } else {
                    result.parameterValue = "yes";
                }

                break;

            // Switches to pen mode, then sets the color converted from the command text. An empty
            // value opens the pen panel and reports it missing; in the last branch the new color
            // is compared with the current one, so "yes" means it was already in use.
            case HwPenColor:
                Native_setAction(nativeWriting, 2);

                String colorValue = (String) cookie;

                if (ruleId.contentEquals("SamsungNotes_807")) {
                    result.parameterName = type.name(); // HwPenColor

                    if( colorValue == null || colorValue.isEmpty() ) {
                        onVisibleChanged(SETTING_PEN);
                        result.stateId = type.name(); // HwPenColor
                        result.parameterAttribute = "Exist";
                        result.parameterValue = "no";
                    } else {
                        mSpenSettingPenInfo.color = WritingNLG.convertPenColor(colorValue);
                        initSettingLayout(SETTING_PEN);
                        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
                        result.parameterAttribute = "Valid";
                        result.parameterValue = "yes";
                    }
                } else if (ruleId.contentEquals("SamsungNotes_2801")) {
                    if (colorValue == null || colorValue.isEmpty()) {
                        result.stateId = type.name(); // HwPenColor
                        result.parameterName = type.name(); // HwPenColor
                        result.parameterAttribute = "Exist";
                        result.parameterValue = "no";
                        onVisibleChanged(SETTING_PEN);
                    } else {
                        result.parameterName = type.name(); // HwPenColor
                        result.parameterAttribute = "Valid";
                        result.parameterValue = "yes";
                        int convertedColor = WritingNLG.convertPenColor(colorValue);
                        mSpenSettingPenInfo.color = convertedColor;
                        initSettingLayout(SETTING_PEN);
                        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
                    }
                } else {
                    if( colorValue == null || colorValue.isEmpty() ) {
                        // setting view
                        onVisibleChanged(SETTING_PEN);

                        result.stateId = SpenWritingControl.BixbyType.HwPenType.name();
                        result.parameterName = type.name(); // HwPenColor
                        result.parameterAttribute = "Valid";
                        result.parameterValue = "no";
                    } else {
                        int convertedColor = WritingNLG.convertPenColor(colorValue);
                        if( mSpenSettingPenInfo.color == convertedColor ) {
                            result.parameterValue = "yes";
                        } else {
                            mSpenSettingPenInfo.color = convertedColor;
                            initSettingLayout(SETTING_PEN);
                            mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
                            result.parameterValue = "no";
                        }

                        result.parameterName = "PenColor";
                        result.parameterAttribute = "Already";
                    }
                }

                break;

            // Action 4 is the value isEraserMode checks; "yes" means eraser mode was already on,
            // otherwise it is switched on.
            case HwEraser:
                if (ruleId.contentEquals("SamsungNotes_808")) {
                    result.parameterName = type.name(); // HwEraser
                    result.parameterAttribute = "ModeAlready";

                    if( 4 == Native_getAction(nativeWriting) ) {
                        result.parameterValue = "yes";
                    } else {
                        Native_setAction(nativeWriting, 4);
                        result.parameterValue = "no";
                    }

                } else {
                    result.parameterName = "Erasemode";
                    result.parameterAttribute = "Already";

                    if( 4 == Native_getAction(nativeWriting) ) {
                        result.parameterValue = "yes";
                    } else {
                        Native_setAction(nativeWriting, 4);
                        result.parameterValue = "no";
                    }
                }

                break;

            // Remover type 1 is forced here. For the other rule id, a mode change is reported
            // first when eraser mode was off; when it was on, "yes" means type 1 was already
            // selected.
            case HwStrokeEraser:
                if (ruleId.contentEquals("SamsungNotes_809")) {
                    Native_setAction(nativeWriting, 4);

                    initSettingLayout(SETTING_REMOVER);
                    mSpenSettingRemoverInfo.type = 1;
                    mSpenSettingRemoverLayout.setInfo(mSpenSettingRemoverInfo);
                } else {
                    initSettingLayout(SETTING_REMOVER);
                    onVisibleChanged(SETTING_NONE);

                    if( 4 != Native_getAction(nativeWriting) ) {
                        result.parameterName = "Erasemode";
                        result.parameterAttribute = "State";

                        result.parameterValue = "no";
                        Native_setAction(nativeWriting, 4);
                        mSpenSettingRemoverInfo.type = 1;
                        mSpenSettingRemoverLayout.setInfo(mSpenSettingRemoverInfo);

                    } else {
                        result.parameterName = "Eraser_linebyline";
                        result.parameterAttribute = "Already";

                        if( mSpenSettingRemoverInfo.type == 1 ) {
                            result.parameterValue = "yes";
                        } else {
                            result.parameterValue = "no";

                            mSpenSettingRemoverInfo.type = 1;
                            mSpenSettingRemoverLayout.setInfo(mSpenSettingRemoverInfo);
                        }
                    }
                }

                break;

            // Same flow as the stroke eraser case, but forcing remover type 0.
            case HwSelectionEraser:
                if (ruleId.contentEquals("SamsungNotes_810")) {
                    Native_setAction(nativeWriting, 4);

                    initSettingLayout(SETTING_REMOVER);
                    mSpenSettingRemoverInfo.type = 0;
                    mSpenSettingRemoverLayout.setInfo(mSpenSettingRemoverInfo);
                } else {
                    initSettingLayout(SETTING_REMOVER);
                    onVisibleChanged(SETTING_NONE);

                    if( 4 != Native_getAction(nativeWriting) ) {
                        result.parameterName = "Erasemode";
                        result.parameterAttribute = "State";

                        result.parameterValue = "no";
                        Native_setAction(nativeWriting, 4);
                        mSpenSettingRemoverInfo.type = 0;
                        mSpenSettingRemoverLayout.setInfo(mSpenSettingRemoverInfo);

                    } else {
                        result.parameterName = "Eraser_touchedarea";
                        result.parameterAttribute = "Already";

                        if( mSpenSettingRemoverInfo.type == 0 ) {
                            result.parameterValue = "yes";
                        } else {
                            result.parameterValue = "no";

                            mSpenSettingRemoverInfo.type = 0;
                            mSpenSettingRemoverLayout.setInfo(mSpenSettingRemoverInfo);
                        }
                    }
                }

                break;

            // The first rule id clears without checking; the other reports "no" and clears nothing
            // when the page has no objects. getPageDoc is not null-checked here.
            case HwDeleteAll:
                if (ruleId.contentEquals("SamsungNotes_811")) {
                    Native_clearAll(nativeWriting);
                } else {
                    result.parameterName = "Erase";
                    result.parameterAttribute = "Possible";

                    SpenPageDoc pageDoc = getPageDoc();
                    int objectCount = pageDoc.getObjectCount(false);
                    if (objectCount == 0) {
                        result.parameterValue = "no";
                    } else {
                        result.parameterValue = "yes";
                        Native_clearAll(nativeWriting);
                    }
                }
                break;

            // Action 6 is the value isSelectionMode checks.
            case HwSelectionMode:
                if (ruleId.contentEquals("SamsungNotes_812")) {
                    result.parameterName = type.name(); // HwSelectionMode
                    result.parameterAttribute = "AlreadyOn";
                } else {
                    result.parameterName = "Selectionmode";
                    result.parameterAttribute = "Already";
                }

                if( 6 == Native_getAction(nativeWriting) ) {
                    result.parameterValue = "yes";
                } else {
                    Native_setAction(nativeWriting, 6);
                    result.parameterValue = "no";
                }

                break;

            // Selection type 0 is forced; when selection mode was already on, "yes" means type 0
            // was already active. The next case does the same for type 1.
            case HwFreeSelectionMode:
                if (ruleId.contentEquals("SamsungNotes_813")) {
                    Native_setAction(nativeWriting, 6);

                    initSettingLayout(SETTING_SELECTION);
                    mSpenSettingSelectionInfo.type = 0;
                    mSpenSettingSelectionLayout.setInfo(mSpenSettingSelectionInfo);
                } else {
                    initSettingLayout(SETTING_SELECTION);
                    onVisibleChanged(SETTING_NONE);

                    if( 6 != Native_getAction(nativeWriting) ) {
                        Native_setAction(nativeWriting, 6);

                        result.parameterName = "Selectionmode";
                        result.parameterAttribute = "State";

                        result.parameterValue = "no";
                        mSpenSettingSelectionInfo.type = 0;
                        mSpenSettingSelectionLayout.setInfo(mSpenSettingSelectionInfo);

                    } else {
                        result.parameterName = "LassoSelectionMode";
                        result.parameterAttribute = "Already";

                        if( mSpenSettingSelectionInfo.type == 0 ) {
                            result.parameterValue = "yes";
                        } else {
                            result.parameterValue = "no";

                            mSpenSettingSelectionInfo.type = 0;
                            mSpenSettingSelectionLayout.setInfo(mSpenSettingSelectionInfo);
                        }
                    }
                }

                break;

            case HwRectSelectionMode:
                if (ruleId.contentEquals("SamsungNotes_814")) {
                    Native_setAction(nativeWriting, 6);

                    initSettingLayout(SETTING_SELECTION);
                    mSpenSettingSelectionInfo.type = 1;
                    mSpenSettingSelectionLayout.setInfo(mSpenSettingSelectionInfo);
                } else {
                    initSettingLayout(SETTING_SELECTION);
                    onVisibleChanged(SETTING_NONE);

                    if( 6 != Native_getAction(nativeWriting) ) {
                        Native_setAction(nativeWriting, 6);

                        result.parameterName = "Selectionmode";
                        result.parameterAttribute = "State";

                        result.parameterValue = "no";
                        mSpenSettingSelectionInfo.type = 1;
                        mSpenSettingSelectionLayout.setInfo(mSpenSettingSelectionInfo);

                    } else {
                        result.parameterName = "LassoSelectionMode";
                        result.parameterAttribute = "Already";

                        if( mSpenSettingSelectionInfo.type == 1 ) {
                            result.parameterValue = "yes";
                        } else {
                            result.parameterValue = "no";

                            mSpenSettingSelectionInfo.type = 1;
                            mSpenSettingSelectionLayout.setInfo(mSpenSettingSelectionInfo);
                        }
                    }
                }

                break;

            case HwUndo:
                result.parameterName = "Undo";
                result.parameterAttribute = "Possible";

                if( isUndoable() ) {
                    undo();
                    result.parameterValue = "yes";
                } else {
                    result.parameterValue = "no";
                }
                break;

            case HwRedo:
                result.parameterName = "Redo";
                result.parameterAttribute = "Possible";

                if( isRedoable() ) {
                    redo();
                    result.parameterValue = "yes";
                } else {
                    result.parameterValue = "no";
                }
                break;

            // Not handled in this manager; response false reports that.
            case HwPageExpand:
                result.response = false;
                break;
            // The state id is set only when this is the last command in the sequence.
            case HwOpenPenSetting:
                if (isLastState) result.stateId = type.name();
                else result.stateId = null;
                result.parameterName = "HandWriting";
                result.parameterAttribute = "Possible";
                result.parameterValue = "yes";
                Native_setAction(nativeWriting, 2); //action changes to writing
                onVisibleChanged(SETTING_PEN);  //setting view opened
                break;

            case HwClosePenSetting:
                initSettingLayout(SETTING_PEN);
                result.parameterName = "PenSettings_open";
                result.parameterAttribute = "AlreadyOn";
                if (mSpenSettingPenLayout.getVisibility() == View.VISIBLE) {
                    onVisibleChanged(SETTING_NONE);
                    result.stateId = type.name();
                    result.parameterValue = "yes";
                } else {
                    result.parameterValue = "no";
                }
                break;

            case HwOpenEraserSetting:
                Native_setAction(nativeWriting, 4); //action changes to eraser
                initSettingLayout(SETTING_REMOVER);
                result.parameterName = "EraserSettings_open";
                result.parameterAttribute = "AlreadyOn";
                if (mSpenSettingRemoverLayout.getVisibility() == View.VISIBLE) {
                    result.parameterValue = "yes";
                } else {
                    onVisibleChanged(SETTING_REMOVER);
                    result.parameterValue = "no";
                }
                break;

            case HwCloseEraserSetting:
                initSettingLayout(SETTING_REMOVER);
                result.parameterName = "EraserSettings_open";
                result.parameterAttribute = "AlreadyOn";
                if (mSpenSettingRemoverLayout.getVisibility() == View.VISIBLE) {
                    onVisibleChanged(SETTING_NONE);
                    result.parameterValue = "yes";
                } else {
                    result.parameterValue = "no";
                }
                break;

            case HwOpenSelectionSetting:
                Native_setAction(nativeWriting, 6); //action changes to selection
                initSettingLayout(SETTING_SELECTION);
                result.parameterName = "SelectionMode_open";
                result.parameterAttribute = "AlreadyOn";
                if (mSpenSettingSelectionLayout.getVisibility() == View.VISIBLE) {
                    result.parameterValue = "yes";
                } else {
                    onVisibleChanged(SETTING_SELECTION);
                    result.parameterValue = "no";
                }
                break;

            case HwCloseSelectionSetting:
                initSettingLayout(SETTING_SELECTION);
                result.parameterName = "SelectionMode_open";
                result.parameterAttribute = "AlreadyOn";
                if (mSpenSettingSelectionLayout.getVisibility() == View.VISIBLE) {
                    onVisibleChanged(SETTING_NONE);
                    result.parameterValue = "yes";
                } else {
                    result.parameterValue = "no";
                }
                break;

            case HwOpenColorPicker:
                if(isLastState) result.stateId = type.name();
                else
                result.stateId = null;
                result.parameterName = "PencolorPicker";
                result.parameterAttribute = "Already";
                Native_setAction(nativeWriting, 2); //action changes to writing
                initSettingLayout(SETTING_PEN);
                if (mSpenSettingPenLayout.isColorPickerPopupVisible()) {
                    result.parameterValue = "yes";
                } else {
                    result.parameterValue = "no";
                    onVisibleChanged(SETTING_COLORPICKER);
                }
                break;

            case HwCloseColorPicker:
                if (isLastState) result.stateId = SpenWritingControl.BixbyType.HwOpenColorPicker.name();
                else result.stateId = null;
                onVisibleChanged(SETTING_NONE);
                break;

            case HwSpuitToolOn:
                if (isLastState) result.stateId = SpenWritingControl.BixbyType.HwOpenColorPicker.name();
                else result.stateId = null;
                result.parameterName = "EyedropperTool";
                result.parameterAttribute = "AlreadyOn";
                Native_setAction(nativeWriting, 2); //action changes to writing
                initSettingLayout(SETTING_PEN);
                if (mSpenSettingPenLayout.isColorSpoidVisible()) {
                    result.parameterValue = "yes";
                } else {
                    result.parameterValue = "no";
                    onVisibleChanged(SETTING_SPUIT); // spuit tool on
                }
                break;

            case HwSpuitToolOff:
                result.parameterName = "EyedropperTool";
                result.parameterAttribute = "AlreadyOn";
                initSettingLayout(SETTING_PEN);
                if (mSpenSettingPenLayout.isColorSpoidVisible()) {
                    result.parameterValue = "yes";
                    onVisibleChanged(SETTING_NONE); // spuit tool off
                } else {
                    result.parameterValue = "no";
                }
                break;

            // Applies the most recent color picker color, the first list entry, and closes all
            // panels. With an empty recent list nothing changes, and the result only reports that
            // a recent color exists.
            case HwRecentColor:
                result.stateId = SpenWritingControl.BixbyType.HwOpenColorPicker.name();
                Native_setAction(nativeWriting, 2); //action changes to writing
                initSettingLayout(SETTING_PEN);
                ArrayList<Integer> mRecentColors = mSpenSettingPenLayout.getColorPickerRecentColors();
                if (mRecentColors != null && mRecentColors.size() > 0) {
                    result.parameterName = "Pencolor";
                    result.parameterAttribute = "Already";
                    if (mRecentColors.get(0) == mSpenSettingPenInfo.color) {
                        result.parameterValue = "yes";
                    } else {
                        result.parameterValue = "no";
                        mSpenSettingPenInfo.color = mRecentColors.get(0);
                        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
                    }
                } else {
                    result.parameterName = "RecentlyUsedColor";
                    result.parameterAttribute = "Exist";
                    result.parameterValue = "yes";
                }
                onVisibleChanged(SETTING_NONE);
                break;

            case HwSelectedRecentColor:
                result.stateId = SpenWritingControl.BixbyType.HwOpenColorPicker.name();
                Native_setAction(nativeWriting, 2); //action changes to writing
                initSettingLayout(SETTING_PEN);
                String recentColorIndex = (String) cookie;
                if (recentColorIndex != null && !recentColorIndex.isEmpty()) {
                    // The command carries a 1-based index, so "2" selects the second recent color
                    // at list position 1. Integer.decode also accepts forms such as "0x2", and a
                    // non-numeric string makes it throw. An index outside 1 to the list size
                    // reports "Valid"/"no" and leaves the panels open.
                    Integer colorIndex = Integer.decode(recentColorIndex);
                    ArrayList<Integer> recentColors = mSpenSettingPenLayout.getColorPickerRecentColors();
                    if (recentColors != null && colorIndex >= 1 && recentColors.size() >= colorIndex) {
                        result.parameterName = "Pencolor";
                        result.parameterAttribute = "Already";
                        if (recentColors.get(colorIndex-1) == mSpenSettingPenInfo.color) {
                            result.parameterValue = "yes";
                        } else {
                            result.parameterValue = "no";
                            mSpenSettingPenInfo.color = recentColors.get(colorIndex-1);
                            mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
                        }
                        onVisibleChanged(SETTING_NONE);
                    } else {
                        result.parameterAttribute = "Valid";
                        result.parameterValue = "no";
                    }
                } else {
                    result.parameterName = "RecentColorIndex";
                    result.parameterAttribute = "Exist";
                    result.parameterValue = "no";
                }
                break;
            // Sets level 5 unless it is already active; the next case does the same for level 1.
            // Both set stateId to "Composer".
            case HwPenMaxSize:
                Native_setAction(nativeWriting, 2);
                result.stateId = "Composer";
                result.parameterName = "PenSize";
                result.parameterAttribute = "Max";
                initSettingLayout(SETTING_PEN);
                int maxPenSize = mSpenSettingPenLayout.getPenSizeLevel();
                if (maxPenSize == 5) {
                    result.parameterValue = "yes";
                } else {
                    mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo, 5);
                    result.parameterValue = "no";
                }
                break;
            case HwPenMinSize:
                Native_setAction(nativeWriting, 2);
                result.stateId = "Composer";
                result.parameterName = "PenSize";
                result.parameterAttribute = "Min";
                initSettingLayout(SETTING_PEN);
                int minPenSize = mSpenSettingPenLayout.getPenSizeLevel();
                if (minPenSize == 1) {
                    result.parameterValue = "yes";
                } else {
                    mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo, 1);
                    result.parameterValue = "no";
                }
                break;

            case HwPenStep:
                Native_setAction(nativeWriting, 2);
                initSettingLayout(SETTING_PEN);
                String penStep = (String) cookie;
                if (penStep == null || penStep.isEmpty()) {
                    result.parameterName = type.name(); // HwPenStep
                    result.parameterAttribute = "Exist";
                    result.parameterValue = "no";
                } else {
                    // The step must be 1 to 5, the same bounds as getMinPenSizeLevel and
                    // getMaxPenSizeLevel.
                    Integer newPenStep = Integer.decode(penStep);
                    if (newPenStep > 5 || newPenStep < 1) {
                        result.parameterAttribute = "Valid";
                        result.parameterValue = "no";
                    } else {
                        result.parameterName = "Pensize";
                        result.parameterAttribute = "Already";
                        if (mSpenSettingPenLayout.getPenSizeLevel() == newPenStep) {
                            result.parameterValue = "yes";
                        } else {
                            mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo, newPenStep);
                            result.parameterValue = "no";
                        }
                    }
                }
                break;

            // "yes" means the pad was already open; otherwise it is opened and "no" is reported.
            // Closing reports "yes" when there was an open pad to close.
            case HwOpenEasyWritingPad:
                result.stateId = type.name();
                result.parameterName = "Open_EasyWritingPad";
                result.parameterAttribute = "Already";

                if (Native_isEasyWritingPadEnabled(nativeWriting)) {
                    result.parameterValue = "yes";
                } else {
                    Native_setEasyWritingPadEnabled(nativeWriting, true);
                    result.parameterValue = "no";
                }
                break;

            case HwCloseEasyWritingPad:
                result.parameterName = "Open_EasyWritingPad";
                result.parameterAttribute = "Already";

                if (Native_isEasyWritingPadEnabled(nativeWriting)) {
                    result.parameterValue = "yes";
                    Native_setEasyWritingPadEnabled(nativeWriting, false);
                } else {
                    result.parameterValue = "no";
                }
                break;

            default:
                break;
        }

        Log.d(TAG, "executeBixby NLG - " + result.stateId +
                ", " + result.parameterName +
                ", " + result.parameterAttribute +
                ", " + result.parameterValue);

        mView.invalidate();
        return result;
    }

    /**
     * The color picker helpers below create the pen panel if needed, so they work before the panel
     * was ever shown.
     */
    public void hideColorPickerPopup() {
        initSettingLayout(SETTING_PEN);

        mSpenSettingPenLayout.closeColorPickerPopup();
    }

    public boolean isColorPickerPopupVisible() {
        initSettingLayout(SETTING_PEN);

        return mSpenSettingPenLayout.isColorPickerPopupVisible();
    }

    /**
     * The flag is stored only while the handle is open, so isActionLinkEnabled reports the last
     * value the native engine actually received.
     */
    public void setActionLinkEnabled(boolean isActionLink) {
        if (nativeWriting != 0) {
            this.mIsActionLinkEnabled = isActionLink;
            Native_setActionLinkEnabled(nativeWriting, isActionLink);
        }
    }

    public boolean isActionLinkEnabled() {
        return this.mIsActionLinkEnabled;
    }

    /**
     * Enables the easy writing pad feature itself; openEasyWritingPad and closeEasyWritingPad show
     * or hide the pad. The flag is stored only while the handle is open.
     */
    public void setEasyWritingPadEnabled(boolean isEasyWritingPadEnabled) {
        if (nativeWriting != 0) {
            this.mIsEasyWritingPadEnabled = isEasyWritingPadEnabled;
            Native_setEasyWritingPadFeatureEnabled(nativeWriting, isEasyWritingPadEnabled);
        }
    }

    public boolean isEasyWritingPadEnabled() {
        return mIsEasyWritingPadEnabled;
    }

    /**
     * The content is cast to SpenContentHandWriting before forwarding, so only that content type
     * can be passed here.
     */
    private void onTextRecognition(SpenContentBase content) {
        if (mComposerActionListener != null) {
            mComposerActionListener.onTextRecognition((SpenContentHandWriting)content);
        }
    }

    /**
     * Action 2 is treated as pen mode here and throughout the class; 4 is eraser mode and 6
     * selection mode.
     */
    public boolean isPenMode() {
        return (nativeWriting != 0) && (Native_getAction(nativeWriting) == 2);
    }

    public void setPenMode() {
        if (nativeWriting != 0) {
            Native_setAction(nativeWriting, 2);
        }
    }

    public String currentPenType() {
        return mSpenSettingPenInfo.name;
    }

    /**
     * Updates the current info in place and refreshes the pen panel, creating it if needed.
     */
    public void setPenType(String penType) {
        mSpenSettingPenInfo.name = penType;

        initSettingLayout(SETTING_PEN);
        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
    }

    public int currentPenColor() {
        return mSpenSettingPenInfo.color;
    }

    public void setPenColor(int color) {
        mSpenSettingPenInfo.color = color;

        initSettingLayout(SETTING_PEN);
        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo);
    }

    public boolean isSelectionMode() {
        return (nativeWriting != 0) && (Native_getAction(nativeWriting) == 6);
    }

    public void setSelectionMode() {
        if (nativeWriting != 0) {
            Native_setAction(nativeWriting, 6);
        }
    }

    /**
     * Changes the current selection info in place and refreshes the selection panel, creating it
     * if needed.
     */
    public void setSelectionType(int type) {
        mSpenSettingSelectionInfo.type = type;

        initSettingLayout(SETTING_SELECTION);
        mSpenSettingSelectionLayout.setInfo(mSpenSettingSelectionInfo);
    }

    public int getSelectionType() {
        return mSpenSettingSelectionInfo.type;
    }

    public boolean isSelectionPossible() {
        return true;
    }

    public void openSelectionSetting() {
        onVisibleChanged(SETTING_SELECTION);
    }

    public boolean isSelectionSettingOpened() {
        initSettingLayout(SETTING_SELECTION);

        return (mSpenSettingSelectionLayout.getVisibility() == View.VISIBLE);
    }

    public boolean isEraserMode() {
        return (nativeWriting != 0) && (Native_getAction(nativeWriting) == 4);
    }

    public void setEraserMode() {
        if (nativeWriting != 0) {
            Native_setAction(nativeWriting, 4);
        }
    }

    public boolean isEraserPossible() {
        return true;
    }

    public int getEraserType() {
        return mSpenSettingRemoverInfo.type;
    }

    /**
     * Changes the current remover info in place and refreshes the remover panel, creating it if
     * needed.
     */
    public void setEraserType(int type) {
        mSpenSettingRemoverInfo.type = type;

        initSettingLayout(SETTING_REMOVER);
        mSpenSettingRemoverLayout.setInfo(mSpenSettingRemoverInfo);
    }

    public void deleteAll() {
        if (nativeWriting != 0) {
            Native_clearAll(nativeWriting);
        }
    }

    /**
     * Pen size levels run from 1 to 5; the size commands and HwPenStep use the same bounds.
     */
    public int getMaxPenSizeLevel() {
        return 5;
    }

    public int getMinPenSizeLevel() {
        return 1;
    }

    public int getCurrentPenSizeLevel() {
        initSettingLayout(SETTING_PEN);

        return mSpenSettingPenLayout.getPenSizeLevel();
    }

    /**
     * The level is stored in the current info and also given to the panel; a non-zero sizeLevel
     * makes setPenSettingInfo derive the size from it.
     */
    public void setPenSizeLevel(int level) {
        initSettingLayout(SETTING_PEN);

        mSpenSettingPenInfo.sizeLevel = level;
        mSpenSettingPenLayout.setInfo(mSpenSettingPenInfo, level);
    }

    public void openPenSetting() {
        onVisibleChanged(SETTING_PEN);
    }

    public boolean isPenSettingOpened() {
        initSettingLayout(SETTING_PEN);

        return(mSpenSettingPenLayout.getVisibility() == View.VISIBLE);
    }

    public void openEraserSetting() {
        onVisibleChanged(SETTING_REMOVER);
    }

    public boolean isEraserSettingOpened() {
        initSettingLayout(SETTING_REMOVER);

        return (mSpenSettingRemoverLayout.getVisibility() == View.VISIBLE);
    }

    public void openColorPicker() {
        onVisibleChanged(SETTING_COLORPICKER);
    }

    public boolean isColorPickerOpened() {
        initSettingLayout(SETTING_PEN);

        return mSpenSettingPenLayout.isColorPickerPopupVisible();
    }

    public void openSpuit() {
        onVisibleChanged(SETTING_SPUIT);
    }

    public boolean isSpuitOpened() {
        initSettingLayout(SETTING_PEN);

        return mSpenSettingPenLayout.isColorSpoidVisible();
    }

    /**
     * The index is 0-based here, unlike the 1-based index of the recent color command. An
     * out-of-range index or a stored color of 0 changes nothing.
     */
    public void selectRecentColorPickerColor(int index) {
        initSettingLayout(SETTING_PEN);

        ArrayList<Integer> mRecentColors = mSpenSettingPenLayout.getColorPickerRecentColors();
        if (mRecentColors != null && mRecentColors.size() > index) {
            int color = mRecentColors.get(index);
            if( color != 0 ) {
                mSpenSettingPenLayout.setColorPickerColor(color);
            }
        }
    }

    public boolean hasRecentColorPickerColor(int index) {
        initSettingLayout(SETTING_PEN);

        ArrayList<Integer> mRecentColors = mSpenSettingPenLayout.getColorPickerRecentColors();
        return (mRecentColors != null && mRecentColors.size() > index);
    }

    /**
     * Returns the color in the pen panel's info, while getNewColorPickerColor returns the color
     * currently in the picker, which may not have been applied yet.
     */
    public int getCurrentColorPickerColor() {
        initSettingLayout(SETTING_PEN);

        return mSpenSettingPenLayout.getInfo().color;
    }

    public int getNewColorPickerColor() {
        initSettingLayout(SETTING_PEN);

        return mSpenSettingPenLayout.getColorPickerColor();
    }

    public void openEasyWritingPad() {
        if (nativeWriting != 0) {
            Native_setEasyWritingPadEnabled(nativeWriting, true);
        }
    }

    public void closeEasyWritingPad() {
        if (nativeWriting != 0) {
            Native_setEasyWritingPadEnabled(nativeWriting, false);
        }
    }

    public boolean isEasyWritingPadOpened() {
        return (nativeWriting != 0 && Native_isEasyWritingPadEnabled(nativeWriting));
    }

    /**
     * Stores false permanently; the next constructed manager reads it and tells the native engine
     * to hide the guide text. apply() writes to disk asynchronously.
     */
    private void onChangeGuideTextVisible() {
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(KEY_EASYWRITINGPAD_GUIDE_TEXT, false);
            editor.apply();
        }
    }

    /**
     * Native_init receives this manager together with the handle. Every other native method takes
     * the handle as its first argument, and most callers check it is non-zero first.
     */
    private native static void Native_init(WritingManager mnager, long handle);
    private native static void Native_finalize(long handle);

    private native static void Native_setPenSettingInfo(
            long handle,
            String name,
            float size,
            int color,
            String advanedSetting,
            boolean isCurvable,
            boolean isEraserEnabled
    );
    private native static void Native_setRemoverSettingInfo( long handle, int type, float size );
    private native static void Native_setSelectionSettingInfo( long handle, int type );
    private native static void Native_setTextSettingInfo(
            long handle, int align, int bgColor, int bulletType, int color,
            int direction, String font, boolean isRtlMode, int lineIndent, float lineSpacing,
            int lineSpacingType, float size, int style );

    // Selected object.
    private native static RectF Native_getSelectedRect( long handle );
    /**
     * Draws the selection into the given bitmap and appends the selected objects to objectList.
     */
    private native static boolean Native_getSelectedData( long handle, Bitmap thumbnail,
                                                         ArrayList<SpenObjectBase> objectList, RectF rect );

    private native static void Native_inVisibleUpdate( long handle, int type, boolean visible );
    private native static boolean Native_isWritingDrawing( long handle );

    private native static SpenPageDoc Native_getPageDoc( long handle );

    private native static RectF Native_getControlRect( long handle );

    private native static void Native_updateCanvas( long handle );

    private native static void Native_closeControl( long handle );

    private native static PointF Native_getStartPos( long handle );

    private native static void Native_setToolTypeAction( long handle, int toolType, int action );
    private native static int Native_getToolTypeAction( long handle, int toolType );

    private native static void Native_clearAll( long handle );

    private native static void Native_setAction(long handle, int action );
    private native static int Native_getAction(long handle);

    private native static void Native_setEasyWritingPadEnabled(long handle, boolean isEasyWritingPad);
    private native static boolean Native_isEasyWritingPadEnabled(long handle);
    private native static float Native_getZoomPadHeightRatio(long handle);

    private native static void Native_setSettingVisible(long handle, int type, boolean visible);

    private native static void Native_setPenOnlyMode(long handle, boolean isPenOnly);
    private native static boolean Native_isPenOnlyMode(long handle);

    private native static void Native_enableArabicLanguage(long handle, boolean isArabic);

    private native static void Native_moveIntoScreen(long handle, final RectF rect);

    private native static void Native_setRichCanvasEnabled(long handle, boolean enable);

    private native static void Native_appendTextObject(long handle, String text);
    private native static void Native_appendImageObject(long handle, String filepath);

    private native static boolean Native_updateHistory(long handle, int histIdx);

    private native static void Native_setToolbarVisible(long handle, boolean isVisible);

    private native static void Native_undo(long handle);
    private native static void Native_redo(long handle);
    private native static boolean Native_isUndoable(long handle);
    private native static boolean Native_isRedoable(long handle);

    private native static void Native_applyToCalculation(long handle, int index, boolean cancel);

    private native static boolean Native_isUseEdgeEffect(long handle);

    private native static void Native_requestShapeRecognition(long handle);

    /**
     * Receives 0 after a restored selection, or the saved top coordinate when an empty text box is
     * re-created.
     */
    private native static void Native_makeControl(long handle, float rectTop);
    /**
     * Appends the objects under the current control to the caller's list; an empty list means no
     * control is shown.
     */
    private native static void Native_getControlObject(long handle, ArrayList<SpenObjectBase> objectList);

    private  native static void Native_setActionLinkEnabled(long handle, boolean enable);

    private native static void Native_setEasyWritingPadFeatureEnabled(long handle, boolean isZoomPad);

    private native static void Native_setGuideTextVisible(long handle, boolean isVisible);

}
