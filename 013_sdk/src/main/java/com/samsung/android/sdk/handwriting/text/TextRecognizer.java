/*
 * Fronts a text engine: the constructor checks availability and creates a TextRecognizerLibSdl,
 * and every later public method forwards to it through TextRecognizerInterface. A caller sets
 * language, type and mode and adds strokes. It then calls either recognize, which returns the
 * result directly, or requestRecognition, which delivers it to a callback, and calls close when
 * done. Engine results are wrapped in Result so callers see no interface types.
 */
package com.samsung.android.sdk.handwriting.text;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.handwriting.GSIMLogger;
import com.samsung.android.sdk.handwriting.Recognizer;
import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.text.interfaces.TextRecognizerInterface;
import com.samsung.android.sdk.handwriting.text.sdl.TextRecognizerLibSdl;

import java.util.List;

/**
 * Recognizes handwritten text from strokes. The engine is the framework's (SDL); this SDK has no
 * text engine of its own, so construction fails where the framework has none.
 */
public final class TextRecognizer {
    private static final String TAG = TextRecognizer.class.getSimpleName();

    public enum RecognitionType {
        TEXT_PLAIN(0),
        TEXT_SYMBOL(1),
        EMAIL(2),
        URL(3),
        NUMBER(4),
        PHONE(5);

        private final int mValue;

        RecognitionType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum RecognitionMode {
        /**
         * CHARACTER is 0 but SINGLE_LINE is 2, so these values are not the ordinals; code that
         * needs the number must call getValue.
         */
        CHARACTER(0),
        SINGLE_LINE(2),
        MULTI_LINE(3),
        OVERLAY(4);

        private final int mValue;

        RecognitionMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public interface RecognitionListener {
        /**
         * status and result come straight from the engine; result can be null, and the listener
         * must handle that.
         */
        void onResult(int status, Result result);
    }

    /**
     * A recognition result: candidate strings and, per character, where it starts and ends in the
     * strokes.
     */
    public static class Result {
        private final TextRecognizerInterface.ResultInterface mResult;

        private Result(TextRecognizerInterface.ResultInterface result) {
            mResult = result;
        }

        /**
         * Each getter forwards to the engine's result, so the values and the valid index ranges
         * are those the engine reports.
         */
        public String[] getCandidates() {
            return mResult.getCandidates();
        }

        public int getStartStrokeIndex(int characterIndex) {
            return mResult.getStartStrokeIndex(characterIndex);
        }

        public int getStartPointOffset(int characterIndex) {
            return mResult.getStartPointOffset(characterIndex);
        }

        public int getEndStrokeIndex(int characterIndex) {
            return mResult.getEndStrokeIndex(characterIndex);
        }

        public int getEndPointOffset(int characterIndex) {
            return mResult.getEndPointOffset(characterIndex);
        }
    }

    /**
     * Set only in the constructor, which otherwise throws, so every constructed instance has an
     * engine.
     */
    private TextRecognizerInterface mEngine;

    public TextRecognizer(Context context, boolean asyncMode) {
        // Defaults useFw to true, so availability alone decides whether construction succeeds.
        this(context, asyncMode, true);
    }

    /**
     * @throws UninitializedException when no engine is available, or useFw is false (this SDK has
     *             no text engine of its own)
     */
    public TextRecognizer(Context context, boolean asyncMode, boolean useFw) {
        // Checked first, so an unavailable recognizer throws before GSIMLogger.init runs.
        if (!Recognizer.isTextRecognizerAvailable(context)) {
            throw new UninitializedException("Recognizer SDK for Text Recognizer has not been initialized");
        }
        GSIMLogger.init(context);
        // Both conditions must hold: useFw true on a device where isSDLAvailable is false still
        // throws UninitializedException.
        if (useFw && Recognizer.isSDLAvailable()) {
            Log.d(TAG, "Text recognizer in framework starts");
            mEngine = new TextRecognizerLibSdl(context, asyncMode);
        } else {
            throw new UninitializedException("Text Recognizer is not available");
        }
    }

    public void close() {
        mEngine.dispose();
    }

    public void setLanguage(String language) {
        mEngine.setLanguage(language);
    }

    public void setRecognitionType(RecognitionType type) {
        mEngine.setRecognitionType(type);
    }

    public void setRecognitionMode(RecognitionMode mode) {
        mEngine.setRecognitionMode(mode);
    }

    public void addStroke(float[] x, float[] y) {
        mEngine.addStroke(x, y);
    }

    public void clearStrokes() {
        mEngine.clearStrokes();
    }

    public void setStrokeModeEnabled(boolean set) {
        mEngine.setStrokeMode(set);
    }

    public Result recognize() throws IncorrectUsageException {
        return new Result(mEngine.recognize());
    }

    /**
     * The listener is called from the engine's thread.
     */
    public void requestRecognition(final RecognitionListener listener) throws IncorrectUsageException {
        // The listener is installed before request so it is in place when the engine reports; each
        // call installs a new adapter around the latest listener.
        mEngine.setListener(new TextRecognizerInterface.EventListener() {
            @Override
            public void onResult(int status, TextRecognizerInterface.ResultInterface result) {
                // A non-null engine result is wrapped in Result and a null one is passed on as
                // null.
                listener.onResult(status, result == null ? null : new Result(result));
            }
        });
        mEngine.request();
    }

    public void cancel() {
        mEngine.cancel();
    }

    public List<String> getSupportedLanguages() {
        return mEngine.getSupportedLanguages();
    }

    public void setUserDictionary(List<String> words) {
        mEngine.setUserDictionary(words);
    }
}
