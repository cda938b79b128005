package com.drarinor.applib.utils.crypt;

/**
 * Base64编解码：编码不换行，解码时跳过空白字符
 */
public class Base64 {

    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encodeToString(binaryData);
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        return java.util.Base64.getDecoder().decode(encoded.replaceAll("\\s", ""));
    }
}
