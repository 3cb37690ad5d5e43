/*
 * Hashes text with SHA-1 and writes the 20-byte digest as hex, two digits per byte.
 */
package com.dorlebex.sdk.api.general.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers.
 */
public class EncoderUtils {

    /**
     * The SHA-1 digest of the UTF-8 bytes of text, as 40 lower-case hex digits.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Masking turns the signed byte into 0-255 and %02x pads it: byte -1 becomes "ff" and
            // byte 10 becomes "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
