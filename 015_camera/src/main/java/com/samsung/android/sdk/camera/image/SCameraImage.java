package com.samsung.android.sdk.camera.image;

import android.graphics.Bitmap;

import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.internal.SDKLog;

import java.io.File;

/**
 * <p>
 * SCameraImage is memory space for saving 2-dimension image.
 * </p>
 */

public class SCameraImage {
    protected static final String TAG = "SCameraImage";

    public static final int FORMAT_RGB24 = 0;
    /**
     * Private and left out of SUPPORTED_FORMAT, so isAvailableFormat rejects it. Only the Bitmap
     * constructor produces images in this format.
     */
    private static final int FORMAT_RGBA32 = 2;
    public static final int FORMAT_NV21 = 3;
    public static final int FORMAT_YUYV = 4;
    public static final int FORMAT_DEFAULT = FORMAT_NV21; // default is YUV

    protected static final int SUPPORTED_FORMAT[] = {
            FORMAT_RGB24,
            FORMAT_NV21,
            FORMAT_YUYV,
    };

    static final int PROCESSING_MODE_AP = 0;
    static final int PROCESSING_MODE_CL_NEON = 1;

    // member
    private int mWidth = -1;
    private int mHeight = -1;
    private int mFormat = -1;
    private long mNativeImageAddr = -1;

    /**
     * Constructor for SCameraImage.
     * <p>
     * It make SCameraImage from the given filepath.
     * If the given filepath is not valid, exception is thrown.
     * Format of SCameraImage is YUV or RGB.
     * </p>
     *
     * @param filepath data stored file path
     */
    public SCameraImage(String filepath) {
        SDKLog.v(TAG, "SCameraImage from filePath");
        if (filepath == null)
            throw new IllegalArgumentException("filepath is null");

        File mFile = new File(filepath);
        if (!mFile.exists())
            throw new IllegalArgumentException("file does not exist");

        mNativeImageAddr =
                SCameraImageInterface.nativeCreateSIImagefromFile(filepath, FORMAT_NV21);
        // Native creation signals failure with either 0 or -1. Both are treated as no image here
        // and in release().
        if (mNativeImageAddr == 0 || mNativeImageAddr == -1)
            throw new IllegalArgumentException("file is invalid");

        mWidth =
                SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
        mHeight =
                SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
        mFormat =
                SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
    }

    /**
     * Constructor for SCameraImage with image data.
     * <p>
     * It make SCameraImage from the given bitmap.
     * Format of SCameraImage is ARGB.
     * </p>
     *
     * @param bitmap image data
     */
    public SCameraImage(Bitmap bitmap) {
        SDKLog.v(TAG, "SCameraImage from Bitmap");
        mNativeImageAddr =
                SCameraImageInterface.nativeCreateSIImagefromBitmap(bitmap, 2);
        // Unlike the other constructors, this one does not throw. A failed conversion leaves
        // width, height and format at -1, and later calls then fail with "Null image."
        if (mNativeImageAddr == -1 || mNativeImageAddr == 0) {
            mWidth = -1;
            mHeight = -1;
            mFormat = -1;
            return;
        }
        mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
        mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
        mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
    }

    /**
     * Constructor for SCameraImage withe width, height, format.
     * <p>
     * It make SCameraImage with given width, height, format of data.
     * If the given data is invalid, exception will be thrown.
     * </p>
     *
     * @param width  image width
     * @param height image height
     * @param format image format
     */
    public SCameraImage(int width, int height, int format) {

        SDKLog.v(TAG, "SCameraImage Null buffer");
        if (!isAvailableFormat(format) || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("error while create SCameraImage"
                    + " width : " + width + ", height : " + height
                    + ", format : " + format);
        }

        mNativeImageAddr =
                SCameraImageInterface.nativeCreateSIImage(width, height, format);
        mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
        mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
        mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
    }

    // wraps an existing native image handle; package-private
    SCameraImage(long imageAddr) {
        SDKLog.v(TAG, "SCameraImage copied");
        if (imageAddr == 0) {
            mNativeImageAddr = imageAddr;
            mWidth = -1;
            mHeight = -1;
            mFormat = -1;
            return;
        }

        mNativeImageAddr = imageAddr;
        mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
        mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
        mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
    }

