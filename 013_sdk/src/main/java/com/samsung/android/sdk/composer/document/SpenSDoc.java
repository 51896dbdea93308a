package com.samsung.android.sdk.composer.document;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenExceedImageLimitException;
import com.samsung.android.sdk.composer.document.exception.SpenExceedTextLimitException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocCancelException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.composer.document.util.LockUtil;
import com.samsung.android.sdk.composer.document.util.LogUtil;
import com.samsung.android.sdk.composer.document.util.SpenSDocUtil;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * This class allows you to create a document that contains handwritten
 * contents such as strokes or text.
 * </p>
 * <p>
 * An SpenSDoc should be closed to release native resources when it is not
 * used.</br> SpenSDoc object can be closed by user or Java VM (Virtual
 * Machine) finalize method is called. In case of a large number of SpenSDoc
 * objects are used, you should close SpenSDoc objects manually.
 * </p>
 *
 *<br/> &nbsp;&nbsp;&nbsp;<b>Notice:</b>
 *<br/> &nbsp;&nbsp;&nbsp;is NOT supported for SNotebooks(SNB) or Smemos(SPD) or Templates(STD) file
 *<br/> &nbsp;&nbsp;&nbsp;target API : 
 *<br/> &nbsp;&nbsp;&nbsp;{@link #setThumbnailMaxCount(int)}, {@link #getThumbnailMaxCount()},
 *<br/> &nbsp;&nbsp;&nbsp;{@link #setTextMaxCount(int)}, {@link #getTextMaxCount()},
 *<br/> &nbsp;&nbsp;&nbsp;{@link #setSearchData(ArrayList)},
 *<br/> &nbsp;&nbsp;&nbsp;{@link #getSearchData()},
 *<br/> &nbsp;&nbsp;&nbsp;{@link #setReminderData(ArrayList)},
 *<br/> &nbsp;&nbsp;&nbsp;{@link #getReminderData()}.
 * 
 */
public class SpenSDoc {
    final private static String TAG = "SpenSDoc";

    /**
     * @hide
     */
    private int mHandle = 0;

    /**
     * The leading slash is needed because this is appended directly to the files directory path.
     */
    private final String SDOC_TEMP_PATH = "/SPenSDK30/SdocTemp";
    /**
     * Non-null only between a successful decryption in preConstruct and the cleanup in
     * postConstruct. While it is set, init hands this path to the engine instead of the caller's
     * path.
     */
    private String mTempFilePath = null;
    private String mTempDirPath = null;

    /**
     * @hide
     */
    private static final String EXTRA_VALUE_LOCK_CONFIRMED = "CONFIRMED_PASSWORD";
    /**
     * @hide
     */
    private static final int UNLOCKED_SDOC = 0;
    /**
     * @hide
     */
    private static final int LOCKED_SDOC = 1;
    /**
     * @hide
     */
    private static final int LOCKED_SPD = 2;
    /**
     * @hide
     */
    private static final int LOCKED_SNB = 3;
    /**
     * @hide
     */
    private static final int LOCKED_TMEMO = 4;

    /**
     * Structure for cursor position information.
     *
     */
    public static class CursorInfo {
        /**
         * A text index of the page
         */
        public int index;

        /**
         * A character position in text.
         */
        public int pos;

        /**
         * CursorInfo() - Creates CursorInfo object.
         * 
         */
        public CursorInfo() {
        }

        /**
         * CursorInfo(int _index, int _pos) - Creates CursorInfo object.
         * 
         * @param _index
         *            Index value of the text.
         * @param _pos
         *            Position value of character.
         */
        public CursorInfo(int _index, int _pos) {
            index = _index;
            pos = _pos;
        }
    }

    /**
     * Structure for search information.
     *
     */
    public static class SearchData {

        public static final int CONTENT_TYPE = 0;
        public static final String CONTENT_TYPE_TEXTBOX = "textbox";
        public static final String CONTENT_TYPE_STROKE = "stroke";

        /**
         * @hide
         */
        public boolean hasVisualCue = false;
        /**
         * @hide
         */
        public Rect rect = null; // For write
        /**
         * @hide
         */
        public String text = null; // For read
        /**
         * @hide
         */
        public String filePath = null;
        /**
         * @hide
         */
        public int pageWidth = 0;
        /**
         * @hide
         */
        public HashMap<Integer, String> customData = null;
    }

    /**
     * @hide
     */
    public static class ReminderData {
        public String reminderUUID = null;
        public long time = 0;
    };

    /**
     * Listener to inform about the events of exceeding text limit.
     * 
     * @see SpenSDoc#setContentTextChangedListener(ContentTextChangedListener)
     *
     */
    public interface ContentTextChangedListener {

        /**
         * When adding a text to {@link SpenContentText} object, it will be
         * called if the maximum length of strings for SpenSDoc document is
         * reached.
         * 
         * @param spenSDoc
         *            SpenSDoc object.
         * @param text
         *            SpenContentText object.
         * @param isValid
         *            Indicates whether it exceeds or not. If it returns true, a
         *            string is being added without any thresholds. In addition
         *            if it returns false, the function will fail, saying in IDE
         *            log that number of texts are beyond its limitation.
         */
        void onExceedSDocTextLimit(SpenSDoc spenSDoc, SpenContentText text, boolean isValid);

        /**
         * When adding a text to a title of SpenContentText object, it will be
         * called if the maximum length of strings for SpenSDoc document is
         * reached.
         * 
         * @param spenSDoc
         *            SpenSDoc object.
         * @param text
         *            SpenContentText object.
         * @param isValid
         *            Indicates whether it exceeds or not. If it returns true, a
         *            string is being added without any thresholds. In addition
         *            if it returns false, the function will fail, saying in IDE
         *            log that number of texts are beyond its limitation.
         */
        void onExceedSDocTitleLimit(SpenSDoc spenSDoc, SpenContentText text, boolean isValid);
    }

    /**
     * Listener for changing contents in the document.
     * <p>
     * This can be useful when the application uses a worker thread for IO in
     * the document. it is called when there is change the flag of data content
     * or task content. (Thumbnails are excluded)
     * </p>
     * 
     * @see SpenSDoc#registContentListener(int, ContentEventListener)
     *
     */
    public interface ContentEventListener {

        /**
         * Indicates that the value of a content is changed.
         */
        public static final int CHANGED_CONTENT = 0;
        /**
         * Indicates that the value of a taskContent is changed.
         */
        public static final int CHANGED_TASK = 1;

        /**
         *@hide
         */
        public static final int CHANGED_TEXT = 2;

        /**
         * Called when the content or the task content of document is changed.
         * 
         * @param doc
         *            SpenSDoc object of changed contents.
         * @param changedContents
         *            List of changed SpenContentBase objects.
         * @param contentIndexes
         *            List of indexes of changed SpenContentBase objects.
         * @param changedType
         *            List of changed type of changedContents objects. It will be
         *            {@link #CHANGED_CONTENT} or {@link #CHANGED_TASK}.
         * @param changedFlag
         *            List of changed flag of changedContents objects.
         * @see SpenContentBase#getChangedFlag()
         */
        public void onContentChanged(SpenSDoc doc, ArrayList<SpenContentBase> changedContents,
                ArrayList<Integer> contentIndexes, ArrayList<Integer> changedType, ArrayList<Integer> changedFlag);

        /**
         * Called when the SpenSDoc is detached from page area.
         * @param doc
         *            SpenSDoc object of removed contents.
         * @param removedContents
         *            List of removed SpenContentBase objects.
         * @param contentIndexes
         *            List of indexes of removed SpenContentBase objects.
         * @see SpenSDoc#removeContent(SpenContentBase)
         * @see SpenSDoc#removeAllContent()
         */
        public void onContentRemoved(SpenSDoc doc, ArrayList<SpenContentBase> removedContents,
                ArrayList<Integer> contentIndexes);

        /**
         * Called when the state can or cannot add an thumbnail.
         * @param doc
         *            SpenSDoc object of can or cannot add an thumbnail.
         * @param valid
         *            If true, it can add thumbnail
         * @see SpenSDoc#backupContentList(ArrayList, String)
         */
        public void onThumbnailAddable(SpenSDoc doc, boolean valid);

        /**
         * Called when the SpenSDoc is attached to page area.
         * 
         * @param doc
         *            SpenSDoc object of attached contents.
         * @param addedContents
         *            List of added SpenContentBase objects.
         * @param contentIndexes
         *            List of indexes of the added SpenContentBase objects.
         * @see SpenSDoc#appendContent(SpenContentBase)
         * @see SpenSDoc#insertContent(SpenContentBase, int)
         */
        public void onContentAdded(SpenSDoc doc, ArrayList<SpenContentBase> addedContents,
                ArrayList<Integer> contentIndexes);
    }

    /**
     * @hide
     */
    private SpenSDoc() {
    }

    private SpenSDoc(Context context) throws IOException {
        // This constructor only logs. It does not call SDoc_init, so no native document is
        // created.
        Log.d(TAG, "SpenSDoc1()");
    }

    /**
     * SpenSDoc(Context context, String fileFullPath, String confirmResult, String password) - Creates SpenSDoc object.
     *  
     * @param context
     *            The interface for application environment.
     * @param fileFullPath
     *            Full path of *.sdoc file.
     * @param confirmResult
     *            Response from system message for privacy documents.
     *            {@link EndTagUtil#getExtraInformation()} method will be CONFIRMED_PASSWORD.
     *                     {@link EndTagUtil#getExtraInformation()} method will be null,
     *                     if confirmation from the system message is a failure.
     *                     If the {@link EndTagUtil#getExtraInformation()}
     *                     is null, it will not check confirmResult.
     * @param password
     *            Password of *.sdoc file if it was set.
     *            Note: Password can be a null or empty string if there is no password.
     * @throws IOException
     *             File save or loading failure.
     * @throws SpenSDocUnsupportedFileException
     *             For compatible with {@link SpenSDoc#SpenSDoc(Context, String, String, String, int)}.
     * @throws SpenSDocInvalidPasswordException
     *             Password of SDoc file is needed but confirmation of
     *             password is a failure.
     * @throws SpenSDocUnsupportedVersionException
     *             Note supports version of SDocument file.
     * @see EndTagUtil#getExtraInformation()  
     * @see #SpenSDoc(Context, String, String, String, int) 
     */
    public SpenSDoc(Context context, String fileFullPath, String confirmResult, String password) throws IOException,
            SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException, SpenSDocUnsupportedVersionException {
        Log.d(TAG, "SpenSDoc2() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], ["
                            + (confirmResult != null) + "]");
        // Opens without restoring unsaved data, using mode 0.
        init(context, fileFullPath, confirmResult, password, false, 0);
    }

    /**
     * SpenSDoc(Context context, String fileFullPath, String confirmResult, String password, boolean restoreUnsavedData) - Creates SpenSDoc object.
     *  
     * @param context
     *            The interface for application environment.
     * @param fileFullPath
     *            Full path of *.sdoc file.
     * @param confirmResult
     *            Response from system message for privacy documents.
     *            {@link EndTagUtil#getExtraInformation()} method will be CONFIRMED_PASSWORD.
     *                     {@link EndTagUtil#getExtraInformation()} method will be null,
     *                     if confirmation from the system message is a failure.
     *                     If the {@link EndTagUtil#getExtraInformation()}
     *                     is null, it will not check confirmResult.
     * @param password
     *            Password of *.sdoc file if it was set.
     *            Note: Password can be a null or empty string if there is no password.
     * @param restoreUnsavedData
     *            Indicates that data recovery if it something wrong in SDoc contents.
     * @throws SpenSDocUnsupportedFileException
     *             For compatible with {@link SpenSDoc#SpenSDoc(Context, String, String, String, int)}.
     * @throws SpenSDocInvalidPasswordException
     *             Password of SDoc file is needed but confirmation of
     *             password is a failure.
     * @throws SpenSDocUnsupportedVersionException
     *             Note supports version of SDocument file.
     * @throws IOException
     *             File save or loading failure.
     * @see EndTagUtil#getExtraInformation()
     * @see #SpenSDoc(Context, String, String, String, int) 
     */
    public SpenSDoc(Context context, String fileFullPath, String confirmResult, String password,
            boolean restoreUnsavedData) throws SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException,
            SpenSDocUnsupportedVersionException, IOException {
        Log.d(TAG, "SpenSDoc3() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], ["
                + (confirmResult != null) + "], restoreUnsavedData = [" + restoreUnsavedData + "]");
        // Opens with mode 0 and the caller's restore flag.
        init(context, fileFullPath, confirmResult, password, restoreUnsavedData, 0);
    }

    /**
     * SpenSDoc(Context context, String fileFullPath, String confirmResult, String password, int mode) - Creates SpenSDoc object.
     *  
     * @param context
     *            The interface for application environment.
     * @param fileFullPath
     *            Full path of *.sdoc file.
     * @param confirmResult
     *            Response from system message for privacy documents.
     *            {@link EndTagUtil#getExtraInformation()} method will be CONFIRMED_PASSWORD.
     *                     {@link EndTagUtil#getExtraInformation()} method will be null,
     *                     if confirmation from the system message is a failure.
     *                     If the {@link EndTagUtil#getExtraInformation()}
     *                     is null, it will not check confirmResult.
     * @param password
     *            Password of *.sdoc file if it was set.
     *            Note: Password can be a null or empty string if there is no password.
     * @param mode
     *            The open mode passed to the engine.
     * @throws SpenSDocUnsupportedFileException
     *             For compatible with {@link SpenSDoc#SpenSDoc(Context, String, String, String)}.
     * @throws SpenSDocInvalidPasswordException
     *             Password of SDoc file is needed but confirmation of
     *             password is a failure.
     * @throws SpenSDocUnsupportedVersionException
     *             Note supports version of SDocument file.
     * @throws IOException
     *             File save or loading failure.
     * @see EndTagUtil#getExtraInformation()
     * @see #SpenSDoc(Context, String, String, String)
     */
    public SpenSDoc(Context context, String fileFullPath, String confirmResult, String password, int mode)
            throws SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException,
            SpenSDocUnsupportedVersionException, IOException {
        Log.d(TAG, "SpenSDoc4() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], ["
                + (confirmResult != null) + "], mode = [" + mode + "]");
        // Opens without restoring unsaved data, using the caller's mode.
        init(context, fileFullPath, confirmResult, password, false, mode);
    }

    /**
     * SpenSDoc(Context context, String fileFullPath, String password, int mode) - Creates SpenSDoc object.
     *  
     * @param context
     *            The interface for application environment.
     * @param fileFullPath
     *            Full path of *.sdoc file.
     * @param password
     *            Password of *.sdoc file if it was set.
     *            Note: Password can be a null or empty string if there is no password.
     * @param mode
     *            The open mode passed to the engine.
     * @throws SpenSDocUnsupportedFileException
     *             For compatible with {@link SpenSDoc#SpenSDoc(Context, String, String, String)}.
     * @throws SpenSDocInvalidPasswordException
     *             Password of SDoc file is needed but confirmation of
     *             password is a failure.
     * @throws SpenSDocUnsupportedVersionException
     *             Note supports version of SDocument file.
     * @throws IOException
     *             File save or loading failure.
     * @see #SpenSDoc(Context, String, String, String)
     */
    public SpenSDoc(Context context, String fileFullPath, String password, int mode)
            throws SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException,
            SpenSDocUnsupportedVersionException, IOException {
        Log.d(TAG, "SpenSDoc5() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], mode = [" + mode + "]");
        // The confirmation constant is supplied here, so a locked file can be opened with only its
        // password.
        init(context, fileFullPath, EXTRA_VALUE_LOCK_CONFIRMED, password, false, mode);
    }

    /**
     * @hide
     */
    private SpenSDoc(Context context, String fileFullPath, String confirmResult, boolean restoreUnsavedData, int mode) {
        Log.d(TAG, "SpenSDoc0() start!, fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], ["
                + (confirmResult != null) + "], restoreUnsavedData = [" + restoreUnsavedData + "] mode = [" + mode
                + "]");
        // This constructor calls SDoc_init directly and skips the temporary-file handling in init.
        // A locked file is not decrypted, and mTempDirPath is not set. Any failure is unchecked.
        boolean rtn = SDoc_init(context.getFilesDir().getAbsolutePath(), fileFullPath, confirmResult,
                restoreUnsavedData, mode);
        if (rtn == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * @hide
     */

    private void init(Context context, String fileFullPath, String confirmResult, String password,
            boolean restoreUnsavedData, int mode) throws SpenSDocUnsupportedFileException,
            SpenSDocInvalidPasswordException, SpenSDocUnsupportedVersionException, IOException {
        Log.d(TAG, "init() - fileFullPath = [" + SpenSDocUtil.logPath(fileFullPath) + "], ["
                            + (confirmResult != null) + "], mode = [" + mode + "]");

        // This must be set before preConstruct, which places the decrypted copy here. The
        // locked-save paths also check this directory before writing.
        mTempDirPath = context.getFilesDir().getAbsolutePath() + SDOC_TEMP_PATH;

        // 1st step : AP preprocessing.
        preConstruct(fileFullPath, confirmResult, password);

        // When preConstruct produced a decrypted copy, the engine is opened on that temporary file
        // instead of the caller's path. The caller's file stays encrypted on disk, and the engine
        // only ever sees plaintext through this copy.
        if (mTempFilePath != null) {
            fileFullPath = mTempFilePath;
        }

        // 2nd step : Engine initialization.
        boolean rtn = SDoc_init(context.getFilesDir().getAbsolutePath(), fileFullPath, confirmResult,
                restoreUnsavedData, mode);

        // 3rd step : AP postprocessing.
        postConstruct();

        // postConstruct has already run at this point, so the decrypted copy is gone whether
        // SDoc_init succeeded or failed. The error code is read only after that cleanup, and the
        // checked exceptions of the public constructors come only from the cases below or from
        // preConstruct.
        if (rtn == false) {
            // Code 11 becomes IOException, 19 becomes the already-closed exception, 13 and 12
            // become the unsupported file and unsupported version exceptions. Any other code goes
            // to SpenError as an unchecked exception.
            switch (SpenError.getError()) {
                case 11:
                    throw new IOException();
                case 19:
                    throw new SpenAlreadyClosedException("SpenSDoc(" + this + ") is already closed");
                case 13:
                    throw new SpenSDocUnsupportedFileException("E_UNSUPPORTED_TYPE : It does not correspond to "
                            + "the SDoc file format");
                case 12:
                    throw new SpenSDocUnsupportedVersionException("E_UNSUPPORTED_VERSION : It can not support SDoc version");

                default:
                    SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * @hide
     */
    private void preConstruct(String fileFullPath, String confirmResult, String password) throws IOException,
            SpenSDocUnsupportedVersionException, SpenSDocUnsupportedFileException, SpenSDocInvalidPasswordException {
        Log.d(TAG, "preConstruct()");
        // A path that does not exist is treated as a new document. No end tag is read, and the
        // engine receives the original path.
        File file = new File(fileFullPath);

        if (!file.exists()) {
            Log.d(TAG, "preConstruct() - new");
            return;
        }

        // The file's end tag supplies the document type and encryption flag. Parse errors leave
        // preConstruct as the checked exceptions it declares.
        EndTagUtil endTag = new EndTagUtil(null);
        endTag.parse(fileFullPath, true);

        Log.d(TAG, "preConstruct() - ct = " + endTag.getCreatedTime() + ", mt = " + endTag.getModifiedTime());

        // Only document type 1 (LOCKED_SDOC) goes through the unlock path. Every other type,
        // including 2, 3 and 4, returns here, so the engine opens the original path unchanged.
        if (endTag.getDocumentType() != LOCKED_SDOC) {
            Log.d(TAG, "preConstruct() - normal");
            return;
        }

        Log.d(TAG, "preConstruct() - Locked file [" + endTag.getDocumentType() + "], ["
                + endTag.getCurrentFormatVersion() + "], [" + endTag.isEncrypted() + "]");

        // A locked file is opened only when confirmResult equals "CONFIRMED_PASSWORD". A null or
        // different value throws the invalid-password exception even when the password itself is
        // right. The four-argument constructor without confirmResult passes this constant itself,
        // so it always gets past this check.
        if ((confirmResult != null) && confirmResult.equals(EXTRA_VALUE_LOCK_CONFIRMED)) {
            // A locked file that is not encrypted needs no password and no temporary copy.
            // mTempFilePath stays null and the engine reads the original file.
            if (endTag.isEncrypted()) {
                // An empty password is rejected the same way as null. This happens before the
                // temporary directory is created or any file is written.
                if ((password == null) || password.isEmpty()) {
                    throw new SpenSDocInvalidPasswordException(
                            "preConstruct() - open locked file with no password");
                }

                // mkdir creates only the last folder, so the app's files directory must already
                // exist. Failure here is an IOException, not a password error.
                File tempDir = new File(mTempDirPath);
                if (!tempDir.exists()) {
                    if (!tempDir.mkdir()) {
                        throw new IOException("preConstruct() - fail to create temp directory");
                    }
                }

                // The temporary name is the temp directory, then the file name from the last "/"
                // to the last "." (slash kept, extension dropped), then "_", the current
                // milliseconds and ".tmp". For example, "/a/b/note.sdoc" at 12345 ms gives "<temp
                // dir>/note_12345.tmp". The timestamp keeps two opens of the same name apart.
                mTempFilePath = mTempDirPath
                        + fileFullPath.substring(fileFullPath.lastIndexOf("/"), fileFullPath.lastIndexOf("."))
                        + "_" + System.currentTimeMillis() + ".tmp";

                // A wrong password is recognised below only by the absence of the output file. It
                // is not recognised by anything returned from this call.
                LockUtil.decrypt(fileFullPath, mTempFilePath, password);

                file = new File(mTempFilePath);
                if (!file.exists()) {
                    throw new SpenSDocInvalidPasswordException("preConstruct() - fail to unlock file");
                }

                // A decrypted file that exists but whose end tag cannot be parsed is also reported
                // as a wrong password, and the unusable copy is deleted first. Other exceptions
                // from this parse, such as IOException or an unsupported version, propagate
                // unchanged.
                EndTagUtil tempEndTag = new EndTagUtil(null);
                try {
                    tempEndTag.parse(mTempFilePath, true);
                } catch (SpenSDocUnsupportedFileException e) {
                    // A failed delete is only logged, so the invalid-password exception still
                    // reaches the caller.
                    if (!file.delete()) {
                        Log.d(TAG, "preConstruct() - fail to delete temporary file.");
                    }

                    throw new SpenSDocInvalidPasswordException("preConstruct() - decrypt fail. ["
                            + endTag.getCurrentFormatVersion() + "]");
                }
            }
        } else {
            throw new SpenSDocInvalidPasswordException(
                    "preConstruct() - open locked file without confirmation");
        }
    }

    /**
     * @hide
     */
    private void postConstruct() {
        // This runs right after SDoc_init, whatever its result. It removes the plaintext copy and
        // resets the field, so the next open starts with no temporary path.
        if (mTempFilePath != null) {
            File file = new File(mTempFilePath);
            if (file.exists()) {
                // A failed delete is only logged. The field is still cleared below, so the path is
                // not reused.
                if (!file.delete()) {
                    Log.d(TAG, "load() - fail to delete temporary file.");
                }
            }

            mTempFilePath = null;
        }
    }

    /**
     * finalize() - Automatically closes this SpenSDoc object when finalized.
     * <p>
     * If this SpenSDoc object is already closed, finalization of this SpenSDoc
     * object is ignored.
     * </p>
     *
     */
    @Override
    protected void finalize() throws Throwable {
        // SDoc_finalize runs first, and super.finalize runs even if it throws. mHandle is set to
        // -1 only when both return normally.
        try {
            SDoc_finalize();
        } finally {
            super.finalize();
        }
        mHandle = -1;
    }

    /**
     * close() - Closes the SpenSDoc object to release natvie resources related
     * to this SpenSDoc.
     * <p>
     * You can not call the methods of closed SpenSDoc object.
     * </p>
     * 
     * @throws IOException
     *             File save or loading failure.
     */
    public void close() throws IOException {
        // mHandle is -1 after close, discard or finalize has completed here. A repeated close then
        // returns quietly instead of reaching the native side.
        if (mHandle == -1)
            return;
        // On failure mHandle is left as it was, so close can be called again. An already-closed
        // native state is reported through the dedicated exception.
        if (false == SDoc_close()) {
            switch (SpenError.getError()) {
                case 11:
                    throw new IOException();
                case 19:
                    throw new SpenAlreadyClosedException("SpenSDoc(" + this + ") is already closed.");
                default:
                    SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
        mHandle = -1;
    }

    /**
     * isClosed() - If SpenSDoc is closed, it returns true.
     * <p>
     * If this method returns true, it means that this SpenSDoc object is no
     * longer available.
     * </p>
     * 
     * @return it will be true if SpenSDoc is closed.
     */
    public boolean isClosed() {
        // This asks the native side and does not test mHandle.
        return SDoc_isClosed();
    }

    /**
     * discard() - Closes the SpenSDoc instance without saving the unsaved data.
     * <p>
     * You can not call the methods of the discarded SpenSDoc object.
     * </p>
     * 
     */
    public void discard() {
        // Same guard as close. Unlike close, no I/O error is mapped here; only the already-closed
        // code gets its own exception.
        if (mHandle == -1)
            return;

        if (false == SDoc_discard()) {
            switch (SpenError.getError()) {
                case 19:
                    throw new SpenAlreadyClosedException("SpenSDoc(" + this + ") is already closed.");
                default:
                    SpenError.ThrowUncheckedException(SpenError.getError());
            }

        }

        // Set only after the native discard succeeded, so a failed discard can be retried.
        mHandle = -1;
    }

    /**
     * reserveDiscard(boolean enable):Handles to (close or stopSave) at worker thread
     * 
     * @hide
     */
    public void reserveDiscard(boolean enable) {

        if (false == SDoc_reserveDiscard(enable)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * getTitle() - It gets the title of the document.
     * <p>
     * It returns the title information of the document.
     * </p>
     * 
     * @return The title information of the document.
     */
    public SpenContentText getTitle() {
        return SDoc_getTitle();
    }

    /**
     * setFavorite(boolean flag) - It sets whether or not to make favorite handwriting/text/image. </br>
     *
     * @param flag
     *            TRUE if changes to Favorite State</br>
     *            FALSE if not changes</br>
     *
     * It marks current SDoc(Spen Document) as a favorite. </br>
     * It Alters the properties of contents and saves it to a file.</br>
     * Can not be used if sdoc file is opened in READ-ONLY mode.</br>
     * @see #isFavorite
     * 
     */
    public void setFavorite(boolean flag) {
        if (false == SDoc_setFavorite(flag)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * isFavorite - It gets whether or not a favorite handwriting/text/image.</br>
     *
     * @return whether or not document is favorite
     *            TRUE if document is favorite</br>
     *            FALSE if document is not favorite</br>
     *
     * It retrieves whether or not current SDoc(Spen Document) is a favorite.</br>
     * @see #setFavorite
     * 
     */
    public boolean isFavorite() {
        return SDoc_isFavorite();
    }

    /**
     * selectRegion(CursorInfo begin, CursorInfo end) - Selects the region of SpenContentText.
     * <p>
     * Sets selected region of SpenContentText at the specified start and end
     * positions. The region can be used as a target of styling APIs of
     * SpenContentText.
     * </p>
     * 
     * @param begin
     *            The start position of selected region.
     * @param end
     *            The end position of selected region.
     * @see SpenContentText#setParagraphAlign(int)
     * @see SpenContentText#setParagraphIndent(int)
     * @see SpenContentText#setParagraphSpacing(int)
     * @see SpenContentText#setTextColor(int)
     * @see SpenContentText#setTextSize(float)
     * @see SpenContentText#setTextStyle(int)
     */
    public void selectRegion(CursorInfo begin, CursorInfo end) {
        // Null endpoints are rejected before the native call, using error code 7.
        if (begin == null || end == null) {
            SpenError.ThrowUncheckedException(SpenError.E_INVALID_ARG);
        }
        boolean rtn = SDoc_SelectRegion(begin, end);
        if (false == rtn) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * getSelectedRegionBegin() - Gets the start position of the region selection.
     * 
     * @return the start position of the region selection.
     */
    public CursorInfo getSelectedRegionBegin() {
        return SDoc_getSelectedRegionBegin();
    }

    /**
     * getSelectedRegionEnd() - Gets the end position of the region selection.
     * 
     * @return the end position of the region selection.
     */
    public CursorInfo getSelectedRegionEnd() {
        return SDoc_getSelectedRegionEnd();
    }

    /**
     * isSelected() - Gets whether or not region is selected.
     * 
     * @return It will return true if region is selected.
     */
    public boolean isSelected() {
        return SDoc_isSelected();
    }

    /**
     * setCursorPosition(CursorInfo cursor) - Sets the position of the cursor.
     * 
     * @param cursor
     *            The position where to set the cursor.
     */
    public void setCursorPosition(CursorInfo cursor) {
        boolean rnt = SDoc_setCursorPosition(cursor);
        if (false == rnt) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * clearCursorPosition() - Clears the position of the cursor of SpenSDoc.
     */
    public void clearCursorPosition() {
        boolean rnt = SDoc_clearCursorInfo();
        if (false == rnt) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * clearSelection() - Clears the text selection of SpenSDoc.
     */
    public void clearSelection() {
        boolean rnt = SDoc_clearSelection();
        if (false == rnt) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * getCursorPosition() - Gets the position of the cursor.
     * 
     * @return the position of the cursor.
     */
    public CursorInfo getCursorPosition() {
        return SDoc_getCursorPosition();
    }

    /**
     * getCachePath() - Retrieves file path for caching objects.
     * 
     * @return file path for caching objects
     */
    public String getCachePath() {
        return SDoc_getCachePath();
    }

    /**
     * getModifiedTime() - Retrieves the modification time of SDocument. 
     * <p>
     * A class SDocument provided by the SDK is a virtual document,
     * the time is not stored in a document file. 
     * This is time when the SpenSDoc class object is created that is called by save(...) function after;
     * therefore, date does not keep elapsing.
     * You are able to use this to reading time information for inserting Data.
     * </p>
     * 
     * @return The modification time of the document.
     */
    public long getModifiedTime() {
        return SDoc_getModifiedTime();
    }

    /**
     * getCreatedTime() - Retrieves the created time of SDocument.
     * <p>
     * A class SDocument provided by the SDK is a virtual document,
     * the time is not stored in a document file. 
     * This is time when the SpenSDoc class object is created that is called by save(...) function after; 
     * therefore, date does not keep elapsing.
     * You are able to use this to reading time information for inserting Data.
     * </p>
     * 
     * @return The created time of the document.
     */
    public long getCreatedTime() {
        return SDoc_getCreatedTime();
    }

    /**
     * @hide
     */
    private void addExtraZipFileList(ArrayList<String> filePathList) throws IOException, IllegalArgumentException {

    }

    /**
     * @hide
     */
    private void clearExtraZipFileList() {

    }

    /**
     * setDocumentType(int type) - Sets the type of document.
     * <p>
     * It sets the type of document. See {@link EndTagUtil#getDocumentType()}.
     * </p>
     * 
     * @param type
     *            The type of document. Type of documents can be:
     *                             <table border="1" cellpadding="4" cellspacing="0" summary="">
     *                              <tr><td>Document Type</td><td>Description</td></tr>
     *                              <tr><td>0</td><td>The sdoc(SPen document). Not encrypted.</td></tr>
     *                              <tr><td>1</td><td>Lock the sdoc file.</td></tr>
     *                              <tr><td>2</td><td>Lock SPD(SPen Pictures).</td></tr>
     *                              <tr><td>3</td><td>Locked SPD with normal STD(SPen Page Template).</td></tr>
     *                              <tr><td>4</td><td>Locked SPD with template memo.</td></tr>
     *                             </table>
     */
    public void setDocumentType(int type) {
        if (false == SDoc_setDocumentType(type)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * getDocumentType() - Retrieves the document type of this SpenSDoc object.
     * <p>
     * If you lock the file with setDocumentType, then it probably isn't a SDoc(Spen Document) file.
     * When you load the locked file, please be sure an AP is able to correctly exclude it.
     * The one can use to getDocumentType()
     * </p>
     * 
     * @return The document type of the SpenSDoc object.
     * @see #setDocumentType(int)
     */
    public int getDocumentType() {
        return SDoc_getDocumentType();
    }

    /**
     * @hide
     */
    public boolean isLocked() {
        Log.d(TAG, "isLocked");
        return SDoc_isLocked();
    }

    /**
     * @hide
     */
    public void lock() {
        Log.d(TAG, "lock");
        if (false == SDoc_lock()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * @hide
     */
    public void unlock() {
        Log.d(TAG, "unlock");
        if (false == SDoc_unlock()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * appendContent(SpenContentBase content) -  It appends the specified SpenContentBase to the current document.
     * <p>
     * The appended SpenContentBase will be placed at the last order among all the SpenContentBase that document contains.
     * </p>
     * 
     * @param content
     *            the SpenContentBase to be appended.
     * @throws SpenExceedImageLimitException
     *             It is thrown when a document can not append a
     *             SpenContentMedia object because the number of images
     *             contained in the document already reached its limit.
     * @throws SpenExceedTextLimitException
     *             It is thrown when a document can not append a
     *             SpenContentText object because the number of text contained in the
     *             document already reached its limit.
     */
    public void appendContent(SpenContentBase content) throws SpenExceedImageLimitException,
            SpenExceedTextLimitException {
        if (false == SDoc_appendContent(content)) {
            // Codes 20 and 21 become the declared checked limit exceptions. Any other code is read
            // again and thrown unchecked.
            int err = SpenError.getError();
            if (err == 20) {
                throw new SpenExceedImageLimitException("Exceed image limit");
            } else if (err == 21) {
                throw new SpenExceedTextLimitException("Exceed text limit");
            } else {
                throwUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * insertContent(SpenContentBase content, int index) - It inserts the specified SpenContentBase to the SpenSDoc at a specific position.
     * <p>
     * The inserted SpenContentBase will be placed among all the SpenContentBase that document contains at the specified order.
     * </p>
     * 
     * @param content
     *            the SpenContentBase to be inserted.
     * @param index
     *            the position where the SpenContentBase is to be inserted.
     * @throws SpenExceedImageLimitException
     *             It is thrown when a document can not insert a
     *             SpenContentMedia object because the number of images
     *             contained in a document already reached its limit.
     * @throws SpenExceedTextLimitException
     *             It is thrown when a document can not insert a
     *             SpenContentText object because the number of text data
     *             contained in a document already reached its limit.
     */
    public void insertContent(SpenContentBase content, int index) throws SpenExceedImageLimitException,
            SpenExceedTextLimitException {
        if (false == SDoc_insertContent(content, index)) {
            // The same error mapping as appendContent applies to insertion at an index.
            int err = SpenError.getError();
            if (err == 20) {
                throw new SpenExceedImageLimitException("Exceed image limit");
            } else if (err == 21) {
                throw new SpenExceedTextLimitException("Exceed text limit");
            } else {
                throwUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * removeContent(SpenContentBase content) - It removes the specified SpenContentBase from the document.
     * 
     * @param content
     *            the SpenContentBase object to be removed.
     */
    public void removeContent(SpenContentBase content) {
        if (false == SDoc_removeContent(content)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * removeAllContent() - Removes all SpenContentBase objects contained in the document.
     */
    public void removeAllContent() {
        if (false == SDoc_removeAllContent()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * getContentCount() - Retrieves the number of SpenContentBase objects.
     * 
     * @return the number of SpenContentBase objects.
     */
    public int getContentCount() {
        return SDoc_getContentCount();
    }

    /**
     * getContent(int index) - Gets a specified content in the current document.
     * 
     * @param index
     *            the index of the content to get.
     * @return texts, images, or etc
     * @see SpenContentBase
     */
    public SpenContentBase getContent(int index) {
        SpenContentBase content = SDoc_getContent(index);
        // A null from the engine is turned into an exception based on the current error code.
        if (content == null) {
            throwUncheckedException(SpenError.getError());
        }
        return content;
    }

    /**
     * getContentList() - Gets the list of SpenContentBase objects contained
     * in the document.
     * 
     * @return the list of SpenContentBase objects
     * @see SpenSDoc#getContent(int)
     */
    public ArrayList<SpenContentBase> getContentList() {
        ArrayList<SpenContentBase> list = SDoc_getContentList();

        // A null list from the engine is treated as a failure, not as an empty document.
        if (list == null) {
            throwUncheckedException(SpenError.getError());
        }

        return list;
    }

    /**
     * registContentListener(int cookie, ContentEventListener listener) - It registers the specified ContentEventListener for the document.
     * 
     * @param cookie
     *            The unique key of the ContentEventListener. If you use the
     *            same cookie, the listener of a previous document is
     *            automatically unregisted.
     * @param listener
     *            the ContentEventListener to be registered.
     */
    public void registContentListener(int cookie, ContentEventListener listener) {
        boolean rnt = SDoc_registContentEventListener(cookie, listener);
        if (false == rnt) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * unregistContentListener(int cookie) - Unregisters the specified ContentEventListener from the document.
     * 
     * @param cookie
     *            The unique key of the ContentEventListener.
     */
    public void unregistContentListener(int cookie) {
        boolean rnt = SDoc_unregistContentEventListener(cookie);
        if (false == rnt) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * setContentTextChangedListener(ContentTextChangedListener listener) - It sets the listener to add text to SpenSDoc
     * object.
     * <p>
     * It is called when the maximum length of strings for SpenSDoc document is
     * reached.
     * </p>
     * 
     * @param listener
     *            ContentTextChangedListener to be set to SpenSDoc Object.
     */
    public void setContentTextChangedListener(ContentTextChangedListener listener) {
        boolean rnt = SDoc_setContentTextChangedListener(listener);
        if (false == rnt) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * getContentIndex(SpenContentBase content) - Retrieves the index of the specified SpenContentBase in a document.
     * 
     * @param content
     *            SpenContentBase object.
     * @return the index of the SpenContentBase object from a document, or -2 if content is null
     */
    public int getContentIndex(SpenContentBase content) {
        // A null content returns -2 without consulting the engine, so callers can tell a null
        // argument apart by this value.
        if (content == null) {
            Log.i(TAG, "content is null");
            return -2;
        }
        return SDoc_getContentIndex(content);
    }

    /**
     * isContentChanged() - Gets whether or not any SpenContentBase is changed.
     * <p>
     * It is used in workerThread that does not wait the render of Page side,
     * when AP be supposed to check whether or not there was a change of
     * contents.
     * </p>
     * 
     * @return It will return true if any SpenContentBase is changed. 
     * @see #clearChangedFlag()
     */
    public boolean isContentChanged() {
        return SDoc_isContentChanged();
    }

    /**
     * clearChangedFlag() - Clears all marks set on any SpenContentBase object for change.
     * <p>
     * When the change flag of any SpenContentBase is set to true, we have to
     * call this function to save the document.
     * </p>
     * 
     * @return It will be true if it successfully clears all marks.
     * @see #isContentChanged()
     */
    public boolean clearChangedFlag() {
        return SDoc_clearChangedFlag();
    }

    /**
     * setThumbnailMaxCount(int count) - Sets the maximum number of thumbnail images that can be added into SPenSDoc file.
     * 
     * @param count
     *            the maximum number of thumbnail images.
     * @see #getThumbnailMaxCount()
     * @see #getThumbnailCount()
     */
    public void setThumbnailMaxCount(int count) {
        boolean rnt = SDoc_setThumbnailMaxCount(count);
        if (false == rnt) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * getThumbnailMaxCount() - Gets the max number of thumbnails that can be added to spen document file.
     * 
     * @return the maximum number of thumbnail images.
     * @see #setThumbnailMaxCount(int)
     * @see #getThumbnailCount()
     */
    public int getThumbnailMaxCount() {
        return SDoc_getThumbnailMaxCount();
    }

    /** 
     * getThumbnailCount() - Gets the number of added thumbnails in the current SpenSDoc.
     * 
     * @return the number of added thumbnail images.
     * @see #setThumbnailMaxCount(int)
     * @see #getThumbnailMaxCount()
     */
    public int getThumbnailCount() {
        return SDoc_getThumbnailCount();
    }

    /**
     * setTextMaxCount(int count) - Sets the maximum count of SpenContentText objects to be added into SPenSDoc file.
     * 
     * @param count
     *            the maximum number of text data.
     * @see #getTextMaxCount()
     */
    public void setTextMaxCount(int count) {
        boolean rnt = SDoc_setTextMaxCount(count);

        if (false == rnt) {
            throwUncheckedException(SpenError.getError());
        }

    }

    /**
     * getTextMaxCount() - Gets the max number of texts that can be added to SPenSDoc file.
     * 
     * @return the maximum count of SpenContentText objects that can be added.
     * @see #setTextMaxCount(int)
     */
    public int getTextMaxCount() {
        return SDoc_getTextMaxCount();
    }

    /**
     * bindFile(String filePath) - Binds the file to SPenSDoc file.
     *  
     * @param filePath
     *            Full path of the file.
     * @return The id of the Bound file will be issued. 
     * @throws IOException
     *             file i/o error
     * 
     * @see #releaseFile(String)
     * @see #releaseFile(int)
     * @see #clearAllBoundFiles()
     */
    public int bindFile(String filePath) throws IOException {
        int rtn = SDoc_bindFile1(filePath);
        // -1 is the failure sentinel; any other value is the issued id. Code 11 becomes
        // IOException.
        if (rtn == -1) {
            int errno = SpenError.getError();
            switch (errno) {
                case 11:
                    throw new IOException();
                default:
                    throwUncheckedException(errno);
            }
        }
        return rtn;
    }

    /**
     * bindFile(int id) - Binds the file to the SPenSDoc file.
     *  
     * @param id
     *            ID of the Bound file will be issued.
     * @return The id of the bound file will be issued. 
     * @see #releaseFile(String)
     * @see #releaseFile(int)
     * @see #clearAllBoundFiles()
     */
    public int bindFile(int id) {
        int rtn = SDoc_bindFile2(id);
        // -1 is the failure sentinel for binding by id; any other value is returned as the id.
        if (rtn == -1) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /** 
     * releaseFile(String filePath) - Unbinds the file from SPenSDoc file.
     * 
     * @param filePath
     *            Full path of the file.
     * @throws IOException
     *             File I/O error.
     * 
     * @see #bindFile(String)
     * @see #bindFile(int)
     * @see #clearAllBoundFiles()
     */
    public void releaseFile(String filePath) throws IOException {
        boolean rtn = SDoc_releaseFile1(filePath);
        // Code 11 becomes IOException; any other failure code is thrown unchecked.
        if (!rtn) {
            int errno = SpenError.getError();
            switch (errno) {
                case 11:
                    throw new IOException();
                default:
                    throwUncheckedException(errno);
            }
        }
    }

    /** 
     * releaseFile(int id) - Releases the file from SPenSDoc file.
     * 
     * @param id
     *            ID of the file.
     * 
     * @see #bindFile(String)
     * @see #bindFile(int)
     * @see #clearAllBoundFiles()
     */
    public void releaseFile(int id) {
        boolean rtn = SDoc_releaseFile2(id);
        if (false == rtn) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /** 
     * clearAllBoundFiles() - Releases all the bound files from SPenSDoc file.
     *
     * @see #bindFile(String)
     * @see #bindFile(int)
     * @see #releaseFile(String)
     * @see #releaseFile(int)
     */
    public void clearAllBoundFiles() {
        boolean rtn = SDoc_clearAllBoundFiles();
        if (false == rtn) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /** 
     * getBoundFilePath(int id) - Gets the path of the bound file.
     * 
     * @param id
     *            ID of the file.
     * @return The path of the bound file. 
     *
     * @see #bindFile(String)
     * @see #bindFile(int)
     * @see #releaseFile(String)
     * @see #releaseFile(int)
     * @see #clearAllBoundFiles()
     */
    public String getBoundFilePath(int id) {
        String rtn = SDoc_getBoundFilePath(id);
        // A null path is treated as a failure and turned into an exception.
        if (rtn == null) {
            throwUncheckedException(SpenError.getError());
        }
        return rtn;
    }

    /**
     * quickSave() - Saves the document.
     * <p>
     * You can get the saved file path using {@link #getCachePath()} method.
     * </p>
     * 
     * @throws IOException
     *             File I/O error.
     * @see #save(String, String)
     */
    public void quickSave() throws IOException {
        // Code 11 becomes IOException; other failure codes are thrown unchecked.
        if (false == SDoc_quickSave()) {
            int errno = SpenError.getError();
            switch (errno) {
                case 11:
                    throw new IOException();
                default:
                    throwUncheckedException(errno);
            }
        }
    }

    /**
     * @hide
     */
    public void save(String fileFullPath, String password) throws IOException {
        // Delegates with fixCache set to false.
        save(fileFullPath, password, false);
    }

    /**
     * @hide
     */
    public void save(String fileFullPath, String password, boolean fixCache) throws IOException {
        Log.d(TAG, "save2() - [" + SpenSDocUtil.logPath(fileFullPath) + "]");

        // The type is read from the engine at every save, not from how the file was opened. A
        // document marked locked with setDocumentType is therefore encrypted on save even if it
        // was loaded unlocked, and the reverse holds too.
        if (SDoc_getDocumentType() == LOCKED_SDOC) {
            // Only null is rejected. An empty password is passed on to LockUtil.encrypt, unlike on
            // open, where an empty password throws.
            if (password == null) {
                throw new IllegalArgumentException("save2() - invalid argument");
            }

            // The temporary directory must exist or be creatable for a locked save. If it cannot
            // be created, the save stops with an IOException before anything is written.
            File tempDir = new File(mTempDirPath);
            if (!tempDir.exists()) {
                if (!tempDir.mkdir()) {
                    throw new IOException("save2() - fail to create temp directory");
                }
            }

            // The unencrypted save goes to a file beside the target, for example "/x/note.sdoc" at
            // 12345 ms gives "/x/note.sdoc_12345.tmp". Keeping it in the target's folder keeps the
            // final rename inside one directory.
            String tempPath = fileFullPath + "_" + System.currentTimeMillis() + ".tmp";

            // The target file is not touched until this write and the encryption below have both
            // succeeded. Any failure up to that point leaves the previous file in place.
            if (false == SDoc_save2(tempPath, fixCache)) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    default:
                        throwUncheckedException(errno);
                }
            }

            try {
                // Every exception from encryption, checked or not, is reported as IOException. The
                // target is left as it was.
                LockUtil.encrypt(tempPath, password);
            } catch (Exception e) {
                new File(tempPath).delete();
                throw new IOException("save2() - Fail to lock file");
            }

            // The target is replaced only after the encrypted file is complete. An existing target
            // is moved aside and removed only once the new file has been renamed into place.
            forceRenameTo(tempPath, fileFullPath);
        } else {
            // Unlocked documents are written directly to the target path, with no temporary file
            // and no rename step.
            if (false == SDoc_save2(fileFullPath, fixCache)) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    default:
                        throwUncheckedException(errno);
                }
            }
        }
    }

    /**
     * save(String filePath, String password, long createdTime, long modifiedTime) - Saves the document with the specified path.
     *   A locked document file will be encrypted with the given password.
     * @hide
     */    
    public void save(String fileFullPath, String password, long createdTime, long modifiedTime) throws IOException,
            IllegalArgumentException {
        // Delegates with fixCache set to false and keeps the given times.
        save(fileFullPath, password, false, createdTime, modifiedTime);
    }

    /**
     * @hide
     */
    public void save(String fileFullPath, String password, boolean fixCache, long createdTime, long modifiedTime)
            throws IOException, IllegalArgumentException {
        Log.d(TAG, "save4() - [" + SpenSDocUtil.logPath(fileFullPath) + "]");

        // Same flow as the two-argument save, except that the created and modified times are
        // passed to the engine for both locked and unlocked writes.
        if (SDoc_getDocumentType() == LOCKED_SDOC) {
            if (password == null) {
                throw new IllegalArgumentException("save4() - invalid argument");
            }

            File tempDir = new File(mTempDirPath);
            if (!tempDir.exists()) {
                if (!tempDir.mkdir()) {
                    throw new IOException("save4() - fail to create temp directory");
                }
            }

            String tempPath = fileFullPath + "_" + System.currentTimeMillis() + ".tmp";

            if (false == SDoc_save4(tempPath, fixCache, createdTime, modifiedTime)) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    default:
                        throwUncheckedException(errno);
                }
            }

            try {
                LockUtil.encrypt(tempPath, password);
            } catch (Exception e) {
                new File(tempPath).delete();
                throw new IOException("save4() - Fail to lock file");
            }

            forceRenameTo(tempPath, fileFullPath);
        } else {
            if (false == SDoc_save4(fileFullPath, fixCache, createdTime, modifiedTime)) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    default:
                        throwUncheckedException(errno);
                }
            }
        }
    }

    /**
     * @hide
     */
    public void saveEx(String fileFullPath, String password, boolean fixCache, long createdTime, long modifiedTime)
            throws IOException, IllegalArgumentException, SpenSDocCancelException {
        Log.d(TAG, "saveEx() - [" + SpenSDocUtil.logPath(fileFullPath) + "]");

        // Unlike save, there is no null-password check here; the password goes straight to
        // LockUtil.encrypt. Code 22 becomes SpenSDocCancelException for both locked and unlocked
        // writes. For a locked save the target stays unchanged when that happens.
        if (SDoc_getDocumentType() == LOCKED_SDOC) {
            File tempDir = new File(mTempDirPath);
            if (!tempDir.exists()) {
                if (!tempDir.mkdir()) {
                    throw new IOException("saveEx() - fail to create temp directory");
                }
            }

            String tempPath = fileFullPath + "_" + System.currentTimeMillis() + ".tmp";

            if (false == SDoc_save4(tempPath, fixCache, createdTime, modifiedTime)) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    case 22:
                        throw new SpenSDocCancelException("Save cancel.");
                    default:
                        throwUncheckedException(errno);
                }
            }

            try {
                LockUtil.encrypt(tempPath, password);
            } catch (Exception e) {
                new File(tempPath).delete();
                throw new IOException("saveEx() - Fail to lock file");
            }

            forceRenameTo(tempPath, fileFullPath);
        } else {
            if (false == SDoc_save4(fileFullPath, fixCache, createdTime, modifiedTime)) {
                int errno = SpenError.getError();
                switch (errno) {
                    case 11:
                        throw new IOException();
                    case 22:
                        throw new SpenSDocCancelException("Save cancel.");
                    default:
                        throwUncheckedException(errno);
                }
            }
        }
    }

    /** stopSave() - Stops to save document.
     * @hide
     */
    public void stopSave() {
        if (false == SDoc_stopSave()) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * backupContentList(ArrayList<SpenContentBase> contentList, String filePath) - It backs up the input list of SpenContentBase to a file.
     * <p>
     * Used to create files with the thumbnail image
     * </p>
     * 
     * @param contentList
     *            the input list of SpenContentBase.
     * @param filePath
     *            the file path to backup.
     * @throws IOException
     *             file i/o error
     */
    public void backupContentList(ArrayList<SpenContentBase> contentList, String filePath) throws IOException {
        // Code 11 becomes IOException; other failure codes are thrown unchecked.
        if (false == SDoc_backupContentList(contentList, filePath)) {
            int errno = SpenError.getError();
            switch (errno) {
                case 11:
                    throw new IOException();
                default:
                    throwUncheckedException(errno);
            }
        }
    }

    /** 
     * restoreContentList(String filePath) - Restores the list of SpenContentBase from the backup file.
     * 
     * @param filePath
     *            the backup file path.
     * @return the list of the restored SpenContentBase objects.
     * @throws IOException
     *             file i/o error
     */
    public ArrayList<SpenContentBase> restoreContentList(String filePath) throws IOException {
        ArrayList<SpenContentBase> rtn = SDoc_restoreContentList(filePath);
        // A null list means the restore failed. Code 11 becomes IOException and any other code is
        // thrown unchecked.
        if (rtn == null) {
            int errno = SpenError.getError();
            switch (errno) {
                case 11:
                    throw new IOException();
                default:
                    throwUncheckedException(errno);
            }
        }
        return rtn;
    }

    /**
     * setExtraDataInt(String key, int value) - It sets the extra data to this SpenSDoc object.
     * <p>
     * This data is able to logically discard when the AP use the file.
     * And replaces the contents of extra data have the same key.
     * </p>
     * 
     * @param key
     *            The key of the extra data.
     * @param value
     *            The value of the extra data.
     */
    public void setExtraDataInt(String key, int value) {
        if (false == SDoc_setExtraDataInt(key, value)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * setExtraDataString(String key, String value) - It sets the extra data to this SpenSDoc object.
     * <p>
     * This data is able to logically discard when the AP use the file.
     * And replaces the contents of extra data have the same key.
     * </p>
     * 
     * @param key
     *            The key of the extra data.
     * @param value
     *            The value of the extra data.
     */
    public void setExtraDataString(String key, String value) {
        if (false == SDoc_setExtraDataString(key, value)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * setExtraDataByteArray(String key, byte[] value) - It sets the extra data to this SpenSDoc object.
     * <p>
     * This data is able to logically discard when the AP use the file.
     * And replaces the contents of extra data have the same key.
     * </p>
     * 
     * @param key
     *            The key of the extra data.
     * @param value
     *            The value of the extra data. It may be null, in which case a length of 0 is passed.
     */
    public void setExtraDataByteArray(String key, byte[] value) {
        // A null value is passed with length 0 and is never dereferenced. A non-null array is
        // passed with its full length.
        if (value != null) {
            if (false == SDoc_setExtraDataByteArray(key, value, value.length)) {
                throwUncheckedException(SpenError.getError());
            }
        } else {
            if (false == SDoc_setExtraDataByteArray(key, value, 0)) {
                throwUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * getExtraDataInt(String key) - It gets the extra data.
     * 
     * @param key
     *            The key of the extra data.
     * @return the value of the extra data.
     */
    public int getExtraDataInt(String key) {
        return SDoc_getExtraDataInt(key);
    }

    /**
     * getExtraDataString(String key) - It gets the extra data.
     * 
     * @param key
     *            The key of the extra data.
     * @return the value of the extra data.
     */
    public String getExtraDataString(String key) {
        return SDoc_getExtraDataString(key);
    }

    /**
     * getExtraDataByteArray(String key) - It gets the extra data.
     * 
     * @param key
     *            The key of the extra data.
     * @return the value of the extra data.
     */
    public byte[] getExtraDataByteArray(String key) {
        return SDoc_getExtraDataByteArray(key);
    }

    /**
     * hasExtraDataInt(String key) - It gets whether the extra data has the key.
     * 
     * @param key
     *            The key of the extra data.
     * @return whether the extra data has the key
     */
    public boolean hasExtraDataInt(String key) {
        return SDoc_hasExtraDataInt(key);
    }

    /**
     * hasExtraDataString(String key) - It gets whether the extra data has the key.
     * 
     * @param key
     *            The key of the extra data.
     * @return whether the extra data has the key
     */
    public boolean hasExtraDataString(String key) {
        return SDoc_hasExtraDataString(key);
    }

    /**
     * hasExtraDataByteArray(String key) - It gets whether the extra data has the key.
     * 
     * @param key
     *            The key of the extra data.
     * @return whether the extra data has the key
     */
    public boolean hasExtraDataByteArray(String key) {
        return SDoc_hasExtraDataByteArray(key);
    }

    /**
     * removeExtraDataInt(String key) - It removes the extra data.
     * <p>
     * This data is able to logically discard when the AP use the file.
     * </p>
     * 
     * @param key
     *            The key of the extra data.
     */
    public void removeExtraDataInt(String key) {
        if (false == SDoc_removeExtraDataInt(key)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * removeExtraDataString(String key) - It removes the extra data.
     * <p>
     * This data is able to logically discard when the AP use the file.
     * </p>
     * 
     * @param key
     *            The key of the extra data.
     */
    public void removeExtraDataString(String key) {
        if (false == SDoc_removeExtraDataString(key)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * removeExtraDataByteArray(String key) - Removes the extra data.
     * <p>
     * This data is able to logically discard when the AP use the file.
     * </p>
     * 
     * @param key
     *            The key of the extra data.
     */
    public void removeExtraDataByteArray(String key) {
        if (false == SDoc_removeExtraDataByteArray(key)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * setSearchData(ArrayList<SearchData> dataList) - Sets the text and page information for search.
     * <p>
     * If want to use the search, then has to need to call this API.
     * </p>
     * 
     * @param dataList
     *            The list of data for search.
     */
    public void setSearchData(ArrayList<SearchData> dataList) {
        if (false == SDoc_setSearchData(dataList)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /** 
     * getSearchData() - Gets the information for search.
     * 
     * @return The list of data for search.
     */
    public ArrayList<SearchData> getSearchData() {
        return SDoc_getSearchData();
    }

    /**
     * @hide
     */
    public void setSearchData(String filePath, ArrayList<SearchData> dataList) {
        // Same failure handling as the single-argument setSearchData, with the data tied to the
        // given file path.
        if (false == SDoc_setSearchData2(filePath, dataList)) {
            throwUncheckedException(SpenError.getError());
        }

    }

    /**
     * @hide
     */
    public ArrayList<SearchData> getSearchData(String filePath) {
        return SDoc_getSearchData2(filePath);
    }

    /**
     * @hide
     */
    public void setReminderData(ArrayList<ReminderData> dataList) {
        if (false == SDoc_setReminderData(dataList)) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * @hide
     */
    public ArrayList<ReminderData> getReminderData() {
        return SDoc_getReminderData();
    }

    /**
     * getNewVoiceName(String name) - Gets newly created voice name.
     * 
     * @param name
     *            path of audio input files.
     * @return newly created voice name.
     */
    public String getNewVoiceName(String name) {
        String newName = SDoc_getNewVoiceName(name);
        // A null name from the engine is treated as a failure and turned into an exception.
        if (newName == null) {
            throwUncheckedException(SpenError.getError());
        }
        return newName;
    }

    /**
     * findVoiceName(String name) - Checks if the content has the same
     * audio file name. This is used to prevent overwritting of audio file
     * names.
     * 
     * @param name
     *            voice name to find in the list of audio file names.
     * @return If the contents have the same audio file name, return true.
     */
    public boolean findVoiceName(String name) {
        return SDoc_findVoiceName(name);
    }

    /**
     * getTextLength() - Gets the length of strings contained in the SpenSDoc object.
     * 
     * @return the length of strings
     */
    public int getTextLength() {
        return SDoc_getTextLength();
    }

    /**
     * @hide
     */
    private void throwUncheckedException(int errno) {
        // Code 19 gets an exception naming this object; every other code is left to SpenError. All
        // wrappers that fail after a native call go through here.
        if (errno == 19) {
            throw new SpenAlreadyClosedException("SpenSDoc(" + this + ") is already closed");
        }
        SpenError.ThrowUncheckedException(errno);
    }

    /**
     * @hide
     */
    private static void deleteFile(File dir) throws IOException {
        // Children are deleted first because File.delete does not remove a directory that still
        // has entries.
        if (dir.isDirectory()) {
            File[] list = dir.listFiles();
            // listFiles may return null for an unreadable directory. The loop is then skipped, and
            // the delete below fails and throws.
            if (list != null) {
                for (File child : list) {
                    deleteFile(child);
                }
            }
        }

        // The first file that cannot be deleted throws, which stops the rest of the recursive
        // walk.
        if (false == dir.delete()) {
            throw new IOException("Fail to delete [" + LogUtil.logPath(dir.getPath()) + "]");
        }
    }

    /**
     * @hide
     */
    private static void copyFile(String srcPath, String destPath) throws IOException {
        // A null path or a source equal to the destination only logs and returns, without copying
        // or throwing.
        if ((srcPath == null) || (destPath == null)) {
            Log.e(TAG, "copyFile() - Invalid argument.");
            return;
        }

        if (srcPath.equals(destPath)) {
            Log.e(TAG, "copyFile() - src path and dest path is same.");
            return;
        }

        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            throw new IOException("copyFile() - Fail to get src File. [" + LogUtil.logPath(srcPath) + "]");
        }

        // An existing destination is renamed aside before copying, so a failed copy can put the
        // original back.
        String tempDestFilePath = destPath + "_" + System.currentTimeMillis() + ".tmp";
        File tempDestFile = new File(tempDestFilePath);
        File destFile = new File(destPath);

        if (destFile.exists()) {
            if (false == destFile.renameTo(tempDestFile)) {
                throw new IOException("copyFile() - Cannot rename origin dest file [" + LogUtil.logPath(destPath)
                        + "] to [" + LogUtil.logPath(tempDestFilePath) + "]");
            }
        }

        try {
            FileInputStream fis = new FileInputStream(srcFile);
            FileOutputStream newfos = new FileOutputStream(destFile);
            int readcount = 0;
            byte[] buffer = new byte[1024];
            // The copy uses 1024-byte reads. read returns -1 only at end of file, and each write
            // uses the count actually read, so a short final chunk is copied exactly.
            while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                newfos.write(buffer, 0, readcount);
            }

            newfos.close();
            fis.close();
        } catch (IOException e) {
            // On a copy error the original destination is renamed back over the partial copy
            // before the IOException is thrown.
            if (tempDestFile.exists()) {
                tempDestFile.renameTo(destFile);
            }

            throw new IOException("copyFile() - Fail to copy [" + LogUtil.logPath(srcPath) + "] to ["
                    + LogUtil.logPath(destPath) + "]");
        }

        // The set-aside original is deleted only after the whole copy succeeded. A failed delete
        // surfaces as an IOException from deleteFile.
        if (tempDestFile.exists()) {
            deleteFile(tempDestFile);
        }
    }

    /**
     * Replaces the file at newPath with the one at curPath. A null argument or identical paths
     * only log and return, so the caller gets no exception and nothing moves.
     */
    private static void forceRenameTo(String curPath, String newPath) throws IOException {
        if ((curPath == null) || (newPath == null)) {
            Log.e(TAG, "forceRenameTo() - Invalid argument.");
            return;
        }

        if (curPath.equals(newPath)) {
            Log.i(TAG, "forceRenameTo() - cur path is same as new path. [" + LogUtil.logPath(curPath) + "]");
            return;
        }

        File curPathFile = new File(curPath);
        // A missing source is an IOException, so a save whose temporary file vanished is never
        // reported as success.
        if (!curPathFile.exists()) {
            throw new IOException("forceRenameTo() - Fail to get current path File. [" + LogUtil.logPath(curPath) + "]");
        }

        // The aside name is the target plus "_<millis>.old", for example "note.sdoc" at 12345 ms
        // gives "note.sdoc_12345.old": a save's "_<millis>.tmp" file can't have the same name.
        String tempNewPath = newPath + "_" + System.currentTimeMillis() + ".old";
        File tempNewPathFile = new File(tempNewPath);
        File newPathFile = new File(newPath);

        // Move an existing destination aside so it can be removed once the rename succeeds
        if (newPathFile.exists()) {
            if (false == newPathFile.renameTo(tempNewPathFile)) {
                throw new IOException("forceRenameTo() - Cannot rename origin dest file [" + LogUtil.logPath(newPath)
                        + "] to [" + LogUtil.logPath(tempNewPath) + "]");
            }
        }

        // This rename is what makes the new content visible at newPath. Its failure is reported
        // only through the IOException.
        if (false == curPathFile.renameTo(newPathFile)) {
            throw new IOException("forceRenameTo() - Cannot rename temp file [" + LogUtil.logPath(curPath) + "] to ["
                    + LogUtil.logPath(newPath) + "]");
        }

        // deleteFile throws when the old copy cannot be removed. The save then reports IOException
        // even though the new file is already at newPath.
        if (tempNewPathFile.exists()) {
            deleteFile(tempNewPathFile);
        }
    }

    /* native prototype definition */
    /**
     * @hide
     */
    private native boolean SDoc_init(String dataPath, String filePath, String confirmResult,
            boolean restoreUnsavedData, int mode);

    /**
     * @hide
     */
    private native void SDoc_finalize();

    /**
     * @hide
     */
    private native boolean SDoc_close();

    /**
     * @hide
     */
    private native boolean SDoc_discard();

    /**
     * @hide
     */
    private native SpenContentText SDoc_getTitle();

    /**
     * @hide
     */
    private native boolean SDoc_setFavorite(boolean flag);

    /**
     * @hide
     */
    private native boolean SDoc_isFavorite();
    
    /**
     * @hide
     */
    private native String SDoc_getCachePath();

    /**
     * @hide
     */
    private native long SDoc_getModifiedTime();

    /**
     * @hide
     */
    private native long SDoc_getCreatedTime();

    /**
     * @hide
     */
    private native boolean SDoc_setDocumentType(int type);

    /**
     * @hide
     */
    private native int SDoc_getDocumentType();

    /**
     * @hide
     */
    private native boolean SDoc_quickSave();

    /**
     * @hide
     */
    private native boolean SDoc_save1(String filePath);

    /**
     * @hide
     */
    private native boolean SDoc_save2(String filePath, boolean fixCache);

    /**
     * @hide
     */
    private native boolean SDoc_save3(String filePath, long cTime, long mTime);

    /**
     * @hide
     */
    private native boolean SDoc_save4(String filePath, boolean fixCache, long cTime, long mTime);

    /**
     * @hide
     */
    private native boolean SDoc_appendContent(SpenContentBase content);

    /**
     * @hide
     */
    private native boolean SDoc_insertContent(SpenContentBase content, int index);

    /**
     * @hide
     */
    private native boolean SDoc_removeContent(SpenContentBase content);

    /**
     * @hide
     */
    private native boolean SDoc_removeAllContent();

    /**
     * @hide
     */
    private native int SDoc_getContentCount();

    /**
     * @hide
     */
    private native SpenContentBase SDoc_getContent(int index);

    /**
     * @hide
     */
    private native ArrayList<SpenContentBase> SDoc_getContentList();

    /**
     * @hide
     */
    private native boolean SDoc_registContentEventListener(int cookie, ContentEventListener listener);

    /**
     * @hide
     */
    private native boolean SDoc_unregistContentEventListener(int cookie);

    /**
     * @hide
     */
    private native CursorInfo SDoc_getSelectedRegionBegin();

    /**
     * @hide
     */
    private native CursorInfo SDoc_getSelectedRegionEnd();

    /**
     * @hide
     */
    private native boolean SDoc_SelectRegion(CursorInfo begin, CursorInfo end);

    /**
     * @hide
     */
    private native boolean SDoc_isSelected();

    /**
     * @hide
     */
    private native boolean SDoc_setCursorPosition(CursorInfo cursor);

    /**
     * @hide
     */
    private native CursorInfo SDoc_getCursorPosition();

    /**
     * @hide
     */
    private native boolean SDoc_backupContentList(ArrayList<SpenContentBase> contentList, String filePath);

    /**
     * @hide
     */
    private native ArrayList<SpenContentBase> SDoc_restoreContentList(String filePath);

    /**
     * @hide
     */
    private native boolean SDoc_setContentTextChangedListener(ContentTextChangedListener listener);

    /**
     * @hide
     */
    private native boolean SDoc_setSearchData(ArrayList<SearchData> dataList);

    /**
     * @hide
     */
    private native ArrayList<SearchData> SDoc_getSearchData();

    /**
     * @hide
     */
    private native boolean SDoc_setReminderData(ArrayList<ReminderData> dataList);

    /**
     * @hide
     */
    private native ArrayList<ReminderData> SDoc_getReminderData();

    /**
     * @hide
     */
    private native boolean SDoc_setExtraDataInt(String key, int value);

    /**
     * @hide
     */
    private native boolean SDoc_setExtraDataString(String key, String value);

    /**
     * @hide
     */
    private native boolean SDoc_setExtraDataByteArray(String key, byte[] data, int length);

    /**
     * @hide
     */
    private native int SDoc_getExtraDataInt(String key);

    /**
     * @hide
     */
    private native String SDoc_getExtraDataString(String key);

    /**
     * @hide
     */
    private native byte[] SDoc_getExtraDataByteArray(String key);

    /**
     * @hide
     */
    private native boolean SDoc_hasExtraDataInt(String key);

    /**
     * @hide
     */
    private native boolean SDoc_hasExtraDataString(String key);

    /**
     * @hide
     */
    private native boolean SDoc_hasExtraDataByteArray(String key);

    /**
     * @hide
     */
    private native boolean SDoc_removeExtraDataInt(String key);

    /**
     * @hide
     */
    private native boolean SDoc_removeExtraDataString(String key);

    /**
     * @hide
     */
    private native boolean SDoc_removeExtraDataByteArray(String key);

    /**
     * @hide
     */
    private native boolean SDoc_isContentChanged();

    /**
     * @hide
     */
    private native int SDoc_bindFile1(String filePath);

    /**
     * @hide
     */
    private native int SDoc_bindFile2(int id);

    /**
     * @hide
     */
    private native boolean SDoc_releaseFile1(String filePath);

    /**
     * @hide
     */
    private native boolean SDoc_releaseFile2(int id);

    /**
     * @hide
     */
    private native boolean SDoc_clearAllBoundFiles();

    /**
     * @hide
     */
    private native String SDoc_getBoundFilePath(int id);

    /**
     * @hide
     */
    private native int SDoc_getContentIndex(SpenContentBase content);

    /**
     * @hide
     */
    private native boolean SDoc_clearChangedFlag();

    /**
     * @hide
     */
    private native boolean SDoc_setThumbnailMaxCount(int count);

    /**
     * @hide
     */
    private native int SDoc_getThumbnailMaxCount();

    /**
     * @hide
     */
    private native boolean SDoc_setTextMaxCount(int count);

    /**
     * @hide
     */
    private native int SDoc_getTextMaxCount();

    /**
     * @hide
     */
    private native String SDoc_getNewVoiceName(String name);

    /**
     * @hide
     */
    private native boolean SDoc_findVoiceName(String name);

    /**
     * @hide
     */
    private native int SDoc_getThumbnailCount();

    /**
     * @hide
     */
    private native boolean SDoc_lock();

    /**
     * @hide
     */
    private native boolean SDoc_unlock();

    /**
     * @hide
     */
    private native boolean SDoc_isLocked();

    /**
     * @hide
     */
    private native boolean SDoc_isClosed();

    /**
     * @hide
     */
    private native boolean SDoc_clearCursorInfo();

    /**
     * @hide
     */
    private native boolean SDoc_clearSelection();

    /**
     * @hide
     */
    private native int SDoc_getTextLength();

    /**
     * @hide
     */
    private native boolean SDoc_stopSave();
    
    /**
     * @hide
     */
    private native boolean SDoc_reserveDiscard(boolean enable);
    
    /**
     * @hide
     */
    private native boolean SDoc_setSearchData2(String filePath, ArrayList<SearchData> dataList);

    /**
     * @hide
     */
    private native ArrayList<SearchData> SDoc_getSearchData2(String filePath);
}
