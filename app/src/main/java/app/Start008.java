/*
 * Sets up a Robolectric device for the camera SDK, then runs the SDK's jobs, each returning one
 * line of text. playSamsungDevice saves and overwrites the build brand, and leaveSamsungDevice
 * restores it, so the two are used as a pair. declareFeatures and addCamera change the package
 * manager and camera service that the jobs later query through the SDK. Each job gets a fresh
 * SCamera from camera(). idle() drains the main looper, where all handler callbacks run, and
 * session() opens camera 0 with a live capture session. captureSession stores its completed result
 * in lastResult, which dng reads, so captureSession has to run before dng.
 */
package app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.util.Size;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Handler;
import android.os.Looper;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.Surface;

import com.samsung.android.camera.effect.SecEffectProcessor;
import com.samsung.android.camera.effect.SecEffectThumbnailProcessor;
import com.samsung.android.camera.emoji.renderer.AREmojiProcessor;
import com.samsung.android.sdk.camera.SCamera;
import com.samsung.android.sdk.camera.SDngCreator;
import com.samsung.android.sdk.camera.filter.SCameraFilter;
import com.samsung.android.sdk.camera.filter.SCameraFilterInfo;
import com.samsung.android.sdk.camera.filter.SCameraFilterManager;
import com.samsung.android.sdk.camera.image.SCameraImage;
import com.samsung.android.sdk.camera.image.SCameraImageCore;
import com.samsung.android.sdk.camera.image.SCameraImageMatrix;
import com.samsung.android.sdk.camera.SCameraCaptureSession;
import com.samsung.android.sdk.camera.SCameraCharacteristics;
import com.samsung.android.sdk.camera.SCameraDevice;
import com.samsung.android.sdk.camera.SCameraManager;
import com.samsung.android.sdk.camera.SCaptureFailure;
import com.samsung.android.sdk.camera.SCaptureRequest;
import com.samsung.android.sdk.camera.SCaptureResult;
import com.samsung.android.sdk.camera.STotalCaptureResult;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.processor.SCameraDepthOfFieldProcessor;
import com.samsung.android.sdk.camera.processor.SCameraGifProcessor;
import com.samsung.android.sdk.camera.processor.SCameraHazeRemoveProcessor;
import com.samsung.android.sdk.camera.processor.SCameraHdrProcessor;
import com.samsung.android.sdk.camera.processor.SCameraLowLightProcessor;
import com.samsung.android.sdk.camera.processor.SCameraPanoramaProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessor;
import com.samsung.android.sdk.camera.processor.SCameraProcessorManager;
import com.samsung.android.sdk.camera.processor.SCameraProcessorParameter;

import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part for the camera SDK (008, 009, 017 and the adapted 015 classes): the device
 * features the SDK looks for, then the SDK's jobs.
 */
final class Start008 {
    /**
     * Holds only static members; it is never instantiated.
     */
    private Start008() {
    }

    /**
     * Holds the brand from before playSamsungDevice changed it. It stays null until that runs, so
     * leaveSamsungDevice restores correctly only after a matching play.
     */
    private static String brand;

    /**
     * The device is a Samsung one (the SDK reads its vendor keys from the system jar there).
     */
    static void playSamsungDevice() {
        // The old brand is saved before it is overwritten, so leaveSamsungDevice can put it back.
        brand = android.os.Build.BRAND;
        org.robolectric.shadows.ShadowBuild.setBrand("samsung");
    }

    /**
     * After the camera SDK's steps the device's brand is what it was.
     */
    static void leaveSamsungDevice() {
        org.robolectric.shadows.ShadowBuild.setBrand(brand);
    }

    /**
     * The device declares the camera SDK's processor and imaging features.
     */
    static void declareFeatures(Context context) {
        // Each short name becomes one processor feature; for example, "hdr" becomes
        // com.samsung.android.sdk.camera.processor.hdr.
        for (String feature : new String[] {"hdr", "lls", "dof", "panorama"}) {
            shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor." + feature, true);
        }
        // The cast requires the context to be the Application; any other Context throws
        // ClassCastException.
        shadowOf((android.app.Application) context).grantPermissions("android.permission.CAMERA");
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor", true);
        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.android.secimaging", true);
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.ipx", true);
    }

