/*
 * Callback interface that receives a DysdkResBean result, for example after login.
 */
package com.galdario.dysdk.utils;

import com.galdario.dysdk.modle.DysdkResBean;

public interface DysdkCallbackListener {
    void callback(DysdkResBean response);
}
