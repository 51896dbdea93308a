package stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.peldevo.rmsdk.pdfviewer.jni.RMBook;
import com.peldevo.rmsdk.pdfviewer.jni.RMContentIterator;
import com.peldevo.rmsdk.pdfviewer.jni.RMLinkInfo;
import com.peldevo.rmsdk.pdfviewer.jni.RMLinkInfo.RMLinkInfoTypes;
import com.peldevo.rmsdk.pdfviewer.jni.RMLocation;
import com.peldevo.rmsdk.pdfviewer.jni.RMRange;
import com.peldevo.rmsdk.pdfviewer.jni.RMSurface;
import com.peldevo.rmsdk.pdfviewer.jni.RMTocItem;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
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
 * bookmark reads "page=P;char=C"; a bookmark naming no page or offset of the book finds no
 * location. A PDF with a user password loads with the engine's W_PDF_STD_SECURITY_PASSWORD warning
 * and stays closed until setPassword opens it with the right password. The font size, margins,
 * viewport, paging mode and navigation matrix are kept as set (the paging mode changes nothing:
 * one page a screen in every mode); drawing is confined to the viewport (the surface when none is
 * set) less its margins, and the page is drawn through the navigation matrix [a, b, c, d, e, f]
 * (x' = a*x + c*y + e, y' = b*x + d*y + f, identity until set). The current page's links are read
 * from its link annotations, their rectangles in those drawing coordinates. The text natives
 * (outline, search, range boxes, hit test, word boundary, content iterator) hand on to ShadowRMText.
 */
@Implements(value = RMBook.class, isInAndroidSdk = false)
public class ShadowRMBook {
    private static final Pattern BOOKMARK = Pattern.compile("page=(\\d+);char=(\\d+)");
    private static long nextHandle = 1;

    @RealObject private RMBook book;

    private PDDocument document;
    private int currentPage;
    private boolean renderer;
    private byte[] bytes;
    private int currentOffset;
    private double fontSize;
    private double[] margins = new double[4];
    private double[] viewport;
    private int pagingMode;
    private float[] matrix = {1, 0, 0, 1, 0, 0};

    @Implementation
    protected void createDocumentNative(String fileURL, String mimeType, float dpi) {
        ReflectionHelpers.setField(book, "mNativeHandle", nextHandle++);
    }

