/*
 * Walks the composer note editor through a long, ordered series of steps that work on files in the
 * app's files directory. First a note file is created, locked, reopened, re-locked and unlocked;
 * then analytics, link and date detection, voice recording and playback with their interruptions,
 * and text input are exercised. After that come composer view handling of GIFs, taps,
 * accessibility, touch and keys, writing-control undo and redo, and saving and reopening notes
 * with every item kind. State passed between steps is the start.sdoc path, the voice item shared
 * by the voice steps, and data.sdoc, which is written once and then reopened by the backup and
 * voice-name steps. Reordering steps can therefore break the ones that follow.
 */
package app;

import android.content.Context;

import com.samsung.android.sdk.composer.SpenActionListener;
import com.samsung.android.sdk.composer.SpenAnalyticsListener;
import com.samsung.android.sdk.composer.SpenComposerView;
import com.samsung.android.sdk.composer.SpenWritingControl;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentDrawing;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.SpenContentImage;
import com.samsung.android.sdk.composer.document.SpenContentPdf;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.document.SpenContentWeb;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.SpenSDocFile;
import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.input.SpenInputManager;
import com.samsung.android.sdk.composer.util.CustomLinkify;
import com.samsung.android.sdk.composer.util.DateTimeLinkify;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.sdk.composer.voice.AudioFocus;
import com.samsung.android.sdk.composer.voice.FloatingVoiceView;
import com.samsung.android.sdk.composer.voice.VoiceManager;
import com.samsung.android.sdk.composer.writing.WritingTextBox;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPdfDoc;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.graphics.RectF;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.text.SpannableString;
import android.text.util.Linkify;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.composer.ShadowSpenComposerView;
import stubs.composer.ShadowSpenContext;
import stubs.composer.ShadowVoiceManager;

import java.time.Duration;
import java.util.ArrayList;

import java.io.File;

/**
 * The host app's part for 013 (composer: the note editor).
 */
