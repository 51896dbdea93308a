/*
 * Connects an app to a separately installed neural-network service over Messenger IPC, creates a
 * remote runtime there and submits batches of inputs to it, given either as ContentValues with
 * file paths or as MediaBuffers. The Builder checks that the service package exists and, for
 * buffer output, that its version code is high enough, then binds; on connection a CREATE request
 * is posted, and the reply moves the shared state from LOADED through CONNECTED to IDLE. Each run
 * call queues a Job on a thread pool that waits, under the shared lock and condition, until it can
 * move IDLE to RUNNING before posting RUN. Service replies arrive on a dedicated worker thread in
 * IncomingHandler, which updates the state, pairs service-assigned content ids with inputs in
 * InputMap, signals waiters and forwards every event to the listener. release waits for IDLE,
 * posts RELEASE, waits for the released reply and unbinds.
 */
package com.samsung.android.sume.nn;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import androidx.annotation.NonNull;

import com.samsung.android.sume.Command;
import com.samsung.android.sume.ContentStat;
import com.samsung.android.sume.Duo;
import com.samsung.android.sume.Event;
import com.samsung.android.sume.MediaBuffer;
import com.samsung.android.sume.MediaFormat;
import com.samsung.android.sume.MetaDataUtil;
import com.samsung.android.sume.Mode;
import com.samsung.android.sume.Reply;
import com.samsung.android.sume.Request;
import com.samsung.android.sume.SumeLog;
import com.samsung.android.sume.Utils;
import com.samsung.android.sume.ValuedEnum;
import com.samsung.android.sume.op.OpRuntime;
import com.samsung.android.sume.op.OpRuntimeStat;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.regex.Pattern;

@Deprecated
public final class SumeNNClient {
    /**
     * Flag bit for Builder.flags; when set, INFO_FINISH_STORE skips copying JPEG metadata and EXIF
     * from the source file to the stored output.
     */
    public static final int DO_NOT_COPY_META = 0x01;
    private static final String SUME_NN_SERVICE_PACKAGE = "com.samsung.android.sume.nn.service";
    private static final String SUME_NN_SERVICE_CLASS = SUME_NN_SERVICE_PACKAGE + ".SumeNNService";
    public static final int MAX_INPUT_DIMENSION = 1_000_000;
    static final String TAG = SumeNNClient.class.getSimpleName();

    private Context context;
    private Model[] models;
    private Mode mode;
    private OnEventListener eventListener;
    /**
     * Package-private and assigned by Builder.build after construction; a non-null outputFormat
     * makes build require buffer-IO support and makes INFO_FULL_DONE hand the output buffer to the
     * listener.
     */
    MediaFormat inputFormat;
    MediaFormat outputFormat;
    private HashMap<String, Object> meta;
    /**
     * Alternative to models; when set, build skips the check that a model was chosen.
     */
    NNDescriptor[] nnDescriptor;
    private int flags;
    private boolean debuggable;

    /**
     * Guards state waits: run jobs and release await the condition, and the worker thread signals
     * it on IDLE, on release and on error events.
     */
    final ReentrantLock lock = new ReentrantLock();
    Condition condition = lock.newCondition();
    /**
     * Ordinal order of State matters here, because waits compare the current value against IDLE.
     */
    AtomicReference<State> state = new AtomicReference<State>(State.LOADED);

    /**
     * Hosts IncomingHandler, so service replies are handled one at a time off the caller's thread.
     */
    private HandlerThread workerThread = new HandlerThread(TAG);
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; requests are posted only
     * when it is set.
     */
    Messenger service;
    /**
     * Reply-to messenger sent with the CREATE request, so answers from the service land in
     * IncomingHandler.
     */
    Messenger messenger;
    private ServiceConnection connection;

    /**
     * Remote runtime id, -1 until INFO_RUNTIME_CREATED supplies it; it is sent with every RUN and
     * RELEASE request.
     */
    private int nnId = -1;
    private OpRuntime[] supportedOpRuntimes;
    /**
     * Pre-filled so each OpRuntime has an entry of 0 from construction.
     */
    private ConcurrentHashMap<OpRuntime, Integer> expectations = new ConcurrentHashMap<>() {{
        for (OpRuntime rt : OpRuntime.values()) {
            put(rt, 0);
        }
    }};
    /**
     * Runtime ids seen per OpRuntime; keys are created only for runtimes the service reports at
     * creation, so partial-start stats for any other runtime are not counted.
     */
    private HashMap<OpRuntime, HashSet<Integer>> runtimes = new HashMap<>();
    /**
     * Holds the one batch currently submitted, keyed by the content ids the service returns in
     * INFO_START_RUN.
     */
    InputMap inputMap = new InputMap();

    boolean recovery;

