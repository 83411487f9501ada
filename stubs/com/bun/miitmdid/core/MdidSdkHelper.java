// Stand-in for the OAID device service: a stable OAID per device and app, derived from ANDROID_ID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    /** Answers the listener at once and returns 0 (the call was accepted). */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = UUID.nameUUIDFromBytes((androidId + "/" + context.getPackageName()).getBytes()).toString();
        listener.OnSupport(true, () -> oaid);
        return 0;
    }
}
