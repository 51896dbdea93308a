/*
 * Extends the base item's file record with the object rect, the attached path, the thumbnail list,
 * the background pattern, the action links, the link state and the pen note, which read takes back
 * in the same order. Each list is written as a count, with -1 for null, so null and empty lists
 * both survive the round trip. Unlike the drawing and PDF kinds, attachFile here takes any
 * non-null path without checking that a file exists, and stores only the string. The list setters
 * and getters copy the list itself but not its ActionLinkData items.
 */
package stubs.composer;

import android.graphics.RectF;

import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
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
    private String attachedFile;
    private ArrayList<String> thumbnailPaths;
    private int backgroundPattern;
    private ArrayList<SpenContentHandWriting.ActionLinkData> actionLinks;
    private int actionLinkState;

    @Override
    void write(DataOutputStream out, File dir) throws IOException {
        super.write(out, dir);
        writeRectF(out, objectRect);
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
        writeNoteDoc(out, dir);
    }

    @Override
    void read(DataInputStream in, File dir) throws Exception {
        super.read(in, dir);
        objectRect = readRectF(in);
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
        readNoteDoc(in, dir);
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
        return createNoteDoc(width, height);
    }

    @Implementation
    protected SpenNoteDoc ContentHandWriting_getNoteDoc() {
        return noteDoc;
    }

    @Implementation
    protected boolean ContentHandWriting_deleteNoteDoc() {
        return deleteNoteDoc();
    }

    @Implementation
    protected boolean ContentHandWriting_setObjectRect(RectF rect) {
        return setObjectRect(rect);
    }

    @Implementation
    protected RectF ContentHandWriting_getObjectRect() {
        return getObjectRect();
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
