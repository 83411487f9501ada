package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public final class ObjectConverter extends JsonConverter {
    @Override
    public boolean accepts(Class<?> type) {
        return type == Object.class;
    }

    /** Arrays become lists and objects maps; plain values stay as they are. */
    @Override
    public Object to(Object raw, Type type) {
        if (raw instanceof JSONArray) {
            return JsonMapper.convert(raw, List.class);
        }
        return raw instanceof JSONObject ? JsonMapper.convert(raw, Map.class) : raw;
    }
}
