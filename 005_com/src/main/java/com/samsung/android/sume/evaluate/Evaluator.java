/*
 * Base for evaluators that can also be serialized. Its one variant, Any, never reads the stat and
 * always returns true.
 */
package com.samsung.android.sume.evaluate;

import com.samsung.android.sume.ContentStat;

import java.io.Serializable;

/**
 * The evaluators a client links models with.
 */
public abstract class Evaluator implements Evaluable, Serializable {

    /** Applies the next model whatever the content. */
    public static class Any extends Evaluator {
        @Override
        public boolean evaluate(ContentStat stat) {
            // The stat is never read, so a null stat is accepted too.
            return true;
        }
    }
}
