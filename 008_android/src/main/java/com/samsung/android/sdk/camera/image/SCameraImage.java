package com.samsung.android.sdk.camera.image;

import android.graphics.Bitmap;

import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.io.File;

/**
 * Wraps a native image referenced by nativeAddress. Each public method checks that the SDK core is
 * loaded and that the device supports the image feature before doing anything else. Native images
 * created as temporaries inside a method are deleted before that method returns.
 */
@Deprecated
public class SCameraImage {
    protected static final String TAG = "SEC_SDK/" + SCameraImage.class.getSimpleName();
    public static final int FORMAT_RGB24 = 0;
    public static final int FORMAT_NV21 = 3;
    public static final int FORMAT_YUYV = 4;
    public static final int FORMAT_DEFAULT = SCameraImage.FORMAT_NV21;
    /**
     * Formats the public constructors accept; isFormatSupported() scans this array.
     */
    protected static final int[] SUPPORTED_FORMAT = {FORMAT_RGB24, FORMAT_NV21, FORMAT_YUYV};
    /**
     * -1 in width, height and format means no native image; it is the initial value, stays after a
     * failed creation and is set again by release().
     */
    private int width = -1;
    private int height = -1;
    private int format = -1;
    private long nativeAddress = -1;

    public SCameraImage(Bitmap bmp) {
        SDKUtil.Log.v(TAG, "SCameraImage from Bitmap");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        SDKUtil.logImageUsage();

        // native format 2 is the ARGB layout used for bitmaps
        nativeAddress = SCameraImageInterface.nativeCreateSIImagefromBitmap(bmp, 2);
        // A failed Bitmap conversion does not throw here; width, height and format stay at -1, so
        // every later accessor that checks for a null image throws and finalize() skips the
        // delete.
        if (nativeAddress == -1L || nativeAddress == 0L) {
            width = -1;
            height = -1;
            format = -1;
        } else {
            width = SCameraImageInterface.nativeGetWidth(nativeAddress);
            height = SCameraImageInterface.nativeGetHeight(nativeAddress);
            format = SCameraImageInterface.nativeGetFormat(nativeAddress);
        }
    }

    /**
     * Creates a new <code>SCameraImage</code> from the image file at the given path,
     * decoded in the default format.
     * If the path is null, the file does not exist or cannot be decoded,
     * {@link IllegalArgumentException} is thrown.
     *
     * @param filepath  image file path.
     *
     */
    public SCameraImage(String filepath) {
        SDKUtil.Log.v(TAG, "SCameraImage from filePath");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        SDKUtil.logImageUsage();

        if (filepath == null) throw new IllegalArgumentException("filepath is null");
        File file = new File(filepath);
        // Existence is checked in Java so a missing file is reported separately from a file the
        // native decoder rejects.
        if (!file.exists()) throw new IllegalArgumentException("file does not exist");

        nativeAddress = SCameraImageInterface.nativeCreateSIImagefromFile(filepath, FORMAT_DEFAULT);

        // Native creation reports failure as either 0 or -1; both become an exception, so no
        // object is returned holding an invalid pointer.
        if (nativeAddress == 0L || nativeAddress == -1L)
            throw new IllegalArgumentException("file is invalid");
        width = SCameraImageInterface.nativeGetWidth(nativeAddress);
        height = SCameraImageInterface.nativeGetHeight(nativeAddress);
        format = SCameraImageInterface.nativeGetFormat(nativeAddress);
    }

    /**
     * Constructor which is available to use only within the package.
     * This constructor wraps an existing native image pointer.
     * A pointer of 0 gives an empty image.
     * @param imageAddr pointer to the native image.
     *
     */
    SCameraImage(long imageAddr) {
        // Unlike the public constructors, this one skips the core-loaded and feature checks. The
        // object takes over imageAddr: release() and finalize() delete it, so the caller must not
        // delete it as well.
        SDKUtil.logImageUsage();
        SDKUtil.Log.v(TAG, "SCameraImage copied");
        // A 0 pointer is kept as an empty image; width -1 makes accessors throw and finalize()
        // skip the delete.
        if (imageAddr == 0) {
            nativeAddress = imageAddr;
            width = -1;
            height = -1;
            format = -1;
        } else {
            nativeAddress = imageAddr;
            width = SCameraImageInterface.nativeGetWidth(nativeAddress);
            height = SCameraImageInterface.nativeGetHeight(nativeAddress);
            format = SCameraImageInterface.nativeGetFormat(nativeAddress);
        }
    }

