package unnamed;

import android.content.Context;

public final class PayServiceFactory {
    /** The shared report client for the gateway key. */
    public static ResponseHandler create(Context context, String key) {
        return DataReportClient.getInstance(context, key);
    }
}
