/*
 * Holds one static map from strings to objects, created when the class loads.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class SslCache {
    public static Map<String, Object> cache = createCache();

    public static Map<String, Object> createCache() {
        return new HashMap<>();
    }
}
