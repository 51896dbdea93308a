/*
 * Keyed holder of typed sensor values and a timestamp, filled by ServiceDataPoint's converters
 * through the constructor and setTimestamp.
 */
package com.samsung.android.service.health.tracking.data;

import java.util.Map;

public class DataPoint {

    private final Map values;
    private long timestamp;

    public DataPoint(Map<ValueKey, Value> dataPointMap) {
        this.values = dataPointMap;
    }

    protected final void setTimestamp(long time) {
        this.timestamp = time;
    }

    public <T> T getValue(ValueKey<T> valueKey) {
        Value<T> valueMap = (Value<T>) this.values.get(valueKey);
        // The key must be present; a missing key makes valueMap null, and reading its value throws
        // NullPointerException.
        return valueMap.value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
