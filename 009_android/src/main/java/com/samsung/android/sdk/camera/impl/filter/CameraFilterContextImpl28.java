/*
 * Wraps a buffered filter processor in an initialize/deinitialize lifecycle and applies one chosen
 * filter to Bitmaps, JPEG files or JPEG Images. A caller must call initialize before setFilter or
 * any processImage, and deinitialize releases the processor and forgets the current filter.
 * Calling initialize twice in a row, or deinitialize twice in a row, throws IllegalStateException.
 * setFilter sends a new effect to the processor only when the package or name differs from the
 * stored filter, but it forwards parameters on every call. Each processImage overload checks its
 * input, caps both dimensions at 8192 and hands the data to the processor synchronously.
 */
package com.samsung.android.sdk.camera.impl.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;

import com.samsung.android.camera.effect.SemFilterBufferedProcessor;
import com.samsung.android.sdk.camera.filter.SCameraFilterInfo;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Applies the selected camera filter to images through a
 * {@link SemFilterBufferedProcessor}. Images are processed synchronously and
 * may not exceed 8192x8192.
 */
public final class CameraFilterContextImpl28 implements CameraFilterContext {

    /**
     * Lifecycle flag read by the check methods, so initialize and deinitialize must alternate,
     * starting with initialize.
     */
    private boolean initialized = false;
    /**
     * Created once in the constructor and never reassigned, so a later initialize after
     * deinitialize reuses this same released instance.
     */
    private SemFilterBufferedProcessor processor = null;
    /**
     * Last effect sent to the processor. Null means none has been sent since construction or since
     * the last deinitialize, so the next setFilter always sets an effect.
     */
    private CameraFilterManagerImpl.FilterInfoImpl filterInfo = null;
    private String parameters = null;

    public CameraFilterContextImpl28() {
        processor = new SemFilterBufferedProcessor();
    }

    protected void setInitialized(boolean value) {
        this.initialized = value;
    }

    protected void checkInitialized() {
        if (initialized == false) {
            throw new IllegalStateException("SCameraFilterContext is not initialized.");
        }
    }

    protected void checkNotInitialized() {
        if (initialized == true) {
            throw new IllegalStateException("SCameraFilterContext is already initialized.");
        }
    }

    protected boolean isInitialized() {
        return initialized;
    }

    @Override
    public void initialize() {
        checkNotInitialized();

        // The processor is initialized before the flag is set, so if processor.initialize throws,
        // the context stays uninitialized and initialize can be called again.
        processor.initialize();
        setInitialized(true);
    }

    @Override
    public void deinitialize() {
        checkInitialized();

        processor.release();
        // Clearing the stored filter makes the first setFilter after a new initialize resend the
        // effect, even when it names the same filter as before.
        filterInfo = null;
        setInitialized(false);
    }

    @Override
    public void setFilter(SCameraFilterInfo filterInfoImpl, String parameters) {
        checkInitialized();

        Precondition.checkNotNull(filterInfoImpl, "filterInfoImpl must not null");

        // Any SCameraFilterInfo that is not a FilterInfoImpl makes this cast throw
        // ClassCastException.
        CameraFilterManagerImpl.FilterInfoImpl effectInfo = (CameraFilterManagerImpl.FilterInfoImpl) filterInfoImpl;
        boolean isDiffEffectSet = false;
        boolean isDepthEffect = false;

        // Filters are compared by package name and name, not by object identity. A different
        // object with the same package and name leaves filterInfo unchanged and skips setEffect.
        if (filterInfo == null) {
            filterInfo = effectInfo;
            isDiffEffectSet = true;
        } else if (!filterInfo.getPackageName().equals(effectInfo.getPackageName())
                || !filterInfo.getName().equals(effectInfo.getName())) {
            filterInfo = effectInfo;
            isDiffEffectSet = true;
        }

        if (effectInfo.getPackageName().equals("com.samsung.android.provider.filterprovider")
                && effectInfo.getName().equals("Beauty")) {
            isDepthEffect = true;
        }

        if (isDiffEffectSet) {
            String uri = effectInfo.getFilterIdentifier();
            boolean isIntegerFid = false;
            String fidString = null;

            // Identifiers starting with "internal" carry a numeric effect id after the prefix
            String identifier = uri.substring(0, 8);
            if (identifier.equals("internal")) {
                isIntegerFid = true;
                fidString = uri.substring(11);
            } else {
                fidString = uri.substring(11);
            }

            SDKUtil.Log.v(tag, "CameraFilterContextImpl setEffect(" + fidString + ")");
            // Integer.valueOf throws NumberFormatException when the text after the prefix is not a
            // decimal integer.
            if (isIntegerFid) {
                processor.setEffect(Integer.valueOf(fidString).intValue());
            } else {
                processor.setEffect(fidString);
            }
        }

        SDKUtil.Log.v(tag, "CameraFilterContextImpl Parameter(" + parameters + ")");
        // Parameters are applied on every call, even when the effect did not change. A null value
        // is stored here but is not forwarded to the processor.
        this.parameters = parameters;
        if (this.parameters != null) {
            processor.setFilterParameter(this.parameters);
        }

    }