    /**
     * Queue ordered by Priority ordinal, so the head is the smallest: DEFAULT jobs leave before
     * IO, and IO before MAIN. The raw comparator casts to Job, which holds because every submitted
     * runnable is a Job.
     */
    private final PriorityBlockingQueue jobs = new PriorityBlockingQueue(20,
            (Comparator<Job>) (o1, o2) -> o1.priority.compareTo(o2.priority));
    /**
     * PriorityBlockingQueue is unbounded, so once the four core threads are busy further jobs wait
     * in the queue instead of starting extra threads.
     */
    private ThreadPoolExecutor threadPool =
            new ThreadPoolExecutor(4, 8, 1, TimeUnit.SECONDS, jobs);

    /**
     * Only Builder.build calls this; it prepares the connection callbacks and the reply handler,
     * while binding is left to init so the Builder can first copy its settings into the fields.
     */
    private SumeNNClient(Context context,
                         Model[] model, Mode mode,
                         OnEventListener listener) {
        SumeLog.i(TAG, Utils.fmtStr("create SumeNNClient[version=%s] E", "2.2.21"), state);
        this.context = context;
        this.models = model;
        this.mode = mode;
        this.eventListener = listener;

        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Runs on the main thread when binding succeeds; the lock keeps the state change
                // and the CREATE post atomic with respect to waiting jobs.
                SumeLog.beg(TAG, "onServiceConnected: name=" + name, state);
                lock.lock();
                try {
                    // A second connection without an intervening disconnect fails this check,
                    // since only LOADED may become CONNECTED.
                    Utils.check(state.compareAndSet(State.LOADED, State.CONNECTED),
                            "[%s]state should be in \"LOADED\" before \"CONNECTED\", when service connected", state);
                    SumeLog.d(TAG, "state changed \"LOADED\" -> \"CONNECTED\"");

                    SumeNNClient.this.service = new Messenger(service);
                    // Carries every setting the Builder copied in; the service answers with
                    // INFO_RUNTIME_CREATED, which moves the state to IDLE.
                    new Request(Command.CREATE)
                            .setData(meta)
                            .setModels(models)
                            .setMode(mode)
                            .setSupportedRuntimes(supportedOpRuntimes)
                            .setNNDescriptor(nnDescriptor)
                            .setInputFormat(inputFormat)
                            .setOutputFormat(outputFormat)
                            .post(SumeNNClient.this.service, messenger);

                } finally {
                    lock.unlock();
                }
                SumeLog.end(TAG, "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                SumeLog.beg(TAG, "onServiceDisconnected: name=" + name, state);
                // The messenger is dropped and state returns to LOADED, so a reconnection can
                // recreate the runtime and run jobs wait for IDLE meanwhile.
                service = null;
                state.set(State.LOADED);
                SumeLog.end(TAG, "onServiceDisconnected");
            }
        };

