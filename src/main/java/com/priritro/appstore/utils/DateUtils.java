package com.priritro.appstore.utils;

import com.priritro.payment.util.DateUtil;

import java.text.ParseException;
import java.util.Date;

/**
 * Dates of the server ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"), read by the payment screens'
 * DateUtil.
 */
public class DateUtils {

    public static Date parseDate(String text) throws ParseException {
        return DateUtil.parseDate(text);
    }

    /** Whole days from one date to a later one (negative when it is earlier). */
    public static int daysBetween(Date from, Date to) {
        return DateUtil.daysBetween(from, to);
    }

    /** The date's time in milliseconds; 0 when the text is no date. */
    public static long parseTimeMillis(String text) {
        try {
            return parseDate(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whole days from the start date to the end date; 0 when either is no date. */
    public static int countDays(String end, String start) {
        try {
            return daysBetween(parseDate(start), parseDate(end));
        } catch (Exception e) {
            return 0;
        }
    }
}
