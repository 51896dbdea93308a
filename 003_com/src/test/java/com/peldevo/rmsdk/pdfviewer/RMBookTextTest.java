/*
 * Exercises the text features of a PDF opened through RMBookAdapter: the outline tree, ranged
 * search with its flags, range boxes, hit testing, word boundaries and the content iterator. Each
 * test builds the guide with GuidePdf.make, opens it at 72 or 144 dpi and asserts bookmarks of the
 * form "page=N;char=M". Searches take a lower and an upper bookmark, usually the whole-book pair
 * from wholeBook. Box checks compare points at 72 dpi and scale them by two for device pixels at
 * 144 dpi.
 */
package com.peldevo.rmsdk.pdfviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.peldevo.rmsdk.pdfviewer.jni.RMBook;
import com.peldevo.rmsdk.pdfviewer.jni.RMContentIterator;
import com.peldevo.rmsdk.pdfviewer.jni.RMContentIteratorFlags;
import com.peldevo.rmsdk.pdfviewer.jni.RMHitTestFlags;
import com.peldevo.rmsdk.pdfviewer.jni.RMLocation;
import com.peldevo.rmsdk.pdfviewer.jni.RMRange;
import com.peldevo.rmsdk.pdfviewer.jni.RMRangeInfo;
import com.peldevo.rmsdk.pdfviewer.jni.RMSearchFlags;
import com.peldevo.rmsdk.pdfviewer.jni.RMTocItem;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.GuidePdf;

/**
 * The guide's text through RMBookAdapter and RMBook: outline, search, hit test and word boundary,
 * content iterator. "kestrel" on page 0 is characters 16-23 of the page's text, its box left of
 * it 20 + the width of "The " (44.012 points), right 79.352, bottom on the baseline (400 - 320 =
 * 80 from the top), top half Helvetica's box height (6.936) above.
 */
@RunWith(RobolectricTestRunner.class)
public class RMBookTextTest {
    /**
     * Ordered left, right, top, bottom as assertBox reads a RectF; the top 73.064 is the bottom 80
     * less 6.936.
     */
    private static final double[] KESTREL = {44.012, 79.352, 73.064, 80};

    @Before
    public void initialize() {
        // Runs before every test, because open submits its work to the RMSDK thread, which needs
        // the SDK set up first.
        new RMSDKUtil(RuntimeEnvironment.getApplication()).initializeRMSDK();
    }

    /** Opens the guide (or other bytes) at the dpi, on the RMSDK thread, as a reader does. */
    private static RMBookAdapter open(byte[] bytes, float dpi) throws Exception {
        // The book is built on the RMSDK thread and get() waits for it, so the adapter below
        // always wraps a finished book.
        RMBook book = RMSDKUtil.submitRMSDKOperation(() -> new RMBook(new ByteArrayInputStream(bytes), dpi)).get();
        RMBookAdapter adapter = new RMBookAdapter(book);
        // The adapter has to be loaded before the screen, outline, hit-test and iterator calls
        // that the tests make.
        adapter.load();
        return adapter;
    }

    /** The start of page 0's screen and the end of page 1's: the whole guide. */
    private static String[] wholeBook(RMBookAdapter adapter) {
        // Relies on a freshly opened adapter sitting on page 0.
        String start = adapter.getStartOfCurrentScreen();
        adapter.jumpToPage(1);
        String end = adapter.getEndOfCurrentScreen();
        // Puts the adapter back on page 0, so callers get the whole-book pair without the current
        // page having moved.
        adapter.jumpToPage(0);
        return new String[] {start, end};
    }

    private static RMRange search(RMBookAdapter adapter, String lower, String upper, int flags, String what)
            throws Exception {
        // Runs on the RMSDK thread like the book's creation; found shows that a search with no
        // match gives null.
        return RMSDKUtil.submitRMSDKOperation(() -> adapter.getBook().search(lower, upper, flags, what)).get();
    }

