/*
 * Exercise phase given to setExerciseState: a tracker is started, then stopped.
 */
package com.samsung.android.service.health.tracking.data;

public enum ExerciseState {
    START,
    STOP
}
