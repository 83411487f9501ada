/*
 * Builds the screen configuration for the ShanYan SDK's one-tap phone-number login. A close glyph
 * is drawn with the bundled icon font in a TextView pinned to the parent's top-right corner. Four
 * drawables are loaded from resources. All of these go, together with fixed sizes, offsets, colors
 * and texts, into one builder chain whose built config is returned.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;

public class LoginUiConfigFactory {

    /**
     * Each call loads the font and drawables again from the given context and builds a new close
     * view, so configs built by separate calls share no views.
     */
    public static ShanYanUIConfig buildLoginUiConfig(Context context) {
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        TextView closeTTF = new TextView(context);
        closeTTF.setTypeface(iconfont);
        closeTTF.setText("\ue69a");
        closeTTF.setTextSize(30);
        closeTTF.setTextColor(ContextCompat.getColor(context, R.color.dysdkGray));
        RelativeLayout.LayoutParams ttfParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top and right margins of 10 pass through Dy.dp2px before use, while left and bottom stay
        // zero. Combined with ALIGN_PARENT_RIGHT, this places the glyph in the top-right corner.
        int top = Dy.dp2px(10);
        int right = Dy.dp2px(10);
        ttfParams.setMargins(0, top, right, 0);
        ttfParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeTTF.setLayoutParams(ttfParams);
        Drawable loginBtnBg = ContextCompat.getDrawable(context, R.drawable.dysdk_button_2_bg);
        Drawable unCheckBoxImg = ContextCompat.getDrawable(context, R.drawable.umcsdk_uncheck_image);
        Drawable checkBoxImg = ContextCompat.getDrawable(context, R.drawable.umcsdk_check_image);
        Drawable authBgImg = ContextCompat.getDrawable(context, R.drawable.dysdk_dialog_fragment_bg);
        // The close TextView built above is registered last through addCustomView. The navigation
        // bar is hidden with setAuthNavHidden(true), and the slogan stays shown while the SDK's
        // own slogan is hidden.
        return (new ShanYanUIConfig.Builder())
                .setDialogTheme(true, 300, 285, 0, 0, false)
                .setStatusBarHidden(true)
                .setDialogDimAmount(0.0F)
                .setActivityTranslateAnim("dysdk_dialog_right_enter_anim", "dysdk_dialog_right_exit_anim")
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("")
                .setNavTextColor(-16250872)
                .setNavReturnImgHidden(false)
                .setAuthBGImgPath(authBgImg)
                .setAuthNavHidden(true)
                .setNavReturnImgHidden(true)
                .setLogoHidden(true)
                .setFullScreen(true)
                .setNumberColor(-6710887)
                .setNumFieldOffsetY(75)
                .setNumberSize(22)
                .setNumFieldWidth(150)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(loginBtnBg)
                .setLogBtnOffsetY(143)
                .setLogBtnTextSize(18)
                .setLogBtnWidth(200)
                .setLogBtnHeight(46)
                .setPrivacyOffsetBottomY(15)
                .setPrivacyOffsetX(15)
                .setcheckBoxOffsetXY(0, 2)
                .setPrivacyTextSize(12)
                .setUncheckedImgPath(unCheckBoxImg)
                .setCheckedImgPath(checkBoxImg)
                .setPrivacySmhHidden(true)
                .setPrivacyOffsetGravityLeft(true)
                .setCheckBoxMargin(0, 0, 5, 0)
                .setSloganTextColor(-10066330)
                .setSloganOffsetY(15)
                .setSloganTextSize(20)
                .setSloganHidden(false)
                .setShanYanSloganHidden(true)
                .addCustomView(closeTTF, true, false, null)
                .build();
    }

}
