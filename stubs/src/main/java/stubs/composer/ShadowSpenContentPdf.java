package stubs.composer;

import android.graphics.RectF;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentPdf;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenPdfDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the composer engine's PDF item (native, absent here): its object rect, the PDF and
 * SPD files attached to it, its thumbnail count, and the pen note (the pen part's SpenNoteDoc) that
 * its SpenPdfDoc lies over, one at a time. The attached files go into the document's file and come
 * back as copies in the engine's folder; the pen note is kept as the note file it saves.
 */
@Implements(value = SpenContentPdf.class, isInAndroidSdk = false)
public class ShadowSpenContentPdf extends ShadowSpenContentBase {
    @RealObject
    private SpenContentPdf realObject;
    private String pdfFile;
    private String spdFile;
    private int thumbnailCount;

    @Override
    void write(DataOutputStream out, File dir) throws IOException {
        super.write(out, dir);
        writeRectF(out, objectRect);
        writeFile(out, pdfFile);
        writeFile(out, spdFile);
        out.writeInt(thumbnailCount);
        writeNoteDoc(out, dir);
    }

    /** The item's SpenPdfDoc saves its page map into the note with it. */
    @Override
    void saveNoteDoc(String path) throws IOException {
        SpenPdfDoc pdfDoc = ReflectionHelpers.getField(realObject, "mPdfDoc");
        if (pdfDoc != null) {
            pdfDoc.save(path, false);
        } else {
            super.saveNoteDoc(path);
        }
    }

    @Override
    void read(DataInputStream in, File dir) throws Exception {
        super.read(in, dir);
        objectRect = readRectF(in);
        pdfFile = readFile(in, dir);
        spdFile = readFile(in, dir);
        thumbnailCount = in.readInt();
        readNoteDoc(in, dir);
    }

    @Implementation
    protected boolean ContentPdf_init() {
        return true;
    }

    @Implementation
    protected boolean ContentPdf_setObjectRect(RectF rect) {
        return setObjectRect(rect);
    }

    @Implementation
    protected RectF ContentPdf_getObjectRect() {
        return getObjectRect();
    }

    /** The file must be there: the item keeps it in the document. */
    @Implementation
    protected boolean ContentPdf_attachPdfFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return fail(SpenError.E_INVALID_ARG);
        }
        pdfFile = path;
        changed = true;
        return true;
    }

    @Implementation
    protected String ContentPdf_getAttachedPdfFile() {
        return pdfFile;
    }

    /** As the PDF file. */
    @Implementation
    protected boolean ContentPdf_attachSpdFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return fail(SpenError.E_INVALID_ARG);
        }
        spdFile = path;
        changed = true;
        return true;
    }

    @Implementation
    protected String ContentPdf_getAttachedSpdFile() {
        return spdFile;
    }

    @Implementation
    protected boolean ContentPdf_setThumbnailCount(int count) {
        thumbnailCount = count;
        changed = true;
        return true;
    }

    @Implementation
    protected int ContentPdf_getThumbnailCount() {
        return thumbnailCount;
    }

    /** Takes what was set on the source; each item keeps its own pen note. */
    @Implementation
    protected boolean ContentPdf_copy(SpenContentBase source) {
        ShadowSpenContentPdf pdf = Shadow.extract(source);
        copy(pdf);
        pdfFile = pdf.pdfFile;
        spdFile = pdf.spdFile;
        thumbnailCount = pdf.thumbnailCount;
        return true;
    }

    /** A new pen note of width x height; dir is the app's folder the engine works in. */
    @Implementation
    protected SpenNoteDoc ContentPdf_createPdfDoc(String dir, int width, int height) {
        // a second pen note is refused before the size and folder are looked at
        if (noteDoc == null && (width <= 0 || height <= 0)) {
            fail(SpenError.E_INVALID_ARG);
            return null;
        }
        if (noteDoc == null && !new File(dir).isDirectory()) {
            fail(SpenError.E_IO);
            return null;
        }
        return createNoteDoc(width, height);
    }

    @Implementation
    protected SpenNoteDoc ContentPdf_getPdfDoc() {
        return noteDoc;
    }

    @Implementation
    protected boolean ContentPdf_deletePdfDoc() {
        return deleteNoteDoc();
    }

    /** Whether a page of the pen note holds an image object (on its current layer). */
    @Implementation
    protected boolean ContentPdf_isImageIncluded() {
        for (int i = 0; noteDoc != null && i < noteDoc.getPageCount(); i++) {
            for (SpenObjectBase object : noteDoc.getPage(i).getObjectList()) {
                if (object instanceof SpenObjectImage) {
                    return true;
                }
            }
        }
        return false;
    }
}
