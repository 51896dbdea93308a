/*
 * Keeps a folder's children in mList, guarded by the folder's own lock. Subclasses fill it in
 * enumerate, which getList calls once, and addFile extends it after that. Each file child gets a
 * fresh handle from the storage and is registered there by path, so the storage can map paths back
 * to objects.
 */
package android.mtp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A virtual folder of a category storage. It holds the media files of one media type (those whose
 * extension is in mRegex) and sub-folders; it lists them the first time the host opens it
 * (enumerated), and from then on reports each change to the host. Each folder registers itself
 * with its storage so the storage finds it by handle.
 */
abstract class VDir extends VObject {
    public int mMediaType;
    public String[] mRegex;
    public boolean enumerated = false;
    protected final VStorage mStorage;
    protected final List<VObject> mList = new ArrayList<VObject>();

    VDir(int id, int pid, int mediaType, String path, String title, String[] regex, VStorage storage) {
        super(id, pid, TYPE_DIR, title, path);
        mMediaType = mediaType;
        mRegex = regex;
        mStorage = storage;
        storage.saveDir(id, this);
    }

    /** Whether a file with this extension belongs to this folder's media type. */
    public boolean isPathMatch(String postfix) {
        // A null mRegex matches nothing; entries are trimmed and compared case-insensitively, so "
        // JPG" matches "jpg".
        if (mRegex == null) {
            return false;
        }
        for (String ext : mRegex) {
            if (ext.trim().equalsIgnoreCase(postfix)) {
                return true;
            }
        }
        return false;
    }

    boolean isMediaFile(File file) {
        String name = file.getName();
        // The extension is the text after the last dot: "clip.final.mp4" gives "mp4", and a name
        // with no dot never matches.
        int n = name.lastIndexOf('.');
        return file.isFile() && !file.isHidden() && n != -1 && isPathMatch(name.substring(n + 1));
    }

    /** Lists the folder's contents, scanning its path the first time. */
    public synchronized VObject[] getList() {
        if (!enumerated) {
            enumerate();
            // enumerated is set only after the scan, so a scan that throws runs again on the next
            // call.
            enumerated = true;
        }
        // Returns a copy, so callers can iterate it without holding the lock while addFile changes
        // mList.
        return mList.toArray(new VObject[0]);
    }

    abstract void enumerate();

    /** A media file found or added under this folder. */
    VObject addMediaFile(File file) {
        // The file gets a fresh handle from the storage and this folder's handle as parent.
        VObject obj = new VObject(mStorage.getNewID(), mId, TYPE_FILE, file.getName(), file.getPath());
        mList.add(obj);
        mStorage.saveMediaFile(obj.mPath, obj);
        return obj;
    }

    public void addDefaultDir(VDir dir) {
        mList.add(dir);
    }

    /** A new media file joins a listed folder and the host is told; an unlisted folder scans it in when listed. */
    public synchronized void addFile(String absPath) {
        // Before the first listing nothing is recorded: the later scan reads the file from disk,
        // and adding it now would list it twice.
        if (enumerated) {
            mStorage.sendVObjAdd(mStorage.getID(), addMediaFile(new File(absPath)));
        }
    }

    /**
     * Both removals only drop the child from mList; the host is not told here.
     */
    public synchronized void removeList(VObject obj) {
        mList.remove(obj);
    }

    public synchronized boolean isListEmpty() {
        return mList.isEmpty();
    }

    public synchronized void removeDir(VDir dir) {
        mList.remove(dir);
    }
}
