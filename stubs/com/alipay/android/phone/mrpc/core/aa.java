// Stand-in for the Alipay mobile RPC's call settings (the gateway address).
package com.alipay.android.phone.mrpc.core;

public class aa {
    public String gateway;

    public void a(String gateway) {
        this.gateway = gateway;
    }
}
