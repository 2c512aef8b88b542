package com.selnelor.work.entity.base;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of all request bodies. The JSON holds the fields of the runtime class and versionCode.
 */
public class Request {
	private int versionCode;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public JSONObject toJsonObj() throws JSONException {
		return new JSONObject(toJson());
	}

	@Override
	public String toString() {
		return "Request [versionCode=" + versionCode + "]";
	}
}
