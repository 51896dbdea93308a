package com.samsung.android.sdk.handwriting.document;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.handwriting.GSIMLogger;
import com.samsung.android.sdk.handwriting.Recognizer;
import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.document.impl.DocumentAnalyzerLib;
import com.samsung.android.sdk.handwriting.document.interfaces.DocumentAnalyzerInterface;
import com.samsung.android.sdk.handwriting.document.sdl.DocumentAnalyzerLibSdl;

import java.util.ArrayList;

/**
 * The Class DocumentAnalyzer.
 */
public final class DocumentAnalyzer {

    private static final String TAG = DocumentAnalyzer.class.getSimpleName();

    /**
     * The Interface AnalysisListener.
     */
    public static interface AnalysisListener {
        /**
         * Called when request analysis is completed.
         *
         * @param status the status
         * @param result the result
         */
        public abstract void onResult(int status, Result result);
    };

    /**
     * The Class Result.
     */
    public static class Result {
        /**
         * Instantiates a new result.
         *
         * @param result the result interface of group list
         */
        private Result(DocumentAnalyzerInterface.ResultInterface result) {
            mResult = result;
        }

        /** The result interface of group list. */
        private DocumentAnalyzerInterface.ResultInterface mResult;

        /**
         * Gets the group count.
         *
         * @return the group count
         */
        public int getGroupCount() {
            // A result wrapping no interface reports zero groups.
            if (mResult == null) {
                return 0;
            }
            else {
                return mResult.getGroupCount();
            }
        }

        /**
         * Gets the group type.
         *
         * @param index the index of group
         * @return the group type
         */
        public GroupType getGroupType(int index) {
            // An index at or past the group count yields NONE instead of reaching the underlying
            // result.
            if (mResult == null || index >= mResult.getGroupCount()) {
                return GroupType.NONE;
            }
            else {
                return mResult.getGroupType(index);
            }
        }

        /**
         * Gets the strokes of a group.
         *
         * @param index the group index
         * @return the group strokes
         */
        public ArrayList<Integer> getGroupStrokes(int index) {
            // An index at or past the group count yields null instead of a stroke list.
            if (mResult == null || index >= mResult.getGroupCount()) {
                return null;
            }
            else {
                return mResult.getGroupStrokes(index);
            }
        }
    }

    /**
     * Group type.
     */
    public enum GroupType {
        /** The group consists of text strokes. */
        TEXT,
        /** The group consists of non-text strokes. */
        NON_TEXT,
        /** The group consists of shape strokes. */
        SHAPE,
        /** The group type is not determined yet. */
        NONE
    };

    /**
     * the status of Successful analysis result.
     */
    public static final int STATUS_SUCCESS = 0;

    /**
     * the status of Internal error and analysis failure.
     */
    public static final int STATUS_FAILURE_INTERNAL_ERROR = 1;

    /**
     * Document analyzer implementation interface.
     */
    private DocumentAnalyzerInterface mAnalyzer = null;

    private Context mContext;

    private boolean mIsProcessing = false;

    private boolean mIsInitialized = false;

    private boolean mIsDestroyed = false;

    private static DocumentAnalyzer create(Context context, boolean bForceUseSdlLibrary) {
        return new DocumentAnalyzer(context, bForceUseSdlLibrary);
    }

    /**
     * Instantiates a new document analyzer.
     *
     * @param context The application context
     * @throws UninitializedException when HWR library or resources fail to be initialized.
     */
    public DocumentAnalyzer(Context context) {
        // The text recognizer is checked first, so no engine is constructed without it.
        if(!Recognizer.isTextRecognizerAvailable(context)) {
            throw new UninitializedException("Recognizer SDK for Document Analyzer has not been initialized");
        }
        GSIMLogger.init(context);
        // The framework engine is preferred whenever it is available. The SDK engine is used only
        // when it is not.
        if (Recognizer.isSDLAvailable()) {
            Log.d(TAG, "Document analyzer in framework starts");
            mAnalyzer = new DocumentAnalyzerLibSdl(context);
        }
        else if (Recognizer.isSDKAvailable()) {
            Log.d(TAG, "Document analyzer in sdk starts");
            mAnalyzer = new DocumentAnalyzerLib(context);
        }
        else {
            throw new UninitializedException("Document Analyzer is not available");
        }
    }

