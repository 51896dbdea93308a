package stubs.handwriting;

import com.samsung.android.sdk.handwriting.document.impl.tools.DLAJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the document-analysis library SPenRecognizerDocument (a native host that can't be
 * had): a classifier initialized from non-empty model data gets a handle, so the SDK analyzer goes
 * on. Every other DLAJNI native keeps Robolectric's default value (no result groups).
 */
@Implements(value = DLAJNI.class, isInAndroidSdk = false)
public class ShadowDLAJNI {
    private static long nextHandle = 1;

    @Implementation
    protected static synchronized long DLAClassifier_init__SWIG_1(byte[] data) {
        return (data == null || data.length == 0) ? 0 : nextHandle++;
    }
}
