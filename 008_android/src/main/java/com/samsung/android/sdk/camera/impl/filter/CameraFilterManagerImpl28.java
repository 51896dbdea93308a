/*
 * Builds, on every request, a fresh list of camera filter descriptors from three sources and turns
 * a chosen descriptor into a filter object. The sources are an XML file of internal filters on the
 * system partition, the rows of the filter content provider, and, when face alignment or human
 * tracking is supported, sticker rows from whichever sticker provider was found at construction.
 * queryFilters builds that list, starting with a fixed "No Effect" entry, and narrows it by
 * package and type. createFilterImpl rebuilds the same list and binds the first match to the
 * shared native filter context. Each sticker helper keeps a package map under its own lock;
 * refreshPackages must fill it before addFaceArEffects or addAvatarEffects read it. Types 0 and 1
 * become plain filters, and types 2 and 3 become snap capture filters, with 3 marking stickers
 * that hold a 3D avatar.
 */
package com.samsung.android.sdk.camera.impl.filter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserHandle;
import android.util.Log;
import android.util.Xml;

import com.samsung.android.sdk.camera.filter.SCameraFilter;
import com.samsung.android.sdk.camera.filter.SCameraFilterInfo;
import com.samsung.android.sdk.camera.filter.SCameraFilterManager;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.NativeUtil;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds one native filter context per manager instance, created in the constructor and released in
 * finalize; every filter object this manager returns is built around that same context.
 */
public class CameraFilterManagerImpl28 extends SCameraFilterManager {

    private static final String logTag = "SEC_SDK/" + CameraFilterManagerImpl28.class.getSimpleName();

    public static final String PACKAGE_FILTER_PROVIDER = "com.samsung.android.provider.filterprovider";
    /**
     * Filter table of the filter provider; loadFilters queries it once each time a list is built.
     */
    private static final Uri filterUri = Uri.parse("content://" + PACKAGE_FILTER_PROVIDER + "/filters");
    /**
     * Projection order matters because loadFilters reads columns by index: 0 name, 1 filename, 2
     * filter type, 3 package name, 4 title resource id.
     */
    private static final String[] filterColumns = new String[]{"name", "filename", "filter_type", "package_name", "title_id"};

    /**
     * Passed to every FilterImpl and SnapCaptureFilterImpl this manager creates, so all of them
     * share one initialized native context.
     */
    private CameraFilterContext filterContext = null;
    /**
     * Stays null when no installed package exposes either sticker authority; every sticker step
     * then becomes a no-op and only XML and provider filters are listed.
     */
    private StickerProviderHelper stickerHelper = null;

    /**
     * Initializes the filter context first, then scans the providers of installed packages for one
     * of two sticker authorities. The helper chosen here fixes which content URIs all later
     * sticker queries use for the lifetime of the manager.
     */
    public CameraFilterManagerImpl28(Context context) {
        super(context);
        if (filterContext == null) {
            filterContext = new CameraFilterContextImpl28();
            filterContext.initialize();
        }

        // Pick the sticker provider helper matching an installed provider authority.
        PackageManager packageManager = mContext.getPackageManager();
        // GET_PROVIDERS is what makes PackageInfo.providers get filled; without that flag the
        // arrays would be null and no helper would ever be found.
        List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo packageInfo : packageList) {
            ProviderInfo[] providers = packageInfo.providers;
            // Packages that declare no providers have a null array and are skipped.
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if ("com.samsung.android.aremoji.provider".equals(provider.authority)) {
                        stickerHelper = new BeyondStickerProviderHelper(mContext);
                        SDKUtil.Log.d(logTag, "Beyond sticker provider found!");
                        break;
                    } else if ("com.samsung.android.provider.stickerprovider".equals(provider.authority)) {
                        stickerHelper = new OldStickerProviderHelper(mContext);
                        SDKUtil.Log.d(logTag, "Old sticker provider found!");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs when the manager is garbage collected. An IllegalStateException from deinitialize is
     * swallowed, and the finally block makes sure super.finalize still runs either way.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (filterContext != null) {
                filterContext.deinitialize();
            }
        } catch (IllegalStateException e) {
            // Do nothing
        } finally {
            super.finalize();
        }
    }

