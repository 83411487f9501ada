// Stand-in for the Alipay mobile RPC's factory: no gateway is reachable, so it gives no service.
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

public class h implements w {
    public h(Context context) {
    }

    @Override
    public <T> T a(Class<T> type, aa settings) {
        return null;
    }
}
