/*
 * Holds one lazily built Apache DefaultHttpClient that getInstance shares, and forwards requests
 * to it through execute. getInstance is synchronized, so concurrent first calls build the client
 * once. It sets HTTP/1.1, pool limits, timeouts and a fixed user agent, then registers the http
 * and https schemes on a pooled thread-safe connection manager. If that setup throws, the client
 * falls back to the library's default connection manager with the same parameters.
 */
package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientManager {
   public final DefaultHttpClient httpClient;
   public static HttpClientManager instance;

   public HttpClientManager(HttpParams params) {
      this.httpClient = new DefaultHttpClient(params);
   }

   public HttpClientManager(ClientConnectionManager connectionManager, HttpParams params) {
      this.httpClient = new DefaultHttpClient(connectionManager, params);
   }

   public static synchronized HttpClientManager getInstance() {
      if (instance == null) {
         HttpParams httpParams = new BasicHttpParams();
         HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
         HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
         // Expect-continue is turned off here by its raw parameter name and again below through
         // HttpProtocolParams, and both calls write the same setting.
         httpParams.setBooleanParameter("http.protocol.expect-continue", false);
         // Allows 50 pooled connections in total and 30 to any one route, and a request waits up
         // to 1000 ms for a free pooled connection.
         ConnManagerParams.setMaxTotalConnections(httpParams, 50);
         ConnPerRoute connPerRoute = new ConnPerRouteBean(30);
         ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
         ConnManagerParams.setTimeout(httpParams, 1000L);
         // Connecting may take up to 20 s, and each socket read may block for up to 30 s before a
         // timeout exception is thrown.
         HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
         HttpConnectionParams.setSoTimeout(httpParams, 30000);
         HttpConnectionParams.setSocketBufferSize(httpParams, 16384);
         HttpProtocolParams.setUseExpectContinue(httpParams, false);
         HttpClientParams.setRedirecting(httpParams, true);
         HttpClientParams.setAuthenticating(httpParams, false);
         HttpProtocolParams.setUserAgent(httpParams, "msp");

         try {
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            // Strict verification rejects certificates whose host name does not match the
            // requested host.
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            Scheme httpsScheme = new Scheme("https", sslSocketFactory, 443);
            Scheme httpScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(httpsScheme);
            schemeRegistry.register(httpScheme);
            ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            instance = new HttpClientManager(connectionManager, httpParams);
         } catch (Exception e) {
            // Reached when any step of the scheme setup throws, so the client uses the library's
            // default scheme registry and connection manager.
            instance = new HttpClientManager(httpParams);
         }
      }

      return instance;
   }

   /**
    * Rethrows every exception unchanged, so callers handle network and protocol failures
    * themselves.
    */
   public final HttpResponse execute(HttpUriRequest request) throws Exception {
      try {
         return this.httpClient.execute(request);
      } catch (Exception e) {
         throw e;
      }
   }
}
