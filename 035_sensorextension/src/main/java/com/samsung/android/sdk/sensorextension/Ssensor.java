package com.samsung.android.sdk.sensorextension;

import android.hardware.Sensor;

/**
 *
 * This class provide a Sensor.<br>
 * Can not instantiate this class directly, it can be instantiated through SsensorManager. <Br>
 */
public final class Ssensor {

    // Starting point of vendor-defined sensor types
    static final int VENDOR_TYPE_BASE                 = 65536;
    /**
     * Vendor types sit above the platform's own range. UV is 65536 + 29 = 65565, the value passed
     * to SensorManager.getDefaultSensor and compared with Sensor.getType.
     */
    static final int TYPE_UV_VENDOR                   = VENDOR_TYPE_BASE + 29;

    // HRM vendor-defined sensor types
    static final int TYPE_HRM_LED_IR_VENDOR           = VENDOR_TYPE_BASE + 35;
    /**
     * IR is 65571 and RED is 65572. The constructor maps them back to TYPE_HRM_LED_IR and
     * TYPE_HRM_LED_RED.
     */
    static final int TYPE_HRM_LED_RED_VENDOR          = VENDOR_TYPE_BASE + 36;

    /**
     * TYPE_UNKNOWN is an undefined sensor type.<br>
     */
    static final int TYPE_UNKNOWN                    = -1;

    // Event modes
    static final int EVENT_CONTINUOUS            = 0;
    static final int EVENT_ONE_SHOT              = 1;
    /**
     * This constant can be used with {@link SsensorManager#getSensorList(int) getSensorList(int)} to get all available sensors.
     */
    public static final int TYPE_ALL               = -1;

    /**
     * TYPE_ULTRA_VIOLET is a sensor type to detect ultra violet index. It reports event with ultra violet index values.<br>
     * This is a one time event.
     */
    public static final int TYPE_ULTRA_VIOLET      = 1;

    /**
     * HRM LED IR sensor type. It reports continuous events.
     */
    public static final int TYPE_HRM_LED_IR     = 2;

    /**
     * HRM LED RED sensor type. It reports continuous events.
     */
    public static final int TYPE_HRM_LED_RED    = 3;

    // Max Sensor index
    static final int MAX_SENSOR_INDEX    = 3;

    // Event mode by sensor type index
    private static final int[] EVENT_KIND_BY_INDEX = {
            -1,
            EVENT_ONE_SHOT, // UV: one shot
            EVENT_CONTINUOUS,
            EVENT_CONTINUOUS,
    };
    /**
     * All fields are read once at construction and never refreshed, so the getters return these
     * stored values.
     */
    private Sensor sensor;
    private String name;
    private String vendor;
    private int version;
    /**
     * Holds the SDK type (1..3, or TYPE_UNKNOWN), while sensorType keeps the raw platform type.
     */
    private int type;
    private float maxRange;
    private float resolution;
    private float power;
    private int minDelay;
    private int fifoMaxEventCount;
    private int sensorType;

    /**
     * Constructs a Sensor object with the given vendor library sensor.<br>
     *
     * @param sse Vendor Library sensor
     */
    Ssensor(Sensor sse) {
        this.sensor = sse;
        this.name = this.sensor.getName();
        this.vendor = this.sensor.getVendor();
        this.version = this.sensor.getVersion();
        this.maxRange = this.sensor.getMaximumRange();
        this.resolution = this.sensor.getResolution();
        this.power = this.sensor.getPower();
        this.minDelay = this.sensor.getMinDelay();
        this.fifoMaxEventCount = this.sensor.getFifoMaxEventCount();
        this.sensorType = this.sensor.getType();
        // Any platform type other than the three vendor types becomes TYPE_UNKNOWN. mapEventMode
        // turns that into -1, so the manager's register and trigger calls reject such a sensor.
        switch (this.sensorType) {

		case Ssensor.TYPE_UV_VENDOR:
				this.type = TYPE_ULTRA_VIOLET;

		/*
		 * UV sensor's resolution, max range, fifo count and min delay:
		 * define resolution as 1, maxrange as 12, fifo count as 0 and min delay as -1
		 */
				this.resolution = 1;
				// These fixed values replace whatever the platform reports, for UV only. The HRM
				// cases keep the platform values.
				this.maxRange = 12;
				this.fifoMaxEventCount = 0;
				this.minDelay = -1;

                break;
        case Ssensor.TYPE_HRM_LED_IR_VENDOR:
            this.type = TYPE_HRM_LED_IR;
            break;
        case Ssensor.TYPE_HRM_LED_RED_VENDOR:
            this.type = TYPE_HRM_LED_RED;
            break;
        default:
            this.type = TYPE_UNKNOWN;
            break;
        }
    }

    /**
     * Returns the name of this sensor.
     *
     * @return The name of the sensor.
     */
    public String getName()	{
        return this.name;
    }
    /**
     * Returns the vendor of this sensor.
     *
     * @return The vendor name of the sensor.
     */
    public String getVendor() {
        return this.vendor;
    }
    /**
     * Returns the Version of this sensor.
     *
     * @return The version of the sensor.
     */
    public int getVersion()	{
        return this.version;
    }
    /**
     * Returns the type of this sensor.
     *
     * @return The type of the sensor.
     */
    public int getType() {
        return this.type;
    }
    /**
     * Returns the maximum range of this sensor in the sensor’s unit.
     *
     * @return The maximum range of the sensor.
     */
    public float getMaxRange()	{
        return this.maxRange;
    }
    /**
     * Returns the resolution of this sensor in the sensor’s unit.
     *
     * @return The resolution of the sensor.
     */
    public float getResolution() {
        return this.resolution;
    }
    /**
     * Returns the power of this sensor in the sensor’s unit.
     *
     * @return The power of the sensor.
     */
    public float getPower()	{
        return this.power;
    }
    /**
     * Returns the minimum delay of this sensor in the sensor’s unit.
     *
     * @return The minimum delay of the sensor.
     */
    public int getMinDelay() {
        return this.minDelay;
    }
    /**
     * Returns the maximum fifo size this sensor in the sensor’s unit.
     *
     * @return The maximum fifo size of the sensor.
     */
    public int getFifoMaxEventCount() {
        return this.fifoMaxEventCount;
    }

    /**
     * Returns the event mode for the given sensor type.
     *
     * @param type of sensor.
     * @return EVENT_CONTINUOUS, EVENT_ONE_SHOT, or -1 for an unsupported type
     */
    static int mapEventMode(int type) {
        // Index 0 holds -1, so every type outside 1..MAX_SENSOR_INDEX yields -1. That covers
        // TYPE_UNKNOWN and raw vendor types such as 65565. For example, 1 gives EVENT_ONE_SHOT,
        // while 2 and 3 give EVENT_CONTINUOUS.
        if (type > MAX_SENSOR_INDEX || type < 1) {
            return EVENT_KIND_BY_INDEX[0];
        }
        // The array must hold MAX_SENSOR_INDEX + 1 entries. Raising the index without adding an
        // entry makes this line throw ArrayIndexOutOfBoundsException.
        return EVENT_KIND_BY_INDEX[type];
    }
}
