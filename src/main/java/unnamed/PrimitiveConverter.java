/*
 * Converts raw JSON values to primitives and their java.lang wrappers, choosing the conversion by
 * the resolved target class.
 */
package unnamed;

import java.lang.reflect.Type;
import java.math.BigDecimal;

public final class PrimitiveConverter extends JsonConverter {
    @Override
    public boolean accepts(Class<?> type) {
        return type.isPrimitive() || type == Boolean.class || type == Character.class
                || (Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang."));
    }

    @Override
    public Object to(Object raw, Type type) throws Exception {
        Class<?> c = TypeNames.resolve(type);
        String s = raw.toString();
        if (c == boolean.class || c == Boolean.class) {
            // Only the text true, in any case, gives true; 1 gives false.
            return Boolean.valueOf(s);
        }
        if (c == char.class || c == Character.class) {
            // Takes the first character; empty text throws.
            return s.charAt(0);
        }
        // Numbers are used as they are; text is trimmed and parsed exactly, so " 12.7 " becomes
        // 12.7.
        Number n = raw instanceof Number ? (Number) raw : new BigDecimal(s.trim());
        if (c == int.class || c == Integer.class) {
            // Narrowing truncates and keeps low bits: 12.7 gives 12, and 300 as a byte gives 44.
            return n.intValue();
        }
        if (c == long.class || c == Long.class) {
            return n.longValue();
        }
        if (c == double.class || c == Double.class) {
            return n.doubleValue();
        }
        if (c == float.class || c == Float.class) {
            return n.floatValue();
        }
        if (c == short.class || c == Short.class) {
            return n.shortValue();
        }
        return c == byte.class || c == Byte.class ? n.byteValue() : null;
    }
}
