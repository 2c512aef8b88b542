/*
 * Request subtype whose constructors only pass the given version code to Request's setter.
 */
package com.selnelor.work.entity.user;

import com.selnelor.work.entity.base.Request;

public class UserInfoRequest extends Request{
	public UserInfoRequest(String account,int versionCode) {
		super.setVersionCode(versionCode);
	}

	public UserInfoRequest(int versionCode) {
		super.setVersionCode(versionCode);
	}
}
