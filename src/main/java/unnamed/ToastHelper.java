/*
 * Shows a short toast whose view is inflated from a layout resource, with a condensed sans-serif
 * font set on that layout's message TextView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galdario.dysdk.R;

public class ToastHelper {

    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        View layout = View.inflate(context, R.layout.dysdk_toast_view, null);
        TextView toastTv = layout.findViewById(android.R.id.message);
        toastTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        toast.setView(layout);
        // setText after setView writes the message into the android.R.id.message view of the
        // custom layout.
        toast.setText(msg);
        toast.show();
    }

}
