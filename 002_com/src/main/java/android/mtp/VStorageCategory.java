/*
 * Builds a virtual storage that groups media files into categories described by the
 * "mediacategories" XML resource. Each category element becomes a one- or two-level directory, and
 * the item elements inside it become that directory's default subdirectories. Directories and
 * media files are registered by id and by absolute path through saveDir and saveMediaFile, and
 * getList, addFile and removeFile work from those maps. dbChange debounces change notices: the
 * first call schedules one scan two seconds later on the shared handler thread, which adds files
 * that MediaStore reports as new and then removes tracked files that no longer exist on disk.
 */
package android.mtp;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VStorageCategory extends VStorage {

    /**
     * The storage is registered with the category id and read-plus-delete access, then filled by
     * parsing the XML.
     */
    public VStorageCategory(Context context) {
        super(context, VIRTUAL_STORAGE_CATEGORY, VIRTUAL_STORAGEACCESS_RD);
        LogPrint(TAG, "VStorage of category created");

        try {
            int xmlId = getContext().getResources().getIdentifier(
                    "mediacategories",
                    "xml", getContext().getPackageName());

            XmlResourceParser parser = getContext().getResources().getXml(xmlId);
            // Returning here also skips the StatFs step below, so both sizes stay 0.
            if (parser == null) {
                Log.e(TAG, "category xml is empty");
                return;
            }
            int event = 0;
            // Holds the category currently being parsed across its start tag, its nested item tags
            // and its end tag; items use it as their parent, so every item must appear inside a
            // category.
            VDir dir = null;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("categories")) {
                            // The first attribute of the categories element names the string
                            // resource used as the storage's display name.
                            mName = getRString(parser.getAttributeValue(0));
                        } else if (parser.getName().equals("category")) {
                            // These defaults apply when an attribute is absent: the name and path
                            // become the text "null", and the level is 1, which makes a one-level
                            // directory.
                            String tname = "null";
                            String tpath = "null";
                            String filter = null;
                            int ttype = 0;
                            int level = 1;
                            // Attributes are read by position, so each category element needs at
                            // least five attributes; the order among them does not matter because
                            // each one is matched by name.
                            for (int i = 0; i < 5; i++) {
                                String attrName = parser.getAttributeName(i);
                                if (attrName.equals("name")) {
                                    tname = getRString(parser.getAttributeValue(i));
                                } else if (attrName.equals("mediatype")) {
                                    ttype = parser.getAttributeIntValue(i, 0);
                                } else if (attrName.equals("level")) {
                                    level = parser.getAttributeIntValue(i, 1);
                                } else if (attrName.equals("path")) {
                                    tpath = parser.getAttributeValue(i);
                                } else if (attrName.equals("filter")) {
                                    String alert = parser.getAttributeValue(i);
                                    filter = alert;
                                }
                            }
                            String[] tregex = null;
                            if (filter != null) {
                                // A comma-separated filter such as "jpg,png" becomes {"jpg",
                                // "png"} and is passed to the directory. With no filter, the
                                // directory gets null.
                                tregex = filter.split(",");
                            }

                            File file = new File(tpath);
                            // The category's directory is created on disk when it is missing,
                            // before the directory object is built.
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // Only level 2 selects the two-level directory; any other value,
                            // including the default 1, builds a one-level directory with no extra
                            // path and the last flag false.
                            if (level == 2) {
                                dir = new V2levelDir(getNewID(), 0, ttype, tpath, tname,
                                    tregex, this);
                            } else {
                                dir = new V1levelDir(getNewID(), 0, ttype, tpath, tname, null,
                                    tregex, this, false);
                            }
                        } else if (parser.getName().equals("item")) {
                            String title = "null";
                            String path = "null";
                            String type = "null";
                            // Same positional reading as for categories: each item needs at least
                            // three attributes.
                            for (int i = 0; i < 3; i++) {
                                String attrName = parser.getAttributeName(i);
                                if (attrName.equals("title")) {
                                    String alert = parser.getAttributeValue(i);
                                    // The two camera markers build a title from the camera string
                                    // and the internal or external memory label, giving the form
                                    // "Camera[Internal]"; any other title is treated as a resource
                                    // name.
                                    if (alert.equals("INT_DCIM")) {
                                        title = getRString("CAMERA") + "[" + getRString("INT_MEM") + "]";
                                    } else if (alert.equals("EXT_DCIM")) {
                                        title = getRString("CAMERA") + "[" + getRString("EXT_MEM") + "]";
                                    } else {
                                        title = getRString(alert);
                                    }
                                } else if (attrName.equals("path")) {
                                    path = parser.getAttributeValue(i);
                                } else if (attrName.equals("type")) {
                                    type = parser.getAttributeValue(i);
                                }
                            }
                            // The item becomes a one-level child of the current category. It takes
                            // the category's id as its parent, inherits its media type and filter,
                            // and gets true for the last flag only when its type is "ext".
                            dir.addDefaultDir(new V1levelDir(getNewID(), dir.mId, dir.mMediaType, path,
                                    title, path, dir.mRegex, this, type.equals("ext")));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("category")) {
                            // Categories are added at their end tag, so mCategories keeps the
                            // order of the XML.
                            mCategories.add(dir);
                        }
                        break;
                    default:
                        break;
                }
            }

        } catch (XmlPullParserException e) {
            Log.e(TAG, "category xml parse error" + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "category xml IO excpetion " + e.getMessage());
        }
        // Sizes are those of the external storage volume. This step also runs after a parse or IO
        // exception, which leaves the category list partly filled.
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        mTotalSize += sf.getTotalBytes();
        mFreeSize += sf.getAvailableBytes();
        Log.d(TAG, "Total size:" + mTotalSize + " Free size:" + mFreeSize);
    }

    public VObject[] getList(int objHandle) {
        // For the root handle the top-level categories are returned, or null when none were
        // parsed. Any other handle is looked up among the registered directories, and an
        // unregistered handle gives null.
        if (objHandle == OBJECT_HANDLE_ROOT) {
            if (mCategories.isEmpty()) {
                return null;
            }
            VObject[] objects = new VObject[mCategories.size()];
            for (int i = 0; i < mCategories.size(); i++) {
                VDir dir = mCategories.get(i);
                objects[i] = (VObject)dir;
            }
            return objects;

        } else {
            VDir dir = mVDirMap.get(objHandle);
            if (dir == null) {
                return null;
            } else {
                return dir.getList();
            }
        }
    }

    /**
     * Registers a directory by id so getList and removeFile can find it later; a repeated id
     * replaces the earlier directory.
     */
    public void saveDir(int dirId, VDir vdir) {
        mVDirMap.put(dirId, vdir);
    }

    /**
     * Keyed by absolute path. addFile uses this map to skip paths it already has, and removeFile
     * uses it to find what to delete.
     */
    public void saveMediaFile(String absPath, VObject obj) {
        mMdFileMap.put(absPath, obj);
    }

    public void addFile(String absPath) {
        // A path is ignored when it is null, missing, not a regular file, hidden, inside a hidden
        // directory, already tracked, or has no '.' in it.
        if (absPath == null) {
            return;
        }
        File file = new File(absPath);
        if (file == null) {
            return;
        }
        if (file.exists() == false) {
            LogPrint(TAG, "add file is not exsited " + absPath);
            return;
        }
        if (file.isFile() == false) {
            return;
        }
        File parent = file.getParentFile();
        if (file.isHidden() || parent.isHidden()) {
            LogPrint(TAG, "skip hidden file or directory");
            return;
        }

        LogPrint(TAG, "VStorageCategory add file " + absPath);
        if (mMdFileMap.containsKey(absPath)) {
            LogPrint(TAG, "VStorageCategory already contain path");
            return;
        }

        // The text after the last '.' decides the category: for "/sdcard/DCIM/a.jpg" the postfix
        // is "jpg". Only the first category whose isPathMatch accepts it receives the file, and
        // when none match, nothing happens.
        int n = absPath.lastIndexOf(".");
        if (n == -1) {
            return;
        }
        String postfix = absPath.substring(n + 1);
        for (VDir dir : mCategories) {
            if (dir.isPathMatch(postfix)) {
                LogPrint(TAG, "VStorageCategory found match type " + dir.mMediaType);
                dir.addFile(absPath);
                break;
            }
        }
    }

    /**
     * A path that was never saved through saveMediaFile is only logged.
     */
    public void removeFile(String absPath) {
        if (absPath == null) {
            return;
        }
        VObject obj = mMdFileMap.get(absPath);
        if (obj != null) {
            LogPrint(TAG, "VStorageCategory found remove path=" + absPath + " id " + obj.mId);
            mMdFileMap.remove(obj.mPath);
            sendVObjRemove(getID(), obj);
            LogPrint(TAG, "obj removed : " + obj.mPath);

            // After the file leaves its parent directory, the parent is also removed when it is
            // now empty, is not a top-level category (its parent id is not the root), and its path
            // no longer exists on disk. In that case it is marked not enumerated, dropped from the
            // map, announced as removed and detached from its own parent, if that parent is
            // registered. For example, deleting the last photo in a folder that was itself deleted
            // removes both the photo and the folder.
            VDir p = mVDirMap.get(obj.mPid);
            if (p != null) {
                p.removeList(obj);
                if (p.isListEmpty() && p.mPid != OBJECT_HANDLE_ROOT) {
                    File dir = new File(p.mPath);
                    if (!dir.exists()) {
                        p.enumerated = false;
                        mVDirMap.remove(p.mId);
                        sendVObjRemove(getID(), p);
                        VDir pp = mVDirMap.get(p.mPid);
                        if (pp != null) {
                            pp.removeDir(p);
                        }
                    }
                }
            }
        } else {
            LogPrint(TAG, "path " + absPath + " is not enumerated yet.");
        }
    }


    private void scanAddedFile() {
        List<String> addFiles = new ArrayList<String>();
        // The new start time is taken before the query. Because the filter uses >=, files added
        // during this scan are queried again next time, and addFile's path check skips the ones
        // already tracked.
        long newStartListenTime = System.currentTimeMillis() / 1000;

        String[] projection = new String[] {
                MediaStore.MediaColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
        };

        Uri uri = MediaStore.Files.getContentUri("external");
        // DATE_ADDED is in seconds since the epoch, which matches the second-resolution
        // mStartListenTime.
        Cursor cursor = getContext().getContentResolver().query(uri, projection,
           MediaStore.Files.FileColumns.DATE_ADDED + " >= " + mStartListenTime, null, null);
        String path;
        int count = cursor.getCount();
        // An empty result returns without moving mStartListenTime, so the next scan queries from
        // the same start time.
        if (count == 0) {
            cursor.close();
            Log.e(TAG, "Check dbchange MediaStore objects is empty.");
            return;
        }

        // Paths are collected first and addFile runs only after the cursor is closed. Rows whose
        // file is missing are logged and skipped, and directories are dropped.
        if (cursor.moveToFirst()) {
            try {
                do {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    if (path != null) {
                        File file = new File(path);
                        if (file != null) {
                            if (file.exists() == false) {
                                LogPrint(TAG, path + "from db is not exsit, suspect db error");
                            } else if (file.isFile() == true) {
                                addFiles.add(path);
                            }
                        }
                    }
                } while (cursor.moveToNext());

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        cursor.close();

        for (String p : addFiles) {
            Log.d(TAG, "scaned file " + p + " is added.");
            addFile(p);
        }

        mStartListenTime = newStartListenTime;
    }

    //scan removed file
    private void scanDeletedFile() {
        // Only paths saved through saveMediaFile are checked, so an empty map means there is
        // nothing to scan.
        if (mMdFileMap.isEmpty()) {
            return;
        }

        // Missing paths are gathered first and removed afterwards, because removeFile also deletes
        // entries from the map being walked.
        List<String> removeFiles = new ArrayList<String>();
        Iterator iter = mMdFileMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String path = (String) entry.getKey();
            File file = new File(path);
            if (file.exists() == false) {
                Log.d(TAG, "scaned file:" + path + " is removed.");
                removeFiles.add(path);
            }
        }

        for (String p : removeFiles) {
            removeFile(p);
        }
    }

    public void dbChange() {
        // When a scan is already pending, the call does nothing. The flag is cleared at the start
        // of the run, so a change that arrives during the scan schedules a fresh one. New files
        // are added before missing ones are removed.
        if (mDbChanged.get() == false) {
            mDbChanged.set(true);
            mVStorageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDbChanged.set(false);
                    scanAddedFile();
                    scanDeletedFile();
                }
            }, 2000);
        }
    }

    private List<VDir> mCategories  = new ArrayList<VDir>();
    /**
     * The scans posted by dbChange read and write these maps on the shared handler thread.
     */
    private Map<Integer, VDir> mVDirMap = new ConcurrentHashMap<Integer, VDir>();
    private Map<String, VObject> mMdFileMap = new ConcurrentHashMap<String, VObject>();
    /**
     * Seconds since the epoch. It starts at construction time, so the first scan only sees files
     * added after the storage was created.
     */
    private long mStartListenTime = System.currentTimeMillis() / 1000;
}
