/*
 * Carries a bridge message: a url given at construction, public title, body and JSON extras for
 * callers to set, and fixed level constants.
 */
package unnamed;

import org.json.JSONObject;

public final class JsBridgeMessage {
    public String url;
    public String title;
    public String body;
    public JSONObject extras;

    public JsBridgeMessage(String url) {
        this.url = url;
    }

    public static final class Level {
        public static final int one = 1;
        public static final int three = 3;
        public static final int four = 4;

        protected Level() {
        }
    }
}
