package stubs.pdf;

import android.graphics.Bitmap;

import com.peldevo.rmsdk.pdfviewer.jni.RMBook;
import com.peldevo.rmsdk.pdfviewer.jni.RMLocation;
import com.peldevo.rmsdk.pdfviewer.jni.RMSurface;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PDF engine library dlpdfviewer-jni (a native host that can't be had), handing
 * the work to PDFBox. A created document gets a handle; loading reads the book's stream through
 * getPDFByteArray and parses it, reporting a stream that is no PDF through
 * receiveDocumentErrorFromJNI and a failed load. Pages are counted from 0, one page a screen. The
 * natural size and drawing are at the book's dpi (72 dpi is one pixel a PDF point); a page is
 * drawn at the surface's top-left corner. A location is a page and a character offset into the
 * page's text; its handle holds both (page + 1 in the high half, so it is never 0) and its
 * bookmark reads "page=P;char=C". Every other native keeps Robolectric's default value.
 */
@Implements(value = RMBook.class, isInAndroidSdk = false)
public class ShadowRMBook {
    private static final Pattern BOOKMARK = Pattern.compile("page=(\\d+);char=(\\d+)");
    private static long nextHandle = 1;

    @RealObject private RMBook book;

    private PDDocument document;
    private int currentPage;
    private boolean renderer;

    @Implementation
    protected void createDocumentNative(String fileURL, String mimeType, float dpi) {
        ReflectionHelpers.setField(book, "mNativeHandle", nextHandle++);
    }

    @Implementation
    protected void loadNative(long nativeHandle) {
        byte[] bytes = book.getPDFByteArray();
        try {
            if (bytes == null) {
                throw new IOException("no stream");
            }
            document = Loader.loadPDF(bytes);
            currentPage = 0;
        } catch (IOException e) {
            book.receiveDocumentErrorFromJNI("E_PDF_LOAD_FAILED " + book.getFileUrl());
        }
        ReflectionHelpers.callInstanceMethod(book, "loadingFinished",
                ClassParameter.from(boolean.class, document != null),
                ClassParameter.from(Vector.class, new Vector<String>()));
    }

    @Implementation
    protected boolean createRendererNative(long nativeHandle) {
        renderer = document != null;
        return renderer;
    }

    @Implementation
    protected void closeNative(long nativeHandle) throws IOException {
        if (document != null) {
            document.close();
            document = null;
        }
        renderer = false;
    }

    @Implementation
    protected double getPageCountNative(long nativeHandle) {
        return document == null ? 0 : document.getNumberOfPages();
    }

    @Implementation
    protected double getCurrentPageNumberNative(long nativeHandle) {
        return currentPage;
    }

    @Implementation
    protected void jumpToPageNative(long nativeHandle, double pageNumber) {
        if (pageNumber >= 0 && pageNumber < getPageCountNative(nativeHandle)) {
            currentPage = (int) pageNumber;
        }
    }

    /** Title, creator (the author), publisher, format, language, description (the subject), identifier. */
    @Implementation
    protected String[] getBookInfo(long nativeHandle) {
        if (document == null) {
            return null;
        }
        PDDocumentInformation info = document.getDocumentInformation();
        return new String[] {info.getTitle(), info.getAuthor(), null, null,
                document.getDocumentCatalog().getLanguage(), info.getSubject(), null};
    }

    /** Left, right, top, bottom of the current page's crop box at the book's dpi. */
    @Implementation
    protected float[] getNaturalSizeNative(long nativeHandle) {
        if (document == null) {
            return null;
        }
        PDRectangle box = document.getPage(currentPage).getCropBox();
        float scale = book.getDpi() / 72f;
        return new float[] {0, box.getWidth() * scale, 0, box.getHeight() * scale};
    }

    @Implementation
    protected boolean drawNative(long nativeHandle, RMSurface surf) {
        if (document == null || !renderer) {
            return false;
        }
        BufferedImage page;
        try {
            page = new PDFRenderer(document).renderImageWithDPI(currentPage, book.getDpi(), ImageType.RGB);
        } catch (IOException e) {
            return false;
        }
        Bitmap bitmap = surf.getBitmap();
        int width = Math.min(page.getWidth(), bitmap.getWidth());
        int height = Math.min(page.getHeight(), bitmap.getHeight());
        int[] pixels = page.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    @Implementation
    protected long getStartOfCurrentScreenNative(long nativeHandle) {
        return document == null ? 0 : location(currentPage, 0);
    }

    @Implementation
    protected long getEndOfCurrentScreenNative(long nativeHandle) throws IOException {
        return document == null ? 0 : location(currentPage, pageText(currentPage, currentPage).length());
    }

    /** The text from one bookmark to the other; null for a bookmark that is not one of this book's. */
    @Implementation
    protected String getTextAtLocationNative(long nativeHandle, String loc1, String loc2) throws IOException {
        int[] start = parse(loc1);
        int[] end = parse(loc2);
        if (document == null || start == null || end == null) {
            return null;
        }
        if (start[0] > end[0] || (start[0] == end[0] && start[1] > end[1])) {
            int[] swap = start;
            start = end;
            end = swap;
        }
        int pages = document.getNumberOfPages();
        if (end[0] >= pages) {
            return null;
        }
        String first = pageText(start[0], start[0]);
        String last = pageText(end[0], end[0]);
        if (start[1] > first.length() || end[1] > last.length()) {
            return null;
        }
        if (start[0] == end[0]) {
            return first.substring(start[1], end[1]);
        }
        String between = end[0] - start[0] > 1 ? pageText(start[0] + 1, end[0] - 1) : "";
        return first.substring(start[1]) + between + last.substring(0, end[1]);
    }

    // The text natives (outline, search, range boxes, hit test, word boundary, content iterator)
    // are ShadowRMText's.

    @Implementation
    protected com.peldevo.rmsdk.pdfviewer.jni.RMTocItem getRootTocItemNative(long nativeHandle) throws Exception {
        return ShadowRMText.rootOfToc(document);
    }

    @Implementation
    protected com.peldevo.rmsdk.pdfviewer.jni.RMRange searchNative(long nativeHandle, String lower, String upper,
            int flags, String searchString) throws IOException {
        return ShadowRMText.search(document, placeOf(lower), placeOf(upper), flags, searchString);
    }

    @Implementation
    protected long getRangeInfoNative(long nativeHandle, long location1, long location2) throws IOException {
        return ShadowRMText.rangeInfo(book, document, location1, location2);
    }

    @Implementation
    protected long hitTestNative(long nativeHandle, double x, double y, int hitFlags) throws IOException {
        return ShadowRMText.hitTest(book, document, currentPage, x, y, hitFlags);
    }

    @Implementation
    protected boolean getWordBoundaryNative(long nativeHandle, double x, double y, int hitFlags, long[] locations,
            double[] wordBoundsDevice, double[] wordBoundsDocument, int pageNum, boolean bNoDestroyLocations)
            throws IOException {
        return ShadowRMText.wordBoundary(book, document, x, y, hitFlags, locations, wordBoundsDevice,
                wordBoundsDocument, pageNum);
    }

    @Implementation
    protected com.peldevo.rmsdk.pdfviewer.jni.RMContentIterator getContentIteratorNative(long nativeHandle,
            long location) throws IOException {
        return ShadowRMText.contentIterator(document, location);
    }

    static long locationOf(int page, int offset) {
        return location(page, offset);
    }

    static String bookmarkOf(long location) {
        return bookmark(location);
    }

    /** Page and offset of a bookmark or of a location handle; null for none of this book's form. */
    static int[] placeOf(String bookmark) {
        return bookmark == null ? null : parse(bookmark);
    }

    static int[] placeOf(long location) {
        return parse(bookmark(location));
    }

    private String pageText(int fromPage, int toPage) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(fromPage + 1);
        stripper.setEndPage(toPage + 1);
        return stripper.getText(document);
    }

    private static long location(int page, int offset) {
        return ((long) (page + 1) << 32) | offset;
    }

    private static String bookmark(long handle) {
        return "page=" + ((handle >>> 32) - 1) + ";char=" + (int) handle;
    }

    private static int[] parse(String bookmark) {
        Matcher m = BOOKMARK.matcher(bookmark);
        return m.matches() ? new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))} : null;
    }

    /** The engine's locations: a handle names its bookmark. */
    @Implements(value = RMLocation.class, isInAndroidSdk = false)
    public static class ShadowRMLocation {
        @Implementation
        protected String getBookmarkNative(long handle) {
            return bookmark(handle);
        }
    }
}
