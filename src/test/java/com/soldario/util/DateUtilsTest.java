/*
 * Pins the default time zone to GMT+08:00 and Robolectric's clock to a fixed instant, then checks
 * the labels DateUtils.formatRelative gives for millisecond timestamps passed as strings. The zone
 * is restored after each test, since TimeZone.setDefault changes it for the whole process.
 */
package com.soldario.util;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The task lists' relative times (MainPageTaskAdapter, TaskListAdapter, LaunchTaskAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.soldario.util") // DateUtils then reads Robolectric's clock, set below
public class DateUtilsTest {

    /**
     * Captured when the test instance is built, before any test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void relativeTimesByMinutesHoursAndCalendarDays() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = f.parse("2021-03-10 12:00:00").getTime();
        SystemClock.setCurrentTimeMillis(now);

        // Empty input comes back empty.
        assertEquals("", DateUtils.formatRelative(""));
        assertEquals("刚刚", DateUtils.formatRelative("" + (now - 10_000)));
        // 330 seconds is 5.5 minutes and shows as 5 minutes, and 119 minutes shows as 1 hour, so
        // both units round down.
        assertEquals("5分钟前", DateUtils.formatRelative("" + (now - 330_000)));
        assertEquals("1小时前", DateUtils.formatRelative("" + (now - 119 * 60_000)));
        // Calendar dates count, not elapsed hours: 16 hours earlier but on the previous date gives
        // 昨天, and 47 hours earlier, two dates back, gives 前天.
        assertEquals("昨天", DateUtils.formatRelative("" + f.parse("2021-03-09 20:00:00").getTime()));
        assertEquals("前天", DateUtils.formatRelative("" + f.parse("2021-03-08 13:00:00").getTime()));
        // Five dates back still gives a day count; six dates back, the 4th, switches to a
        // yyyy.MM.dd date.
        assertEquals("5天前", DateUtils.formatRelative("" + f.parse("2021-03-05 09:00:00").getTime()));
        assertEquals("2021.03.04", DateUtils.formatRelative("" + f.parse("2021-03-04 23:00:00").getTime()));
    }

    @Test
    public void daysCountAcrossTheEndOfAShortOrLongMonth() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SystemClock.setCurrentTimeMillis(f.parse("2021-02-01 12:00:00").getTime()); // the clock only goes forward
        // Day counting crosses month ends: 31 January to 1 February, and 28 February to 1 March in
        // a non-leap year, are each one day.
        assertEquals("昨天", DateUtils.formatRelative("" + f.parse("2021-01-31 08:00:00").getTime()));
        SystemClock.setCurrentTimeMillis(f.parse("2021-03-01 12:00:00").getTime());
        assertEquals("昨天", DateUtils.formatRelative("" + f.parse("2021-02-28 20:00:00").getTime()));
    }
}
