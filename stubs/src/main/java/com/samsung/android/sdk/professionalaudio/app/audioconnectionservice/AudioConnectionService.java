/*
 * Active apps are kept in insertion order by instance id, and RemoteListeners by package name, so
 * each package has one listener and a later addRemoteListener for that package replaces the
 * earlier one. Instance ids come from one of two places. addActiveApp uses the instance's own id,
 * or else the package name. activateApp uses the package name, "#" and a counter that starts at 1,
 * so the first is "pkg#1". Installed apps are read again from the PackageManager on each query.
 * Each SapaAppInfo is built from a ResolveInfo that holds a copy of the activity's meta-data, and
 * activities whose SapaAppInfo construction throws a RuntimeException are skipped.
 */
package com.samsung.android.sdk.professionalaudio.app.audioconnectionservice;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.sdk.professionalaudio.app.AudioAppConnectionService;
import com.samsung.android.sdk.professionalaudio.app.RemoteListener;
import com.samsung.android.sdk.professionalaudio.app.SapaAppInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Audio Connection Service app that SapaAppService binds to. It keeps the pool of
 * Sapa apps: installed ones are the activities whose meta-data declares a sapaappinfo category;
 * active ones are kept by instance id. It tells every registered RemoteListener about
 * activations, deactivations, changes and the transport master, and hands actions to the target
 * app's listener.
 */
public class AudioConnectionService extends Service {
    private static final String KEY_CATEGORY = "com.samsung.android.sdk.professionalaudio.sapaappinfo.category";
    private static final String KEY_PACKAGE_NAME = "com.samsung.android.sdk.professionalaudio.sapaappinfo.packagename";
    private static final String KEY_INSTANCE_ID = "com.samsung.android.sdk.professionalaudio.sapaappinfo.instanceid";

    private final Map<String, SapaAppInfo> active = new LinkedHashMap<String, SapaAppInfo>();
    private final Map<String, RemoteListener> listeners = new LinkedHashMap<String, RemoteListener>();
    private String transportMaster;
    private int instanceSeed;

    private final AudioAppConnectionService.Stub binder = new AudioAppConnectionService.Stub() {
        public synchronized void addActiveApp(SapaAppInfo info) throws RemoteException {
            String instanceId = info.getApp().getInstanceId() != null ? info.getApp().getInstanceId() : info.getPackageName();
            active.put(instanceId, info);
            for (RemoteListener l : listeners()) l.onAppActivated(info.getPackageName(), instanceId);
        }

        public synchronized void changeAppInfo(String instanceId, SapaAppInfo info) throws RemoteException {
            if (active.containsKey(instanceId)) {
                active.put(instanceId, info);
                for (RemoteListener l : listeners()) l.onAppChanged(info.getPackageName(), instanceId);
            }
        }

        public synchronized SapaAppInfo getActiveAppInfo(String instanceId) {
            return active.get(instanceId);
        }

        public synchronized void removeFromActiveApps(String instanceId) throws RemoteException {
            SapaAppInfo info = active.remove(instanceId);
            if (info != null) {
                for (RemoteListener l : listeners()) l.onAppDeactivated(info.getPackageName(), instanceId);
            }
        }

        public synchronized List<SapaAppInfo> getAllActiveApp() {
            return new ArrayList<SapaAppInfo>(active.values());
        }

        public List<SapaAppInfo> getAllInstalledApp() {
            return installedApps();
        }

        public SapaAppInfo getInstalledAppInfo(String packageName) {
            for (SapaAppInfo info : installedApps()) {
                if (info.getPackageName().equals(packageName)) return info;
            }
            return null;
        }

        // An installed app gets a new instance, or its running one when it is single-instance.
        public synchronized String activateApp(SapaAppInfo info) throws RemoteException {
            if (info == null || getInstalledAppInfo(info.getPackageName()) == null) return null;
            for (Map.Entry<String, SapaAppInfo> e : active.entrySet()) {
                if (e.getValue().getPackageName().equals(info.getPackageName()) && !info.isMultiInstanceEnabled()) {
                    return e.getKey();
                }
            }
            String instanceId = info.getPackageName() + "#" + (++instanceSeed);
            active.put(instanceId, info);
            for (RemoteListener l : listeners()) l.onAppActivated(info.getPackageName(), instanceId);
            return instanceId;
        }

        public synchronized boolean deactivateApp(String instanceId) throws RemoteException {
            SapaAppInfo info = active.remove(instanceId);
            if (info == null) return false;
            for (RemoteListener l : listeners()) l.onAppDeactivated(info.getPackageName(), instanceId);
            return true;
        }

        public synchronized void runAction(String packageName, String instanceId, String actionName) throws RemoteException {
            RemoteListener target = listeners.get(packageName);
            if (target != null && active.containsKey(instanceId)) {
                target.onActionCalled(packageName, instanceId, actionName);
            }
        }

        // An inactive instance gets an Intent with no action.
        public synchronized Intent getLaunchIntent(String instanceId) {
            SapaAppInfo info = active.get(instanceId);
            if (info == null) return new Intent();
            return new Intent(Intent.ACTION_MAIN).setPackage(info.getPackageName())
                    .putExtra(KEY_PACKAGE_NAME, info.getPackageName()).putExtra(KEY_INSTANCE_ID, instanceId);
        }

        public synchronized void declareBeingTransportMaster(String packageName) throws RemoteException {
            transportMaster = packageName;
            for (RemoteListener l : listeners()) l.onTransportMasterChanged(packageName);
        }

        public synchronized String getTransportMaster() {
            return transportMaster;
        }

        public synchronized void addRemoteListener(String packageName, RemoteListener listener) {
            listeners.put(packageName, listener);
        }

        public synchronized void removeRemoteListener(String packageName) {
            listeners.remove(packageName);
        }
    };

    private List<RemoteListener> listeners() {
        return new ArrayList<RemoteListener>(listeners.values());
    }

    private List<SapaAppInfo> installedApps() {
        List<SapaAppInfo> result = new ArrayList<SapaAppInfo>();
        PackageManager pm = getPackageManager();
        for (PackageInfo pi : pm.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA)) {
            if (pi.activities == null) continue;
            for (ActivityInfo ai : pi.activities) {
                if (ai.metaData != null && ai.metaData.containsKey(KEY_CATEGORY)) {
                    ResolveInfo ri = new ResolveInfo();
                    ri.activityInfo = ai;
                    ai.metaData = new android.os.Bundle(ai.metaData);
                    try {
                        result.add(new SapaAppInfo(ri));
                    } catch (RuntimeException e) {
                        // not prepared correctly: not a Sapa app
                    }
                }
            }
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
