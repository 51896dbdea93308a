/*
 * Resolves resources by name in the SDK package's own resource table. When that package is not
 * installed, it falls back to the app's resources and package name. Each getter turns a name into
 * an id with getIdentifier and reads through that same table.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.samsung.android.sdk.pen.Spen;

/**
 * Reads dimensions, integers and layouts of the pen SDK's resources by name or id.
 */
public class SpenUtilLayout {
    private final Context mContext;
    private Resources mSdkResources;
    private String mSdkPackageName;

    public SpenUtilLayout(Context context) {
        mContext = context;
        try {
            mSdkResources = context.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
            mSdkPackageName = Spen.getSpenPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            mSdkResources = context.getResources();
            mSdkPackageName = context.getPackageName();
        }
    }

    /**
     * Returns 0 for an unknown name, and the getters then throw Resources.NotFoundException.
     */
    private int getIdentifier(String name, String type) {
        return mSdkResources.getIdentifier(name, type, mSdkPackageName);
    }

    public int getDimensionPixelSize(String name) {
        return mSdkResources.getDimensionPixelSize(getIdentifier(name, "dimen"));
    }

    public int getInteger(String name) {
        return mSdkResources.getInteger(getIdentifier(name, "integer"));
    }

    /**
     * The id is looked up in mSdkResources, which is the app's own table only in the fallback
     * case.
     */
    public int getInteger(int id) {
        return mSdkResources.getInteger(id);
    }

    public int getLayoutID(String name) {
        return getIdentifier(name, "layout");
    }

    /**
     * Inflates the SDK layout of that name, unattached.
     */
    public View getLayout(String name) {
        // The layout parser comes from the SDK table, while inflation uses mContext, so attributes
        // resolve against the caller's theme. With no parent, the root's layout params are not
        // applied.
        return LayoutInflater.from(mContext).inflate(mSdkResources.getLayout(getLayoutID(name)), null);
    }
}
