/*
 * Adapts an AuthActivity to AuthCallback: each onResult hands the bridge message, with the held
 * activity, to the static AuthActivity.a.
 */
package unnamed;

import com.alipay.sdk.auth.AuthActivity;

public  final class AuthActivityWrapper implements AuthCallback {
    public final AuthActivity authActivity;

    public AuthActivityWrapper(AuthActivity authActivity) {
        this.authActivity = authActivity;
    }

    @Override
    public final void onResult(JsBridgeMessage message) {
        AuthActivity.a(authActivity, message);
    }
}