    /** The match's start and end bookmarks; null for none. */
    private static String found(RMBookAdapter adapter, String lower, String upper, int flags, String what)
            throws Exception {
        RMRange range = search(adapter, lower, upper, flags, what);
        // Joins both bookmarks with ".." so that one assertEquals checks the start and the end
        // together.
        return range == null ? null
                : range.getStartLocation().getBookmark() + ".." + range.getEndLocation().getBookmark();
    }

    private static String toc(RMTocItem item) {
        // Title, location and child count, separated by spaces; a chapter with one child gives
        // "Chapter Two page=1;char=0 1".
        return item.getTitle() + " " + item.getLocation() + " " + item.getChildCount();
    }

    private static void assertBox(double[] expected, RectF box) {
        // The tolerance of 0.001 absorbs floating-point error in the font-metric sums.
        assertArrayEquals(expected, new double[] {box.left, box.right, box.top, box.bottom}, 0.001);
    }

    /**
     * Turns point bounds into device pixels; at 144 dpi the factor is 144 / 72 = 2.
     */
    private static double[] times(double[] bounds, double factor) {
        double[] scaled = new double[bounds.length];
        for (int i = 0; i < bounds.length; i++) {
            scaled[i] = bounds[i] * factor;
        }
        return scaled;
    }

    @Test
    public void theOutlineGivesEachEntrysTitlePageAndChildren() throws Exception {
        RMTocItem root = open(GuidePdf.make(null), 72f).getRootOfToc();

        // The root only holds the top-level entries and has no title of its own.
        assertNull(root.getTitle());
        assertEquals(2, root.getChildCount());
        RMTocItem one = root.getChild(0);
        RMTocItem two = root.getChild(1);
        assertEquals("Chapter One page=0;char=0 0", toc(one));
        assertEquals("Chapter Two page=1;char=0 1", toc(two));
        RMTocItem nesting = two.getChild(0);
        assertEquals("Nesting page=1;char=0 0", toc(nesting));
        // An index past the last child gives null rather than throwing.
        assertNull(two.getChild(1));
    }

    @Test
    public void aBookWithoutAnOutlineHasNoRoot() throws Exception {
        // A one-page PDF with no outline, made with PDFBox in memory, so it goes through open like
        // the guide does.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(out);
        }

