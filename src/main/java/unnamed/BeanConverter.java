package unnamed;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * Builds an object from a JSONObject by reflection. It calls the no-argument constructor, then
 * walks the class and each superclass up to Object. Each non-static field whose name is a JSON key
 * is filled with the value converted through JsonMapper against the field's generic type.
 */
public final class BeanConverter extends JsonConverter {
    @Override
    public boolean accepts(Class<?> type) {
        // Arrays, enums, boxed numbers, collections and maps also pass this test.
        return !type.isInterface() && !type.isPrimitive() && type != Object.class && type != String.class;
    }

    /** A new instance whose fields, own and inherited, take the object's values of the same names. */
    @Override
    public Object to(Object raw, Type type) throws Exception {
        JSONObject json = (JSONObject) raw;
        Class<?> c = TypeNames.resolve(type);
        // A class without a no-argument constructor throws here, and convert turns that into null.
        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        // A superclass field that has the same name as a subclass field is a separate Field, so
        // both are set from the same key.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName())) {
                    Object value = JsonMapper.convert(json.get(field.getName()), field.getGenericType());
                    // A null result leaves the field at the value the constructor gave it.
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(bean, value);
                    }
                }
            }
        }
        return bean;
    }
}
