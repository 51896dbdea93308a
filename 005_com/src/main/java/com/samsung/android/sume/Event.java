/*
 * Reply events keyed by integer code: from maps a code back to its constant, and the sign of the
 * code sorts it into error or not.
 */
package com.samsung.android.sume;

/**
 * What the NN service reports in a reply (the message's what): OK, progress (INFO_*), warnings
 * (WARN_*) and errors (ERROR_*).
 */
public enum Event implements ValuedEnum {
    OK(0),
    INFO_RUNTIME_CREATED(1),
    INFO_START_RUN(2),
    INFO_PARTIAL_START(3),
    INFO_PARTIAL_DONE(4),
    INFO_FULL_DONE(5),
    INFO_RUNTIME_ALTERED(6),
    INFO_FINISH_STORE(7),
    INFO_FINISH_RUN(8),
    INFO_RUNTIME_RELEASED(9),
    WARN_UNSUPPORTED_CONTENT(100),
    ERROR_CREATE_FAIL(-1),
    ERROR_INVALID_OPERATION(-2),
    ERROR_NO_RESPONSE(-3),
    ERROR_WRITE_FAIL(-4),
    ERROR_INVALID_FILE(-5);

    private final int value;

    Event(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static Event from(int value) {
        return ValuedEnum.fromValue(Event.class, value);
    }

    public boolean isError() {
        return value < 0;
    }

    public boolean isOk() {
        // Only OK and the INFO_ events count as ok. Errors have negative codes and the one warning
        // is excluded by name, so a further WARN_ constant would count as ok unless listed here.
        return !isError() && this != WARN_UNSUPPORTED_CONTENT;
    }
}
