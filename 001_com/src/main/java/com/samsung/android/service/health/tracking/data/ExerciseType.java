/*
 * Kind of exercise a sweat loss tracker is built for.
 */
package com.samsung.android.service.health.tracking.data;

public enum ExerciseType {
    WALKING,
    RUNNING
}
