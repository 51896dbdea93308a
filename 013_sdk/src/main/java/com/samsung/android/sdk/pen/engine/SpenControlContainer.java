/*
 * Wraps a group object in the shared control logic of SpenControlBase, narrowing the object type
 * to SpenObjectContainer on the way in and out.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * The control of a group: the container moves and scales its objects with it.
 */
public class SpenControlContainer extends SpenControlBase {
    public SpenControlContainer(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }

    public void setObject(SpenObjectContainer container) {
        // A null container is ignored, so the control keeps its previous object.
        if (container != null) {
            setObjectBase(container);
        }
    }

    public SpenObjectContainer getObject() {
        return (SpenObjectContainer) getObjectBase();
    }
}
