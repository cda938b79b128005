/*
 * Wraps AESCrypt in a framing scheme: encryption prepends a 16-character random string to the
 * text, appends the uppercase hex MD5 of that combination and encrypts the whole, and decryption
 * reverses this, returning the text only when the MD5 matches. With a null key, ecrypt and
 * getResult return the text unchanged, while decrypt returns null.
 */
package com.drarinor.applib.utils.crypt;

import com.drarinor.applib.utils.LogUtils;

import java.util.Random;

public class CryptUtil {
    //随机数的长度
    private static final int RANDOM_LENGTH = 16;

    /**
     * 解密
     * @param key 对称私钥
     * @param code 密文
     */
    public static String decrypt(String key, String code) {
        String result = null;
        if (key != null) {
            try {
                AESCrypt aes = new AESCrypt(key);
                String decrypteCode = aes.decrypt(code);
                //去掉末尾32位的MD5校验值
                String r = decrypteCode.substring(0, decrypteCode.length() - 2 * RANDOM_LENGTH);
                // The last 32 characters are the MD5 hex, since 2 * RANDOM_LENGTH is 32; for
                // "hello" the plaintext is 16 random + "hello" + 32 hex = 53 characters, and r is
                // the first 21.
                String keyRand = decrypteCode.substring(decrypteCode.length() - 2 * RANDOM_LENGTH, decrypteCode.length());
                String md5 = MD5Util.MD5(r);
                if (keyRand.equals(md5)) {
                    result = r.substring(RANDOM_LENGTH, r.length());
                }
            } catch (Exception e) {
                // Any failure, such as bad Base64, a wrong key or a too-short plaintext, is logged
                // and leaves the result null.
                LogUtils.e("",e);
            }

        }
        return result;
    }

    /**
     * 加密
     * @param key 对称私钥
     * @param source 需要加密的字符串
     */
    public static String ecrypt(String key, String source) {
        if (key != null) {
            try {
                AESCrypt aes = new AESCrypt(key);
                String random = getRandom(RANDOM_LENGTH) + source;
                source = random + MD5Util.MD5(random);
                source = aes.encrypt(source);
            } catch (Exception e) {
                LogUtils.e("",e);
                return null;
            }

        }
        return source;
    }

    /**
     * 得到服务器返回结果
     * @param key 对称私钥
     * @param code 密文
     * @return
     */
    public static String getResult(String key, String code) {
        String result = code;
        if (key != null) {
            result = decrypt(key, code);
        }
        return result;
    }

    /**
     * The length argument is not used; the result is the decimal text of a random long, which may
     * start with '-', padded with random digits and cut to 16 characters.
     */
    public static String getRandom(int length) {
        Random r = new Random();
        String val = "" + r.nextLong();
        while (val.length() < RANDOM_LENGTH) {
            val += r.nextInt(10);
        }
        val = val.substring(0, RANDOM_LENGTH);
        return val;
    }
}
