// Stand-in for the Alipay security centre's check RPC (answers JSON with "success").
package com.alipay.tscenter.biz.rpc.a;

public interface a {
    String a();
}
