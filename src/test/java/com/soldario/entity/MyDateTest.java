/*
 * Tests MyDate.getDateRange and MyWheelView choosing a year and month from its result.
 * getDateRange returns one entry per year from the start year to the end year, with months clipped
 * by the start month in the first year and by the end month in the last. An end year of
 * Integer.MAX_VALUE gives an open end: years stop at the current year and its current month,
 * followed by an extra "至今" entry with id Integer.MAX_VALUE and 12 months.
 */
package com.soldario.entity;

import com.soldario.view.MyWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The work-experience editor's start and end date wheels (EditWorkExperienceActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyDateTest {

    /**
     * Renders an entry as its year name, a colon and its month ids joined by commas; for example,
     * 2019 with months 11 and 12 gives "2019:11,12".
     */
    private static String months(MyDate d) {
        StringBuilder s = new StringBuilder();
        for (MyDate.Month m : d.getMonthList()) {
            s.append(s.length() == 0 ? "" : ",").append(m.getTwoWheelId());
        }
        return d.getOneWheelName() + ":" + s;
    }

    @Test
    public void yearAndMonthRanges() {
        List<MyDate> closed = MyDate.getDateRange(2019, 2021, 11, 2);
        assertEquals(3, closed.size());
        assertEquals("2019:11,12", months(closed.get(0)));
        assertEquals("2020:1,2,3,4,5,6,7,8,9,10,11,12", months(closed.get(1)));
        assertEquals("2021:1,2", months(closed.get(2)));
        // When start and end year match, both month bounds apply to that single year.
        assertEquals("2015:3,4,5,6", months(MyDate.getDateRange(2015, 2015, 3, 6).get(0)));
        // A start month after the end month in the same year, or a start year after the end year,
        // yields an empty list.
        assertTrue(MyDate.getDateRange(2015, 2015, 7, 6).isEmpty());
        assertTrue(MyDate.getDateRange(2016, 2015, 1, 12).isEmpty());

        // Open end: up to this year's current month, then "至今".
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 makes January 1; in May, this year's entry
        // holds five months, 1 to 5.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        List<MyDate> open = MyDate.getDateRange(year - 1, Integer.MAX_VALUE, 5, 12);
        assertEquals(3, open.size());
        assertEquals((year - 1) + ":5,6,7,8,9,10,11,12", months(open.get(0)));
        assertEquals(year, (int) open.get(1).getOneWheelId());
        assertEquals(month, open.get(1).getMonthList().size());
        assertEquals(month, (int) open.get(1).getMonthList().get(month - 1).getTwoWheelId());
        assertEquals("至今", open.get(2).getOneWheelName());
        assertEquals(Integer.MAX_VALUE, (int) open.get(2).getOneWheelId());
        assertEquals(12, open.get(2).getMonthList().size());
        assertEquals(month, MyDate.getDateRange(year, Integer.MAX_VALUE, 1, 12).get(0).getMonthList().size());
    }

    @Test
    public void wheelKeepsTheEditorsIndexesInRange() {
        // An end time of 2015.12 after a start of 2015.3: the editor selects year 0 and month index 12 - 1
        // on that year's list of months 3..12.
        final List<MyDate> dates = MyDate.getDateRange(2015, Integer.MAX_VALUE, 3, 12);
        // Two wheels: the first lists the years, the second the months of the year at the given
        // index; there is no third wheel, so its provider returns null.
        MyWheelView wheel = new MyWheelView(RuntimeEnvironment.getApplication(), 2, new MyWheelView.WheelDataProvider() {
            @Override
            public List<MyWheelView.WheelItem> getOneWheelData() {
                return new ArrayList<MyWheelView.WheelItem>(dates);
            }

            @Override
            public List<MyWheelView.WheelItem> getTwoWheelData(MyWheelView.WheelItem item, int index) {
                return new ArrayList<MyWheelView.WheelItem>(dates.get(index).getMonthList());
            }

            @Override
            public List<MyWheelView.WheelItem> getThreeWheelData(MyWheelView.WheelItem item, int index) {
                return null;
            }
        });
        wheel.setOneWheelItem(0);
        // 2015's list holds months 3 to 12, ten items at indexes 0 to 9, so index 11 is past its
        // end; the wheel is expected to settle on the last month, 12.
        wheel.setTwoWheelItem(11);
        assertEquals(2015, (int) wheel.getData().getOneWheelId());
        assertEquals("12", wheel.getData().getTwoWheelName());
        assertEquals(12, (int) wheel.getData().getTwoWheelId());
    }
}
