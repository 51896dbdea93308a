package com.samsung.android.sdk.accessory;

@SuppressWarnings({ "javadoc", "missing" })
public class SAConstants {

    public static final int FAILURE_TYPE_2 = -2;
    
    /**
     * Connection result state indicating a network failure has occurred when
     * connecting to the Accessory
     */
    public static final int CONNECTION_FAILURE_NETWORK = -1;

    /**
     * Connection result state indicating we have connected successfully to an
     * Accessory
     */
    public static final int CONNECTION_SUCCESS = 0;

    // NO_ERROR has the same value, 0, as CONNECTION_SUCCESS, so a zero code alone cannot tell the
    // two apart.
    public static final int NO_ERROR = 0;
}
