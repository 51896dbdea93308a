/*
 * Keeps one floating holder per holder id and drives each one's WebView in response to numbered
 * actions from addFloatingView: add, remove, show, hide and position update. Adding builds a
 * hidden WebView for web content, sizes it to the helper view's parent, starts loading the content
 * URI and places it in that parent. Every holder lives in mCacheMap, which the later actions look
 * up by id. Hiding first captures the WebView into a bitmap and hands it to the listener, so the
 * last shown page can still be drawn after the view is gone.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentWeb;

import java.util.HashMap;

public class SpenFloatingHolderManager {

    private static final String TAG = "FloatingHolderManager";

    private Context mContext;
    /**
     * Maps each holder id to its floating holder; show, hide, update and remove all find their
     * holder here.
     */
    private HashMap<Long, SpenFloatingHolder> mCacheMap = new HashMap<Long, SpenFloatingHolder>();
    private SpenFloatingHolderListener mListener;
    /**
     * Only this view's parent is used; it must be a ViewGroup, and it both hosts every WebView and
     * gives their starting size.
     */
    private View mView;

    private final boolean IsNextFrameEnabled = true;

    /**
     * Action codes matched by the switch in addFloatingView; any other value does nothing.
     */
    final int ACTION_ADD = 0;
    final int ACTION_REMOVE = 1;
    final int ACTION_SHOW = 2;
    final int ACTION_HIDE = 3;
    final int ACTION_UPDATE_POSITION = 4;

    /**
     * SpenFloatingHolderManager constructor
     * @param context
     */

    public SpenFloatingHolderManager(Context context, View s_helperView) {
        this.mContext = context;
        this.mView = s_helperView;
    }

    /**
     * Provides SpenFloatingHolderViewManager closing function.
     *
     * @see SpenFloatingHolder#close()
     */
    public void close() {
        // Each holder is closed before the map is cleared. Since the map, listener, context and
        // view are then set to null, close must be the last call on this instance.
        for (Long key : mCacheMap.keySet()) {
            SpenFloatingHolder holder = mCacheMap.get(key);
            holder.close();
        }

        mCacheMap.clear();
        mCacheMap = null;
        mListener = null;
        mContext = null;
        mView = null;
    }

    /**
     *  Provides S Pen manager holder function.
     *
     * @param holder
     * @param contentBase
     * @param action
     * @param rect
     */
    public void addFloatingView(long holder, SpenContentBase contentBase, int action, RectF rect) {
        Log.d(TAG, "addFloatingView : " + action);

        // A holder id with no cached entry yields null for show, hide and update, and each of
        // those returns at once. The rect is read only for a position update.
        switch (action) {
            case ACTION_ADD: {
                add(holder, contentBase);
                break;
            }
            case ACTION_REMOVE: {
                remove(holder, contentBase);
                break;
            }
            case ACTION_SHOW: {
                SpenFloatingHolder spenFloatingHolder = mCacheMap.get(holder);
                show(spenFloatingHolder);
                break;
            }
            case ACTION_HIDE: {
                SpenFloatingHolder spenFloatingHolder = mCacheMap.get(holder);
                hide(spenFloatingHolder);
                break;
            }
            case ACTION_UPDATE_POSITION: {
                SpenFloatingHolder spenFloatingHolder = mCacheMap.get(holder);
                updatePosition(spenFloatingHolder, rect);
                break;
            }
        }
    }

    /**
     * SpenFloatingHolderViewListener listener to register an event.
     */
    public void setListener(SpenFloatingHolderListener listener) {
        this.mListener = listener;
    }

    /**
     * Adds a SpenFloatingHolder for the given content.
     */
    private SpenFloatingHolder add(long holder, SpenContentBase contentBase) {
        SpenFloatingHolder spenFloatingHolder = null;

        // content type 5 is web content
        if (contentBase.getType() == 5) {
            spenFloatingHolder = addWebView(holder, (SpenContentWeb) contentBase);
        }

        if (spenFloatingHolder != null) {
            mCacheMap.put(holder, spenFloatingHolder);
        }

        return spenFloatingHolder;
    }

    /**
     * Provides addWebView to use webview <br>
     *
     * @param holder
     * @param contentWeb
     *
     * @return SpenFloatingHolder
     * */
    private SpenFloatingHolder addWebView(long holder, SpenContentWeb contentWeb) {
        SpenFloatingHolder spenFloatingHolder = new SpenFloatingHolder(holder, contentWeb);

        // The WebView starts at the full size of the parent. ACTION_UPDATE_POSITION later resizes
        // and moves it.
        ViewGroup parentLayout = (ViewGroup) mView.getParent();

        FloatingWebView webView = new FloatingWebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets draw() render the whole document rather than only the visible part, which the
        // snapshot in getCaptureBitmap relies on.
        webView.enableSlowWholeDocumentDraw();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentLayout.getWidth(), parentLayout.getHeight());
        webView.setLayoutParams(params);
        webView.setWebViewClient(new WebViewClient () {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "addFloatingView addWebView shouldOverrideUrlLoading: " + url);
                // Every link is loaded in this same view, and returning true stops the system from
                // handling the URL elsewhere.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "addFloatingView addWebView onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "addFloatingView addWebView onPageFinished: " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "addFloatingView addWebView onReceivedError: " + error.toString());
            }
        });
        webView.loadUrl(contentWeb.getUri());
        // The view is added as GONE, so the page loads out of sight until ACTION_SHOW makes it
        // visible.
        webView.setVisibility(View.GONE);
        parentLayout.addView(webView);
        spenFloatingHolder.setView(webView);

        return spenFloatingHolder;
    }

    private class FloatingWebView extends WebView{

        public FloatingWebView(Context context) {
            super(context);
        }

        /**
         * Returning false leaves every touch unconsumed, so this view does not handle it and
         * dispatch passes to other views.
         */
        public boolean onTouchEvent(MotionEvent event) {
            Log.d(TAG, "FloatingWebView onTouchEvent :" + event.getAction());
            return false;
        }
    }
    /**
     * Merges the snapshot image of SpenFloatingHolder into image holder .
     */
    private void requestSetNextFrame(SpenFloatingHolder contentFloatingHolder) {
        if (!IsNextFrameEnabled) {
            return;
        }

        WebView webView = (WebView)contentFloatingHolder.getView();
        Bitmap captureBitmap = getCaptureBitmap(webView);

        // Holder id 0 gets no callback. The bitmap is recycled as soon as the listener returns, so
        // the listener must copy it or finish using it before returning.
        if (contentFloatingHolder.getHolder() != 0 && captureBitmap != null) {
            mListener.onRequestSetNextFrame(contentFloatingHolder.getHolder(), captureBitmap);
        }
        if (captureBitmap != null) {
            captureBitmap.recycle();
        }
        // Resets the holder's size-changed flag after each capture attempt, even when no bitmap
        // was made.
        contentFloatingHolder.clearSizeChanged();
    }

    /**
     * Generates a bitmap by capturing a WebView.
     * @param webView
     *
     * @return Bitmap
     */
    static private Bitmap getCaptureBitmap(WebView webView) {

        // A view with no size yet, for example before layout, returns null. Bitmap.createBitmap
        // would throw on a zero width or height.
        if ((webView.getWidth() > 0) && (webView.getHeight() > 0)) {
            Bitmap image = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            webView.draw(canvas);
            return image;
        }

        return null;

    }

    /**
     * Gets SpenFloatingHolder form on webView.
     * @param webView
     * @return SpenFloatingHolder
     */
    private SpenFloatingHolder getFloaingHolderView(WebView webView) {
        if(mCacheMap != null) {
            // Finds a holder by comparing each cached holder's view with the given WebView through
            // a linear scan. It returns null once close has nulled the map.
            for (Long key : mCacheMap.keySet()) {
                SpenFloatingHolder contentFloatingHolder = mCacheMap.get(key);
                if (contentFloatingHolder.getView().equals(webView)) {
                    return contentFloatingHolder;
                }
            }
        }
        return null;
    }

    /**
     * Removes SpenFloatingHolder from mCacheMap.
     * @param holder
     * @param contentBase
     */
    private void remove(long holder, SpenContentBase contentBase) {

        SpenFloatingHolder spenFloatingHolder = mCacheMap.get(holder);
        if (spenFloatingHolder != null) {
            // The entry is taken out of the map before it is closed, so later actions for this id
            // find nothing. An unknown id is ignored.
            mCacheMap.remove(holder);
            spenFloatingHolder.close();
            spenFloatingHolder = null;
        }
    }

    /**
     * Updates the position and size of SpenFloatingHolder and its web view.
     * @param spenFloatingHolder
     * @param rect
     */
    private void updatePosition(SpenFloatingHolder spenFloatingHolder, RectF rect) {
        if (spenFloatingHolder == null || rect == null) {
            return;
        }

        FloatingWebView webView = (FloatingWebView)spenFloatingHolder.getView();
        if (webView == null) {
            return;
        }

        ViewGroup parentLayout = (ViewGroup) webView.getParent();

        if (parentLayout == null) {
            return;
        }

        // The float rect is cast to int, which drops the fraction. For left 10.4, top 20.2, width
        // 300.7 and height 150.9, this gives size 300x150, leftMargin 10, topMargin 21 (rounded up
        // by ceil), rightMargin -300 and bottomMargin -150.
        spenFloatingHolder.setSize((int)rect.width(), (int)rect.height());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)rect.width(), (int)rect.height());
        layoutParams.leftMargin = (int)rect.left;
        layoutParams.topMargin = (int) Math.ceil(rect.top);
        layoutParams.rightMargin = (int)-rect.width();
        layoutParams.bottomMargin = (int)-rect.height();
        webView.setLayoutParams(layoutParams);
        Log.d(TAG, "FloatingWebView updatePosition h["+rect.height()+"]");
    }

    /**
     * Makes the web view visible on webView <br>
     * */
    private void show(SpenFloatingHolder spenFloatingHolder) {
        if (spenFloatingHolder == null) {
            return;
        }
        FloatingWebView webView = (FloatingWebView)spenFloatingHolder.getView();
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     *  Provides hiding the web view.
     * */
    private void hide(SpenFloatingHolder spenFloatingHolder) {
        if (spenFloatingHolder == null) {
            return;
        }
        FloatingWebView webView = (FloatingWebView)spenFloatingHolder.getView();
        if (webView == null) {
            return;
        }
        // The snapshot is taken and passed to the listener before the view is set to GONE, so the
        // listener receives the page as it was last shown.
        requestSetNextFrame(spenFloatingHolder);
        webView.setVisibility(View.GONE);
    }
}
