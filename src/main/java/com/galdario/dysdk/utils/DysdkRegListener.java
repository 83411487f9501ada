/*
 * Callback interface with no arguments; implementers are notified without any result data.
 */
package com.galdario.dysdk.utils;

public interface DysdkRegListener {

    void callback();

}
