// Stand-in for the Alipay mobile RPC's proxy factory.
package com.alipay.android.phone.mrpc.core;

public interface w {
    <T> T a(Class<T> type, aa settings);
}