    /**
     * Creates a new <code>SCameraImage</code> using input image as Jpeg buffer.
     * If format is not supported, then {@link IllegalArgumentException} is thrown.
     * The supported formats are <code>FORMAT_RGB24</code>, <code>FORMAT_NV21</code>
     * and <code>FORMAT_YUYV</code>.
     * <code>NV21</code> is byte orientation of <code>YUV420sp</code>
     * <code>YUYV</code> is byte orientation of <code>YUV422i</code>
     * @param format one of the <code>FORMAT_*</code> constants.
     * @param jpegbuffer image buffer in jpeg format.
     *
     */
    public SCameraImage(int format, byte[] jpegbuffer) {
        SDKUtil.Log.v(TAG, "SCameraImage from JpegBuffer");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        SDKUtil.logImageUsage();

        if (jpegbuffer == null) throw new IllegalArgumentException("data does not exist");

        if (!isFormatSupported(format))
            throw new IllegalArgumentException("Format is not supported");

        if (format == FORMAT_RGB24) // decoded as YUYV, then converted to RGB24
        {
            long CreatedNativeAddress;
            CreatedNativeAddress = SCameraImageInterface.nativeCreateSIImagefromJpegBuffer(FORMAT_YUYV, jpegbuffer);
            if (CreatedNativeAddress == 0L || CreatedNativeAddress == -1L) {
                throw new IllegalArgumentException("file is invalid");
            }
            nativeAddress = SCameraImageInterface.nativeConvertImageFormat(CreatedNativeAddress, FORMAT_RGB24);
            // The intermediate YUYV image is deleted right after conversion; only the converted
            // RGB24 image is kept in nativeAddress.
            SCameraImageInterface.nativeDeleteSIImage(CreatedNativeAddress);
            width = SCameraImageInterface.nativeGetWidth(nativeAddress);
            height = SCameraImageInterface.nativeGetHeight(nativeAddress);
            this.format = SCameraImageInterface.nativeGetFormat(nativeAddress);
        } else {
            nativeAddress = SCameraImageInterface.nativeCreateSIImagefromJpegBuffer(format, jpegbuffer);
            if (nativeAddress == 0L || nativeAddress == -1L) {
                throw new IllegalArgumentException("Buffer is not Jpeg format");
            }

            width = SCameraImageInterface.nativeGetWidth(nativeAddress);
            height = SCameraImageInterface.nativeGetHeight(nativeAddress);
            this.format = SCameraImageInterface.nativeGetFormat(nativeAddress);
        }
    }

    /**
     * Creates a new <code>SCameraImage</code> using input image as Yuv buffer.
     * If format is not supported, then {@link IllegalArgumentException} is thrown.
     * The supported formats are <code>FORMAT_RGB24</code>, <code>FORMAT_NV21</code>
     * and <code>FORMAT_YUYV</code>.
     * <code>NV21</code> is byte orientation of <code>YUV420sp</code>
     * <code>YUYV</code> is byte orientation of <code>YUV422i</code>
     * height and width should not be zero or negative value
     * and size of input buffer should match with allocated memory.
     * @param width width of the image.
     * @param height height of the image.
     * @param format one of the <code>FORMAT_*</code> constants.
     * @param yuvbuffer byte buffer having image data.
     *
     */
    public SCameraImage(int width, int height, int format, byte[] yuvbuffer) {
        SDKUtil.Log.v(TAG, "SCameraImage from YuvBuffer");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        SDKUtil.logImageUsage();

        if (yuvbuffer == null) throw new IllegalArgumentException("data does not exist");

        if (!isFormatSupported(format) || width <= 0 || height <= 0)
            throw new IllegalArgumentException("error while create SCameraImage width : " + width + ", height : " + height + ", format : " + format);
        nativeAddress = SCameraImageInterface.nativeCreateSIImagefromYuvBuffer(width, height, format, yuvbuffer);
        this.width = width;
        this.height = height;
        this.format = format;
        // The size check needs getBpp(), which reads this.format and the native image, so the
        // native image and all three fields are set first and the image is released again on a
        // mismatch. The required length is width * height * bpp / 8; for example 640 x 480 at 16
        // bpp needs 614400 bytes, and any other length is rejected.
        if (width * height * getBpp() / 8 != yuvbuffer.length) {
            release();
            throw new IllegalArgumentException("yuvbuffer size is not fit for given format");
        }
    }