        // HandlerThread.getLooper returns null unless the thread has been started, so the start
        // must come before the handler is built.
        workerThread.start();
        // The handler holds the client weakly, so pending replies do not keep a dropped client
        // alive; messages for a collected client are ignored.
        messenger = new Messenger(new IncomingHandler(new WeakReference<>(this), workerThread.getLooper()));
        SumeLog.i(TAG, "create SumeNNClient X", state);
    }

    private boolean hasFlags(int flag) {
        // True when any bit of flag is set in the flags accumulated by the Builder.
        return (this.flags & flag) != 0;
    }

    private void init() {
        // startService keeps the service alive apart from this binding, and bindService with
        // BIND_AUTO_CREATE creates it if needed; the rest of setup continues in
        // onServiceConnected.
        SumeLog.beg(TAG, "init: bind to SNS...", state);
        Intent intent = new Intent();
        intent.setClassName(SUME_NN_SERVICE_PACKAGE, SUME_NN_SERVICE_CLASS);
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        SumeLog.end(TAG, "init", state);
    }

    @NonNull
    public final int getExpectation(@NonNull OpRuntime opRuntime) {
        // Falls back to 0 when the map has no entry for the runtime.
        return Optional.ofNullable(expectations.get(opRuntime)).orElse(0);
    }

    @NonNull
    public final HashMap<OpRuntime, HashSet<Integer>> getRuntimeCounter() {
        // Returns the live map, which the worker thread adds runtime ids to while a batch runs.
        return runtimes;
    }

    @NonNull
    public Model[] getSemNNOp() {
        return models;
    }

    @NonNull
    public final OpRuntime[] getSupportedOpRuntimes() {
        // Null until the runtime is created unless set through setSupportedOpRuntimes; after
        // creation it holds the list the service reported.
        return supportedOpRuntimes;
    }

    public final void release() {
        // Blocks the caller for up to two five-second waits: first until the runtime exists, then
        // until the service confirms release. A timeout sets ERROR and skips the remaining steps
        // inside the lock.
        SumeLog.beg(TAG, "release", state);
        lock.lock();
        try {
                // Waits only for LOADED or CONNECTED: with IDLE at ordinal 3, LOADED (1) gives
                // 3-1=2 > 0, while RUNNING (4) gives -1, so a running batch is not waited for.
                if (state.get() != State.ERROR &&
                        State.IDLE.compareTo(state.get()) > 0) {
                    SumeLog.d(TAG, "wait to IDLE...", state);
                    // One wait only: whichever signal arrives first ends it, including the one
                    // sent on an error event.
                    if (!condition.await(5, TimeUnit.SECONDS))
                        throw new InterruptedException("time out occur to wait to CONNECTED");
                }

                if (service != null) {
                    new Request(Command.RELEASE).setId(nnId).post(service);
                    SumeLog.d(TAG, "wait to RELEASED...", state);
                    // Woken by INFO_RUNTIME_RELEASED, which sets CONNECTED and signals, or by an
                    // error reply.
                    if (!condition.await(5, TimeUnit.SECONDS))
                        throw new InterruptedException("time out occur to wait to RELEASED");

                    // Unbinding happens only when a service connection existed.
                    context.unbindService(connection);
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                state.set(State.ERROR);
            } finally {
                lock.unlock();
            }

        // These steps run whatever the outcome above, so a failed release still stops callbacks
        // and threads.
        eventListener = null;
        // The pool is never shut down; letting core threads time out lets idle threads end after
        // the one-second keep-alive.
        threadPool.allowCoreThreadTimeOut(true);
        // quitSafely lets messages already due be handled before the reply looper stops.
        workerThread.quitSafely();
        SumeLog.end(TAG, "release", state);
    }

    public final void run(@NonNull ContentValues cv) {
        run(new ContentValues[] { cv });
    }

    public final void run(@NonNull ContentValues[] cv) {
        // Validation happens on the caller's thread: an empty array does nothing, ERROR is
        // reported at once through the listener, and a bad entry throws before anything is queued.
        if (cv.length == 0) {
            SumeLog.i(TAG, "no data given, do nothing");
            return;
        }

        if (state.get() == State.ERROR) {
            SumeLog.e(TAG, "due to error, can't process inputs");
            Optional.ofNullable(eventListener).ifPresent(l ->
                    l.onEvent(Event.ERROR_INVALID_OPERATION, nnId, null, null)
            );
            return;
        }

        for (ContentValues c : cv) {
            // An entry passes when it has either path; one missing both aborts the whole call, so
            // no entry of that array is submitted.
            if (c.getAsString("input-path") == null &&
                    c.getAsString("output-path") == null)
                throw new IllegalArgumentException("nor input or output path is given: " + c);
        }

        // The waiting happens on a pool thread, so the caller never blocks on the service.
        threadPool.execute(new Job(Priority.DEFAULT, () -> {
            SumeLog.beg(TAG, "run", state);

            lock.lock();
            try {
                // await releases the lock while waiting and the state is re-tested on each wakeup.
                // Five seconds without a signal end the job with ERROR_NO_RESPONSE (id -1), and no
                // request is sent. The job leaves the loop by moving IDLE to RUNNING, so a later
                // run waits until INFO_FINISH_RUN of this one.
                while (State.IDLE.compareTo(state.get()) > 0 || !state.compareAndSet(State.IDLE, State.RUNNING)) {
                    SumeLog.d(TAG, "wait to IDLE...", state);
                    if (!condition.await(5, TimeUnit.SECONDS))
                        throw new InterruptedException("time out occur to wait to IDLE");
                }

                // The worker thread sets ERROR on error replies without taking the lock, so the
                // state is tested again after leaving the loop.
                if (state.get() != State.ERROR) {
                    SumeLog.d(TAG, Utils.fmtStr("run with data[#%d]: %s", cv.length, (Object) cv), state);
                    // The batch is stored before the post so that the ids in the following
                    // INFO_START_RUN are paired with these inputs.
                    inputMap.clear();
                    inputMap.setData(cv);
                    // The post is skipped when the service messenger is null.
                    Optional.ofNullable(service).ifPresent(
                            s -> new Request(Command.RUN).setId(nnId).setContents(cv).post(s)
                    );
                } else {
                    SumeLog.e(TAG, "due to error, can't process inputs");
                    Optional.ofNullable(eventListener).ifPresent(l ->
                            l.onEvent(Event.ERROR_INVALID_OPERATION, nnId, null, null)
                    );
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                Optional.ofNullable(eventListener).ifPresent(l ->
                        l.onEvent(Event.ERROR_NO_RESPONSE, -1, null, null)
                );
            } finally {
                lock.unlock();
                SumeLog.end(TAG, "run", state);
            }
        }));
    }

    public final void run(@NonNull MediaBuffer mediaBuffer) {
        run(new MediaBuffer[] { mediaBuffer });
    }

    public final void run(@NonNull MediaBuffer[] mediaBuffer) {
        // Same flow as the ContentValues variant but without path checks, and with a different
        // wait: a timeout simply waits again, while an interrupt sets ERROR and reports
        // ERROR_CREATE_FAIL with id -1.
        if (mediaBuffer.length == 0) {
            SumeLog.i(TAG, "no data given, do nothing");
            return;
        }

        if (state.get() == State.ERROR) {
            SumeLog.e(TAG, "due to error, can't process inputs");
            Optional.ofNullable(eventListener).ifPresent(l ->
                    l.onEvent(Event.ERROR_INVALID_OPERATION, nnId, null, null)
            );
            return;
        }

        threadPool.execute(new Job(Priority.DEFAULT, () -> {
            SumeLog.beg(TAG, "run", state);

            // As in the ContentValues variant, the job leaves the loop by moving IDLE to RUNNING.
            while (State.IDLE.compareTo(state.get()) > 0 || !state.compareAndSet(State.IDLE, State.RUNNING)) {
                lock.lock();
                try {
                    SumeLog.d(TAG, "wait to IDLE...", state);
                    condition.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    state.set(State.ERROR);
                    Optional.ofNullable(eventListener).ifPresent(l ->
                            l.onEvent(Event.ERROR_CREATE_FAIL, -1, null, null)
                    );
                } finally {
                    lock.unlock();
                }
            }
            // This check and the post run outside the lock.
            if (state.get() != State.ERROR) {
                SumeLog.d(TAG, "run with data(#${data.size}): $data", state);
                inputMap.clear();
                inputMap.setData(mediaBuffer);
                Optional.ofNullable(service).ifPresent(
                        s -> new Request(Command.RUN)
                                .setId(nnId)
                                .setBuffers(mediaBuffer)
                                .post(s)
                );
            } else {
                SumeLog.e(TAG, "due to error, can't process inputs");
                Optional.ofNullable(eventListener).ifPresent(l ->
                        l.onEvent(Event.ERROR_INVALID_OPERATION, nnId, null, null)
                );
            }
        }));
    }

    public final void setSupportedOpRuntimes(OpRuntime[] op_runtimes) {
        // A value set before connection is sent with CREATE; INFO_RUNTIME_CREATED then replaces it
        // with the list the service reports.
        supportedOpRuntimes = op_runtimes;
    }

    /**
     * Collects settings for build; mode starts as NORMAL, metadata as an empty map and flags as 0.
     */
    public static final class Builder {
        private Context context;
        private Model[] Models;
        private Mode mode = Mode.NORMAL;
        private OnEventListener eventListener;
        private MediaFormat inputFormat;
        private MediaFormat outputFormat;
        private HashMap<String, Object> meta_ = new HashMap<>();
        private NNDescriptor[] nnDescriptor;
        private int flags;
        private boolean debuggable;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public final SumeNNClient build() throws UnsupportedOperationException {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(SUME_NN_SERVICE_PACKAGE, 0);
                if (outputFormat != null) {
                    boolean supported = false;
                    // Without package info, buffer output counts as unsupported.
                    if (null != pi) {
                        long version_code = pi.getLongVersionCode();
                        SumeLog.d(TAG, "version=" + version_code);
                        // Two accepted ranges: 190309000 or above passes; 190250000 is below
                        // 190300000 and at least 190203000, so it passes; 190305000 is in neither
                        // range and fails.
                        supported = (version_code >= 190309000)
                                || (version_code < 190300000) && (version_code >= 190203000);
                    }
                    if (!supported) {
                        throw new UnsupportedOperationException("Support AI Service but not support Buffer IO");
                    }
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                throw new UnsupportedOperationException("Not supported for AI service");
            }

            if (nnDescriptor == null) {
                // Model choice is checked only when no descriptor was given.
                Utils.require(Arrays.stream(Models).noneMatch(id -> id == Model.NONE),
                        "should set one of model");
            }
            SumeNNClient client = new SumeNNClient(context, Models, mode, eventListener);
            // Fields are set before init, so onServiceConnected, which reads them for CREATE, sees
            // the final values.
            client.flags = flags;
            client.debuggable = debuggable;
            client.nnDescriptor = nnDescriptor;
            client.inputFormat = inputFormat;
            client.outputFormat = outputFormat;
            client.meta = meta_;

            client.init();
            return client;
        }

        @NonNull
        public final Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        @NonNull
        public final Builder eventListener(@NonNull OnEventListener listener) {
            this.eventListener = listener;
            return this;
        }

        @NonNull
        public final Builder flags(int flag) {
            // Bits accumulate: calling flags twice keeps both flags, and nothing clears them.
            this.flags |= flag;
            return this;
        }

        @NonNull
        public final Builder meta(@NonNull String key, Object value) {
            // A repeated key overwrites the earlier value; the map travels with the CREATE
            // request.
            this.meta_.put(key, value);
            return this;
        }

        @NonNull
        public final Builder inputFormat(@NonNull MediaFormat inputFormat) {
            this.inputFormat = inputFormat;
            return this;
        }

        @NonNull
        public final Builder outputFormat(@NonNull MediaFormat outputFormat) {
            this.outputFormat = outputFormat;
            return this;
        }

        @NonNull
        public final Builder mode(@NonNull Mode mode) {
            this.mode = mode;
            return this;
        }

        @NonNull
        public final Builder model(@NonNull Model... Models) {
            // Rejects any Model.NONE among the arguments; an empty argument list passes the check.
            Utils.check(Arrays.stream(Models).noneMatch(id -> id == Model.NONE),
                    "should set one of model");
            this.Models = Models;
            return this;
        }

        @NonNull
        public final Builder model(@NonNull NNDescriptor... nnDescriptor) {
            // Given descriptors let build skip the model check.
            this.nnDescriptor = nnDescriptor;
            return this;
        }
    }

    /**
     * Wraps a runnable with the priority the job queue orders by; run just delegates.
     */
    static class Job implements Runnable {
        private final Priority priority;
        private final Runnable runnable;

        Job(Priority priority, @NonNull Runnable runnable) {
            this.priority = priority;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }

    public interface OnEventListener {
        /**
         * Called on the worker thread for every reply while the client is alive and a listener is
         * set, and on the caller's or a pool thread for ERROR_INVALID_OPERATION and
         * ERROR_NO_RESPONSE; buffer is non-null only for INFO_FULL_DONE with an output format.
         */
        void onEvent(@NonNull Event event, int contentsId, Bundle data, ByteBuffer buffer);
    }

    /**
     * Holds one batch of either kind: first is the submitted array in order, second maps service
     * ids to entries, filled by setId and emptied by remove as inputs finish.
     */
    public static final class InputMap {
        private Duo<ContentValues[], HashMap<Integer, ContentValues>> cvData_;
        private Duo<MediaBuffer[], HashMap<Integer, MediaBuffer>> mbData_;

        public final void clear() {
            // Clears the id map of whichever batch exists, then forgets both, so setData can
            // accept either kind next.
            if (cvData_ != null) {
                cvData_.second.clear();
            } else if (mbData_ != null) {
                mbData_.second.clear();
            }

            cvData_ = null;
            mbData_ = null;
        }

        public final ContentValues[] getContentValues() {
            // Returns only entries that received an id and have not been removed, in map order;
            // before ids arrive this is an empty array, which run treats as nothing to do.
            return Optional.ofNullable(cvData_).map(
                    cv_ -> cv_.second.values().toArray(new ContentValues[0])
            ).orElse(null);
        }

        public final Duo<ContentValues[], HashMap<Integer, ContentValues>> getCvData_() {
            return cvData_;
        }

        public final Duo<MediaBuffer[], HashMap<Integer, MediaBuffer>> getMbData_() {
            return mbData_;
        }

        public final MediaBuffer[] getMediaBuffers() {
            return Optional.ofNullable(mbData_).map(
                    cv_ -> cv_.second.values().toArray(new MediaBuffer[0])
            ).orElse(null);
        }

        public final void remove(@NonNull int contentsId) throws InvalidObjectException {
            // Removing an unknown id leaves the map unchanged; only the absence of any batch
            // throws.
            if (cvData_ != null) {
                cvData_.second.remove(contentsId);
            } else if (mbData_ != null) {
                mbData_.second.remove(contentsId);
            } else {
                throw new InvalidObjectException("both cvData & mbData are null");
            }
        }

        public final void setCvData_(Duo<ContentValues[], HashMap<Integer, ContentValues>> cvData_) {
            this.cvData_ = cvData_;
        }

        public final void setData(@NonNull ContentValues[] data) {
            // Mixing kinds fails here; run clears the map first, so a new batch of the other kind
            // passes.
            Utils.check(mbData_ == null, "not allow combination of ContentValues & SemMediaBuffer as input");
            cvData_ = new Duo<>(data, new HashMap<>());
        }

        public final void setData(@NonNull MediaBuffer[] data) {
            Utils.check(cvData_ == null, "not allow combination of ContentValues & SemMediaBuffer as input");
            mbData_ = new Duo<>(data, new HashMap<>());
        }

        /**
         * Ids are paired with inputs by position: contentsId[i] belongs to first[i]. A count
         * mismatch is only logged, and the loops below pair only as many as both arrays hold.
         */
        public final void setId(@NonNull int[] contentsId) {
            Utils.check(cvData_ != null || mbData_ != null, "data is cleared abnormally");
            Utils.check(!(cvData_ != null && mbData_ != null), "not allow combination of ContentValues & SemMediaBuffer as input");

            // Size of whichever array is stored, or 0: with three ContentValues and two returned
            // ids, the warning below is logged and only the first two entries get ids.
            int dataSize = Optional.ofNullable(cvData_).flatMap((Function<Duo<ContentValues[], HashMap<Integer, ContentValues>>, Optional<Integer>>)
                    cv_data_ -> Optional.of(cv_data_.first.length)).orElse(Optional.ofNullable(mbData_).flatMap(
                    mb_data_ -> Optional.of(mb_data_.first.length)).orElse(0));
            if (dataSize != contentsId.length) {
                String infoStr;
                if (cvData_ != null) {
                    infoStr = "cv=" + cvData_ + "[" + cvData_.first;
                    if (cvData_.first != null) {
                        infoStr += ", size=" + cvData_.first.length;
                    }
                } else {
                    infoStr = "mb=" + mbData_ + "[" + mbData_.first;
                    if (mbData_.first != null) {
                        infoStr += ", size=" + mbData_.first.length;
                    }
                }
                infoStr += "]";

                Log.w(TAG, Utils.fmtStr(
                        "# of returned ids(%d) is differ from length of input data(%d): %s",
                        contentsId.length, dataSize, infoStr));
            }

            if (cvData_ != null) {
                for (int i = 0; i < Math.min(contentsId.length, cvData_.first.length); i++) {
                    ContentValues cv = cvData_.first[i];
                    // Writes the id into the caller's own ContentValues under "media-id".
                    cv.put("media-id", contentsId[i]);
                    cvData_.second.put(contentsId[i], cv);
                }
            }

            if (mbData_ != null) {
                for (int i = 0; i < Math.min(contentsId.length, mbData_.first.length); i++) {
                    MediaBuffer data = mbData_.first[i];
                    // Stamps the id onto the caller's buffer.
                    data.setId(contentsId[i]);
                    mbData_.second.put(contentsId[i], data);
                }
            }
        }

        public final void setMbData_(Duo<MediaBuffer[], HashMap<Integer, MediaBuffer>> mbData_) {
            this.mbData_ = mbData_;
        }
    }

    /**
     * For each message it parses a Reply, updates client state for the event, forwards the event
     * to the listener, then signals waiters when notify was set.
     */
    public static final class IncomingHandler extends Handler {
        private WeakReference<SumeNNClient> weak_ref;
        private Looper looper;

        public IncomingHandler(@NonNull WeakReference<SumeNNClient> weak_ref,
                               @NonNull Looper looper) {
            super(looper);
            this.weak_ref = weak_ref;
            this.looper = looper;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            SumeLog.beg(TAG, Utils.fmtStr("handleMessage: what=%s, arg1=%d, arg2=%d, data=%s",
                    ValuedEnum.fromValue(Event.class, msg.what), msg.arg1, msg.arg2, msg.getData()));
            Reply reply = Reply.from(msg);
            boolean notify = false;
            ByteBuffer buffer = null;

            // When the client has been collected, the message is only logged.
            SumeNNClient client = weak_ref.get();
            if (client != null) {
                SumeLog.d(TAG, "reply-data=" + reply.getData());
                switch (reply.getEvent()) {
                    // Handled under the lock, so no run job sees CONNECTED and the new id at the
                    // same time. A missing "runtimes" array throws on the worker thread.
                    case INFO_RUNTIME_CREATED:
                        client.lock.lock();
                        try {
                            if (client.state.get() != State.ERROR) {
                                client.nnId = reply.getNNId();
                                client.supportedOpRuntimes =
                                        Optional.ofNullable(reply.getData()).flatMap(iter ->
                                                Optional.ofNullable(iter.getIntArray("runtimes"))).map(arr ->
                                                Arrays.stream(arr).mapToObj(i ->
                                                        ValuedEnum.fromValue(OpRuntime.class, i))).orElseThrow(() ->
                                                new RuntimeException("can't find received runtimes")
                                        ).toArray(OpRuntime[]::new);
                                for (OpRuntime rt : client.supportedOpRuntimes) {
                                    client.runtimes.put(rt, new HashSet<>());
                                }
                                SumeLog.i(TAG, Utils.fmtStr("nn created[id=%d, runtimes=%s]!!!", client.nnId, client.supportedOpRuntimes), client.state);

                                Utils.check(client.state.compareAndSet(State.CONNECTED, State.IDLE),
                                        "[%s]state should be in \"CONNECTED\" before \"IDLE\", when nn created", client.state);
                                SumeLog.d(TAG, "state changed \"CONNECTED\" -> \"IDLE\"");

                                // pop requested data
                                ContentValues[] cv = client.inputMap.getContentValues();
                                if (cv != null) {
                                    client.run(cv);
                                }
                                MediaBuffer[] mb = client.inputMap.getMediaBuffers();
                                if (mb != null) {
                                    client.run(mb);
                                }
                            }
                            client.inputMap.clear();
                            // Wakes run jobs and release waiting for IDLE, and also does so when
                            // the state was ERROR.
                            client.condition.signalAll();
                        } finally {
                            client.lock.unlock();
                        }
                        break;
                    case INFO_START_RUN:
                        // Already RUNNING is accepted, as the run job sets it when it posts.
                        Utils.check(client.state.get() == State.RUNNING || client.state.compareAndSet(State.IDLE, State.RUNNING),
                                "[%s]state should be in \"IDLE\" before \"RUNNING\", when nn start run", client.state);
                        Optional.ofNullable(reply.getData()).map(
                                data -> data.getIntArray("contents-list")
                        ).ifPresent(cid -> {
                            // Pairs the returned ids with the batch by position; see
                            // InputMap.setId.
                            client.inputMap.setId(cid);
                            SumeLog.d(TAG, Utils.fmtStr("content-ids: %s(#%d)", (Object) cid, cid.length));
                        });
                        SumeLog.d(TAG, "state changed \"IDLE\" -> \"RUNNING\"", client.state);
                        break;
                    case INFO_PARTIAL_START:
                        Utils.check(client.state.get() == State.RUNNING,
                                "[%s]state should be in \"RUNNING\", when nn partial start", client.state);
                        ContentStat full = Optional.ofNullable(reply.getData())
                                .map(data -> {
                                    // The Bundle needs ContentStat's class loader to unparcel it;
                                    // both stats must be present or a RuntimeException is thrown.
                                    data.setClassLoader(ContentStat.class.getClassLoader());
                                    return (ContentStat) data.getParcelable("content-stat");
                                }).orElseThrow(() -> new RuntimeException("Not have content-stat"));
                        ContentStat stat = Optional.ofNullable(reply.getData())
                                .map(data -> {
                                    data.setClassLoader(ContentStat.class.getClassLoader());
                                    return (ContentStat) data.getParcelable("content-part-stat");
                                }).orElseThrow(() -> new RuntimeException("Not have content-stat"));
                        stat.setParent(full);
                        // Counts the runtime id only when its runtime was reported at creation.
                        Optional.ofNullable(client.runtimes.get(stat.getOpRuntime())).ifPresent(runs -> {
                            runs.add(stat.getRuntimeId());
                        });
                        if (client.debuggable) {
                            SumeLog.i(TAG, stat.toString("partial-start"));
                        }
                        break;
                    case INFO_PARTIAL_DONE:
                        Utils.check(client.state.get() == State.RUNNING,
                                "[%s]state should be in \"RUNNING\", when nn partial done", client.state);
                        SumeLog.d(TAG, "success to partial processing");
                        // Both stats must be present or a RuntimeException is thrown; the event
                        // then reaches the listener unchanged.
                        ContentStat full1 = Optional.ofNullable(reply.getData())
                                .map(data -> {
                                    data.setClassLoader(ContentStat.class.getClassLoader());
                                    return (ContentStat) data.getParcelable("content-stat");
                                }).orElseThrow(() -> new RuntimeException("Not have content-stat"));
                        ContentStat stat1 = Optional.ofNullable(reply.getData())
                                .map(data -> {
                                    data.setClassLoader(ContentStat.class.getClassLoader());
                                    return (ContentStat) data.getParcelable("content-part-stat");
                                }).orElseThrow(() -> new RuntimeException("Not have content-stat"));
                        break;
                    case INFO_FULL_DONE:
                        Utils.check(client.state.get() == State.RUNNING,
                                "[%s]state should be in \"RUNNING\", when nn full done", client.state);
                        ContentStat stat2 = Optional.ofNullable(reply.getData())
                                .map(data -> {
                                    data.setClassLoader(ContentStat.class.getClassLoader());
                                    return (ContentStat) data.getParcelable("content-stat");
                                }).orElseThrow(() -> new RuntimeException("Not have content-stat"));
                        // With buffer output, the typed data goes to the listener as the buffer
                        // argument, and the shape and color format are added to the reply bundle.
                        if (client.outputFormat != null) {
                            Log.d(TAG, "handle output buffer");
                            MediaBuffer mb = Optional.ofNullable(stat2.getBuffer()).orElseThrow(
                                    () -> new RuntimeException("no output buffer")
                            );
                            buffer = mb.getTypedData();
                            // The bundle is non-null here, since the content stat was read from
                            // it.
                            reply.getData().putInt("cols", mb.getFormat().getShape().getCols());
                            reply.getData().putInt("rows", mb.getFormat().getShape().getRows());
                            reply.getData().putInt("color-format", mb.getFormat().getColorFormat().getValue());
                        }
                        try {
                            // Removing the finished input means a reconnect resubmits only inputs
                            // that are still pending.
                            client.inputMap.remove(reply.getContentsId());
                        } catch (InvalidObjectException ioe) {
                            ioe.printStackTrace();
                        }

                        if (client.debuggable) {
                            SumeLog.i(TAG, stat2.toString("full-done"));
                        }
                        break;
                    case INFO_FINISH_RUN:
                        SumeLog.i(TAG, "all done[id=${nnId}]!!!");
                        // The transition is made outside the lock; the lock is taken only because
                        // signalAll must be called while holding it, and a waiting job then moves
                        // IDLE to RUNNING.
                        Utils.check(client.state.compareAndSet(State.RUNNING, State.IDLE),
                                "[%s]state should be in \"RUNNING\" before \"IDLE\", when nn finish run", client.state);
                        SumeLog.d(TAG, "state changed \"RUNNING\" -> \"IDLE\"");

                        client.lock.lock();
                        try {
                            client.condition.signalAll();
                        } finally {
                            client.lock.unlock();
                        }
                        break;
                    case INFO_RUNTIME_ALTERED:
                        // Only logs the runtime-pool stat, and only when debuggable.
                        if (client.debuggable) {
                            Optional.ofNullable(reply.getData())
                                    .map(data -> {
                                        data.setClassLoader(OpRuntimeStat.class.getClassLoader());
                                        return (OpRuntimeStat) data.getParcelable("runtime-stat");
                                    })
                                    .ifPresent(stat_ -> {
                                        SumeLog.i(TAG,
                                                stat_.toString("runtime-pool"));
                                    });
                        }
                        break;
                    case INFO_FINISH_STORE:
                        // Unless DO_NOT_COPY_META is set, copies APPn metadata and EXIF from a
                        // JPEG source to the stored file on Android Q and above; missing "src" or
                        // "path" throws.
                        if (!client.hasFlags(SumeNNClient.DO_NOT_COPY_META)) {
                            String inputPath = Optional.ofNullable(reply.getData().getString("src")).orElseThrow(
                                    () -> new RuntimeException("no input path")
                            );
                            String outputPath = Optional.ofNullable(reply.getData().getString("path")).orElseThrow(
                                    () -> new RuntimeException("no output path")
                            );
                            int cols = reply.getData().getInt("cols");
                            int rows = reply.getData().getInt("rows");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                                    Utils.match(Pattern.compile(".(jpg|jpeg)$"), inputPath)) {

                                FileInputStream is = null;
                                RandomAccessFile rf = null;
                                try {
                                    is = new FileInputStream(inputPath);
                                    rf = new RandomAccessFile(outputPath, "rw");

                                    ArrayList meta_array = MetaDataUtil.getAppNMetadata(is);
                                    if (!meta_array.isEmpty()) {
                                        MetaDataUtil.setAppNMetadata(meta_array, rf);
                                    }

                                    ExifInterface exif = MetaDataUtil.copyExif(is, rf);
                                    String tag = TAG;
                                    SumeLog.d(tag, "exif: " + exif);
                                    // Width and length tags are rewritten to the output size only
                                    // when the copied EXIF already has them.
                                    if (exif.hasAttribute(ExifInterface.TAG_IMAGE_WIDTH))
                                        exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(cols));
                                    if (exif.hasAttribute(ExifInterface.TAG_IMAGE_LENGTH))
                                        exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(rows));
                                    exif.saveAttributes();

                                } catch (IOException ioe) {
                                    // An I/O failure skips the remaining metadata steps; both
                                    // files are still closed below.
                                    ioe.printStackTrace();
                                } finally {
                                    if (is != null)
                                        try {
                                            is.close();
                                        } catch (IOException ioe) {
                                            ioe.printStackTrace();
                                        }
                                    if (rf != null)
                                        try {
                                            rf.close();
                                        } catch (IOException ioe) {
                                            ioe.printStackTrace();
                                        }
                                }
                            }
                        }
                        break;
                    case INFO_RUNTIME_RELEASED:
                        // Returns to CONNECTED; notify wakes release's second wait.
                        SumeLog.d(TAG, "nn destroyed[id=${nnId}]!!!", client.state);
                        client.state.set(State.CONNECTED);
                        notify = true;
                        break;
                    case ERROR_INVALID_FILE:
                        // An invalid file only drops that input from the map, so it is not
                        // resubmitted; the state is left unchanged.
                        try {
                            client.inputMap.remove(reply.getContentsId());
                        } catch (InvalidObjectException ioe) {
                            ioe.printStackTrace();
                        }
                        break;
                    default:
                        // Any other error event sets ERROR without the lock and wakes every
                        // waiter; non-error events are only forwarded.
                        if (reply.getEvent().isError()) {
                            client.state.set(State.ERROR);
                            notify = true;
                            SumeLog.e(TAG, "change to error state");
                        }
                }

                // notify event
                if (client.eventListener != null) {
                    // Runs after the state changes above, so the listener sees the updated state;
                    // the bundle may include the fields added for INFO_FULL_DONE.
                    client.eventListener.onEvent(
                            reply.getEvent(),
                            reply.getContentsId(), reply.getData(), buffer
                    );
                }
                if (notify) {
                    client.lock.lock();
                    try {
                        client.condition.signalAll();
                    } finally {
                        client.lock.unlock();
                    }
                }
            }

            SumeLog.end(TAG, "handleMessage");
        }
    }

    /**
     * Declaration order is the queue order: DEFAULT has the lowest ordinal and is dequeued first.
     */
    enum Priority {
        DEFAULT, IO, MAIN
    }

    /**
     * Waits compare against IDLE by ordinal, so ERROR, LOADED and CONNECTED count as before IDLE;
     * reordering the constants changes when run and release wait.
     */
    enum State implements Utils.Labelable {
        ERROR,
        LOADED,
        CONNECTED,
        IDLE,
        RUNNING;

        @Override
        @NonNull
        public String label() {
            return name();
        }
    }
}
