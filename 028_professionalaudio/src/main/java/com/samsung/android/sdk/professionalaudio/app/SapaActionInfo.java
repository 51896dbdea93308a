/*
 * Holds the state of one action: its id, an icon resource id, the package that owns that icon, and
 * enabled and visible flags. It also carries that state between processes as a Parcelable. Writing
 * packs the five values into a Bundle under fixed string keys and writes that one Bundle. CREATOR
 * and the Parcel constructor read it back in the same way. getIcon loads the drawable from the
 * owning package's resources when it is called. equals and hashCode compare the same five values,
 * so two instances with matching values are interchangeable.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SapaActionInfo implements Parcelable {
    /** Unique identifier for the action ID. */
    private String mId;

    /** Enabled state of the action. */
    private boolean mIsEnabled;

    /** Visible state of the action. */
    private boolean mIsVisible;

    /**
     * The id is looked up in mPackageName's resources, not the caller's, so it only means
     * something together with that package name.
     */
    private int mIconResId;
    private String mPackageName;
    /**
     * Used as scratch space when writing and replaced by the received Bundle when reading; it is
     * not part of equality.
     */
    private Bundle mParcelInfo;

    /**
     * New actions start enabled and visible.
     */
    public SapaActionInfo(String id, int iconResId, String packageName) {
        mParcelInfo = new Bundle();
        mId = id;
        mIconResId = iconResId;
        mIsEnabled = true;
        mPackageName = packageName;
        mIsVisible = true;
    }

    public SapaActionInfo(String id, int iconResId, String packageName, boolean isEnabled,
            boolean isVisible) {
        // Delegating first ensures the Bundle exists before the two flags replace the defaults.
        this(id, iconResId, packageName);
        mIsEnabled = isEnabled;
        mIsVisible = isVisible;
    }

    /**
     * Android uses this to rebuild instances on the receiving side; it routes to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SapaActionInfo> CREATOR
            = new Parcelable.Creator<SapaActionInfo>() {
        @Override
        public SapaActionInfo createFromParcel(Parcel p) {
            return new SapaActionInfo(p);
        }

        @Override
          public SapaActionInfo[] newArray(int len) {
              return new SapaActionInfo[len];
          }
      };

    /**
     * Each key must be the same in writeToParcel and readFromParcel, or the value reads back as a
     * default.
     */
    private static final String ACTION_ID = "action_id";
    private static final String ICON_RES = "icon_res";
    private static final String ENABLED = "enabled";
    private static final String PACKAGE = "package";
    private static final String VISIBLE = "visible";

    public SapaActionInfo(Parcel p) {
        readFromParcel(p);
    }

    /**
     * Gets action id.
     */
    public final String getId() {
        return mId;
    }

    /**
     * Sets action enabled state.
     */
    public final void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    /**
     * Gets action enabled state.
     */
    public final boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Sets action visible state.
     */
    public final void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    /**
     * Gets action visible state.
     */
    public final boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Sets action icon.
     */
    public final void setIcon(int iconResId) {
        mIconResId = iconResId;
    }

    /**
     * Gets action icon.
     */
    public final Drawable getIcon(Context SapaActionRef) throws Resources.NotFoundException,
            PackageManager.NameNotFoundException {
        // Throws NameNotFoundException if mPackageName is not installed, and
        // Resources.NotFoundException if the id is absent in that package.
        return SapaActionRef.getPackageManager()
                .getResourcesForApplication(mPackageName).getDrawable(mIconResId);
    }

    @Override
      public int describeContents() {
          return 0;
      }

      @Override
    public void writeToParcel(Parcel out, int flags) {
        // The same keys are overwritten on every call, so the Bundle always holds the values of
        // the latest write.
        mParcelInfo.putString(ACTION_ID, mId);
        mParcelInfo.putInt(ICON_RES, mIconResId);
        mParcelInfo.putBoolean(ENABLED, mIsEnabled);
        mParcelInfo.putString(PACKAGE, mPackageName);
        mParcelInfo.putBoolean(VISIBLE, mIsVisible);
        out.writeBundle(mParcelInfo);
    }

    private void readFromParcel(Parcel in) {
        mParcelInfo = in.readBundle();
        // The class loader is set before any value is read from the Bundle.
        mParcelInfo.setClassLoader(getClass().getClassLoader());
        // A missing key reads as null for strings, 0 for the icon id and false for both flags.
        mId = mParcelInfo.getString(ACTION_ID);
        mIconResId = mParcelInfo.getInt(ICON_RES);
        mIsEnabled = mParcelInfo.getBoolean(ENABLED);
        mPackageName = mParcelInfo.getString(PACKAGE);
        mIsVisible = mParcelInfo.getBoolean(VISIBLE);
    }

    @Override
    public int hashCode() {
        // Null strings add 0, and booleans add 1231 or 1237, matching the null and boolean
        // handling in equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + mIconResId;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + (mIsEnabled ? 1231 : 1237);
        result = prime * result + (mIsVisible ? 1231 : 1237);
        result = prime * result + ((mPackageName == null) ? 0 : mPackageName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Using instanceof lets a subclass instance compare equal when all five values match.
        if (!(obj instanceof SapaActionInfo))
            return false;
        SapaActionInfo other = (SapaActionInfo) obj;
        if (mIconResId != other.mIconResId)
            return false;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        if (mIsEnabled != other.mIsEnabled)
            return false;
        if (mIsVisible != other.mIsVisible)
            return false;
        if (mPackageName == null) {
            if (other.mPackageName != null)
                return false;
        } else if (!mPackageName.equals(other.mPackageName))
            return false;
        return true;
    }
}
