/*
 * Queues view and image name pairs in two parallel lists. loadImage then applies them all in one
 * pass through the SPenUtilImage given at construction.
 */
package com.samsung.android.sdk.pen.util;

import android.view.View;

import java.util.ArrayList;

/**
 * Sets view backgrounds later: the views and image names are gathered first, and loadImage sets
 * them all at once, e.g. when the panel first shows.
 */
public class SpenUtilImageLoader {
    public boolean mLoaded = false;

    private SPenUtilImage mUtilImage;
    private final ArrayList<View> mViews = new ArrayList<View>();
    private final ArrayList<String> mNames = new ArrayList<String>();

    public SpenUtilImageLoader(SPenUtilImage utilImage) {
        mUtilImage = utilImage;
    }

    public void addViewSetBackgroundImageLoad(View view, String name) {
        mViews.add(view);
        mNames.add(name);
    }

    /**
     * The lists are kept, so a second call sets every background again. After close both lists are
     * empty, so nothing is set but mLoaded still becomes true.
     */
    public void loadImage() {
        for (int i = 0; i < mViews.size(); i++) {
            mUtilImage.setViewBackground(mViews.get(i), mUtilImage.setDrawableImg(mNames.get(i)));
        }
        mLoaded = true;
    }

    public void close() {
        mViews.clear();
        mNames.clear();
        mUtilImage = null;
    }
}
