/*
 * Checks at startup which companion packages are installed and records the result in three flags
 * that isFeatureEnabled later reports. initialize must succeed before isFeatureEnabled is called,
 * or that method throws IllegalStateException. The context stays in the public mContext field only
 * on success. Every failure after the null check clears it, so a manager built from this instance
 * finds it null and stays uninitialized.
 */
package com.samsung.android.sdk.remotesensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;

public class Srs
  implements SsdkInterface
{
  /**
   * Type codes accepted by isFeatureEnabled; each selects one of the three flags below.
   */
  public static final int TYPE_GEAR_FIT_MANAGER = 1;
  public static final int TYPE_GEAR_MANAGER = 0;
  public static final int TYPE_REMOTE_SENSOR_SERVICE = 2;
  private boolean mGearManagerEnabled;
  private boolean mGearFitManagerEnabled;
  private boolean mRemoteSensorServiceEnabled;
  public Context mContext;
  private boolean mInitialized;
  
  public Srs()
  {
    this.mGearManagerEnabled = false;
    this.mGearFitManagerEnabled = false;
    this.mRemoteSensorServiceEnabled = false;
    this.mInitialized = false;
    this.mContext = null;
  }
  
  public int getVersionCode()
  {
    return 1;
  }
  
  public String getVersionName()
  {
    return "0.9.5";
  }
  
  /**
   * Runs three package checks in a fixed order. A missing first package only clears its flag. If
   * the second is missing as well, the remote sensor package is still checked and its flag set
   * before the call fails with code 2, unless that check throws its own code 3. Otherwise, a
   * missing remote sensor package fails with code 2.
   */
  public void initialize(Context context)
    throws SsdkUnsupportedException
  {
    if (context == null)
    {
      Log.e("Srs", "Context is invalid.");
      throw new IllegalArgumentException("Context is invalid.");
    }
    this.mContext = context;
    PackageManager packageManager = this.mContext.getPackageManager();
    // A null package manager returns without an exception, yet mInitialized stays false, so
    // isFeatureEnabled still throws.
    if (packageManager == null)
    {
      Log.e("Srs", "PackageManager object is not found.");
      this.mContext = null;
      return;
    }
    try
    {
      // The update-required branch runs only when getPackageInfo returns null; an absent package
      // arrives as NameNotFoundException and is handled in the catch.
      if (!isPackageInstalled(packageManager, "com.samsung.accessory"))
      {
        Log.e("Srs", "Gear update is required");
        this.mGearManagerEnabled = false;
        this.mContext = null;
        throw new SsdkUnsupportedException("Gear update is required", 3);
      }
      this.mGearManagerEnabled = true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.e("Srs", "Gear is not installed");
      this.mGearManagerEnabled = false;
    }
    try
    {
      if (!isPackageInstalled(packageManager, "com.samsung.android.wms"))
      {
        Log.e("Srs", "Gear Fit update is required");
        this.mGearFitManagerEnabled = false;
        this.mContext = null;
        throw new SsdkUnsupportedException("Gear Fit update is required", 3);
      }
      this.mGearFitManagerEnabled = true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.e("Srs", "Gear Fit is not installed");
      this.mGearFitManagerEnabled = false;
      // Neither Gear nor Gear Fit is present: fail after checking the remote sensor service
      if (!this.mGearManagerEnabled)
      {
        this.mContext = null;
        try
        {
          if (!isPackageInstalled(packageManager, "com.samsung.android.sdk.remotesensor"))
          {
            Log.e("Srs", "Remote Sensor update is required");
            this.mRemoteSensorServiceEnabled = false;
            this.mContext = null;
            throw new SsdkUnsupportedException("Remote Sensor update is required", 3);
          }
          this.mRemoteSensorServiceEnabled = true;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
          Log.e("Srs", "Remote Sensor is not installed");
          this.mRemoteSensorServiceEnabled = false;
          this.mContext = null;
        }
        // Reached whether or not the remote sensor package was found, so this path never marks the
        // instance initialized.
        throw new SsdkUnsupportedException("Gear Fit and Gear are not installed", 2);
      }
    }
    try
    {
      if (!isPackageInstalled(packageManager, "com.samsung.android.sdk.remotesensor"))
      {
        Log.e("Srs", "Remote Sensor update is required");
        this.mRemoteSensorServiceEnabled = false;
        this.mContext = null;
        throw new SsdkUnsupportedException("Remote Sensor update is required", 3);
      }
      this.mRemoteSensorServiceEnabled = true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.e("Srs", "Remote Sensor is not installed");
      this.mRemoteSensorServiceEnabled = false;
      this.mContext = null;
      throw new SsdkUnsupportedException("Remote Sensor is not installed", 2);
    }
    // Set only when the remote sensor package is present and at least one of the first two
    // packages is too.
    this.mInitialized = true;
  }
  
  public boolean isFeatureEnabled(int type)
  {
    if (!this.mInitialized)
    {
      Log.e("Srs", "Srs.initialize is not called.");
      throw new IllegalStateException("Srs.initialize is not called.");
    }
    // Type 0 maps to the first package flag, 1 to the second and 2 to the remote sensor flag; any
    // other value logs and returns false rather than throwing.
    switch (type)
    {
    case TYPE_GEAR_MANAGER: 
      return this.mGearManagerEnabled;
    case TYPE_GEAR_FIT_MANAGER: 
      return this.mGearFitManagerEnabled;
    case TYPE_REMOTE_SENSOR_SERVICE: 
      return this.mRemoteSensorServiceEnabled;
    default: 
      Log.e("Srs", "[Srs] isFeatureEnabled called with invalid type : " + type);
      return false;
    }
  }
  
  private static boolean isPackageInstalled(PackageManager packageManager, String packageName)
    throws PackageManager.NameNotFoundException
  {
    if (packageManager.getPackageInfo(packageName, 0) != null) {
      return true;
    }
    return false;
  }
}
