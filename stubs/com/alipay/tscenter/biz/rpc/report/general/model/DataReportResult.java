// Stand-in for the Alipay security centre's data report result.
package com.alipay.tscenter.biz.rpc.report.general.model;

public class DataReportResult {
}
