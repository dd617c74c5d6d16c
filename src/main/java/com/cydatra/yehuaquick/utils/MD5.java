/*
 * Computes the short 16-character MD5 form of a string's UTF-8 bytes.
 */
package com.cydatra.yehuaquick.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * 16位MD5：32位小写MD5的中间16位
     */
    public static String md5_16(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x zero-pads each byte and prints negative bytes unsigned, so -1 gives "ff"
                // and every byte makes exactly two digits.
                hex.append(String.format("%02x", b));
            }
            // The 16-byte digest gives 32 hex characters, and indices 8 to 23 are the middle 16,
            // from digest bytes 4 to 11.
            return hex.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
