package com.soldetix.init.utils;

/**
 * Receives an integer status from the operation that calls it.
 */
public interface FcmCallbackListener {
	void callback(int status);
}
