/*
 * Holds eight license-related strings, set once by the constructor and read back by plain getters.
 * No setters exist, so the values never change after construction; any of them may be null when
 * the constructor was given null.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

public class RMLicenseMetadata
{
    private String userID = null;
    private String resourceID = null;
    private String voucherID = null;
    private String licenseURL = null;
    private String operatorURL = null;
    private String fulfillmentID = null;
    private String distributorID = null;
    private String licensee = null;

    /**
     * Arguments are stored in the order given with no checks. Callers must pass them in this exact
     * order, because every parameter is a String and the compiler cannot catch a swap.
     */
    public RMLicenseMetadata( String in_UserID, String in_ResourceID, String in_VoucherID, String in_LicenseURL, String in_OperatorURL, String in_FulfillmentID, String in_DistributorID, String in_Licensee )
    {
        userID = in_UserID;
        resourceID = in_ResourceID;
        voucherID = in_VoucherID;
        licenseURL = in_LicenseURL;
        operatorURL = in_OperatorURL;
        fulfillmentID = in_FulfillmentID;
        distributorID = in_DistributorID;
        licensee = in_Licensee;
    }

    public String getUserID() {
        return userID;
    }

    public String getResourceID()
    {
        return resourceID;
    }

    public String getVoucherID()
    {
        return voucherID;
    }

    public String getLicenseURL()
    {
        return licenseURL;
    }

    public String getOperatorURL()
    {
        return operatorURL;
    }

    public String getFulfillmentID()
    {
        return fulfillmentID;
    }

    public String getDistributorID()
    {
        return distributorID;
    }

    public String getLicensee()
    {
        return licensee;
    }
}
