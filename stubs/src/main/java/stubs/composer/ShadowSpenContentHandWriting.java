package stubs.composer;

import android.graphics.RectF;

import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the composer engine's handwriting item (native, absent here): it holds the pen
 * note document (the pen part's SpenNoteDoc) that the item draws, one at a time, and what callers
 * set on it (object rect, attached file, thumbnails, background pattern, action links). In the
 * document's file the pen note is kept as the note file it saves.
 */
@Implements(value = SpenContentHandWriting.class, isInAndroidSdk = false)
public class ShadowSpenContentHandWriting extends ShadowSpenContentBase {
    private SpenNoteDoc noteDoc;
    private RectF objectRect;
    private String attachedFile;
    private ArrayList<String> thumbnailPaths;
    private int backgroundPattern;
    private ArrayList<SpenContentHandWriting.ActionLinkData> actionLinks;
    private int actionLinkState;

    @Override
    void write(DataOutputStream out, File dir) throws IOException {
        super.write(out, dir);
        out.writeBoolean(objectRect != null);
        if (objectRect != null) {
            out.writeFloat(objectRect.left);
            out.writeFloat(objectRect.top);
            out.writeFloat(objectRect.right);
            out.writeFloat(objectRect.bottom);
        }
        writeString(out, attachedFile);
        out.writeInt(thumbnailPaths == null ? -1 : thumbnailPaths.size());
        if (thumbnailPaths != null) {
            for (String path : thumbnailPaths) {
                writeString(out, path);
            }
        }
        out.writeInt(backgroundPattern);
        out.writeInt(actionLinks == null ? -1 : actionLinks.size());
        if (actionLinks != null) {
            for (SpenContentHandWriting.ActionLinkData link : actionLinks) {
                writeLink(out, link);
            }
        }
        out.writeInt(actionLinkState);
        out.writeBoolean(noteDoc != null);
        if (noteDoc != null) {
            File note = File.createTempFile("note", ".spd", dir);
            try {
                noteDoc.save(note.getPath());
                byte[] bytes = Files.readAllBytes(note.toPath());
                out.writeInt(noteDoc.getWidth());
                out.writeInt(bytes.length);
                out.write(bytes);
            } finally {
                note.delete();
            }
        }
    }

    @Override
    void read(DataInputStream in, File dir) throws Exception {
        super.read(in, dir);
        objectRect = in.readBoolean() ? new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()) : null;
        attachedFile = readString(in);
        int count = in.readInt();
        thumbnailPaths = count < 0 ? null : new ArrayList<>();
        for (int i = 0; i < count; i++) {
            thumbnailPaths.add(readString(in));
        }
        backgroundPattern = in.readInt();
        count = in.readInt();
        actionLinks = count < 0 ? null : new ArrayList<>();
        for (int i = 0; i < count; i++) {
            actionLinks.add(readLink(in));
        }
        actionLinkState = in.readInt();
        if (in.readBoolean()) {
            int width = in.readInt();
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            File note = File.createTempFile("note", ".spd", dir);
            try {
                Files.write(note.toPath(), bytes);
                noteDoc = new SpenNoteDoc(RuntimeEnvironment.getApplication(), note.getPath(), width,
                        SpenNoteDoc.MODE_WRITABLE);
            } finally {
                note.delete();
            }
        }
    }

    private static void writeLink(DataOutputStream out, SpenContentHandWriting.ActionLinkData link) throws IOException {
        out.writeInt(link.linkType);
        writeString(out, link.linkStr);
        writeRect(out, link.strokeRect);
        out.writeInt(link.pageWidth);
        writeRect(out, link.firstCharRect);
        writeRect(out, link.lastCharRect);
        out.writeInt(link.handleList == null ? -1 : link.handleList.size());
        if (link.handleList != null) {
            for (int handle : link.handleList) {
                out.writeInt(handle);
            }
        }
        out.writeInt(link.customData == null ? -1 : link.customData.size());
        if (link.customData != null) {
            for (Map.Entry<Integer, String> entry : link.customData.entrySet()) {
                out.writeInt(entry.getKey());
                writeString(out, entry.getValue());
            }
        }
    }

    private static SpenContentHandWriting.ActionLinkData readLink(DataInputStream in) throws IOException {
        SpenContentHandWriting.ActionLinkData link = new SpenContentHandWriting.ActionLinkData();
        link.linkType = in.readInt();
        link.linkStr = readString(in);
        link.strokeRect = readRect(in);
        link.pageWidth = in.readInt();
        link.firstCharRect = readRect(in);
        link.lastCharRect = readRect(in);
        int count = in.readInt();
        link.handleList = count < 0 ? null : new ArrayList<>();
        for (int i = 0; i < count; i++) {
            link.handleList.add(in.readInt());
        }
        count = in.readInt();
        link.customData = count < 0 ? null : new HashMap<>();
        for (int i = 0; i < count; i++) {
            link.customData.put(in.readInt(), readString(in));
        }
        return link;
    }

    @Implementation
    protected SpenNoteDoc ContentHandWriting_createNoteDoc(String dir, int width, int height) {
        if (noteDoc != null) {
            fail(SpenError.E_ALREADY);
            return null;
        }
        try {
            noteDoc = new SpenNoteDoc(RuntimeEnvironment.getApplication(), width, height);
        } catch (IOException e) {
            fail(SpenError.E_IO);
            return null;
        }
        changed = true;
        return noteDoc;
    }

    @Implementation
    protected SpenNoteDoc ContentHandWriting_getNoteDoc() {
        return noteDoc;
    }

    @Implementation
    protected boolean ContentHandWriting_deleteNoteDoc() {
        if (noteDoc == null) {
            return fail(SpenError.E_INVALID_STATE);
        }
        noteDoc.discard();
        noteDoc = null;
        changed = true;
        return true;
    }

    @Implementation
    protected boolean ContentHandWriting_setObjectRect(RectF rect) {
        if (rect == null) {
            return fail(SpenError.E_INVALID_ARG);
        }
        objectRect = new RectF(rect);
        changed = true;
        return true;
    }

    @Implementation
    protected RectF ContentHandWriting_getObjectRect() {
        return objectRect == null ? null : new RectF(objectRect);
    }

    @Implementation
    protected boolean ContentHandWriting_attachFile(String path) {
        if (path == null) {
            return fail(SpenError.E_INVALID_ARG);
        }
        attachedFile = path;
        changed = true;
        return true;
    }

    @Implementation
    protected String ContentHandWriting_getAttachedFile() {
        return attachedFile;
    }

    @Implementation
    protected boolean ContentHandWriting_setThumbnailPathList(ArrayList<String> paths) {
        thumbnailPaths = paths == null ? null : new ArrayList<>(paths);
        changed = true;
        return true;
    }

    @Implementation
    protected ArrayList<String> ContentHandWriting_getThumbnailPathList() {
        return thumbnailPaths == null ? null : new ArrayList<>(thumbnailPaths);
    }

    @Implementation
    protected boolean ContentHandWriting_setBackgroundPattern(int pattern) {
        backgroundPattern = pattern;
        changed = true;
        return true;
    }

    @Implementation
    protected int ContentHandWriting_getBackgroundPattern() {
        return backgroundPattern;
    }

    @Implementation
    protected boolean ContentHandWriting_setActionLinkData(ArrayList<SpenContentHandWriting.ActionLinkData> links) {
        actionLinks = links == null ? null : new ArrayList<>(links);
        changed = true;
        return true;
    }

    @Implementation
    protected ArrayList<SpenContentHandWriting.ActionLinkData> ContentHandWriting_getActionLinkData() {
        return actionLinks == null ? null : new ArrayList<>(actionLinks);
    }

    @Implementation
    protected boolean ContentHandWriting_setActionLinkDataState(int status) {
        actionLinkState = status;
        return true;
    }

    @Implementation
    protected int ContentHandWriting_getActionLinkDataState() {
        return actionLinkState;
    }
}
