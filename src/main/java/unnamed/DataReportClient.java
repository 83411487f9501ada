/*
 * Sends data reports and checks report results through RPC proxies that one factory builds for a
 * gateway address. submitReport turns the asynchronous send into a blocking call. It clears the
 * static lastResult, starts a ReportRequestTask thread with this client and the request, then
 * polls lastResult until something stores a value through setLastResult or the wait runs out.
 * getDataReportRpc, setLastResult and getLastResult are static accessors that give outside code
 * the report proxy and the shared result slot.
 */
package unnamed;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared through getInstance. lastResult is static, so submitReport calls on one client take
 * turns.
 */
public final class DataReportClient implements DataReportService {
    public static DataReportClient instance;
    public static volatile DataReportResult lastResult;
    public com.alipay.android.phone.mrpc.core.w rpcFactory = null;
    public com.alipay.tscenter.biz.rpc.a.a checkRpc = null;
    public com.alipay.tscenter.biz.rpc.report.general.a dataReportRpc = null;

    /**
     * Both proxies come from one factory and are built with the same parameter object, which was
     * given the gateway.
     */
    public DataReportClient(Context context, String gateway) {
        aa params = new aa();
        params.a(gateway);
        this.rpcFactory = new com.alipay.android.phone.mrpc.core.h(context);
        this.checkRpc = this.rpcFactory.a(com.alipay.tscenter.biz.rpc.a.a.class, params);
        this.dataReportRpc = this.rpcFactory.a(com.alipay.tscenter.biz.rpc.report.general.a.class, params);
    }
    
    @Override
    public final synchronized DataReportResult submitReport(DataReportRequest request) throws InterruptedException {
        // With no report proxy nothing is sent, and the current lastResult is returned as it
        // stands, which may be left over from an earlier call.
        if (this.dataReportRpc != null) {
            // Clearing first lets the loop tell a fresh result from one stored by an earlier call.
            setLastResult( null);
            new Thread(new ReportRequestTask(this, request)).start();
            // wait up to 300 seconds for the result
            int i = 6000 * 50;
            // i runs from 300000 down in steps of 50, so the loop makes at most 6001 passes of 50
            // ms before giving up.
            while (getLastResult() == null && i >= 0) {
                Thread.sleep(50);
                i -= 50;
            }
        }
        // Null when no result arrived in time; an interrupt during the sleep throws instead.
        return getLastResult();
    }

    @Override
    public final boolean isReportSuccess(String data) throws JSONException {
        boolean success = false;
        // Blank data returns false without any remote call.
        if (StringUtils.isBlank(data)) {
            return false;
        }
        if (this.checkRpc != null) {
            String response = null;
            try {
                StringUtils.trimToEmpty(data);
                // Any throwable from the call is swallowed, which leaves response null and the
                // result false.
                response = this.checkRpc.a();
            } catch (Throwable th) {
            }
            if (!StringUtils.isBlank(response)) {
                // get throws JSONException if the key is missing, and the cast throws
                // ClassCastException if the value is not a boolean.
                success = (Boolean) new JSONObject(response).get("success");
            }
        }
        return success;
    }

    /**
     * Only the first call's context and gateway are used; later calls get the same client whatever
     * they pass.
     */
    public static synchronized DataReportClient getInstance(Context context, String gateway) {
        DataReportClient dataReportClient;
        synchronized (DataReportClient.class) {
            if (instance == null) {
                instance = new DataReportClient(context, gateway);
            }
            dataReportClient = instance;
        }
        return dataReportClient;
    }

    public static com.alipay.tscenter.biz.rpc.report.general.a getDataReportRpc(DataReportClient client) {
        return client.dataReportRpc;
    }

    public static DataReportResult setLastResult(DataReportResult result) {
        lastResult = result;
        return result;
    }

    public static DataReportResult getLastResult() {
        return lastResult;
    }
}
