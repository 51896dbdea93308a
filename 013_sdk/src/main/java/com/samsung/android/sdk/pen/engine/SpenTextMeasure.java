/*
 * Measures a shape object's text by building one StaticLayout from it. setObjectText must run
 * first; getTextRect and getMinHeight then read that shared layout, and before any setObjectText
 * they give null and 0. Each new setObjectText replaces the layout.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;

/**
 * Lays an object's text out to the object's width, to find each character's rect (relative to the
 * object's top-left) and the height the text needs.
 */
class SpenTextMeasure {
    /**
     * Text size used when no font-size span starts at offset 0.
     */
    private static final float DEFAULT_FONT_SIZE = 36;

    private StaticLayout mLayout = null;

    void setObjectText(SpenObjectShape objectText) {
        String text = objectText == null || objectText.getText() == null ? "" : objectText.getText();
        TextPaint paint = new TextPaint();
        paint.setTextSize(DEFAULT_FONT_SIZE);
        if (objectText != null) {
            for (SpenTextSpanBase span : objectText.getTextSpan()) {
                // Only spans starting at 0 count, and the last such span wins, so the whole text
                // is laid out at one size and sizes set later in the text are ignored.
                if (span instanceof SpenFontSizeSpan && span.getStart() == 0) {
                    paint.setTextSize(((SpenFontSizeSpan) span).getSize());
                }
            }
        }
        // StaticLayout needs a positive width, so a rect narrower than one pixel is laid out at
        // width 1; for example, a width of 0.6 truncates to 0 and becomes 1.
        int width = objectText == null ? 1 : Math.max(1, (int) objectText.getRect().width());
        mLayout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
    }

    /**
     * The rect of character index, or null when there is no such character.
     */
    RectF getTextRect(int index) {
        if (mLayout == null || index < 0 || index >= mLayout.getText().length()) {
            return null;
        }
        int line = mLayout.getLineForOffset(index);
        float left = mLayout.getPrimaryHorizontal(index);
        // The right edge is the next character's x while that character is on the same line, else
        // the line's right end; the min and max below keep left below right for right-to-left
        // text.
        float right = index + 1 < mLayout.getLineEnd(line) ? mLayout.getPrimaryHorizontal(index + 1)
                : mLayout.getLineRight(line);
        return new RectF(Math.min(left, right), mLayout.getLineTop(line), Math.max(left, right),
                mLayout.getLineBottom(line));
    }

    float getMinHeight() {
        return mLayout == null ? 0 : mLayout.getHeight();
    }

    @Override
    public void finalize() {
        mLayout = null;
    }
}
