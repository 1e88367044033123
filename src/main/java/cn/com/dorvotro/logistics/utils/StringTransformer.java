/*
 * Hashes the text's UTF-8 bytes with MD5 and returns the 16 digest bytes as 32 lowercase hex
 * characters, two per byte.
 */
package cn.com.dorvotro.logistics.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码提交前的转换：MD5，32位小写十六进制
 */
public class StringTransformer {

    public static String transform(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // For a negative byte, %x adds 256 first, so -1 prints as "ff" and 10 as "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
