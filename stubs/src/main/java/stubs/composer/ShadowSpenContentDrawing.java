package stubs.composer;

import android.graphics.RectF;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentDrawing;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the composer engine's drawing item (native, absent here): its object rect, the
 * drawing file attached to it and its ratio to the original. The attached file goes into the
 * document's file and comes back as a copy in the engine's folder.
 */
@Implements(value = SpenContentDrawing.class, isInAndroidSdk = false)
public class ShadowSpenContentDrawing extends ShadowSpenContentBase {
    private String attachedFile;
    private float ratio;

    @Override
    void write(DataOutputStream out, File dir) throws IOException {
        super.write(out, dir);
        writeRectF(out, objectRect);
        writeFile(out, attachedFile);
        out.writeFloat(ratio);
    }

    @Override
    void read(DataInputStream in, File dir) throws Exception {
        super.read(in, dir);
        objectRect = readRectF(in);
        attachedFile = readFile(in, dir);
        ratio = in.readFloat();
    }

    @Implementation
    protected boolean ContentDrawing_setObjectRect(RectF rect) {
        return setObjectRect(rect);
    }

    @Implementation
    protected RectF ContentDrawing_getObjectRect() {
        return getObjectRect();
    }

    /** The file must be there: the item keeps it in the document. */
    @Implementation
    protected boolean ContentDrawing_attachFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return fail(SpenError.E_INVALID_ARG);
        }
        attachedFile = path;
        changed = true;
        return true;
    }

    @Implementation
    protected String ContentDrawing_getAttachedFile() {
        return attachedFile;
    }

    @Implementation
    protected boolean ContentDrawing_setRatio(float value) {
        ratio = value;
        changed = true;
        return true;
    }

    @Implementation
    protected float ContentDrawing_getRatio() {
        return ratio;
    }

    @Implementation
    protected boolean ContentDrawing_copy(SpenContentBase source) {
        ShadowSpenContentDrawing drawing = Shadow.extract(source);
        copy(drawing);
        attachedFile = drawing.attachedFile;
        ratio = drawing.ratio;
        return true;
    }
}
