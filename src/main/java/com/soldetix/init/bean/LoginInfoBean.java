package com.soldetix.init.bean;

import org.json.JSONObject;

/**
 * What gameLogin hands the game: status 0 on success, and data with uid, time, token and gid.
 */
public class LoginInfoBean {
	private int status;
	private JSONObject data = new JSONObject();

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public JSONObject getData() {
		return data;
	}
	public void setData(JSONObject data) {
		this.data = data;
	}
	public String getUid() {
		return data.optString("uid");
	}
	public String getTime() {
		return data.optString("time");
	}
	public String getToken() {
		return data.optString("token");
	}
	public String getGid() {
		return data.optString("gid");
	}

}
