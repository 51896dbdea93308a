/*
 * Describes one audio app and moves it between processes, either built from a resolved activity's
 * manifest meta-data or rebuilt from a Parcel. The ResolveInfo constructor checks the required
 * keys, maps the category string to a constant and removes every key it consumed, so getMetaData
 * keeps only the extra entries. The port list and the four per-kind counters are kept in step by
 * setPorts, setPortFromSapaProcessor, addPort and removePort. writeToParcel and readFromParcel
 * exchange one keyed Bundle, so field order inside it does not matter. Static helpers read the
 * info, the app identity and the launch state from Intent extras.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.android.sdk.professionalaudio.SapaPort;
import com.samsung.android.sdk.professionalaudio.SapaProcessor;

import java.util.ArrayList;
import java.util.Set;

/**
 * Hold information needed to identify, or launch this app. In case of launchable apps, the
 * information is almost what a manifest file has, except actions containing associated Intent
 * filters. In addition, it defines app states, <code>STATE_ACTIVATING</code> and
 * <code>STATE_DEACTIVATING</code>.
 *
 */
public class SapaAppInfo implements Parcelable {

    /**
     * Log tag used only by the missing-count warnings in readFromParcel.
     */
    private static final String TAG = "SAPA ";

    /**
     * Current version of SapaAppInfo.
     */
    private static final int VERSION_CODE = 7;

    /**
     * These keys name manifest meta-data entries and are also the Bundle keys used by
     * writeToParcel and readFromParcel; getApp(Intent) reads the instance id and package name keys
     * from Intent extras, so renaming one changes all of these at once.
     */
    private static final String APPINFO_CATEGORY = "com.samsung.android.sdk.professionalaudio.sapaappinfo.category";
    private static final String APPINFO_VERSION = "com.samsung.android.sdk.professionalaudio.sapaappinfo.version";
    private static final String APPINFO_VENDOR_NAME = "com.samsung.android.sdk.professionalaudio.sapaappinfo.vendorname";
    private static final String APPINFO_PRODUCT_GROUP_NAME = "com.samsung.android.sdk.professionalaudio.sapaappinfo.productgroupname";
    private static final String APPINFO_APP_NAME = "com.samsung.android.sdk.professionalaudio.sapaappinfo.appname";
    private static final String APPINFO_MULTIINSTANCE_ENABLED = "com.samsung.android.sdk.professionalaudio.sapaappinfo.multiinstanceenabled";
    private static final String APPINFO_SERVICE_ACTION = "com.samsung.android.sdk.professionalaudio.sapaappinfo.backgroundservice";
    private static final String APPINFO_SERVICE_ACTION2 = "com.samsung.android.sdk.professionalaudio.sapaappinfo.backgroundservice2";
    private static final String APPINFO_ACTIONS = "com.samsung.android.sdk.professionalaudio.sapaappinfo.actions";
    private static final String APPINFO_PACKAGE_NAME = "com.samsung.android.sdk.professionalaudio.sapaappinfo.packagename";
    private static final String APPINFO_INSTANCE_ID = "com.samsung.android.sdk.professionalaudio.sapaappinfo.instanceid";
    private static final String APPINFO_CONFIGURATION = "com.samsung.android.sdk.professionalaudio.sapaappinfo.configuration";
    private static final String APPINFO_PORTS = "com.samsung.android.sdk.professionalaudio.sapaappinfo.ports";
    private static final String APPINFO_PORT_MIDI_IN = "com.samsung.android.sdk.professionalaudio.sapaappinfo.midiinportcount";
    private static final String APPINFO_PORT_MIDI_OUT = "com.samsung.android.sdk.professionalaudio.sapaappinfo.midioutportcount";
    private static final String APPINFO_PORT_AUDIO_IN = "com.samsung.android.sdk.professionalaudio.sapaappinfo.audioinportcount";
    private static final String APPINFO_PORT_AUDIO_OUT = "com.samsung.android.sdk.professionalaudio.sapaappinfo.audiooutportcount";
    private static final String APPINFO_DESCRIPTION = "com.samsung.android.sdk.professionalaudio.sapaappinfo.description";
    private static final String APPINFO_METADATA = "com.samsung.android.sdk.professionalaudio.sapaappinfo.metadata";

