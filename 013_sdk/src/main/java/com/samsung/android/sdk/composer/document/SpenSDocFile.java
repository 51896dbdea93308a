package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.composer.document.util.LockUtil;
import com.samsung.android.sdk.composer.document.util.LogUtil;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Static helpers that act on an SDoc file by its path. Native calls report failure through a
 * return value of -1, 0, null or false and leave the cause in SpenError.getError(), which is then
 * mapped to an exception.
 */
public class SpenSDocFile {

    private static final String TAG = "SpenSDocFile";

    // Cache data store
    private static final int DEFAULT_CACHE_LIMIT_SIZE = 500 * 1024 * 1024;

    /**
     * Gets the most recent date and time (Unix time) the file was modified. It can be used to compare with the file modification time of the application.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @return The most recent modification time
     * @throws IOException The file does not exist
     * @throws SpenSDocUnsupportedVersionException The version of the file is unsupported
     * @throws SpenSDocUnsupportedFileException The file is not an SDoc file type
     */
    public static long getModifiedTime(String sdocFilePath) throws IOException,
                                    SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        // -1 is reserved for failure. This overload always asks the native layer to check for
        // unsupported versions.
        long rtn = SDocFile_getModifiedTime(sdocFilePath, true);
        if (rtn == -1) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Gets the most recent date and time (Unix time) the file was modified. It can be used to compare with the file modification time of the application.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @param checkUnsupportedVersionException Whether to check for SpenSDocUnsupportedVersionException
     * @return The most recent modification time
     * @throws IOException The file does not exist
     * @throws SpenSDocUnsupportedVersionException The version of the file is unsupported
     * @throws SpenSDocUnsupportedFileException The file is not an SDoc file type
     */
    public static long getModifiedTime(String sdocFilePath, boolean checkUnsupportedVersionException) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        // Passing false asks the native call to skip the unsupported-version check.
        long rtn = SDocFile_getModifiedTime(sdocFilePath, checkUnsupportedVersionException);

