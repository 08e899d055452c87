/*
 * Converts between date text, Date objects and epoch milliseconds, using a pattern passed in on
 * every call. Each conversion creates its own SimpleDateFormat, which uses the default locale and
 * time zone. The long-to-date path formats and then re-parses the value, so the result keeps only
 * what the pattern can hold.
 */
package com.renrevik.business.main.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeDateUtils {

    public static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_ymd = "yyyy-MM-dd";

    public static final String YEAR_MONTH_DAY = "yyyy/MM/dd";
    public static final String MONTH_DAY = "MM/dd";

    /**
     * 将字符串转为时间戳
     *
     * @throws ParseException
     */
    public static long stringToLong(String dateString, String FORMAT) throws ParseException {
        // Returns 0L if no Date comes back; a text the pattern cannot read throws ParseException
        // instead.
        Date date = stringToDate(dateString, FORMAT);
        if (date == null) {
            return 0L;
        }
        return dateToLong(date);
    }

    /**
     * 将时间戳转为字符串
     *
     * @throws ParseException
     */
    public static String longToString(long currentTime, String FORMAT) throws ParseException {
        // Formatting the rounded date gives the same text as formatting the raw timestamp with the
        // same pattern.
        Date date = longToDate(currentTime, FORMAT);
        return dateToString(date, FORMAT);
    }

    /**
     * 将时间戳转为date
     *
     * @throws ParseException
     */
    public static Date longToDate(long currentTime, String FORMAT) throws ParseException {
        // The round trip drops precision: with FORMAT_ymd an afternoon timestamp comes back as
        // local midnight of that day, and with FORMAT_LONG the milliseconds are dropped.
        Date dateOld = new Date(currentTime);
        String sDateTime = dateToString(dateOld, FORMAT);
        return stringToDate(sDateTime, FORMAT);
    }

    /**
     * 将date转为string
     */
    public static String dateToString(Date date, String FORMAT) {
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT);
        return formatter.format(date);

    }

    /**
     * 将string转为date
     *
     * @throws ParseException
     */
    public static Date stringToDate(String dateString, String FORMAT) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT);
        // parse(String) reads from the start of the text and may leave trailing text unused, so a
        // full timestamp parsed with FORMAT_ymd yields just its day.
        return dateFormat.parse(dateString);
    }

    /**
     * 将date转为时间戳
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }
}