    /**
     * Creates a new <code>SCameraImage</code> using input image.
     * If format is not supported, then {@link IllegalArgumentException} is thrown.
     * The supported formats are <code>FORMAT_RGB24</code>, <code>FORMAT_NV21</code>
     * and <code>FORMAT_YUYV</code>.
     * <code>NV21</code> is byte orientation of <code>YUV420sp</code>
     * <code>YUYV</code> is byte orientation of <code>YUV422i</code>
     * @param filepath  image file path.
     * @param format one of the <code>FORMAT_*</code> constants.
     *
     */
    public SCameraImage(String filepath, int format) {
        SDKUtil.Log.v(TAG, "SCameraImage from Filepath");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        SDKUtil.logImageUsage();

        if (filepath == null) throw new IllegalArgumentException("filepath is null");
        File file = new File(filepath);
        if (!file.exists()) throw new IllegalArgumentException("file does not exist");

        if (!isFormatSupported(format))
            throw new IllegalArgumentException("Format is not supported");

        if (format == FORMAT_RGB24) // decoded as YUYV, then converted to RGB24
        {
            long CreatedNativeAddress = SCameraImageInterface.nativeCreateSIImagefromFile(filepath, FORMAT_YUYV);
            if (CreatedNativeAddress == 0L || CreatedNativeAddress == -1L) {
                throw new IllegalArgumentException("file is invalid");
            }
            nativeAddress = SCameraImageInterface.nativeConvertImageFormat(CreatedNativeAddress, FORMAT_RGB24);
            SCameraImageInterface.nativeDeleteSIImage(CreatedNativeAddress);

            width = SCameraImageInterface.nativeGetWidth(nativeAddress);
            height = SCameraImageInterface.nativeGetHeight(nativeAddress);
            this.format = SCameraImageInterface.nativeGetFormat(nativeAddress);
        } else {
            nativeAddress = SCameraImageInterface.nativeCreateSIImagefromFile(filepath, format);
            if (nativeAddress == 0L || nativeAddress == -1L)
                throw new IllegalArgumentException("file is invalid");
            width = SCameraImageInterface.nativeGetWidth(nativeAddress);
            height = SCameraImageInterface.nativeGetHeight(nativeAddress);
            this.format = SCameraImageInterface.nativeGetFormat(nativeAddress);
        }
    }

    /**
     * Creates a new <code>SCameraImage</code> using width, height and format.
     * If format is not supported, then {@link IllegalArgumentException} is thrown.
     * The supported formats are <code>FORMAT_RGB24</code>, <code>FORMAT_NV21</code>
     * and <code>FORMAT_YUYV</code>.
     * <code>NV21</code> is byte orientation of <code>YUV420sp</code>
     * <code>YUYV</code> is byte orientation of <code>YUV422i</code>
     *
     * @param width width of the image.
     * @param height height of the image.
     * @param format one of the <code>FORMAT_*</code> constants.
     */
    public SCameraImage(int width, int height, int format) {
        SDKUtil.Log.v(TAG, "SCameraImage Null buffer");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        SDKUtil.logImageUsage();

        if (!isFormatSupported(format) || width <= 0 || height <= 0)
            throw new IllegalArgumentException("error while create SCameraImage width : " + width + ", height : " + height + ", format : " + format);
        nativeAddress = SCameraImageInterface.nativeCreateSIImage(width, height, format);

        this.width = SCameraImageInterface.nativeGetWidth(nativeAddress);
        this.height = SCameraImageInterface.nativeGetHeight(nativeAddress);
        this.format = SCameraImageInterface.nativeGetFormat(nativeAddress);
    }