        if (rtn == -1) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Gets the date and time (Unix time) when the file was created. It can be used to compare with the file creation time of the application.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @return The creation time
     * @throws IOException The file does not exist
     * @throws SpenSDocUnsupportedVersionException The version of the file is unsupported
     * @throws SpenSDocUnsupportedFileException The file is not an SDoc file type
     */
    public static long getCreatedTime(String sdocFilePath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        // Unlike getModifiedTime, failure here is signalled by 0, so a stored creation time of 0
        // is reported as an error.
        long rtn = SDocFile_getCreatedTime(sdocFilePath, true);

        if (rtn == 0) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Gets the date and time (Unix time) when the file was created. It can be used to compare with the file creation time of the application.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @param checkUnsupportedVersionException Whether to check for SpenSDocUnsupportedVersionException
     * @return The creation time
     * @throws IOException The file does not exist
     * @throws SpenSDocUnsupportedVersionException The version of the file is unsupported
     * @throws SpenSDocUnsupportedFileException The file is not an SDoc file type
     */
    public static long getCreatedTime(String sdocFilePath, boolean checkUnsupportedVersionException) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        long rtn = SDocFile_getCreatedTime(sdocFilePath, checkUnsupportedVersionException);
        // As in the one-argument form, 0 rather than -1 marks failure.
        if (rtn == 0) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Check the validity of an SDoc file.
     *
     * @param sdocFilePath Path of SpenSDocFile
     * @throws IOException path does not point to an existing file
     * @throws SpenSDocUnsupportedVersionException Not supported version of the file
     * @throws SpenSDocUnsupportedFileException Invalid SDoc file
     */
    public static void checkValidity(String sdocFilePath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        // Returns silently on success. Any failure surfaces as one of the declared exceptions or
        // an unchecked one.
        if (! SDocFile_checkValidity(sdocFilePath)) {
            throwUncheckedException(SpenError.getError());
        }
    }


    /**
     * Reduces cached data to the given limit size.
     *
     * @param context Context of the running application
     * @param limitSize The limit size of the cache to be held
     * @hide
     */
    private static void trimCache(Context context, int limitSize) {
        Log.d(TAG, "trimCache()");
        boolean rtn = SDocFile_trimCache(context.getFilesDir().getAbsolutePath(), limitSize);
        if (!rtn) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    /**
     * Encrypts the document.
     *
     * @param filePath The path of the SDoc to lock
     * @param password The password to be used to lock the document
     * @throws IOException file path does not point to an existing file
     * @throws SpenSDocUnsupportedFileException Invalid SDoc file
     * @throws SpenSDocUnsupportedVersionException Not supported version of the file
     * @throws IllegalStateException If a document is locked already
     */
    public static void lock(String filePath, String password) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        Log.d(TAG, "lock()");
        File file = new File(filePath);
        // The path is checked before the end tag is parsed, so a missing file gives an IOException
        // with the path passed through LogUtil.logPath.
        if (!file.exists()) {
            throw new IOException("lock() - the file isn't exist.[" + LogUtil.logPath(filePath) +"]");
        }

        EndTagUtil endTag = new EndTagUtil(null);
        endTag.parse(filePath, true);
        // Document type 0 is the only state lock() accepts. Any other value means the file counts
        // as locked already.
        if (endTag.getDocumentType() != 0) {
            throw new IllegalStateException("lock() - the file["+ LogUtil.logPath(filePath) + "] is locked already.");
        }

        // Sets type 1, the only type unlock() accepts. The end tag is written before the contents
        // are encrypted.
        endTag.setDocumentType(1);
        // The parsed created and modified times are set again so the rewritten end tag carries the
        // same values.
        endTag.setCreatedTime(endTag.getCreatedTime());
        endTag.setModifiedTime(endTag.getModifiedTime());
        endTag.update(filePath);

        // Encryption runs last. If it throws, the end tag already written still reports type 1.
        LockUtil.encrypt(filePath, password);
    }

    /**
     * Decrypts the document.
     *
     * @param filePath the path of SDoc to unlock
     * @param password the password to be used to lock the document
     * @throws IOException file path does not point to an existing file
     * @throws SpenSDocUnsupportedFileException Invalid SDoc file
     * @throws SpenSDocUnsupportedVersionException Not supported version of the file
     * @throws IllegalStateException If a document is not locked
     * @throws SpenSDocInvalidPasswordException If the password does not match
     */
    public static void unlock(String filePath, String password) throws IOException, SpenSDocUnsupportedFileException,
            SpenSDocUnsupportedVersionException, SpenSDocInvalidPasswordException {
        Log.d(TAG, "unlock()");
        File file = new File(filePath);
        // A missing file gives an IOException before any parsing is done.
        if (!file.exists()) {
            throw new IOException("unlock() - the file isn't exist.[" + LogUtil.logPath(filePath) + "]");
        }

        EndTagUtil endTag = new EndTagUtil(null);
        endTag.parse(filePath, true);
        // Only type 1 is accepted. Type 0 and every other value are rejected as not locked.
        if (endTag.getDocumentType() != 1) {
            throw new IllegalStateException("lock() - the file["+ LogUtil.logPath(filePath) + "] is not locked.");
        }

        // A type 1 file need not be encrypted, and then only the end tag is reset. Decryption runs
        // before any tag change, so if it throws, for instance on a wrong password, the end tag is
        // left as it was.
        if (endTag.isEncrypted()) {
            LockUtil.decrypt(filePath, password);
        }
        // Clearing the encryption info and returning to type 0 puts the file back in the state
        // lock() accepts.
        endTag.removeEncryptionInfo();
        endTag.setDocumentType(0);
        // The parsed times are set again so the rewritten end tag keeps them.
        endTag.setCreatedTime(endTag.getCreatedTime());
        endTag.setModifiedTime(endTag.getModifiedTime());
        endTag.resetStartPosition(filePath);
        endTag.update(filePath);

    }

    /**
     * Check if the SDoc file is encrypted.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @return {@code true} if the SDoc file is encrypted. Otherwise, it returns {@code false}.
     */
    public static boolean isEncrypted(String sdocFilePath) {
        // Returns the native result directly. No error code is read and no exception is raised.
        return SDocFile_isEncrypted(sdocFilePath);
    }

    /**
     * Check if the SDoc file is locked.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @return {@code true} if the SDoc file is locked. Otherwise, it returns {@code false}.
     */
    public static boolean isLocked(String sdocFilePath) {
        // Returns the native result directly, with no error mapping.
        return SDocFile_isLocked(sdocFilePath);
    }

    /**
     * Check if the specified document has unsaved data.
     *
     * @param context Context of the application
     * @param fileFullPath The full path of the SDoc file
     * @return {@code true} if the document has unsaved data. Otherwise, it returns {@code false}.
     */
    public static boolean hasUnsavedData(Context context, String fileFullPath) {
        // The application's files directory is handed to native code as the place to look, so
        // context must be non-null.
        return SDocFile_hasUnsavedData(context.getFilesDir().getAbsolutePath(), fileFullPath);
    }

    /**
     * Gets the type of the specified document.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @return The document type
     * @throws IOException path does not point to an existing file
     * @throws SpenSDocUnsupportedVersionException Not supported version of the file
     * @throws SpenSDocUnsupportedFileException Invalid SDoc file
     */
    public static int getDocumentType(String sdocFilePath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        int rtn = SDocFile_getDocumentType(sdocFilePath);
        // -1 is reserved for failure. lock() and unlock() treat type 0 as unlocked and type 1 as
        // locked.
        if (rtn == -1) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Gets the title of the specified document.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @return The title set to the document.
     * @throws IOException path does not point to an existing file
     * @throws SpenSDocUnsupportedVersionException Not supported version of the file
     * @throws SpenSDocUnsupportedFileException Invalid SDoc file
     */
    public static String getTitle(String sdocFilePath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        // Same as the two-argument form with the unsupported-version check turned on.
        return getTitle(sdocFilePath, true);
    }

    /**
     * Gets the title of the specified document.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @param checkUnsupportedVersionException Whether to check for SpenSDocUnsupportedVersionException
     * @return The title set to the document.
     * @throws IOException path does not point to an existing file
     * @throws SpenSDocUnsupportedVersionException Not supported version of the file
     * @throws SpenSDocUnsupportedFileException Invalid SDoc file
     */
    public static String getTitle(String sdocFilePath, boolean checkUnsupportedVersionException) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        String rtn = SDocFile_getTitle(sdocFilePath, checkUnsupportedVersionException);
        // A null result is treated as failure, and the cause is read from SpenError.
        if (rtn == null) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Sets reminder settings to the specified document.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @param dataList The reminder data to set to the document
     * @throws IOException path does not point to an existing file
     * @throws SpenSDocUnsupportedVersionException Not supported version of the file
     * @throws SpenSDocUnsupportedFileException Invalid SDoc file
     */
    public static void setReminderData(String sdocFilePath, ArrayList<SpenSDoc.ReminderData> dataList) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException  {
        // false means failure, and the cause is read from SpenError and mapped to an exception.
        if (! SDocFile_setReminderData(sdocFilePath, dataList)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     *  Gets reminder settings of the specified document.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @return The reminder data set to the document.
     * @throws IOException path does not point to an existing file
     * @throws SpenSDocUnsupportedVersionException Not supported version of the file
     * @throws SpenSDocUnsupportedFileException Invalid SDoc file
     */
    public static ArrayList<SpenSDoc.ReminderData> getReminderData(String sdocFilePath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        ArrayList<SpenSDoc.ReminderData> rtn = SDocFile_getReminderData(sdocFilePath);
        // Only null counts as failure. An empty list is returned as a valid result.
        if (rtn == null) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Marks or unmarks the specified document as favorite.
     *
     * @param sdocFilePath The path of SpenSDocFile
     * @param flag {@code true} to mark as favorite. {@code false} to unmark as favorite.
     * @throws IOException path does not point to an existing file
     * @throws SpenSDocUnsupportedVersionException Not supported version of the file
     * @throws SpenSDocUnsupportedFileException Invalid SDoc file
     */
    public static void setFavorite(String sdocFilePath, boolean flag) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        if (! SDocFile_setFavorite(sdocFilePath, flag)){
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets information on whether the corresponding document is included in user's favorites.
     *
     * @param sdocFilePath
     *         The path of SpenSDocFile
     * @return
     *         {@code true} if it is included in favorites. Otherwise, it returns {@code false}.
     */
    public static boolean isFavorite(String sdocFilePath) {
        // Returns the native result directly. Failures raise no exception here.
        return SDocFile_isFavorite(sdocFilePath);
    }


    /**
     * Gets the format version of the document.
     *
     * @param sdocFilePath
     *        The file path of the SDoc file
     * @return
     *        The format version as an integer
     */
    public static int getFormatVersion(String sdocFilePath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        int rtn = SDocFile_getFormatVersion(sdocFilePath);
        // -1 is reserved for failure.
        if (rtn == -1) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Returns the total size of the uncompressed files that have been compressed in an SDoc file.
     *
     * @param sdocFilePath
     *        The file path of the SDoc file
     * @return
     *        The total size of the uncompressed files
     */
    public static long getUncompressedSize(String sdocFilePath) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        long rtn = SDocFile_getUncompressedSize(sdocFilePath);
        // -1 is reserved for failure. Any other value, including 0, is returned as the size.
        if (rtn == -1) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * Removes the cached data of the specified document.
     *
     * <p>Be careful when using this function, because the deleted data can not be recovered from the cache.</p>
     *
     * @param context Context of the application
     * @param fileFullPath The full path of the SDocFile
     * @throws IOException Fail to delete the cache of the document
     */
    public static boolean deleteCacheDirectory(Context context, String fileFullPath) throws IOException {
        // The cache root is the application's files directory, so context must be non-null.
        boolean rtn = SDocFile_deleteCacheDirectory(context.getFilesDir().getAbsolutePath(), fileFullPath);

        if (!rtn) {
            int errno = SpenError.getError();
            switch (errno) {
                // Only error 11 becomes the declared IOException. Every other code goes to
                // SpenError.ThrowUncheckedException.
                case 11:
                    throw new IOException();
                default:
                    SpenError.ThrowUncheckedException(errno);
                    break;
            }
        }
        return rtn;
    }

    /**
     * Maps native error codes to the checked exceptions the public methods declare: 11 to
     * IOException, 13 to SpenSDocUnsupportedFileException, 12 to
     * SpenSDocUnsupportedVersionException and 19 to SpenAlreadyClosedException. Any other code is
     * passed on to SpenError.
     */
    private static void throwUncheckedException(int errno) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        switch (errno) {
            case 11:
                throw new IOException();
            case 13:
                throw new SpenSDocUnsupportedFileException("E_UNSUPPORTED_TYPE : " + "It does not correspond to the SDoc file format");
            case 12:
                throw new SpenSDocUnsupportedVersionException("E_UNSUPPORTED_VERSION : " + "code version can note support this file");
            case 19:
                throw new SpenAlreadyClosedException("SpenSDocFile is already closed");
            default:
                SpenError.ThrowUncheckedException(errno);
                break;
        }
    }

    // Native functions
    private static native long SDocFile_getModifiedTime(String sdocFilePath, boolean checkUnsupportedVersionException);
    private static native long SDocFile_getCreatedTime(String sdocFilePath, boolean checkUnsupportedVersionException);
    private static native boolean SDocFile_checkValidity(String sdocFilePath);
    private static native boolean SDocFile_trimCache(String cacheDirPath, int limitSize);
    private static native boolean SDocFile_hasUnsavedData(String filesDirPath, String fileFullPath);

    private static native int SDocFile_getDocumentType(String sdocFilePath);
    private static native String SDocFile_getTitle(String sdocFilePath, boolean checkUnsupportedVersionException);
    private static native boolean SDocFile_setReminderData(String sdocFilePath, ArrayList<SpenSDoc.ReminderData> dataList);
    private static native ArrayList<SpenSDoc.ReminderData> SDocFile_getReminderData(String sdocFilePath);
    private static native boolean SDocFile_isFavorite(String sdocFilePath);

    private static native long SDocFile_getUncompressedSize(String sdocFilePath);
    private static native boolean SDocFile_isLocked(String sdocFilePath);
    private static native boolean SDocFile_isEncrypted(String sdocFilePath);
    private static native boolean SDocFile_deleteCacheDirectory(String filesDirPath, String fileFullPath);
    private static native int SDocFile_getFormatVersion(String sdocFilePath);
    private static native boolean SDocFile_setFavorite(String sdocFilePath, boolean flag);
}
