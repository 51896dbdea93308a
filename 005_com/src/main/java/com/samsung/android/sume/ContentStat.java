/*
 * Holds the state of one piece of content in a processing job: its id, status, input and output
 * shapes, runtimes, applied models, content values with the paths, an optional media buffer, child
 * part stats keyed by index and a free-form extra map. It crosses process boundaries as a
 * Parcelable, so writeToParcel and the Parcel constructor must read and write fields in the same
 * order. The lock, condition, parts and parent are not written, so they start fresh on the
 * receiving side. runBlocking lends the shared lock and condition holder to callers while the lock
 * is held. toString(label) renders this stat and then each part under its own label.
 */
package com.samsung.android.sume;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.samsung.android.sume.nn.Model;
import com.samsung.android.sume.op.OpRuntime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public class ContentStat implements Parcelable {
    public static final String TAG = ContentStat.class.getSimpleName();
    private BufferType bufferType;
    private ContentValues cv;
    /**
     * The transient modifier only affects Java serialization; the buffer is still written to and
     * read from the Parcel.
     */
    private transient MediaBuffer buffer;
    private int numParts;
    private int numProcessedParts;
    /**
     * Child stats keyed by part index; toString prints each one under the label "#" plus its key,
     * but they are not parcelled.
     */
    private HashMap<Integer, ContentStat> parts;
    private List<Model> appliedModels;
    /**
     * Final, so setExtra(map) and Parcel reading merge into this one map rather than replacing it;
     * toString reads the "start-time", "end-time" and "save-time" entries from it, and getMetaData
     * keeps its nested map under "meta".
     */
    private final PDKMap extra;
    private int id;
    private OpRuntime opRuntime;
    private int runtimeId;
    private HashSet<OpRuntime> opRuntimes ;
    private Event status ;
    private Shape inputShape;
    private Shape outputShape;
    /**
     * Held weakly so a part does not keep its parent alive; getParent yields null once the parent
     * is collected or if none was set.
     */
    private WeakReference<ContentStat> parent ;

    /**
     * Created anew by every constructor, including the Parcel one, so a parcelled copy never
     * shares its lock or condition with the sender.
     */
    private final transient ReentrantLock lock;
    private final transient Utils.StrongReference<Condition> condition;

    public ContentStat(int id, ContentValues cv) {
        // These defaults repeat in each constructor: id and runtimeId -1, runtime NONE, status OK,
        // buffer type NONE, empty collections; the final lock, condition and extra must be
        // assigned here because this constructor does not chain to another.
        this.id = -1;
        opRuntime = OpRuntime.NONE;
        runtimeId = -1;
        opRuntimes = new HashSet<>();
        status = Event.OK;
        bufferType = BufferType.NONE;
        appliedModels = new ArrayList<>();
        parts = new HashMap<>();
        extra = new PDKMap();
        lock = new ReentrantLock();
        condition = new Utils.StrongReference<>();

        this.cv = cv;
        setId(id);
    }

    public ContentStat(int id, MediaBuffer buffer) {
        this.id = -1;
        opRuntime = OpRuntime.NONE;
        runtimeId = -1;
        opRuntimes = new HashSet<>();
        status = Event.OK;
        bufferType = BufferType.NONE;
        appliedModels = new ArrayList<>();
        parts = new HashMap<>();
        extra = new PDKMap();
        lock = new ReentrantLock();
        condition = new Utils.StrongReference<>();

        this.buffer = buffer;
        setId(id);
    }

    /**
     * Used for a part stat: cv and buffer stay null, so inputPath and outputPath return "", and a
     * null parent still gets wrapped, leaving getParent returning null.
     */
    public ContentStat(int id, OpRuntime opRuntime, int runtimeId, BufferType bufferType, Shape inputShape, Shape outputShape, ContentStat parent) {
        this.id = -1;
        this.opRuntime = OpRuntime.NONE;
        this.runtimeId = -1;
        opRuntimes = new HashSet<>();
        status = Event.OK;
        this.bufferType = BufferType.NONE;
        appliedModels = new ArrayList<>();
        parts = new HashMap<>();
        extra = new PDKMap();
        lock = new ReentrantLock();
        condition = new Utils.StrongReference<>();

        this.id = id;
        this.opRuntime = opRuntime;
        this.runtimeId = runtimeId;
        this.bufferType = bufferType;
        this.inputShape = inputShape;
        this.outputShape = outputShape;
        this.parent = new WeakReference<>(parent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly: status, id, runtime, runtimeId,
        // runtimes, both shapes, cv, buffer type, buffer, models, the two part counts, then extra.
        dest.writeInt(status.getValue());
        dest.writeInt(id);
        dest.writeInt(opRuntime.getValue());
        dest.writeInt(runtimeId);
        // Enum sets and lists are flattened to int arrays of their values; the reader maps them
        // back through opRuntimeOf and modelOf.
        dest.writeIntArray(opRuntimes.stream().mapToInt(r -> r.getValue()).toArray());
        dest.writeParcelable(inputShape, flags);
        dest.writeParcelable(outputShape, flags);
        dest.writeParcelable(cv, flags);
        dest.writeInt(bufferType.getValue());
        dest.writeParcelable(buffer, flags);
        dest.writeIntArray(appliedModels.stream().mapToInt(m -> m.getValue()).toArray());
        dest.writeInt(numParts);
        dest.writeInt(numProcessedParts);

        Log.d(TAG, "# of extra=" +extra.size());
        // Every extra value must be a type Parcel can write, or writeMap throws a RuntimeException
        // partway through.
        dest.writeMap(extra);
    }

    protected ContentStat(Parcel in) {
        id = -1;
        opRuntime = OpRuntime.NONE;
        runtimeId = -1;
        opRuntimes = new HashSet<>();
        status = Event.OK;
        bufferType = BufferType.NONE;
        appliedModels = new ArrayList<>();
        parts = new HashMap<>();
        extra = new PDKMap();
        lock = new ReentrantLock();
        condition = new Utils.StrongReference<>();

        status = Event.from(in.readInt());
        id = in.readInt();
        opRuntime = ValuedEnum.fromValue(OpRuntime.class, in.readInt());
        runtimeId = in.readInt();
        opRuntimes = Arrays.stream(in.createIntArray())
                .mapToObj(ContentStat::opRuntimeOf)
                .collect(Collectors.toCollection(HashSet::new));
        inputShape = in.readParcelable(Shape.class.getClassLoader());
        outputShape = in.readParcelable(Shape.class.getClassLoader());
        cv = in.readParcelable(ContentValues.class.getClassLoader());
        bufferType = ValuedEnum.fromValue(BufferType.class, in.readInt());
        buffer = in.readParcelable(MediaBuffer.class.getClassLoader());
        appliedModels = Arrays.stream(in.createIntArray())
                .mapToObj(ContentStat::modelOf)
                .collect(Collectors.toCollection(ArrayList::new));
        numParts = in.readInt();
        numProcessedParts = in.readInt();

        // Fills the final extra map created above instead of assigning a new one.
        in.readMap(extra, null);
        Log.d(TAG, " #of extra=" +extra.size());
    }

    public static final Creator<ContentStat> CREATOR = new Creator<ContentStat>() {
        @Override
        public ContentStat createFromParcel(Parcel in) {
            return new ContentStat(in);
        }

        @Override
        public ContentStat[] newArray(int size) {
            return new ContentStat[size];
        }
    };

    /**
     * The cast to T is unchecked, so a wrong type shows up as a ClassCastException where the
     * caller uses the value; an absent key gives null.
     */
    public <T> T getExtra(String key) {
        return extra.get(key);
    }

    static OpRuntime opRuntimeOf(int value) {
        return ValuedEnum.fromValue(OpRuntime.class, value);
    }

    static Model modelOf(int value) {
        return Model.from(value);
    }

    static String partToString(Map.Entry<Integer, ContentStat> entry) {
        // For key 2 this renders the child under the header "stat[#2]".
        return entry.getValue().toString("#" + entry.getKey());
    }

    public List<Model> getAppliedModels() {
        return appliedModels;
    }

    public MediaBuffer getBuffer() {
        return buffer;
    }

    public ContentValues getContentValues() {
        return cv;
    }

    /**
     * Returns the live map, so changes made through it are parcelled and printed.
     */
    public ConcurrentHashMap<String, Object> getExtra() {
        return extra;
    }

    public int getId() {
        return id;
    }

    public Shape getInputShape() {
        return inputShape;
    }

    /**
     * Creates the nested map on first use, so callers always get a non-null map to add entries to.
     */
    public Map<String, Map<String, Object>> getMetaData() {
        if (!extra.containsKey("meta")) {
            extra.put("meta", new HashMap<String, Map<String, Object>>());
        }
        return (Map<String, Map<String, Object>>) extra.get("meta");
    }

    /**
     * The first call for a key stores an empty inner map; later calls return that same map, so
     * writes through it persist.
     */
    public Map<String, Object> getMetaDataOf(String key) {
        Map<String, Map<String, Object>> metaData = getMetaData();
        if (!metaData.containsKey(key)) {
            metaData.put(key, new HashMap<String, Object>());
        }
        return metaData.get(key);
    }

    public int getNumParts() {
        return numParts;
    }

    public int getNumProcessedParts() {
        return numProcessedParts;
    }

    public OpRuntime getOpRuntime() {
        return opRuntime;
    }

    public HashSet<OpRuntime> getOpRuntimes() {
        return opRuntimes;
    }

    public Shape getOutputShape() {
        return outputShape;
    }

    public ContentStat getParent() {
        return parent != null ? parent.get() : null;
    }

    public HashMap<Integer, ContentStat> getParts() {
        return parts;
    }

    public int getRuntimeId() {
        return runtimeId;
    }

    public Event getStatus() {
        return status;
    }

    public String inputPath() {
        // Returns "" only when there is no cv; if cv lacks the "input-path" key, getAsString
        // yields null.
        return cv != null ? cv.getAsString("input-path") : "";
    }

    public String outputPath() {
        return cv != null ? cv.getAsString("output-path") : "";
    }

    /**
     * Runs the consumer while holding the lock and passes it the lock and the condition holder, so
     * it can create or await a Condition bound to this lock; the lock is released even if the
     * consumer throws.
     */
    public void runBlocking(BiConsumer<ReentrantLock, Utils.StrongReference<Condition>> conditionBiConsumer) {
        lock.lock();
        try {
            conditionBiConsumer.accept(lock, condition);
        } finally {
            lock.unlock();
        }
    }

    public void setAppliedModels(List<Model> appliedModels) {
        this.appliedModels = appliedModels;
    }

    public void setBuffer(MediaBuffer buffer) {
        this.buffer = buffer;
    }

    public void setContentValues(ContentValues cv) {
        this.cv = cv;
    }

    public ContentStat setExtra(String key, Object value) {
        extra.put(key, value);
        return this;
    }

    /**
     * Entries with the same key are overwritten; keys not in the argument are kept.
     */
    public ContentStat setExtra(ConcurrentHashMap<String, Object> extra) {
        this.extra.putAll(extra);
        return this;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInputShape(Shape inputShape) {
        this.inputShape = inputShape;
    }

    public void setNumParts(int numParts) {
        this.numParts = numParts;
    }

    public void setNumProcessedParts(int numProcessedParts) {
        this.numProcessedParts = numProcessedParts;
    }

    public void setOpRuntime(OpRuntime opRuntime) {
        this.opRuntime = opRuntime;
    }

    public void setOpRuntimes(HashSet<OpRuntime> opRuntimes) {
        this.opRuntimes = opRuntimes;
    }

    public void setOutputShape(Shape outputShape) {
        this.outputShape = outputShape;
    }

    public void setParent(ContentStat parent) {
        this.parent = new WeakReference<>(parent);
    }

    public void setParts(HashMap<Integer, ContentStat> parts) {
        this.parts = parts;
    }

    public void setRuntimeId(int runtimeId) {
        this.runtimeId = runtimeId;
    }

    public void setStatus(Event status) {
        this.status = status;
    }

    public String toString(String label) {
        // A missing timing counts as 0; start-time 1000 and end-time 1250 print "total processing
        // time: 250ms (Ts: 1000ms -> 1250ms)".
        long startTs = Optional.ofNullable((Long) extra.get("start-time")).orElse(0L);
        long endTs = Optional.ofNullable((Long) extra.get("end-time")).orElse(0L);
        long saveDuration = Optional.ofNullable((Long) extra.get("save-time")).orElse(0L);
        StringBuilder builder = new StringBuilder();
        builder.append(Utils.fmtStr("========== stat[%s] ==========\n", label));
        // Both shapes must be set before calling, since their columns and rows are read without a
        // null check; columns print before rows.
        builder.append(Utils.fmtStr("input [%dx%d]: %s\n", inputShape.getCols(), inputShape.getRows(), inputPath()));
        builder.append(Utils.fmtStr("output [%dx%d]: %s\n", outputShape.getCols(), outputShape.getRows(), outputPath()));
        // Runtime names are comma-joined in the set's iteration order, which is not fixed.
        builder.append(Utils.fmtStr("runtimes: %s\n", opRuntimes.stream().map(OpRuntime::name).collect(Collectors.joining(","))));
        builder.append(Utils.fmtStr("# of parts: %s\n", numParts));
        builder.append(parts.entrySet().stream().map(ContentStat::partToString).collect(Collectors.joining("\n")));
        builder.append(Utils.fmtStr("total processing time: %dms (Ts: %dms -> %dms)\n", endTs - startTs, startTs, endTs));
        builder.append(Utils.fmtStr("time to writing output[ms]: %s\n", saveDuration));
        builder.append("==================================\n");
        return builder.toString();
    }
}
