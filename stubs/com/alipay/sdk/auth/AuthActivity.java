// Stand-in for the Alipay SDK's auth page: with no auth service, every step closes it.
package com.alipay.sdk.auth;

import android.app.Activity;

import unnamed.JsBridgeMessage;

public class AuthActivity extends Activity {
    public static void g(AuthActivity activity) {
        activity.finish();
    }

    public static void a(AuthActivity activity, JsBridgeMessage message) {
        activity.finish();
    }
}
