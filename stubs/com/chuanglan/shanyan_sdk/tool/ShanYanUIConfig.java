// Stand-in for the one-key phone login service's auth page look: the Builder keeps each setting by its setter's name.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records every builder setting in a map and keeps the added views, but draws nothing: no auth
 * page is laid out from them, and the OneKeyLoginManager stub never opens one.
 */
public class ShanYanUIConfig {
    /** Setter name without "set" -> its value (several arguments as an Object[]); a later call wins. */
    public final Map<String, Object> values;
    public final List<View> customViews;

    private ShanYanUIConfig(Builder b) {
        values = new LinkedHashMap<>(b.values);
        customViews = new ArrayList<>(b.customViews);
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();
        private final List<View> customViews = new ArrayList<>();

        private Builder put(String key, Object... args) {
            values.put(key, args.length == 1 ? args[0] : args);
            return this;
        }

        public Builder setDialogTheme(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) { return put("DialogTheme", dialog, width, height, offsetX, offsetY, bottom); }
        public Builder setStatusBarHidden(boolean v) { return put("StatusBarHidden", v); }
        public Builder setDialogDimAmount(float v) { return put("DialogDimAmount", v); }
        public Builder setActivityTranslateAnim(String enter, String exit) { return put("ActivityTranslateAnim", enter, exit); }
        public Builder setNavColor(int v) { return put("NavColor", v); }
        public Builder setNavText(String v) { return put("NavText", v); }
        public Builder setNavTextColor(int v) { return put("NavTextColor", v); }
        public Builder setNavReturnImgHidden(boolean v) { return put("NavReturnImgHidden", v); }
        public Builder setAuthBGImgPath(Drawable v) { return put("AuthBGImgPath", v); }
        public Builder setAuthNavHidden(boolean v) { return put("AuthNavHidden", v); }
        public Builder setLogoHidden(boolean v) { return put("LogoHidden", v); }
        public Builder setFullScreen(boolean v) { return put("FullScreen", v); }
        public Builder setNumberColor(int v) { return put("NumberColor", v); }
        public Builder setNumFieldOffsetY(int v) { return put("NumFieldOffsetY", v); }
        public Builder setNumberSize(int v) { return put("NumberSize", v); }
        public Builder setNumFieldWidth(int v) { return put("NumFieldWidth", v); }
        public Builder setLogBtnText(String v) { return put("LogBtnText", v); }
        public Builder setLogBtnTextColor(int v) { return put("LogBtnTextColor", v); }
        public Builder setLogBtnImgPath(Drawable v) { return put("LogBtnImgPath", v); }
        public Builder setLogBtnOffsetY(int v) { return put("LogBtnOffsetY", v); }
        public Builder setLogBtnTextSize(int v) { return put("LogBtnTextSize", v); }
        public Builder setLogBtnWidth(int v) { return put("LogBtnWidth", v); }
        public Builder setLogBtnHeight(int v) { return put("LogBtnHeight", v); }
        public Builder setPrivacyOffsetBottomY(int v) { return put("PrivacyOffsetBottomY", v); }
        public Builder setPrivacyOffsetX(int v) { return put("PrivacyOffsetX", v); }
        public Builder setcheckBoxOffsetXY(int x, int y) { return put("checkBoxOffsetXY", x, y); }
        public Builder setPrivacyTextSize(int v) { return put("PrivacyTextSize", v); }
        public Builder setUncheckedImgPath(Drawable v) { return put("UncheckedImgPath", v); }
        public Builder setCheckedImgPath(Drawable v) { return put("CheckedImgPath", v); }
        public Builder setPrivacySmhHidden(boolean v) { return put("PrivacySmhHidden", v); }
        public Builder setPrivacyOffsetGravityLeft(boolean v) { return put("PrivacyOffsetGravityLeft", v); }
        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) { return put("CheckBoxMargin", left, top, right, bottom); }
        public Builder setSloganTextColor(int v) { return put("SloganTextColor", v); }
        public Builder setSloganOffsetY(int v) { return put("SloganOffsetY", v); }
        public Builder setSloganTextSize(int v) { return put("SloganTextSize", v); }
        public Builder setSloganHidden(boolean v) { return put("SloganHidden", v); }
        public Builder setShanYanSloganHidden(boolean v) { return put("ShanYanSloganHidden", v); }

        /**
         * Only the view is kept; finishOnClick, inNavBar and the click listener are dropped, so
         * nothing here reacts to a click on the view, unlike the SDK, which runs the listener on
         * click.
         */
        public Builder addCustomView(View view, boolean finishOnClick, boolean inNavBar, View.OnClickListener listener) {
            customViews.add(view);
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
