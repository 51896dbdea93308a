package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;

import java.util.ArrayList;
import java.util.List;

/**
 * Analyzes strokes and splits them into text and non-text groups.
 */
public final class SpenDocumentAnalyzer {

    /**
     * The result of an analysis.
     */
    public static class Result {

        /**
         * Provides the Group type (Text or Non-Text or None)
         */
        public enum GroupType {

            TEXT,

            NON_TEXT,

            NONE;


            /**
             * Any value other than TEXT or NON_TEXT, null included, maps to NONE.
             */
            private static GroupType convert(DocumentAnalyzer.GroupType inGroupType) {
                if (inGroupType == DocumentAnalyzer.GroupType.TEXT) {
                    return GroupType.TEXT;
                } else if (inGroupType == DocumentAnalyzer.GroupType.NON_TEXT) {
                    return GroupType.NON_TEXT;
                }
                return GroupType.NONE;
            }

        }

        private DocumentAnalyzer.Result mResult;

        private Result(DocumentAnalyzer.Result inResult) {
            mResult = inResult;
        }

        /**
         * Returns the group count.
         */
        public int getGroupCount() {
            // A result built from null reports zero groups, so callers can loop on the count
            // safely.
            if(mResult == null) {
                return 0;
            }
            return mResult.getGroupCount();
        }

        /**
         * Returns the group type specified by the groupID index.
         * @param  groupID The specified group ID
         * @return the group type.
         */
        public GroupType getGroupType(int groupID) {
            // A null result, or an index at or past the group count, gives NONE without reaching
            // the wrapped result.
            if(mResult == null || groupID >= mResult.getGroupCount()) {
                return GroupType.NONE;
            }
            return GroupType.convert(mResult.getGroupType(groupID));
        }

        /**
         * Returns the strokes which are in the specific group.
         * @param groupID The specified group ID
         * @return strokes which are in this group.
         */
        public List<Integer> getGroupStrokes(int groupID) {
            // Same guard as getGroupType, but an empty list is returned so callers can iterate
            // without a null check.
            if(mResult == null || groupID >= mResult.getGroupCount()) {
                return new ArrayList<>();
            }
            // The wrapped result's list is handed back as it is.
            return mResult.getGroupStrokes(groupID);
        }
    }

    /**
     * Status codes passed as resultCode to AnalysisListener.onResult.
     */
    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FAILURE_INTERNAL_ERROR = 1;

    private class EventListener implements DocumentAnalyzer.AnalysisListener {
        private AnalysisListener mListener = null;

        public void setListener(AnalysisListener inListener) {
            mListener = inListener;
        }

        @Override
        public void onResult(int inStatus, DocumentAnalyzer.Result inResult) {
            // With no listener set, the analysis result is dropped without notice.
            if(mListener == null) {
                return;
            }
            // The status passes through unchanged, and the result is wrapped even when null, which
            // Result treats as having no groups.
            mListener.onResult(inStatus, new Result(inResult));
        }
    }

    public interface AnalysisListener {

        /**
         * A callback that is called when the requested analysis is complete.
         * @param resultCode : the API result code (0 : success, 1 : failure)
         * @param result : the analysis result
         */
        void onResult(int resultCode, Result result);
    }

    private DocumentAnalyzer mAnalyzer = null;
    private static final String TAG = SpenDocumentAnalyzer.class.getSimpleName();

    /**
     * Constructs the document analyzer.
     * @param context Context from the application
     */
    public SpenDocumentAnalyzer(Context context) {
        // The constructor either sets mAnalyzer or throws, so the other methods never see it null.
        try {
            mAnalyzer = new DocumentAnalyzer(context);
        } catch (UninitializedException e) {
            // The engine's exception is rethrown as SpenUninitializedException, keeping callers on
            // the Spen exception type.
            throw new SpenUninitializedException(e.getMessage());
        }
    }

    /**
     * Closes the analyzer.
     * @see #initialize(int, int, String)
     */
    public void close() {
        mAnalyzer.close();
    }

    /**
     * Initializes the document analyzer using the supplied data.
     * @param width  the width of the screen (in pixels)
     * @param height the height of the screen (in pixels)
     * @param language the language to analyze
     * @see #close()
     */
    public void initialize(int width, int height, String language) {
        mAnalyzer.initialize(width, height, language);
    }

    /**
     * Adds a stroke into list
     * @param x array of float that save point x of the one stroke
     * @param y array of float that save point y of the one stroke
     * @see #clearStrokes()
     */
    public void addStroke(float[] x, float[] y) {
        mAnalyzer.addStroke(x, y);
    }

    /**
     * Clears the stroke list which are in analyzer
     * @see #addStroke(float[], float[])
     */
    public void clearStrokes() {
        mAnalyzer.clearStrokes();
    }

    /**
     * Starts the analyzing and data set in system will be operated at this time
     * This is a asynchronous API.
     * @param listener action when the analyze is finished
     * @see #analyze()
     * @see #cancel()
     */
    public void requestAnalysis(final AnalysisListener listener) {

        // A new adapter per request ties each callback to the listener given with that request.
        EventListener eventListener = new EventListener();
        eventListener.setListener(listener);

        try {
            mAnalyzer.requestAnalysis(eventListener);
        } catch (UninitializedException e) {
            throw new SpenUninitializedException(e.getMessage());
        }
    }

    /**
     * Starts the analyzing and data set in system will be operated at this time
     * This is a synchronous API.
     * This will be blocked until analyzing is finished.
     * @see #requestAnalysis(AnalysisListener inListener)
     * @see #cancel()
     * @return The result of analysis
     */
    public Result analyze() {
        try {
            // The result is wrapped even if null, so callers get an empty Result rather than null.
            return new Result(mAnalyzer.analyze());
        } catch (UninitializedException e) {
            throw new SpenUninitializedException(e.getMessage());
        }
    }

    /**
     * Cancels the requested analysis.
     * @see #requestAnalysis(AnalysisListener inListener)
     * @see #analyze()
     */
    public void cancel() {
        mAnalyzer.cancel();
    }
}
