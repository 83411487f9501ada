// Stand-in for the Alipay SDK's pay entry: no payment is ever made, every order answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import unnamed.H5PayResult;

public class PayTask {
    /** The status every pay answers; "4000" (order not paid) unless a test sets another. */
    public static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "9000".equals(resultStatus) ? "" : "订单支付失败");
        result.put("result", "");
        return result;
    }

    public H5PayResult h5Pay(String url, boolean showLoading) {
        return new H5PayResult(resultStatus, "");
    }

    /** Cancels a pending pay; none is ever pending here. */
    public static void a(PayTask task) {
    }
}
