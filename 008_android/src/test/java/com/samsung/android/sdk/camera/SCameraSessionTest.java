/*
 * End-to-end Robolectric test of the SDK wrapper over camera2. A shadow back camera is registered,
 * opened through SCameraManager, given a capture session, and sent one capture whose result is
 * checked. The result is then turned into a DNG whose TIFF structure is parsed byte by byte.
 * Finally, a capture is aborted to check the flushed failure. Every callback uses the main-looper
 * handler, so each step idles the looper before reading what the callbacks stored.
 */
package com.samsung.android.sdk.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class SCameraSessionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Test
    public void openedCameraCapturesWithResultsAndFailsFlushedRequests() throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        SCamera camera = new SCamera();
        camera.initialize(context);
        SCameraManager manager = camera.getSCameraManager();
        assertArrayEquals(new String[] {"0"}, manager.getCameraIdList());
        SCameraCharacteristics sCharacteristics = manager.getCameraCharacteristics("0");
        // The wrapper's characteristics must report the facing that was set on the shadow.
        assertEquals(CameraCharacteristics.LENS_FACING_BACK, (int) sCharacteristics.get(SCameraCharacteristics.LENS_FACING));

        // One-element arrays let the anonymous callbacks hand the device and session back to the
        // test.
        final SCameraDevice[] device = new SCameraDevice[1];
        manager.openCamera("0", new SCameraDevice.StateCallback() {
            public void onOpened(SCameraDevice camera) {
                device[0] = camera;
            }

            public void onDisconnected(SCameraDevice camera) {
            }

            public void onError(SCameraDevice camera, int error) {
            }
        }, handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", device[0].getId());

        Surface surface = new Surface(new SurfaceTexture(0));
        SCaptureRequest.Builder builder = device[0].createCaptureRequest(SCameraDevice.TEMPLATE_PREVIEW);
        builder.addTarget(surface);
        builder.set(SCaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        final SCameraCaptureSession[] session = new SCameraCaptureSession[1];
        device[0].createCaptureSession(Collections.singletonList(surface), new SCameraCaptureSession.StateCallback() {
            public void onConfigured(SCameraCaptureSession s) {
                session[0] = s;
            }

            public void onConfigureFailed(SCameraCaptureSession s) {
            }
        }, handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(device[0], session[0].getDevice());

        final List<Object> events = new ArrayList<>();
        SCameraCaptureSession.CaptureCallback callback = new SCameraCaptureSession.CaptureCallback() {
            public void onCaptureCompleted(SCameraCaptureSession s, SCaptureRequest request, STotalCaptureResult result) {
                events.add(result);
            }

            public void onCaptureFailed(SCameraCaptureSession s, SCaptureRequest request, SCaptureFailure failure) {
                events.add(failure);
            }
        };
        SCaptureRequest request = builder.build();
        assertEquals(CameraMetadata.CONTROL_AF_MODE_AUTO, (int) request.get(SCaptureRequest.CONTROL_AF_MODE));
        session[0].capture(request, callback, handler);
        shadowOf(Looper.getMainLooper()).idle();
        STotalCaptureResult result = (STotalCaptureResult) events.get(0);
        // The result refers to the same SCaptureRequest object that was submitted.
        assertSame(request, result.getRequest());
        // The result echoes the requested AUTO mode, and the shadow pipeline is expected to report
        // the focus as locked.
        assertEquals(CameraMetadata.CONTROL_AF_MODE_AUTO, (int) result.get(SCaptureResult.CONTROL_AF_MODE));
        assertEquals(CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED, (int) result.get(SCaptureResult.CONTROL_AF_STATE));
        assertNotNull(result.getPartialResults());
        // getKeys lists only what the result holds: AF state is present and flash state is absent.
        assertTrue(result.getKeys().contains(SCaptureResult.CONTROL_AF_STATE));
        assertFalse(result.getKeys().contains(SCaptureResult.FLASH_STATE));
        // A DNG from the result: a TIFF whose IFD holds the size, orientation and description, and
        // whose strip holds the 16-bit samples.
        ByteBuffer raw = ByteBuffer.allocateDirect(4 * 2 * 2).order(ByteOrder.LITTLE_ENDIAN);
        // 4 by 2 samples at 2 bytes each fill the 16 bytes. Sample i holds i * 1000, so the last
        // one, sample 7, is 7000 at byte offset 14.
        for (int i = 0; i < 8; i++) {
            raw.putShort((short) (i * 1000));
        }
        ByteArrayOutputStream dng = new ByteArrayOutputStream();
        // try-with-resources closes the creator once the file is written.
        try (SDngCreator creator = new SDngCreator(sCharacteristics, result)) {
            creator.setOrientation(ExifInterface.ORIENTATION_ROTATE_90).setDescription("shelf label");
            creator.writeByteBuffer(dng, new Size(4, 2), raw, 0);
        }
        ByteBuffer tiff = ByteBuffer.wrap(dng.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // Checks the little-endian TIFF header at the start of the file.
        assertEquals(0x002a4949, tiff.getInt(0));
        Map<Integer, Integer> tags = new HashMap<>();
        // The 32-bit value at offset 4 is the offset of the first IFD, whose first 16-bit value is
        // its entry count.
        int ifd = tiff.getInt(4);
        for (int i = 0; i < tiff.getShort(ifd); i++) {
            // Entries are 12 bytes each after the count: tag at 0, field type at 2, value at 8.
            // Type 3 values are read as 16 bits and others as 32, and the mask keeps tags and
            // short values unsigned.
            int entry = ifd + 2 + i * 12;
            tags.put(tiff.getShort(entry) & 0xffff, tiff.getShort(entry + 2) == 3 ? tiff.getShort(entry + 8) & 0xffff : tiff.getInt(entry + 8));
        }
        assertEquals(4, (int) tags.get(256));
        assertEquals(2, (int) tags.get(257));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, (int) tags.get(274));
        // The description tag holds an offset into the file, so the text is read from there;
        // "shelf label" is 11 ASCII bytes.
        assertEquals("shelf label", new String(dng.toByteArray(), tags.get(270), 11, StandardCharsets.US_ASCII));
        // Tag 273 holds the offset of the sample strip; 14 bytes in is sample 7, which was written
        // as 7000.
        assertEquals(7000, tiff.getShort(tags.get(273) + 14));
        try {
            // Building a DNG without a capture result must be refused with
            // IllegalArgumentException.
            new SDngCreator(sCharacteristics, null);
            fail("DNG without a result");
        } catch (IllegalArgumentException expected) {
        }

        session[0].capture(request, callback, handler);
        // Aborting right after submitting flushes the pending request, so the callback gets a
        // failure, stored at index 1 after the earlier result.
        session[0].abortCaptures();
        shadowOf(Looper.getMainLooper()).idle();
        SCaptureFailure failure = (SCaptureFailure) events.get(1);
        assertSame(request, failure.getRequest());
        assertEquals(CaptureFailure.REASON_FLUSHED, failure.getReason());
    }
}
