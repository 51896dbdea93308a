package app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.peldevo.rmsdk.pdfviewer.RMBookAdapter;
import com.peldevo.rmsdk.pdfviewer.RMSDKUtil;
import com.peldevo.rmsdk.pdfviewer.jni.RMBook;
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
 * OpenPDF, reads, jumps, draws and reads text, formats errors and gets signature biometrics.
 */
class Start003 {
    static void start(Context context) {
        RMSDKUtil rmsdk = new RMSDKUtil(context);
        Start.step("003 RMSDKUtil.initializeRMSDK", () -> { rmsdk.initializeRMSDK(); return "done"; });
        RMBookAdapter[] lease = new RMBookAdapter[1];
        Start.step("003 RMBookAdapter.load (3-page lease made with OpenPDF)", () -> {
            lease[0] = open(lease(), new ArrayList<>());
            RMBook book = lease[0].getBook();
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
            Bitmap bitmap = Bitmap.createBitmap((int) size.width(), (int) size.height(), Bitmap.Config.ARGB_8888);
            RMSurface surface = new RMSurface(bitmap);
            boolean drawn = RMSDKUtil.submitRMSDKOperation(() -> lease[0].getBook().draw(surface)).get();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int inked = 0;
            for (int pixel : pixels) {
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
            RMBookAdapter list = open("milk\neggs\nbread\n".getBytes(), errors);
            return "loaded " + list.getBook().isLoaded() + ", errors " + errors + ", shown as \""
                    + rmsdk.formatErrorMessage(errors.get(0)) + "\"";
        });
        Start.step("003 RMSDKUtil.formatErrorMessage", () -> rmsdk.formatErrorMessage("E_STREAM_ERROR http://files.example/lease.pdf"));
        Start.step("003 RMSDKUtil.getMostSevereError", () -> rmsdk.getMostSevereError(java.util.Arrays.asList("W_A", "E_B")));
        Start.step("003 XMLimpressionParser.parse", () -> {
            XMLimpressionParser parser = new XMLimpressionParser("<xml><sign otp=\"true\"/></xml>");
            parser.parse();
            return parser.getSignoptions();
        });
        ImpressionPoint[] signature = {new ImpressionPoint(0.1f, 0.2f, 0f, 1), new ImpressionPoint(0.3f, 0.5f, 0.6f, 1),
                new ImpressionPoint(0.6f, 0.4f, 0.8f, 2)};
        Start.step("003 SignatureBiometric.GetBiometrics (3 points, \"Ann Signer\")",
                () -> new SignatureBiometric().GetBiometrics(signature, "Ann Signer"));
        Start.step("003 SignatureBiometric.GetBiometrics (no points)",
                () -> new SignatureBiometric().GetBiometrics(new ImpressionPoint[0], "Ann Signer"));
        Start.step("003 SignatureBiometric.GetBiometrics (empty name)",
                () -> new SignatureBiometric().GetBiometrics(signature, ""));
        Start003Text.start(context);
    }

    /** Opens a book on the RMSDK thread and loads it, collecting its load errors. */
    private static RMBookAdapter open(byte[] bytes, List<String> errors) throws Exception {
        RMBook book = RMSDKUtil.submitRMSDKOperation(() -> new RMBook(new ByteArrayInputStream(bytes), 72f)).get();
        book.registerCallbacks((success, stateErrors, processErrors) -> errors.addAll(processErrors));
        RMBookAdapter adapter = new RMBookAdapter(book);
        adapter.load();
        return adapter;
    }

    private static byte[] lease() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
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
