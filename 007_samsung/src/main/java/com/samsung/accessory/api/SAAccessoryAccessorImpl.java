/*
 * Bridges SAAccessoryAccessor, which sits in another package, to the package-private members of
 * SAAccessory. Each override forwards straight to the matching SAAccessory method and keeps no
 * state of its own. SAAccessory's static initializer installs an instance as
 * SAAccessoryAccessor.DEFAULT.
 */
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAAccessoryAccessor;

import java.util.List;

class SAAccessoryAccessorImpl extends SAAccessoryAccessor {
    @Override
    protected List<SAServiceDescription> getServicesSupported(SAAccessory accessory) {
        return accessory.getServicesSupported();
    }

    @Override
    protected String getVendorId(SAAccessory accessory) {
        return accessory.getVendorId();
    }

    @Override
    protected String getName(SAAccessory accessory) {
        return accessory.getName();
    }

    @Override
    protected long getAccessoryId(SAAccessory accessory) {
        return accessory.getId();
    }

    @Override
    protected String getProductId(SAAccessory accessory) {
        return accessory.getProductId();
    }

    /**
     * Returns the same value as getName; both read the accessory's name field.
     */
    @Override
    protected String getAccessoryName(SAAccessory accessory) {
        return accessory.getName();
    }

    @Override
    protected int getTransportType(SAAccessory accessory) {
        return accessory.getTransportType();
    }

    @Override
    protected String getAddress(SAAccessory accessory) {
        return accessory.getAddress();
    }

    @Override
    protected int getSsduSize(SAAccessory accessory) {
        return accessory.getSsduSize();
    }

    @Override
    protected int getApduSize(SAAccessory accessory) {
        return accessory.getApduSize();
    }

    /**
     * Goes through SAAccessory.setSsduSize, so a zero or negative size stores the default rather
     * than the given value; setApduSize below behaves the same way.
     */
    @Override
    protected void setSsduSize(SAAccessory accessory, int ssduSize) {
        accessory.setSsduSize(ssduSize);
    }

    @Override
    protected void setApduSize(SAAccessory accessory, int apduSize) {
        accessory.setApduSize(apduSize);
    }
}
