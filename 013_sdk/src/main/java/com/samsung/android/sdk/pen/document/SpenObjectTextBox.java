/*
 * Builds a text-only shape through SpenObjectShape with type code 2 and TYPE_RECTANGLE, and adds
 * an auto-fit option that defaults to vertical and carries over in copy.
 */
package com.samsung.android.sdk.pen.document;

/**
 * A text box: a shape of type 2 that is all text. The auto-fit option says whether the box grows
 * with its text.
 */
public class SpenObjectTextBox extends SpenObjectShape {
    /**
     * HORIZONTAL | VERTICAL is 1 | 2 = 3, which equals BOTH.
     */
    public static final int AUTO_FIT_NONE = 0;
    public static final int AUTO_FIT_HORIZONTAL = 1;
    public static final int AUTO_FIT_VERTICAL = 2;
    public static final int AUTO_FIT_BOTH = 3;

    private int mAutoFitOption = AUTO_FIT_VERTICAL;

    public SpenObjectTextBox() {
        super(2, TYPE_RECTANGLE, false);
    }

    public SpenObjectTextBox(String text) {
        super(2, TYPE_RECTANGLE, false);
        setText(text);
    }

    public SpenObjectTextBox(boolean isTemplateObject) {
        super(2, TYPE_RECTANGLE, isTemplateObject);
    }

    public int getAutoFitOption() {
        return mAutoFitOption;
    }

    public void setAutoFitOption(int option) {
        mAutoFitOption = option;
    }

    /** This model keeps no hint text. */
    public boolean isHintTextEnabled() {
        return false;
    }

    /**
     * Reports the template flag given at construction, through the base class.
     */
    public boolean getTemplateProperty() {
        return isTemplateObject();
    }

    @Override
    public void copy(SpenObjectBase source) {
        super.copy(source);
        // The auto-fit option is taken only from another text box; the shape and base data are
        // handled by super.copy.
        if (source instanceof SpenObjectTextBox) {
            mAutoFitOption = ((SpenObjectTextBox) source).mAutoFitOption;
        }
    }
}
