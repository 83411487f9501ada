/*
 * Adds nothing to DataReportRequest; usable wherever that type is expected.
 */
package unnamed;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

public class Request extends DataReportRequest {
}
