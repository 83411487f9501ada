/*
 * Runnable that, when run, passes its stored AuthActivity to the static AuthActivity.g call.
 */
package unnamed;

import com.alipay.sdk.auth.AuthActivity;

public final class AuthActivityTask implements Runnable {
	public final AuthActivity activity;

	public AuthActivityTask(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		AuthActivity.g(this.activity);
	}
}
