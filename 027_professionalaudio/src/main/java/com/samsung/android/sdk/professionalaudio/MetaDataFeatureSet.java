/*
 * Reads feature flags from the manifest meta-data of the com.samsung.sprofessionalaudioservice
 * package and answers per-feature queries through ApiLevelChecker. The constructor places each
 * known flag at a fixed position from 1 to 12, and isApiLevelAllowed looks a flag up by that
 * position. If reading fails, the list stays null and every query answers false.
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Vector;

class MetaDataFeatureSet implements ApiLevelChecker{
    /**
     * Null until readMetaData succeeds; after that it holds 32 entries, and slot 0 and slots 13 to
     * 31 are null.
     */
    private Vector<Feature> features;
    public MetaDataFeatureSet(Context context){
         readMetaData(context);
    }

    @Override
    public boolean isApiLevelAllowed(int feature) {
        if (features == null) return false;
        // A null slot, or a position outside the list, gives false instead of an error.
        try {
        	Feature ret = features.get(feature);
        	if (ret==null) return false;
        	else return ret.enabled;
        } catch (IndexOutOfBoundsException e) {
        	return false;
        }
    }
    
    public boolean readMetaData(Context context) {
        try{
	        String packageName = "com.samsung.sprofessionalaudioservice";
	        ApplicationInfo appInfo = context
	                .getPackageManager()
	                .getApplicationInfo(packageName,
	                        PackageManager.GET_META_DATA);
	        Bundle metaData = appInfo.metaData;
	        // setSize fills 20 null slots, and each add below inserts and shifts them right, so
	        // after twelve inserts the flags sit at 1 to 12 and the list holds 32 entries.
	        Vector<Feature> temp = new Vector<Feature>(20);
			temp.setSize(20);
	        // Bundle.getBoolean yields false for an absent key; a null metaData throws here and
	        // ends in the catch.
	        temp.add(1, new Feature("support_low_latency", metaData.getBoolean("support_low_latency")));
	        temp.add(2, new Feature("support_mid_latency", metaData.getBoolean("support_mid_latency")));
	        temp.add(3, new Feature("support_high_latency", metaData.getBoolean("support_high_latency")));
	        temp.add(4, new Feature("support_capture_device", metaData.getBoolean("support_capture_device")));
	        temp.add(5, new Feature("support_dummy_mode", metaData.getBoolean("support_dummy_mode")));
	        temp.add(6, new Feature("support_playback_device", metaData.getBoolean("support_playback_device")));
	        temp.add(7, new Feature("support_boost_mode", metaData.getBoolean("support_boost_mode")));
	        temp.add(8, new Feature("support_samplerate_48000", metaData.getBoolean("support_samplerate_48000")));
	        temp.add(9, new Feature("support_samplerate_44100", metaData.getBoolean("support_samplerate_44100")));
	        temp.add(10, new Feature("support_in_out_ports", metaData.getBoolean("support_in_out_ports")));
	        temp.add(11, new Feature("support_idle_power_saving_mode", metaData.getBoolean("support_idle_power_saving_mode")));
	        temp.add(12, new Feature("support_internal_client", metaData.getBoolean("support_internal_client")));
	        // Assigned only after every lookup succeeds, so a failure keeps the earlier value.
	        features = temp;
        } catch (Exception e){
        	return false;
        }
        // Returns false on this path as well as on failure.
        return false;
    }

}
