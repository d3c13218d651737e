package com.evromex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as "yyyy-MM-dd HH:mm:ss" text in UTC, so that getUTCDateTimeAsString() read back by
 * StringToDate gives the current instant.
 */
public class DateConverter {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    /**
     * Returns null for a null or unparseable string; callers check for it.
     */
    public static Date StringToDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return utcFormat().parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getUTCDateTimeAsString() {
        return utcFormat().format(new Date());
    }
}
