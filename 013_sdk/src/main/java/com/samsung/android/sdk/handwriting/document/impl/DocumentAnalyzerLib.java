/*
 * Wraps a native document-layout classifier behind the analyzer interface. The constructor loads
 * the native library. init reads the model asset and builds the classifier. addStroke turns each
 * pair of coordinate arrays into a stroke and feeds it to the classifier, and analyze copies the
 * classifier's top-level group into a ResultImpl. init must run before addStroke, clearStrokes or
 * analyze, because those calls use the classifier field that init sets.
 */
package com.samsung.android.sdk.handwriting.document.impl;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.common.HwrConfig;
import com.samsung.android.sdk.handwriting.common.HwrDataManager;
import com.samsung.android.sdk.handwriting.common.HwrLibraryLoader;
import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;
import com.samsung.android.sdk.handwriting.document.impl.tools.DLAClassifier;
import com.samsung.android.sdk.handwriting.document.impl.tools.Group;
import com.samsung.android.sdk.handwriting.document.impl.tools.Stroke;
import com.samsung.android.sdk.handwriting.document.interfaces.DocumentAnalyzerInterface;

import java.util.ArrayList;

/**
 * The Class DocumentAnalyzerLib.
 */
public class DocumentAnalyzerLib implements DocumentAnalyzerInterface {
    private static final String NATIVE_LIBRARY_NAME = "SPenRecognizerDocument";
    /**
     * init joins these two names with HwrConfig.FILE_SEPARATOR to find the model asset.
     */
    public static final String HWRDB_DIR_DOCUMENT = "hwrdb_document";
    public static final String HWRDB_NAME_DOCUMENT = "model.bin";

    private static final String TAG = DocumentAnalyzerLib.class.getSimpleName();

    private final Context mContext;

    /**
     * DLAClassifier instance.
     */
    private DLAClassifier mDLAClassifier = null;

    /**
     * Keeps two parallel lists, so entry i of groupTypeList and entry i of groupStrokesList
     * describe the same group. The private no-arg constructor leaves both lists empty, which gives
     * a group count of 0.
     */
    public static class ResultImpl implements ResultInterface {

        private ArrayList<ArrayList<Integer>> groupStrokesList = new ArrayList<ArrayList<Integer>>();
        private ArrayList<DocumentAnalyzer.GroupType> groupTypeList = new ArrayList<DocumentAnalyzer.GroupType>();

        private ResultImpl() {};

        /**
         * Null children are skipped in both loops, so there can be fewer entries than
         * getChildCount; for example, children [A, null, B] give two entries.
         */
        public ResultImpl(Group resultDLA) {
            this();
            int nGroup = resultDLA.getChildCount();
            int totalStrokeSize = 0;
            for (int i = 0; i < nGroup; i++) {
                Group group = resultDLA.getChild(i);
                if (group == null) {
                    continue;
                }
                totalStrokeSize += group.getStrokeCount();
            }

            Log.d(TAG, "output stroke size = " + totalStrokeSize);
            // A single non-text group with only a few strokes
            if (totalStrokeSize < 10 && nGroup == 1) {
                Log.i(TAG, "small number of stroke case!!!");
                Group group = resultDLA.getChild(0);
                if (group != null && group.getLabel() != Group.GroupType.GT_TEXT) {
                    ArrayList<Integer> tmpArr = new ArrayList<Integer>();
                    int nStroke = group.getStrokeCount();
                    for (int j = 0; j < nStroke; j++) {
                        tmpArr.add(group.getStroke(j));
                    }
                }
            }

            for (int i = 0; i < nGroup; i++) {
                Group group = resultDLA.getChild(i);
                if (group == null) {
                    continue;
                }
                DocumentAnalyzer.GroupType type;
                // Maps labels as follows: GT_TEXT becomes TEXT, GT_SHAPE becomes SHAPE, and every
                // other label becomes NON_TEXT, so NONE is never produced here.
                if (group.getLabel() == Group.GroupType.GT_TEXT) {
                    type = DocumentAnalyzer.GroupType.TEXT;
                    groupTypeList.add(type);
                }
                else if (group.getLabel() == Group.GroupType.GT_SHAPE) {
                    type = DocumentAnalyzer.GroupType.SHAPE;
                    groupTypeList.add(type);
                }
                else {
                    type = DocumentAnalyzer.GroupType.NON_TEXT;
                    groupTypeList.add(type);
                }

                int nStroke = group.getStrokeCount();
                ArrayList<Integer> tmpArr = new ArrayList<Integer>();
                // Copies the group's stroke indices into a new list, keeping the group's order.
                for (int j = 0; j < nStroke; j++) {
                    tmpArr.add(group.getStroke(j));
                }
                groupStrokesList.add(tmpArr);
            }
        }

