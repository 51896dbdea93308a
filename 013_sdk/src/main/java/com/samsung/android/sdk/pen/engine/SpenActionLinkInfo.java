/*
 * Holds one action link's data: an id, the objects it covers, a link type, its text and a datetime
 * type, all set together by the five-argument constructor.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

public class SpenActionLinkInfo {
    /**
     * Leaves every field at zero or null.
     */
    public SpenActionLinkInfo() {
    }

    public SpenActionLinkInfo(int id,
                              ArrayList<SpenObjectBase> objectList,
                              int hypertextType,
                              String hypertext,
                              int datetimeType) {
        mId = id;
        mObjectList = objectList;
        // The hypertext arguments are stored under the action-link field names.
        mActionLinkType = hypertextType;
        mActionLinkText = hypertext;
        mDatetime = datetimeType;
    }

    private ArrayList<SpenObjectBase> mObjectList = null;
    int mId;
    int mActionLinkType;
    String mActionLinkText;
    int mDatetime;
}
