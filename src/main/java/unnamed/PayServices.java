/*
 * Returns PayServiceFactory.create(context, key), or null without calling the factory when context
 * is null.
 */
package unnamed;

import android.content.Context;

public final class PayServices {
	public static ResponseHandler getPayService(Context context, String key) {
		ResponseHandler handler;
		if (context == null) {
			handler = null;
		} else {
			handler = PayServiceFactory.create(context, key);
		}

		return handler;
	}
}
