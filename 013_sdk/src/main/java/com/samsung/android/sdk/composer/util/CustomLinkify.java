/*
 * Runs the framework's Linkify once per requested kind on a plain copy of the text and gathers the
 * spans found. Each span is kept only if it overlaps none already kept. Only then does it write a
 * URLSpan into the text and append a matching hypertext SpenTextSpan to the caller's list.
 */
package com.samsung.android.sdk.composer.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import java.util.ArrayList;

/**
 * Linkify for the composer: finds web addresses, e-mail addresses and map addresses with the
 * framework's rules, marks each with a URLSpan in the text, and appends a hypertext span for it
 * to the span list. Where matches overlap, the one found first (web, then e-mail, then map) wins.
 */
public class CustomLinkify {
    /**
     * Each row pairs a Linkify mask bit with the hypertext type recorded for it; row order is the
     * precedence.
     */
    private static final int[][] KINDS = {
            {Linkify.WEB_URLS, SpenTextSpan.HYPERTEXT_TYPE_URL},
            {Linkify.EMAIL_ADDRESSES, SpenTextSpan.HYPERTEXT_TYPE_EMAIL},
            {Linkify.MAP_ADDRESSES, SpenTextSpan.HYPERTEXT_TYPE_ADDRESS}};

    public static final boolean addLinks(Spannable text, int mask, ArrayList<SpenTextSpan> spanList) {
        ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
        // Parallel to links: urls.get(i) is the target of links.get(i).
        ArrayList<String> urls = new ArrayList<String>();
        for (int[] kind : KINDS) {
            if ((mask & kind[0]) == 0) {
                continue;
            }
            // A fresh plain copy per kind means Linkify sees neither the text's own spans nor the
            // links from earlier kinds; overlaps() settles conflicts instead.
            SpannableString scratch = new SpannableString(text.toString());
            // False means this kind found nothing in the text.
            if (!Linkify.addLinks(scratch, kind[0])) {
                continue;
            }
            for (URLSpan span : scratch.getSpans(0, scratch.length(), URLSpan.class)) {
                LinkSpec link = new LinkSpec();
                link.type = kind[1];
                link.start = scratch.getSpanStart(span);
                link.end = scratch.getSpanEnd(span);
                if (!overlaps(links, link)) {
                    links.add(link);
                    urls.add(span.getURL());
                }
            }
        }

        // The text is changed only here, after every kind was scanned; spans already in it stay,
        // and spanList is appended to, not cleared.
        for (int i = 0; i < links.size(); i++) {
            LinkSpec link = links.get(i);
            text.setSpan(new URLSpan(urls.get(i)), link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpenTextSpan span = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT, link.start, link.end,
                    SpenTextSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setHypertextType(link.type);
            spanList.add(span);
        }
        // True when at least one link was added; a mask without any of these bits gives false and
        // leaves both the text and the list untouched.
        return !links.isEmpty();
    }

    private static boolean overlaps(ArrayList<LinkSpec> links, LinkSpec link) {
        for (LinkSpec other : links) {
            // Ranges are half-open: [0,5) and [5,9) touch but do not overlap, while [0,5) and
            // [4,9) do.
            if (link.start < other.end && other.start < link.end) {
                return true;
            }
        }
        return false;
    }
}
