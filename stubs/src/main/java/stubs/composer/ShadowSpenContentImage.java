/*
 * Adds the paragraph number and ratio after the base fields in the file record, and both of their
 * setters mark the item changed.
 */
package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenContentImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the composer engine's image item (native, absent here): the paragraph it is placed
 * at and its ratio; its thumbnail is the base item's.
 */
@Implements(value = SpenContentImage.class, isInAndroidSdk = false)
public class ShadowSpenContentImage extends ShadowSpenContentBase {
    private int paragraphNumber;
    private float ratio;

    @Override
    void write(DataOutputStream out, File dir) throws IOException {
        super.write(out, dir);
        out.writeInt(paragraphNumber);
        out.writeFloat(ratio);
    }

    @Override
    void read(DataInputStream in, File dir) throws Exception {
        super.read(in, dir);
        paragraphNumber = in.readInt();
        ratio = in.readFloat();
    }

    @Implementation
    protected boolean ContentImage_setParagraphNumber(int index) {
        paragraphNumber = index;
        changed = true;
        return true;
    }

    @Implementation
    protected int ContentImage_getParagraphNumber() {
        return paragraphNumber;
    }

    @Implementation
    protected boolean ContentImage_setRatio(float value) {
        ratio = value;
        changed = true;
        return true;
    }

    @Implementation
    protected float ContentImage_getRatio() {
        return ratio;
    }
}
