package com.samsung.android.directpeninput;

/**
 * Stand-in for the device platform's direct pen input (handwriting into text fields). This device
 * has none, so it offers no canStartDirectPenInput, and callers that look it up treat direct pen
 * input as off.
 */
public class SemDirectPenInput {
    private SemDirectPenInput() {
    }
}
