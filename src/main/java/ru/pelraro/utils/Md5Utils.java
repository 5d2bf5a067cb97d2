/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as 32 lower-case hex
 * characters.
 */
package ru.pelraro.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public class Md5Utils {

    private Md5Utils() {
    }

    public static String digest(String text) {
        try {
            return md5(text);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder result = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // The mask keeps the shift from sign-extending, e.g. byte -85 (0xab) gives the digits
            // a and b.
            result.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return result.toString();
    }

    /**
     * The mail domain as given.
     */
    public static String getDomain(String domain) {
        return domain;
    }
}
