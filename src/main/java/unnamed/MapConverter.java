package unnamed;

import org.json.JSONObject;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fills a Map from a JSONObject, keeping the JSON keys as strings and converting each value to the
 * map's second type argument through JsonMapper.
 */
public final class MapConverter extends JsonConverter {
    @Override
    public boolean accepts(Class<?> type) {
        return Map.class.isAssignableFrom(type);
    }

    @Override
    public Object to(Object raw, Type type) throws Exception {
        JSONObject json = (JSONObject) raw;
        Class<?> c = TypeNames.resolve(type);
        // Interfaces and abstract types get a HashMap; for example, Map<String, Integer> does. A
        // concrete class such as TreeMap is created through its no-argument constructor.
        Map<String, Object> map = c.isInterface() || Modifier.isAbstract(c.getModifiers())
                ? new HashMap<>() : (Map<String, Object>) c.getDeclaredConstructor().newInstance();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, JsonMapper.convert(json.get(key), TypeNames.argument(type, 1)));
        }
        return map;
    }
}
