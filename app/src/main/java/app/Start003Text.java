/*
 * Runs a fixed sequence of labelled steps through Start.step against one password-protected guide
 * PDF, each step returning a string that reports what the book's text API answered. The first step
 * fills the one-element guide array and the three bookmarks in book, so every later step depends
 * on it having run first. Searches go through range, which runs RMBook.search on the library's own
 * thread via RMSDKUtil.submitRMSDKOperation and blocks for the answer. search then collects the
 * match's text and boxes, start reuses range to place content iterators at a match, and toc walks
 * the outline recursively.
 */
package app;

import android.content.Context;
import android.graphics.RectF;

import com.peldevo.rmsdk.pdfviewer.RMBookAdapter;
import com.peldevo.rmsdk.pdfviewer.RMSDKUtil;
import com.peldevo.rmsdk.pdfviewer.jni.RMBook;
import com.peldevo.rmsdk.pdfviewer.jni.RMContentIterator;
import com.peldevo.rmsdk.pdfviewer.jni.RMContentIteratorFlags;
import com.peldevo.rmsdk.pdfviewer.jni.RMHitTestFlags;
import com.peldevo.rmsdk.pdfviewer.jni.RMLocation;
import com.peldevo.rmsdk.pdfviewer.jni.RMRange;
import com.peldevo.rmsdk.pdfviewer.jni.RMRangeInfo;
import com.peldevo.rmsdk.pdfviewer.jni.RMSearchFlags;
import com.peldevo.rmsdk.pdfviewer.jni.RMTocItem;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * The host app's part for 003's text: opens the guide (GuidePdf) with its password, drawn at 144
 * dpi, so device coordinates are two pixels a PDF point, and shows its outline, searches with their matches'
 * boxes, a hit test and word boundary, and the content iterator walking forward and back.
 */
