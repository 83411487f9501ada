// Stand-in for the Alipay SDK's callback of an H5 pay.
package com.alipay.sdk.app;

import unnamed.H5PayResult;

public interface H5PayCallback {
    void onPayResult(H5PayResult result);
}
