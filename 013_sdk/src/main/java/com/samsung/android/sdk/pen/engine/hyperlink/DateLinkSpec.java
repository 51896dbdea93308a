/*
 * Plain holder for a range, start and end offsets, plus a type code.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

class DateLinkSpec {
    int mEnd;
    int mStart;
    int mType;

    DateLinkSpec() {
    }
}
