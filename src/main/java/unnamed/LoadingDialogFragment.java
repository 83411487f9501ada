/*
 * Shows a loading view in a dialog that touching outside or pressing back can't close, and that
 * closes itself after five seconds. onCreateView sets up the dialog window and starts the timer.
 * onDismiss cancels the timer, so whichever comes first, the timer or an explicit dismiss, ends
 * the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galdario.dysdk.R;

public class LoadingDialogFragment extends DialogFragment {

    /**
     * Created and started by each onCreateView call and cleared by onDismiss; null before the view
     * is built and after dismissal.
     */
    public CountDownTimer dismissTimer;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no dialog, for example when the fragment is not shown as one, nothing is configured
        // and no view is returned.
        if (getDialog() == null) return null;
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes back key events, both down and up, so the dialog never handles them and
                // stays open; every other key passes through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (null == window || null == inflater)
            return null;
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Counts down 5000 ms in 1000 ms steps, and the ticks do nothing. dismissAllowingStateLoss
        // lets the dismiss go through even after the activity has saved its state.
        dismissTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                LoadingDialogFragment.this.dismissAllowingStateLoss();
            }
        }.start();

        return inflater.inflate(R.layout.dysdk_loading_view, container);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancelling here stops onFinish from dismissing a dialog that is already gone.
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
        super.onDismiss(dialog);
    }

}
