/*
 * Immutable date-and-time value whose calendar fields and epoch milliseconds always match. It is
 * built either from the fields or from a millisecond count, and both paths use the default
 * Calendar time zone.
 */
package com.elvalio.revechatsdk.Utility;

import java.util.Calendar;

public class DateTimeModel {

    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final long millisecond;

    /**
     * month follows Calendar numbering, so 0 is January and 11 is December.
     */
    public DateTimeModel(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed, so two models built from the same fields in the
        // same zone give equal millisecond values.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        millisecond = calendar.getTimeInMillis();
    }

    /**
     * Seconds and milliseconds of the input stay in millisecond but have no field here, so a model
     * rebuilt from these fields can hold a smaller value.
     */
    public DateTimeModel(long timeInMilliSecond) {
        millisecond = timeInMilliSecond;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilliSecond);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public long getInMilliSecond() {
        return millisecond;
    }

    public int getMinute() {
        return minute;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
