/*
 * Deletes older log files from one directory, keeping today's log and, depending on a
 * ResponseHandler check, the newest earlier log. Names are sorted as strings, and the name equal
 * to today's yyyyMMdd plus .log counts as the current log. trimOldLogs is synchronized, so two
 * calls on one instance never delete at the same time.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogRotator {
    public File logDir = null;
    public ResponseHandler validator = null;

    public LogRotator(String pathName, ResponseHandler rh) {
        logDir = new File(pathName);
        validator = rh;
    }

    /**
     * Returns the JSON text with type set to id and error set to path, or an empty string if
     * building it throws.
     */
    public static String buildErrorJson(String path) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "id");
            json.put("error", path);
        } catch (Exception e) {
            return "";
        }
        return json.toString();
    }

    public synchronized void trimOldLogs() throws JSONException {
        if (null == this.logDir)
            return;

        if (!this.logDir.exists() || !this.logDir.isDirectory())
            return;

        //获取log目录下的文件列表
        if (this.logDir.list().length == 0)
            return;

        List<String> fnList = new ArrayList<String>();

        for (String fn : this.logDir.list()) {
            fnList.add(fn);
        }

        Collections.sort(fnList);

        String lastLogName = fnList.get(fnList.size() - 1);
        int availableCount = fnList.size();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date today = Calendar.getInstance().getTime();
        String todayCurName = sdf.format(today) + ".log";
        // Example: names A, B and today's log, sorted in that order, give availableCount 2 and B
        // as the checked file. If the check fails the count drops to 1 and only A is deleted;
        // otherwise A and B are.
        if (lastLogName.equals(todayCurName)) {
            if (fnList.size() < 2)
                return;
            lastLogName = fnList.get(fnList.size() - 2);
            --availableCount;
        }
        String errorJson = LogRotator.buildErrorJson(FileUtils.joinPath(this.logDir.getAbsolutePath(), lastLogName));

        if (!this.validator.isValid(errorJson)) {
            --availableCount;
        }

        //删除排在前面的较早日志文件
        for (int i = 0; i < availableCount; ++i) {
            String delFname = fnList.get(i);
            File delFile = new File(this.logDir, delFname);
            delFile.delete();
        }
    }
}
