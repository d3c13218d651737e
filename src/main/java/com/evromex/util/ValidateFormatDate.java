/*
 * Checks and converts dates written as day, abbreviated month name and four-digit year, such as 05
 * Mar 2021. The check accepts blank input and prints each result to standard output. The
 * conversion re-emits a parsed date as year-month-day, and returns its input unchanged when
 * parsing fails.
 */
package com.evromex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ValidateFormatDate {

    public static boolean validateJavaDate(String strDate) {
        if (strDate.trim().equals("")) {
            return true;
        } else {
            SimpleDateFormat sdfrmt = new SimpleDateFormat("dd MMM yyyy");
            // Strict parsing rejects impossible days such as 31 Feb instead of rolling them over
            // into the next month.
            sdfrmt.setLenient(false);
            try {
                sdfrmt.parse(strDate);
                System.out.println(strDate + " is valid date format");
                return true;
            }
            catch (ParseException e) {
                System.out.println(strDate + " is Invalid Date format");
                return false;
            }
        }
    }

    public static String changeFormatDate(String initDateStr) {
        SimpleDateFormat initSdf = new SimpleDateFormat("dd MMM yyyy");
        Date initDate;
        try {
            initDate = initSdf.parse(initDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return initDateStr;
        }
        initSdf.applyPattern("yyyy-MM-dd");
        return initSdf.format(initDate);
    }
}
