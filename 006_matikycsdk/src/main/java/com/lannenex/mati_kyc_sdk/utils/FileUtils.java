/*
 * Gives the SDK a private folder under the app's files dir and turns picked Uris into readable
 * file paths, copying content into that folder when needed. getPath calls getStorageDir itself, so
 * the folder exists before a copy is written.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String STORAGE_DIR = "mati_global_id_sdk";

    /**
     * The SDK's own folder in the app's files dir, created when missing. It is the folder the
     * FileProvider shares.
     */
    public static File getStorageDir(Context pContext) {
        File dir = new File(pContext.getFilesDir(), STORAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A file path for a picked Uri: a file Uri gives its own path; a content Uri is copied into
     * the storage dir and gives the copy's path. Null when the content cannot be read.
     */
    public static String getPath(Context pContext, Uri pUri) {
        if (ContentResolver.SCHEME_FILE.equals(pUri.getScheme())) {
            return pUri.getPath();
        }
        ContentResolver resolver = pContext.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(pUri));
        // The copy always gets the same name, so each pick overwrites the last one; an unknown
        // MIME type falls back to a "jpg" extension.
        File file = new File(getStorageDir(pContext), "picked." + (extension == null ? "jpg" : extension));
        try (InputStream in = resolver.openInputStream(pUri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException pE) {
            // A revoked read permission surfaces as SecurityException and, like an I/O error,
            // yields null.
            pE.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
