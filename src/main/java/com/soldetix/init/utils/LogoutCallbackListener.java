package com.soldetix.init.utils;

/**
 * Notified, with no arguments, when a logout happens.
 */
public interface LogoutCallbackListener {
	void callback();
}
