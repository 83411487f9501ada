/*
 * Keeps SDK-wide state in one mutable object: the request body, the user, token and result beans,
 * screen metrics, device identifiers and several int flags. Because the fields are public, a
 * direct assignment and a setter change the same value. No accessor validates, copies or
 * synchronizes, and nothing fixes an order of calls, so a getter returns null or its default until
 * something sets the field.
 */
package com.galdario.dysdk.modle;

import android.util.DisplayMetrics;

import org.json.JSONArray;

import unnamed.KefuInfo;

/**
 * Sdk数据存储类，对接各种参数和通信
 */

public class DysdkInfoBean {
    /**
     * Final and set inline, so it has no setter and every instance holds the same base address.
     */
    public final String sdkUrl = "https://sdk-api.example/";
    public String postData;
    public DysdkUserInfoBean userInfo;
    public DysdkTokenInfoBean tokenInfo;
    public DysdkResultBean result;
    /**
     * Defaults to -1, while the other int fields start at Java's default of 0.
     */
    public int ori = -1;
    public DisplayMetrics metrics;
    /**
     * The identifier strings imeiId, macAddr and androidId start empty rather than null, unlike
     * agent and postData, which stay null until set.
     */
    public String imeiId = "";
    public String agent;
    public int needBind;
    public int needFcm = 0;
    /**
     * Only the reference is stored, so the setter and getter pass back the same JSONArray, and
     * changes made to it through one holder show through every other.
     */
    public JSONArray xzs;
    public KefuInfo kefuInfo;
    public int is_ptb = 0;
    public int is_sign = 0;
    public int yybCutoverLogin = 0;
    public int yybCutoverPay = 0;
    public String macAddr = "";
    public String androidId = "";
    public String sdk_tips ="";

    public String getAgent() {
        return agent;
    }
    public String getAndroidId() {
        return androidId;
    }
    public String getImeiId() {
        return imeiId;
    }
    public int getIs_ptb() {
        return is_ptb;
    }
    public int getIs_sign() {
        return is_sign;
    }
    public KefuInfo getKefuInfo() {
        return kefuInfo;
    }
    public String getMacAddr() {
        return macAddr;
    }
    public DisplayMetrics getMetrics() {
        return metrics;
    }
    public int getNeedBind() {
        return needBind;
    }
    public int getNeedFcm() {
        return needFcm;
    }
    public int getOri() {
        return ori;
    }
    public String getPostData() {
        return postData;
    }
    public DysdkResultBean getResult() {
        return result;
    }
    /**
     * Returns a fixed string literal on each call; no field backs it, so no setter can change it
     * and toString does not list it.
     */
    public String getSdkGar() {
        return "YOUR_SDK_KEY";
    }

    public String getSdkUrl() {
        return sdkUrl;
    }
    public String getSdk_tips() {
        return sdk_tips;
    }
    public DysdkTokenInfoBean getTokenInfo() {
        return tokenInfo;
    }
    public DysdkUserInfoBean getUserInfo() {
        return userInfo;
    }

    public JSONArray getXzs() {
        return xzs;
    }
    public int getYybCutoverLogin() {
        return yybCutoverLogin;
    }
    public int getYybCutoverPay() {
        return yybCutoverPay;
    }
    public void setAgent(String agent) {
        this.agent = agent;
    }
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }

    public void setIs_ptb(int is_ptb) {
        this.is_ptb = is_ptb;
    }

    public void setIs_sign(int is_sign) {
        this.is_sign = is_sign;
    }

    public void setKefuInfo(KefuInfo kefuInfo) {
        this.kefuInfo = kefuInfo;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public void setNeedBind(int needBind) {
        this.needBind = needBind;
    }

    public void setNeedFcm(int needFcm) {
        this.needFcm = needFcm;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setResult(DysdkResultBean result) {
        this.result = result;
    }

    public void setSdk_tips(String sdk_tips) {
        this.sdk_tips = sdk_tips;
    }

    public void setTokenInfo(DysdkTokenInfoBean tokenInfo) {
        this.tokenInfo = tokenInfo;
    }
    public void setUserInfo(DysdkUserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public void setXzs(JSONArray xzs) {
        this.xzs = xzs;
    }

    public void setYybCutoverLogin(int yybCutoverLogin) {
        this.yybCutoverLogin = yybCutoverLogin;
    }

    public void setYybCutoverPay(int yybCutoverPay) {
        this.yybCutoverPay = yybCutoverPay;
    }
    @Override
    public String toString() {
        // Lists thirteen fields and leaves out xzs, kefuInfo, is_ptb, is_sign, yybCutoverLogin,
        // yybCutoverPay and sdk_tips. Nested beans go through their own toString, a null one
        // prints as null, and int values are quoted like strings.
        return "DysdkInfoBean{" +
                "sdkUrl='" + sdkUrl + '\'' +
                ", postData='" + postData + '\'' +
                ", userInfo='" + userInfo + '\'' +
                ", tokenInfo='" + tokenInfo + '\'' +
                ", result='" + result + '\'' +
                ", ori='" + ori + '\'' +
                ", metrics='" + metrics + '\'' +
                ", imeiId='" + imeiId + '\'' +
                ", agent='" + agent + '\'' +
                ", needBind='" + needBind + '\'' +
                ", needFcm='" + needFcm + '\'' +
                ", macAddr='" + macAddr + '\'' +
                ", androidId='" + androidId + '\'' +
                '}';
    }
}
