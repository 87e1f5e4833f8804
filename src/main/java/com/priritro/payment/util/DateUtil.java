package com.priritro.payment.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** A server date, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    public static Date parseDate(String text) throws ParseException {
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }

    /** Whole days from one date to a later one (negative when it is earlier). */
    public static int daysBetween(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000));
    }
}
