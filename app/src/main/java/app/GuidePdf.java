/*
 * Builds the guide in memory with PDFBox and returns the saved bytes. Pages are created and added
 * first. Each page then gets its text and one link annotation over its last line, and after that
 * comes the outline. The protection policy is applied last, just before save, so the whole
 * document is written encrypted.
 */
package app;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A two-page reserve guide that the start and the 003 tests read: an outline of two chapters (the
 * second with a section under it), a link on page 1 to page 2 and a web link on page 2, each
 * over a line of text; with a user password if one is given. Pages are 300 x 400 points, text in
 * 12-point Helvetica with each line's baseline at the y given below (from the bottom).
 */
public final class GuidePdf {
    public static final String WEB_LINK = "https://reserve.example/visit";
    /** Page 1's lines, then page 2's; the links lie over the last line of each page. */
    public static final String[][] LINES = {
            {"Chapter One", "The kestrel hovers over the field.", "See chapter two"},
            {"Chapter Two", "Kestrels nest on the cliffs.", "Visit the reserve online"}};
    /**
     * Indexed by line number within a page and shared by both pages, so no row of LINES may hold
     * more lines than there are baselines.
     */
    public static final float[] BASELINES = {350, 320, 290};

    private GuidePdf() {}

    public static byte[] make(String userPassword) throws IOException {
        // Try-with-resources closes the document only after save has copied it into the byte
        // array.
        try (PDDocument document = new PDDocument()) {
            document.getDocumentInformation().setTitle("Kestrel Reserve Guide");
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDPage[] pages = new PDPage[LINES.length];
            for (int p = 0; p < pages.length; p++) {
                pages[p] = new PDPage(new PDRectangle(300, 400));
                document.addPage(pages[p]);
            }
            // Every page is made before the links, so page 1's link has page 2 to go to.
            for (int p = 0; p < pages.length; p++) {
                // Each line is its own text object, so newLineAtOffset starts from the page origin
                // rather than from the previous line.
                try (PDPageContentStream text = new PDPageContentStream(document, pages[p])) {
                    for (int i = 0; i < LINES[p].length; i++) {
                        text.beginText();
                        text.setFont(font, 12);
                        text.newLineAtOffset(20, BASELINES[i]);
                        text.showText(LINES[p][i]);
                        text.endText();
                    }
                }
                String last = LINES[p][LINES[p].length - 1];
                // Glyph widths come in thousandths of the font size; at 12 points, a width of 5000
                // units is 60 points.
                float width = font.getStringWidth(last) / 1000 * 12;
                PDAnnotationLink link = new PDAnnotationLink();
                // The box uses the third baseline on every page. It starts at x 20 and y 287 (290
                // - 3), is as wide as the text and 15 high, and so reaches y 302 over the line.
                link.setRectangle(new PDRectangle(20, BASELINES[2] - 3, width, 15));
                if (p == 0) {
                    // Page 1's link is an internal jump that shows all of page 2; page 2's link
                    // carries a URI action instead.
                    link.setDestination(fit(pages[1]));
                } else {
                    PDActionURI uri = new PDActionURI();
                    uri.setURI(WEB_LINK);
                    link.setAction(uri);
                }
                pages[p].getAnnotations().add(link);
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            document.getDocumentCatalog().setDocumentOutline(outline);
            outline.addLast(item("Chapter One", pages[0]));
            PDOutlineItem two = item("Chapter Two", pages[1]);
            // Nesting is a child of Chapter Two and points to the same page.
            two.addLast(item("Nesting", pages[1]));
            outline.addLast(two);
            // A null password leaves the document unencrypted. Otherwise the owner password is the
            // user password plus -owner, with the permissions of a fresh AccessPermission and a
            // 128-bit key.
            if (userPassword != null) {
                StandardProtectionPolicy policy = new StandardProtectionPolicy(
                        userPassword + "-owner", userPassword, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                document.protect(policy);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Outline entry that opens the given page fitted to the window.
     */
    private static PDOutlineItem item(String title, PDPage page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        item.setDestination(fit(page));
        return item;
    }

    private static PDPageFitDestination fit(PDPage page) {
        PDPageFitDestination destination = new PDPageFitDestination();
        destination.setPage(page);
        return destination;
    }
}