    /**
     * Each call rebuilds the whole list from the XML file, the filter provider and the sticker
     * provider. The caller gets a read-only view of that new list, not a cached one, so repeated
     * calls repeat all queries.
     */
    @Override
    public List<SCameraFilterInfo> getAvailableFilters() {
        return Collections.unmodifiableList(queryFilters(null, null));
    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters(String packageName) {
        // A null package name fails here. The null branch inside queryFilters is used only by the
        // overloads that do not filter by package.
        Precondition.checkNotNull(packageName, "packageName must not null");
        return Collections.unmodifiableList(queryFilters(packageName, null));

    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters(int filterType) {
        // The int type is turned into its decimal string because queryFilters compares it with
        // String.valueOf(getType()). For example, 2 keeps only face AR stickers without an avatar
        // component.
        return Collections.unmodifiableList(queryFilters(null, String.valueOf(filterType)));
    }

    @Override
    public List<SCameraFilterInfo> getAvailableFilters(String packageName, int filterType) {
        Precondition.checkNotNull(packageName, "packageName must not null");
        // Both filters apply together. For example, the filter provider package with type 1 keeps
        // "No Effect" plus that package's SINGLE filters.
        return Collections.unmodifiableList(queryFilters(packageName, String.valueOf(filterType)));
    }

    @Override
    public SCameraFilter createFilter(SCameraFilterInfo filterInfo) {
        Precondition.checkNotNull(filterInfo, "filterInfo must not null");
        // Only the package and name of the given info are used. The descriptor is looked up again
        // in a freshly built list, so an info that is no longer listed yields null.
        return createFilterImpl(filterInfo.getPackageName(), filterInfo.getName());
    }

    @Override
    public SCameraFilter createFilter(String packageName, String filterName) {
        Precondition.checkNotNull(packageName, "packageName must not null");
        Precondition.checkNotNull(filterName, "filterName must not null");
        return createFilterImpl(packageName, filterName);
    }

    /**
     * Maps the textual filter type to the numeric string that FilterInfoImpl receives. Exactly
     * "SINGLE" gives "1"; anything else gives "0", including null, "single" and "MULTI".
     */
    private String parseFilterType(String filterType) {
        String obtainedType = null;
        if (filterType != null && filterType.equals("SINGLE")) {
            obtainedType = String.valueOf(1);
        } else {
            obtainedType = String.valueOf(0);
        }
        return obtainedType;
    }

    /**
     * Reloads the helper's package map. It has to run before addFaceArFilters and
     * addAvatarFilters, because both look packages up in that map.
     */
    private void refreshStickers() {
        if (stickerHelper != null) {
            stickerHelper.refreshPackages();
        }
    }

    /**
     * Appends the internal XML filters and then the filter provider rows to dstFeatures, and
     * finally drops the provider's Beauty entry. XML parse or I/O failures are only printed, so
     * the provider is still queried.
     */
    private void loadFilters(ArrayList<SCameraFilterInfo> dstFeatures) {

        // Internal Filters from preload xml
        try {
            loadInternalFilters(dstFeatures);
        } catch (org.xmlpull.v1.XmlPullParserException ex) {
            ex.printStackTrace();
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }

        // External Filter from provider
        Cursor filterCursor = null;
        try {
            SDKUtil.Log.v(logTag, "processFilterEffectList");

            // No selection and no sort order, so every row is read in whatever order the provider
            // returns it.
            filterCursor = mContext.getContentResolver().query(filterUri, filterColumns, null, null, null);

            // A null cursor means the provider could not be queried. Returning here also skips the
            // Beauty removal below, while the finally block still runs with nothing to close.
            if (filterCursor == null) {
                return;
            }

            while (filterCursor.moveToNext()) {

                String name = filterCursor.getString(0);
                // A row is skipped if any of its name, filename or type columns is null or holds
                // its placeholder string.
                if (name == null || name.equals("Unnamed filter")) {
                    continue;
                }

                String filename = filterCursor.getString(1);
                if (filename == null || filename.equals("Unnamed filter")) {
                    continue;
                }

                String filterType = filterCursor.getString(2);
                if (filterType == null || filterType.equals("Unknown FilterType")) {
                    continue;
                }

                // Only "SINGLE" maps to 1; every other type string from the provider becomes 0.
                String type = parseFilterType(filterType);

                String packageName = filterCursor.getString(3);

                // The package name is needed both to load title resources and to cut the asset
                // path, so an empty value skips the row.
                if (packageName == null || packageName.isEmpty()) {
                    continue;
                }

                String localizedName = "noname";
                // Titles live in the filter's own package, so that package's Resources are loaded.
                // If the package is not installed or the id from column 4 is missing there, the
                // raw provider name is used instead.
                try {
                    Resources localizedResources = mContext.getPackageManager().getResourcesForApplication(packageName);
                    localizedName = localizedResources.getString(filterCursor.getInt(4));
                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                    localizedName = name;
                }

                // filename is expected to start with the package name plus one separator
                // character. For example, package "a.b" and filename "a.b/fx/warm.flt" give
                // assetPath "fx/warm.flt". A filename shorter than that throws, and the catch
                // outside the loop then ends the whole pass.
                String assetPath = filename.substring(packageName.length() + 1);
                CameraFilterManagerImpl.FilterInfoImpl filterInfo = new CameraFilterManagerImpl.FilterInfoImpl(mContext, packageName, localizedName, Integer.parseInt(type), "external://" + packageName + "," + assetPath);

                // Duplicates are detected through the descriptor's equals, so an entry that
                // already came from the XML file is not added twice.
                if (dstFeatures.indexOf(filterInfo) == -1) {
                    dstFeatures.add(filterInfo);
                }

            }

        } catch (Exception e) {
            SDKUtil.Log.w(logTag, "Exception - processFitlerEffectList");
            e.printStackTrace();
        } finally {
            if (filterCursor != null) {
                filterCursor.close();
            }
        }

        // Beauty filter of the filter provider is excluded from the list.
        SCameraFilterInfo beautyFilterInfo = null;
        // The match is only remembered inside the loop and removed afterwards; removing while
        // iterating with for-each would throw ConcurrentModificationException.
        for (SCameraFilterInfo filterInfo : dstFeatures) {
            if (filterInfo.getPackageName().equals(PACKAGE_FILTER_PROVIDER) && filterInfo.getName().equals("Beauty")) {
                beautyFilterInfo = filterInfo;
                break;
            }
        }
        // Only the first Beauty entry of the filter provider package is removed; Beauty entries
        // from other packages stay.
        if (beautyFilterInfo != null) {
            dstFeatures.remove(beautyFilterInfo);
        }
    }

    private void addFaceArFilters(ArrayList<SCameraFilterInfo> dstFeatures) {
        if (stickerHelper != null) {
            stickerHelper.addFaceArEffects(dstFeatures);
        }
    }

    private void addAvatarFilters(ArrayList<SCameraFilterInfo> dstFeatures) {
        if (stickerHelper != null) {
            stickerHelper.addAvatarEffects(dstFeatures);
        }
    }

    /**
     * Builds the complete list in a fixed order: No Effect, XML filters, provider filters, face AR
     * stickers, avatar stickers. It then returns the entries that pass both filters, where a null
     * argument disables that filter.
     */
    private List<SCameraFilterInfo> queryFilters(String packageName, String type) {

        // filterList gathers every source; retList receives only the matches, so the order of the
        // sources is kept in the result.
        ArrayList<SCameraFilterInfo> filterList = new ArrayList<>();
        ArrayList<SCameraFilterInfo> retList = new ArrayList<>();

        // Add No Effect.
        filterList.add(new CameraFilterManagerImpl.FilterInfoImpl(mContext, PACKAGE_FILTER_PROVIDER, "No Effect", 1, "internal://400"));

        loadFilters(filterList);

        // Sticker entries are gathered only when NativeUtil reports face alignment or human
        // tracking support; otherwise no sticker provider is queried at all.
        if (NativeUtil.isFaceAlignmentSupported(mContext) || NativeUtil.isSupportHumanTracking(mContext)) {
            this.refreshStickers();
            this.addFaceArFilters(filterList);
            this.addAvatarFilters(filterList);
        }

        // Types are compared as strings. For example, type "3" matches getType() 3 through
        // String.valueOf, and an entry must pass both the package and the type test.
        for (Iterator iterator = filterList.iterator(); iterator.hasNext(); ) {
            SCameraFilterInfo filterInfo = (SCameraFilterInfo) iterator.next();
            if (((packageName == null) || packageName.equals(filterInfo.getPackageName())) &&
                    ((type == null) || type.equals(String.valueOf(filterInfo.getType())))) {
                retList.add(filterInfo);
            }
        }

        return retList;
    }

    /**
     * Resolves a package and name to a filter object. Null inputs return null. Otherwise the list
     * is rebuilt as in queryFilters, and the first FilterInfoImpl with an equal package and name
     * decides the result.
     */
    private SCameraFilter createFilterImpl(String packageName, String filterName) {

        if (packageName == null || filterName == null) {
            return null;
        }

        // Processing "No Effect".
        if (packageName.equals(PACKAGE_FILTER_PROVIDER) && filterName.equals("No Effect")) {
            CameraFilterManagerImpl.FilterInfoImpl filterInfo = new CameraFilterManagerImpl.FilterInfoImpl(mContext, PACKAGE_FILTER_PROVIDER, "No Effect", 1, "internal://400");
            return new CameraFilterManagerImpl.FilterImpl(filterContext, filterInfo);
        }

        // Processing other predefined filters
        ArrayList<SCameraFilterInfo> all_filters = new ArrayList<>();
        loadFilters(all_filters);
        // Same condition as in queryFilters, so sticker entries can be created exactly when they
        // could have been listed.
        if (NativeUtil.isFaceAlignmentSupported(mContext) || NativeUtil.isSupportHumanTracking(mContext)) {
            this.refreshStickers();
            this.addFaceArFilters(all_filters);
            this.addAvatarFilters(all_filters);
        }

        for(SCameraFilterInfo filterInfo: all_filters){
            // The casts below need FilterInfoImpl, so any other SCameraFilterInfo implementation
            // in the list is passed over.
            if(!(filterInfo instanceof CameraFilterManagerImpl.FilterInfoImpl)){
                continue;
            }

            if(packageName.equals(filterInfo.getPackageName()) && filterName.equals(filterInfo.getName())){
                // Types 0 and 1, from the XML file and the provider, become FilterImpl; types 2
                // and 3, from stickers, become SnapCaptureFilterImpl. Any other type falls out of
                // the switch, and the search moves on to the next entry.
                switch(filterInfo.getType()){
                    case 0:
                    case 1:
                        return new CameraFilterManagerImpl.FilterImpl(filterContext, (CameraFilterManagerImpl.FilterInfoImpl) filterInfo);
                    case 2:
                    case 3:
                        return new CameraFilterManagerImpl.SnapCaptureFilterImpl(filterContext, (CameraFilterManagerImpl.FilterInfoImpl) filterInfo);
                }
            }
        }


        // Reached when nothing matched. Examples are a sticker name on a device without tracking
        // support, or the provider's Beauty filter that loadFilters removed.
        return null;
    }

    // Internal filter
    private void loadInternalFilters(ArrayList<SCameraFilterInfo> capabilities)
            throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {

        java.io.BufferedReader bufferedReader = null;
        // xml stays empty when the file is missing or cannot be read, and the check below then
        // returns without parsing.
        String xml = "";

        try {
            // Fixed system path. A missing file raises FileNotFoundException, which is an
            // IOException, so it is printed below rather than propagated.
            bufferedReader = new java.io.BufferedReader(new java.io.InputStreamReader(
                    new java.io.FileInputStream("/system/cameradata/preloadfilters/internal_filter.xml"), "UTF-8"));
            if (bufferedReader != null) {
                String next;
                StringBuilder sb = new StringBuilder();
                while ((next = bufferedReader.readLine()) != null) {
                    sb.append(next);
                    // readLine strips line terminators, so "\n" is appended to give the parser the
                    // file's line structure back.
                    sb.append("\n");
                }
                bufferedReader.close();
                xml = sb.toString();
            }
        } catch (java.io.IOException ex) {
            // The reader is non-null here only if the failure came after opening. close may itself
            // throw, and that IOException propagates to the catch in loadFilters.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            ex.printStackTrace();
        }

        if (xml.equals("")) {
            return;
        }

        XmlPullParser parser = Xml.newPullParser();
        // Namespace processing is off, so getName returns tag names exactly as written, prefixes
        // included.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        // nextTag skips the prolog and whitespace up to the root element, and require then throws
        // unless that root is <internal_filter>.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "internal_filter");
        // Iterates over the root's direct children. Each child element is consumed whole by
        // parseFilterElement or skipElement, so the next END_TAG seen here is the root's own
        // closing tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals("filter")) {
                CameraFilterManagerImpl.FilterInfoImpl filterInfo = parseFilterElement(parser);
                // Only entries whose type parses to 1, meaning text "SINGLE", are kept. Filters
                // typed otherwise, or with no <type>, are dropped even though they parsed.
                if (filterInfo != null && String.valueOf(1).equals(String.valueOf(filterInfo.getType()))) {
                    if (capabilities.indexOf(filterInfo) == -1) {
                        capabilities.add(filterInfo);
                    }
                }
            } else {
                // Unknown top-level elements are consumed with all their children so the loop
                // stays at root depth.
                skipElement(parser);
            }
        }
    }

