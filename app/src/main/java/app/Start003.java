/*
 * Drives the PDF reader SDK and the signature classes through a fixed run of Start.step calls,
 * each returning a summary line. Books are opened by open, which builds the RMBook on the RMSDK
 * thread through submitRMSDKOperation and adds its load errors to a caller's list; direct RMBook
 * calls also go through submitRMSDKOperation and wait on get, while RMBookAdapter methods are
 * called from the step itself. Steps share state through the one-element arrays lease and guide,
 * so order matters: the jump, draw and text steps use the lease opened before them, and the
 * password, screen, location, link and view steps all move one guide book, each starting where the
 * previous one left it unless it jumps to page 0. The helpers screen, links and ink turn reader
 * state into text, and lease builds the three-page PDF with OpenPDF.
 */
package app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.peldevo.rmsdk.pdfviewer.RMBookAdapter;
import com.peldevo.rmsdk.pdfviewer.RMSDKUtil;
import com.peldevo.rmsdk.pdfviewer.jni.RMBook;
import com.peldevo.rmsdk.pdfviewer.jni.RMLinkInfo;
import com.peldevo.rmsdk.pdfviewer.jni.RMLocation;
import com.peldevo.rmsdk.pdfviewer.jni.RMSurface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import za.co.brivitor.ImpressionPoint;
import za.co.brivitor.SignatureBiometric;
import za.co.brivitor.XMLimpressionParser;

/**
 * The host app's part for 003 (PDF reader and signature plug-in): opens a lease it makes with
 * OpenPDF, reads, jumps, draws and reads text, formats errors; opens GuidePdf's guide behind its
 * user password and moves through its screens, locations and links and changes its view settings;
 * gets signature biometrics.
 */
