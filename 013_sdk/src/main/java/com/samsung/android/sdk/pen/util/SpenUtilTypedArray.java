/*
 * Resolves a named array in the SDK package's resources, or in the app's own resources when that
 * package is not installed. It then copies the array's items into the caller's array in place.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.samsung.android.sdk.pen.Spen;

/**
 * Copies array resources of the pen SDK, found by name, into the caller's arrays.
 */
public class SpenUtilTypedArray {
    private Resources mSdkResources;
    private String mSdkPackageName;

    public SpenUtilTypedArray(Context context) {
        try {
            mSdkResources = context.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
            mSdkPackageName = Spen.getSpenPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            mSdkResources = context.getResources();
            mSdkPackageName = context.getPackageName();
        }
    }

    private TypedArray obtain(String name) {
        // An unknown name gives id 0, and obtainTypedArray then throws
        // Resources.NotFoundException.
        return mSdkResources.obtainTypedArray(mSdkResources.getIdentifier(name, "array", mSdkPackageName));
    }

    /**
     * Fills colors from the start with the colours of the array; a shorter array leaves the rest.
     */
    public void setColorArray(int[] colors, String name) {
        TypedArray array = obtain(name);
        // Copies as many items as the shorter side holds. For example, 5 slots and a 3 item array
        // fill slots 0 to 2 and leave slots 3 and 4 as they were. An item with no colour gives 0.
        for (int i = 0; i < colors.length && i < array.length(); i++) {
            colors[i] = array.getColor(i, 0);
        }
        // Returns the TypedArray to the platform's pool, so it must not be read afterwards.
        array.recycle();
    }

    public void setStringArray(String[] strings, String name) {
        TypedArray array = obtain(name);
        for (int i = 0; i < strings.length && i < array.length(); i++) {
            strings[i] = array.getString(i);
        }
        array.recycle();
    }
}
