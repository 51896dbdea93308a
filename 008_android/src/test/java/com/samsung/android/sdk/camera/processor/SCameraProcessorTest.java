/*
 * Exercises the SCamera processors under Robolectric: HDR, low light, depth of field, haze
 * removal, panorama and GIF. setUp switches on the processor system features, grants the camera
 * permission and takes the manager from an initialised SCamera. Frames are small NV21 images built
 * by nv21, and most processors are made by create with a 4 by 2 still size. Callbacks post to the
 * main looper, so waitFor sleeps and idles that looper until the shared results list reaches a
 * given size. Results are stored as bytes, strings or arrays and compared in arrival order.
 */
package com.samsung.android.sdk.camera.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;

import com.samsung.android.sdk.camera.SCamera;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class SCameraProcessorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by callbacks on the main looper; the waitFor conditions count its entries.
     */
    private final List<Object> results = new ArrayList<>();
    private SCameraProcessorManager manager;

    @Before
    public void setUp() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor", true);
        for (String feature : new String[] {"hdr", "lls", "dof", "panorama"}) {
            shadowOf(context.getPackageManager()).setSystemFeature("com.samsung.android.sdk.camera.processor." + feature, true);
        }
        // The camera permission is granted before SCamera initialises.
        shadowOf((android.app.Application) context).grantPermissions("android.permission.CAMERA");
        SCamera camera = new SCamera();
        camera.initialize(context);
        manager = camera.getSCameraProcessorManager();
    }

    private static Image nv21(int value) {
        // NV21 is a full-size luma plane plus half as much chroma: 4 x 2 + 4 = 12 bytes, each set
        // to value.
        ByteBuffer data = ByteBuffer.allocateDirect(4 * 2 * 3 / 2);
        while (data.hasRemaining()) {
            data.put((byte) value);
        }
        // flip sets the limit to 12 and the position to 0, so the image covers every byte written.
        data.flip();
        return ProcessorImageUtil.createInstance(data, ImageFormat.NV21, 4, 2);
    }

    /**
     * STILL_SIZE matches the 4 x 2 frames from nv21.
     */
    private <T extends SCameraProcessor> T create(SCameraProcessorManager.ProcessorType<T> type) {
        T processor = manager.createProcessor(type);
        SCameraProcessorParameter parameters = processor.getParameters();
        parameters.set(SCameraProcessor.STILL_SIZE, new Size(4, 2));
        processor.setParameters(parameters);
        return processor;
    }

    /**
     * Up to 500 rounds of a 10 ms sleep and a main-looper idle, about 5 s, so callbacks posted
     * through handler get delivered; fails with "no callback" if done never holds.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback", done.getAsBoolean());
    }

    /**
     * First byte of plane 0, the luma value the processors merge.
     */
    private static byte firstByte(Image image) {
        return image.getPlanes()[0].getBuffer().get(0);
    }

    @Test
    public void burstProcessorsMergeTheFramesFedToThem() throws Exception {
        SCameraHdrProcessor hdr = create(SCameraProcessorManager.PROCESSOR_TYPE_HDR);
        hdr.initialize();
        hdr.setEventCallback(new SCameraHdrProcessor.EventCallback() {
            public void onProcessCompleted(Image result) {
                results.add(firstByte(result));
            }

            public void onError(int code) {
                results.add("error " + code);
            }
        }, handler);
        try {
            // HDR needs three frames; two are refused.
            hdr.requestMultiProcess(Arrays.asList(nv21(10), nv21(20)));
            fail("two frames accepted");
        } catch (IllegalArgumentException expected) {
        }
        // Luma values 10, 20 and 60 merge to 30, their mean.
        hdr.requestMultiProcess(Arrays.asList(nv21(10), nv21(20), nv21(60)));
        waitFor(() -> results.size() == 1);
        assertEquals((byte) 30, results.get(0));

        SCameraLowLightProcessor lowLight = create(SCameraProcessorManager.PROCESSOR_TYPE_LOW_LIGHT);
        try {
            // Once another processor has been created, initialising hdr again fails.
            hdr.initialize();
            fail("previous processor still open");
        } catch (IllegalStateException expected) {
        }
        lowLight.initialize();
        lowLight.setEventCallback(new SCameraLowLightProcessor.EventCallback() {
            public void onProcessCompleted(Image result) {
                results.add(firstByte(result));
            }

            public void onError(int code) {
            }
        }, handler);
        // 3, 3 and 6 average to 4.
        lowLight.requestMultiProcess(Arrays.asList(nv21(3), nv21(3), nv21(6)));
        waitFor(() -> results.size() == 2);
        assertEquals((byte) 4, results.get(1));
        lowLight.close();

        SCameraDepthOfFieldProcessor depth = create(SCameraProcessorManager.PROCESSOR_TYPE_DEPTH_OF_FIELD);
        depth.initialize();
        depth.setEventCallback(new SCameraDepthOfFieldProcessor.EventCallback() {
            public void onProcessCompleted(Image result, int infoCode) {
                results.add(firstByte(result) + "/" + infoCode);
            }

            public void onError(int code) {
            }
        }, handler);
        // Luma 1, 2 and 3 give 2, their mean, with info code 0.
        depth.requestMultiProcess(Arrays.asList(nv21(1), nv21(2), nv21(3)));
        waitFor(() -> results.size() == 3);
        assertEquals("2/0", results.get(2));
        depth.close();
    }

    @Test
    public void aCallbackClearedWhileItsResultIsQueuedIsNoCrash() throws Exception {
        SCameraHdrProcessor hdr = create(SCameraProcessorManager.PROCESSOR_TYPE_HDR);
        hdr.initialize();
        hdr.setEventCallback(new SCameraHdrProcessor.EventCallback() {
            public void onProcessCompleted(Image result) {
            }

            public void onError(int code) {
            }
        }, handler);
        hdr.requestMultiProcess(Arrays.asList(nv21(10), nv21(20), nv21(60)));
        // Sleeps while the main looper is idle, that is until the result has been posted to it.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The callback is cleared while that result waits; idling then delivers it with no
        // callback, and the test passes if nothing throws.
        hdr.setEventCallback(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        hdr.close();
    }

    /** Opens camera 0 with a session on the surface; returns the capture of one frame into it. */
    private Runnable camera(Surface target) throws Exception {
        CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // One-element arrays hold what the callbacks report, because the anonymous classes can
        // only write through final references.
        CameraDevice[] device = new CameraDevice[1];
        CameraCaptureSession[] session = new CameraCaptureSession[1];
        cameras.openCamera("0", new CameraDevice.StateCallback() {
            public void onOpened(CameraDevice camera) {
                device[0] = camera;
            }

            public void onDisconnected(CameraDevice camera) {
            }

            public void onError(CameraDevice camera, int error) {
            }
        }, handler);
        // Waits for onOpened here, then for onConfigured below.
        waitFor(() -> device[0] != null);
        device[0].createCaptureSession(Arrays.asList(target), new CameraCaptureSession.StateCallback() {
            public void onConfigured(CameraCaptureSession s) {
                session[0] = s;
            }

            public void onConfigureFailed(CameraCaptureSession s) {
            }
        }, handler);
        waitFor(() -> session[0] != null);
        CaptureRequest.Builder request = device[0].createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        request.addTarget(target);
        // Each run captures one frame into the target; CameraAccessException is rethrown unchecked
        // because Runnable allows no checked exceptions.
        return () -> {
            try {
                session[0].capture(request.build(), null, null);
            } catch (android.hardware.camera2.CameraAccessException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /**
     * Registers camera 0, facing back, with a 4.8 x 3.6 sensor and a single 4.0 focal length; the
     * panorama's view angle is derived from these.
     */
    private void addCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.0f});
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    @Test
    public void hazeRemovalProcessesAStillAndTakesAnOutputSurfaceOfTheStreamSize() throws Exception {
        SCameraHazeRemoveProcessor haze = create(SCameraProcessorManager.PROCESSOR_TYPE_HAZE_REMOVE);
        SCameraProcessorParameter parameters = haze.getParameters();
        // Surfaces passed to setOutputSurface are checked against this 4 x 2 stream size.
        parameters.set(SCameraProcessor.STREAM_SIZE, new Size(4, 2));
        haze.setParameters(parameters);
        haze.initialize();
        haze.setEventCallback(new SCameraHazeRemoveProcessor.EventCallback() {
            public void onProcessCompleted(Image result) {
                results.add(result.getWidth() + "x" + result.getHeight());
            }

            public void onError(int code) {
            }
        }, handler);
        haze.requestProcess(nv21(7));
        waitFor(() -> results.size() == 1);
        // The result keeps the 4 x 2 still size.
        assertEquals("4x2", results.get(0));
        SurfaceTexture preview = new SurfaceTexture(0);
        preview.setDefaultBufferSize(8, 4);
        try {
            // An 8 x 4 surface is refused, and the message names its size.
            haze.setOutputSurface(new Surface(preview));
            fail("8x4 surface taken for a 4x2 stream");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("streamSize:8x4"));
        }
        // Resizing the same texture to 4 x 2 makes its surface acceptable.
        preview.setDefaultBufferSize(4, 2);
        haze.setOutputSurface(new Surface(preview));
        haze.startStreamProcessing();
        haze.close();
    }

    @Test
    public void panoramaStitchesTheFramesBetweenStartAndStop() throws Exception {
        addCamera();
        // Made directly rather than through create, so only STREAM_SIZE is set.
        SCameraPanoramaProcessor panorama = manager.createProcessor(SCameraProcessorManager.PROCESSOR_TYPE_PANORAMA);
        SCameraProcessorParameter parameters = panorama.getParameters();
        parameters.set(SCameraProcessor.STREAM_SIZE, new Size(4, 2));
        panorama.setParameters(parameters);
        panorama.initialize();
        // 4.8 x 3.6 sensor cropped to 2:1 (4.8 x 2.4), focal length 4: 61 x 33 degrees.
        assertTrue(Arrays.equals(new int[] {61, 33}, panorama.getParameters().get(SCameraProcessor.SENSOR_VIEW_ANGLE)));
        panorama.setEventCallback(new SCameraPanoramaProcessor.EventCallback() {
            public void onProcessCompleted(Image result) {
                ByteBuffer jpeg = result.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[jpeg.remaining()];
                jpeg.get(bytes);
                try {
                    BufferedImage stitched = ImageIO.read(new ByteArrayInputStream(bytes));
                    results.add("image " + result.getWidth() + "x" + result.getHeight() + " jpeg " + stitched.getWidth() + "x"
                            + stitched.getHeight() + " " + Integer.toHexString(stitched.getRGB(9, 1)));
                } catch (java.io.IOException e) {
                    results.add(e);
                }
            }

            public void onDirectionChanged(int direction) {
            }

            public void onRectChanged(int x, int y) {
                results.add("rect " + x + "," + y);
            }

            public void onMovingTooFast() {
            }

            public void onMaxFramesCaptured() {
            }

            public void onStitchingProgressed(int progress) {
                results.add("progress " + progress);
            }

            public void onLivePreviewDataStitched(Bitmap data) {
            }

            public void onError(int code) {
                results.add("error " + code);
            }
        }, handler);
        // Stopping with no frames yields progress 100 followed by error -1.
        panorama.start();
        panorama.stop();
        waitFor(() -> results.size() == 2);
        assertEquals(Arrays.asList("progress 100", "error -1"), results);
        results.clear();
        // The camera session writes into the panorama's input surface.
        Runnable capture = camera(panorama.getInputSurface());
        panorama.start();
        // Each capture produces one rect callback, awaited before the next frame; x steps by the
        // frame width 4 (2, 6, 10) while y stays at 1.
        for (int i = 1; i <= 3; i++) {
            capture.run();
            int frames = i;
            waitFor(() -> results.size() == frames);
        }
        panorama.stop();
        // After stop, the progress and the stitched image bring the total to five.
        waitFor(() -> results.size() == 5);
        // The camera's grey frames (Y, U, V 128), converted to NV21, side by side.
        assertEquals(Arrays.asList("rect 2,1", "rect 6,1", "rect 10,1", "progress 100", "image 12x2 jpeg 12x2 ff828282"), results);
        panorama.start();
        // A run is started and then cancelled before close.
        panorama.cancel();
        panorama.close();
    }

    @Test
    public void gifProcessorEncodesTheFramesAsAnAnimatedGif() throws Exception {
        SCameraGifProcessor gif = create(SCameraProcessorManager.PROCESSOR_TYPE_GIF);
        gif.initialize();
        gif.setEventCallback(new SCameraGifProcessor.EventCallback() {
            public void onProcessCompleted(byte[] result) {
                results.add(result);
            }

            public void onError(int code) {
                results.add(code);
            }
        }, handler);
        List<Bitmap> frames = new ArrayList<>();
        // Three solid 4 x 2 frames: red, green and blue.
        for (int color : new int[] {Color.RED, Color.GREEN, Color.BLUE}) {
            Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            frames.add(frame);
        }
        gif.requestMultiProcess(frames);
        waitFor(() -> results.size() == 1);
        gif.close();

        // Decodes the returned bytes with the JDK's GIF reader.
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream((byte[]) results.get(0)));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(in);
        // getNumImages(true) scans the whole stream to count frames; each frame keeps its colour
        // at the sampled pixel.
        assertEquals(3, reader.getNumImages(true));
        assertEquals(0xffff0000, reader.read(0).getRGB(3, 1));
        assertEquals(0xff00ff00, reader.read(1).getRGB(0, 0));
        assertEquals(0xff0000ff, reader.read(2).getRGB(2, 1));
    }

    @Test
    public void gifProcessorDeinitializeDoesNotWaitOutThePool() {
        SCameraGifProcessor gif = create(SCameraProcessorManager.PROCESSOR_TYPE_GIF);
        gif.initialize();
        // deinitialize must return within one second.
        long start = System.nanoTime();
        gif.deinitialize();
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        gif.close();
    }
}
