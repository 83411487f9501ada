/*
 * Puts a dot on the activity's decor view and drives it with one touch listener. A press cancels
 * any pending docking. A drag of more than 6 dp moves the dot, and releasing after a drag snaps it
 * to the nearer side edge. A tap runs onClick, or opens or closes the menu, which is a separate
 * view added to the same root. All delayed work runs through one main-thread Handler, and close
 * removes the views together with any pending callback.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.floating.DysdkFloatingDotImageView;
import com.galdario.dysdk.floating.DysdkFloatingMenuView;

/**
 * 悬浮球：可拖动，松手后贴边，3 秒无操作半隐藏；点击展开 Dy.floatItems 菜单（或执行 onClick）
 */
public class FloatingBall implements DysdkFloatingMenuView.OnMenuClickListener {
    public final Activity activity;
    public final FrameLayout root;
    public final DysdkFloatingDotImageView dot;
    /**
     * Bound to the main looper, so the dock runnable runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while a menu view is attached, and used as the open flag by the dock
     * runnable and the tap logic.
     */
    public DysdkFloatingMenuView menu;
    public int menuColor;
    public DysdkFloatingMenuView.OnMenuClickListener listener;
    public Runnable onClick;
    public boolean draggable;
    /**
     * Moves the dot to its half-hidden state: 1 when its left x is in the left half of the root, 2
     * otherwise. For example, a dot at x 1028 in a root 1080 wide gets 2. It does nothing while
     * the menu is open.
     */
    public final Runnable dock = new Runnable() {
        @Override
        public void run() {
            if (menu == null) {
                dot.setStatus(dot.getX() < root.getWidth() / 2f ? 1 : 2);
            }
        }
    };

    /**
     * top is a fraction of the screen height for the starting y; for example, 0.25 on a screen
     * 2400 px high gives y 600. gravity 1 starts the dot at the left edge, and any other value
     * starts it 52 dp from the right.
     */
    public FloatingBall(Activity activity, Bitmap icon, boolean visible, int color, int gravity, boolean draggable, float top) {
        this.activity = activity;
        this.draggable = draggable;
        // The decor view is a FrameLayout, so the dot is drawn above all of the activity's
        // content.
        this.root = (FrameLayout) activity.getWindow().getDecorView();
        int size = Dy.dp2px(36.0F);
        // The icon is scaled to a 36 dp square before it is handed to the dot view.
        dot = new DysdkFloatingDotImageView(activity, Bitmap.createScaledBitmap(icon, size, size, true));
        dot.setBgColor(color);
        dot.setVisibility(visible ? View.VISIBLE : View.GONE);
        root.addView(dot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        dot.setX(gravity == 1 ? 0 : screenWidth - Dy.dp2px(52.0F));
        dot.setY(activity.getResources().getDisplayMetrics().heightPixels * top);
        dot.setOnTouchListener(new View.OnTouchListener() {
            float offX, offY, downX, downY;
            boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeCallbacks(dock);
                        dot.setStatus(0);
                        // Stores the offset between the view and the finger, so the point that was
                        // grabbed stays under the finger while dragging.
                        offX = v.getX() - e.getRawX();
                        offY = v.getY() - e.getRawY();
                        downX = e.getRawX();
                        downY = e.getRawY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A gesture counts as a drag only after the summed x and y distance from
                        // the press passes 6 dp. At a density of 2 that is 12 px, so a 5 px plus 4
                        // px wobble is still a tap. Once moved is set, later moves skip this
                        // check.
                        if (FloatingBall.this.draggable && (moved || Math.abs(e.getRawX() - downX) + Math.abs(e.getRawY() - downY) > Dy.dp2px(6.0F))) {
                            moved = true;
                            hideMenu();
                            v.setX(e.getRawX() + offX);
                            // y is clamped to stay inside the root, but x is not clamped during
                            // the drag.
                            v.setY(Math.max(0, Math.min(root.getHeight() - v.getHeight(), e.getRawY() + offY)));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (moved) {
                            // Snaps by comparing the dot's centre with the root's centre. For
                            // example, with a root 1080 wide, a dot 100 wide at x 600 has its
                            // centre at 650, past 540, so x becomes 980.
                            v.setX(v.getX() + v.getWidth() / 2f < root.getWidth() / 2f ? 0 : root.getWidth() - v.getWidth());
                            handler.postDelayed(dock, 3000);
                        } else if (FloatingBall.this.onClick != null) {
                            FloatingBall.this.onClick.run();
                        } else if (menu == null) {
                            showMenu();
                        } else {
                            hideMenu();
                        }
                        break;
                }
                // Consuming every event keeps taps and drags inside this listener.
                return true;
            }
        });
        // The first docking happens 3 seconds after creation unless a press cancels it.
        handler.postDelayed(dock, 3000);
    }

