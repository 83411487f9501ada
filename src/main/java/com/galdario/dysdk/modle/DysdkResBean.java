/*
 * Mutable result holder that Dy fills during init and login and then passes to callback listeners.
 */
package com.galdario.dysdk.modle;

/**
 * 回调给游戏的结果，code 0 成功，其它为失败，msg 为说明
 */
public class DysdkResBean {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