    /**
     * Exact, case-sensitive values accepted by parseCategory for the category meta-data entry.
     */
    private static final String CATEGORY_INSTRUMENT_STRING = "instrument";
    private static final String CATEGORY_EFFECT_STRING = "effect";
    private static final String CATEGORY_UTILITY_STRING = "utility";
    
    /**
     * Intent extra key under which getAppInfo looks for a parcelled SapaAppInfo.
     */
    private static final String APP_INFO =
            "com.samsung.android.sdk.professionalaudio.appinfo";

    /**
     * Intent extra key holding the int state that getState reads.
     */
    private static final String STATE_NAME =
            "com.samsung.android.sdk.professionalaudio.processname";

    /**
     * Key under which putCallerPackageName stores a package name inside metaData.
     */
    private static final String KEY_CALLER_PACKAGE_NAME = "com.samsung.android.sdk.professionalaudio.key.callerpackagename";

    /**
     * Service launched or StartAppActivity will be launched.
     */
    public static final int STATE_ACTIVATING = 1;

    /**
     * App launched Or just service launched by uninstalled or disabled app.
     */
    public static final int STATE_DEACTIVATING = 2;

    /**
     * Actions are keyed by int, but getActionInfo finds them by string id with a linear scan;
     * setActions can replace this array with the caller's own instance.
     */
    private SparseArray<SapaActionInfo> actions;

    /**
     * Together with packageName this forms the SapaApp identity; the ResolveInfo constructor sets
     * it to the package name.
     */
    private String instanceId;
    private String packageName;
    private boolean multiInstanceEnabled;
    private String appName;
    private Bundle configuration;

    private String productGroupName;
    private String versionName;
    private String vendorName;
    /**
     * The primary service action comes from a required key; the secondary one stays null when its
     * key is absent; both are only carried through the parcel.
     */
    private String backgroundService;
    private String backgroundService2;
    /**
     * These counts should match the port list, but the ResolveInfo constructor fills them from
     * meta-data while the list is still empty, so they can be nonzero with no ports until the list
     * is first changed.
     */
    private int midiInputPortCount;
    private int midiOutputPortCount;
    private int audioInputPortCount;
    private int audioOutputPortCount;
    private String description;

    /**
     * After the ResolveInfo constructor this holds only the meta-data keys it did not consume; it
     * can be null after unparcelling.
     */
    private Bundle metaData;

    /**
     * Instrument category
     */
    public static final int CATEGORY_INSTRUMENT = 1;
    /**
     * Effect category
     */
    public static final int CATEGORY_EFFECT = 2;
    /**
     * Utility category
     */
    public static final int CATEGORY_UTILITY = 3;
    /**
     * SAPA app category
     */
    private int category;
    /**
     * Reused by every writeToParcel call and replaced by the Bundle read in readFromParcel.
     */
    private Bundle parcelBundle;
    /**
     * List order sets the indices handed out by getPorts.
     */
    private ArrayList<SapaPort> ports;

    /**
     * Leaves every string null and category at 0, which matches none of the CATEGORY_ constants,
     * while the three containers are empty and non-null.
     */
    public SapaAppInfo() {
        parcelBundle = new Bundle();
        ports = new ArrayList<SapaPort>();
        actions = new SparseArray<SapaActionInfo>();
    }