    @Override
    public Bitmap processImage(Bitmap data) {
        checkInitialized();

        Precondition.checkNotNull(data, "data must not null.");
        // Both limits are inclusive: 8192x4000 is processed, while 8193x1 throws.
        if (data.getWidth() <= 8192 &&
                data.getHeight() <= 8192) {
            return processor.processImage(data);
        } else {
            throw new IllegalArgumentException(String.format(
                    "Image resolution(w=%d, h=%d) is is greater than the %dx%d",
                    data.getWidth(),
                    data.getHeight(),
                    8192,
                    8192));
        }
    }

    @Override
    public void processImage(String inputFileName, String outputFileName) {
        checkInitialized();

        Precondition.checkNotNull(inputFileName, "inputFileName must not null.");
        Precondition.checkNotNull(outputFileName, "outputFileName must not null.");

        // Checks run in order: the input file must exist, then the output path must be valid, then
        // the decoded size must be valid. Nothing is written to the output until all three pass.
        if (!isInputFileValid(inputFileName)) {
            throw new IllegalArgumentException("input file does not exist.");
        }

        if (!isOutputFileValid(outputFileName)) {
            throw new IllegalArgumentException("output file is invalid.");
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile reads only the header and fills outWidth and
        // outHeight. A file that cannot be decoded reports -1, which the first check rejects.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputFileName, options);
        if (options.outWidth < 1 || options.outHeight < 1) {
            throw new IllegalArgumentException(String.format(
                    "Image with size (w=%d, h=%d) is not valid.",
                    options.outWidth,
                    options.outHeight));
        } else if (options.outWidth > 8192 ||
                options.outHeight > 8192) {
            throw new IllegalArgumentException(String.format(
                    "Image resolution(w=%d, h=%d) is is greater than the %dx%d",
                    options.outWidth,
                    options.outHeight,
                    8192,
                    8192));
        }

        processor.processImage(inputFileName, outputFileName);
    }

    private boolean isInputFileValid(String inputFileName) {
        if (inputFileName == null || inputFileName.length() < 1) {
            return false;
        }

        File isFile = new File(inputFileName);
        if (isFile != null && isFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isOutputFileValid(String outputFileName) {
        if (outputFileName == null || outputFileName.length() < 1) {
            return false;
        }

        // A path without any '/' is rejected, for example "out.jpg". The part before the last
        // slash is treated as the target folder.
        int pos = outputFileName.lastIndexOf("/");
        if (pos < 0) {       // invalid file name
            return false;
        }

        // The extension check ignores case, so "/dir/A.JPG" and "/dir/b.jpeg" pass but
        // "/dir/c.png" fails.
        if (!outputFileName.toLowerCase().endsWith(".jpeg") &&
                !outputFileName.toLowerCase().endsWith(".jpg")) {
            return false;
        }

        // Only the parent folder has to exist, be a directory and be writable. The output file
        // itself need not exist yet.
        String outputFileFolderName = outputFileName.substring(0, pos);
        File isFolder = new File(outputFileFolderName);
        if (isFolder != null && isFolder.exists() && isFolder.isDirectory() && isFolder.canWrite()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Image processImage(Image data) {
        checkInitialized();

        Precondition.checkNotNull(data, "data must not null.");
        // Only JPEG images with a positive width and height get past this check. When both format
        // and size are wrong, the message reports the format.
        if (data.getFormat() != ImageFormat.JPEG ||
                data.getHeight() < 1 || data.getWidth() < 1) {

            String errorStr = (data.getFormat() != ImageFormat.JPEG) ? "format is invalid." : "size is not valid";
            SDKUtil.Log.e(tag, String.format(
                    "Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                    data.getWidth(),
                    data.getHeight(),
                    data.getFormat(),
                    errorStr));

            throw new IllegalArgumentException(String.format(
                    "Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                    data.getWidth(),
                    data.getHeight(),
                    data.getFormat(),
                    errorStr));
        } else if (data.getWidth() > 8192 ||
                data.getHeight() > 8192) {
            throw new IllegalArgumentException(String.format(
                    "Image resolution(w=%d, h=%d) is is greater than the %dx%d",
                    data.getWidth(),
                    data.getHeight(),
                    8192,
                    8192));
        }

        // The code reads the first plane as the compressed JPEG bytes. Resetting the position to 0
        // makes remaining() count from the start of the buffer up to its limit.
        ByteBuffer buffer = data.getPlanes()[0].getBuffer();
        buffer.position(0);

        // A null result from the processor is returned as null rather than thrown. A non-null
        // result is wrapped as a JPEG Image with the input's width and height.
        ByteBuffer ret = processor.processImage(buffer, buffer.remaining());
        if (ret != null) {
            return ProcessorImageUtil.createInstance(ret, ImageFormat.JPEG, data.getWidth(), data.getHeight());
        } else {
            return null;
        }
    }

    /**
     * Shared by every log call in this class; being static, it is set when the class loads even
     * though it is declared last.
     */
    private static final String tag = "SEC_SDK/" + CameraFilterContextImpl28.class.getSimpleName();
}
