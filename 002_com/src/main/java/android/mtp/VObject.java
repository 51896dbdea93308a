/*
 * Plain record of one virtual object: its handle, parent handle, kind, shown title and backing
 * path. VDir creates files with TYPE_FILE and folders with TYPE_DIR.
 */
package android.mtp;

/**
 * An object of a virtual MTP storage as the connected host sees it: its handle (mId), its
 * parent's handle (mPid, OBJECT_HANDLE_ROOT at the top), its kind (TYPE_FILE or TYPE_DIR), the
 * title shown and the real path behind it.
 */
public class VObject {
    public static final int TYPE_DIR = 0;
    public static final int TYPE_FILE = 1;

    public int mId;
    public int mPid;
    public int mType;
    public String mTitle;
    public String mPath;

    public VObject(int id, int pid, int type, String title, String path) {
        mId = id;
        mPid = pid;
        mType = type;
        mTitle = title;
        mPath = path;
    }
}
