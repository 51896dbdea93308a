package com.samsung.android.sdk.professionalaudio.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 *  SapaActionInfo represents information about extra action created by an application for the "Master Volume" 
 *  user interface.
 */
public class SapaActionInfo implements Parcelable {

	private String actionId;
	private int iconRes;
	private int nameRes;
	private boolean enabled;
	private boolean visible;
	private String packageName;
	private Bundle extras;

	/**
	 * @return Unique ID of the action.
	 */
	public final String getId() {
		return actionId;
	}

	/**
	 * Sets the enabled state of the action.
	 *
	 * @param enabled
	 *            true to enable this action; false to disable it.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return Whether the action`s icon is enabled or not.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets whether to display the action`s icon.
	 *
	 * @param visible
	 *            true to display the icon; false to hide it.
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return Whether the action`s icon is visible or not.
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Modify the action`s icon.
	 *
	 * @param iconRes
	 *            The identifier for the icon resource.
	 */
	public final void setIcon(int iconRes) {
		this.iconRes = iconRes;
	}

	/**
	 * Modify the action`s name.
	 *
	 * @param nameRes
	 *            The identifier for the name resource.
	 */
	public final void setName(int nameRes) {
		this.nameRes = nameRes;
	}

	/**
	 * @param context
	 *            The Context in which to find the resource.
	 * @throws PackageManager.NameNotFoundException
	 *             If the action's package could not be found in the
	 *             {@code PackageManager}.
	 * @throws Resources.NotFoundException
	 *             If the resource id could not be found.
	 *
	 * @return The action`s name, or null if no name resource is set.
	 */
	public final String getName(Context context)
			throws Resources.NotFoundException, PackageManager.NameNotFoundException {
		// A name resource of 0 means no name is set. Android never issues 0 as a resource ID, so
		// null is returned without a lookup.
		return (nameRes != 0) ? context.getPackageManager()
				.getResourcesForApplication(packageName).getString(nameRes)
				: null;
	}

	/**
	 * @param context
	 *            The Context in which to find the resource.
	 * @throws PackageManager.NameNotFoundException
	 *             If the action's package could not be found in the
	 *             {@code PackageManager}.
	 * @throws Resources.NotFoundException
	 *             If the resource id could not be found.
	 *
	 * @return The action`s icon.
	 */
	public final Drawable getIcon(Context context)
			throws Resources.NotFoundException, PackageManager.NameNotFoundException {
		// The drawable is looked up in the resources of packageName, not the caller's context, so
		// iconRes must be an ID from that package.
		return context.getPackageManager().getResourcesForApplication(packageName).getDrawable(iconRes);
	}

	/**
	 * These keys are the parcel format shared by writeToParcel and readFromParcel. Renaming one
	 * makes the reading side get defaults (null, 0 or false) instead.
	 */
	private static final String ACTION_ID = "action_id";
	private static final String ICON_RES = "icon_res";
	private static final String NAME_RES = "name_res";
	private static final String ENABLED = "enabled";
	private static final String PACKAGE = "package";
	private static final String VISIBLE = "visible";

	/**
	 * This constructor should be used by the application that provide actions
	 * to the Sapa system to inform the system about app additional actions
	 * availability.
	 *
	 * @param id
	 *            Unique identifier of the action.
	 * @param icon
	 *            Resource ID pointing to the icon.
	 * @param packageName
	 *            Package name for application context.
	 */
	public SapaActionInfo(String id, int icon, String packageName) {
		extras = new Bundle();
		actionId = id;
		iconRes = icon;
		enabled = true;
		this.packageName = packageName;
		visible = true;
		// 0 stands for "no name" in getName until setName is called.
		nameRes = 0;
	}

	/**
	 * This constructor should be used by the application that provide actions
	 * to the Sapa system to inform the system about app additional actions
	 * availability.
	 *
	 * @param id
	 *            Unique identifier of the action.
	 * @param icon
	 *            Resource ID pointing to the icon.
	 * @param packageName
	 *            Package name for application context.
	 */
	public SapaActionInfo(String id, int icon, String packageName,
			boolean enabled, boolean visible) {
		// The delegated constructor sets enabled and visible to true first; these two lines then
		// replace those defaults.
		this(id, icon, packageName);
		this.enabled = enabled;
		this.visible = visible;
	}

	public static final Parcelable.Creator<SapaActionInfo> CREATOR = new Parcelable.Creator<SapaActionInfo>() {
		// fromParcel and createArray are helpers; the overridden Creator methods below delegate to
		// them.
		public SapaActionInfo fromParcel(Parcel parcel) {
			return new SapaActionInfo(parcel);
		}

		public SapaActionInfo[] createArray(int size) {
			return new SapaActionInfo[size];
		}

		@Override
		public SapaActionInfo[] newArray(int size) {
			return createArray(size);
		}

		@Override
		public SapaActionInfo createFromParcel(Parcel parcel) {
			return fromParcel(parcel);
		}
	};

	/**
	 * This constructor should be used by the system service apps to notify
	 * clients about available actions by sending clients new actions.
	 *
	 * @param bundle
	 *            Parcel received from service application.
	 */
	public SapaActionInfo(Parcel bundle) {
		readFromParcel(bundle);
	}

	public int describeContents() {
		// No file descriptors are written, so no content flags apply.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		// The fields are put into the extras bundle itself, so writing changes extras and also
		// sends any other entries it already holds.
		extras.putString(ACTION_ID, actionId);
		extras.putInt(ICON_RES, iconRes);
		extras.putInt(NAME_RES, nameRes);
		extras.putBoolean(ENABLED, enabled);
		extras.putString(PACKAGE, packageName);
		extras.putBoolean(VISIBLE, visible);

		dest.writeBundle(extras);
	}

	private void readFromParcel(Parcel parcel) {
		extras = parcel.readBundle();
		// The class loader is set before any get call so custom Parcelable values in the bundle
		// can be unmarshalled.
		extras.setClassLoader(this.getClass().getClassLoader());
		// A missing key yields the Bundle default: null for the strings, 0 for the resource IDs,
		// false for enabled and visible.
		actionId = extras.getString(ACTION_ID);
		iconRes = extras.getInt(ICON_RES);
		nameRes = extras.getInt(NAME_RES);
		enabled = extras.getBoolean(ENABLED);
		packageName = extras.getString(PACKAGE);
		visible = extras.getBoolean(VISIBLE);
	}

	
	@Override
	public int hashCode()
	{
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. Extras is left
		// out, as in equals, so equal objects hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + iconRes;
		result = prime * result + ((actionId == null) ? 0 : actionId.hashCode());
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + (visible ? 1231 : 1237);
		result = prime * result + nameRes;
		result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof SapaActionInfo)) {
			return false;
		}
		SapaActionInfo other = (SapaActionInfo) obj;
		// Compares the same six fields that hashCode uses; extras is ignored.
		if (iconRes != other.iconRes) {
			return false;
		}
		if (nameRes != other.nameRes) {
			return false;
		}
		if (actionId == null) {
			if (other.actionId != null) {
				return false;
			}
		} else if (!actionId.equals(other.actionId)) {
			return false;
		}
		if (enabled != other.enabled) {
			return false;
		}
		if (visible != other.visible) {
			return false;
		}

		if (packageName == null) {
			if (other.packageName != null) {
				return false;
			}
		} else if (!packageName.equals(other.packageName)) {
			return false;
		}
		return true;
	}

}
