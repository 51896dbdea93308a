/*
 * Abstract base for adapters that create, match and destroy the item a page-turning view shows,
 * and save and restore their state.
 */
package com.peldevo.rmsdk.pdfviewer;

import android.os.Parcelable;
import android.view.View;

public abstract class PageTurnerAdapter {

    static public final int POSITION_UNCHANGED = -1;
    static public final int POSITION_NONE = -2;

    public abstract Object instantiateCurrentItem(View current);
    public abstract void destroyItem(View current, String key, Object objectKey);
    public abstract boolean isViewFromObject(View current, Object o);
    /**
     * Returns POSITION_UNCHANGED for every object unless a subclass overrides it.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }
    public abstract Parcelable saveState();
    public abstract void restoreState(Parcelable state, ClassLoader loader);
}
