/*
 * Finds images either as files in a custom directory or as drawables of the pen SDK package. The
 * constructor picks those resources once: the installed SDK package's, or the caller's own when
 * that package is not found. The plain setDrawableImg lookup is the base of the sized and
 * state-list variants, while the Spr methods take SDK drawables only and never look in the custom
 * directory. Every dp-to-pixel size goes through getIntValueAppliedDensity. unbindDrawables and
 * close are for teardown: the first strips images from a view tree, the second drops the context
 * that resizeImage passes on.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.spr.drawable.Spr;

import java.io.File;

/**
 * Images of the setting panels by name: "name.png" in the caller's custom image directory when it
 * is there, else the pen SDK's drawable of that name. Sizes are in dp, scaled by the ratio given
 * to the constructor.
 */
public class SPenUtilImage {
    /**
     * Not final, because close clears it; after close, resizeImage passes null.
     */
    private Context mContext;
    private Resources mSdkResources;
    private String mSdkPackageName;
    private final String mCustomImagePath;
    private final float mRatio;

    public SPenUtilImage(Context context, String customImagePath, float ratio) {
        mContext = context;
        mCustomImagePath = customImagePath;
        mRatio = ratio;
        try {
            // When the SDK package is not installed, this falls back to the caller's own resources
            // and package name, so the drawables must then come with the app.
            mSdkResources = context.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
            mSdkPackageName = Spen.getSpenPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            mSdkResources = context.getResources();
            mSdkPackageName = context.getPackageName();
        }
    }

    private int getDrawableId(String name) {
        // getIdentifier returns 0 for an unknown name, and the callers turn that into a null
        // drawable.
        return mSdkResources.getIdentifier(name, "drawable", mSdkPackageName);
    }

    public Drawable setDrawableImg(String name) {
        if (mCustomImagePath != null && !mCustomImagePath.isEmpty()) {
            // A file name.png in the custom directory wins over the SDK drawable of the same name.
            File file = new File(mCustomImagePath, name + ".png");
            if (file.exists()) {
                // The file is decoded at full size on every call, with no caching; a file that
                // cannot be decoded gives a null bitmap.
                return new BitmapDrawable(mSdkResources, BitmapFactory.decodeFile(file.getPath()));
            }
        }
        int id = getDrawableId(name);
        return id == 0 ? null : mSdkResources.getDrawable(id, null);
    }

    /**
     * The image scaled to width x height dp.
     */
    public Drawable setDrawableImg(String name, int width, int height) {
        Drawable drawable = setDrawableImg(name);
        // Only bitmaps are rescaled; other drawables, and null, come back unchanged.
        if (drawable instanceof BitmapDrawable) {
            // Sizes are in dp: with ratio 1 and density 2, a size of 24 x 24 becomes 48 x 48
            // pixels. The last argument turns on filtering for a smoother scale.
            Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(),
                    getIntValueAppliedDensity(width), getIntValueAppliedDensity(height), true);
            return new BitmapDrawable(mSdkResources, bitmap);
        }
        return drawable;
    }

    public Drawable setDrawableSelectImg(String normal, String pressed, String focused) {
        // StateListDrawable uses the first state that matches, so pressed wins over focused, and
        // the empty state set, added last, is the fallback.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, setDrawableImg(pressed));
        states.addState(new int[] { android.R.attr.state_focused }, setDrawableImg(focused));
        states.addState(new int[] {}, setDrawableImg(normal));
        return states;
    }

    public Drawable setDrawableSelectedFocusImg(String normal, String selected, String pressed, String focused,
            int width, int height) {
        StateListDrawable states = new StateListDrawable();
        // Selected comes first, so a selected item shows the selected image even while it is
        // pressed or focused.
        states.addState(new int[] { android.R.attr.state_selected }, setDrawableImg(selected, width, height));
        states.addState(new int[] { android.R.attr.state_pressed }, setDrawableImg(pressed, width, height));
        states.addState(new int[] { android.R.attr.state_focused }, setDrawableImg(focused, width, height));
        states.addState(new int[] {}, setDrawableImg(normal, width, height));
        return states;
    }

    public Drawable getSprDrawable(String name) {
        int id = getDrawableId(name);
        // Spr drawables come only from the SDK resources; a custom image with the same name is
        // never consulted.
        return id == 0 ? null : Spr.getDrawable(mSdkResources, id, null);
    }

    public void setSprViewBackground(View view, String name) {
        view.setBackground(getSprDrawable(name));
    }

    public void setSprImageViewDrawable(ImageView view, String name) {
        view.setImageDrawable(getSprDrawable(name));
    }

    public void setSprImageViewDrawable(ImageView view, String name, int width, int height) {
        Drawable drawable = getSprDrawable(name);
        // Bounds are set only when a drawable was found; a null drawable clears the image.
        if (drawable != null) {
            drawable.setBounds(0, 0, getIntValueAppliedDensity(width), getIntValueAppliedDensity(height));
        }
        view.setImageDrawable(drawable);
    }

    public void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public ColorStateList getColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    /**
     * dp to pixels, with the constructor's ratio.
     */
    public int getIntValueAppliedDensity(float value) {
        // 10 dp at ratio 1.5 and density 2 gives round(30) = 30 pixels.
        return Math.round(value * mRatio * mSdkResources.getDisplayMetrics().density);
    }

    /**
     * Drops the backgrounds and drawable callbacks of the view and all its children, so that the
     * images can be freed with the panel.
     */
    public void unbindDrawables(View view) {
        // Recurses depth-first through all descendants; a null view ends that branch.
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback first breaks the drawable's reference back to the view.
            view.getBackground().setCallback(null);
            view.setBackground(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    public void close() {
        // Only the context is dropped: image lookups still work afterwards, but resizeImage then
        // passes a null context.
        mContext = null;
    }

    /**
     * The drawable of id in resources, scaled to width x height.
     */
    public Drawable resizeImage(Resources resources, int id, int width, int height, boolean isKeepWidthAndHeight) {
        return SpenControlUtil.resizeImage(mContext, resources, id, width, height, isKeepWidthAndHeight);
    }
}
