package app;

import android.content.Context;

import com.samsung.android.sdk.composer.SpenAnalyticsListener;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.SpenSDocFile;
import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;

import java.io.File;

/**
 * The host app's part for 013 (composer: the note editor).
 */
class Start013Composer {
    static void start(Context context) {
        String path = new File(context.getFilesDir(), "start.sdoc").getPath();
        Start.step("013 SpenSDoc: new note, text, save locked, close", () -> {
            SpenSDoc doc = new SpenSDoc(context, path, null, 0);
            doc.getTitle().setText("Start note");
            SpenContentText text = new SpenContentText();
            text.setText("call Kim at 10:30");
            doc.appendContent(text);
            doc.setDocumentType(1);
            doc.save(path, "pw");
            doc.close();
            return new File(path).length() + " bytes";
        });
        Start.step("013 SpenSDocFile: title, locked, encrypted", () -> SpenSDocFile.getTitle(path)
                + ", locked " + SpenSDocFile.isLocked(path) + ", encrypted " + SpenSDocFile.isEncrypted(path));
        Start.step("013 SpenSDoc: open locked note with a wrong password", () -> {
            try {
                new SpenSDoc(context, path, "nope", 0);
                return "opened";
            } catch (SpenSDocInvalidPasswordException e) {
                return "refused: " + e.getMessage();
            }
        });
        Start.step("013 SpenSDoc: open locked note, read, close", () -> {
            SpenSDoc doc = new SpenSDoc(context, path, "pw", 0);
            String result = doc.getContentCount() + " content(s): " + doc.getContent(0).getText();
            doc.close();
            return result;
        });
        Start.step("013 SpenSDocFile.unlock", () -> {
            SpenSDocFile.unlock(path, "pw");
            return "locked " + SpenSDocFile.isLocked(path);
        });
        Start.step("013 SpenAnalyticsUtil: log to the host listener", () -> {
            StringBuilder log = new StringBuilder();
            SpenAnalyticsUtil.getInstance().setListener(new SpenAnalyticsListener() {
                public void onInsertLog(String screen) { log.append(screen); }
                public void onInsertLog(String screen, String event) { log.append(screen).append('/').append(event); }
                public void onInsertLog(String screen, String event, int value) { log.append(screen).append('/').append(event).append('=').append(value); }
                public void onInsertLog(String screen, String event, String detail) { log.append(screen).append('/').append(event).append(':').append(detail); }
                public void onInsertLog(String screen, String event, String detail, int value) { log.append(screen).append('/').append(event).append(':').append(detail).append('=').append(value); }
            });
            SpenAnalyticsUtil.getInstance().insertLog(411, 4100, 1);
            SpenAnalyticsUtil.getInstance().setListener(null);
            return log.toString();
        });
    }
}
