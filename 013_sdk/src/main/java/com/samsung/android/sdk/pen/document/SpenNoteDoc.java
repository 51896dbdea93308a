/*
 * Keeps a note's pages in an ordered list together with the note size, orientation, last edited
 * page index, integer extra data and a changed flag, and reads or writes all of it as one binary
 * stream. The opening constructor and save mirror each other field for field, and each page reads
 * and writes its own part of the stream through SpenPageDoc. Page edits report back through
 * onPageChanged, which sets the changed flag that a completed save clears. Once close runs the
 * page list is emptied, and the methods guarded by checkOpen throw SpenAlreadyClosedException.
 */
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A note: pages of one width, extra data, and the file it is saved to and opened from. The file
 * holds a header ("SPND", version), the note's size and data, then every page with its layers and
 * objects.
 */
public class SpenNoteDoc {
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int MODE_WRITABLE = 0;
    public static final int MODE_READ_ONLY = 1;

    /**
     * Written first and checked first on open; a file that starts with any other int is refused as
     * not a note.
     */
    private static final int MAGIC = 0x53504e44;
    /**
     * Open accepts only this exact value, so a file carrying any other version, older or newer,
     * raises SpenUnsupportedVersionException.
     */
    private static final int VERSION = 3;

    private final Context mContext;
    private int mWidth;
    private int mHeight;
    private int mOrientation = ORIENTATION_PORTRAIT;
    private int mLastEditedPageIndex = 0;
    /**
     * Set by page appends, inserts and removals, extra-data writes and page reports; cleared only
     * after save has finished writing.
     */
    private boolean mChanged = false;
    /**
     * Set once by close and never reset.
     */
    private boolean mClosed = false;
    /**
     * Order here is both the page order in the file and the index used by getPage, insertPage and
     * removePage.
     */
    private final ArrayList<SpenPageDoc> mPages = new ArrayList<SpenPageDoc>();
    private final HashMap<String, Integer> mExtraInt = new HashMap<String, Integer>();

    public SpenNoteDoc(Context context, int width, int height) throws IOException {
        if (context == null || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("context is null or the size is invalid.");
        }
        mContext = context;
        mWidth = width;
        mHeight = height;
        // A square size counts as portrait: 2560 by 1600 gives landscape, while 1600 by 2560 and
        // 1000 by 1000 give portrait.
        mOrientation = width > height ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
    }

    /**
     * Opens a saved note. width is the width the caller shows it at; pages keep their saved size.
     */
    public SpenNoteDoc(Context context, String filePath, int width, int mode)
            throws IOException, SpenUnsupportedTypeException, SpenUnsupportedVersionException {
        if (context == null || filePath == null) {
            throw new IllegalArgumentException("context or filePath is null.");
        }
        mContext = context;
        // Reads the fields in the same order save writes them; a file that is cut short ends in an
        // EOFException from the stream.
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
        try {
            if (in.readInt() != MAGIC) {
                throw new SpenUnsupportedTypeException(filePath + " is not a note file.");
            }
            int version = in.readInt();
            if (version != VERSION) {
                throw new SpenUnsupportedVersionException("note file version " + version + " is not supported.");
            }
            mWidth = in.readInt();
            mHeight = in.readInt();
            mOrientation = in.readInt();
            mLastEditedPageIndex = in.readInt();
            // Each extra entry is a UTF key followed by its int, and the count comes first so the
            // loop knows when to stop.
            for (int n = in.readInt(); n > 0; n--) {
                mExtraInt.put(in.readUTF(), in.readInt());
            }
            for (int n = in.readInt(); n > 0; n--) {
                // Each page reads its own layers and objects from the shared stream, so it must
                // consume exactly what SpenPageDoc.write produced.
                mPages.add(SpenPageDoc.read(this, in));
            }
        } finally {
            // Runs in finally, so a bad magic, version or page still releases the file before the
            // exception leaves the constructor.
            in.close();
        }
    }

