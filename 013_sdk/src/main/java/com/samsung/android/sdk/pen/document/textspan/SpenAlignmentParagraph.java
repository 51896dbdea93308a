package com.samsung.android.sdk.pen.document.textspan;

import com.samsung.android.sdk.pen.util.SpenError;

/**
 * A SpenAlignmentParagraph class is for paragraph format.
 * <p>
 *     This class extends paragraph class from
 *     {@link com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase}.
 * </p>
 * <p>
 * The initial alignment is {@code ALIGN_LEFT}.
 *
 */
public final class SpenAlignmentParagraph extends SpenTextParagraphBase {
    /**
     * A value indicating that the paragraph is aligned to left in horizontal text box.
     */
    public static final int ALIGN_LEFT   = 0;

    /**
     * A value indicating that the paragraph is aligned to right in horizontal text box.
     */
    public static final int ALIGN_RIGHT  = 1;

    /**
     * A value indicating that the paragraph is aligned to center in horizontal text box.
     */
    public static final int ALIGN_CENTER = 2;

    /**
     * A value indicating that the paragraph is both-aligned in horizontal text box.
     */
    public static final int ALIGN_BOTH   = 3;

    private int mAlign = ALIGN_LEFT;

    /**
     * Constructor for SpenAlignmentParagraph class.
     */
    public SpenAlignmentParagraph() {
        // Both constructors pass the same value to the base, so keep the two in step.
        super(3);
    }

    /**
     * Constructor for SpenAlignmentParagraph class.
     * @param start The initial start position for the range of paragraph format.
     * @param end The initial end position for the range of paragraph format.
     * @param align The initial paragraph-aligned form, such as ALIGN_LEFT, ALIGN_RIGHT,
     *              ALIGN_CENTER, ALIGN_BOTH.
     */
    public SpenAlignmentParagraph(int start, int end, int align) {
        // The base receives the range before it is checked here. An equal start and end counts as
        // a valid range.
        super(3, start, end);
        if (end < start) {
            SpenError.ThrowUncheckedException(3);
        }
        // This bound relies on the four ALIGN constants being the contiguous values 0 to 3. A new
        // constant outside them needs this check and the one in setAlignment widened.
        if (align < ALIGN_LEFT || align > ALIGN_BOTH) {
            SpenError.ThrowUncheckedException(7);
        }

        mAlign = align;
    }

    /**
     * Updates the form of paragraph alignment.
     * Throws an unchecked exception if paragraph align is out of range
     * (above {@link #ALIGN_BOTH} or lower than {@link #ALIGN_LEFT}).
     * @param align The paragraph-align information to be applied.
     */
    public void setAlignment(int align) {
        // This is the same range rule as the constructor, so a paragraph never holds a value it
        // could not be built with.
        if (align < ALIGN_LEFT || align > ALIGN_BOTH) {
            SpenError.ThrowUncheckedException(7);
        }
        mAlign = align;
    }

    /**
     * Returns the form of paragraph-align.
     * @return The paragraph-align information currently updated.
     */
    public int getAlignment() {
        return mAlign;
    }
}
