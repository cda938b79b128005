/*
 * Static helpers that convert between date strings, Date, Timestamp, Calendar and epoch
 * milliseconds, and build Chinese labels for relative days and weekdays. Most string inputs are
 * read with the "yyyy-MM-dd HH:mm:ss" pattern through getDateBySdf, which logs a parse failure and
 * returns 0, so callers on that path get the epoch instead of an exception; parse instead returns
 * null. Formatters are created inside each call rather than kept in fields. Same-day checks format
 * both instants as yyyy-MM-dd in the default time zone and compare the strings.
 */
package com.drarinor.applib.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final String TAG = DateUtil.class.getSimpleName();
    /**
     * These pattern fields are static and not final; methods such as getCurrentMonthDay,
     * formatDate4ZhDisp and isTimeOverOneDay(String) read them at the moment they are called.
     */
    public static String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
    public static String FORMAT_SHORT = "yyyy-MM-dd";
    public static String FORMAT_SHORT2 = "MM月dd日  HH:mm";
    public static String FORMAT_SHORT_DATE_CN = "MM月dd日";
    public static String FORMAT_DATE_MIN = "yyyy-MM-dd HH:mm";
    public static String FORMAT_MIDDLE1 = "yyyy/MM/dd HH:mm";
    public static String FORMAT_SHORT1 = "yyyy/MM/dd";

    /**
     * @param cal    可以为null
     * @param FORMAT 传入null则使用默认格式 "yyyy年MM月dd日 HH:mm:ss"
     * @return 转换后的字符串
     */
    public static String format(Calendar cal, String FORMAT) {
        // A null calendar means the current time.
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        if (FORMAT == null || FORMAT.equals("")) {
            FORMAT = "yyyy年MM月dd日 HH:mm:ss";
        }
        SimpleDateFormat df = new SimpleDateFormat(FORMAT);
        return df.format(cal.getTime());
    }

    /**
     * 将Timestamp转换为Calendar对象。
     */
    public static Calendar timestamp2Calendar(Timestamp time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        return cal;
    }

    public static long getDateBySdf(String dateFormat, String date) {
        long timestamp = 0;
        // An empty or null pattern or date returns 0 without parsing; both are trimmed before use.
        if (TextUtils.isEmpty(dateFormat) || TextUtils.isEmpty(date)) return timestamp;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat.trim());
        try {
            Date d = sdf.parse(date.trim());
            // Going through Timestamp keeps the same milliseconds as the parsed Date.
            timestamp = date2Timestamp(d).getTime();
        } catch (ParseException e) {
            // On failure timestamp stays 0, so callers receive the epoch rather than an error.
            LogUtils.e("", e);
        }
        return timestamp;
    }

    public static Timestamp date2Timestamp(Date date) {
        return new Timestamp(date.getTime());
    }

    /**
     * Any exception is caught, including a null date string or an invalid pattern, and the result
     * is then null.
     */
    public static Date parse(String date, String format) {
        Date resultDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            resultDate = sdf.parse(date);
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        return resultDate;
    }

    public static Timestamp parseToTimeStamp(String date, String format) {
        Date resultDate = DateUtil.parse(date, format);
        // Null from parse passes through as null.
        return resultDate == null ? null : date2Timestamp(resultDate);
    }


    @Nullable
    public static Calendar parseToCalendar(String date, String format) {
        Date datBean = DateUtil.parse(date, format);
        Calendar myCalendar = null;
        if (datBean != null) {
            myCalendar = Calendar.getInstance();
            myCalendar.setTime(datBean);
        }
        return myCalendar;
    }

    /**
     * A null date yields an empty string.
     */
    public static String format(Date date, String FORMAT) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
            return sdf.format(date);
        }
        return "";
    }

    public static String format(String dateStr) {
        String tempdate;
        // Reads dateStr as "yyyy-MM-dd HH:mm:ss" and rewrites it with the FORMAT_MIDDLE1 pattern;
        // text that does not parse comes back from getDateBySdf as 0 and is shown as the epoch in
        // the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            long date = getDateBySdf("yyyy-MM-dd HH:mm:ss", dateStr);
            tempdate = sdf.format(new Date(date));
        } catch (Exception e) {
            LogUtils.e("", e);
            tempdate = sdf.format(new Date());
        }
        return tempdate;
    }

    public static String format(String dateStr, String FORMAT) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.getDefault());
        // dateStr is returned unchanged only if formatting throws; an unparseable dateStr becomes
        // 0 in getDateBySdf and is formatted as the epoch.
        String tempdate = dateStr;
        try {
            long date = getDateBySdf("yyyy-MM-dd HH:mm:ss", dateStr);
            tempdate = sdf.format(new Date(date));
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        return tempdate;
    }

    public static String formatViolationTime(String dateStr) {
        // Same path as format(String) but keeps only the yyyy-MM-dd part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String tempdate = null;
        try {
            long date = getDateBySdf("yyyy-MM-dd HH:mm:ss", dateStr);
            tempdate = sdf.format(new Date(date));
        } catch (Exception e) {
            LogUtils.e("", e);
            tempdate = sdf.format(new Date());
        }
        return tempdate;
    }

    /**
     * 将优惠券时间字符串转换为毫秒时间戳
     */
    public static long formatCouponTime(String dateStr) {
        long date = 0l;
        try {
            // Unparseable or empty input gives 0 milliseconds.
            date = getDateBySdf("yyyy-MM-dd HH:mm:ss", dateStr);
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        return date;
    }


    public static int getIntervalDays(Date fDate, Date oDate) {
        if (null == fDate || null == oDate) {
            return -1;
        }
        long intervalMilli = fDate.getTime() - oDate.getTime();
        // A day is 86,400,000 ms and integer division truncates toward zero, so instants 36 hours
        // apart give 1 and -36 hours gives -1; fDate earlier than oDate gives a negative count.
        return (int) (intervalMilli / (24 * 60 * 60 * 1000));
    }


    public static Date getDate(Date date, int day) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // A negative day moves backwards; Calendar carries across month and year ends.
        ca.add(Calendar.DAY_OF_YEAR, day);
        return ca.getTime();
    }

    public static String getWeekOfDate(Date date) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // Sunday-first array, e.g. Wednesday is 4 and maps to index 3.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    public static String getWeekOfDate2(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    // 获取日期是当月第几天
    public static String getCurrentMonthDay(Date date) {
        String dateStr = format(date, FORMAT_SHORT);
        // In the yyyy-MM-dd text, characters 8 and 9 are the two-digit day of month; it is then
        // passed to CastUtil.cast with 0 as the second argument before being turned back into a
        // string.
        dateStr = dateStr.substring(8, 10);
        return "" + CastUtil.cast(dateStr, 0);
    }


    public static int getCurrentHour() {
        // The HH pattern gives the hour of day from 0 to 23 in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH");
        // 获取当前时间
        String date = format.format(new Date());
        return Integer.parseInt(date);
    }

    public static String getCurrentWeekDayByString() {

        Date date = DateUtil.getDate(new Date(), 0);
        String now = DateUtil.format(date, DateUtil.FORMAT_SHORT);
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, which does not change
        // the weekday.
        return getWeekOfDate2(parse(now, FORMAT_SHORT));
    }


    public static String getCurrentMonthAndDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        return sdf.format(new Date());
    }

    public static String formatDate4ZhDisp(String ctime) {
        Calendar cal = Calendar.getInstance();
        String today = DateUtil.format(cal, DateUtil.FORMAT_SHORT);
        // Calendar is lenient, so on the first of a month day 0 resolves to the last day of the
        // previous month.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
        String yestoday = DateUtil.format(cal, DateUtil.FORMAT_SHORT);
        // ctime must match "yyyy-MM-dd HH:mm:ss"; this full date and time is shown unless ctime
        // falls on today or yesterday.
        String d1 = DateUtil.format(ctime, "yyyy-MM-dd HH:mm");
        String dateFormat = DateUtil.format(ctime, DateUtil.FORMAT_SHORT);
        if (today.equals(dateFormat)) {
            d1 = "今天 " + DateUtil.format(ctime, "HH:mm");
        } else if (yestoday.equals(dateFormat)) {
            d1 = "昨天 " + DateUtil.format(ctime, "HH:mm");
        }
        return d1;
    }

    /**
     * Returns true when date is null or falls on a different calendar day than now, including
     * future days; 23:59 yesterday against 00:01 today gives true although only two minutes apart.
     */
    public static boolean isTimeOverOneDay(Date date) {
        Date d2 = new Date();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String d3 = s.format(d2);
        if (date == null) {
            return true;
        }
        String d4 = s.format(date);
        if (!d3.equals(d4)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTimeOverOneDay(long date) {
        return isTimeOverOneDay(new Date(date));
    }

    public static boolean isTimeOverOneDay(String dateStr) {
        // A string that fails to parse becomes null and so counts as over one day.
        Date date = DateUtil.parse(dateStr, DateUtil.FORMAT_LONG);
        return isTimeOverOneDay(date);
    }

    public static boolean isCurrentDay(long date) {
        Date date1 = new Date(date);
        Date date2 = new Date(System.currentTimeMillis());
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        String d3 = s.format(date1);
        String d4 = s.format(date2);
        if (d3.equals(d4)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns def for empty input, for dates other than today or yesterday, and when parsing
     * throws.
     */
    public static String timeTranYesterdayOrToday(String time, String def) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        if (TextUtils.isEmpty(time)) {
            return def;
        }
        try {
            // DateFormat.parse(String) reads from the start and ignores trailing text, so a value
            // with a time after the date also parses.
            Date csTime = formatter.parse(time);
            Date today = new Date(System.currentTimeMillis());
            String todayFormat = formatter.format(today);
            // Yesterday is taken as exactly 24 hours before now, not by calendar arithmetic.
            String yestodayFormat = formatter.format(new Date(today.getTime() - 24 * 60 * 60 * 1000));
            String csTimeFormat = formatter.format(csTime);

            if (csTimeFormat.equals(todayFormat)) {
                return "今天";
            } else if (csTimeFormat.equals(yestodayFormat)) {
                return "昨天";
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return def;
    }

    /**
     * 获得指定天数对应的毫秒数
     */
    public static long getDayDistance(int numOfDays) {
        // 24*60*60*1000 is 86,400,000, which fits in an int; storing it in a long makes the next
        // multiplication long, e.g. 3 days gives 259,200,000.
        long per_day_millisecond = 24 * 60 * 60 * 1000;
        long diff = numOfDays * per_day_millisecond;
        return diff;
    }
}
