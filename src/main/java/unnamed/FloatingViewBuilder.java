/*
 * Creates a FloatingBall that is always visible and draggable and starts halfway down the screen.
 * Its onClick replaces the menu, so a tap opens the given address through Dy.openWebLandscape.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galdario.dysdk.Dy;

/**
 * 小游戏悬浮按钮：可拖动贴边，点击以横竖屏网页打开小游戏地址
 */
public class FloatingViewBuilder {

    public static class Builder {
        public Activity context;
        public int color = 0x99000000;
        public int gravity = 1;
        public Bitmap icon;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public FloatingBall build(final String url) {
            // Unlike FloatingBall.Builder, color here tints the dot itself, and no menu listener
            // is set.
            FloatingBall view = new FloatingBall(context, icon, true, color, gravity, true, 0.5f);
            view.onClick = new Runnable() {
                @Override
                public void run() {
                    Dy.openWebLandscape(context, url);
                }
            };
            return view;
        }
    }
}
