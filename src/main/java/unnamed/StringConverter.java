/*
 * Turns any raw value into text with toString for String or CharSequence targets; a null value
 * throws.
 */
package unnamed;

import java.lang.reflect.Type;

public final class StringConverter extends JsonConverter {
    @Override
    public boolean accepts(Class<?> type) {
        return type == String.class || type == CharSequence.class;
    }

    @Override
    public Object to(Object raw, Type type) {
        return raw.toString();
    }
}