    /**
     * Reads activityInfo, so the ResolveInfo must describe an activity; it throws RuntimeException
     * when meta-data is missing or lacks the category, app name or service action key.
     */
    public SapaAppInfo(ResolveInfo ri) throws RuntimeException {
        this();
        packageName = ri.activityInfo.packageName;
        // This is the same Bundle object held by activityInfo, so the removals below also change
        // the ResolveInfo's meta-data.
        metaData = ri.activityInfo.metaData;
        if (metaData == null
                || !metaData.containsKey(APPINFO_CATEGORY)
                || !metaData.containsKey(APPINFO_APP_NAME)
                || !metaData.containsKey(APPINFO_SERVICE_ACTION)) {
            throw new RuntimeException("Infomation about " + packageName
                    + " was not prepared correctly");
        }
        backgroundService = metaData.getString(APPINFO_SERVICE_ACTION);
        if (metaData.containsKey(APPINFO_SERVICE_ACTION2)) {
            backgroundService2 = metaData.getString(APPINFO_SERVICE_ACTION2);
        }
        appName = metaData.getString(APPINFO_APP_NAME);
        // packageName is already set here, so the exception from parseCategory can name the
        // package.
        category = parseCategory(metaData.getString(APPINFO_CATEGORY));

        // Bundle.getInt yields 0 for an absent key, so apps that declare no ports get zero counts.
        midiInputPortCount = metaData.getInt(APPINFO_PORT_MIDI_IN);
        midiOutputPortCount = metaData.getInt(APPINFO_PORT_MIDI_OUT);
        audioInputPortCount = metaData.getInt(APPINFO_PORT_AUDIO_IN);
        audioOutputPortCount = metaData.getInt(APPINFO_PORT_AUDIO_OUT);

        // Optional text entries default to an empty string, so the getters do not return null for
        // instances built from a manifest.
        this.versionName = metaData.containsKey(APPINFO_VERSION) ? metaData.getString(APPINFO_VERSION) : "";
        this.vendorName = metaData.containsKey(APPINFO_VENDOR_NAME) ? metaData.getString(APPINFO_VENDOR_NAME) : "";
        this.productGroupName = metaData.containsKey(APPINFO_PRODUCT_GROUP_NAME) ? metaData.getString(APPINFO_PRODUCT_GROUP_NAME) : "";
        // Bundle.getBoolean yields false when the key is absent, so multi-instance support must be
        // declared explicitly.
        this.multiInstanceEnabled = metaData.getBoolean(APPINFO_MULTIINSTANCE_ENABLED);
        this.description =
                metaData.containsKey(APPINFO_DESCRIPTION) ? metaData.getString(APPINFO_DESCRIPTION)
                        : "";
        // Every consumed key is removed, including ones that were never present, where remove does
        // nothing; this leaves only app-specific extras for getMetaData and for the parcel.
        metaData.remove(APPINFO_CATEGORY);
        metaData.remove(APPINFO_APP_NAME);
        metaData.remove(APPINFO_SERVICE_ACTION);
        metaData.remove(APPINFO_SERVICE_ACTION2);
        metaData.remove(APPINFO_PORT_MIDI_IN);
        metaData.remove(APPINFO_PORT_MIDI_OUT);
        metaData.remove(APPINFO_PORT_AUDIO_IN);
        metaData.remove(APPINFO_PORT_AUDIO_OUT);
        metaData.remove(APPINFO_VERSION);
        metaData.remove(APPINFO_VENDOR_NAME);
        metaData.remove(APPINFO_PRODUCT_GROUP_NAME);
        metaData.remove(APPINFO_MULTIINSTANCE_ENABLED);
        metaData.remove(APPINFO_DESCRIPTION);
        // Each instance built from a manifest uses its package name as its instance id.
        instanceId = packageName;
    }

    /**
     * Maps the manifest string to a constant, for example "effect" gives CATEGORY_EFFECT (2); any
     * other value, including "Effect", throws because the comparison is exact.
     */
    private int parseCategory(String temp) throws RuntimeException {
        if (temp.equals(CATEGORY_INSTRUMENT_STRING)) {
            return CATEGORY_INSTRUMENT;
        } else if (temp.equals(CATEGORY_EFFECT_STRING)) {
            return CATEGORY_EFFECT;
        } else if (temp.equals(CATEGORY_UTILITY_STRING)) {
            return CATEGORY_UTILITY;
        } else {
            throw new RuntimeException("Infomation about " + packageName
                    + " was not prepared correctly");
        }
    }

    /**
     * Returns the current version of SapaAppInfo.
     *
     * @param context the context to use. For the default, use
     *            {@link com.samsung.android.sdk.professionalaudio.SapaProcessor#getAppContext()}
     * @return the current version of SapaAppInfo
     */
    public static int getVersionCode(final Context context) {
        // The context argument is not read.
        return VERSION_CODE;
    }

