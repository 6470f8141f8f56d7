package com.service;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Year, month and day value with a one-based month, converted to and from Calendar and Date and
 * printed as slash-separated text.
 */
public final class SimpleDate {

    public int year;
    public int month;
    public int day;

    public final Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 3 is passed as 2; the time of day stays at the
        // current time, and the lenient Calendar rolls out-of-range days into the next month.
        calendar.set(year, month - 1, day);
        return calendar;
    }

    @Override
    public final String toString() {
        // Month and day are padded to two digits, so month 3 prints as 03; the year is not padded.
        return year + "/" + (month < 10 ? "0" + month : month) + "/"+ (day < 10 ? "0" + day : day);
    }

    public final void fromCalendar(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public final void fromDate(Date date) {
        // Relies on format2 producing three slash-separated numeric fields in year, month, day
        // order.
        String[] items = format2(date).split("/");
        year = Integer.valueOf(items[0]);
        month = Integer.valueOf(items[1]);
        day = Integer.valueOf(items[2]);
    }

    public static String format2(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        return simpleDateFormat.format(date);
    }
}
