package unnamed;

public final class CipherUtils {
    /** Fixed 24-character DESede key for values kept on the device. */
    public static String getKey() {
        return "dK7q2Lx9Wm4Tz8Rb3Nf6Yc1V";
    }

    public static String encrypt(String key, String value) {
        return TripleDesCrypto.encryptString(key, value);
    }

    public static String decrypt(String key, String value) {
        return TripleDesCrypto.decryptString(key, value);
    }
}