    /**
     * Don't use manually.
     *
     */
    public SapaAppInfo(Parcel in) {
        // Used by CREATOR; all state comes from readFromParcel without the default constructor, so
        // ports is null if the parcel has no port list, while actions is still made non-null
        // there.
        readFromParcel(in);
    }

    /**
     * Returns a <code>SapaPort</code> specified by the input port name.
     *
     */
    public final SapaPort getPortByName(String portName) {
        // Returns the first port whose name equals portName, in list order, or null when none
        // matches.
        SapaPort result = null;
        for (SapaPort port : ports) {
            if (port.getName().equals(portName)) {
                result = port;
                break;
            }
        }
        return result;
    }

    /**
     * Returns a description of this app.
     *
     * @return a <code>String</code> object which has a description
     */
    public final String getDescription() {
        // Surrounding whitespace is trimmed on every call, so "  Delay \n" is returned as "Delay";
        // null stays null.
        return (description == null) ? null : description.trim();
    }

    /**
     * Sets <code>SapaPort</code>s.
     */
    public final void setPorts(ArrayList<SapaPort> ports) {
        // The elements are copied into this object's own list, so later changes to the argument
        // list are not seen; counts are rebuilt from scratch afterwards.
        this.ports.clear();
        this.ports.addAll(ports);
        updatePortCounts();
    }

    /**
     * Returns a <code>Bundle</code> object containing meta-data information for app.
     *
     * @return a <code>Bundle</code> object if the meta data is found, otherwise
     *         <code>null</code>.
     */
    public final Bundle getMetaData() {
        // Returns the live Bundle, so changes made by the caller are written by writeToParcel.
        return metaData;
    }

    /**
     * This is used internally. Don't use it.
     *
     */
    void putCallerPackageName(String packageName) {
        // Does nothing when metaData is null; otherwise the name travels inside metaData when the
        // object is parcelled.
        if (metaData != null) {
            metaData.putString(KEY_CALLER_PACKAGE_NAME, packageName);
        }
    }

    /**
     * Don't use manually.
     */
    public final void setPortFromSapaProcessor(SapaProcessor proc) {
        // Clearing first means a null processor, or one with no ports, leaves an empty list and
        // all four counts at zero.
        this.ports.clear();
        if (proc != null && proc.getPorts() != null) {
            this.ports.addAll(proc.getPorts());
        }
        updatePortCounts();
    }

