package app;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.io.File;

/**
 * The host app's part for 013 (pen packages, part 2: document model, views and controls).
 */
class Start013Doc {
    static void start(Context context) {
        Start.step("013 SpenNoteDoc: create, append page, save, reopen, close", () -> {
            SpenNoteDoc note = new SpenNoteDoc(context, 1080, 1920);
            SpenPageDoc page = note.appendPage();
            SpenObjectStroke stroke = new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen");
            stroke.addPoint(new PointF(100, 100), 0.5f, 0);
            stroke.addPoint(new PointF(300, 200), 0.8f, 16);
            page.appendObject(stroke);
            String path = new File(context.getFilesDir(), "start.spd").getPath();
            note.save(path);
            note.close();
            SpenNoteDoc reopened = new SpenNoteDoc(context, path, 1080, SpenNoteDoc.MODE_WRITABLE);
            SpenPageDoc back = reopened.getPage(0);
            String result = reopened.getPageCount() + " page(s), " + back.getObjectCount(true) + " object(s), stroke rect "
                    + back.getObjectList().get(0).getRect();
            reopened.close();
            return result;
        });
        Start.step("013 SpenPageDoc: append, find, select, remove, undo, redo", () -> {
            SpenPageDoc page = new SpenNoteDoc(context, 1080, 1920).appendPage();
            SpenObjectShape shape = new SpenObjectShape();
            shape.setRect(new RectF(10, 10, 110, 110), false);
            page.appendObject(shape);
            boolean found = page.findTopObjectAtPosition(64, 50, 50) == shape;
            page.selectObject(shape);
            page.removeObject(shape);
            int afterRemove = page.getObjectCount(true);
            page.undo();
            int afterUndo = page.getObjectCount(true);
            page.redo();
            return "found " + found + ", after remove " + afterRemove + ", after undo " + afterUndo
                    + ", after redo " + page.getObjectCount(true);
        });
    }
}
