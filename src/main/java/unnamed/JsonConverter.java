package unnamed;

import org.json.JSONObject;

import java.lang.reflect.Type;

public abstract class JsonConverter {
    public abstract boolean accepts(Class<?> type);

    /** The parsed JSON value raw as type, or null when it does not fit. */
    public final Object convert(Object raw, Type type) {
        try {
            return raw == null || raw == JSONObject.NULL ? null : to(raw, type);
        } catch (Exception e) {
            return null;
        }
    }

    public abstract Object to(Object raw, Type type) throws Exception;
}
