/*
 * Shows a customer-service dialog whose contact rows come from Dy.info.getKefuInfo(). onAttach
 * stores the host activity, and onCreateView reveals a QQ, phone or public-account row only when
 * its value is non-empty, wiring that row to this listener. onClick routes each tap: close
 * dismisses, QQ opens the chat URL, phone goes to Dy.callKefu, and the public-account row opens a
 * PublicAccountDialog with type "gzh" and the unescaped URL.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

public class KefuDialog extends DialogFragment implements View.OnClickListener {
    public Context context;
    public Activity activity;

    /**
     * Turns HTML-escaped ampersands back into plain ones before parsing, so a stored URL like
     * a?x=1&amp;y=2 becomes a?x=1&y=2. Any exception while reading the URL or starting the view
     * intent, such as no app able to handle it, ends in a toast.
     */
    public final void openQqChat() {
        try {
            String urlStr = Dy.info.getKefuInfo().getQqUrl();
            urlStr = urlStr.replace("&amp;", "&");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            this.startActivity(intent);
        } catch (Exception e) {
            Dy.showToast(this.context, "你没有安装手机QQ");
        }
    }

    /**
     * Both fields hold the same activity. context is used for toasts and activity for the phone
     * call, so both must be set before any click arrives.
     */
    public void onAttach(Activity activity) {
        this.context = activity;
        this.activity = activity;
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when there is no dialog, window or inflater, so none of the setup below
        // runs in those cases.
        if (this.getDialog() == null) {
            return null;
        } else {
            this.getDialog().setCanceledOnTouchOutside(false);
            // Requested before the layout is inflated, because window features must be requested
            // before content is added.
            this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = this.getDialog().getWindow();
            if (window == null) {
                return null;
            } else if (inflater == null) {
                return null;
            } else {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.windowAnimations = R.style.dysdk_dialog_right_animation;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // hide navigation, immersive
                    lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
                }

                window.setAttributes(lp);
                Typeface iconfont = Typeface.createFromAsset(this.getResources().getAssets(), "fonts/iconfont.ttf");
                View view = inflater.inflate(R.layout.dysdk_kefu_view, container);
                TextView closeTTF = view.findViewById(R.id.dysdk_kefu_close_ttf);
                closeTTF.setOnClickListener(this);
                closeTTF.setTypeface(iconfont);
                // Each contact row below is made visible and clickable only when its value is
                // non-empty. An empty string leaves that row as the layout defines it.
                if (!Dy.info.getKefuInfo().getQqUrl().equals("")) {
                    TextView qqTTF = view.findViewById(R.id.dysdk_kefu_qq_ttf);
                    qqTTF.setTypeface(iconfont);
                    view.findViewById(R.id.dysdk_kefu_show_qq).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.dysdk_kefu_qq_click).setOnClickListener(this);
                }

                if (!Dy.info.getKefuInfo().getPhone().equals("")) {
                    TextView phoneTTF = view.findViewById(R.id.dysdk_kefu_phone_ttf);
                    phoneTTF.setTypeface(iconfont);
                    view.findViewById(R.id.dysdk_kefu_show_tel).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.dysdk_kefu_tel_click).setOnClickListener(this);
                }

                if (!Dy.info.getKefuInfo().getGzhUrl().equals("")) {
                    view.findViewById(R.id.dysdk_kefu_show_gzh).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.dysdk_kefu_gzh_click).setOnClickListener(this);
                }

                return view;
            }
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_kefu_close_ttf) {
            this.dismiss();
        } else if (id == R.id.dysdk_kefu_qq_click) {
            this.openQqChat();
        } else if (id == R.id.dysdk_kefu_tel_click) {
            Dy.callKefu(this.activity);
        } else if (id == R.id.dysdk_kefu_gzh_click) {
            // The URL and type are passed in the arguments, which PublicAccountDialog reads in
            // onAttach. The same &amp; unescaping as for QQ is applied.
            DialogFragment gzh = new PublicAccountDialog();
            String gzhUrl = Dy.info.getKefuInfo().getGzhUrl();
            gzhUrl = gzhUrl.replace("&amp;", "&");
            Bundle bundle = new Bundle();
            bundle.putString("type", "gzh");
            bundle.putString("url", gzhUrl);
            gzh.setArguments(bundle);
            // The dialog is shown only when Dy.isFragmentAbsent reports no fragment under this
            // tag.
            if (Dy.isFragmentAbsent("dysdk_gzh_fragment")) {
                gzh.show(this.getFragmentManager(), "dysdk_gzh_fragment");
            }
        }

    }
}
