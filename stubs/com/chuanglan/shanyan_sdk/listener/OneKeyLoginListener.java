// Stand-in for the one-key phone login service's login result callback (result is JSON with "token").
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
