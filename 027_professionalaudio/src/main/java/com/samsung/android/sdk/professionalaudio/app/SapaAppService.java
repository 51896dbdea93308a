package com.samsung.android.sdk.professionalaudio.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.sdk.professionalaudio.Sapa;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * SapaAppService class allows the Sapa application to access the system service.
 * The connection to the service must be established before the other methods of the service are invoked.
 * The connection to the system service has to be established by calling the method connect().
 * The connection state can be monitored by connection listener {@link SapaServiceConnectListener}.
 * By calling disconnect() the connection can be closed at any time.
 * Apps can be notified about state changes of other apps through state listener {@link SapaAppStateListener}.
 * For an introduction to the SAPA please refer to Sapa SDK documentation.
 *
 */
public final class SapaAppService {
    private static final String TAG = "SAPA ";
    /**
     * counter is static, so it is shared by every SapaAppService in the process, not kept per
     * instance. connect() refuses while it is above zero, so only one instance can hold a binding
     * at a time. Each successful bindService raises it by one, and each disconnect() lowers it by
     * one.
     */
    private static int counter = 0;
    // Latest reference to Context
    private WeakReference<Context> contextRef;
    private boolean connected;
    // True while this instance holds a binding made by bindService
    private boolean bound;
    // Class which managing and execution the action called by Service
    private SapaActionDefinerInterface actionDefiner;
    // Connection listeners and app state listeners
    private ArrayList<SapaServiceConnectListener> connectionListeners;
    private ArrayList<SapaAppStateListener> appStateListeners;

    private static final String AUDIO_APP_CONNECTION_SERVICE_PACKAGE_NAME = "com.samsung.android.sdk.professionalaudio.app.audioconnectionservice";
    private static final String AUDIO_APP_CONNECTION_SERVICE_FULL_NAME = AUDIO_APP_CONNECTION_SERVICE_PACKAGE_NAME + ".AudioConnectionService";

    private static final String S_CONNECTION_SERVICE_PACKAGE_NAME = "com.sec.musicstudio";
    private static final String S_CONNECTION_SERVICE_FULL_NAME = "com.samsung.sconnectionservice.AudioConnectionService";

    enum ServiceMode {
        DEFAULT,
        PREBUILT_PREFER,
        INSTALLABLE_PREFER,
        INSTALLABLE_ONLY
    }

    private AudioAppConnectionService connectionService;

