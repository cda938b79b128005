/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 uppercase hex characters,
 * or null if any exception occurs, including a null input.
 */
package com.drarinor.applib.utils.crypt;

import java.security.MessageDigest;

/**
 * MD5hash算法工具类
 */
public class MD5Util {
    /**
     * 经过HASH算法得到一个128位的长整数，
     * 用16进制字符串表示。共32位
     *
     * @param str
     * @return
     */
    public static final String MD5(String str) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = str.getBytes("UTF-8");
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char hexChars[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte gives two characters, high nibble then low, so byte 0xAF gives 'A'
                // then 'F'; masking with 0xf after the shift keeps sign extension out of the
                // index.
                hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                hexChars[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