    /**
     * Constructor for SCamera with yuv format data
     * <p>
     * It make SCamera with given yuv format data, data's wdith, height, format.
     * If the given format or data was invalid, exception will be thrown.
     * </p>
     *
     * @param width     data's widh
     * @param height    data's height
     * @param format    data's format
     * @param yuvbuffer image data
     */
    public SCameraImage(int width, int height, int format, byte[] yuvbuffer) {
        SDKLog.v(TAG, "SCameraImage from YuvBuffer");
        if (yuvbuffer == null) {
            throw new IllegalArgumentException("data does not exist");
        }
        if (!isAvailableFormat(format) || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("error while create SCameraImage"
                    + " width : " + width + ", height : " + height
                    + ", format : " + format);
        }

        mNativeImageAddr =
                SCameraImageInterface.nativeCreateSIImagefromYuvBuffer(width, height, format, yuvbuffer);
        mWidth = width;
        mHeight = height;
        mFormat = format;

        // The size check runs after the native image exists, so release() frees it before the
        // exception is thrown. The expected length is width*height*bpp/8 with integer division,
        // e.g. 640x480 at 16 bpp gives 614400 bytes.
        if (width * height * getBpp() / 8 != yuvbuffer.length) {
            release();
            throw new IllegalArgumentException("yuvbuffer size is not fit for given format");
        }
    }

    /**
     * Constructor for SCameraImage with given file path and format
     * <p>
     * It make SCameraImage from the given filepath.
     * If the given filepath is not valid, exception is thrown.
     * </p>
     *
     * @param filepath data stored file path
     * @param format   data format
     */
    public SCameraImage(String filepath, int format) {
        SDKLog.v(TAG, "SCameraImage from Filepath");
        if (filepath == null)
            throw new IllegalArgumentException("filepath is null");

        File mFile = new File(filepath);
        if (!mFile.exists())
            throw new IllegalArgumentException("file does not exist");

        if (!isAvailableFormat(format))
            throw new IllegalArgumentException("Format is not supported");

        // RGB24 is not decoded directly. The file is decoded as YUYV and then converted, and the
        // temporary image is deleted once the conversion has made its own image.
        if (format == FORMAT_RGB24) {
            long tempImage = SCameraImageInterface.nativeCreateSIImagefromFile(filepath, FORMAT_YUYV);
            if (tempImage == 0 || tempImage == -1) {
                throw new IllegalArgumentException("file is invalid");
            }
            mNativeImageAddr = SCameraImageInterface.nativeConvertImageFormat(tempImage, format);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);

            mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        } else { //format != FORMAT_RGB24
            mNativeImageAddr =
                    SCameraImageInterface.nativeCreateSIImagefromFile(filepath, format);
            if (mNativeImageAddr == 0 || mNativeImageAddr == -1)
                throw new IllegalArgumentException("file is invalid");

            mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
    }

    /**
     * Constructor for SCameraImage with given format and JPEG data
     * <p>
     * It make SCameraImage from the given jpeg data.
     * If the given JPEG data or format is not valid, exception is thrown.
     * </p>
     *
     * @param format     data format
     * @param jpegbuffer JPEG data
     */
    public SCameraImage(int format, byte[] jpegbuffer) {
        SDKLog.v(TAG, "SCameraImage from JpegBuffer");
        if (jpegbuffer == null)
            throw new IllegalArgumentException("data does not exist");

        if (!isAvailableFormat(format))
            throw new IllegalArgumentException("Format is not supported");


        // Same two-step decode as the file constructor: YUYV first, then conversion to RGB24, with
        // the intermediate deleted.
        if (format == FORMAT_RGB24) {
            long tempImage = SCameraImageInterface.nativeCreateSIImagefromJpegBuffer(FORMAT_YUYV, jpegbuffer);
            if (tempImage == 0 || tempImage == -1) {
                throw new IllegalArgumentException("file is invalid");
            }
            mNativeImageAddr = SCameraImageInterface.nativeConvertImageFormat(tempImage, format);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);

            mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        } else {
            mNativeImageAddr =
                    SCameraImageInterface.nativeCreateSIImagefromJpegBuffer(format, jpegbuffer);
            if (mNativeImageAddr == 0 || mNativeImageAddr == -1)
                throw new IllegalArgumentException("Buffer is not Jpeg format");

            mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
    }


