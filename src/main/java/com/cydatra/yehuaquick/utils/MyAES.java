/*
 * Decrypts Base64 AES/ECB ciphertext with a key made from a string's UTF-8 bytes, and returns the
 * UTF-8 text.
 */
package com.cydatra.yehuaquick.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MyAES {

    /**
     * AES/ECB/PKCS5Padding解密：key为密钥字符串的UTF-8字节，src为Base64密文
     */
    public static String Decrypt(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key string must encode to 16, 24 or 32 bytes, or init throws InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