class Start003 {
    static void start(Context context) {
        RMSDKUtil rmsdk = new RMSDKUtil(context);
        Start.step("003 RMSDKUtil.initializeRMSDK", () -> { rmsdk.initializeRMSDK(); return "done"; });
        // A one-element array lets a lambda store the adapter, since lambdas may capture only
        // effectively final locals.
        RMBookAdapter[] lease = new RMBookAdapter[1];
        Start.step("003 RMBookAdapter.load (3-page lease made with OpenPDF)", () -> {
            lease[0] = open(lease(), new ArrayList<>());
            RMBook book = lease[0].getBook();
            // getMetadata runs before getTitle in the same operation on the RMSDK thread, and get
            // blocks until the title comes back.
            String title = RMSDKUtil.submitRMSDKOperation(() -> { book.getMetadata(); return book.getTitle(); }).get();
            return "loaded " + book.isLoaded() + ", renderer " + lease[0].createRenderer() + ", pages "
                    + lease[0].getPageCount() + ", title \"" + title + "\"";
        });
        Start.step("003 RMBookAdapter.jumpToPage(2)", () -> {
            lease[0].jumpToPage(2);
            return "current page " + lease[0].getCurrentPageNumber();
        });
        Start.step("003 RMBook.draw (current page into an RMSurface)", () -> {
            RectF size = lease[0].getNaturalSize();
            // The natural size is truncated to whole pixels, e.g. a width of 595.5 becomes 595.
            Bitmap bitmap = Bitmap.createBitmap((int) size.width(), (int) size.height(), Bitmap.Config.ARGB_8888);
            RMSurface surface = new RMSurface(bitmap);
            boolean drawn = RMSDKUtil.submitRMSDKOperation(() -> lease[0].getBook().draw(surface)).get();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int inked = 0;
            for (int pixel : pixels) {
                // A pixel counts as inked when its red channel is below 128; white (red 255) does
                // not.
                if (Color.red(pixel) < 128) inked++;
            }
            return "natural size " + size + ", drawn " + drawn + ", " + inked + " inked pixels of " + pixels.length;
        });
        Start.step("003 RMBookAdapter.getTextAtLocation (current screen)", () -> {
            String start = lease[0].getStartOfCurrentScreen();
            String end = lease[0].getEndOfCurrentScreen();
            return start + " .. " + end + ": \"" + lease[0].getTextAtLocation(start, end).trim() + "\"";
        });
        Start.step("003 RMBookAdapter.load (a shopping list)", () -> {
            List<String> errors = new ArrayList<>();
            // Plain text bytes stand in the place of a PDF here; errors.get(0) expects at least
            // one collected error, and an empty list throws IndexOutOfBoundsException and fails
            // the step.
            RMBookAdapter list = open("milk\neggs\nbread\n".getBytes(), errors);
            return "loaded " + list.getBook().isLoaded() + ", errors " + errors + ", shown as \""
                    + rmsdk.formatErrorMessage(errors.get(0)) + "\"";
        });
        Start.step("003 RMSDKUtil.formatErrorMessage", () -> rmsdk.formatErrorMessage("E_STREAM_ERROR http://files.example/lease.pdf"));
        Start.step("003 RMSDKUtil.getMostSevereError", () -> rmsdk.getMostSevereError(java.util.Arrays.asList("W_A", "E_B")));
        RMBookAdapter[] guide = new RMBookAdapter[1];
        Start.step("003 RMBookAdapter.load (GuidePdf: outline, links, user password \"kestrel\")", () -> {
            List<String> errors = new ArrayList<>();
            guide[0] = open(GuidePdf.make("kestrel"), errors);
            RMBook book = guide[0].getBook();
            return "loaded " + book.isLoaded() + ", errors " + errors + ", password protected (the engine's warning) "
                    + book.isPasswordProtected() + ", pages " + guide[0].getPageCount();
        });
        Start.step("003 RMBook.setPassword (\"falcon\", then \"kestrel\")", () -> {
            RMBook book = guide[0].getBook();
            // The wrong password is set first and the page count and renderer read under it; then
            // the right one, then the title and text.
            RMSDKUtil.submitRMSDKOperation(() -> book.setPassword("falcon")).get();
            String wrong = "falcon: pages " + guide[0].getPageCount() + ", renderer " + guide[0].createRenderer();
            RMSDKUtil.submitRMSDKOperation(() -> book.setPassword("kestrel")).get();
            String title = RMSDKUtil.submitRMSDKOperation(() -> { book.getMetadata(); return book.getTitle(); }).get();
            return wrong + "; kestrel: pages " + guide[0].getPageCount() + ", title \"" + title + "\", renderer "
                    + guide[0].createRenderer() + ", first line \""
                    + guide[0].getTextAtLocation("page=0;char=0", "page=0;char=11") + "\"";
        });
        Start.step("003 RMBookAdapter screens (next, next on the last page, previous)", () -> {
            RMBookAdapter reader = guide[0];
            String shown = screen(reader);
            reader.moveToNextLocation();
            shown += "; next: " + screen(reader);
            // nextScreen is called on the book itself through the RMSDK thread so its boolean
            // answer on the last page can be shown.
            boolean moved = RMSDKUtil.submitRMSDKOperation(reader.getBook()::nextScreen).get();
            shown += "; next again answers " + moved + ": " + screen(reader);
            reader.moveToPreviousLocation();
            return shown + "; previous: " + screen(reader);
        });
        Start.step("003 RMBookAdapter locations (beginning, end, compare, jump, from a bookmark)", () -> {
            RMBookAdapter reader = guide[0];
            String beginning = reader.getBeginningLocation();
            String end = reader.getEndLocation();
            String shown = "beginning " + beginning + ", end " + end + ", current " + reader.getCurrentLocation()
                    + ", compare(beginning, end) " + reader.compareLocations(beginning, end)
                    + ", compare(end, beginning) " + reader.compareLocations(end, beginning);
            reader.jumpToLocation("page=1;char=12");
            // The same bookmark given to jumpToLocation is turned into an RMLocation, whose
            // getters run on the RMSDK thread below.
            RMLocation location = reader.getLocationFromBookmark("page=1;char=12");
            String read = RMSDKUtil.submitRMSDKOperation(
                    () -> location.getBookmark() + " at page position " + location.getPagePosition()).get();
            return shown + "; jumpToLocation(page=1;char=12): page " + reader.getCurrentPageNumber() + ", current "
                    + reader.getCurrentLocation() + ", text to the end \""
                    + reader.getTextAtLocation(reader.getCurrentLocation(), end).trim().replace('\n', '/')
                    + "\"; getLocationFromBookmark: " + read + ", of page=5;char=0 "
                    + reader.getLocationFromBookmark("page=5;char=0");
        });
        Start.step("003 RMBook.getPageLinks (page 0, then its link followed)", () -> {
            RMBookAdapter reader = guide[0];
            reader.jumpToPage(0);
            RMLinkInfo[] first = RMSDKUtil.submitRMSDKOperation(reader.getBook()::getPageLinks).get();
            // The first link's data is used as a location; a page 0 without links makes first[0]
            // throw.
            reader.jumpToLocation(first[0].getData());
            return "page 0: " + links(first) + "; followed to page " + reader.getCurrentPageNumber() + ": "
                    + links(RMSDKUtil.submitRMSDKOperation(reader.getBook()::getPageLinks).get());
        });
        Start.step("003 RMBookAdapter view settings (font size, paging mode, viewport, margins, matrix)", () -> {
            RMBookAdapter reader = guide[0];
            reader.jumpToPage(0);
            reader.setFontSize(14);
            reader.setPageMode(RMBook.PagingMode.SCROLL_PAGES);
            String shown = "font size " + reader.getFontSize() + ", paging mode " + reader.getPageMode()
                    + "; page 0 drawn: ink in " + ink(reader);
            reader.setViewport(200, 300);
            reader.setMargins(10, 10, 10, 10);
            shown += "; viewport 200 x 300, margins 10: ink in " + ink(reader);
            reader.setViewport(300, 400);
            reader.setMargins(0, 0, 0, 0);
            Matrix zoom = new Matrix();
            zoom.setScale(1.5f, 1.5f);
            // postTranslate comes after setScale, so points are scaled first and then shifted,
            // e.g. (100, 100) becomes (140, 130).
            zoom.postTranslate(-10, -20);
            reader.setNavigationMatrix(zoom);
            float[] matrix = new float[9];
            // getValues fills the nine matrix entries in row-major order.
            reader.getNavigationMatrix().getValues(matrix);
            RMLinkInfo[] links = RMSDKUtil.submitRMSDKOperation(reader.getBook()::getPageLinks).get();
            return shown + "; zoom 1.5, pan (-10, -20): matrix " + java.util.Arrays.toString(matrix) + ", ink in "
                    + ink(reader) + ", links " + links(links);
        });
        Start.step("003 XMLimpressionParser.parse", () -> {
            XMLimpressionParser parser = new XMLimpressionParser("<xml><sign otp=\"true\"/></xml>");
            parser.parse();
            return parser.getSignoptions();
        });
        // The same three points serve the full and the empty-name steps; the no-points step passes
        // an empty array instead.
        ImpressionPoint[] signature = {new ImpressionPoint(0.1f, 0.2f, 0f, 1), new ImpressionPoint(0.3f, 0.5f, 0.6f, 1),
                new ImpressionPoint(0.6f, 0.4f, 0.8f, 2)};
        Start.step("003 SignatureBiometric.GetBiometrics (3 points, \"Ann Signer\")",
                () -> new SignatureBiometric().GetBiometrics(signature, "Ann Signer"));
        Start.step("003 SignatureBiometric.GetBiometrics (no points)",
                () -> new SignatureBiometric().GetBiometrics(new ImpressionPoint[0], "Ann Signer"));
        Start.step("003 SignatureBiometric.GetBiometrics (empty name)",
                () -> new SignatureBiometric().GetBiometrics(signature, ""));
        // The text steps in Start003Text run last, after every step here.
        Start003Text.start(context);
    }

