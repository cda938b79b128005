/*
 * Static helpers that turn values into display strings: null-safe conversion and space stripping,
 * grouping characters in fours, masking the middle of card, phone and plate numbers with
 * asterisks, colouring or linking a keyword inside a text, and formatting distances and money
 * amounts. The resource-id overloads resolve text and colours through Config.getContext() or
 * AppUtils.getStringById and then delegate to the String overloads, so the application context
 * must be set before they are called. The methods share no state; nullToEmpty and filterEmptyChar
 * are the base conversions that isEquals and divIn4 reuse.
 */
package com.drarinor.applib.utils;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.drarinor.applib.global.Config;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串类常用方法
 */
public class StringUtil {
    /**
     * Pattern used only by formatDistanceStr for values of 1000 metres and more, so the integer
     * part is at least 1; for example 1234 metres gives 1.234, printed as "1.23".
     */
    public static final String FORMAT_DISTANCE = "#.00";

    /**
     * 如果是null字符串, 则返回空字符串
     *
     * @param obj
     * @return
     */
    public static String nullToEmpty(Object obj) {
        String result = "";
        // A real null and the literal text "null" are treated alike and both give an empty string.
        if (obj != null && !"null".equals(obj)) {
            if (obj instanceof Map || obj instanceof List) {
                // Maps and Lists are written as JSON through AppUtils.genGson() instead of their
                // toString form.
                result = AppUtils.genGson().toJson(obj);
            } else if (obj instanceof Double) { // 抛弃double中的.0
                Double d = Double.valueOf((Double) obj);
                // A double equal to its long truncation is printed without the ".0", so 3.0 gives
                // "3", while 3.5 fails the test and goes through toString as "3.5".
                if (d == d.longValue()) {
                    result = String.valueOf(d.longValue());
                } else {
                    result = obj.toString().trim();
                }
            } else {
                result = obj.toString().trim();
            }
        }
        return result;
    }

    /**
     * 判断字符串相等, 并忽略NULL字符串
     *
     * @param source   源字符串
     * @param dest     目的字符串
     * @return 相等返回true，不相等返回false
     */
    public static boolean isEquals(String source, String dest) {
        // Only source is normalised, so a null or "null" source equals an empty dest, a trimmed
        // source such as " a " equals "a", and a null dest is never equal.
        return nullToEmpty(source).equals(dest);
    }

    /**
     * 剩余字符大于四个，四个一组，空格分割
     *
     * @param source 源字符串
     * @return targetString
     */
    public static String divIn4(String source) {
        String result;
        // Spaces are removed before grouping, so only non-space characters are counted; a null
        // source becomes an empty string.
        source = filterEmptyChar(source);
        if (source.length() <= 4) {
            result = source;
        } else {
            StringBuilder builder = new StringBuilder();
            // The loop stops once 4 or fewer characters remain, so no trailing space is added:
            // "1234567890" gives "1234 5678 90" and "12345678" gives "1234 5678".
            while (source.length() > 4) {
                builder.append(source.substring(0, 4)).append(" ");
                source = source.substring(4);
            }
            builder.append(source);
            result = builder.toString();
        }
        return result;
    }

    /**
     * 给定字符串清洗空格
     *
     * @param source 源字符串
     * @return 排除None值和空格之后的字符串
     */
    public static String filterEmptyChar(Object source) {
        String result = "";
        if (source != null && !"null".equals(source)) {
            result = source.toString();
            // trim removes leading and trailing whitespace and control characters, but the
            // replaceAll only removes plain spaces, so inner tabs or newlines stay.
            result = result.trim().replaceAll(" ", "");
        }
        return result;
    }

    /**
     * 改变一个字符串的关键字颜色
     *
     * @param total   源字符串的资源id
     * @param keyInfo 关键字的资源id
     * @param color   颜色资源id
     */
    public static SpannableString adjKeyInfoColor(@StringRes int total, @StringRes int keyInfo, @ColorRes int color) {
        // Both strings and the colour are looked up from the shared application context before
        // delegating to the String version.
        return adjKeyInfoColor(Config.getContext().getString(total), Config.getContext().getString(keyInfo), Config.getContext().getResources().getColor(color));
    }

