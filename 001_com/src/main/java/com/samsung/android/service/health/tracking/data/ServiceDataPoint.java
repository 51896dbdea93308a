/*
 * Holds a sample received from the health service as a timestamp plus an ordered list of
 * ServiceValue entries, each carrying both an int and a float. writeToParcel and readFromParcel
 * both handle the timestamp first and then the list, so the two must stay in step. Each convert
 * method reads fixed list positions for one sensor type and takes either the int or the float
 * field of each entry. It wraps each reading in a Value under a ValueKey and copies the timestamp
 * into a new DataPoint. Positions are the only schema, so a list shorter than a method expects
 * throws IndexOutOfBoundsException.
 */
package com.samsung.android.service.health.tracking.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.service.health.tracking.data.ValueKey.AccelerometerSet;
import com.samsung.android.service.health.tracking.data.ValueKey.BiaSet;
import com.samsung.android.service.health.tracking.data.ValueKey.EcgSet;
import com.samsung.android.service.health.tracking.data.ValueKey.HeartRateSet;
import com.samsung.android.service.health.tracking.data.ValueKey.PpgGreenSet;
import com.samsung.android.service.health.tracking.data.ValueKey.PpgIrSet;
import com.samsung.android.service.health.tracking.data.ValueKey.PpgRedSet;
import com.samsung.android.service.health.tracking.data.ValueKey.PpgSet;
import com.samsung.android.service.health.tracking.data.ValueKey.SkinTemperatureSet;
import com.samsung.android.service.health.tracking.data.ValueKey.SpO2Set;
import com.samsung.android.service.health.tracking.data.ValueKey.SweatLossSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class ServiceDataPoint implements Parcelable {
   private ArrayList<ServiceValue> serviceValues;
   private long timestamp;
   /**
    * Android rebuilds Parcelable objects through a public static field named CREATOR, so this
    * field's name and modifiers must stay as they are.
    */
   public static final Creator<ServiceDataPoint> CREATOR = new ServiceDataPointCreator();
   @NotNull
   public final List<ServiceValue> getServiceValue() {
      return this.serviceValues;
   }

   public long getTimeStamp() {
      return this.timestamp;
   }

   /**
    * Instances are created only from a Parcel, so both fields are always filled by readFromParcel.
    */
   protected ServiceDataPoint(Parcel in) {
      this.readFromParcel(in);
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel dest, int flags) {
      // The order is timestamp, then list; readFromParcel reads them back in the same order.
      dest.writeLong(this.timestamp);
      dest.writeList(this.serviceValues);
   }

   private void readFromParcel(Parcel in) {
      this.timestamp = in.readLong();
      List tempList = new ArrayList();
      // The class loader lets the Parcel rebuild each element as a ServiceValue; readList appends
      // those elements into tempList.
      in.readList(tempList, ServiceValue.class.getClassLoader());
      // The cast holds because tempList was created as an ArrayList just above.
      this.serviceValues = (ArrayList)tempList;
   }

   public DataPoint convertPpgRedToDataPoint() {
      Map valueList = new HashMap();
      // Red PPG reads its value from index 0 and its status from index 2; index 1 is skipped, so
      // the list needs at least 3 entries.
      valueList.put(PpgRedSet.PPG_RED, new Value(this.getServiceValue().get(0).getIntegerValue()));
      valueList.put(PpgRedSet.STATUS, new Value(this.getServiceValue().get(2).getIntegerValue()));
      DataPoint dataPoint = new DataPoint(valueList);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }

   public DataPoint convertIrToDataPoint() {
      Map valueList = new HashMap();
      // IR uses adjacent positions: value at 0, status at 1.
      valueList.put(PpgIrSet.PPG_IR, new Value(this.getServiceValue().get(0).getIntegerValue()));
      valueList.put(PpgIrSet.STATUS, new Value(this.getServiceValue().get(1).getIntegerValue()));
      DataPoint dataPoint = new DataPoint(valueList);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }

   public DataPoint convertBiaToDataPoint() {
      Map valueList = new HashMap();
      // The status is the only int, at index 0; indices 1 to 11 are read as floats, so the list
      // needs 12 entries.
      valueList.put(BiaSet.STATUS, new Value(this.getServiceValue().get(0).getIntegerValue()));
      valueList.put(BiaSet.BODY_FAT_RATIO, new Value(this.getServiceValue().get(1).getFloatValue()));
      valueList.put(BiaSet.BODY_FAT_MASS, new Value(this.getServiceValue().get(2).getFloatValue()));
      valueList.put(BiaSet.TOTAL_BODY_WATER, new Value(this.getServiceValue().get(3).getFloatValue()));
      valueList.put(BiaSet.SKELETAL_MUSCLE_RATIO, new Value(this.getServiceValue().get(4).getFloatValue()));
      valueList.put(BiaSet.SKELETAL_MUSCLE_MASS, new Value(this.getServiceValue().get(5).getFloatValue()));
      valueList.put(BiaSet.BASAL_METABOLIC_RATE, new Value(this.getServiceValue().get(6).getFloatValue()));
      valueList.put(BiaSet.FAT_FREE_RATIO, new Value(this.getServiceValue().get(7).getFloatValue()));
      valueList.put(BiaSet.FAT_FREE_MASS, new Value(this.getServiceValue().get(8).getFloatValue()));
      valueList.put(BiaSet.PROGRESS, new Value(this.getServiceValue().get(9).getFloatValue()));
      valueList.put(BiaSet.BODY_IMPEDANCE_MAGNITUDE, new Value(this.getServiceValue().get(10).getFloatValue()));
      valueList.put(BiaSet.BODY_IMPEDANCE_DEGREE, new Value(this.getServiceValue().get(11).getFloatValue()));
      DataPoint dataPoint = new DataPoint(valueList);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }

   public DataPoint convertPpgGreenToDataPoint() {
      Map valueList = new HashMap();
      valueList.put(PpgGreenSet.PPG_GREEN, new Value(this.getServiceValue().get(0).getIntegerValue()));
      valueList.put(PpgGreenSet.STATUS, new Value(this.getServiceValue().get(1).getIntegerValue()));
      DataPoint dataPoint = new DataPoint(valueList);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }

   public DataPoint convertAccToDataPoint() {
      Map valueList = new HashMap();
      List list = this.getServiceValue();
      // All three axes are read from the int field of entries 0, 1 and 2.
      Value accX = new Value(((ServiceValue)list.get(0)).getIntegerValue());
      Value accY = new Value(((ServiceValue)list.get(1)).getIntegerValue());
      Value accZ = new Value(((ServiceValue)list.get(2)).getIntegerValue());
      valueList.put(AccelerometerSet.ACCELEROMETER_X, accX);
      valueList.put(AccelerometerSet.ACCELEROMETER_Y, accY);
      valueList.put(AccelerometerSet.ACCELEROMETER_Z, accZ);
      DataPoint dataPoint = new DataPoint(valueList);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }

   public DataPoint convertEcgToDataPoint() {
      Map valueList = new HashMap();
      // The ECG layout mixes fields: the float at 0 is the millivolt reading, ints sit at 1 to 3,
      // and the thresholds are floats at 4 and 5.
      valueList.put(EcgSet.PPG_GREEN, new Value(this.getServiceValue().get(1).getIntegerValue()));
      valueList.put(EcgSet.LEAD_OFF, new Value(this.getServiceValue().get(2).getIntegerValue()));
      valueList.put(EcgSet.SEQUENCE, new Value(this.getServiceValue().get(3).getIntegerValue()));
      valueList.put(EcgSet.ECG_MV, new Value(this.getServiceValue().get(0).getFloatValue()));
      valueList.put(EcgSet.MAX_THRESHOLD_MV, new Value(this.getServiceValue().get(4).getFloatValue()));
      valueList.put(EcgSet.MIN_THRESHOLD_MV, new Value(this.getServiceValue().get(5).getFloatValue()));
      DataPoint dataPoint = new DataPoint(valueList);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }

   public DataPoint convertHrToDataPoint() {
      // Layout: heart rate at 0, status at 2, IBI count at 3, then value/status pairs from index
      // 4. Index 1 is not read.
      int offset = 4;
      Map map = new HashMap();
      Value heartRate = new Value(this.getServiceValue().get(0).getIntegerValue());
      Value heartRateStatus = new Value(this.getServiceValue().get(2).getIntegerValue());
      Value ibiCount = new Value(this.getServiceValue().get(3).getIntegerValue());
      List ibiData = new ArrayList();
      ArrayList ibiStatus = new ArrayList();

      // IBI values and their statuses are interleaved after the count
      for(int i = 0; i < ((Integer)ibiCount.value).intValue() * 2; i += 2) {
         ibiData.add(this.getServiceValue().get(i + offset).getIntegerValue());
         ibiStatus.add(this.getServiceValue().get(i + 5).getIntegerValue());
      }

      // Here Value wraps a whole List instead of a scalar, so callers of the IBI keys get lists
      // back.
      Value ibiList = new Value(ibiData);
      Value ibiStatusList = new Value(ibiStatus);
      map.put(HeartRateSet.HEART_RATE, heartRate);
      map.put(HeartRateSet.IBI_LIST, ibiList);
      map.put(HeartRateSet.IBI_STATUS_LIST, ibiStatusList);
      map.put(HeartRateSet.HEART_RATE_STATUS, heartRateStatus);
      DataPoint dataPoint = new DataPoint(map);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }

   public DataPoint convertSweatLossToDataPoint() {
      Map valueList = new HashMap();
      // The sweat loss is a float at index 0, and the status is an int at index 1.
      Value sweatLoss = new Value(this.getServiceValue().get(0).getFloatValue());
      Value status = new Value(this.getServiceValue().get(1).getIntegerValue());
      valueList.put(SweatLossSet.SWEAT_LOSS, sweatLoss);
      valueList.put(SweatLossSet.STATUS, status);
      DataPoint dataPoint = new DataPoint(valueList);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }

   public DataPoint convertSpO2ToDataPoint() {
      Map valueList = new HashMap();
      // Unlike the other layouts, the status comes first here, followed by SpO2, heart rate and
      // the accuracy flag as ints at 1 to 3.
      Value status = new Value(this.getServiceValue().get(0).getIntegerValue());
      Value spo2 = new Value(this.getServiceValue().get(1).getIntegerValue());
      Value heartRate = new Value(this.getServiceValue().get(2).getIntegerValue());
      Value accuracyFlag = new Value(this.getServiceValue().get(3).getIntegerValue());
      valueList.put(SpO2Set.STATUS, status);
      valueList.put(SpO2Set.SPO2, spo2);
      valueList.put(SpO2Set.HEART_RATE, heartRate);
      valueList.put(SpO2Set.ACCURACY_FLAG, accuracyFlag);
      DataPoint dataPoint = new DataPoint(valueList);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }

   public DataPoint convertSkinTemperatureToDataPoint() {
      Map valueList = new HashMap();
      // The two temperatures are floats at 0 and 1; the status is an int at 2.
      Value objectTemperature = new Value(this.getServiceValue().get(0).getFloatValue());
      Value ambientTemperature = new Value(this.getServiceValue().get(1).getFloatValue());
      Value status = new Value(this.getServiceValue().get(2).getIntegerValue());
      valueList.put(SkinTemperatureSet.OBJECT_TEMPERATURE, objectTemperature);
      valueList.put(SkinTemperatureSet.AMBIENT_TEMPERATURE, ambientTemperature);
      valueList.put(SkinTemperatureSet.STATUS, status);
      DataPoint dataPoint = new DataPoint(valueList);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }

   public DataPoint convertPpgToDataPoint() {
      Map valueList = new HashMap();
      // Three value/status pairs in a row: green at 0–1, red at 2–3 and IR at 4–5.
      valueList.put(PpgSet.PPG_GREEN, new Value(this.getServiceValue().get(0).getIntegerValue()));
      valueList.put(PpgSet.GREEN_STATUS, new Value(this.getServiceValue().get(1).getIntegerValue()));
      valueList.put(PpgSet.PPG_RED, new Value(this.getServiceValue().get(2).getIntegerValue()));
      valueList.put(PpgSet.RED_STATUS, new Value(this.getServiceValue().get(3).getIntegerValue()));
      valueList.put(PpgSet.PPG_IR, new Value(this.getServiceValue().get(4).getIntegerValue()));
      valueList.put(PpgSet.IR_STATUS, new Value(this.getServiceValue().get(5).getIntegerValue()));
      DataPoint dataPoint = new DataPoint(valueList);
      dataPoint.setTimestamp(this.getTimeStamp());
      return dataPoint;
   }
}