    private void checkOpen() {
        if (mClosed) {
            throw new SpenAlreadyClosedException("SpenNoteDoc(" + this + ") is already closed");
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public SpenPageDoc appendPage() {
        // New pages take the note's own size.
        return appendPage(mWidth, mHeight);
    }

    public SpenPageDoc appendPage(int width, int height) {
        checkOpen();
        SpenPageDoc page = new SpenPageDoc(this, width, height);
        mPages.add(page);
        mChanged = true;
        return page;
    }

    public SpenPageDoc insertPage(int index) {
        checkOpen();
        SpenPageDoc page = new SpenPageDoc(this, mWidth, mHeight);
        // ArrayList.add accepts indexes from 0 up to the page count, where the count appends; any
        // other index throws IndexOutOfBoundsException before the note is marked changed.
        mPages.add(index, page);
        mChanged = true;
        return page;
    }

    public SpenPageDoc getPage(int index) {
        checkOpen();
        if (index < 0 || index >= mPages.size()) {
            throw new IndexOutOfBoundsException("index(" + index + ") is out of range. (page count = " + mPages.size() + ")");
        }
        return mPages.get(index);
    }

    public int getPageCount() {
        return mPages.size();
    }

    public int getPageIndex(SpenPageDoc page) {
        // Returns -1 when the page is not in this note, for example after it was removed.
        return mPages.indexOf(page);
    }

    public void removePage(int index) {
        checkOpen();
        // getPage checks the range first, so a bad index throws before anything is removed.
        SpenPageDoc page = getPage(index);
        mPages.remove(index);
        page.invalidate();
        // Keeps the last edited index inside the list: with 3 pages and index 2, removing page 2
        // leaves 2 pages and index 1; removing the only page gives 0.
        if (mLastEditedPageIndex >= mPages.size()) {
            mLastEditedPageIndex = Math.max(0, mPages.size() - 1);
        }
        mChanged = true;
    }

    /**
     * Package-level hook for pages: a page found in the list becomes the last edited one, and the
     * note is marked changed even when the page is not found.
     */
    void onPageChanged(SpenPageDoc page) {
        int index = mPages.indexOf(page);
        if (index >= 0) {
            mLastEditedPageIndex = index;
        }
        mChanged = true;
    }

    public int getLastEditedPageIndex() {
        return mLastEditedPageIndex;
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void setExtraDataInt(String key, int value) {
        mExtraInt.put(key, value);
        mChanged = true;
    }

    public int getExtraDataInt(String key) {
        Integer value = mExtraInt.get(key);
        // A missing key reads as 0, the same as a stored 0.
        return value == null ? 0 : value;
    }

    public void save(String filePath) throws IOException {
        save(filePath, false);
    }

    /**
     * Writes the note to filePath. With purgeContents the pages' objects are unloaded afterwards.
     */
    public void save(String filePath, boolean purgeContents) throws IOException {
        checkOpen();
        if (filePath == null) {
            throw new IllegalArgumentException("filePath is null.");
        }
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filePath)));
        try {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            out.writeInt(mWidth);
            out.writeInt(mHeight);
            out.writeInt(mOrientation);
            out.writeInt(mLastEditedPageIndex);
            // Entries go out in HashMap order; the reader puts them back into a map, so their
            // order carries no meaning.
            out.writeInt(mExtraInt.size());
            for (Map.Entry<String, Integer> e : mExtraInt.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue());
            }
            out.writeInt(mPages.size());
            for (SpenPageDoc page : mPages) {
                page.write(out);
            }
        } finally {
            // Closing flushes the buffer; an exception from writing or closing skips the steps
            // below, so the pages and the note stay marked changed.
            out.close();
        }
        // Reached only once the whole file is written and closed.
        for (SpenPageDoc page : mPages) {
            page.setChanged(false);
            if (purgeContents) {
                page.unloadObject();
            }
        }
        mChanged = false;
    }

    /**
     * Writes objects to a file of their own, to be read back by restoreObjectList.
     */
    public void backupObjectList(ArrayList<SpenObjectBase> objectList, String filePath) {
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filePath)));
            try {
                // Format: the object count, then each object with its type and template flag
                // first, as restoreObjectList reads it through readObject.
                out.writeInt(objectList.size());
                for (SpenObjectBase object : objectList) {
                    SpenObjectBase.writeObject(out, object);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // IO failures surface as an unchecked IllegalStateException carrying the original
            // message.
            throw new IllegalStateException("E_IO : " + e.getMessage());
        }
    }

    public ArrayList<SpenObjectBase> restoreObjectList(String filePath) {
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
            try {
                // A file whose count or objects do not match what backupObjectList wrote ends in
                // IllegalStateException instead of returning a partial list.
                for (int n = in.readInt(); n > 0; n--) {
                    list.add(SpenObjectBase.readObject(in));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("E_IO : " + e.getMessage());
        }
        return list;
    }

    public void discard() {
        // Writes nothing to disk; the pages are only dropped.
        close();
    }

    public void close() {
        close(false, false);
    }

    public void close(boolean deleteCache, boolean internalCall) {
        // A second call returns at once.
        if (mClosed) {
            return;
        }
        for (SpenPageDoc page : mPages) {
            page.invalidate();
        }
        // After this getPageCount reports 0.
        mPages.clear();
        mClosed = true;
    }
}
