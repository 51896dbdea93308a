/*
 * Parcelable scalar from the health service that carries an int, a float and a timestamp; readers
 * pick whichever field the sensor's layout calls for, as ServiceDataPoint's converters do.
 */
package com.samsung.android.service.health.tracking.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServiceValue implements Parcelable {
   private int integerValue;
   private float floatValue;
   private long timestamp;
   public static final Creator<ServiceValue> CREATOR = new ServiceValueCreator();

   public final int getIntegerValue() {
      return this.integerValue;
   }

   public final float getFloatValue() {
      return this.floatValue;
   }

   ServiceValue(Parcel in) {
      this.readFromParcel(in);
   }

   public final void readFromParcel(@NotNull Parcel in) {
      this.integerValue = in.readInt();
      this.floatValue = in.readFloat();
      this.timestamp = in.readLong();
   }

   public int describeContents() {
      return 0;
   }

   /**
    * Writes int, float, then long, the order readFromParcel reads them back in; a null dest writes
    * nothing.
    */
   public void writeToParcel(@Nullable Parcel dest, int flags) {
      if (dest != null) {
         dest.writeInt(this.integerValue);
      }

      if (dest != null) {
         dest.writeFloat(this.floatValue);
      }

      if (dest != null) {
         dest.writeLong(this.timestamp);
      }

   }

}
