/*
 * Keeps one page in memory: its size, background colour, image and ruled-line effect, an ordered
 * list of layers each holding an ordered list of objects, a selection, undo and redo stacks, and
 * int and string extra data. The append and remove methods record each insertion or removal as a
 * Change in a step list, and commit pushes that step onto the undo stack, empties the redo stack
 * and calls changed(), which flags the page and tells the owning note. undo replays a step
 * backwards and redo forwards, moving the step between the two stacks. Object lookups, hit tests
 * and filtered lists look only at the current layer, while counts, handle lookups and containment
 * checks search every layer. write and read move the same fields in the same fixed order and must
 * be kept in step.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One page of a note: its size, background, layers of objects, the selection and the undo/redo
 * history. Object type filters are bit masks, one bit per type code: 1 << (type - 1) (1 stroke,
 * 2 text box, 4 image, 8 container, 64 shape, 128 line).
 */
public class SpenPageDoc {
    /**
     * What one undo or redo step changed: the layer and the area to redraw.
     */
    public static class HistoryUpdateInfo {
        /**
         * The action of the change, HISTORY_ADD or HISTORY_REMOVE, as copied by undo and redo from
         * the recorded Change.
         */
        public int type;
        public int layerId;
        /**
         * The object's drawn rect, taken after the undo or redo has been applied.
         */
        public RectF rect;

        HistoryUpdateInfo(int type, int layerId, RectF rect) {
            this.type = type;
            this.layerId = layerId;
            this.rect = rect;
        }
    }

    /**
     * Ruled-paper lines drawn over the background: colour, line width, space between lines and
     * margin.
     */
    public static class BackgroundEffect {
        public int color;
        public float width;
        public float space;
        public float margin;
    }

    /**
     * Action codes stored in Change.action and passed on as HistoryUpdateInfo.type.
     */
    public static final int HISTORY_ADD = 1;
    public static final int HISTORY_REMOVE = 2;

    /**
     * A layer's id is what the public layer methods take; appendLayer refuses an id already in
     * use.
     */
    private static final class Layer {
        final int id;
        final ArrayList<SpenObjectBase> objects = new ArrayList<SpenObjectBase>();

        Layer(int id) {
            this.id = id;
        }
    }

    /**
     * One recorded insertion or removal. index is where the object went in, or where it came out,
     * in layer.objects, so that undoing a removal puts the object back in its old stacking
     * position.
     */
    private static final class Change {
        final int action;
        final Layer layer;
        final SpenObjectBase object;
        final int index;

        Change(int action, Layer layer, SpenObjectBase object, int index) {
            this.action = action;
            this.layer = layer;
            this.object = object;
            this.index = index;
        }
    }

    private final SpenNoteDoc mNoteDoc;
    private int mWidth;
    private int mHeight;
    /**
     * Cleared only by invalidate; nothing in this class reads it except isValid.
     */
    private boolean mValid = true;
    /**
     * mChanged and mLayerChanged are both set by changed(). setChanged(false) clears both, while
     * setChanged(true) sets only mChanged.
     */
    private boolean mChanged = false;
    private boolean mLayerChanged = false;
    /**
     * Starts true and is cleared by unloadObject; nothing in this class sets it back.
     */
    private boolean mObjectLoaded = true;
    private int mBackgroundColor = 0;
    private String mBackgroundImagePath = null;
    /**
     * Decoded from mBackgroundImagePath. It can be null while the path is set, because
     * BitmapFactory.decodeFile returns null when it cannot decode the file.
     */
    private Bitmap mBackgroundImage = null;
    private BackgroundEffect mBackgroundEffect = null;
    private final ArrayList<Layer> mLayers = new ArrayList<Layer>();
    /**
     * Always one of the entries of mLayers: the constructor, removeLayer, setCurrentLayer and read
     * each keep it pointing into the list.
     */
    private Layer mCurrentLayer;
    /**
     * selectObject does not check that objects are on the page. Removals, and undoing or redoing
     * an add or a remove, take objects out of this list.
     */
    private final ArrayList<SpenObjectBase> mSelected = new ArrayList<SpenObjectBase>();
    /**
     * Each entry is one step, the changes of one edit in the order they were applied; the last
     * entry is undone first.
     */
    private final ArrayList<ArrayList<Change>> mUndo = new ArrayList<ArrayList<Change>>();
    private final ArrayList<ArrayList<Change>> mRedo = new ArrayList<ArrayList<Change>>();
    private final HashMap<String, Integer> mExtraInt = new HashMap<String, Integer>();
    private final HashMap<String, String> mExtraString = new HashMap<String, String>();

