package app;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.engine.SpenView;

import org.robolectric.Robolectric;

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
    
        Start.step("003 SignatureSPen: dialog, finger strokes, impression points, image", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            za.co.brivitor.SignatureSPen signature = new za.co.brivitor.SignatureSPen(activity, activity);
            AlertDialog dialog = signature.GetSignatureDialog(400, 200);
            dialog.show();
            SpenView view = findSpenView(dialog.getWindow().getDecorView());
            long now = android.os.SystemClock.uptimeMillis();
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, now, 100, 50, 0.5f));
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, now, 200, 100, 0.8f));
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, now, 300, 150, 0.6f));
            signature.ConvertToImpressionPoints();
            int points = signature.getPoints().size();
            signature.captureSpenSurfaceView();
            Object image = signature.GetImage();
            signature.CleanupSPen();
            dialog.dismiss();
            return points + " impression points, image " + (image == null ? null : image.getClass().getSimpleName());
        });
    }

    static SpenView findSpenView(View view) {
        if (view instanceof SpenView) {
            return (SpenView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SpenView found = findSpenView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static MotionEvent finger(int action, long time, float x, float y, float pressure) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = pressure;
        return MotionEvent.obtain(time, time, action, 1, new MotionEvent.PointerProperties[] {props},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
