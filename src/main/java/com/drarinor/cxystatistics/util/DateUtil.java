package com.drarinor.cxystatistics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * 获取当前时间，使用指定格式
     *
     * @param format 指定的日期格式
     * @return 当前时间的字符串形式
     */
    public static String getDateByFormat(String format) {
        return getDateByFormat(System.currentTimeMillis(), format);
    }

    /**
     * 将毫秒值转为指定格式的时间字符串
     *
     * @param timeStamp 毫秒值
     * @param format    格式
     * @return 返回格式化后的字符串
     */
    public static String getDateByFormat(long timeStamp, String format) {
        Date date = new Date(timeStamp);

        // A new formatter is built on every call because SimpleDateFormat is not thread-safe. The
        // result uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

        return sdf.format(date);
    }
}
