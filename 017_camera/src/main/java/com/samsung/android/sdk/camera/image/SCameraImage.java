package com.samsung.android.sdk.camera.image;

import android.graphics.Bitmap;

import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.io.File;

/**
 * This class is used for holding image data backed by a native image.
 */
public class SCameraImage {

    protected static final String TAG = "SEC_SDK/"+SCameraImage.class.getSimpleName();

    /**
     *  Image format RGB, packed format, takes 24bit per pixel
     */
    public static final int FORMAT_RGB24 = 0;
    /**
     * This is an internal format. It is not in SUPPORTED_FORMAT, so the public constructors that
     * take a format reject it. It is produced by the Bitmap constructor and is the conversion
     * target for bitmaps.
     */
    private static final int FORMAT_RGBA32 = 2;                     // Format RGBA8888 (4x8bit)

    /**
     *  Image format YUV NV21, takes 12bit per pixel
     */
    public static final int FORMAT_NV21 = 3;

    /**
     *  Image format yuv-422 packed format, takes 16bit per pixel
     */
    public static final int FORMAT_YUYV = 4;

    /**
     *  Default format type
     */
    public static final int FORMAT_DEFAULT = FORMAT_NV21;

    /**
     * These are the formats accepted by the constructors that take a format, and by
     * isAvailableFormat. FORMAT_RGBA32 is not listed.
     */
    protected static final int[] SUPPORTED_FORMAT =  { FORMAT_RGB24, FORMAT_NV21, FORMAT_YUYV} ;

    static final int PROCESSING_MODE_AP = 0;
    static final int PROCESSING_MODE_CL_NEON = 1;

    /**
     * Width, height and format are cached when the image is built. A value of -1 marks an image
     * with no native data, and mWidth == -1 is the test most methods use.
     */
    private int  mWidth = -1;
    private int mHeight = -1;
    private int mFormat = -1;

    /**
     * This holds the native image handle. Both -1 and 0 are treated as no image.
     */
    private long mNativeImageAddr = -1;

    public SCameraImage(String filepath) {
        SDKUtil.Log.v(TAG, "SCameraImage from filePath");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        SDKUtil.logImageUsage();
        if(filepath == null) {
            throw new IllegalArgumentException("filepath is null");
        }
        File mFile = new File(filepath);
        if(!mFile.exists()) {
            throw new IllegalArgumentException("file does not exist");
        }

        // This constructor always decodes to NV21, the default format. A return of 0 or -1 means
        // the decode failed.
        mNativeImageAddr = SCameraImageInterface.nativeCreateSIImagefromFile(filepath, FORMAT_NV21);
        if(mNativeImageAddr == 0 || mNativeImageAddr == -1) {
            throw new IllegalArgumentException("file is invalid");
        }
        mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
        mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
        mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
    }

