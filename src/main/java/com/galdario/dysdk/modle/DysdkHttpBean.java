/*
 * Holds one response as a numeric code, a message and returnData kept as a raw string. The fields
 * are public, and the accessors only read or write them, with no parsing or checks.
 */
package com.galdario.dysdk.modle;

/**
 *
 *
 * 接口基类，对接各种响应数据包
 *
 */

public class DysdkHttpBean {


    public int code;

    public String msg;

    public String returnData;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getReturnData() {
        return returnData;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, including the int code, and a null msg or
        // returnData prints as the text null.
        return "DysdkInfoBean{" +

                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", returnData='" + returnData + '\'' +
                '}';
    }

}