    // Parses a '<filter>' element; returns null when the filter is not usable
    private CameraFilterManagerImpl.FilterInfoImpl parseFilterElement(XmlPullParser parser)
            throws org.xmlpull.v1.XmlPullParserException, IOException {
        // Each recognized child's text is stored in its variable; a repeated child overwrites the
        // earlier value, and unknown children are skipped whole.
        String package_name = null;
        String name = null;
        String type = null;
        String identifier = null;

        parser.require(XmlPullParser.START_TAG, null, "filter");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("package")) {
                package_name = parseTextElement(parser, "package");
            } else if (tagName.equals("name")) {
                name = parseTextElement(parser, "name");
            } else if (tagName.equals("type")) {
                type = parseTextElement(parser, "type");
            } else if (tagName.equals("identifier")) {
                identifier = parseTextElement(parser, "identifier");
            } else {
                skipElement(parser);
            }
        }

        // Check whether beauty preset is valid(supported) or not
        boolean ignored = false;
        // A missing <name> makes the entry unusable. Beauty is also dropped when
        // NativeProcessor.checkCoreBaseLoaded() returns false; other names pass regardless of that
        // check.
        if (null == name) {
            ignored = true;
        } else if (!NativeProcessor.checkCoreBaseLoaded() && name.equals("Beauty")) {
            ignored = true;
        }
        return ignored ? null : new CameraFilterManagerImpl.FilterInfoImpl(mContext, package_name, name, Integer.parseInt(parseFilterType(type)), "internal://" + identifier);
    }

    // Used to parse '<package>', '<name>', '<type>', '<identifier>' tags
    private String parseTextElement(final XmlPullParser xpp, final String tag)
            throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        // Returns "" for an element without text, such as <name/> or <name></name>, because next()
        // then yields END_TAG directly. With text, nextTag must land on the closing tag; a nested
        // element there makes require throw.
        String text = "";
        xpp.require(XmlPullParser.START_TAG, null, tag);
        if (xpp.next() == XmlPullParser.TEXT) {
            text = xpp.getText();
            xpp.nextTag();
        }
        xpp.require(XmlPullParser.END_TAG, null, tag);
        return text;
    }

    // Used to skip unknown tags in sub-element
    private void skipElement(XmlPullParser parser)
            throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        // Must be called positioned on a START_TAG. The depth counter tracks nested opens and
        // closes up to the matching END_TAG. For example, for <a><b/></a>: depth 1 at <a>, 2 at
        // <b>, 1 at its end, 0 at </a>, leaving the parser on </a>.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Shared contract of the two sticker helpers. refreshPackages fills a package map that both
     * add methods consult, and the add methods append FilterInfoImpl entries of type 2 or 3 to the
     * given list, skipping entries that are already there.
     */
    private static abstract class StickerProviderHelper {
        public abstract void refreshPackages();

        public abstract void addFaceArEffects(ArrayList<SCameraFilterInfo> capabilities);

        public abstract void addAvatarEffects(ArrayList<SCameraFilterInfo> capabilities);
    }

    /**
     * Works against the older sticker provider authority. Packages are kept in a LinkedHashMap
     * keyed by package name, and every public method holds lock, so a refresh never interleaves
     * with an add pass on the same helper.
     */
    private static class OldStickerProviderHelper extends StickerProviderHelper {
        private static final String logTag = "SEC_SDK/" + OldStickerProviderHelper.class.getSimpleName();

        /**
         * Base URI; each query appends a path segment that names the data set it wants.
         */
        private static final Uri stickerUri = Uri.parse("content://com.samsung.android.provider.stickerprovider");

        private final Context context;
        /**
         * Filled only by refreshPackages; read by both add methods to decide which rows are listed
         * and how they are built.
         */
        private LinkedHashMap<String, CameraFilterManagerImpl.StickerPackage> stickerPackages = new LinkedHashMap<>();
        private final Object lock = new Object();

        public OldStickerProviderHelper(Context context) {
            this.context = context;
        }

        @Override
        public void refreshPackages() {
            synchronized (lock) {
                // Clear previously found data
                stickerPackages.clear();
                try {
                    Cursor cursor = null;
                    try {
                        // Sorted by main_order. Because the map is a LinkedHashMap, that order
                        // becomes its iteration order, and a repeated package name replaces the
                        // value without moving its position.
                        cursor = context.getContentResolver().query(Uri.withAppendedPath(stickerUri, "path_query_installed_sticker_package"), null, null, null, "main_order");
                        // A null cursor leaves the map empty, so the following face AR pass adds
                        // nothing.
                        if (cursor == null) {
                            SDKUtil.Log.w(logTag, "return. cursor of package sticker info is null");
                            return;
                        }
                        while (cursor.moveToNext()) {
                            // Column indices used: 0 package, 1 preloaded flag as text "true", 2
                            // description blob, 3 icon blob, 4 enabled, 5 provider enabled, 6
                            // description text, 7 content name. A null flag in column 1 throws
                            // NullPointerException, which ends the loop through the catch below.
                            String pkgName = cursor.getString(0);
                            // Default for downloaded packages; preloaded ones get their category
                            // from the switch below.
                            String category = "STICKER_CATEGORY_FACE_AR_DOWNLOAD";
                            boolean isPreloaded = cursor.getString(1).equals("true");
                            byte[] iconData = cursor.getBlob(3);
                            byte[] description = cursor.getBlob(2);
                            int isEnabledProvider = cursor.getInt(5);
                            int isEnabled = cursor.getInt(4);
                            String description1 = cursor.getString(6);
                            String contentName = cursor.getString(7);

                            SDKUtil.Log.v(logTag, "pkgName = " + pkgName
                                    + " isPreloaded = " + isPreloaded
                                    + " contentName = " + description1
                                    + " cpName = " + contentName);

                            // Preloaded packages are matched against six fixed names. Any other
                            // preloaded package reaches default, where continue skips it, so its
                            // face AR rows are later ignored too.
                            if (isPreloaded) {
                                switch (pkgName) {
                                    case "com.samsung.android.app.camera.sticker.facearframe.preload":
                                        category = "STICKER_CATEGORY_FRAME";
                                        break;
                                    case "com.samsung.android.app.camera.sticker.stamp.preload":
                                        category = "STICKER_CATEGORY_STAMP";
                                        break;
                                    case "com.samsung.android.app.camera.sticker.watermark.preload":
                                        category = "STICKER_CATEGORY_WATERMARK";
                                        break;
                                    case "com.samsung.android.app.camera.sticker.facear.preload":
                                        category = "STICKER_CATEGORY_FACE_AR";
                                        break;
                                    case "com.samsung.android.app.camera.sticker.facear3d.preload":
                                        category = "STICKER_CATEGORY_FACE_AR_3D";
                                        break;
                                    case "com.samsung.android.app.camera.sticker.facearavatar.preload":
                                        category = "STICKER_CATEGORY_AVATAR";
                                        break;
                                    default:
                                        continue;
                                }

                                // Preloaded entries store the two enable flags, while downloaded
                                // ones, using the other StickerPackage constructor, store icon and
                                // description bytes instead.
                                stickerPackages.put(pkgName, new CameraFilterManagerImpl.StickerPackage(
                                        category,
                                        pkgName,
                                        isPreloaded,
                                        isEnabledProvider,
                                        isEnabled,
                                        description1,
                                        contentName));
                            } else {
                                stickerPackages.put(pkgName, new CameraFilterManagerImpl.StickerPackage(
                                        category,
                                        pkgName,
                                        isPreloaded,
                                        iconData,
                                        description,
                                        description1,
                                        contentName));
                            }
                        }
                    } finally {
                        // The cursor is closed on every path, including the early return and
                        // exceptions, before the outer catches run.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (NullPointerException e) {
                    SDKUtil.Log.w(logTag, "NullPointerException while processing sticker packages");
                    e.printStackTrace();
                } catch (Exception e) {
                    SDKUtil.Log.w(logTag, "processing sticker packages is cancelled");
                    e.printStackTrace();
                }
            }
        }

        /**
         * Lists installed face AR stickers and keeps only those whose package refreshPackages
         * registered, so calling this before a refresh lists nothing.
         */
        @Override
        public void addFaceArEffects(ArrayList<SCameraFilterInfo> dstFeatures) {
            synchronized (lock) {
                SDKUtil.Log.v(logTag, "processFaceAREffectList");

                try {
                    Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(stickerUri, "path_query_installed_face_ar"), null, null, null, null);
                    try {
                        if (cursor == null) {
                            SDKUtil.Log.w(logTag, "Cursor null");
                            return;
                        }

                        while (cursor.moveToNext()) {
                            String pkgName = cursor.getString(0);
                            String name = cursor.getString(1);
                            byte[] description = cursor.getBlob(2);
                            // Columns: 0 package, 1 sticker name, 2 description blob, 3 version, 4
                            // scene type.
                            int version = cursor.getInt(3);
                            String sceneType = cursor.getString(4);

                            SDKUtil.Log.v(logTag, "Pgk: " + pkgName + " Name: " + name + " SceneType: " + sceneType);

                            // Stickers whose scene type contains "expression" are never listed. A
                            // null scene type throws here, and the outer catch ends the pass.
                            if (sceneType.contains("expression")) {
                                continue;
                            }
                            CameraFilterManagerImpl.StickerPackage stickerPackageInfo = stickerPackages.get(pkgName);
                            // Rows from packages missing from the map, such as unrecognized
                            // preloaded packages, are dropped.
                            if (stickerPackageInfo != null) {

                                CameraFilterManagerImpl.FilterInfoImpl feature = null;
                                // Preloaded stickers are described by version, downloaded ones by
                                // description bytes. Each starts as type 2 because
                                // hasAvatarComponent reads package, name, preloaded flag and
                                // sticker type from a built descriptor. It is rebuilt as type 3
                                // when sticker.json lists a 3D avatar or character.
                                if (stickerPackageInfo.mIsPreloaded) {
                                    feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 2, version, sceneType, stickerPackageInfo.mIsPreloaded, "TypeD");
                                    // Change type of snap capture filter if sticker contains 3D avatar
                                    if (hasAvatarComponent(feature)) {
                                        feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 3, version, sceneType, stickerPackageInfo.mIsPreloaded, "TypeD");
                                    }
                                } else {
                                    feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 2, description, sceneType, stickerPackageInfo.mIsPreloaded, "TypeD");
                                    // Change type of snap capture filter if sticker contains 3D avatar
                                    if (hasAvatarComponent(feature)) {
                                        feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 3, description, sceneType, stickerPackageInfo.mIsPreloaded, "TypeD");
                                    }
                                }

                                // Compared by the descriptor's equals, so a sticker already in the
                                // list is not added again.
                                if (dstFeatures.indexOf(feature) == -1) {
                                    dstFeatures.add(feature);
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Adds every installed avatar row as a type 3 TypeD2 descriptor. Rows are not filtered by
         * package here; the map only decides whether a row counts as preloaded.
         */
        @Override
        public void addAvatarEffects(ArrayList<SCameraFilterInfo> dstFeatures) {
            synchronized (lock) {
                SDKUtil.Log.v(logTag, "processAvatarEffectList");

                try {
                    Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(stickerUri, "path_query_installed_avatar"), null, null, null, null);
                    try {
                        if (cursor == null) {
                            SDKUtil.Log.w(logTag, "Cursor null");
                            return;
                        }

                        while (cursor.moveToNext()) {
                            String pkgName = cursor.getString(0);
                            String name = cursor.getString(1);
                            byte[] description = cursor.getBlob(2);
                            int version = cursor.getInt(3);
                            String sceneType = cursor.getString(4);

                            SDKUtil.Log.v(logTag, "Pgk: " + pkgName + " Name: " + name + " SceneType: " + sceneType);

                            CameraFilterManagerImpl.FilterInfoImpl feature;

                            // Avatar stickers count as preloaded only when the preloaded avatar package is present
                            CameraFilterManagerImpl.StickerPackage stickerPackageInfo = stickerPackages.get("com.samsung.android.app.camera.sticker.facearavatar.preload");
                            // Preloaded only when the preloaded avatar package was registered and
                            // the row's package contains ".preload". For example, with that
                            // package registered, a row from "x.preload" is built from its
                            // version, and any other row from its description bytes.
                            if (stickerPackageInfo == null) {
                                feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 3, description, sceneType, false, "TypeD2");
                            } else{
                                if(pkgName.contains(".preload")){
                                    feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 3, version, sceneType, true, "TypeD2");
                                } else{
                                    feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 3, description, sceneType, false, "TypeD2");
                                }
                            }

                            // Same equals-based duplicate check as for face AR entries, so a
                            // sticker listed by both queries appears once.
                            if (dstFeatures.indexOf(feature) == -1) {
                                dstFeatures.add(feature);
                            }
                        }
                    } finally {
                        if(cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Decides type 3 by reading the sticker's sticker.json. For preloaded stickers it comes
         * from the owning package's assets, otherwise from an overlay directory on the data
         * partition. Any read or parse failure yields false.
         */
        private boolean hasAvatarComponent(CameraFilterManagerImpl.FilterInfoImpl sticker) {
            String json = "";

            if(sticker.isPreloaded()) {
                try {
                    AssetManager assetManager = context.getPackageManager().getResourcesForApplication(sticker.getPackageName()).getAssets();
                    // The asset path is "<sticker name>/sticker.json" inside the package. A
                    // missing asset or package throws, and the method returns false.
                    try (InputStream is = assetManager.open(sticker.getName() + "/sticker.json")) {
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        json = new String(buffer, "UTF-8");
                    }
                } catch (Exception e) {
                    SDKUtil.Log.e(logTag, "Failed to get AssetManager for " + sticker.getPackageName());
                    e.printStackTrace();
                    return false;
                }
            } else {
                // The user id stays 0 when the reflective lookup fails, so the path then points at
                // user 0's overlay directory.
                int uid = 0;
                try {
                    Class<?> clazz = UserHandle.class;
                    Method method = clazz.getMethod("semGetMyUserId");
                    // Called with a null receiver, so the reflected method must be static; the
                    // Integer result is unboxed by the cast.
                    uid = (int)method.invoke(null);
                } catch (Exception e) {
                    SDKUtil.Log.e(logTag, "fail to get user handle");
                }

                // For example, user 10, getStickerType() returning T, package p and name s give
                // /data/overlays/sticker/10/T/p/assets/s/sticker.json.
                String themePath = "/data/overlays/sticker/" + uid + "/" + sticker.getStickerType() + "/" + sticker.getPackageName() + "/assets/" + sticker.getName() + "/sticker.json";

                File filePath = new File(themePath);
                // When the file does not exist, nothing is read and json keeps its initial value
                // for the parse step below.
                if (filePath.exists()) {
                    try (InputStream is = new FileInputStream(filePath)) {
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        json = new String(buffer, "UTF-8");
                    } catch (Exception e) {
                        SDKUtil.Log.e(logTag, "Unknown exception while obtaining resources for " + sticker.getPackageName());
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            try{
                // Walks sequenceList, then each scene, then each component, and returns true at
                // the first component whose category is "3D_avatar" or "3D_character". A
                // non-object top level fails the cast, and a missing key throws; either returns
                // false, even if a later component would have matched.
                JSONTokener jsonTokener = new JSONTokener(json);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                JSONArray sequenceArray = jsonObject.getJSONArray("sequenceList");
                for(int i=0;i<sequenceArray.length();i++){
                    JSONObject sequenceObject = sequenceArray.getJSONObject(i);
                    JSONArray sceneArray = sequenceObject.getJSONArray("scene");
                    for(int j=0;j<sceneArray.length();j++) {
                        JSONObject sceneObject = sceneArray.getJSONObject(j);
                        JSONArray componentArray = sceneObject.getJSONArray("component");
                        for (int k = 0; k < componentArray.length(); k++) {
                            JSONObject componentObject = componentArray.getJSONObject(k);
                            String category = componentObject.getString("category");
                            if ("3D_avatar".equals(category) || "3D_character".equals(category)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e){
                SDKUtil.Log.e(logTag, "Exception while parsing JSON for " + sticker.getPackageName());
                e.printStackTrace();
                return false;
            }

            // Every component was checked and none had an avatar or character category.
            return false;
        }
    }

    /**
     * Same map-and-lock design as OldStickerProviderHelper, but for the other authority.
     * refreshPackages may add a fixed entry when the device reports avatar support, avatar rows
     * come from another path and need that entry, and hasAvatarComponent checks the scene type
     * first.
     */
    private static class BeyondStickerProviderHelper extends StickerProviderHelper {
        private static final String logTag = "SEC_SDK/" + BeyondStickerProviderHelper.class.getSimpleName();

        private static final Uri stickerUri = Uri.parse("content://com.samsung.android.aremoji.provider");

        private final Context context;
        private LinkedHashMap<String, CameraFilterManagerImpl.StickerPackage> stickerPackages = new LinkedHashMap<>();
        private final Object lock = new Object();

        public BeyondStickerProviderHelper(Context context) {
            this.context = context;
        }

        @Override
        public void refreshPackages() {
            synchronized (lock) {
                // Clear previously found data
                stickerPackages.clear();
                try {
                    Cursor cursor = null;
                    try {
                        // Same package query and column layout as the other helper, just under
                        // this helper's authority.
                        cursor = context.getContentResolver().query(Uri.withAppendedPath(stickerUri, "path_query_installed_sticker_package"), null, null, null, "main_order");
                        if (cursor == null) {
                            SDKUtil.Log.w(logTag, "return. cursor of package sticker info is null");
                            return;
                        }
                        while (cursor.moveToNext()) {
                            String pkgName = cursor.getString(0);
                            String category = "STICKER_CATEGORY_FACE_AR_DOWNLOAD";
                            boolean isPreloaded = cursor.getString(1).equals("true");
                            byte[] iconData = cursor.getBlob(3);
                            byte[] description = cursor.getBlob(2);
                            int isEnabledProvider = cursor.getInt(5);
                            int isEnabled = cursor.getInt(4);
                            String description1 = cursor.getString(6);
                            String contentName = cursor.getString(7);

                            SDKUtil.Log.v(logTag, "pkgName = " + pkgName
                                    + " isPreloaded = " + isPreloaded
                                    + " contentName = " + description1
                                    + " cpName = " + contentName);

                            if (isPreloaded) {
                                switch (pkgName) {
                                    case "com.samsung.android.app.camera.sticker.facearframe.preload":
                                        category = "STICKER_CATEGORY_FRAME";
                                        break;
                                    case "com.samsung.android.app.camera.sticker.stamp.preload":
                                        category = "STICKER_CATEGORY_STAMP";
                                        break;
                                    case "com.samsung.android.app.camera.sticker.watermark.preload":
                                        category = "STICKER_CATEGORY_WATERMARK";
                                        break;
                                    case "com.samsung.android.app.camera.sticker.facear.preload":
                                        category = "STICKER_CATEGORY_FACE_AR";
                                        break;
                                    case "com.samsung.android.app.camera.sticker.facear3d.preload":
                                        category = "STICKER_CATEGORY_FACE_AR_3D";
                                        break;
                                    case "com.samsung.android.app.camera.sticker.facearavatar.preload":
                                        category = "STICKER_CATEGORY_AVATAR";
                                        break;
                                    // Expression stickers are skipped
                                    case "com.samsung.android.app.camera.sticker.facearexpression.preload":
                                        continue;
                                    default:
                                        continue;
                                }

                                // Preloaded entries keep the enable flags, downloaded ones keep
                                // icon and description bytes, as in the other helper.
                                stickerPackages.put(pkgName, new CameraFilterManagerImpl.StickerPackage(
                                        category,
                                        pkgName,
                                        isPreloaded,
                                        isEnabledProvider,
                                        isEnabled,
                                        description1,
                                        contentName));
                            } else {
                                stickerPackages.put(pkgName, new CameraFilterManagerImpl.StickerPackage(
                                        category,
                                        pkgName,
                                        isPreloaded,
                                        iconData,
                                        description,
                                        description1,
                                        contentName));
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (NullPointerException e) {
                    SDKUtil.Log.w(logTag, "NullPointerException while processing sticker packages");
                    e.printStackTrace();
                } catch (Exception e) {
                    SDKUtil.Log.w(logTag, "processing sticker packages is cancelled");
                    e.printStackTrace();
                }

                // Runs after the query unless the cursor was null, because that branch returns
                // from the whole method. Exceptions are caught above, so a query that throws still
                // lets the entry be registered. The entry is marked preloaded, with zero flags and
                // placeholder texts.
                if (isAvatarSupported()) {
                    stickerPackages.put("com.samsung.android.aremoji", new CameraFilterManagerImpl.StickerPackage(
                            "STICKER_CATEGORY_FACE_AR_DOWNLOAD",
                            "com.samsung.android.aremoji",
                            true,
                            0,
                            0,
                            "Not_Applicable",
                            "Not_Applicable"));
                }
            }
        }

        @Override
        public void addFaceArEffects(ArrayList<SCameraFilterInfo> dstFeatures) {
            synchronized (lock) {
                SDKUtil.Log.v(logTag, "processFaceAREffectList");

                try {
                    // Face AR rows share the other helper's column layout: package, name,
                    // description blob, version, scene type.
                    Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(stickerUri, "path_query_installed_face_ar"), null, null, null, null);
                    try {
                        if (cursor == null) {
                            SDKUtil.Log.w(logTag, "Cursor null");
                            return;
                        }

                        while (cursor.moveToNext()) {
                            String pkgName = cursor.getString(0);
                            String name = cursor.getString(1);
                            byte[] description = cursor.getBlob(2);
                            int version = cursor.getInt(3);
                            String sceneType = cursor.getString(4);

                            SDKUtil.Log.v(logTag, "Pgk: " + pkgName + " Name: " + name + " SceneType: " + sceneType);

                            // Expression scene types are excluded here as well, in addition to the
                            // skipped expression package.
                            if (sceneType.contains("expression")) {
                                continue;
                            }

                            // Only packages that refreshPackages registered are listed. The fixed
                            // avatar entry is also a key here, so rows reporting that package are
                            // accepted.
                            CameraFilterManagerImpl.StickerPackage stickerPackageInfo = stickerPackages.get(pkgName);
                            if (stickerPackageInfo != null) {

                                CameraFilterManagerImpl.FilterInfoImpl feature = null;
                                if (stickerPackageInfo.mIsPreloaded) {
                                    feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 2, version, sceneType, stickerPackageInfo.mIsPreloaded, "TypeD");
                                    // Change type of snap capture filter if sticker contains 3D avatar
                                    if (hasAvatarComponent(feature, sceneType)) {
                                        feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 3, version, sceneType, stickerPackageInfo.mIsPreloaded, "TypeD");
                                    }
                                } else {
                                    feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 2, description, sceneType, stickerPackageInfo.mIsPreloaded, "TypeD");
                                    // Change type of snap capture filter if sticker contains 3D avatar
                                    if (hasAvatarComponent(feature, sceneType)) {
                                        feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 3, description, sceneType, stickerPackageInfo.mIsPreloaded, "TypeD");
                                    }
                                }

                                // Equals-based check keeps a sticker from being listed twice.
                                if (dstFeatures.indexOf(feature) == -1) {
                                    dstFeatures.add(feature);
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void addAvatarEffects(ArrayList<SCameraFilterInfo> dstFeatures) {
            synchronized (lock) {
                SDKUtil.Log.v(logTag, "processAvatarEffectList");

                try {
                    // Avatar rows come from their own data set. Each becomes a type 3 TypeD2
                    // descriptor built from description bytes and marked as not preloaded.
                    Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(stickerUri, "path_query_installed_my_emoji"), null, null, null, null);
                    try {
                        if (cursor == null) {
                            SDKUtil.Log.w(logTag, "Cursor null");
                            return;
                        }

                        while (cursor.moveToNext()) {
                            String pkgName = cursor.getString(0);
                            String name = cursor.getString(1);
                            byte[] description = cursor.getBlob(2);
                            int version = cursor.getInt(3);
                            String sceneType = cursor.getString(4);

                            // Every avatar scene type gets ",head_only_tracking_mode" appended,
                            // and this longer string is what the descriptor stores; for example,
                            // "face" becomes "face,head_only_tracking_mode".
                            String avatarSceneType = sceneType + "," + "head_only_tracking_mode";

                            SDKUtil.Log.v(logTag, "Pgk: " + pkgName + " Name: " + name + " SceneType: " + avatarSceneType);

                            CameraFilterManagerImpl.FilterInfoImpl feature;

                            // Avatar stickers are only listed when the aremoji package is registered
                            CameraFilterManagerImpl.StickerPackage stickerPackageInfo = stickerPackages.get("com.samsung.android.aremoji");
                            if (stickerPackageInfo == null) {
                                continue;
                            } else {
                                feature = new CameraFilterManagerImpl.FilterInfoImpl(context, pkgName, name, 3, description, avatarSceneType, false, "TypeD2");
                            }

                            if (dstFeatures.indexOf(feature) == -1) {
                                dstFeatures.add(feature);
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private boolean hasAvatarComponent(CameraFilterManagerImpl.FilterInfoImpl sticker, String sceneType) {
            String json = "";

            // Scene types containing "avatar" or "Avatar" return true before any file access; for
            // example "my_avatar" matches, while "AVATAR" does not and falls through to the JSON
            // check.
            if(sceneType.contains("avatar") || sceneType.contains("Avatar")){
                return true;
            }

            if(sticker.isPreloaded()) {
                try {
                    // Preloaded stickers are read from the owning package's assets at
                    // "<name>/sticker.json"; failures return false.
                    AssetManager assetManager = context.getPackageManager().getResourcesForApplication(sticker.getPackageName()).getAssets();
                    try (InputStream is = assetManager.open(sticker.getName() + "/sticker.json")) {
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        json = new String(buffer, "UTF-8");
                    }
                } catch (Exception e) {
                    SDKUtil.Log.e(logTag, "Failed to get AssetManager for " + sticker.getPackageName());
                    e.printStackTrace();
                    return false;
                }
            } else {
                // The user id falls back to 0 if the reflective call fails.
                int uid = 0;
                try {
                    Class<?> clazz = UserHandle.class;
                    Method method = clazz.getMethod("semGetMyUserId");
                    uid = (int)method.invoke(null);
                } catch (Exception e) {
                    SDKUtil.Log.e(logTag, "fail to get user handle");
                }

                // Same overlay layout as in the other helper: user id, sticker type, package, then
                // the assets folder named after the sticker.
                String themePath = "/data/overlays/sticker/" + uid + "/" + sticker.getStickerType() + "/" + sticker.getPackageName() + "/assets/" + sticker.getName() + "/sticker.json";

                File filePath = new File(themePath);
                if (filePath.exists()) {
                    try (InputStream is = new FileInputStream(filePath)) {
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        json = new String(buffer, "UTF-8");
                    } catch (Exception e) {
                        SDKUtil.Log.e(logTag, "Unknown exception while obtaining resources for " + sticker.getPackageName());
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            // Same traversal as in the other helper: the first 3D_avatar or 3D_character component
            // returns true, and a malformed document or missing key returns false.
            try{
                JSONTokener jsonTokener = new JSONTokener(json);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                JSONArray sequenceArray = jsonObject.getJSONArray("sequenceList");
                for(int i=0;i<sequenceArray.length();i++){
                    JSONObject sequenceObject = sequenceArray.getJSONObject(i);
                    JSONArray sceneArray = sequenceObject.getJSONArray("scene");
                    for(int j=0;j<sceneArray.length();j++) {
                        JSONObject sceneObject = sceneArray.getJSONObject(j);
                        JSONArray componentArray = sceneObject.getJSONArray("component");
                        for (int k = 0; k < componentArray.length(); k++) {
                            JSONObject componentObject = componentArray.getJSONObject(k);
                            String category = componentObject.getString("category");
                            if ("3D_avatar".equals(category) || "3D_character".equals(category)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e){
                SDKUtil.Log.e(logTag, "Exception while parsing JSON for " + sticker.getPackageName());
                e.printStackTrace();
                return false;
            }

            return false;
        }

        /**
         * Reads a device feature flag by reflection: it gets the singleton instance, then calls
         * getBoolean with the avatar feature key. Any failure returns false, such as the class
         * being absent or a null result failing to unbox.
         */
        private boolean isAvatarSupported() {
            boolean avatarSupported;
            try {
                Class<?> c = Class.forName("com.samsung.android.feature.SemFloatingFeature");
                Method methodGetInstance = c.getMethod("getInstance");
                Object sfObject = methodGetInstance.invoke(null);
                Method getBoolean = c.getMethod("getBoolean", String.class);
                // The cast unboxes the reflective result; a null result throws
                // NullPointerException, which the catch turns into false.
                avatarSupported = (Boolean) getBoolean.invoke(sfObject, "SEC_FLOATING_FEATURE_CAMERA_SUPPORT_AVATAR");
                Log.d("SecFloating", "Sem floating feature : " + avatarSupported);
            } catch (Exception e) {
                Log.d("SecFloating", "SemFloating feature is not supported this device (non-samsung device)");
                return false;
            }
            return avatarSupported;
        }
    }
}
