/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, using the class's
 * KEY and IV constants, and carries ciphertext as text through the package's Base64 class.
 * makeContent builds an XML car record from seven fields, escaping each value; test shows it being
 * encrypted. Each call builds a new key and cipher, so the static methods keep no mutable state.
 */
package com.drarinor.applib.utils.crypt;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加解密
 */
public class ThreeDES {
    /**
     * 密钥
     */
    private static final String KEY = "YOUR_3DES_KEY_24_BYTES__";
    /**
     * Charset for the message text only; KEY and IV are turned into bytes with the platform
     * default charset.
     */
    private static final String encoding = "utf-8";
    private final static String IV = "IV_8BYTE";

    public static String encrypt(String message) throws Exception {
        // DESedeKeySpec takes the first 24 bytes of the key and throws if fewer are given.
        DESedeKeySpec dks = new DESedeKeySpec(KEY.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        SecretKey secret = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

        // The IV must be 8 bytes, the DES block size.
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, secret, iv);


        byte[] bOut = cipher.doFinal(message.getBytes(encoding));
        return Base64.encode(bOut);
    }

    /**
     * Mirrors encrypt: Base64-decode, decrypt with the same key and IV, then read the bytes as
     * UTF-8.
     */
    public static String decrypt(String message) throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec(KEY.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        SecretKey secret = keyFactory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        byte[] bOut = Base64.decode(message);
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, secret, iv);
        // Wrong input or padding makes doFinal throw, and the exception reaches the caller.
        bOut = cipher.doFinal(bOut);
        return new String(bOut, encoding);
    }

    public final static String makeContent(String userID, String carType,
                                           String carNo, String carCode, String engineNumber, String carowner, String phone) {

        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<car>");
        // A null field stays null after escapeXml and is concatenated as the text "null", for
        // example <owner>null</owner>.
        sb.append("<userid>" + escapeXml(userID) + "</userid>");
        sb.append("<cartype>" + escapeXml(carType) + "</cartype>");
        sb.append("<carnumber>" + escapeXml(carNo) + "</carnumber>");
        sb.append("<carcode>" + escapeXml(carCode) + "</carcode>");
        sb.append("<enginenumber>" + escapeXml(engineNumber) + "</enginenumber>");
        sb.append("<owner>" + escapeXml(carowner) + "</owner>");
        sb.append("<ownerphone>" + escapeXml(phone) + "</ownerphone>");
        sb.append("</car>");
        return sb.toString();
    }

    // 转义XML特殊字符, null原样返回
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Ampersands are replaced first so that the entities added by the later replacements are
        // not escaped again: "a<b" gives "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static void test(String[] args) {
        String content = makeContent("01", "01", "粤B00000", "007884", "12251B", "111111", "13333333333");
        try {
            // The encrypted result is discarded; exceptions from either step are only printed.
            encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            decrypt("rg1P/OaGcDy2nazUeknfv/yB6vpan2k+vtdUfV3UNubBBb8iEw5VsvyLYhqF" +
                    " r71hc+T/YHioTFb3nn4FBIvkgRpFCwRbkVpD2F/5U8ygZ5nHEnWVB04cxdUm" +
                    " njnloYHG3usi9FHJMdoPhj9zMy0yaKAaWZB1klbPzIkVhLhmh3UlL188Oj3q" +
                    " e1uO194lg51HmY4++AgjZkMMIGr776hAVqOAQMVVBFUyLIgzuG+7rBugiRAu" +
                    " l5szVt1fTOsc0+3AROa7cQ9Nf6mRkqvfOXaEheBcvZR6VhBPF0fi/sWszxv2" +
                    " knHRikZd6jq/TpLQnpTPae6YCv992iTBIxT2OCj2vg==");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
