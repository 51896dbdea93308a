/*
 * Defines typed keys that name the values in tracker measurement sets, grouped into one nested
 * holder class per set. Each constant is its own ValueKey instance, created once when its holder
 * class is initialised, and the generic argument records the Java type of the value the key stands
 * for. Keys with the same field name in different holders, such as STATUS, are separate objects
 * and are never interchangeable.
 */
package com.samsung.android.service.health.tracking.data;

import java.util.List;

/**
 * Holds no fields of its own, and T exists only at compile time because of erasure, so the raw new
 * ValueKey() calls build objects that differ only by identity and declared type.
 */
public class ValueKey<T> {

    /**
     * Three Integer keys, one per axis.
     */
    public static class AccelerometerSet {
        public static final ValueKey<Integer> ACCELEROMETER_X = new ValueKey();
        public static final ValueKey<Integer> ACCELEROMETER_Y = new ValueKey();
        public static final ValueKey<Integer> ACCELEROMETER_Z = new ValueKey();
    }

    /**
     * Every key here is Float except STATUS, which is Integer.
     */
    public static class BiaSet {
        public static final ValueKey<Float> BASAL_METABOLIC_RATE = new ValueKey();
        public static final ValueKey<Float> BODY_FAT_MASS = new ValueKey();
        public static final ValueKey<Float> BODY_FAT_RATIO = new ValueKey();
        public static final ValueKey<Float> BODY_IMPEDANCE_DEGREE = new ValueKey();
        public static final ValueKey<Float> BODY_IMPEDANCE_MAGNITUDE = new ValueKey();
        public static final ValueKey<Float> FAT_FREE_MASS = new ValueKey();
        public static final ValueKey<Float> FAT_FREE_RATIO = new ValueKey();
        public static final ValueKey<Float> PROGRESS = new ValueKey();
        public static final ValueKey<Float> SKELETAL_MUSCLE_MASS = new ValueKey();
        public static final ValueKey<Float> SKELETAL_MUSCLE_RATIO = new ValueKey();
        public static final ValueKey<Integer> STATUS = new ValueKey();
        public static final ValueKey<Float> TOTAL_BODY_WATER = new ValueKey();
    }

    /**
     * Mixes Float millivolt keys with Integer keys; PPG_GREEN here is a different object from the
     * PPG_GREEN keys in PpgSet and PpgGreenSet.
     */
    public static class EcgSet {
        public static final ValueKey<Float> ECG_MV = new ValueKey();
        public static final ValueKey<Float> MAX_THRESHOLD_MV = new ValueKey();
        public static final ValueKey<Float> MIN_THRESHOLD_MV = new ValueKey();
        public static final ValueKey<Integer> LEAD_OFF = new ValueKey();
        public static final ValueKey<Integer> PPG_GREEN = new ValueKey();
        public static final ValueKey<Integer> SEQUENCE = new ValueKey();
    }

    public static class HeartRateSet {
        public static final ValueKey<Integer> HEART_RATE = new ValueKey();
        public static final ValueKey<Integer> HEART_RATE_STATUS = new ValueKey();
        /**
         * These two keys are typed as List<Integer> rather than a single value, unlike HEART_RATE
         * and HEART_RATE_STATUS above.
         */
        public static final ValueKey<List<Integer>> IBI_LIST = new ValueKey();
        public static final ValueKey<List<Integer>> IBI_STATUS_LIST = new ValueKey();
    }

    /**
     * The annotation only makes the compiler warn where this holder is referenced; its keys are
     * still created and usable.
     */
    @Deprecated
    public static class PpgGreenSet {
        public static final ValueKey<Integer> PPG_GREEN = new ValueKey();
        public static final ValueKey<Integer> STATUS = new ValueKey();
    }

    @Deprecated
    public static class PpgIrSet {
        public static final ValueKey<Integer> PPG_IR = new ValueKey();
        public static final ValueKey<Integer> STATUS = new ValueKey();
    }

    @Deprecated
    public static class PpgRedSet {
        public static final ValueKey<Integer> PPG_RED = new ValueKey();
        public static final ValueKey<Integer> STATUS = new ValueKey();
    }

    /**
     * Holds a value key and a matching status key for each of green, IR and red.
     */
    public static class PpgSet {
        public static final ValueKey<Integer> GREEN_STATUS = new ValueKey();
        public static final ValueKey<Integer> IR_STATUS = new ValueKey();
        public static final ValueKey<Integer> PPG_GREEN = new ValueKey();
        public static final ValueKey<Integer> PPG_IR = new ValueKey();
        public static final ValueKey<Integer> PPG_RED = new ValueKey();
        public static final ValueKey<Integer> RED_STATUS = new ValueKey();
    }

    public static class SkinTemperatureSet {
        public static final ValueKey<Float> AMBIENT_TEMPERATURE = new ValueKey();
        public static final ValueKey<Float> OBJECT_TEMPERATURE = new ValueKey();
        public static ValueKey<Integer> STATUS = new ValueKey();
    }

    public static class SpO2Set {
        public static final ValueKey<Integer> ACCURACY_FLAG = new ValueKey();
        /**
         * A separate object from HeartRateSet.HEART_RATE, even though both are Integer keys with
         * the same name.
         */
        public static final ValueKey<Integer> HEART_RATE = new ValueKey();
        public static final ValueKey<Integer> SPO2 = new ValueKey();
        public static final ValueKey<Integer> STATUS = new ValueKey();
    }

    public static class SweatLossSet {
        public static final ValueKey<Integer> STATUS = new ValueKey();
        /**
         * SWEAT_LOSS is Float while STATUS is Integer.
         */
        public static final ValueKey<Float> SWEAT_LOSS = new ValueKey();
    }
}
