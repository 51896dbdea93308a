/*
 * Event handed to SDK clients, either copied from a platform SensorEvent or built from a UvData
 * result that carries a single value.
 */
package com.samsung.android.sdk.sensorextension;

import android.hardware.SensorEvent;

public class SsensorEvent {
    static final float MAX_VALUE = 12;
    static final float MAX_RANGE = 1;
    private static final int VALUE_COUNT = 1;

    private static final int ACCURACY_MAX = 16;

    public Ssensor sensor;
    public int accuracy;
    public long timestamp;
    public float[] values;

    SsensorEvent(){
        
    }

    SsensorEvent(SensorEvent event){
        sensor = new Ssensor(event.sensor);
        accuracy = event.accuracy;
        timestamp = event.timestamp;
        // clone gives this event its own array, separate from the platform event's.
        values = event.values.clone();
    }

    SsensorEvent(Ssensor sensor, UvData data){
        this.sensor = sensor;
        this.timestamp = data.timestamp;
        values = new float[VALUE_COUNT];
        // maxUvIndex is capped at 11. A negative value, such as the -1 a timeout produces, gets
        // accuracy 0; any other value gets 3.
        if(data.maxUvIndex > 11.0f){
            values[0] = 11.0f;
        } else {
            values[0] = data.maxUvIndex;
        }
        if(values[0] < 0){
            accuracy = 0;
        } else {
            accuracy = 3;
        }
    }
}
