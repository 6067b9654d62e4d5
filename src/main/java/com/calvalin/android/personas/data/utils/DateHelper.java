/*
 * Provides date helpers for the data layer: building dates from parts, moving a date to the start
 * or end of its local day, counting whole days between dates, and converting dates to and from
 * text. Formatting and parsing both go through getDateFormat, which caches one formatter per
 * pattern and hands out clones. formatDate and parseDate default to the ISO 8601 pattern, which is
 * the text form the database helper stores. parseDate rewrites the offset before parsing so that
 * this stored text can be read back.
 */
package com.calvalin.android.personas.data.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateHelper {
    public static final String FORMAT_HH_MM_SS = "HH:mm:ss";
    public static final String FORMAT_YYYYMMDD = "yyyyMMdd";
    public static final String FORMAT_YYYYMMDD_HHMMSS = "yyyyMMdd HHmmss";
    public static final String FORMAT_TIMEZONE = "yyyy-MM-dd HH:mm:ss.S z";
    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * This is the default pattern for formatDate and parseDate; its Z letter writes offsets such
     * as +0200.
     */
    public static final String FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * One formatter per pattern, created on first request. A formatter is not safe for use by two
     * threads at once, so each caller gets its own copy.
     */
    public static Map<String, SimpleDateFormat> dateFormats = new HashMap<>();

    /**
     * Synchronized so that two threads cannot both create the formatter for a new pattern. The
     * returned clone is then used without locking.
     */
    public static synchronized SimpleDateFormat getDateFormat(String format) {
        if (dateFormats.containsKey(format) == false) {
            dateFormats.put(format, new SimpleDateFormat(format));
        }

        return (SimpleDateFormat) dateFormats.get(format).clone();
    }

    private DateHelper() {

    }

    /**
     * Same as clearTime: midnight at the start of the date's day in the default time zone.
     */
    public static Date getStart(Date date) {
        return clearTime(date);
    }

    /**
     * Calendar rolls over months and years, so adding 1 to the last day of a month gives the first
     * of the next. A negative count moves backwards.
     */
    public static Date addDays(Date date, int numDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, numDays);
        return calendar.getTime();
    }

    public static Date clearTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns the seconds elapsed since local midnight; for 01:02:03 that is 3600 + 120 + 3 =
     * 3723.
     */
    public static long getTimeInDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        Calendar tempCal = Calendar.getInstance();
        Calendar resultCal = Calendar.getInstance();

        calendar.setTime(clearTime(date));
        tempCal.setTime(date);
        resultCal.setTimeInMillis(tempCal.getTimeInMillis() - calendar.getTimeInMillis());
        return resultCal.getTimeInMillis()/1000;
    }

    /**
     * Returns the last millisecond of the date's day, 23:59:59.999, which is the inclusive end of
     * that day.
     */
    public static Date getEnd(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static Date getDate(int y, int m, int d) {
        return getDate(y, m, d, 0, 0, 0, 0);
    }

    /**
     * Takes a 1-based month and converts it to Calendar's 0-based one, so m = 3 means March. The
     * separate MILLISECOND set is needed because the six-field set leaves the current milliseconds
     * in place.
     */
    public static Date getDate(int y, int m, int d, int h, int i, int s, int ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(y, m - 1, d, h, i, s);
        calendar.set(Calendar.MILLISECOND, ms);
        return calendar.getTime();
    }

    /**
     * Both dates are moved to midnight first, so the times of day do not change the count.
     */
    public static long getDaysBetween(Date currentDate, Date futureDate) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(clearTime(currentDate));
        cal2.setTime(clearTime(futureDate));

        return daysBetween(cal1, cal2);
    }

    /**
     * Counts by stepping the copy forward one day at a time until it is no longer before the end.
     * Midnight of day 1 to midnight of day 4 gives 3, and an end on or before the start gives 0.
     * The clone leaves the caller's calendar unchanged.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    public static final String formatDate(Date date) {
        return formatDate(date, FORMAT_ISO_8601);
    }

    public static final String formatDate(Date date, String pattern) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getDateFormat(pattern).format(calendar.getTime());
    }

    /**
     * Moves both dates to midnight before comparing, so any two times on the same local day are
     * equal.
     */
    public static final boolean sameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("Dates cannot be null.");
        }

        return clearTime(date1).equals(clearTime(date2));
    }

    /**
     * Compares the year and day of year with now minus one day, which also covers the turn of the
     * year.
     */
    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar recorded = Calendar.getInstance();
        recorded.setTime(date);

        return (yesterday.get(Calendar.YEAR) == recorded.get(Calendar.YEAR) &&
                yesterday.get(Calendar.DAY_OF_YEAR) == recorded.get(Calendar.DAY_OF_YEAR));
    }

    public static final Date parseDate(String date) {
        return parseDate(date, FORMAT_ISO_8601);
    }

    /**
     * Returns null for null or empty text, and also when parsing fails; the failure is printed
     * rather than thrown.
     */
    public static final Date parseDate(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }

        Date result;

        if (pattern.equals(FORMAT_ISO_8601)) {
            // Rewrite the offset ("Z" or "+hhmm") into a form the 'z' pattern accepts
            SimpleDateFormat format = getDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
            String tempDate = date;

            if (tempDate.endsWith("Z")) {
                tempDate = tempDate.substring(0, tempDate.length() - 1) + "GMT-00:00";
            } else {
                // Splitting at T keeps the hyphens of the date part from being taken as a negative
                // offset sign.
                int tIndex = tempDate.indexOf("T");
                String firstPart = tempDate.substring(0, tIndex);
                String secondPart = tempDate.substring(tIndex + 1);

                String GMTSign = "+";
                // A + marks an east offset; otherwise the first - in the time part is taken as a
                // west offset.
                int secondPartIndex = secondPart.indexOf("+");

                if (secondPartIndex < 0) {
                    GMTSign = "-";
                    secondPartIndex = secondPart.indexOf("-");
                }

                String timePart = secondPart.substring(0, secondPartIndex);
                String offsetPart = secondPart.substring(secondPartIndex + 1);
                // For example, "12:00:00-0400" becomes "12:00:00GMT-04:00", as the "Z" case above.
                offsetPart = offsetPart.substring(0, 2) + ":" + offsetPart.substring(2);

                tempDate = firstPart + "T" + timePart + "GMT" + GMTSign + offsetPart;
            }

            try {
                result = format.parse(tempDate);
                return result;
            } catch (ParseException e) {
                e.printStackTrace(System.err);
            }
        } else {
            SimpleDateFormat format = getDateFormat(pattern);

            try {
                result = format.parse(date);
                return result;
            } catch (ParseException e) {
                e.printStackTrace(System.err);
            }
        }

        return null;
    }
}
