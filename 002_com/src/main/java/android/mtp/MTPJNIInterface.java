/*
 * Gives one shared instance, made eagerly, through which virtual storages pass object additions
 * and removals to native code, by storage, parent and object handle.
 */
package android.mtp;

/**
 * The native side of the MTP server: virtual storages tell it which objects appear and go, and it
 * sends the matching events to the connected host.
 */
public class MTPJNIInterface {
    private static final MTPJNIInterface sInstance = new MTPJNIInterface();

    public static MTPJNIInterface getInstance() {
        return sInstance;
    }

    public native void sentVirtualObjectAdd(int storageId, int parentId, int objectId, String title, String path);

    public native void sentVirtualObjectRemove(int storageId, int parentId, int objectId);
}
