/*
 * Formats epoch-millisecond timestamps, given as strings or longs, with SimpleDateFormat patterns
 * in the default time zone, and turns a timestamp into a short relative label. formatRelative uses
 * DateFields to split both the current time and the timestamp into calendar fields. It compares
 * the two dates' midnights to get a difference in calendar days, and within the same day falls
 * back to elapsed hours and minutes.
 */
package com.soldario.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期相关工具类
 */
public class DateUtils {

    /**
     * 根据时间戳字符串获取格式化时间
     *
     * @param timestamp 时间戳字符串
     */
    public static final String formatTimestamp(String timestamp, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // Long.parseLong throws NumberFormatException for text that is not a whole number of
        // milliseconds.
        return dateFormat.format(new Date(Long.parseLong(timestamp)));
    }

    /**
     *  根据时间戳获取格式化时间
     */
    public static final String formatDate(long timestamp, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(timestamp));
    }

    /**
     *  根据时间戳字符串获取相对时间文本
     *
     * @param timestamp 时间戳字符串
     */
    public static final String formatRelative(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        DateFields now = new DateFields(System.currentTimeMillis());
        DateFields date = new DateFields(Long.parseLong(timestamp));
        // Elapsed time, truncated toward zero. A timestamp 90 seconds ago gives diffMins 1 and
        // diffHours 0.
        long diffMins = (System.currentTimeMillis() - Long.parseLong(timestamp)) / 1000 / 60;
        long diffHours = diffMins / 60;

        // 相差的日历天数: the two dates' midnights, a whole number of days apart (rounded, for a
        // daylight-saving day)
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(now.year, now.month - 1, now.day);
        long nowDay = calendar.getTimeInMillis();
        calendar.clear();
        calendar.set(date.year, date.month - 1, date.day);
        long diffDays = Math.round((nowDay - calendar.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));

        String title = "";
        // Calendar days come first. At 10:00, a time at 23:30 the previous day gives diffDays 1
        // and "昨天", even though only 10.5 hours have passed. A time earlier the same day falls to
        // the hour or minute text, and 30 seconds ago gives "刚刚".
        if (diffDays > 5) {
            title = formatTimestamp(timestamp, "yyyy.MM.dd");
        } else if (diffDays > 2 && diffDays <= 5) {
            title = diffDays + "天前";
        } else if (diffDays == 2) {
            title = "前天";
        } else if (diffDays == 1) {
            title = "昨天";
        } else {
            // A timestamp in the future lands here with a non-positive diffHours and a negative
            // diffMins, so it also shows "刚刚".
            if (diffHours > 0) {
                title = diffHours + "小时前";
            } else {
                if (diffMins > 0) {
                    title = diffMins + "分钟前";
                } else {
                    title = "刚刚";
                }
            }
        }
        return title;
    }

    /**
     * 存放年月日时分秒
     */
    public static class DateFields {
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;

        /**
         *  基于时间戳设置DateFields类中的年月日时分秒
         */
        public DateFields(long timestamp) {
            // The fixed 14-digit pattern lets each field be sliced by position. month stays
            // 1-based here, which is why formatRelative subtracts 1 before calling Calendar.set.
            String date = DateUtils.formatDate(timestamp, "yyyyMMddHHmmss");
            this.year = Integer.parseInt(date.substring(0, 4));
            this.month = Integer.parseInt(date.substring(4, 6));
            this.day = Integer.parseInt(date.substring(6, 8));
            this.hour = Integer.parseInt(date.substring(8, 10));
            this.minute = Integer.parseInt(date.substring(10, 12));
            this.second = Integer.parseInt(date.substring(12, 14));
        }
    }
}
