// Stand-in for the Alipay SDK's JSON array: parses the text with org.json.
package org.json.alipay;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class a extends JSONArray {
    public a(String text) {
        super(items(text));
    }

    static List<Object> items(String text) {
        try {
            JSONArray array = new JSONArray(text);
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(array.get(i));
            }
            return items;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
