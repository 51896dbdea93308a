/*
 * Bundles what a client needs to reach the accessory framework: an Android context, a package
 * name, a client id and an ISAFrameworkManager handle. All four are set once in the constructor
 * and read back through package-private getters, with no setters. The public int constants and the
 * error key string are fixed values declared alongside them.
 */
package com.samsung.accessory.api;

import android.content.Context;
import android.os.RemoteException;

class AccessoryServiceConnectionProxy {

    public static final String  CONNECTION_ERROR_KEY = "ErrorKey";

    public static final int ONSUCCESS = 100;
    public static final int ONFAILURE = 101;
    public static final int ONQUERYCOMPLETE = 102;
    public static final int ONDISCONNECT = 300;
    public static final int ONREAD = 201;
    public static final int ONSPACEAVAILABLE = 202;
    public static final int ONERROR = 203;
    public static final int ONRETRANSMISSIONFAILURE = 204;

    private static final String TAG = "AccessoryServiceConnectionProxy"; // AccessoryService Tag;

    private Context mContext;
    private String mPackageName;
    private ISAFrameworkManager mService;
    private long mClientId = 0;

    AccessoryServiceConnectionProxy(Context context, String pkgName, long clientId, ISAFrameworkManager service){

        mPackageName = pkgName;
        mContext = context;
        this.mService = service;
        this.mClientId = clientId;
    }

    String getPackageName() {
        return mPackageName;
    }

    long getClientId() {
        return mClientId;
    }

    /**
     * Only returns the stored handle, yet it declares RemoteException, so callers such as
     * SAAccessory.getServicesSupported must catch it.
     */
    ISAFrameworkManager getService() throws RemoteException{
        return this.mService;
    }

    Context getContext(){
        return this.mContext;
    }
}
