/*
 * Provides an MD5 hex digest and a repeating-key XOR transform built on it.
 */
package ad.util;

import android.support.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtil {

    public static String md5(@NonNull String input, @NonNull String fallback) {

        byte[] bytes;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            bytes = digest.digest();

            StringBuilder hexBuilder = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xFF removes sign extension; a byte 0x0A yields "a", which is
                // padded to "0a", so 16 digest bytes always give 32 characters.
                String hex = Integer.toHexString(0xFF & aByte);
                while (hex.length() < 2) {
                    hex = '0' + hex;
                }
                hexBuilder.append(hex);
            }
            return hexBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the caller's fallback is returned unchanged.
        return fallback;
    }

    public static byte[] xorEncrypt(@NonNull byte[] data, @NonNull String key) {
        // XOR the data with the MD5 hex string of the key, repeated as needed
        byte[] keyBytes = md5(key, "qC0y$~Dx0b%{R0g%UtyKJ2~").getBytes();
        byte[] encrypted = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            // With a 32-byte key, byte 33 uses key byte 1; empty data yields an empty array.
            encrypted[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return encrypted;
    }
}
