/*
 * Kinds of exercise data a tracker accepts: steps per minute only.
 */
package com.samsung.android.service.health.tracking.data;

public enum DataType {
    STEP_PER_MINUTE
}
