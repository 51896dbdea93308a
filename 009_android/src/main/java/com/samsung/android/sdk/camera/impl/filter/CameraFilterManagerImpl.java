/*
 * Lists and creates camera filters by merging several sources into one fresh list on every query.
 * The sources are a built-in "No Effect" entry, single-type filters from a system XML file, and
 * rows from the filter content provider. When face alignment is supported and the effect processor
 * version is at least 2, face-AR and avatar stickers from the sticker content provider are added
 * as well. The sticker queries read the package map that loadStickerPackages refills, under a
 * shared lock, just before they run. Duplicates are dropped through FilterInfoImpl.equals.
 * findFilter rebuilds the same list and wraps the match in FilterImpl for types 0 and 1, or in
 * SnapCaptureFilterImpl for types 2 and 3, which rejects every processImage call.
 */
package com.samsung.android.sdk.camera.impl.filter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.util.Range;
import android.util.Xml;

import com.samsung.android.sdk.camera.filter.SCameraFilter;
import com.samsung.android.sdk.camera.filter.SCameraFilterInfo;
import com.samsung.android.sdk.camera.filter.SCameraFilterManager;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.NativeUtil;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.processor.EffectProcessorImpl;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraFilterManagerImpl extends SCameraFilterManager{
    private static final String logTag = "SEC_SDK/" + CameraFilterManagerImpl.class.getSimpleName();
    public static final String PACKAGE_FILTER_PROVIDER = "com.samsung.android.provider.filterprovider";

    /**
     * Provider URI queried in addProviderFilters with filterProjection; that method reads the
     * projected columns by index 0 to 3, so the array order here must match those reads.
     */
    private static final Uri filterProviderUri = Uri.parse("content://" + PACKAGE_FILTER_PROVIDER + "/filters/include_deleted");
    /**
     * Base URI of the sticker provider; each sticker query appends its own path segment to it.
     */
    private static final Uri stickerProviderUri = Uri.parse("content://com.samsung.android.provider.stickerprovider");
    /**
     * Column order matters: index 0 is the display name, 1 the filename used to build the
     * identifier, 2 the type text, 3 the owning package.
     */
    private static final String[] filterProjection = {"name", "filename", "filter_type", "package_name"};

    /**
     * Native filter context shared by every FilterImpl this manager creates; it is set once in the
     * constructor and released in finalize.
     */
    private CameraFilterContext filterContext = null;

    /**
     * Installed sticker packages keyed by package name, in the order the provider returned them;
     * it is rebuilt by loadStickerPackages and read by addFaceArFilters and addAvatarFilters.
     */
    private LinkedHashMap<String, StickerPackage> stickerPackages = new LinkedHashMap<>();
    /**
     * Guards stickerPackages so that a refill and the face-AR and avatar reads do not interleave
     * between threads.
     */
    private final Object lock = new Object();

    public CameraFilterManagerImpl(Context context) {
        super(context);

        // The field initializer leaves filterContext null, so this branch runs for every new
        // instance.
        if(filterContext == null) {
            // API level 28 and later get the CameraFilterContextImpl28 variant; older levels use
            // CameraFilterContextImpl.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                filterContext = new CameraFilterContextImpl28();
            } else {
                filterContext = new CameraFilterContextImpl();
            }

            // initialize must run before any FilterImpl built from this context is used.
            filterContext.initialize();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // An IllegalStateException from deinitialize is swallowed so that super.finalize still
        // runs in the finally block.
        try {
            if(filterContext != null) {
                filterContext.deinitialize();
            }
        } catch (IllegalStateException Ex) {

        } finally {
            super.finalize();
        }
    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters() {
        // A null package and a null type disable both filters in queryFilters, so every collected
        // filter is returned. The list is wrapped read-only and is built anew on each call.
        return Collections.unmodifiableList(queryFilters(null, null));
    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters(String packageName) {
        Precondition.checkNotNull(packageName, "packageName must not null");

        return Collections.unmodifiableList(queryFilters(packageName, null));
    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters(int type) {
        // The int type is turned into text because queryFilters compares types as strings; for
        // example, 2 becomes "2" and matches only filters whose getType() is 2.
        return Collections.unmodifiableList(queryFilters(null, String.valueOf(type)));
    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters(String packageName, int type) {
        Precondition.checkNotNull(packageName, "packageName must not null");

        return Collections.unmodifiableList(queryFilters(packageName, String.valueOf(type)));
    }

    @Override
    public SCameraFilter createFilter(SCameraFilterInfo filterInfo) {
        Precondition.checkNotNull(filterInfo, "filterInfo must not null");

        // Only the package name and name are taken from filterInfo; the filter is found again in a
        // newly built list, so an info object that no source lists any more yields null.
        return findFilter(filterInfo.getPackageName(), filterInfo.getName());
    }

    @Override
    public SCameraFilter createFilter(String packageName, String filterName) {
        Precondition.checkNotNull(packageName, "packageName must not null");
        Precondition.checkNotNull(filterName, "filterName must not null");

        return findFilter(packageName, filterName);
    }

    /**
     * Maps the provider or XML type text to a numeric code: "SINGLE" gives "1", while any other
     * text or null gives "0". The result is always parseable by Integer.parseInt.
     */
    private String toFilterTypeCode (String filterType) {
        return ((filterType != null) && filterType.equals("SINGLE")) ? String.valueOf(1): String.valueOf(0);
    }

    /**
     * Describes one installed sticker package. Preloaded packages carry resource ids for their
     * representative images, downloaded ones carry raw image bytes; whichever form the constructor
     * does not set keeps its default of null or -1.
     */
    public static class StickerPackage {
        public final String mCategoryId;
        public final String mPackageName;
        public final String mContentName;
        public final String mCpName;

        public final boolean mIsPreloaded;
        public byte[] mRepresentativeNormalResource = null;
        public byte[] mRepresentativePressedResource = null;
        public int mRepresentativeNormalResourceId = -1;
        public int mRepresentativePressedResourceId = -1;

        public StickerPackage(String categoryId, String pkgName, boolean isPreloaded, byte[] representativeNormal, byte[] representativePressed, String contentName, String cpName) {
            mCategoryId = categoryId;
            mPackageName = pkgName;

            mIsPreloaded = isPreloaded;
            mRepresentativeNormalResource = representativeNormal;
            mRepresentativePressedResource = representativePressed;

            mContentName = contentName;
            mCpName = cpName;
        }

        public StickerPackage(String categoryId, String pkgName, boolean isPreloaded, int representativeNormalId, int representativePressedId, String contentName, String cpName) {
            mCategoryId = categoryId;
            mPackageName = pkgName;

            mIsPreloaded = isPreloaded;
            mRepresentativeNormalResourceId = representativeNormalId;
            mRepresentativePressedResourceId = representativePressedId;

            mContentName = contentName;
            mCpName = cpName;
        }
    }

    /**
     * Refills stickerPackages from the sticker provider in "main_order" order. The map is cleared
     * first, so a null cursor or a failure leaves it empty or partly filled. Columns are read by
     * position: 0 package, 1 preload flag text, 2 and 3 pressed and normal blobs, 4 and 5 pressed
     * and normal resource ids, 6 content name, 7 cp name.
     */
    private void loadStickerPackages() {
        synchronized (lock) {
            String pkgName, resourcePkgName, cpName, contentName;
            byte[] representativeNormal, representativePressed;
            int representativeNormalId, representativePressedId;
            boolean isPreloaded;

            Cursor cursor = null;

            stickerPackages.clear();

            try {
                Uri packageUri = Uri.withAppendedPath(stickerProviderUri, "path_query_installed_sticker_package");
                cursor = mContext.getContentResolver().query(packageUri, null, null, null, "main_order");

                if (cursor == null) {
                    SDKUtil.Log.w(logTag, "return. cursor of package sticker info is null");
                    return;
                }

                while (cursor.moveToNext()) {
                    pkgName = cursor.getString(0);

                    // The flag is true only for the exact text "true"; any other text counts as
                    // downloaded.
                    isPreloaded = cursor.getString(1).equals("true");

                    representativeNormal = cursor.getBlob(3);
                    representativePressed = cursor.getBlob(2);

                    representativeNormalId = cursor.getInt(5);
                    representativePressedId = cursor.getInt(4);

                    resourcePkgName = cursor.getString(6);
                    cpName = cursor.getString(7);

                    SDKUtil.Log.v(logTag, "pkgName = " + pkgName + "isPreloaded = " + isPreloaded + "contentName = " + resourcePkgName + "cpName = " + cpName);

                    // A preloaded package is kept only if its name matches one of the listed
                    // names, each of which sets a fixed category.
                    if (isPreloaded) {
                        String category;

                        switch(pkgName) {
                            case "com.samsung.android.app.camera.sticker.facearavatar.preload":
                                category = "STICKER_CATEGORY_AVATAR";
                                break;
                            case "com.samsung.android.app.camera.sticker.facear.preload":
                                category = "STICKER_CATEGORY_FACE_AR";
                                break;
                            case "com.samsung.android.app.camera.sticker.facearframe.preload":
                                category = "STICKER_CATEGORY_FRAME";
                                break;
                            case "com.samsung.android.app.camera.sticker.facear3d.preload":
                                category = "STICKER_CATEGORY_FACE_AR_3D";
                                break;
                            case "com.samsung.android.app.camera.sticker.stamp.preload":
                                category = "STICKER_CATEGORY_STAMP";
                                break;
                            case "com.samsung.android.app.camera.sticker.watermark.preload":
                                category = "STICKER_CATEGORY_WATERMARK";
                                break;
                            default:
                                // Inside the switch, continue moves to the next cursor row, so a
                                // preloaded package with an unlisted name never enters the map.
                                continue;
                        }

                        // Preloaded entries keep the resource ids, and their blobs are not stored.
                        // A repeated package name replaces the earlier value while the map keeps
                        // its first position.
                        stickerPackages.put(pkgName, new StickerPackage(category, pkgName, isPreloaded, representativeNormalId, representativePressedId, resourcePkgName, cpName));
                    } else {
                        // Every downloaded package gets the same download category and keeps the
                        // image blobs instead of resource ids.
                        stickerPackages.put(pkgName, new StickerPackage("STICKER_CATEGORY_FACE_AR_DOWNLOAD", pkgName, isPreloaded, representativeNormal, representativePressed, resourcePkgName, cpName));
                    }
                }
            } catch (NullPointerException Ex) {
                SDKUtil.Log.w(logTag, "NullPointerException while processing sticker packages");
                Ex.printStackTrace();
            } catch (Exception Ex) {
                SDKUtil.Log.w(logTag, "processing sticker packages is cancelled");
                Ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Adds the XML filters first, then provider rows, then removes a "Beauty" entry of the
     * provider package. A failure in the XML step is only printed, so the provider query still
     * runs.
     */
    private void addProviderFilters(ArrayList<SCameraFilterInfo> list) {
        try {
            loadInternalXmlFilters(list);
        } catch (XmlPullParserException Ex) {
            Ex.printStackTrace();
        } catch (IOException Ex) {
            Ex.printStackTrace();
        }

        Cursor cursor = null;

        try {
            SDKUtil.Log.v(logTag, "processFitlerEffectList");

            ContentResolver contentResolver = mContext.getContentResolver();

            cursor = contentResolver.query(filterProviderUri, filterProjection, null, null, null);

            if (cursor == null) {
                return;
            }

            while(cursor.moveToNext()) {
                String filterName = cursor.getString(0);

                // Rows without a usable name, filename or type are skipped, including rows that
                // hold the listed placeholder texts.
                if ((filterName == null) || filterName.equals("Unnamed filter")) {
                    continue;
                }

                String filterIdentifier = cursor.getString(1);

                if ((filterIdentifier == null) || filterIdentifier.equals("Unnamed filter")) {
                    continue;
                }

                String filterType = cursor.getString(2);

                if ((filterType == null) || filterType.equals("Unknown FilterType")) {
                    continue;
                }

                filterType = toFilterTypeCode(filterType);

                String pkgName = cursor.getString(3);

                // Rows with a null or empty package are dropped, because the identifier is built
                // from the package prefix.
                if ((pkgName != null) && !pkgName.isEmpty()) {
                    String internalUri = filterIdentifier.substring(pkgName.length() + 1);

                    FilterInfoImpl filterInfo = new FilterInfoImpl(mContext, pkgName, filterName, Integer.parseInt(filterType), "external://" + pkgName + "," + internalUri);

                    // The duplicate test uses FilterInfoImpl.equals, which compares identifier,
                    // thumbnail and sticker fields but not the package or name.
                    if (list.indexOf(filterInfo) == -1) {
                        list.add(filterInfo);
                    }
                }
            }
        } catch (Exception Ex) {
            SDKUtil.Log.w(logTag, "Exception - processFitlerEffectList");

            Ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        SCameraFilterInfo beauty = null;

        // Only the first "Beauty" of the provider package is removed, whether it came from the XML
        // file or from the provider query.
        for (SCameraFilterInfo info : list) {
            if (info.getPackageName().equals(PACKAGE_FILTER_PROVIDER) && info.getName().equals("Beauty")) {
                beauty = info;
                break;
            }
        }

        if (beauty != null) {
            list.remove(beauty);
        }
    }

    /**
     * Turns installed face-AR stickers into filter infos of type 2, or type 3 when their
     * sticker.json holds a 3D avatar or character component. It needs stickerPackages to be loaded
     * beforehand, because rows whose package is not in the map are skipped.
     */
    private void addFaceArFilters(ArrayList<SCameraFilterInfo> list) {
        synchronized (lock) {
            Cursor cursor = null;

            try {
                SDKUtil.Log.v(logTag, "processFaceAREffectList");

                Uri uri = Uri.withAppendedPath(stickerProviderUri, "path_query_installed_face_ar");
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);

                if (cursor == null) {
                    SDKUtil.Log.w(logTag, "Cursor null");
                    return;
                }

                while (cursor.moveToNext()) {
                    String pgkName = cursor.getString(0);
                    String contentName = cursor.getString(1);
                    byte[] representativeNormal = cursor.getBlob(2);
                    int representativeNormalId = cursor.getInt(3);
                    String surfaceType = cursor.getString(4);

                    SDKUtil.Log.v(logTag, "Pgk: " + pgkName + " Name: " + contentName + " SceneType: " + surfaceType);

                    // The map tells whether the package is preloaded, which decides whether the
                    // thumbnail comes from a resource id or from the row's blob.
                    StickerPackage pack = stickerPackages.get(pgkName);

                    if (pack != null) {
                        FilterInfoImpl filterInfo = null;

                        if (pack.mIsPreloaded) {
                            // The type-2 info is built first because has3DAvatarComponent needs
                            // its name, package, preload flag and sticker type to find
                            // sticker.json; on a match it is replaced by an otherwise identical
                            // type-3 info.
                            filterInfo = new FilterInfoImpl(mContext, pgkName, contentName, 2, representativeNormalId, surfaceType, pack.mIsPreloaded, "TypeD");

                            if (has3DAvatarComponent(filterInfo)) {
                                filterInfo =
                                        new FilterInfoImpl(mContext, pgkName, contentName, 3, representativeNormalId, surfaceType, pack.mIsPreloaded,
                                                "TypeD");
                            }
                        } else {
                            filterInfo = new FilterInfoImpl(mContext, pgkName, contentName, 2, representativeNormal, surfaceType, pack.mIsPreloaded, "TypeD");

                            if (has3DAvatarComponent(filterInfo)) {
                                filterInfo = new FilterInfoImpl(mContext, pgkName, contentName, 3, representativeNormal, surfaceType, pack.mIsPreloaded, "TypeD");
                            }
                        }

                        if (list.indexOf(filterInfo) == -1) {
                            list.add(filterInfo);
                        }
                    }
                }
            } catch (Exception Ex) {
                Ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reads the sticker's sticker.json and returns true as soon as a component in sequenceList,
     * then scene, then component has category "3D_avatar" or "3D_character". A read failure or any
     * JSON error gives false.
     */
    private boolean has3DAvatarComponent(FilterInfoImpl filterInfo) {
        String stickerJson = "";

        if (filterInfo.isPreloaded()) {
            try {
                // A preloaded sticker's JSON sits in the assets of its own package, under "<filter
                // name>/sticker.json".
                AssetManager assetManager = mContext.getPackageManager().getResourcesForApplication(filterInfo.getPackageName()).getAssets();

                InputStream is = assetManager.open(filterInfo.getName() + "/sticker.json");

                try {
                    int size = is.available();

                    byte[] buffer = new byte[size];

                    is.read(buffer);

                    stickerJson = new String(buffer, "UTF-8");
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (Exception e) {
                SDKUtil.Log.e(logTag, "Failed to get AssetManager for " + filterInfo.getPackageName());

                e.printStackTrace();

                return false;
            }
        } else {
            // If reflection cannot get the user id, 0 is kept and used in the path.
            int userHandle = 0;

            try {
                userHandle = (int)UserHandle.class.getMethod("semGetMyUserId").invoke(null);
            } catch (Exception e) {
                SDKUtil.Log.e(logTag, "fail to get user handle");
            }

            // Downloaded stickers live under the overlay directory, grouped by user id and sticker
            // type; for example, a face-AR filter built with type "TypeD" is looked up under the
            // TypeD folder.
            String stickerPath = "/data/overlays/sticker/" + userHandle + "/" + filterInfo.getStickerType() + "/" + filterInfo.getPackageName() + "/assets/" + filterInfo.getName() + "/sticker.json";

            File stickerFile = new File(stickerPath);

            // When the file does not exist, stickerJson stays empty, parsing it below throws, and
            // the method returns false.
            if (stickerFile.exists()) {
                try {
                    InputStream is = new FileInputStream(stickerFile);

                    try {
                        int size = is.available();

                        byte[] buffer = new byte[size];

                        is.read(buffer);

                        stickerJson = new String(buffer, "UTF-8");
                    } finally {
                        if(is != null) {
                            is.close();
                        }
                    }
                } catch (Exception e) {
                    SDKUtil.Log.e(logTag, "Unknown exception while obtaining resources for " + filterInfo.getPackageName());

                    e.printStackTrace();

                    return false;
                }
            }
        }

        try {
            // A missing "sequenceList", "scene", "component" or "category" key makes the JSON
            // calls throw, which ends in false rather than in skipping that entry.
            JSONArray sequenceList = ((JSONObject)new JSONTokener(stickerJson).nextValue()).getJSONArray("sequenceList");

            for (int index = 0; index < sequenceList.length(); ++index) {
                JSONObject sequence = sequenceList.getJSONObject(index);

                JSONArray sceneList = sequence.getJSONArray("scene");

                for (int sceneIndex = 0; sceneIndex < sceneList.length(); ++sceneIndex) {
                    JSONObject scene = sceneList.getJSONObject(sceneIndex);

                    JSONArray componentList = scene.getJSONArray("component");

                    for (int componentIndex = 0; componentIndex < componentList.length(); ++componentIndex) {
                        JSONObject component = componentList.getJSONObject(componentIndex);

                        String category = component.getString("category");

                        // The constant is put first in the comparison, so it also works when the
                        // category value is null.
                        if ("3D_avatar".equals(category) || "3D_character".equals(category)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SDKUtil.Log.e(logTag, "Exception while parsing JSON for " + filterInfo.getPackageName());

            e.printStackTrace();

            return false;
        }

        return false;
    }

    /**
     * Adds installed avatar stickers, always as type 3 with sticker type "TypeD2". It reads
     * stickerPackages only to check whether the preloaded avatar package is installed.
     */
    private void addAvatarFilters(ArrayList<SCameraFilterInfo> list) {
        synchronized (lock) {
            Cursor cursor = null;

            try {
                SDKUtil.Log.v(logTag, "processAvatarEffectList");

                Uri uri = Uri.withAppendedPath(stickerProviderUri, "path_query_installed_avatar");

                cursor = mContext.getContentResolver().query(uri, null, null, null, null);

                if (cursor == null) {
                    SDKUtil.Log.w(logTag, "Cursor null");
                    return;
                }

                while (cursor.moveToNext()) {
                    String pgkName = cursor.getString(0);
                    String contentName = cursor.getString(1);
                    byte[] representativeNormal = cursor.getBlob(2);
                    int representativeNormalId = cursor.getInt(3);
                    String surfaceType = cursor.getString(4);

                    SDKUtil.Log.v(logTag, "Pgk: " + pgkName + " Name: " + contentName + " SceneType: " + surfaceType);

                    FilterInfoImpl filterInfo = null;

                    // Every row checks the same preloaded avatar package key, not its own package
                    // name.
                    StickerPackage pack = stickerPackages.get("com.samsung.android.app.camera.sticker.facearavatar.preload");

                    if (pack != null) {
                        // When that package is present, a row whose name contains ".preload" uses
                        // the resource-id thumbnail and counts as preloaded; other rows use the
                        // blob and count as downloaded.
                        if (pgkName.contains(".preload")) {
                            filterInfo = new FilterInfoImpl(mContext, pgkName, contentName, 3, representativeNormalId, surfaceType, true, "TypeD2");
                        } else {
                            filterInfo = new FilterInfoImpl(mContext, pgkName, contentName, 3, representativeNormal, surfaceType, false, "TypeD2");
                        }
                    } else {
                        // Without the preloaded avatar package, every row is treated as downloaded
                        // with a blob thumbnail.
                        filterInfo = new FilterInfoImpl(mContext, pgkName, contentName, 3, representativeNormal, surfaceType, false, "TypeD2");
                    }

                    if (list.indexOf(filterInfo) == -1) {
                        list.add(filterInfo);
                    }
                }
            } catch (Exception Ex) {
                Ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Builds the full filter list and then keeps the entries that match the optional package and
     * type filters; a null argument disables that filter. "No Effect" is always added first, so it
     * is returned whenever it passes both filters.
     */
    private List<SCameraFilterInfo> queryFilters(String filterPackageName, String filterType) {
        ArrayList<SCameraFilterInfo> filterCollection = new ArrayList<>();
        ArrayList<SCameraFilterInfo> outputCollection = new ArrayList<>();

        filterCollection.add(new FilterInfoImpl(mContext, PACKAGE_FILTER_PROVIDER, "No Effect", 1, "internal://400"));

        addProviderFilters(filterCollection);

        // Stickers are added only on devices with face alignment support and an effect processor
        // version of at least 2; elsewhere the list holds only "No Effect" and the provider
        // filters.
        if(NativeUtil.isFaceAlignmentSupported(mContext)) {
            if (EffectProcessorImpl.getEffectProcessorVersion() >= 2) {
                // loadStickerPackages must run before addFaceArFilters, because that method drops
                // rows whose package is missing from the refreshed map.
                loadStickerPackages();
                addFaceArFilters(filterCollection);
                addAvatarFilters(filterCollection);
            }
        }

        for(SCameraFilterInfo filter : filterCollection) {
            if ((filterPackageName != null) && !filterPackageName.equals(filter.getPackageName())) {
                continue;
            }

            // Types are compared as text, matching the string that getAvailableFilters built from
            // the int type.
            if ((filterType != null) && !filterType.equals(String.valueOf(filter.getType()))) {
                continue;
            }

            outputCollection.add(filter);
        }

        return outputCollection;
    }

    /**
     * Returns a new filter for the first listed entry with the given package and name, or null
     * when none matches. "No Effect" is answered directly without querying any source.
     */
    private SCameraFilter findFilter(String filterPackageName, String filterName) {
        if ((filterPackageName == null) || (filterName == null)) {
            return null;
        }

        if (filterPackageName.equals(PACKAGE_FILTER_PROVIDER) && filterName.equals("No Effect")) {
            FilterInfoImpl filterInfo = new FilterInfoImpl(mContext, PACKAGE_FILTER_PROVIDER, "No Effect", 1, "internal://400");

            return new FilterImpl(filterContext, filterInfo);
        }

        ArrayList<SCameraFilterInfo> filterCollection = new ArrayList<>();

        // The same sources as queryFilters are gathered, except the "No Effect" entry, which was
        // handled above.
        addProviderFilters(filterCollection);

        if(NativeUtil.isFaceAlignmentSupported(mContext)) {
            if (EffectProcessorImpl.getEffectProcessorVersion() >= 2) {
                loadStickerPackages();
                addFaceArFilters(filterCollection);
                addAvatarFilters(filterCollection);
            }
        }

        for (SCameraFilterInfo filterInfo : filterCollection) {
            if (!(filterInfo instanceof FilterInfoImpl)) {
                continue;
            }

            if (!filterPackageName.equals(filterInfo.getPackageName())) {
                continue;
            }

            if (!filterName.equals(filterInfo.getName())) {
                continue;
            }

            // Types 0 and 1 get the image-processing FilterImpl, and the sticker types 2 and 3 get
            // SnapCaptureFilterImpl. An entry of any other type is passed over, and the search
            // moves on to later entries.
            switch (filterInfo.getType()) {
                case 0:
                case 1:
                    return new FilterImpl(filterContext, (FilterInfoImpl)filterInfo);
                case 2:
                case 3:
                    return new SnapCaptureFilterImpl(filterContext, (FilterInfoImpl)filterInfo);
            }
        }

        return null;
    }

    /**
     * Reads the preloaded filter XML file into memory and adds each valid SINGLE-type filter
     * element under the root "internal_filter". An unreadable or empty file adds nothing. A
     * malformed document throws to the caller after the earlier elements have already been added.
     */
    private void loadInternalXmlFilters(ArrayList<SCameraFilterInfo> list) throws XmlPullParserException, IOException {
        String internalXml = "";

        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/system/cameradata/preloadfilters/internal_filter.xml"), "UTF-8"));

            if(bufferedReader != null) {
                String line;
                StringBuilder text = new StringBuilder();

                while ((line = bufferedReader.readLine()) != null) {
                    text.append(line).append("\n");
                }

                // The reader is closed here on success and in the catch block on an IOException.
                bufferedReader.close();

                internalXml = text.toString();
            }
        } catch (IOException Ex) {
            if(bufferedReader != null) {
                bufferedReader.close();
            }
            Ex.printStackTrace();
        }

        if (internalXml.equals("")) {
            return;
        }

        XmlPullParser parser = Xml.newPullParser();

        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

        parser.setInput(new StringReader(internalXml));

        // nextTag moves to the root start tag; require throws XmlPullParserException when the root
        // is not "internal_filter".
        parser.nextTag();

        parser.require(XmlPullParser.START_TAG, null, "internal_filter");

        // The loop ends at the root's end tag, because each child element is consumed through its
        // own end tag by parseFilterElement or skipElement.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("filter")) {
                FilterInfoImpl filterInfo = parseFilterElement(parser);

                // Only filters whose type code is 1, coming from "SINGLE", are kept from the XML;
                // elements parsed as type 0 are dropped.
                if ((filterInfo != null) && String.valueOf(1).equals(String.valueOf(filterInfo.getType()))) {
                    if (list.indexOf(filterInfo) == -1) {
                        list.add(filterInfo);
                    }
                }
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Collects the package, name, type and identifier child texts of one filter element, skipping
     * unknown children. It returns null when the name is missing, or when the name is "Beauty" and
     * NativeProcessor.checkCoreBaseLoaded() returns false.
     */
    private FilterInfoImpl parseFilterElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "filter");

        String pkgName = null;
        String filterName = null;
        String filterType = null;
        String filterIdentifier = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String subTag = parser.getName();

            if (subTag.equals("package")) {
                pkgName = readTextElement(parser, "package");
            } else if (subTag.equals("name")) {
                filterName = readTextElement(parser, "name");
            } else if (subTag.equals("type")) {
                filterType = readTextElement(parser, "type");
            } else if (subTag.equals("identifier")) {
                filterIdentifier = readTextElement(parser, "identifier");
            } else {
                skipElement(parser);
            }
        }

        if( (null == filterName) || (!NativeProcessor.checkCoreBaseLoaded() && filterName.equals("Beauty"))) {
            return null;
        }

        FilterInfoImpl info = new FilterInfoImpl(mContext, pkgName, filterName, Integer.parseInt(toFilterTypeCode(filterType)), "internal://" + filterIdentifier);

        return info;
    }

    /**
     * Returns the text of a simple element and leaves the parser on its end tag. An empty element,
     * for example <name/>, returns "". Nested markup fails the final require check.
     */
    private String readTextElement(XmlPullParser parser, String element) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, element);

        String text = "";

        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();

            // After the text, nextTag moves to the closing tag so that the require below can check
            // it.
            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, null, element);

        return text;
    }

    /**
     * Consumes the current element and all of its children, and must be called on a start tag. For
     * example, starting at <a> in <a><b/></a>, the depth goes 1, then 2 at <b>, 1 at </b>, and 0
     * at </a>, where it stops.
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        int i = 1;

        while (i != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    i++;
                    break;
                case XmlPullParser.END_TAG:
                    i--;
                    break;
            }
        }
    }

    /**
     * Filter metadata with two shapes. Provider and XML filters carry an identifier string.
     * Sticker filters carry a thumbnail (resource id or bytes), a scene type, a preload flag and a
     * sticker type. Fields a constructor does not set keep the defaults below.
     */
    public static class FilterInfoImpl extends SCameraFilterInfo {
        private String filterIdentifier = "";
        private byte[] thumbnailBytes = null;
        private int thumbnailResourceId = -1;
        private String sceneType = "";
        private boolean preloaded = true;
        private String stickerType = "";

        /**
         * Used for the built-in, XML and provider filters; the scene and sticker types stay empty,
         * so every sticker check returns false.
         */
        FilterInfoImpl(Context context, String packageName, String name, int type, String identifier) {
            super(context, packageName, name, type);

            filterIdentifier = identifier;
        }

        FilterInfoImpl(Context context, String packageName, String name, int type, int thumbnailRessource, String surfaceType, boolean isPreloaded, String type2) {
            super(context, packageName, name, type);

            thumbnailResourceId = thumbnailRessource;
            sceneType = surfaceType;
            preloaded = isPreloaded;
            stickerType = type2;
        }

        FilterInfoImpl(Context context, String packageName, String name, int type, byte[] thumbnailRessource, String surfaceType, boolean isPreloaded, String type2) {
            super(context, packageName, name, type);

            thumbnailBytes = thumbnailRessource;
            sceneType = surfaceType;
            preloaded = isPreloaded;
            stickerType = type2;
        }

        public String getFilterIdentifier() {
            return filterIdentifier;
        }

        /**
         * The sticker checks look for substrings of the provider's scene type text; for example, a
         * value containing "sound" makes FilterImpl add a "sound" parameter for type-2 filters.
         */
        public boolean isSoundFaceARSticker() {
            return sceneType.contains("sound");
        }

        public boolean is3DARSticker() {
            return sceneType.contains("3D");
        }

        public boolean isAvatarSticker() {
            return sceneType.contains("avatar");
        }

        public boolean isPreloaded() {
            return preloaded;
        }

        public String getStickerType() {
            return stickerType;
        }

        /**
         * A resource id other than -1 takes precedence and is decoded from the owning package's
         * resources; otherwise the stored bytes are decoded. Decoding errors are logged and give
         * null, as does a filter with neither thumbnail form.
         */
        @Override
        public Bitmap getThumbnailImage() {
            if(mContext == null) {
                return null;
            }

            if(thumbnailResourceId != -1) {
                Bitmap bitmap = null;

                try {
                    Resources resources = mContext.getPackageManager().getResourcesForApplication(getPackageName());

                    bitmap = BitmapFactory.decodeResource(resources, thumbnailResourceId);
                } catch (PackageManager.NameNotFoundException e) {
                    SDKUtil.Log.e(logTag, "Failed to obtain resources for " + getPackageName());
                } catch (Exception e) {
                    SDKUtil.Log.e(logTag, "Unknown exception while obtaining resources for " + getPackageName());
                }

                return bitmap;
            } else if (thumbnailBytes != null) {
                try {
                    return BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
                } catch (Exception e) {
                    SDKUtil.Log.e(logTag, "Unknown exception while obtaining resources for " + getPackageName());
                }
            }

            return null;
        }

        /**
         * Uses the same six fields as equals, so equal objects hash alike. The package and name
         * from the base class are not part of either method.
         */
        @Override
        public int hashCode() {
            final int prime = 31;

            int result = 1;

            result = prime * result + ((filterIdentifier == null) ? 0 : filterIdentifier.hashCode());
            // 1231 and 1237 are the same values Boolean.hashCode uses for true and false.
            result = prime * result + (preloaded ? 1231 : 1237);
            result = prime * result + ((sceneType == null) ? 0 : sceneType.hashCode());
            result = prime * result + ((stickerType == null) ? 0 : stickerType.hashCode());
            result = prime * result + Arrays.hashCode(thumbnailBytes);
            result = prime * result + thumbnailResourceId;

            return result;
        }

        /**
         * Two infos are equal when identifier, preload flag, scene type, sticker type, thumbnail
         * bytes and resource id all match. The list.indexOf duplicate checks in this file rely on
         * this comparison.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (!(obj instanceof FilterInfoImpl)) {
                return false;
            }

            FilterInfoImpl other = (FilterInfoImpl)obj;

            if (filterIdentifier == null) {
                if (other.filterIdentifier != null) {
                    return false;
                }
            } else if (!filterIdentifier.equals(other.filterIdentifier)) {
                return false;
            }

            if (preloaded != other.preloaded) {
                return false;
            }

            if (sceneType == null) {
                if (other.sceneType != null) {
                    return false;
                }
            } else if (!sceneType.equals(other.sceneType)) {
                return false;
            }

            if (stickerType == null) {
                if (other.stickerType != null) {
                    return false;
                }
            } else if (!stickerType.equals(other.stickerType)) {
                return false;
            }

            // Arrays.equals compares contents, and two null arrays count as equal.
            if (!Arrays.equals(thumbnailBytes, other.thumbnailBytes)) {
                return false;
            }

            if (thumbnailResourceId != other.thumbnailResourceId) {
                return false;
            }

            return true;
        }
    }

    /**
     * Wrapper used for face-AR and avatar sticker filters (types 2 and 3); all three processImage
     * overloads throw UnsupportedOperationException.
     */
    public static class SnapCaptureFilterImpl extends FilterImpl {
        SnapCaptureFilterImpl(CameraFilterContext context, FilterInfoImpl filterInfo) {
            super(context, filterInfo);
        }

        @Override
        public synchronized Bitmap processImage(Bitmap inputImage) {
            throw new UnsupportedOperationException("processImage is not compatible with the FILTER_TYPE_FACE_AR/FILTER_TYPE_AR_EMOJI type filter");
        }

        @Override
        public synchronized void processImage(String inputImagePath, String ouputImagePath) {
            throw new UnsupportedOperationException("processImage is not compatible with the FILTER_TYPE_FACE_AR/FILTER_TYPE_AR_EMOJI type filter");
        }

        @Override
        public synchronized Image processImage(Image inputImage) {
            throw new UnsupportedOperationException("processImage is not compatible with the FILTER_TYPE_FACE_AR/FILTER_TYPE_AR_EMOJI type filter");
        }
    }

    /**
     * A filter bound to the shared native context whose parameters are declared and set to their
     * defaults in the constructor.
     */
    public static class FilterImpl extends SCameraFilter implements Cloneable {
        FilterImpl(CameraFilterContext context, FilterInfoImpl filterInfo) {
            super(filterInfo);

            mFilterContext = context;

            initParameters(filterInfo);
        }

        /**
         * Declares parameters only for listed provider filter names and for type-2 sound stickers;
         * other filters get none. Each declared parameter is then set to its default, for example
         * "intensity" is set to 0 with a range of -100 to 100 for "Brightness".
         */
        private void initParameters(FilterInfoImpl filterInfo) {
            if(filterInfo.getPackageName().equals(PACKAGE_FILTER_PROVIDER)) {
                if(filterInfo.getName().equals("Beauty")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(Integer.valueOf(0), Integer.valueOf(4)), Integer.valueOf(0)));
                } else if(filterInfo.getName().equals("Brightness")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(Integer.valueOf(-100), Integer.valueOf(100)), Integer.valueOf(0)));
                } else if(filterInfo.getName().equals("Contrast")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(Integer.valueOf(-100), Integer.valueOf(100)), Integer.valueOf(0)));
                } else if(filterInfo.getName().equals("Saturate")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(Integer.valueOf(-100), Integer.valueOf(100)), Integer.valueOf(0)));
                } else if(filterInfo.getName().equals("Temperature")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(Integer.valueOf(-100), Integer.valueOf(100)), Integer.valueOf(0)));
                } else if(filterInfo.getName().equals("Tint Control")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("intensity", new Range<>(Integer.valueOf(-100), Integer.valueOf(100)), Integer.valueOf(0)));
                } else if(filterInfo.getName().equals("Highlights and Shadows")) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("highlight", new Range<>(Integer.valueOf(-100), Integer.valueOf(100)), Integer.valueOf(0)));
                    mFilterParameterInfoList.add(new FilterParameterInfo("shadow", new Range<>(Integer.valueOf(-100), Integer.valueOf(100)), Integer.valueOf(0)));
                }
            }

            if(filterInfo.getType() == 2) {
                if(filterInfo.isSoundFaceARSticker()) {
                    mFilterParameterInfoList.add(new FilterParameterInfo("sound", new Range<>(Integer.valueOf(0), Integer.valueOf(1)), Integer.valueOf(0)));
                }
            }

            // Applies each default through setParameter, so a new filter starts with every
            // declared parameter set.
            if(mFilterParameterInfoList.size() > 0) {
                for(FilterParameterInfo info : mFilterParameterInfoList) {
                    setParameter(info.mParameterName, info.mParameterDefault);
                }
            }
        }

        /**
         * Gives the copy its own parameter map and list, so changing parameters on the clone does
         * not change the original. The cloned containers are shallow copies that share their
         * element objects.
         */
        @Override
        public FilterImpl clone() {
            try {
                final FilterImpl result = (FilterImpl) super.clone();

                result.mFilterParameterMap = (Hashtable)mFilterParameterMap.clone();
                result.mFilterParameterInfoList = (ArrayList)mFilterParameterInfoList.clone();

                return result;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError();
            }
        }
    }

    /**
     * Shared "No Effect" filter built with no filter context and no Android context, created when
     * the class is loaded.
     */
    public static FilterImpl NO_EFFECT_FILTER = new FilterImpl(null, new FilterInfoImpl(null, PACKAGE_FILTER_PROVIDER, "No Effect", 1, "internal://400"));
}
