/*
 * Holds one remote sensor's descriptor values and carries them across processes as a Parcel.
 * CREATOR rebuilds an instance through the private Parcel constructor, which reads fields in
 * exactly the order writeToParcel writes them, so the two sequences must change together.
 */
package com.samsung.android.sdk.remotesensor;

import android.os.Parcel;
import android.os.Parcelable;

public final class SrsRemoteSensorData
  implements Parcelable
{
  public static final Parcelable.Creator<SrsRemoteSensorData> CREATOR = new Parcelable.Creator<SrsRemoteSensorData>()
  {
    public final SrsRemoteSensorData createFromParcel(Parcel in)
    {
      return new SrsRemoteSensorData(in);
    }
    
    public final SrsRemoteSensorData[] newArray(int size)
    {
      return new SrsRemoteSensorData[size];
    }
  };
  private int fifoCount = 0;
  private float maxRange = 0.0F;
  private int maxDelay = 0;
  private int minDelay = 0;
  private float power = 0.0F;
  private float resolution = 0.0F;
  private int type = 0;
  /**
   * Written to and read from the Parcel but exposed by no getter.
   */
  private long timestamp = 0L;
  /**
   * Defaults to 1 for instances made with the package-private no-argument constructor; every other
   * field starts at 0.
   */
  private int version = 1;
  private int reportingMode;

  /**
   * Reads ints, floats and a long by position, so a Parcel written in a different field order
   * would silently fill the wrong fields.
   */
  private SrsRemoteSensorData(Parcel in)
  {
    this.type = in.readInt();
    this.version = in.readInt();
    this.maxRange = in.readFloat();
    this.resolution = in.readFloat();
    this.power = in.readFloat();
    this.minDelay = in.readInt();
    this.maxDelay = in.readInt();
    this.fifoCount = in.readInt();
    this.timestamp = in.readLong();
    this.reportingMode = in.readInt();
  }
  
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
  
  public final void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(this.type);
    dest.writeInt(this.version);
    dest.writeFloat(this.maxRange);
    dest.writeFloat(this.resolution);
    dest.writeFloat(this.power);
    dest.writeInt(this.minDelay);
    dest.writeInt(this.maxDelay);
    dest.writeInt(this.fifoCount);
    dest.writeLong(this.timestamp);
    dest.writeInt(this.reportingMode);
  }
  
  SrsRemoteSensorData() {}
}
