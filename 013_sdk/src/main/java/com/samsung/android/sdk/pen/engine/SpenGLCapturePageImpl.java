/*
 * Wraps a native page-capture engine, held as a numeric handle, that renders a pen page document
 * into bitmaps or files. The constructor creates and builds the native object and sends it the
 * display size and density. setPageDoc or setPageDocWithoutRedraw must run before capturePage,
 * because they record the page size and hand the page to native code. Each Native_ wrapper picks
 * the 32-bit or 64-bit native entry point. close releases the handle and sets it to 0, after which
 * every method that reaches native code returns early.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SpenGLCapturePageImpl implements SpenCapturePageInterface {
    private static final String TAG = "SpenGLCapturePageImpl";
    /**
     * The page last accepted by a setPageDoc call; null before the first call, after a null page
     * is set, and after close.
     */
    private SpenPageDoc mPageDoc;
    /**
     * Page width and height copied by createBitmap. They are sent to native code as the screen
     * size and scaled by capturePage to size its bitmap.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;

    private boolean mIsHyperText = false;
    private boolean mIsThumbBuffer = false;

    /**
     * Native object handle; 0 means closed, and every method that reaches native code checks for
     * it.
     */
    private long mNativeCapture;
    /**
     * Selects the overload set: on 32-bit systems the long handle is narrowed to int before each
     * native call.
     */
    private boolean mIs64 = false;

    /**
     * Command codes sent through native_command; the flag argument carries on or off as 1 or 0.
     */
    private static int NATIVE_COMMAND_HYPERTEXT = 1;
    private static int NATIVE_COMMAND_THUMBNAIL = 2;
    private static int NATIVE_COMMAND_DISPLAYINFO = 3;

    public SpenGLCapturePageImpl(Context context) {
        mIs64 = Spen.osType() != 32;
        mNativeCapture = Native_init();
        if(!Native_construct(mNativeCapture, context)) {
            SpenError.ThrowUncheckedException(SpenError.E_INVALID_STATE);
        }

        if (context == null) {
            SpenError.ThrowUncheckedException(
                    8, " : context must not be null");
            return;
        }
        // The display size and density go to native code as a one-element list with flag 0.
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        if (mDisplayMetrics != null) {
            DisplayInfo displayInfo = new DisplayInfo();
            displayInfo.width = mDisplayMetrics.widthPixels;
            displayInfo.height = mDisplayMetrics.heightPixels;
            displayInfo.density = mDisplayMetrics.density;

            ArrayList<Object> list = new ArrayList<Object>();
            list.add(displayInfo);
            Native_command(mNativeCapture, NATIVE_COMMAND_DISPLAYINFO, list, 0);
        }
    }

    /**
     * Sets a SpenPageDoc object.
     * <p>
     * If the SpenPageDoc is opened and its width or height is 0, an exception is thrown. <br>
     * If the SpenPageDoc is closed, nothing is changed.
     * </p>
     * 
     * @param pageDoc
     *            a SpenPageDoc object to set
     */
    @Override
    public void setPageDoc(SpenPageDoc pageDoc) {
        // Three cases: a closed page is ignored and the current page stays; a null page skips
        // createBitmap, so the old size is kept but mPageDoc becomes null; a zero-sized page
        // throws inside createBitmap before mPageDoc changes.
        if (mNativeCapture == 0) {
            return;
        }

        if (pageDoc != null && pageDoc.isValid() == false) {
            Log.d(TAG, "setPageDoc is closed");
            return;
        }

        createBitmap(pageDoc);
        mPageDoc = pageDoc;

        // The screen size is set before the page is handed over, so native code already has the
        // page dimensions when it receives the page.
        Native_setScreenSize(mNativeCapture, mBitmapWidth, mBitmapHeight);
        Native_setPageDoc(mNativeCapture, pageDoc);
    }

    /**
     * Follows the same steps and checks as setPageDoc; only the final native call differs.
     */
    @Override
    public void setPageDocWithoutRedraw(SpenPageDoc pageDoc) {
        if (mNativeCapture == 0) {
            return;
        }

        if (pageDoc != null && pageDoc.isValid() == false) {
            Log.d(TAG, "setPageDoc is closed");
            return;
        }

        createBitmap(pageDoc);
        mPageDoc = pageDoc;

        Native_setScreenSize(mNativeCapture, mBitmapWidth, mBitmapHeight);
        Native_setPageDocWithoutRedraw(mNativeCapture, pageDoc);
    }

    /**
     * Compresses the page to a file.
     * 
     * @param filename
     *            Input a PNG file name containing the path. For example, "/sdcard/ref.png".
     * @param ratio
     *            a compression ratio (0 < ratio <= 5.0). The page is thumbnailed as much as this
     *            ratio.
     */
    @Override
    public void compressPage(String filename, float ratio) {
        // A ratio of 0 is only logged. A ratio above 5 makes capturePage return null and ends up
        // as E_OUT_OF_MEMORY. A negative ratio makes Bitmap.createBitmap throw
        // IllegalArgumentException, which is reported as E_INVALID_ARG.
        if(mNativeCapture == 0 || ratio == 0) {
            Log.e(TAG, "ratio = " + ratio);
            return;
        }
        if (filename == null) {
            SpenError.ThrowUncheckedException(SpenError.E_FAILED_TO_CREATE);
            return;
        }

        Bitmap bitmap = null;
        try {
            // A tiny ratio can also fail here: width 500 at ratio 0.001 gives 0.5, which truncates
            // to 0 pixels and throws IllegalArgumentException.
            bitmap = capturePage(ratio);
        } catch (IllegalArgumentException e) {
            SpenError.ThrowUncheckedException(SpenError.E_INVALID_ARG);
            return;
        }

        if (bitmap == null) {
            SpenError.ThrowUncheckedException(SpenError.E_OUT_OF_MEMORY);
            return;
        }

        FileOutputStream fos = null;
        try {
            File file = new File(filename);
            // createNewFile returns false for an existing file, so an existing file is never
            // overwritten; that case is reported as a failure.
            if (file != null && file.createNewFile()) {
                fos = new FileOutputStream(file);
                // PNG is lossless, so Android ignores the quality argument of 0.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos)) {
                    throw new IOException("compress failed");
                }
            } else {
                throw new IOException("file already exists");
            }
        } catch (IOException ie) {
            Log.d(TAG, "filename = "+filename+" " +"width = "+mBitmapWidth+" "+"height = "+mBitmapHeight+" "+"ratio = "+ratio);
            ie.printStackTrace();
            SpenError.ThrowUncheckedException(SpenError.E_IO, " : " + ie.getMessage());
        }
        catch(Exception e){
        	Log.d(TAG, "filename = "+filename+" " +"width = "+mBitmapWidth+" "+"height = "+mBitmapHeight+" "+"ratio = "+ratio);
        	e.printStackTrace();
        }
        finally {
            // The bitmap exists only to be written, so it is recycled on every path, and the
            // stream is closed if it was opened.
            bitmap.recycle();
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Captures a portion of the page to a bitmap.
     * 
     * @param rect
     *            The region of the page to capture.
     * @return the captured bitmap if it snaps successfully; {@code null} if it fails.
     */
    @Override
    public Bitmap captureRect(RectF rect) {
        if (mNativeCapture == 0) {
            return null;
        }

        // Returns null for an empty rectangle, where width or height is not positive.
        if(rect == null || rect.isEmpty()) {
            return null;
        }
        Bitmap output = null;

        try {
            // Width and height are truncated, so a rect 10.7 wide yields a 10-pixel bitmap. Native
            // code fills the bitmap, and a false result returns null.
            output = Bitmap.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.ARGB_8888);
            if (!Native_captureRect(mNativeCapture, output, rect)) {
                return null;
            }
            return output;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap w = " + rect.width() + " h = " + rect.height());
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        return null;
    }

    @Override
    public String captureRect(RectF rect, String fileName) {
        if (mNativeCapture == 0) {
            return null;
        }

        if(rect == null || fileName == null || rect.isEmpty()) {
            return null;
        }

        try {
            // Returns whatever string native code gives for the written file.
            return Native_captureRectFile(mNativeCapture, rect, fileName);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap w = " + rect.width() + " h = " + rect.height());
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            return null;
        }
    }

    /**
     * Captures the page.
     * <p>
     * The maximum ratio is limited to 5. If a larger ratio is input, {@code null} is returned.
     * </p>
     * 
     * @param ratio
     *            a compression ratio (0 < ratio <= 5). The captured image size is as much as this
     *            value, compared to the screen size.
     * @return a Bitmap consisting of the page.
     */
    @Override
    public Bitmap capturePage(float ratio) {
        if (mNativeCapture == 0 || ratio > 5) {
            return null;
        }

        // mPageDoc is null until a page is set, and again after close or after setting a null
        // page.
        if (mPageDoc == null) {
            return null;
        }

        // Output size is the page size times the ratio, truncated: a 1080x1920 page at 0.5 gives
        // 540x960.
        Bitmap bmp = Bitmap.createBitmap( (int)(mBitmapWidth * ratio), (int)(mBitmapHeight* ratio), Bitmap.Config.ARGB_8888);

        if (Native_capturePage(mNativeCapture, bmp)) {
            return bmp;
        } else {
            return null;
        }
    }

    /**
     * Closes an object for page capturing.
     * <p>
     * Frees the memory engaged to the library.
     * </p>
     */
    @Override
    public void close() {
        // Safe to call twice: the second call sees a handle of 0 and returns.
        if (mNativeCapture == 0) {
            return;
        }
        Native_finalize(mNativeCapture);
        mNativeCapture = 0;
        mPageDoc = null;
    }

    /**
     * Adds the hyperlink view.
     * 
     * @param enable
     *            {@code true} to show the hyperlink view; {@code false} not to show.
     */
    @Override
    public void setHyperTextViewEnabled(boolean enable) {
        if (mNativeCapture == 0) {
            return;
        }
        // The stored flag is returned by isHyperTextViewEnabled without asking native code, and it
        // stays unchanged after close.
        mIsHyperText = enable;
        Native_command(mNativeCapture, NATIVE_COMMAND_HYPERTEXT, null, mIsHyperText ? 1 : 0);
    }

    /**
     * Checks whether the hyperlink view is shown.
     * 
     * @return {@code true} if the hyperlink view is shown; {@code false} if it is not shown.
     */
    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    /*
     * Enables or disable the thumbnail.
     * 
     * @param enable {@code true} to use the thumbnail; {@code false} not to use.
     */
    @Override
    public void setThumbnailEnabled(boolean enable) {
        if (mNativeCapture == 0) {
            return;
        }
        // Stored for isThumbnailEnabled and sent as 1 or 0 with no list.
        mIsThumbBuffer = enable;
        Native_command(mNativeCapture, NATIVE_COMMAND_THUMBNAIL, null, enable?1:0);
    }

    @Override
    public boolean isThumbnailEnabled() {
        return mIsThumbBuffer;
    }

    /**
     * Static, so support can be checked before any instance or native object exists.
     */
    public static boolean isSupported(){
        return native_isSupported();
    }

    /**
     * Allocates no bitmap. It copies the page size into the fields and throws when either side is
     * 0. The fields are updated before the check, so after a throw they hold the rejected size
     * while mPageDoc keeps the previous page.
     */
    private void createBitmap(SpenPageDoc pageDoc) {
        if (mNativeCapture == 0 || pageDoc == null || pageDoc.isValid() == false) {
            return;
        }
        mBitmapWidth = pageDoc.getWidth();
        mBitmapHeight = pageDoc.getHeight();

        if (mBitmapWidth == 0) {
            SpenError.ThrowUncheckedException(6,
                    "The width of pageDoc is 0");
            return;
        }

        if (mBitmapHeight == 0) {
            SpenError.ThrowUncheckedException(6,
                    "The height of pageDoc is 0");
            return;
        }

        return;
    }

    /**
     * Each Native_ method below sends the handle to the matching overload; on 32-bit the handle is
     * cast to int.
     */
    private long Native_init() {
        if(mIs64) {
            return native_init_64();
        }
        else {
            return native_init();
        }
    }

    private void Native_finalize(long _native) {
        if(mIs64) {
            native_finalize(_native);
        }
        else {
            native_finalize((int)_native);
        }
    }

    private boolean Native_construct(long _native, Context context) {
        if(mIs64) {
            return native_construct(_native, context);
        }
        else {
            return native_construct((int) _native, context);
        }
    }

    private boolean Native_setPageDoc(long _native1, SpenPageDoc pageDoc) {

        if(mIs64) {
            return native_setPageDoc(_native1, pageDoc);
        }
        else {
            return native_setPageDoc((int) _native1, pageDoc);
        }
    }
    private boolean Native_setPageDocWithoutRedraw(long _native, SpenPageDoc pageDoc) {
        if(mIs64) {
            return native_setPageDocWithoutRedraw(_native, pageDoc);
        }
        else {
            return native_setPageDocWithoutRedraw((int)_native, pageDoc);
        }
    }
    private boolean Native_setScreenSize(long _native, int x, int y) {
        if(mIs64) {
            return native_setScreenSize(_native, x, y);
        }
        else {
            return native_setScreenSize((int)_native, x, y);
        }
    }
    private boolean Native_capturePage(long _native, Bitmap b) {
        if(mIs64) {
            return native_capturePage(_native, b);
        }
        else {
            return native_capturePage((int)_native, b);
        }
    }
    private boolean Native_captureRect(long _native, Bitmap b, RectF rect) {
        if(mIs64) {
            return native_captureRect(_native, b, rect);
        }
        else {
            return native_captureRect((int)_native, b, rect);
        }
    }

    private String Native_captureRectFile(long _native, RectF rect, String fileName) {
        if(mIs64) {
            return native_captureRectFile(_native, rect, fileName);
        }
        else {
            return native_captureRectFile((int)_native, rect, fileName);
        }
    }

    private ArrayList<Object> Native_command(long _native, int command,
                                           ArrayList<Object> list, int flag) {
        if(mIs64) {
            return native_command(_native, command, list, flag);
        }
        else {
            return native_command((int) _native, command, list, flag);
        }
    }

    /**
     * Two matching native sets follow, one with int handles for 32-bit systems and one with long
     * handles for 64-bit systems.
     */
    private static native boolean native_isSupported();

    private static native int native_init();
    private static native void native_finalize(int _native);
    private static native boolean native_construct(int _native, Context context);
    private static native boolean native_setPageDoc(int _native1, SpenPageDoc pageDoc);
    private static native boolean native_setPageDocWithoutRedraw(int _native, SpenPageDoc pageDoc);
    private static native boolean native_setScreenSize(int _native, int x, int y);
    private static native boolean native_capturePage(int _native, Bitmap b);
    private static native boolean native_captureRect(int _native, Bitmap b, RectF rect);
    private static native String native_captureRectFile(int _native, RectF rect, String fileName);

    private static native ArrayList<Object> native_command(int _native, int command,
                                                           ArrayList<Object> list, int flag);

    private static native long native_init_64();
    private static native void native_finalize(long _native);
    private static native boolean native_construct(long _native, Context context);
    private static native boolean native_setPageDoc(long _native1, SpenPageDoc pageDoc);
    private static native boolean native_setPageDocWithoutRedraw(long _native, SpenPageDoc pageDoc);
    private static native boolean native_setScreenSize(long _native, int x, int y);
    private static native boolean native_capturePage(long _native, Bitmap b);
    private static native boolean native_captureRect(long _native, Bitmap b, RectF rect);
    private static native String native_captureRectFile(long _native, RectF rect, String fileName);

    private static native ArrayList<Object> native_command(long _native, int command,
                                                           ArrayList<Object> list, int flag);
}
