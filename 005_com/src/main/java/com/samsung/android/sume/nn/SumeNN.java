/*
 * Drives a neural-network runtime hosted in a separate service app, talking to it through
 * Messengers. The Builder collects models, linkages and attributes, and build creates the client
 * and binds; the connection callback then sends a CREATE request whose replies arrive on a private
 * HandlerThread. IncomingHandler moves the shared state through LOADED, CONNECTED, IDLE and
 * RUNNING, records statistics and pushes Results into a blocking queue. A run posts a RUN request
 * and blocks on that queue until a final Result, while DataMap tracks each input by its
 * service-assigned id so unfinished inputs can be replayed after recreation. release sends
 * RELEASE, waits for the reply, then unbinds.
 */
package com.samsung.android.sume.nn;

import static com.samsung.android.sume.nn.SumeNN.State.*;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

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
import com.samsung.android.sume.Result;
import com.samsung.android.sume.SumeLog;
import com.samsung.android.sume.Utils;
import com.samsung.android.sume.ValuedEnum;
import com.samsung.android.sume.evaluate.Evaluable;
import com.samsung.android.sume.evaluate.Evaluator;
import com.samsung.android.sume.op.OpRuntime;
import com.samsung.android.sume.op.OpRuntimeStat;

import java.io.InvalidObjectException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Instances come only from Builder.build; the private constructor just wires objects together, and
 * nothing talks to the service until init binds it.
 */
