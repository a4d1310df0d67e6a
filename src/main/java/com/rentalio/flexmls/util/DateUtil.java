package com.rentalio.flexmls.util;

import android.content.Context;

import com.rentalio.flexmls.R;
import com.google.common.base.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class for Date related Helper Methods
 */
public class DateUtil {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(DateUtil.class);

    // time constants
    public static final long MINUTE_MILLIS   = 1000 * 60;
    public static final long HOURLY_MILLIS   = MINUTE_MILLIS * 60;
    public static final long DAILY_MILLIS    = HOURLY_MILLIS * 24;
    public static final long WEEKLY_MILLIS   = DAILY_MILLIS * 7;
    /**
     * 60 days, not two calendar months.
     */
    public static final long BI_MONTHLY_MILLIS = DAILY_MILLIS * 60;

    /**
     * return the time of end of given day
     * @param day
     * @return
     */
    public static long getEndOfDay(long day) {
        // Uses the device's default time zone, so "end of day" is local midnight minus 1 ms.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }
    /**
     * Checks to see if the time represented in the day currently is on the same day as time.
     *
     * @param day The time that we want to compare to see if it is in the same day.
     * @param time The time that we want to see if the day is in the same day as.
     * @return True if they are on the same day, false otherwise.
     */
    public static boolean inSameDay(long day, long time) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTimeInMillis(day);
        c2.setTimeInMillis(time);
        // Day, month and year are compared in the local time zone.
        return c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH) &&
                c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    /**
     * Checks whether now is less than seven days after the end of the event's day.
     * */
    public static boolean inSevenDays(long event, long now) {
        // Example: an event at 10:00 on a Monday stays "in seven days" until 23:59:59.999 the
        // following Monday. Future events give a negative difference and so return true.
        if (now - getEndOfDay(event) < WEEKLY_MILLIS) {
            return true;
        }
        return false;
    }

    /**
     * return <Day Diff> day[s]
     * include current day and future day
     * @param event
     * @param now
     * @return
     */
    public static String dayDiff(Context context, long event, long now) {
        // Integer division truncates. An event yesterday, with now at 09:00 today, gives about 9h
        // / 24h = 0, plus 1 = 1 day. An event earlier today gives a negative difference that
        // truncates to 0, so it also yields 1.
        long dayDiff = (now - getEndOfDay(event)) / DAILY_MILLIS + 1;
        // Plural unit only when the count is above 1.
        int unit_id= dayDiff>1?R.string.days_lowercase:R.string.day_lowercase;
        return String.format("%d %s", dayDiff, context.getString(unit_id));
    }
    /**
     * Checks to see if the time represented in the time currently is on the same month as otherTime.
     *
     * @param time The time that we want to compare to see if it is in the same month.
     * @param otherTime The time that we want to see if The time passed in is in the same month and year.
     * @return True if they are in the same month and year, false otherwise.
     */
    public static boolean inSameMonth(long time, long otherTime) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTimeInMillis(time);
        c2.setTimeInMillis(otherTime);
        return c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    public static String patchUtcEnding(String date) {
        // SimpleDateFormat's Z pattern expects a numeric offset, so a trailing literal Z is
        // rewritten, e.g. "...:00Z" becomes "...:00+0000". date must not be null.
        return date.replaceAll("Z$", "+0000");
    }

    /**
     * Parse the date.
     *
     * @param date The date to parse.
     * @param format The date-time format.
     * @return The date object, null if the date is unparseable.
     */
    public static Date parse(String date, String format) {
        if (Strings.isNullOrEmpty(date) || Strings.isNullOrEmpty(format)) {
            return null;
        }

        Date d = null;
        try {
            // fix UTC format
            String patchedDate = "yyyy-MM-dd'T'HH:mm:ssZ".equals(format) ? patchUtcEnding(date) : date;
            // A new SimpleDateFormat per call, because instances are not thread-safe.
            d = new SimpleDateFormat(format).parse(patchedDate);
        } catch (ParseException e) {
            // date is not parseable so just return the default of null
        }
        return d;
    }

    /**
     * Parse the time.
     *
     * @param date The date to parse.
     * @param format The date-time format.
     * @return The time, in milliseconds, on success, and 0 if the date is
     *   unparseable.
     */
    public static long parseTime(String date, String format) {
        if (Strings.isNullOrEmpty(date) || Strings.isNullOrEmpty(format)) {
            return 0;
        }

        // fix UTC format
        String patchedDate = "yyyy-MM-dd'T'HH:mm:ssZ".equals(format) ? patchUtcEnding(date) : date;
        // parse() patches again, which is harmless because "+0000" no longer ends in Z.
        Date d = parse(patchedDate, format);
        long time = 0;
        if (d != null) {
            time = d.getTime();
        }
        // 0 means unparsed and cannot be told apart from the epoch itself.
        return time;
    }

    /**
     * Format the date.
     *
     * @param time The time to format, in milliseconds.
     * @param format The date-time format.
     * @return The string representation of the date.
     */
    public static String format(long time, String format) {
        return format(new Date(time), format);
    }

    /**
     * Format the date.
     *
     * @param date The date to format.
     * @param format The date-time format.
     * @return The string representation of the date.
     */
    public static String format(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Format the time relatively.
     *
     * @param context The context.
     * @param time The time to format, in milliseconds.
     * @param format The format
     * @return The relative time.
     */
    public static String formatTimeRelatively(Context context, long time, String format) {
        long timeDiff = System.currentTimeMillis() - time;

        // For example, 90 minutes ago gives "1" plus the hour abbreviation. Future times give a
        // negative difference and so a zero or negative count.
        if (timeDiff < HOURLY_MILLIS) {
            return ((int) (timeDiff / MINUTE_MILLIS)) + " " + context.getString(R.string.abbr_minute);
        } else if (timeDiff < DAILY_MILLIS) {
            return ((int) (timeDiff / HOURLY_MILLIS)) + " " + context.getString(R.string.abbr_hour);
        }

        // Anything a day old or more is shown in the absolute format.
        return format(new Date(time), format);
    }

    /**
     * Format the time relatively.
     *
     * @param context The context.
     * @param time The time to format.
     * @param dateFormat The date format to use.
     * @param olderDateFormat The date format to use if the date is old.
     * @return The formatted date.
     */
    public static String formatDateRelatively(Context context, Date time, String dateFormat, String olderDateFormat) {
        String string = context.getString(R.string.today);

        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - time.getTime();
        // More than 60 days old uses olderDateFormat. Otherwise any day but today uses dateFormat,
        // and today keeps the "today" string.
        if (timeDiff > BI_MONTHLY_MILLIS) {
            string = DateUtil.format(time, olderDateFormat);
        } else if (!inSameDay(currentTime, time.getTime())) {
            string = DateUtil.format(time, dateFormat);
        }
        return string;
    }

    /**
     * Checked in order: today, then "N days" while within seven days of the event's day end, then
     * by age. Exactly 60 days counts as older here.
     */
    public static String formatDateRelatively1(Context context, Date time, String dateFormat, String olderDateFormat) {

        String string;
        long timeMillis = time.getTime();
        long now = System.currentTimeMillis();
        if (inSameDay(timeMillis, now)){
            string = context.getString(R.string.today);
        } else if (inSevenDays(timeMillis, now)) {
            string = dayDiff(context, timeMillis, now);
        } else {
            long timeDiff = now - timeMillis;
            if (timeDiff >= BI_MONTHLY_MILLIS) {
                string = DateUtil.format(time, olderDateFormat);
            } else {
                string = DateUtil.format(time, dateFormat);
            }
        }
        return string;
    }
}
