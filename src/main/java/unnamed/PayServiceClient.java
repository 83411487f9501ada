/*
 * Pairs a final lock object with a mutable service reference, reached through static helpers that
 * take the client.
 */
package unnamed;

import com.alipay.android.app.IAlixPay;

public final class PayServiceClient {
    public final Object lock = new Object();
    public IAlixPay payService;

    public static Object getLock(PayServiceClient client) {
        return client.lock;
    }

    public static void setPayService(PayServiceClient client, IAlixPay service) {
        client.payService = service;
    }
}
