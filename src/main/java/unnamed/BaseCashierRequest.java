package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for requests that each build their own JSON parameter object. createParams gives the shared
 * starting object with type and method set.
 */
public abstract class BaseCashierRequest {
    public abstract JSONObject buildParams();

    public static JSONObject createParams(String type, String method) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("method", method);
        } catch (JSONException e) {
        }
        return params;
    }
}
