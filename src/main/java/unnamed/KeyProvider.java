package unnamed;

import java.util.UUID;

public final class KeyProvider {
    /** A fresh random 24-character DESede key. */
    public static String createKey() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
