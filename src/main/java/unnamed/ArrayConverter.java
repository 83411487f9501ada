package unnamed;

import org.json.JSONArray;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

/**
 * Turns a JSONArray into a Java array of the target's component class, sending each element
 * through JsonMapper so nested values are converted in turn.
 */
public final class ArrayConverter extends JsonConverter {
    @Override
    public boolean accepts(Class<?> type) {
        return type.isArray();
    }

    @Override
    public Object to(Object raw, Type type) throws Exception {
        JSONArray array = (JSONArray) raw;
        Class<?> component = TypeNames.resolve(type).getComponentType();
        // For a generic array such as List<String>[], the generic component keeps the type
        // argument for converting elements, while Array.newInstance needs the raw component class.
        Type itemType = type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType() : component;
        Object items = Array.newInstance(component, array.length());
        for (int i = 0; i < array.length(); i++) {
            // For a primitive component such as int[], a null element makes Array.set throw, and
            // convert then returns null for the whole array.
            Array.set(items, i, JsonMapper.convert(array.get(i), itemType));
        }
        return items;
    }
}