class Start013Composer {
    static void start(Context context) {
        // Every step up to the unlock step opens its own SpenSDoc from this one path, so each
        // works on what the step before it saved.
        String path = new File(context.getFilesDir(), "start.sdoc").getPath();
        Start.step("013 SpenSDoc: new note, text, save locked, close", () -> {
            // Created with a null password; the password is applied only when save is called
            // below.
            SpenSDoc doc = new SpenSDoc(context, path, null, 0);
            doc.getTitle().setText("Start note");
            SpenContentText text = new SpenContentText();
            text.setText("call Kim at 10:30");
            doc.appendContent(text);
            doc.setDocumentType(1);
            // Saving with "pw" is what makes the file locked, which the following steps check with
            // isLocked and with a wrong password.
            doc.save(path, "pw");
            doc.close();
            // The size is read after close, so it is the size of the saved file on disk.
            return new File(path).length() + " bytes";
        });
        Start.step("013 SpenSDocFile: title, locked, encrypted", () -> SpenSDocFile.getTitle(path)
                + ", locked " + SpenSDocFile.isLocked(path) + ", encrypted " + SpenSDocFile.isEncrypted(path));
        Start.step("013 SpenSDoc: open locked note with a wrong password", () -> {
            try {
                // A wrong password is expected to throw SpenSDocInvalidPasswordException; if the
                // constructor returns, the step reports "opened" instead.
                new SpenSDoc(context, path, "nope", 0);
                return "opened";
            } catch (SpenSDocInvalidPasswordException e) {
                return "refused: " + e.getMessage();
            }
        });
        Start.step("013 SpenSDoc: open locked note, read, close", () -> {
            SpenSDoc doc = new SpenSDoc(context, path, "pw", 0);
            // Index 0 is the text appended in the first step, so a correct password should show it
            // back.
            String result = doc.getContentCount() + " content(s): " + doc.getContent(0).getText();
            doc.close();
            return result;
        });
        Start.step("013 SpenSDoc: re-save locked note with a new password", () -> {
            SpenSDoc doc = new SpenSDoc(context, path, "pw", 0);
            SpenContentText text = new SpenContentText();
            text.setText("bring the report");
            doc.appendContent(text);
            // Saving under "pw2" changes the password; the checks below show the old one refused
            // and the new one opening two text items.
            doc.save(path, "pw2");
            doc.close();
            String old;
            try {
                // Opened and closed at once only to test whether the old password still works.
                new SpenSDoc(context, path, "pw", 0).close();
                old = "opened";
            } catch (SpenSDocInvalidPasswordException e) {
                old = "refused";
            }
            doc = new SpenSDoc(context, path, "pw2", 0);
            String result = "old password " + old + ", new password: " + doc.getContentCount() + " content(s), last "
                    + doc.getContent(doc.getContentCount() - 1).getText();
            doc.close();
            return result;
        });
        Start.step("013 SpenSDocFile.unlock", () -> {
            // Unlocks with the current password "pw2"; the isLocked call then shows the result.
            SpenSDocFile.unlock(path, "pw2");
            return "locked " + SpenSDocFile.isLocked(path);
        });
        Start.step("013 SpenAnalyticsUtil: log to the host listener", () -> {
            StringBuilder log = new StringBuilder();
            // Every overload appends to one builder with its own separators ('/' before the event,
            // ':' before the detail, '=' before the value), so the logged string shows which
            // overload insertLog reached.
            SpenAnalyticsUtil.getInstance().setListener(new SpenAnalyticsListener() {
                public void onInsertLog(String screen) { log.append(screen); }
                public void onInsertLog(String screen, String event) { log.append(screen).append('/').append(event); }
                public void onInsertLog(String screen, String event, int value) { log.append(screen).append('/').append(event).append('=').append(value); }
                public void onInsertLog(String screen, String event, String detail) { log.append(screen).append('/').append(event).append(':').append(detail); }
                public void onInsertLog(String screen, String event, String detail, int value) { log.append(screen).append('/').append(event).append(':').append(detail).append('=').append(value); }
            });
            // The three int arguments are passed as they are; which listener overload they reach,
            // and with what strings, is decided inside SpenAnalyticsUtil.
            SpenAnalyticsUtil.getInstance().insertLog(411, 4100, 1);
            // The singleton keeps its listener, so it is cleared here to keep later logging away
            // from this step's builder.
            SpenAnalyticsUtil.getInstance().setListener(null);
            return log.toString();
        });
    
        Start.step("013 CustomLinkify + DateTimeLinkify: links, dates and times in text", () -> {
            String text = "Lunch 12/05/2025 at 12:30 (www.example.com), or tomorrow";
            SpannableString spannable = new SpannableString(text);
            ArrayList<SpenTextSpan> spans = new ArrayList<>();
            // Web and email links are added first and dates and times second, both into the same
            // span list, so the result lists them in that order.
            CustomLinkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES, spans);
            DateTimeLinkify.addLinks(spannable, DateTimeLinkify.DATE_TIME, context, spans);
            StringBuilder found = new StringBuilder();
            for (SpenTextSpan span : spans) {
                // Start and end are indexes into the original text, so append(CharSequence, start,
                // end) shows the exact substring each span covers.
                found.append(span.getHypertextType()).append(':').append(text, span.getStart(), span.getEnd()).append(' ');
            }
            return found.toString().trim();
        });
        // Shared by the voice steps: recording sets its attached file, which the playback step
        // then loads.
        SpenContentVoice voice = new SpenContentVoice();
        Start.step("013 VoiceManager: record a memo (engine command), pause, resume, stop", () -> {
            VoiceManager.setContext(context);
            ShadowVoiceManager.record(voice);
            // Moves the main-looper clock forward two seconds, so the recording has run time
            // before it is paused.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            VoiceManager.pauseRecording();
            boolean paused = VoiceManager.isRecordingPaused();
            VoiceManager.resumeRecording();
            VoiceManager.stopRecording();
            // Only the file name is reported, not the full path.
            return "paused " + paused + ", file " + new File(voice.getAttachedFile()).getName();
        });
        Start.step("013 VoiceManager: play the memo, pause, stop", () -> {
            // Robolectric's ShadowMediaPlayer needs media info registered for a data source before
            // it can be prepared: here a 2000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAttachedFile()),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
            boolean playing = VoiceManager.play(voice);
            VoiceManager.pausePlaying();
            boolean paused = VoiceManager.isPlayingPaused();
            VoiceManager.stopPlaying();
            // After stopPlaying, isPlayingActivated is expected to read false.
            return "playing " + playing + ", paused " + paused + ", active after stop " + VoiceManager.isPlayingActivated();
        });
        Start.step("013 VoiceManager: recording takes the audio focus, a ringing call pauses it", () -> {
            // AudioFocus gets the context so its listeners can register; it is set back to null at
            // the end of the step, so later steps start without them.
            AudioFocus.setContext(context);
            ShadowVoiceManager.record(voice);
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // True when the shadow audio manager recorded any focus request after recording began.
            boolean focus = Shadows.shadowOf(audio).getLastAudioFocusRequest() != null;
            // A ringing call state; idle then lets the main looper deliver the state change before
            // the paused flag is read.
            Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_RINGING);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            boolean paused = VoiceManager.isRecordingPaused();
            VoiceManager.stopRecording();
            // The call state goes back to idle, so later steps do not run during a ringing call.
            Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_IDLE);
            AudioFocus.setContext(null);
            return "audio focus requested " + focus + ", paused by the call " + paused;
        });
        Start.step("013 AudioFocus receivers: headset unplugged, recorder app saves", () -> {
            AudioFocus.setContext(context);
            ShadowVoiceManager.record(voice);
            // A HEADSET_PLUG broadcast with state 0 is Android's signal that the headset was
            // unplugged.
            context.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            boolean paused = VoiceManager.isRecordingPaused();
            context.sendBroadcast(new Intent("com.sec.android.app.voicerecorder.rec_save"));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The step counts as stopped only when recording is no longer active after the save
            // broadcast.
            boolean stopped = !VoiceManager.isRecordingActivated();
            AudioFocus.setContext(null);
            return "paused on unplug " + paused + ", stopped on save " + stopped;
        });
    
        Start.step("013 SpenInputManager + SpenInputConnection: type into a text content", () -> {
            // A separate input.sdoc file, so this step does not change the notes used by other
            // steps.
            SpenSDoc doc = new SpenSDoc(context, new File(context.getFilesDir(), "input.sdoc").getPath(), null, 0);
            SpenContentText text = new SpenContentText();
            text.setText("Buy");
            doc.appendContent(text);
            SpenInputManager input = new SpenInputManager(new View(context));
            input.setDocument(doc);
            input.setContent(text, false);
            // "Buy" has length 3, so the selection (3, 3) puts the cursor at its end and the
            // commit should give "Buy bread".
            input.setSelection(3, 3);
            InputConnection connection = input.onCreateInputConnection(new EditorInfo());
            // Per InputConnection, a newCursorPosition of 1 places the cursor just after the
            // inserted text.
            connection.commitText(" bread", 1);
            String result = text.getText();
            input.close();
            doc.close();
            return result;
        });
        Start.step("013 SpenComposerView: a document with a GIF image shows its floating GIF view", () -> {
            // buildActivity(...).setup() runs the activity through create, start and resume, so
            // views added to it are attached to a window.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RelativeLayout layout = new RelativeLayout(activity);
            activity.setContentView(layout);
            SpenComposerView view = new SpenComposerView(activity);
            // The view is 400 x 800, and Start.idle lets layout run before the document is set.
            layout.addView(view, new RelativeLayout.LayoutParams(400, 800));
            Start.idle();
            SpenSDoc doc = new SpenSDoc(activity, new File(activity.getFilesDir(), "gif.sdoc").getPath(), null, 0);
            SpenContentImage gif = new SpenContentImage();
            gif.setThumbnailPath(new File(activity.getFilesDir(), "cat.gif").getPath());
            gif.setRatio(0.5f);
            doc.appendContent(gif);
            view.setDocument(doc);
            StringBuilder found = new StringBuilder();
            // The floating GIF view is looked for as an ImageView sibling of the composer view in
            // the same RelativeLayout, and its layout size is reported.
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof ImageView) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getChildAt(i).getLayoutParams();
                    found.append("floating view ").append(lp.width).append('x').append(lp.height).append(' ');
                }
            }
            view.close();
            doc.close();
            return found.toString().trim();
        });
        Start.step("013 SpenComposerView: tap on a text object in the handwriting opens its WritingTextBox", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RelativeLayout layout = new RelativeLayout(activity);
            activity.setContentView(layout);
            SpenComposerView view = new SpenComposerView(activity);
            layout.addView(view, new RelativeLayout.LayoutParams(400, 800));
            Start.idle();
            SpenSDoc doc = new SpenSDoc(activity, new File(activity.getFilesDir(), "tap.sdoc").getPath(), null, 0);
            SpenContentHandWriting handwriting = new SpenContentHandWriting();
            // The text box spans x 20..200 and y 20..60 on a 400 x 300 note page.
            SpenObjectTextBox object = new SpenObjectTextBox("call Kim");
            object.setRect(new RectF(20, 20, 200, 60), false);
            handwriting.createNoteDoc(activity, 400, 300).appendPage().appendObject(object);
            // The item is placed at y 100..400 of the view, which is 400 x 300, the same size as
            // the note.
            handwriting.setObjectRect(new RectF(0, 100, 400, 400));
            doc.appendContent(handwriting);
            view.setDocument(doc);
            view.setMode(SpenComposerView.MODE_EDIT);
            view.setFocus(handwriting);
            StringBuilder heard = new StringBuilder();
            // If the note maps 1:1 onto the item, a tap at y 130 lands at note y 30, inside the
            // box's 20..60, while y 300 lands at note y 200, below it; x 50 is inside the box's
            // 20..200.
            for (float y : new float[] {130, 300}) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, y, 0));
                String box = "none";
                for (int i = 0; i < layout.getChildCount(); i++) {
                    // A box is reported by the simple class name of any WritingTextBox child;
                    // otherwise the step reports "none".
                    if (layout.getChildAt(i) instanceof WritingTextBox) {
                        box = layout.getChildAt(i).getClass().getSimpleName();
                    }
                }
                heard.append("tap at y ").append((int) y).append(": ").append(box).append("; ");
            }
            view.close();
            doc.close();
            return heard.toString().trim();
        });
    
        Start.step("013 SpenContext: accessibility (TalkBack switched on) reaches the engine", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SpenContext spenContext = new SpenContext(new View(activity), activity);
            // The shadow record of the writing engine holds its talkBack flag, which is read
            // before and after the setting changes.
            boolean before = ShadowSpenContext.get(spenContext.getWriting()).talkBack;
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    "com.samsung.android.app.talkback/com.samsung.android.app.talkback.TalkBackService");
            // Writing the setting alone does not notify anyone, so observers of that URI are
            // notified explicitly, and idle delivers their callbacks on the main looper.
            activity.getContentResolver().notifyChange(
                    Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            boolean after = ShadowSpenContext.get(spenContext.getWriting()).talkBack;
            spenContext.close();
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
            return "talkback before " + before + ", after " + after;
        });
    
        Start.step("013 SpenComposerView: in an Activity, document, edit mode, focus, touch, key, listeners", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SpenComposerView view = new SpenComposerView(activity);
            activity.setContentView(view);
            StringBuilder heard = new StringBuilder();
            // Both listeners append to one builder, so the result lists which callbacks fired and
            // in what order.
            view.setCursorChangedListener(() -> heard.append("cursor "));
            view.setActionListner(new SpenActionListener() {
                @Override
                public void onTextChanged() {
                    heard.append("text ");
                }
            });
            SpenSDoc doc = new SpenSDoc(activity, new File(activity.getFilesDir(), "view.sdoc").getPath(), null, 0);
            SpenContentText text = new SpenContentText();
            text.setText("Milk");
            doc.appendContent(text);
            boolean set = view.setDocument(doc);
            view.setMode(SpenComposerView.MODE_EDIT);
            view.setFocus(text);
            long now = SystemClock.uptimeMillis();
            // A down and up pair at (10, 10) forms one tap; the shadow canvas keeps the touches it
            // received.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            view.requestFocus();
            // onKeyDown is called directly after requestFocus, bypassing normal key dispatch.
            view.onKeyDown(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
            // last() is expected to be the canvas created for this view, since this view was
            // created most recently.
            ShadowSpenComposerView.Canvas canvas = ShadowSpenComposerView.get(ShadowSpenComposerView.last());
            // The focus check compares the focused item by identity with the text item passed to
            // setFocus.
            String result = "set " + set + ", mode " + view.getMode() + ", focus " + (view.getFocusItem() == text)
                    + ", touches " + canvas.touches.size() + ", keys " + canvas.keys + ", text " + text.getText()
                    + ", heard " + heard.toString().trim();
            view.close();
            doc.close();
            return result;
        });

        Start.step("013 SpenWritingControl: append text objects to a handwriting item, undo, redo", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SpenComposerView view = new SpenComposerView(activity);
            activity.setContentView(view);
            SpenSDoc doc = new SpenSDoc(activity, new File(activity.getFilesDir(), "writing.sdoc").getPath(), null, 0);
            SpenContentHandWriting handwriting = new SpenContentHandWriting();
            // One page on an 800 x 600 note, so the appended text objects go to page 0, which the
            // counts read.
            handwriting.createNoteDoc(activity, 800, 600).appendPage();
            doc.appendContent(handwriting);
            view.setDocument(doc);
            view.setMode(SpenComposerView.MODE_EDIT);
            view.setFocus(handwriting);
            SpenWritingControl control = view.getWritingControl();
            control.appendTextObject("first");
            control.appendTextObject("second");
            // After two appends and one undo, page 0 should hold 1 object and redo should be
            // possible; after redo it should hold 2.
            control.Undo();
            int afterUndo = handwriting.getNoteDoc().getPage(0).getObjectCount(true);
            boolean redoable = control.isRedoable();
            control.Redo();
            String result = "after undo " + afterUndo + " object(s), redoable " + redoable + ", after redo "
                    + handwriting.getNoteDoc().getPage(0).getObjectCount(true);
            view.close();
            doc.close();
            return result;
        });

        Start.step("013 FloatingVoiceView: pause and stop a recording from the floating menu", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FloatingVoiceView view = new FloatingVoiceView(activity);
            activity.setContentView(view);
            SpenContentVoice memo = new SpenContentVoice();
            ShadowVoiceManager.record(memo);
            view.show();
            ArrayList<View> buttons = new ArrayList<>();
            // Buttons are found by content description equal to the localized pause and stop
            // strings; get(0) throws if no such button is shown.
            view.findViewsWithText(buttons, activity.getString(com.samsung.android.spen.R.string.voice_pause),
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            buttons.get(0).performClick();
            boolean paused = VoiceManager.isRecordingPaused();
            buttons.clear();
            view.findViewsWithText(buttons, activity.getString(com.samsung.android.spen.R.string.voice_stop),
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            buttons.get(0).performClick();
            return "paused " + paused + ", recorded " + new File(memo.getAttachedFile()).getName();
        });
    
        // Written by the next step and reopened by the backup and voice-name steps that follow it.
        String dataPath = new File(context.getFilesDir(), "data.sdoc").getPath();
        Start.step("013 SpenSDoc: a bold word, web, drawing and PDF items, a bound file and search data saved and reopened", () -> {
            SpenSDoc doc = new SpenSDoc(context, dataPath, null, 0);
            SpenContentText text = new SpenContentText();
            text.setText("buy fresh milk");
            ArrayList<SpenTextSpan> spans = new ArrayList<>();
            // Offsets 4..9 of "buy fresh milk" cover "fresh", so that word is the bold span.
            spans.add(new SpenTextSpan(SpenTextSpan.TYPE_BOLD, 4, 9, SpenTextSpan.SPAN_EXCLUSIVE_INCLUSIVE));
            text.setSpan(spans);
            doc.appendContent(text);
            SpenContentWeb web = new SpenContentWeb();
            web.setTitle("Kestrel Reserve");
            web.setUri(GuidePdf.WEB_LINK);
            doc.appendContent(web);
            File sketch = new File(context.getFilesDir(), "sketch.spd");
            // The sketch is saved to its own .spd file first, then attached to the drawing item,
            // whose rect matches the 640 x 480 note.
            SpenNoteDoc note = new SpenNoteDoc(context, 640, 480);
            note.appendPage();
            note.save(sketch.getPath());
            SpenContentDrawing drawing = new SpenContentDrawing();
            drawing.setObjectRect(new RectF(0, 0, 640, 480));
            drawing.attachFile(sketch.getPath());
            drawing.setRatio(0.5f);
            doc.appendContent(drawing);
            File guide = new File(context.getFilesDir(), "guide.pdf");
            // The PDF is attached as a file, and two pages (0 and 1) are attached to its PDF doc,
            // matching the thumbnail count of 2.
            java.nio.file.Files.write(guide.toPath(), GuidePdf.make(null));
            SpenContentPdf pdf = new SpenContentPdf();
            pdf.setObjectRect(new RectF(0, 0, 300, 400));
            pdf.attachPdfFile(guide.getPath());
            pdf.setThumbnailPath(new File(context.getFilesDir(), "guide_1.png").getPath());
            pdf.setThumbnailCount(2);
            SpenPdfDoc pdfDoc = pdf.createPdfDoc(context, 300, 400);
            pdfDoc.attachPage(0, 300, 400);
            pdfDoc.attachPage(1, 300, 400);
            doc.appendContent(pdf);
            File receipt = new File(context.getFilesDir(), "receipt.txt");
            java.nio.file.Files.write(receipt.toPath(), "milk 1.20".getBytes("UTF-8"));
            // The returned id is the only handle for the bound file, used later with
            // getBoundFilePath.
            int id = doc.bindFile(receipt.getPath());
            SpenSDoc.SearchData search = new SpenSDoc.SearchData();
            search.text = "milk";
            search.rect = new android.graphics.Rect(0, 0, 120, 40);
            ArrayList<SpenSDoc.SearchData> searchList = new ArrayList<>();
            searchList.add(search);
            doc.setSearchData(searchList);
            doc.save(dataPath, null);
            doc.close();
            // The original receipt is deleted after saving, so the later read from the bound path
            // must find a copy kept with the note.
            receipt.delete();
            doc = new SpenSDoc(context, dataPath, null, 0);
            // Contents come back in append order: 0 text, 1 web, 2 drawing, 3 PDF.
            text = (SpenContentText) doc.getContent(0);
            web = (SpenContentWeb) doc.getContent(1);
            drawing = (SpenContentDrawing) doc.getContent(2);
            pdf = (SpenContentPdf) doc.getContent(3);
            SpenTextSpan span = text.getSpan().get(0);
            File drawingFile = new File(drawing.getAttachedFile());
            File pdfFile = new File(pdf.getAttachedPdfFile());
            SpenPdfDoc reopened = pdf.getPdfDoc();
            File bound = new File(doc.getBoundFilePath(id));
            search = doc.getSearchData().get(0);
            // The substring between the span's offsets should read "fresh"; the PDF file's
            // grandparent directory is printed to show where the copy is kept.
            String result = "span: \"" + text.getText().substring(span.getStart(), span.getEnd()) + "\" bold "
                    + (span.getType() == SpenTextSpan.TYPE_BOLD && span.isPropertyEnabled())
                    + "; web: " + web.getTitle() + " " + web.getUri() + "; drawing: " + drawingFile.getName()
                    + " " + drawingFile.length() + " bytes, rect " + drawing.getObjectRect() + ", ratio "
                    + drawing.getRatio() + "; pdf: " + pdfFile.getName() + " " + pdfFile.length() + " bytes (copy in "
                    + pdfFile.getParentFile().getParentFile().getName() + "), rect " + pdf.getObjectRect()
                    + ", thumbnail " + new File(pdf.getThumbnailPath()).getName() + " of " + pdf.getThumbnailCount()
                    + ", PDF doc " + reopened.getWidth() + "x" + reopened.getHeight() + ", page 1 "
                    + (reopened.getPage(1) != null ? "attached" : "missing") + ", images " + pdf.isImageIncluded()
                    + "; bound file " + id + ": " + bound.getName() + " \""
                    + new String(java.nio.file.Files.readAllBytes(bound.toPath()), "UTF-8")
                    + "\"; search data: " + search.text + " " + search.rect;
            doc.close();
            return result;
        });
        Start.step("013 SpenSDoc: back up the note's items and restore them", () -> {
            SpenSDoc doc = new SpenSDoc(context, dataPath, null, 0);
            String backup = new File(context.getFilesDir(), "data.bak").getPath();
            // The whole content list is backed up to data.bak and read back; the identity check
            // shows whether restoring builds new item objects.
            doc.backupContentList(doc.getContentList(), backup);
            ArrayList<SpenContentBase> restored = doc.restoreContentList(backup);
            // Item 0 is the text item, so its text and span count show whether spans survive the
            // backup.
            String result = restored.size() + " item(s) restored: \"" + restored.get(0).getText() + "\" with "
                    + restored.get(0).getSpan().size() + " span(s), new item " + (restored.get(0) != doc.getContent(0));
            doc.close();
            return result;
        });
        Start.step("013 SpenSDoc: voice names on a note with a voice item", () -> {
            SpenSDoc doc = new SpenSDoc(context, dataPath, null, 0);
            SpenContentVoice memo = new SpenContentVoice();
            // Only the voice item is added; voice.m4a is then checked as a name in use and
            // note.m4a as one that is not.
            memo.attachFile(new File(context.getFilesDir(), "voice.m4a").getPath());
            doc.appendContent(memo);
            String result = "voice.m4a used " + doc.findVoiceName("voice.m4a") + ", new name "
                    + doc.getNewVoiceName("voice.m4a") + "; note.m4a used " + doc.findVoiceName("note.m4a")
                    + ", new name " + doc.getNewVoiceName("note.m4a");
            // The note is closed without saving, so data.sdoc keeps the four items written
            // earlier.
            doc.close();
            return result;
        });
        Start.step("013 SpenSDoc: handwriting, voice and image items saved and reopened", () -> {
            String itemsPath = new File(context.getFilesDir(), "items.sdoc").getPath();
            SpenSDoc doc = new SpenSDoc(context, itemsPath, null, 0);
            SpenContentHandWriting handwriting = new SpenContentHandWriting();
            handwriting.createNoteDoc(context, 800, 600).appendPage();
            handwriting.setBackgroundPattern(SpenContentHandWriting.BACKGROUND_PATTERN_CHECK_DENSITY_1);
            // The item rect equals the note size, 800 x 600.
            handwriting.setObjectRect(new RectF(0, 0, 800, 600));
            doc.appendContent(handwriting);
            SpenContentVoice memo = new SpenContentVoice();
            memo.attachFile(new File(context.getFilesDir(), "memo.m4a").getPath());
            memo.setPlayTime("00:42");
            doc.appendContent(memo);
            SpenContentImage image = new SpenContentImage();
            image.setThumbnailPath(new File(context.getFilesDir(), "photo.jpg").getPath());
            image.setRatio(1.5f);
            image.setParagraphNumber(1);
            doc.appendContent(image);
            doc.save(itemsPath, null);
            doc.close();
            // Items come back in append order: 0 handwriting, 1 voice, 2 image.
            doc = new SpenSDoc(context, itemsPath, null, 0);
            handwriting = (SpenContentHandWriting) doc.getContent(0);
            memo = (SpenContentVoice) doc.getContent(1);
            image = (SpenContentImage) doc.getContent(2);
            String result = "handwriting: " + handwriting.getNoteDoc().getPageCount() + " page(s) "
                    + handwriting.getNoteDoc().getWidth() + "x" + handwriting.getNoteDoc().getHeight() + ", pattern "
                    + handwriting.getBackgroundPattern() + ", rect " + handwriting.getObjectRect() + "; voice: "
                    + new File(memo.getAttachedFile()).getName() + " " + memo.getPlayTime() + "; image: "
                    + new File(image.getThumbnailPath()).getName() + " ratio " + image.getRatio() + " paragraph "
                    + image.getParagraphNumber();
            doc.close();
            return result;
        });
        Start.step("013 SpenContentHandWriting: a handwriting item with its pen note", () -> {
            SpenContentHandWriting handwriting = new SpenContentHandWriting();
            com.samsung.android.sdk.pen.document.SpenNoteDoc note = handwriting.createNoteDoc(context, 800, 600);
            note.appendPage();
            // The page count and type are read before deleteNoteDoc drops the note.
            String result = "pages " + handwriting.getNoteDoc().getPageCount() + ", type " + handwriting.getType();
            handwriting.deleteNoteDoc();
            return result;
        });
    }
}
