/*
 * A two-button alert dialog whose behaviour follows a type string from its arguments. "pay" and
 * "quit" report confirm or cancel to a ConfirmListener together with a tag, and "pay" also reports
 * a ticked checkbox. Confirming "update" starts an APK download through DownloadManager. Call
 * setCallback before a pay or quit button can be pressed. After layout, a posted task grows the
 * box to fit the message and the checkbox. Either button dismisses the dialog; the checkbox does
 * not.
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

import java.io.File;

public class CommonDialogFragment extends DialogFragment implements View.OnClickListener
{
    public String type;
    public Context context;
    public String title;
    public String message;
    public String confirmText;
    public String cancelText;
    /**
     * Null until setCallback is called.
     */
    public ConfirmListener callback;
    public String tag;
    /**
     * For "update" this holds the download URL and the file name joined by "@@@".
     */
    public String data;
    /**
     * Only "center" changes the message gravity; any other value keeps the layout's own gravity.
     */
    public String textAlign = "center";
    public boolean showCheckBox = false;
    public CheckBox checkBox;

    @Override
    public void onAttach(Activity activity)
    {
        context = activity;
        if (getArguments() != null) {
            type = getArguments().getString("type");
            title = getArguments().getString("title");
            message = getArguments().getString("msg");
            confirmText = getArguments().getString("confirm_btn");
            cancelText = getArguments().getString("cancel_btn");
            data = getArguments().getString("data");
            showCheckBox = getArguments().getBoolean("showCheckBox");
            String align = getArguments().getString("text_align");
            // An absent or empty value keeps the default "center".
            if(align != null && !align.equals("")){
                textAlign = align;
            }
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v)
    {
        int buttonId = v.getId();
        if (buttonId == R.id.dy_dialog_btn_cancel) {
            onCancel();

        } else if (buttonId == R.id.dy_dialog_btn_confirm) {
            onConfirm();

        }else if(buttonId == R.id.dy_dialog_checkbox){
            // Only ticking the box is reported, not unticking it. The early return keeps the
            // dialog open.
            if(checkBox.isChecked()){
                onCheckboxChecked();
            }
            return;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getDialog() == null)
            return null;

        getDialog().setCanceledOnTouchOutside(false);
        // The back key is consumed, so only the two buttons close the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                return false;
            }
        });

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        if ((window == null) || (inflater == null))
            return null;

        WindowManager.LayoutParams params = window.getAttributes();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;

        window.setAttributes(params);
        // A mostly transparent dark backdrop, with alpha 0x20.
        window.setBackgroundDrawable(new ColorDrawable(0x20000000));

        View v = inflater.inflate(R.layout.dysdk_alert_view, container);

        ((TextView) v.findViewById(R.id.dy_dialog_title)).setText(this.title);

        final TextView messageText = v.findViewById(R.id.dy_dialog_text);
        messageText.setText(this.message);
        if("center".equals(textAlign)){
            messageText.setGravity(Gravity.CENTER);
        }

        final LinearLayout dialogBox = v.findViewById(R.id.dy_dialog_box);

        Button cancelBtn = v.findViewById(R.id.dy_dialog_btn_cancel);
        cancelBtn.setText(this.cancelText);
        cancelBtn.setOnClickListener(this);

        Button confirmBtn = v.findViewById(R.id.dy_dialog_btn_confirm);
        confirmBtn.setText(this.confirmText);
        confirmBtn.setOnClickListener(this);

        checkBox = v.findViewById(R.id.dy_dialog_checkbox);
        // When false, the checkbox keeps whatever visibility the layout gives it, and no click
        // listener is attached.
        if(showCheckBox)
        {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnClickListener(this);
        }

        // grow the dialog box by the extra height of the message and the checkbox once laid out
        dialogBox.post(new Runnable() {
            @Override
            public void run() {
                // This runs after layout, so the text layout and view heights are known. One line
                // height is subtracted, so only lines after the first grow the box. Example: a
                // 120px, 3-line message with a 40px line height and a 50px checkbox adds 120 - 40
                // + 50 + dp2px(15) pixels.
                int lineHeight = messageText.getLineHeight();
                int msgHeight = measureTextHeight(messageText);
                int checkBoxHeight = getCheckBox().getHeight();
                // A zero height adds nothing, not even the 15dp gap.
                if(checkBoxHeight > 0){
                    checkBoxHeight = checkBoxHeight+Dy.dp2px(15);
                }
                ViewGroup.LayoutParams lp = dialogBox.getLayoutParams();
                int allHeight = msgHeight - lineHeight + checkBoxHeight;
                // The extra pixels are added to the box's existing layout height, so the box is
                // expected to have a fixed pixel height.
                lp.height = lp.height + allHeight;

                dialogBox.setLayoutParams(lp);
            }
        });

        return v;
    }

    private CheckBox getCheckBox(){
        return checkBox;
    }

    /**
     * Types other than pay and quit do nothing here; onClick still dismisses the dialog.
     */
    public final void onCancel()
    {
        if ("pay".equals(this.type))
            callback.onResult("cancel", this.tag);
        else if("quit".equals(this.type))
            callback.onResult("cancel", this.tag);
    }

    public final void onCheckboxChecked(){
        if ("pay".equals(this.type))
            callback.onResult("checkbox", this.tag);
    }

    public final void onConfirm()
    {
        if ("update".equals(this.type)){
            Dy.showToast(context, "开始下载，稍后开始安装");
            // The first part is the APK URL and the second the file name; both parts must be
            // present.
            String[] parts = data.split("@@@");
            startDownload(context, parts[0], parts[1]);
        }
        else if ("pay".equals(this.type))
            callback.onResult("confirm", this.tag);
        else if("quit".equals(this.type)){
            callback.onResult("confirm", this.tag);
        }
    }

    public void setCallback(ConfirmListener listener, String tag)
    {
        this.callback = listener;
        this.tag = tag;
    }

    public final void startDownload(Context c, final String apkUrl, String fileName)
    {
        // An empty URL starts nothing, not even the browser fallback.
        if (TextUtils.isEmpty(apkUrl)) {
            return;
        }
        try {
            final Uri uri = Uri.parse(apkUrl);
            DownloadManager downloadManager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(fileName);
            request.setDescription(fileName);
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String extStore = Environment.getExternalStorageState();
            // If external storage is not mounted, the method returns silently with no browser
            // fallback.
            if (!extStore.equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            String targetPath = baseDir + File.separator + fileName;
            // Removes any earlier file at the target path before the new download is queued.
            Dy.deleteFile(targetPath);
            request.setDestinationUri(Uri.fromFile(new File(targetPath)));
            assert downloadManager != null;
            downloadManager.enqueue(request);
            // A new completion receiver is registered on the given context on each call.
            c.registerReceiver(new Dy.DysdkDownloadReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            e.printStackTrace();
            // If any step above throws, the URL is handed to a browsable VIEW intent instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(apkUrl));
            c.startActivity(intent);
        }

    }
    public final int measureTextHeight(TextView textView) {
        Layout layout = textView.getLayout();
        int desired = layout.getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return desired + padding;
    }
}
