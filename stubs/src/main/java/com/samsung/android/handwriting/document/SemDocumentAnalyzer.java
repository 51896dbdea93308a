package com.samsung.android.handwriting.document;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the device framework's handwriting document analyzer (a layout-analysis engine
 * that this machine lacks). It keeps the strokes it is given; analyze puts all of them, in the
 * order added, into one group. It tells no text from drawing, so that group is NON_TEXT.
 */
public class SemDocumentAnalyzer {

    public enum GroupType { TEXT, NON_TEXT }

    public static class Result {
        private final ArrayList<ArrayList<Integer>> mGroups;

        Result(ArrayList<ArrayList<Integer>> groups) {
            mGroups = groups;
        }

        public int getGroupCount() {
            return mGroups.size();
        }

        public GroupType getGroupType(int groupID) {
            return GroupType.NON_TEXT;
        }

        public ArrayList<Integer> getGroupStrokes(int groupID) {
            return mGroups.get(groupID);
        }
    }

    private int mStrokeCount = 0;
    private boolean mInitialized = false;

    public SemDocumentAnalyzer(Context context) {
    }

    public void initialize(int width, int height, String language) {
        mInitialized = true;
        mStrokeCount = 0;
    }

    public void addStroke(float[] x, float[] y) {
        if (!mInitialized) {
            throw new IllegalStateException("not initialized");
        }
        mStrokeCount++;
    }

    public void clearStrokes() {
        mStrokeCount = 0;
    }

    public Result analyze() {
        ArrayList<ArrayList<Integer>> groups = new ArrayList<>();
        if (mStrokeCount > 0) {
            ArrayList<Integer> all = new ArrayList<>();
            for (int i = 0; i < mStrokeCount; i++) {
                all.add(i);
            }
            groups.add(all);
        }
        return new Result(groups);
    }

    public void cancel() {
    }

    public void close() {
        mInitialized = false;
        mStrokeCount = 0;
    }
}
