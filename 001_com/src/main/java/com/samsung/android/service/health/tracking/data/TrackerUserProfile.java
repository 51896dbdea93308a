/*
 * Body profile of height, weight, gender and age that callers create through Builder, because the
 * field constructor is private; the Parcel constructor restores a sent copy. writeToParcel and
 * readFromParcel must keep the same order: float height, float weight, int gender, int age. The
 * getHealthTracker overloads pass profiles to TrackerUtil.validateUserProfile before building a
 * tracker.
 */
package com.samsung.android.service.health.tracking.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class TrackerUserProfile implements Parcelable {
   private float height;
   private float weight;
   private int gender;
   private int age;
   public static final Creator<TrackerUserProfile> CREATOR = new TrackerUserProfileCreator();

   public float getHeight() {
      return this.height;
   }

   public float getWeight() {
      return this.weight;
   }

   public int getGender() {
      return this.gender;
   }

   public int getAge() {
      return this.age;
   }

   private TrackerUserProfile(float height, float weight, int gender, int age) {
      this.height = height;
      this.weight = weight;
      this.gender = gender;
      this.age = age;
   }

   protected TrackerUserProfile(Parcel in) {
      this.readFromParcel(in);
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel dest, int flags) {
      dest.writeFloat(this.height);
      dest.writeFloat(this.weight);
      dest.writeInt(this.gender);
      dest.writeInt(this.age);
   }

   private void readFromParcel(Parcel in) {
      this.height = in.readFloat();
      this.weight = in.readFloat();
      this.gender = in.readInt();
      this.age = in.readInt();
   }

   public static class Builder {
      private float height;
      private float weight;
      private int gender;
      private int age;

      /**
       * Each field starts at -1 to mark it as unset until its setter is called.
       */
      public Builder() {
         this.height = -1.0F;
         this.weight = -1.0F;
         this.gender = -1;
         this.age = -1;
      }

      public TrackerUserProfile.Builder setHeight(float height) {
         this.height = height;
         return this;
      }

      public TrackerUserProfile.Builder setWeight(float weight) {
         this.weight = weight;
         return this;
      }

      public TrackerUserProfile.Builder setGender(int gender) {
         this.gender = gender;
         return this;
      }

      public TrackerUserProfile.Builder setAge(int age) {
         this.age = age;
         return this;
      }

      /**
       * build performs no checks; for example, new Builder().setHeight(170f).build() yields weight
       * -1.0, gender -1 and age -1.
       */
      public TrackerUserProfile build() {
         return new TrackerUserProfile(this.height, this.weight, this.gender, this.age);
      }
   }
}
