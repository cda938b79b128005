package com.drarinor.applib.utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 居民身份证号码校验
 * <p>
 * 18位：前17位为数字，第18位为校验码（0-9 或 X，小写 x 也接受）；前6位地址码的省级代码必须有效，
 * 第7-14位为出生日期 yyyyMMdd（1900年以后、不晚于今天的真实日期），校验码按 GB 11643 的加权和计算。
 * 15位（一代证）：全为数字，省级代码有效，第7-12位为出生日期 yyMMdd（19xx年），校验时先升为18位。
 */
public class IdCardValidator {

    /** 省级行政区代码 */
    private static final Set<String> PROVINCE_CODES = new HashSet<String>(Arrays.asList(
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82", "91"));

    /** 前17位的加权因子 */
    private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和模11的余数对应的校验码 */
    private static final char[] VERIFY_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 15位或18位身份证号是否有效
     */
    public boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        idcard = idcard.trim();
        if (idcard.length() == 15) {
            return isValidate15Idcard(idcard);
        }
        return isValidate18Idcard(idcard);
    }

    /**
     * 18位身份证号是否有效
     */
    private boolean isValidate18Idcard(String idcard) {
        if (idcard == null || idcard.length() != 18) {
            return false;
        }
        idcard = idcard.toUpperCase(Locale.ENGLISH);
        String first17 = idcard.substring(0, 17);
        if (!isDigits(first17)) {
            return false;
        }
        if (!PROVINCE_CODES.contains(idcard.substring(0, 2))) {
            return false;
        }
        if (!isValidBirthday(idcard.substring(6, 14))) {
            return false;
        }
        return idcard.charAt(17) == getCheckCode(first17);
    }

    /**
     * 15位身份证号是否有效
     */
    private boolean isValidate15Idcard(String idcard) {
        if (idcard == null || idcard.length() != 15 || !isDigits(idcard)) {
            return false;
        }
        return isValidate18Idcard(convertIdcarBy15bit(idcard));
    }

    /**
     * 15位身份证号升为18位：出生年份补 "19"，末尾加校验码。输入不是15位数字时返回 null
     */
    private String convertIdcarBy15bit(String idcard) {
        if (idcard == null || idcard.length() != 15 || !isDigits(idcard)) {
            return null;
        }
        String first17 = idcard.substring(0, 6) + "19" + idcard.substring(6);
        return first17 + getCheckCode(first17);
    }

    private static char getCheckCode(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * POWER[i];
        }
        return VERIFY_CODES[sum % 11];
    }

    private static boolean isValidBirthday(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birthday = Calendar.getInstance();
        birthday.clear();
        birthday.set(year, month - 1, 1);
        if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birthday.set(Calendar.DAY_OF_MONTH, day);
        return !birthday.after(Calendar.getInstance());
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return s.length() > 0;
    }
}
