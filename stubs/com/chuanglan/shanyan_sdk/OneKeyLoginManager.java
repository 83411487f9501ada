// Stand-in for the one-key phone login service's SDK entry: a ready service with no carrier and no page.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.util.UUID;

/**
 * Codes: init and getPhoneInfo answer 1022 when ready; openLoginAuth answers 1000 for the page shown
 * and then 1000 with {"token":"..."}; any call before init answers 1023. Answers arrive on the main looper.
 */
public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private static int tokenCount;
    private String appId;
    private ShanYanUIConfig config;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, final InitListener listener) {
        this.appId = appId;
        post(() -> listener.getInitStatus(1022, "init ok: " + appId));
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final boolean ready = appId != null;
        post(() -> listener.getPhoneInfoStatus(ready ? 1022 : 1023, ready ? "phone info ready" : "not initialized"));
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
        this.config = config;
    }

    public void openLoginAuth(final boolean finishOnLogin, final OpenLoginAuthListener open, final OneKeyLoginListener login) {
        post(() -> {
            if (appId == null) {
                open.getOpenLoginAuthStatus(1023, "not initialized");
                return;
            }
            open.getOpenLoginAuthStatus(1000, "auth page shown");
            String token = UUID.randomUUID().toString().replace("-", "") + (++tokenCount);
            login.getOneKeyLoginStatus(1000, "{\"token\":\"" + token + "\"}");
        });
    }

    public void finishAuthActivity() {
        // no page of its own to close
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