    /**
     * Gets image width
     *
     * @return image width
     */
    public int getWidth() {
        SDKLog.v(TAG, "getWidth " + mWidth);
        return mWidth;
    }

    /**
     * Gets image height
     *
     * @return image height
     */
    public int getHeight() {
        SDKLog.v(TAG, "getHeight " + mHeight);
        return mHeight;
    }

    /**
     * Gets image format
     *
     * @return image format
     */
    public int getFormat() {
        SDKLog.v(TAG, "getFormat " + mFormat);
        return mFormat;
    }

    /**
     * Gets pixel value (ARGB)
     * <p>
     * It return the pixel color(ARGB) at given point x,y.
     * </p>
     *
     * @param x location x
     * @param y location y
     * @return pixel color(ARGB format)
     */
    public int getPixel(int x, int y) {
        SDKLog.v(TAG, "getPixel " + x + " " + y);

        // A width of -1 marks an image that failed to build or was released. Valid coordinates run
        // from 0 to width-1 and from 0 to height-1.
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        if (x < 0 || x >= mWidth || y < 0 || y >= mHeight)
            throw new IllegalArgumentException("wrong point");
        return SCameraImageInterface.nativeGetPixel(mNativeImageAddr, x, y);
    }

    /**
     * Sets pixel value(ARGB)
     * <p>
     * It set the pixel color with color at given point x,y.
     * </p>
     *
     * @param x     location x
     * @param y     location y
     * @param color (ARGB)
     */
    public void setPixel(int x, int y, int color) {
        SDKLog.v(TAG, "setPixel " + x + " " + y);

        // Same rules as getPixel: no released image, and both coordinates inside the image.
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        if (x < 0 || x >= mWidth || y < 0 || y >= mHeight)
            throw new IllegalArgumentException("wrong point");

        SCameraImageInterface.nativeSetPixel(mNativeImageAddr, x, y, color);
    }

