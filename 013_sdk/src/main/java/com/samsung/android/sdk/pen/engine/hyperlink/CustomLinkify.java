/*
 * Scans a Spannable with the platform patterns, running the e-mail pass before the web pass. Every
 * match is recorded twice: as a URLSpan set on the text, and as a hypertext SpenTextSpan with the
 * same start and end appended to the caller's list. The result is true if either pass added
 * anything.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import java.util.ArrayList;

/**
 * Finds web addresses (mask bit Linkify.WEB_URLS) and e-mail addresses (Linkify.EMAIL_ADDRESSES)
 * in text: each becomes a URLSpan on the text and a hypertext span (type 1 URL, 2 e-mail) in the
 * list. Phone numbers are left to the caller's own pass.
 */
public class CustomLinkify {
    public static final boolean addLinks(Spannable text, int mask, ArrayList<SpenTextSpan> spanList) {
        boolean found = false;
        // E-mail runs first so its URLSpans are already in place when the web pass checks for
        // overlap.
        if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
            found |= addLinks(text, Patterns.EMAIL_ADDRESS, "mailto:", SpenTextSpan.HYPERTEXT_TYPE_EMAIL, spanList);
        }
        if ((mask & Linkify.WEB_URLS) != 0) {
            found |= addLinks(text, Patterns.WEB_URL, "http://", SpenTextSpan.HYPERTEXT_TYPE_URL, spanList);
        }
        return found;
    }

    private static boolean addLinks(Spannable text, java.util.regex.Pattern pattern, String scheme, int type,
            ArrayList<SpenTextSpan> spanList) {
        boolean found = false;
        java.util.regex.Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start(), end = m.end();
            // The domain of an e-mail address also matches the web pattern; the e-mail span found
            // first keeps that range.
            if (text.getSpans(start, end, URLSpan.class).length > 0) {
                continue;
            }
            String url = m.group();
            if (!url.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
                url = scheme + url;
            }
            text.setSpan(new URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpenTextSpan span = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT, start, end,
                    SpenTextSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setHypertextType(type);
            spanList.add(span);
            found = true;
        }
        return found;
    }
}
