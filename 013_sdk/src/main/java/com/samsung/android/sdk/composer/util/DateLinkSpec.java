/*
 * Plain holder for a matched span's start, end and type.
 */
package com.samsung.android.sdk.composer.util;

class DateLinkSpec {
    int mEnd;
    int mType;
    int mStart;
}
