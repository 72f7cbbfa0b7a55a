/*
 * An immutable point in time, held both as calendar fields and as epoch milliseconds in the
 * device's default time zone. Month is zero-based, as in Calendar.MONTH. Each constructor takes
 * one form and derives the other through Calendar.
 */
package com.renvenor.app.roamingscheduling;

import java.util.Calendar;

public class ScheduleModel {
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final long millisecond;

    /**
     * Seconds and milliseconds are zeroed, so hour 9 and minute 30 give the epoch time of
     * 09:30:00.000 local. The default Calendar is lenient, so out-of-range values roll over: day
     * 32 of month 0 becomes the first day of month 1.
     */
    public ScheduleModel(int year, int month, int day, int hour, int minute) {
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
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        millisecond = calendar.getTimeInMillis();
    }

    /**
     * Any seconds in milliSecond are kept in getInMilliSecond but not in the fields. Rebuilding
     * from the fields through the other constructor can therefore give an earlier time.
     */
    public ScheduleModel(long milliSecond) {
        this.millisecond = milliSecond;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSecond);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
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
