/*
 * Exposes a fixed list of existing files, given at construction, as a flat, read-only virtual
 * storage whose objects all sit under the root. The total size is the sum of those files' lengths,
 * and the free size is set equal to it. getList returns the whole list for any handle and marks
 * the storage as enumerated. From then on, removeDir announces removals; removeFile announces them
 * at any time. dbChange debounces change notices and, one second later, drops listed files that
 * have disappeared from disk.
 */
package android.mtp;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class VStorageShare extends VStorage {

    public VStorageShare(String[] paths, Context context) {
        super(context, VIRTUAL_STORAGE_SHARE, VIRTUAL_STORAGEACCESS_R);
        mName = getRString("VMTP_SHARE_TITLE");

        // With no paths, only the name is set and both sizes stay 0.
        if (paths == null || paths.length <= 0) {
            return;
        }

        LogPrint(TAG, "VStorage of share created");
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            File file = new File(path);
            if (file == null || file.getPath() == null || file.getName() == null) {
                continue;
            }
            // Missing paths are logged and skipped; directories are skipped silently, and only
            // regular files are listed.
            if (file.exists() == false) {
                LogPrint(TAG, "file is not exsited " + path);
            } else if (file.isFile() == true) {
                mTotalSize += file.length();
                // Each file gets the next id from the counter and the root as its parent, so the
                // first file's id is VIRTUAL_STORAGE_SHARE + 1.
                mObjects.add(new VObject(getNewID(), OBJECT_HANDLE_ROOT, 1, file.getName(), file.getPath()));
            }
        }

        // Free size is set to the total of the listed files, not taken from the volume.
        mFreeSize = mTotalSize;
        LogPrint(TAG, "Total size:" + mTotalSize + " Free size:" + mFreeSize);
    }

    /**
     * The handle is ignored, since every object lives at the root.
     */
    public VObject[] getList(int objHandle) {
        VObject[] objects = new VObject[mObjects.size()];
        for (int i = 0; i < mObjects.size(); i++) {
            objects[i] = mObjects.get(i);
        }
        enumerated = true;
        return objects;
    }

    public void removeFile(String absPath) {
        if (absPath == null) {
            return;
        }

        Iterator iter = mObjects.iterator();
        while (iter.hasNext()) {
            VObject obj = (VObject)iter.next();
            // Every listed entry with exactly this path is announced and removed, not only the
            // first one.
            if (obj.mPath.equals(absPath)) {
                sendVObjRemove(getID(), obj);
                iter.remove();
            }
        }
    }

    public void removeDir(String absPath) {
        if (absPath == null) {
            return;
        }

        Iterator iter = mObjects.iterator();
        while (iter.hasNext()) {
            VObject obj = (VObject)iter.next();
            // Removes every object whose path begins with absPath. The removal is announced only
            // after a getList call has set enumerated.
            if (obj.mPath.startsWith(absPath)) {
                if (enumerated) {
                   sendVObjRemove(getID(), obj);
                }
                iter.remove();
            }
        }
    }

    public void dbChange() {
        if (mDbChanged.get() == false) {
            mDbChanged.set(true);
            // Same debouncing as in the category storage, with a 1000 ms delay. Each listed file
            // missing from disk is announced and removed.
            mVStorageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDbChanged.set(false);
                    Iterator iter = mObjects.iterator();
                    while (iter.hasNext()) {
                        VObject obj = (VObject) iter.next();
                        File f = new File(obj.mPath);
                        if (!f.exists()) {
                            Log.d(TAG, "share file:" + obj.mPath + " is removed.");
                            sendVObjRemove(getID(), obj);
                            iter.remove();
                        }
                    }
                }
            }, 1000);
        }
    }

    public List<VObject> mObjects = new ArrayList<VObject>();
    /**
     * Set by the first getList call and never cleared.
     */
    private boolean enumerated = false;
}
