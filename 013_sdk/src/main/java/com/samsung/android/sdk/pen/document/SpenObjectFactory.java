/*
 * Maps an integer object type code to a newly built pen document object in its default state. A
 * second variant passes a template flag to the constructors. Codes 1, 2, 3, 4, 7 and 8 give
 * stroke, text box, image, container, shape and line objects. Any other code leaves the result
 * null.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;

/** @hide */
class SpenObjectFactory {

    static SpenObjectBase createObject(int type) {
        SpenObjectBase baseObject = null;
        switch (type) {
            case 1:
                baseObject = new SpenObjectStroke("");
                break;
            case 2:
                baseObject = new SpenObjectTextBox("");
                break;
            case 3: {
                SpenObjectImage imageObject = new SpenObjectImage();
                // The image starts with no source set. The cast picks the String overload of
                // setImage for the null argument.
                imageObject.setImage((String)null);
                baseObject = imageObject;
            } break;
            case 4:
                baseObject = new SpenObjectContainer(null);
                break;
            case 7:
                baseObject = new SpenObjectShape();
                break;
            case 8:
                // The line starts with both end points at the origin (0, 0).
                baseObject = new SpenObjectLine(0,
                        new PointF(0.f, 0.f), new PointF(0.f, 0.f));
                break;
        }
        return baseObject;
    }

    static SpenObjectBase createObject(int type, boolean isTemplate) {
        SpenObjectBase baseObject = null;
        switch (type) {
            case 1:
                baseObject = new SpenObjectStroke(isTemplate);
                break;
            case 2:
                baseObject = new SpenObjectTextBox(isTemplate);
                break;
            case 3: {
                SpenObjectImage imageObject = new SpenObjectImage(isTemplate);
                imageObject.setImage((String)null);
                baseObject = imageObject;
            } break;
            case 4:
                baseObject = new SpenObjectContainer(isTemplate);
                break;
            case 7:
                baseObject = new SpenObjectShape(0, isTemplate);
                break;
            case 8:
                // Built exactly as in the one-argument method, without using the template flag.
                baseObject = new SpenObjectLine(0,
                        new PointF(0.f, 0.f), new PointF(0.f, 0.f));
                break;
        }
        return baseObject;
    }
}
