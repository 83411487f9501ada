package unnamed;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

/**
 * Adapts a report submitter to ResponseHandler. isValid delegates to isReportSuccess, and process
 * submits the request and wraps any non-null result in a Response.
 */
public interface DataReportService extends ResponseHandler {
    DataReportResult submitReport(DataReportRequest request) throws InterruptedException;

    boolean isReportSuccess(String data) throws JSONException;

    @Override
    default boolean isValid(String data) throws JSONException {
        return isReportSuccess(data);
    }

    @Override
    default Response process(Request request) throws InterruptedException {
        // This compiles only because a Request can be passed where a DataReportRequest is
        // expected.
        DataReportResult result = submitReport(request);
        // A null result gives null rather than an empty Response, so callers have to check for it.
        return result == null ? null : new Response(result);
    }
}