    @Implementation
    protected void loadNative(long nativeHandle) {
        bytes = book.getPDFByteArray();
        boolean locked = false;
        try {
            if (bytes == null) {
                throw new IOException("no stream");
            }
            document = Loader.loadPDF(bytes);
            currentPage = 0;
        } catch (InvalidPasswordException e) {
            locked = true;
            book.receiveDocumentErrorFromJNI("W_PDF_STD_SECURITY_PASSWORD " + book.getFileUrl());
        } catch (IOException e) {
            book.receiveDocumentErrorFromJNI("E_PDF_LOAD_FAILED " + book.getFileUrl());
        }
        ReflectionHelpers.callInstanceMethod(book, "loadingFinished",
                ClassParameter.from(boolean.class, document != null || locked),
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
        bytes = null;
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
            currentOffset = 0;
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
        // Only the viewport (the surface when none is set) less its margins is drawn.
        Bitmap bitmap = surf.getBitmap();
        int left = (int) Math.max(0, margins[3]);
        int top = (int) Math.max(0, margins[0]);
        double right = (viewport == null ? bitmap.getWidth() : viewport[0]) - margins[1];
        double bottom = (viewport == null ? bitmap.getHeight() : viewport[1]) - margins[2];
        int width = (int) Math.min(bitmap.getWidth(), right) - left;
        int height = (int) Math.min(bitmap.getHeight(), bottom) - top;
        if (width <= 0 || height <= 0) {
            return true;
        }
        BufferedImage screen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = screen.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, width, height);
        graphics.translate(-left, -top);
        graphics.transform(navigation());
        try {
            new PDFRenderer(document).renderPageToGraphics(currentPage, graphics, book.getDpi() / 72f);
        } catch (IOException e) {
            return false;
        } finally {
            graphics.dispose();
        }
        bitmap.setPixels(screen.getRGB(0, 0, width, height, null, 0, width), 0, width, left, top, width, height);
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

    @Implementation
    protected boolean nextScreenNative(long nativeHandle) {
        if (isLastScreenNative(nativeHandle)) {
            return false;
        }
        currentPage++;
        currentOffset = 0;
        return true;
    }

    @Implementation
    protected boolean prevScreenNative(long nativeHandle) {
        if (isFirstScreenNative(nativeHandle)) {
            return false;
        }
        currentPage--;
        currentOffset = 0;
        return true;
    }

    @Implementation
    protected boolean isFirstScreenNative(long nativeHandle) {
        return document == null || currentPage == 0;
    }

    @Implementation
    protected boolean isLastScreenNative(long nativeHandle) {
        return document == null || currentPage >= document.getNumberOfPages() - 1;
    }

    @Implementation
    protected long getBeginningLocationNative(long nativeHandle) {
        return document == null ? 0 : location(0, 0);
    }

    @Implementation
    protected long getEndLocationNative(long nativeHandle) throws IOException {
        if (document == null) {
            return 0;
        }
        int last = document.getNumberOfPages() - 1;
        return location(last, pageText(last, last).length());
    }

    /** The location last jumped to on the current page, else the page's start. */
    @Implementation
    protected long getCurrentLocationNative(long nativeHandle) {
        return document == null ? 0 : location(currentPage, currentOffset);
    }

    @Implementation
    protected void jumpToLocationNative(long nativeHandle, String loc) throws IOException {
        int[] target = find(loc);
        if (target != null) {
            currentPage = target[0];
            currentOffset = target[1];
        }
    }

    /** -1, 0 or 1 as the first location lies before, at or after the second. */
    @Implementation
    protected int compareLocationsNative(long nativeHandle, String loc1, String loc2) throws IOException {
        int[] first = find(loc1);
        int[] second = find(loc2);
        if (first == null || second == null) {
            throw new IllegalArgumentException("no location of this book: " + (first == null ? loc1 : loc2));
        }
        return Long.compare(location(first[0], first[1]), location(second[0], second[1]));
    }

    /** 0 (no location) for a bookmark that is not one of this book's. */
    @Implementation
    protected long getLocationFromBookmarkNative(long nativeHandle, String bm) throws IOException {
        int[] target = find(bm);
        return target == null ? 0 : location(target[0], target[1]);
    }

    /** The current page's links to a page of this book, in order, each with that page's location. */
    @Implementation
    protected RMLinkInfo getInternalLinkNative(long nativeHandle, int iterator) throws IOException {
        return link(iterator, true);
    }

    /** The current page's web links, in order, each with its address. */
    @Implementation
    protected RMLinkInfo getExternalLinkNative(long nativeHandle, int iterator) throws IOException {
        return link(iterator, false);
    }

    /** Opens the document that load found locked; a wrong password leaves it closed. */
    @Implementation
    protected void setDocumentPasswordNative(long nativeHandle, String password) {
        if (document != null || bytes == null) {
            return;
        }
        try {
            document = Loader.loadPDF(bytes, password);
            currentPage = 0;
            currentOffset = 0;
        } catch (IOException e) {
            // A wrong password leaves it closed.
        }
    }

    @Implementation
    protected double getFontSizeNative(long nativeHandle) {
        return fontSize;
    }

    @Implementation
    protected void setFontSizeNative(long nativeHandle, double pts) {
        fontSize = pts;
    }

    @Implementation
    protected void setMarginsNative(long nativeHandle, double top, double right, double bottom, double left) {
        margins = new double[] {top, right, bottom, left};
    }

    @Implementation
    protected void setRendererViewportNative(long nativeHandle, double width, double height) {
        viewport = new double[] {width, height};
    }

    @Implementation
    protected void setPagingModeNative(long nativeHandle, int mode) {
        pagingMode = mode;
    }

    @Implementation
    protected void setNavigationMatrixNative(long nativeHandle, float a, float b, float c, float d, float e, float f) {
        matrix = new float[] {a, b, c, d, e, f};
    }

    @Implementation
    protected float[] getNavigationMatrixNative(long nativeHandle) {
        return matrix.clone();
    }

    /** The index-th link annotation of the current page that goes to a page (internal) or to a URI. */
    private RMLinkInfo link(int index, boolean internal) throws IOException {
        if (document == null) {
            return null;
        }
        PDPage page = document.getPage(currentPage);
        for (PDAnnotation annotation : page.getAnnotations()) {
            if (!(annotation instanceof PDAnnotationLink)) {
                continue;
            }
            PDAnnotationLink link = (PDAnnotationLink) annotation;
            String data = internal ? target(link)
                    : link.getAction() instanceof PDActionURI ? ((PDActionURI) link.getAction()).getURI() : null;
            if (data != null && index-- == 0) {
                return new RMLinkInfo(internal ? RMLinkInfoTypes.INTERNAL : RMLinkInfoTypes.URI, data,
                        new RectF[] {drawn(page, link.getRectangle())});
            }
        }
        return null;
    }

    /** The bookmark of the page a link goes to, by its destination or GoTo action; else null. */
    private String target(PDAnnotationLink link) throws IOException {
        PDDestination destination = link.getDestination();
        if (destination == null && link.getAction() instanceof PDActionGoTo) {
            destination = ((PDActionGoTo) link.getAction()).getDestination();
        }
        if (destination instanceof PDNamedDestination) {
            destination = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        if (!(destination instanceof PDPageDestination)) {
            return null;
        }
        int page = ((PDPageDestination) destination).retrievePageNumber();
        return page < 0 ? null : bookmark(location(page, 0));
    }

    /**
     * A rectangle in page points where it is drawn: at the book's dpi from the crop box's top-left,
     * then through the navigation matrix (the bounds of what that makes of it).
     */
    private RectF drawn(PDPage page, PDRectangle rect) {
        PDRectangle box = page.getCropBox();
        float scale = book.getDpi() / 72f;
        Rectangle2D.Float onPage = new Rectangle2D.Float((rect.getLowerLeftX() - box.getLowerLeftX()) * scale,
                (box.getUpperRightY() - rect.getUpperRightY()) * scale, rect.getWidth() * scale,
                rect.getHeight() * scale);
        Rectangle2D bounds = navigation().createTransformedShape(onPage).getBounds2D();
        return new RectF((float) bounds.getMinX(), (float) bounds.getMinY(), (float) bounds.getMaxX(),
                (float) bounds.getMaxY());
    }

    private AffineTransform navigation() {
        return new AffineTransform(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
    }

    /** The page and offset a bookmark names, if the book has them; else null. */
    private int[] find(String bookmark) throws IOException {
        int[] target = bookmark == null ? null : parse(bookmark);
        if (document == null || target == null || target[0] >= document.getNumberOfPages()
                || target[1] > pageText(target[0], target[0]).length()) {
            return null;
        }
        return target;
    }


    @Implementation
    protected RMTocItem getRootTocItemNative(long nativeHandle) throws Exception {
        return ShadowRMText.rootOfToc(document);
    }

    @Implementation
    protected RMRange searchNative(long nativeHandle, String lower, String upper,
            int flags, String searchString) throws IOException {
        return ShadowRMText.search(document, lower == null ? null : parse(lower), upper == null ? null : parse(upper),
                flags, searchString);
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
    protected RMContentIterator getContentIteratorNative(long nativeHandle,
            long location) throws IOException {
        return ShadowRMText.contentIterator(document, location);
    }

    /** Page and offset of a location handle. */
    static int[] placeOf(long location) {
        return parse(bookmark(location));
    }

    private String pageText(int fromPage, int toPage) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(fromPage + 1);
        stripper.setEndPage(toPage + 1);
        return stripper.getText(document);
    }

    static long location(int page, int offset) {
        return ((long) (page + 1) << 32) | offset;
    }

    static String bookmark(long handle) {
        return "page=" + ((handle >>> 32) - 1) + ";char=" + (int) handle;
    }

    static int[] parse(String bookmark) {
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

        /** The page the location is on (whole pages; the offset into it is not counted). */
        @Implementation
        protected double getPagePositionNative(long handle) {
            return (handle >>> 32) - 1;
        }

        @Implementation
        protected int compareNative(long handle, long rhsHandle) {
            return Long.compare(handle, rhsHandle);
        }
    }
}
