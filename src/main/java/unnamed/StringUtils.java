package unnamed;

public final class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True when s is null or holds only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** s without surrounding whitespace; null gives "". */
    public static String trimToEmpty(String s) {
        return s == null ? "" : s.trim();
    }
}
