/*
 * Robolectric tests of the effect processor and its thumbnail processor through their public
 * methods. The first test sends a picture as a ByteBuffer and checks the listener output, the
 * start guard, that release stops delivery, and the thumbnail initialisation states. The second
 * feeds one preview frame from a shadow camera into the input surface, takes a picture from it,
 * and walks a touch sequence through the motion engine. Both idle the main looper before checking
 * what the listener collected.
 */
package com.samsung.android.camera.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class SecEffectProcessorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pictureTakenWithAnEffectComesBackInTheFormatAsked() {
        // Collects data and format in turn, so index 0 holds the first picture's data and index 1
        // its format.
        final List<Object> pictures = new ArrayList<>();
        SecEffectProcessor processor = new SecEffectProcessor(context);
        processor.setEffectProcessorListener(new SecEffectProcessor.EffectProcessorListener() {
            public void onInfo(int type) {
            }

            public void onPictureTaken(int cameraId, byte[] data, int imageFormat) {
                pictures.add(data);
                pictures.add(imageFormat);
            }

            public void onPictureTaken(int cameraId, ByteBuffer data, int imageFormat) {
                pictures.add(data);
                pictures.add(imageFormat);
            }
        });
        processor.initialize();
        processor.setEffect(SecEffectProcessor.TYPE_EFFECT_FOOD);
        assertTrue(processor.startProcessing());
        // A second start while already processing is expected to return false.
        assertFalse(processor.startProcessing());
        processor.takepicture(ByteBuffer.wrap(new byte[] {1, 2, 3}), SecEffectProcessor.TYPE_IMG_FORMAT_HEIF);
        // Runs the main looper's pending work so the listener has been called before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // ByteBuffer equality compares remaining contents, so a fresh wrap of the same three bytes
        // matches what the listener received.
        assertEquals(ByteBuffer.wrap(new byte[] {1, 2, 3}), pictures.get(0));
        assertEquals(SecEffectProcessor.TYPE_IMG_FORMAT_HEIF, pictures.get(1));

        processor.release();
        // After release, a picture request produces nothing, so the list keeps its two entries.
        processor.takepicture(ByteBuffer.wrap(new byte[] {4}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pictures.size());

        SecEffectThumbnailProcessor thumbnails = new SecEffectThumbnailProcessor();
        thumbnails.initialize(SecEffectThumbnailProcessor.TYPE_ROUND_RECTANGLE);
        // initialize alone is expected to leave the thumbnail processor uninitialised;
        // initExternalEffect is what makes isInitialized true.
        assertFalse(thumbnails.isInitialized());
        thumbnails.initExternalEffect(1, "/system/lib", SecEffectThumbnailProcessor.STRING_NO_EFFECT);
        assertTrue(thumbnails.isInitialized());
        thumbnails.setPreviewData(4, 2, new byte[12]);
        // The draw call only has to complete without throwing; nothing it draws is checked.
        thumbnails.draw(new float[8], new float[8], new float[8], 0.1f);
        thumbnails.release();
        assertFalse(thumbnails.isInitialized());
    }

    /** The back camera writes one preview frame into the surface. */
    private void previewFrame(Surface preview) throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", characteristics);
        // Camera callbacks run on the main looper, so each idle below is needed before the camera
        // or session can be read from the list.
        Handler handler = new Handler(Looper.getMainLooper());
        List<Object> opened = new ArrayList<>();
        cameras.openCamera("0", new CameraDevice.StateCallback() {
            public void onOpened(CameraDevice camera) {
                opened.add(camera);
            }

            public void onDisconnected(CameraDevice camera) {
            }

            public void onError(CameraDevice camera, int error) {
            }
        }, handler);
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds the camera at index 0 and, once the session callback has run, the session
        // at index 1.
        CameraDevice camera = (CameraDevice) opened.get(0);
        camera.createCaptureSession(Arrays.asList(preview), new CameraCaptureSession.StateCallback() {
            public void onConfigured(CameraCaptureSession session) {
                opened.add(session);
            }

            public void onConfigureFailed(CameraCaptureSession session) {
            }
        }, handler);
        shadowOf(Looper.getMainLooper()).idle();
        CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        request.addTarget(preview);
        ((CameraCaptureSession) opened.get(1)).setRepeatingRequest(request.build(), null, null);
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Builds a single-pointer event with zero down and event times and no meta state.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void aPictureIsTakenFromThePreviewAndATouchOnTheObjectSelectsIt() throws Exception {
        final List<Object> pictures = new ArrayList<>();
        SecEffectProcessor processor = new SecEffectProcessor(context);
        processor.setEffectProcessorListener(new SecEffectProcessor.EffectProcessorListener() {
            public void onInfo(int type) {
            }

            public void onPictureTaken(int cameraId, byte[] data, int imageFormat) {
                // Each picture is recorded as decoded width, height and format in one string, so
                // the expectation can compare a single list entry.
                pictures.add(BitmapFactory.decodeByteArray(data, 0, data.length).getWidth() + "x"
                        + BitmapFactory.decodeByteArray(data, 0, data.length).getHeight() + " format " + imageFormat);
            }

            public void onPictureTaken(int cameraId, ByteBuffer data, int imageFormat) {
            }
        });
        processor.initialize();
        SurfaceTexture input = new SurfaceTexture(0);
        // The input buffer is 8 by 6 and the output 640 by 480; the expected picture is 8x6, so
        // the test expects it to take the input size.
        input.setDefaultBufferSize(8, 6);
        SurfaceTexture output = new SurfaceTexture(0);
        output.setDefaultBufferSize(640, 480);
        processor.setInputSurface(input);
        processor.setOutputSurface(new Surface(output));
        processor.startProcessing();
        previewFrame(new Surface(input));
        processor.takepicture(SecEffectProcessor.TYPE_IMG_FORMAT_JPEG);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is expected to report format 0 for a picture requested with
        // TYPE_IMG_FORMAT_JPEG.
        assertEquals(Arrays.asList("8x6 format 0"), pictures);

        // Touches map 1:1 onto the 480 x 640 touch space; the object is centred at (240, 320).
        processor.initializeMotionEngine();
        processor.setTouchMargin(0, 0, 480, 640);
        // A touch at x 400 is 160 right of the centre at 240 and is expected to miss; a touch at
        // 250, 330 is 10 off on each axis and selects the object.
        processor.setMotionEvent(touch(MotionEvent.ACTION_DOWN, 400, 320));
        assertFalse(processor.isObjectSelected());
        processor.setMotionEvent(touch(MotionEvent.ACTION_DOWN, 250, 330));
        assertTrue(processor.isObjectSelected());
        // Dragged 100 to the right, it is then hit further right.
        assertTrue(processor.setMotionEvent(touch(MotionEvent.ACTION_MOVE, 350, 330)));
        processor.setMotionEvent(touch(MotionEvent.ACTION_UP, 350, 330));
        processor.setMotionEvent(touch(MotionEvent.ACTION_DOWN, 200, 320));
        // After the drag of 100 the centre is at 340, so x 400 is only 60 away and selects it
        // again; the press at 200 just before it is left unchecked.
        processor.setMotionEvent(touch(MotionEvent.ACTION_DOWN, 400, 320));
        assertTrue(processor.isObjectSelected());
        processor.release();
    }
}
