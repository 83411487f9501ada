/*
 * Groups a context, a WebView SSL error handler and an SslPrefs in final fields so they travel
 * together.
 */
package unnamed;

import android.content.Context;
import android.webkit.SslErrorHandler;

public final class SslErrorInfo {
    public final Context context;
    public final SslErrorHandler handler;
    public final SslPrefs prefs;

    public SslErrorInfo(Context context, SslErrorHandler handler, SslPrefs prefs) {
        this.context = context;
        this.handler = handler;
        this.prefs = prefs;
    }
}
