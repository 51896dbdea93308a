/*
 * Adapts the platform SemDocumentAnalyzer to DocumentAnalyzerInterface. The constructor creates
 * the engine, init configures it, strokes are added, and analyze wraps the engine result in
 * ResultImpl, which converts platform group types to DocumentAnalyzer.GroupType. A local counter
 * tracks strokes added since the last init, clear or analyze, and analyze refuses to run above
 * MAX_STROKES. After destroy the engine is null, and init, addStroke and clearStrokes throw
 * IllegalStateException.
 */
package com.samsung.android.sdk.handwriting.document.sdl;

import android.content.Context;
import android.util.Log;

import com.samsung.android.handwriting.document.SemDocumentAnalyzer;
import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;
import com.samsung.android.sdk.handwriting.document.interfaces.DocumentAnalyzerInterface;

import java.util.ArrayList;

public class DocumentAnalyzerLibSdl implements DocumentAnalyzerInterface {
    private SemDocumentAnalyzer mAnalyzer = null;

    public static class ResultImpl implements ResultInterface {
        private SemDocumentAnalyzer.Result mResult = null;

    ResultImpl(SemDocumentAnalyzer.Result result) {
        this.mResult = result;
    }

    @Override
    public int getGroupCount() {
        return this.mResult.getGroupCount();
    }

    @Override
    public DocumentAnalyzer.GroupType getGroupType(int groupID) {
        return getGroupID(this.mResult.getGroupType(groupID));
    }

    @Override
    public ArrayList<Integer> getGroupStrokes(int groupID) {
        return this.mResult.getGroupStrokes(groupID);
    }

    /**
     * Any type other than TEXT or NON_TEXT falls through to NONE.
     */
    private DocumentAnalyzer.GroupType getGroupID(SemDocumentAnalyzer.GroupType type) {
        DocumentAnalyzer.GroupType groupType = DocumentAnalyzer.GroupType.NONE;
        switch (type) {
            case TEXT:
                groupType = DocumentAnalyzer.GroupType.TEXT;
                break;
            case NON_TEXT:
                groupType = DocumentAnalyzer.GroupType.NON_TEXT;
                break;
        }

        return groupType;
    }
    }

    private static final String TAG = DocumentAnalyzer.class.getSimpleName();
    /**
     * Checked in analyze: 200 strokes still run, while 201 make analyze return null.
     */
    private static final int MAX_STROKES = 200;

    private int mStrokeCount = 0;

    public DocumentAnalyzerLibSdl(Context context) {
        this.mAnalyzer = new SemDocumentAnalyzer(context);
    }

    public void init(int width, int height, String language) {
        if (mAnalyzer == null) {
            throw new IllegalStateException("engine is null");
        }
        mAnalyzer.initialize(width, height, language);

        mStrokeCount = 0;
    }

    public void destroy() {
        mStrokeCount = 0;
        if (this.mAnalyzer != null) {
            mAnalyzer.close();
            mAnalyzer = null;
        }
    }

    public void addStroke(float[] x, float[] y) {
        if (this.mAnalyzer == null) {
            throw new IllegalStateException("engine is null");
        }
            mAnalyzer.addStroke(x, y);
            mStrokeCount++;
    }

    public void clearStrokes() {
        if (this.mAnalyzer == null) {
            throw new IllegalStateException("engine is null");
        }

        mAnalyzer.clearStrokes();

        mStrokeCount = 0;
    }

    public ResultInterface analyze() {
        // The count is checked and reset before the engine null check, so an over-limit call logs
        // and returns null even after destroy, and in every case the next batch starts counting
        // from 0.
        if (mStrokeCount > MAX_STROKES) {
            Log.w(TAG, "Too many strokes: " + mStrokeCount);
            mStrokeCount = 0;
            return null;
        }

        mStrokeCount = 0;

        if (this.mAnalyzer == null) {
            throw new IllegalStateException("engine is null");
        }
        return new ResultImpl(mAnalyzer.analyze());
    }

    public void cancel() {
        try {
            // Older platforms lack cancel(); probe for it before calling
            SemDocumentAnalyzer.class.getMethod("cancel");
            mAnalyzer.cancel();
            mStrokeCount = 0;
        } catch (NoSuchMethodException e) {
            // On platforms without the method, cancel only logs and leaves the stroke counter
            // unchanged.
            Log.w(TAG, "No cancel api in platform!!!");
        }
    }

}
