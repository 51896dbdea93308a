package com.samsung.android.sdk.accessory;

/**
 * The Class SAException.
 */
public class SAException extends Exception {
    /**
     * Stays 0, the same value as SAConstants.NO_ERROR, when the no-argument constructor is used.
     */
    private int mErrorCode;
    
    public SAException() {
        super();
    }
    
    /**
     * Instantiates a new sA exception.
     *
     * @param errCode the error code
     * @param msg the msg
     */
    public SAException(int errCode, String msg) {
        super(msg);
        mErrorCode = errCode;
    }
    
    /**
     * Instantiates a new sA exception.
     *
     * @param errCode the error code
     * @param tr the throwable exceptions
     */
    public SAException(int errCode, Throwable tr) {
        // With only a cause, Exception takes the cause's toString() as the message, or null if the
        // cause is null.
        super(tr);
        mErrorCode = errCode;
    }
    
    /**
     * Instantiates a new sA exception.
     *
     * @param errCode the error code
     * @param msg the msg
     * @param tr the throwable exceptions
     */
    public SAException(int errCode, String msg, Throwable tr) {
        super(msg, tr);
        mErrorCode = errCode;
    }
    
    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public int getErrorCode()
    {
        return mErrorCode;
    }
}
