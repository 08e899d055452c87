package com.renrevik.business.calendar.calendar.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The day-of-month value (Calendar.DATE) of the first day of the month that date falls in.
     */
    public static int firstDayOfMonthIndex(Date date) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(date);
        return c.getActualMinimum(Calendar.DAY_OF_MONTH);
    }
}
