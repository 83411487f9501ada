/*
 * Mutable value for one floating-menu entry. The five-argument constructor sets url to an empty
 * string, and FloatingBall.setItemBadge rewrites badge in place.
 */
package unnamed;

/**
 * 悬浮菜单的一项：标题、标题颜色、图标颜色、图标（iconfont 字符）、角标（"1" 显示红点）、链接
 */
public class FloatItem {
    public String title;
    public int titleColor;
    public int iconColor;
    public String icon;
    public String badge;
    public String url;

    public FloatItem(String title, int titleColor, int iconColor, String icon, String badge) {
        this(title, titleColor, iconColor, icon, badge, "");
    }

    public FloatItem(String title, int titleColor, int iconColor, String icon, String badge, String url) {
        this.title = title;
        this.titleColor = titleColor;
        this.iconColor = iconColor;
        this.icon = icon;
        this.badge = badge;
        this.url = url;
    }
}
