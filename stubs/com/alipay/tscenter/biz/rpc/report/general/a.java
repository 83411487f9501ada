// Stand-in for the Alipay security centre's data report RPC.
package com.alipay.tscenter.biz.rpc.report.general;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public interface a {
    DataReportResult a(DataReportRequest request);
}