    /**
     * 改变一个字符串的关键字颜色
     *
     * @param total    源字符串的资源id
     * @param keyInfo  关键字
     * @param colorRes 颜色资源id
     */
    public static SpannableString adjKeyInfoColor(@StringRes int total, String keyInfo, @ColorRes int colorRes) {
        return adjKeyInfoColor(Config.getContext().getString(total), keyInfo, Config.getContext().getResources().getColor(colorRes));
    }

    public static SpannableString adjKeyInfoColor(String total, String keyInfo, @ColorInt int color) {
        SpannableString ss = new SpannableString(total);
        // Only the first occurrence of keyInfo is coloured.
        int start = total.indexOf(keyInfo);
        // INCLUSIVE_EXCLUSIVE makes text later inserted at the start of the keyword take the
        // colour, while text inserted at its end does not.
        ss.setSpan(new ForegroundColorSpan(color), start, start + keyInfo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }


    /**
     * 添加超链接
     * @param strRes     资源文本
     * @param linkString 超链接字符串
     * @param url 超链接连接的地址， 设置空字符串或者null即自动显示超链接字符串，并不能跳转到某页面
     * @return 自己指定超链接文本， 能够选择跳转到某页面
     */
    public static CharSequence addAutoLink(@StringRes int strRes, String linkString, String url) {
        return addAutoLink(AppUtils.getStringById(strRes),linkString, url);
    }

    /**
     * 添加超链接
     *
     * @param string     源字符串
     * @param linkString 超链接字符串
     * @param url 超链接连接的地址， 设置空字符串或者null即自动显示超链接字符串，并不能跳转到某页面
     * @return 自己指定超链接文本， 能够选择跳转到某页面
     */
    public static CharSequence addAutoLink(String string, String linkString, String url) {
        StringBuilder strBuilder = new StringBuilder();
        // With a null or empty url the link text stays plain; otherwise it is wrapped in an anchor
        // tag pointing at url.
        if(TextUtils.isEmpty(url)) {
            strBuilder.append(linkString);
        }else {
            strBuilder.append("<a href='").append(url).append("'>");
            strBuilder.append(linkString);
            strBuilder.append("</a>");
        }

        // Every occurrence of linkString is replaced, then the whole string is parsed as HTML, so
        // other markup in the source text is interpreted too; "Read terms" with link "terms"
        // becomes "Read <a href='url'>terms</a>".
        return Html.fromHtml(string.replace(linkString, strBuilder));
    }

    /**
     * 转换为安全显示字符串
     *
     * @param str 待转换字符串
     */
    public static String forSecureDisp(String str) {
        // Strings of 8 characters or fewer, and null or empty ones, come back unchanged;
        // "ABCDEFGHIJ" keeps its first and last 4 and gives "ABCD**GHIJ".
        if (TextUtils.isEmpty(str) || str.length() <= 8)
            return str;
        return new StringBuffer().append(str.substring(0, 4))
                .append(genXin(str.length() - 8))
                .append(str.substring(str.length() - 4, str.length()))
                .toString();
    }

    /**
     * 转换为手机安全显示字符串
     *
     * @param str 待转换字符串
     */
    public static String forTelSecureDisp(String str) {
        // Keeps the first 3 and last 4 characters, so an 11-digit number "12345678901" gives
        // "123****8901"; 7 characters or fewer come back unchanged.
        if (TextUtils.isEmpty(str) || str.length() <= 7)
            return str;
        return new StringBuffer().append(str.substring(0, 3))
                .append(genXin(str.length() - 7))
                .append(str.substring(str.length() - 4, str.length()))
                .toString();
    }

    /**
     * Returns length asterisks, or an empty string for zero or a negative length; the callers'
     * length checks keep the count positive.
     */
    private static String genXin(int length) {
        String result = "";
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                result += "*";
            }
        }
        return result;
    }

    /**
     * 转换为车牌号安全显示字符串
     *
     * @param str 车牌号
     * @return 安全显示字符串
     */
    public static String forLpSecureDisp(String str) {
        // Plates of 5 characters or fewer are returned unchanged.
        if (TextUtils.isEmpty(str) || str.length() <= 5) {
            return str;
        }
        // Keeps the first 3 and last 2 characters and stars the rest, so "ABC1234" gives
        // "ABC**34".
        String start = str.substring(0, 3);
        String end = str.substring(str.length() - 2);
        StringBuilder star = new StringBuilder();
        for (int i = 0; i < str.length() - 5; i++) {
            star.append("*");
        }
        return start + star.toString() + end;
    }

    /**
     * 车牌号初始显示
     *
     * @param source 车牌号
     * @return 显示结果
     */
    public static String getCarNumberForDisp(String source) {
        // Inserts one space after the first two characters, so "AB12345" gives "AB 12345"; 2
        // characters or fewer, null or empty come back unchanged.
        return !TextUtils.isEmpty(source) && source.length() > 2 ? source.substring(0, 2) + " " + source.substring(2, source.length()) : source;
    }

    /**
     * 格式化距离0.00km
     *
     * @param distance 距离
     * @return 格式化距离
     */
    public static String formatDistanceStr(int distance) {
        String string;
        // Distances under 1000, including negative ones, are shown in metres, such as "850m".
        if (distance < 1000) {
            string = String.format("%1$sm", String.valueOf(distance));
        } else {
            DecimalFormat df = new DecimalFormat(StringUtil.FORMAT_DISTANCE);
            double d = (double) distance;
            // Metres are divided by 1000 and given two decimals, so 1500 gives "1.50km".
            string = String.format("%1$skm", String.valueOf(df.format(d / 1000)));
        }
        return string;
    }

    /**
     * 金额分转换为元
     *
     * @param m 金额， 单位:分
     * @return 格式化之后的字符串
     */
    public static String moneyFen2YuanStr(float m) {
        float yuan = m / 100;
        // Whole-yuan amounts drop the decimals: 1200 fen gives "12" and 1250 gives "12.50"; the
        // default locale decides the decimal separator.
        return m % 100 != 0 ? String.format(Locale.getDefault(), "%.2f", yuan) : String.format(Locale.getDefault(), "%.0f", yuan);
    }

    /**
     * 获得html文本
     *
     * @param color   字体颜色
     * @param content 字体内容
     * @return
     */
    public static String getHtmlString(String color, String content) {
        // Colour and content are inserted as given, giving markup meant for Html.fromHtml.
        return "<font color='" + color + "' >" + content + "</font>";
    }

    /**
     * 取出字符中的数字
     *
     * @param content 内容
     * @return 数字
     */
    public static String getDigit(String content) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        // Removes every character other than the ASCII digits 0 to 9, so "a1b2 3" gives "123".
        return p.matcher(content).replaceAll("").trim();
    }

    /**
     * 获取url中的指定的key对应的值
     *
     * @param url 以&分隔的参数串
     * @param key
     * @return
     */
    public static String getValue(String url, String key) {
        String value = "";
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
            // Splits on '&' only and does no URL decoding, so url is expected to be the parameter
            // string itself.
            String[] urlPart = url.split("&");
            String keyTmp = key + "=";
            if (urlPart.length > 0) {
                for (String kv : urlPart) {
                    // Matching on key plus "=" keeps "id" from matching "uid=1"; the value is
                    // everything after the first '=', so "k=a=b" gives "a=b", and a missing key
                    // gives an empty string.
                    if (kv.startsWith(keyTmp)) {
                        value = kv.substring(kv.indexOf("=") + 1);
                        break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * range of str must not out of str.length()-1
     *
     * @param str   source string
     * @param begin index begin including
     * @param end   index end excluding
     */
    public static String subStr(String str, int begin, int end) {
        // Returns an empty string for an empty str, a negative begin, a begin past the last index
        // or a begin greater than end.
        if(TextUtils.isEmpty(str)|| str.length()<begin+1||begin<0||begin>end)
            return "";
        // An end beyond the string is clamped, so ("abcdef", 2, 10) gives "cdef".
        if (str.length() <= end) {
            return str.substring(begin);
        }
        return str.substring(begin, end);

    }

    public static String subStr(String src, int begin) {
        if (TextUtils.isEmpty(src))
            return "";
        // Takes the suffix from begin, with the same empty-string results for an out-of-range
        // begin.
        return subStr(src, begin, src.length());
    }
}
