package com.samsung.android.camera.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecEffectProcessorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pictureTakenWithAnEffectComesBackInTheFormatAsked() {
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
        assertFalse(processor.startProcessing());
        processor.takepicture(ByteBuffer.wrap(new byte[] {1, 2, 3}), SecEffectProcessor.TYPE_IMG_FORMAT_HEIF);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ByteBuffer.wrap(new byte[] {1, 2, 3}), pictures.get(0));
        assertEquals(SecEffectProcessor.TYPE_IMG_FORMAT_HEIF, pictures.get(1));

        processor.release();
        processor.takepicture(ByteBuffer.wrap(new byte[] {4}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pictures.size());

        SecEffectThumbnailProcessor thumbnails = new SecEffectThumbnailProcessor();
        thumbnails.initialize(SecEffectThumbnailProcessor.TYPE_ROUND_RECTANGLE);
        assertFalse(thumbnails.isInitialized());
        thumbnails.initExternalEffect(1, "/system/lib", SecEffectThumbnailProcessor.STRING_NO_EFFECT);
        assertTrue(thumbnails.isInitialized());
        thumbnails.setPreviewData(4, 2, new byte[12]);
        thumbnails.draw(new float[8], new float[8], new float[8], 0.1f);
        thumbnails.release();
        assertFalse(thumbnails.isInitialized());
    }
}
