/*
 * Builds its children as V1levelDir folders, one for each non-hidden directory right under its
 * path, next to any fixed folders already added. Children are matched to directories by exact path
 * through findDir, which looks only at V1levelDir children. addFile routes each new file to such a
 * folder and creates the folder when it is missing.
 */
package android.mtp;

import java.io.File;

/**
 * A virtual folder of folders: its fixed folders (added with addDefaultDir), then one folder for
 * each other folder under its path that holds media files. A new file goes to the listed folder
 * that holds it, else to the folder of its top directory under the path (elsewhere, of its parent
 * directory), made when missing; a file right in the path is left out, as the listing leaves it.
 */
class V2levelDir extends VDir {

    V2levelDir(int id, int pid, int mediaType, String path, String title, String[] regex, VStorage storage) {
        super(id, pid, mediaType, path, title, regex, storage);
    }

    @Override
    void enumerate() {
        File[] dirs = new File(mPath).listFiles(File::isDirectory);
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            // findDir stops a folder made earlier by addFile, or an existing V1levelDir of the
            // same path, from being added twice.
            if (!dir.isHidden() && findDir(dir.getPath()) == null) {
                mList.add(new V1levelDir(mStorage.getNewID(), mId, mMediaType, dir.getPath(), dir.getName(),
                        null, mRegex, mStorage, false));
            }
        }
    }

    private V1levelDir findDir(String path) {
        for (VObject obj : mList) {
            if (obj instanceof V1levelDir && obj.mPath.equals(path)) {
                return (V1levelDir) obj;
            }
        }
        return null;
    }

    @Override
    public synchronized void addFile(String absPath) {
        File parent = new File(absPath).getParentFile();
        File root = new File(mPath);
        // A file directly in the path has no sub-folder to go into and is dropped.
        if (root.equals(parent)) {
            return;
        }
        // Walks up from the file's directory to the first one already listed or lying directly
        // under the path; with path /m, a file /m/A/B/x.jpg stops at /m/A. If neither is met,
        // parent stays the file's own directory.
        for (File p = parent; p != null; p = p.getParentFile()) {
            if (findDir(p.getPath()) != null || root.equals(p.getParentFile())) {
                parent = p;
                break;
            }
        }
        V1levelDir dir = findDir(parent.getPath());
        if (dir == null) {
            dir = new V1levelDir(mStorage.getNewID(), mId, mMediaType, parent.getPath(), parent.getName(),
                    null, mRegex, mStorage, false);
            mList.add(dir);
            // The host hears of the new folder only once this level is listed; before that,
            // enumerate finds the folder already present and skips it.
            if (enumerated) {
                mStorage.sendVObjAdd(mStorage.getID(), dir);
            }
        }
        // A folder made just now is not yet listed, so VDir.addFile records nothing and the file
        // appears when the host opens that folder.
        dir.addFile(absPath);
    }
}
