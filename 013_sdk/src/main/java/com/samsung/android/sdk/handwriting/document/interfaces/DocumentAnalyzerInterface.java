package com.samsung.android.sdk.handwriting.document.interfaces;

import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;

import java.util.ArrayList;

/**
 * Engine-neutral analyzer contract. init must precede stroke calls and analyze, and destroy ends
 * use of the engine.
 */
public interface DocumentAnalyzerInterface {
    public interface ResultInterface {
        /*
         * Returns counts of groups as result
         */
        public int getGroupCount();

        /*
         * Returns group type at specified index
         */
        public DocumentAnalyzer.GroupType getGroupType(int groupID);

        /*
         * Returns strokes of a group at specified index
         */
        public ArrayList<Integer> getGroupStrokes(int grouID);
    }

    public void init(int width, int height, String language);
    public void destroy();
    public void addStroke(float[] x, float[] y);
    public void clearStrokes();
    /**
     * Callers must handle null, which the SDL implementation returns when there are too many
     * strokes.
     */
    public ResultInterface analyze();
    public void cancel();
}
