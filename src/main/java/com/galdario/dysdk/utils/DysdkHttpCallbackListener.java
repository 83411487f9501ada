/*
 * Receives the DysdkHttpBean that the helper builds on the main thread.
 */
package com.galdario.dysdk.utils;

import com.galdario.dysdk.modle.DysdkHttpBean;

public interface DysdkHttpCallbackListener {
    void callback(DysdkHttpBean response);
}
