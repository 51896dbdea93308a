package com.samsung.android.sdk.composer;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentText;

/**
 * Use SpenItemClickListener class to handle click event.
 */
public class SpenItemClickListener {

    /**
     * Interface definition for gets text on URL format.
     */
    public static final int HYPERTEXT_TYPE_URL = 1;

    /**
     * Interface definition for gets text on EMAIL format.
     */
    public static final int HYPERTEXT_TYPE_EMAIL = 2;

    /**
     * Interface definition for gets text on PHONE format.
     */
    public static final int HYPERTEXT_TYPE_PHONE = 3;

    /**
     * Interface definition for gets text on ADDRESS format.
     */
    public static final int HYPERTEXT_TYPE_ADDRESS = 4;

    /**
     * Interface definition for gets text on DATETIME format.
     */
    public static final int HYPERTEXT_TYPE_DATETIME = 5;

    /**
     * For internal use only.
     *
     * Interface definition for gets text on plain format.
     */
    public static final int HYPERTEXT_TYPE_NONE = 0;

    /**
     * Constructor
     */
    public SpenItemClickListener() {
    }

    /**
     * Called when textbox is clicked but not editted
     */
    public void onClicked(SpenContentBase contentBase) {

    }

    /**
     *  Called when category area is clicked
     */
    public void onCategoryClicked(SpenContentText contentText) {

    }

    /**
     * Called when title area is clicked
     */
    public void onTitleClicked(SpenContentText contentText) {

    }

    /**
     * Called when empty area is clicked.
     */
    public void onEmptyAreaClicked() {

    }

    /**
     * Called when hypertext is clicked.
     */
    public void onHyperTextClicked(String text, int formatId, int datetimeType) {

    }

    /**
     * Called when hyperActionLink is clicked.
     */
    public void onHyperActionLinkClicked(String text, int formatId) {

    }
}
