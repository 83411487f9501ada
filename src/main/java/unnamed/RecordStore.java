/*
 * Posts one statistics record as a UTF-8 body to the configured URL through the shared HTTP client
 * and returns the reply text.
 */
package unnamed;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public final class RecordStore {
    /** Posts one statistic record; the reply body on success, IOException when it is not delivered. */
    public String submit(Context context, String record) throws IOException {
        HttpPost post = new HttpPost(ConfigKeys.recordUrl);
        post.setEntity(new StringEntity(record, "UTF-8"));
        HttpResponse response;
        try {
            response = HttpClientManager.getInstance().execute(post);
        } catch (Exception e) {
            // Any failure of execute is wrapped, so callers handle IOException alone.
            throw new IOException(e);
        }
        // Only status 200 counts as delivered; other 2xx codes also throw.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
        }
        return EntityUtils.toString(response.getEntity());
    }
}
