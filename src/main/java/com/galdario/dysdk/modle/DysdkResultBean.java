/*
 * Holds the url from a login reply, which Dy opens as the user page.
 */
package com.galdario.dysdk.modle;

/**
 * 登陆结果附带的数据，url 为用户中心地址
 */
public class DysdkResultBean {
    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
