/*
 * Each query re-reads and parses the file's end tag on every call, so nothing is cached between
 * calls. A missing file or a failed parse records an error through ShadowSpenContentBase.fail and
 * gives -1, null or false. SDocFile_setFavorite writes the tag back in place with the favorite
 * flag changed and both timestamps set to the values it just read.
 */
package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenSDocFile;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.util.EndTagUtil;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the composer engine's file queries (native, absent here): each reads the SDoc
 * end tag of the file with the composer's own EndTagUtil. A failure leaves E_IO (no such file),
 * E_UNSUPPORTED_TYPE or E_UNSUPPORTED_VERSION for SpenError.
 */
@Implements(value = SpenSDocFile.class, isInAndroidSdk = false)
public class ShadowSpenSDocFile {

    private static EndTagUtil parse(String path, boolean checkVersion) {
        if (path == null || !new File(path).isFile()) {
            ShadowSpenContentBase.fail(SpenError.E_IO);
            return null;
        }
        EndTagUtil endTag = new EndTagUtil(null);
        try {
            endTag.parse(path, checkVersion);
            return endTag;
        } catch (SpenSDocUnsupportedVersionException e) {
            ShadowSpenContentBase.fail(SpenError.E_UNSUPPORTED_VERSION);
        } catch (SpenSDocUnsupportedFileException | IOException | RuntimeException e) {
            ShadowSpenContentBase.fail(SpenError.E_UNSUPPORTED_TYPE);
        }
        return null;
    }

    @Implementation
    protected static long SDocFile_getModifiedTime(String path, boolean checkVersion) {
        EndTagUtil endTag = parse(path, checkVersion);
        return endTag == null ? -1 : endTag.getModifiedTime();
    }

    @Implementation
    protected static long SDocFile_getCreatedTime(String path, boolean checkVersion) {
        EndTagUtil endTag = parse(path, checkVersion);
        return endTag == null ? -1 : endTag.getCreatedTime();
    }

    @Implementation
    protected static boolean SDocFile_checkValidity(String path) {
        return parse(path, true) != null;
    }

    @Implementation
    protected static int SDocFile_getDocumentType(String path) {
        EndTagUtil endTag = parse(path, true);
        return endTag == null ? -1 : endTag.getDocumentType();
    }

    @Implementation
    protected static String SDocFile_getTitle(String path, boolean checkVersion) {
        EndTagUtil endTag = parse(path, checkVersion);
        return endTag == null ? null : endTag.getTitle();
    }

    @Implementation
    protected static boolean SDocFile_isFavorite(String path) {
        EndTagUtil endTag = parse(path, true);
        return endTag != null && endTag.isFavorite();
    }

    @Implementation
    protected static boolean SDocFile_setFavorite(String path, boolean flag) {
        EndTagUtil endTag = parse(path, true);
        if (endTag == null) {
            return false;
        }
        endTag.setFavorite(flag);
        endTag.setCreatedTime(endTag.getCreatedTime());
        endTag.setModifiedTime(endTag.getModifiedTime());
        try {
            endTag.update(path);
            return true;
        } catch (IOException e) {
            return ShadowSpenContentBase.fail(SpenError.E_IO);
        }
    }

    @Implementation
    protected static boolean SDocFile_isLocked(String path) {
        EndTagUtil endTag = parse(path, true);
        return endTag != null && endTag.getDocumentType() == 1;
    }

    @Implementation
    protected static boolean SDocFile_isEncrypted(String path) {
        EndTagUtil endTag = parse(path, true);
        return endTag != null && endTag.isEncrypted();
    }

    @Implementation
    protected static int SDocFile_getFormatVersion(String path) {
        EndTagUtil endTag = parse(path, true);
        return endTag == null ? -1 : endTag.getCurrentFormatVersion();
    }

    @Implementation
    protected static long SDocFile_getUncompressedSize(String path) {
        EndTagUtil endTag = parse(path, true);
        return endTag == null ? -1 : endTag.getUncompressedSize();
    }
}
