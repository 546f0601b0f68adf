/*
 * Builds year and month items for a wheel picker: each MyDate is a year item that returns only a
 * first-wheel name and id, and its Month list supplies items that return only a second-wheel name
 * and id. getDateRange expands a span from a start year and month to an end year and month into
 * one MyDate per year. The first year is cut to start at fromMonth, the last to end at toMonth,
 * and the years between get all twelve months. When toYear is Integer.MAX_VALUE the span ends at
 * the current year and month read from Calendar, and a final year item with no real year is
 * appended.
 */
package com.soldario.entity;

import com.soldario.view.MyWheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyDate implements MyWheelView.WheelItem {

	private int year;

	private List<Month> monthList;

	public MyDate(int year) {
		this.year = year;
		monthList = new ArrayList<Month>();
		for (int i = 1; i <= 12; i++) {
			monthList.add(new Month(i));
		}
	}

	/**
	 * Adds months start..end inclusive, so (2020, 3, 5) holds months 3, 4 and 5; if start > end
	 * the list is empty.
	 */
	public MyDate(int year, int start, int end) {
		this.year = year;
		monthList = new ArrayList<Month>();
		while (start <= end) {
			monthList.add(new Month(start));
			start++;
		}
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public List<Month> getMonthList() {
		return monthList;
	}

	public void setMonthList(List<Month> monthList) {
		this.monthList = monthList;
	}

	@Override
	public String getOneWheelName() {
		// Integer.MAX_VALUE marks the open-ended item appended by getDateRange, shown with a fixed
		// label instead of a number.
		return year == Integer.MAX_VALUE ? "至今" : "" + year;
	}

	@Override
	public String getTwoWheelName() {
		return null;
	}

	@Override
	public String getThreeWheelName() {
		return null;
	}

	@Override
	public Integer getOneWheelId() {
		// The id is the raw year, so the open-ended item reports Integer.MAX_VALUE here.
		return year;
	}

	@Override
	public Integer getTwoWheelId() {
		return 0;
	}

	@Override
	public Integer getThreeWheelId() {
		return 0;
	}

	public static final List<MyDate> getDateRange(int fromYear, int toYear,
			int fromMonth, int toMonth) {
		List<MyDate> myDates = new ArrayList<MyDate>();
		// A reversed range, such as 2021 to 2020 or 2020-06 to 2020-03, yields an empty list.
		if (fromYear > toYear || (fromYear == toYear && fromMonth > toMonth)) {
			return myDates;
		} else {
			if (toYear == Integer.MAX_VALUE) {
				Calendar calendar = Calendar.getInstance();
				int currentYear = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so 1 is added to match the 1..12 months used by
				// Month.
				int currentMonth = calendar.get(Calendar.MONTH) + 1;
				if (fromYear == currentYear) {
					myDates.add(new MyDate(fromYear, fromMonth, currentMonth));
				} else {
					myDates.add(new MyDate(fromYear, fromMonth, 12));
					int year = fromYear + 1;
					while (year <= currentYear) {
						if (year == currentYear) {
							myDates.add(new MyDate(year, 1, currentMonth));
						} else {
							myDates.add(new MyDate(year));
						}
						year++;
					}
				}
				// Appended after the dated years so it is the last entry, with twelve months built
				// by the one-argument constructor.
				myDates.add(new MyDate(Integer.MAX_VALUE));
			} else {
				// Example: 2018-10 to 2020-03 gives 2018 [10..12], 2019 [1..12], 2020 [1..3]; a
				// single year uses fromMonth..toMonth.
				if (fromYear == toYear) {
					myDates.add(new MyDate(fromYear, fromMonth, toMonth));
				} else {
					int year = fromYear;
					while (year <= toYear) {
						if (year == fromYear) {
							myDates.add(new MyDate(year, fromMonth, 12));
						} else if (year == toYear) {
							myDates.add(new MyDate(year, 1, toMonth));
						} else {
							myDates.add(new MyDate(year, 1, 12));
						}
						year++;
					}
				}
			}
			return myDates;
		}
	}

	/**
	 * Non-static inner class, so each Month keeps a reference to the MyDate that created it.
	 */
	class Month implements MyWheelView.WheelItem {

		private int month;

		public Month(int month) {
			this.month = month;
		}

		public int getMonth() {
			return month;
		}

		public void setMonth(int month) {
			this.month = month;
		}

		@Override
		public String getOneWheelName() {
			return null;
		}

		@Override
		public String getTwoWheelName() {
			return "" + month;
		}

		@Override
		public String getThreeWheelName() {
			return null;
		}

		@Override
		public Integer getOneWheelId() {
			return 0;
		}

		@Override
		public Integer getTwoWheelId() {
			return month;
		}

		@Override
		public Integer getThreeWheelId() {
			return 0;
		}

	}

}
