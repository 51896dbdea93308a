/*
 * Hands a list of selected objects to the shared control logic in SpenControlBase and reads the
 * same list back through getObjectList.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

/**
 * The control of several selected objects: one border around all of them, which moves and scales
 * them together.
 */
public class SpenControlList extends SpenControlBase {
    public SpenControlList(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }

    public void setObject(ArrayList<SpenObjectBase> objectList) {
        // Null or empty lists are dropped without any call, so the control keeps whatever list it
        // held before.
        if (objectList != null && !objectList.isEmpty()) {
            setObjectList(objectList);
        }
    }

    public ArrayList<SpenObjectBase> getObject() {
        return getObjectList();
    }
}
