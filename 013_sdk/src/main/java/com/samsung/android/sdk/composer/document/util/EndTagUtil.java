/*
 * Reads and writes the end tag, a trailing metadata block that ends with a fixed 25-byte marker
 * string. The block holds revision, timestamps, title, favorite and lock flags, encryption
 * parameters, document type and reminder entries. writeBytes lays the block out with big-endian
 * fields, then fills in its size, format version and flexible-area offset at the front. The int
 * just before the marker gives the distance back to the block's start, which is how
 * resetStartPosition, parse and makeFile find the block inside a larger file. mStartPosition ties
 * the calls together: it is set by writeBytes, resetStartPosition or parse, and update later
 * truncates the file there before writing again.
 */
package com.samsung.android.sdk.composer.document.util;

import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class EndTagUtil extends ComponentUtil {
    private static final String TAG = "SDocEndTag";
    /**
     * Joined to the save directory by the constructor and again by changeCacheDir to form
     * mFilePath.
     */
    public static final String DATA_FILE_NAME_END_TAG = "endtag.dat";
    /**
     * Written into every block as the lowest code version able to read it; parse rejects files
     * whose stored minimum is above 27.
     */
    private static final int MINIMUM_FORMAT_VERSION = 19;

    private static final int OS_TYPE_WIN32 = 0;
    private static final int OS_TYPE_ANDROID = 1;
    private static final int OS_TYPE_UWP = 2;

    /**
     * The lock bit is only read, in parse, where it sets the document type to 1; getPropertyFlag
     * only produces the favorite bit.
     */
    private static final int PROPERTY_FLAG_LOCK = 0x0001;
    private static final int PROPERTY_FLAG_FAVORITE = 0x0002;

    /**
     * Each field bit announces one optional flexible-area block; writeBytes and parse handle them
     * in the same order: encryption, then document type, then reminders.
     */
    private static final int FIELD_FLAG_ENCRYPTION_INFO = 0x0001;
    private static final int FIELD_FLAG_DOCUMENT_TYPE = 0x0002;
    private static final int FIELD_FLAG_REMINDER_DATA = 0x0004;

    private String mFilePath = null;

    /**
     * One-shot flags: a value set through a setter is written once, and the flag is then cleared
     * so the following write falls back to the current time.
     */
    private boolean mSetModifiedTime = false;
    private boolean mSetCreatedTime = false;
    private boolean mSetFileModifiedTime = false;

    /**
     * Byte offset of the block within the file that holds it; it is 0 for a standalone file and
     * further in when the block is appended to other data.
     */
    private long mStartPosition = 0;

    /**
     * Total block length including the marker, taken from the file after a write or read from the
     * first header int by parse.
     */
    private int mSizeOfEndTag = 0;
    private int mPropertyFlag = 0;
    private int mFieldCheckFlag = 0;
    private int mFileRevision = 0;
    private long mModifiedTime = 0;

    private int mMinimumFormatVersion = 0;

    // version 8 : 8
    private long mCreatedTime = 0;

    // version 9 : 8
    private long mUncompressedSize = 0;

    // version 11 : (*)
    private String mTitle = null;

    // property
    private boolean mFavoriteFlag = false;

    // version 24 : (*)
    private long mFileCreatedTime = 0;
    private long mFileModifiedTime = 0;

    //version 26 : (*)
    private int mMadeOsType = OS_TYPE_ANDROID;

    // field
    private int mEncryptionSize = 0;
    /**
     * Kept by reference; the encryption block is written only when all three arrays are non-null
     * and mEncryptionSize is positive.
     */
    private byte[] mEncryptionIv = null;
    private byte[] mEncryptionSalt = null;
    private byte[] mEncryptionKey = null;
    private int mDocumentType = 0;
    /**
     * Replaced by a new empty list at the start of every parse, so entries from an earlier read
     * are never carried over.
     */
    private ArrayList<ReminderDataUtil> mReminderDataSet = null;

    public EndTagUtil(String savePath) {
        mFilePath = savePath + "/" + DATA_FILE_NAME_END_TAG;
    }

    /**
     * Rebuilds the property bits from the current fields on every write rather than reusing the
     * value parse read.
     */
    private int getPropertyFlag() {
        mPropertyFlag = 0;
        if (mFavoriteFlag) {
            mPropertyFlag |= PROPERTY_FLAG_FAVORITE;
        }

        return mPropertyFlag;
    }

    /**
     * Rebuilds the field bits so they match which flexible-area blocks are present; for example,
     * an empty reminder list leaves bit 0x0004 clear, and parse then reads no reminder count.
     */
    private int getFieldCheckFlag() {
        mFieldCheckFlag = 0;
        if ((mEncryptionIv != null) && (mEncryptionSalt != null) && (mEncryptionKey != null)) {
            mFieldCheckFlag |= FIELD_FLAG_ENCRYPTION_INFO;
        }

        if (mDocumentType != 0) {
            mFieldCheckFlag |= FIELD_FLAG_DOCUMENT_TYPE;
        }

        if (mReminderDataSet != null && mReminderDataSet.size() > 0) {
            mFieldCheckFlag |= FIELD_FLAG_REMINDER_DATA;
        }

        return mFieldCheckFlag;
    }

    public int getFileRevision() {
        return mFileRevision;
    }

    public void resetFileRevision() {
        mFileRevision = 0;
        mIsChanged = true;
    }

    /**
     * Negative times are ignored. An accepted value is written by the next write only, after which
     * writes go back to stamping the current time.
     */
    public void setModifiedTime(long time) {
        if (time < 0) {
            return;
        }
        mSetModifiedTime = true;
        mModifiedTime = time;
        mIsChanged = true;
    }

    public long getModifiedTime() {
        return mModifiedTime;
    }

    /**
     * Unlike the modified time, an unset created time is only filled in on write while it is still
     * 0 or less, so it stays fixed after the first save.
     */
    public void setCreatedTime(long time) {
        if (time < 0) {
            return;
        }
        mSetCreatedTime = true;
        mCreatedTime = time;
        mIsChanged = true;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public long getFileCreatedTime() {
        return mFileCreatedTime;
    }

    /**
     * Same one-shot rule as setModifiedTime, applied to the file modification time field added in
     * version 24.
     */
    public void setFileModifiedTime(long time) {
        if (time < 0) {
            return;
        }
        mSetFileModifiedTime = true;
        mFileModifiedTime = time;
        mIsChanged = true;
    }

    public long getFileModifiedTime() {
        return mFileModifiedTime;
    }

    public void increaseFileRevision() {
        mFileRevision++;
        mIsChanged = true;
    }

    public void setEncryptionInfo(int size, byte[] salt, byte[] iv, byte[] key) {
        mEncryptionSize = size;
        mEncryptionSalt = salt;
        mEncryptionIv = iv;
        mEncryptionKey = key;
        mIsChanged = true;
    }

    public void removeEncryptionInfo() {
        mEncryptionSize = 0;
        mEncryptionSalt = null;
        mEncryptionIv = null;
        mEncryptionKey = null;
    }

    public int getSize() {
        return mSizeOfEndTag;
    }

    /**
     * Needs a positive size and a key; the salt and IV are not checked here.
     */
    public boolean isEncrypted() {
        if ((mEncryptionSize > 0) && (mEncryptionKey != null)) {
            return true;
        } else {
            return false;
        }
    }

    public int getEncryptionSize() {
        return mEncryptionSize;
    }

    public byte[] getEncryptionIv() {
        return mEncryptionIv;
    }

    public byte[] getEncryptionSalt() {
        return mEncryptionSalt;
    }

    public byte[] getEncryptionKey() {
        return mEncryptionKey;
    }

    public int getMinimumFormatVersion() {
        return mMinimumFormatVersion;
    }

    public void setUncompressedSize(long size) {
        mUncompressedSize = size;
    }

    public long getUncompressedSize() {
        return mUncompressedSize;
    }

    public void setDocumentType(int type) {
        mDocumentType = type;
        mIsChanged = true;
    }

    public int getDocumentType() {
        return mDocumentType;
    }

    public void setTitle(String text) {
        Log.d(TAG, "setTitle() start!");
        mTitle = text;
        mIsChanged = true;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns early on an unchanged value so mIsChanged is not raised without a real change.
     */
    public void setFavorite(boolean flag) {
        if (mFavoriteFlag == flag) {
            return;
        }
        mFavoriteFlag = flag;
        mIsChanged = true;
    }

    public boolean isFavorite() {
        return mFavoriteFlag;
    }

    public void setReminderData(ArrayList<ReminderDataUtil> data) {
        Log.d(TAG, "setReminderData() start! " + getCurrentFormatVersion());
        mReminderDataSet = data;
        mIsChanged = true;
    }

    public ArrayList<ReminderDataUtil> getReminderData() {
        Log.d(TAG, "getReminderData() start! " + getCurrentFormatVersion());
        return mReminderDataSet;
    }

    @Override
    public void writeFile() throws IOException {
        Log.d(TAG, "writeFile() start");
        // writeFile writes to mFilePath with ".bak" appended, not to mFilePath itself, always
        // starting at offset 0.
        String tempPath =  mFilePath + ".bak";
        RandomAccessFile raf = new RandomAccessFile(tempPath, "rw");
        mStartPosition = 0;
            
        try {
            writeBytes(raf);
        } finally {
            raf.close();                
        }
        Log.d(TAG, "writeFile() end");
    }

    public void writeBytes(String path, boolean appendMode) throws IOException {
        Log.d(TAG, "writeBytes() start");
        RandomAccessFile raf = new RandomAccessFile(path, "rw");

        if (appendMode) {
            // In append mode the block starts after the existing content, so the tail pointer
            // later written inside the block still leads back to this offset.
            mStartPosition = raf.length();
        } else {
            mStartPosition = 0;
        }

        try {
            writeBytes(raf);
        } finally {
            raf.close();
        }
        Log.d(TAG, "writeBytes() end");
    }

    public void resetStartPosition(String filePath) throws IOException, SpenSDocUnsupportedFileException {
        Log.d(TAG, "resetStartPosition() start");
        RandomAccessFile raf = new RandomAccessFile(filePath, "r");

        try {
            // Fast path: the marker is normally the last 25 bytes of the file.
            raf.seek(raf.length() - 25);
            StringBuilder endTag = new StringBuilder();
            for (int i = 0; i < 25; i++) {
                endTag.append((char) raf.readByte());
            }

            long endTagPos = 0;
            if (!endTag.toString().equals("Document for SAMSUNG Note")) { // slow read
                // Slow path for files with trailing bytes after the marker; this search scans
                // backward from the end.
                if ((endTagPos = searchStringOfFile(raf, "Document for SAMSUNG Note")) < 0) {
                    throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
                }
            } else { // fast read
                endTagPos = raf.length() - 25;
            }
            
            // The 4-byte int just before the marker holds the distance from the block's start to
            // the marker.
            raf.seek(endTagPos - (Integer.SIZE / Byte.SIZE));
            int startOffset = raf.readInt();
            raf.seek(endTagPos - startOffset);                // start position of the end tag data
            mStartPosition = raf.getFilePointer();
        } finally {
            raf.close();
        }
        Log.d(TAG, "resetStartPosition() end");
    }

    public void update(String filePath) throws IOException {
        Log.d(TAG, "update() start");
        RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
        // Cuts the old block (and anything after it) before rewriting; with mStartPosition 0 no
        // cut happens here, though writeBytes still trims the tail.
        if (mStartPosition != 0) {
            raf.setLength(mStartPosition);
        }

        try {
            writeBytes(raf);
        } finally {
            raf.close();
        }
        Log.d(TAG, "update() end");
    }

    /**
     * Fixed part is 52 bytes before the title: six ints, the modified time, the minimum version,
     * the created time and the uncompressed size; the file times and OS type follow the title.
     */
    private void writeBytes(RandomAccessFile raf) throws IOException {
        raf.seek(mStartPosition);

        // Size, version and flexible-area offset are only known after everything else is written,
        // so zeros reserve their slots and are overwritten at the end.
        raf.writeInt(0);  // temp. size of endtag
        raf.writeInt(0);  // temp. format version
        raf.writeInt(0);  // temp. flexible area offset

        raf.writeInt(getPropertyFlag());
        raf.writeInt(getFieldCheckFlag());
        raf.writeInt(mFileRevision);

        // modified time
        long currentTime = System.currentTimeMillis();
        // A value passed to setModifiedTime is kept once; otherwise every write stamps the current
        // time.
        if (mSetModifiedTime) {
            mSetModifiedTime = false;
        } else {
            mModifiedTime = currentTime;
        }

        raf.writeLong(mModifiedTime);
        raf.writeInt(MINIMUM_FORMAT_VERSION);

        // created time
        if (mSetCreatedTime) {
            mSetCreatedTime = false;
        } else if (mCreatedTime <= 0) {
            mCreatedTime = currentTime;
        }
        raf.writeLong(mCreatedTime);

        // uncompressed size
        raf.writeLong(mUncompressedSize);

        // title
        writeString(raf, mTitle);

        // file creation time
        if (mFileCreatedTime <= 0) {
            mFileCreatedTime = currentTime;
        }
        raf.writeLong(mFileCreatedTime);

        // file modification time
        if (mSetFileModifiedTime) {
            mSetFileModifiedTime = false;
        } else {
            mFileModifiedTime = currentTime;
        }
        raf.writeLong(mFileModifiedTime);

        raf.writeInt(mMadeOsType);

        // flexible area
        long startFlexibleAreaPosition = raf.getFilePointer() - mStartPosition;
        // flexible area > encryption
        if ((mEncryptionSize > 0) && (mEncryptionIv != null)
            && (mEncryptionSalt != null) && (mEncryptionKey != null)) {
            raf.writeInt(mEncryptionSize);
            raf.writeInt(mEncryptionSalt.length);
            raf.write(mEncryptionSalt);
            raf.writeInt(mEncryptionIv.length);
            raf.write(mEncryptionIv);
            raf.writeInt(mEncryptionKey.length);
            raf.write(mEncryptionKey);
        }

        // flexible area > document type
        if (mDocumentType != 0) {
            raf.writeInt(mDocumentType);
        }

        // Reminder entries are a count followed by entries that each begin with their own size.
        if (mReminderDataSet != null && mReminderDataSet.size() > 0) {
            raf.writeInt(mReminderDataSet.size());

            for (ReminderDataUtil data : mReminderDataSet) {
                // The size patched in below spans from this int to the end of the entry, so it
                // includes its own 4 bytes; a 20-byte UUID string plus the 8-byte time gives 4 +
                // 20 + 8 = 32.
                long reminderDataSizePos = raf.getFilePointer();
                raf.writeInt(0);     // temp. size of the reminder item.
                writeString(raf, data.reminderUuid);
                raf.writeLong(data.time);

                // writing the size of a reminder item.
                long cur = raf.getFilePointer();
                raf.seek(reminderDataSizePos);
                raf.writeInt((int) (cur - reminderDataSizePos));
                raf.seek(cur);
            }
        }

        // offset from the start of the end tag data to the end tag string
        raf.writeInt(((int) (raf.getFilePointer() - mStartPosition)) + (Integer.SIZE / Byte.SIZE));

        // end tag
        raf.writeBytes("Document for SAMSUNG Note");
        // Trims bytes left over from a longer earlier block. The offset int written just before
        // the marker equals the marker's distance from the block start: with start 0 and 120 bytes
        // written it stores 124, and 124 − 124 leads readers back to 0.
        raf.setLength(raf.getFilePointer());

        // endtag size
        raf.seek(mStartPosition);
        // Everything from the block start to the new file end, marker included.
        mSizeOfEndTag = (int) (raf.length() - mStartPosition);
        raf.writeInt(mSizeOfEndTag);
        // The version written here is the same 27 that parse compares against the stored minimum
        // version.
        raf.writeInt(27);	// current format version
        raf.writeInt((int) startFlexibleAreaPosition);	// flexible area offset
    }

    @Override
    public void readFile()
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        Log.d(TAG, "readFile() start");
        // Reads the standalone file at mFilePath. Unlike parse, it has no slow search, so the
        // marker must be the file's last 25 bytes.
        RandomAccessFile raf = new RandomAccessFile(mFilePath, "r");
        
        // check the end tag
        try {
            raf.seek(raf.length() - 25);
            StringBuilder endTag = new StringBuilder();
            for (int i = 0; i < 25; i++) {
                endTag.append((char) raf.readByte());
            }

            if (!endTag.toString().equals("Document for SAMSUNG Note")) {
                throw new IOException("Fail to load end tag data file. It is invalid.");
            }
            
            // A standalone end tag file begins with the block itself, so parsing starts at offset
            // 0.
            raf.seek(0);
            
            parse(raf, true);
        } finally {
            raf.close();
        }
    }

    @Override
    public String[] getFileNames() {
        String[] rtn = new String[1];
        rtn[0] = mFilePath;
        return rtn;
    }

    /**
     * Finds the end tag inside an in-memory copy of a whole document, using only the first size
     * bytes of buf, and writes just that block to filePath.
     */
    public static void makeFile(byte[] buf, int size, String filePath) throws IOException, SpenSDocUnsupportedFileException {
        // get start pos of endtag
        if (buf == null || size < 25 || size > buf.length) {
            throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
        }
        int curIndex = size - 25;

        StringBuilder endTag = new StringBuilder();
        for (int i = curIndex; i < size; i++) {
            endTag.append((char) buf[i]);
        }

        int endTagPos = 0;
        if (!endTag.toString().equals("Document for SAMSUNG Note")) {
            // The marker is not at the very end, so the buffer is scanned backward in 1024-byte
            // windows, taking the last match in each window.
            int readSize = 1024;
            int pos = size - readSize;
            if (pos < 0) {
                // With size 1500 the first window is [476, 1500); stepping back gives pos −548,
                // which shrinks the window to 476 bytes at pos 0.
                readSize = readSize + pos;
                pos = 0;
            }
            int index = 0;
            while (pos > -1) {
                String text = new String(buf, pos, readSize, StandardCharsets.US_ASCII);
                if ((index = text.lastIndexOf("Document for SAMSUNG Note")) != -1) {
                    endTagPos = pos + index;
                    break;
                }

                if (pos == 0) {
                    endTagPos = -1;
                    break;
                } else {
                    pos -= readSize;
                    if (pos < 0) {
                        readSize = readSize + pos;
                        pos = 0;
                    }
                }
            }

            if (endTagPos < 0) {
                throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
            }
        } else {
            endTagPos = curIndex;
        }

        // get start pos of end tag data
        curIndex = endTagPos - (Integer.SIZE / Byte.SIZE);
        // The 4-byte tail offset must fit before the marker.
        if (curIndex < 0) {
            throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
        }
        // Big-endian decode, matching the order RandomAccessFile.writeInt uses in writeBytes.
        int startOffset = ((0xFF & buf[curIndex]) << 24 | (0xFF & buf[curIndex + 1]) << 16 |
                (0xFF & buf[curIndex + 2]) << 8 | (0xFF & buf[curIndex + 3]));
        int startPos = endTagPos - startOffset;
        // Rejects offsets that would place the block start before the buffer or past its used
        // length.
        if (startOffset < 0 || startPos < 0 || startPos > size) {
            throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
        }

        // write file
        FileOutputStream fos = new FileOutputStream(filePath);
        try {
            // Copies from the block start through the marker, giving the same layout readFile
            // expects.
            fos.write(buf, startPos, size - startPos);
        } finally {
            fos.close();
        }
    }

    /**
     * Parses a block that may sit at the end of a larger file, locating it through the marker and
     * the tail offset before handing over to the private parse.
     */
    public void parse(String filePath,
                      boolean checkUnsupportedVersionException)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        RandomAccessFile raf = new RandomAccessFile(filePath, "r");

        // check the end tag
        try {
            raf.seek(raf.length() - 25);
            StringBuilder endTag = new StringBuilder();
            for (int i = 0; i < 25; i++) {
                endTag.append((char) raf.readByte());
            }

            long endTagPos = 0;
            if (!endTag.toString().equals("Document for SAMSUNG Note")) { // slow read
                if ((endTagPos = searchStringOfFile(raf, "Document for SAMSUNG Note")) < 0) {
                    throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
                }
            } else { // fast read
                endTagPos = raf.length() - 25;
            }

            // Same tail lookup as resetStartPosition; the file pointer is left at the block start
            // because the private parse reads from there.
            raf.seek(endTagPos - (Integer.SIZE / Byte.SIZE));
            int startOffset = raf.readInt();
            raf.seek(endTagPos - startOffset);                // start position of the end tag data
            parse(raf, checkUnsupportedVersionException);
        } finally {
            raf.close();
        }
    }

    /**
     * Reads one block starting at the current file pointer and fills the fields; fields newer than
     * the stored format version keep their previous values.
     */
    private void parse(RandomAccessFile raf, boolean checkUnsupportedVersionException)
            throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException { // read the end tag
        Log.d(TAG, "parse() - check [" + checkUnsupportedVersionException +"]");

        mReminderDataSet = new ArrayList<>();

        // start position of endtag
        mStartPosition = raf.getFilePointer();
        // The block start is taken from the pointer the caller left, so update and
        // resetStartPosition can truncate here.
        mSizeOfEndTag = raf.readInt();

        // current format version
        mCurrentFormatVersion = raf.readInt();
        // Versions below 6 have no layout this code knows.
        if (mCurrentFormatVersion < 6) {
            throw new SpenSDocUnsupportedFileException("Unsupported format version[" + mCurrentFormatVersion + "]!!");
        }

        int flexibleAreaOffset = raf.readInt(); // start position of flexible area

        mPropertyFlag = raf.readInt(); // property flag
        // A set lock bit counts as document type 1; a document type field in the flexible area,
        // read later, overrides it.
        if ((mPropertyFlag & PROPERTY_FLAG_LOCK) != 0) {// lock flag
            mDocumentType = 1;
        }

        if ((mPropertyFlag & PROPERTY_FLAG_FAVORITE) != 0) {// favorite flag
            mFavoriteFlag = true;
        } else {
            mFavoriteFlag = false;
        }

        mFieldCheckFlag = raf.readInt(); // field check flag
        mFileRevision = raf.readInt();  // revision of file
        mModifiedTime = raf.readLong();  // modified time
        
        mMinimumFormatVersion = raf.readInt(); // minimum format version
        // The check can be turned off by callers that only need the fields and accept a newer
        // minimum version.
        if (checkUnsupportedVersionException && (27 < mMinimumFormatVersion)) {
            throw new SpenSDocUnsupportedVersionException(
                    "current code version[27] can not support this file[" + mMinimumFormatVersion +"].");
        }      

        // Each field is present only from the format version noted beside its declaration, so
        // older files stop earlier in the fixed part.
        if (mCurrentFormatVersion >= 8) {
            mCreatedTime = raf.readLong();       // CTime
        }
        
        if (mCurrentFormatVersion >= 9) {
            mUncompressedSize = raf.readLong(); // uncompressed size
        }

        if (mCurrentFormatVersion >= 11) {
            mTitle = readString(raf);
        }

        if (mCurrentFormatVersion >= 24) {
            mFileCreatedTime = raf.readLong();
        }

        if (mCurrentFormatVersion >= 24) {
            mFileModifiedTime = raf.readLong();
        }

        if (mCurrentFormatVersion >= 26) {
            mMadeOsType = raf.readInt();
        }

        // flexible area >  jump to the start position of the flexible area
        raf.seek(mStartPosition + flexibleAreaOffset);
        // The flexible area was entered through the stored offset, so unknown fixed fields from
        // newer versions are skipped.
        if ((mFieldCheckFlag & FIELD_FLAG_ENCRYPTION_INFO) != 0) {// encryption
            mEncryptionSize = raf.readInt();

            int size = raf.readInt();
            // Each length is checked against the bytes left before allocating, so a corrupt length
            // cannot create an oversized array.
            checkDataSize(raf, size);
            mEncryptionSalt = new byte[size];
            int readCount = 0;
            // A short read is only logged; the array keeps its full size with zeros in the unread
            // tail.
            if ((readCount = raf.read(mEncryptionSalt)) != size) {
                Log.d(TAG, "readFile() - E1 read fail. expected [" + size + "], actually [" + readCount + "]");
            }

            size = raf.readInt();
            checkDataSize(raf, size);
            mEncryptionIv = new byte[size];
            if ((readCount = raf.read(mEncryptionIv)) != size) {
                Log.d(TAG, "readFile() - E2 read fail. expected [" + size + "], actually [" + readCount + "]");
            }

            size = raf.readInt();
            checkDataSize(raf, size);
            mEncryptionKey = new byte[size];
            if ((readCount = raf.read(mEncryptionKey)) != size) {
                Log.d(TAG, "readFile() - E3 read fail. expected [" + size + "], actually [" + readCount + "]");
            }
        }

        if ((mFieldCheckFlag & FIELD_FLAG_DOCUMENT_TYPE) != 0) {// document type
            mDocumentType = raf.readInt();

            // Files older than version 12 store the type one lower, so a stored 0 becomes 1.
            if (mCurrentFormatVersion < 12) {
                mDocumentType++;
            }
        }

        // reminder data
        if ((mFieldCheckFlag & FIELD_FLAG_REMINDER_DATA) == FIELD_FLAG_REMINDER_DATA) {
            // The count is not validated; each entry's own size field is what moves the pointer
            // on.
            int dataCnt = raf.readInt();

            for (int i = 0; i < dataCnt; i++) {
                ReminderDataUtil data = new ReminderDataUtil();

                long reminderDataStartPos = raf.getFilePointer();
                int reminderDataSize = raf.readInt();
                data.reminderUuid = readString(raf);
                data.time = raf.readLong();
                // Seeking by the stored entry size skips any extra fields that a newer writer
                // appended to an entry.
                mReminderDataSet.add(data);

                // Repositioning to match the size of the written data.
                raf.seek(reminderDataStartPos + reminderDataSize);
            }
        }

        Log.d(TAG, "readFile() end");
    }

    /**
     * Throws when size is negative or larger than the bytes between the file pointer and the end
     * of the file.
     */
    private static void checkDataSize(RandomAccessFile raf, int size) throws IOException {
        if (size < 0 || size > raf.length() - raf.getFilePointer()) {
            throw new IOException("Fail to load end tag data file. Invalid data size [" + size + "].");
        }
    }

    /**
     * Returns the absolute position of the last occurrence of key found when scanning backward
     * from the end of the file, or −1 when none is found or any exception occurs.
     */
    private long searchStringOfFile(RandomAccessFile raf, String key) {
        long rnt = -1;

        try {
            int keyLength = key.length();

            int bufferSize = 1024;
            byte[] buf = new byte[bufferSize];

            // Files shorter than one buffer are read from offset 0 in a single pass.
            long pos = raf.length() - bufferSize;
            if (pos < 0) {
                pos = 0;
            }
            int index = 0;

            raf.seek(pos);

            while (raf.read(buf, 0, bufferSize) > -1) {
                String text = new String(buf, StandardCharsets.US_ASCII);
                // lastIndexOf keeps the match nearest the file end within this window.
                if ((index = text.lastIndexOf(key)) != -1) {
                    if (pos < 0) {
                        pos = 0;
                    }
                    rnt = pos + index;
                    break;
                }

                // For the 25-byte key each step goes back 1000 bytes, so neighbouring windows
                // share 24 bytes and a key lying across a window border still appears whole in one
                // of them.
                if (pos <= 0) {
                    break;
                } else {
                    // step back with an overlap so a key across chunk borders is found
                    pos = pos - (bufferSize - keyLength + 1);
                    if (pos < 0) {
                        pos = 0;
                    }

                    raf.seek(pos);
                }
            }
        } catch (Exception e) {
            // Any failure, including an I/O error, ends the search and leaves the result at −1.
            Log.e(TAG, "searchStringofFile()" + e.toString());
        }

        return rnt;
    }

    @Override
    public void changeCacheDir(String newPath) {
        // A null path keeps the current mFilePath.
        if (newPath == null) {
            Log.i(TAG, "changeCacheDir() - newPath is null");
            return;
        }

        mFilePath = newPath + "/" + DATA_FILE_NAME_END_TAG;
    }
}
