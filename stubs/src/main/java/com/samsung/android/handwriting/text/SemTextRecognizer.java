/*
 * Keeps copies of the strokes under a lock and answers recognition from them: recognize returns
 * directly, while each requestRecognition starts its own thread that reports code 0 with an empty
 * result, or 1 with null when no strokes are held, and skips the report once close has run.
 */
package com.samsung.android.handwriting.text;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device framework's handwriting text recognizer (a recognition engine that this
 * machine lacks). It keeps the strokes it is given and enforces its sync/async mode, but it reads
 * no text: language, type, mode and user words change nothing, and every result has no candidates.
 */
public class SemTextRecognizer {

    public enum RecognitionType { TEXT_PLAIN, EMAIL, URL, NUMBER, PHONE }

    public enum RecognitionMode { CHARACTER, SINGLE_LINE, MULTI_LINE, OVERLAY }

    public interface RecognitionListener {
        void onResult(int resultCode, Result result);
    }

    /** A result over the strokes recognized; it has no candidates and no character positions. */
    public static class Result {
        private final String[] mCandidates;

        Result(String[] candidates) {
            mCandidates = candidates;
        }

        public String[] getCandidates() {
            return mCandidates;
        }

        public int getStartStrokeIndex(int candidateIndex) {
            return -1;
        }

        public int getStartPointOffset(int candidateIndex) {
            return -1;
        }

        public int getEndStrokeIndex(int candidateIndex) {
            return -1;
        }

        public int getEndPointOffset(int candidateIndex) {
            return -1;
        }
    }

    private final boolean mAsyncMode;
    private final List<float[][]> mStrokes = new ArrayList<>();
    private volatile boolean mClosed;

    public SemTextRecognizer(Context context, boolean asyncMode) {
        mAsyncMode = asyncMode;
    }

    public void setLanguage(String language) {
    }

    public void setRecognitionType(RecognitionType type) {
    }

    public void setRecognitionMode(RecognitionMode mode) {
    }

    public synchronized void addStroke(float[] x, float[] y) {
        mStrokes.add(new float[][] {x.clone(), y.clone()});
    }

    public synchronized void clearStrokes() {
        mStrokes.clear();
    }

    public Result recognize() throws SemIncorrectUsageException {
        if (mAsyncMode) {
            throw new SemIncorrectUsageException("recognize() is for sync mode; use requestRecognition()");
        }
        return result();
    }

    public void requestRecognition(final RecognitionListener listener) throws SemIncorrectUsageException {
        if (!mAsyncMode) {
            throw new SemIncorrectUsageException("requestRecognition() is for async mode; use recognize()");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Result result = result();
                    if (!mClosed) listener.onResult(0, result);
                } catch (SemIncorrectUsageException e) {
                    if (!mClosed) listener.onResult(1, null);
                }
            }
        }).start();
    }

    private synchronized Result result() throws SemIncorrectUsageException {
        if (mStrokes.isEmpty()) {
            throw new SemIncorrectUsageException("no strokes to recognize");
        }
        return new Result(new String[0]);
    }

    public void cancel() {
    }

    public List<String> getSupportedLanguages() {
        return new ArrayList<>();
    }

    public void setUserDictionary(List<String> words) {
    }

    public void close() {
        mClosed = true;
        clearStrokes();
    }
}
