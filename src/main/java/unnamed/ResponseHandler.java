/*
 * Contract with one check on a requested URL and one method that turns a Request into a Response.
 */
package unnamed;

import org.json.JSONException;

public interface ResponseHandler {

    public boolean isValid(String requestedUrl) throws JSONException;

    public Response process(Request request) throws InterruptedException;

}
