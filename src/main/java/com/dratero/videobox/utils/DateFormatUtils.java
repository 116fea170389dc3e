/*
 * Formats the current day in the default time zone as year-month-day, with Locale.US digits.
 */
package com.dratero.videobox.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * Today as "yyyy-MM-dd", the day key of the "date|count" entries.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
