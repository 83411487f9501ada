/*
 * Integer codes the HTTP worker stores in Message.what, mapped later to response codes.
 */
package com.galdario.dysdk.utils;

public class DysdkStatusCode {

    public static final int SUCCESS = 0;//成功

    public static final int FAILURE = 1;//网络出错问题

    public static final int OTHER = 2;//其它

}