    /** Opens a book on the RMSDK thread and loads it, collecting its load errors. */
    private static RMBookAdapter open(byte[] bytes, List<String> errors) throws Exception {
        // The 72f is passed to RMBook's constructor as given; the book is built on the RMSDK
        // thread and get waits for it.
        RMBook book = RMSDKUtil.submitRMSDKOperation(() -> new RMBook(new ByteArrayInputStream(bytes), 72f)).get();
        // Callbacks are registered before load so errors raised while loading reach the list; only
        // processErrors are kept, stateErrors are dropped.
        book.registerCallbacks((success, stateErrors, processErrors) -> errors.addAll(processErrors));
        RMBookAdapter adapter = new RMBookAdapter(book);
        adapter.load();
        return adapter;
    }

    /** The current page and whether earlier and later pages are available. */
    private static String screen(RMBookAdapter reader) {
        return "page " + reader.getCurrentPageNumber() + " (earlier " + reader.earlierPagesAvailable() + ", later "
                + reader.laterPagesAvailable() + ")";
    }

    private static String links(RMLinkInfo[] links) {
        StringBuilder shown = new StringBuilder();
        for (RMLinkInfo link : links) {
            // Any link type other than INTERNAL is printed as URI; entries are joined with no
            // separator between links.
            shown.append(link.getType() == RMLinkInfo.RMLinkInfoTypes.INTERNAL ? "INTERNAL " : "URI ")
                    .append(link.getData()).append(' ').append(java.util.Arrays.toString(link.getRects()));
        }
        return shown.toString();
    }

    /** Draws the current page on a 300 x 400 surface; the bounds of its ink, as (left, top)-(right, bottom). */
    private static String ink(RMBookAdapter reader) throws Exception {
        // The surface is always 300 x 400 whatever the viewport. The bounds start out of range, so
        // a page with no ink prints (300, 400)-(-1, -1).
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        RMSurface surface = new RMSurface(bitmap);
        RMSDKUtil.submitRMSDKOperation(() -> reader.getBook().draw(surface)).get();
        int left = 300, top = 400, right = -1, bottom = -1;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return "(" + left + ", " + top + ")-(" + right + ", " + bottom + ")";
    }

    private static byte[] lease() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        // The title is added before open(), while OpenPDF still accepts document info; each
        // newPage starts the next of the three pages.
        document.addTitle("Kestrel Lease Agreement");
        document.open();
        document.add(new Paragraph("Kestrel Lease Agreement: the parties"));
        document.newPage();
        document.add(new Paragraph("The rent is due on the first day of each month."));
        document.newPage();
        document.add(new Paragraph("Signed at Cape Town by the tenant."));
        document.close();
        return out.toByteArray();
    }
}
