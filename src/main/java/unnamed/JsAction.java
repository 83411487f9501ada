/*
 * Picks the action whose scheme prefix the URL starts with; empty input or no match gives None.
 */
package unnamed;

import android.text.TextUtils;

public enum JsAction {
    None("none"),
    WapPay("js://wappay"),
    Update("js://update");

    public String scheme;

    JsAction(String scheme) {
        this.scheme = scheme;
    }

    public static JsAction fromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return None;
        }

        JsAction jsAction = None;

        for (JsAction e : JsAction.values()) {
            // The first match in declaration order wins, so None also matches URLs starting with
            // "none".
            if (url.startsWith(e.scheme)) {
                jsAction = e;
                break;
            }
        }

        return jsAction;
    }
}