    public SCameraImage(Bitmap bitmap) {
        SDKUtil.Log.v(TAG, "SCameraImage from Bitmap");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        SDKUtil.logImageUsage();

        // Bitmaps are stored as RGBA32. This is the only constructor that creates an image of that
        // format.
        mNativeImageAddr = SCameraImageInterface.nativeCreateSIImagefromBitmap(bitmap, FORMAT_RGBA32);

        // A failed Bitmap conversion does not throw. The image is left empty with all fields at
        // -1, and later calls reject it as a null image.
        if(mNativeImageAddr != -1 && mNativeImageAddr != 0) {
            mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
        else {
            mWidth = -1;
            mHeight = -1;
            mFormat = -1;
        }
    }

    public SCameraImage(int width, int height, int format) {
        SDKUtil.Log.v(TAG, "SCameraImage Null buffer");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        SDKUtil.logImageUsage();
        // Only RGB24, NV21 and YUYV are accepted, and both sides must be positive.
        if(!isAvailableFormat(format) || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("error while create SCameraImage"
                    + " width : " + width + ", height : " + height + ", format : " + format);
        }
        mNativeImageAddr = SCameraImageInterface.nativeCreateSIImage(width, height, format);
        mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
        mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
        mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
    }

    // Wraps an existing native image; address 0 yields an empty image.
    SCameraImage(long imageAddr) {
        SDKUtil.logImageUsage();
        SDKUtil.Log.v(TAG, "SCameraImage copied");
        if(imageAddr == 0) {
            mNativeImageAddr = imageAddr;
            mWidth = -1;
            mHeight = -1;
            mFormat = -1;
            return;
        }
        // The instance takes over the given native image. Release and finalize delete it, so it
        // must not also be deleted elsewhere.
        mNativeImageAddr = imageAddr;
        mWidth = SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
        mHeight = SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
        mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
    }

    /**
     * This constructor must pass following argument<p>
     * @param width : expect width of image
     * @param height : expect height of image
     * @param format : expect format @see FORMAT_RGB24 @see FORMAT_NV21 @see FORMAT_YUYV
     * @param yuvbuffer : yuv buffer, without any header
     * @throws IllegalArgumentException if format parameter is not supported one or the buffer size does not fit
     */
    public SCameraImage(int width, int height, int format, byte[] yuvbuffer) {
        SDKUtil.Log.v(TAG, "SCameraImage from YuvBuffer");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        SDKUtil.logImageUsage();
        if(yuvbuffer == null) {
            throw new IllegalArgumentException("data does not exist");
        }
        // The buffer is checked for null first, then the format and size, before any native
        // allocation.
        if(!isAvailableFormat(format) || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("error while create SCameraImage"
                    + " width : " + width + ", height : " + height + ", format : " + format);
        }

        mNativeImageAddr = SCameraImageInterface.nativeCreateSIImagefromYuvBuffer(width, height, format, yuvbuffer);
        // The fields are set before the size check because getBpp throws while mFormat is -1, and
        // the check needs the native bits per pixel.
        mWidth = width;
        mHeight = height;
        mFormat = format;
        // The buffer must match the image exactly. At 640x480 and 12 bits per pixel that is
        // 640*480*12/8 = 460800 bytes. On a mismatch, release frees the native image and resets
        // the fields to -1 before throwing, so finalize later skips it.
        if (width*height*getBpp()/8 != yuvbuffer.length) {
            release();
            throw new IllegalArgumentException("yuvbuffer size is not fit for given format");
        }

    }

    /**
     * This constructor must pass following argument<p>
     * @param filepath : file path which image is located
     * @param format : expect format @see FORMAT_RGB24 @see FORMAT_NV21 @see FORMAT_YUYV
     * @throws IllegalArgumentException if format parameter is not supported one
     */
    public SCameraImage(String filepath, int format) {
        SDKUtil.Log.v(TAG, "SCameraImage from Filepath");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        SDKUtil.logImageUsage();
        long tempImage;
        if(filepath == null) {
            throw new IllegalArgumentException("filepath is null");
        }
        File mFile = new File(filepath);
        if(!mFile.exists()) {
            throw new IllegalArgumentException("file does not exist");
        }
        if(!isAvailableFormat(format)) {
            throw new IllegalArgumentException("Format is not supported");
        }

        // RGB24 is not decoded directly. The file is decoded to YUYV and converted to RGB24, and
        // the YUYV temporary is deleted right after.
        if (format == FORMAT_RGB24) {
            tempImage = SCameraImageInterface.nativeCreateSIImagefromFile(filepath, FORMAT_YUYV);
            if(tempImage == 0 || tempImage == -1) {
                throw new IllegalArgumentException("file is invalid");
            }
            mNativeImageAddr = SCameraImageInterface.nativeConvertImageFormat(tempImage, FORMAT_RGB24);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);

            mWidth =  SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight =  SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
        else {

            mNativeImageAddr = SCameraImageInterface.nativeCreateSIImagefromFile(filepath, format);
            if(mNativeImageAddr == 0 || mNativeImageAddr == -1) {
                throw new IllegalArgumentException("file is invalid");
            }

            mWidth =  SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight =  SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
    }

    /**
     * This constructor must pass following argument<p>
     * @param format : expect format @see FORMAT_RGB24 @see FORMAT_NV21 @see FORMAT_YUYV
     * @param jpegbuffer : jpeg encoded buffer
     * @throws IllegalArgumentException if format parameter is not supported one
     */
    public SCameraImage(int format, byte[] jpegbuffer) {

        SDKUtil.Log.v(TAG, "SCameraImage from JpegBuffer");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        SDKUtil.logImageUsage();
        long tempImage;
        if(jpegbuffer == null) {
            throw new IllegalArgumentException("data does not exist");
        }
        if(!isAvailableFormat(format)) {
            throw new IllegalArgumentException("Format is not supported");
        }

        // As with a file, RGB24 is reached through a YUYV decode and a conversion. The temporary
        // is deleted once converted.
        if (format == FORMAT_RGB24) {
            tempImage = SCameraImageInterface.nativeCreateSIImagefromJpegBuffer(FORMAT_YUYV, jpegbuffer);
            if(tempImage == 0 || tempImage == -1) {
                throw new IllegalArgumentException("file is invalid");
            }
            mNativeImageAddr = SCameraImageInterface.nativeConvertImageFormat(tempImage, FORMAT_RGB24);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);

            mWidth =  SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight =  SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
        else {
            mNativeImageAddr = SCameraImageInterface.nativeCreateSIImagefromJpegBuffer(format, jpegbuffer);
            if(mNativeImageAddr == 0 || mNativeImageAddr == -1) {
                throw new IllegalArgumentException("Buffer is not Jpeg format");
            }

            mWidth =  SCameraImageInterface.nativeGetWidth(mNativeImageAddr);
            mHeight =  SCameraImageInterface.nativeGetHeight(mNativeImageAddr);
            mFormat = SCameraImageInterface.nativeGetFormat(mNativeImageAddr);
        }
    }




    /**
     * Get width of image
     * @return image width, -1 for an uninitialized or released image
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     */
    public int getWidth() {
        SDKUtil.Log.v(TAG, "getWidth "+mWidth);
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");

        // This returns the cached width without a native call.
        return mWidth;
    }

    /**
     * Get height of image
     * @return image height, -1 for an uninitialized or released image
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     */
    public int getHeight() {
        SDKUtil.Log.v(TAG, "getHeight "+mHeight);
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        return mHeight;
    }

    /**
     * Get Format of image
     * @return image format, -1 for an uninitialized or released image
     * @see FORMAT_RGB24 @see FORMAT_NV21 @see FORMAT_YUYV
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     */
    public int getFormat(){
        SDKUtil.Log.v(TAG, "getFormat "+mFormat);
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        return mFormat;
    }

    /**
     * Get Pixel value in argb format, call getFormat, if have compatibility issue
     * @return pixel value in argb format
     * @param x : x-cordinate of pixel
     * @param y : y-cordinate of pixel
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     * @throws IllegalArgumentException if the image is uninitialized or released, or a wrong cordinate is entered
     */
    public int getPixel(int x, int y) throws IllegalArgumentException {
        SDKUtil.Log.v(TAG, "getPixel "+x+" "+y);
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");

        // Coordinates are zero-based and must lie inside the cached size. The pixel is returned as
        // ARGB whatever the stored format.
        if (mWidth == -1)
            throw new IllegalArgumentException("Null image.");
        if (x < 0 || x >= mWidth || y < 0 || y >= mHeight )
            throw new IllegalArgumentException ("wrong point");

        return SCameraImageInterface.nativeGetPixel(mNativeImageAddr, x, y);
    }

    /**
     * Set Pixel value in argb format, call getFormat, if have compatibility issue
     * @param x : x-cordinate of pixel
     * @param y : y-cordinate of pixel
     * @param color : pixel value in argb format
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     * @throws IllegalArgumentException if the image is uninitialized or released, or a wrong cordinate is entered
     */
    public void setPixel(int x, int y, int color) throws IllegalArgumentException {
        SDKUtil.Log.v(TAG, "setPixel "+x+" "+y);
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        if (mWidth == -1)
            throw new IllegalArgumentException("Null image.");
        // The same bounds as getPixel apply. The color is given as ARGB whatever the stored
        // format.
        if (x < 0 || x >= mWidth || y < 0 || y >= mHeight )
            throw new IllegalArgumentException ("wrong point");

        SCameraImageInterface.nativeSetPixel(mNativeImageAddr, x, y, color);
    }

    /**
     * Save this image as jpeg file<p>
     * @param pathname : pathname to save jpeg
     * @param quality : quality of generated jpeg , 1 ~ 100
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     * @throws IllegalArgumentException if the image is uninitialized or released, quality is not between 1 and 100,
     * or the file cannot be made from pathname
     */
    public void saveAsJpeg(String pathname, int quality) {
        SDKUtil.Log.v(TAG, "saveAsJpeg");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        Precondition.checkArgumentInRange(quality, 1, 100, "quality");
        if (pathname == null) throw new IllegalArgumentException("pathname is null");
        if (mWidth == -1) throw new IllegalArgumentException("Data is null");
        // RGB24 images are converted to YUYV before encoding. The temporary is deleted on both the
        // failure and the success path.
        if (mFormat == FORMAT_RGB24) {
            long tempJpeg = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_YUYV);
            int result = SCameraImageInterface.nativeSaveAsJpeg(tempJpeg, pathname, quality);
            if (result == -1) {
                SCameraImageInterface.nativeDeleteSIImage(tempJpeg);
                throw new IllegalArgumentException("Can not make file from given path");
            }
            SCameraImageInterface.nativeDeleteSIImage(tempJpeg);
        }
        else {
            int result = SCameraImageInterface.nativeSaveAsJpeg(mNativeImageAddr, pathname, quality);
            if (result == -1) {
                throw new IllegalArgumentException("Can not make file from given path");
            }
        }
    }


    public void saveAsRaw(String pathname ){
        SDKUtil.Log.v(TAG, "saveAsRaw");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        if (pathname == null) throw new IllegalArgumentException("pathname is null");
        if (mWidth == -1) throw new IllegalArgumentException("Data is null");

        // The pixel data is written in its stored format, with no conversion. A return of -1 means
        // the file could not be made.
        int result = SCameraImageInterface.nativeSaveAsRaw(mNativeImageAddr, pathname);
        if (result == -1) {
            throw new IllegalArgumentException("Can not make file from given path");
        }
    }
    /**
     * Returns the raw pixel data of this image<p>
     * This method does not change the image format
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     * @throws IllegalArgumentException if the image is uninitialized or released
     */
    public byte[] getPixels(){
        SDKUtil.Log.v(TAG, "getPixels");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        if (mWidth == -1) throw new IllegalArgumentException("Null image.");
        // The bytes come back in the stored format, with no conversion.
        byte[] data =  SCameraImageInterface.nativeReadData(mNativeImageAddr);

        return data;
    }

    /**
     * this method fills the image with given buffer, whose size must match the image size
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     * @throws IllegalArgumentException if the image is uninitialized or released, or the buffer is null or of wrong size
     */
    public void setPixels(byte[] buffer) {
        SDKUtil.Log.v(TAG, "setPixels");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        if (mWidth == -1) throw new IllegalArgumentException("Null image.");
        if (buffer == null) throw new IllegalArgumentException("null buffer");
        // The buffer must hold exactly width*height*bpp/8 bytes. A 640x480 YUYV image at 16 bits
        // per pixel needs 640*480*16/8 = 614400 bytes.
        if (buffer.length < mWidth*mHeight*getBpp()/8) throw new IllegalArgumentException("too short buffer");

        if (buffer.length > mWidth*mHeight*getBpp()/8) throw new IllegalArgumentException("too long buffer");
        SCameraImageInterface.nativeWriteData(mNativeImageAddr, buffer);
    }

    /**
     * this method return bpp (bits per pixel), if there are some compatibility issue, Just check this val and follow it
     * @return bit per pixel, this is constant value by format
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     * @throws IllegalArgumentException if the image is uninitialized or released
     */
    public int getBpp(){ // bits per pixels
        SDKUtil.Log.v(TAG, "getBpp");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        // This uses mFormat, not mWidth, as the empty test. The value comes from the native image
        // and depends on its format.
        if (mFormat == -1) throw new IllegalArgumentException("Null image.");
        return SCameraImageInterface.nativeGetBpp(mNativeImageAddr);
    }

    /**
     * Free this image
     * if this instance is used after you release<p>
     * most methods will throw IllegalArgumentException
     */
    public void release() {
        SDKUtil.Log.v(TAG, "release");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        // Both -1 and 0 mean there is no native image. The address is reset to -1, so a second
        // call deletes nothing. The fields are reset to -1 even for an image that was already
        // empty.
        if(mNativeImageAddr != -1 && mNativeImageAddr!= 0) {
            SCameraImageInterface.nativeDeleteSIImage(mNativeImageAddr);
            mNativeImageAddr = -1;
        }
        mWidth = -1;
        mHeight = -1;
        mFormat = -1;
    }

    /**
     * This gives package-private access to the native handle. It may be -1 or 0 for an empty or
     * released image, and the handle stays owned by this instance.
     */
    long getImageAddr() {
        return mNativeImageAddr;
    }

    /**
     * Convert image to android Bitmap, the returned bitmap instance can be freed by GC<p>
     * the image is converted to argb8888 when the source format is not already argb
     */
    public Bitmap getBitmap() {
        SDKUtil.Log.v(TAG, "getBitmap");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        if(mWidth == -1 ) throw new IllegalArgumentException("Null image.");
        Bitmap ret;
        // RGBA32 pixels are read as ARGB directly. RGB24 goes through YUYV and then RGBA32. Every
        // other format converts straight to RGBA32. Each intermediate image is deleted after use.
        if (mFormat == FORMAT_RGBA32) {
            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(mNativeImageAddr), mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        else if (mFormat == FORMAT_RGB24){
            long tempImage = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_YUYV);
            long yuvImage = SCameraImageInterface.nativeConvertImageFormat(tempImage, FORMAT_RGBA32);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);

            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(yuvImage), mWidth, mHeight, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(yuvImage);
        }
        else {
            long tempImage = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_RGBA32);
            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(tempImage), mWidth, mHeight, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);
        }
        return ret;
    }

    /**
     * Convert image to android Bitmap, the returned bitmap instance can be freed by GC<p>
     * Plus, resize the image<p>
     * @return resized bitmap, it disobeys aspect ratio
     * @param width : expect width of image, between 100 and the image width
     * @param height : expect height of image, between 100 and the image height
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     * @throws IllegalArgumentException if the image is uninitialized or released, or the size is out of range
     */
    public Bitmap getBitmap(int width, int height) {

        SDKUtil.Log.v(TAG, "getBitmap witdh : "+width+" height "+height);
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");

        if(mWidth == -1 ) throw new IllegalArgumentException("Null image.");
        // The target must lie between 100 and the current size in each dimension. Aspect ratio is
        // not kept, so a 1920x1080 image can become 100x500.
        if(width < 100 || height < 100 ) throw new IllegalArgumentException("Too small to resize.");
        if(width > mWidth || height > mHeight ) throw new IllegalArgumentException("Too Big to resize.");

        int reSizeWidth;
        int reSizeHeight;
        // The target keeps the source format. The size read back from it is the size used for the
        // Bitmap.
        long reSizeImage  = SCameraImageInterface.nativeCreateSIImage(width, height, mFormat);

        reSizeWidth = SCameraImageInterface.nativeGetWidth(reSizeImage);
        reSizeHeight = SCameraImageInterface.nativeGetHeight(reSizeImage);


        long convertImage = mNativeImageAddr;
        // if Format is NV21 just use!
        // convert format to NV21 from others
        if(mFormat != FORMAT_NV21) {
            convertImage = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_NV21);
        }
        SCameraImageInterface.nativeResize(convertImage, reSizeImage);

        // Only a converted copy is deleted here. When the image is already NV21, the resize reads
        // this instance's own native image, which must stay alive.
        if (convertImage != mNativeImageAddr)
            SCameraImageInterface.nativeDeleteSIImage(convertImage);

        Bitmap ret;
        // After resizing, the target is converted to ARGB the same way as in getBitmap(). Each
        // intermediate is deleted as soon as the next one exists.
        if (mFormat == FORMAT_RGBA32) {
            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(reSizeImage), reSizeWidth, reSizeHeight, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(reSizeImage);
        }
        else if (mFormat == FORMAT_RGB24){
            long tempImage = SCameraImageInterface.nativeConvertImageFormat(reSizeImage, FORMAT_YUYV);
            SCameraImageInterface.nativeDeleteSIImage(reSizeImage);

            long yuvImage = SCameraImageInterface.nativeConvertImageFormat(tempImage, FORMAT_RGBA32);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);

            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(yuvImage), reSizeWidth, reSizeHeight, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(yuvImage);
        }
        else {
            long tempImage = SCameraImageInterface.nativeConvertImageFormat(reSizeImage, FORMAT_RGBA32);
            SCameraImageInterface.nativeDeleteSIImage(reSizeImage);

            ret = Bitmap.createBitmap(SCameraImageInterface.nativeGetArgb(tempImage), reSizeWidth, reSizeHeight, Bitmap.Config.ARGB_8888);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);
        }
        return ret;
    }

    /**
     * get the image encoded as a Jpeg stream<p>
     * @return generated Jpeg stream
     * @throws UnsupportedOperationException if the Camera SDK package is not initialized
     * @throws IllegalArgumentException if the image is uninitialized or released
     */
    public byte[] getJpegStream() {

        SDKUtil.Log.v(TAG, "getJpegStream");
        if(!NativeProcessor.checkCoreBaseLoaded())
            throw new UnsupportedOperationException("Camera SDK package is not initialized or Device does not support SCAMERA_IMAGE feature.");
        if (mWidth == -1 ) throw new IllegalArgumentException("Null image.");

        byte[] ret = null;
        // RGB24 is encoded through a YUYV copy, which is deleted once the stream is produced.
        if (mFormat == FORMAT_RGB24) {
            long tempImage = SCameraImageInterface.nativeConvertImageFormat(mNativeImageAddr, FORMAT_YUYV);
            ret = SCameraImageInterface.nativeGetJpeg(tempImage);
            SCameraImageInterface.nativeDeleteSIImage(tempImage);
        }
        else {
            ret = SCameraImageInterface.nativeGetJpeg(mNativeImageAddr);
        }
        return ret;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // This deletes only while mWidth is not -1. Release and the empty-image paths set
            // mWidth to -1, so an image already freed is not deleted a second time.
            if(mWidth != -1) SCameraImageInterface.nativeDeleteSIImage(mNativeImageAddr);
        }
        finally {
            super.finalize();
        }

    }

    /**
     * This is a linear scan over SUPPORTED_FORMAT. FORMAT_RGBA32 and any unlisted value return
     * false.
     */
    static boolean isAvailableFormat(int format) {
        int i =0;
        for(i=0 ; i < SUPPORTED_FORMAT.length; i++) {
            if(SUPPORTED_FORMAT[i] == format) return true;
        }
        return false;
    }

}
