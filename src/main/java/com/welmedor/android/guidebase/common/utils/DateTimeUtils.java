/*
 * Static conversions between the server's date strings, Date or Calendar values and the strings
 * shown to the user. Server formats are parsed and written with the English locale so digits and
 * month names match the server. Display formats use the device locale. Parse failures are logged
 * and give null, an empty string or the current time instead of throwing.
 */
package com.welmedor.android.guidebase.common.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {

    private static final String FORMAT_SERVER_DATE = "yyyy-MM-dd";
    private static final String FORMAT_SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DISPLAY_DATE = "dd MMM yyyy";
    private static final String FORMAT_SEARCH_DATE = "dd MMM";
    private static final String FORMAT_COMMENT_DATE = "MMMM yyyy";

    public static Date stringToDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            // A new formatter on each call, because SimpleDateFormat keeps mutable state and
            // cannot safely be shared between threads.
            return new SimpleDateFormat(FORMAT_SERVER_DATE, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            Logger.doLogException(e);
            return null;
        }
    }

    public static String formatDateYYYYMMDD(Date date) {
        return new SimpleDateFormat(FORMAT_SERVER_DATE, Locale.ENGLISH).format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(FORMAT_DISPLAY_DATE, Locale.getDefault()).format(date);
    }

    public static String formatSearchDate(String date) {
        Date parsed = stringToDate(date);
        return parsed == null ? "" : new SimpleDateFormat(FORMAT_SEARCH_DATE, Locale.getDefault()).format(parsed);
    }

    public static String formatDateRange(String dateFrom, String dateTo) {
        // An empty or unparsable end gives an empty side, so the result may read " - 05 Mar".
        return String.format("%s - %s", formatSearchDate(dateFrom), formatSearchDate(dateTo));
    }

    public static int getSignedDiffInDays(Date from, Date to) {
        // Rounds rather than truncates, so a day made shorter or longer by a daylight-saving
        // change still counts as one: 23 h is about 0.96, which rounds to 1. The result is
        // negative when to is before from.
        return (int) Math.round((to.getTime() - from.getTime()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static CharSequence getRelativeTimeSpan(long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    public static Calendar toCalendar(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        // An empty or unparsable string leaves the calendar at the current time.
        if (!TextUtils.isEmpty(dateTime)) {
            try {
                calendar.setTime(new SimpleDateFormat(FORMAT_SERVER_DATE_TIME, Locale.ENGLISH).parse(dateTime));
            } catch (ParseException e) {
                Logger.doLogException(e);
            }
        }
        return calendar;
    }

    public static String fromCalendar(Calendar calendar) {
        return new SimpleDateFormat(FORMAT_COMMENT_DATE, Locale.getDefault()).format(calendar.getTime());
    }
}
