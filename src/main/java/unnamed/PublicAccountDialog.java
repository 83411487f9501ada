/*
 * Shows a dialog with a QR code that is either a payment code or a public account to follow,
 * chosen by the "type" argument. Callers such as KefuDialog pass "type" and "url" as arguments,
 * and onAttach copies them into fields. onCreateView renders the URL with createQrBitmap and sets
 * the matching title, text and image. In "pay" mode a timer dismisses the dialog. In "gzh" mode
 * the bitmap is kept in the static qrBitmap so that saveImageAndOpenWeChat can save it when the
 * save image is tapped. onDismiss cancels the timer and recycles that shared bitmap.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class PublicAccountDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Static, so the static saveImageAndOpenWeChat can reach it. It holds only the "gzh" code: it
     * is set in onCreateView, then recycled and cleared in onDismiss.
     */
    public static Bitmap qrBitmap;
    /**
     * Copied from the arguments in onAttach. Both stay null when no arguments were set, and then
     * onCreateView takes neither branch.
     */
    public String type, url;
    public CountDownTimer countDownTimer;
    public Context context;

    public void onAttach(Activity activity) {
        this.context = activity;
        // Read here so that type and url are ready before onCreateView builds the view.
        if (this.getArguments() != null) {
            this.type = this.getArguments().getString("type");
            this.url = this.getArguments().getString("url");
        }

        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.dysdk_fragment);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.getDialog() == null) {
            return null;
        } else {
            this.getDialog().setCanceledOnTouchOutside(false);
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
                View view = inflater.inflate(R.layout.dysdk_gzh_view, container);
                Typeface iconfont = Typeface.createFromAsset(this.getResources().getAssets(), "fonts/iconfont.ttf");
                TextView closeTTF = view.findViewById(R.id.dysdk_gzh_close_ttf);
                closeTTF.setTypeface(iconfont);
                closeTTF.setOnClickListener(this);
                TextView title = view.findViewById(R.id.dysdk_gzh_title);
                TextView text = view.findViewById(R.id.dysdk_gzh_text);
                ImageView img = view.findViewById(R.id.dysdk_gzh_img);
                ImageView clickImg = view.findViewById(R.id.dysdk_gzh_click);
                // The type string selects the content. Any value other than "pay" or "gzh" leaves
                // the inflated layout's title, text and image unchanged.
                if ("pay".equals(this.type)) {
                    title.setText("扫码支付");
                    text.setText(Html.fromHtml(this.getString(R.string.dysdk_kefu_gzh_tips)));
                    // This payment bitmap stays local and is not kept in qrBitmap. A null result,
                    // for example from an empty URL, leaves the image unset.
                    Bitmap bitmap = this.createQrBitmap(this.url, Dy.dp2px(220.0F), Dy.dp2px(220.0F));
                    if (bitmap != null) {
                        img.setImageBitmap(bitmap);
                    }

                    // The save image is hidden, and the code image is set to 220 dp square with a
                    // 15 dp left margin, matching the bitmap size requested above. The cast
                    // requires img to sit inside a LinearLayout.
                    clickImg.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
                    layoutParams.width = Dy.dp2px(220.0F);
                    layoutParams.height = Dy.dp2px(220.0F);
                    layoutParams.leftMargin = Dy.dp2px(15.0F);
                    img.setLayoutParams(layoutParams);
                    // the payment dialog closes itself after 15 seconds
                    this.countDownTimer = new CountDownTimer(15000L, 1000L) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            PublicAccountDialog.this.dismiss();
                        }
                    };
                    this.countDownTimer.start();
                } else if ("gzh".equals(this.type)) {
                    title.setText("关注公众号");
                    text.setText(Html.fromHtml(this.getString(R.string.dysdk_kefu_gzh_tips)));
                    clickImg.setOnClickListener(this);
                    // Kept in the static field so the click handler can save this exact image
                    // later.
                    qrBitmap = this.createQrBitmap(this.url, Dy.dp2px(145.0F), Dy.dp2px(145.0F));
                    if (qrBitmap != null) {
                        img.setImageBitmap(qrBitmap);
                    }
                }

                return view;
            }
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.dysdk_gzh_close_ttf) {
            this.dismiss();
        } else if (v.getId() == R.id.dysdk_gzh_click) {
            saveImageAndOpenWeChat(this.context);
        }

    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from the close glyph, the payment timer or the system.
        // Setting the field to null after recycling marks the bitmap as gone for later static
        // users.
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }

        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }

    }

    // Renders the content as a black-and-white QR code bitmap
    public final Bitmap createQrBitmap(String content, int width, int height) {
        try {
            // Null or empty content skips encoding and falls through to return null.
            if (content != null && !"".equals(content) && content.length() >= 1) {
                Hashtable<EncodeHintType, String> hints = new Hashtable<>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                QRCodeWriter writer = new QRCodeWriter();
                // UTF-8 is hinted so that non-ASCII content is encoded as UTF-8 bytes. Only the
                // width-by-height area of the matrix is read below.
                BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
                int[] pixels = new int[width * height];

                // Pixels are stored row by row. With width 3, the cell at x=2, y=1 lands at index
                // 1*3+2 = 5. Set cells become black and clear cells white.
                for (int y = 0; y < height; ++y) {
                    for (int x = 0; x < width; ++x) {
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = Color.BLACK;
                        } else {
                            pixels[y * width + x] = Color.WHITE;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                return bitmap;
            }
        } catch (WriterException e) {
            // An encoding failure is printed and the method returns null, which onCreateView
            // checks before setting the image.
            e.printStackTrace();
        }

        return null;
    }

    // Saves the QR code to the gallery and offers to open WeChat's scanner
    public static void saveImageAndOpenWeChat(final Context context) {
        // On Android 6.0 and later, storage write permission is checked at run time, and context
        // must then be an Activity for the cast. Without the permission, the request is made with
        // code 88 and this call returns without saving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = (Activity) context;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int hasStoragePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, 88);
                return;
            }
        }

        // The file name joins a fixed prefix with Dy.gameId and a .jpg suffix, so each game id
        // gets its own name.
        final String picName = "示例工作室公众号_" + Dy.gameId + ".jpg";
        // The result of Dy.saveBitmap decides the path: true offers to open WeChat, and false
        // shows a failure toast.
        if (Dy.saveBitmap(context, qrBitmap, picName)) {
            ConfirmListener confirmListener = new ConfirmListener() {
                public void onResult(String action, String data) {
                    // Confirm launches WeChat's main activity with the scanner-shortcut extra, and
                    // any failure to start it, such as WeChat not being installed, becomes a
                    // toast. Cancel only shows a toast on how to scan the saved image.
                    if ("confirm".equals(action)) {
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
                            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setAction(Intent.ACTION_VIEW);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Dy.showToast(context, "无法跳转到微信，请检查您是否安装了微信！");
                        }
                    }

                    if ("cancel".equals(action)) {
                        Dy.showToast(context, "请打开微信扫一扫，选择相册，进行扫描");
                    }

                }
            };
            CommonDialogFragment fragment = new CommonDialogFragment();
            // The prompt is skipped, after the image has been saved, when a fragment under this
            // tag already exists.
            if (!Dy.isFragmentAbsent("dysdk_dialog_fragment")) {
                return;
            }

            fragment.setCallback(confirmListener, "quit");
            Bundle bundle = new Bundle();
            bundle.putString("title", "提示");
            bundle.putString("msg", "公众号已保存到相册中，打开微信扫一扫，选择相册进行扫描，是否立即打开微信？");
            bundle.putString("cancel_btn", "取消");
            bundle.putString("confirm_btn", "确定");
            bundle.putBoolean("showCheckBox", false);
            bundle.putString("type", "quit");
            bundle.putString("data", "");
            fragment.setArguments(bundle);
            // Shown through Dy.fragmentManager because this static method has no fragment of its
            // own.
            fragment.show(Dy.fragmentManager, "dysdk_dialog_fragment");
        } else {
            Dy.showToast(context, "公众号保存到相册失败");
        }

    }
}
