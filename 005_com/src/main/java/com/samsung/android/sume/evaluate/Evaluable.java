/*
 * A single yes-or-no test on a ContentStat; Evaluator holds the concrete implementations.
 */
package com.samsung.android.sume.evaluate;

import com.samsung.android.sume.ContentStat;

/**
 * Decides from a content's stat after one model whether the linked next model is applied.
 */
public interface Evaluable {
    boolean evaluate(ContentStat stat);
}
