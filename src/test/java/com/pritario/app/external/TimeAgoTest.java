/*
 * Pins how TimeAgo turns two times in seconds into text: each case is an offset back from a fixed
 * now.
 */
package com.pritario.app.external;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeAgoTest {

    @Test
    public void agesReadAsTheirLargestUnit() {
        TimeAgo ago = new TimeAgo(RuntimeEnvironment.getApplication());
        long now = 1_800_000_000L;
        assertEquals("just now", ago.getTimeAgo(now - 59, now));
        // A zero time reads as "just now", not as an age of decades.
        assertEquals("just now", ago.getTimeAgo(0, now));
        assertEquals("1 minute ago", ago.getTimeAgo(now - 60, now));
        assertEquals("59 minutes ago", ago.getTimeAgo(now - 3599, now));
        assertEquals("2 hours ago", ago.getTimeAgo(now - 7200, now));
        // Exactly 86400 s reads as "yesterday", not "1 day ago". 30 days already counts as a
        // month, and 365 days as a year.
        assertEquals("yesterday", ago.getTimeAgo(now - 86400, now));
        assertEquals("2 days ago", ago.getTimeAgo(now - 2 * 86400, now));
        assertEquals("1 month ago", ago.getTimeAgo(now - 30 * 86400, now));
        assertEquals("1 year ago", ago.getTimeAgo(now - 365 * 86400, now));
    }
}
