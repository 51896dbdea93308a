/*
 * Control for a selected image object: it narrows the base control's object accessors to the image
 * type.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

public class SpenControlImage extends SpenControlBase {
    public SpenControlImage(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }

    /**
     * A null image is ignored, so the current object stays as it was.
     */
    public void setObject(SpenObjectImage image) {
        if (image != null) {
            setObjectBase(image);
        }
    }

    public SpenObjectImage getObject() {
        return (SpenObjectImage) getObjectBase();
    }
}
