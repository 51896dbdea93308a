/*
 * Holds one model file path, immutable and Serializable; the path is stored as given, null
 * included, with no check.
 */
package com.samsung.android.sume.nn;

import java.io.Serializable;

/**
 * A model given by its file instead of a Model constant.
 */
public final class NNDescriptor implements Serializable {
    private final String modelPath;

    public NNDescriptor(String modelPath) {
        this.modelPath = modelPath;
    }

    public String getModelPath() {
        return modelPath;
    }
}
