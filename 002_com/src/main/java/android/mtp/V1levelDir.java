/*
 * Lists media files by walking the folder's real path depth first and skipping hidden
 * sub-directories. Every match becomes a direct child, with this folder's handle as parent,
 * however deep it lies. The scan runs once, from VDir.getList; mDefaultPath and mIsExternal are
 * only stored here.
 */
package android.mtp;

import java.io.File;

/**
 * A virtual folder that lists the media files under its path directly, sub-folders included
 * (one level as the host sees it). mDefaultPath is set for the fixed folders a category names;
 * mIsExternal marks a folder on the removable card.
 */
class V1levelDir extends VDir {
    public final String mDefaultPath;
    public final boolean mIsExternal;

    V1levelDir(int id, int pid, int mediaType, String path, String title, String defaultPath,
            String[] regex, VStorage storage, boolean isExternal) {
        super(id, pid, mediaType, path, title, regex, storage);
        mDefaultPath = defaultPath;
        mIsExternal = isExternal;
    }

    @Override
    void enumerate() {
        scan(new File(mPath));
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable directory, which then adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory() && !file.isHidden()) {
                scan(file);
            } else if (isMediaFile(file)) {
                addMediaFile(file);
            }
        }
    }
}
