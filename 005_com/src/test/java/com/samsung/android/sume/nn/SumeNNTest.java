/*
 * Runs SumeNN end to end against the installed service app: a file run, a buffer run, a buffer run
 * after a file run, and a build with no service. Each run returns a future whose Result is awaited
 * for up to 10 s, and release returns true afterwards. The service copies input to output
 * unchanged, which the byte comparisons rely on.
 */
package com.samsung.android.sume.nn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import app.Start005;

import com.samsung.android.sume.ColorFormat;
import com.samsung.android.sume.MediaBuffer;
import com.samsung.android.sume.MediaFormat;
import com.samsung.android.sume.Result;
import com.samsung.android.sume.Shape;
import com.samsung.android.sume.op.OpRuntime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SumeNNTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aBuiltClientRunsContentThroughTheServiceUntilTheFinalResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Installs the service app; the last test shows that without it, build throws.
        Start005.sumeNNService(context);
        File input = folder.newFile("in.jpg");
        Files.write(input.toPath(), new byte[] {9, 8, 7});
        File output = new File(folder.getRoot(), "out.jpg");
        SumeNN nn = new SumeNN.Builder(context).addModel(Model.DENOISE).build();
        // Lets the service bind complete on the main looper before the first run.
        ShadowLooper.idleMainLooper();
        ContentValues values = new ContentValues();
        values.put("input-path", input.getPath());
        values.put("output-path", output.getPath());

        // Waits at most 10 s, so a stuck run fails with a TimeoutException instead of hanging the
        // suite.
        Result result = nn.run(values).get(10, TimeUnit.SECONDS);
        assertTrue(result.isFinal() && result.isOk());
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(output.toPath()));
        // This service reports CPU as its only runtime.
        assertArrayEquals(new OpRuntime[] {OpRuntime.CPU}, nn.getSupportedOpRuntimes());
        assertTrue(nn.release());

        try {
            // Although the client was released, the future still fails, with the missing-path
            // IllegalArgumentException as its cause.
            nn.run(new ContentValues()).get(10, TimeUnit.SECONDS);
            // Reached only if the future completes normally.
            throw new AssertionError("content without paths was run");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test
    public void aBufferRunAnswersTheBuffersResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start005.sumeNNService(context);
        MediaFormat format = new MediaFormat(new Shape(2, 1), ColorFormat.RGB);
        // The output format equals the input buffer's, so the 6 bytes of 2 x 1 RGB pass through in
        // the same layout.
        SumeNN nn = new SumeNN.Builder(context).addModel(Model.UPSCALE).setOutputFormat(format).build();
        ShadowLooper.idleMainLooper();

        Result result = nn.run(new MediaBuffer(format, ByteBuffer.wrap(new byte[] {1, 2, 3, 4, 5, 6})))
                .get(10, TimeUnit.SECONDS);
        assertTrue(result.isFinal() && result.isOk());
        byte[] pixels = new byte[6];
        // The absolute get from index 0 reads the pixels without moving the result buffer's
        // position.
        result.getBuffer().get(0, pixels);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, pixels);
        assertTrue(nn.release());
    }

    @Test
    public void aBufferRunAfterAContentRunIsRunToo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start005.sumeNNService(context);
        File input = folder.newFile("in.jpg");
        Files.write(input.toPath(), new byte[] {9, 8, 7});
        SumeNN nn = new SumeNN.Builder(context).addModel(Model.DENOISE).build();
        ShadowLooper.idleMainLooper();
        ContentValues values = new ContentValues();
        values.put("input-path", input.getPath());
        values.put("output-path", new File(folder.getRoot(), "out.jpg").getPath());
        // The file run completes before the buffer run starts, so the buffer run is made on a
        // client that has already run.
        assertTrue(nn.run(values).get(10, TimeUnit.SECONDS).isOk());

        MediaFormat format = new MediaFormat(new Shape(2, 1), ColorFormat.RGB);
        Result result = nn.run(new MediaBuffer(format, ByteBuffer.wrap(new byte[] {1, 2, 3, 4, 5, 6})))
                .get(10, TimeUnit.SECONDS);
        assertTrue(result.isFinal() && result.isOk());
        assertTrue(nn.release());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void withoutTheServiceAppNoClientIsBuilt() {
        // No service app is installed here, so build itself throws.
        new SumeNN.Builder(RuntimeEnvironment.getApplication()).addModel(Model.DENOISE).build();
    }
}
