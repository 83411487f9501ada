/*
 * Merges two JSON objects into a new one, copying the first object's keys and then the second's,
 * so the second wins on duplicate keys. Null inputs are skipped. A JSONException stops copying and
 * returns what was merged so far.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils
{
    public static JSONObject merge(JSONObject objA, JSONObject objB){
        JSONObject mergedJSON = new JSONObject();
        try {
            JSONObject[] objs = new JSONObject[]{
                    objA, objB
            };
            for (JSONObject obj : objs) {
                if (obj != null) {
                    Iterator<String> it = obj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        mergedJSON.put(key, obj.get(key));
                    }
                }
            }
        } catch (JSONException e) {

        }

        return mergedJSON;
    }


}
