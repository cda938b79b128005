package com.drarinor.applib.utils.crypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is for encrypting and decrypting data.
 */
public class AESCrypt {

    // AES实例
    private final SecretKeySpec key;
    // AES加密类
    private final Cipher cipher;
    private AlgorithmParameterSpec spec;
    //随机数的长度
    private static final int RANDOM_LENGTH = 16;

    /**
     * Constructor for this class
     *
     * @param password The password to be used for creating the key
     */
    public AESCrypt(String password) throws NoSuchAlgorithmException,
            UnsupportedEncodingException, NoSuchPaddingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(password.getBytes("UTF-8"));
        byte[] keyBytes = new byte[32]; // 创建一个256位的空钥匙
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length); //设置钥匙等于哈希钥匙

        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding"); //设置AES加密工作
        key = new SecretKeySpec(keyBytes, "AES");// 设置加密钥匙
        spec = getIV();
    }

    /**
     * 获取IV字节矢量数据
     */
    public AlgorithmParameterSpec getIV() {
        // CBC 模式需要 AlgorithmParameterSpec
        // NOTE - AES的初始化向量(IV)需要16字节长
        byte[] iv = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        return new IvParameterSpec(iv);
    }

    /**
     * Method to encrypt a message
     *
     * @param message The message to be encrypted
     * @return The encrypted message
     * @throws Exception
     */
    public String encrypt(String message) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] ciphertext = cipher.doFinal(message.getBytes("UTF-8"));
        return android.util.Base64.encodeToString(ciphertext, android.util.Base64.DEFAULT);
    }


    public byte[] byteWithEncrypt(String message) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] ciphertext = cipher.doFinal(message.getBytes("UTF-8"));
        return ciphertext;
    }


    public String stringWithDecrpyt(byte[] b) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] plaintext = cipher.doFinal(b);
        return new String(plaintext, "UTF-8");
    }

    /**
     * Method to decrypt a message
     *
     * @param encryptedText The message to be decrypted
     * @return The decrypted message
     * @throws Exception
     */
    public String decrypt(String encryptedText) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[]decodedValue= android.util.Base64.decode(encryptedText, android.util.Base64.DEFAULT);
        byte[] decryptedValue = cipher.doFinal(decodedValue);
        String plaintext = new String(decryptedValue, "UTF-8");
        return plaintext;
    }

    public static String getRandom(int length) {
        Random r = new Random();
        String val = "" + r.nextLong();
        while (val.length() < RANDOM_LENGTH) {
            val += r.nextInt(10);
        }
        val = val.substring(0,RANDOM_LENGTH);
        return val;
    }

    public static void main(String[] args) throws Exception {
        AESCrypt a = new AESCrypt("000000000000");
        System.out.println(a.encrypt("9cb3cfae-fc14-4f07-a2d4-1dbced220a75"));
        System.out.println(a.decrypt(a.encrypt("9cb3cfae-fc14-4f07-a2d4-1dbced220a75")));

    }
}
