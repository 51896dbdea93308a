/*
 * Adds a request call and a result callback on top of the recognizer plugin contract. The callback
 * receives the input list alongside the output list.
 */
package com.samsung.android.sdk.pen.plugin.interfaces;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.List;

/**
 * A recognition plugin: recognizes a list of objects and hands the result to its listener.
 */
public interface SpenRecognitionInterface extends SpenRecognizerInterface {
    void request(List<SpenObjectBase> input) throws Exception;

    void setResultListener(ResultListener listener) throws Exception;

    interface ResultListener {
        void onResult(List<SpenObjectBase> input, List<SpenObjectBase> output);
    }
}