    /**
     * Instantiates a new document analyzer.
     *
     * @param context The application context
     * @param bForceUseFirstLibrary If true, use library in Framework. If false, use library in SDK.
     * @throws UninitializedException when HWR library or resources fail to be initialized.
     */
    public DocumentAnalyzer(Context context, boolean bForceUseFirstLibrary) {
        if (!Recognizer.isTextRecognizerAvailable(context)) {
            throw new UninitializedException("Recognizer SDK for Document Analyzer has not been initialized");
        }
        Log.d(TAG, "framework library use = " + bForceUseFirstLibrary);
        GSIMLogger.init(context);

        // The flag selects exactly one engine with no fallback. If that engine is unavailable,
        // construction fails even when the other one is present.
        if (bForceUseFirstLibrary && Recognizer.isSDLAvailable()) {
            Log.d(TAG, "Document analyzer in framework starts");
            mAnalyzer = new DocumentAnalyzerLibSdl(context);
        }
        else if (!bForceUseFirstLibrary && Recognizer.isSDKAvailable()) {
            Log.d(TAG, "Document analyzer in sdk starts");
            mAnalyzer = new DocumentAnalyzerLib(context);
        }
        else {
            throw new UninitializedException("Document Analyzer is not available");
        }
    }

    /**
     * Get implementation instance type to analysis.
     *
     * @return the implementation instance type (0: none, 1: SDK library, 2: framework library)
     */
    public int getTypeOfEngineIstance() {
        if (mAnalyzer == null) {
            return 0;
        }
        else if (mAnalyzer instanceof DocumentAnalyzerLib) {
            return 1;
        }
        else if (mAnalyzer instanceof DocumentAnalyzerLibSdl) {
            return 2;
        }
        else {
            // Default
            return 0;
        }
    }

    /**
     * Close the document analyzer.
     */
    public void close() {
        // Destruction is deferred while an analysis runs. The flag is set here, and the analysis
        // path calls close() again once the engine returns.
        if(mIsProcessing) {
            Log.d(TAG, "Document analyzer is running");
            mIsDestroyed = true;
        }
        else {
            mAnalyzer.destroy();
            Log.d(TAG, "Document analyzer closed");
        }
    }

    /**
     * Initialize a document analyzer with writing context. (Screen Resolution with Width and Height,
     * and Language)
     *
     * @param screenWidth the width of screen resolution
     * @param screenHeight the height of screen resolution
     * @param language the language of input stroke
     */
    public void initialize(int screenWidth, int screenHeight, String language) {
        Log.d(TAG, "initialize with width = " + screenWidth + ", height = " + screenHeight
                + ", language = " + language);

        // The flag is set only after init returns. If the engine's init throws, addStroke and both
        // analysis calls keep refusing to run.
        mAnalyzer.init(screenWidth, screenHeight, language);
        mIsInitialized = true;
    }

    /**
     * Add a stroke shape. A stroke is defined as a trace of pen where some points of X and Y
     * positions are detected until the pen is up from the screen.
     *
     * @param x the x coordinate list of stroke points
     * @param y the y coordinate list of stroke points
     * @throws UninitializedException when library or resources are uninitialized
     *             IllegalArgumentException if stroke point data is invalid
     */
    public void addStroke(float[] x, float[] y) {
        if(!mIsInitialized) {
            throw new UninitializedException("Analyzer is not initialized");
        }
        // Only null and empty arrays are rejected here. Matching x and y lengths are left to the
        // engine to check.
        if(x == null || x.length <= 0) {
            throw new IllegalArgumentException("stroke x point data is invalid");
        }
        if(y == null || y.length <= 0) {
            throw new IllegalArgumentException("stroke y point data is invalid");
        }
        mAnalyzer.addStroke(x, y);
    }

    /**
     * Clears all of the strokes for recognition.
     */
    public void clearStrokes() {
        mAnalyzer.clearStrokes();
    }

