/*
 * Runs DateTimeLinkify.addLinks under Robolectric and checks the spans it appends to the caller's
 * list. An English written date, and under the Korean locale a time with its morning word, must
 * each give exactly one span that covers that phrase and has the expected type.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DateTimeLinkifyTest {
    @Test
    public void aWrittenDateBecomesOneDateTimeHyperText() {
        String text = "meet on March 3rd 2025";
        ArrayList<SpenTextSpan> spans = new ArrayList<>();
        // addLinks hands back its spans through the list passed last, so the test asserts its
        // boolean and then reads the list.
        assertTrue(DateTimeLinkify.addLinks(new SpannableString(text), DateTimeLinkify.DATE_TIME,
                RuntimeEnvironment.getApplication(), spans));
        assertEquals(1, spans.size());
        SpenTextSpan span = spans.get(0);
        assertEquals(SpenTextSpan.HYPERTEXT_TYPE_DATETIME, span.getHypertextType());
        // Offsets index the original string: here 8 and 22, which drops "meet on ".
        assertEquals("March 3rd 2025", text.substring(span.getStart(), span.getEnd()));
    }

    @Test
    @Config(qualifiers = "ko")
    public void aKoreanTimeWithItsMorningWordIsOneKeywordTimeLink() {
        String text = "오전 3시 30분에 만나요";
        ArrayList<SpenTextSpan> spans = new ArrayList<>();
        assertTrue(DateTimeLinkify.addLinks(new SpannableString(text), DateTimeLinkify.DATE_TIME,
                RuntimeEnvironment.getApplication(), spans));
        assertEquals(1, spans.size());
        SpenTextSpan span = spans.get(0);
        // Here the span runs from 0 to 9 and stops before 에.
        assertEquals("오전 3시 30분", text.substring(span.getStart(), span.getEnd()));
        assertEquals(SpenTextSpan.DATETIME_TYPE_KOREAN_KEYWORD_TIME, span.getDateTimeType());
    }
}
