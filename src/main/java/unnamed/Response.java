/*
 * Holds one DataReportResult in a final field, as given, without checks.
 */
package unnamed;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public final class Response {
    public final DataReportResult result;

    public Response(DataReportResult result) {
        this.result = result;
    }
}
