/*
 * Plain holder for a range, start and end offsets, plus a type code.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

class LinkSpec {
    int end;
    int start;
    int type;

    LinkSpec() {
    }
}
