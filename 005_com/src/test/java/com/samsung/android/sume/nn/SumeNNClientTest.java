/*
 * Runs SumeNNClient with the UPSCALE model against the service started by Start005.sumeNNService,
 * using files or buffers as input. Listeners record every Event in a CopyOnWriteArrayList because
 * the callbacks arrive off the test thread. A test builds the client, lets the main looper finish
 * its setup and starts runs. It then polls the event list until INFO_FINISH_RUN has arrived the
 * expected number of times, before checking output bytes or the ids each run was given. The
 * two-run tests stall the listener on INFO_RUNTIME_CREATED, so both runs are requested while that
 * callback is still running.
 */
package com.samsung.android.sume.nn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import app.Start005;

import com.samsung.android.sume.ColorFormat;
import com.samsung.android.sume.Event;
import com.samsung.android.sume.MediaBuffer;
import com.samsung.android.sume.MediaFormat;
import com.samsung.android.sume.Shape;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SumeNNClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRunReportsItsProgressToTheListenerUntilFinished() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start005.sumeNNService(context);
        File input = folder.newFile("in.png");
        Files.write(input.toPath(), new byte[] {1, 2});
        File output = new File(folder.getRoot(), "out.png");
        List<Event> events = new CopyOnWriteArrayList<>();
        SumeNNClient client = new SumeNNClient.Builder(context).model(Model.UPSCALE)
                .eventListener((event, contentsId, data, buffer) -> events.add(event)).build();
        // Lets the client's binding and setup finish on the main looper before run is called.
        ShadowLooper.idleMainLooper();
        ContentValues values = new ContentValues();
        values.put("input-path", input.getPath());
        values.put("output-path", output.getPath());
        // The input and output paths travel in the ContentValues under these two keys.
        client.run(values);
        // Polls up to 500 x 10 ms = 5 s for the finish event; a timeout shows up as a failed list
        // comparison below.
        for (int i = 0; i < 500 && !events.contains(Event.INFO_FINISH_RUN); i++) {
            Thread.sleep(10);
        }

        // Exact order for one run: runtime created, run started, full done, store finished, run
        // finished.
        assertEquals(List.of(Event.INFO_RUNTIME_CREATED, Event.INFO_START_RUN, Event.INFO_FULL_DONE,
                Event.INFO_FINISH_STORE, Event.INFO_FINISH_RUN), events);
        // The output file holds the same two bytes as the input.
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(output.toPath()));
    }

    @Test
    public void aSecondRunWaitsForTheFirstSoEachInputGetsItsOwnId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start005.sumeNNService(context);
        ContentValues[] values = new ContentValues[2];
        for (int i = 0; i < values.length; i++) {
            File input = folder.newFile("in" + i + ".png");
            Files.write(input.toPath(), new byte[] {(byte) i});
            values[i] = new ContentValues();
            values[i].put("input-path", input.getPath());
            values[i].put("output-path", new File(folder.getRoot(), "out" + i + ".png").getPath());
        }
        List<Event> events = new CopyOnWriteArrayList<>();
        SumeNNClient client = createdClientWithASlowListener(context, events);
        // Both calls happen while the listener is still sleeping in INFO_RUNTIME_CREATED.
        client.run(values[0]);
        client.run(values[1]);
        awaitTwoFinishedRuns(events);

        // Each ContentValues receives a media-id, and the two ids must differ.
        assertNotNull(values[0].getAsInteger("media-id"));
        assertNotNull(values[1].getAsInteger("media-id"));
        assertNotEquals(values[0].getAsInteger("media-id"), values[1].getAsInteger("media-id"));
    }

    @Test
    public void aSecondBufferRunWaitsForTheFirstSoEachBufferGetsItsOwnId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start005.sumeNNService(context);
        MediaFormat format = new MediaFormat(new Shape(1, 1), ColorFormat.RGB);
        MediaBuffer[] buffers = {new MediaBuffer(format, ByteBuffer.wrap(new byte[] {1, 2, 3})),
                new MediaBuffer(format, ByteBuffer.wrap(new byte[] {4, 5, 6}))};
        List<Event> events = new CopyOnWriteArrayList<>();
        SumeNNClient client = createdClientWithASlowListener(context, events);
        client.run(buffers[0]);
        client.run(buffers[1]);
        awaitTwoFinishedRuns(events);

        // Each buffer's id moves off -1, and the two ids differ.
        assertNotEquals(-1, buffers[0].getId());
        assertNotEquals(-1, buffers[1].getId());
        assertNotEquals(buffers[0].getId(), buffers[1].getId());
    }

    /**
     * A client whose listener takes its time over INFO_RUNTIME_CREATED, so that both runs are asked
     * for while it runs; returns once that event has arrived.
     */
    private static SumeNNClient createdClientWithASlowListener(Context context, List<Event> events) throws InterruptedException {
        // Counted down on INFO_RUNTIME_CREATED so the caller knows the client is set up before
        // issuing runs.
        CountDownLatch created = new CountDownLatch(1);
        SumeNNClient client = new SumeNNClient.Builder(context).model(Model.UPSCALE)
                .eventListener((event, contentsId, data, buffer) -> {
                    events.add(event);
                    if (event == Event.INFO_RUNTIME_CREATED) {
                        created.countDown();
                        try {
                            // Holds the callback thread for 500 ms, the window in which the caller
                            // requests both runs.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }).build();
        ShadowLooper.idleMainLooper();
        // Fails the test if creation is not reported within 5 s.
        assertTrue(created.await(5, TimeUnit.SECONDS));
        return client;
    }

    private static void awaitTwoFinishedRuns(List<Event> events) throws InterruptedException {
        // Waits up to 5 s for two INFO_FINISH_RUN events and returns either way; the caller's id
        // asserts then show any missing run.
        for (int i = 0; i < 500 && events.stream().filter(e -> e == Event.INFO_FINISH_RUN).count() < 2; i++) {
            Thread.sleep(10);
        }
    }
}
