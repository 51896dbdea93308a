/*
 * Mutable holder of one reading's inputs, with a copy constructor to snapshot it and reset to
 * clear it for reuse.
 */
package com.samsung.android.sdk.sensorextension;

/**
 * One buffered UV reading of MaximUVSensor, with the inputs that are replayed into the
 * algorithm's vector.
 */
class UvSample {
    int uv;
    float latitude;
    float longitude;
    float altitude;
    float uvTemperature;
    float ambientTemperature;
    float friction;
    float referenceAngle;
    int trueUv;
    int runFlag;
    float date;
    float time;
    float externalTemperature;
    float elapsedTime;
    float pressure;

    UvSample() {
    }

    /**
     * Copies every field one by one; all of them are primitives, so the copy shares nothing with
     * the source and later changes to either leave the other as it was.
     */
    UvSample(UvSample other) {
        uv = other.uv;
        latitude = other.latitude;
        longitude = other.longitude;
        altitude = other.altitude;
        uvTemperature = other.uvTemperature;
        ambientTemperature = other.ambientTemperature;
        friction = other.friction;
        referenceAngle = other.referenceAngle;
        trueUv = other.trueUv;
        runFlag = other.runFlag;
        date = other.date;
        time = other.time;
        externalTemperature = other.externalTemperature;
        elapsedTime = other.elapsedTime;
        pressure = other.pressure;
    }

    /**
     * Sets every field back to zero, the state the no-argument constructor leaves; a field added
     * to the class must also be added here and to the copy constructor.
     */
    void reset() {
        uv = 0;
        latitude = 0;
        longitude = 0;
        altitude = 0;
        uvTemperature = 0;
        ambientTemperature = 0;
        friction = 0;
        referenceAngle = 0;
        trueUv = 0;
        runFlag = 0;
        date = 0;
        time = 0;
        externalTemperature = 0;
        elapsedTime = 0;
        pressure = 0;
    }
}
