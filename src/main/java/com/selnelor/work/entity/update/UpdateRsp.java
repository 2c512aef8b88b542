/*
 * Version code and name, download URL and force flag of an available update. With no setters, the
 * fields keep their defaults of 0, null and false unless they are filled by reflection.
 */
package com.selnelor.work.entity.update;

/**
 * Contents of update.json.
 */
public class UpdateRsp {
	private int versionCode;
	private String versionName;
	private String url;
	private boolean forceUpdate;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUrl() {
		return url;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	@Override
	public String toString() {
		return "UpdateRsp [versionCode=" + versionCode + ", versionName=" + versionName + ", url=" + url + ", forceUpdate=" + forceUpdate + "]";
	}
}