    /**
     * Save image to a file as JPEG format.
     * <p>
     * It write jpeg format of image on path with given quality.
     * An RGB image is converted to YUV before it is encoded.
     * </p>
     *
     * @param pathname file path pathname storing the JPEG data
     * @param quality  JPEG quality, 1 to 100
     */
    public void saveAsJpeg(String pathname, int quality) {
        SDKLog.v(TAG, "saveAsJpeg");
        Precondition.checkArgumentInRange(quality, 1, 100, "quality");

        if (pathname == null) {
            throw new IllegalArgumentException("pathname is null");
        }
        if (mWidth == -1) {
            throw new IllegalArgumentException("Data is null");
        }

        // An RGB24 image is encoded through a temporary YUYV image, which is deleted on both the
        // error path and the success path.
        if (mFormat == FORMAT_RGB24) {
            long tempJpeg = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_YUYV);
            if (SCameraImageInterface.nativeSaveAsJpeg(tempJpeg, pathname, quality) == -1) {
                SCameraImageInterface.nativeDeleteSIImage(tempJpeg);
                throw new IllegalArgumentException("Can not make file from given path");
            }
            SCameraImageInterface.nativeDeleteSIImage(tempJpeg);
        } else {
            if (SCameraImageInterface.nativeSaveAsJpeg(mNativeImageAddr, pathname, quality) == -1) {
                throw new IllegalArgumentException("Can not make file from given path");
            }
        }
    }

    /**
     * Save image to a file as RAW format.
     *
     * @param pathname file path pathname storing the RAW data
     */
    public void saveAsRaw(String pathname) {
        SDKLog.v(TAG, "saveAsRaw");
        if (pathname == null) {
            throw new IllegalArgumentException("pathname is null");
        }
        if (mWidth == -1) {
            throw new IllegalArgumentException("Data is null");
        }
        if (SCameraImageInterface.nativeSaveAsRaw(mNativeImageAddr, pathname) == -1) {
            throw new IllegalArgumentException("Can not make file from given path");
        }
    }

    /**
     * Gets Array of pixel values included by SCameraImage.
     * <p>
     * It give all pixel value of image. data format will be given by image format type.
     * </p>
     *
     * @return pixel values' array
     */
    public byte[] getPixels() {
        SDKLog.v(TAG, "getPixels");
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }

        return SCameraImageInterface.nativeReadData(mNativeImageAddr);
    }

    /**
     * Sets Array of pixel values included by SCameraImage.
     * <p>
     * It set all pixel value of image. Given data format must be same as image's format.
     * </p>
     *
     * @param buffer pixel value's array to set
     */
    public void setPixels(byte[] buffer) {
        SDKLog.v(TAG, "setPixels");
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        if (buffer == null)
            throw new IllegalArgumentException("null buffer");
        // The buffer length must equal width*height*bpp/8 exactly. Both shorter and longer buffers
        // are rejected.
        if (buffer.length < mWidth * mHeight * getBpp() / 8)
            throw new IllegalArgumentException("too short buffer");
        if (buffer.length > mWidth * mHeight * getBpp() / 8)
            throw new IllegalArgumentException("too long buffer");
        SCameraImageInterface.nativeWriteData(mNativeImageAddr, buffer);
    }

    /**
     * Gets bits per pixel of SCameraImage
     *
     * @return bits per pixel
     */
    public int getBpp() {
        SDKLog.v(TAG, "getBpp");
        // Checks mFormat, which release() and failed constructions reset to -1 along with the
        // width and height.
        if (mFormat == -1) {
            throw new IllegalArgumentException("Null image.");
        }
        return SCameraImageInterface.nativeGetBpp(mNativeImageAddr);
    }

    /**
     * Get bitmap format of image.
     * <p>
     * It gives bitmap type of image to make image showable in android.
     * </p>
     *
     * @return bitmap
     */
    public Bitmap getBitmap() {
        SDKLog.v(TAG, "getBitmap");
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }

        long tempImage;
        Bitmap ret;
        if (mFormat == FORMAT_RGBA32) {
            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(mNativeImageAddr),
                    mWidth, mHeight, Bitmap.Config.ARGB_8888);
        } else if (mFormat == FORMAT_RGB24) {
            // RGB24 reaches ARGB through YUYV in two conversions. Each intermediate is deleted
            // after use, so no native image made here outlives the call.
            tempImage = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_YUYV);
            long yuvImage = SCameraImageInterface.nativeConvertImageFormat(tempImage, FORMAT_RGBA32);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);
            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(yuvImage),
                    mWidth, mHeight, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(yuvImage);
        } else {
            tempImage = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_RGBA32);
            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(tempImage),
                    mWidth, mHeight, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);
        }
        return ret;
    }

    /**
     * Gets resized bitmap of image.
     * <p>
     * It gives bitmap type of image to make image showable in android.
     * If the size is smaller than 100 or larger than the image, exception is thrown.
     * </p>
     *
     * @param width  resize width
     * @param height resize height
     * @return resized bitamp
     */
    public Bitmap getBitmap(int width, int height) {
        SDKLog.v(TAG, "getBitmap witdh : " + width + " height " + height);
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }

        // The allowed size runs from 100 up to the image's own dimensions, so an image under 100
        // pixels wide or high cannot be resized at all.
        if (width < 100 || height < 100) {
            throw new IllegalArgumentException("Too small to resize.");
        }
        if (width > mWidth || height > mHeight) {
            throw new IllegalArgumentException("Too Big to resize.");
        }

        long reSizeImage;
        reSizeImage = SCameraImageInterface.nativeCreateSIImage(width, height, this.mFormat);
        int reSizeWidth = SCameraImageInterface.nativeGetWidth(reSizeImage);
        int reSizeHeight = SCameraImageInterface.nativeGetHeight(reSizeImage);


        long convertImage = mNativeImageAddr;

        // Resizing reads from an NV21 source. Other formats are first converted into a temporary
        // image.
        if (this.mFormat != FORMAT_NV21) {
            convertImage = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_NV21);
        }

        SCameraImageInterface.nativeResize(convertImage, reSizeImage);

        // Only the temporary image is deleted. Deleting mNativeImageAddr here would free this
        // image's own data.
        if (convertImage != mNativeImageAddr) {
            SCameraImageInterface.nativeDeleteSIImage(convertImage);
        }

        long tempImage;
        Bitmap ret;

        // The resize target was created in this image's own format, so the same per-format
        // conversion to ARGB as in getBitmap() follows. Every native image made in this method is
        // deleted before returning.
        if (mFormat == FORMAT_RGBA32) {

            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(reSizeImage),
                    reSizeWidth, reSizeHeight, Bitmap.Config.ARGB_8888);

            SCameraImageInterface.nativeDeleteSIImage(reSizeImage);
        } else if (mFormat == FORMAT_RGB24) {

            tempImage = SCameraImageInterface.nativeConvertImageFormat(reSizeImage, FORMAT_YUYV);

            SCameraImageInterface.nativeDeleteSIImage(reSizeImage);

            long yuvImage = SCameraImageInterface.nativeConvertImageFormat(tempImage, FORMAT_RGBA32);

            SCameraImageInterface.nativeDeleteSIImage(tempImage);

            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(yuvImage),
                    reSizeWidth, reSizeHeight, Bitmap.Config.ARGB_8888);

            SCameraImageInterface.nativeDeleteSIImage(yuvImage);
        } else {
            tempImage = SCameraImageInterface.nativeConvertImageFormat(reSizeImage, FORMAT_RGBA32);

            SCameraImageInterface.nativeDeleteSIImage(reSizeImage);

            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(tempImage),
                    reSizeWidth, reSizeHeight, Bitmap.Config.ARGB_8888);

            SCameraImageInterface.nativeDeleteSIImage(tempImage);
        }
        return ret;
    }

    /**
     * Get JPEG format of image.
     * <p>
     * It gives JPEG format of image to make image to save as jpeg format.
     * </p>
     *
     * @return JPEG format of this image
     */
    public byte[] getJpegStream() {
        SDKLog.v(TAG, "getJpegStream");
        if (mWidth == -1) {
            throw new IllegalArgumentException("Null image.");
        }

        byte[] ret;

        // RGB24 is encoded through a temporary YUYV image that is deleted afterwards.
        if (mFormat == FORMAT_RGB24) {
            long tempImage = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_YUYV);
            ret = SCameraImageInterface.nativeGetJpeg(tempImage);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);
        } else {
            ret = SCameraImageInterface.nativeGetJpeg(mNativeImageAddr);
        }
        return ret;
    }

    /**
     * Can be called more than once. After the first call the handle is -1, so later calls only
     * reset the size fields again.
     */
    public void release() {
        SDKLog.v(TAG, "release");
        if (mNativeImageAddr != -1 && mNativeImageAddr != 0) {
            SCameraImageInterface.nativeDeleteSIImage(mNativeImageAddr);
            mNativeImageAddr = -1;
        }
        mWidth = -1;
        mHeight = -1;
        mFormat = -1;
    }

    /**
     * Gets the native image handle for use within the package.
     *
     * @return native image address
     */
    long getImageAddr() {
        // May be 0 or -1 after a failed construction or after release().
        return mNativeImageAddr;
    }

    @Override
    protected void finalize() throws Throwable {
        // Guarded by mWidth rather than the handle. release() and failed constructions leave
        // mWidth at -1, so a handle is not deleted twice.
        if (mWidth != -1) {
            SCameraImageInterface.nativeDeleteSIImage(mNativeImageAddr);
        }
        super.finalize();
    }

    /**
     * Linear search over SUPPORTED_FORMAT. FORMAT_RGBA32 is not listed, so it fails here.
     */
    static boolean isAvailableFormat(int format) {
        for (int i = 0; i < SUPPORTED_FORMAT.length; i++) {
            if (SUPPORTED_FORMAT[i] == format)
                return true;
        }
        return false;
    }
}
