/*
 * Supplies cashier request parameters built by createParams from the names cashier and main.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 获取充值界面所需参数
 *
 */

public final class CashierRequest extends BaseCashierRequest {
    @Override
    public final JSONObject buildParams() {
        return BaseCashierRequest.createParams("cashier", "main");
    }
}
