// Stand-in for the host ERP's TimeUtils: current time, date parsing and formatting, day arithmetic and date-only comparison on Timestamp.
package com.meldaria.util;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /** A timestamp holding a date with no time of day, as read from a date-only column. */
    public static class OnlyDate extends Timestamp {
        private static final long serialVersionUID = 1L;

        public OnlyDate(long time) {
            super(clearTime(new Timestamp(time)).getTime());
        }
    }

    /** The formats buildTimestamp accepts, tried in order. */
    private static final String[] TIMESTAMP_PATTERNS = {
        "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd"
    };

    public static Timestamp getNow() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** The whole text parsed strictly with the pattern, or null when it does not fit. */
    private static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        return date != null && position.getIndex() == text.length() ? date : null;
    }

    /**
     * A timestamp from text: dd/MM/yyyy (with an optional HH:mm or HH:mm:ss), ISO yyyy-MM-dd with an optional
     * time, yyyyMMdd, or a count of milliseconds. Any other text fails.
     */
    public static Timestamp buildTimestamp(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (String pattern : TIMESTAMP_PATTERNS) {
            Date date = parse(value, pattern);
            if (date != null) {
                return new Timestamp(date.getTime());
            }
        }
        if (value.matches("-?\\d{9,}")) {
            return new Timestamp(Long.parseLong(value));
        }
        throw new IllegalArgumentException("Data inválida: " + text);
    }

    /** The date as yyyyMMdd text; null gives null. */
    public static String formataYYYYMMDD(Timestamp date) {
        return date == null ? null : new SimpleDateFormat("yyyyMMdd").format(date);
    }

    /** The milliseconds of a dd/MM/yyyy date (an optional HH:mm:ss after it); other text fails. */
    public static long toDate(String text) {
        String value = text == null ? "" : text.trim();
        Date date = parse(value, "dd/MM/yyyy HH:mm:ss");
        if (date == null) {
            date = parse(value, "dd/MM/yyyy");
        }
        if (date == null) {
            throw new IllegalArgumentException("Data inválida: " + text);
        }
        return date.getTime();
    }

    /** The milliseconds of the text parsed with the given SimpleDateFormat pattern; text that does not fit fails. */
    public static long toDate(String text, String pattern) {
        Date date = text == null ? null : parse(text.trim(), pattern);
        if (date == null) {
            throw new IllegalArgumentException("Data inválida: " + text);
        }
        return date.getTime();
    }

    /** The same day at midnight; null gives null. */
    public static Timestamp clearTime(Timestamp date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /** The date moved by the given number of days (negative goes back), keeping the time of day. */
    public static Timestamp dataAddDay(Timestamp date, int days) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /** Compares the days of the two dates, ignoring the time of day: negative, zero or positive. */
    public static int compareOnlyDates(Timestamp a, Timestamp b) {
        return clearTime(a).compareTo(clearTime(b));
    }

    /** Whole minutes from start to end (negative when end is earlier). */
    public static long getDifferenceInMinutes(Timestamp start, Timestamp end) {
        return (end.getTime() - start.getTime()) / 60000L;
    }

    /** Whole minutes from start to end; with absolute, the size of the difference whatever the order. */
    public static long getDifferenceInMinutes(Timestamp start, Timestamp end, boolean absolute) {
        long minutes = getDifferenceInMinutes(start, end);
        return absolute ? Math.abs(minutes) : minutes;
    }
}