    public final void showMenu() {
        // A new menu view is built on each open from the shared Dy.floatItems list.
        menu = new DysdkFloatingMenuView(activity, Dy.floatItems, this);
        menu.setBackgroundColor(menuColor);
        root.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured with no limits so that its size is known for placement before layout.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        boolean left = dot.getX() < root.getWidth() / 2f;
        // Opens to the right of a dot on the left half and to the left otherwise. It is centred
        // vertically on the dot: for example, a dot at y 600 and 100 high with a menu 300 high
        // gives y 500.
        menu.setX(left ? dot.getX() + dot.getWidth() : dot.getX() - menu.getMeasuredWidth());
        menu.setY(dot.getY() + (dot.getHeight() - menu.getMeasuredHeight()) / 2f);
    }

    public final void hideMenu() {
        if (menu != null) {
            root.removeView(menu);
            menu = null;
            // Closing restarts the 3-second dock timer; calling this with no menu open does
            // nothing.
            handler.postDelayed(dock, 3000);
        }
    }

    @Override
    public void onMenuClick(int pos, String title, String url) {
        hideMenu();
        // Clears the badge of the tapped item, by title, before the listener is told.
        setItemBadge(title, "0");
        if (listener != null) {
            listener.onMenuClick(pos, title, url);
        }
    }

    @Override
    public void dismiss() {
        if (listener != null) {
            listener.dismiss();
        }
    }

    /**
     * Sets the badge of every item whose title matches, then shows the dot's badge only if some
     * item still has badge "1". For example, clearing the only "1" hides the dot's badge.
     */
    public void setItemBadge(String title, String badge) {
        boolean any = false;
        for (FloatItem item : Dy.floatItems) {
            if (item.title.equals(title)) {
                item.badge = badge;
            }
            any |= "1".equals(item.badge);
        }
        dot.showBadge(any, new AnimatorListenerAdapter() {
        });
        // Refreshes an open menu so that it shows the new badge values.
        if (menu != null) {
            menu.refresh();
        }
    }

    public void close() {
        hideMenu();
        // hideMenu may have just posted a dock, and removing callbacks afterwards cancels it, so
        // nothing runs against the removed dot.
        handler.removeCallbacks(dock);
        root.removeView(dot);
    }

    /**
     * color here goes to the menu background rather than to the dot, and the ball starts a quarter
     * of the way down the screen.
     */
    public static class Builder {
        public Activity context;
        public Bitmap icon;
        public boolean visible = true;
        /**
         * Black with alpha 0x99, so about 60 percent opaque.
         */
        public int color = 0x99000000;
        public Drawable background;
        public int gravity = 1;
        public boolean draggable = true;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        public FloatingBall setMenuListener(DysdkFloatingMenuView.OnMenuClickListener listener) {
            //背景画在球后，颜色铺在菜单后
            FloatingBall ball = new FloatingBall(context, icon, visible, Color.TRANSPARENT, gravity, draggable, 0.25f);
            // A null background removes the dot's background, since View.setBackground accepts
            // null.
            ball.dot.setBackground(background);
            ball.menuColor = color;
            ball.listener = listener;
            return ball;
        }
    }
}