    /**
     * Starts analysis with the current stroke list in an asynchronous mode, and returns the result
     * on AnalysisListener. Group is a set of strokes that analyzer decides that the objects on doc
     * are same.
     *
     * @param listener the listener
     * @throws UninitializedException when library or resources are uninitialized
     */
    public void requestAnalysis(final AnalysisListener listener) {

        Log.d(TAG, "Async mode analyzing");

        if(!mIsInitialized) {
            throw new UninitializedException("Analyzer is not initialized");
        }
        final AnalysisListener appListener = listener;
        mIsProcessing = true;
        // Each call starts a new thread. The listener is invoked on that worker thread, not on the
        // caller's thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // mIsProcessing brackets the engine call. A close() made meanwhile only marks
                    // the analyzer for destruction, and this thread finishes the job.
                    mIsProcessing = true;
                    DocumentAnalyzerInterface.ResultInterface resultDLA = mAnalyzer.analyze();
                    mIsProcessing = false;

                    // A null result is reported as an internal error. If close() was requested
                    // during analysis, the engine is destroyed instead and the listener is not
                    // called.
                    if (resultDLA == null) {
                        if (mIsDestroyed) {
                            Log.d(TAG, "Delayed destroy...");
                            close();
                        }
                        else if (appListener != null) {
                            appListener.onResult(DocumentAnalyzer.STATUS_FAILURE_INTERNAL_ERROR, null);
                        }
                        return;
                    }
                    int strokeCountGroup = resultDLA.getGroupCount();

                    int totalStroke = 0;
                    // Sums the stroke counts of every group before bucketing.
                    for(int j = 0; j < strokeCountGroup; j++) {
                        totalStroke += resultDLA.getGroupStrokes(j).size();
                    }
                    // The total is rounded up to a coarse bucket before logging. For example, 0
                    // strokes logs 50, 73 logs 100, 1000 logs 1000, and 1500 logs 10000.
                    if(totalStroke <= 50) {
                        totalStroke = 50; //(0~50 : 50)
                    } else if(totalStroke <= 100) {
                        totalStroke = 100;//(51~100 : 100)
                    } else if(totalStroke <= 200) {
                        totalStroke = 200;//(101~200 : 200)
                    } else if(totalStroke <= 500) {
                        totalStroke = 500;//(201~500 : 500)
                    } else if(totalStroke <= 1000) {
                        totalStroke = 1000;//(501~1000 : 1000)
                    } else {
                        totalStroke = 10000;//(1000~ : 10000)
                    }
                    GSIMLogger.insertLog("DS", String.valueOf(totalStroke));

                    // A pending close takes precedence over delivering the result, so the listener
                    // receives nothing.
                    if(mIsDestroyed) {
                        Log.d(TAG, "Delayed destroy...");
                        close();
                    }
                    else if (appListener != null) {
                        appListener.onResult(STATUS_SUCCESS, new Result(resultDLA));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mIsProcessing = false;
                    if (mIsDestroyed) {
                        Log.d(TAG, "Delayed destroy...");
                        close();
                    }
                    else if (appListener != null) {
                        appListener.onResult(STATUS_FAILURE_INTERNAL_ERROR, null);
                    }
                }
            }
        }.start();
    }

    /**
     * Starts analysis with the current stroke list in a synchronous mode, and returns the result
     * immediately.
     *
     * @return the analysis result list (<code>null</code> on errors)
     * @throws UninitializedException when library or resources are uninitialized
     */
    public Result analyze() {

        Log.d(TAG, "Sync mode analyzing");

        if(!mIsInitialized) {
            throw new UninitializedException("Analyzer is not initialized");
        }

        try {
            mIsProcessing = true;
            DocumentAnalyzerInterface.ResultInterface resultDLA = mAnalyzer.analyze();
            mIsProcessing = false;

            // In sync mode a pending close discards even a successful result and returns null.
            if(mIsDestroyed) {
                Log.d(TAG, "delayed destroy...");
                close();
                return null;
            }
            if (resultDLA == null) {
                return null;
            }

            int strokeCountGroup = resultDLA.getGroupCount();
            int totalStroke = 0;
            for(int j = 0; j < strokeCountGroup; j++) {
                totalStroke += resultDLA.getGroupStrokes(j).size();
            }
            // These are the same buckets as the async path, so changes must be made in both
            // places.
            if(totalStroke <= 50) {
                totalStroke = 50; //(0~50 : 50)
            } else if(totalStroke <= 100) {
                totalStroke = 100;//(51~100 : 100)
            } else if(totalStroke <= 200) {
                totalStroke = 200;//(101~200 : 200)
            } else if(totalStroke <= 500) {
                totalStroke = 500;//(201~500 : 500)
            } else if(totalStroke <= 1000) {
                totalStroke = 1000;//(501~1000 : 1000)
            } else {
                totalStroke = 10000;//(1000~ : 10000)
            }
            GSIMLogger.insertLog("DS", String.valueOf(totalStroke));
            return new Result(resultDLA);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cancel current analysis.
     */
    public void cancel() {
        // Whether a running analysis stops depends on the engine. The SDK engine ignores this
        // call.
        mAnalyzer.cancel();
    }
}
