/*
 * Holds the whole document in Java fields: edits set listChanged or an item's changed flag, and a
 * successful save clears them all and keeps the times it wrote to the end tag. Contents are
 * matched by identity, listeners are called over a copy of their list so they may unregister, and
 * a limit of 0 turns that limit off. Extra data shares one map with its key prefixed by kind, and
 * a bound file counts its binds; its copy is deleted when released as often as bound, when all are
 * cleared, or when the document closes.
 */
package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentDrawing;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.SpenContentImage;
import com.samsung.android.sdk.composer.document.SpenContentPdf;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.document.SpenContentWeb;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import android.graphics.Rect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the composer engine's document (native, absent here). It keeps the content list,
 * the title, the type, the extra data, the bound files and the search data in Java. Its file
 * (version 2; an older file without the version header is refused as an unsupported version) is
 * the list of contents (type and what callers set on each, see ShadowSpenContentBase.write), the
 * bound files (id, binds, the path bound and the file's bytes) and the search data, followed by
 * the SDoc end tag, which EndTagUtil writes and reads; a locked document's file is encrypted by
 * the composer's own LockUtil around it. A content backup file is the list of contents alone,
 * restored as new items. The engine works in SPenSDK30 under the app's files folder; a bound file
 * is copied into a folder of the document there, and that copy is the bound file's path.
 */
@Implements(value = SpenSDoc.class, isInAndroidSdk = false)
public class ShadowSpenSDoc {
    private static final int E_EXCEED_IMAGE = 20;
    private static final int E_EXCEED_TEXT = 21;
    private static final int MAGIC = 0x53444f43;
    private static final int VERSION = 2;

    @RealObject
    private SpenSDoc realObject;
    private final ArrayList<SpenContentBase> contents = new ArrayList<>();
    private final HashMap<Integer, SpenSDoc.ContentEventListener> listeners = new HashMap<>();
    private final HashMap<String, Object> extraData = new HashMap<>();
    private final LinkedHashMap<Integer, BoundFile> boundFiles = new LinkedHashMap<>();
    /** Search data by file path; the document's own list under null. */
    private final LinkedHashMap<String, ArrayList<SpenSDoc.SearchData>> searchData = new LinkedHashMap<>();
    private File boundDir;
    private int nextFileId = 1;
    private SpenSDoc.ContentTextChangedListener textListener;
    private SpenSDoc.CursorInfo cursor;
    private SpenSDoc.CursorInfo selectionBegin;
    private SpenSDoc.CursorInfo selectionEnd;
    private SpenContentText title;
    private String dataPath;
    private String filePath;
    private int documentType;
    private boolean favorite;
    private long createdTime;
    private long modifiedTime;
    private int thumbnailMaxCount;
    private int textMaxCount;
    private boolean listChanged;
    private boolean closed;

    @Implementation
    protected boolean SDoc_init(String dataPath, String filePath, String confirmResult,
            boolean restoreUnsavedData, int mode) {
        // the engine works in its own folder under the app's files; the composer's temporary
        // folder for locked documents goes inside it
        this.dataPath = new File(dataPath, "SPenSDK30").getPath();
        new File(this.dataPath).mkdirs();
        this.filePath = filePath;
        title = new SpenContentText();
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        EndTagUtil endTag = new EndTagUtil(null);
        try {
            endTag.parse(filePath, true);
            read(file);
        } catch (IOException e) {
            return ShadowSpenContentBase.fail(SpenError.E_IO);
        } catch (SpenSDocUnsupportedVersionException e) {
            return ShadowSpenContentBase.fail(SpenError.E_UNSUPPORTED_VERSION);
        } catch (Exception e) {
            return ShadowSpenContentBase.fail(SpenError.E_UNSUPPORTED_TYPE);
        }
        documentType = endTag.getDocumentType();
        favorite = endTag.isFavorite();
        createdTime = endTag.getCreatedTime();
        modifiedTime = endTag.getModifiedTime();
        title.setText(endTag.getTitle());
        return true;
    }

    private void read(File file) throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (in.readInt() != MAGIC || in.readInt() != VERSION) {
                throw new SpenSDocUnsupportedVersionException(file + " is not a version " + VERSION + " note");
            }
            contents.addAll(readContents(in));
            for (int n = in.readInt(); n > 0; n--) {
                int id = in.readInt();
                BoundFile bound = new BoundFile(in.readInt(), in.readUTF(), new File(new File(boundDir(),
                        String.valueOf(id)), in.readUTF()));
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                bound.kept.getParentFile().mkdirs();
                Files.write(bound.kept.toPath(), bytes);
                boundFiles.put(id, bound);
                nextFileId = Math.max(nextFileId, id + 1);
            }
            for (int n = in.readInt(); n > 0; n--) {
                String path = ShadowSpenContentBase.readString(in);
                ArrayList<SpenSDoc.SearchData> list = new ArrayList<>();
                for (int m = in.readInt(); m > 0; m--) {
                    list.add(readSearchData(in));
                }
                searchData.put(path, list);
            }
        }
    }

    /** The contents as the document's file and a backup file hold them: count, then type and item. */
    private ArrayList<SpenContentBase> readContents(DataInputStream in) throws Exception {
        ArrayList<SpenContentBase> list = new ArrayList<>();
        for (int n = in.readInt(); n > 0; n--) {
            SpenContentBase content = create(in.readInt());
            ((ShadowSpenContentBase) Shadow.extract(content)).read(in, new File(dataPath));
            list.add(content);
        }
        return list;
    }

    private void writeContents(DataOutputStream out, ArrayList<SpenContentBase> list) throws IOException {
        out.writeInt(list.size());
        for (SpenContentBase content : list) {
            out.writeInt(content.getType());
            ((ShadowSpenContentBase) Shadow.extract(content)).write(out, new File(dataPath));
        }
    }

    private static SpenContentBase create(int type) throws IOException {
        switch (type) {
            case SpenContentBase.TYPE_TEXT: return new SpenContentText();
            case SpenContentBase.TYPE_IMAGE: return new SpenContentImage();
            case SpenContentBase.TYPE_DRAWING: return new SpenContentDrawing();
            case SpenContentBase.TYPE_HANDWRITING: return new SpenContentHandWriting();
            case SpenContentBase.TYPE_WEB: return new SpenContentWeb();
            case SpenContentBase.TYPE_VOICE: return new SpenContentVoice();
            case SpenContentBase.TYPE_PDF: return new SpenContentPdf();
            default: throw new IOException("content type " + type);
        }
    }

    private boolean write(String path, long cTime, long mTime) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            writeContents(out, contents);
            out.writeInt(boundFiles.size());
            for (Map.Entry<Integer, BoundFile> entry : boundFiles.entrySet()) {
                BoundFile bound = entry.getValue();
                out.writeInt(entry.getKey());
                out.writeInt(bound.binds);
                out.writeUTF(bound.source);
                out.writeUTF(bound.kept.getName());
                byte[] bytes = Files.readAllBytes(bound.kept.toPath());
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            out.writeInt(searchData.size());
            for (Map.Entry<String, ArrayList<SpenSDoc.SearchData>> entry : searchData.entrySet()) {
                ShadowSpenContentBase.writeString(out, entry.getKey());
                out.writeInt(entry.getValue().size());
                for (SpenSDoc.SearchData data : entry.getValue()) {
                    writeSearchData(out, data);
                }
            }
        } catch (IOException e) {
            return ShadowSpenContentBase.fail(SpenError.E_IO);
        }
        EndTagUtil endTag = new EndTagUtil(null);
        endTag.setDocumentType(documentType);
        endTag.setFavorite(favorite);
        endTag.setTitle(title.getText());
        endTag.setCreatedTime(cTime > 0 ? cTime : (createdTime > 0 ? createdTime : System.currentTimeMillis()));
        endTag.setModifiedTime(mTime > 0 ? mTime : System.currentTimeMillis());
        try {
            endTag.writeBytes(path, true);
        } catch (IOException e) {
            return ShadowSpenContentBase.fail(SpenError.E_IO);
        }
        createdTime = endTag.getCreatedTime();
        modifiedTime = endTag.getModifiedTime();
        clearChanged();
        return true;
    }

    private void clearChanged() {
        listChanged = false;
        for (SpenContentBase content : contents) {
            content.clearChangedFlag();
        }
        title.clearChangedFlag();
    }

    @Implementation
    protected boolean SDoc_save1(String path) {
        return write(path, 0, 0);
    }

    @Implementation
    protected boolean SDoc_save2(String path, boolean fixCache) {
        return write(path, 0, 0);
    }

    @Implementation
    protected boolean SDoc_save3(String path, long cTime, long mTime) {
        return write(path, cTime, mTime);
    }

    @Implementation
    protected boolean SDoc_save4(String path, boolean fixCache, long cTime, long mTime) {
        return write(path, cTime, mTime);
    }

    /** Saves into the cache file of the document (see SDoc_getCachePath). */
    @Implementation
    protected boolean SDoc_quickSave() {
        return write(SDoc_getCachePath(), 0, 0);
    }

    @Implementation
    protected String SDoc_getCachePath() {
        File dir = new File(dataPath, "SDocCache");
        dir.mkdirs();
        return new File(dir, new File(filePath).getName()).getPath();
    }

    @Implementation
    protected boolean SDoc_close() {
        if (closed) {
            return ShadowSpenContentBase.fail(SpenError.E_ALREADY_CLOSED);
        }
        closed = true;
        for (BoundFile bound : boundFiles.values()) {
            bound.delete();
        }
        if (boundDir != null) {
            boundDir.delete();
        }
        return true;
    }

    @Implementation
    protected boolean SDoc_discard() {
        return SDoc_close();
    }

    @Implementation
    protected boolean SDoc_isClosed() {
        return closed;
    }

    @Implementation
    protected void SDoc_finalize() {
    }

    @Implementation
    protected SpenContentText SDoc_getTitle() {
        return title;
    }

    @Implementation
    protected boolean SDoc_setDocumentType(int type) {
        documentType = type;
        return true;
    }

    @Implementation
    protected int SDoc_getDocumentType() {
        return documentType;
    }

    @Implementation
    protected boolean SDoc_setFavorite(boolean flag) {
        favorite = flag;
        return true;
    }

    @Implementation
    protected boolean SDoc_isFavorite() {
        return favorite;
    }

    @Implementation
    protected long SDoc_getModifiedTime() {
        return modifiedTime;
    }

    @Implementation
    protected long SDoc_getCreatedTime() {
        return createdTime;
    }

    @Implementation
    protected boolean SDoc_appendContent(SpenContentBase content) {
        return SDoc_insertContent(content, contents.size());
    }

    /** Refuses an image past the thumbnail limit (20) and text past the text limit (21). */
    @Implementation
    protected boolean SDoc_insertContent(SpenContentBase content, int index) {
        if (content == null || index < 0 || index > contents.size()) {
            return ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
        }
        if (content.getType() == SpenContentBase.TYPE_IMAGE && thumbnailMaxCount > 0
                && count(SpenContentBase.TYPE_IMAGE) >= thumbnailMaxCount) {
            return ShadowSpenContentBase.fail(E_EXCEED_IMAGE);
        }
        if (content.getType() == SpenContentBase.TYPE_TEXT && textMaxCount > 0
                && SDoc_getTextLength() + content.getLength() > textMaxCount) {
            if (textListener != null) {
                textListener.onExceedSDocTextLimit(realObject, (SpenContentText) content, true);
            }
            return ShadowSpenContentBase.fail(E_EXCEED_TEXT);
        }
        contents.add(index, content);
        listChanged = true;
        for (SpenSDoc.ContentEventListener listener : new ArrayList<>(listeners.values())) {
            listener.onContentAdded(realObject, one(content), one(index));
        }
        return true;
    }

    private static <T> ArrayList<T> one(T item) {
        ArrayList<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private boolean valid(SpenSDoc.CursorInfo at) {
        return at != null && at.index >= 0 && at.index < contents.size()
                && at.pos >= 0 && at.pos <= contents.get(at.index).getLength();
    }

    private static SpenSDoc.CursorInfo copy(SpenSDoc.CursorInfo at) {
        SpenSDoc.CursorInfo info = new SpenSDoc.CursorInfo();
        info.index = at.index;
        info.pos = at.pos;
        return info;
    }

    @Implementation
    protected boolean SDoc_setCursorPosition(SpenSDoc.CursorInfo at) {
        if (!valid(at)) {
            return ShadowSpenContentBase.fail(SpenError.E_OUT_OF_RANGE);
        }
        cursor = copy(at);
        return true;
    }

    @Implementation
    protected SpenSDoc.CursorInfo SDoc_getCursorPosition() {
        return cursor == null ? null : copy(cursor);
    }

    @Implementation
    protected boolean SDoc_clearCursorInfo() {
        cursor = null;
        return true;
    }

    @Implementation
    protected boolean SDoc_SelectRegion(SpenSDoc.CursorInfo begin, SpenSDoc.CursorInfo end) {
        if (!valid(begin) || !valid(end)) {
            return ShadowSpenContentBase.fail(SpenError.E_OUT_OF_RANGE);
        }
        selectionBegin = copy(begin);
        selectionEnd = copy(end);
        return true;
    }

    @Implementation
    protected boolean SDoc_isSelected() {
        return selectionBegin != null;
    }

    @Implementation
    protected SpenSDoc.CursorInfo SDoc_getSelectedRegionBegin() {
        return selectionBegin == null ? null : copy(selectionBegin);
    }

    @Implementation
    protected SpenSDoc.CursorInfo SDoc_getSelectedRegionEnd() {
        return selectionEnd == null ? null : copy(selectionEnd);
    }

    @Implementation
    protected boolean SDoc_clearSelection() {
        selectionBegin = null;
        selectionEnd = null;
        return true;
    }

    @Implementation
    protected boolean SDoc_setContentTextChangedListener(SpenSDoc.ContentTextChangedListener listener) {
        textListener = listener;
        return true;
    }

    /** One listener per cookie: registering a cookie again replaces its listener. */
    @Implementation
    protected boolean SDoc_registContentEventListener(int cookie, SpenSDoc.ContentEventListener listener) {
        listeners.put(cookie, listener);
        return true;
    }

    @Implementation
    protected boolean SDoc_unregistContentEventListener(int cookie) {
        return listeners.remove(cookie) != null || ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
    }

    private int count(int type) {
        int n = 0;
        for (SpenContentBase content : contents) {
            if (content.getType() == type) {
                n++;
            }
        }
        return n;
    }

    @Implementation
    protected int SDoc_getTextLength() {
        int length = 0;
        for (SpenContentBase content : contents) {
            if (content.getType() == SpenContentBase.TYPE_TEXT) {
                length += content.getLength();
            }
        }
        return length;
    }

    @Implementation
    protected boolean SDoc_removeContent(SpenContentBase content) {
        int index = SDoc_getContentIndex(content);
        if (index < 0) {
            return ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
        }
        contents.remove(index);
        listChanged = true;
        for (SpenSDoc.ContentEventListener listener : new ArrayList<>(listeners.values())) {
            listener.onContentRemoved(realObject, one(content), one(index));
        }
        return true;
    }

    @Implementation
    protected boolean SDoc_removeAllContent() {
        contents.clear();
        listChanged = true;
        return true;
    }

    @Implementation
    protected int SDoc_getContentCount() {
        return contents.size();
    }

    @Implementation
    protected SpenContentBase SDoc_getContent(int index) {
        if (index < 0 || index >= contents.size()) {
            ShadowSpenContentBase.fail(SpenError.E_OUT_OF_RANGE);
            return null;
        }
        return contents.get(index);
    }

    @Implementation
    protected ArrayList<SpenContentBase> SDoc_getContentList() {
        return new ArrayList<>(contents);
    }

    /** By identity: the contents' equals compares handles that this host does not hand out. */
    @Implementation
    protected int SDoc_getContentIndex(SpenContentBase content) {
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i) == content) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected boolean SDoc_isContentChanged() {
        if (listChanged || title.isChanged()) {
            return true;
        }
        for (SpenContentBase content : contents) {
            if (content.isChanged()) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected boolean SDoc_clearChangedFlag() {
        clearChanged();
        return true;
    }

    @Implementation
    protected boolean SDoc_setThumbnailMaxCount(int count) {
        thumbnailMaxCount = count;
        return true;
    }

    @Implementation
    protected int SDoc_getThumbnailMaxCount() {
        return thumbnailMaxCount;
    }

    @Implementation
    protected boolean SDoc_setTextMaxCount(int count) {
        textMaxCount = count;
        return true;
    }

    @Implementation
    protected int SDoc_getTextMaxCount() {
        return textMaxCount;
    }

    @Implementation
    protected int SDoc_getThumbnailCount() {
        return count(SpenContentBase.TYPE_IMAGE);
    }

    @Implementation
    protected boolean SDoc_setExtraDataInt(String key, int value) {
        return put("i:" + key, value);
    }

    @Implementation
    protected boolean SDoc_setExtraDataString(String key, String value) {
        return put("s:" + key, value);
    }

    @Implementation
    protected boolean SDoc_setExtraDataByteArray(String key, byte[] data, int length) {
        return put("b:" + key, java.util.Arrays.copyOf(data, length));
    }

    private boolean put(String key, Object value) {
        extraData.put(key, value);
        listChanged = true;
        return true;
    }

    @Implementation
    protected int SDoc_getExtraDataInt(String key) {
        Object value = extraData.get("i:" + key);
        return value == null ? 0 : (Integer) value;
    }

    @Implementation
    protected String SDoc_getExtraDataString(String key) {
        return (String) extraData.get("s:" + key);
    }

    @Implementation
    protected byte[] SDoc_getExtraDataByteArray(String key) {
        return (byte[]) extraData.get("b:" + key);
    }

    @Implementation
    protected boolean SDoc_hasExtraDataInt(String key) {
        return extraData.containsKey("i:" + key);
    }

    @Implementation
    protected boolean SDoc_hasExtraDataString(String key) {
        return extraData.containsKey("s:" + key);
    }

    @Implementation
    protected boolean SDoc_hasExtraDataByteArray(String key) {
        return extraData.containsKey("b:" + key);
    }

    @Implementation
    protected boolean SDoc_removeExtraDataInt(String key) {
        return extraData.remove("i:" + key) != null;
    }

    @Implementation
    protected boolean SDoc_removeExtraDataString(String key) {
        return extraData.remove("s:" + key) != null;
    }

    @Implementation
    protected boolean SDoc_removeExtraDataByteArray(String key) {
        return extraData.remove("b:" + key) != null;
    }

    /** A file bound to the document: the path it was bound from, its copy, and how often it is bound. */
    private static final class BoundFile {
        int binds;
        final String source;
        final File kept;

        BoundFile(int binds, String source, File kept) {
            this.binds = binds;
            this.source = source;
            this.kept = kept;
        }

        /** Deletes the copy and its folder. */
        void delete() {
            kept.delete();
            kept.getParentFile().delete();
        }
    }

    private File boundDir() throws IOException {
        if (boundDir == null) {
            boundDir = Files.createTempDirectory(new File(dataPath).toPath(), "bound").toFile();
        }
        return boundDir;
    }

    /** Copies the file into the document's folder; a missing file is E_IO. */
    @Implementation
    protected int SDoc_bindFile1(String path) {
        if (path == null) {
            ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
            return -1;
        }
        File source = new File(path);
        if (!source.isFile()) {
            ShadowSpenContentBase.fail(SpenError.E_IO);
            return -1;
        }
        int id = nextFileId;
        try {
            File kept = new File(new File(boundDir(), String.valueOf(id)), source.getName());
            kept.getParentFile().mkdirs();
            Files.copy(source.toPath(), kept.toPath());
            boundFiles.put(id, new BoundFile(1, path, kept));
        } catch (IOException e) {
            ShadowSpenContentBase.fail(SpenError.E_IO);
            return -1;
        }
        nextFileId++;
        listChanged = true;
        return id;
    }

    /** Binds a bound file once more; it is let go when released as often as bound. */
    @Implementation
    protected int SDoc_bindFile2(int id) {
        BoundFile bound = boundFiles.get(id);
        if (bound == null) {
            ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
            return -1;
        }
        bound.binds++;
        listChanged = true;
        return id;
    }

    /** By the path bound or the bound file's path; a path not bound is E_IO. */
    @Implementation
    protected boolean SDoc_releaseFile1(String path) {
        if (path == null) {
            return ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
        }
        for (Map.Entry<Integer, BoundFile> entry : boundFiles.entrySet()) {
            if (entry.getValue().source.equals(path) || entry.getValue().kept.getPath().equals(path)) {
                return SDoc_releaseFile2(entry.getKey());
            }
        }
        return ShadowSpenContentBase.fail(SpenError.E_IO);
    }

    @Implementation
    protected boolean SDoc_releaseFile2(int id) {
        BoundFile bound = boundFiles.get(id);
        if (bound == null) {
            return ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
        }
        if (--bound.binds == 0) {
            boundFiles.remove(id);
            bound.delete();
        }
        listChanged = true;
        return true;
    }

    @Implementation
    protected boolean SDoc_clearAllBoundFiles() {
        for (BoundFile bound : boundFiles.values()) {
            bound.delete();
        }
        boundFiles.clear();
        listChanged = true;
        return true;
    }

    @Implementation
    protected String SDoc_getBoundFilePath(int id) {
        BoundFile bound = boundFiles.get(id);
        if (bound == null) {
            ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
            return null;
        }
        return bound.kept.getPath();
    }

    /** Writes the items as the document's file does; a file that can't be written is E_IO. */
    @Implementation
    protected boolean SDoc_backupContentList(ArrayList<SpenContentBase> list, String path) {
        if (list == null || path == null) {
            return ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            writeContents(out, list);
        } catch (IOException e) {
            return ShadowSpenContentBase.fail(SpenError.E_IO);
        }
        return true;
    }

    /** The backed-up items as new items; a missing or short file is E_IO. */
    @Implementation
    protected ArrayList<SpenContentBase> SDoc_restoreContentList(String path) {
        if (path == null) {
            ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            return readContents(in);
        } catch (IOException e) {
            ShadowSpenContentBase.fail(SpenError.E_IO);
        } catch (Exception e) {
            ShadowSpenContentBase.fail(SpenError.E_UNSUPPORTED_TYPE);
        }
        return null;
    }

    @Implementation
    protected boolean SDoc_setSearchData(ArrayList<SpenSDoc.SearchData> list) {
        return SDoc_setSearchData2(null, list);
    }

    @Implementation
    protected ArrayList<SpenSDoc.SearchData> SDoc_getSearchData() {
        return SDoc_getSearchData2(null);
    }

    /** Keeps a copy of the list for the file path; a null list removes it. */
    @Implementation
    protected boolean SDoc_setSearchData2(String path, ArrayList<SpenSDoc.SearchData> list) {
        if (list == null) {
            searchData.remove(path);
        } else {
            ArrayList<SpenSDoc.SearchData> kept = new ArrayList<>();
            for (SpenSDoc.SearchData data : list) {
                kept.add(copy(data));
            }
            searchData.put(path, kept);
        }
        listChanged = true;
        return true;
    }

    @Implementation
    protected ArrayList<SpenSDoc.SearchData> SDoc_getSearchData2(String path) {
        ArrayList<SpenSDoc.SearchData> list = new ArrayList<>();
        ArrayList<SpenSDoc.SearchData> kept = searchData.get(path);
        if (kept != null) {
            for (SpenSDoc.SearchData data : kept) {
                list.add(copy(data));
            }
        }
        return list;
    }

    private static SpenSDoc.SearchData copy(SpenSDoc.SearchData data) {
        SpenSDoc.SearchData copy = new SpenSDoc.SearchData();
        copy.hasVisualCue = data.hasVisualCue;
        copy.rect = data.rect == null ? null : new Rect(data.rect);
        copy.text = data.text;
        copy.filePath = data.filePath;
        copy.pageWidth = data.pageWidth;
        copy.customData = data.customData == null ? null : new HashMap<>(data.customData);
        return copy;
    }

    private static void writeSearchData(DataOutputStream out, SpenSDoc.SearchData data) throws IOException {
        out.writeBoolean(data.hasVisualCue);
        ShadowSpenContentBase.writeRect(out, data.rect);
        ShadowSpenContentBase.writeString(out, data.text);
        ShadowSpenContentBase.writeString(out, data.filePath);
        out.writeInt(data.pageWidth);
        out.writeInt(data.customData == null ? -1 : data.customData.size());
        if (data.customData != null) {
            for (Map.Entry<Integer, String> entry : data.customData.entrySet()) {
                out.writeInt(entry.getKey());
                ShadowSpenContentBase.writeString(out, entry.getValue());
            }
        }
    }

    private static SpenSDoc.SearchData readSearchData(DataInputStream in) throws IOException {
        SpenSDoc.SearchData data = new SpenSDoc.SearchData();
        data.hasVisualCue = in.readBoolean();
        data.rect = ShadowSpenContentBase.readRect(in);
        data.text = ShadowSpenContentBase.readString(in);
        data.filePath = ShadowSpenContentBase.readString(in);
        data.pageWidth = in.readInt();
        int count = in.readInt();
        if (count >= 0) {
            data.customData = new HashMap<>();
            for (int n = count; n > 0; n--) {
                data.customData.put(in.readInt(), ShadowSpenContentBase.readString(in));
            }
        }
        return data;
    }

    /** Whether a voice item's recorded file has the name (compared by file name). */
    @Implementation
    protected boolean SDoc_findVoiceName(String name) {
        if (name == null) {
            return false;
        }
        for (SpenContentBase content : contents) {
            String file = content.getType() == SpenContentBase.TYPE_VOICE
                    ? ((SpenContentVoice) content).getAttachedFile() : null;
            if (file != null && new File(file).getName().equals(new File(name).getName())) {
                return true;
            }
        }
        return false;
    }

    /** The name if no voice item uses it, else the name with _1, _2, ... before its extension. */
    @Implementation
    protected String SDoc_getNewVoiceName(String name) {
        if (name == null) {
            ShadowSpenContentBase.fail(SpenError.E_INVALID_ARG);
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot <= name.lastIndexOf(File.separatorChar)) {
            dot = name.length();
        }
        String candidate = name;
        for (int n = 1; SDoc_findVoiceName(candidate); n++) {
            candidate = name.substring(0, dot) + "_" + n + name.substring(dot);
        }
        return candidate;
    }
}