    /**
     * Returns an empty string when the context is gone. A package-name comparison against it then
     * fails to match instead of throwing.
     */
    String getPackageName(){
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get().getPackageName();
        } else {
            return "";
        }
    }

    /**
     * Constructor SapaAppService with Context.
     * Application context has to be set here.
     * @param context application context.
     */
    public SapaAppService(Context context) {
        super();
        try {
            // Queries the calling application's own package. The result is used only for this log
            // line, and a lookup failure does not stop construction.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            Log.d(TAG, "Library version v. " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG,"Version could not be determined");
        }
        this.connected = false;
        // Held weakly so this object does not keep the context alive. Every use checks get() for
        // null again and skips the work when the context has been cleared.
        this.contextRef = new WeakReference<Context>(context);
        this.connectionService = null;
        this.connectionListeners = new ArrayList<SapaServiceConnectListener>();
        this.actionDefiner = null;
        this.appStateListeners = new ArrayList<SapaAppStateListener>();
    }

    // Function to notify all consumers about established connection with the Audio Connection Service.
    private void notifyConnected() {
        Log.d(TAG, "notifyConnectionSet " + getPackageName());
        // Guarded by the flag, so a call made after the state has changed notifies no one.
        if (this.connected && this.connectionListeners != null) {
            for (SapaServiceConnectListener connectionListener : this.connectionListeners) {
                connectionListener.onServiceConnected();
            }
        }
    }

    // Function to notify all consumers about connection was closed with the Audio Connection Service.
    private void notifyDisconnected() {
        Log.d(TAG, "notifyConnectionClosed " + getPackageName());
        // Guarded by the flag, so listeners hear about a disconnect only when the state is
        // actually disconnected.
        if (!this.connected && this.connectionListeners != null) {
            for (SapaServiceConnectListener connectionListener : this.connectionListeners) {
                connectionListener.onServiceDisconnected();
            }
        }
    }

    /**
     * Function to add declared app information to the active service list without launching the activity.
     * @param info agent&#39;s parameters
     * @throws SapaConnectionNotSetException if connection to the Audio Connection Service is not established.
     * @throws InvalidParameterException if the info does not belong to this application.
     */
    public void addActiveApp(SapaAppInfo info) throws SapaConnectionNotSetException,
            InvalidParameterException {
        // Check if package name matched with active app
        if (info == null || info.getPackageName() == null || contextRef == null ||
                contextRef.get() == null || !info.getPackageName().equals(this.getPackageName())) {
            // The ownership check comes before the connection check. So a null or foreign info
            // throws InvalidParameterException even when not connected.
            throw new InvalidParameterException("You can not use addActiveApp method to activate other app");
        }
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            if (this.connectionService != null) {
                this.connectionService.addActiveApp(info);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Adding active app was not possible due to RemoteException");
            if (e != null && e.getMessage() != null)
                Log.e(TAG, e.getMessage());
            // A RemoteException is turned into SapaConnectionNotSetException. Every service call
            // below maps it the same way.
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to close the connection with Audio Connection Service.
     */
    public synchronized void disconnect() {
        Log.d(TAG, "disconnect " + getPackageName());
        if (this.connectionService != null) {
            try {
                // The remote listener is removed before unbinding, while the binder can still be
                // used. A failure is only logged, so unbinding and the state reset still happen.
                this.connectionService.removeRemoteListener(this.getPackageName());
            } catch (RemoteException e) {
                Log.e(TAG, "Removing remote state listener was not possible due to RemoteException");
                if (e != null && e.getMessage() != null)
                    Log.e(TAG, e.getMessage());
            }
        }
        // Unbinding needs all three: a held binding count, a live context, and a binding made by
        // this instance.
        if (counter > 0 && this.contextRef != null && this.contextRef.get() != null &&
                this.bound) {
            this.contextRef.get().unbindService(serviceConnection);
            this.bound = false;
        }
        this.connectionService = null;
        this.connected = false;
        // Clamped so that repeated disconnect() calls never push the shared count below zero.
        counter = counter > 0 ? counter - 1 : 0;
    }

    /**
     * Function to open the connection with Audio connection service.
     * @throws UnsupportedOperationException if a connection to the Audio Connection Service is already opened.
     */
    public synchronized void connect(){
        Log.d(TAG, "connect " + getPackageName());
        // A second connect from any instance in the process throws until disconnect() lowers the
        // shared counter.
        if(counter > 0){
            throw new UnsupportedOperationException("Only one SapaAppService from a package can be connected to Audio Connection Service");
        }

        // If the context has been cleared, connect() returns without binding, and no listener is
        // notified.
        if (this.contextRef != null && this.contextRef.get() != null) {
            bindConnectionService(this.contextRef.get());
        }
    }

    /**
     * The checks run in priority order and the first one that is true decides the mode.
     * Installable-only beats installable-prefer, which beats prebuilt-prefer. If none is set, the
     * result is DEFAULT, which binds the prebuilt service.
     */
    static ServiceMode resolveServiceMode(Context context) {

        if (isInstallableOnly(context)) {
            return ServiceMode.INSTALLABLE_ONLY;
        }

        if (isInstallablePreferred(context)) {
            return ServiceMode.INSTALLABLE_PREFER;
        }

        if (isPrebuiltPreferred(context)) {
            return ServiceMode.PREBUILT_PREFER;
        }


        return ServiceMode.DEFAULT;
    }

    private static boolean isInstallableOnly(Context context) {
        if (context == null) return false;

        try {
            // The content provider setting is read first. Installable-only is forced only when the
            // first column of the first row equals 1. Any other value, an empty cursor, a null
            // cursor or an exception falls through to the meta-data check below.
            Uri settingsUri = Uri.parse("content://com.samsung.sprofessionalaudioservice.settingprovider/installableconnectionserviceonly");
            Cursor cursor = context.getContentResolver().query(settingsUri, null, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int installableConnectionServiceOnlyModeValue = cursor.getInt(0);
                Log.i(TAG, "installableConnectionServiceOnlyModeValue " + installableConnectionServiceOnlyModeValue);

                if (installableConnectionServiceOnlyModeValue == 1) {
                    return true;
                }
            }

        } catch (Exception e) {
        }

        // Fallback: a boolean meta-data flag on the audio service package. A missing package,
        // missing meta-data or missing key all give false, because Bundle.getBoolean returns false
        // for an absent key.
        try {
            if (context == null || context.getPackageManager() == null) return false;

            PackageManager packageManager = context.getPackageManager();

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.samsung.sprofessionalaudioservice",
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null) return false;

            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) return false;

            return metaData.getBoolean("useinstallableconnectionserviceonly");

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same package meta-data lookup as isInstallableOnly, reading a different key. Any failure
     * gives false.
     */
    private static boolean isPrebuiltPreferred(Context context) {
        try {
            if (context == null || context.getPackageManager() == null) return false;

            PackageManager packageManager = context.getPackageManager();

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.samsung.sprofessionalaudioservice",
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null) return false;

            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) return false;

            return metaData.getBoolean("preferprebuiltconnectionservice");

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same package meta-data lookup as isInstallableOnly, reading a different key. Any failure
     * gives false.
     */
    private static boolean isInstallablePreferred(Context context) {
        try {
            if (context == null || context.getPackageManager() == null) return false;

            PackageManager packageManager = context.getPackageManager();

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.samsung.sprofessionalaudioservice",
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null) return false;

            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) return false;

            return metaData.getBoolean("preferinstallableconnectionservice");

        } catch (Exception ex) {
            return false;
        }
    }

    private void bindConnectionService(Context context) {

        // In INSTALLABLE_ONLY and DEFAULT modes there is no fallback. A failed bind then throws
        // RuntimeException out of connect().
        switch (resolveServiceMode(context)) {
            case INSTALLABLE_ONLY:
                bindInstallableService();
                break;

            case INSTALLABLE_PREFER:
                // Only RuntimeException triggers the fallback, and bindInstallableService throws
                // it only when bindService returns false. If the context has been cleared, both
                // bind methods do nothing and throw nothing, so no fallback is tried.
                try {
                    bindInstallableService();
                } catch (RuntimeException e) {
                    bindPrebuiltService();
                }

                break;

            case PREBUILT_PREFER:
                try {
                    bindPrebuiltService();
                } catch (RuntimeException e) {
                    bindInstallableService();
                }

                break;

            default:
                bindPrebuiltService();
                break;
        }
    }

    private void bindPrebuiltService() throws RuntimeException {
        Intent intent = new Intent()
                .setComponent(new ComponentName(AUDIO_APP_CONNECTION_SERVICE_PACKAGE_NAME,
                        AUDIO_APP_CONNECTION_SERVICE_FULL_NAME));
        if (this.contextRef != null && this.contextRef.get() != null) {
            if (!this.contextRef.get().bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE)) {
                // Thrown so the prefer modes in bindConnectionService can try the other service.
                // counter is raised only after bindService returns true.
                throw new RuntimeException("fail to bind service.");
            } else {
                counter++;
                bound = true;
            }
        }
    }

    private void bindInstallableService() throws RuntimeException {
        Intent intent = new Intent()
                .setComponent(new ComponentName(S_CONNECTION_SERVICE_PACKAGE_NAME,
                        S_CONNECTION_SERVICE_FULL_NAME));
        if (this.contextRef != null && this.contextRef.get() != null) {
            if (!this.contextRef.get().bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE)) {
                throw new RuntimeException("fail to bind service.");
            } else {
                counter++;
                bound = true;
            }
        }
    }

    /**
     * Function to add Service connection listener.
     *
     * @param cl  connection listener callback.
     */
    public void addConnectionListener(SapaServiceConnectListener cl) {
        // The listener is stored even when null. A listener added while already connected is
        // called back at once, so a late subscriber does not miss onServiceConnected.
        this.connectionListeners.add(cl);

        if (this.connected && cl != null) {
            cl.onServiceConnected();
        }
    }

    /**
     * Function to remove service connection listeners.
     *
     * @param cl  connection listener callback.
     */
    public void removeConnectionListener(SapaServiceConnectListener cl) {
        this.connectionListeners.remove(cl);
    }

    /**
     * Function to add application state change listener.
     *
     * @param asl  state listener to specific application.
     */
    public void addAppStateListener(SapaAppStateListener asl) {
        this.appStateListeners.add(asl);
        Log.d(TAG, "addAppStateListener " + asl);
    }

    /**
     * Function to remove application state change listener.
     *
     * @param asl  framework state listener to specific application.
     */
    public void removeAppStateListener(SapaAppStateListener asl) {
        Log.d(TAG, "removeAppStateListener " + getPackageName());
        this.appStateListeners.remove(asl);
    }


    /**
     * Function to change the information of this application.
     * Information of other applications can not be changed.
     *
     * @param infoUpdated  updated application information.
     * @throws SapaConnectionNotSetException  connection to Service was not established.
     */
    public void changeAppInfo(SapaAppInfo infoUpdated) throws SapaConnectionNotSetException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            // A request naming another package is only logged and returns normally; no exception
            // is thrown. infoUpdated and its getApp() must not be null.
            if (infoUpdated.getPackageName().equals(this.getPackageName())) {
                if (this.connectionService != null) {
                    this.connectionService.changeAppInfo(infoUpdated.getApp().getInstanceId(), infoUpdated);
                }
            } else {
                Log.d(TAG, "Not allowed to change the other app info");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Changing app state was not possible due to RemoteException");
            if (e != null && e.getMessage() != null)
                Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to remove application information from active application pool.
     *
     * @param app  application instance.
     * @throws SapaConnectionNotSetException  connection to Service was not established.
     */
    public void removeFromActiveApps(SapaApp app) throws SapaConnectionNotSetException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            SapaAppInfo activeAppInfo = null;
            if (this.connectionService != null) {
                // The removal is sent only if the service reports the instance as active and owned
                // by this package. Otherwise the method returns without error.
                activeAppInfo = this.connectionService.getActiveAppInfo(app.getInstanceId());
            }
            if (activeAppInfo != null && activeAppInfo.getPackageName().equals(this.getPackageName())) {
                if (this.connectionService != null) {
                    this.connectionService.removeFromActiveApps(app.getInstanceId());
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Removing app from active was not possible due to RemoteException");
            if (e != null && e.getMessage() != null)
                Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to get list of activated apps on current device.
     *
     * @return Active application list.
     * @throws SapaConnectionNotSetException If connection to Service was not established.
     */
    public List<SapaAppInfo> getAllActiveApp() throws SapaConnectionNotSetException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            List<SapaAppInfo> activeAppList = null;
            if (this.connectionService != null) {
                // Returns whatever the service reports, which may be null.
                activeAppList = this.connectionService.getAllActiveApp();
            }
            return activeAppList;
        } catch (RemoteException e) {
            Log.e(TAG, "Getting active app list was not possible due to RemoteException");
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to get list of installed applications on current device.
     *
     * @return Installed application list.
     * @throws SapaConnectionNotSetException If connection to Service was not established.
     */
    public List<SapaAppInfo> getAllInstalledApp() throws SapaConnectionNotSetException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            // The field is also cleared by onServiceDisconnected, so it is checked again here
            // after isConnected(). In that case null is returned.
            if (this.connectionService == null) return null;
            return this.connectionService.getAllInstalledApp();
        } catch (RemoteException e) {
            Log.e(TAG, "Getting installed app list was not possible due to RemoteException");
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to get an active Application by instance id.
     *
     * @param instance application instance.
     * @return Active application information.
     * @throws SapaConnectionNotSetException If connection to Service was not established.
     */
    public SapaAppInfo getActiveApp(SapaApp instance) throws SapaConnectionNotSetException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            if (this.connectionService == null) return null;
            return this.connectionService.getActiveAppInfo(instance.getInstanceId());
        } catch (RemoteException e) {
            Log.e(TAG, "Getting active app info was not possible due " +
                    "to RemoteException");
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to get an installed Application by package name.
     *
     * @param packageName application package name.
     * @return Installed application information.
     * @throws SapaConnectionNotSetException If connection to Service was not established.
     */
    public SapaAppInfo getInstalledApp(String packageName) throws SapaConnectionNotSetException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            if (this.connectionService == null) return null;
            return this.connectionService.getInstalledAppInfo(packageName);
        } catch (RemoteException e) {
            Log.e(TAG, "Getting installed app info was not possible due to RemoteException");
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to install an application to activated application pool.
     * The application must be already installed otherwise exception will happen.
     *
     * @param appToActivate with activation parameters.
     * @return Activated application instance id.
     * @throws SapaConnectionNotSetException  If connection to Service was not established.
     * @throws InvalidParameterException If the application could not be activated.
     */
    public SapaApp activateApp(SapaAppInfo appToActivate) throws SapaConnectionNotSetException,
            InvalidParameterException {
        if (this.contextRef!=null && this.contextRef.get() != null) {
            // The feature check runs before the connection check, so it also applies when not
            // connected.
            SapaFeatureChecker.checkFeature(new Sapa(), this.contextRef.get(), "activateApp");
        }
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            if (this.contextRef != null && this.contextRef.get() != null) {
                // Writes the caller package into the object passed in, so the caller's SapaAppInfo
                // is changed.
                appToActivate.putCallerPackageName(this.contextRef.get().getPackageName());
            }
            String instance = null;
            if (this.connectionService != null) {
                instance = this.connectionService.activateApp(appToActivate);
            }
            // A null or empty instance id from the service means activation failed. It is reported
            // as InvalidParameterException, not as a connection error.
            if (instance != null && instance.length() != 0) {
                // The package comes from the request and the instance id from the service.
                return new SapaApp(appToActivate.getPackageName(), instance);
            } else {
                throw new InvalidParameterException("Application can not be added");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Getting active app configuration was not possible due " +
                    "to RemoteException");
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to remove instance of desired application from activated application pool.
     *
     * @param app application instance.
     * @throws SapaConnectionNotSetException If connection to Service was not established.
     * @throws IllegalAccessException If the application is not responsive or is not active.
     */
    public void deactivateApp(SapaApp app) throws SapaConnectionNotSetException,
            IllegalAccessException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            boolean result = false;
            if (this.connectionService != null) {
                result = this.connectionService.deactivateApp(app.getInstanceId());
            }
            // A false result from the service, or no service reference, both raise
            // IllegalAccessException.
            if (!result) {
                throw new IllegalAccessException("Application " + app.getInstanceId() +
                        " is not responsive or is not active");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Deactivating app was not possible due to RemoteException");
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to call specified action on defined instance of application.
     *
     * @param app        application instance on which the action will run.
     * @param actionName method name which will be executed.
     * @throws SapaConnectionNotSetException If connection to Service was not established.
     * @throws SapaUndeclaredActionException If action name was not specified in application configuration.
     */
    public void callAction(SapaApp app, String actionName)
            throws SapaConnectionNotSetException, SapaUndeclaredActionException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            SapaAppInfo activeAppInfo = null;
            if (this.connectionService != null) {
                activeAppInfo = this.connectionService.getActiveAppInfo(app.getInstanceId());
            }
            // Check declared actions in application configuration.
            if (activeAppInfo==null || activeAppInfo.getActionInfo(actionName)==null)
                throw new SapaUndeclaredActionException("Action [" + actionName + "] was not" +
                        " declared on " + app.getInstanceId());
            if (this.connectionService != null) {
                this.connectionService.runAction(app.getPackageName(),
                        app.getInstanceId(), actionName);
            }

        } catch (RemoteException e) {
            Log.e(TAG, " Calling action was not possible due to RemoteException");
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to add actions` handler to receive actions request from running agents.
     * After receiving action request the correspondent action definition is run on a new thread.
     * The handler is a class which implements interface SapaActionDefinerInterface.
     * @param handler of actions
     */
    public void setActionDefiner(SapaActionDefinerInterface handler) {
        this.actionDefiner = handler;
    }

    /**
     * Function to destroy actions` handler
     */
    public void removeActionDefiner() {
        this.actionDefiner = null;
    }

    /**
     * Returns an Intent which allows launching an instance of activated application.
     *
     * @param app   instance of activated application.
     * @return Intent which opens an instance of application.
     * @throws SapaConnectionNotSetException If connection to Service was not established.
     * @throws IllegalAccessException If the application is not responsive or is not active.
     */
    public Intent getLaunchIntent(SapaApp app) throws SapaConnectionNotSetException,
            IllegalAccessException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            Intent activeAppIntent = null;
            if (this.connectionService != null) {
                activeAppIntent = this.connectionService.getLaunchIntent(app.getInstanceId());
            }
            // An Intent with a null or empty action is taken to mean the instance is not active.
            if (activeAppIntent.getAction() == null || activeAppIntent.getAction().length() == 0) {
                throw new IllegalAccessException("Application " + app.getInstanceId() +
                        " is not responsive or is not active");
            }
            return activeAppIntent;
        } catch (RemoteException e) {
            Log.e(TAG, "Getting launch intent was not possible due to RemoteException");
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    private boolean isConnected(){
        // Both are required, because the flag and the reference are updated separately by the
        // connection callbacks.
        if(this.connected && this.connectionService != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Function to declare this application as the transport master.
     *
     * @throws SapaConnectionNotSetException If connection to Service was not established.
     */
    public void declareTransportMaster() throws SapaConnectionNotSetException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            if (this.connectionService != null) {
                this.connectionService.declareBeingTransportMaster(this.getPackageName());
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Declaring being transport master was not possible due to RemoteException");
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    /**
     * Function to get active transport master.
     *
     * @return Transport master as reported by the service.
     *
     * @throws SapaConnectionNotSetException If connection to Service was not established.
     */
    public String getTransportMaster() throws SapaConnectionNotSetException {
        if (!this.isConnected()) {
            throw new SapaConnectionNotSetException();
        }
        try {
            if(this.connectionService == null){
                // Returns the four-letter string "null", not a null reference, when there is no
                // service reference.
                return "null";
            }else{
                return this.connectionService.getTransportMaster();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Getting transport master was not possible due" +
                    " to RemoteException");
            if (e != null && e.getMessage() != null) Log.e(TAG, e.getMessage());
            throw new SapaConnectionNotSetException();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            Log.d(TAG, "onServiceConnected" + getPackageName());
            // The binder reference is replaced on every connect callback. The remote listener is
            // registered only when not already connected, so it is registered once per connection.
            // It is registered again after onServiceDisconnected resets the flag.
            connectionService = AudioAppConnectionService.Stub.asInterface(iBinder);

            if (!connected) {
                try {
                    connectionService.addRemoteListener(getPackageName(), remoteListener);
                    Log.d(TAG, "mAudioAppConnectionService.addRemoteStateListener " + getPackageName());
                } catch (RemoteException e) {
                    Log.e(TAG, "Adding remote state listener was not possible");
                }
            }
            // The flag is set even if registering the remote listener failed. notifyConnected only
            // fires while this flag is true, so it must be set first.
            connected = true;
            notifyConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected " + getPackageName());
            try {
                // A failure here is only logged. The reference and flag are still cleared and the
                // listeners are still notified.
                connectionService.removeRemoteListener(getPackageName());
            } catch (RemoteException e) {
                Log.d(TAG, "mAudioAppConnectionService.removeRemoteListener " + getPackageName());
            }
            connectionService = null;
            connected = false;
            notifyDisconnected();
        }
    };

    /**
     * The service calls these methods through binder, on binder threads, not the main thread.
     * Listener callbacks therefore run on those threads.
     */
    private RemoteListener.Stub remoteListener = new RemoteListener.Stub() {

        @Override
        public void check() throws RemoteException {}
        @Override
        public void onAppInstalled(String packageName) throws RemoteException {
            Log.d(TAG, "RemoteStateListener onAppInstalled" + getPackageName());
            if (appStateListeners != null) {
                Log.d(TAG, "RemoteStateListener onAppInstalled. Listeners number: " + appStateListeners.size());
                for (SapaAppStateListener sap : appStateListeners) {
                    // An install event carries no instance, so the package name is also used as
                    // the instance id.
                    sap.onAppInstalled(new SapaApp(packageName, packageName));
                }
            }

        }

        @Override
        public void onAppUninstalled(String packageName) throws RemoteException {
            Log.d(TAG, "RemoteStateListener onAppUninstalled" + getPackageName());
            if (appStateListeners != null) {
                Log.d(TAG, "RemoteStateListener onAppUninstalled. Listeners number: " + appStateListeners.size());
                for (SapaAppStateListener sasl : appStateListeners) {
                    // An uninstall event carries no instance, so the package name is also used as
                    // the instance id.
                    sasl.onAppUninstalled(new SapaApp(packageName, packageName));
                }
            }
        }

        @Override
        public void onAppActivated(String packageName, String instanceId) throws RemoteException {
            Log.d(TAG, "RemoteStateListener onAppActivated " + getPackageName());
            if (appStateListeners != null) {
                Log.d(TAG, "RemoteStateListener onAppActivated. Listeners number: " + appStateListeners.size());
                for (SapaAppStateListener sasl : appStateListeners) {
                    sasl.onAppActivated(new SapaApp(packageName, instanceId));
                }
            }
        }

        @Override
        public void onAppDeactivated(String packageName, String instanceId) throws RemoteException {
            Log.d(TAG, "RemoteStateListener onAppDeactivated " + getPackageName());
            if (appStateListeners != null) {
                Log.d(TAG, "RemoteStateListener onAppDeactivated. Listeners number: " + appStateListeners.size());
                for (SapaAppStateListener sasl : appStateListeners) {
                    Log.d(TAG, "listener.onAppDeactivated("+instanceId+")");
                    sasl.onAppDeactivated(new SapaApp(packageName, instanceId));
                }
            }
        }

        @Override
        public void onAppChanged(String packageName, String instanceId) throws RemoteException {
            Log.d(TAG, "RemoteStateListener onAppChanged " + getPackageName());
            if (appStateListeners != null) {
                Log.d(TAG, "RemoteStateListener onAppChanged. Listeners number: " + appStateListeners.size());
                for (SapaAppStateListener sasl : appStateListeners) {
                    sasl.onAppChanged(new SapaApp(packageName, instanceId));
                }
            }
        }

        @Override
        public void onActionCalled(String packageName, String instanceId,
                                   String actionName) throws RemoteException {
            Log.d(TAG, "onActionCalled ");
            if (actionDefiner != null) {
                SapaApp the_app = new SapaApp(packageName, instanceId);
                Runnable r = actionDefiner.getActionDefinition(the_app,actionName);
                if (r != null) {
                    // Each action runs on a new thread, so the binder callback returns without
                    // waiting for it. With no action definer set, the request is dropped without
                    // logging.
                    new Thread(r).start();
                } else {
                    Log.e(TAG, "Action [" + actionName + "] undefined" + " on "
                            + instanceId);
                }
            }
        }

        @Override
        public void onTransportMasterChanged(String instanceId){
            if (appStateListeners != null) {
                for (SapaAppStateListener sasl : appStateListeners) {
                    // Only an instance id is sent, so it is used as both package name and instance
                    // id.
                    sasl.onTransportMasterChanged(new SapaApp(instanceId, instanceId));
                }
            }
        }
    };
}
