/*
 * Keeps one ImageView per holder id, overlaid on a parent layout at a given rectangle, with an
 * animated GIF loaded into it by Glide. The list form of addFloatingImageView reconciles the views
 * with a new set of ids. Views for ids still listed are repositioned and restarted, new ids get
 * new views, and views for ids no longer listed are detached. stopAll stops each GIF, passes its
 * first frame to the listener under the holder id, and hides the view; startAll shows the views
 * and restarts them. After close() the map is null, so no other public method may be called.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpenGifManager {
    private static final String TAG = "SpenGifManager";
    private Context mContext = null;
    private SpenGifManagerListener mGifManagerListener = null;
    /**
     * Maps each holder id to its view. A successful addFloatingImageView call replaces the whole
     * map.
     */
    private HashMap<Long, ImageView> mCacheMap = new HashMap<Long, ImageView>();

    public SpenGifManager(Context context) {
        mContext = context;
    }

    public void setListener(SpenGifManagerListener listener) {
        mGifManagerListener = listener;
    }

    /**
     * addFloatingImageView
     *
     * @param holderList holder list to add floating image
     * @param rectList   rect list to show floating image
     * @param pathList   path list to load as an gif image
     */
    public boolean addFloatingImageView(final ViewGroup parentLayout, final long[] holderList,
                                        final ArrayList<RectF> rectList, final ArrayList<String> pathList) {

        int holderListSize = holderList.length;
        // The three inputs are parallel lists. On a length mismatch the method returns false and
        // leaves the existing views untouched.
        if (holderListSize != rectList.size() || holderListSize != pathList.size()) {
            return false;
        }

        HashMap<Long, ImageView> newCacheMap = new HashMap<Long, ImageView>();
        for (int i = 0; i < holderListSize; i++) {
            ImageView imageView = mCacheMap.get(holderList[i]);
            if (imageView != null) {
                // Taking reused entries out of the old map leaves only stale ones for removeAll
                // below. Example: old ids {1,2} and new ids [2,3] reuse view 2, create view 3 and
                // detach view 1. If an id is repeated in holderList, its second occurrence gets a
                // new view and the map keeps only that one.
                mCacheMap.remove(holderList[i]);

                updatePosition(imageView, rectList.get(i));
                start(imageView);

            } else {
                imageView = addFloatingImageView(parentLayout, rectList.get(i), pathList.get(i));
            }
            newCacheMap.put(holderList[i], imageView);
        }

        // All remaining items should be removed
        removeAll();
        mCacheMap = newCacheMap;

        return true;
    }

    /**
     * Close releasing all resources.
     */
    public void close() {
        removeAll();

        mGifManagerListener = null;
        mContext = null;
        mCacheMap = null;
    }

    /**
     * Returns false and changes nothing when the view has no parent. That is why the private
     * addFloatingImageView adds the view before positioning it.
     */
    private boolean updatePosition(ImageView imageView, RectF rect) {
        ViewGroup parentLayout = (ViewGroup) imageView.getParent();
        if (parentLayout == null) {
            return false;
        }

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams((int) rect.width(), (int) rect.height());
        lp.leftMargin = (int) rect.left;
        // The left margin is truncated while the top margin is rounded up. For example, left 10.7
        // and top 20.2 give margins 10 and 21. With a parent 500 wide and a rect 100 wide at 10.7,
        // the right margin is (int)(500 - 110.7) = 389.
        lp.topMargin = (int) Math.ceil(rect.top);
        lp.rightMargin = (int) (parentLayout.getWidth() - (rect.left + rect.width()));
        lp.bottomMargin = (int) (parentLayout.getHeight() - (rect.top + rect.height()));
        imageView.setLayoutParams(lp);

        return true;
    }

    private ImageView addFloatingImageView(ViewGroup parentLayout, RectF rect, String path) {
        if (parentLayout == null || mContext == null) {
            return null;
        }

        ImageView imageView = new ImageView(mContext);
        // The view stays hidden while it is added and positioned. It is made visible after the
        // Glide request is issued, and Glide fills the image asynchronously.
        imageView.setVisibility(View.GONE);
        parentLayout.addView(imageView);

        updatePosition(imageView, rect);

        imageView.setBackgroundColor(-328966);
        Glide.with(mContext)
                .asGif()
                .load(path)
                .into(imageView);

        imageView.setVisibility(View.VISIBLE);

        return imageView;
    }

    private void start(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Visibility is restored even when no GIF drawable has loaded yet. In that case nothing is
        // restarted.
        imageView.setVisibility(View.VISIBLE);

        if (drawable instanceof Animatable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            if (gifDrawable != null) {
                gifDrawable.start();
            }
        }
    }

    /**
     * Restart all gif drawables.
     */
    public void startAll() {
        for (Map.Entry<Long, ImageView> e : mCacheMap.entrySet()) {
            ImageView imageView = e.getValue();
            start(imageView);
        }
    }

    /**
     * Stop and save all gif drawables in the image holder.
     */
    public void stopAll() {
        for (Map.Entry<Long, ImageView> e : mCacheMap.entrySet()) {
            ImageView imageView = e.getValue();
            Drawable drawable = imageView.getDrawable();

            Bitmap bitmap = null;
            if (drawable instanceof Animatable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (gifDrawable != null) {
                    gifDrawable.stop();
                    // The GIF's frame goes to the listener under the holder id (Glide 4 offers
                    // the first frame; its decoder is not public).
                    bitmap = gifDrawable.getFirstFrame();

                    if (mGifManagerListener != null) {
                        mGifManagerListener.onRequestSetNextFrameInImageHolder(e.getKey(), bitmap);
                    }
                }
            }

            // The view is hidden whether or not a GIF was stopped; startAll makes it visible
            // again.
            imageView.setVisibility(View.GONE);
        }
    }

    private void removeAll() {
        detachAllView();
        // The map is cleared only after detachAllView, because that method walks the map to find
        // the views.
        mCacheMap.clear();
    }

    private void detachAllView() {
        for (Map.Entry<Long, ImageView> e : mCacheMap.entrySet()) {
            ImageView imageView = e.getValue();

            ViewGroup parentView = (ViewGroup) imageView.getParent();
            // Views already removed from their parent are skipped.
            if (parentView != null) {
                parentView.removeView(imageView);
            }
        }
    }
}
