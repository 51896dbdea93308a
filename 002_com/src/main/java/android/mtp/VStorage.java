/*
 * Base class for the virtual MTP storages: it holds the storage id, access attribute, display name
 * and size totals, and hands out object ids from a per-instance counter. All instances share one
 * static handler thread, which the first constructor starts. sendVObjAdd and sendVObjRemove queue
 * add and remove notifications for the native MTP interface on that thread, so they go out one at
 * a time in posting order. Subclasses override getList, saveDir, saveMediaFile, addFile,
 * removeFile, removeDir and dbChange; here these return null or do nothing.
 */
package android.mtp;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class VStorage {
    public static final String TAG = "VStorage";

    public static final int OBJECT_HANDLE_ROOT = 0;

    /* virtual storage ids: storage type in the high bits, index in the low bits */
    public static final int VIRTUAL_STORAGE_SHARE      = (0x2<<28 | 1);
    public static final int VIRTUAL_STORAGE_CATEGORY   = (0x1<<28 | 1);

    /* R = can read, D = can delete */
    public static final int VIRTUAL_STORAGEACCESS_RWD  = 0;
    public static final int VIRTUAL_STORAGEACCESS_R    = 1;
    public static final int VIRTUAL_STORAGEACCESS_RD   = 2;

    /**
     * Read once, when the class is initialised, from the external storage directory.
     */
    public static final String INTERNAL_SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * storageId is used both as the storage's own id and as the starting value of the object id
     * counter; rdattr is expected to be one of the VIRTUAL_STORAGEACCESS values. The static
     * thread, looper and handler are created only when no earlier instance has created them, so
     * every storage posts to the same queue.
     */
    public VStorage(Context context, int storageId, int rdattr) {
        mcontext = context;
        mObjId = storageId;
        mId = storageId;
        mRDAttr = rdattr;
        if (mVStorageThread == null) {
            mVStorageThread = new HandlerThread(TAG);
            mVStorageThread.start();
            mVStorageLooper = mVStorageThread.getLooper();
            mVStorageHandler = new Handler(mVStorageLooper);
            Log.d(TAG, "create vstorage handler thread");
        }
    }

    /**
     * Looks up a string resource by name in the context's package; an unknown name gives id 0, and
     * getString then throws Resources.NotFoundException.
     */
    public String getRString(String stringName) {
        int stringId = mcontext.getResources().getIdentifier(stringName, "string", mcontext.getPackageName());
        return mcontext.getString(stringId);
    }

    public static void LogPrint(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * storeId appears only in the log line; the storage id sent natively is always getID(). The 10
     * ms sleep holds the shared thread after each notification, so queued notifications are spaced
     * at least that far apart.
     */
    public void sendVObjAdd(final int storeId, final VObject obj) {
        mVStorageHandler.post(new Runnable() {
            @Override
            public void run() {
                MTPJNIInterface statusUpdate = MTPJNIInterface.getInstance();
                statusUpdate.sentVirtualObjectAdd(getID(), obj.mPid, obj.mId, obj.mTitle, obj.mPath);
                Log.d(TAG, "storageid " + storeId + " obj " + obj.mPath + " add");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Same queuing and spacing as sendVObjAdd, but only the parent and object ids are sent.
     */
    public void sendVObjRemove(final int storeId, final VObject obj) {
        mVStorageHandler.post(new Runnable() {
            @Override
            public void run() {
                MTPJNIInterface statusUpdate = MTPJNIInterface.getInstance();
                statusUpdate.sentVirtualObjectRemove(getID(), obj.mPid, obj.mId);
                Log.d(TAG, "storageid " + storeId + " obj " + obj.mPath + " removed");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }
    public void stop() {
    }

    public VObject[] getList(int objHandle) {
        return null;
    }

    public Context getContext() {
        return mcontext;
    }

    /**
     * Pre-increments the counter that starts at the storage id, so the first call returns
     * storageId + 1, the next storageId + 2, and so on.
     */
    public int getNewID() {
        return ++mObjId;
    }

    public int getID() {
        return  mId;
    }

    public String getName() {
        return mName;
    }

    public int getRDAttr() {
        return mRDAttr;
    }

    public void saveDir(int dirId, VDir vdir) {
    }
    public void saveMediaFile(String absPath, VObject obj) {
    }

    public void addFile(String absPath) {
    }

    public void removeFile(String absPath) {
    }

    public void removeDir(String absPath) {
    }

    public void dbChange() {
        //do nothing currently
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getmFreeSize() {
        return mFreeSize;
    }

    public String mName;
    public long mTotalSize = 0;
    public long mFreeSize = 0;

    private Context mcontext;
    private int mObjId = 0;
    private int mId = 0;
    private int mRDAttr = 0;
    /**
     * Lets subclasses merge bursts of dbChange calls into a single pending scan.
     */
    public AtomicBoolean mDbChanged = new AtomicBoolean(false);

    /**
     * Static, so the looper, handler and thread belong to the class rather than to one storage.
     */
    private static Looper mVStorageLooper = null;
    public static Handler mVStorageHandler = null;
    private static HandlerThread mVStorageThread = null;
}
