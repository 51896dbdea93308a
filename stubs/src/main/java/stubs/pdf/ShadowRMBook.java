package stubs.pdf;

import com.peldevo.rmsdk.pdfviewer.jni.RMBook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Vector;

/**
 * Stand-in for the PDF engine library dlpdfviewer-jni (a native host that can't be had): it gives
 * a created document a handle and reports a load as finished, so the reader's Java side goes on.
 * Every other native of RMBook keeps Robolectric's default value.
 */
@Implements(value = RMBook.class, isInAndroidSdk = false)
public class ShadowRMBook {
    private static long nextHandle = 1;

    @RealObject private RMBook book;

    @Implementation
    protected void createDocumentNative(String fileURL, String mimeType, float dpi) {
        ReflectionHelpers.setField(book, "mNativeHandle", nextHandle++);
    }

    @Implementation
    protected void loadNative(long nativeHandle) {
        ReflectionHelpers.callInstanceMethod(book, "loadingFinished",
                ClassParameter.from(boolean.class, nativeHandle != 0),
                ClassParameter.from(Vector.class, new Vector<String>()));
    }

    @Implementation
    protected boolean createRendererNative(long nativeHandle) {
        return nativeHandle != 0;
    }
}
