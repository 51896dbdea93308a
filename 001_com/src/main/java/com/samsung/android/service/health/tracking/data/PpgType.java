/*
 * Light channels a PPG_ON_DEMAND tracker can be asked to report.
 */
package com.samsung.android.service.health.tracking.data;

public enum PpgType {
    GREEN,
    IR,
    RED
}
