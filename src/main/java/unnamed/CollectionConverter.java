package unnamed;

import org.json.JSONArray;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Fills a Collection from a JSONArray, converting each element to the collection's first type
 * argument through JsonMapper.
 */
public class CollectionConverter extends JsonConverter {
    @Override
    public boolean accepts(Class<?> type) {
        return Collection.class.isAssignableFrom(type);
    }

    @Override
    public Object to(Object raw, Type type) throws Exception {
        JSONArray array = (JSONArray) raw;
        Class<?> c = TypeNames.resolve(type);
        Collection<Object> items;
        // Interfaces and abstract types get a concrete default: for example, Set<Integer> gets a
        // HashSet and Collection<String> gets an ArrayList.
        if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
            items = Set.class.isAssignableFrom(c) ? new HashSet<>() : new ArrayList<>();
        } else {
            // A concrete type needs a no-argument constructor; otherwise the exception reaches
            // convert, which returns null.
            items = (Collection<Object>) c.getDeclaredConstructor().newInstance();
        }
        for (int i = 0; i < array.length(); i++) {
            items.add(JsonMapper.convert(array.get(i), TypeNames.argument(type, 0)));
        }
        return items;
    }
}
