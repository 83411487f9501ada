/*
 * Parses a result string of name={value} fields separated by semicolons into a map, and falls back
 * to default entries when parsing throws.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ResultParser {

    public static Map<String, String> parseKeyValues(String responseStr) {
        String[] fieldArr = responseStr.split(";");
        Map<String, String> values = new HashMap<>();
        for (String field : fieldArr) {
            // Example: "a={1};b={x}" gives a mapped to 1 and b mapped to x. A field without "={"
            // makes indexOf return -1, and substring then throws.
            String fieldName = field.substring(0, field.indexOf("={"));
            String fullSeg = fieldName + "={";
            String fieldValue = field.substring(field.indexOf(fullSeg) + fullSeg.length(), field.lastIndexOf("}"));
            values.put(fieldName, fieldValue);
        }
        return values;
    }

    public static Map<String, String> parseResult(String resultStr) {
        ResultCode resultCode = ResultCode.fromCode(ResultCode.CANCELED.code);
        Map<String, String> keyResults = new HashMap<>();
        keyResults.put("resultStatus", Integer.toString(resultCode.code));
        keyResults.put("memo", resultCode.memo);
        keyResults.put("result", "");

        try {
            // On success the parsed map replaces the defaults entirely rather than adding to them.
            // On any Throwable, including null input, the defaults are returned.
            keyResults = parseKeyValues(resultStr);
        } catch (Throwable t) {
            LogUtil.log("biz", "FormatResultEx", t);
        }
        return keyResults;
    }
}
