// Stand-in for the Alipay SDK's JSON object: parses the text with org.json.
package org.json.alipay;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class b extends JSONObject {
    public b(String text) {
        super(fields(text));
    }

    static Map<String, Object> fields(String text) {
        try {
            JSONObject json = new JSONObject(text);
            Map<String, Object> fields = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, json.get(key));
            }
            return fields;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
