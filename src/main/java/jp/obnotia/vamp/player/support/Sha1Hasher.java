/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 lowercase hex
 * characters. Returns "" if any step throws.
 */
package jp.obnotia.vamp.player.support;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public final class Sha1Hasher {
    private static AtomicLong count = new AtomicLong(1);


    public static String sha1Hex(String target) {
        StringBuilder builder = new StringBuilder();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
            byte[] bytes  = target.getBytes("UTF-8");
            md.update(bytes, 0, bytes.length);
            byte[] sha1hash = md.digest();

            for (byte b : sha1hash) {
                // %02X prints each byte as two unsigned hex digits, so -1 gives FF.
                builder.append(String.format("%02X", b));
            }
            return builder.toString().toLowerCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }
}
