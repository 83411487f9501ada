/*
 * Wraps one h5Pay call in a Runnable. run() passes the stored content and loading flag to the pay
 * task and hands the returned result straight to the callback on the same thread.
 */
package unnamed;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;

public final class H5PayRunnable implements Runnable {

    public final PayTask         payTask;
    public final String          content;
    public final boolean         needLoading;
    public final H5PayCallback callback;

    public H5PayRunnable(PayTask payTask, String content, boolean needLoading, H5PayCallback callback) {
        this.payTask = payTask;
        this.content = content;
        this.needLoading = needLoading;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onPayResult(this.payTask.h5Pay(this.content, this.needLoading));
    }
}