class Start003Text {
    static void start(Context context) {
        // A one-element array because the step lambdas can capture only effectively final locals;
        // if the load step throws before assigning it, the slot stays null for every later step.
        RMBookAdapter[] guide = new RMBookAdapter[1];
        // The guide's start, page 1's start and the guide's end.
        String[] book = new String[3];
        Start.step("003 RMBookAdapter.load (guide with an outline and links, opened with its password, 144 dpi)", () -> {
            guide[0] = open(GuidePdf.make("kestrel"), 144f);
            book[0] = guide[0].getStartOfCurrentScreen();
            // The page-1 start becomes the lower bound of the from-page-1 searches, and the end
            // read on this screen is the upper bound of every search and iterator lookup below;
            // jumping back to page 0 afterwards leaves the adapter on the first screen for the
            // remaining steps.
            guide[0].jumpToPage(1);
            book[1] = guide[0].getStartOfCurrentScreen();
            book[2] = guide[0].getEndOfCurrentScreen();
            guide[0].jumpToPage(0);
            return "loaded " + guide[0].getBook().isLoaded() + ", pages " + guide[0].getPageCount() + ", "
                    + book[0] + " .. " + book[2];
        });
        Start.step("003 RMBookAdapter.getRootOfToc (outline tree)", () -> toc(guide[0].getRootOfToc()));
        Start.step("003 RMBook.search \"kestrel\" (plain)",
                () -> search(guide[0], book[0], book[2], RMSearchFlags.NONE, "kestrel"));
        Start.step("003 RMBook.search \"chapter\" (match case)",
                () -> search(guide[0], book[0], book[2], RMSearchFlags.MATCH_CASE, "chapter"));
        // Both calls use the same bounds and text, so any difference between the two results comes
        // from the WHOLE_WORD flag alone.
        Start.step("003 RMBook.search \"kestrel\" from page 1 (plain, then whole word)",
                () -> search(guide[0], book[1], book[2], RMSearchFlags.NONE, "kestrel") + "; whole word: "
                        + search(guide[0], book[1], book[2], RMSearchFlags.WHOLE_WORD, "kestrel"));
        Start.step("003 RMBook.search \"kestrel\" (backwards)",
                () -> search(guide[0], book[0], book[2], RMSearchFlags.BACK, "kestrel"));
        Start.step("003 RMBook.search \"Chapter One\" from page 1 (plain, then wrap)",
                () -> search(guide[0], book[1], book[2], RMSearchFlags.NONE, "Chapter One") + "; wrap: "
                        + search(guide[0], book[1], book[2], RMSearchFlags.WRAP, "Chapter One"));
        // search's null check turns an empty answer from the library into "none".
        Start.step("003 RMBook.search \"falcon\" (a miss, with wrap)",
                () -> search(guide[0], book[0], book[2], RMSearchFlags.WRAP, "falcon"));
        Start.step("003 RMBookAdapter.hitTest (94, 156): over \"kestrel\"", () -> {
            // hitTest answers with a bookmark string; oneOn(at) is the bookmark one character
            // later, so the text between the two is the single character under the point, for
            // example page=0;char=12 to page=0;char=13.
            String at = guide[0].hitTest(94, 156, RMHitTestFlags.NONE);
            return at + " \"" + guide[0].getTextAtLocation(at, oneOn(at)) + "\"";
        });
        Start.step("003 RMBookAdapter.hitTest (500, 156): right of the line (none, then force)",
                () -> guide[0].hitTest(500, 156, RMHitTestFlags.NONE) + "; force: "
                        + guide[0].hitTest(500, 156, RMHitTestFlags.FORCE));
        Start.step("003 RMBookAdapter.getWordBoundary (94, 156)", () -> {
            // Output arrays filled by getWordBoundary: two native location handles, then four
            // device coordinates printed as left, right, top, bottom, then four page-point
            // coordinates.
            long[] locations = new long[2];
            double[] device = new double[4];
            double[] document = new double[4];
            boolean found = guide[0].getWordBoundary(94, 156, RMHitTestFlags.SELECT, locations, device, document,
                    0, true);
            String start = new RMLocation(locations[0]).getBookmark();
            String end = new RMLocation(locations[1]).getBookmark();
            return found + ": " + start + " .. " + end + " \"" + guide[0].getTextAtLocation(start, end)
                    + "\", device (left, right, top, bottom) " + Arrays.toString(device) + ", page points "
                    + Arrays.toString(document);
        });
        Start.step("003 RMContentIterator from \"kestrel\" (forward 14, back 24)", () -> {
            // start finds the first case-sensitive occurrence over the whole guide and the
            // iterator begins at that match's start location.
            RMContentIterator iterator = guide[0].getContentIterator(start(guide[0], book, "kestrel"));
            String forward = iterator.getNextNCharsAndCollapseWhitespace(14);
            String there = iterator.getCurrentLocation().getBookmark();
            // Going back 24 after 14 forward crosses the starting point, so the last bookmark can
            // be set against the match start.
            String back = iterator.getPreviousNCharsAndCollapseWhitespace(24);
            return "\"" + forward + "\" to " + there + ", back \"" + back + "\" to "
                    + iterator.getCurrentLocation().getBookmark();
        });
        Start.step("003 RMContentIterator words from \"two\" over the page end, and back", () -> {
            RMContentIterator iterator = guide[0].getContentIterator(start(guide[0], book, "two"));
            // The same flag set is passed to next and previous, so the backward walk is read under
            // the same rules as the forward one.
            int words = RMContentIteratorFlags.JOIN_ALPHA | RMContentIteratorFlags.IGNORE_TRAILING_SPACE
                    | RMContentIteratorFlags.IGNORE_TRAILING_PUNCTUATION;
            StringBuilder walk = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                walk.append(iterator.next(words)).append(' ');
            }
            walk.append("at ").append(iterator.getCurrentLocation().getBookmark()).append(", back:");
            for (int i = 0; i < 4; i++) {
                walk.append(' ').append(iterator.previous(words));
            }
            return walk;
        });
    }

    /** The bookmark one character on ("page=P;char=C"). */
    private static String oneOn(String bookmark) {
        // Splitting on "char=" expects exactly one occurrence followed by a bare integer:
        // page=0;char=41 splits into page=0; and 41 and becomes page=0;char=42, while a bookmark
        // without char= fails on at[1] and trailing text after the number fails in parseInt.
        String[] at = bookmark.split("char=");
        return at[0] + "char=" + (Integer.parseInt(at[1]) + 1);
    }

    /** Opens a book on the RMSDK thread and loads it, as Start003 does. */
    private static RMBookAdapter open(byte[] bytes, float dpi) throws Exception {
        // The book is constructed on the library's thread and get blocks until it exists; load
        // then runs on the calling thread through the adapter, and the password is set only
        // afterwards, again on the library's thread.
        RMBook book = RMSDKUtil.submitRMSDKOperation(() -> new RMBook(new ByteArrayInputStream(bytes), dpi)).get();
        RMBookAdapter adapter = new RMBookAdapter(book);
        adapter.load();
        RMSDKUtil.submitRMSDKOperation(() -> book.setPassword("kestrel")).get();
        return adapter;
    }

    private static String toc(RMTocItem item) {
        StringBuilder tree = new StringBuilder();
        for (int i = 0; i < item.getChildCount(); i++) {
            RMTocItem child = item.getChild(i);
            tree.append(i == 0 ? "" : ", ").append(child.getTitle()).append(" @").append(child.getLocation());
            if (child.getChildCount() > 0) {
                tree.append(" [").append(toc(child)).append("]");
            }
        }
        return tree.toString();
    }

    private static RMRange range(RMBookAdapter adapter, String lower, String upper, int flags, String what)
            throws Exception {
        // search treats a null answer as no match, while start calls getStartLocation on it
        // directly, so a word absent from the guide makes start throw.
        return RMSDKUtil.submitRMSDKOperation(() -> adapter.getBook().search(lower, upper, flags, what)).get();
    }

    private static RMLocation start(RMBookAdapter adapter, String[] book, String what) throws Exception {
        return range(adapter, book[0], book[2], RMSearchFlags.MATCH_CASE, what).getStartLocation();
    }

    /** The match's locations, its text and its boxes (device, then page points); "none" for no match. */
    private static String search(RMBookAdapter adapter, String lower, String upper, int flags, String what)
            throws Exception {
        RMRange range = range(adapter, lower, upper, flags, what);
        if (range == null) {
            return "none";
        }
        RMLocation start = range.getStartLocation();
        RMLocation end = range.getEndLocation();
        RMRangeInfo info = RMSDKUtil.submitRMSDKOperation(() -> adapter.getBook().getRangeInfo(start, end)).get();
        StringBuilder boxes = new StringBuilder();
        for (int i = 0; i < info.getBoxCount(); i++) {
            RectF device = info.getBox(i, true);
            RectF page = info.getBox(i, false);
            boxes.append(" ").append(device.toShortString()).append(" (page ").append(page.toShortString()).append(")");
        }
        // Both native objects are released once their boxes have been copied into text.
        info.release();
        range.release();
        return start.getBookmark() + " .. " + end.getBookmark() + " \""
                + adapter.getTextAtLocation(start.getBookmark(), end.getBookmark()) + "\", boxes" + boxes;
    }
}