    /**
     * A new page starts with a single layer, id 0, which is also the current layer.
     */
    SpenPageDoc(SpenNoteDoc noteDoc, int width, int height) {
        mNoteDoc = noteDoc;
        mWidth = width;
        mHeight = height;
        mCurrentLayer = new Layer(0);
        mLayers.add(mCurrentLayer);
    }

    public boolean isValid() {
        return mValid;
    }

    void invalidate() {
        mValid = false;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isChanged() {
        return mChanged;
    }

    /**
     * Passing false clears both change flags; passing true sets only mChanged and leaves the layer
     * flag alone.
     */
    void setChanged(boolean changed) {
        mChanged = changed;
        if (!changed) {
            mLayerChanged = false;
        }
    }

    /**
     * Every edit ends here, so both flags are set and the owning note, when there is one, learns
     * which page changed.
     */
    private void changed() {
        mChanged = true;
        mLayerChanged = true;
        if (mNoteDoc != null) {
            mNoteDoc.onPageChanged(this);
        }
    }

    /*
     * Background
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        changed();
    }

    public void setBackgroundImage(String imagePath) {
        mBackgroundImagePath = imagePath;
        // The path is stored even when decoding fails, so write still saves it and read tries to
        // decode it again.
        mBackgroundImage = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        changed();
    }

    public boolean hasBackgroundImage() {
        return mBackgroundImage != null;
    }

    public Bitmap getBackgroundImage() {
        return mBackgroundImage;
    }

    public BackgroundEffect getBackgroundEffect() {
        return mBackgroundEffect;
    }

    public void setBackgroundEffect(BackgroundEffect effect) {
        mBackgroundEffect = effect;
        changed();
    }

    /*
     * Layers
     */
    public void appendLayer(int layerId) {
        // Ids must be unique because findLayer returns the first match.
        if (findLayer(layerId) != null) {
            throw new IllegalArgumentException("layer " + layerId + " exists already.");
        }
        mLayers.add(new Layer(layerId));
        changed();
    }

    public void removeLayer(int layerId) {
        Layer layer = findLayer(layerId);
        // The last layer can never be removed, so mCurrentLayer always has a layer to fall back
        // to.
        if (layer == null || mLayers.size() == 1) {
            throw new IllegalArgumentException("layer " + layerId + " cannot be removed.");
        }
        mLayers.remove(layer);
        // The layer's objects leave the selection with it. Removing a layer is not recorded as a
        // history step.
        mSelected.removeAll(layer.objects);
        if (mCurrentLayer == layer) {
            // If the removed layer was current, the first remaining layer becomes current.
            mCurrentLayer = mLayers.get(0);
        }
        changed();
    }

    public int getLayerCount() {
        return mLayers.size();
    }

    /**
     * Index runs over layers in the order they were appended, or read from the stream.
     */
    public int getLayerIdByIndex(int index) {
        return mLayers.get(index).id;
    }

    /**
     * Changing the current layer does not call changed(), so the page is not flagged as edited.
     */
    public void setCurrentLayer(int layerId) {
        Layer layer = findLayer(layerId);
        if (layer == null) {
            throw new IllegalArgumentException("layer " + layerId + " does not exist.");
        }
        mCurrentLayer = layer;
    }

    public int getCurrentLayerId() {
        return mCurrentLayer.id;
    }

    public boolean isLayerChanged() {
        return mLayerChanged;
    }

    private Layer findLayer(int layerId) {
        for (Layer layer : mLayers) {
            if (layer.id == layerId) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Searches every layer, not just the current one, and returns the first layer whose list
     * contains the object.
     */
    private Layer layerOf(SpenObjectBase object) {
        for (Layer layer : mLayers) {
            if (layer.objects.contains(object)) {
                return layer;
            }
        }
        return null;
    }

    /*
     * Objects: each append or remove is one history step.
     */
    public void appendObject(SpenObjectBase object) {
        if (object == null) {
            throw new IllegalArgumentException("object is null.");
        }
        ArrayList<Change> step = new ArrayList<Change>();
        // Inserting at size() puts the object on top of the current layer, and that index is what
        // undo and redo later use.
        add(step, mCurrentLayer, object, mCurrentLayer.objects.size());
        commit(step);
    }

    /**
     * The whole list becomes one undo step, added on top in list order. An empty list commits
     * nothing.
     */
    public void appendObjectList(ArrayList<SpenObjectBase> objectList) {
        if (objectList == null) {
            throw new IllegalArgumentException("objectList is null.");
        }
        ArrayList<Change> step = new ArrayList<Change>();
        for (SpenObjectBase object : objectList) {
            add(step, mCurrentLayer, object, mCurrentLayer.objects.size());
        }
        commit(step);
    }

    /**
     * The object may be on any layer; it is removed from the layer that holds it.
     */
    public void removeObject(SpenObjectBase object) {
        Layer layer = layerOf(object);
        if (layer == null) {
            throw new IllegalArgumentException("object is not on this page.");
        }
        ArrayList<Change> step = new ArrayList<Change>();
        remove(step, layer, object);
        commit(step);
    }

    public void removeSelectedObject() {
        ArrayList<Change> step = new ArrayList<Change>();
        // Iterates over a copy because remove() takes each object out of mSelected while the loop
        // is running.
        for (SpenObjectBase object : new ArrayList<SpenObjectBase>(mSelected)) {
            remove(step, layerOf(object), object);
        }
        commit(step);
    }

    public void removeAllObject() {
        ArrayList<Change> step = new ArrayList<Change>();
        for (Layer layer : mLayers) {
            // Iterates over a copy because remove() shrinks layer.objects. Each object is removed
            // at index 0, so undo, running backwards, reinserts the top object first and rebuilds
            // [A, B, C] in its old order.
            for (SpenObjectBase object : new ArrayList<SpenObjectBase>(layer.objects)) {
                remove(step, layer, object);
            }
        }
        commit(step);
    }

    /**
     * Inserts into the layer and records the change in the same call, so the step always matches
     * what was actually done.
     */
    private void add(ArrayList<Change> step, Layer layer, SpenObjectBase object, int index) {
        layer.objects.add(index, object);
        step.add(new Change(HISTORY_ADD, layer, object, index));
    }

    private void remove(ArrayList<Change> step, Layer layer, SpenObjectBase object) {
        // The index is taken before removal so that undo can reinsert the object at that same
        // position.
        int index = layer.objects.indexOf(object);
        layer.objects.remove(index);
        mSelected.remove(object);
        step.add(new Change(HISTORY_REMOVE, layer, object, index));
    }

    /**
     * An empty step is dropped, so an edit that changed nothing adds no undo entry, keeps the redo
     * stack and does not flag the page.
     */
    private void commit(ArrayList<Change> step) {
        if (step.isEmpty()) {
            return;
        }
        mUndo.add(step);
        // A new edit discards the steps that were undone before it, so redo can never replay them
        // over different contents.
        mRedo.clear();
        changed();
    }

    /**
     * Counts across all layers, unlike the object lists, which cover only the current layer.
     */
    public int getObjectCount(boolean includeInvisible) {
        int count = 0;
        for (Layer layer : mLayers) {
            for (SpenObjectBase object : layer.objects) {
                if (includeInvisible || object.isVisible()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The objects of the current layer, bottom first.
     */
    public ArrayList<SpenObjectBase> getObjectList() {
        // Returns a copy, so changes the caller makes to the list do not touch the layer.
        return new ArrayList<SpenObjectBase>(mCurrentLayer.objects);
    }

    public ArrayList<SpenObjectBase> getObjectList(int typeFilter) {
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        for (SpenObjectBase object : mCurrentLayer.objects) {
            if (matches(typeFilter, object)) {
                list.add(object);
            }
        }
        return list;
    }

    /**
     * Index 0 is the bottom object of the current layer.
     */
    public SpenObjectBase getObject(int index) {
        return mCurrentLayer.objects.get(index);
    }

    public int getObjectIndex(SpenObjectBase object) {
        return mCurrentLayer.objects.indexOf(object);
    }

    /**
     * Checks every layer, bottom to top within each, and returns the first object with that
     * handle.
     */
    public SpenObjectBase getObjectByRuntimeHandle(int runtimeHandle) {
        for (Layer layer : mLayers) {
            for (SpenObjectBase object : layer.objects) {
                if (object.getRuntimeHandle() == runtimeHandle) {
                    return object;
                }
            }
        }
        return null;
    }

    public boolean isObjectContained(SpenObjectBase object) {
        return layerOf(object) != null;
    }

    /**
     * Tests the object's bit in the filter. For example, a shape has type 7, giving 1 << 6 = 64,
     * so filter 66 (64 | 2) accepts shapes and text boxes but not strokes (bit 1).
     */
    private static boolean matches(int typeFilter, SpenObjectBase object) {
        return (typeFilter & (1 << (object.getType() - 1))) != 0;
    }

    public SpenObjectBase findTopObjectAtPosition(int typeFilter, float x, float y) {
        return findTopObjectAtPosition(typeFilter, x, y, 0);
    }

    /**
     * The topmost visible object of the types in typeFilter whose drawn rect, grown by tolerance,
     * holds (x, y); null if there is none.
     */
    public SpenObjectBase findTopObjectAtPosition(int typeFilter, float x, float y, float tolerance) {
        ArrayList<SpenObjectBase> objects = mCurrentLayer.objects;
        // Walks from the end of the list, the top of the stacking order, so the first hit is the
        // topmost object.
        for (int i = objects.size() - 1; i >= 0; i--) {
            SpenObjectBase object = objects.get(i);
            if (!object.isVisible() || !matches(typeFilter, object)) {
                continue;
            }
            RectF rect = object.getDrawnRect();
            // A negative inset grows the rect: with tolerance 5, a rect 0,0,100,100 becomes
            // -5,-5,105,105.
            rect.inset(-tolerance, -tolerance);
            if (rect.contains(x, y)) {
                return object;
            }
        }
        return null;
    }

    /**
     * The visible objects of the types in typeFilter that lie wholly in rect, or with
     * checkIntersects that touch it.
     */
    public ArrayList<SpenObjectBase> findObjectInRect(int typeFilter, RectF rect, boolean checkIntersects) {
        ArrayList<SpenObjectBase> found = new ArrayList<SpenObjectBase>();
        for (SpenObjectBase object : mCurrentLayer.objects) {
            if (!object.isVisible() || !matches(typeFilter, object)) {
                continue;
            }
            RectF drawn = object.getDrawnRect();
            // For example, with rect -1,-1,101,101, a drawn rect 0,0,100,100 is contained, while
            // 50,50,200,200 only intersects, so it is found only when checkIntersects is true.
            if (checkIntersects ? RectF.intersects(rect, drawn) : rect.contains(drawn)) {
                found.add(object);
            }
        }
        return found;
    }

    /*
     * Selection
     */
    public void selectObject(SpenObjectBase object) {
        // Replaces the whole selection; passing null leaves it empty.
        mSelected.clear();
        if (object != null) {
            mSelected.add(object);
        }
    }

    public void selectObject(ArrayList<SpenObjectBase> objectList) {
        mSelected.clear();
        if (objectList != null) {
            mSelected.addAll(objectList);
        }
    }

    public ArrayList<SpenObjectBase> getSelectedObject() {
        return new ArrayList<SpenObjectBase>(mSelected);
    }

    public int getSelectedObjectCount() {
        return mSelected.size();
    }

    /*
     * History
     */
    public boolean isUndoable() {
        return !mUndo.isEmpty();
    }

    public boolean isRedoable() {
        return !mRedo.isEmpty();
    }

    /**
     * Reverts the last step and returns what it changed, for the view to redraw.
     */
    public HistoryUpdateInfo[] undo() {
        if (mUndo.isEmpty()) {
            throw new IllegalStateException("E_INVALID_STATE : nothing to undo");
        }
        // Pops the most recent step; it moves onto the redo stack below.
        ArrayList<Change> step = mUndo.remove(mUndo.size() - 1);
        HistoryUpdateInfo[] info = new HistoryUpdateInfo[step.size()];
        // Runs the changes backwards so that each reverse move sees the list as it was right after
        // that change. info keeps the step's own order, because it is filled at index i.
        for (int i = step.size() - 1; i >= 0; i--) {
            Change change = step.get(i);
            if (change.action == HISTORY_ADD) {
                // Removes by identity instead of the recorded index; an undone add also leaves the
                // selection.
                change.layer.objects.remove(change.object);
                mSelected.remove(change.object);
            } else {
                // Reinserts at the recorded index, restoring the old stacking position.
                change.layer.objects.add(change.index, change.object);
            }
            info[i] = new HistoryUpdateInfo(change.action, change.layer.id, change.object.getDrawnRect());
        }
        mRedo.add(step);
        changed();
        return info;
    }

    public HistoryUpdateInfo[] redo() {
        if (mRedo.isEmpty()) {
            throw new IllegalStateException("E_INVALID_STATE : nothing to redo");
        }
        ArrayList<Change> step = mRedo.remove(mRedo.size() - 1);
        HistoryUpdateInfo[] info = new HistoryUpdateInfo[step.size()];
        // Replays the changes forwards in recorded order, so each recorded index is valid when it
        // is reused.
        for (int i = 0; i < step.size(); i++) {
            Change change = step.get(i);
            if (change.action == HISTORY_ADD) {
                change.layer.objects.add(change.index, change.object);
            } else {
                change.layer.objects.remove(change.object);
                mSelected.remove(change.object);
            }
            info[i] = new HistoryUpdateInfo(change.action, change.layer.id, change.object.getDrawnRect());
        }
        // The step moves back onto the undo stack, so undo and redo can alternate over the same
        // step.
        mUndo.add(step);
        changed();
        return info;
    }

    /**
     * Drops both stacks without calling changed(), so the page is not flagged as edited.
     */
    public void clearHistory() {
        mUndo.clear();
        mRedo.clear();
    }

    /*
     * Object loading: an unloaded page keeps its size and background but frees its objects.
     */
    public boolean isObjectLoaded() {
        return mObjectLoaded;
    }

    /**
     * Layers, size, background and extra data stay. Objects, selection and both history stacks are
     * emptied, and the page is not flagged as changed.
     */
    public void unloadObject() throws IOException {
        for (Layer layer : mLayers) {
            layer.objects.clear();
        }
        mSelected.clear();
        clearHistory();
        mObjectLoaded = false;
    }

    public void setExtraDataInt(String key, int value) {
        mExtraInt.put(key, value);
        changed();
    }

    /**
     * A missing key returns 0, the same as a stored 0.
     */
    public int getExtraDataInt(String key) {
        Integer value = mExtraInt.get(key);
        return value == null ? 0 : value;
    }

    public void setExtraDataString(String key, String value) {
        mExtraString.put(key, value);
        changed();
    }

    /**
     * A missing key returns null. A stored null comes back as an empty string after write and
     * read.
     */
    public String getExtraDataString(String key) {
        return mExtraString.get(key);
    }

    /**
     * Writes width, height, colour, image path, optional effect, the two extra maps, then each
     * layer's id, object count and objects; read takes them back in exactly this order.
     */
    void write(DataOutputStream out) throws IOException {
        out.writeInt(mWidth);
        out.writeInt(mHeight);
        out.writeInt(mBackgroundColor);
        // A null path is written as an empty string, and read treats an empty string as no image.
        out.writeUTF(mBackgroundImagePath == null ? "" : mBackgroundImagePath);
        // A flag comes first, so read knows whether the four effect values follow.
        out.writeBoolean(mBackgroundEffect != null);
        if (mBackgroundEffect != null) {
            out.writeInt(mBackgroundEffect.color);
            out.writeFloat(mBackgroundEffect.width);
            out.writeFloat(mBackgroundEffect.space);
            out.writeFloat(mBackgroundEffect.margin);
        }
        // Each map is written as a count followed by pairs. The order of the pairs follows HashMap
        // iteration, which does not matter because read puts them back into a map.
        out.writeInt(mExtraInt.size());
        for (Map.Entry<String, Integer> e : mExtraInt.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeInt(e.getValue());
        }
        out.writeInt(mExtraString.size());
        for (Map.Entry<String, String> e : mExtraString.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeUTF(e.getValue() == null ? "" : e.getValue());
        }
        out.writeInt(mLayers.size());
        for (Layer layer : mLayers) {
            out.writeInt(layer.id);
            out.writeInt(layer.objects.size());
            for (SpenObjectBase object : layer.objects) {
                // Each object's format is handled by SpenObjectBase; the page writes only the
                // count before them.
                SpenObjectBase.writeObject(out, object);
            }
        }
    }

    /**
     * Builds a page from the stream that write produced. The new page starts with empty history
     * and selection, and isChanged is false.
     */
    static SpenPageDoc read(SpenNoteDoc noteDoc, DataInputStream in) throws IOException {
        // Java evaluates arguments left to right, so the first int read is the width and the
        // second the height.
        SpenPageDoc page = new SpenPageDoc(noteDoc, in.readInt(), in.readInt());
        page.mBackgroundColor = in.readInt();
        String image = in.readUTF();
        if (!image.isEmpty()) {
            page.mBackgroundImagePath = image;
            page.mBackgroundImage = BitmapFactory.decodeFile(image);
        }
        if (in.readBoolean()) {
            page.mBackgroundEffect = new BackgroundEffect();
            page.mBackgroundEffect.color = in.readInt();
            page.mBackgroundEffect.width = in.readFloat();
            page.mBackgroundEffect.space = in.readFloat();
            page.mBackgroundEffect.margin = in.readFloat();
        }
        for (int n = in.readInt(); n > 0; n--) {
            page.mExtraInt.put(in.readUTF(), in.readInt());
        }
        for (int n = in.readInt(); n > 0; n--) {
            page.mExtraString.put(in.readUTF(), in.readUTF());
        }
        // Removes the default layer 0 made by the constructor, so that only the layers from the
        // stream remain.
        page.mLayers.clear();
        for (int n = in.readInt(); n > 0; n--) {
            Layer layer = new Layer(in.readInt());
            for (int m = in.readInt(); m > 0; m--) {
                layer.objects.add(SpenObjectBase.readObject(in));
            }
            page.mLayers.add(layer);
        }
        // The first stored layer becomes current. A stream with zero layers makes get(0) throw
        // IndexOutOfBoundsException.
        page.mCurrentLayer = page.mLayers.get(0);
        return page;
    }
}
