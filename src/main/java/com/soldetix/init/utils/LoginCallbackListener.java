package com.soldetix.init.utils;

import com.soldetix.init.bean.LoginInfoBean;

/**
 * Receives the LoginInfoBean built when a login completes.
 */
public interface LoginCallbackListener {
	void callback(LoginInfoBean loginInfoBean);
}
