package stubs.pdf;

import android.graphics.Matrix;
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
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the text natives of the PDF engine library dlpdfviewer-jni (a native host that
 * can't be had), over PDFBox, for ShadowRMBook: the outline, search, range boxes, hit test, word
 * boundary and content iterator, and the engine objects they hand out (a handle each, kept here
 * until released). Text and offsets are PageText's, so they agree with the book's locations.
 * Device coordinates are the page drawn at the book's dpi (origin top-left, y down) and then
 * moved by its navigation matrix; page coordinates are PDF points from the page's top-left. Word
 * bounds are written left, right, top, bottom, as the engine orders the natural size. The flag
 * classes get one bit each; EVENT and SELECT hit as NONE does, and IGNORE_ACCENTS and
 * IGNORE_SOFT_HYPHEN have no effect here.
 */
public class ShadowRMText {
    private static final Map<Long, Object> objects = new HashMap<>();
    private static long nextHandle = 1;

    private static synchronized long keep(Object object) {
        objects.put(nextHandle, object);
        return nextHandle++;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T held(long handle) {
        return (T) objects.get(handle);
    }

    private static synchronized void drop(long handle) {
        objects.remove(handle);
    }

    /** Pages drawn at the book's dpi, then the navigation matrix. */
    private static Matrix toDevice(RMBook book) {
        Matrix matrix = new Matrix(book.getNavigationMatrix());
        matrix.preScale(book.getDpi() / 72f, book.getDpi() / 72f);
        return matrix;
    }

    private static boolean has(int flags, int flag) {
        return (flags & flag) != 0;
    }

    /** The document's outline as its root item; null for a document without one. */
    static RMTocItem rootOfToc(PDDocument document) throws Exception {
        PDDocumentOutline outline = document == null ? null : document.getDocumentCatalog().getDocumentOutline();
        return outline == null ? null : new RMTocItem(keep(new TocNode(document, outline)));
    }

    /**
     * The first match between the two locations (the last with BACK); with WRAP, a search that
     * finds none there goes over the whole document from its start (from its end with BACK).
     */
    static RMRange search(PDDocument document, int[] lower, int[] upper, int flags, String what) throws IOException {
        if (document == null || lower == null || upper == null || what == null || what.isEmpty()
                || Math.max(lower[0], upper[0]) >= document.getNumberOfPages()) {
            return null;
        }
        int pages = document.getNumberOfPages();
        int[] starts = new int[pages + 1];
        StringBuilder all = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            starts[p] = all.length();
            all.append(PageText.read(document, p).text);
        }
        starts[pages] = all.length();
        int from = Math.min(starts[lower[0]] + lower[1], all.length());
        int to = Math.min(starts[upper[0]] + upper[1], all.length());
        boolean back = has(flags, RMSearchFlags.BACK);
        int at = find(all, what, flags, Math.min(from, to), Math.max(from, to), back);
        if (at < 0 && has(flags, RMSearchFlags.WRAP)) {
            at = find(all, what, flags, 0, all.length(), back);
        }
        if (at < 0) {
            return null;
        }
        int first = page(starts, at);
        int last = page(starts, at + what.length() - 1);
        return new RMRange(keep(new long[] {ShadowRMBook.location(first, at - starts[first]),
                ShadowRMBook.location(last, at + what.length() - starts[last])}));
    }

    private static int page(int[] starts, int offset) {
        int p = 0;
        while (starts[p + 1] <= offset) {
            p++;
        }
        return p;
    }

    private static int find(CharSequence text, String what, int flags, int from, int to, boolean back) {
        for (int k = 0; k <= to - from - what.length(); k++) {
            int at = back ? to - what.length() - k : from + k;
            if (matches(text, at, what, flags)) {
                return at;
            }
        }
        return -1;
    }

    private static boolean matches(CharSequence text, int at, String what, int flags) {
        for (int i = 0; i < what.length(); i++) {
            char a = text.charAt(at + i);
            char b = what.charAt(i);
            if (has(flags, RMSearchFlags.MATCH_CASE) ? a != b : Character.toLowerCase(a) != Character.toLowerCase(b)) {
                return false;
            }
        }
        int end = at + what.length();
        return !has(flags, RMSearchFlags.WHOLE_WORD)
                || !(at > 0 && Character.isLetterOrDigit(text.charAt(at - 1)))
                && !(end < text.length() && Character.isLetterOrDigit(text.charAt(end)));
    }

    /** The boxes of the text between two locations, joined along each line, in their page's points. */
    static long rangeInfo(RMBook book, PDDocument document, long location1, long location2) throws IOException {
        int[] a = ShadowRMBook.placeOf(location1);
        int[] b = ShadowRMBook.placeOf(location2);
        if (document == null || a == null || b == null) {
            return 0;
        }
        if (a[0] > b[0] || (a[0] == b[0] && a[1] > b[1])) {
            int[] swap = a;
            a = b;
            b = swap;
        }
        List<RectF> boxes = new ArrayList<>();
        for (int p = a[0]; p <= b[0] && p < document.getNumberOfPages(); p++) {
            PageText page = PageText.read(document, p);
            int length = page.text.length();
            boxes.addAll(page.lineBoxes(p == a[0] ? Math.min(a[1], length) : 0,
                    p == b[0] ? Math.min(b[1], length) : length));
        }
        return keep(new RangeBoxes(boxes, toDevice(book)));
    }

    /** The location of the character at the device point on the page; 0 for none. */
    static long hitTest(RMBook book, PDDocument document, int page, double x, double y, int flags) throws IOException {
        if (document == null) {
            return 0;
        }
        int at = hit(book, PageText.read(document, page), x, y, flags);
        return at < 0 ? 0 : ShadowRMBook.location(page, at);
    }

    /** With FORCE, the character nearest the point when none is under it; -1 for none. */
    private static int hit(RMBook book, PageText text, double x, double y, int flags) {
        Matrix toPage = new Matrix();
        if (!toDevice(book).invert(toPage)) {
            return -1;
        }
        float[] point = {(float) x, (float) y};
        toPage.mapPoints(point);
        return text.hit(point[0], point[1], has(flags, RMHitTestFlags.FORCE));
    }

    /**
     * The word (letters and digits) at the device point on the page: its start and end locations,
     * its box in device and in page coordinates. False over no word.
     */
    static boolean wordBoundary(RMBook book, PDDocument document, double x, double y, int flags, long[] locations,
            double[] boundsDevice, double[] boundsDocument, int page) throws IOException {
        if (document == null || page < 0 || page >= document.getNumberOfPages()) {
            return false;
        }
        PageText text = PageText.read(document, page);
        int at = hit(book, text, x, y, flags);
        if (at < 0 || !Character.isLetterOrDigit(text.text.charAt(at))) {
            return false;
        }
        int start = at;
        int end = at + 1;
        while (start > 0 && Character.isLetterOrDigit(text.text.charAt(start - 1))) {
            start--;
        }
        while (end < text.text.length() && Character.isLetterOrDigit(text.text.charAt(end))) {
            end++;
        }
        RectF box = new RectF();
        for (RectF line : text.lineBoxes(start, end)) {
            box.union(line);
        }
        RectF device = new RectF();
        toDevice(book).mapRect(device, box);
        locations[0] = ShadowRMBook.location(page, start);
        locations[1] = ShadowRMBook.location(page, end);
        bounds(boundsDevice, device);
        bounds(boundsDocument, box);
        return true;
    }

    private static void bounds(double[] bounds, RectF box) {
        bounds[0] = box.left;
        bounds[1] = box.right;
        bounds[2] = box.top;
        bounds[3] = box.bottom;
    }

    /** An iterator over the text from the location; null for a location outside the document. */
    static RMContentIterator contentIterator(PDDocument document, long location) throws IOException {
        int[] at = ShadowRMBook.placeOf(location);
        if (document == null || at == null || at[0] >= document.getNumberOfPages()) {
            return null;
        }
        Walk walk = new Walk(document, at[0], at[1]);
        return at[1] > walk.text(at[0]).length() ? null : new RMContentIterator(keep(walk));
    }

    private static final class TocNode {
        final PDDocument document;
        final PDOutlineNode node;

        TocNode(PDDocument document, PDOutlineNode node) {
            this.document = document;
            this.node = node;
        }
    }

    private static final class RangeBoxes {
        final List<RectF> boxes;
        final Matrix toDevice;

        RangeBoxes(List<RectF> boxes, Matrix toDevice) {
            this.boxes = boxes;
            this.toDevice = toDevice;
        }
    }

    /**
     * A content iterator's place: a page and an offset into its text. An item is one character,
     * or with JOIN_ALPHA/JOIN_NUMERIC a run of letters/digits; IGNORE_TRAILING_SPACE and
     * IGNORE_TRAILING_PUNCTUATION pass over the spaces/punctuation that follow an item, in either
     * direction. The walk goes on over page ends; null at the ends of the document.
     */
    private static final class Walk {
        final PDDocument document;
        final String[] texts;
        int page;
        int offset;

        Walk(PDDocument document, int page, int offset) {
            this.document = document;
            this.texts = new String[document.getNumberOfPages()];
            this.page = page;
            this.offset = offset;
        }

        String text(int p) throws IOException {
            if (texts[p] == null) {
                texts[p] = PageText.read(document, p).text;
            }
            return texts[p];
        }

        String next(int flags) throws IOException {
            while (offset == text(page).length()) {
                if (page + 1 == texts.length) {
                    return null;
                }
                page++;
                offset = 0;
            }
            String text = text(page);
            int start = offset;
            int kind = kind(text.charAt(offset++), flags);
            while (kind != 0 && offset < text.length() && kind(text.charAt(offset), flags) == kind) {
                offset++;
            }
            int end = offset;
            while (offset < text.length() && trailing(text.charAt(offset), flags)) {
                offset++;
            }
            return text.substring(start, end);
        }

        String previous(int flags) throws IOException {
            while (offset == 0) {
                if (page == 0) {
                    return null;
                }
                page--;
                offset = text(page).length();
            }
            String text = text(page);
            int end = offset;
            while (end > 0 && trailing(text.charAt(end - 1), flags)) {
                end--;
            }
            if (end == 0) {
                end = offset;
            }
            offset = end - 1;
            int kind = kind(text.charAt(offset), flags);
            while (kind != 0 && offset > 0 && kind(text.charAt(offset - 1), flags) == kind) {
                offset--;
            }
            return text.substring(offset, end);
        }

        private static int kind(char c, int flags) {
            if (has(flags, RMContentIteratorFlags.JOIN_ALPHA) && Character.isLetter(c)) {
                return 1;
            }
            return has(flags, RMContentIteratorFlags.JOIN_NUMERIC) && Character.isDigit(c) ? 2 : 0;
        }

        private static boolean trailing(char c, int flags) {
            return Character.isWhitespace(c) ? has(flags, RMContentIteratorFlags.IGNORE_TRAILING_SPACE)
                    : !Character.isLetterOrDigit(c) && has(flags, RMContentIteratorFlags.IGNORE_TRAILING_PUNCTUATION);
        }
    }

    /** Outline items: the root (the outline itself) has no title or location. */
    @Implements(value = RMTocItem.class, isInAndroidSdk = false)
    public static class ShadowRMTocItem {
        @Implementation
        protected String getTitleNative(long handle) {
            TocNode toc = held(handle);
            return toc.node instanceof PDOutlineItem ? ((PDOutlineItem) toc.node).getTitle() : null;
        }

        /** The start of the item's page; null for an item that names no page of the document. */
        @Implementation
        protected String getLocationNative(long handle) throws IOException {
            TocNode toc = held(handle);
            PDPage page = toc.node instanceof PDOutlineItem
                    ? ((PDOutlineItem) toc.node).findDestinationPage(toc.document) : null;
            int index = page == null ? -1 : toc.document.getPages().indexOf(page);
            return index < 0 ? null : ShadowRMBook.bookmark(ShadowRMBook.location(index, 0));
        }

        @Implementation
        protected int getChildCountNative(long handle) {
            int count = 0;
            for (PDOutlineItem ignored : ((TocNode) held(handle)).node.children()) {
                count++;
            }
            return count;
        }

        @Implementation
        protected RMTocItem getChildNative(long handle, int index) throws Exception {
            TocNode toc = held(handle);
            int i = 0;
            for (PDOutlineItem child : toc.node.children()) {
                if (i++ == index) {
                    return new RMTocItem(keep(new TocNode(toc.document, child)));
                }
            }
            return null;
        }

        @Implementation
        protected void releaseNative(long handle) {
            drop(handle);
        }
    }

    /** A search match: its start and end locations. */
    @Implements(value = RMRange.class, isInAndroidSdk = false)
    public static class ShadowRMRange {
        @Implementation
        protected long getStartLocationHandle(long handle) {
            return ((long[]) held(handle))[0];
        }

        @Implementation
        protected long getEndLocationHandle(long handle) {
            return ((long[]) held(handle))[1];
        }

        @Implementation
        protected void releaseNative(long handle) {
            drop(handle);
        }
    }

    /** A range's boxes; in_bInverseTransform (the caller's withTransform) gives them in device coordinates. */
    @Implements(value = RMRangeInfo.class, isInAndroidSdk = false)
    public static class ShadowRMRangeInfo {
        @Implementation
        protected int getBoxCountNative(long handle) {
            return ((RangeBoxes) held(handle)).boxes.size();
        }

        @Implementation
        protected Object getBoxNative(long handle, int index, boolean inverseTransform) {
            RangeBoxes range = held(handle);
            if (index < 0 || index >= range.boxes.size()) {
                return null;
            }
            RectF box = new RectF(range.boxes.get(index));
            if (inverseTransform) {
                range.toDevice.mapRect(box);
            }
            return box;
        }

        @Implementation
        protected void releaseNative(long handle) {
            drop(handle);
        }
    }

    @Implements(value = RMContentIterator.class, isInAndroidSdk = false)
    public static class ShadowRMContentIterator {
        @Implementation
        protected String nextNative(long handle, int flags) throws IOException {
            return ((Walk) held(handle)).next(flags);
        }

        @Implementation
        protected String previousNative(long handle, int flags) throws IOException {
            return ((Walk) held(handle)).previous(flags);
        }

        @Implementation
        protected RMLocation getCurrentLocationNative(long handle) throws Exception {
            Walk walk = held(handle);
            return new RMLocation(ShadowRMBook.location(walk.page, walk.offset));
        }

        @Implementation
        protected void releaseNative(long handle) {
            drop(handle);
        }
    }

    @Implements(value = RMSearchFlags.class, isInAndroidSdk = false)
    public static class ShadowRMSearchFlags {
        @Implementation
        protected static int initializeMatchCaseNative() {
            return 1;
        }

        @Implementation
        protected static int initializeBackNative() {
            return 2;
        }

        @Implementation
        protected static int initializeWholeWordNative() {
            return 4;
        }

        @Implementation
        protected static int initializeWrapNative() {
            return 8;
        }

        @Implementation
        protected static int initializeIgnoreAccentsNative() {
            return 16;
        }
    }

    @Implements(value = RMHitTestFlags.class, isInAndroidSdk = false)
    public static class ShadowRMHitTestFlags {
        @Implementation
        protected static int initializeEventNative() {
            return 1;
        }

        @Implementation
        protected static int initializeSelectNative() {
            return 2;
        }

        @Implementation
        protected static int initializeForceNative() {
            return 4;
        }
    }

    @Implements(value = RMContentIteratorFlags.class, isInAndroidSdk = false)
    public static class ShadowRMContentIteratorFlags {
        @Implementation
        protected static int initializeJoinAlphaNative() {
            return 1;
        }

        @Implementation
        protected static int initializeJoinNumericNative() {
            return 2;
        }

        @Implementation
        protected static int initializeIgnoreTrailingSpaceNative() {
            return 4;
        }

        @Implementation
        protected static int initializeIgnoreTrailingPunctuationNative() {
            return 8;
        }

        @Implementation
        protected static int initializeIgnoreSoftHyphenNative() {
            return 16;
        }
    }
}
