/*
 * Connects a bound pay service to PayServiceClient. On connect it turns the binder into the pay
 * interface, stores it under the client's lock and wakes one thread waiting on that lock. On
 * disconnect it clears the stored service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

public final class AlixServiceConnection implements ServiceConnection {

	public final PayServiceClient client;

	public AlixServiceConnection(PayServiceClient client)
	{
		this.client = client;
	}
	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		synchronized (PayServiceClient.getLock(this.client)) {
			PayServiceClient.setPayService(client, IAlixPay.Stub.asInterface(iBinder));
			PayServiceClient.getLock(client).notify();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		PayServiceClient.setPayService(this.client, null);
	}
}
