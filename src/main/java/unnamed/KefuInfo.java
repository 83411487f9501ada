/*
 * Immutable holder whose constructor replaces null with an empty string, so the three getters can
 * be used without null checks.
 */
package unnamed;

/**
 * 客服信息，QQ 链接、电话、公众号地址，为空时返回 ""
 */
public class KefuInfo {
    public final String qqUrl;
    public final String phone;
    public final String gzhUrl;

    public KefuInfo(String qqUrl, String phone, String gzhUrl) {
        this.qqUrl = qqUrl == null ? "" : qqUrl;
        this.phone = phone == null ? "" : phone;
        this.gzhUrl = gzhUrl == null ? "" : gzhUrl;
    }

    public String getQqUrl() {
        return qqUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getGzhUrl() {
        return gzhUrl;
    }
}
