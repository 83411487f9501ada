/*
 * Shows a no-title dialog holding a captcha image and a refresh button, and reports whether the
 * user's tap on the image is accepted. onCreateView builds the view, creates a main-thread Handler
 * and starts loadCaptcha. The worker thread in loadCaptcha downloads the image, stores it in the
 * shared bitmap field and posts imageUpdater to show it. A touch on the image is mapped into
 * bitmap pixels and sent by submitClick. parseResult turns the server's answer into a result for a
 * callback and dismisses the dialog only on success.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.modle.DysdkResBean;
import com.galdario.dysdk.utils.DysdkCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;
import com.galdario.dysdk.utils.DysdkHttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog版本的验证码页面
 *
 */

public class CaptchaDialog extends DialogFragment implements View.OnTouchListener {
    /**
     * Set to the host activity in onAttach and used by parseResult.
     */
    public Context context;
    /**
     * One result object is reused for every report; its code is 0 for success and 1 for any
     * failure.
     */
    public DysdkResBean result;
    /**
     * Must be set through setListener before a submit answer arrives, since the success and
     * HTTP-failure paths call it without a null check.
     */
    public DysdkCallbackListener listener;
    public ImageView captchaImage;

    /**
     * Created in onCreateView on the main thread so that the download thread can hand the decoded
     * image back to the UI.
     */
    public Handler handler = null;
    /**
     * Written by the download thread and read by imageUpdater on the main thread.
     */
    public Bitmap bitmap = null;
    public final Runnable imageUpdater = new Runnable() {
        @Override
        public void run() {
            captchaImage.setImageBitmap(bitmap);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        // Replaced on each attach so no earlier outcome carries over into a new showing.
        result = new DysdkResBean();

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no dialog, as when the fragment is shown embedded, no view is built and no captcha
        // is loaded.
        if (getDialog() == null) {
            return null;
        }

        this.getDialog().setCanceledOnTouchOutside(false);
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key keeps the dialog open until the captcha step finishes.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });

        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = this.getDialog().getWindow();
        if (window == null || inflater == null) {
            return null;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.dysdk_dialog_right_animation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The immersive flags exist only from API 19 on, so older versions skip them.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        window.setAttributes(params);

        View view = inflater.inflate(R.layout.dysdk_verification_code_view, container);

        Button refreshButton = view.findViewById(R.id.dysdk_verification_ref);
        refreshButton.setOnTouchListener(this);

        captchaImage = view.findViewById(R.id.dysdk_verification_img);
        captchaImage.setOnTouchListener(this);

        // Must come before loadCaptcha, whose thread posts to this handler.
        this.handler = new Handler();

        this.loadCaptcha();

        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.performClick();
                break;
            case MotionEvent.ACTION_UP:
                int id = v.getId();
                if (id == R.id.dysdk_verification_ref) {
                    // The old image stays shown until the new one has been downloaded and decoded.
                    this.loadCaptcha();
                } else if (id == R.id.dysdk_verification_img) {
                    float clickX = e.getX();
                    float clickY = e.getY();

                    // map the touch point back into the captcha bitmap's coordinates
                    float[] points = new float[2];
                    Matrix imageMatrix = captchaImage.getImageMatrix();
                    Matrix matrix = new Matrix();
                    // Inverting the image matrix undoes the ImageView's scaling and offset; with
                    // the bitmap drawn at twice its size and no offset, a touch at (100, 60)
                    // becomes (50, 30).
                    imageMatrix.invert(matrix);
                    matrix.mapPoints(points, new float[] {clickX, clickY});

                    this.submitClick((int) points[0], (int) points[1]);
                }
                break;
        }
        // Returning false leaves the event to the view's own touch handling.
        return false;
    }

    public final void submitClick(final int x, final int y) {
        // A tap mapped to (50, 30) sends "&x=50&y=30".
        String urlParameters = "&x=" + x + "&y=" + y;

        DysdkHttpHelper.getInstance().post(
            "captcha",
            urlParameters,
            new DysdkHttpCallbackListener() {
                @Override
                public void callback(DysdkHttpBean httpBean) {
                    // An HTTP-level code of 0 means the request went through and its body is
                    // parsed; any other code reports failure with code 1 and no message.
                    if (0 == httpBean.getCode()) {
                        CaptchaDialog.this.parseResult(httpBean.getReturnData());
                    } else {
                        CaptchaDialog.this.result.setCode(1);

                        CaptchaDialog.this.listener.callback(CaptchaDialog.this.result);
                    }
                }
            }
        );
    }

    public final void parseResult(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int code = json.getInt("code");

            // A server code of 1 means the tap was correct: success is reported, and only on this
            // path is the dialog dismissed.
            if (1 == code) {
                CaptchaDialog.this.result.setCode(0);

                CaptchaDialog.this.listener.callback(CaptchaDialog.this.result);

                CaptchaDialog.this.dismiss();
            } else if (-22 == code) {
                Dy.reInitSdk(this.context);
            } else {
                CaptchaDialog.this.result.setCode(1);
                CaptchaDialog.this.result.setMsg(json.getString("result"));

                CallbackHolder.callbackListener.callback(CaptchaDialog.this.result);
            }
        } catch (JSONException e) {
            // A body that is not JSON, or lacks code, or lacks result on a failure, ends here and
            // is reported as a failure.
            Dy.showToast(this.context, "解析数据失败");

            CaptchaDialog.this.result.setCode(1);
            CaptchaDialog.this.result.setMsg("解析数据失败");

            CallbackHolder.callbackListener.callback(CaptchaDialog.this.result);
            e.printStackTrace();
        }
    }

    public final void loadCaptcha() {
        // Network access runs on its own thread because Android forbids it on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String cookie = DysdkHttpHelper.getInstance().getCookie();

                    URL url = new URL(Dy.info.getSdkUrl() + "captcha?type=get");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    if (null != cookie) {
                        // Only the first cookie segment is sent; a stored value "sid=abc; Path=/"
                        // becomes "sid=abc".
                        connection.setRequestProperty("Cookie", cookie.split(";")[0]);
                    }
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    // The Set-Cookie value of this response replaces the stored cookie, so the
                    // next load sends it back.
                    String serverCookie = connection.getHeaderField("Set-Cookie");
                    DysdkHttpHelper.getInstance().setCookie(serverCookie);
                    connection.disconnect();

                    // Runs imageUpdater on the handler's main thread, the only thread allowed to
                    // touch the ImageView.
                    handler.post(imageUpdater);
                } catch (MalformedURLException e) {
                    // Failures are only printed; any previous image stays shown and no callback is
                    // made.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Receives success and HTTP-failure reports; the other failures go to CallbackHolder instead.
     */
    public void setListener(DysdkCallbackListener cb) {
        this.listener = cb;
    }
}
