/*
 * Wraps one native reader document behind a long handle that is passed to almost every native
 * call. The stream constructor records the stream, DPI and PDF mime type, then asks native code to
 * create a document. load() starts loading; mLoaded and the collected process errors are settled
 * in loadingFinished, which reports them to the single registered Callbacks. Once loaded,
 * createRenderer enables the renderer used by drawing, navigation, location, hit-test, search and
 * link queries. Location getters wrap a native long in RMLocation, read its bookmark string and
 * release it in a finally block. close() frees the native document only while loaded and zeroes
 * the handle.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import za.co.brivitor.ImpConfig;

public class RMBook {

    /**
     * Tag used for both Log and RMLog messages from this class.
     */
    private static final String TAG = "DL Reader [RMBook] ";

    /**
     * Set only by loadingFinished and cleared by close; it gates load, createRenderer,
     * destroyRenderer and close.
     */
    private boolean mLoaded = false;
    /**
     * Mirrors the last native create or destroy result; isReadyForRendering reports it directly.
     */
    private boolean mHasRenderer = false;
    /**
     * Set when the standard-security password warning arrives; nothing in this class clears it.
     */
    private boolean mPasswordProtected = false;
    private boolean mSearchAllowed = false;
    private String mTitle = null;
    private String mCreator = null;
    private String mPublisher = null;
    private String mFormat = null;
    private String mLanguage = null;
    private String mDescription = null;
    private String mIdentifier = null;
    private PagingMode mPageMode;
    private PageProgressionDirection mPageDirection = PageProgressionDirection.LEFT_TO_RIGHT;
    private RMMimeTypes mMimeType;
    /**
     * Errors gathered since the last load report; loadingFinished hands this vector to the
     * callback and swaps in a fresh one.
     */
    private Vector<String> mDocumentProcessErrors = null;
    private Callbacks mCallbacks = null;
    /**
     * Lazily fetched table-of-contents root, cached after the first non-null result and released
     * in finalize.
     */
    private RMTocItem mTocRoot = null;
    private float mDpi;
    /**
     * Kept so getPDFByteArray can read the document bytes; the native document is created with the
     * USE_STREAM marker rather than a path.
     */
    private InputStream mPDFInputStream = null;
    /**
     * Handle passed to the native calls on this document; it is 0 at construction and is set back
     * to 0 by close.
     */
    private long mNativeHandle = 0L;

    private int mNumPages;

    /**
     * Marker passed to native code as the file URL in place of a path, and returned by getFileUrl.
     */
    public static final String USE_STREAM = "<internal:use-stream>";

    /**
     * Each constant's toString is the lowercase media name that setCSSMediaType sends to native
     * code.
     */
    public enum CSSMediaType {
        SCREEN() { public String toString() { return "screen"; }},
        ALL() { public String toString() { return "all"; }},
        BRAILLE() { public String toString() { return "braille"; }},
        EMBOSSED() { public String toString() { return "embossed"; }},
        HANDHELD() { public String toString() { return "handheld"; }},
        PRINT() { public String toString() { return "print"; }},
        PROJECTION() { public String toString() { return "projection"; }},
        SPEECH() { public String toString() { return "speech"; }},
        TTY() { public String toString() { return "tty"; }},
        TV() { public String toString() { return "tv"; }}
    }

    /**
     * value is the integer sent by setPagingModeNative, e.g. FLOW_PAGES sends 2; for a PDF,
     * FLOW_PAGES is what separates reflowed mode from standard mode.
     */
    public enum PagingMode {
        HARD_PAGES(0),
        HARD_PAGES_2UP(1),
        FLOW_PAGES(2),
        SCROLL_PAGES(3),
        SCROLL(4);

        private final int value;

        PagingMode(int pageMode) {
            this.value = pageMode;
        }
    }

    /**
     * The values 1 and 2 are the same integers setPageDirection maps from the native direction
     * code.
     */
    public enum PageProgressionDirection {
        LEFT_TO_RIGHT(1),
        RIGHT_TO_LEFT(2);

        private final int value;

        PageProgressionDirection(int v) {
            this.value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Called once per loadingFinished, and only if a callback has been registered.
     */
    public interface Callbacks {
        public void onLoadFinished(boolean success, Vector<String> stateErrorMessages,
                Vector<String> processErrorMessages);
    }

    /**
     * toString gives the mime string; the constructor sends PDF's string to createDocumentNative,
     * and convertStringToMimeType matches input against these strings.
     */
    public enum RMMimeTypes {
        PDF() { public String toString() { return "application/pdf"; }},
        EPUB() { public String toString() { return "application/epub+zip"; }},
        ACSM {public String toString() { return "application/vnd.adobe.adept+xml"; }},
        ACSMNOXML { public String toString() { return "application/vnd.adobe.adept"; }},
        NONE () { public String toString() { return ""; }}
    }


    /**
     * Leaves every field at its default and creates no native document, so the handle stays 0.
     */
    public RMBook() {}

    /**
     * Page mode defaults to HARD_PAGES and the error vector is created before the native call, so
     * errors reported during creation have somewhere to go.
     */
    public RMBook(InputStream stream, float dpi) {
        this.mPageMode = RMBook.PagingMode.HARD_PAGES;
        this.mDocumentProcessErrors = new Vector<String>();
        this.mDpi = dpi;
        this.mPDFInputStream = stream;
        this.mMimeType = RMMimeTypes.PDF;
        RMSDK_JNI.checkThread();
        createDocumentNative(USE_STREAM, mMimeType.toString(), mDpi);
    }

    /**
     * Copies seven strings in a fixed order (title, creator, publisher, format, language,
     * description, identifier) through the setters, so each setter's null rule applies: title and
     * creator become empty, and the others keep their previous value. A null or empty array
     * changes nothing.
     */
    public void getMetadata() {

        String[] bookItem = null;

        bookItem = getBookInfo(mNativeHandle);
        if ((bookItem != null) && (bookItem.length > 0)) {
            this.setTitle(bookItem[0]);
            this.setCreator(bookItem[1]);
            this.setPublisher(bookItem[2]);
            this.setFormat(bookItem[3]);
            this.setLanguage(bookItem[4]);
            this.setDescription(bookItem[5]);
            this.setIdentifier(bookItem[6]);
        }
    }

    /**
     * Releases the cached table of contents first, then close() frees the native document if it is
     * still loaded.
     */
    protected void finalize() throws Throwable {
        if (null != mTocRoot) {
            mTocRoot.release();
        }
        this.close();
    }

    public String getTitle() {
        return this.mTitle;
    }


    /**
     * Null becomes empty, newline characters are removed, then the title is cut to the configured
     * maximum. Example with a maximum of 10: "Long\nTitle Here" becomes "LongTitle Here" (14
     * chars), then "LongTitle ".
     */
    public void setTitle(String title) {
        if (null == title) {
            title = "";
        }
        title = title.replaceAll("\\n", "");
        this.mTitle = title;
        int length = ImpConfig.getMaxBookTitleDisplayLength();
        if (mTitle.length() > length) {
            this.mTitle = title.substring(0, length);
        }
    }

    public String getCreator() {
        return this.mCreator;
    }

    /**
     * Unlike the publisher, format, language, description and identifier setters, a null creator
     * is stored as an empty string rather than ignored.
     */
    public void setCreator(String creator) {
        if (null == creator) {
            creator = "";
        }
        this.mCreator = creator;
    }

    /**
     * Returns the stream marker no matter how the book was opened.
     */
    public String getFileUrl() {
        return USE_STREAM;
    }

    public RMMimeTypes getMimeType() {
        return mMimeType;
    }

    /**
     * True for a PDF in any page mode except FLOW_PAGES; at most one of this and inReflowedPDFMode
     * is true, and both are false for a non-PDF book.
     */
    public boolean inStandardPDFMode() {
        if (this.getMimeType().equals(RMMimeTypes.PDF) && this.getPageMode() != PagingMode.FLOW_PAGES) {
            return true;
        }
        return false;
    }

    public boolean inReflowedPDFMode() {
        if (this.getMimeType() == RMMimeTypes.PDF && this.getPageMode() == PagingMode.FLOW_PAGES) {
            return true;
        }
        return false;
    }


    /**
     * Null is stored as NONE, so after this call getMimeType does not return null.
     */
    public void setMimeType(RMMimeTypes mimeType) {
        if(null == mimeType) {
            mMimeType = RMMimeTypes.NONE;
            return;
        }
        mMimeType = mimeType;
    }


    /**
     * Compares ignoring case against the PDF, EPUB and ACSM strings in that order, e.g.
     * "APPLICATION/PDF" gives PDF; any other string gives NONE.
     */
    public RMMimeTypes convertStringToMimeType(String type) {
        RMMimeTypes mimeType = RMMimeTypes.NONE;
        if (type.equalsIgnoreCase(RMMimeTypes.PDF.toString())) {
            mimeType = RMMimeTypes.PDF;
        }
        else if (type.equalsIgnoreCase(RMMimeTypes.EPUB.toString())) {
            mimeType = RMMimeTypes.EPUB;
        }
        else if (type.equalsIgnoreCase(RMMimeTypes.ACSM.toString())) {
            mimeType = RMMimeTypes.ACSM;
        }
        else if (type.equals("")) {
            mimeType = RMMimeTypes.NONE;
        }
        return mimeType;
    }


    /**
     * Here and in the format, language, description and identifier setters, a null argument is
     * ignored and the previous value kept.
     */
    public void setPublisher(String publisher) {
        if (null != publisher) {
            this.mPublisher = publisher;
        }
    }


    public String getPublisher() {
        return this.mPublisher;
    }


    public void setFormat(String format) {
        if (null != format) {
            this.mFormat = format;
        }
    }


    public String getFormat() {
        return this.mFormat;
    }


    public void setLanguage(String lang) {
        if (null != lang) {
            this.mLanguage = lang;
        }
    }


    public String getLanguage() {
        return this.mLanguage;
    }


    public void setDescription(String desc) {
        if (null != desc) {
            this.mDescription = desc;
        }
    }


    public String getDescription() {
        return this.mDescription;
    }


    public void setIdentifier(String ident) {
        if (null != ident) {
            this.mIdentifier = ident;
        }
    }


    public String getIdentifier() {
        return this.mIdentifier;
    }

    public boolean isSearchAllowed() {
        return mSearchAllowed;
    }

    /**
     * Stores the flag first, then tells native code to allow search or cancel any search in
     * progress.
     */
    public void setSearchAllowed(boolean b) {
        this.mSearchAllowed = b;
        if (mSearchAllowed) {
            RMSDK_JNI.checkThread();
            allowSearchNative(mNativeHandle);
        }
        else {
            RMSDK_JNI.checkThread();
            cancelSearchNative(mNativeHandle);
        }
    }

    public Vector<String> getProcessErrorMessages() {
        return mDocumentProcessErrors;
    }


    /**
     * Creates the vector lazily because the no-argument constructor leaves it null.
     */
    public void receiveDocumentErrorFromJNI(String error) {
        if (mDocumentProcessErrors == null) {
            mDocumentProcessErrors = new Vector<String>();
        }
        // The standard-security password warning marks the book password protected and is not
        // stored, so a password prompt alone does not turn a successful load into a failure in
        // loadingFinished.
        if (error.contains("W_PDF_STD_SECURITY_PASSWORD") == false) {
            mDocumentProcessErrors.add(error);
        } else {
            mPasswordProtected = true;
        }
    }

    /**
     * Replaces any earlier registration; only one callback is held.
     */
    public void registerCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }


    public PagingMode getPageMode() {
        return mPageMode;
    }


    /**
     * Stores the mode and pushes its integer to native code, so getPageMode and the engine stay in
     * step.
     */
    public void setPageMode(RMBook.PagingMode pageMode) {
        this.mPageMode = pageMode;
        RMSDK_JNI.checkThread();
        setPagingModeNative(mNativeHandle, this.mPageMode.value);
    }


    public PageProgressionDirection getPageDirection() {
        return mPageDirection;
    }


    /**
     * Maps native code 2 to right-to-left and 1 to left-to-right; any other code falls back to the
     * language, where only an exact "ar" or "he" gives right-to-left. For example, 0 with language
     * "he" gives RIGHT_TO_LEFT, but "he-IL" gives LEFT_TO_RIGHT.
     */
    private void setPageDirection(int pageDirection) {
        if (pageDirection==2) {
            mPageDirection = PageProgressionDirection.RIGHT_TO_LEFT;
        }
        else if (pageDirection ==1) {
            mPageDirection = PageProgressionDirection.LEFT_TO_RIGHT;
        }
        else {
            if (getLanguage() != null && (getLanguage().contentEquals("ar") || getLanguage().contentEquals("he"))) {
                mPageDirection = PageProgressionDirection.RIGHT_TO_LEFT;
            }
            else {
                mPageDirection = PageProgressionDirection.LEFT_TO_RIGHT;
            }
        }
    }


    /**
     * Does nothing once loaded. It returns no result; mLoaded changes only in loadingFinished or
     * close.
     */
    public void load() {
        if (!mLoaded) {
            RMSDK_JNI.checkThread();
            loadNative(mNativeHandle);
        }
    }


    /**
     * Reports success only when the engine succeeded and both error lists are empty. For example,
     * an engine success with one process error still reports false to the callback, while mLoaded
     * is true. The swap happens before the callback, so errors arriving afterwards go into the new
     * vector, and the old errors are dropped if no callback is registered.
     */
    private void loadingFinished(boolean loadingSuccessful, Vector<String> stateErrorMessages) {
        mLoaded = loadingSuccessful;

        Vector<String> processErrorMessages = mDocumentProcessErrors;
        mDocumentProcessErrors = new Vector<String>();
        if (null != mCallbacks) {
            boolean success = (loadingSuccessful
            && ((stateErrorMessages == null) || (stateErrorMessages.isEmpty()))
            && (processErrorMessages == null || processErrorMessages.isEmpty()));

            mCallbacks.onLoadFinished(success, stateErrorMessages, processErrorMessages);
        }
    }

    /**
     * A null password is ignored and no native call is made.
     */
    public void setPassword(String password) {
        if (password != null) {
            RMSDK_JNI.checkThread();
            setDocumentPasswordNative(mNativeHandle, password);
        }
    }


    /**
     * Exceptions are swallowed and null is returned; while the cache is null, every call retries
     * the native fetch.
     */
    public RMTocItem getRootOfToc() {
        if (mTocRoot == null) {
            try {
                RMSDK_JNI.checkThread();
                mTocRoot = getRootTocItemNative(mNativeHandle);
            } catch (Exception e) {
            }
        }
        return mTocRoot;
    }

    /**
     * Creates a renderer only when the document is loaded and no renderer exists yet. Before
     * loading it returns false without a native call.
     */
    public boolean createRenderer() {
        if (mLoaded) {
            if (!mHasRenderer) {
                RMSDK_JNI.checkThread();
                mHasRenderer = createRendererNative(mNativeHandle);
            }
        }
        return mHasRenderer;
    }

    /**
     * Sends the paging mode even if no renderer was created, and unlike setPageMode it leaves
     * mPageMode unchanged.
     */
    public boolean createRenderer(PagingMode pagingMode) {
        createRenderer();
        RMSDK_JNI.checkThread();
        setPagingModeNative(mNativeHandle,  pagingMode.value);
        return mHasRenderer;
    }

    /**
     * The flag is cleared only when native destroy reports success, so the return value is true
     * while a renderer still exists and false once it is gone or was never made.
     */
    public boolean destroyRenderer() {
        if (mLoaded) {
            if (mHasRenderer) {
                RMSDK_JNI.checkThread();
                boolean result = destroyRendererNative(mNativeHandle);
                if (result) {
                    mHasRenderer = false;
                }
                else {
                    mHasRenderer = true;
                }
            }
        }
        return mHasRenderer;
    }

    public void setRendererViewport(double width, double height) {
        RMSDK_JNI.checkThread();
        setRendererViewportNative(mNativeHandle, width, height);
    }

    public boolean isReadyForRendering() {
        return mHasRenderer;
    }



    /**
     * Acts only while loaded; the handle is zeroed afterwards so later calls pass 0.
     */
    public void close() {
        if (mLoaded) {
            RMSDK_JNI.checkThread();
            closeNative(mNativeHandle);
            mNativeHandle = 0;
            mLoaded = false;
        }
    }


    /**
     * Fills the bitmap with white before native drawing, so any area the engine does not paint
     * shows white.
     */
    public boolean draw(RMSurface surf) {
        boolean retval = false;
        surf.getBitmap().eraseColor(android.graphics.Color.WHITE);
        RMSDK_JNI.checkThread();
        retval = drawNative(mNativeHandle, surf);
        return retval;
    }

    /**
     * Native code supplies six affine values a,b,c,d,e,f, which are placed in Android's row-major
     * 3x3 layout as [a c e; b d f; 0 0 1]. Example: {2,0,0,2,10,20} gives scale 2 with translation
     * (10,20). Any other result leaves the new Matrix as identity.
     */
    public Matrix getNavigationMatrix() {
        RMSDK_JNI.checkThread();
        Matrix m = new Matrix();
        float[] windowMatrix = getNavigationMatrixNative(mNativeHandle);
        float[] androidMatrix = new float[9];
        if ((null != windowMatrix) && (6 == windowMatrix.length)) {
            androidMatrix[0] = windowMatrix[0];
            androidMatrix[3] = windowMatrix[1];
            androidMatrix[1] = windowMatrix[2];
            androidMatrix[4] = windowMatrix[3];
            androidMatrix[2] = windowMatrix[4];
            androidMatrix[5] = windowMatrix[5];
            androidMatrix[6] = 0;
            androidMatrix[7] = 0;
            androidMatrix[8] = 1;
            m.setValues(androidMatrix);
        }
        else {
            Log.w(TAG, "getNavigationMatrix(): RMSDK could not supply a navigation matrix, returning identity matrix to client");
        }

        return m;
    }

    /**
     * Reverse of getNavigationMatrix: the six affine entries are sent in native order a,b,c,d,e,f,
     * and the perspective row is dropped.
     */
    public void setNavigationMatrix(Matrix m) {
        RMSDK_JNI.checkThread();
        float[] androidMatrix = new float[9];
        m.getValues(androidMatrix);
        setNavigationMatrixNative(mNativeHandle, androidMatrix[0], androidMatrix[3], androidMatrix[1], androidMatrix[4],
                androidMatrix[2], androidMatrix[5]);
    }

    /**
     * Returns the native result for the move, unchanged.
     */
    public boolean nextScreen() {
        RMSDK_JNI.checkThread();
        return nextScreenNative(mNativeHandle);
    }

    public boolean previousScreen() {
        RMSDK_JNI.checkThread();
        return prevScreenNative(mNativeHandle);
    }

    public boolean isFirstScreen() {
        RMSDK_JNI.checkThread();
        return isFirstScreenNative(mNativeHandle);
    }

    public boolean isLastScreen() {
        RMSDK_JNI.checkThread();
        return isLastScreenNative(mNativeHandle);
    }


    /**
     * Construction of RMLocation or the bookmark read can throw; any exception is logged and null
     * is returned, and a created location is always released.
     */
    public String getBeginningLocation() {
        RMLocation location = null;
        String strLocation = null;
        try {
            RMSDK_JNI.checkThread();
            location = new RMLocation(getBeginningLocationNative(mNativeHandle));
            strLocation = location.getBookmark();
        } catch (Exception e) {
            RMLog.d(TAG, "RMLocationNative object not created in getBeginningLocationNative!");
        } finally {
            if (null != location) {
                location.release();
            }
        }
        return strLocation;

    }

    /**
     * Same pattern as getBeginningLocation, for the end of the book.
     */
    public String getEndLocation() {
        RMLocation location = null;
        String strLocation = null;
        try {
            RMSDK_JNI.checkThread();
            location = new RMLocation(getEndLocationNative(mNativeHandle));
            strLocation = location.getBookmark();
        } catch (Exception e) {

            RMLog.d(TAG, "RMLocationNative object not created in getEndLocationNative!");
        } finally {
            if (null != location) {
                location.release();
            }
        }
        return strLocation;

    }

    /**
     * Same pattern for the current reading position.
     */
    public String getCurrentLocation() {
        RMLocation location = null;
        String strLocation = null;
        try {
            RMSDK_JNI.checkThread();
            location = new RMLocation(getCurrentLocationNative(mNativeHandle));
            strLocation = location.getBookmark();
        } catch (Exception e) {
            RMLog.d(TAG, "RMLocationNative object not created in getCurrentLocationNative!");
        } finally {
            if (null != location) {
                location.release();
            }
        }

        return strLocation;
    }

    /**
     * If the screen-start location fails, falls back to the beginning of the book; if both fail
     * the result is null.
     */
    public String getStartOfCurrentScreen() {
        RMLocation location = null;
        String strLocation = null;
        try {
            RMSDK_JNI.checkThread();
            location = new RMLocation(getStartOfCurrentScreenNative(mNativeHandle));
            strLocation = location.getBookmark();
        } catch (Exception e) {
            RMLog.d(TAG, "RMLocationNative object not created in getStartOfCurrentScreenNative!");
            try {
                RMSDK_JNI.checkThread();
                location = new RMLocation(getBeginningLocationNative(mNativeHandle));
                strLocation = location.getBookmark();
            } catch (Exception ee) {
                RMLog.w(TAG,
                        "RMLocationNative also not created for getBeginningLocationNative in getStartOfCurrentScreenNative!");
            }
        } finally {
            if (null != location) {
                location.release();
            }
        }

        return strLocation;
    }

    /**
     * If the screen-end location fails, falls back to the end of the book; if both fail the result
     * is null.
     */
    public String getEndOfCurrentScreen() {
        RMLocation location = null;
        String strLocation = null;
        try {
            RMSDK_JNI.checkThread();
            location = new RMLocation(getEndOfCurrentScreenNative(mNativeHandle));
            strLocation = location.getBookmark();
        } catch (Exception e) {
            RMLog.d(TAG, "RMLocationNative object not created in getEndOfCurrentScreenNative!");
            try {
                RMSDK_JNI.checkThread();
                location = new RMLocation(getEndLocationNative(mNativeHandle));
                strLocation = location.getBookmark();
            } catch (Exception ee) {
                RMLog.w(TAG,
                        "RMLocationNative also not created for getEndLocationNative in getEndOfCurrentScreenNative!");
            }
        } finally {
            if (null != location) {
                location.release();
            }
        }

        return strLocation;

    }


    /**
     * A null or empty bound returns "" without calling native code.
     */
    public String getTextAtLocation(String startLoc, String endLoc) {

        if (TextUtils.isEmpty(startLoc) || TextUtils.isEmpty(endLoc)) {
            return "";
        }

        RMSDK_JNI.checkThread();
        return getTextAtLocationNative(mNativeHandle, startLoc, endLoc);
    }


    /**
     * Returns the bookmark of the location native code finds at (x, y), or null if no location
     * could be built.
     */
    public String hitTest(double x, double y, int hitFlags) {

        RMLocation location = null;
        String strLocation = null;
        try {
            RMSDK_JNI.checkThread();
            location = new RMLocation(hitTestNative(mNativeHandle, x, y, hitFlags));
            strLocation = location.getBookmark();
        } catch (Exception e) {
            RMLog.d(TAG, "RMLocationNative object not created in hitTestNative!");
        } finally {
            if (null != location) {
                location.release();
            }
        }

        return strLocation;
    }

    /**
     * Forwards every argument, including the caller's arrays, to native code and returns its
     * boolean.
     */
    public boolean getWordBoundary(double x, double y, int hitFlags, long[] locations, double[] wordBoundsDevice,
            double[] wordBoundsDocument, int pageNum, boolean bNoDestroyLocations) {
        RMSDK_JNI.checkThread();
        return getWordBoundaryNative(mNativeHandle, x, y, hitFlags, locations, wordBoundsDevice, wordBoundsDocument,
                pageNum, bNoDestroyLocations);
    }


    /**
     * A null or empty bookmark is ignored.
     */
    public void jumpToLocation(String loc) {
        if (null != loc && loc.length() != 0) {
            RMSDK_JNI.checkThread();
            jumpToLocationNative(mNativeHandle, loc);
        }
    }



    public double getFontSize() {
        RMSDK_JNI.checkThread();
        return getFontSizeNative(mNativeHandle);
    }


    public void setFontSize(double pts) {
        RMSDK_JNI.checkThread();
        setFontSizeNative(mNativeHandle, pts);
    }


    /**
     * Native code returns a double that the cast truncates toward zero, e.g. 12.9 gives 12.
     */
    public int getPageCount() {
        RMSDK_JNI.checkThread();
        double pages = getPageCountNative(mNativeHandle);
        return (int) pages;
    }


    public int getCurrentPageNumber() {
        RMSDK_JNI.checkThread();
        double page = getCurrentPageNumberNative(mNativeHandle);
        return (int) page;
    }


    /**
     * The int page number is widened to double for the native call.
     */
    public void jumpToPage(int pageNumber) {
        RMSDK_JNI.checkThread();
        jumpToPageNative(mNativeHandle, pageNumber);
    }


    public void setMargins(double top, double right, double bottom, double left) {
        RMSDK_JNI.checkThread();
        setMarginsNative(mNativeHandle, top, right, bottom, left);
    }

    public boolean isLoaded() {
        return mLoaded;
    }


    public boolean isPasswordProtected() { return mPasswordProtected; }


    /**
     * Returns the native comparison integer for the two bookmark strings.
     */
    public int compareLocations(String loc1, String loc2) {
        RMSDK_JNI.checkThread();
        return compareLocationsNative(mNativeHandle, loc1, loc2);
    }


    /**
     * Polls internal links by index from 0 until native code returns null, then external links the
     * same way, so internal links come first. Example: two internal links and one external link
     * give a 3-element array with the internal links at 0 and 1. With no links, the result is an
     * empty array, not null.
     */
    public RMLinkInfo[] getPageLinks() {
        ArrayList<RMLinkInfo> allLinksArrayList = new ArrayList<RMLinkInfo>();
        int iterator = 0;
        RMLinkInfo lnki = getInternalLinkNative(mNativeHandle, iterator);
        while (lnki != null) {
            allLinksArrayList.add(lnki);

            iterator++;
            lnki = getInternalLinkNative(mNativeHandle, iterator);
        }

        iterator = 0;
        lnki = getExternalLinkNative(mNativeHandle, iterator);
        while (lnki != null) {
            allLinksArrayList.add(lnki);

            iterator++;
            lnki = getExternalLinkNative(mNativeHandle, iterator);
        }

        RMLinkInfo[] allLinks = null;
        allLinks = new RMLinkInfo[allLinksArrayList.size()];
        if (allLinksArrayList.size() != 0) {
            allLinksArrayList.toArray(allLinks);
        }
        return allLinks;
    }

    /**
     * The fallback in setPageDirection reads the language, so metadata should already be loaded
     * for that fallback to apply.
     */
    public void initializePageProgressionDirection() {
        RMSDK_JNI.checkThread();
        setPageDirection(getPageProgressionDirectionNative(mNativeHandle));
    }


    public RMRange search(String lower_bookmark, String upper_bookmark, int flags, String searchstr) {
        RMSDK_JNI.checkThread();
        return searchNative(mNativeHandle, lower_bookmark, upper_bookmark, flags, searchstr);
    }


    /**
     * Passes the location's native handle, so loc must be non-null.
     */
    public RMContentIterator getContentIterator(RMLocation loc) {
        RMSDK_JNI.checkThread();
        return getContentIteratorNative(mNativeHandle, loc.getHandle());
    }


    /**
     * Any exception from building the RMLocation propagates to the caller.
     */
    public RMLocation getLocationFromBookmark(String bm) throws Exception {
        RMSDK_JNI.checkThread();
        return new RMLocation(getLocationFromBookmarkNative(mNativeHandle, bm));
    }


    /**
     * Wraps the native range handle for the two locations' handles.
     */
    public RMRangeInfo getRangeInfo(RMLocation loc1, RMLocation loc2) {
        RMSDK_JNI.checkThread();
        return new RMRangeInfo(getRangeInfoNative(mNativeHandle, loc1.getHandle(), loc2.getHandle()));

    }


    public void setCSSMediaType(CSSMediaType mediaType) {
        RMSDK_JNI.checkThread();
        setCSSMediaTypeNative(mNativeHandle, mediaType.toString());
    }


    public void setPageNumberDisplay(boolean pageNumberDisplay) {
        RMSDK_JNI.checkThread();
        setPageNumberDisplayNative(mNativeHandle, pageNumberDisplay);
    }

    public RMLicenseMetadata[] getMetadataForLicenses() {
        return getMetadataForLicensesNative(mNativeHandle);
    }


    /**
     * Returns null and logs an error when there is no stream; otherwise returns the bytes read
     * from the stream by streamToBytes.
     */
    public byte[] getPDFByteArray() {
        byte[] b;
        if (mPDFInputStream == null) {
            RMLog.e(TAG, "ERROR: getPDFByteArray() called when no InputStream is available");
            b = null;
        }
        else {
            b = RMSDK_JNI.streamToBytes(mPDFInputStream);
            RMLog.d(TAG, "getPDFByteArray() returned " + Integer.toString(b.length) + " bytes");
        }
        return b;
    }

    /**
     * Takes no handle, because it creates the native document the other native methods work on.
     */
    private native void createDocumentNative(String fileURL, String mimeType, float dpi);

    private native void loadNative(long nativeHandle);

    private native void setDocumentPasswordNative(long nativeHandle, String password);

    private native int getPageProgressionDirectionNative(long nativeHandle);

    private native boolean createRendererNative(long nativeHandle);

    private native boolean destroyRendererNative(long nativeHandle);

    private native void setRendererViewportNative(long nativeHandle, double width, double height);

    private native void closeNative(long nativeHandle);


    private native void setNavigationMatrixNative(long nativeHandle, float a, float b, float c, float d, float e,
            float f);


    private native float[] getNavigationMatrixNative(long nativeHandle);

    private native boolean drawNative(long nativeHandle, RMSurface surf);

    private native boolean nextScreenNative(long nativeHandle);


    private native boolean prevScreenNative(long nativeHandle);


    private native boolean isFirstScreenNative(long nativeHandle);

    private native boolean isLastScreenNative(long nativeHandle);


    private native long getBeginningLocationNative(long nativeHandle);


    private native long getEndLocationNative(long nativeHandle);


    private native long getCurrentLocationNative(long nativeHandle);

    private native long getStartOfCurrentScreenNative(long nativeHandle);

    private native long getEndOfCurrentScreenNative(long nativeHandle);

    private native String getTextAtLocationNative(long nativeHandle, String loc1, String loc2);

    private native long hitTestNative(long nativeHandle, double x_coord, double y_coord, int hitFlags);

    private native boolean getWordBoundaryNative(long nativeHandle, double x, double y, int hitFlags, long[] locations, double[] wordBoundsDevice, double[] wordBoundsDocument, int pageNum, boolean bNoDestroyLocations);

    private native void jumpToLocationNative(long nativeHandle, String loc);

    private native double getFontSizeNative(long nativeHandle);

    private native void setFontSizeNative(long nativeHandle, double pts);

    private native double getPageCountNative(long nativeHandle);

    private native double getCurrentPageNumberNative(long nativeHandle);

    private native void jumpToPageNative(long nativeHandle, double pageNumber);


    private native void setMarginsNative(long nativeHandle, double top, double right, double bottom, double left);

    private native void setPagingModeNative(long nativeHandle, int mode);

    private native RMTocItem getRootTocItemNative(long nativeHandle);

    private native RMLinkInfo getInternalLinkNative(long nativeHandle, int iterator);

    /**
     * Bulk variant; getPageLinks uses the per-index getInternalLinkNative instead.
     */
    @Deprecated
    private native RMLinkInfo[] getInternalLinksNative(long nativeHandle);

    private native RMLinkInfo getExternalLinkNative(long nativeHandle, int iterator);

    /**
     * Bulk variant; getPageLinks uses the per-index getExternalLinkNative instead.
     */
    @Deprecated
    private native RMLinkInfo[] getExternalLinksNative(long nativeHandle);

    private native float[] getNaturalSizeNative(long nativeHandle);

    /**
     * The native array is ordered left, right, top, bottom, while RectF takes left, top, right,
     * bottom, hence indices 0,2,1,3. Example: {0,600,0,800} gives RectF(0,0,600,800).
     */
    public RectF getNaturalSize() {
        RMSDK_JNI.checkThread();
        float[] rectVals = getNaturalSizeNative(mNativeHandle);
        return new RectF(rectVals[0], rectVals[2], rectVals[1], rectVals[3]);
    }

    public float getDpi() {
        return mDpi;
    }

    private native void setDpiNative(long nativeHandle, float dpi);

    /**
     * The native call runs first, then the field is updated, so getDpi reports the value last
     * sent.
     */
    public void setDpi(float dpi) {
        RMSDK_JNI.checkThread();
        setDpiNative(mNativeHandle, dpi);
        mDpi = dpi;
    }

    private native void setPageNumberDisplayNative(long nativeHandle, boolean displayPageNumbers);

    private native int compareLocationsNative(long nativeHandle, String loc1, String loc2);

    /**
     * Public and takes the handle explicitly; getMetadata passes this book's own handle.
     */
    public native String[] getBookInfo(long nativeHandle);

    public native RMRange searchNative(long nativeHandle, String lower_bookmark, String upper_bookmark, int flags, String searchstr);

    public native RMContentIterator getContentIteratorNative(long nativeHandle, long loc);

    private native void allowSearchNative(long nativeHandle);

    private native void cancelSearchNative(long nativeHandle);

    private native long getLocationFromBookmarkNative(long nativeHandle, String bm);

    private native long getRangeInfoNative(long nativeHandle, long loc1, long loc2);

    private native void setCSSMediaTypeNative(long nativeHandle, String str);

    private native RMLicenseMetadata[] getMetadataForLicensesNative(long nativeHandle);
}