public final class SumeNN {
    /**
     * Bit for Builder.setFlags; when it is set, an INFO_FINISH_STORE reply makes the handler copy
     * metadata and EXIF from the source file to the stored output file.
     */
    public static final int COPY_META = 1 << 0;
    private static final String SUME_NN_SERVICE_PACKAGE = "com.samsung.android.sume.nn.service";
    private static final String SUME_NN_SERVICE_CLASS = "com.samsung.android.sume.nn.service.SumeNNService";
    static final String TAG = SumeNN.class.getSimpleName();
    /**
     * Conditions of lock, keyed by a State or an Event. IncomingHandler removes the entry matching
     * each event it handles and signals it, so a registered condition fires at most once and must
     * be put back before it can be waited on again.
     */
    private final ConcurrentHashMap<ValuedEnum, Condition> conditionDepot;
    /**
     * Used as the Optional consumer for removed conditions; it goes through signalAllWaiters
     * because signalAll needs lock held.
     */
    private final Consumer<Condition> signalToCondition = c -> signalAllWaiters(c);
    /**
     * Runtime id assigned by the service; it is still -1 when CREATE is sent and until
     * INFO_RUNTIME_CREATED sets it, then goes with every RUN and RELEASE request.
     */
    private int nnId = -1;
    /**
     * Written by caller threads, the main-thread connection callbacks and the handler thread,
     * hence atomic; waits compare it against IDLE by declaration order.
     */
    final AtomicReference<State> state = new AtomicReference<>(LOADED);
    private final Context context;
    private final HashMap<Model, HashMap<String, Object>> attributes;
    private final ExecutorService threadPool;
    /**
     * Last measured duration per runtime in milliseconds; each INFO_PARTIAL_DONE overwrites the
     * entry for its runtime.
     */
    private final ConcurrentHashMap<OpRuntime, Long> processingTimeMs = new ConcurrentHashMap<>();
    /**
     * Inputs of the current run; after INFO_START_RUN they are keyed by content id and leave the
     * map as each content finishes or is rejected.
     */
    final DataMap dataMap = new DataMap();
    /**
     * Null until onServiceConnected, and again after a disconnect or release; runInternal and
     * release check it before posting.
     */
    Messenger service;
    /**
     * Reply address sent with CREATE; its handler runs on handlerThread.
     */
    final Messenger receiver;
    private ServiceConnection connection;
    NNDescriptor[] descriptors;
    /**
     * lock guards the condition waits and signals; runLock is held for a whole run so runs go one
     * at a time, and its isLocked tells onServiceDisconnected that a run is waiting for results.
     */
    final ReentrantLock lock = new ReentrantLock();
    private final ReentrantLock runLock = new ReentrantLock();
    private final HandlerThread handlerThread;
    /**
     * Carries Results from the handler thread to the run blocked in runInternal.
     */
    BlockingQueue<Result> resultChannel;
    /**
     * Consumer of the current run, held weakly; INFO_RUNTIME_CREATED reads it again when it
     * replays inputs.
     */
    WeakReference<Consumer<Result>> resultHandler;
    MediaFormat inputFormat;
    MediaFormat outputFormat;
    /**
     * When true, each INFO_RUNTIME_CREATED replays whatever inputs dataMap still holds.
     */
    boolean recover;
    int recoverCount = 3;
    private final Model[] models;
    private OnEventListener eventListener;
    private int flags;
    /**
     * Outgoing edges per model, each pairing an Evaluable with a target model; sent as given with
     * CREATE.
     */
    private HashMap<Model, ArrayList<Duo<Evaluable, Model>>> linkages;
    private boolean debuggable;
    private OpRuntime[] supportedOpRuntimes;
    /**
     * For each supported runtime, the runtime ids reported by INFO_PARTIAL_START; the sets are
     * created on INFO_RUNTIME_CREATED.
     */
    private final HashMap<OpRuntime, HashSet<Integer>> runtimeIDs = new HashMap<>();
    private SumeNN(Context context, Model[] models,
                   HashMap<Model, ArrayList<Duo<Evaluable, Model>>> linkage,
                   HashMap<Model, HashMap<String, Object>> attributes, Mode mode,
                   OnEventListener listener) {
        // State is already LOADED from its initializer; this only logs.
        SumeLog.i(TAG, Utils.fmtStr("create SemSumeNN[version=%s] E", getVersion()), state);
        this.context = context;
        this.models = models;
        this.linkages = linkage;
        this.attributes = attributes;
        this.eventListener = listener;
        // Four threads serve the run overloads, but runLock still admits one runInternal at a
        // time, so the others queue on it.
        this.threadPool = Executors.newFixedThreadPool(4);
        this.resultChannel = new LinkedBlockingQueue<>();

        // Android delivers these callbacks on the main thread after init has bound the service.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                SumeLog.i(TAG, Utils.fmtStr("bound to service[%s(%d)]", this.getClass().getName(), this.hashCode()));
                SumeNN.this.service = new Messenger(iBinder);
                // Only LOADED advances to CONNECTED; any other state is kept.
                state.compareAndSet(LOADED, CONNECTED);
                SumeLog.i(TAG, "state changed \"LOADED\" -> \"CONNECTED\"");
                try {
                    // Copies the nested attribute maps into plain maps for the request;
                    // Collectors.toMap throws on a null value, which ends in the catch below.
                    Map<Model, Map<String, Object>> attrs = attributes.keySet().stream().collect(Collectors
                            .toMap(key -> key, key -> attributes.get(key).entrySet().stream()
                                    .collect(Collectors.toMap(k -> k.getKey(), v -> v.getValue()))));
                    // The receiver is attached only to this request, so the replies for this
                    // runtime reach IncomingHandler; the runtime becomes usable only when
                    // INFO_RUNTIME_CREATED arrives.
                    Request.create(ContentValues.class)
                            .setCommand(Command.CREATE)
                            .setId(nnId)
                            .setOpts(new Intent())
                            .setModels(models)
                            .setMode(mode)
                            .setLinkages(linkage)
                            .setAttrs(attrs)
                            .setFlags(flags)
                            .post(service, receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                    // In ERROR every later runInternal fails at once, and release skips its wait
                    // for IDLE.
                    state.set(ERROR);
                    SumeLog.e(TAG, "change to error state");
                    try {
                        resultChannel.put(new Result(Event.ERROR_CREATE_FAIL).setError(e));
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onEvent(Event.ERROR_WRITE_FAIL, -1, null, null);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                SumeLog.i(TAG, Utils.fmtStr("disconnected to service[%s(%d)]", this.getClass().getName(), this.hashCode()));
                // The messenger is dropped and the state returns to LOADED, so runs wait for the
                // runtime to be created again. runInternal fails a run while service is null.
                SumeNN.this.service = null;
                state.getAndUpdate(s -> s == ERROR ? s : LOADED);
                // A run waiting for results gets no more: it ends with no response, which frees
                // later runs.
                if (runLock.isLocked()) {
                    resultChannel.offer(new Result(Event.ERROR_NO_RESPONSE));
                }
                // Puts back the IDLE condition that INFO_RUNTIME_CREATED removed, so later runs
                // and release have something to await until the runtime is created again;
                // putIfAbsent keeps a condition that threads may already be parked on.
                conditionDepot.putIfAbsent(IDLE, lock.newCondition());
            }
        };

        // Replies are handled on this thread's looper, off the main thread; release ends it with
        // quitSafely.
        HandlerThread ht = new HandlerThread(TAG);
        ht.start();
        handlerThread = ht;
        // The handler keeps only a weak reference, so pending messages do not keep this client
        // alive; once it is collected, replies are ignored.
        receiver = new Messenger(new IncomingHandler(new WeakReference<>(this), ht.getLooper()));

        // Assigned after connection is built, which is fine because its callbacks cannot run
        // before init binds. The initial IDLE entry lets a run started before creation completes
        // wait for it.
        conditionDepot = new ConcurrentHashMap<>();
        conditionDepot.put(IDLE, lock.newCondition());
        SumeLog.i(TAG, "create SemSumeNN X", state);
    }

    public static String getVersion() {
        return "2.2.21";
    }

    /**
     * Packs major.minor.patch into one number, two digits each for major and minor and three for
     * patch, each first reduced modulo its width: "2.2.21" gives 2*100000 + 2*1000 + 21 = 202021.
     */
    public static long getVersionNumber() {

        int[] version = Arrays.stream(getVersion().split("\\.")).mapToInt(Integer::valueOf).toArray();
        Utils.check(version.length == 3, "version should be given major.minor.patch format: " + version.length);
        int[] mod = {100, 100, 1000};
        version[0] = version[0] % mod[0];
        version[1] = version[1] % mod[1];
        version[2] = version[2] % mod[2];
        return version[0] * mod[1] * mod[2] + version[1] * mod[2] + version[2];
    }

    /**
     * True when any bit of the mask is set, not only when all are.
     */
    private boolean hasFlags(int flags) {
        return (this.flags & flags) != 0;
    }

    /**
     * startService keeps the service running on its own, and bindService with BIND_AUTO_CREATE
     * leads to onServiceConnected later; this returns before the runtime exists, so the first run
     * may wait for IDLE.
     */
    final void init() {
        SumeLog.beg(TAG, "init: bind to SNS...", state);
        Intent binder = new Intent();
        binder.setClassName(SUME_NN_SERVICE_PACKAGE, SUME_NN_SERVICE_CLASS);
        context.startService(binder);
        context.bindService(binder, connection, Context.BIND_AUTO_CREATE);
        SumeLog.end(TAG, "init", state);
    }

    /**
     * Converts a millisecond count into unit u, truncating as TimeUnit does: 2500 ms in SECONDS is
     * 2.
     */
    static Long convertMillis(TimeUnit u, Long t) {
        return u.convert(t, TimeUnit.MILLISECONDS);
    }

    /**
     * Result handler of single-input runs: every non-final result is remembered, and the final one
     * takes the buffer, extras and applied models of the last remembered result, plus its event
     * when that event is not ok. If no non-final result came, the final result is left as it is.
     */
    static void mergeFinalResult(Utils.StrongReference<Result> lastResult, Result result) {
        if (!result.isFinal()) {
            lastResult.set(result);
        } else if (!lastResult.isEmpty()) {
            if (!lastResult.get().getEvent().isOk()) {
                result.setEvent(lastResult.get().getEvent());
            }
            result.setBuffer(lastResult.get().getBuffer());
            result.setExtra(lastResult.get().getExtra());
            result.setAppliedModels(lastResult.get().getAppliedModels());
        }
    }

    /**
     * Target for Optional.ifPresent when a run gets no response.
     */
    static void notifyNoResponse(OnEventListener listener) {
        listener.onEvent(Event.ERROR_NO_RESPONSE, -1, null, null);
    }

    /**
     * Posts one RUN request and blocks until a final Result; DataMap checks that ContentValues and
     * MediaBuffers are not given together in one run.
     */
    private Result runInternal(ContentValues[] inputs, MediaBuffer[] imBufs, Consumer<Result> resultHandler) throws Exception {
        SumeLog.beg(TAG, "runInternal", state);
        // Empty input, the ERROR state and ContentValues with neither path are rejected before any
        // lock is taken.
        if (inputs.length == 0 && imBufs.length == 0) {
            SumeLog.e(TAG, "no data given, do nothing");
            throw new IllegalArgumentException("no data given");
        }
        if (state.get() == ERROR) {
            SumeLog.e(TAG, "due to error, can't process inputs");
            if (eventListener != null) {
                eventListener.onEvent(Event.ERROR_INVALID_OPERATION, nnId, null, null);
            }
            throw new IllegalStateException("in error state, can't process inputs");
        }
        for (ContentValues value : inputs) {
            if (value.getAsString("input-path") == null &&
                    value.getAsString("output-path") == null) {
                throw new IllegalArgumentException("nor input or output path is given: " + value);
            }
        }

        // runLock comes first and stays held to the end; lock is only needed while waiting for
        // IDLE and building the request.
        runLock.lock();
        lock.lock();
        try {
            // Loops on the state, not on the signal, since ERROR, LOADED and CONNECTED all sort
            // before IDLE. await releases lock while parked; each wait is bounded by 5 seconds,
            // and a timeout goes to the catch below and becomes IllegalStateException.
            while (IDLE.compareTo(state.get()) > 0) {
                SumeLog.d(TAG, "wait to IDLE...", state);
                if (!conditionDepot.get(IDLE).await(5, TimeUnit.SECONDS)) {
                    throw new InterruptedException("time out occur to wait to IDLE");
                }

            }

            // Checked again because the handler thread may set ERROR while this thread waited.
            if (state.get() == ERROR) {
                SumeLog.e(TAG, "due to error, can't process inputs");
                if (eventListener != null) {
                    eventListener.onEvent(Event.ERROR_INVALID_OPERATION, nnId, null, null);
                }
                throw new IllegalStateException("in error state, can't process inputs");
            }
            Request request = new Request(Command.RUN).setId(nnId);
            // Stored for replay on INFO_RUNTIME_CREATED.
            this.resultHandler = new WeakReference<>(resultHandler);
            // Drops the previous run's entries, releasing its mapped buffers, before the new
            // inputs go in.
            dataMap.clear();
            if (inputs.length != 0) {
                SumeLog.d(TAG, Utils.fmtStr("run with data[#%d]: %s", inputs.length, inputs), state);
                dataMap.setInputData(inputs);
                request.setContents(inputs);
            }
            if (imBufs.length != 0) {
                SumeLog.d(TAG, Utils.fmtStr("run with data[#%d]: %s", imBufs.length, imBufs), state);
                dataMap.setInputData(imBufs);
                request.setBuffers(imBufs);
            }
            // Discards results left from earlier runs, such as the no-response marker queued by a
            // disconnect, so only replies to this request are taken.
            resultChannel.clear();
            // A null service becomes an InterruptedException and is handled like a timeout.
            request.post(Optional.ofNullable(service).orElseThrow(() -> new InterruptedException("service is disconnected")));
            // Released before waiting so the handler thread can take lock to signal conditions;
            // finally only unlocks it if an exception left it held.
            lock.unlock();

            while (true) {
                SumeLog.d(TAG, "wait to receive result...", state);
                // take has no timeout; the loop ends on a final result or an exception, and error
                // results queued by the handler or by onServiceDisconnected are how a failed run
                // ends.
                Result result = resultChannel.take();
                // Every result, final or not, reaches the handler first, so mergeFinalResult can
                // fill the final result before it is returned.
                resultHandler.accept(result);
                if (result.isFinal()) {
                    // An exception rebuilt by the ERROR_WRITE_FAIL branch is rethrown to the
                    // caller instead of being returned.
                    if (result.isError() && result.containsExtra("exception")) {
                        throw (Exception) result.getExtra("exception");
                    }
                    return result;
                }
            }
        } catch (InterruptedException e) {
            // Reached on a wait timeout, a missing service or an interrupted take; the listener
            // hears ERROR_NO_RESPONSE and the caller gets IllegalStateException.
            Optional.ofNullable(eventListener).ifPresent(SumeNN::notifyNoResponse);
            throw new IllegalStateException("no response from service");
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
            runLock.unlock();
            SumeLog.end(TAG, "runInternal", state);
        }
    }

    public Model[] getModel() {
        return models;
    }

    /**
     * Returns 0 for a runtime that has no INFO_PARTIAL_DONE yet.
     */
    public final long getProcessingTime(OpRuntime runtime, TimeUnit timeUnit) {
        return Optional.ofNullable(processingTimeMs.get(runtime))
                .map(t -> convertMillis(timeUnit, t)).orElse(0L);
    }

    /**
     * Returns the live map that the handler thread fills, not a copy.
     */
    public final HashMap<OpRuntime, HashSet<Integer>> getRuntimeIDs() {
        return runtimeIDs;
    }

    public final OpRuntime[] getSupportedOpRuntimes() {
        return supportedOpRuntimes;
    }

    /**
     * Condition.signalAll needs its lock held, so this takes lock first and blocks while another
     * thread holds it outside an await.
     */
    public void signalAllWaiters(Condition condition) {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Single-input blocking run; mergeFinalResult folds the last partial data into the returned
     * Result.
     */
    public Result runValues(ContentValues inputs) throws Exception {
        Utils.StrongReference<Result> lastResult = new Utils.StrongReference<>();
        return runInternal(new ContentValues[]{inputs}, new MediaBuffer[]{},
                result -> {
                    mergeFinalResult(lastResult, result);
                });
    }

    public Result runBuffer(MediaBuffer buffer) throws Exception {
        Utils.StrongReference<Result> lastResult = new Utils.StrongReference<>();
        return runInternal(new ContentValues[]{}, new MediaBuffer[]{buffer}, result -> {
            mergeFinalResult(lastResult, result);
        });
    }

    /**
     * Results go straight to the caller's consumer as they arrive, and the final one is returned
     * without merging.
     */
    public Result runValuesWithConsumer(ContentValues[] values, Consumer resultHandler) throws Exception {
        return runInternal(values, new MediaBuffer[]{}, resultHandler);
    }

    public Result runBuffersWithConsumer(MediaBuffer[] buffers, Consumer resultHandler) throws Exception {
        return runInternal(new ContentValues[]{}, buffers, resultHandler);
    }

    /**
     * Waits for creation to finish, asks the service to release the runtime, waits for
     * confirmation and unbinds; returns true only if the state ends in LOADED.
     */
    public final Boolean release() {
        SumeLog.beg(TAG, "release", state);
        lock.lock();
        try {
            // Waits only while creation is pending, that is in LOADED or CONNECTED; if the IDLE
            // condition was already consumed there is nothing to wait on.
            if (state.get() != ERROR && IDLE.compareTo(state.get()) > 0) {
                if (this.conditionDepot.containsKey(IDLE)) {
                    SumeLog.d(TAG, "wait to IDLE...", state);
                    if (!this.conditionDepot.get(IDLE).await(5, TimeUnit.SECONDS)) {
                        throw new InterruptedException("time out occur to wait to CONNECTED");
                    }
                } else {
                    SumeLog.d(TAG, "already released...", state);
                }

            }
            // With no service, nothing is sent and the state is left as it is.
            if (service != null) {
                // The condition is taken before the request goes out: a fast reply removes it from
                // the depot, but cannot signal it before await releases the lock.
                Condition released = this.conditionDepot.computeIfAbsent(Event.INFO_RUNTIME_RELEASED, k -> lock.newCondition());
                (new Request(Command.RELEASE)).setId(nnId).post(service);
                SumeLog.d(TAG, "wait to RELEASED...", state);
                if (!released.await(5, TimeUnit.SECONDS)) {
                    throw new InterruptedException("time out occur to wait to RELEASED");
                }

                if (connection != null) {
                    Log.d(TAG, "unbind to SNS...");
                    context.unbindService(connection);
                    // INFO_RUNTIME_RELEASED has already set CONNECTED, so this returns the state
                    // to LOADED, which the return value tests.
                    state.compareAndSet(CONNECTED, LOADED);
                }
            }
        } catch (InterruptedException e) {
            // A timeout in either wait leaves the client in ERROR, so release returns false and
            // later runs fail at once.
            e.printStackTrace();
            state.set(ERROR);
        } finally {
            // Runs even on failure: references are dropped, idle pool threads end after one
            // second, and the handler thread stops once the messages already due are handled.
            service = null;
            connection = null;
            eventListener = null;
            ((ThreadPoolExecutor) threadPool).setKeepAliveTime(1, TimeUnit.SECONDS);
            ((ThreadPoolExecutor) threadPool).allowCoreThreadTimeOut(true);
            handlerThread.quitSafely();
            lock.unlock();
        }
        SumeLog.end(TAG, "release", state);
        return state.get() == LOADED;
    }

    /**
     * Each overload submits a blocking call to threadPool; an exception from runInternal surfaces
     * from Future.get wrapped in ExecutionException.
     */
    public final Future<Result> run(ContentValues inputs) {
        return threadPool.submit(() -> SumeNN.this.runValues(inputs));
    }

    public final Future<Result> run(MediaBuffer buffer) {
        return threadPool.submit(() -> SumeNN.this.runBuffer(buffer));
    }

    public final Future<Result> run(ContentValues[] inputs, Consumer<Result> resultHandler) {
        return threadPool.submit(() -> SumeNN.this.runValuesWithConsumer(inputs, resultHandler));
    }

    public final Future<Result> run(MediaBuffer[] buffers, Consumer<Result> resultHandler) {
        return threadPool.submit(() -> SumeNN.this.runBuffersWithConsumer(buffers, resultHandler));
    }

    public final void setSupportedOpRuntimes(OpRuntime[] supportedOpRuntimes) {
        this.supportedOpRuntimes = supportedOpRuntimes;
    }

    /**
     * compareTo follows declaration order, so IDLE.compareTo(s) > 0 means s is ERROR, LOADED or
     * CONNECTED; value mirrors that order.
     */
    enum State implements Utils.Labelable, ValuedEnum {
        ERROR(0),
        LOADED(1),
        CONNECTED(2),
        IDLE(3),
        RUNNING(4);

        private final int value;

        private State(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public String label() {
            return this.name();
        }

        /**
         * For example IDLE gives "IDLE:3".
         */
        public String toJson() {
            return this.name() + ":" + this.value;
        }
    }

    /**
     * Gets every reply event from the handler thread, with the content id as nnId, plus error
     * events raised on the caller's thread by runInternal, which pass the runtime id.
     */
    public interface OnEventListener {
        void onEvent(Event event, int nnId, Bundle params, ByteBuffer data);
    }

    /**
     * Collects the configuration; the model list may hold repeats, and build removes them.
     */
    public static final class Builder {
        private final Context context;
        private final ArrayList<Model> models = new ArrayList<>();
        private final HashMap<Model, ArrayList<Duo<Evaluable, Model>>> linkages = new HashMap<>();
        private final HashMap<Model, HashMap<String, Object>> attributes = new HashMap<>();
        private Mode mode = Mode.NORMAL;
        private OnEventListener eventListener;
        private boolean debuggable = false;
        private int flags;
        private NNDescriptor[] descriptors;
        private MediaFormat inputFormat;
        private MediaFormat outputFormat;
        private boolean recover;

        public Builder(Context context) {
            this.context = context;
        }

        static boolean isNoneModel(Model model) {
            return model == Model.NONE;
        }

        static Model[] newModelArray(int size) {
            return new Model[size];
        }

        /**
         * Adds both models and one edge; repeated calls with the same source append further edges
         * in call order.
         */
        public final Builder addModel(Model srcM, Model dstM, Evaluator evaluator) {
            models.add(srcM);
            models.add(dstM);
            if (!linkages.containsKey(srcM)) {
                linkages.put(srcM, new ArrayList<>());
            }
            linkages.get(srcM).add(new Duo<>(evaluator, dstM));
            return this;
        }

        /**
         * One model is only added; two are linked with Evaluator.Any; more are chained pairwise,
         * so A, B, C gives A to B and B to C.
         */
        public final Builder addModel(Model... models) {
            Utils.check(models.length > 0, "empty model not allowed");
            if (models.length == 1) this.models.add(models[0]);
            else if (models.length == 2) addModel(models[0], models[1], new Evaluator.Any());
            else IntStream.range(0, models.length - 1).forEach(i -> addModelAt(models, i));
            return this;
        }

        public void addModelAt(Model[] models, int i) {
            addModel(models[i], models[i + 1], new Evaluator.Any());
        }

        /**
         * Replaces earlier descriptors; with descriptors set, build no longer checks that no model
         * is Model.NONE.
         */
        public final Builder addModel(NNDescriptor... descriptors) {
            this.descriptors = descriptors;
            return this;
        }

        public final Builder setAttribute(Model model, String name, Object value) {
            if (!this.attributes.containsKey(model)) {
                this.attributes.put(model, new HashMap<>());
            }

            this.attributes.get(model).put(name, value);
            return this;
        }

        /**
         * Needs exactly one entry in the model list, so a model added twice already fails the
         * second check.
         */
        public final Builder setAttribute(String name, Object value) {
            Utils.check(!this.models.isEmpty(), "no given model, set model first");
            Utils.check(this.models.size() <= 1, "multiple models are given, use setExtra with model");
            this.attributes.computeIfAbsent(this.models.iterator().next(), k -> new HashMap<>()).put(name, value);
            return this;
        }

        public final Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public final Builder setEventListener(OnEventListener listener) {
            this.eventListener = listener;
            return this;
        }

        /**
         * ORs into the flags given before, so flags accumulate and cannot be cleared.
         */
        public final Builder setFlags(int flags) {
            this.flags |= flags;
            return this;
        }

        public final Builder setInputFormat(MediaFormat format) {
            this.inputFormat = format;
            return this;
        }

        public final Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public final Builder setOutputFormat(MediaFormat format) {
            this.outputFormat = format;
            return this;
        }

        public final SumeNN build() throws UnsupportedOperationException {
            try {
                // A missing service package throws NameNotFoundException, turned into
                // UnsupportedOperationException below.
                PackageInfo info = context.getPackageManager().getPackageInfo("com.samsung.android.sume.nn.service", 0);
                if (outputFormat != null) {
                    boolean bufferIoCheck = false;
                    if (info != null) {
                        long version = info.getLongVersionCode();
                        SumeLog.d(TAG, "version=" + version);
                        // Buffer output needs a version code of at least 190309000, or one in
                        // [190203000, 190300000): 190250000 passes, 190305000 fails.
                        bufferIoCheck = version >= 190309000L || version < 190300000L && version >= 190203000L;
                    }

                    if (!bufferIoCheck) {
                        throw new UnsupportedOperationException("Support AI Service but not support Buffer IO");
                    }
                }
            } catch (NameNotFoundException e) {
                throw new UnsupportedOperationException("Not supported for AI service");
            }

            if (descriptors == null) {
                Utils.require(models.stream().noneMatch(Builder::isNoneModel), "should set model");
            }

            // distinct keeps first-seen order, so A, B, B, C becomes A, B, C.
            SumeNN nn = new SumeNN(context, models.stream().distinct().toArray(Builder::newModelArray), linkages, attributes, mode, eventListener);
            nn.flags = flags;
            nn.debuggable = debuggable;
            nn.recover = recover;
            nn.descriptors = descriptors;
            nn.inputFormat = inputFormat;
            nn.outputFormat = outputFormat;
            // Binding starts only after every field is set, because the connection callback reads
            // flags and models when it sends CREATE.
            nn.init();
            return nn;
        }

        public final Builder enableRecover(boolean enable) {
            recover = enable;
            return this;
        }
    }

    /**
     * Runs on handlerThread's looper and turns each service reply into state changes, statistics
     * and queued Results.
     */
    static final class IncomingHandler extends Handler {
        private final WeakReference<SumeNN> weakRef;

        public IncomingHandler(WeakReference<SumeNN> weakRef, Looper looper) {
            super(looper);
            this.weakRef = weakRef;
        }

        static Optional<int[]> runtimesOf(Bundle data) {
            return Optional.ofNullable(data.getIntArray("runtimes"));
        }

        static OpRuntime toRuntime(int runtime) {
            return ValuedEnum.fromValue(OpRuntime.class, runtime);
        }

        static void addRuntimeId(ContentStat partStat, HashSet c) {
            c.add(partStat.getRuntimeId());
        }

        /**
         * The class loader must be set before getParcelable so the Bundle can unparcel ContentStat
         * sent from another process.
         */
        static ContentStat contentStatOf(Bundle data) {
            data.setClassLoader(ContentStat.class.getClassLoader());
            return data.getParcelable("content-stat");
        }

        static ContentStat contentPartStatOf(Bundle data) {
            data.setClassLoader(ContentStat.class.getClassLoader());
            return data.getParcelable("content-part-stat");
        }

        /**
         * Reads the same key as contentPartStatOf; INFO_PARTIAL_DONE uses it for the per-runtime
         * stat.
         */
        static ContentStat contentStatOfStart(Bundle data) {
            data.setClassLoader(ContentStat.class.getClassLoader());
            return data.getParcelable("content-part-stat");
        }

        /**
         * EXIF orientation codes come in pairs that differ only by mirroring, so each pair shares
         * one rotation: 6 gives 90, while 1, 2 or any unknown code gives 0.
         */
        static Integer rotationOf(Integer orientation) {
            switch (orientation) {
                case 3:
                case 4:
                    return Integer.valueOf(180);
                case 5:
                case 6:
                    return Integer.valueOf(90);
                case 7:
                case 8:
                    return Integer.valueOf(270);
                default:
                    return Integer.valueOf(0);
            }
        }

        /**
         * Updates the dimension tags only when the copied EXIF has them, and stores the
         * orientation as degrees in the reply data, where the listener later reads it.
         */
        static void applyExif(int width, int height, Reply reply, ExifInterface src) {
            if (src.hasAttribute("ImageWidth")) {
                src.setAttribute("ImageWidth", String.valueOf(width));
            }
            if (src.hasAttribute("ImageLength")) {
                src.setAttribute("ImageLength", String.valueOf(height));
            }
            if (src.hasAttribute("Orientation")) {
                int orientation = (int) Optional.of(src.getAttributeInt("Orientation", 0))
                        .map(IncomingHandler::rotationOf).get();
                reply.getData().putInt("orientation", orientation);
            }
        }

        static ContentStat contentStatOfFinish(Bundle data) {
            data.setClassLoader(ContentStat.class.getClassLoader());
            return data.getParcelable("content-stat");
        }

        static Stream<OpRuntime> runtimeStream(int[] runtimes) {
            return Arrays.stream(runtimes).mapToObj(IncomingHandler::toRuntime);
        }

        static OpRuntime[] newRuntimeArray(int size) {
            return new OpRuntime[size];
        }

        static OpRuntimeStat runtimeStatOf(Bundle data) {
            data.setClassLoader(OpRuntimeStat.class.getClassLoader());
            return data.getParcelable("runtime-stat");
        }

        static void logRuntimeStat(OpRuntimeStat stat) {
            SumeLog.i(TAG, stat.toString("runtime-pool"));
        }

        static int[] contentIdsOf(Bundle data) {
            return data.getIntArray("contents-list");
        }

        /**
         * setIdList also records the smallest id as the offset reported with each finished result.
         */
        static void applyContentIds(SumeNN nn, int[] contentIds) {
            nn.dataMap.setIdList(contentIds);
            SumeLog.d(TAG, Utils.fmtStr("content-ids: %s(#%d)", contentIds, contentIds.length));
        }

        static ContentStat contentStatOfDone(Bundle data) {
            data.setClassLoader(ContentStat.class.getClassLoader());
            return data.getParcelable("content-stat");
        }

        @Override
        public void handleMessage(Message message) {
            SumeLog.beg(TAG, Utils.fmtStr("handleMessage: what=%s, arg1=%d, arg2=%d, data=%s",
                    ValuedEnum.fromValue(Event.class, message.what), message.arg1, message.arg2,
                    message.getData()));
            // Replies that arrive after the client is collected are only logged.
            Reply reply = Reply.from(message);
            ByteBuffer buffer = null;
            SumeNN nn = weakRef.get();
            if (nn != null) {
                SumeLog.d(TAG, "reply-data=" + reply.getData());
                switch (reply.getEvent()) {
                    case INFO_RUNTIME_CREATED:
                        if (nn.state.get() != ERROR) {
                            nn.nnId = reply.getNNId();
                            // A reply without a "runtimes" array fails through Utils.Unreachable.
                            Stream<OpRuntime> runtimes = Optional.ofNullable(reply.getData()).flatMap(IncomingHandler::runtimesOf).map(IncomingHandler::runtimeStream).orElseThrow(Utils::Unreachable);
                            nn.supportedOpRuntimes = runtimes.toArray(IncomingHandler::newRuntimeArray);
                            for (OpRuntime runtime : nn.supportedOpRuntimes) {
                                nn.runtimeIDs.put(runtime, new HashSet<>());
                            }
                            SumeLog.i(TAG, Utils.fmtStr("nn created[id=%d, runtimes=%s]!!!", nn.nnId, nn.supportedOpRuntimes), nn.state);
                            // Creation must find CONNECTED; the check fails if the state moved
                            // elsewhere meanwhile.
                            Utils.check(nn.state.compareAndSet(CONNECTED, IDLE), "[%s]state should be in \"CONNECTED\" before \"IDLE\", when nn created", nn.state);
                            SumeLog.d(TAG, "state changed \"CONNECTED\" -> \"IDLE\"");
                            // Replays what an interrupted run left in dataMap: one ContentValues
                            // goes through the merging single-input path, several go to the stored
                            // consumer, and buffers always use the consumer.
                            if (nn.recover) {
                                ContentValues[] values = nn.dataMap.getContentValues();
                                if (values != null && values.length > 0) {
                                    if (values.length == 1) {
                                        nn.run(values[0]);
                                    } else {
                                        nn.run(values, nn.resultHandler.get());
                                    }
                                }
                                MediaBuffer[] buffers = nn.dataMap.getMediaBuffers();
                                if (buffers != null) {
                                    nn.run(buffers, nn.resultHandler.get());
                                }
                            }
                        }
                        // The values to replay were copied out above, so clearing here only drops
                        // the old entries; each replayed run fills dataMap anew.
                        if (nn.recover) {
                            nn.dataMap.clear();
                        }
                        nn.lock.lock();
                        try {
                            // Removing the IDLE condition wakes runs and release waiting for
                            // creation, and makes this signal one-shot.
                            Optional.ofNullable(nn.conditionDepot.remove(IDLE)).ifPresent(nn.signalToCondition);
                        } finally {
                            nn.lock.unlock();
                        }
                        break;
                    case INFO_START_RUN:
                        // Accepts a state that is already RUNNING, so a repeated start event
                        // within a run passes.
                        Utils.check(nn.state.get() == RUNNING ||
                                nn.state.compareAndSet(IDLE, RUNNING),
                                "[%s]state should be in \"IDLE\" before \"RUNNING\", when nn start run", nn.state);
                        // Pairs the service's content ids with the inputs by position.
                        Optional.ofNullable(reply.getData()).map(IncomingHandler::contentIdsOf)
                                .ifPresent(ids -> applyContentIds(nn, ids));
                        SumeLog.d(TAG, "state changed \"IDLE\" -> \"RUNNING\"", nn.state);
                        break;
                    case INFO_PARTIAL_START: {
                        Utils.check(nn.state.get() == RUNNING, "[%s]state should be in \"RUNNING\", when nn partial start", nn.state);
                        ContentStat appliedModelStat = Optional.ofNullable(reply.getData()).map(IncomingHandler::contentStatOf).orElseThrow(Utils::Unreachable);
                        ContentStat runtimeStat = Optional.ofNullable(reply.getData()).map(IncomingHandler::contentPartStatOf).orElseThrow(Utils::Unreachable);
                        runtimeStat.setParent(appliedModelStat);
                        // The runtime id is recorded only for runtimes listed at creation.
                        Optional.ofNullable(nn.runtimeIDs.get(runtimeStat.getOpRuntime())).ifPresent(set -> addRuntimeId(runtimeStat, set));
                        if (nn.debuggable) {
                            SumeLog.i(TAG, runtimeStat.toString("partial-start"));
                        }
                        break;
                    }
                    case INFO_PARTIAL_DONE:
                        Utils.check(nn.state.get() == RUNNING, "[%s]state should be in \"RUNNING\", when nn partial done", nn.state);
                        SumeLog.d(TAG, "success to partial processing");
                        ContentStat appliedModelStat = Optional.ofNullable(reply.getData()).map(IncomingHandler::contentStatOf).orElseThrow(Utils::Unreachable);
                        ContentStat runtimeStat = Optional.ofNullable(reply.getData()).map(IncomingHandler::contentStatOfStart).orElseThrow(Utils::Unreachable);
                        // Missing times count as 0: start 1000 and end 1250 store 250 ms for that
                        // runtime.
                        long start = Optional.ofNullable((Long) runtimeStat.getExtra("start-time")).orElse(0L);
                        long end = Optional.ofNullable((Long) runtimeStat.getExtra("end-time")).orElse(0L);
                        nn.processingTimeMs.put(runtimeStat.getOpRuntime(), end - start);
                        break;
                    case INFO_FULL_DONE:
                        Utils.check(nn.state.get() == RUNNING, "[%s]state should be in \"RUNNING\", when nn full done", nn.state);
                        appliedModelStat = Optional.ofNullable(reply.getData()).map(IncomingHandler::contentStatOfFinish).orElseThrow(Utils::Unreachable);
                        Result res = new Result(reply);
                        res.setEvent(appliedModelStat.getStatus());
                        res.setExtra(appliedModelStat.getExtra());
                        // With an output format and a successful status, the output buffer's data
                        // and shape are copied into both the Result and the reply data, and the
                        // buffer is released before the listener runs.
                        if (nn.outputFormat != null && res.isOk()) {
                            Log.d(TAG, "handle output buffer");
                            MediaBuffer buf = Optional.ofNullable(appliedModelStat.getBuffer())
                                    .orElseThrow(Utils::Unreachable);
                            buffer = buf.getTypedData();
                            res.setBuffer(buffer);
                            res.setExtra("cols", buf.getFormat().getShape().getCols());
                            res.setExtra("rows", buf.getFormat().getShape().getRows());
                            res.setExtra("color-format", buf.getFormat().getColorFormat());
                            reply.getData().putInt("cols", buf.getFormat().getShape().getCols());
                            reply.getData().putInt("rows", buf.getFormat().getShape().getRows());
                            reply.getData().putInt("color-format", buf.getFormat().getColorFormat().getValue());
                            buf.release();
                        }
                        // The smallest content id of the run, so callers can turn a content id
                        // into an input position.
                        res.setExtra("offset", nn.dataMap.getIdOffset());
                        res.setAppliedModels(appliedModelStat.getAppliedModels());
                        try {
                            // The finished content leaves dataMap so a replay after recreation
                            // skips it; a failure is only logged.
                            nn.dataMap.remove(reply.getContentsId());
                        } catch (InvalidObjectException e) {
                            e.printStackTrace();
                        }
                        try {
                            nn.resultChannel.put(res);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (nn.debuggable) {
                            SumeLog.i(TAG, appliedModelStat.toString("full-done"));
                        }
                        break;
                    case INFO_RUNTIME_ALTERED:
                        if (nn.debuggable) {
                            Optional.ofNullable(reply.getData()).map(IncomingHandler::runtimeStatOf).ifPresent(IncomingHandler::logRuntimeStat);
                        }
                        break;

                    case INFO_FINISH_STORE:
                        // Both paths must be present in the reply data, or Utils.Unreachable is
                        // thrown.
                        if (nn.hasFlags(COPY_META)) {
                            String src = Optional.ofNullable(reply.getData().getString("src")).orElseThrow(Utils::Unreachable);
                            String dst = Optional.ofNullable(reply.getData().getString("path")).orElseThrow(Utils::Unreachable);
                            MetaDataUtil.copyMetadataAndExif(src, dst,
                                    src1 -> applyExif(reply.getData().getInt("cols"), reply.getData().getInt("rows"), reply, src1));
                        }
                        break;
                    case INFO_RUNTIME_RELEASED:
                        SumeLog.d(TAG, Utils.fmtStr("nn destroyed[id=%d]!!!", nn.nnId), nn.state);
                        // release waits on the condition for this event and then moves CONNECTED
                        // back to LOADED.
                        nn.state.set(CONNECTED);
                        break;
                    case INFO_FINISH_RUN:
                        SumeLog.i(TAG, Utils.fmtStr("all done[nn-id=%d]!!!", reply.getNNId()));
                        // The run must be RUNNING when it finishes; IDLE lets the next run start.
                        boolean updated = nn.state.compareAndSet(RUNNING, IDLE);
                        Utils.check(updated, "[%s]state should be in \"RUNNING\" before \"IDLE\", when nn finish run", nn.state);
                        SumeLog.d(TAG, "state changed \"RUNNING\" -> \"IDLE\"");
                        try {
                            nn.resultChannel.put(new Result(reply));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;

                    case ERROR_WRITE_FAIL:
                        Result result = new Result(reply);
                        // Rebuilds the exception by class name through its String constructor with
                        // the "cause" text; on any reflection failure the Result goes out without
                        // it.
                        if (reply.getData() != null && reply.getData().containsKey("exception")) {
                            try {
                                result.setExtra("exception",
                                        Class.forName(reply.getData().getString("exception"), false, SumeNN.class.getClassLoader())
                                                .asSubclass(Exception.class)
                                                .getConstructor(String.class)
                                                .newInstance(reply.getData().getString("cause")));
                            } catch (ClassNotFoundException | ClassCastException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            nn.resultChannel.put(result);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case ERROR_INVALID_FILE:
                        try {
                            // A rejected input leaves dataMap so it is not replayed.
                            nn.dataMap.remove(reply.getContentsId());
                        } catch (InvalidObjectException e) {
                            e.printStackTrace();
                        }
                        break;

                    case WARN_UNSUPPORTED_CONTENT:
                        ContentStat stat = Optional.ofNullable(reply.getData()).map(IncomingHandler::contentStatOfDone)
                                .orElseThrow(Utils::Unreachable);
                        break;

                    default:
                        // Any other error event puts the client in ERROR and queues a Result so
                        // the waiting run can end; other events only reach the listener.
                        if (reply.getEvent().isError()) {
                            nn.state.set(ERROR);
                            SumeLog.e(TAG, "change to error state");
                            try {
                                nn.resultChannel.put(new Result(reply));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }

                // Every handled reply reaches the listener; buffer is non-null only when
                // INFO_FULL_DONE produced output data.
                if (nn.eventListener != null) {
                    nn.eventListener.onEvent(reply.getEvent(), reply.getContentsId(), reply.getData(),
                            buffer);
                }

                // Wakes threads waiting on this event, such as release waiting for
                // INFO_RUNTIME_RELEASED, and removes the condition so it fires once.
                Optional.ofNullable(nn.conditionDepot.remove(reply.getEvent())).ifPresent(nn.signalToCondition);
            }
            SumeLog.end(TAG, "handleMessage");
        }
    }

    /**
     * Holds one run's inputs of a single kind: first is the array in caller order, second maps
     * content id to item once ids arrive. Handler thread and run threads share it under a
     * read-write lock.
     */
    final static class DataMap {
        private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        private Duo<ContentValues[], HashMap<Integer, ContentValues>> cv_;
        private Duo<MediaBuffer[], HashMap<Integer, MediaBuffer>> mb_;
        private int idOffset = 0;

        /**
         * The remaining items in hash-map order, not input order.
         */
        static ContentValues[] valuesOf(Duo duo) {
            return ((HashMap<Integer, ContentValues>) duo.second)
                    .values().toArray(new ContentValues[0]);
        }

        static MediaBuffer[] buffersOf(Duo duo) {
            return ((HashMap<Integer, MediaBuffer>) duo.second)
                    .values().toArray(new MediaBuffer[0]);
        }

        /**
         * Counts the original input array, not the items still mapped.
         */
        static Optional<Integer> valueCount(Duo duo) {
            return Optional.of(((ContentValues[]) duo.first).length);
        }

        static Optional<Integer> bufferCount(Duo duo) {
            return Optional.of(((MediaBuffer[]) duo.first).length);
        }

        /**
         * Releases only buffers already mapped by id, then forgets both kinds.
         */
        public final void clear() {
            lock.writeLock().lock();
            try {
                if (cv_ != null) {
                    cv_.second.clear();
                } else if (mb_ != null) {
                    mb_.second.values().forEach(MediaBuffer::release);
                    mb_.second.clear();
                }
                cv_ = null;
                mb_ = null;
            } finally {
                lock.writeLock().unlock();
            }
        }

        /**
         * Null when the current run has no ContentValues; otherwise the inputs not yet finished.
         */
        public final ContentValues[] getContentValues() {
            lock.readLock().lock();
            try {
                return Optional.ofNullable(cv_).map(DataMap::valuesOf).orElse(null);
            } finally {
                lock.readLock().unlock();
            }
        }

        public int getIdOffset() {
            return idOffset;
        }

        public final MediaBuffer[] getMediaBuffers() {
            lock.readLock().lock();
            try {
                return Optional.ofNullable(mb_).map(DataMap::buffersOf).orElse(null);
            } finally {
                lock.readLock().unlock();
            }
        }

        /**
         * Removing an unknown id does nothing; a removed buffer is released. With no data of
         * either kind it throws InvalidObjectException.
         */
        public final void remove(int key) throws InvalidObjectException {
            lock.writeLock().lock();
            try {
                if (cv_ != null) {
                    cv_.second.remove(key);
                } else if (mb_ != null) {
                    Optional.ofNullable(mb_.second.remove(key)).ifPresent(MediaBuffer::release);
                } else {
                    throw new InvalidObjectException("both cvData & mbData are null");
                }
            } finally {
                lock.writeLock().unlock();
            }
        }

        public final void setIdList(int[] idList) {
            // The offset is the smallest id: ids [7, 8, 9] give 7.
            idOffset = Arrays.stream(idList).min().getAsInt();

            lock.readLock().lock();
            try {
                Utils.check(cv_ != null || mb_ != null, "data is cleared abnormally");
                Utils.check(cv_ == null || mb_ == null,
                        "not allow combination of ContentValues & SemMediaBuffer as input");
                int size = Optional.ofNullable(this.cv_).flatMap(DataMap::valueCount)
                        .orElse(Optional.ofNullable(this.mb_).flatMap(DataMap::bufferCount)
                                .orElse(0));
                // A count mismatch is only logged; the pairing below still goes by position over
                // the id list.
                if (size != idList.length) {
                    String dataInfo = String.format("cv=%s", this.cv_);
                    if (this.cv_ != null) {
                        dataInfo = String.format("%s[%s]", dataInfo, Arrays.toString(this.cv_.first));
                        if (this.cv_.first != null) {
                            dataInfo = String.format("%s, size=%d", dataInfo, this.cv_.first.length);
                        }
                    } else {
                        dataInfo = String.format("mb=%s", this.mb_);
                        dataInfo = String.format("%s[%s]", dataInfo, Arrays.toString(this.mb_.first));
                        if (this.mb_.first != null) {
                            dataInfo = String.format("%s, size=%d", dataInfo, this.mb_.first.length);
                        }
                    }
                    dataInfo = String.format("%s]", dataInfo);
                    String msg = Utils.fmtStr("# of returned ids(%d) is differ from length of" +
                                    " input data(%d): %s", idList.length, size, dataInfo);
                    Log.w(TAG, msg);
                }
            } finally {
                lock.readLock().unlock();
            }

            // Pairs ids with inputs by position: with ids [7, 8, 9], input 0 gets 7 and is stored
            // under key 7, and so on; ContentValues also get the id as "media-id".
            lock.writeLock().lock();
            try {
                if (cv_ != null) {
                    for (int i = 0; i < idList.length; i++) {
                        ContentValues value = cv_.first[i];
                        value.put("media-id", idList[i]);
                        cv_.second.put(idList[i], value);
                    }
                } else {
                    for (int i = 0; i < idList.length; i++) {
                        MediaBuffer buffer = mb_.first[i];
                        buffer.setId(idList[i]);
                        mb_.second.put(idList[i], buffer);
                    }
                }
            } finally {
                lock.writeLock().unlock();
            }
        }

        /**
         * The check rejects a run that already holds MediaBuffers; runInternal clears the map
         * first, so this only fires when one run carries both kinds.
         */
        public final void setInputData(ContentValues[] cvList) {
            Utils.check(mb_ == null, "not allow combination of ContentValues & SemMediaBuffer as " +
                    "input");
            lock.writeLock().lock();
            try {
                cv_ = new Duo<>(cvList, new HashMap<>());
            } finally {
                lock.writeLock().unlock();
            }
        }

        public final void setInputData(MediaBuffer[] mbList) {
            Utils.check(cv_ == null, "not allow combination of ContentValues & SemMediaBuffer as " +
                    "input");
            lock.writeLock().lock();
            try {
                mb_ = new Duo<>(mbList, new HashMap<>());
            } finally {
                lock.writeLock().unlock();
            }
        }
    }
}
