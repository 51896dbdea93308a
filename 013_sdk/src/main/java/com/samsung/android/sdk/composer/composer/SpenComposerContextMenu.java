package com.samsung.android.sdk.composer.composer;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Shows a floating text ActionMode for the composer view on API 23+ and forwards its callbacks to
 * the listener. Below API 23 no menu appears, but the menu is still marked as showing.
 */
public class SpenComposerContextMenu implements SpenContextMenuInterface {
    private static final String TAG = "SpenComposerContextMenu";
    /**
     * Values for setMenuType. This class only stores them and never reads them itself.
     */
    public static final int MENU_TYPE_NONE    = 0;
    public static final int MENU_TYPE_COMPOSER = 1;
    public static final int MENU_TYPE_HW_CONTROL  = 2;
    public static final int MENU_TYPE_HW_TEXT  = 3;

    private View mView;

    ActionModeDelegate mTextActionMode;

    private RectF mContentRect;
    private boolean mIsShowing = false;
    private ComposerContextMenuListener mComposerContextMenuListener = null;
    private int mMenuType;

    /**
     * Composer's ContextMenu Event Listener
     */
    public interface ComposerContextMenuListener {
        /**
         * Called when the contextmenu is created.
         *
         * @param mode     The action mode being created
         * @param menu     The menu to add items to
         *
         * @return Whether the action mode should be created.
         */
        boolean onCreateActionMode(Object mode, Menu menu);

        /** Called when a contextmenu item is selected.
         *
         * @param mode The current mode
         * @param item The menu item selected
         *
         * @return Whether the click was handled */
        boolean onActionItemClicked(Object mode, MenuItem item);

        /** Called when the contextmenu deleted. */
        void onContextMenuDeleted();
    }

    /**
     * It takes a parameter through an instance of Composer View and an instance of a listener to manage the menu events.
     * @param view Composer View instance
     * @param listener ComposerContextMenuListener instance
     */
    public SpenComposerContextMenu(View view, ComposerContextMenuListener listener) {
        mView = view;
        mComposerContextMenuListener = listener;

    }

    /**
     * After close(), showContextMenu returns early and listener-backed callbacks return false.
     */
    public void close() {
        mView = null;
        mComposerContextMenuListener = null;
    }

    /**
     * Displays the context menu at a specified position.
     * @param contentRect The content rectangle.
     */
    @Override
    public void showContextMenu(RectF contentRect) {
        Log.d(TAG, "showContextMenu() : " + contentRect);

        if (contentRect == null || mView == null) {
            return;
        }

        // Any earlier menu is finished first so that only one action mode is alive. This uses
        // withNative false, so the listener is not told about the deletion.
        hideContextMenu();
        mContentRect = contentRect;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ActionModeCallbackDelegate actionModeCallback = new ActionModeCallbackDelegate(this);
            mTextActionMode = new ActionModeDelegate();
            // startActionMode may return null, and the delegate's methods tolerate that.
            mTextActionMode.mActionMode = mView.startActionMode(actionModeCallback.mCallbackV23,
                    ActionMode.TYPE_FLOATING);
        }

        mIsShowing = true;
    }

    public void setMenuType(int menu_type) {
        mMenuType = menu_type;
    }

    public int getMenuType(){
        return mMenuType;
    }

    /**
     * Hides the context menu.
     */
    @Override
    public void hideContextMenu() {
        Log.d(TAG, "hideContextMenu()");
        this.hideContextMenu(false);
    }

    /**
     * Hides the context menu.
     * @param withNative Whether to notify the listener that the menu was deleted.
     */
    @Override
    public void hideContextMenu(boolean withNative) {
        Log.d(TAG, "hideContextMenu withNative : " + withNative);

        if (!mIsShowing) {
            return;
        }

        if(mTextActionMode != null) {
            ActionModeDelegate textActionMode = mTextActionMode;
            mTextActionMode = null;
            textActionMode.finish();
        }

        // Only callers that pass true trigger onContextMenuDeleted. Re-showing the menu never
        // does.
        if (withNative && mComposerContextMenuListener != null) {
            mComposerContextMenuListener.onContextMenuDeleted();
        }

        mIsShowing = false;
    }

    /**
     * Indicates whether the context menu is visible.
     * @return {@code true} if the context menu is visible, {@code false} otherwise.
     */
    @Override
    public boolean isShowing() {
        Log.d(TAG, "isShowing : " + mIsShowing);
        return mIsShowing;
    }

    @Override
    public boolean onCreateActionMode(Object mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode");
        if (mComposerContextMenuListener != null) {
            return mComposerContextMenuListener.onCreateActionMode(mode, menu);
        }

        return false;
    }

    @Override
    public boolean onPrepareActionMode(Object mode, Menu menu) {
        Log.d(TAG, "onPrepareActionMode");
        // Returning false leaves the menu as it was built in onCreateActionMode.
        return false;
    }

    @Override
    public boolean onActionItemClicked(Object mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked : " + item.getItemId());

        if (mComposerContextMenuListener != null) {
            return mComposerContextMenuListener.onActionItemClicked(mode, item);
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(Object mode) {
        Log.d(TAG, "onDestroyActionMode");
        if (mTextActionMode != null) {
            mTextActionMode = null;
            hideContextMenu(true);
        }
        return;
    }

    @Override
    public void onGetContentRect(Object mode, View view, Rect outRect) {
        Log.d(TAG, "onGetContentRect : " + mContentRect);
        // mContentRect is set in showContextMenu before the mode starts. Its float bounds are
        // rounded to whole pixels for the framework.
        mContentRect.round(outRect);
        return;
    }

    /**
     * Moves the context menu.
     * @param contentRect The content rectangle.
     */
    @Override
    public void setContentRect(RectF contentRect) {
        Log.d(TAG, "setContentRect : " + contentRect);

        // The rect is stored even when no menu is showing. Invalidating makes the framework call
        // onGetContentRect again and move the menu to the new rect.
        mContentRect = contentRect;

        if(mTextActionMode != null)
            mTextActionMode.invalidateContentRect();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

}
