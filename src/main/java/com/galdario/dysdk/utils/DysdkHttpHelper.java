/*
 * Sends form-encoded POST requests on one background thread and hands each outcome to its caller's
 * listener on the main thread. post queues a task on the single-thread executor, so requests run
 * one at a time in the order they were submitted. The task builds the body and URL from Dy.info,
 * sends the stored cookie, reads the reply and packs a status code into a Message. answer then
 * posts to MainHandler, which turns that code into a DysdkHttpBean and calls the listener. The
 * cookie lives in Dy.cookie, which the rest of the SDK shares, and it is written to Dy.prefStore
 * only when saveCookie is called.
 */
package com.galdario.dysdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.modle.DysdkHttpBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.HttpCallbackHolder;

public class DysdkHttpHelper {

    public static DysdkHttpHelper sInstance;
    /**
     * The constructor sets this, and answer depends on it, so an instance must exist before any
     * request completes.
     */
    public static MainHandler handler;

    /**
     * There is a single worker thread, so posts never overlap and run in the order they were
     * queued.
     */
    public final ExecutorService singleThreadExecutor;

    public DysdkHttpHelper() {
        DysdkHttpHelper.handler = new MainHandler();
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        // Restores the cookie stored by saveCookie, passing an empty default for when nothing has
        // been stored yet.
        Dy.cookie = Dy.prefStore.getString("my_cookie_data", "");
    }

    /**
     * Double-checked creation. The outer check skips locking once the instance exists, and the
     * inner check keeps two threads that both saw null from building two instances.
     */
    public static DysdkHttpHelper getInstance() {
        if (sInstance == null) {
            synchronized (DysdkHttpHelper.class) {
                if (sInstance == null) {
                    sInstance = new DysdkHttpHelper();
                }
            }
        }
        return sInstance;
    }

    public String getCookie(){
        return Dy.cookie;
    }

    public void setCookie(String v){
        Dy.cookie= v;
    }

    /**
     * Persists the in-memory cookie, including any Set-Cookie value a request captured, under the
     * same key the constructor reads. Failures are only printed.
     */
    public void saveCookie(){
        try {
            Dy.prefStore.put("my_cookie_data", Dy.cookie);
            Dy.prefStore.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void post(String postUrl, String postData, DysdkHttpCallbackListener httpCallBackListener){
        postHelper(postUrl, postData, httpCallBackListener);
    }

    /**
     * postUrl is appended to the SDK base URL and postData to the common post data. Callers
     * therefore pass a path and a string that starts with its own separator, as the web view's '&'
     * prefix does.
     */
    private void postHelper(final String postUrl, final String postData, final DysdkHttpCallbackListener listener) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                OutputStream out = null;
                InputStream inputStream = null;
                String rsData;
                Message msg = new Message();
                try {
                    String sendData = Dy.info.getPostData() + postData;
                    byte[] indata = sendData.getBytes();
                    URL url = new URL(Dy.info.getSdkUrl() + postUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // Connect and read each time out after 5000 ms. A timeout throws and is
                    // reported as OTHER.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setUseCaches(false);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("User-Agent", Dy.info.getAgent());
                    conn.addRequestProperty("Connection", "Keep-Alive");
                    // Only the part before the first ';' is sent. For example, a stored value of
                    // 'a=1; Path=/' sends 'a=1'.
                    if (Dy.cookie != null&&!Dy.cookie.equals("")) {
                        String[] ss = Dy.cookie.split(";");
                        conn.setRequestProperty("Cookie", ss[0]);
                    }
                    conn.connect();
                    out = conn.getOutputStream();
                    out.write(indata);
                    out.flush();
                    out.close();
                    // Any status other than 200, including other 2xx codes, reports FAILURE with
                    // no body.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        byte[] data = new byte[1024];
                        int len = 0;
                        inputStream = conn.getInputStream();
                        while ((len = inputStream.read(data, 0, 1024)) != -1) {
                            outStream.write(data, 0, len);
                        }
                        inputStream.close();
                        // A new Set-Cookie header replaces the whole cookie in memory. Without
                        // one, the old cookie is kept.
                        String cookieString = conn.getHeaderField("Set-Cookie");
                        if (cookieString != null) {
                            Dy.cookie = cookieString;
                        }
                        // The body is buffered in full and then decoded as UTF-8 in one step, so
                        // multi-byte characters split across 1024-byte reads still decode
                        // correctly.
                        rsData = outStream.toString("utf-8");
                        msg.what = DysdkStatusCode.SUCCESS;
                        msg.obj = rsData;
                    } else {
                        msg.what = DysdkStatusCode.FAILURE;
                    }
                    conn.disconnect();
                    // Reached for both 200 and non-200 replies. Exceptions take the catch path
                    // instead.
                    answer(msg, listener);
                } catch (Exception e) {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Bad URLs, connect and read failures, and timeouts land here, and obj stays
                    // null.
                    msg.what = DysdkStatusCode.OTHER;
                    answer(msg, listener);
                    e.printStackTrace();
                }
            }
        });
    }

    //应答交给发出该请求时的 listener
    private static void answer(final Message msg, final DysdkHttpCallbackListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is handed over through a shared static field. Setting it and
                // calling handleMessage inside the same main-thread runnable keeps a reply from
                // reaching another request's listener.
                HttpCallbackHolder.callbackListener = listener;
                // Called directly rather than sent through the queue, so dispatch happens
                // immediately, while the field still holds this request's listener.
                handler.handleMessage(msg);
            }
        });
    }

    public static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DysdkHttpBean response = new DysdkHttpBean();
            // SUCCESS maps to code 0 with the body, FAILURE to 1 and OTHER to 2. Any other value
            // of what leaves the bean unset.
            switch (msg.what) {
                case DysdkStatusCode.SUCCESS:
                    response.setCode(0);
                    response.setMsg("请求成功");
                    response.setReturnData(msg.obj.toString());
                    break;
                case DysdkStatusCode.FAILURE:
                    response.setCode(1);
                    response.setMsg("网络状态出错");
                    break;
                case DysdkStatusCode.OTHER:
                    response.setCode(2);
                    response.setMsg("请求失败");
                    break;
            }
            // With a null listener, the reply is built and then dropped.
            if (HttpCallbackHolder.callbackListener != null) {
                HttpCallbackHolder.callbackListener.callback(response);
            }
        }
    }

}
