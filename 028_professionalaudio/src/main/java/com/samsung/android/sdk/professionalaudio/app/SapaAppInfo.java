/*
 * Describes one audio app that another program can host. An instance is built either from a
 * resolved activity's manifest meta-data or from a Parcel, and holds the app's identity, category,
 * descriptive strings, ports, actions, configuration and four port tallies. The tallies are set
 * from the manifest at construction, recomputed whenever the whole port list is replaced, and
 * adjusted one at a time by addPort and removePort. The whole object travels as a single Bundle,
 * keyed by the same APPINFO_* strings that name the manifest entries. Static helpers pull an
 * instance, a SapaApp or a state value out of Intent extras.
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

import org.apache.http.impl.cookie.DateParseException;

public class SapaAppInfo implements Parcelable
{
    private static final String TAG = "professionalaudioconnection:library:j:SapaAppInfo ";
    /**
     * Returned by getVersionCode; the Context argument there is not consulted.
     */
    private static final int VERSION_CODE = 7;

    /**
     * The APPINFO_* keys from category to description double as manifest meta-data names and as
     * keys in the parcel Bundle; package name, instance id, configuration, ports, actions and
     * metadata are used only as Bundle keys, and getApp(Intent) also reads instance id and package
     * name as Intent extras.
     */
    private static final String APPINFO_CATEGORY = "com.samsung.android.sdk.professionalaudio.sapaappinfo.category";
    private static final String APPINFO_VERSION = "com.samsung.android.sdk.professionalaudio.sapaappinfo.version";
    private static final String APPINFO_VENDOR_NAME = "com.samsung.android.sdk.professionalaudio.sapaappinfo.vendorname";
    private static final String APPINFO_PRODUCT_GROUP_NAME = "com.samsung.android.sdk.professionalaudio.sapaappinfo.productgroupname";
    private static final String APPINFO_APP_NAME = "com.samsung.android.sdk.professionalaudio.sapaappinfo.appname";
    private static final String APPINFO_MULTIINSTANCE_ENABLED = "com.samsung.android.sdk.professionalaudio.sapaappinfo.multiinstanceenabled";
    private static final String APPINFO_SERVICE_ACTION = "com.samsung.android.sdk.professionalaudio.sapaappinfo.backgroundservice";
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
     * Manifest category values accepted by getCategory(String); the match is exact and
     * case-sensitive.
     */
    private static final String CATEGORY_INSTRUMENT_STRING = "instrument";
    private static final String CATEGORY_EFFECT_STRING = "effect";
    private static final String CATEGORY_UTILITY_STRING = "utility";

    /**
     * Intent extra that getAppInfo(Intent) reads an instance from.
     */
    private static final String APP_INFO = "com.samsung.android.sdk.professionalaudio.appinfo";
    private static final String STATE_NAME = "com.samsung.android.sdk.professionalaudio.processname";
    /**
     * Key that putCallerPackageName writes into the leftover manifest meta-data.
     */
    private static final String KEY_CALLER_PACKAGE_NAME = "com.samsung.android.sdk.professionalaudio.key.callerpackagename";

    public static final int STATE_ACTIVATING = 1;
    public static final int STATE_DEACTIVATING = 2;

    public static final int CATEGORY_INSTRUMENT = 1;
    public static final int CATEGORY_EFFECT = 2;
    public static final int CATEGORY_UTILITY = 3;

    private String mPackageName;

    /**
     * Carrier Bundle: writeToParcel fills it and writes it whole, and readFromParcel replaces it
     * with the Bundle read back.
     */
    private Bundle mParcelInfo;
    /**
     * Equals the package name for manifest-built instances; getApp() pairs it with mPackageName.
     */
    private String mInstanceId;
    private Bundle mConfiguration;
    private SparseArray<SapaActionInfo> mActions;
    /**
     * These four tallies are not derived from mPorts on read; they hold manifest values until a
     * port method recounts them.
     */
    private int mMidiInputPortCount;
    private int mMidiOutputPortCount;
    private int mAudioInputPortCount;
    private int mAudioOutputPortCount;

    private String mApplicationName;
    private ArrayList<SapaPort> mPorts;
    private String mBackgroundService;
    private int mCategory;

    private String mVersionName;
    private String mVendorName;
    private String mProductGroup;
    private boolean mMultiInstanceEnabled;
    private String mDescription;
    /**
     * Manifest meta-data left after the known keys are removed, or the Bundle restored from a
     * parcel; may be null.
     */
    private Bundle mMetaData;

    public static int getVersionCode(Context context)
    {
        return VERSION_CODE;
    }

    public SapaAppInfo()
    {
        mParcelInfo = new Bundle();
        mPorts = new ArrayList<SapaPort>();
        mActions = new SparseArray<SapaActionInfo>();
    }

    /**
     * Parcelable factory; createFromParcel hands off to the Parcel constructor, which reads the
     * single Bundle written by writeToParcel.
     */
    public static final Parcelable.Creator<SapaAppInfo> CREATOR = new Parcelable.Creator<SapaAppInfo>()
    {
        @Override
        public SapaAppInfo createFromParcel(Parcel source)
        {
            return new SapaAppInfo(source);
        }

        @Override
        public SapaAppInfo[] newArray(int size)
        {
            return new SapaAppInfo[size];
        }
    };

    /**
     * Requires category, app name and service action in the activity's meta-data and throws
     * otherwise; an unrecognised category string also throws, through getCategory.
     */
    public SapaAppInfo(ResolveInfo resInfo) throws DateParseException
    {
        this();

        // Assigned before the check so that the exception message can name the package.
        mPackageName = resInfo.activityInfo.packageName;

        Bundle bundle = resInfo.activityInfo.metaData;

        // metaData is null when the activity declares none, and that case takes the throwing
        // branch too.
        if (bundle != null
            && bundle.containsKey(APPINFO_CATEGORY)
            && bundle.containsKey(APPINFO_APP_NAME)
            && bundle.containsKey(APPINFO_SERVICE_ACTION))
        {
            mBackgroundService = bundle.getString(APPINFO_SERVICE_ACTION);
            mApplicationName = bundle.getString(APPINFO_APP_NAME);
            mCategory = getCategory(bundle.getString(APPINFO_CATEGORY));
            // Bundle.getInt yields 0 for an absent key, so a manifest without port counts gives
            // zero tallies.
            mMidiInputPortCount = bundle.getInt(APPINFO_PORT_MIDI_IN);
            mMidiOutputPortCount = bundle.getInt(APPINFO_PORT_MIDI_OUT);
            mAudioInputPortCount = bundle.getInt(APPINFO_PORT_AUDIO_IN);
            mAudioOutputPortCount = bundle.getInt(APPINFO_PORT_AUDIO_OUT);

            // Optional strings fall back to "" here, whereas the parcel path can leave them null.
            mVersionName = (bundle.containsKey(APPINFO_VERSION)) ? bundle.getString(APPINFO_VERSION) : "";
            mVendorName = (bundle.containsKey(APPINFO_VENDOR_NAME)) ? bundle.getString(APPINFO_VENDOR_NAME) : "";
            mProductGroup = (bundle.containsKey(APPINFO_PRODUCT_GROUP_NAME)) ? bundle.getString(APPINFO_PRODUCT_GROUP_NAME) : "";
            // getBoolean yields false when the key is absent, so multi-instance support must be
            // declared explicitly.
            mMultiInstanceEnabled = bundle.getBoolean(APPINFO_MULTIINSTANCE_ENABLED);
            mDescription = (bundle.containsKey(APPINFO_DESCRIPTION)) ? bundle.getString(APPINFO_DESCRIPTION) : "";

            // The consumed keys are removed from the same Bundle object that resInfo carries, so
            // mMetaData keeps only the entries this class does not interpret.
            bundle.remove(APPINFO_CATEGORY);
            bundle.remove(APPINFO_APP_NAME);
            bundle.remove(APPINFO_SERVICE_ACTION);
            bundle.remove(APPINFO_PORT_MIDI_IN);
            bundle.remove(APPINFO_PORT_MIDI_OUT);
            bundle.remove(APPINFO_PORT_AUDIO_IN);
            bundle.remove(APPINFO_PORT_AUDIO_OUT);
            bundle.remove(APPINFO_VERSION);
            bundle.remove(APPINFO_VENDOR_NAME);
            bundle.remove(APPINFO_PRODUCT_GROUP_NAME);
            bundle.remove(APPINFO_MULTIINSTANCE_ENABLED);
            bundle.remove(APPINFO_DESCRIPTION);

            mMetaData = bundle;

            // For example, package "a.b" gives getApp() a SapaApp("a.b", "a.b").
            mInstanceId = mPackageName;
        }
        else
        {
            throw new DateParseException("Infomation about " + mPackageName + " was not prepared correctly");
        }
    }

    /**
     * Maps the manifest text to CATEGORY_*: "effect" gives 2, while "Effect" or any other text
     * throws.
     */
    private int getCategory(String categoryResInfo) throws DateParseException
    {
        if (categoryResInfo.equals(CATEGORY_INSTRUMENT_STRING))
        {
            return CATEGORY_INSTRUMENT;
        }
        else if (categoryResInfo.equals(CATEGORY_EFFECT_STRING))
        {
            return CATEGORY_EFFECT;
        }
        else if (categoryResInfo.equals(CATEGORY_UTILITY_STRING))
        {
            return CATEGORY_UTILITY;
        }
        else
        {
            throw new DateParseException("Infomation about " + mPackageName + " was not prepared correctly");
        }
    }

    /**
     * Does not run the no-arg constructor, so every field, including mPorts, comes from
     * readFromParcel.
     */
    public SapaAppInfo(Parcel source)
    {
        readFromParcel(source);
    }

    /**
     * Linear search that returns the first port whose name equals portName, or null when none
     * does.
     */
    public final SapaPort getPortByName(String portName)
    {
        for (SapaPort port : mPorts)
        {
            if (port.getName().equals(portName))
            {
                return port;
            }
        }
        return null;
    }

    public final String getDescription()
    {
        // Trims surrounding whitespace on each call and leaves the stored value untouched.
        return (mDescription == null) ? null : mDescription.trim();
    }

    /**
     * Keeps the same list object but replaces its contents with the caller's elements, then
     * recounts every tally from scratch.
     */
    public final void setPorts(ArrayList<SapaPort> ports)
    {
        mPorts.clear();

        mPorts.addAll(ports);
        setMarkers();
    }

    /**
     * Returns the stored Bundle itself, so changes the caller makes to it show up in later
     * parcels.
     */
    public final Bundle getMetaData()
    {
        return mMetaData;
    }

    /**
     * Does nothing when no meta-data is held, as with a default-constructed instance.
     */
    void putCallerPackageName(String packageName)
    {
        if (mMetaData != null)
        {
            mMetaData.putString(KEY_CALLER_PACKAGE_NAME, packageName);
        }
    }

    /**
     * A null processor, or one with no port list, leaves the port list empty and all four tallies
     * at zero.
     */
    public final void setPortFromSapaProcessor(SapaProcessor processor)
    {
        mPorts.clear();

        if (processor != null && processor.getPorts() != null)
        {
            mPorts.addAll(processor.getPorts());
        }

        setMarkers();
    }

    // In/out type 2 counts as an input port, signal type 1 as an audio port.
    private void setMarkers()
    {
        // Zeroing first makes the tallies describe only the current list and drops any values that
        // came from the manifest.
        clearMarkers();

        for (int i = 0; i < mPorts.size(); i++)
        {
            SapaPort p = mPorts.get(i);

            // Any port that is not of the input type counts as an output, and any signal that is
            // not audio counts as MIDI.
            if (p.getInOutType() == SapaPort.INOUT_TYPE_IN)
            {
                if (p.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                {
                    mAudioInputPortCount++;
                }

                else
                {
                    mMidiInputPortCount++;
                }
            }
            else
            {
                if (p.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                {
                    mAudioOutputPortCount++;
                }
                else
                {
                    mMidiOutputPortCount++;
                }
            }
        }
    }

    private void clearMarkers()
    {
        mAudioInputPortCount = 0;
        mAudioOutputPortCount = 0;
        mMidiInputPortCount = 0;
        mMidiOutputPortCount = 0;
    }

    public final void addPort(SapaPort port)
    {
        // Because tallies may still hold manifest values while the list is empty, the first added
        // port resets them. For example, manifest audio-out 2 and an empty list, then addPort with
        // an audio input, leaves audio-in 1 and audio-out 0 instead of audio-out 2.
        if (mPorts.isEmpty())
        {
            clearMarkers();
        }

        // A null port is ignored, although the reset above has already happened when the list was
        // empty.
        if (port != null)
        {
            mPorts.add(port);

            if (port.getInOutType() == SapaPort.INOUT_TYPE_IN)
            {
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                {
                    mAudioInputPortCount++;
                }

                else
                {
                    mMidiInputPortCount++;
                }
            }
            else
            {
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                {
                    mAudioOutputPortCount++;
                }
                else
                {
                    mMidiOutputPortCount++;
                }
            }
        }
    }

    public final void removePort(SapaPort port)
    {
        // With no ports held there is nothing to remove; the tallies are zeroed so that they agree
        // with the empty list.
        if (mPorts.isEmpty())
        {
            clearMarkers();
            return;
        }

        // Removal matches by SapaPort.equals and drops only the first match.
        boolean result = mPorts.remove(port);

        // A tally is decremented only when an element was actually removed, so removing an absent
        // port leaves the counts unchanged.
        if (result)
        {
            if (port.getInOutType() == SapaPort.INOUT_TYPE_IN)
            {
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                {
                    mAudioInputPortCount--;
                }

                else
                {
                    mMidiInputPortCount--;
                }
            }
            else
            {
                if (port.getSignalType() == SapaPort.SIGNAL_TYPE_AUDIO)
                {
                    mAudioOutputPortCount--;
                }
                else
                {
                    mMidiOutputPortCount--;
                }
            }
        }
    }

    public final SparseArray<SapaPort> getPorts()
    {
        // Builds a fresh array keyed 0..n-1 in list order, so adding or removing entries in it
        // does not change mPorts, though the port objects are shared.
        SparseArray<SapaPort> returnArray = new SparseArray<SapaPort>();
        int i = 0;

        for (SapaPort port : mPorts)
        {
            returnArray.append(i++, port);
        }
        return returnArray;
    }

    public final String getPackageName()
    {
        return mPackageName;
    }

    public final String getName()
    {
        return mApplicationName;
    }

    /**
     * Returns null when the context or its PackageManager is null, and throws
     * NameNotFoundException when the package is not installed.
     */
    public final Drawable getIcon(Context context) throws PackageManager.NameNotFoundException
    {
        if (context != null && context.getPackageManager() != null)
        {
            return context.getPackageManager().getApplicationIcon(mPackageName);
        }

        return null;
    }

    public final String getVendorName()
    {
        return mVendorName;
    }

    public final String getVersionName()
    {
        return mVersionName;
    }

    public final String getProductGroupName()
    {
        return mProductGroup;
    }

    /**
     * Same lookup as getIcon, for the application logo; the PackageManager may return null if no
     * logo is set.
     */
    public final Drawable getLogo(Context context) throws PackageManager.NameNotFoundException
    {
        if (context != null && context.getPackageManager() != null)
        {
            return context.getPackageManager().getApplicationLogo(mPackageName);
        }

        return null;
    }

    /**
     * Scans values in index order and returns the first action whose id equals actionID; gives
     * null for a null id or when nothing matches.
     */
    public final SapaActionInfo getActionInfo(String actionID)
    {
        SapaActionInfo returnActionInfo = null;

        if (mActions != null && actionID != null)
        {
            for (int i = 0; i < mActions.size(); i++)
            {
                returnActionInfo = mActions.valueAt(i);

                if (actionID.equals(returnActionInfo.getId()))
                {
                    return returnActionInfo;
                }
            }
        }

        return null;
    }

    /**
     * Returns the live array, not a copy.
     */
    public final SparseArray<SapaActionInfo> getActions()
    {
        return mActions;
    }

    /**
     * Stores the caller's array by reference. A null argument empties the existing array, or
     * creates one, so mActions is never left null.
     */
    public final void setActions(SparseArray<SapaActionInfo> actions)
    {
        if (actions != null)
        {
            mActions = actions;
        }
        else
        {
            if (mActions == null)
            {
                mActions = new SparseArray<SapaActionInfo>();
            }
            else
            {
                mActions.clear();
            }
        }

    }

    /**
     * Builds a new SapaApp from the package name and instance id on each call.
     */
    public final SapaApp getApp()
    {
        return new SapaApp(mPackageName, mInstanceId);
    }

    public final boolean isMultiInstanceEnabled()
    {
        return mMultiInstanceEnabled;
    }

    /**
     * Stored by reference; it is written to the parcel as-is and takes part in equals and
     * hashCode.
     */
    public final void setConfiguration(Bundle config)
    {
        mConfiguration = config;
    }

    public final Bundle getConfiguration()
    {
        return mConfiguration;
    }

    public final int getCategory()
    {
        return mCategory;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Puts every field into mParcelInfo and writes that Bundle as one unit; keys are overwritten
     * on each call, so a repeated write carries current values.
     */
    @Override
    public void writeToParcel(Parcel dest, final int flags)
    {
        mParcelInfo.putString(APPINFO_PACKAGE_NAME, mPackageName);

        mParcelInfo.putString(APPINFO_VENDOR_NAME, mVendorName);
        mParcelInfo.putString(APPINFO_PRODUCT_GROUP_NAME, mProductGroup);
        mParcelInfo.putString(APPINFO_APP_NAME, mApplicationName);
        mParcelInfo.putString(APPINFO_VERSION, mVersionName);

        // The category goes out as the mapped int, not the manifest text, so readFromParcel reads
        // it back with getInt.
        mParcelInfo.putInt(APPINFO_CATEGORY, mCategory);
        mParcelInfo.putBoolean(APPINFO_MULTIINSTANCE_ENABLED, mMultiInstanceEnabled);
        mParcelInfo.putString(APPINFO_SERVICE_ACTION, mBackgroundService);
        mParcelInfo.putString(APPINFO_INSTANCE_ID, mInstanceId);


        mParcelInfo.putParcelableArrayList(APPINFO_PORTS, mPorts);

        mParcelInfo.putBundle(APPINFO_CONFIGURATION, mConfiguration);
        SparseArray<SapaActionInfo> action = getActions();

        // Keys and values of the action array both travel, so indices survive the round trip.
        mParcelInfo.putSparseParcelableArray(APPINFO_ACTIONS, action);

        mParcelInfo.putInt(APPINFO_PORT_MIDI_IN, mMidiInputPortCount);
        mParcelInfo.putInt(APPINFO_PORT_MIDI_OUT, mMidiOutputPortCount);
        mParcelInfo.putInt(APPINFO_PORT_AUDIO_IN, mAudioInputPortCount);
        mParcelInfo.putInt(APPINFO_PORT_AUDIO_OUT, mAudioOutputPortCount);

        // Written untrimmed; getDescription trims only when reading.
        mParcelInfo.putString(APPINFO_DESCRIPTION, mDescription);

        mParcelInfo.putBundle(APPINFO_METADATA, mMetaData);

        dest.writeBundle(mParcelInfo);
    }

    /**
     * Reads back the same set of keys that writeToParcel writes.
     */
    private void readFromParcel(Parcel source)
    {
        mParcelInfo = source.readBundle();
        // The class loader lets the Bundle rebuild the SapaPort and SapaActionInfo parcelables it
        // holds when they are first accessed.
        mParcelInfo.setClassLoader(getClass().getClassLoader());

        mPackageName = mParcelInfo.getString(APPINFO_PACKAGE_NAME);
        mVendorName = mParcelInfo.getString(APPINFO_VENDOR_NAME);
        mProductGroup = mParcelInfo.getString(APPINFO_PRODUCT_GROUP_NAME);
        mApplicationName = mParcelInfo.getString(APPINFO_APP_NAME);
        mVersionName = mParcelInfo.getString(APPINFO_VERSION);

        mCategory = mParcelInfo.getInt(APPINFO_CATEGORY);
        mMultiInstanceEnabled = mParcelInfo.getBoolean(APPINFO_MULTIINSTANCE_ENABLED);
        mBackgroundService = mParcelInfo.getString(APPINFO_SERVICE_ACTION);
        mInstanceId = mParcelInfo.getString(APPINFO_INSTANCE_ID);

        mConfiguration = mParcelInfo.getBundle(APPINFO_CONFIGURATION);
        // mPorts is replaced by the list read from the Bundle, not filled into an existing one.
        mPorts = mParcelInfo.getParcelableArrayList(APPINFO_PORTS);

        // Parcels without the tallies are accepted with a warning; the getInt calls below then
        // yield 0 for each missing one.
        if (!mParcelInfo.containsKey(APPINFO_PORT_MIDI_IN))
        {
            Log.w(TAG, APPINFO_PORT_MIDI_IN + " not included in parcel.");
        }
        if (!mParcelInfo.containsKey(APPINFO_PORT_MIDI_OUT))
        {
            Log.w(TAG, APPINFO_PORT_MIDI_OUT + " not included in parcel.");
        }
        if (!mParcelInfo.containsKey(APPINFO_PORT_AUDIO_IN))
        {
            Log.w(TAG, APPINFO_PORT_AUDIO_IN + " not included in parcel.");
        }
        if (!mParcelInfo.containsKey(APPINFO_PORT_AUDIO_OUT))
        {
            Log.w(TAG, APPINFO_PORT_AUDIO_OUT + " not included in parcel.");
        }

        // The tallies are taken as written, not recomputed from the port list.
        mMidiInputPortCount = mParcelInfo.getInt(APPINFO_PORT_MIDI_IN);
        mMidiOutputPortCount = mParcelInfo.getInt(APPINFO_PORT_MIDI_OUT);
        mAudioInputPortCount = mParcelInfo.getInt(APPINFO_PORT_AUDIO_IN);
        mAudioOutputPortCount = mParcelInfo.getInt(APPINFO_PORT_AUDIO_OUT);

        SparseArray<SapaActionInfo> action = mParcelInfo.getSparseParcelableArray(APPINFO_ACTIONS);

        mDescription = mParcelInfo.getString(APPINFO_DESCRIPTION);
        mMetaData = mParcelInfo.getBundle(APPINFO_METADATA);

        // Routed through setActions so that a missing action array becomes an empty one instead of
        // null.
        setActions(action);
    }

    /**
     * Returns null for a null intent; otherwise returns the parcelable extra, which is null when
     * absent.
     */
    public static final SapaAppInfo getAppInfo(Intent i)
    {
        if (i == null)
        {
            return null;
        }

        return i.getParcelableExtra(APP_INFO);
    }

    /**
     * Reads the package name and instance id directly as string extras, not from a parcelled
     * instance.
     */
    public static final SapaApp getApp(Intent i)
    {
        String instanceId = null;
        String packagename = null;
        if (i != null)
        {
            instanceId = i.getStringExtra(APPINFO_INSTANCE_ID);
            packagename = i.getStringExtra(APPINFO_PACKAGE_NAME);
        }

        // If either id is missing, or the intent is null, a default SapaApp is returned in place
        // of a partial one.
        if (instanceId == null || packagename == null)
        {
            return new SapaApp();
        }

        return new SapaApp(packagename, instanceId);
    }

    /**
     * Returns the stored int, such as STATE_ACTIVATING or STATE_DEACTIVATING, or -1 when the extra
     * is absent.
     */
    public static final int getState(Intent i)
    {
        if (i.hasExtra(STATE_NAME))
        {
            return i.getIntExtra(STATE_NAME, -1);
        }

        return -1;
    }

    /**
     * Hashes the same fields that equals compares; actions count only by size, which equal arrays
     * share, so equal objects still hash alike.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mActions == null) ? 0 : mActions.size());
        result = prime * result + ((mVersionName == null) ? 0 : mVersionName.hashCode());
        result = prime * result + ((mConfiguration == null) ? 0 : mConfiguration.hashCode());
        result = prime * result + ((mInstanceId == null) ? 0 : mInstanceId.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (mMultiInstanceEnabled ? 1231 : 1237);
        result = prime * result + ((mPackageName == null) ? 0 : mPackageName.hashCode());
        result = prime * result + ((mPorts == null) ? 0 : mPorts.hashCode());
        return result;
    }

    /**
     * Compares actions, version, configuration, instance id, multi-instance flag, package name and
     * ports; name, vendor, category, description, meta-data, service action and tallies are
     * ignored.
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        if (other == null)
        {
            return false;
        }

        if (!(other instanceof SapaAppInfo))
        {
            return false;
        }

        SapaAppInfo res = (SapaAppInfo) other;

        if (mActions != null)
        {
            if (res.mActions == null)
            {
                return false;
            }

            if (mActions.size() != res.mActions.size())
            {
                return false;
            }

            // Actions are compared by position using valueAt, so their integer keys are not
            // compared.
            for (int i = 0; i < mActions.size(); i++)
            {
                if (!mActions.valueAt(i).equals(res.mActions.valueAt(i)))
                {
                    return false;
                }
            }
        }

        else if (res.mActions != null)
        {
            return false;
        }

        if (mVersionName == null)
        {
            if (res.mVersionName != null)
            {
                return false;
            }
        }
        else if (!mVersionName.equals(res.mVersionName))
        {
            return false;
        }

        if (mConfiguration == null)
        {
            if (res.mConfiguration != null)
            {
                return false;
            }
        }
        else if (!mConfiguration.equals(res.mConfiguration))
        {
            return false;
        }

        if (mInstanceId == null)
        {
            if (res.mInstanceId != null)
            {
                return false;
            }
        }
        else if (!mInstanceId.equals(res.mInstanceId))
        {
            return false;
        }

        if (mMultiInstanceEnabled != res.mMultiInstanceEnabled)
        {
            return false;
        }

        if (mPackageName == null)
        {
            if (res.mPackageName != null)
            {
                return false;
            }
        }
        else if (!mPackageName.equals(res.mPackageName))
        {
            return false;
        }

        if (mPorts == null)
        {
            if (res.mPorts != null)
            {
                return false;
            }
        }
        else if (!mPorts.equals(res.mPorts))
        {
            return false;
        }

        return true;
    }

    /**
     * The four count getters return the stored tallies, which reflect manifest values until a port
     * method recounts them.
     */
    public int getMidiInputPortCount()
    {
        return mMidiInputPortCount;
    }

    public int getMidiOutputPortCount()
    {
        return mMidiOutputPortCount;
    }

    public int getAudioInputPortCount()
    {
        return mAudioInputPortCount;
    }

    public int getAudioOutputPortCount()
    {
        return mAudioOutputPortCount;
    }
}