    /**
     * Recounts from the list: any port that is not INOUT_TYPE_IN counts as output and any that is
     * not SIGNAL_TYPE_AUDIO counts as MIDI, so two audio inputs and one MIDI output give audio-in
     * 2, audio-out 0, MIDI-in 0, MIDI-out 1.
     */
    private void updatePortCounts() {
        resetPortCounts();

        SapaPort port;
        for (int i = 0; i < ports.size(); i++) {
            port = ports.get(i);
            // in-out type 2 marks an input port, signal type 1 an audio port
            if (port.getInOutType() == SapaPort.INOUT_TYPE_IN) {
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO) {
                    audioInputPortCount++;
                } else {
                    midiInputPortCount++;
                }
            } else {
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO) {
                    audioOutputPortCount++;
                } else {
                    midiOutputPortCount++;
                }
            }
        }
    }

    /**
     * Don't use manually.
     */
    private void resetPortCounts() {
        audioInputPortCount = 0;
        audioOutputPortCount = 0;
        midiInputPortCount = 0;
        midiOutputPortCount = 0;
    }

    /**
     * Don't use manually.
     */
    public final void addPort(SapaPort port) {
        // When the list is empty, counts left over from manifest meta-data are cleared before the
        // first port is counted; this reset also happens when port is null, even though null is
        // not added.
        if (ports.isEmpty()) {
            resetPortCounts();
        }
        if (port != null) {
            ports.add(port);
            if (port.getInOutType() == SapaPort.INOUT_TYPE_IN) {
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO) {
                    audioInputPortCount++;
                } else {
                    midiInputPortCount++;
                }
            } else {
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO) {
                    audioOutputPortCount++;
                } else {
                    midiOutputPortCount++;
                }
            }
        }
    }

    /**
     * Don't use manually.
     */
    public final void removePort(SapaPort port) {
        // With no ports, counts taken from meta-data are cleared and nothing is removed; otherwise
        // a count is decremented only if remove found an equal port.
        if (ports.isEmpty()) {
            resetPortCounts();
            return;
        }
        if (ports.remove(port)) {
            if (port.getInOutType() == SapaPort.INOUT_TYPE_IN) {
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO) {
                    audioInputPortCount--;
                } else {
                    midiInputPortCount--;
                }
            } else {
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO) {
                    audioOutputPortCount--;
                } else {
                    midiOutputPortCount--;
                }
            }
        }
    }

    /**
     * Returns <code>SapaPort</code>s of this app.
     *
     * @return <code>SapaPort</code>s of this app.
     */
    public final SparseArray<SapaPort> getPorts() {
        // Builds a new SparseArray with keys 0 to size-1 in list order, so append stays cheap; the
        // array is separate from the internal list, but the port objects are shared.
        SparseArray<SapaPort> result = new SparseArray<SapaPort>();
        int i = 0;
        for (SapaPort port : this.ports) {
            result.append(i, port);
            i++;
        }
        return result;
    }

    /**
     * Returns package name of the app.
     *
     * @return package name
     */
    public final String getPackageName() {
        return packageName;
    }

    /**
     * Returns app name that is constructed from meta-data in Manifest.xml file.
     *
     * @return app name
     */
    public final String getName() {
        return appName;
    }

    /**
     * Returns app icon.
     *
     * @param context the context to use. For the default, use
     *            {@link com.samsung.android.sdk.professionalaudio.SapaProcessor#getAppContext()}
     * @return this app's icon
     * @throws NameNotFoundException if no such package is available to querying user
     */
    public final Drawable getIcon(Context context) throws PackageManager.NameNotFoundException {
        // Returns null when no context or PackageManager is available; the lookup throws
        // NameNotFoundException when packageName is not installed.
        if (context != null && context.getPackageManager() != null) {
            return context.getPackageManager().getApplicationIcon(packageName);
        } else {
            return null;
        }
    }

    /**
     * Returns app vendor name that is constructed from meta-data in Manifest.xml file.
     *
     * @return app vendor name
     */
    public final String getVendorName() {
        return vendorName;
    }

    /**
     * Returns app version that is constructed from meta-data in Manifest.xml file.
     *
     * @return app version
     */
    public final String getVersionName() {
        return versionName;
    }

    /**
     * Returns app product group name.
     *
     * @return app product group name
     */
    public final String getProductGroupName() {
        return productGroupName;
    }

    /**
     * Returns this app's logo
     *
     * @param context the context to use. For the default, use
     *            {@link com.samsung.android.sdk.professionalaudio.SapaProcessor#getAppContext()}
     * @return this app's logo
     * @throws NameNotFoundException
     */
    public final Drawable getLogo(Context context) throws PackageManager.NameNotFoundException {
        if (context != null && context.getPackageManager() != null) {
            // Same null handling as getIcon; getApplicationLogo can itself return null when the
            // app declares no logo.
            return context.getPackageManager().getApplicationLogo(packageName);
        } else {
            return null;
        }
    }

    /**
     * Returns a SapaActionInfo specified by the input actionId.
     *
     * @param actionId
     * @return a SapaActionInfo specified by the input actionId or <code>null</code> if there's no
     *         such an action.
     */
    public final SapaActionInfo getActionInfo(final String actionId) {
        // Walks the actions in ascending key order and returns the first one whose id equals
        // actionId; action is reset to null on each miss, so a full pass without a match returns
        // null.
        SapaActionInfo action = null;
        if (actions != null && actionId != null) {
            for (int i = 0; i < actions.size(); i++) {
                final int key = actions.keyAt(i);
                action = actions.get(key);
                if (action != null && actionId.equals(action.getId())) {
                    break;
                } else {
                    action = null;
                }
            }
        }
        return action;
    }

    /**
     * Returns supported {@link SapaActionInfo} array
     *
     * @return supported {@link SapaActionInfo} array
     */
    public final SparseArray<SapaActionInfo> getActions() {
        return actions;
    }

    /**
     * Sets supported {@link SapaActionInfo} array
     *
     * <b>User shall not call this method!</b>
     *
     * @param actions supported {@link SapaActionInfo} array
     *
     */
    public final void setActions(final SparseArray<SapaActionInfo> actions) {
        // A non-null argument is stored as is, so its instance is shared; null empties or creates
        // the array, so actions is never null afterwards, which readFromParcel and actionsEqual
        // rely on.
        if (actions != null) {
            this.actions = actions;
        } else {
            if (this.actions == null) {
                this.actions = new SparseArray<SapaActionInfo>();
            } else {
                this.actions.clear();
            }
        }
    }

    /**
     * Returns a {@link SapaApp} which represents this app information.
     *
     * @return a {@link SapaApp} which represents this app.
     */
    public final SapaApp getApp() {
        // Creates a new SapaApp on each call from the current package name and instance id.
        return new SapaApp(packageName, instanceId);
    }

    /**
     * Returns true when this app supports multi-instance
     *
     * @return true if this app supports multi-instance, otherwise false.
     */
    public final boolean isMultiInstanceEnabled() {
        return multiInstanceEnabled;
    }

    /**
     * Sets a specific configuration of this app as Bundle format. Refer to app document for what is
     * defined for the app.
     *
     * @param configuration
     */
    public final void setConfiguration(Bundle configuration) {
        // The Bundle is kept by reference; equals and hashCode inspect its keys and values.
        this.configuration = configuration;
    }

    /**
     * Returns current configuration of this app
     *
     * @return current configuration of this app as Bundle format
     */
    public final Bundle getConfiguration() {
        return configuration;
    }

    /**
     * Returns current category of this app.
     *
     * @return current category of this app.
     */
    public final int getCategory() {
        // One of the CATEGORY_ constants for instances built from a manifest, or whatever int was
        // parcelled; 0 for a default-constructed object.
        return category;
    }

    /**
     * Internal use only
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Internal use only
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // Every field goes into one Bundle under its key, and the Bundle is written in a single
        // call; the flags argument is ignored.
        parcelBundle.putString(APPINFO_PACKAGE_NAME, packageName);
        parcelBundle.putString(APPINFO_VENDOR_NAME, vendorName);
        parcelBundle.putString(APPINFO_PRODUCT_GROUP_NAME, productGroupName);
        parcelBundle.putString(APPINFO_APP_NAME, appName);
        parcelBundle.putString(APPINFO_VERSION, versionName);
        parcelBundle.putInt(APPINFO_CATEGORY, category);
        parcelBundle.putBoolean(APPINFO_MULTIINSTANCE_ENABLED, multiInstanceEnabled);
        parcelBundle.putString(APPINFO_SERVICE_ACTION, backgroundService);
        parcelBundle.putString(APPINFO_SERVICE_ACTION2, backgroundService2);
        parcelBundle.putString(APPINFO_INSTANCE_ID, instanceId);
        parcelBundle.putParcelableArrayList(APPINFO_PORTS, ports);
        parcelBundle.putBundle(APPINFO_CONFIGURATION, configuration);
        // The actions array is stored as a sparse parcelable array, so its int keys survive the
        // round trip.
        parcelBundle.putSparseParcelableArray(APPINFO_ACTIONS, getActions());
        parcelBundle.putInt(APPINFO_PORT_MIDI_IN, midiInputPortCount);
        parcelBundle.putInt(APPINFO_PORT_MIDI_OUT, midiOutputPortCount);
        parcelBundle.putInt(APPINFO_PORT_AUDIO_IN, audioInputPortCount);
        parcelBundle.putInt(APPINFO_PORT_AUDIO_OUT, audioOutputPortCount);
        parcelBundle.putString(APPINFO_DESCRIPTION, description);
        parcelBundle.putBundle(APPINFO_METADATA, metaData);
        dest.writeBundle(parcelBundle);
    }

    private void readFromParcel(Parcel in) {
        // The class loader is set before any typed value is read so that ports, actions and nested
        // Bundles can be rebuilt as this library's classes.
        parcelBundle = in.readBundle();
        parcelBundle.setClassLoader(getClass().getClassLoader());
        packageName = parcelBundle.getString(APPINFO_PACKAGE_NAME);
        vendorName = parcelBundle.getString(APPINFO_VENDOR_NAME);
        productGroupName = parcelBundle.getString(APPINFO_PRODUCT_GROUP_NAME);
        appName = parcelBundle.getString(APPINFO_APP_NAME);
        versionName = parcelBundle.getString(APPINFO_VERSION);
        category = parcelBundle.getInt(APPINFO_CATEGORY);
        multiInstanceEnabled = parcelBundle.getBoolean(APPINFO_MULTIINSTANCE_ENABLED);
        backgroundService = parcelBundle.getString(APPINFO_SERVICE_ACTION);
        backgroundService2 = parcelBundle.getString(APPINFO_SERVICE_ACTION2);
        instanceId = parcelBundle.getString(APPINFO_INSTANCE_ID);
        configuration = parcelBundle.getBundle(APPINFO_CONFIGURATION);
        ports = parcelBundle.getParcelableArrayList(APPINFO_PORTS);
        SparseArray<SapaActionInfo> actions;
        // A missing count key is only logged; the getInt calls below then yield 0 for it.
        if (!parcelBundle.containsKey(APPINFO_PORT_MIDI_IN)) {
            Log.w(TAG, APPINFO_PORT_MIDI_IN + " not included in parcel.");
        }
        if (!parcelBundle.containsKey(APPINFO_PORT_MIDI_OUT)) {
            Log.w(TAG, APPINFO_PORT_MIDI_OUT + " not included in parcel.");
        }
        if (!parcelBundle.containsKey(APPINFO_PORT_AUDIO_IN)) {
            Log.w(TAG, APPINFO_PORT_AUDIO_IN + " not included in parcel.");
        }
        if (!parcelBundle.containsKey(APPINFO_PORT_AUDIO_OUT)) {
            Log.w(TAG, APPINFO_PORT_AUDIO_OUT + " not included in parcel.");
        }

        midiInputPortCount = parcelBundle.getInt(APPINFO_PORT_MIDI_IN);
        midiOutputPortCount = parcelBundle.getInt(APPINFO_PORT_MIDI_OUT);
        audioInputPortCount = parcelBundle.getInt(APPINFO_PORT_AUDIO_IN);
        audioOutputPortCount = parcelBundle.getInt(APPINFO_PORT_AUDIO_OUT);

        // setActions runs last so that actions is non-null even when the parcel had no actions
        // entry.
        actions = parcelBundle.getSparseParcelableArray(APPINFO_ACTIONS);
        description = parcelBundle.getString(APPINFO_DESCRIPTION);
        metaData = parcelBundle.getBundle(APPINFO_METADATA);
        setActions(actions);
    }

    /**
     * This is used internally. Don't use it.
     *
     * @hidden
     */
    public static final SapaAppInfo getAppInfo(Intent intent) {
        // Returns null for a null intent or when the APP_INFO extra is absent.
        if (intent == null) {
            return null;
        }

        return intent.getParcelableExtra(APP_INFO);
    }

    /**
     * Both the instance id and package name extras must be present to build an identified SapaApp;
     * if either is missing, or the intent is null, the no-argument SapaApp is returned.
     */
    public static final SapaApp getApp(Intent intent) {
        SapaApp app;
        String packageName = null;
        String instanceId = null;

        if (intent != null) {
            instanceId = intent.getStringExtra(APPINFO_INSTANCE_ID);
            packageName = intent.getStringExtra(APPINFO_PACKAGE_NAME);
        }

        if (instanceId != null && packageName != null) {
            app = new SapaApp(packageName, instanceId);
        } else {
            app = new SapaApp();
        }

        return app;
    }

    /**
     * Returns a state of {@link SapaAppInfo} included in a given {@link Intent}.
     *
     * @param intent
     * @return state of {@link SapaAppInfo} - <code>STATE_ACTIVATING</code>,
     *         <code>STATE_DEACTIVATING</code>. <code>-1</code> is returned if
     *         <code>SapaAppInfo.STATE_NAME</code> cannot be retrieved from <code>intent</code>.
     */
    public static final int getState(Intent intent) {
        // Yields -1 for a null intent or a missing extra; otherwise the stored int, normally
        // STATE_ACTIVATING or STATE_DEACTIVATING.
        int state = -1;
        if (intent != null && intent.hasExtra(STATE_NAME)) {
            state = intent.getIntExtra(STATE_NAME, -1);
        }
        return state;
    }

    @Override
    public int hashCode() {
        // Only the action count and configuration keys are hashed, not their contents; objects
        // that equals accepts have equal counts and equal key sets, so they still hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((actions == null) ? 0 : actions.size());
        result = prime * result + ((versionName == null) ? 0 : versionName.hashCode());
        result = prime * result + ((configuration == null) ? 0 : configuration.keySet().hashCode());
        result = prime * result + ((instanceId == null) ? 0 : instanceId.hashCode());
        result = prime * result + (multiInstanceEnabled ? 1231 : 1237);
        result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
        result = prime * result + ((ports == null) ? 0 : ports.hashCode());
        return result;
    }

    /**
     * Equal when both are null, or when both key sets have the same size and every key of this
     * configuration maps to an equal value in the other.
     */
    private boolean configurationEquals(SapaAppInfo other) {
        if (configuration == null) {
            if (other.configuration != null)
                return false;
        } else {
            if (other.configuration == null)
                return false;
            Set<String> thisSet = configuration.keySet();
            Set<String> otherSet = other.configuration.keySet();
            if (otherSet.size() != thisSet.size()) {
                return false;
            }
            for (String key : thisSet) {
                if (!otherSet.contains(key)) {
                    return false;
                } else {
                    if (!configuration.get(key).equals(other.configuration.get(key))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Pairs entries by position i, not by key, so two arrays holding equal actions in the same
     * order under different int keys count as equal; both arrays must be non-null.
     */
    private boolean actionsEqual(SapaAppInfo other) {
        SapaActionInfo action;
        SapaActionInfo otherActionInfo;
        if (actions.size() != other.actions.size()) {
            return false;
        }

        for (int i = 0; i < actions.size(); i++) {
            int thisKey = actions.keyAt(i);
            int otherKey = other.actions.keyAt(i);
            action = actions.get(thisKey);
            otherActionInfo = other.actions.get(otherKey);
            if (action == null) {
                if (otherActionInfo != null) {
                    return false;
                }
            } else {
                if (!action.equals(otherActionInfo)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares package name, instance id, actions, version name, configuration, the
        // multi-instance flag and ports; names, category, counts, description, services and
        // metaData are ignored.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof SapaAppInfo))
            return false;
        SapaAppInfo other = (SapaAppInfo) obj;

        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName)) {
            return false;
        }
        if (instanceId == null) {
            if (other.instanceId != null) {
                return false;
            }
        } else if (!instanceId.equals(other.instanceId)) {
            return false;
        }
        if (false == actionsEqual(other)) {
            return false;
        }

        if (versionName == null) {
            if (other.versionName != null) {
                return false;
            }
        } else if (!versionName.equals(other.versionName)) {
            return false;
        }
        if (false == configurationEquals(other)) {
            return false;
        }

        if (multiInstanceEnabled != other.multiInstanceEnabled) {
            return false;
        }

        if (ports == null) {
            if (other.ports != null) {
                return false;
            }
        } else if (!ports.equals(other.ports)) {
            return false;
        }
        return true;
    }

    /**
     * Creator used by the platform to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<SapaAppInfo> CREATOR = new Parcelable.Creator<SapaAppInfo>() {
        public SapaAppInfo createFromParcel(Parcel in) {
            return new SapaAppInfo(in);
        }

        public SapaAppInfo[] newArray(int size) {
            return new SapaAppInfo[size];
        }
    };

    /**
     * These counts may reflect manifest meta-data rather than the port list until a port is added,
     * removed or set.
     */
    public int getMidiInputPortCount() {
        return midiInputPortCount;
    }

    public int getMidiOutputPortCount() {
        return midiOutputPortCount;
    }

    public int getAudioInputPortCount() {
        return audioInputPortCount;
    }

    public int getAudioOutputPortCount() {
        return audioOutputPortCount;
    }

}
