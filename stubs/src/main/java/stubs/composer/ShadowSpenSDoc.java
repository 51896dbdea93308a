package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentDrawing;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.SpenContentImage;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.document.SpenContentWeb;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the composer engine's document (native, absent here). It keeps the content list,
 * the title, the type and the extra data in Java. Its file is the list of contents (type and
 * what callers set on each, see ShadowSpenContentBase.write) followed by the SDoc end tag, which EndTagUtil writes and reads; a locked
 * document's file is encrypted by the composer's own LockUtil around it. The engine works in
 * SPenSDK30 under the app's files folder.
 */
@Implements(value = SpenSDoc.class, isInAndroidSdk = false)
public class ShadowSpenSDoc {
    private static final int E_EXCEED_IMAGE = 20;
    private static final int E_EXCEED_TEXT = 21;

    @RealObject
    private SpenSDoc realObject;
    private final ArrayList<SpenContentBase> contents = new ArrayList<>();
    private final HashMap<Integer, SpenSDoc.ContentEventListener> listeners = new HashMap<>();
    private final HashMap<String, Object> extraData = new HashMap<>();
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
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                SpenContentBase content = create(in.readInt());
                ((ShadowSpenContentBase) Shadow.extract(content)).read(in, new File(dataPath));
                contents.add(content);
            }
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
            case SpenContentBase.TYPE_PDF: return new com.samsung.android.sdk.composer.document.SpenContentPdf();
            default: throw new IOException("content type " + type);
        }
    }

    private boolean write(String path, long cTime, long mTime) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt(contents.size());
            for (SpenContentBase content : contents) {
                out.writeInt(content.getType());
                ((ShadowSpenContentBase) Shadow.extract(content)).write(out, new File(dataPath));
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
}
