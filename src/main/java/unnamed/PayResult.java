/*
 * Copies two entries of a string map into public fields; a null map or a missing key leaves that
 * field null.
 */
package unnamed;

import java.util.Map;

/**
 * Alipay's payV2 answer: resultStatus (9000 paid, 4000 failed, ...) and memo, its message.
 */
public class PayResult {
    public String resultStatus;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
