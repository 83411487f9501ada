/*
 * Clears the named JVM system property, ignoring any throwable, and returns an empty string in
 * every case.
 */
package unnamed;

public final class SystemPropertyHelper {
    public static String clearSystemProperty(String key) {
        try {
            System.clearProperty(key);
        } catch (Throwable e) {
        }
        return "";
    }
}