    /**
     * The device has one back camera, id "0".
     */
    static void addCamera(Context context) {
        // Only the keys set below exist on these characteristics; anything else the SDK asks for
        // is absent.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AF_MODE_AUTO});
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.0f});
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME);
        // The vendor's tag: phase-detection autofocus is available.
        shadowOf(characteristics).set(new CameraCharacteristics.Key<>("samsung.android.control.pafAvailableMode", boolean.class), true);
        // Registers the characteristics under id "0", the id every job here opens.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    static void idle() {
        // Runs every task due on the main looper. Callbacks posted to handlers built on it run
        // only at this point.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SCamera camera(Context context) throws Exception {
        // A new SCamera is built on each call, so the jobs share no SDK object.
        SCamera camera = new SCamera();
        camera.initialize(context);
        return camera;
    }

    static String characteristics(Context context) throws Exception {
        SCameraManager manager = camera(context).getSCameraManager();
        StringBuilder sb = new StringBuilder();
        // Prints a line for every id the SDK reports; with addCamera's single camera, that is one
        // line.
        for (String id : manager.getCameraIdList()) {
            SCameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            // Facing, orientation and level print as the SDK's integer codes, followed by the
            // vendor key's name and value.
            sb.append("camera ").append(id)
                    .append(" facing=").append(characteristics.get(SCameraCharacteristics.LENS_FACING))
                    .append(" orientation=").append(characteristics.get(SCameraCharacteristics.SENSOR_ORIENTATION))
                    .append(" level=").append(characteristics.get(SCameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL))
                    .append(" ").append(SCameraCharacteristics.PHASE_AF_INFO_AVAILABLE.getName())
                    .append("=").append(characteristics.get(SCameraCharacteristics.PHASE_AF_INFO_AVAILABLE));
        }
        return sb.toString();
    }

    /**
     * The completion callback in captureSession sets this, and dng reads it. It stays null until a
     * capture completes, and each later completion replaces it.
     */
    static STotalCaptureResult lastResult;

    /**
     * Opens camera 0, makes a session on one surface, captures a preview request (completed with
     * its result), then captures again and aborts (failed).
     */
    static String captureSession(Context context) throws Exception {
        // Callbacks are posted to the main looper, so nothing they store is visible until idle
        // runs.
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<String> log = new ArrayList<>();
        // One-slot arrays let the anonymous callbacks hand back their results, because captured
        // locals must be effectively final.
        final SCameraDevice[] device = new SCameraDevice[1];
        final SCameraCaptureSession[] session = new SCameraCaptureSession[1];
        camera(context).getSCameraManager().openCamera("0", new SCameraDevice.StateCallback() {
            public void onOpened(SCameraDevice camera) {
                device[0] = camera;
                log.add("opened " + camera.getId());
            }

            public void onDisconnected(SCameraDevice camera) {
                log.add("disconnected");
            }

            public void onError(SCameraDevice camera, int error) {
                log.add("error " + error);
            }
        }, handler);
        // After idle, device[0] holds the opened camera. If it never opened, the next line throws
        // NullPointerException.
        idle();
        Surface surface = new Surface(new SurfaceTexture(0));
        SCaptureRequest.Builder builder = device[0].createCaptureRequest(SCameraDevice.TEMPLATE_PREVIEW);
        builder.addTarget(surface);
        // Auto focus is the one AF mode addCamera lists.
        builder.set(SCaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        device[0].createCaptureSession(Collections.singletonList(surface), new SCameraCaptureSession.StateCallback() {
            public void onConfigured(SCameraCaptureSession s) {
                session[0] = s;
                log.add("configured");
            }

            public void onConfigureFailed(SCameraCaptureSession s) {
                log.add("configure failed");
            }
        }, handler);
        idle();
        SCameraCaptureSession.CaptureCallback callback = new SCameraCaptureSession.CaptureCallback() {
            public void onCaptureCompleted(SCameraCaptureSession s, SCaptureRequest request, STotalCaptureResult result) {
                lastResult = result;
                log.add("completed afMode=" + result.get(SCaptureResult.CONTROL_AF_MODE) + " afState=" + result.get(SCaptureResult.CONTROL_AF_STATE)
                        + " keys=" + result.getKeys());
            }

            public void onCaptureFailed(SCameraCaptureSession s, SCaptureRequest request, SCaptureFailure failure) {
                log.add("failed reason=" + failure.getReason());
            }
        };
        SCaptureRequest request = builder.build();
        // The first capture is followed by idle, so it finishes before the second is issued.
        session[0].capture(request, callback, handler);
        idle();
        // The second capture is aborted before idle runs, so its callback reports failure rather
        // than completion.
        session[0].capture(request, callback, handler);
        session[0].abortCaptures();
        idle();
        // The session is closed before its device.
        session[0].close();
        device[0].close();
        return String.join(", ", log);
    }

    /** Opens camera 0 with a capture session on the surface. */
    static SCameraCaptureSession session(Context context, Surface surface) throws Exception {
        // Does the same open-then-configure sequence as captureSession without logging. It returns
        // null if onConfigured never ran.
        final Handler handler = new Handler(Looper.getMainLooper());
        final SCameraDevice[] device = new SCameraDevice[1];
        final SCameraCaptureSession[] session = new SCameraCaptureSession[1];
        camera(context).getSCameraManager().openCamera("0", new SCameraDevice.StateCallback() {
            public void onOpened(SCameraDevice camera) {
                device[0] = camera;
            }

            public void onDisconnected(SCameraDevice camera) {
            }

            public void onError(SCameraDevice camera, int error) {
            }
        }, handler);
        idle();
        device[0].createCaptureSession(Collections.singletonList(surface), new SCameraCaptureSession.StateCallback() {
            public void onConfigured(SCameraCaptureSession s) {
                session[0] = s;
            }

            public void onConfigureFailed(SCameraCaptureSession s) {
            }
        }, handler);
        idle();
        return session[0];
    }

    static String initialize(Context context) throws Exception {
        SCamera camera = new SCamera();
        camera.initialize(context);
        return camera.getVersionName() + " filter=" + camera.isFeatureEnabled(SCamera.SCAMERA_FILTER)
                + " processor=" + camera.isFeatureEnabled(SCamera.SCAMERA_PROCESSOR);
    }

    static Image nv21(int value) {
        // NV21 for 4x2 needs 8 luma bytes plus 4 interleaved chroma bytes: 4*2*3/2 = 12, every one
        // set to value.
        ByteBuffer data = ByteBuffer.allocateDirect(4 * 2 * 3 / 2);
        while (data.hasRemaining()) {
            data.put((byte) value);
        }
        // flip sets the limit to 12 and the position to 0, so the image reads the whole buffer
        // from the start.
        data.flip();
        return ProcessorImageUtil.createInstance(data, ImageFormat.NV21, 4, 2);
    }

    static <T extends SCameraProcessor> T create(SCameraProcessorManager manager, SCameraProcessorManager.ProcessorType<T> type) {
        T processor = manager.createProcessor(type);
        SCameraProcessorParameter parameters = processor.getParameters();
        // Both sizes are 4x2, matching the frames nv21 builds. The parameters are written back
        // before initialize.
        parameters.set(SCameraProcessor.STILL_SIZE, new Size(4, 2));
        parameters.set(SCameraProcessor.STREAM_SIZE, new Size(4, 2));
        processor.setParameters(parameters);
        processor.initialize();
        return processor;
    }

    static void waitFor(List<String> log, int size) throws InterruptedException {
        // Runs up to 500 rounds of a 10 ms sleep plus idle, about 5 s. It returns quietly if fewer
        // entries came, so a shortfall shows only in the returned log.
        for (int i = 0; i < 500 && log.size() < size; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Each processor the manager offers: created, initialised, fed NV21 frames (4x2, all bytes
     * one value) and closed, with what its callbacks reported.
     */
    static String processors(Context context) throws Exception {
        SCameraProcessorManager manager = camera(context).getSCameraProcessorManager();
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<String> log = new ArrayList<>();
        // This is the first entry, and every waitFor count below includes it; for example, hdr's
        // result brings the size to 2.
        log.add("types " + manager.getAvailableProcessorTypeList());

        SCameraHdrProcessor hdr = create(manager, SCameraProcessorManager.PROCESSOR_TYPE_HDR);
        hdr.setEventCallback(new SCameraHdrProcessor.EventCallback() {
            public void onProcessCompleted(Image result) {
                // Logs the first byte of the result's first plane.
                log.add("hdr " + result.getPlanes()[0].getBuffer().get(0));
            }

            public void onError(int code) {
                log.add("hdr error " + code);
            }
        }, handler);
        // Three frames, with every byte 10, 20 and 60 respectively, go in one multi-frame request.
        hdr.requestMultiProcess(Arrays.asList(nv21(10), nv21(20), nv21(60)));
        waitFor(log, 2);
        hdr.close();

        SCameraLowLightProcessor lowLight = create(manager, SCameraProcessorManager.PROCESSOR_TYPE_LOW_LIGHT);
        lowLight.setEventCallback(new SCameraLowLightProcessor.EventCallback() {
            public void onProcessCompleted(Image result) {
                log.add("low light " + result.getPlanes()[0].getBuffer().get(0));
            }

            public void onError(int code) {
                log.add("low light error " + code);
            }
        }, handler);
        lowLight.requestMultiProcess(Arrays.asList(nv21(3), nv21(3), nv21(6)));
        waitFor(log, 3);
        lowLight.close();

        SCameraDepthOfFieldProcessor depth = create(manager, SCameraProcessorManager.PROCESSOR_TYPE_DEPTH_OF_FIELD);
        depth.setEventCallback(new SCameraDepthOfFieldProcessor.EventCallback() {
            public void onProcessCompleted(Image result, int infoCode) {
                log.add("depth of field " + result.getPlanes()[0].getBuffer().get(0) + " info " + infoCode);
            }

            public void onError(int code) {
                log.add("depth of field error " + code);
            }
        }, handler);
        depth.requestMultiProcess(Arrays.asList(nv21(1), nv21(2), nv21(3)));
        // Size 4 counts the types line plus one entry each from hdr, low light and depth of field.
        waitFor(log, 4);
        depth.close();

        SCameraHazeRemoveProcessor haze = create(manager, SCameraProcessorManager.PROCESSOR_TYPE_HAZE_REMOVE);
        haze.setEventCallback(new SCameraHazeRemoveProcessor.EventCallback() {
            public void onProcessCompleted(Image result) {
                log.add("haze " + result.getWidth() + "x" + result.getHeight());
            }

            public void onError(int code) {
                log.add("haze error " + code);
            }
        }, handler);
        haze.requestProcess(nv21(7));
        // Size 5 adds haze's single-frame result.
        waitFor(log, 5);
        SurfaceTexture preview = new SurfaceTexture(0);
        // The output surface gets the same 4x2 size set as the stream size in create.
        preview.setDefaultBufferSize(4, 2);
        haze.setOutputSurface(new Surface(preview));
        haze.startStreamProcessing();
        log.add("haze streams to its 4x2 output surface");
        haze.close();

        SCameraPanoramaProcessor panorama = create(manager, SCameraProcessorManager.PROCESSOR_TYPE_PANORAMA);
        panorama.setEventCallback(new SCameraPanoramaProcessor.EventCallback() {
            public void onProcessCompleted(Image result) {
                ByteBuffer jpeg = result.getPlanes()[0].getBuffer();
                // Copies the bytes from the buffer's position to its limit, and decodeByteArray
                // then reads them as JPEG.
                byte[] bytes = new byte[jpeg.remaining()];
                jpeg.get(bytes);
                Bitmap stitched = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                log.add("panorama " + result.getWidth() + "x" + result.getHeight() + " JPEG of " + bytes.length + " bytes, decoded "
                        + stitched.getWidth() + "x" + stitched.getHeight());
            }

            public void onDirectionChanged(int direction) {
            }

            public void onRectChanged(int x, int y) {
                log.add("panorama frame at " + x + "," + y);
            }

            public void onMovingTooFast() {
            }

            public void onMaxFramesCaptured() {
            }

            public void onStitchingProgressed(int progress) {
                log.add("panorama progress " + progress);
            }

            public void onLivePreviewDataStitched(Bitmap data) {
            }

            public void onError(int code) {
                log.add("panorama error " + code);
            }
        }, handler);
        // After this entry the log holds 7: the types line, the five processor entries and this
        // one.
        log.add("panorama view angle " + Arrays.toString(panorama.getParameters().get(SCameraProcessor.SENSOR_VIEW_ANGLE)));
        // The capture session targets the processor's input surface, so captured frames reach the
        // panorama.
        SCameraCaptureSession session = session(context, panorama.getInputSurface());
        SCaptureRequest.Builder frame = session.getDevice().createCaptureRequest(SCameraDevice.TEMPLATE_PREVIEW);
        frame.addTarget(panorama.getInputSurface());
        panorama.start();
        // Each capture waits for one more entry: 8, then 9, then 10. After stop, waitFor expects
        // 12, two entries beyond the last frame's.
        for (int i = 1; i <= 3; i++) {
            // The null callback and handler mean capture results are not watched; only the
            // processor's callbacks log.
            session.capture(frame.build(), null, null);
            waitFor(log, 7 + i);
        }
        panorama.stop();
        waitFor(log, 12);
        // The camera is closed before the processor that reads its frames.
        session.getDevice().close();
        panorama.close();
        return String.join(", ", log);
    }

    /**
     * The GIF processor encodes three 4x2 frames (red, green, dark blue (31,31,60)); the colours
     * read back from the GIF's frames.
     */
    static String gif(Context context) throws Exception {
        SCameraProcessorManager manager = camera(context).getSCameraProcessorManager();
        final List<String> log = new ArrayList<>();
        SCameraGifProcessor gif = create(manager, SCameraProcessorManager.PROCESSOR_TYPE_GIF);
        gif.setEventCallback(new SCameraGifProcessor.EventCallback() {
            public void onProcessCompleted(byte[] result) {
                StringBuilder colours = new StringBuilder();
                try {
                    // Uses the JVM's javax.imageio GIF reader; next() throws
                    // NoSuchElementException if none is registered.
                    javax.imageio.ImageReader reader = javax.imageio.ImageIO.getImageReadersByFormatName("gif").next();
                    reader.setInput(javax.imageio.ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(result)));
                    // getNumImages(true) scans the whole stream to count frames.
                    for (int i = 0; i < reader.getNumImages(true); i++) {
                        // Logs pixel 0,0 of each frame with alpha masked off. Pure red prints
                        // ff0000, and frame 0 gets no leading space.
                        colours.append(i == 0 ? "" : " ").append(Integer.toHexString(reader.read(i).getRGB(0, 0) & 0xffffff));
                    }
                } catch (java.io.IOException e) {
                    colours.append(e);
                }
                // The first six bytes are the GIF header's signature and version, printed as text.
                // A result shorter than six bytes throws here.
                log.add(new String(result, 0, 6) + " " + result.length + " bytes, frame colours " + colours);
            }

            public void onError(int code) {
                log.add("error " + code);
            }
        }, new Handler(Looper.getMainLooper()));
        List<Bitmap> frames = new ArrayList<>();
        for (int color : new int[] {Color.RED, Color.GREEN, Color.rgb(31, 31, 60)}) {
            // Frames are 4x2, the still size set in create.
            Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            frames.add(frame);
        }
        gif.requestMultiProcess(frames);
        // The single GIF result is the only entry expected.
        waitFor(log, 1);
        gif.close();
        return String.join(", ", log);
    }

    /**
     * A DNG (4x2 samples 0, 1000, .. 7000) from the last capture's result and camera 0's
     * characteristics, read back with the platform's EXIF reader.
     */
    static String dng(Context context) throws Exception {
        SCameraCharacteristics characteristics = camera(context).getSCameraManager().getCameraCharacteristics("0");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the creator before out is read below.
        try (SDngCreator creator = new SDngCreator(characteristics, lastResult)) {
            creator.setOrientation(android.media.ExifInterface.ORIENTATION_ROTATE_90).setDescription("start");
            // Holds 4x2 samples of 2 bytes each, 16 bytes in little-endian order.
            ByteBuffer raw = ByteBuffer.allocateDirect(4 * 2 * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 8; i++) {
                // Samples 0, 1000 up to 7000 all fit in a signed short.
                raw.putShort((short) (i * 1000));
            }
            creator.writeByteBuffer(out, new Size(4, 2), raw, 0);
        }
        // Parses the DNG from memory, with no file involved.
        android.media.ExifInterface exif = new android.media.ExifInterface(new java.io.ByteArrayInputStream(out.toByteArray()));
        return out.size() + " bytes, read back by ExifInterface: " + exif.getAttribute(android.media.ExifInterface.TAG_IMAGE_WIDTH) + "x"
                + exif.getAttribute(android.media.ExifInterface.TAG_IMAGE_LENGTH) + " orientation "
                + exif.getAttribute(android.media.ExifInterface.TAG_ORIENTATION) + " description "
                + exif.getAttribute(android.media.ExifInterface.TAG_IMAGE_DESCRIPTION);
    }

    /**
     * The filters offered, and the first one applied to a red 8x8 bitmap.
     */
    static String filters(Context context) throws Exception {
        SCameraFilterManager manager = camera(context).getSCameraFilterManager();
        List<SCameraFilterInfo> filters = manager.getAvailableFilters();
        // Takes the first filter; an empty list throws IndexOutOfBoundsException here.
        SCameraFilter filter = manager.createFilter(filters.get(0));
        Bitmap input = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.RED);
        // Pixel 4,4 sits at the centre of the 8x8 output. Its hex keeps the alpha byte, so opaque
        // colours print eight digits.
        Bitmap output = filter.processImage(input);
        return filters.size() + " filters, first " + filters.get(0).getName() + ", output pixel "
                + Integer.toHexString(output.getPixel(4, 4));
    }

    /**
     * An image from a bitmap, saved as JPEG, read back as NV21 and converted back to a bitmap.
     */
    static String image(Context context) throws Exception {
        // Called only so the SDK is initialised; the SCamera itself is not used.
        camera(context);
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        SCameraImage image = new SCameraImage(bitmap);
        File file = new File(context.getCacheDir(), "start.jpg");
        // Saves at JPEG quality 90.
        image.saveAsJpeg(file.getPath(), 90);
        image.release();
        // Reloads the JPEG as NV21, so the pixel reported has been through both JPEG and NV21
        // conversion.
        SCameraImage nv21 = new SCameraImage(file.getPath(), SCameraImage.FORMAT_NV21);
        String result = nv21.getWidth() + "x" + nv21.getHeight() + " format " + nv21.getFormat() + " " + nv21.getPixels().length
                + " bytes, pixel " + Integer.toHexString(nv21.getBitmap().getPixel(1, 1)) + ", jpeg " + file.length() + " bytes";
        nv21.release();
        return result;
    }

    /**
     * The image core on a 4x4 image whose columns are black, dark grey, light grey, white: a 3x3
     * box filter, a one-pixel shift and a quarter turn, histogram equalisation, contrast, Sobel
     * edges and a median after one pixel is turned white; the pixels of row 1 of each result.
     */
    static String imageCore(Context context) throws Exception {
        camera(context);
        // A 4x4 RGB image in which every row gets the same four column colours.
        SCameraImage image = new SCameraImage(4, 4, SCameraImage.FORMAT_RGB24);
        int[] columns = {0xff000000, 0xff404040, 0xffc0c0c0, 0xffffffff};
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                image.setPixel(x, y, columns[x]);
            }
        }
        SCameraImageMatrix box = new SCameraImageMatrix(3, 3);
        float[] ninths = new float[9];
        // Nine weights of 1/9 sum to 1, so the filter averages each 3x3 neighbourhood.
        Arrays.fill(ninths, 1 / 9f);
        box.setValues(ninths);
        SCameraImageMatrix shift = SCameraImageCore.getDefaultAffineMatrix();
        // Translation by 1 in x and 0 in y.
        SCameraImageCore.calculateAffineTranslation(shift, 1, 0);
        SCameraImageMatrix turn = SCameraImageCore.getDefaultAffineMatrix();
        // Rotation by 90 about 0,0; its matrix values are printed as well.
        SCameraImageCore.calculateAffineRotation(turn, 90, 0, 0);
        StringBuilder sb = new StringBuilder("input " + row(image));
        sb.append(", box filter ").append(row(SCameraImageCore.filterSpatial(image, box)));
        sb.append(", shifted ").append(row(SCameraImageCore.warpAffine(image, shift)));
        sb.append(", turned (matrix ").append(Arrays.toString(turn.getValues())).append(") ")
                .append(row(SCameraImageCore.warpAffine(image, turn)));
        sb.append(", equalised ").append(row(SCameraImageCore.equalizeHistogram(image)));
        sb.append(", contrast ").append(row(SCameraImageCore.enhanceContrast(image, 128, 0.5f)));
        sb.append(", Sobel ").append(row(SCameraImageCore.processSobel(image, 500)));
        // The white pixel at 1,1 is set after the other operations have run, so only the median
        // sees it.
        image.setPixel(1, 1, 0xffffffff);
        sb.append(", median of ").append(row(image)).append(" ").append(row(SCameraImageCore.processMedian(image, 3)));
        return sb.toString();
    }

    private static String row(SCameraImage image) {
        StringBuilder sb = new StringBuilder("[");
        // Reads row 1 only, each pixel as hex without alpha. The input row prints [0 404040 c0c0c0
        // ffffff], because black's 0xff000000 masks to 0.
        for (int x = 0; x < image.getWidth(); x++) {
            sb.append(x == 0 ? "" : " ").append(Integer.toHexString(image.getPixel(x, 1) & 0xffffff));
        }
        return sb.append("]").toString();
    }

    /**
     * The live effect processor takes a picture handed to it and one from the camera's preview, and
     * its AR object is touched and dragged; the thumbnail processor draws one effect.
     */
    static String effect(Context context) throws Exception {
        final List<String> log = new ArrayList<>();
        SecEffectProcessor processor = new SecEffectProcessor(context);
        processor.setEffectProcessorListener(new SecEffectProcessor.EffectProcessorListener() {
            public void onInfo(int type) {
                log.add("info " + type);
            }

            public void onPictureTaken(int cameraId, byte[] data, int imageFormat) {
                Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
                log.add("picture " + data.length + " bytes format " + imageFormat + ", decoded " + picture.getWidth() + "x" + picture.getHeight());
            }

            public void onPictureTaken(int cameraId, ByteBuffer data, int imageFormat) {
                log.add("picture buffer " + data.remaining() + " bytes format " + imageFormat);
            }
        });
        processor.initialize();
        processor.setEffect(SecEffectProcessor.TYPE_EFFECT_FOOD);
        SurfaceTexture input = new SurfaceTexture(0);
        // The input is 64x48 and the output 640x480.
        input.setDefaultBufferSize(64, 48);
        SurfaceTexture output = new SurfaceTexture(0);
        output.setDefaultBufferSize(640, 480);
        processor.setInputSurface(input);
        processor.setOutputSurface(new Surface(output));
        processor.startProcessing();
        // The first picture comes from a three-byte buffer handed in directly, tagged as JPEG.
        processor.takepicture(ByteBuffer.wrap(new byte[] {1, 2, 3}), SecEffectProcessor.TYPE_IMG_FORMAT_JPEG);
        // Runs the main looper so picture callbacks posted there are logged before the preview
        // step.
        idle();
        // The camera's preview runs into the input surface; a picture is taken from it.
        Surface preview = new Surface(input);
        SCameraCaptureSession session = session(context, preview);
        SCaptureRequest.Builder request = session.getDevice().createCaptureRequest(SCameraDevice.TEMPLATE_PREVIEW);
        request.addTarget(preview);
        // The repeating preview feeds the input surface, so the second takepicture has frames to
        // take from.
        session.setRepeatingRequest(request.build(), null, null);
        processor.takepicture(SecEffectProcessor.TYPE_IMG_FORMAT_JPEG);
        idle();
        session.getDevice().close();
        // Touches on a 480 x 640 screen: beside the object, on it, then a drag.
        processor.initializeMotionEngine();
        // The touch area covers the whole 480 x 640 screen from 0,0.
        processor.setTouchMargin(0, 0, 480, 640);
        // obtain(downTime, eventTime, action, x, y, metaState) builds a press at 400,320 at time
        // 0.
        processor.setMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 320, 0));
        log.add("touch at 400,320 selects " + processor.isObjectSelected());
        processor.setMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 330, 0));
        log.add("touch at 250,330 selects " + processor.isObjectSelected());
        // The move is 100 px right of the press at 250,330, 10 ms later; setMotionEvent's return
        // value is logged.
        log.add("drag to 350,330 moves " + processor.setMotionEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 350, 330, 0)));
        processor.stopProcessing();
        processor.release();
        SecEffectThumbnailProcessor thumbnails = new SecEffectThumbnailProcessor();
        thumbnails.initialize(SecEffectThumbnailProcessor.TYPE_ROUND_RECTANGLE);
        thumbnails.initExternalEffect(1, "/system/lib", SecEffectThumbnailProcessor.STRING_NO_EFFECT);
        thumbnails.setEffect(SecEffectProcessor.TYPE_EFFECT_FOOD);
        // Passes three zero-filled 8-element arrays and 0.1f.
        thumbnails.draw(new float[8], new float[8], new float[8], 0.1f);
        log.add("thumbnails initialized " + thumbnails.isInitialized());
        thumbnails.release();
        return String.join(", ", log);
    }

    static MotionEvent touch(long time, int action, float[]... points) {
        // Builds one pointer per point, with ids numbered from 0 in argument order, for the
        // 14-argument obtain.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Down time 0, meta and button state 0, x and y precision 1, and device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(0, time, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The AR emoji renderer on a surface: an emoji and an animation set, a drag and a pinch.
     */
    static String arEmoji(Context context) throws Exception {
        AREmojiProcessor processor = new AREmojiProcessor(context);
        SurfaceView view = new SurfaceView(context);
        processor.initialize(view.getHolder());
        // Waits up to 200 rounds of 10 ms for the shadow's initialized flag, then carries on
        // regardless.
        for (int i = 0; i < 200 && !stubs.camera.ShadowAREmojiJNI.initialized; i++) {
            Thread.sleep(10);
        }
        processor.surfaceChanged(640, 480);
        processor.setAREmoji("/sdcard/emoji/bear");
        processor.setAnimation("wave");
        // A press at 10,20, then a move 5 px right, before the second pointer comes down.
        processor.onTouch(view, touch(0, MotionEvent.ACTION_DOWN, new float[] {10, 20}));
        processor.onTouch(view, touch(10, MotionEvent.ACTION_MOVE, new float[] {15, 20}));
        // Pointer index 1 goes down: ACTION_POINTER_DOWN (5) combined with 1 shifted by
        // ACTION_POINTER_INDEX_SHIFT (8) gives 5 | 256 = 261.
        processor.onTouch(view, touch(20, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {15, 20}, new float[] {40, 60}));
        // The second pointer moves by 10,10 while the first stays still, a pinch.
        processor.onTouch(view, touch(30, MotionEvent.ACTION_MOVE, new float[] {15, 20}, new float[] {50, 70}));
        processor.onTouch(view, touch(40, MotionEvent.ACTION_UP, new float[] {15, 20}));
        processor.release();
        // The result reads the static fields that ShadowAREmojiJNI recorded.
        return "touch events " + stubs.camera.ShadowAREmojiJNI.motionEvents + ", parameters " + stubs.camera.ShadowAREmojiJNI.parameters;
    }
}