        @Override
        public int getGroupCount() {
            // The second loop adds exactly one type and one stroke list per non-null group, so
            // this size also matches the number of types.
            return groupStrokesList.size();
        }

        @Override
        public DocumentAnalyzer.GroupType getGroupType(int index) {
            // An index outside 0 to count-1 makes ArrayList.get throw IndexOutOfBoundsException.
            return groupTypeList.get(index);
        }

        @Override
        public ArrayList<Integer> getGroupStrokes(int index) {
            return groupStrokesList.get(index);
        }
    }

    /**
     * Instantiates a new document analyzer lib.
     *
     * @param context the context
     */
    public DocumentAnalyzerLib(Context context) {

        mContext = context;
        // Construction fails here when the native library cannot be loaded, before any classifier
        // exists.
        if (!HwrLibraryLoader.loadLibrary(NATIVE_LIBRARY_NAME)) {
            throw new UninitializedException("Failed to load library");
        }
    }

    /**
     * Loads the document model and initializes the classifier.
     *
     * @param screenWidth the screen width
     * @param screenHeight the screen height
     * @param language the language
     * @throws NullPointerException the null pointer exception
     */
    @Override
    public void init(int screenWidth, int screenHeight, String language) {
        HwrDataManager hwrDataManager = new HwrDataManager(mContext);
        // The model is read from assets as raw bytes and handed directly to DLAClassifier.init,
        // despite the variable's name.
        byte[] modelFilePath = hwrDataManager.getAssetFile(HWRDB_DIR_DOCUMENT + HwrConfig.FILE_SEPARATOR
                + HWRDB_NAME_DOCUMENT);

        mDLAClassifier = DLAClassifier.init(modelFilePath);
        // A null classifier is turned into an exception here, so init never returns without a
        // working classifier.
        if (mDLAClassifier == null) {
            throw new NullPointerException("Cannot initialize DLA. Should not be null");
        }
    }

    @Override
    public void destroy() {
        // Calling this before init does nothing. The field is not cleared afterwards.
        if (mDLAClassifier != null) {
            mDLAClassifier.dispose();
        }
    }

    @Override
    public void addStroke(float[] xPointList, float[] yPointList) {

        if (xPointList == null) {
            throw new NullPointerException("invalid x coordinate array: null is not allowed");
        }

        if (yPointList == null) {
            throw new NullPointerException("invalid x coordinate array: null is not allowed");
        }

        // Each index pairs one x with one y. Empty arrays of equal length pass this check.
        if (xPointList.length != yPointList.length) {
            throw new IllegalArgumentException(
                    "invalid x and y coordinate arrays: must have the same length");
        }

        // The classifier's stroke also takes pressure, tilt and timestamp data, which these calls
        // never supply. These arrays therefore stay at Java's default of zero, one value per
        // point.
        float[] pressureList = new float[xPointList.length];
        float[] tiltList = new float[xPointList.length];
        long[] timeStampList = new long[xPointList.length];

        Stroke stroke = new Stroke();

        stroke.addXY(xPointList, yPointList);
        stroke.addPressure(pressureList);
        stroke.addTilt(tiltList);
        stroke.addTimeStamp(timeStampList);

        mDLAClassifier.addStroke(stroke);
    }

    @Override
    public void clearStrokes() {
        // Clears the strokes through the classifier, so it needs init first, like addStroke.
        mDLAClassifier.reset(true);
    }

    @Override
    public ResultInterface analyze() {
        // The error code is compared with the ordinal of EC_SUCCESS. If that check fails or no
        // result group exists, the method returns an empty ResultImpl with a count of 0, not null.
        int errorCode = mDLAClassifier.analyze(true, null);
        Group result = mDLAClassifier.getResult();

        if (result == null
                || errorCode != DLAClassifier.ErrorCode.EC_SUCCESS.ordinal()) {
            return new ResultImpl();
        }
        else {
            return new ResultImpl(result);
        }
    }

    /**
     * This does nothing.
     */
    @Override
    public void cancel() {
        /* DocumentAnalyzerLib doesn't support canceling */
    }
}
