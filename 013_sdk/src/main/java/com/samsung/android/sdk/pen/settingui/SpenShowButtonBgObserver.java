/*
 * Keeps button backgrounds in line with the system setting show_button_background. The constructor
 * reads the setting once, on API 21 and up, and only when it is on allocates four parallel lists
 * and registers this observer for that setting's URI. addButtonBackground records a view with its
 * image path and colors at the same index in each list and applies the background at once.
 * onChange re-applies every recorded entry, and close unbinds the views, clears and drops the
 * lists and unregisters.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.samsung.android.sdk.pen.util.SPenUtilImage;

import java.util.ArrayList;

/**
 * @hide Show button background change observer
 */
class SpenShowButtonBgObserver extends ContentObserver {

    /**
     * Set button background IDs to background settings change list
     */
    public void addButtonBackground(View styleView, String imgPathName,
            int buttonPressColor, int buttonReleaseColor)
    {
        // Views are recorded only when the setting was on at construction; otherwise the lists are
        // null and the background is set just this once.
        if(SHOW_BTN_BG)
        {
            mViewList.add(styleView);
            mImagePathList.add(imgPathName);
            mOnColorList.add(buttonPressColor);
            mOffColorList.add(buttonReleaseColor);
        }

        setButtonBackground(styleView, imgPathName, buttonPressColor, buttonReleaseColor);
    }

    /**
     * Set background of button
     */
    public void setButtonBackground(View styleView, String imgPathName,
            int buttonPressColor, int buttonReleaseColor)
    {
        // Below API 20 nothing is set. When the setting is off, the ripple uses the release color
        // with no content layer; when it is on, the ripple uses the press color with the image
        // from imgPathName as content. Neither case uses a mask layer.
        if (mSdkVersion > 19) {
            if (!SHOW_BTN_BG || Settings.System.getInt(mContentResolver, "show_button_background", 0) <= 0) {
                styleView.setBackground(
                        new RippleDrawable(mImageUtil.getColorStateList(buttonReleaseColor),
                                null, null));
            } else {
                styleView.setBackground(
                        new RippleDrawable(mImageUtil.getColorStateList(buttonPressColor),
                                mImageUtil.setDrawableImg(imgPathName), null));
            }
        }
    }

    /**
     * Does nothing unless the setting was on at construction, because only then were the lists
     * created and the observer registered.
     */
    public void close() {
        if (SHOW_BTN_BG) {
            for (int i = 0; i < mViewList.size(); i++) {
                View styleView = mViewList.get(i);
                mImageUtil.unbindDrawables(styleView);
                styleView = null;
            }
            mViewList.clear();
            mImagePathList.clear();
            mOnColorList.clear();
            mOffColorList.clear();
            mViewList = null;
            mImagePathList = null;
            mOnColorList = null;
            mOffColorList = null;
            mContentResolver.unregisterContentObserver(this);
            mContentResolver = null;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // The lists are null once close has run or if they were never created, so a late callback
        // does nothing.
        if (mViewList != null) {
            for (int i = 0; i < mViewList.size(); i++) {
                setButtonBackground(mViewList.get(i), mImagePathList.get(i),
                        mOnColorList.get(i), mOffColorList.get(i));
            }
        }
    }

    private ContentResolver mContentResolver;
    private final SPenUtilImage mImageUtil;
    private ArrayList<View> mViewList;
    private ArrayList<String> mImagePathList;
    private ArrayList<Integer> mOnColorList;
    private ArrayList<Integer> mOffColorList;
    private boolean SHOW_BTN_BG = false;// Touchwiz preference value.

    private static final int mSdkVersion = Build.VERSION.SDK_INT;

    public SpenShowButtonBgObserver(Context context, SPenUtilImage imageUtil) {
        // new Handler() binds to the calling thread's Looper, so change callbacks arrive on that
        // thread and construction needs a thread that has a Looper.
        super(new Handler());

        mImageUtil = imageUtil;
        if (mSdkVersion >= 21) {
            try {
                SHOW_BTN_BG = (Settings.System.getInt(context.getContentResolver(),
                          "show_button_background", 0) != 0);
            } catch (NoClassDefFoundError e) {
                // If reading the setting throws NoClassDefFoundError, SHOW_BTN_BG stays false and
                // no observer is registered.
                e.printStackTrace();
            }
        }

        if (SHOW_BTN_BG) {
            mViewList = new ArrayList<View>();
            mImagePathList = new ArrayList<String>();
            mOnColorList = new ArrayList<Integer>();
            mOffColorList = new ArrayList<Integer>();

            mContentResolver = context.getContentResolver();
            mContentResolver.registerContentObserver(
                      Settings.System.getUriFor("show_button_background"), false, this);
        }
    }
}
