/*
 * Returns the lowercase hex SHA-1 of a string's UTF-8 bytes, or null when StringUtils.isEmpty
 * holds or anything throws.
 */
package unnamed;

import java.security.MessageDigest;

public final class Sha1Util {
    public static String sha1Hex(String meta) {
        try {
            if (StringUtils.isEmpty(meta)) {
                return null;
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(meta.getBytes("UTF-8"));

            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Each of the 20 digest bytes gives two hex digits, so a result is always 40
                // characters.
                sb.append(String.format("%02x", bytes[i]));
            }

            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
