/*
 * Stand-in for the device's NN service app (com.samsung.android.sume.nn.service/.SumeNNService),
 * which this machine lacks. It speaks the service's message protocol with its clients: CREATE
 * makes an NN id and remembers the client's reply messenger, RUN processes each content in turn,
 * RELEASE forgets the NN. This machine has no NN engine or models: each input file is stored to
 * its output path unchanged (and reported stored), and each input buffer's bytes come back in a new
 * buffer of its format, on the CPU runtime, with no model applied.
 */
package stubs.platform;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.samsung.android.sume.ContentStat;
import com.samsung.android.sume.Event;
import com.samsung.android.sume.MediaBuffer;
import com.samsung.android.sume.Reply;
import com.samsung.android.sume.Request;
import com.samsung.android.sume.op.OpRuntime;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class SumeNNService {
    private final Map<Integer, Messenger> mClients = new HashMap<>();
    private final Messenger mMessenger;
    private int mNextId = 1;
    private int mNextContentId = 100;

    public SumeNNService() {
        HandlerThread thread = new HandlerThread("SumeNNService");
        thread.start();
        mMessenger = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                try {
                    handle(message.replyTo, Request.from(message));
                } catch (RemoteException e) {
                    // the client is gone
                }
            }
        });
    }

    public Messenger getMessenger() {
        return mMessenger;
    }

    private void handle(Messenger replyTo, Request request) throws RemoteException {
        switch (request.getCommand()) {
            case CREATE: {
                int id = mNextId++;
                mClients.put(id, replyTo);
                Bundle data = new Bundle();
                data.putIntArray("runtimes", new int[] {OpRuntime.CPU.getValue()});
                replyTo.send(Reply.obtain(Event.INFO_RUNTIME_CREATED, id, 0, data));
                break;
            }
            case RUN: {
                Messenger client = mClients.get(request.getId());
                Parcelable[] contents = request.getData().containsKey("contents")
                        ? request.getData().getParcelableArray("contents")
                        : request.getData().getParcelableArray("buffers");
                if (client == null || contents == null) {
                    if (client != null) {
                        client.send(Reply.obtain(Event.ERROR_INVALID_OPERATION, request.getId(), -1, new Bundle()));
                    }
                    return;
                }
                int[] ids = new int[contents.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = mNextContentId++;
                }
                Bundle start = new Bundle();
                start.putIntArray("contents-list", ids);
                client.send(Reply.obtain(Event.INFO_START_RUN, request.getId(), -1, start));
                for (int i = 0; i < ids.length; i++) {
                    if (contents[i] instanceof MediaBuffer) {
                        client.send(run(request.getId(), ids[i], (MediaBuffer) contents[i]));
                        continue;
                    }
                    ContentValues content = (ContentValues) contents[i];
                    Message done = run(request.getId(), ids[i], content);
                    // Read before sending: the client's looper recycles the message once handled.
                    boolean fullDone = done.what == Event.INFO_FULL_DONE.getValue();
                    client.send(done);
                    if (fullDone) {
                        Bundle stored = new Bundle();
                        stored.putString("src", content.getAsString("input-path"));
                        stored.putString("path", content.getAsString("output-path"));
                        client.send(Reply.obtain(Event.INFO_FINISH_STORE, request.getId(), ids[i], stored));
                    }
                }
                client.send(Reply.obtain(Event.INFO_FINISH_RUN, request.getId(), -1, new Bundle()));
                break;
            }
            case RELEASE: {
                Messenger client = mClients.remove(request.getId());
                if (client != null) {
                    client.send(Reply.obtain(Event.INFO_RUNTIME_RELEASED, request.getId(), -1, new Bundle()));
                }
                break;
            }
        }
    }

    private Message run(int nnId, int contentId, ContentValues content) {
        ContentStat stat = new ContentStat(contentId, content);
        long start = System.currentTimeMillis();
        try {
            Files.copy(Paths.get(content.getAsString("input-path")), Paths.get(content.getAsString("output-path")),
                    StandardCopyOption.REPLACE_EXISTING);
            stat.setStatus(Event.OK);
        } catch (IOException | RuntimeException e) {
            stat.setStatus(Event.ERROR_INVALID_FILE);
        }
        return done(nnId, stat, start);
    }

    private Message run(int nnId, int contentId, MediaBuffer input) {
        long start = System.currentTimeMillis();
        ByteBuffer bytes = input.getTypedData();
        if (bytes == null) {
            ContentStat stat = new ContentStat(contentId, (MediaBuffer) null);
            stat.setStatus(Event.ERROR_INVALID_FILE);
            return done(nnId, stat, start);
        }
        ByteBuffer output = ByteBuffer.allocateDirect(bytes.capacity());
        output.put(bytes.duplicate().clear()).rewind();
        return done(nnId, new ContentStat(contentId, new MediaBuffer(input.getFormat(), output)), start);
    }

    private Message done(int nnId, ContentStat stat, long start) {
        int contentId = stat.getId();
        stat.setOpRuntime(OpRuntime.CPU);
        stat.setExtra("start-time", start).setExtra("end-time", System.currentTimeMillis());
        Bundle data = new Bundle();
        data.putParcelable("content-stat", stat);
        return Reply.obtain(stat.getStatus().isError() ? Event.ERROR_INVALID_FILE : Event.INFO_FULL_DONE,
                nnId, contentId, data);
    }
}
