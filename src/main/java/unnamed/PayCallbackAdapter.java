/*
 * Adapts a PayTask to PayHelper.Listener: cancelPay passes the stored task to the static
 * PayTask.a.
 */
package unnamed;

import com.alipay.sdk.app.PayTask;

public final class PayCallbackAdapter implements PayHelper.Listener {

    public final PayTask payTask;

    public PayCallbackAdapter(PayTask payTask) {
        this.payTask = payTask;
    }

    @Override
    public final void cancelPay() {
        PayTask.a(this.payTask);
    }
}