    /**
     * Retrieves the width of the SCameraImage.
     * @return width of the image.
     *
     */
    public int getWidth() {
        SDKUtil.Log.v(TAG, "getWidth " + width);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }
        return width;
    }

    /**
     * Retrieves the height of the SCameraImage.
     * @return height of the image.
     *
     */
    public int getHeight() {
        SDKUtil.Log.v(TAG, "getHeight " + height);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        return height;
    }

    /**
     * Retrieves the format of the SCameraImage.
     * @return format of the image <code>SCameraImage.FORMAT_*</code>.
     *
     */
    public int getFormat() {
        SDKUtil.Log.v(TAG, "getFormat " + format);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        return format;
    }

    /**
     * Retrieves the pixel of the SCameraImage at the given point.
     * @param x pixel position in x coordinate.
     * @param y pixel position in y coordinate.
     * @return pixel color value in integer.
     *
     */
    public int getPixel(int x, int y) {
        SDKUtil.Log.v(TAG, "getPixel " + x + " " + y);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        // width -1 marks an image that failed to load or was released.
        if (width == -1) throw new IllegalArgumentException("Null image.");
        // Valid coordinates are 0 <= x < width and 0 <= y < height; a 640 x 480 image accepts x up
        // to 639 and y up to 479.
        if (x < 0 || x >= width || y < 0 || y >= height)
            throw new IllegalArgumentException("wrong point");
        return SCameraImageInterface.nativeGetPixel(nativeAddress, x, y);
    }

    /**
     * It sets the pixel to the SCameraImage at the given point.
     * This is available only when the SCameraImage is in FORMAT_RGB24 format.
     * In other format, it provide runtime exception.
     * @param x pixel position in x coordinate. [x >=0]
     * @param y pixel position in y coordinate. [y >=0]
     * @param color pixel value in integer.
     *
     */
    public void setPixel(int x, int y, int color) {
        SDKUtil.Log.v(TAG, "setPixel " + x + " " + y);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        // The format check comes first, so a released image (format -1) reports an unsupported
        // format rather than a null image.
        if (format != FORMAT_RGB24) throw new IllegalArgumentException("Format is not supported");
        if (width == -1) throw new IllegalArgumentException("Null image.");
        if (x < 0 || x >= width || y < 0 || y >= height)
            throw new IllegalArgumentException("wrong point");
        SCameraImageInterface.nativeSetPixel(nativeAddress, x, y, color);
    }

    /**
     * Saves the SCameraImage as jpeg in the given path.
     * If Null is given as path, then the runtime exception will be provided.
     * @param pathname full file path to save.
     * @param quality quality of Jpeg to be saved. quality >=1 and quality <= 100.
     *
     */
    public void saveAsJpeg(String pathname, int quality) {
        SDKUtil.Log.v(TAG, "saveAsJpeg");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        // quality must be 1..100 inclusive; it is checked before the path and the image, so a bad
        // quality is reported first.
        Precondition.checkArgumentInRange(quality, 1, 100, "quality");
        if (pathname == null) throw new IllegalArgumentException("pathname is null");
        if (width == -1) throw new IllegalArgumentException("Data is null");

        long tempAddress;
        if (format == FORMAT_RGB24) {
            // RGB24 is encoded through a temporary YUYV copy, which is deleted on both the failure
            // and the success path before throwing or returning.
            tempAddress = SCameraImageInterface.nativeConvertImageFormat(nativeAddress, FORMAT_YUYV);
            if (SCameraImageInterface.nativeSaveAsJpeg(tempAddress, pathname, quality) == -1) {
                SCameraImageInterface.nativeDeleteSIImage(tempAddress);
                throw new IllegalArgumentException("Can not make file from given path");
            }
            SCameraImageInterface.nativeDeleteSIImage(tempAddress);
        } else {
            if (SCameraImageInterface.nativeSaveAsJpeg(nativeAddress, pathname, quality) == -1)
                throw new IllegalArgumentException("Can not make file from given path");
        }
    }

    /**
     * Saves the SCameraImage as Raw in the given path.
     * If Null is given as path, then the runtime exception will be provided.
     * @param pathname full file path to save.
     *
     */
    public void saveAsRaw(String pathname) {
        SDKUtil.Log.v(TAG, "saveAsRaw");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        if (pathname == null) throw new IllegalArgumentException("pathname is null");
        if (width == -1) throw new IllegalArgumentException("Data is null");
        if (SCameraImageInterface.nativeSaveAsRaw(nativeAddress, pathname) == -1)
            throw new IllegalArgumentException("Can not make file from given path");
    }

    /**
     * Returns a byte array of the whole data in the SCameraImage.
     * The user should prepared format-byte manipulation.
     * @return pixel array of byte.
     *
     */
    public byte[] getPixels() {
        SDKUtil.Log.v(TAG, "getPixels");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        if (width == -1) throw new IllegalArgumentException("Null image.");
        return SCameraImageInterface.nativeReadData(nativeAddress);
    }

    /**
     * Copies the provided pixel array to SCameraImage.
     * The user should prepared format-byte manipulation.
     * @param buffer pixel array of byte which should be same length as this SCameraImage.
     *
     */
    public void setPixels(byte[] buffer) {
        SDKUtil.Log.v(TAG, "setPixels");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        if (width == -1) throw new IllegalArgumentException("Null image.");
        if (buffer == null) throw new IllegalArgumentException("null buffer");
        // The buffer must be exactly width * height * bpp / 8 bytes; shorter and longer buffers
        // get separate messages.
        if (buffer.length < width * height * getBpp() / 8)
            throw new IllegalArgumentException("too short buffer");
        if (buffer.length > width * height * getBpp() / 8)
            throw new IllegalArgumentException("too long buffer");
        SCameraImageInterface.nativeWriteData(nativeAddress, buffer);
    }

    /**
     * Returns the number of bits per pixel (bpp) of the image.
     * @return number of bpp of the SCameraImage.
     *
     */
    public int getBpp() {
        SDKUtil.Log.v(TAG, "getBpp");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        // Format -1 marks a released or failed image; the bit count itself comes from the native
        // image.
        if (format == -1) throw new IllegalArgumentException("Null image.");
        return SCameraImageInterface.nativeGetBpp(nativeAddress);
    }

    /**
     * Releases the pixel data allocated in the SCameraImage.
     * <br> It checks nativeAddress is neither -1 nor 0
     * and releases this.
     * <br> After release process, nativeAddress, width, height, format are initialized to -1.
     *
     */
    public void release() {
        SDKUtil.Log.v(TAG, "release");

        // The core-loaded and feature checks run even here, so release() throws instead of freeing
        // when the SDK is not initialized.
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        // Both -1 and 0 mean no native image; only a real pointer is deleted, so a second
        // release() deletes nothing. A wrapped 0 address stays 0.
        if (nativeAddress != -1L && nativeAddress != 0L) {
            SCameraImageInterface.nativeDeleteSIImage(nativeAddress);
            nativeAddress = -1L;
        }
        // Fields are reset even when there was nothing to delete, which makes finalize() skip the
        // delete afterwards.
        width = -1;
        height = -1;
        format = -1;
    }

    /**
     * Getter for nativeAddress.
     * @return nativeAddress.
     */

    long getNativeAddress() {
        // Returns -1 after release() or a failed creation, and 0 for an image wrapped from a 0
        // pointer.
        return nativeAddress;
    }

    /**
     * Getter for creating new Bitmap from SCameraImage.
     * @return new ARGB bitmap instance of SCameraImage.
     */
    public Bitmap getBitmap() {
        SDKUtil.Log.v(TAG, "getBitmap");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        if (width == -1) throw new IllegalArgumentException("Null image.");
        Bitmap bitmap;

        // native format 2 is the ARGB layout used for bitmaps
        if (format == 2) {
            // No conversion is needed on this path, so no temporary native image is created or
            // deleted.
            bitmap = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(nativeAddress), width, height, Bitmap.Config.ARGB_8888);
        } else if (format == FORMAT_RGB24) {
            long tempAddress;
            // RGB24 reaches ARGB through an intermediate YUYV image; both temporaries are deleted
            // once Bitmap.createBitmap has copied the colors.
            tempAddress = SCameraImageInterface.nativeConvertImageFormat(nativeAddress, FORMAT_YUYV);
            long tempAddressARGB = SCameraImageInterface.nativeConvertImageFormat(tempAddress, 2);
            SCameraImageInterface.nativeDeleteSIImage(tempAddress);
            bitmap = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(tempAddressARGB), width, height, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(tempAddressARGB);
        } else
        {
            long tempAddress;
            tempAddress = SCameraImageInterface.nativeConvertImageFormat(nativeAddress, 2);
            bitmap = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(tempAddress), width, height, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(tempAddress);
        }
        return bitmap;
    }

    /**
     * Getter for creating new Bitmap from SCameraImage.
     * If the desired width or height is below 100, it throws exception.
     * If the desired size is bigger than the image, it throws exception.
     * @param newWidth desired width.
     * @param newHeight desired height.
     * @return Bitmap with desired width and desired height.
     */
    public Bitmap getBitmap(int newWidth, int newHeight) {
        SDKUtil.Log.v(TAG, "getBitmap witdh : " + newWidth + " height " + newHeight);
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        if (width == -1) throw new IllegalArgumentException("Null image.");
        // Only downscaling is allowed: each new side must lie between 100 and the current side, so
        // a 640 x 480 image accepts widths 100..640 and heights 100..480.
        if (newWidth < 100 || newHeight < 100) throw new IllegalArgumentException("Too small to resize.");
        if (newWidth > width || newHeight > height)
            throw new IllegalArgumentException("Too Big to resize.");
        else {
            // resizing is done in NV21, then the result is converted to ARGB
            long tempAddress = SCameraImageInterface.nativeCreateSIImage(newWidth, newHeight, FORMAT_NV21);
            Bitmap bitmap;
            // The target size is read back here because tempAddress is deleted before the bitmap
            // is built from these values.
            int tempWidth = SCameraImageInterface.nativeGetWidth(tempAddress);
            int tempHeight = SCameraImageInterface.nativeGetHeight(tempAddress);

            // resizedAddress aliases this image when it is already NV21; only a converted copy is
            // deleted afterwards, never the image this object owns.
            long resizedAddress = nativeAddress; // NV21
            if (format != SCameraImage.FORMAT_NV21) {
                resizedAddress = SCameraImageInterface.nativeConvertImageFormat(nativeAddress, FORMAT_NV21);
            }
            SCameraImageInterface.nativeResize(resizedAddress, tempAddress);

            if (resizedAddress != nativeAddress)
                SCameraImageInterface.nativeDeleteSIImage(resizedAddress);

            // The bitmap is built from an ARGB copy of the resized NV21 image; the NV21 target is
            // deleted right after, since only the ARGB copy is still needed.
            long argbAddress = SCameraImageInterface.nativeConvertImageFormat(tempAddress, 2);

            SCameraImageInterface.nativeDeleteSIImage(tempAddress);
            bitmap = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(argbAddress), tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(argbAddress);
            return bitmap;
        }
    }

    /**
     * It returns JPEG stream of the SCameraImage
     * @return byte array of jpeg stream.
     */
    public byte[] getJpegStream() {
        SDKUtil.Log.v(TAG, "getJpegStream");
        if (!NativeProcessor.checkCoreBaseLoaded()) {
            throw new UnsupportedOperationException("Camera SDK package is not initialized.");
        }
        if (!SDKUtil.isImageFeatureSupported()) {
            throw new UnsupportedOperationException("Device does not support SCAMERA_IMAGE feature.");
        }

        if (width == -1) throw new IllegalArgumentException("Null image.");

        if (format == FORMAT_RGB24) {
            long tempAddress;
            byte[] tempJpeg;
            // Same RGB24-through-YUYV route as saveAsJpeg; the temporary copy is deleted before
            // the stream is returned.
            tempAddress = SCameraImageInterface.nativeConvertImageFormat(nativeAddress, FORMAT_YUYV);
            tempJpeg = SCameraImageInterface.nativeGetJpeg(tempAddress);
            SCameraImageInterface.nativeDeleteSIImage(tempAddress);
            return tempJpeg;
        } else {
            return SCameraImageInterface.nativeGetJpeg(nativeAddress);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // width is the liveness marker: release() and every failed construction leave it at
            // -1, so the native image is deleted at most once, either by release() or here.
            if (width != -1)
                SCameraImageInterface.nativeDeleteSIImage(nativeAddress);
        } finally {
            super.finalize();
        }
    }

    /**
     * Linear scan over SUPPORTED_FORMAT; native format 2 is not listed, so it cannot be requested
     * through the public constructors even though getBitmap() handles it.
     */
    /**
     * Names SCameraImageCore uses for getNativeAddress() and isFormatSupported().
     */
    long getImageAddr() {
        return getNativeAddress();
    }

    static boolean isAvailableFormat(int format) {
        return isFormatSupported(format);
    }

    static boolean isFormatSupported(int format) {
        for (int i = 0; i < SUPPORTED_FORMAT.length; i++) {
            if (SUPPORTED_FORMAT[i] == format)
                return true;
        }
        return false;
    }

}
