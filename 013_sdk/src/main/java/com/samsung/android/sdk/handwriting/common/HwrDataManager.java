/*
 * Loads an asset file into a byte array, first from the assets of the installed handwriting SDK
 * package, then from the calling application's own assets. The constructor resolves the SDK
 * package's AssetManager once, and getAssetFile returns null when neither source gives a complete
 * read.
 */
package com.samsung.android.sdk.handwriting.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class HwrDataManager {
	private static final String TAG = HwrDataManager.class.getSimpleName();
	private static final String HWR_SDK_PACKAGE = "com.samsung.android.sdk.handwriting";
	
	private Context mContext = null;
	private AssetManager mSdkAM = null;
	
	public HwrDataManager(Context context){
		mContext = context;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(HWR_SDK_PACKAGE, PackageManager.GET_META_DATA);
			// If the lookup fails, mSdkAM stays null, so opening from it later throws and
			// getAssetFile moves on to the application's assets.
			this.mSdkAM = pm.getResourcesForApplication(HWR_SDK_PACKAGE).getAssets();
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "[HwrCopyDB] package [" + HWR_SDK_PACKAGE + "] is not installed!");
		}
	}

	/**
	 * The size is whatever available() reports; an IOException gives 0 and so an empty array.
	 */
	private static int getFileSize(InputStream is) {
		int filesize = 0;
		try {
			 filesize = is.available();
		 } catch (IOException e) {
			 e.printStackTrace();
			 return 0;
		 } 
        Log.d(TAG, "loadDB : file size = "+ filesize);
        return filesize;
    }
	
	public byte[] getAssetFile(String filename) {
		byte[] b = null;
		InputStream in;
		
		Log.d(TAG, "Trying to load asset from HWR SDK");
		try {
			in = this.mSdkAM.open(filename);
			int fileSize = getFileSize(in);
			b = new byte[fileSize];
	    	Integer read = in.read(b);
	    	// A single read shorter than the expected size discards the buffer, which triggers the
	    	// fallback.
	    	if (read < fileSize) {
	    		b = null;
	    	}
	    	in.close();
	    } catch (Exception e) {
			e.printStackTrace();
		}

		// Fall back to the application's own assets when the SDK package has none
		if (b == null) {
		    Log.d(TAG, "Trying to load asset from application");
    	    try {
    	    	in = this.mContext.getAssets().open(filename);
    			int fileSize = getFileSize(in);
    			b = new byte[fileSize];
    	    	Integer read = in.read(b);
    	    	if (read < fileSize) {
    	    		b = null;
    	    	}
    	    	in.close();
    	    } catch (IOException e) {
    			e.printStackTrace();
    		}    	    
		}

		return b;
    }
}
