package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAServiceDescription;

import java.util.List;

/**
 * The Class SAAccessoryAccessor.
 */
public abstract class SAAccessoryAccessor {
  /**
   * Bridges this package to SAAccessory's protected members. getDefault expects loading
   * SAAccessory to assign this field.
   */
  static public SAAccessoryAccessor DEFAULT;

  /**
   * Gets the default.
   *
   * @return the default
   */
  public static SAAccessoryAccessor getDefault() {
    // Once the field is set, it is returned without any further class loading.
    if (DEFAULT != null) {
      return DEFAULT;
    }
    final Class<SAAccessory> c = SAAccessory.class;
    try {
      // Loading with initialize=true runs SAAccessory's static initializer, which is the step this
      // method relies on to set DEFAULT.
      Class.forName(c.getName(), /* initialize= */true, c.getClassLoader());
    } catch (ClassNotFoundException ex) {
      assert false : ex;
    }
    // These asserts run only when assertions are enabled. Otherwise whatever DEFAULT holds is
    // returned unchecked.
    assert DEFAULT != null : "The DEFAULT field must be initialized";
    return DEFAULT;
  }

  /**
   * Gets the services supported.
   *
   * @return the services supported
   */
  protected abstract List<SAServiceDescription> getServicesSupported(SAAccessory accessoryInst);

  /**
   * Gets the vendor id.
   *
   * @return the vendor id
   */
  protected abstract String getVendorId(SAAccessory accessoryInst);

  /**
   * Gets the name.
   *
   * @return the name
   */
  protected abstract String getName(SAAccessory accessoryInst);

  /**
   * Gets the accessory id.
   *
   * @return the accessory id
   */
  protected abstract long getAccessoryId(SAAccessory accessoryInst);

  /**
   * Gets the product Id.
   *
   * @return the product id
   */
  protected abstract String getProductId(SAAccessory accessoryInst);

  /**
   * Gets the accessory name.
   *
   * @return the accessory name
   */
  protected abstract String getAccessoryName(SAAccessory accessoryInst);

  /**
   * Gets the transport type.
   *
   * @return the transport type
   */
  protected abstract int getTransportType(SAAccessory accessoryInst);

  /**
   * Gets the address.
   *
   * @return the address
   */
  protected abstract String getAddress(SAAccessory accessoryInst);

  /**
   * Each size getter and setter acts on the accessory instance passed in, not on any state held by
   * the accessor.
   */
  protected abstract int getSsduSize(SAAccessory accessoryInst);

  protected abstract int getApduSize(SAAccessory accessoryInst);

  protected abstract void setSsduSize(SAAccessory accessoryInst, int ssduSize);

  protected abstract void setApduSize(SAAccessory accessoryInst, int apduSize);
}
