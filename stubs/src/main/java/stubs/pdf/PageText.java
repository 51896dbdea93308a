package stubs.pdf;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the PDF engine library dlpdfviewer-jni (a native host), over PDFBox:
 * one page's text as PDFTextStripper gives it (the same text, so character offsets agree with the
 * book's locations), with each character's box in PDF points, origin top-left of the page, y down.
 * Separators the stripper adds (line breaks, word gaps) have no box.
 */
final class PageText {
    final String text;
    private final RectF[] boxes;

    private PageText(String text, RectF[] boxes) {
        this.text = text;
        this.boxes = boxes;
    }

    static PageText read(PDDocument document, int page) throws IOException {
        List<RectF> boxes = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String text, List<TextPosition> positions) throws IOException {
                int at = ((StringWriter) output).getBuffer().length();
                super.writeString(text, positions);
                while (boxes.size() < at) {
                    boxes.add(null);
                }
                for (int i = 0; i < text.length() && !positions.isEmpty(); i++) {
                    // A ligature or reordered text can make the two counts differ; then spread them.
                    TextPosition p = positions.get(i * positions.size() / text.length());
                    boxes.add(new RectF(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(),
                            p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj()));
                }
            }
        };
        stripper.setStartPage(page + 1);
        stripper.setEndPage(page + 1);
        String text = stripper.getText(document);
        RectF[] array = new RectF[text.length()];
        for (int i = 0; i < array.length && i < boxes.size(); i++) {
            array[i] = boxes.get(i);
        }
        return new PageText(text, array);
    }

    /** The character's box, or null for a separator. */
    RectF box(int offset) {
        return boxes[offset];
    }

    /**
     * The offset of the character whose box holds the point (PDF points); with nearest, the
     * character nearest to it when none does. -1 for none.
     */
    int hit(float x, float y, boolean nearest) {
        int found = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < boxes.length; i++) {
            RectF box = boxes[i];
            if (box == null) {
                continue;
            }
            if (box.contains(x, y)) {
                return i;
            }
            float dx = Math.max(Math.max(box.left - x, x - box.right), 0);
            float dy = Math.max(Math.max(box.top - y, y - box.bottom), 0);
            if (nearest && dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                found = i;
            }
        }
        return found;
    }

    /** The boxes of the characters from start to end, joined along each line. */
    List<RectF> lineBoxes(int start, int end) {
        List<RectF> lines = new ArrayList<>();
        RectF line = null;
        for (int i = start; i < end; i++) {
            RectF box = boxes[i];
            if (box == null) {
                line = null;
            } else if (line != null && line.bottom == box.bottom) {
                line.union(box);
            } else {
                line = new RectF(box);
                lines.add(line);
            }
        }
        return lines;
    }
}