        assertNull(open(out.toByteArray(), 72f).getRootOfToc());
    }

    @Test
    public void searchFindsTheTextBetweenTwoLocationsWithItsBoxes() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 144f);
        String[] book = wholeBook(adapter);

        // NONE ignores case, but the first "kestrel" in the book is already lower-case.
        RMRange match = search(adapter, book[0], book[1], RMSearchFlags.NONE, "kestrel");
        assertEquals("page=0;char=16", match.getStartLocation().getBookmark());
        assertEquals("page=0;char=23", match.getEndLocation().getBookmark());
        assertEquals("kestrel", adapter.getTextAtLocation(match.getStartLocation().getBookmark(),
                match.getEndLocation().getBookmark()));
        RMRangeInfo info = adapter.getBook().getRangeInfo(match.getStartLocation(), match.getEndLocation());
        // The whole match sits on one line, so it has a single box.
        assertEquals(1, info.getBoxCount());
        // Passing false gives page points, and true gives pixels at the book's dpi.
        assertBox(KESTREL, info.getBox(0, false));
        // Drawn at 144 dpi: two pixels a point.
        assertBox(times(KESTREL, 2), info.getBox(0, true));
    }

    @Test
    public void aRangeOverSeveralLinesHasABoxALine() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        String[] book = wholeBook(adapter);
        // The range starts at the first "kestrel" and ends after "See" on the next line, so it
        // covers two lines.
        RMLocation start = search(adapter, book[0], book[1], RMSearchFlags.NONE, "kestrel").getStartLocation();
        RMLocation end = search(adapter, book[0], book[1], RMSearchFlags.NONE, "See").getEndLocation();

        RMRangeInfo info = adapter.getBook().getRangeInfo(start, end);
        assertEquals(2, info.getBoxCount());
        // From "kestrel" to the end of its line's "field.", then "See" on the line below (baseline 290).
        assertEquals(KESTREL[0], info.getBox(0, false).left, 0.001);
        assertEquals(KESTREL[3], info.getBox(0, false).bottom, 0.001);
        // The second line begins at the left margin, 20 points.
        assertEquals(20, info.getBox(1, false).left, 0.001);
        // A baseline at 290 lies 400 - 290 = 110 points from the top.
        assertEquals(110, info.getBox(1, false).bottom, 0.001);
    }

    @Test
    public void matchCaseAndWholeWordNarrowTheSearch() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        String[] book = wholeBook(adapter);
        adapter.jumpToPage(1);
        // The start of page 1, used as a lower bound that leaves page 0 out of the search.
        String page1 = adapter.getStartOfCurrentScreen();

        // Without MATCH_CASE the capital "Chapter" at char 0 matches, and with it the first
        // lower-case "chapter" is at 51..58.
        assertEquals("page=0;char=0..page=0;char=7", found(adapter, book[0], book[1], RMSearchFlags.NONE, "chapter"));
        assertEquals("page=0;char=51..page=0;char=58",
                found(adapter, book[0], book[1], RMSearchFlags.MATCH_CASE, "chapter"));
        // "Kestrels" holds "kestrel", but not as a whole word.
        assertEquals("page=1;char=12..page=1;char=19", found(adapter, page1, book[1], RMSearchFlags.NONE, "kestrel"));
        // WHOLE_WORD turns down the letters inside "Kestrels", and page 1 has no other match.
        assertNull(found(adapter, page1, book[1], RMSearchFlags.WHOLE_WORD, "kestrel"));
    }

    @Test
    public void backwardsFindsTheLastMatchAndWrapGoesOverTheWholeBook() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        String[] book = wholeBook(adapter);
        adapter.jumpToPage(1);
        String page1 = adapter.getStartOfCurrentScreen();

        // BACK over the whole book returns the last match, on page 1, instead of the first one at
        // page 0 char 16.
        assertEquals("page=1;char=12..page=1;char=19", found(adapter, book[0], book[1], RMSearchFlags.BACK, "kestrel"));
        // Without WRAP a search that starts on page 1 never reaches the title on page 0.
        assertNull(found(adapter, page1, book[1], RMSearchFlags.NONE, "Chapter One"));
        assertEquals("page=0;char=0..page=0;char=11",
                found(adapter, page1, book[1], RMSearchFlags.WRAP, "Chapter One"));
        // WRAP still gives null when the text appears nowhere in the book.
        assertNull(found(adapter, page1, book[1], RMSearchFlags.WRAP, "falcon"));
    }

    @Test
    public void hitTestAndWordBoundaryFindTheCharacterAndWordAtAPoint() throws Exception {
        // At 144 dpi the hit-test coordinates are device pixels: point (47, 78) times 2 is (94,
        // 156).
        RMBookAdapter adapter = open(GuidePdf.make(null), 144f);
        // Page point (47, 78), over the "k" of "kestrel", drawn at 144 dpi.
        assertEquals("page=0;char=16", adapter.hitTest(94, 156, RMHitTestFlags.NONE));

        // getWordBoundary fills these arrays: two raw RMLocation handles for the word's start and
        // end, and its bounds in pixels and in points, each ordered like KESTREL.
        long[] locations = new long[2];
        double[] device = new double[4];
        double[] document = new double[4];
        assertTrue(adapter.getWordBoundary(94, 156, RMHitTestFlags.SELECT, locations, device, document, 0, true));
        assertEquals("page=0;char=16", new RMLocation(locations[0]).getBookmark());
        assertEquals("page=0;char=23", new RMLocation(locations[1]).getBookmark());
        assertArrayEquals(KESTREL, document, 0.001);
        assertArrayEquals(times(KESTREL, 2), device, 0.001);
    }

    @Test
    public void aPointOverNoWordFindsNothingUnlessForced() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        double[] bounds = new double[4];

        // Right of "field." at its line's height, and the space before "kestrel".
        assertNull(adapter.hitTest(250, 78, RMHitTestFlags.NONE));
        // The same array serves as both bounds arguments because the call fails and its output is
        // never read.
        assertFalse(adapter.getWordBoundary(250, 78, RMHitTestFlags.NONE, new long[2], bounds, bounds, 0, true));
        // FORCE makes the hit test settle on a character even though the point is over no glyph.
        assertEquals("page=0;char=45", adapter.hitTest(250, 78, RMHitTestFlags.FORCE));
        // The point at x 42 lies just left of kestrel's 44.012, over the space, which is char 15.
        assertEquals("page=0;char=15", adapter.hitTest(42, 78, RMHitTestFlags.NONE));
        // A space is a character but not a word, so there is no word boundary there.
        assertFalse(adapter.getWordBoundary(42, 78, RMHitTestFlags.NONE, new long[2], bounds, bounds, 0, true));
    }

    @Test
    public void theContentIteratorWalksTheTextForwardsAndBackwards() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        String[] book = wholeBook(adapter);
        RMLocation kestrel = search(adapter, book[0], book[1], RMSearchFlags.NONE, "kestrel").getStartLocation();
        RMContentIterator iterator = adapter.getContentIterator(kestrel);

        // Fourteen characters are 7 for "kestrel", 1 for the space and 6 for "hovers".
        assertEquals("kestrel hovers", iterator.getNextNCharsAndCollapseWhitespace(14));
        // The walk reads one character past what it returns.
        assertEquals("page=0;char=31", iterator.getCurrentLocation().getBookmark());
        // Walking back begins where the forward read stopped, at char 31, so the return covers
        // everything before it back to char 6.
        assertEquals("One The kestrel hovers ", iterator.getPreviousNCharsAndCollapseWhitespace(24));
        assertEquals("page=0;char=6", iterator.getCurrentLocation().getBookmark());
    }

    @Test
    public void iteratorFlagsJoinWordsAndPassOverWhatFollowsThem() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        String[] book = wholeBook(adapter);
        RMLocation field = search(adapter, book[0], book[1], RMSearchFlags.NONE, "field").getStartLocation();
        RMContentIterator iterator = adapter.getContentIterator(field);
        // JOIN_ALPHA returns a run of letters as one piece; punctuation and newlines come back one
        // at a time.
        int word = RMContentIteratorFlags.JOIN_ALPHA;

        assertEquals("field", iterator.next(word));
        assertEquals(".", iterator.next(word));
        assertEquals("\n", iterator.next(word));
        // The two IGNORE_TRAILING flags also step over the "." and the newline after the word, so
        // the next plain call lands on "See".
        int past = word | RMContentIteratorFlags.IGNORE_TRAILING_PUNCTUATION
                | RMContentIteratorFlags.IGNORE_TRAILING_SPACE;
        assertEquals("field", iterator.previous(past));
        assertEquals("field", iterator.next(past));
        assertEquals("See", iterator.next(word));
    }

    @Test
    public void theIteratorGoesOverPageEndsAndStopsAtTheBooksEnds() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        String[] book = wholeBook(adapter);
        int word = RMContentIteratorFlags.JOIN_ALPHA | RMContentIteratorFlags.IGNORE_TRAILING_SPACE;

        RMContentIterator first = adapter.getContentIterator(
                search(adapter, book[0], book[1], RMSearchFlags.NONE, "Chapter One").getStartLocation());
        // At the book's first character there is nothing before, so previous gives null.
        assertNull(first.previous(RMContentIteratorFlags.NONE));
        RMContentIterator across = adapter.getContentIterator(
                search(adapter, book[0], book[1], RMSearchFlags.MATCH_CASE, "two").getStartLocation());
        assertEquals("two", across.next(word));
        assertEquals("Chapter", across.next(word));
        // IGNORE_TRAILING_SPACE has already stepped past the space after "Chapter" on page 1.
        assertEquals("page=1;char=8", across.getCurrentLocation().getBookmark());
        assertEquals("Chapter", across.previous(word));
        assertEquals("two", across.previous(word));
        RMContentIterator last = adapter.getContentIterator(
                search(adapter, book[0], book[1], RMSearchFlags.NONE, "online").getEndLocation());
        assertEquals("\n", last.next(RMContentIteratorFlags.NONE));
        // After the book's final newline the iterator has nothing left and gives null.
        assertNull(last.next(RMContentIteratorFlags.NONE));
    }
}
