/*
 * Adapts the SDK's TextRecognizerInterface onto a platform SemTextRecognizer, so that settings,
 * strokes and recognition calls all go to one wrapped engine. Each forwarding method first checks
 * that the engine reference exists and throws IllegalStateException if it does not. SDK enum
 * values are translated case by case into their SemTextRecognizer counterparts. Recognition runs
 * either synchronously through recognize(), which returns a ResultImpl around the engine's result,
 * or asynchronously through request(), which hands a wrapped result to the listener stored by
 * setListener. Engine usage exceptions are rethrown as the SDK's IncorrectUsageException.
 */
package com.samsung.android.sdk.handwriting.text.sdl;

import android.content.Context;

import com.samsung.android.handwriting.text.SemIncorrectUsageException;
import com.samsung.android.handwriting.text.SemTextRecognizer;
import com.samsung.android.sdk.handwriting.text.IncorrectUsageException;
import com.samsung.android.sdk.handwriting.text.TextRecognizer;
import com.samsung.android.sdk.handwriting.text.interfaces.TextRecognizerInterface;

import java.util.List;

public class TextRecognizerLibSdl implements TextRecognizerInterface {

    /**
     * The single engine that every forwarding call goes to; it is created in the constructor and
     * closed by dispose().
     */
    private SemTextRecognizer mRecognizer = null;
    /**
     * Target for asynchronous results. It is read when the engine's callback runs, not when
     * request() is called, so whichever listener is set at that moment receives the result.
     */
    private EventListener mListener = null;

    /**
     * The async flag is handed to the engine at construction.
     */
    public TextRecognizerLibSdl(Context context, boolean bAsyncMode) {
        mRecognizer = new SemTextRecognizer(context, bAsyncMode);
    }

    public void dispose() {
        if(mRecognizer != null) {
            mRecognizer.close();
        }
    }

    public void setAsyncMode(boolean bAsyncMode) {
        return;
    }

    public void setStrokeMode(boolean bStrokeMode) {
        return;
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    public void setLanguage(String language) {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        mRecognizer.setLanguage(language);
    }

    public void setRecognitionType(TextRecognizer.RecognitionType type) {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        // Each SDK constant maps to the engine constant of the same name. A value with no case
        // here leaves the engine's type as it was, and a null type throws NullPointerException
        // from the switch.
        switch (type) {
            case TEXT_PLAIN:
                mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.TEXT_PLAIN);
                break;
                case EMAIL:
                mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.EMAIL);
                break;
                case URL:
                mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.URL);
                break;
                case NUMBER:
                mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.NUMBER);
                break;
            case PHONE:
                mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.PHONE);
                break;
        }
    }

    public void setRecognitionMode(TextRecognizer.RecognitionMode mode) {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        // Same name-for-name mapping as setRecognitionType. An unmatched mode changes nothing, and
        // a null mode throws NullPointerException.
        switch (mode) {
            case CHARACTER:
                mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.CHARACTER);
                break;
            case SINGLE_LINE:
                mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.SINGLE_LINE);
                break;
            case MULTI_LINE:
                mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.MULTI_LINE);
                break;
            case OVERLAY:
                mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.OVERLAY);
                break;
        }
    }

    @Override
    public void setBaseline(int baseline, int upperline) {
    }

    @Override
    public void setPositiveScaleIndicator(float baselinePosition, float xHeight, float lineSpacing) {
    }

    /**
     * The x and y arrays go to the engine as they are, with no length or pairing check here.
     */
    public void addStroke(float[] x, float[] y) {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        mRecognizer.addStroke(x, y);
    }

    @Override
    public void addStroke(int[] x, int[] y, int size) {
        return;
    }

    @Override
    public void addStroke(int[] x, int[] y) {
        return;
    }

    @Override
    public void addStroke(float[] x, float[] y, int size) {
        return;
    }

    @Override
    public void removeStroke(int index) {
        return;
    }

    public void clearStrokes() {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        mRecognizer.clearStrokes();
    }

    public ResultInterface recognize() throws IncorrectUsageException {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        // A new ResultImpl wraps each engine result. Only the engine exception's message is
        // carried into IncorrectUsageException, so its cause and stack trace are not kept.
        try {
            return new ResultImpl(mRecognizer.recognize());
        } catch (SemIncorrectUsageException e) {
            throw new IncorrectUsageException(e.getMessage());
        }
    }

    public void request() throws IncorrectUsageException {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        try {
            // The engine calls this anonymous listener later, so request() returns before any
            // result arrives. The result code is passed through unchanged, and the engine's Result
            // is wrapped the same way as in recognize().
            mRecognizer.requestRecognition(new SemTextRecognizer.RecognitionListener() {
                public void onResult(int resultCode, SemTextRecognizer.Result result) {
                    mListener.onResult(resultCode, new TextRecognizerLibSdl.ResultImpl(result));
                }
            });
        } catch (SemIncorrectUsageException e) {
            throw new IncorrectUsageException(e.getMessage());
        }
    }

    public void cancel() {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        mRecognizer.cancel();
    }

    /**
     * Returns the engine's list directly, so any language string given to setLanguage can be
     * checked against it.
     */
    public List<String> getSupportedLanguages() {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        return mRecognizer.getSupportedLanguages();
    }

    public void setUserDictionary(List<String> words) {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        mRecognizer.setUserDictionary(words);
    }

    /**
     * Read-only view over one engine result. Each getter delegates straight to the wrapped Result,
     * so candidate order and index ranges follow the engine's rules.
     */
    public static class ResultImpl implements ResultInterface {
        private SemTextRecognizer.Result mResult = null;

        public ResultImpl(SemTextRecognizer.Result result) {
            mResult = result;
        }

        public String[] getCandidates() {
            return mResult.getCandidates();
        }

        /**
         * Every position getter takes the same candidateIndex, meaning an index into the array
         * returned by getCandidates(). Start and end are reported as a stroke index plus a point
         * offset.
         */
        public int getStartStrokeIndex(int candidateIndex) {
            return mResult.getStartStrokeIndex(candidateIndex);
        }

        public int getStartPointOffset(int candidateIndex) {
            return mResult.getStartPointOffset(candidateIndex);
        }

        public int getEndStrokeIndex(int candidateIndex) {
            return mResult.getEndStrokeIndex(candidateIndex);
        }

        public int getEndPointOffset(int candidateIndex) {
            return mResult.getEndPointOffset(candidateIndex);
        }
    }
}
