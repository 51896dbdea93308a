/*
 * Declares the page-capture contract: rendering a page document to a bitmap or a file, compressing
 * a page, toggling thumbnail and hypertext-view modes, and switching the page, with or without a
 * redraw.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

public interface SpenCapturePageInterface {

    /**
     * Holds a display's density and its pixel width and height.
     */
    class DisplayInfo {
        public float density;
        public int height;
        public int width;
    }

    void close();

    void compressPage(String filePath, float ratio);

    String captureRect(RectF rect, String filePath);

    Bitmap captureRect(RectF rect);

    Bitmap capturePage(float ratio);

    boolean isThumbnailEnabled();

    void setHyperTextViewEnabled(boolean enable);

    boolean isHyperTextViewEnabled();

    void setPageDoc(SpenPageDoc pageDoc);

    void setPageDocWithoutRedraw(SpenPageDoc pageDoc);

    void setThumbnailEnabled(boolean enable);
}
