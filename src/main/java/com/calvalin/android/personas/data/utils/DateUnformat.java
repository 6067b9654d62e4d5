/*
 * Holds a date as separate day, month and year numbers plus an optional full Date, so a value can
 * be kept even when only some parts are known. The database helper stores each part in its own
 * column and rebuilds the object from those columns. The calendar views copy the parts onto the
 * current time, and isSameDate compares only the three numbers.
 */
package com.calvalin.android.personas.data.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUnformat {
    private int date;
    private int month;
    private int year;
    private Date fullDate;


    /**
     * The defaults are day 1, month 1, year 1900 and no full date; createFromCursor keeps them for
     * any NULL column.
     */
    public DateUnformat() {
        this(1, 1, 1900, null);
    }


    public DateUnformat(int date, int month, int year, Date fullDate) {
        setDate(date);
        setMonth(month);
        setYear(year);
        setFullDate(fullDate);
    }



    public int getDate() {
        return date;
    }


    public void setDate(int date) {
        this.date = date;
    }


    public int getMonth() {
        return month;
    }


    public void setMonth(int month) {
        this.month = month;
    }


    public int getYear() {
        return year;
    }


    public void setYear(int year) {
        this.year = year;
    }


    public Date getFullDate() {
        return fullDate;
    }


    public void setFullDate(Date fullDate) {
        this.fullDate = fullDate;
    }

    /**
     * Starts from the current moment and replaces the month, day and year with the stored numbers,
     * so the time of day stays the current one. The stored month is passed to Calendar unchanged.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, getMonth());
        calendar.set(Calendar.DATE, getDate());
        calendar.set(Calendar.YEAR, getYear());

        return calendar;
    }

    /**
     * Same as getCalendar, but with day 15 in place of the stored day.
     */
    public Calendar getMiddleMonthCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, getMonth());
        calendar.set(Calendar.DATE, 15);
        calendar.set(Calendar.YEAR, getYear());

        return calendar;
    }

    /**
     * Ignores fullDate, so values with equal day, month and year match even if only one has a full
     * date.
     */
    public boolean isSameDate(DateUnformat date) {
        return this.date == date.date && this.month == date.month && this.year == date.year;
    }
}
