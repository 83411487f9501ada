/*
 * Shows one image ad as a dialog the user cannot cancel by the back key or by touching outside.
 * onAttach copies the image URL, image size, event URL and event index from the arguments into
 * fields. onCreateView styles the window, draws the image in a WebView inside a box sized in dp,
 * and keeps the inflated view in adView. onClick then reads adView for the close path: a ticked
 * checkbox records a timestamp in Dy.prefStore before the dialog closes. The ad path opens the
 * event target and then dismisses.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

import java.util.Date;

public class AdDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * These defaults hold only when no arguments bundle is set; with a bundle, an absent key gives
     * null for strings and 0 for ints.
     */
    public String imageUrl = "";
    public int imageWidth = 100;
    public int imageHeight = 100;
    public String eventUrl = "";
    public int eventIndex = 0;

    /**
     * Assigned at the end of onCreateView; onClick finds the checkbox through it, so clicks rely
     * on the view having been built.
     */
    public View adView;

    @Override
    public void onAttach(Activity activity)
    {
        if (getArguments() != null)
        {
            imageUrl = getArguments().getString("img_url");
            imageWidth = getArguments().getInt("img_width");
            imageHeight = getArguments().getInt("img_height");
            eventUrl = getArguments().getString("event_url");
            eventIndex = getArguments().getInt("event_index");
        }

        super.onAttach(activity);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // Close icon: it dismisses whether or not the checkbox is ticked.
        if (id == R.id.dysdk_ad_close_ttf)
        {
            CheckBox dotView = adView.findViewById(R.id.dysdk_ad_dot);
            if (dotView.isChecked())
            {
                // The current time in milliseconds is stored under a key built from the event
                // index, e.g. eventIndex 3 gives "isAdShow_3"; flush writes it to storage.
                long time = (new Date()).getTime();
                Dy.prefStore.put("isAdShow_" + eventIndex, time);
                Dy.prefStore.flush();
            }

            dismiss();
        }
        else if (id == R.id.dysdk_ad_a)
        {
            // An empty event URL makes the ad area inert: nothing opens and the dialog stays open.
            if (!"".equals(eventUrl))
            {
                // Any value starting with "http" covers "https" as well. "showSignIn" opens the
                // sign-in page. Any other non-empty value opens nothing but still dismisses.
                if (eventUrl.startsWith("http") || eventUrl.startsWith("https"))
                {
                    Dy.openAdEvent(eventUrl);
                }
                else if ("showSignIn".equals(eventUrl))
                {
                    Dy.showSignPage();
                }
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // Without a dialog there is no window to style, so no view is built.
        if (getDialog() == null)
            return null;
        
        getDialog().setCanceledOnTouchOutside(false);
        // Consuming the back key, together with the outside-touch setting above, leaves the close
        // icon and the ad tap as the only ways out.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                return false;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = getDialog().getWindow();
        if ((window == null) || (inflater == null))
            return null;

        WindowManager.LayoutParams params = window.getAttributes();

        params.windowAnimations = R.style.dysdk_dialog_right_animation;

        // Immersive mode that hides the navigation bar is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;

        window.setAttributes(params);

        // The close TextView shows its icon as a glyph of this asset font.
        final Typeface iconFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/iconfont.ttf");

        View v = inflater.inflate(R.layout.dysdk_dialog_ad, container);

        TextView closeView = v.findViewById(R.id.dysdk_ad_close_ttf);
        closeView.setOnClickListener(this);
        closeView.setTypeface(iconFont);

        RelativeLayout adBox = v.findViewById(R.id.dysdk_ad_box);
        ViewGroup.LayoutParams boxP = adBox.getLayoutParams();
        // Width and height are given in dp and converted to pixels here, e.g. 100 becomes
        // Dy.dp2px(100).
        boxP.width =Dy.dp2px(imageWidth);
        boxP.height =Dy.dp2px(imageHeight);
        adBox.setLayoutParams(boxP);

        WebView webView = v.findViewById(R.id.dysdk_ad_webView);
        // the image url is escaped so it cannot break out of the src attribute
        String safeImageUrl = imageUrl == null ? null : TextUtils.htmlEncode(imageUrl);
        StringBuilder html = new StringBuilder();
        // The img width is written in CSS pixels, and the viewport is set to the device width, so
        // the picture lines up with the dp-sized box.
        html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, maximum-scale=1.0, minimum-scale=1.0\"></head><body style=\"margin:0px;\"><img style=\"-webkit-user-select:none;margin:auto;width:").append(imageWidth).append("px;\" width=\"").append(imageWidth).append("\" height=\"").append(imageHeight).append("\" src=\"").append(safeImageUrl).append("\"></body></html>");
        // A null base URL means the page has no origin, so the image source must be an absolute
        // URL.
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);

        TextView adEvent = v.findViewById(R.id.dysdk_ad_a);
        adEvent.setOnClickListener(this);

        this.adView = v;
        return v;


    }
}
