/*
 * Runs one report request through the client's rpc when executed, storing what the call returns
 * via DataReportClient.setLastResult.
 */
package unnamed;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

public final class ReportRequestTask implements Runnable {
    public final DataReportClient client;
    public final DataReportRequest request;

    public ReportRequestTask(DataReportClient client, DataReportRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void run() {
        try {
            DataReportClient.setLastResult(DataReportClient.getDataReportRpc(client).a(request));
        } catch (Throwable t) {
            // Any throwable is logged, not thrown, so the running thread survives.
            ErrorLogger.report(t);
        }
    }
}
