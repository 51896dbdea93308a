package com.samsung.android.sdk.remotesensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sensor properties carried over Binder. The constructor must read fields in the same order
 * writeToParcel writes them, so any change must be made in both. timestamp is carried but has no
 * getter.
 */
public final class SrsRemoteSensorData
  implements Parcelable
{
  public static final Parcelable.Creator<SrsRemoteSensorData> CREATOR = new Parcelable.Creator<SrsRemoteSensorData>()
  {
    public final SrsRemoteSensorData createFromParcel(Parcel paramAnonymousParcel)
    {
      return new SrsRemoteSensorData(paramAnonymousParcel);
    }
    
    // Parcelable.Creator requires an array of the given size with null entries.
    public final SrsRemoteSensorData[] newArray(int paramAnonymousInt)
    {
      return new SrsRemoteSensorData[paramAnonymousInt];
    }
  };
  private int fifoCount = 0;
  private float maxRange = 0.0F;
  private int maxDelay = 0;
  private int minDelay = 0;
  private float power = 0.0F;
  private float resolution = 0.0F;
  private int type = 0;
  private long timestamp = 0L;
  /**
   * With the no-argument constructor, version stays 1 and every other field stays zero.
   */
  private int version = 1;
  private int reportingMode;

  /**
   * Read order: type, version, maxRange, resolution, power, minDelay, maxDelay, fifoCount,
   * timestamp, reportingMode.
   */
  private SrsRemoteSensorData(Parcel paramParcel)
  {
    this.type = paramParcel.readInt();
    this.version = paramParcel.readInt();
    this.maxRange = paramParcel.readFloat();
    this.resolution = paramParcel.readFloat();
    this.power = paramParcel.readFloat();
    this.minDelay = paramParcel.readInt();
    this.maxDelay = paramParcel.readInt();
    this.fifoCount = paramParcel.readInt();
    this.timestamp = paramParcel.readLong();
    this.reportingMode = paramParcel.readInt();
  }
  
  /**
   * 0 means the parcel carries no file descriptors.
   */
  public final int describeContents()
  {
    return 0;
  }
  
  public final int getFifoCount()
  {
    return this.fifoCount;
  }
  
  public final float getMaxRange()
  {
    return this.maxRange;
  }
  
  public final int getMaxDelay()
  {
    return this.maxDelay;
  }
  
  public final int getMinDelay()
  {
    return this.minDelay;
  }
  
  public final float getPower()
  {
    return this.power;
  }
  
  public final int getReportingMode()
  {
    return this.reportingMode;
  }
  
  public final float getResolution()
  {
    return this.resolution;
  }
  
  public final int getType()
  {
    return this.type;
  }
  
  public final int getVersion()
  {
    return this.version;
  }
  
  public final void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.type);
    paramParcel.writeInt(this.version);
    paramParcel.writeFloat(this.maxRange);
    paramParcel.writeFloat(this.resolution);
    paramParcel.writeFloat(this.power);
    paramParcel.writeInt(this.minDelay);
    paramParcel.writeInt(this.maxDelay);
    paramParcel.writeInt(this.fifoCount);
    paramParcel.writeLong(this.timestamp);
    paramParcel.writeInt(this.reportingMode);
  }
  
  SrsRemoteSensorData() {}
}
