/*
 * Robolectric tests for turning text into SpenTextSpan links. Each test passes a string to
 * DateTimeLinkify.addLinks or CustomLinkify.addLinks together with an output list, then checks
 * each span's type and, through covered, the exact text it spans. One test runs both linkifiers in
 * turn on the same spannable and list to see how a date found inside a web address takes the place
 * of that link.
 */
package com.samsung.android.sdk.composer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LinkifyTest {
    /**
     * The Robolectric application context, passed to DateTimeLinkify in each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Start is inclusive and end exclusive, matching substring, so the result is exactly the text
     * the span marks.
     */
    private static String covered(String text, SpenTextSpan span) {
        return text.substring(span.getStart(), span.getEnd());
    }

    @Test
    public void datesAndTimesAreFoundInText() {
        String text = "Dentist on March 3rd 2025 at 10:30, party tomorrow";
        ArrayList<SpenTextSpan> spans = new ArrayList<>();

        assertTrue(DateTimeLinkify.addLinks(new SpannableString(text), DateTimeLinkify.DATE_TIME, context, spans));

        ArrayList<String> found = new ArrayList<>();
        for (SpenTextSpan span : spans) {
            assertEquals(SpenTextSpan.HYPERTEXT_TYPE_DATETIME, span.getHypertextType());
            found.add(covered(text, span));
        }
        // The found list is used as the failure message, so a failing run shows what was matched.
        assertTrue(found.toString(), found.contains("tomorrow"));
        assertTrue(found.toString(), found.stream().anyMatch(s -> s.equals("March 3rd 2025")));
    }

    @Test
    public void aDateInsideAWebAddressReplacesTheLink() {
        String text = "see www.example.com/12/05/2024 or mail kim@example.com";
        ArrayList<SpenTextSpan> spans = new ArrayList<>();
        SpannableString spannable = new SpannableString(text);

        CustomLinkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES, spans);
        assertEquals(spans.toString(), 2, spans.size());
        assertEquals(SpenTextSpan.HYPERTEXT_TYPE_URL, spans.get(0).getHypertextType());
        assertEquals("kim@example.com", covered(text, spans.get(1)));

        DateTimeLinkify.addLinks(spannable, DateTimeLinkify.DATE_TIME, context, spans);
        assertEquals(2, spans.size());
        assertEquals(SpenTextSpan.HYPERTEXT_TYPE_EMAIL, spans.get(0).getHypertextType());
        assertEquals("12/05/2024", covered(text, spans.get(1)));
    }

    @Test
    public void aTimeBeforeALeapDayIsOneTimeDateLink() {
        // A time followed directly by a date becomes a single span of the combined time-date type,
        // and 29 February 2024 is accepted as a real day.
        String text = "call at 10:30 February 29 2024";
        ArrayList<SpenTextSpan> spans = new ArrayList<>();

        assertTrue(DateTimeLinkify.addLinks(new SpannableString(text), DateTimeLinkify.DATE_TIME, context, spans));

        assertEquals(1, spans.size());
        assertEquals("10:30 February 29 2024", covered(text, spans.get(0)));
        assertEquals(SpenTextSpan.DATETIME_TYPE_ENGLISH_TIME_DATE, spans.get(0).getDateTimeType());
    }

    @Test
    @Config(qualifiers = "ko")
    public void aKoreanTimeWithItsMorningWordIsOneKeywordTimeLink() {
        String text = "오전 3시 30분에 만나요";
        ArrayList<SpenTextSpan> spans = new ArrayList<>();

        assertTrue(DateTimeLinkify.addLinks(new SpannableString(text), DateTimeLinkify.DATE_TIME, context, spans));

        assertEquals(1, spans.size());
        assertEquals("오전 3시 30분", covered(text, spans.get(0)));
        assertEquals(SpenTextSpan.DATETIME_TYPE_KOREAN_KEYWORD_TIME, spans.get(0).getDateTimeType());
    }
}
