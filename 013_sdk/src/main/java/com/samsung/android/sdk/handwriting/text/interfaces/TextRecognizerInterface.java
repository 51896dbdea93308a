/*
 * The contract a text engine fulfils for TextRecognizer. It has setters for language, type, mode
 * and stroke mode, and stroke input. Recognition is either recognize, which returns a result, or
 * request, whose outcome goes to the EventListener set earlier; cancel and dispose stop it.
 * ResultInterface exposes candidate strings and, per index, start and end stroke positions.
 */
package com.samsung.android.sdk.handwriting.text.interfaces;

import com.samsung.android.sdk.handwriting.text.IncorrectUsageException;
import com.samsung.android.sdk.handwriting.text.TextRecognizer;

import java.util.List;

/**
 * Engine-neutral text recognizer contract that TextRecognizer drives.
 */
public interface TextRecognizerInterface {
    public interface EventListener {
        /**
         * TextRecognizer's adapter accepts a null result here and wraps any other in
         * TextRecognizer.Result.
         */
        public void onResult(int status, ResultInterface result);
    }

    public interface ResultInterface {
        public String[] getCandidates();
        public int getStartStrokeIndex(int candidateIndex);
        public int getStartPointOffset(int candidateIndex);
        public int getEndStrokeIndex(int candidateIndex);
        public int getEndPointOffset(int candidateIndex);
    }

    public void dispose();
    public void setStrokeMode(boolean bStrokeMode);
    public void setListener(EventListener listener);
    public void setLanguage(String language);
    public void setRecognitionType(TextRecognizer.RecognitionType type);
    public void setRecognitionMode(TextRecognizer.RecognitionMode mode);
    public void setBaseline(int baseline, int upperline);
    public void setPositiveScaleIndicator(float baselinePosition, float xHeight, float lineSpacing);
    public void addStroke(float[] x, float[] y);
    /**
     * The int and float forms, with and without size, take coordinates in either type;
     * TextRecognizer itself calls only the float form without size.
     */
    public void addStroke(int[] x, int[] y, int size);
    public void addStroke(int[] x, int[] y);
    public void addStroke(float[] x, float[] y, int size);
    public void removeStroke(int index);
    public void clearStrokes();
    public ResultInterface recognize() throws IncorrectUsageException;
    public void request() throws IncorrectUsageException;
    public void cancel();
    public List<String> getSupportedLanguages();
    public void setUserDictionary(List<String> words);
}
