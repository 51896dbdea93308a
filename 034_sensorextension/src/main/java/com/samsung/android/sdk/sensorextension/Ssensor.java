/*
 * Describes a platform Sensor in the SDK's own type numbers. The constructor copies the sensor's
 * name, vendor, version, range, resolution, power, delay and FIFO size, and then overrides some of
 * them by raw type. Only a sensor whose platform type is TYPE_UV_RAW becomes TYPE_UV; every other
 * sensor is TYPE_INVALID.
 */
package com.samsung.android.sdk.sensorextension;

import android.hardware.Sensor;

public final class Ssensor {
    public static final int TYPE_ALL = -1;
    public static final int TYPE_ULTRA_VIOLET = 1;

    static final int TYPE_NONE = 0;
    static final int TYPE_DEFAULT = 1;
    static final int TYPE_UV = 1;
    static final int TYPE_UV_RAW = 65565;
    static final int TYPE_INVALID = -1;
    static final int MAX_RANGE_FLAG = 0x10000;

    private static final int[] typeMap = {
        TYPE_INVALID,
        TYPE_UV,
    };

    private int type;
    private int rawType;
    private int version;
    private float maxRange;
    private float resolution;
    private float power;
    private int minDelay;
    private int fifoMaxEventCount;
    private String name;
    private String vendor;
    private Sensor sensor;

    Ssensor(Sensor sensor) {
        this.sensor = sensor;
        name = this.sensor.getName();
        vendor = this.sensor.getVendor();
        version = this.sensor.getVersion();
        maxRange = this.sensor.getMaximumRange();
        resolution = this.sensor.getResolution();
        power = this.sensor.getPower();
        minDelay = this.sensor.getMinDelay();
        fifoMaxEventCount = this.sensor.getFifoMaxEventCount();

        rawType = this.sensor.getType();

        switch (rawType) {
        // For this raw type the hardware-reported resolution, range, FIFO size and delay are
        // replaced by fixed values of 1, 12, 0 and -1.
        case TYPE_UV_RAW:
            type = TYPE_UV;
            resolution = 1;
            maxRange = 12;
            fifoMaxEventCount = 0;
            minDelay = -1;
            break;
        default:
            type = TYPE_INVALID;
        }
    }

    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public int getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public float getMaxRange() {
        return maxRange;
    }

    public float getResolution() {
        return resolution;
    }

    public float getPower() {
        return power;
    }

    public int getMinDelay() {
        return minDelay;
    }

    public int getFifoMaxEventCount() {
        return fifoMaxEventCount;
    }

    /**
     * 0 maps to TYPE_INVALID and 1 to TYPE_UV. Any other input, such as TYPE_ALL (-1) or 2, falls
     * back to typeMap[0], which is also TYPE_INVALID.
     */
    static int mapType(int type) {
        if (type <= TYPE_DEFAULT && type >= TYPE_NONE) {
            return typeMap[type];
        } else {
            return typeMap[TYPE_NONE];
        }
    }
}
