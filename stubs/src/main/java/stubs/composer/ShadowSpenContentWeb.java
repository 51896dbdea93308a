/*
 * Keeps the web item's three strings and image type id in fields, streamed after the base fields
 * in one order for write and read; each setter marks the item changed, and copy also takes all
 * four values from the source's shadow.
 */
package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentWeb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the composer engine's web (link card) item (native, absent here): the page's title,
 * body, URI and image type id.
 */
@Implements(value = SpenContentWeb.class, isInAndroidSdk = false)
public class ShadowSpenContentWeb extends ShadowSpenContentBase {
    private String title;
    private String body;
    private String uri;
    private int imageTypeId;

    @Override
    void write(DataOutputStream out, File dir) throws IOException {
        super.write(out, dir);
        writeString(out, title);
        writeString(out, body);
        writeString(out, uri);
        out.writeInt(imageTypeId);
    }

    @Override
    void read(DataInputStream in, File dir) throws Exception {
        super.read(in, dir);
        title = readString(in);
        body = readString(in);
        uri = readString(in);
        imageTypeId = in.readInt();
    }

    @Implementation
    protected boolean ContentWeb_setTitle(String value) {
        title = value;
        changed = true;
        return true;
    }

    @Implementation
    protected String ContentWeb_getTitle() {
        return title;
    }

    @Implementation
    protected boolean ContentWeb_setBody(String value) {
        body = value;
        changed = true;
        return true;
    }

    @Implementation
    protected String ContentWeb_getBody() {
        return body;
    }

    @Implementation
    protected boolean ContentWeb_setUri(String value) {
        uri = value;
        changed = true;
        return true;
    }

    @Implementation
    protected String ContentWeb_getUri() {
        return uri;
    }

    @Implementation
    protected boolean ContentWeb_setImageTypeId(int typeId) {
        imageTypeId = typeId;
        changed = true;
        return true;
    }

    @Implementation
    protected int ContentWeb_getImageTypeId() {
        return imageTypeId;
    }

    @Implementation
    protected boolean ContentWeb_copy(SpenContentBase source) {
        ShadowSpenContentWeb web = Shadow.extract(source);
        copy(web);
        title = web.title;
        body = web.body;
        uri = web.uri;
        imageTypeId = web.imageTypeId;
        return true;
    }
}
